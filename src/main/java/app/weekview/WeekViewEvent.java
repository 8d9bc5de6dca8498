package app.weekview;

import com.dorvono.protocol.Course;

import java.util.Calendar;

/**
 * A week view event that can carry the course it was made from.
 */
public class WeekViewEvent extends com.alamkanak.weekview.WeekViewEvent {
    protected Course course;

    public WeekViewEvent(long id, String name, Calendar startTime, Calendar endTime) {
        super(id, name, startTime, endTime);
    }

    public Course getCourse() {
        return course;
    }
}
