/*
 * ShadowGPUImageRender: a host stand-in for GPUImage's offscreen GL render, which Robolectric does
 * not have (no EGL, and no GL frame ever comes to the GLSurfaceView). It is no renderer and draws
 * no key: getBitmapWithFilterApplied hands back the picture it was given, so GPUImage's own save
 * (saveToPictures) goes on as it is. Applied to every test and to the start through
 * src/test/resources/robolectric.properties.
 */
package host;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImageRender {

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        return bitmap;
    }
}
