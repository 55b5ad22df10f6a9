/*
 * Gson fills these classes from getBundleList's JSON by the keys in @SerializedName, so the Java
 * field names need not match the wire names. A top-level list holds one Response per bundle, and
 * each bundle holds its BundleDetail files. Keys missing from the JSON leave object fields null
 * and primitive fields at their defaults.
 */
package com.ixtera.chromavid.restclient.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of getBundleList: the premium bundles, each with its details (TypeID 2 are images).
 */
public class BundleList {
    /**
     * Null when the answer has no Response key, so check it before iterating.
     */
    @SerializedName("Response")
    private List<Response> response;

    public List<Response> getResponse() {
        return response;
    }

    public static class Response {
        @SerializedName("ID")
        private Integer iD;
        @SerializedName("Name")
        private String name;
        @SerializedName("Price")
        private String price;
        /**
         * A primitive, so a missing or null HasPurchased reads as false; setHasPurchased can
         * change it after parsing.
         */
        @SerializedName("HasPurchased")
        private boolean hasPurchased;
        @SerializedName("BundleDetail")
        private List<BundleDetail> bundleDetail;

        public Integer getID() {
            return iD;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public boolean getHasPurchased() {
            return hasPurchased;
        }

        public void setHasPurchased(boolean hasPurchased) {
            this.hasPurchased = hasPurchased;
        }

        public List<BundleDetail> getBundleDetail() {
            return bundleDetail;
        }

        public void setBundleDetail(List<BundleDetail> bundleDetail) {
            this.bundleDetail = bundleDetail;
        }
    }

    public static class BundleDetail {
        @SerializedName("ID")
        private Integer iD;
        /**
         * bundleID is a primitive int that reads as 0 when absent, while ID and TypeID are Integer
         * and may be null; unboxing a null getTypeID throws NullPointerException.
         */
        @SerializedName("BundleID")
        private int bundleID;
        @SerializedName("TypeID")
        private Integer typeID;
        @SerializedName("FilePath")
        private String filePath;
        @SerializedName("ThumbPath")
        private String thumbPath;

        public int getBundleID() {
            return bundleID;
        }

        public Integer getTypeID() {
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
