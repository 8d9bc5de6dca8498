/*
 * Shows one student's attendance for a month on a calendar, with counts of present and
 * not-attended days. onCreateView finds the count views and builds the calendar child. The
 * calendar's month changes, and refreshCalendar, go through the listener, which stores a 1-based
 * month and year in selectedMonth and selectedYear and calls loadAttendance. The asynchronous
 * response is dropped unless it matches those fields; otherwise it replaces filledDays, splits the
 * filled days into not-attended and present lists, collects the month's Sundays and holiday
 * events, and hands them all to the calendar before redrawing it. Tapping a day reads filledDays
 * and the records stored on that day's view tag to open a detail screen.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.ui.CaldroidAttendanceFragment;
import app.storage.AlertDao;
import app.storage.PostStore;
import com.dorvono.network.ApiClient;
import app.util.AppUtils;
import app.util.Logger;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.protocol.AttandanceStudentData;
import com.dorvono.protocol.GetAttdStudentResponse;
import com.dorvono.protocol.Post;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceCalendarFragment extends Fragment {

    /**
     * The calendar child built in setupCalendar; it stays null until onCreateView runs, which
     * refreshCalendar checks for.
     */
    CaldroidFragment calendarFragment;
    /**
     * selectedMonth is 1-based, like the month the listener receives, and is compared with
     * Calendar.MONTH + 1. Both fields tell loadAttendance's callback which month is current. The
     * two counts hold the list sizes last shown.
     */
    int selectedYear, selectedMonth, absentCount=0, presentCount=0;
    /**
     * Day numbers of the shown month whose attendance was filled in. Each accepted response clears
     * and refills it, and onSelectDate reads it to decide whether a day has details.
     */
    ArrayList<Integer> filledDays = new ArrayList<>() ;
    TextView absentDayLabel, presentDayLabel, absentDayCountView, presentDayCountView;
    /**
     * Routes the calendar's month changes into loads and its date taps into the detail screen; the
     * other two callbacks do nothing.
     */
    final CaldroidListener calendarListener = new CaldroidListener() {
        @Override
        public void onCaldroidViewCreated() {
        }

        @Override
        public void onChangeMonth(int month, int year) {

            selectedMonth = month;
            selectedYear = year;
            Calendar currentCal = Calendar.getInstance();
            currentCal.setTimeInMillis(System.currentTimeMillis());
            // A month after the current one is refused: the calendar is moved back and the fields
            // reset to today's month and year. The load below uses the fields, so the reset month
            // is loaded.
            if (selectedYear > currentCal.get(Calendar.YEAR) || (selectedYear == currentCal.get(Calendar.YEAR) && selectedMonth > currentCal.get(Calendar.MONTH) + 1)) {
                // Steps back only when the calendar's left arrow button is non-null; the fields
                // are reset either way.
                if (calendarFragment.getLeftArrowButton() != null) {
                    calendarFragment.prevMonth();
                }
                selectedMonth = currentCal.get(Calendar.MONTH) + 1;
                selectedYear = currentCal.get(Calendar.YEAR);
            }
            loadAttendance(selectedYear, selectedMonth);
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }

        @Override
        public void onSelectDate(Date date, View v) {
            // Only day views that carry a tag are handled. The tag is cast to the list of
            // attendance records, which goes into the detail intent as it is.
            if (v.getTag() != null) {
                ArrayList<AttandanceStudentData> stuAttendList = (ArrayList<AttandanceStudentData>) v.getTag();
                String daySelected = AppUtils.formatLocalTime(date.getTime(), "dd/MM/yyyy");
                String dayToday = AppUtils.formatLocalTime(AppUtils.currentGmtMillis(), "dd/MM/yyyy");

                // Each time is formatted to a dd/MM/yyyy string and parsed back, which drops the
                // time of day. The test below therefore compares whole days, and today itself
                // passes.
                long daySelectedMil = AppUtils.parseGmtDateMillis(daySelected, "dd/MM/yyyy");
                long dayTodayMil = AppUtils.parseGmtDateMillis(dayToday, "dd/MM/yyyy");
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("stuAttendList : " + stuAttendList +", daySelected ["+daySelected+"] , dayToday ["+dayToday+"]");
                }
                if (daySelectedMil <= dayTodayMil) {

                    String selectedDayStr = AppUtils.formatLocalTime(date.getTime(), "dd");
                    int selectedDay = -1;
                    // An empty string leaves selectedDay at -1, which never matches a day number,
                    // so the tap ends in the "not filled" toast.
                    if(!TextUtils.isEmpty(selectedDayStr))
                    selectedDay = Integer.parseInt(selectedDayStr);

                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("Selcted day ["+selectedDay+"]");
                    // A past or current day opens the detail screen only if the response listed it
                    // as filled. The extras carry that day's records and the tapped date's millis.
                    if(filledDays.contains(selectedDay)) {
                        Intent intent = new Intent(getActivity(), AttendanceDayDetailsActivity.class);
                        intent.putExtra("extra_attendance_student_list", stuAttendList);
                        intent.putExtra("extra_date_millis", date.getTime());
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.attendance_not_fill), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A day after today gets a message instead of details.
                    AppUtils.showMessage("", getResources().getString(R.string.dialog_select_valid_date), 2, getActivity());
                }
            }

        }
    };
    ProgressDialog progressDialog = null;


    /**
     * Adds to totalHolidays the day of month of every day in the selected month that a holiday
     * event covers, and returns how many days were added. The month runs from the start of the
     * first day to one millisecond past the end of the last day, both set by the GMT helpers. Days
     * are not merged, so two overlapping events, or a holiday on a Sunday, put the same day number
     * in the list twice.
     */
    private int countHolidaysInMonth( ArrayList<Integer> totalHolidays) {
        int  hCount = 0;
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.YEAR,selectedYear);
        currentCal.set(Calendar.MONTH,selectedMonth - 1);
        currentCal.set(Calendar.DAY_OF_MONTH,
                currentCal.getActualMinimum(Calendar.DAY_OF_MONTH));// first day of month

        AppUtils.setStartOfDayGmt(currentCal);
        long startMillis = currentCal.getTimeInMillis();

        currentCal.set(Calendar.DATE,
                currentCal.getActualMaximum(Calendar.DAY_OF_MONTH));// last date of month

        AppUtils.setEndOfDayGmt(currentCal);
        long endMillis = currentCal.getTimeInMillis()+1; // now it is on next date(not last)

        if (Logger.isLoggable(Log.INFO)) {

            Logger.log("getHolidayCountOFCurrentMonth:: month " +
                    "startMonthMillis ["+startMillis+"], " +
                    "endMonthMillis ["+endMillis+"]" );
        }

        // Events come from the local post store, not from the network request. Start and end times
        // are decimal millisecond strings, read with Long.parseLong.
        ArrayList<Post> holiDayList = PostStore.getInstance().getEventList(
                PreferenceStore.getUserId(),"2",""); // holiday event type is 2
        for (int idx=0; idx <holiDayList.size();idx++){

            Post holi = holiDayList.get(idx);
            long holiStartMiilis = Long.parseLong(holi.getStartTime());
            // The end is pushed one day later so that the end day counts. An event that starts and
            // ends at the start of day 10 then spans up to the start of day 11.
            long holiEndMiilis = Long.parseLong(holi.getEndTime())+86400000L;

            // Overlap test: events wholly outside the month are skipped, and events that cross a
            // month edge are clipped to it below.
            if (holiStartMiilis<endMillis && holiEndMiilis>startMillis){

                long startDateMillis=holiStartMiilis;
                long endDateMillis=holiEndMiilis;

                if (holiStartMiilis < startMillis){
                    startDateMillis = startMillis;
                }

                if (holiEndMiilis > endMillis){
                    endDateMillis = endMillis;
                }

                int hDays = 0;
                String dayStr;
                // The do-while adds at least one day for each overlapping event. In the day-10
                // example, day 10 is added and the start moves to the start of day 11. The end is
                // then no longer greater, so the loop stops with hDays at 1.
                do {
                    dayStr = AppUtils.formatLocalTime(startDateMillis, "dd");
                    hDays ++;
                    startDateMillis = startDateMillis + 86400000L;

                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("holiday day str ["+dayStr+"]");

                    totalHolidays.add(Integer.parseInt(dayStr));
                }while(endDateMillis >startDateMillis) ;

                if (Logger.isLoggable(Log.INFO)) {

                    Logger.log("holiday hDays [" + hDays + "]");
                }
                hCount = hCount + hDays;
            }
        }
        if (Logger.isLoggable(Log.INFO)) {

            Logger.log("holiday Count [" + hCount + "]");
        }
        return hCount;
    }

    /**
     * Walks the selected month one day at a time from the first, adding every Sunday's day of
     * month to totalHolidays. The loop stops when adding a day moves the calendar into the next
     * month. Only Sundays before the present moment are counted, so a later Sunday of the current
     * month is listed but not counted.
     */
    private int countSundaysInMonth(ArrayList<Integer> totalHolidays) {

        int sCount = 0;
        // getInstance keeps the current time of day and only the date fields are changed, so each
        // tested day carries that time.
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.YEAR,selectedYear);
        currentCal.set(Calendar.MONTH,selectedMonth - 1);
        currentCal.set(Calendar.DAY_OF_MONTH,
                currentCal.getActualMinimum(Calendar.DAY_OF_MONTH));
        int month = currentCal.get(Calendar.MONTH);
        do{
            int dayNum = currentCal.get(Calendar.DAY_OF_WEEK);

            if(dayNum == Calendar.SUNDAY) {
                totalHolidays.add(currentCal.get(Calendar.DAY_OF_MONTH));
                if (currentCal.getTimeInMillis() < System.currentTimeMillis()){
                    sCount ++;
                }
            }
            currentCal.add(Calendar.DAY_OF_MONTH, 1);
        } while(currentCal.get(Calendar.MONTH) == month);

        if (Logger.isLoggable(Log.INFO))
            Logger.log("recent Sunday of month ["+month+"] is ["+sCount+"]");
        return sCount;
    }

    public AttendanceCalendarFragment() {
    }

    /**
     * Takes no arguments; all state is set up in onCreateView.
     */
    public static AttendanceCalendarFragment newInstance() {

        AttendanceCalendarFragment fragment = new AttendanceCalendarFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Builds the calendar on the current month, passed 1-based because Calendar.MONTH starts at
     * zero, with swiping and a fixed six-week grid.
     */
    private void setupCalendar() {
        calendarFragment = new CaldroidAttendanceFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putBoolean("enableSwipe", true);
        args.putBoolean("sixWeeksInCalendar", true);
        args.putInt("_minDateTime", 5);
        calendarFragment.setArguments(args);
        // Committing after the activity has saved its state would throw IllegalStateException, so
        // in that case the calendar is not attached.
        if (!getActivity().getSupportFragmentManager().isStateSaved()) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.caldroid_attendance_fragment, calendarFragment).commit();
        }
        // commit only schedules the transaction, so the listener is set before the transaction
        // runs.
        calendarFragment.setCaldroidListener(calendarListener);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.attendance_fragment, container,
                false);
        absentDayLabel = (TextView) mainView.findViewById(R.id.text_attandance_absend_day);
        absentDayCountView = (TextView) mainView.findViewById(R.id.text_attandance_absend_day_count);

        presentDayLabel = (TextView) mainView.findViewById(R.id.text_attandance_present_day);
        presentDayCountView = (TextView) mainView.findViewById(R.id.text_attandance_present_day_count);
        // The count views must be found before the calendar is set up, because a month change
        // calls loadAttendance, which writes to them.
        setupCalendar();
        return mainView;
    }

    /**
     * Requests one month of attendance; month is 1-based. The request is asynchronous, and its
     * result is applied only if the user is still on the same month.
     */
    public void loadAttendance(Integer year, Integer month) {

        // show placeholders until the month's data arrives
        absentDayCountView.setText("-");
        presentDayCountView.setText("-");

        if (Logger.isLoggable(Log.INFO))
            Logger.log("Attendance selected year [" + year + "] and month [" + month + "]");

        // The range runs from the start of the month's first day to the end of its last day, as
        // set by the GMT helpers. It is sent as decimal millisecond strings together with the
        // stored auth and user ids.
        Calendar currentCal = Calendar.getInstance();
        currentCal.set(Calendar.YEAR,year);
        currentCal.set((Calendar.MONTH),month-1);
        currentCal.set(Calendar.DAY_OF_MONTH,
                currentCal.getActualMinimum(Calendar.DAY_OF_MONTH));// first day of month
        AppUtils.setStartOfDayGmt(currentCal);
        long startDateMillis = currentCal.getTimeInMillis();

        currentCal.set(Calendar.DAY_OF_MONTH,
                currentCal.getActualMaximum(Calendar.DAY_OF_MONTH));// last date of month
        AppUtils.setEndOfDayGmt(currentCal);
        long endDateMillis = currentCal.getTimeInMillis();

        if (Logger.isLoggable(Log.INFO)) {

            Logger.log("request for year [" + year + "] and month ["+(month - 1)+"] , => "+
                    "startDateMillis [" + startDateMillis + "], " +
                    "endDateMillis [" + endDateMillis + "]");
        }

        Call<GetAttdStudentResponse> apiCall = ApiClient.getService().getAttandanceStudent(
                PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(),
                String.valueOf(startDateMillis),
                String.valueOf(endDateMillis));

        apiCall.enqueue(new Callback<GetAttdStudentResponse>() {

            @Override
            public void onFailure(Call<GetAttdStudentResponse> call,
                          Throwable t) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onFailure : " + t.getMessage());
                }

                // getResources needs the fragment attached to an activity, so the error message is
                // shown only while it is.
                if (getActivity() != null && isAdded()) {
                    AppUtils.showMessage("",
                            getResources().getString(R.string.alert_something_wrong) + "\n" + getResources()
                                    .getString(R.string.check_internet_connection),
                            1,
                            getActivity());
                }
            }

            @Override
            public void onResponse(Call<GetAttdStudentResponse> call,
                          Response<GetAttdStudentResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // A non-ok status, an error response, an empty body or null data each leave
                    // the counters at the placeholder "-".
                    if (!ResponseStatus.isNotOk("", response.body().getStatus())) {

                        if (response.body().getData() == null) {
                            return;
                        }
                        // A slow response for a month the user has already left is dropped, so it
                        // cannot overwrite the month now shown.
                        if (year != selectedYear || month != selectedMonth) {
                            return;
                        }

                        // set fill days of month
                        ArrayList<Integer> totalAttendFillDays = (ArrayList<Integer>) response.body().getData().getAttendanceDays();
                        filledDays.clear();
                        if (totalAttendFillDays != null) {
                            filledDays.addAll(totalAttendFillDays);
                        }
                        ArrayList<AttandanceStudentData> stuAttendList = (ArrayList<AttandanceStudentData>) response.body().getData().getAttendance();
                        if (stuAttendList == null) {
                            stuAttendList = new ArrayList<>();
                        }
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("stuAttendList size ["+stuAttendList.size()+"],"+
                                    " stuAttendList : " + stuAttendList);
                        }

                        // notAttendDates collects each day listed as half, excused, absent or late
                        // in any record, each day only once. presentAttendDates is the filled days
                        // minus those. With filled days 1 to 4, half day 2, absent day 2 and late
                        // day 4, the lists become [2, 4] and [1, 3].
                        ArrayList<Integer> notAttendDates = new ArrayList<>();
                        ArrayList<Integer> presentAttendDates = new ArrayList<>();

                        for (int i = 0; i < stuAttendList.size(); i++) {
                            AttandanceStudentData data = stuAttendList.get(i);
                            if (data != null) {
                                ArrayList<Integer> halfDays = (ArrayList<Integer>) data.getHalfDays();
                                if (halfDays != null) {
                                    for(int j = 0; j < halfDays.size(); j++) {
                                        if(!notAttendDates.contains(halfDays.get(j))) {
                                            notAttendDates.add(halfDays.get(j));
                                        }
                                    }
                                }

                                ArrayList<Integer> escussedDays = (ArrayList<Integer>) data.getEscussedDays();
                                if (escussedDays != null) {
                                    for(int k = 0; k < escussedDays.size(); k++) {
                                        if(!notAttendDates.contains(escussedDays.get(k))) {
                                            notAttendDates.add(escussedDays.get(k));
                                        }
                                    }
                                }

                                ArrayList<Integer> absentDays = (ArrayList<Integer>) data.getAbsentDays();
                                if (absentDays != null) {
                                    for(int l = 0; l < absentDays.size(); l++) {
                                        if(!notAttendDates.contains(absentDays.get(l))) {
                                            notAttendDates.add(absentDays.get(l));
                                        }
                                    }
                                }

                                ArrayList<Integer> lateDays = (ArrayList<Integer>) data.getLateDays();
                                if (lateDays != null) {
                                    for(int m = 0; m < lateDays.size(); m++) {
                                        if(!notAttendDates.contains(lateDays.get(m))) {
                                            notAttendDates.add(lateDays.get(m));
                                        }
                                    }
                                }
                            }
                        }
                        // fill all remain day as present
                        if(totalAttendFillDays != null) {
                            presentAttendDates.addAll(totalAttendFillDays);
                        }

                        for(int idx = 0; idx< notAttendDates.size(); idx++) {
                            // The argument is an Integer, so remove deletes that value rather than
                            // the element at that index. A day listed twice in the filled days
                            // loses only one copy.
                            presentAttendDates.remove(notAttendDates.get(idx));
                        }



                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("totalAttendFillDates : " + totalAttendFillDays + ", notAttendDates : " + notAttendDates + ", presentAttendDates : " + presentAttendDates);

                        ArrayList<Integer> totalHolidays = new ArrayList<>();
                        // Both counters read selectedYear and selectedMonth rather than the year
                        // and month of this request. Responses for another month are dropped
                        // above, so the two match here.
                        int sCount = countSundaysInMonth(totalHolidays);
                        int hCount = countHolidaysInMonth(totalHolidays);
                        if (Logger.isLoggable(Log.INFO)) {

                            Logger.log("sundayCount [" + sCount + "], holidayCount [" + hCount + "], totalHolidays : " + totalHolidays);
                        }
                        // The calendar gets the day lists and the records through its extra data
                        // map, and refreshView redraws the grid with them.
                        HashMap<String, Object> extraDate = new HashMap<>();
                        extraDate.put("extra_year", year);
                        extraDate.put("extra_month", month);
                        extraDate.put("extra_present_dates", presentAttendDates);
                        extraDate.put("extra_not_attend_dates", notAttendDates);
                        extraDate.put("extra_holi_with_sun_dates", totalHolidays);
                        extraDate.put("extra_attendance_student_list", stuAttendList);

                        calendarFragment.setExtraData(extraDate);
                        calendarFragment.refreshView();

                        // For a month that has not begun, the counters keep "-".
                        if(AppUtils.currentGmtMillis() > startDateMillis) {
                            absentCount = notAttendDates.size();
                            presentCount = presentAttendDates.size();

                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("mPresentCount : ["+presentCount+"] , mAbsentCount : ["+absentCount+"]");
                            absentDayCountView.setText(String.valueOf(absentCount));

                            presentDayCountView.setText(String.valueOf(presentCount));
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("getActivity : "+getActivity());

                            // The host must be a FeatureTabActivity; under any other activity the
                            // cast fails with ClassCastException.
                            if (getActivity() != null) {

                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("mAlerID : "+((FeatureTabActivity) getActivity()).alertId);
                                // When the host holds a non-empty alert id, the alert is marked
                                // read. If the main handler exists and the activity is resumed,
                                // the alert record is also posted to that handler.
                                if (!TextUtils.isEmpty(((FeatureTabActivity) getActivity()).alertId)) {

                                    AppUtils.markAlertRead(((FeatureTabActivity) getActivity()).alertId);
                                    if (PreferenceStore.mainHandler != null && FeatureTabActivity.isResumed) {
                                        Message updateMsg = new Message();
                                        updateMsg.obj = AlertDao.getInstance().getByAlertId(((FeatureTabActivity) getActivity()).alertId);
                                        updateMsg.what = 4;
                                        PreferenceStore.mainHandler.sendMessage(updateMsg);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Reloads the month the calendar now shows by calling the listener directly, so the
     * future-month check and the load run just as on a swipe. Before onCreateView it does nothing.
     */
    public void refreshCalendar () {
        if (calendarFragment != null) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("CaldroidAttendanceFragment month [" + calendarFragment.getMonth() + "] , year [" + calendarFragment.getYear() + "]");
            }
            calendarFragment.getCaldroidListener().onChangeMonth(calendarFragment.getMonth(), calendarFragment.getYear());
        }
    }
}
