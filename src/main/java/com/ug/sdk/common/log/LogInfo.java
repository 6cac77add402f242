package com.ug.sdk.common.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One log line as RemoteLogPrinter sends it: level, tag, message and time in milliseconds.
 */
public class LogInfo {
    public String level;
    public String tag;
    public String msg;
    public long time;

    /**
     * One JSON object's text, so RemoteLogPrinter can join several into "[a,b]".
     */
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("level", level);
            json.put("tag", tag);
            json.put("msg", msg);
            json.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
