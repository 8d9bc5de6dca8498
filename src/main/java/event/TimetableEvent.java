package event;

import app.weekview.WeekViewEvent;

import com.dorvono.protocol.Course;

import java.util.Calendar;

/**
 * One weekly slot of a course in the timetable.
 */
public class TimetableEvent extends WeekViewEvent {

    public TimetableEvent(long id, String name, Calendar startTime, Calendar endTime) {
        super(id, name, startTime, endTime);
    }

    public void setData(Course course) {
        this.course = course;
    }
}
