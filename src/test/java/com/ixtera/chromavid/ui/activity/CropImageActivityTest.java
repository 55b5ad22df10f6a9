/*
 * Tests the photo crop screen, which writes its result over the source file. The screen is reached
 * both from the result screen through the full image view and by starting it directly. crop taps
 * rotate the given number of times, taps done, and waits for the screen to finish and for
 * background writes. It then expects RESULT_OK. Sizes are read from the decoded file with one
 * pixel of tolerance. marked counts watermark pixels, which must be present without a subscription
 * and absent with one. Picture creation, the result screen and watermark counting come from
 * SubmissionActivityTest helpers.
 */
package com.ixtera.chromavid.ui.activity;

import static com.ixtera.chromavid.ui.activity.SubmissionActivityTest.backgroundWritesDone;
import static com.ixtera.chromavid.ui.activity.SubmissionActivityTest.marked;
import static com.ixtera.chromavid.ui.activity.SubmissionActivityTest.picture;
import static com.ixtera.chromavid.ui.activity.SubmissionActivityTest.pictures;
import static com.ixtera.chromavid.ui.activity.SubmissionActivityTest.shownAndSaved;
import static com.ixtera.chromavid.ui.activity.SubmissionActivityTest.submission;
import static com.ixtera.chromavid.ui.activity.VideoCameraActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

/** The full view of a photo and its crop, written back to the same file. (A video's: SubmissionActivityTest.) */
public class CropImageActivityTest extends AppTestBase {

    /**
     * Reads the bitmap behind an ImageView. A drawable that is not a BitmapDrawable throws
     * ClassCastException here.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Crops (after the given quarter turns) and waits for the file to be written; the screen closes OK. */
    private static void crop(CropImageActivity screen, int turns) throws InterruptedException {
        // Each click is one quarter turn; zero leaves the picture as it was.
        for (int i = 0; i < turns; i++) screen.findViewById(R.id.btnRotate).performClick();
        screen.findViewById(R.id.btnDone).performClick();
        idleUntil(screen::isFinishing); // the crop comes on the main looper, the file is written after
        backgroundWritesDone();
        // The screen's own result code, read after it has finished.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void subscriberCropsAndTurnsAPhotoAndTheResultScreenShowsIt() throws Exception {
        Pref.setValue("PREF_IS_SUBSCRIBE", true);
        // A 200 x 100 picture, so one quarter turn makes it 100 x 200.
        File shot = picture(new File(pictures(), "crop.jpg"), 200, 100);
        SubmissionActivity result = submission("crop.jpg", 0);
        ImageView photo = result.findViewById(R.id.ivPhoto);
        shownAndSaved(result);
        // Tapping the photo starts FullImageViewActivity for result. The test builds it from the
        // recorded intent.
        photo.performClick();
        IntentForResult toFull = shadowOf(result).getNextStartedActivityForResult();
        FullImageViewActivity full = Robolectric.buildActivity(FullImageViewActivity.class, toFull.intent).setup().get();
        ImageView big = full.findViewById(R.id.ivFullPhoto);
        idle(1000);
        // Before any crop, the full view shows the original 200-pixel width.
        assertEquals(200, shown(big).getWidth());
        // For a photo, the video controls are hidden and the crop button is offered.
        assertEquals(View.GONE, full.findViewById(R.id.rlVideo).getVisibility());
        assertEquals(View.VISIBLE, full.findViewById(R.id.imgCrop).getVisibility());

        full.findViewById(R.id.imgCrop).performClick();
        IntentForResult toCrop = shadowOf(full).getNextStartedActivityForResult();
        crop(Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get(), 1);
        // the middle 80% of the turned picture (100 x 200)
        Bitmap cropped = BitmapFactory.decodeFile(shot.getPath());
        // Worked numbers: the turned picture is 100 x 200, and 0.8 x 100 = 80 and 0.8 x 200 = 160.
        // The delta of 1 allows for rounding.
        assertEquals(80, cropped.getWidth(), 1);
        assertEquals(160, cropped.getHeight(), 1);

        // The crop's OK is handed back with receiveResult. The full view then reloads the
        // rewritten file and closes with OK itself.
        shadowOf(full).receiveResult(toCrop.intent, Activity.RESULT_OK, null);
        idle(1000);
        assertEquals(cropped.getWidth(), shown(big).getWidth());
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
        // The result screen gets the same OK, and its thumbnail takes the cropped height of 160.
        shadowOf(result).receiveResult(toFull.intent, Activity.RESULT_OK, null);
        assertEquals(cropped.getHeight(), shown(photo).getHeight());
    }

    @Test
    public void cropIsWatermarkedUnlessSubscribed() throws Exception {
        File shot = picture(new File(pictures(), "plain.jpg"), 200, 100);
        Intent intent = new Intent(app, CropImageActivity.class).putExtra("path", shot.getPath());
        crop(Robolectric.buildActivity(CropImageActivity.class, intent).setup().get(), 0);
        Bitmap cropped = BitmapFactory.decodeFile(shot.getPath());
        // No turn and no subscription: 0.8 x 200 = 160 wide.
        assertEquals(160, cropped.getWidth(), 1);
        assertTrue(marked(cropped) > 0);

        Pref.setValue("PREF_IS_SUBSCRIBE", true);
        // Rewrites the same file with a fresh unmarked picture, so the second crop starts clean.
        picture(shot, 200, 100);
        crop(Robolectric.buildActivity(CropImageActivity.class, intent).setup().get(), 0);
        assertEquals(0, marked(BitmapFactory.decodeFile(shot.getPath())));
    }
}
