package com.ixtera.chromavid.restclient.model;

import java.io.Serializable;

/**
 * A chosen background. pathType 2 is a drawable (res_path); 1 (phone), 3 (premium) and 4
 * (specials) are files (storage_path).
 */
public class FilePath implements Serializable {
    public int pathType;
    public int res_path;
    public String storage_path;

    public FilePath(int pathType, int res_path) {
        this.pathType = pathType;
        this.res_path = res_path;
    }

    public FilePath(int pathType, String storage_path) {
        this.pathType = pathType;
        this.storage_path = storage_path;
    }
}
