/*
 * Holds one row of the saveList table: an integer type, an integer save flag, and a duration and a
 * millisecond value kept as strings. MyDatabase builds these from rows and binds their getters
 * into inserts.
 */
package com.ixtera.chromavid.database;

import java.io.Serializable;

public class PhotoInformation implements Serializable {
    public PhotoInformation(int type, int isSave, String duration, String milliseconds) {
        Type = type;
        IsSave = isSave;
        Duration = duration;
        Milliseconds = milliseconds;
    }
    public int Type;
    /**
     * Stored as a plain int flag; it has no setter, so it is set through the constructor or the
     * public field.
     */
    public int IsSave;
    public String Duration;
    /**
     * Written to and read from the milisecond column by MyDatabase.
     */
    public String Milliseconds;

    public int getType() {
        return Type;
    }
    public void setType(int type) { Type = type; }

    public int getIsSave() {
        return IsSave;
    }

    public String getDuration() {
        return Duration;
    }
    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getMilliseconds() {
        return Milliseconds;
    }
    public void setMilliseconds(String milliseconds) {
        Milliseconds = milliseconds;
    }

    /**
     * Prints all four fields and wraps the two string fields in single quotes.
     */
    @Override
    public String toString() {
        return "PhotoInformation{" +
                ", Type=" + Type +
                ", IsSave=" + IsSave +
                ", Duration='" + Duration + '\'' +
                ", Milliseconds='" + Milliseconds + '\'' +
                '}';
    }
}
