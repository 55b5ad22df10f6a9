/*
 * Stand-in for the video recorder library's renderer (cn.co.solnedex.android.ultimate.gpuimage,
 * not served by any registry). The library's renderer runs the GL filter pass and the encoder;
 * only its record-state callback is kept here, which VideoRecordManager reports.
 * No GL rendering or encoding.
 */
package cn.co.solnedex.android.ultimate.gpuimage.core_render;

import java.io.File;

public class VideoRecorderRenderer {

    public interface OnRecordStateListener {
        /** Recording has started. */
        void onStartReady();

        /** Recording has stopped. */
        void onStopsReady();

        /** The recorded file is complete. */
        void onRecordFinish(File file);
    }
}
