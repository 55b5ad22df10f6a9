/*
 * Stand-in for the video recorder library's preview view (cn.co.solnedex.android.ultimate.gpuimage,
 * not served by any registry). The library draws the filtered camera frames here with OpenGL; this
 * stand-in is a plain SurfaceView that VideoRecordManager shows the raw camera preview on.
 * No GL rendering.
 */
package cn.co.solnedex.android.ultimate.gpuimage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class FilterRecoderView extends SurfaceView {

    public FilterRecoderView(Context context) {
        super(context);
    }

    public FilterRecoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterRecoderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
