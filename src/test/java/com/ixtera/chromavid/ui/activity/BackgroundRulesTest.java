package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * How both camera screens fit a background to a 1080x1920 screen: a landscape picture is turned
 * upright (and the controls with it), then white is added on one side to the screen's shape.
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BackgroundRulesTest extends AppTestBase {

    private String image(String name, int width, int height, int exifOrientation) throws Exception {
        File file = new File(app.getFilesDir(), name + ".jpg");
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file.getPath();
    }

    private static void assertFitted(Function<FilePath, Bitmap> load, FilePath background, int width, int height) {
        Bitmap fitted = load.apply(background);
        assertEquals(width + "x" + height, fitted.getWidth() + "x" + fitted.getHeight());
    }

    private void check(Activity screen, Function<FilePath, Bitmap> load) throws Exception {
        assertEquals(1080, screen.getResources().getDisplayMetrics().widthPixels);
        Object controls = screen.findViewById(R.id.rotateLayout);
        // portrait file, taller than the screen: turned by 0, widened to 2000*1080/1920
        assertFitted(load, new FilePath(1, image("tall", 1000, 2000, ExifInterface.ORIENTATION_NORMAL)), 1125, 2000);
        // portrait resource of the screen's own shape: kept as it is
        assertFitted(load, new FilePath(2, R.drawable.image1), 360, 640);
        assertEquals(0, (int) ReflectionHelpers.getField(controls, "angle"));
        // landscape file: turned upright (1000x1500), then heightened to 1000*1920/1080
        assertFitted(load, new FilePath(3, image("wide", 1500, 1000, ExifInterface.ORIENTATION_ROTATE_90)), 1000, 1777);
        assertEquals(270, (int) ReflectionHelpers.getField(controls, "angle"));
        // a mirrored landscape file (EXIF outside the listed five) is not turned: 1500 wide, 1500*1920/1080 high
        assertFitted(load, new FilePath(4, image("mirrored", 1500, 1000, ExifInterface.ORIENTATION_FLIP_HORIZONTAL)), 1500, 2666);
    }

    @Test
    public void bothCameraScreensTurnAndPadTheBackground() throws Exception {
        Pref.setValue("PREF_QUICK_TUTORIAL", true);
        VideoCameraActivity video = Robolectric.buildActivity(VideoCameraActivity.class).setup().get();
        check(video, video::LoadImage);
        CameraActivity photo = Robolectric.buildActivity(CameraActivity.class).setup().get();
        check(photo, photo::LoadImage);
    }
}
