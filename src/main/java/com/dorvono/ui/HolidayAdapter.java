/*
 * Lists holidays, each row showing the name, a start date or a start-to-end range, a duration and
 * the start's day and month. Dates are epoch-millisecond strings that are parsed on every bind.
 * Year text is dropped for dates in the current year. addHolidaysSorted orders a new batch by
 * start date before appending it, while insertHoliday places a single holiday at a given index.
 * The holder registers click and long-click handlers on the whole row.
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

import app.util.AppUtils;
import app.util.Logger;

import com.dorvono.R;
import com.dorvono.protocol.Holiday;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class HolidayAdapter extends RecyclerView.Adapter<HolidayAdapter.HolidayViewHolder> {

    /**
     * Held as passed in and changed in place by insertHoliday and addHolidaysSorted.
     */
    protected ArrayList<Holiday> holidays;

    public HolidayAdapter(ArrayList<Holiday> holidays) {
        this.holidays = holidays;
    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holiday_event_list_item, parent, false);
        return new HolidayViewHolder(view);
    }

    /**
     * position must be between 0 and the current size, or ArrayList.add throws
     * IndexOutOfBoundsException. notifyDataSetChanged rebinds every row rather than animating a
     * single insert.
     */
    public void insertHoliday(int position, Holiday holiday) {
        holidays.add(position, holiday);
        notifyDataSetChanged();
    }

    /**
     * Sorts the caller's list in place and appends it after the existing rows. Only the new batch
     * is ordered: existing [Mar] plus new [Feb, Jan] gives [Mar, Jan, Feb].
     */
    public void addHolidaysSorted(ArrayList<Holiday> holidayList){

        Collections.sort(holidayList, new Comparator<Holiday>() {
            @Override
            public int compare(Holiday lhs, Holiday rhs) {



                // Holidays without a start date sort after those with one, and two empty start
                // dates count as equal. A non-numeric start date throws NumberFormatException
                // from the sort.
                if(TextUtils.isEmpty(lhs.getStartDate()) != TextUtils.isEmpty(rhs.getStartDate())){
                    return TextUtils.isEmpty(lhs.getStartDate()) ? 1 : -1;
                }

                if(!TextUtils.isEmpty(lhs.getStartDate()) &&
                        !TextUtils.isEmpty(rhs.getStartDate())){


                    // Equal starts fall through to 0, and Collections.sort is stable, so holidays
                    // with the same start keep their input order.
                    if(Long.parseLong(lhs.getStartDate()) < Long.parseLong(rhs.getStartDate())){
                        return -1;
                    }else if(Long.parseLong(lhs.getStartDate()) > Long.parseLong(rhs.getStartDate())){
                        return 1;
                    }

                }

                return 0;
            }
        });

        holidays.addAll(holidayList);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(HolidayViewHolder holder, int pos) {

        Holiday holiday = holidays.get(pos);

        // Rows with a null holiday are left unbound. A recycled holder then keeps the texts it
        // showed before. Rows with an empty start or end date show only the title.
        if (holiday != null) {

            try {

                String holiTitle = holiday.getName();

                if(!TextUtils.isEmpty(holiday.getStartDate()) &&
                        !TextUtils.isEmpty(holiday.getEndDate())){

                    holder.titleView.setText(holiTitle);

                    // A non-numeric date throws here. The catch below logs it, and the title
                    // already set above stays on the row.
                    long holiStartDateMillis = Long.parseLong(holiday.getStartDate());
                    long holiEndDateMillis = Long.parseLong(holiday.getEndDate());

                    Calendar currentCal = Calendar.getInstance();

                    currentCal.setTimeInMillis(System.currentTimeMillis());

                    String holiStartDate;
                    String holiEndDate;
                    String startDateFormat;
                    String endDateFormat = "dd MMM yyyy, EEEE";

                    Logger.log("Current Year : "+currentCal.get(Calendar.YEAR)+", post Year : "+AppUtils.formatLocalTime(holiStartDateMillis,"yyyy"));

                    // The year is tested in local time while the text is formatted in GMT. A start
                    // in the current year uses "dd MMM, EEEE"; any other year adds yyyy. The
                    // chosen pattern is kept so the text can be parsed back below.
                    if(!AppUtils.formatLocalTime(holiStartDateMillis,"yyyy").equals(String.valueOf(currentCal.get(Calendar.YEAR)))) {

                        holiStartDate = AppUtils.formatGmtTime(holiStartDateMillis, "dd MMM yyyy, EEEE");
                        startDateFormat = "dd MMM yyyy, EEEE";

                    }else{

                        startDateFormat = "dd MMM, EEEE";
                        holiStartDate = AppUtils.formatGmtTime(holiStartDateMillis, startDateFormat);
                    }

                    if(!AppUtils.formatLocalTime(holiEndDateMillis,"yyyy").equals(String.valueOf(currentCal.get(Calendar.YEAR)))) {

                        holiEndDate = AppUtils.formatGmtTime(holiEndDateMillis, endDateFormat);

                    }else{

                        endDateFormat = "dd MMM, EEEE";
                        holiEndDate = AppUtils.formatGmtTime(holiEndDateMillis, endDateFormat);
                    }

                    boolean showDurationFlag = true;

                    // Compared as formatted text, so a holiday whose start and end fall on the
                    // same GMT day shows a single date and no duration, even when the millis
                    // differ.
                    if(holiStartDate.equalsIgnoreCase(holiEndDate)){
                        holder.startTimeView.setText(holiStartDate);
                        showDurationFlag = false;
                    }else{
                        holder.startTimeView.setText(holiStartDate+" to "+holiEndDate);
                    }

                    if(showDurationFlag){

                        holder.durationView.setVisibility(View.VISIBLE);

                        // The duration is measured from the displayed strings parsed back with
                        // their own patterns, not from the raw millis. The end is moved to the end
                        // of its GMT day and 1 ms is added, so the last day counts in full.
                        long startTimeMillis =  AppUtils.parseGmtDateMillis(holiStartDate, startDateFormat);
                        long endTimeMillis =  AppUtils.parseGmtDateMillis(holiEndDate, endDateFormat);

                        Calendar cal = Calendar.getInstance();

                        cal.setTimeInMillis(endTimeMillis);

                        AppUtils.setEndOfDayGmt(cal);

                        long holiStartTime = startTimeMillis;
                        long holiEndTime = cal.getTimeInMillis()+1;

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("holiStartTime : " + holiStartTime + ", holiEndTime : " + holiEndTime);
                        }

                        String eventDuration = AppUtils.formatDuration(holiStartTime, holiEndTime);

                        if(Logger.isLoggable(Log.INFO)){
                            Logger.log("Event Duration : "+eventDuration);
                        }

                        holder.durationView.setText(eventDuration);

                    }else
                        holder.durationView.setVisibility(View.GONE);

                    // The day and month badge always comes from the start date, in GMT.
                    holder.dateView.setText(AppUtils.formatGmtTime(holiStartDateMillis, "dd"));
                    holder.monthView.setText(AppUtils.formatGmtTime(holiStartDateMillis, "MMM"));

                }else{
                    holder.titleView.setText(holiTitle);
                    holder.startTimeView.setText("");
                    holder.durationView.setVisibility(View.GONE);
                    holder.dateView.setText("");
                    holder.monthView.setText("");
                }

            }catch (Exception e){
                // Only logged. Views set before the failure keep their new text, and the rest keep
                // whatever the recycled row showed.
                Logger.logException(e);
            }

        }
    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }

    public class HolidayViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener,
            View.OnClickListener{

        protected TextView titleView;
        protected TextView startTimeView, durationView, dateView, monthView;
        protected LinearLayout dateLayout;

        /**
         * Looks up the row's views once. Both click handlers are set on the whole row rather than
         * on a single child.
         */
        public HolidayViewHolder(View view) {
            super(view);

            dateView = (TextView) view.findViewById(R.id.holiday_event_date);
            monthView = (TextView) view.findViewById(R.id.holiday_event_month);

            titleView = (TextView) view.findViewById(R.id.holiday_event_title);
            startTimeView = (TextView) view.findViewById(R.id.holiday_event_start_time);
            durationView = (TextView) view.findViewById(R.id.holiday_event_duration);
            dateLayout = (LinearLayout) view.findViewById(R.id.holidayLinearDate);

            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // No click listener is ever set, so clicks do nothing.
        }

        @Override
        public boolean onLongClick(View view) {
            // No long-click listener is ever set; the event is still consumed.
            return true;
        }
    }

    public interface OnHolidayClickListener {
    }

    public interface OnHolidayLongClickListener {
    }


}
