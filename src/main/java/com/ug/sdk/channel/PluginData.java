/*
 * Holds a channel name and a firebase int flag starting at 0.
 */
package com.ug.sdk.channel;

public class PluginData {
    private String channelName;
    private int firebase = 0;

    public PluginData() {
    }
}
