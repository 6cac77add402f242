package com.ug.sdk.data;

/**
 * An Adjust event name and its token, as the server lists them.
 */
public class UGAdjustEventData {

    private String eventName;
    private String eventToken;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventToken() {
        return eventToken;
    }

    public void setEventToken(String eventToken) {
        this.eventToken = eventToken;
    }
}
