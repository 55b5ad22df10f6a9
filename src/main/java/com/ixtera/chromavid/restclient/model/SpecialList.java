/*
 * Gson maps getSpecialImages' JSON onto these classes through @SerializedName: a Status and a list
 * of Response entries, each holding its CorporatePhotoList. Keys missing from the answer leave
 * lists null and ints at 0.
 */
package com.ixtera.chromavid.restclient.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of getSpecialImages: Status 1 when a code sent was found, 0 when none was; the bundles
 * of the codes found, each with its photos (TypeID 2 are images).
 */
public class SpecialList {
    /**
     * A primitive int, so a missing Status reads as 0, the same as no code found.
     */
    @SerializedName("Status")
    private int status;
    /**
     * Null when the answer has no Response key, so check it as well as Status before iterating.
     */
    @SerializedName("Response")
    private List<Response> response;

    public int getStatus() {
        return status;
    }

    public List<Response> getResponse() {
        return response;
    }

    /**
     * Unlike BundleList, every id here is a primitive int, so absent numbers read as 0 rather than
     * null.
     */
    public static class Response {
        @SerializedName("ID")
        private int iD;
        @SerializedName("Name")
        private String name;
        @SerializedName("CorporatePhotoList")
        private List<CorporatePhotoList> corporatePhotoList;

        public int getID() {
            return iD;
        }

        public String getName() {
            return name;
        }

        public List<CorporatePhotoList> getCorporatePhotoList() {
            return corporatePhotoList;
        }

        /**
         * Replaces the parsed list, so a caller can keep only some of a bundle's photos.
         */
        public void setCorporatePhotoList(List<CorporatePhotoList> corporatePhotoList) {
            this.corporatePhotoList = corporatePhotoList;
        }
    }

    public static class CorporatePhotoList {
        @SerializedName("ID")
        private int iD;
        @SerializedName("CorporateID")
        private int corporateID;
        @SerializedName("TypeID")
        private int typeID;
        @SerializedName("FilePath")
        private String filePath;
        @SerializedName("ThumbPath")
        private String thumbPath;

        public int getID() {
            return iD;
        }

        public int getCorporateID() {
            return corporateID;
        }

        public int getTypeID() {
            return typeID;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getThumbPath() {
            return thumbPath;
        }
    }
}
