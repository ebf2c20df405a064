/*
 * Plain bean holding an event id, its start time and its parameter map; nothing here computes a
 * duration or checks values.
 */
package com.calsalio.log.statistic;

import java.util.HashMap;

/**
 * A timed event between onEventStart and onEventStop.
 */
public class EventTempBean {

    private String eventId;
    private long eventStartTime;
    private HashMap<String, String> paramsMap;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public long getEventStartTime() {
        return eventStartTime;
    }

    public void setEventStartTime(long eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public HashMap<String, String> getParamsMap() {
        return paramsMap;
    }

    /**
     * The given map is stored by reference and is null until set.
     */
    public void setParamsMap(HashMap<String, String> paramsMap) {
        this.paramsMap = paramsMap;
    }
}
