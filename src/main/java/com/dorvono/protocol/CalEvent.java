package com.dorvono.protocol;

/**
 * Holds a calendar event's id, title, time and description, all as plain strings, with no Gson
 * annotations and no toString. The four public key constants give string names that match these
 * fields, but nothing in this class reads them.
 */
public class CalEvent {

    public static final String EVENT_ID_KEY = "event_id";
    public static final String EVENT_DESCRIPTION_KEY = "event_description";
    public static final String EVENT_TITLE_KEY = "event_title";
    public static final String EVENT_TIME_KEY = "event_time";

    private String eventID;
    private String eventTitle;
    /**
     * The time is stored as text; nothing here parses or checks its format.
     */
    private String eventTime;
    private String eventDescription;

    public String getEventDescription() {
        return eventDescription;
    }

    public String getEventID() {
        return eventID;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

}
