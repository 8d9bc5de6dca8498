/*
 * Backs a RecyclerView list of calendar posts kept in a list the caller passes in, which the
 * adapter edits directly. Batches added through addEvents or replaceEvents are sorted by numeric
 * start time. insertEvent, removeEvent, updateEvent and clearEvents change single entries or the
 * whole list and then notify the view. onBindViewHolder picks a background and a date layout by
 * post type, with separate paths for type "1", for type "3" with a time value and for type "2". It
 * falls back to a title-only row when times are missing or fail to parse. Row taps go to the
 * optional OnEventClickListener with the row's adapter position.
 */
package com.dorvono.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.Post;
import com.dorvono.util.SchoolApplication;

import app.util.Logger;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class CalendarEventAdapter extends RecyclerView.Adapter<CalendarEventAdapter.CalendarEventViewHolder> {

    /**
     * The same list object given to the constructor, so changes made here are seen by the caller
     * and the reverse; a caller changing it directly must notify the adapter itself.
     */
    private ArrayList<Post> events;
    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private OnEventClickListener itemClickListener;

    public CalendarEventAdapter(ArrayList<Post> posts) {
        events = posts;
    }

    /**
     * position must lie between 0 and the list size inclusive, or ArrayList.add throws; the whole
     * list is redrawn rather than one item.
     */
    public void insertEvent(int position, Post event) {
        events.add(position, event);
        notifyDataSetChanged();
    }

    /**
     * Blocked authors are filtered out first, then only this batch is sorted by start time and
     * appended after the existing entries, which are not re-sorted. For example, existing [500]
     * plus a batch [300, 100] gives [500, 100, 300].
     */
    public void addEvents(ArrayList<Post> items) {
        items = AppUtils.filterBlockedPosts(items);
        ArrayList<Post> sortedList = new ArrayList<Post>(items);
        Collections.sort(sortedList, new Comparator<Post>() {
            @Override
            public int compare(Post lhs, Post rhs) {
                // Posts with an empty start time sort after all others. Collections.sort is
                // stable, so they keep their incoming order among themselves. A start time that is
                // not numeric makes parseLong throw, and the exception leaves addEvents.
                if ((!TextUtils.isEmpty(lhs.getStartTime())) && (!TextUtils.isEmpty(rhs.getStartTime()))) {

                    if (Long.parseLong(lhs.getStartTime()) < (Long.parseLong(rhs.getStartTime()))) {
                        return -1;
                    }
                    else if (Long.parseLong(lhs.getStartTime()) > (Long.parseLong(rhs.getStartTime()))) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
                if (TextUtils.isEmpty(lhs.getStartTime()) && TextUtils.isEmpty(rhs.getStartTime())) {
                    return 0;
                }
                // Only one side is empty here: an empty lhs returns 1 so it goes after rhs, and an
                // empty rhs returns -1 so lhs stays ahead.
                return TextUtils.isEmpty(lhs.getStartTime()) ? 1 : -1;
            }
        });
        events.addAll(sortedList);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index, including the -1 that RecyclerView uses for NO_POSITION, returns null
     * instead of throwing.
     */
    public Post getEvent(int i) {
        if (i >= 0 && i < events.size()) {
            return events.get(i);
        } else {
            return null;
        }
    }

    /**
     * Linear scan that returns the first post whose id equals eventId, or null when nothing
     * matches or the list is null.
     */
    public Post findEventById(String eventId) {
        if (events != null) {
            for (Post post : events) {
                if (post.getPostId().equals(eventId)) {
                    return post;
                }
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(CalendarEventViewHolder holder, int position) {
        Post event = events.get(position);

        // Type "2" and type "3" each get their own drawable; any other type, including empty or
        // null, gets the default event background.
        if(!TextUtils.isEmpty(event.getPostType()) && event.getPostType().equals("2"))
            holder.dateLayout.setBackgroundDrawable(SchoolApplication.getInstance().getResources().getDrawable(R.drawable.bg_corner_holiday));
        else if(!TextUtils.isEmpty(event.getPostType()) && event.getPostType().equals("3"))
        holder.dateLayout.setBackgroundDrawable(SchoolApplication.getInstance().getResources().getDrawable(R.drawable.bg_corner_exam_cal_event));
        else
            holder.dateLayout.setBackgroundDrawable(SchoolApplication.getInstance().getResources().getDrawable(R.drawable.bg_corner_event));

        // Any parse or format failure is logged, and the row then shows only the title.
        try {
            String title = event.getTitle();
            // Without both a start and an end time, only the title is shown.
            if (!TextUtils.isEmpty(event.getStartTime()) && !TextUtils.isEmpty(event.getEndTime())) {
                // A non-numeric start or end throws NumberFormatException here, and the catch
                // below then shows the title-only row.
                long start_time = Long.parseLong(event.getStartTime());
                long end_time = Long.parseLong(event.getEndTime());
                boolean multipleDays = false;
                // This duration measures the raw start-to-end span; the whole-day case below
                // replaces it.
                String duration = AppUtils.formatDuration(start_time, end_time);
                String startTime = AppUtils.formatGmtTime(start_time, "dd MMM yyyy, EEEE");
                String endTime = AppUtils.formatGmtTime(end_time, "dd MMM yyyy, EEEE");

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.info("Event Duration : " + duration);
                }
                holder.titleView.setText(title);
                // Type "1" shows either whole-day dates or a timed range, and shows the duration
                // line only when more than one day is involved.
                if ("1".equals(event.getPostType())) {
                    // Whole-day event: add the missing minute so the duration counts full days
                    if((AppUtils.formatGmtTime(start_time, "HH:mm").equalsIgnoreCase("00:00")) && (AppUtils.formatGmtTime(end_time, "HH:mm").equalsIgnoreCase("23:59"))){
                        // Example: a start at 00:00 on the 1st and an end at 23:59 on the 2nd span
                        // 47h59m; adding 60,000 ms makes exactly 48 hours, so the duration comes
                        // out in whole days.
                        duration = AppUtils.formatDuration(start_time, end_time + 60 * 1000);

                        // Both strings are formatted to day precision, so equal strings mean the
                        // event starts and ends on the same date; only one date is shown and the
                        // duration is hidden.
                        if (startTime.equalsIgnoreCase(endTime)) {
                            holder.startTimeView.setText(startTime);
                            multipleDays = false;
                        } else {
                            holder.startTimeView.setText(startTime + " to " + endTime);
                            multipleDays = true;
                        }
                    }else{
                        // A timed range always shows both ends and its duration, even when both
                        // fall on the same day.
                        holder.startTimeView.setText(AppUtils.formatGmtTime(start_time, "dd MMM, hh:mm aaa") + " to " + AppUtils.formatGmtTime(end_time, "dd MMM, hh:mm aaa"));
                        multipleDays = true;
                    }

                    if (multipleDays) {
                        holder.durationView.setVisibility(View.VISIBLE);
                        holder.durationView.setText(duration);
                    } else {
                        holder.durationView.setVisibility(View.GONE);
                    }
                } else if ((!TextUtils.isEmpty(event.getTime()) && "3".equals(event.getPostType()))) {
                    holder.startTimeView.setText(AppUtils.formatGmtTime(Long.parseLong(event.getStartTime()), "dd MMM yyyy, hh:mm aaa"));
                    holder.durationView.setVisibility(View.VISIBLE);
                    holder.durationView.setText(AppUtils.formatMinutes(event.getTime()));
                } else if ("2".equals(event.getPostType())) {
                    // Type "2" shows a single date when start and end fall on the same day, and a
                    // date range with a computed span otherwise.
                    boolean showDuration = false;
                    if (startTime.equalsIgnoreCase(endTime)) {
                        holder.startTimeView.setText(startTime);
                    } else {
                        holder.startTimeView.setText(startTime + " to " + endTime);
                        showDuration = true;
                    }
                    if (showDuration) {
                        holder.durationView.setVisibility(View.VISIBLE);
                        // Parsing the formatted strings back with a date-only pattern drops the
                        // time of day, so the span depends only on the two calendar dates.
                        long holiStartTime = AppUtils.parseGmtDateMillis(startTime, "dd MMM yyyy, EEEE");
                        long holiEndTime = AppUtils.parseGmtDateMillis(endTime, "dd MMM yyyy, EEEE");
                        Calendar holidayDate = Calendar.getInstance();
                        holidayDate.setTimeInMillis(holiEndTime);
                        // Holiday runs through the end of its last day
                        AppUtils.setEndOfDayGmt(holidayDate);
                        holiEndTime = (holidayDate.getTimeInMillis() + 1);

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("holiStartTime : " + holiStartTime + ", holiEndTime : " + holiEndTime);
                        }

                        String holiDuration = AppUtils.formatDuration(holiStartTime, holiEndTime);

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.info("holiday Duration : " + holiDuration);
                        }

                        holder.durationView.setText(holiDuration);
                    } else {
                        holder.durationView.setVisibility(View.GONE);
                    }
                } else {
                    // Any other type that has both times shows no time line and no duration, but
                    // still fills the day and month below.
                    holder.startTimeView.setText("");
                    holder.durationView.setVisibility(View.GONE);
                }
                // The day and month badge always come from the start time, in every branch that
                // had both times.
                holder.dateView.setText(AppUtils.formatGmtTime(start_time, "dd"));
                holder.monthView.setText(AppUtils.formatGmtTime(start_time, "MMM"));

            } else {
                holder.titleView.setText(title);
                clearEventTimes(holder);
            }
        } catch (Exception e) {
            Logger.logException(e);
            holder.titleView.setText(event.getTitle());
            clearEventTimes(holder);
        }



    }

    /**
     * Blanks every time-related view; needed because holders are recycled and would otherwise keep
     * the previous row's dates.
     */
    private void clearEventTimes(CalendarEventViewHolder holder) {
        holder.startTimeView.setText("");
        holder.dateView.setText("");
        holder.monthView.setText("");
        holder.durationView.setVisibility(View.GONE);
    }

    @Override
    public CalendarEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the view itself; the parent is passed
        // only so the layout params from the item XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cal_event_list_item, parent, false);
        return new CalendarEventViewHolder(view);
    }

    /**
     * Looks up the post by equals first, then by post id, so a different object for the same post
     * can still be removed; nothing happens when neither matches.
     */
    public void removeEvent(Post post) {

        int i = events.indexOf(post);
        if(i == -1){
            // Fall back to matching by post id
            for (int indexx = 0; indexx < events.size(); indexx++){
                if(post.getPostId().equals(events.get(indexx).getPostId())){
                    i = indexx;
                    break;
                }
            }
        }

        if (i > -1) {
            events.remove(i);
            notifyDataSetChanged();
        }
    }

    public void clearEvents() {
        events.clear();
        notifyDataSetChanged();
    }

    public void replaceEvents(ArrayList<Post> items) {
        events.clear();
        // Sorts the passed list itself in place, in the same start-time order as addEvents, then
        // copies it into events; unlike addEvents, blocked posts are not filtered here.
        Collections.sort(items, new Comparator<Post>() {
            @Override
            public int compare(Post lhs, Post rhs) {
                if ((!TextUtils.isEmpty(lhs.getStartTime())) && (!TextUtils.isEmpty(rhs.getStartTime()))) {

                    if (Long.parseLong(lhs.getStartTime()) < (Long.parseLong(rhs.getStartTime()))) {
                        return -1;
                    }
                    else if (Long.parseLong(lhs.getStartTime()) > (Long.parseLong(rhs.getStartTime()))) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
                if (TextUtils.isEmpty(lhs.getStartTime()) && TextUtils.isEmpty(rhs.getStartTime())) {
                    return 0;
                }
                return TextUtils.isEmpty(lhs.getStartTime()) ? 1 : -1;
            }
        });
        events.addAll(items);
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnEventClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * Replaces only the first post with a matching id and redraws that row alone; nothing happens
     * when no id matches.
     */
    public void updateEvent(Post post) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getPostId().equals(post.getPostId())) {
                events.set(i, post);
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Holds the row's views, looked up once at creation, and sends taps to the adapter's listener.
     */
    public class CalendarEventViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {

        protected TextView dateView;
        protected TextView monthView;
        protected TextView titleView;
        protected TextView startTimeView;
        protected TextView durationView;
        protected LinearLayout dateLayout;

        public CalendarEventViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.cal_event_date);
            monthView = (TextView) itemView.findViewById(R.id.cal_event_month);
            titleView = (TextView) itemView.findViewById(R.id.cal_event_title);
            startTimeView = (TextView) itemView.findViewById(R.id.cal_event_start_time);
            durationView = (TextView) itemView.findViewById(R.id.cal_event_duration);
            dateLayout = (LinearLayout) itemView.findViewById(R.id.eventLinearDate);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so it does nothing and no click follows on
            // release.
            return true;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the row is being removed; the
            // listener receives it as is, and getEvent returns null for it.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Receives the tapped row view and its adapter position, which getEvent can turn into a post.
     */
    public interface OnEventClickListener {
        public void onItemClick(View view, int position);
    }

    public interface EventCallback {

    }

}
