/*
 * Holds one row of the saveInformation table as MyDatabase reads and writes it, with the row's
 * time column kept as a string rather than a number; it implements Serializable.
 */
package com.ixtera.chromavid.database;

import java.io.Serializable;

public class Device implements Serializable {
    public Device(int dummyId, String os, String deviceName, String milliSeconds) {
        DummyId = dummyId;
        OS = os;
        DeviceName = deviceName;
        MilliSeconds = milliSeconds;
    }

    /**
     * Maps to the dummyId column; getUserID and setUserID read and write this field despite their
     * names.
     */
    public int DummyId;
    public String OS;
    public String DeviceName;
    /**
     * Holds the time column's text as-is, so any parsing into a number happens outside this class.
     */
    public String MilliSeconds;

    public int getUserID() {
        return DummyId;
    }
    public void setUserID(int userID) {
        DummyId = userID;
    }

    public String getOS() {
        return OS;
    }
    public void setOS(String os) {
        OS = os;
    }

    public String getDeviceName() {
        return DeviceName;
    }
    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getMilliSeconds(){
        return MilliSeconds;
    }
    public void setMilliSeconds(String milliSeconds){
        MilliSeconds = milliSeconds;
    }
}
