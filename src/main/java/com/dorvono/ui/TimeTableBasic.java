/*
 * Builds the timetable's events for a month from the cached course list, turning each weekly slot
 * of an unexpired course into one event on every matching weekday of that month. When
 * getCourseId() is empty, every course is included, each event carries its Course, and the
 * earliest start hour and the latest end hour plus one are saved to preferences. Otherwise only
 * the course with that id is used and nothing is saved. The week view's visible hours then come
 * from the saved values when both are set, or from the hours found in this call.
 */
package com.dorvono.ui;

import android.text.TextUtils;
import android.util.Log;

import event.TimetableEvent;
import app.ui.TimetableBaseActivity;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.protocol.GetCoursesResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeTableBasic extends TimetableBaseActivity {

    /**
     * Reverses toCalendarDayName, ignoring case; any unknown key gives Calendar.MONDAY.
     */
    private int toCalendarDay(String weekDay) {
        int day = Calendar.MONDAY;
        switch (weekDay.toLowerCase()) {
            case "sun":
                day = Calendar.SUNDAY;
                break;
            case "mon":
                day = Calendar.MONDAY;
                break;
            case "tue":
                day = Calendar.TUESDAY;
                break;
            case "wed":
                day = Calendar.WEDNESDAY;
                break;
            case "thu":
                day = Calendar.THURSDAY;
                break;
            case "fri":
                day = Calendar.FRIDAY;
                break;
            case "sat":
                day = Calendar.SATURDAY;
                break;
        }
        return day;
    }

    /**
     * position is the course's index in the response, so each course gets a colour by index mod
     * 16; remainders with no case, such as 2, fall to the default deep purple.
     */
    private int getEventColorRes(int position) {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("getEventColor module : " + (position % 4));
        switch (position % 16) {
            case 0:
                return R.color.palette_color_purple;
            case 1:
                return R.color.palette_color_blue;
            case 3:
                return R.color.palette_color_pink;
            case 4:
                return R.color.palette_color_red;
            case 5:
                return R.color.palette_color_green;
            case 6:
                return R.color.palette_color_grey;
            case 7:
                return R.color.palette_color_orange;
            case 8:
                return R.color.palette_color_teal;
            case 9:
                return R.color.palette_color_brown;
            case 10:
                return R.color.palette_color_lime;
            case 11:
                return R.color.palette_color_temp1;
            case 12:
                return R.color.palette_color_temp2;
            case 13:
                return R.color.palette_color_temp3;
            case 14:
                return R.color.palette_color_temp4;
            case 15:
                return R.color.palette_color_temp5;

            default:
                return R.color.palette_color_deep_purple;
        }
    }

    @Override
    public List<? extends TimetableEvent> onMonthChange(int newYear, int newMonth) {
        List<TimetableEvent> evtList = new ArrayList<>();

        String uid = PreferenceStore.getUserId();
        GetCoursesResponse crsResponse = PreferenceStore.getCourseResponse(uid);
        // -1 means no slot has been seen yet; both hours start unset.
        int minEventHourlyTime = -1;
        int maxEventHourlyTime = -1;
        if (crsResponse != null && crsResponse.getData() != null) {
            if (crsResponse.getData().getCourses() != null) {
                for (int i = 0; i < crsResponse.getData().getCourses().size(); i++) {
                    Course course = crsResponse.getData().getCourses().get(i);
                    // An empty getCourseId() selects every course; otherwise only the course with
                    // that id.
                    if (course != null && (getCourseId().equals(course.getCourseId()) || TextUtils.isEmpty(getCourseId()))) {
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("Course name [" + course.getCourseName() + "]");
                        if (course.getWeeklyTime() != null && course.getWeeklyTime().size() > 0 && !TextUtils.isEmpty(course.getEndDate())) {
                            // endDate is an epoch-millis string; courses already past it produce
                            // no events.
                            if (Long.parseLong(course.getEndDate()) > AppUtils.currentGmtMillis()) {
                                // Weekly time entries have the form "day-HH:mm-HH:mm"
                                for (int id = 0; id < course.getWeeklyTime().size(); id++) {
                                    String strWeekTime = course.getWeeklyTime().get(id);
                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.log("weekTime [" + strWeekTime + "]");
                                    String dtArr[] = strWeekTime.split("-");

                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.log("weekTime split [" + dtArr.length + "]");

                                    if (dtArr != null && dtArr.length == 3) {
                                        String day = dtArr[0];
                                        String startTime = dtArr[1];
                                        String endTime = dtArr[2];
                                        // Each time must be "HH:mm"; a part without ":" throws
                                        // ArrayIndexOutOfBoundsException in the log line or the
                                        // parsing below.
                                        String startTimeArr[] = startTime.split(":");
                                        String endTimeArr[] = endTime.split(":");
                                        if (Logger.isLoggable(Log.INFO))
                                            Logger.log("TimeTable :: day [" + day + "], start [" + startTimeArr[0] + ":" + startTimeArr[1] + "]" + ", end [" + endTimeArr[0] + ":" + endTimeArr[1] + "]");
                                        // Worked example: slots "09:30-11:00" and "14:00-15:45"
                                        // give a minimum of 9 and a maximum of max(11+1, 15+1) =
                                        // 16.
                                        if (minEventHourlyTime == -1 || Integer.valueOf(startTimeArr[0]) < minEventHourlyTime)
                                            minEventHourlyTime = Integer.valueOf(startTimeArr[0]);
                                        if (maxEventHourlyTime == -1 || Integer.valueOf(endTimeArr[0]) + 1 > maxEventHourlyTime)
                                            maxEventHourlyTime = Integer.valueOf(endTimeArr[0]) + 1;

                                        // One event on every such weekday of the month asked
                                        // for. newMonth is 1-based and Calendar.MONTH is 0-based,
                                        // so 3 becomes 2.
                                        Calendar dayCal = Calendar.getInstance();
                                        dayCal.set(newYear, newMonth - 1, 1, Integer.valueOf(startTimeArr[0]), Integer.valueOf(startTimeArr[1]));
                                        dayCal.set(Calendar.SECOND, 0);
                                        dayCal.set(Calendar.MILLISECOND, 0);
                                        // Steps forward from the 1st to the first day matching the
                                        // slot's weekday, at most six days.
                                        while (dayCal.get(Calendar.DAY_OF_WEEK) != toCalendarDay(day))
                                            dayCal.add(Calendar.DATE, 1);
                                        // Adds one event per week until adding 7 days moves past
                                        // the month, so a weekday gets four or five events.
                                        for (; dayCal.get(Calendar.MONTH) == newMonth - 1; dayCal.add(Calendar.DATE, 7)) {
                                            Calendar startTimeCal = (Calendar) dayCal.clone();

                                            Calendar endTimeCal = (Calendar) startTimeCal.clone();
                                            endTimeCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(endTimeArr[0]));
                                            // The end is set one minute early with 59 seconds:
                                            // 11:00 becomes 10:59:59, and for "00" the lenient
                                            // Calendar carries minute -1 back into the previous
                                            // hour.
                                            endTimeCal.set(Calendar.MINUTE, Integer.valueOf(endTimeArr[1]) - 1);
                                            endTimeCal.set(Calendar.SECOND, 59);

                                            TimetableEvent evt = new TimetableEvent(
                                                    startTimeCal.getTimeInMillis(),
                                                    course.getCourseName(),
                                                    startTimeCal,
                                                    endTimeCal);

                                            evt.setColor(getResources().getColor(getEventColorRes(i)));
                                            if (TextUtils.isEmpty(getCourseId())) {
                                                // Only the all-courses view attaches the Course to
                                                // each event.
                                                evt.setData(course);
                                            }
                                            evtList.add(evt);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Hours are saved only from the all-courses view, so a single-course view uses the
                // full timetable's range once it has been stored.
                if (TextUtils.isEmpty(getCourseId())) {
                    PreferenceStore.putInt2("time_table_min_hr", minEventHourlyTime);
                    PreferenceStore.putInt2("time_table_max_hr", maxEventHourlyTime);
                }

            }

        }
        if (Logger.isLoggable(Log.INFO))
            Logger.log("MIN hr [" + PreferenceStore.getIntDefault("time_table_min_hr") + "] , MAX hr [" + PreferenceStore.getIntDefault("time_table_max_hr") + "]");
        // With 9 and 16 stored, the view range is setHourRange(9, 17); when the stored values are
        // not both set and no slot was found, the local values give (-1, 0).
        if (PreferenceStore.getIntDefault("time_table_min_hr") > -1 && PreferenceStore.getIntDefault("time_table_max_hr") > -1)
            getWeekView().setHourRange(PreferenceStore.getIntDefault("time_table_min_hr"), PreferenceStore.getIntDefault("time_table_max_hr") + 1);
        else
            getWeekView().setHourRange(minEventHourlyTime, maxEventHourlyTime + 1);
        return evtList;
    }
}
