/*
 * Abstract base for timetable screens built on a WeekView. onCreate sets the layout, colors the
 * status bar on API 21 and later, and reads the course id from the launching intent. It then wires
 * the week view with this activity as its event-click, month-change and long-press listener, and
 * installs the day and hour label formats. Tapping an event that carries a course opens
 * CourseItemDetailActivity for it. The month-change callback that supplies events is left to
 * concrete subclasses.
 */
package app.ui;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.util.Logger;
import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.WeekViewEvent;

import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.ui.CourseItemDetailActivity;
import com.alamkanak.weekview.MonthLoader;
import com.dorvono.weekview.WeekView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class TimetableBaseActivity extends AppCompatActivity implements WeekView.EventClickListener, MonthLoader.MonthChangeListener, WeekView.EventLongPressListener, WeekView.EmptyViewLongPressListener {
    // Opens the details of the course behind the touched event.
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // Events without a course are ignored by the tap handler.
        Course currentCourse = ((app.weekview.WeekViewEvent) event).getCourse();
        if(currentCourse != null) {
            Intent intent = new Intent(TimetableBaseActivity.this, CourseItemDetailActivity.class);
            intent.putExtra("extra_course_object", currentCourse);
            intent.putExtra("extra_course_id", currentCourse.getCourseId());
            startActivity(intent);
        }
    }

    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
    }

    @Override
    public void onEmptyViewLongPress(Calendar newMonth) {

    }

    private int visibleDays = 2;

    /**
     * Stays empty unless the intent has extras. If extras exist but lack the key, Bundle.getString
     * returns null and that null is stored.
     */
    private String courseId = "";

    public String getCourseId() {
        return courseId;
    }

    /**
     * Looks up the view once and registers all listeners on the first call. It needs
     * setContentView to have run first, otherwise findViewById finds nothing.
     */
    public WeekView getWeekView() {
        if (weekView == null) {
            weekView = (WeekView) findViewById(R.id.weekView);
            weekView.setOnEventClickListener(this);

            // Provides the events whenever the shown month changes.
            weekView.setMonthChangeListener(this);

            // Set long press listener for events.
            weekView.setEventLongPressListener(this);

            // Set long press listener for empty view
            weekView.setEmptyViewLongPressListener(this);
        }
        return weekView;
    }

    private WeekView weekView;

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_activity_base);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String courseId = bundle.getString("extra_course_id");
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("Timetable onCreate courseId ["+courseId+"]");
            }
            setCourseId(courseId);
        }

        // Must run before setupDateTimeInterpreter, which uses the weekView field directly and not
        // this getter.
        getWeekView();
        setupDateTimeInterpreter(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * onCreate passes false, so full weekday abbreviations are used.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        weekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar date) {
                SimpleDateFormat weekdayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
                String weekday = weekdayNameFormat.format(date.getTime());
                SimpleDateFormat format = new SimpleDateFormat(" M/d", Locale.getDefault());

                // Short labels keep only the first letter of the week day name.
                if (shortDate)
                    weekday = String.valueOf(weekday.charAt(0));
                // With the English locale, a Monday gives "MON" and the short form gives "M".
                return weekday.toUpperCase();
            }

            @Override
            public String interpretTime(int hour) {
                // Converts a 0 to 23 hour to 12-hour text: 0 gives "12 AM", 9 gives "9 AM", 12
                // gives "12 PM", and 15 gives "3 PM".
                return hour > 11 ? (hour == 12 ? 12 : hour - 12) + " PM" : (hour == 0 ? "12 AM" : hour + " AM");
            }
        });
    }
}
