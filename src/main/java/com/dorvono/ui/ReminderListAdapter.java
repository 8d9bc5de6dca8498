/*
 * Shows a user's reminders as cards in a RecyclerView, sorted by the moment each one fires, with a
 * menu per card for editing or deleting and a link that opens the related post or exam.
 * setReminders sorts a batch and appends it to both lists. onBindViewHolder derives each
 * reminder's local time, fills a recycled card and attaches handlers that capture that reminder.
 * Deleting calls cancelAlarmIfExists, which rebuilds the receiver intent so the pending alarm can
 * be cancelled, then removes the reminder from ReminderStore and asks the activity to refresh.
 * updateLocalTimes repeats the time derivation for every row and drops reminders whose trigger
 * time has passed, and updateReminder swaps one reminder in place by id.
 */
package com.dorvono.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Reminder;
import com.dorvono.reminder.RemindReceiver;

import app.storage.ReminderStore;
import app.util.AttachConstants;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;
import alarm.AlarmHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class ReminderListAdapter extends RecyclerView.Adapter<ReminderListAdapter.ReminderViewHolder> {

	private ReminderListActivity						activity;
	/**
	 * Rows shown on screen; getItemCount and binding read this list.
	 */
	private ArrayList<Reminder>							displayedReminders;
	/**
	 * Filled and emptied together with displayedReminders, because no method here filters one
	 * without the other, so a row position indexes both; the edit action reads from this list.
	 */
	private ArrayList<Reminder>							allReminders;

	/**
	 * Holds the views of one card and keeps the edit menu item, so binding only has to toggle its
	 * visibility.
	 */
	public class ReminderViewHolder extends RecyclerView.ViewHolder
	{
		protected ImageView imageIcon;
		protected TextView titleView;
		protected TextView eventTimeView;
		protected TextView goToView;
		protected TextView timeView;
		protected RelativeLayout itemLayout;
		private Toolbar toolbar;
		private MenuItem editMenuItem ;
		
		public ReminderViewHolder(View v)
		{
			super(v);
			imageIcon = (ImageView) v.findViewById(R.id.imageViewReminder);
			titleView = (TextView) v.findViewById(R.id.textViewReminderTitle);
			eventTimeView = (TextView) v.findViewById(R.id.textViewReminderEventTime);
			goToView = (TextView) v.findViewById(R.id.textViewReminderGoTo);
			timeView = (TextView) v.findViewById(R.id.textViewReminderTime);
			toolbar = (Toolbar) v.findViewById(R.id.reminderlist_toolbar) ;
			itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout) ;
			// Inflated once per holder in the constructor, so recycling a card does not inflate
			// the menu again.
			toolbar.inflateMenu(R.menu.reminderlist_toolbar);
			editMenuItem = toolbar.getMenu().findItem(R.id.reminder_edit) ;
		}
	}

	/**
	 * The lists exist before setReminders runs, so the first batch is appended to them.
	 */
	public ReminderListAdapter(ReminderListActivity activity, ArrayList<Reminder> reminders)
	{
		this.activity = activity;
		displayedReminders = new ArrayList<Reminder>();
		allReminders = new ArrayList<Reminder>();
		setReminders(reminders);
	}

	/**
	 * Sorts the given list in place, then appends it to both lists without clearing them; calling
	 * this twice without clearReminders shows both batches, and items already held are not
	 * re-sorted together with the new ones.
	 */
	public void setReminders(ArrayList<Reminder> reminders)
	{
		Collections.sort(reminders, new Comparator<Reminder>() {
			@Override
			public int compare(final Reminder object1, final Reminder object2) {
				// Orders by trigger time, which is the event time minus the notice period: an
				// event at 10:00 GMT with 60 minutes notice sorts at 09:00, ahead of one at 09:30
				// with no notice.
				long o1 = object1.getReminderGmtTime()-object1.getReminderBeforeMillis();
				long o2 = object2.getReminderGmtTime()-object2.getReminderBeforeMillis();
				// Compares explicitly instead of returning o1 - o2, which could overflow an int
				// for long values far apart.
				if(o1>o2){return 1;}else if(o1<o2){return -1;}else{return 0;}
		}});
		displayedReminders.addAll(reminders);
		allReminders.addAll(reminders);
		notifyDataSetChanged();
	}


    float touchDownX=0 , touchUpX=0;
    final int swipeThreshold = 150;


    /**
     * Fills a recycled card from the reminder at this position, storing the derived local time
     * back on that reminder, and replaces the card's listeners with ones that capture this
     * reminder and position. Any exception is printed and leaves the card partly filled.
     */
    @Override
    public void onBindViewHolder(ReminderViewHolder holder, final int position) {
		try {
            if (Logger.isLoggable(Log.INFO))
                Logger.log("onBindViewHolder position : " + position);
            final Reminder reminder = displayedReminders.get(position);
            if(Logger.isLoggable(Log.INFO))
                Logger.log("reminder : "+reminder );
            // A null entry leaves the card showing whatever it was last bound to.
            if(reminder == null)
            	return;

            if(Logger.isLoggable(Log.INFO)) {
                Logger.log("contains reminderId : [" + reminder.getReminderId() + "] reminder.getReminderIconId() :  " + reminder.getReminderIconId());
            }

            // An icon id of -1 means none, so the generic reminder drawable is shown.
            if(reminder.getReminderIconId() != -1){
                holder.imageIcon.setImageDrawable(activity.getResources().getDrawable(reminder.getReminderIconId()));
            }else{
                holder.imageIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_image_reminder));
            }

            holder.titleView.setText(reminder.getReminderTitle());
            holder.eventTimeView.setText(AppUtils.formatGmtTime(reminder.getReminderGmtTime(), "dd MMM yyyy, hh:mm aaa"));


            // The calendar only carries the GMT millis through: setting its time zone does not
            // change the instant, so getTimeInMillis returns the value just set.
            Calendar currentcal = Calendar.getInstance();
            currentcal.setTimeZone(TimeZone.getTimeZone("GMT"));
            currentcal.setTimeInMillis(reminder.getReminderGmtTime());

            // Renders the GMT instant as minute-precision text and parses that text back with
            // parseDateMillis; the pattern has no seconds, so an event at 10:30:45 comes back
            // without its 45 seconds.
            String dateTime = AppUtils.formatGmtTime(currentcal.getTimeInMillis(),"dd-MM-yyyy, HH:mm");
            long localDateMillis = AppUtils.parseDateMillis(dateTime,"dd-MM-yyyy, HH:mm",false);
            if(Logger.isLoggable(Log.INFO)){
                Logger.log("Date ["+dateTime+"], localDateMillis ["+localDateMillis+"], gmtMillis ["+currentcal.getTimeInMillis()+"]");
            }
            // Stored on the reminder so the next line and later readers use the derived value.
            reminder.setReminderLocalTime(localDateMillis);

            // Trigger time is the local event time minus the notice period: an event at 18:00 with
            // 30 minutes notice shows 17:30 in the label.
            long remindtime = reminder.getReminderLocalTime()-reminder.getReminderBeforeMillis();
            holder.timeView.setText(activity.getResources().getString(R.string.notify_by)+" "+AddReminderActivity.labelForMillis(String.valueOf(reminder.getReminderBeforeMillis()))+ " ("+AppUtils.formatLocalTime(remindtime, "dd MMM yyyy, hh:mm aaa")+")");


            holder.itemLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            touchDownX = event.getX();
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            touchUpX = event.getX();
                            float deltaX = touchUpX - touchDownX;
                            break;
                        }


                    }
                    return true;
                }
            });

            if(Logger.isLoggable(Log.INFO))
                Logger.log("localMillis :"+localDateMillis+"System.currentTimeMillis() :"+System.currentTimeMillis());

            // Editing is offered only while the event time itself, not the trigger time, is still
            // ahead of the clock, so a card whose trigger has passed but whose event has not can
            // still be edited.
            if(localDateMillis < System.currentTimeMillis()){
                holder.editMenuItem.setVisible(false);
            }else{
                holder.editMenuItem.setVisible(true);
            }

            // For type "3" the link is hidden, and the click handler below does nothing for that
            // type either.
            if(reminder.getReminderType().equalsIgnoreCase("3")){
                holder.goToView.setVisibility(View.GONE);
            }else{
                holder.goToView.setVisibility(View.VISIBLE);
            }

            // Type "1" opens the post and type "2" the exam details, each passing the ids the
            // target screen reads from its extras; any other type does nothing.
            holder.goToView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reminder.getReminderType().equals("1")) {
                        Intent intent = new Intent(activity, PostViewActivity.class);
                        intent.putExtra("extra_post_id", reminder.getReminderId());
                        intent.putExtra("extra_course_id", reminder.getReminderCourseId());
                        activity.startActivity(intent);
                    } else if (reminder.getReminderType().equals("2")) {
                        Intent intent = new Intent(activity, ExamDetailActivity.class);
                        intent.putExtra("extra_exam_id", reminder.getReminderId());
                        intent.putExtra("extra_userid", PreferenceStore.getUserId());
                        activity.startActivity(intent);
                    } else if (reminder.getReminderType().equals("3")) {
                    }
                }
            });

            holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.reminder_delete:
                            // Asks for confirmation first; nothing is deleted unless the positive
                            // button is pressed.
                            androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
                            dialog.setMessage(activity.getString(R.string.dialog_reminder_delete));
                            dialog.setPositiveButton(R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            if (Logger.isLoggable(Log.INFO))
                                                Logger.log("alert :" + reminder.getReminderId());
                                            // Cancels the scheduled alarm, removes the stored
                                            // reminder for the current user, refreshes the posts
                                            // list if its tab is registered, and then asks the
                                            // activity to reload this list; the adapter's own
                                            // lists are not changed here.
                                            cancelAlarmIfExists(activity, reminder);
                                            ReminderStore.getInstance().deleteByReminderId(reminder.getReminderId(), PreferenceStore.getUserId());
                                            // Key 1 in AttachConstants.dialogs is cast to
                                            // FeatureTabActivity. If anything else is stored under
                                            // that key, the ClassCastException is swallowed by the
                                            // outer catch.
                                            if (AttachConstants.dialogs.containsKey(1)) {
                                                FeatureTabActivity feaCurTab = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                                                if (feaCurTab != null && feaCurTab.getPostsFragment().adapter != null) {
                                                    feaCurTab.getPostsFragment().adapter.notifyDataSetChanged();
                                                }
                                            }
                                            activity.refreshList();

                                        }
                                    });

                            dialog.setNegativeButton(R.string.no,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            arg0.dismiss();
                                        }
                                    });

                            androidx.appcompat.app.AlertDialog d = dialog.create();
                            d.show();
                            break;
                        case R.id.reminder_edit:
                            Intent i = new Intent(activity, AddReminderActivity.class);
                            // Uses the position captured when this card was bound to pick the
                            // reminder from allReminders, and sends a title for the edit screen
                            // along with it.
                            i.putExtra("extra_reminder_object", allReminders.get(position));
                            i.putExtra("extra_reminder_title", "Edit Reminder");
                            activity.startActivity(i);
                            break;
                    }
                    return true;
                }
            });
		}catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches the view itself.
     */
    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reminderlist, parent, false);
        return new ReminderViewHolder(v);
    }

    @Override
    public int getItemCount()
    {
        return displayedReminders.size();
    }

    /**
     * Builds an intent aimed at RemindReceiver that carries the reminder, serialized with Java
     * serialization, under "extra_reminder_object". It then hands that intent and the reminder's
     * request code to AlarmHelper.cancel. If serialization throws, the exception is logged, the
     * extra is left out, and cancel is still called.
     */
    public void cancelAlarmIfExists(Context context, Reminder reminder) {

        if (Logger.isLoggable(Log.INFO))
            Logger.log("Remove reminder : cancelAlarmIfExists reminder : "+reminder);

        Intent reminderIntent = new Intent(context, RemindReceiver.class);

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                // writeObject throws NotSerializableException, an IOException, if the reminder or
                // anything it references cannot be serialized.
                oos.writeObject(reminder);
                oos.flush();
                reminderIntent.putExtra("extra_reminder_object", bos.toByteArray());
            } catch (IOException e) {
                Logger.logException(e);
            } finally {
                try {
                    // Closing a ByteArrayOutputStream has no effect on its bytes; the try only
                    // satisfies the checked exception.
                    bos.close();
                } catch (IOException ex) {
                    Logger.logException(ex);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        AlarmHelper.cancel(context, reminder.getReminderRequestCode(), reminderIntent);

    }


	/**
	 * Empties both displayedReminders and allReminders, so the next setReminders starts from an
	 * empty list.
	 */
	public void clearReminders()
	{
		displayedReminders.clear();
		allReminders.clear();
		notifyDataSetChanged();
	}

	/**
	 * Recomputes the local time of every displayed reminder in the same way as onBindViewHolder,
	 * then rebinds all rows. Expired reminders count as completed: their alarms are cancelled and
	 * they are deleted.
	 */
	public void updateLocalTimes(){
        // The index is stepped back after each removal so the element that shifts into slot i is
        // checked next: removing index 2 of five moves the old index 3 into slot 2.
        for(int i=0 ;i<displayedReminders.size();i++){
            Reminder reminder = displayedReminders.get(i);
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal.setTimeInMillis(reminder.getReminderGmtTime());
            String dateTime = AppUtils.formatGmtTime(cal.getTimeInMillis(),"dd-MM-yyyy, HH:mm");
            long localDateMillis = AppUtils.parseDateMillis(dateTime,"dd-MM-yyyy, HH:mm",false);
            if(Logger.isLoggable(Log.INFO)){
                Logger.log("Date ["+dateTime+"], localDateMillis ["+localDateMillis+"], gmtMillis ["+cal.getTimeInMillis()+"]");
            }
            reminder.setReminderLocalTime(localDateMillis);
            long remindTime = reminder.getReminderLocalTime()-reminder.getReminderBeforeMillis();

            if(Logger.isLoggable(Log.INFO))
                Logger.log("remindTime ["+remindTime+"], System.currentTimeMillis() ["+System.currentTimeMillis()+"]");

            boolean expired = false;
            // Expiry uses the trigger time, so a reminder whose notice moment has passed is
            // deleted even if its event is still ahead.
            if(remindTime<System.currentTimeMillis()){
                expired = true;
            }else{
                expired = false;
            }
            if(expired){
                cancelAlarmIfExists(activity, reminder);
                ReminderStore.getInstance().deleteByReminderId(reminder.getReminderId(), PreferenceStore.getUserId());
                displayedReminders.remove(i--);
                // Removed by object rather than by index from the second list.
                allReminders.remove(reminder);
            }
        }
        notifyDataSetChanged();
    }

	/**
	 * Replaces the first reminder with the same id in each list; only the displayed row is
	 * redrawn, and if no id matches, nothing changes. The comparison calls equals on the stored
	 * reminder's id.
	 */
	public void updateReminder(Reminder reminder)
	{
		for (int i = 0; i < displayedReminders.size(); ++i)
		{
			if (displayedReminders.get(i).getReminderId().equals(reminder.getReminderId()))
			{
				displayedReminders.set(i, reminder);
				notifyItemChanged(i);
				break;
			}
		}

		for (int i = 0; i < allReminders.size(); ++i)
		{
			if (allReminders.get(i).getReminderId().equals(reminder.getReminderId()))
			{
				allReminders.set(i, reminder);
				break;
			}
		}
	}
}
