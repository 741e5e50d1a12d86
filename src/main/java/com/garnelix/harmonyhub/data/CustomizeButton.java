/*
 * Supplies the SQL that creates the customize_button table, where each row ties a hub's page and
 * position to an activity, device and command.
 */
package com.garnelix.harmonyhub.data;

/**
 * This class is Database class for maintaining Customize Button Information
 */
public class CustomizeButton {
    public static String getCreateTable() {
        // cmdType and screenType fall back to 'CONFIG' and 'DUMP' when an insert leaves them out;
        // cmdDisplayname alone is declared NULL.
        return "CREATE TABLE customize_button " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "hubId TEXT NOT NULL," +
                "pageNumber INTEGER NOT NULL," +
                "position INTEGER NOT NULL," +
                "activityId TEXT NOT NULL," +
                "deviceId TEXT NOT NULL," +
                "cmdAction TEXT NOT NULL," +
                "cmdLabel TEXT NOT NULL," +
                "cmdName TEXT NOT NULL," +
                "cmdType TEXT NOT NULL DEFAULT 'CONFIG'," +
                "screenType TEXT NOT NULL DEFAULT 'DUMP'," +
                "cmdDisplayname TEXT NULL," +
                "actionType INTEGER NOT NULL" +
                ");";
    }
}
