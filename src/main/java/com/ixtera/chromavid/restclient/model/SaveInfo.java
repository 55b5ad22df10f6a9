/*
 * Holds one share record, a share type and id plus a first and last name, readable and settable
 * through both the public fields and the accessors.
 */
package com.ixtera.chromavid.restclient.model;

public class SaveInfo {
    public SaveInfo(String shareType, String shareID, String firstName,String lastName) {
        ShareType = shareType;
        ShareID = shareID;
        FirstName = firstName;
        LastName = lastName;
    }

    /**
     * Gson uses these field names as the JSON keys, which match SendShareInformation's records. It
     * is also the answer type of StoreDevices, UpdateDeviceID and the save and share calls, where
     * Gson reads only these four keys.
     */
    public String ShareType;
    public String ShareID;
    public String FirstName;
    public String LastName;

    public String getShareType() {
        return ShareType;
    }
    public void setShareType(String shareType) {
        ShareType = shareType;
    }

    public String getShareID() {
        return ShareID;
    }
    public void setShareID(String shareID) {
        ShareID = shareID;
    }

    public String getFirstName() {
        return FirstName;
    }
    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }
    public void setLastName(String lastName) {
        LastName = lastName;
    }
}
