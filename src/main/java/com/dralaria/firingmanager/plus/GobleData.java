package com.dralaria.firingmanager.plus;

public class GobleData {
    private static String ChannelID;

    public static String getB() {
        return ChannelID;
    }

    public static void setB(String c) {
        ChannelID = c;
    }
}
