/*
 * Stand-in for the video recorder library's filter type (cn.co.solnedex.android.ultimate.gpuimage,
 * not served by any registry). It holds what the chroma-key pass needs: the colour to replace,
 * how close a pixel must be to it, the soft edge and the background shown in its place. The
 * library's renderer would draw with it; this stand-in has no GL rendering.
 */
package cn.co.solnedex.android.ultimate.gpuimage.core_render_filter;

import android.graphics.Bitmap;

public class GPUImageFilter {
    private float[] mColorToReplace = {0f, 1f, 0f};
    private float mThresholdSensitivity;
    private float mSmoothing;
    private Bitmap mBitmap;

    public void setColorToReplace(float red, float green, float blue) {
        mColorToReplace = new float[]{red, green, blue};
    }

    public float[] getColorToReplace() {
        return mColorToReplace;
    }

    public void setThresholdSensitivity(float thresholdSensitivity) {
        mThresholdSensitivity = thresholdSensitivity;
    }

    public float getThresholdSensitivity() {
        return mThresholdSensitivity;
    }

    public void setSmoothing(float smoothing) {
        mSmoothing = smoothing;
    }

    public float getSmoothing() {
        return mSmoothing;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
