/*
 * Shows Holiday records as cards in a RecyclerView. Each bind turns the start and end timestamps
 * into three things: a day and month badge, a date line that drops the year for dates in the
 * current year, and a duration label when the formatted start and end differ. New batches are
 * sorted newest-first and appended through addHolidays. Row taps and long presses are caught but
 * do nothing.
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

public class HolidayAdapter2 extends RecyclerView.Adapter<HolidayAdapter2.HolidayViewHolder> {

    /**
     * The same list object the caller passed in; addHolidays appends to it.
     */
    protected ArrayList<Holiday> holidays;

    public HolidayAdapter2(ArrayList<Holiday> holidaysList) {
        this.holidays = holidaysList;
    }

    @Override
    public void onBindViewHolder(HolidayViewHolder holidayViewHolder, int i) {
        Holiday holiday = holidays.get(i);
        if (holiday != null) {
            try {

                String title = holiday.getName();
                // Both start and end dates are required; otherwise only the title is shown.
                holidayViewHolder.title.setText(title);
                // Fields are reset before anything is parsed. A recycled holder therefore never
                // keeps dates from an earlier holiday when this one lacks dates or fails to parse.
                holidayViewHolder.startTime.setText("");
                holidayViewHolder.duration.setVisibility(View.GONE);
                holidayViewHolder.date.setText("");
                holidayViewHolder.month.setText("");
                if (!TextUtils.isEmpty(holiday.getStartDate())) {
                    if (!TextUtils.isEmpty(holiday.getEndDate())) {

                        holidayViewHolder.title.setText(title);

                        // Dates are epoch milliseconds stored as strings. A non-numeric value
                        // throws, is logged by the catch, and leaves the row showing only its
                        // title.
                        long presentStartTime = Long.parseLong(holiday.getStartDate());
                        long presentEndTime = Long.parseLong(holiday.getEndDate());

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());

                        Logger.log("Current Year : " + calendar.get(Calendar.YEAR) + ", post Year : " + AppUtils.formatLocalTime(presentStartTime, "yyyy"));

                        String startTime, endTime, startDateFormat, endDateFormat;

                        //  check Year Present Holiday. if current Year

                        if (AppUtils.formatLocalTime(presentStartTime, "yyyy").equals(String.valueOf(calendar.get(Calendar.YEAR)))) {

                            startDateFormat = "dd MMM, EEEE";
                            startTime = AppUtils.formatGmtTime(presentStartTime, startDateFormat);

                        } else {
                            startDateFormat = "dd MMM yyyy, EEEE";
                            startTime = AppUtils.formatGmtTime(presentStartTime, startDateFormat);


                        }
                        //  check Year Present Holiday. if current Year


                        if (AppUtils.formatLocalTime(presentEndTime, "yyyy").equals(String.valueOf(calendar.get(Calendar.YEAR)))) {

                            endDateFormat = "dd MMM, EEEE";
                            endTime = AppUtils.formatGmtTime(presentEndTime, endDateFormat);

                        } else {
                            endDateFormat = "dd MMM yyyy, EEEE";
                            endTime = AppUtils.formatGmtTime(presentEndTime, endDateFormat);
                        }

                        boolean isSameDate = false;
                        // Equal formatted strings mean a single day, shown as one date with no
                        // duration. Different strings set isSameDate to true, which shows "start
                        // to end" plus a duration.
                        if (startTime.equalsIgnoreCase(endTime)) {
                            holidayViewHolder.startTime.setText(startTime);
                            isSameDate = false;
                        } else {
                            holidayViewHolder.startTime.setText(startTime + " to " + endTime);
                            isSameDate = true;
                        }


                        //  check for only those duration of Holiday, greater than 1 day
                        if (isSameDate) {
                            holidayViewHolder.duration.setVisibility(View.VISIBLE);

                            // Each string is parsed back with the same pattern that formatted it.
                            // The end is then moved to the end of its GMT day plus 1 ms, so the
                            // span handed to formatDuration runs through the whole last day.
                            long holiStartTime = AppUtils.parseGmtDateMillis(startTime, startDateFormat);
                            long holiEndTime = AppUtils.parseGmtDateMillis(endTime, endDateFormat);

                            Calendar tempCalendar = Calendar.getInstance();
                            tempCalendar.setTimeInMillis(holiEndTime);
                            AppUtils.setEndOfDayGmt(tempCalendar);

                            long endDateMills = tempCalendar.getTimeInMillis();
                            holiEndTime = endDateMills + 1; //  adding 1 millisecond for calculation

                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.log("holiStartTime : " + holiStartTime + ", holiEndTime : " + holiEndTime);
                            }
                            String duration = AppUtils.formatDuration(holiStartTime, holiEndTime);
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("Event Duration : " + duration);

                            holidayViewHolder.duration.setText(duration);

                        } else {
                            holidayViewHolder.duration.setVisibility(View.GONE);
                        }

                        // The badge always shows the start date's day and month, formatted in GMT.
                        holidayViewHolder.date.setText(AppUtils.formatGmtTime(presentStartTime, "dd"));
                        holidayViewHolder.month.setText(AppUtils.formatGmtTime(presentStartTime, "MMM"));
                    }
                }
            } catch (Exception e) {
                // Errors are only logged. The reset at the top leaves the row in a consistent
                // state.
                Logger.logException(e);
            }
        }
    }

    @Override
    public HolidayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.previos_holiday_event_list_item, viewGroup, false);
        return new HolidayViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return holidays.size();
    }

    public class HolidayViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        protected TextView date;
        protected TextView month;
        protected TextView title;
        protected TextView startTime;
        protected TextView duration;
        protected LinearLayout linearDate;

        public HolidayViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.holiday_event_date);
            month = (TextView) view.findViewById(R.id.holiday_event_month);
            title = (TextView) view.findViewById(R.id.holiday_event_title);
            startTime = (TextView) view.findViewById(R.id.holiday_event_start_time);
            duration = (TextView) view.findViewById(R.id.holiday_event_duration);
            linearDate = (LinearLayout) view.findViewById(R.id.holidayLinearDate);
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);

        }

        @Override
        public boolean onLongClick(View v) {
            // long clicks are consumed without further action
            return true;
        }

        @Override
        public void onClick(View v) {
            // item clicks are not handled
        }
    }

    public interface HolidayAdapterHookA {

    }

    public interface HolidayAdapterHookB {

    }

    /**
     * Sorts the incoming batch in place: latest start date first, undated holidays last. It then
     * appends the batch without re-sorting items already present.
     */
    public void addHolidays(ArrayList<Holiday> holidays) {
        Logger.log("past adapter array siza : " + holidays.size());
        Collections.sort(holidays, new Comparator<Holiday>() {
            @Override
            public int compare(Holiday lhs, Holiday rhs) {
                // Entries without a start date sort after all dated entries.
                boolean lhsEmpty = TextUtils.isEmpty(lhs.getStartDate());
                boolean rhsEmpty = TextUtils.isEmpty(rhs.getStartDate());
                if (lhsEmpty || rhsEmpty) {
                    // Boolean.compare orders false before true, so an undated holiday compares
                    // greater and goes last. Two undated ones compare equal.
                    return Boolean.compare(lhsEmpty, rhsEmpty);
                }
                if (!TextUtils.isEmpty(lhs.getStartDate()) && !TextUtils.isEmpty(rhs.getStartDate())) {
                    // Descending order: the larger start time returns -1 and goes first. A
                    // non-numeric date throws out of the sort before anything is appended.
                    long startTime1 = Long.parseLong(lhs.getStartDate());
                    long startTime2 = Long.parseLong(rhs.getStartDate());
                    if (startTime1 < startTime2) {
                        return 1;
                    } else if (startTime1 > startTime2) {
                        return -1;
                    }
                }
                return 0;
            }
        });
        this.holidays.addAll(holidays);
        notifyDataSetChanged();
    }
}
