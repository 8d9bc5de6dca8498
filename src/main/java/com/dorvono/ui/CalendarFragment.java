/*
 * Shows a month calendar (a Caldroid fragment) with coloured days for events, exams and holidays,
 * and a list of upcoming items below it. When the calendar changes month, its listener sets
 * selectedMonth and selectedYear and calls loadEventsForMonth. That method reads the month's posts
 * from PostStore, rebuilds the date lists and the list adapter, repaints the calendar, can fetch
 * fresh events and exams from the server, and reloads upcoming items. Server callbacks write their
 * results into PostStore, delete stored ids the server no longer returned, and call
 * loadEventsForMonth again without fetching. Filters set through setFilter or resetFilter decide
 * which store query runs and which categories are drawn and fetched; the views found in
 * onCreateView must exist before any load runs.
 */
package com.dorvono.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.network.ApiClient;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import app.storage.PostStore;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.AppUtils;

import com.dorvono.R;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.GetExamsResponse;
import com.dorvono.protocol.GetPostsResponse;
import com.dorvono.protocol.Post;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class CalendarFragment extends Fragment {
    /* RecyclerView */
    RecyclerView   eventRecyclerView;
    /* Calendar Adapter */
    public CalendarEventAdapter eventAdapter;

    /**
     * Created in setupCalendarFragment; every date-collecting and drawing step checks it for null,
     * so until setup has run no dates are collected or painted.
     */
    CaldroidFragment caldroidFragment;

    NestedScrollView calendarScrollView;
    TextView         eventTitleText;

    /**
     * When true, onResume calls refreshEvents; within this class the flag is only read, never set
     * or cleared.
     */
    public boolean pendingRefresh = false;

    /**
     * One-based month (January is 1) and the year of the page shown; both are -1 until the first
     * onChangeMonth, and loadEventsForMonth returns early while either is -1.
     */
    public int selectedMonth = -1, selectedYear = -1;

    /**
     * selectedDates collects every day marked for the current month, and the three lists below
     * hold the same Date objects split by post type ("1" events, "2" holidays, "3" exams); the
     * type lists decide the colours drawn.
     */
    ArrayList<Date> selectedDates = new ArrayList<> ();
    ArrayList<Date> eventDates    = new ArrayList<> ();
    ArrayList<Date> holidayDates  = new ArrayList<> ();
    ArrayList<Date> examDates     = new ArrayList<> ();

    /**
     * Tracks whether the floating menu is shown, so the scroll listener starts a hide or show
     * animation only when the scroll direction changes, not on every scroll step.
     */
    public boolean bottomBarVisible = true;
    /**
     * Attached to the Caldroid fragment in setupCalendarFragment: a month swipe reloads data, and
     * a date tap opens that day's item or lists its items.
     */
    final CaldroidListener calendarListener = new CaldroidListener () {

        @Override
        public void onCaldroidViewCreated () {

        }

        @Override
        public void onChangeMonth ( int month, final int year ) {

            if ( Logger.isLoggable ( 4 ) ) {
                Logger.log ( "onChangeMonth=>" );
            }

            // Stored before clearSelectedDates and the delayed load so that both work on the newly
            // shown month; the server callbacks compare their own year and month against these
            // fields to drop responses for a page no longer shown.
            selectedMonth = month;
            selectedYear  = year;
            clearSelectedDates ();

            // Reload the month (DB + server) after a short delay
            new Handler ().postDelayed (
                    new Runnable () {
                        @Override
                        public void run () {
                            // The runnable captures this page's year and month, and true also asks
                            // for a server refresh. If the fragment is detached during the delay,
                            // loadEventsForMonth returns at its isAdded check.
                            loadEventsForMonth ( year, month, true );
                        }
                    }, 300L );

        }

        @Override
        public void onLongClickDate ( Date date, View view ) {

        }

        @Override
        public void onSelectDate ( Date date, View view ) {

            if ( Logger.isLoggable ( 4 ) ) {
                Logger.log ( "mCaldroidFragment : " + caldroidFragment + ", date : " + date.getTime () );
            }

            try {

                // The tapped date is written as a local day string and parsed back as GMT
                // midnight, because stored start times are compared in GMT; a tap on 5 March local
                // time gives GMT 00:00 on 5 March as the start.
                String datestring = AppUtils.formatLocalTime( date.getTime(), "dd/MM/yyyy" );
                long startDateMillis = AppUtils.parseGmtDateMillis( datestring, "dd/MM/yyyy" );
                // The end is the last millisecond of that GMT day: a start of 0 gives 86,400,000 +
                // 0 - 1 = 86,399,999, so the inclusive range covers exactly 24 hours.
                long endDateMillis = 86400000L + startDateMillis - 1L;

                if ( Logger.isLoggable ( 4 ) ) {
                    Logger.log ( "datestring : " + datestring + " , Start Date : " + startDateMillis + " , End Time : " + endDateMillis );
                }

                final ArrayList<Post> eventItems = PostStore.getInstance().getEventListInBetween( startDateMillis, endDateMillis, PreferenceStore.getUserId(), PostStore.EventPeriod.Monthly );

                if ( Logger.isLoggable ( 4 ) ) {
                    Logger.log ( "eventItems.size() : " + eventItems.size() );
                }

                // A single item opens directly, no item shows a toast, and several items open
                // CalenderEventList with the same day range.
                if ( eventItems.size() == 1 ) {
                    // A type "3" row becomes an Exam by copying post fields. Time becomes
                    // duration; view, like and comment counts become total marks, minimum marks
                    // and student result; status becomes result status. The list click listener in
                    // loadEventsForMonth uses the same mapping.
                    if ( eventItems.get ( 0 ).getPostType().equals ( "3" ) ) {

                        Exam exam = new Exam ();
                        exam.setExamId ( eventItems.get ( 0 ).getPostId () );
                        exam.setCourseId ( eventItems.get ( 0 ).getCourseId () );
                        exam.setDetails ( eventItems.get ( 0 ).getDescription () );
                        exam.setName ( eventItems.get ( 0 ).getTitle () );
                        exam.setStartTime ( eventItems.get ( 0 ).getStartTime () );
                        exam.setDuration ( eventItems.get ( 0 ).getTime () );
                        exam.setTotalMarks ( eventItems.get ( 0 ).getViewCount () );
                        exam.setMinMarks ( eventItems.get ( 0 ).getLikeCount () );
                        exam.setResultStatus ( eventItems.get ( 0 ).getStatus () );
                        exam.setStudentResult ( eventItems.get ( 0 ).getCommentCount () );

                        Intent intent = new Intent ( requireContext(), ExamDetailActivity.class );
                        intent.putExtra ( "extra_exam_object", exam );
                        intent.putExtra ( "extra_exam_id", exam.getExamId () );
                        intent.putExtra ( "extra_course_id", exam.getCourseId () );
                        startActivity ( intent );
                    } else if ( eventItems.get ( 0 ).getPostType ().equals ( "2" ) ) {
                        // A type "2" item only shows its title.
                        Toast.makeText( requireContext(), eventItems.get(0).getTitle(), Toast.LENGTH_SHORT ).show();
                    } else {

                        // Other types open PostViewActivity through the host activity's
                        // startActivityForResult with request code 9, so the result goes to the
                        // activity, not to this fragment; the full Post object is looked up by id
                        // in the current adapter.
                        Intent intent = new Intent( getActivity(), PostViewActivity.class );
                        intent.putExtra( "extra_post_id", eventItems.get( 0 ).getPostId() );
                        intent.putExtra( "extra_post_object", eventAdapter.findEventById ( eventItems.get ( 0 ).getPostId () ) );
                        intent.putExtra( "extra_course_id", eventItems.get( 0 ).getCourseId() );
                        getActivity().startActivityForResult( intent, 9 );
                    }
                } else {
                    // With no items, the holiday message appears only if the tapped Date equals an
                    // entry in both selectedDates and holidayDates; Date equality compares
                    // milliseconds. Otherwise the empty-event string is shown.
                    if ( selectedDates.contains(date) && eventItems.size() == 0 && holidayDates.contains(date) ) {
                        Toast.makeText( requireContext(), "Holiday", Toast.LENGTH_SHORT).show();
                    } else if ( eventItems.size() == 0 ) {
                        Toast.makeText( requireContext(), getResources().getString( R.string.empty_event),Toast.LENGTH_SHORT ).show();
                    } else {
                        Intent intent = new Intent( getActivity(), CalenderEventList.class );
                        intent.putExtra( "extra_time_start_date", startDateMillis );
                        intent.putExtra( "extra_time_end_date", endDateMillis );
                        requireContext().startActivity( intent );

                    }
                }
            } catch ( Exception e ) {
                // A failure in formatting, parsing, the store query or starting an activity is
                // printed, and the tap has no further effect.
                e.printStackTrace ();
            }
        }
    };
    /**
     * Ids of the stored type "1" and type "3" items for the shown month, filled by
     * loadEventsForMonth. Server callbacks remove each id the server still returns and delete
     * whatever remains from PostStore.
     */
    ArrayList<String> eventPostIds = new ArrayList<> ();
    ArrayList<String> examIds      = new ArrayList<> ();

    // Optional filters
    protected boolean    filterEnabled = false;
    /**
     * A non-empty filterValue selects a course query; otherwise filterType, parsed as an integer,
     * selects a type query when it is above zero. Both apply only while filterEnabled is true.
     */
    protected String     filterValue   = "";
    protected String     filterType    = FilterCalendarActivity.FILTER_TYPE_ALL;
    public CalendarFragment () {
        // Required empty public constructor
    }

    /**
     * Undoes the colouring of the previous pass: every date in selectedDates gets a white
     * background and black text, the calendar is redrawn if there were any, and then all four date
     * lists are emptied. When caldroidFragment is null nothing happens, and the lists are not
     * cleared either.
     */
    private void clearSelectedDates () {
        //clear selected date from calendar
        if ( Logger.isLoggable ( 4 ) ) {
            Logger.log ( "clearSelectedDateFromCalendar mSelectedDates.size() [" + selectedDates.size () + "] , mCaldroidFragment [ " + caldroidFragment + "]" );
        }

        if ( caldroidFragment != null ) {
            //get selected month of 1st date and last date
            Calendar calendar = Calendar.getInstance ();

            calendar.set ( Calendar.YEAR, selectedYear );
            // selectedMonth is one-based while Calendar months start at 0, so month 3 becomes
            // Calendar.MONTH 2, which is March.
            calendar.set ( Calendar.MONTH, selectedMonth - 1 );
            calendar.set ( Calendar.DATE, calendar.getActualMinimum ( Calendar.DATE ) );
            AppUtils.setStartOfDayGmt ( calendar );
            long startDateMillis = calendar.getTimeInMillis ();
            calendar.set ( Calendar.DATE, calendar.getActualMaximum ( Calendar.DATE ) );
            AppUtils.setEndOfDayGmt ( calendar );
            long endDateMillis = calendar.getTimeInMillis ();

            if ( Logger.isLoggable ( 4 ) ) {
                Logger.log ( "clearSelectedDateFromCalendar startDateMillis : " + startDateMillis + " , endDateMillis : " + endDateMillis );
            }

            HashMap<Date, Drawable> customDates = new HashMap<> ();

            Drawable whiteBackground = new ColorDrawable ( getResources().getColor ( R.color.white ) );

            for ( int i = 0; i < selectedDates.size (); i++ ) {
                customDates.put ( selectedDates.get ( i ), whiteBackground );

                if ( Logger.isLoggable ( 4 ) ) {
                    Logger.log ( "clearSelectedDateFromCalendar mSelectedDates Time : " + selectedDates.get ( i ).getTime () );
                }

                if ( selectedDates.get ( i ).getTime () >= startDateMillis && selectedDates.get ( i ).getTime () <= endDateMillis ) {
                    caldroidFragment.setTextColorForDate ( R.color.black, selectedDates.get ( i ) );
                } else {
                    caldroidFragment.setTextColorForDate ( R.color.black, selectedDates.get ( i ) );
                }
            }
            // refreshView runs only when at least one date was reset, so a month with no marked
            // dates causes no redraw.
            if ( customDates.size () > 0 ) {
                caldroidFragment.setBackgroundDrawableForDates ( customDates );
                caldroidFragment.refreshView ();
            }

            // Clearing here keeps the lists from growing across loads, because loadEventsForMonth
            // appends to them right after calling this method.
            selectedDates.clear ();
            eventDates.clear ();
            holidayDates.clear ();
            examDates.clear ();
        }
    }

    /**
     * Paints the dates collected by loadEventsForMonth with white text over a colour for each
     * category. The filter type picks the categories: "1" paints events only, "3" exams only, "2"
     * holidays only, and FILTER_TYPE_ALL all three.
     */
    private void drawSelectedDatesInCalendar () {
        //set date for calendar
        if ( Logger.isLoggable ( 4 ) ) {
            Logger.log ( "drowSelectedDateInCalendar mSelectedDates.size() [" + selectedDates.size() + "] , mCaldroidFragment [ " + caldroidFragment + "]" );
        }

        if ( caldroidFragment != null ) {

            HashMap<Date, Drawable> customDates = new HashMap<Date, Drawable> ();

            Drawable eventColorDrawable = new ColorDrawable ( getResources().getColor ( R.color.event_color_06 ) );
            Drawable holidayColorDrawable = new ColorDrawable ( getResources().getColor ( R.color.red_holiday) );
            Drawable examColorDrawable = new ColorDrawable ( getResources().getColor ( R.color.exam_background ) );
            if ( getFilterType ().equalsIgnoreCase ( "1" ) || getFilterType ().equalsIgnoreCase(FilterCalendarActivity.FILTER_TYPE_ALL) ) {
                for ( int i = 0; i < eventDates.size (); i++ ) {
                    caldroidFragment.setTextColorForDate ( R.color.white, eventDates.get ( i ) );
                    if ( Logger.isLoggable ( 4 ) ) {
                        Logger.log ( "drowSelectedDateInCalendar:: Event Date [" + eventDates.get ( i ).getDate () + "]" );
                    }
                    customDates.put ( eventDates.get ( i ), eventColorDrawable );

                    // customDates is used only to decide whether a refresh is needed; each date is
                    // painted on its own with setBackgroundDrawableForDate.
                    caldroidFragment.setBackgroundDrawableForDate ( eventColorDrawable, eventDates.get ( i ) );
                }
            }
            if ( getFilterType ().equalsIgnoreCase ( "3" ) || getFilterType ().equalsIgnoreCase(FilterCalendarActivity.FILTER_TYPE_ALL) ) {
                for ( int i = 0; i < examDates.size (); i++ ) {
                    caldroidFragment.setTextColorForDate ( R.color.white, examDates.get ( i ) );
                    if ( Logger.isLoggable ( 4 ) ) {
                        Logger.log ( "drowSelectedDateInCalendar:: Exam Date [" + examDates.get ( i ).getDate () + "]" );
                    }
                    customDates.put ( examDates.get ( i ), examColorDrawable );

                    caldroidFragment.setBackgroundDrawableForDate ( examColorDrawable, examDates.get ( i ) );
                }
            }

            // Holidays are handled last, so for a day that sits in more than one list the holiday
            // background call is the final one made for it.
            if ( getFilterType ().equalsIgnoreCase ( "2" ) || getFilterType ().equalsIgnoreCase(FilterCalendarActivity.FILTER_TYPE_ALL) ) {
                for ( int i = 0; i < holidayDates.size (); i++ ) {
                    caldroidFragment.setTextColorForDate ( R.color.white, holidayDates.get ( i ) );
                    if ( Logger.isLoggable ( 4 ) ) {
                        Logger.log("drowSelectedDateInCalendar:: Holiday Date ["+holidayDates.get(i).getDate()+"]");
                    }
                    customDates.put(holidayDates.get(i), holidayColorDrawable);

                    caldroidFragment.setBackgroundDrawableForDate (holidayColorDrawable, holidayDates.get(i));
                }
            }
            // Without refreshView the new colours would not appear until the calendar redraws for
            // some other reason.
            if ( customDates.size() > 0 ) {
                caldroidFragment.refreshView ();
            }

        }
    }

    /**
     * API call for get Event response
     */
    private void fetchEventsFromServer( final String authId, final String userId, final String startDate, final String endDate, final Integer year, final Integer month ) {
        // Nothing is requested when offline or when either bound is empty. The bounds are the
        // month's GMT start and end milliseconds as decimal strings, and year and month tag the
        // request so the callback can tell whether that page is still shown.
        if ( !NetworkHelper.isNetworkAvailable( requireContext() ) ) {
            return;
        }

        if ( TextUtils.isEmpty( startDate ) || TextUtils.isEmpty( endDate ) ) {
            return;
        }

        // enqueue runs the call in the background, and Retrofit on Android delivers callbacks on
        // the main thread, so the store updates and the reload below run on the UI thread.
        final Call<GetPostsResponse> call = ApiClient.getService().getEventResponse( authId, userId, startDate, endDate );
        call.enqueue ( new Callback<GetPostsResponse> () {
            @Override
            public void onFailure ( Call<GetPostsResponse> call, Throwable error ) {
                // The fragment may have been detached before the failure arrived, and showing the
                // message needs an attached activity and context.
                if ( getActivity() == null || !isAdded() ) {
                    return;
                }

                AppUtils.showMessage ( "", requireContext().getResources ().getString ( R.string.alert_something_wrong ) + "\n" + requireContext().getResources ().getString ( R.string.check_internet_connection ), 1, getActivity() );
            }

            @Override
            public void onResponse ( Call<GetPostsResponse> call, Response<GetPostsResponse> response ) {

                if ( Logger.isLoggable ( 4 ) ) {
                    Logger.log ( "response isSuccessful: " + response.isSuccessful() );
                }

                if ( !response.isSuccessful () ) {
                    return;
                }

                // Only a successful response with a body and data is processed; anything else
                // leaves the store and the screen as they are.
                if ( response.body () != null && response.body () != null && response.body ().getData () != null ) {
                    if ( Logger.isLoggable ( 4 ) ) {
                        Logger.log ( "getEventResponse Data: " + response.body ().getData () );
                    }
                    ArrayList<Post> posts = (ArrayList<Post>) response.body ().getData ().getPosts ();

                    // A response for a month that is no longer shown must not reconcile against
                    // the current month's ids.
                    if ( year != selectedYear || month != selectedMonth ) {
                        return;
                    }

                    // eventPostIds holds the month's stored type "1" ids from the last load. Each
                    // returned post that exists and updates at least one row is removed from that
                    // list, and any id still left afterwards is treated as deleted on the server.
                    if ( posts != null ) {
                        for ( int i = 0; i < posts.size (); i++ ) {
                            Post eventInfo = posts.get ( i );
                            // Every server event is tagged type "1" before it is stored, so it is
                            // later drawn as an event and tracked in eventPostIds.
                            eventInfo.setPostType ( "1" );
                            try {
                                // If the post is absent, or present but updatePost reports no
                                // changed rows, insertPost runs instead. Three returned posts of
                                // which two are stored give two updates, one insert, and two ids
                                // removed from the list.
                                if ( PostStore.getInstance().isPostExist( eventInfo.getPostId() ) && PostStore.getInstance().updatePost( eventInfo.getPostId(), eventInfo, PreferenceStore.getUserId() ) > 0 ) {
                                    eventPostIds.remove( eventInfo.getPostId() );
                                } else {
                                    PostStore.getInstance().insertPost( eventInfo, PreferenceStore.getUserId() );
                                }
                            } catch ( Exception e ) {
                                // A failing store call is logged and the loop moves on to the next
                                // post; if that post was already stored, its id stays in
                                // eventPostIds and is deleted below.
                                Logger.logException ( e );
                            }
                        }

                        // Remove the deleted events
                        for ( int i = 0; i < eventPostIds.size (); i++ )

                            PostStore.getInstance().deleteByPostId( eventPostIds.get( i ) );

                        // The reload passes false, so it reads the updated store without starting
                        // another fetch, and the isAdded check skips it once the fragment is
                        // detached.
                        if ( isAdded() ) {
                            loadEventsForMonth( year, month, false );
                        }
                    }
                }
            }
        } );
    }

    /**
     * Follows the same flow as fetchEventsFromServer but for exams. The request also sends the
     * user's school id and two zero arguments, and the results are reconciled against examIds.
     */
    private void fetchExamsFromServer( final String authId, final String userId, final String startDate, final String endDate, final Integer year, final Integer month ) {
        if ( !NetworkHelper.isNetworkAvailable( requireContext() ) ) {
            return;
        }

        if ( TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate ) ) {
            return;
        }
        final Call <GetExamsResponse> call = ApiClient.getService().getExamsResponse ( authId, userId, PreferenceStore.getUserSchoolId (), startDate, endDate, 0, 0 );
        call.enqueue ( new Callback<GetExamsResponse> () {
            @Override
            public void onFailure ( Call<GetExamsResponse> call, Throwable error ) {
                if ( getActivity() == null || !isAdded() ) {
                    return;
                }

                // getResources needs the fragment attached, which the guard above ensures.
                AppUtils.showMessage ( "", getResources().getString ( R.string.alert_something_wrong ) + "\n" + getResources().getString ( R.string.check_internet_connection ), 1, getActivity() );
            }

            @Override
            public void onResponse ( Call <GetExamsResponse> call, Response <GetExamsResponse> response ) {
                if ( !response.isSuccessful () ) {
                    return;
                }

                if ( response.body () != null && response.body ().getData () != null ) {
                    if ( Logger.isLoggable ( 4 ) ) {
                        Logger.log ( "getExamBetweenResponse Data: " + response.body ().getData () );
                    }

                    GetExamsResponse.ExamData examData = response.body ().getData ();
                    if ( examData != null ) {
                        ArrayList <Exam> exams = (ArrayList <Exam>) examData.getExams ();

                        // A response for a month that is no longer shown must not reconcile against
                        // the current month's ids.
                        if ( year != selectedYear || month != selectedMonth ) {
                            return;
                        }

                        // Null exams are skipped. ExamListActivity.examToPost turns each exam into
                        // a Post, so exams share the store and the date handling with events.
                        if ( exams != null ) {
                            for ( int i = 0; i < exams.size (); i++ ) {
                                Exam exam = exams.get ( i );
                                if ( exam != null ) {
                                    Post examInfo = ExamListActivity.examToPost ( exam );
                                    try {
                                        // The same rule as for events applies: only an existing
                                        // post whose update changes rows is taken off the delete
                                        // list, and any other exam is inserted.
                                        if ( PostStore.getInstance().isPostExist( examInfo.getPostId() ) && PostStore.getInstance().updatePost( examInfo.getPostId(), examInfo, PreferenceStore.getUserId() ) > 0 ) {
                                            examIds.remove( examInfo.getPostId() );
                                        } else {
                                            PostStore.getInstance().insertPost( examInfo, PreferenceStore.getUserId() );
                                        }
                                    } catch ( Exception e ) {
                                        Logger.logException ( e );
                                    }
                                }
                            }

                            // Ids still listed were stored for this month but not returned by the
                            // server, so they are removed from the store.
                            for ( int j = 0; j < examIds.size (); j++ ) {
                                PostStore.getInstance().deleteByPostId( examIds.get( j ) );
                            }

                            // There is no isAdded check here as in the event callback, but
                            // loadEventsForMonth returns by itself when the fragment is not added.
                            loadEventsForMonth( year, month, false );
                        }
                    }
                }
            }
        } );
    }

    /**
     * Upcoming events, shown in the same list
     */
    private void loadUpcomingEvents( final String authId, final String userId, final String startDate, final String endDate, final Integer year, final Integer month, final int offset, final int limit ) {
        //load events from DB if available
        if ( Logger.isLoggable ( 4 ) ) {
            Logger.log ( "Upcoming Event Start Date : " + startDate );
        }

        // The adapter is emptied and refilled at once from the store, so the list shows something
        // even offline; a server result, if one arrives, replaces it later.
        eventAdapter.clearEvents();

        final ArrayList<Post> eventItems;
        // Uses the same query choice as loadEventsForMonth, but from the start of today with an
        // end of 0L and the Upcoming period. startDate must be a decimal millisecond string, or
        // parseLong throws.
        if ( isFilterEnabled() && !TextUtils.isEmpty( getFilterValue() ) ) {
            eventItems = PostStore.getInstance().getEventListByCourse( Long.parseLong( startDate ), 0L, PreferenceStore.getUserId(), getFilterValue(), PostStore.EventPeriod.Upcoming );
        } else if ( isFilterEnabled() && Integer.parseInt( getFilterType() ) > 0 ) {
            eventItems = PostStore.getInstance().getEventListByType( Long.parseLong( startDate ), 0L, PreferenceStore.getUserId(), getFilterType(), PostStore.EventPeriod.Upcoming );
        } else {
            eventItems = PostStore.getInstance().getEventListInBetween( Long.parseLong( startDate ), 0L, PreferenceStore.getUserId(), PostStore.EventPeriod.Upcoming );
        }

        if ( Logger.isLoggable ( 4 ) ) {
            Logger.log ( "Upcoming Event database : " + eventItems );
        }

        eventAdapter.addEvents( eventItems );

        // The server refresh is skipped when offline, when any filter is on, or when there is no
        // start; the stored list then stays as shown.
        if ( !NetworkHelper.isNetworkAvailable( getActivity() ) || isFilterEnabled() || TextUtils.isEmpty( startDate ) ) {
            return;
        }

        // endDate is passed through as received (the only caller gives null), and the caller
        // supplies offset 0 and limit 10.
        Call<GetPostsResponse> call = ApiClient.getService().getUpcomingEventResponse( authId, userId, startDate, endDate, offset, limit );
        call.enqueue( new Callback<GetPostsResponse>() {
            @Override
            public void onFailure( Call<GetPostsResponse> call, Throwable error ) {
                if ( getActivity() == null || !isAdded() ) {
                    return;
                }

                AppUtils.showMessage( "", getResources().getString( R.string.alert_something_wrong ) + "\n" + getResources().getString( R.string.check_internet_connection ), 1, getActivity() );
            }

            @Override
            public void onResponse( Call<GetPostsResponse> call, Response<GetPostsResponse> response ) {
                if ( !response.isSuccessful() ) {
                    return;
                }

                if ( response.body() != null && response.body() != null && response.body().getData() != null && response.body().getData().getPosts() != null ) {
                    final ArrayList<Post> postItems = (ArrayList<Post>) response.body ().getData ().getPosts ();
                    // Server results carry events only, so stored upcoming exams ("3") and
                    // holidays ("2") are appended to them and the final list mixes all three
                    // types.
                    final ArrayList<Post> examEventItems = PostStore.getInstance().getEventListByType( Long.parseLong( startDate ), 0L, PreferenceStore.getUserId(), "3", PostStore.EventPeriod.Upcoming );
                    final ArrayList<Post> holidayItems = PostStore.getInstance().getEventListByType( Long.parseLong( startDate ), 0L, PreferenceStore.getUserId(), "2", PostStore.EventPeriod.Upcoming );

                    if ( Logger.isLoggable( 4 ) ) {
                        Logger.log( "examEventItems.size() : " + examEventItems.size() + " , EventItems.size() : " + postItems.size() );
                    }

                    // The returned posts are saved with type "1" so that later month loads treat
                    // them as events.
                    PostStore.getInstance().insertOrUpdatePosts( postItems, PreferenceStore.getUserId(), "1" );

                    for ( int i = 0; i < examEventItems.size(); i++ ) {
                        postItems.add( examEventItems.get( i ) );
                    }

                    for ( int i = 0; i < holidayItems.size(); i++ ) {
                        postItems.add( holidayItems.get( i ) );
                    }

                    if ( Logger.isLoggable( 4 ) ) {
                        Logger.log( "EventItems.size() : " + postItems.size() );
                    }

                    if ( postItems != null ) {

                        // replaceEvents acts on whichever adapter is current when the response
                        // arrives, which may be a newer one made by a later loadEventsForMonth.
                        eventAdapter.replaceEvents( postItems );
                    }

                }
            }
        } );
    }

    public static CalendarFragment newInstance () {
        CalendarFragment f = new CalendarFragment ();
        return f;
    }

    /**
     * Setup CaldroidFragment
     */
    private void setupCalendarFragment () {

        // A new calendar fragment replaces whatever R.id.caldroid_fragment holds, and it opens on
        // the current month.
        caldroidFragment = new app.ui.CalendarFragment ();

        // Setup arguments
        Bundle args = new Bundle ();
        Calendar cal = Calendar.getInstance ();
        // Calendar months start at 0, so one is added to give the one-based month that the
        // calendar arguments and this class use; Calendar.MONTH 0 (January) becomes 1.
        args.putInt ( "month", cal.get ( Calendar.MONTH ) + 1 );
        args.putInt ( "year", cal.get ( Calendar.YEAR ) );
        args.putBoolean ( "enableSwipe", true );
        args.putBoolean ( "sixWeeksInCalendar", true );
        args.putBoolean ( "squareTextViewCell", true );

        caldroidFragment.setArguments ( args );

        // Attach to the activity
        if ( !getActivity().getSupportFragmentManager ().isStateSaved () ) {
            // The transaction runs only while the activity's state is not saved, because
            // committing after onSaveInstanceState throws IllegalStateException; in that case the
            // calendar is not attached.
            getActivity().getSupportFragmentManager ().beginTransaction ().replace ( R.id.caldroid_fragment, caldroidFragment ).commit ();
        }

        // The listener is set on the instance itself, so it is in place however late the queued
        // commit executes.
        caldroidFragment.setCaldroidListener ( calendarListener );
    }

    @Override
    public void onResume () {
        super.onResume ();

        // Apply a pending refresh
        if ( pendingRefresh ) {
            // refreshEvents re-reads the month from the store only, with no server fetch, and
            // leaves pendingRefresh as it is.
            refreshEvents ();
        }
    }

    /* Apply filters to events as per display current events */
    public void setFilter ( boolean enabled, String value, String type ) {
        // Every call ends in refreshEvents, so each filter change reloads the current month from
        // the store without fetching from the server.
        filterEnabled = enabled;
        filterValue = value;
        if ( !TextUtils.isEmpty ( value ) ) {
            // Filtering by course resets the type filter
            filterType = FilterCalendarActivity.FILTER_TYPE_ALL;
        } else {
            filterType = type;
        }

        refreshEvents ();
    }

    public String getFilterValue () {
        return filterValue;
    }

    public boolean isFilterEnabled () {
        return filterEnabled;
    }

    public String getFilterType () {
        return filterType;
    }

    /* Refresh current calendar and events */
    public void refreshEvents () {
        // The adapter is null before the first load. Clearing it empties the list at once, and
        // loadEventsForMonth then creates a new adapter anyway.
        if ( eventAdapter != null ) {
            eventAdapter.clearEvents ();
        }

        // Uses the stored page, so before the first month change this returns at the -1 check.
        loadEventsForMonth ( selectedYear, selectedMonth, false );
    }

    /* Reset all filters in calendar */
    public void resetFilter () {
        // Puts all three filter fields back to the unfiltered state and reloads.
        filterEnabled = false;
        filterValue = "";
        filterType = FilterCalendarActivity.FILTER_TYPE_ALL;
        refreshEvents ();
    }

    /**
     * Central loader for one one-based month. It reads posts from PostStore, rebuilds the adapter,
     * resets and refills the date lists, repaints the calendar, optionally starts server fetches
     * for events and exams, and loads upcoming items. Server callbacks call back with
     * loadLatestFromServer false so that fetches do not repeat.
     */
    public void loadEventsForMonth ( final Integer year, final Integer month, boolean loadLatestFromServer ) {
        if ( !isAdded() ) {
            return;
        }

        if ( Logger.isLoggable ( 4 ) ) {
            Logger.log ( "Event setCustomResourceForDates selected year [" + year + "] and month [" + month + "]" );
        }

        if ( month == -1 || year == -1 ) {
            return;
        }

        //get selected month of 1st date and last date
        Calendar startDateCal = Calendar.getInstance ();
        startDateCal.set ( Calendar.YEAR, year );
        startDateCal.set ( Calendar.MONTH, month - 1 );
        // For month 2 the range runs from GMT midnight of day 1 to the end of the last day, whose
        // number getActualMaximum gives as 28 or 29.
        startDateCal.set ( Calendar.DATE, startDateCal.getActualMinimum ( Calendar.DATE ) );
        AppUtils.setStartOfDayGmt(startDateCal);

        final long startDateMillis = startDateCal.getTimeInMillis ();

        startDateCal.set ( Calendar.DATE, startDateCal.getActualMaximum ( Calendar.DATE ) );
        AppUtils.setEndOfDayGmt(startDateCal);

        final long endDateMillis = startDateCal.getTimeInMillis ();

        if ( Logger.isLoggable ( 4 ) ) {
            Logger.log ( "request for year [" + year + "] and month [" + ( month - 1 ) + "] , => startDateMillis [" + startDateMillis + "], endDateMillis [" + endDateMillis + "]" );
        }

        try {

            //load events from DB if available
            final ArrayList<Post> items;
            // Filter priority: a course value comes first, then a type above zero; otherwise all
            // posts in the range are read.
            if ( isFilterEnabled() && !TextUtils.isEmpty( getFilterValue() ) ) {
                items = PostStore.getInstance().getEventListByCourse( startDateMillis, endDateMillis, PreferenceStore.getUserId(), getFilterValue(), PostStore.EventPeriod.Monthly );
            } else if ( isFilterEnabled() && Integer.parseInt( getFilterType() ) > 0 ) {
                items = PostStore.getInstance().getEventListByType( startDateMillis, endDateMillis, PreferenceStore.getUserId(), getFilterType(), PostStore.EventPeriod.Monthly );
            } else {
                items = PostStore.getInstance().getEventListInBetween( startDateMillis, endDateMillis, PreferenceStore.getUserId(), PostStore.EventPeriod.Monthly );
            }

            //get start of today
            Calendar curDateCal = Calendar.getInstance ();
            // The start of today in GMT, used as the lower bound for upcoming items.
            curDateCal.setTimeInMillis ( AppUtils.currentGmtMillis() );
            AppUtils.setStartOfDayGmt ( curDateCal );
            final long startCurDateMillis = curDateCal.getTimeInMillis ();

            final ArrayList<Post> eventList = new ArrayList<> ();


            // A fresh adapter over an empty list replaces the old one each time;
            // loadUpcomingEvents fills it later in this method.
            eventAdapter = new CalendarEventAdapter ( eventList );
            if ( eventRecyclerView != null ) {
                eventRecyclerView.setAdapter ( eventAdapter );
            }

            // Old colours and date lists must be cleared before the new dates are appended below.
            clearSelectedDates ();

            // The id lists are rebuilt from the store so that the server callbacks started below
            // reconcile against this month only.
            eventPostIds.clear ();
            examIds.clear ();

            for ( int i = 0; i < items.size (); i++ ) {
                Post event = items.get ( i );

                if ( event != null ) {

                    if ( event.getPostType ().equals ( "1" ) ) {
                        eventPostIds.add ( event.getPostId () );
                    } else if ( event.getPostType ().equals ( "3" ) ) {
                        examIds.add ( event.getPostId () );
                    }

                    // Times are stored as decimal millisecond strings; a non-numeric value throws
                    // into the outer catch and ends the pass for all remaining items.
                    long startTime = Long.parseLong ( event.getStartTime () );
                    long endTime = Long.parseLong ( event.getEndTime () );

                    // Adds one date per GMT day from start to end, and the check comes after the
                    // body so a single-day item still runs once. A start of 0 and an end of
                    // 172,800,000 give dates at 0, 86,400,000 and 172,800,000; 259,200,000 then
                    // fails the loop test because it is not below 259,200,000. If start is after
                    // end, the break leaves before any date is added.
                    do {

                        if ( Logger.isLoggable ( 4 ) ) {
                            Logger.log ( "Event time [" + startTime + "]" );
                        }

                        if ( startTime > endTime ) {
                            break;
                        }

                        final Calendar cal = Calendar.getInstance ( TimeZone.getTimeZone ( "GMT" ) );
                        cal.setTimeInMillis ( startTime );

                        // The GMT instant is written as a GMT wall-clock string and read back by a
                        // SimpleDateFormat in the device's default time zone, which gives a local
                        // Date with the same day and time fields. 23:00 GMT on 5 March becomes
                        // 23:00 local on 5 March, so the cell matches the GMT day; seconds and
                        // milliseconds are lost to the minute-level pattern.
                        final String startTimeString = AppUtils.formatGmtTime ( cal.getTimeInMillis(), "dd MMM yyyy hh:mm aaa" );
                        DateFormat simpleDateFormat = new SimpleDateFormat ( "dd MMM yyyy hh:mm aaa" );

                        try {
                            long LstartTime = simpleDateFormat.parse ( startTimeString ).getTime ();

                            if ( Logger.isLoggable ( 4 ) ) {
                                Logger.log ( "GMT time [" + cal.getTimeInMillis () + "], Local time [" + LstartTime + "]" );
                            }

                            //for local time
                            Calendar cal1 = Calendar.getInstance ();
                            cal1.setTimeInMillis ( LstartTime );
                            Date date = cal1.getTime ();

                            // Dates are recorded only when the calendar exists, in line with the
                            // null checks in the drawing methods.
                            if ( caldroidFragment != null ) {
                                //add Date into select Date
                                selectedDates.add ( date );

                                if ( event.getPostType().equals( "3" ) ) {
                                    examDates.add( date );
                                } else if ( event.getPostType ().equals ( "2" ) ) {
                                    holidayDates.add ( date );
                                } else if ( event.getPostType ().equals ( "1" ) ) {
                                    eventDates.add ( date );
                                }
                            }
                        } catch ( Exception e ) {
                            // A parse failure skips this day only, and the loop still moves on to
                            // the next day.
                            e.printStackTrace ();
                        }
                        startTime += 86400000L;
                    } while ( startTime < endTime + 86400000L );
                }
            }

            if ( Logger.isLoggable ( 4 ) ) {
                Logger.log("examIdsListDB : "+examIds);
            }

            if ( caldroidFragment != null ) {
                drawSelectedDatesInCalendar();
            }

            if ( loadLatestFromServer ) {
                // Refresh from the server in the background
                if ( !isFilterEnabled() || !TextUtils.isEmpty( getFilterValue() ) || getFilterType().equalsIgnoreCase( "1" ) ) {
                    fetchEventsFromServer( PreferenceStore.getAuthId(), PreferenceStore.getUserId(), String.valueOf( startDateMillis ), String.valueOf( endDateMillis ), year, month );
                }

                if ( !isFilterEnabled() || !TextUtils.isEmpty( getFilterValue() ) || getFilterType().equalsIgnoreCase( "3" ) ) {
                    fetchExamsFromServer( PreferenceStore.getAuthId(), PreferenceStore.getUserId(), String.valueOf( startDateMillis ), String.valueOf( endDateMillis ), year, month );
                }
            }

            // Upcoming event is display in same listview
            loadUpcomingEvents( PreferenceStore.getAuthId(), PreferenceStore.getUserId(), String.valueOf( startCurDateMillis ), null, year, month, 0, 10 );

        } catch ( Exception e ) {
            e.printStackTrace ();
        }

        // Title text depending on whether there are upcoming events
        if ( eventAdapter.getItemCount () > 0 ) {
            eventTitleText.setText ( getResources().getString ( R.string.upcoming_event ) );
        } else {
            eventTitleText.setText ( getResources().getString ( R.string.no_upcoming_event ) );
        }

        // for click event list
        eventAdapter.setItemClickListener ( new CalendarEventAdapter.OnEventClickListener () {
            @Override
            public void onItemClick ( View view, int position ) {
                // The position is looked up in the adapter that is current at click time.
                Post event = eventAdapter.getEvent ( position );

                if ( event != null ) {
                    if ( Logger.isLoggable ( 4 ) ) {
                        Logger.log ( "event : " + event );
                    }

                    // Type "3" opens exam details, type "2" does nothing, and any other type opens
                    // PostViewActivity through the host activity with request code 9.
                    if ( event.getPostType().equals( "3" ) ) {

                        Exam exam = new Exam ();
                        exam.setExamId ( event.getPostId () );
                        exam.setCourseId ( event.getCourseId () );
                        exam.setDetails ( event.getDescription () );
                        exam.setName ( event.getTitle () );
                        exam.setStartTime ( event.getStartTime () );
                        exam.setDuration ( event.getTime () );
                        exam.setTotalMarks ( event.getViewCount () );
                        exam.setMinMarks ( event.getLikeCount () );
                        exam.setResultStatus ( event.getStatus () );
                        exam.setStudentResult ( event.getCommentCount () );

                        Intent intent = new Intent ( requireContext(), ExamDetailActivity.class );
                        intent.putExtra ( "extra_exam_object", exam );
                        intent.putExtra ( "extra_exam_id", exam.getExamId () );
                        intent.putExtra ( "extra_course_id", exam.getCourseId () );
                        startActivity ( intent );
                    } else if ( !event.getPostType ().equals ( "2" ) ) {

                        Intent intent = new Intent( getActivity(), PostViewActivity.class );
                        intent.putExtra( "extra_post_id", event.getPostId() );
                        intent.putExtra( "extra_post_object", eventAdapter.findEventById ( event.getPostId () ) );
                        intent.putExtra( "extra_course_id", event.getCourseId() );
                        getActivity().startActivityForResult( intent, 9 );
                    }
                }

            }
        } );
    }

    @Override
    public void onActivityCreated ( Bundle savedInstanceState ) {
        super.onActivityCreated ( savedInstanceState );

        if ( !isAdded() ) {
            return;
        }

        //setup CaldroidFragment
        setupCalendarFragment ();

        // onCreateView has already run, so eventRecyclerView and calendarScrollView are set by
        // this point.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager ( getActivity() );
        mLayoutManager.setReverseLayout ( false );
        mLayoutManager.setOrientation ( LinearLayoutManager.VERTICAL );
        eventRecyclerView.setLayoutManager ( mLayoutManager );
        calendarScrollView.setOnScrollChangeListener ( new NestedScrollView.OnScrollChangeListener () {
            @Override
            public void onScrollChange ( NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY ) {

                if ( Logger.isLoggable ( 4 ) ) {
                    Logger.log ( "scrollX : " + scrollX + " , scrollY : " + scrollY + " , oldScrollX : " + oldScrollX + " , oldScrollY : " + oldScrollY );
                }

                // Scrolling down hides FeatureTabActivity.fabMenu by moving it down by its height
                // plus its bottom margin (a height of 56 and a margin of 16 give 72 pixels), and
                // scrolling up moves it back to 0. bottomBarVisible keeps the same animation from
                // restarting on each step.
                if ( scrollY > oldScrollY && bottomBarVisible ) {
                    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) FeatureTabActivity.fabMenu.getLayoutParams ();
                    int fabBottomMargin = layoutParams.bottomMargin;
                    FeatureTabActivity.fabMenu.animate ().translationY ( FeatureTabActivity.fabMenu.getHeight () + fabBottomMargin ).setInterpolator ( new AccelerateInterpolator ( 2.0F ) ).start ();
                    bottomBarVisible = false;
                } else if ( scrollY < oldScrollY && !bottomBarVisible ) {
                    FeatureTabActivity.fabMenu.animate ().translationY ( 0.0F ).setInterpolator ( new DecelerateInterpolator ( 2.0F ) ).start ();
                    bottomBarVisible = true;
                }
            }
        } );
    }

    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate ( R.layout.calendar_fragment, container, false );

        eventRecyclerView = view.findViewById ( R.id.calendar_event_listview );
        eventTitleText = view.findViewById ( R.id.event_title_txt );
        calendarScrollView = view.findViewById ( R.id.calendar_nestedscrollview );

        // With nested scrolling off, the RecyclerView does not scroll on its own inside the
        // NestedScrollView, so the calendar and the list scroll as one page and the scroll
        // listener sees all the movement.
        ViewCompat.setNestedScrollingEnabled ( eventRecyclerView, false );
        return view;
    }
}
