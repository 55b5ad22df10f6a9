package com.ixtera.chromavid.utils;

public class AppConst {
    // Intent extra keys
    public static final String PATH = "path";
    public static final String PATH_MODEL = "path_model";
    public static final String CAM_ID = "cam_id";
    public static final String ROTATION = "rotation";

    // The camera screen last opened: 1 photo (CameraActivity), 2 video (VideoCameraActivity).
    // Each camera screen sets it; the first run opens the video camera.
    public static int IS_VIDEO_RECORDING_MODE = 2;

    // The REST backend. RetroClient reads it in initRetroClient(); by default the backend stand-in
    // on this machine, or -Dchromavid.baseUrl=...
    public static String BASE_URL = System.getProperty("chromavid.baseUrl", "http://localhost:8080/");
}
