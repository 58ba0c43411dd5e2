package com.galtenor.kxqp.gs.bean;

/**
 * A calendar reminder to write into the system calendar: its title, its description and its start
 * and end times in epoch milliseconds.
 */
public class CalendarEvent {
    private final String title;
    private final String description;
    private final long begin;
    private final long end;

    public CalendarEvent(String title, String description, long begin, long end) {
        this.title = title;
        this.description = description;
        this.begin = begin;
        this.end = end;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }
}
