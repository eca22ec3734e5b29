/*
 * Holds a single channel ID in a static field, shared across the process through the getter and
 * setter; it is null until set.
 */
package com.dralaria.firingmanager.plus;

public class GobleData {
    private static String ChannelID;

    public static String getChannelId() {
        return ChannelID;
    }

    public static void setChannelId(String channelId) {
        ChannelID = channelId;
    }
}
