package com.ixtera.chromavid.gpu;

import android.graphics.Bitmap;

import cn.co.solnedex.android.ultimate.gpuimage.core_render_filter.GPUImageFilter;

/**
 * Builds the video recorder's chroma-key filter: the key colour chosen in GPUImageFilterTools,
 * replaced by the background.
 */
public class GPUVideoFilterTools {

    public static GPUImageFilter setFilter(Bitmap background) {
        float[] color = GPUImageFilterTools.getColorToReplace();
        GPUImageFilter filter = new GPUImageFilter();
        filter.setColorToReplace(color[0], color[1], color[2]);
        filter.setThresholdSensitivity(GPUImageFilterTools.THRESHOLD_SENSITIVITY);
        filter.setSmoothing(GPUImageFilterTools.SMOOTHING);
        filter.setBitmap(background);
        return filter;
    }
}
