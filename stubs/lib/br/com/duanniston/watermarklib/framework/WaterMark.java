/*
 * Stand-in for br.com.duanniston.watermarklib.framework.WaterMark (the "watermarklib" library),
 * which no registry serves. Only what the app calls: the constructor and
 * getImageWaterMarkFromView(Bitmap, View), which returns a copy of the bitmap with the view drawn
 * over it, the view laid out to the bitmap's size.
 */
package br.com.duanniston.watermarklib.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class WaterMark {

    private final Context context;

    public WaterMark(Context context) {
        this.context = context;
    }

    public Bitmap getImageWaterMarkFromView(Bitmap source, View view) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Canvas canvas = new Canvas(result);
        view.draw(canvas);
        return result;
    }
}
