/*
 * Exercises the result screen for photos and videos. Static helpers write a solid green PNG to
 * external storage, count non-green pixels as the watermark, and wait for the screen's background
 * writes by queueing a marker on AsyncTask's serial executor. Photos are passed by file name under
 * Pictures/chromavid, and videos by full path. The tests check what is shown, what is written back
 * to the same file, the hand-off to the full-screen player, and a share sheet built from apps
 * registered in the shadow package manager.
 */
package com.ixtera.chromavid.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The result screen: a photo shown, watermarked unless subscribed and saved back; a video played; sharing. */
public class SubmissionActivityTest extends AppTestBase {

    static File pictures() {
        // Photos passed by bare file name are looked up in this folder.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/chromavid");
    }

    /** A plain green picture, as a capture leaves it. */
    static File picture(File file, int width, int height) throws Exception {
        // Creates the folder when needed; a repeated name overwrites the earlier picture.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is exactly Color.GREEN, and PNG at quality 100 is lossless, so an untouched
        // picture decodes back with marked equal to 0, even though its name ends in .jpg.
        bitmap.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** How many pixels are not the capture's green: the watermark drawn over it. */
    static int marked(Bitmap bitmap) {
        // Checks all width × height pixels; a 200×100 picture means 20,000 checks, and 0 means no
        // watermark.
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) != Color.GREEN) count++;
        return count;
    }

    /** Waits for the files the screens write with AsyncTask.execute (the serial executor). */
    static void backgroundWritesDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in the order they were submitted, so this
        // latch trips only after every write queued before it; the 10 s limit fails the test
        // instead of hanging.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    static SubmissionActivity submission(String path, int rotation) {
        // The screen reads the file from PATH and the turn in degrees from ROTATION; 0 leaves the
        // picture as it is.
        return Robolectric.buildActivity(SubmissionActivity.class, new Intent()
                .putExtra(AppConst.PATH, path).putExtra(AppConst.ROTATION, rotation)).setup().get();
    }

    /** The photo screen once the picture is shown and written back. */
    static Bitmap shownAndSaved(SubmissionActivity screen) throws InterruptedException {
        ImageView photo = screen.findViewById(R.id.ivPhoto);
        // The drawable is set only after the picture is decoded, so that is waited for before the
        // write is.
        idleUntil(() -> photo.getDrawable() != null);
        backgroundWritesDone();
        // Photos use sql_image and hide the video player; videos do the opposite.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sql_image).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.player_view).getVisibility());
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    @Test
    public void photoIsShownWatermarkedAndSavedBack() throws Exception {
        File shot = picture(new File(pictures(), "shot.jpg"), 200, 100);
        SubmissionActivity screen = submission("shot.jpg", 0);
        Bitmap shown = shownAndSaved(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watermark).getVisibility());
        assertEquals(200, shown.getWidth());
        // The watermark is drawn into the shown bitmap itself, not just shown by the overlay view.
        assertTrue(marked(shown) > 0);
        Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
        // The file written back keeps its 200×100 size, so watermarking does not rescale it.
        assertEquals(200, saved.getWidth());
        assertEquals(100, saved.getHeight());
        assertTrue(marked(saved) > 0);
    }

    @Test
    public void subscriberPhotoIsSavedPlainAndTurnedBackByItsRotation() throws Exception {
        Pref.setValue("PREF_IS_SUBSCRIBE", true);
        File shot = picture(new File(pictures(), "plain.jpg"), 200, 100);
        SubmissionActivity screen = submission("plain.jpg", 0);
        assertEquals(0, marked(shownAndSaved(screen)));
        assertEquals(View.GONE, screen.findViewById(R.id.watermark).getVisibility());
        // The file written back is also unmarked, still all green.
        assertEquals(0, marked(BitmapFactory.decodeFile(shot.getPath())));

        // taken with the phone turned: saved upright (legacy graphics turn the size, not the pixels)
        shot = picture(new File(pictures(), "turned.jpg"), 200, 100);
        // Rotation 90 swaps the sides: a 200×100 picture comes back 100 wide and 200 high, both on
        // screen and in the file.
        assertEquals(100, shownAndSaved(submission("turned.jpg", 90)).getWidth());
        Bitmap saved = BitmapFactory.decodeFile(shot.getPath());
        assertEquals(100, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void videoIsShownAndPlaysFullSizeAndHomeOrCreateNewLeave() throws Exception {
        String clip = new File(Environment.getExternalStorageDirectory(), "Movies/chromavid/clip.mp4").getPath();
        SubmissionActivity screen = submission(clip, 0); // a recording is named by its full path
        VideoView player = screen.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sql_image).getVisibility());
        // The player is given the path itself as its URI.
        assertEquals(clip, shadowOf(player).getVideoURIString());

        screen.findViewById(R.id.img_play).performClick();
        // The full-screen activity is built from the intent the play button started, so it gets
        // the same extras.
        FullImageViewActivity full = Robolectric.buildActivity(FullImageViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        player = full.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, full.findViewById(R.id.rlVideo).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.ivFullPhoto).getVisibility());
        assertEquals(View.GONE, full.findViewById(R.id.imgCrop).getVisibility());
        assertEquals(clip, shadowOf(player).getVideoURIString());
        // The shadow MediaPlayer only accepts data sources it has media info for; this one is a
        // 5000 ms clip that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(clip);
        media.prepare();
        // as VideoView does once its own player is open: the controller drives the view
        ((MediaController) ReflectionHelpers.getField(full, "mediaController")).setMediaPlayer(player);
        // The activity's prepared listener is expected to start playback, which the next line
        // checks.
        shadowOf(player).getOnPreparedListener().onPrepared(media);
        assertTrue(media.isPlaying());

        screen.findViewById(R.id.ivHome).performClick();
        // Home finishes the screen; a fresh one is built to check Create new in the same way.
        assertTrue(screen.isFinishing());
        screen = submission(clip, 0);
        screen.findViewById(R.id.btn_create_new).performClick();
        assertTrue(screen.isFinishing());
    }

    /** An installed app (label) whose activities take ACTION_SEND of the given types. */
    private void shareApp(String pkg, String label, String[] activities, String... types) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The fixed label is the text the share sheet shows for this app and the key shareSheet
        // uses.
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        for (String name : activities) {
            ComponentName activity = new ComponentName(pkg, pkg + "." + name);
            pm.addActivityIfNotPresent(activity);
            // Each activity gets its own ACTION_SEND filter that lists every given MIME type.
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            for (String type : types) filter.addDataType(type);
            pm.addIntentFilterForActivity(activity, filter);
        }
    }

    /** Opens the share sheet: its rows by app label; each label once. */
    private Map<String, View> shareSheet(SubmissionActivity screen) {
        screen.findViewById(R.id.iv_share).performClick();
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.rv_share_intents);
        // The adapter is filled only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, View> byLabel = new TreeMap<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Rows are read as laid-out children, index for index with the adapter.
            View row = rows.getChildAt(i);
            byLabel.put(((TextView) row.findViewById(R.id.txtAppName)).getText().toString(), row);
        }
        // A label listed twice would collapse to one map entry, so equal sizes show that each app
        // appears once, for example Pics with its two activities.
        assertEquals(rows.getAdapter().getItemCount(), byLabel.size());
        return byLabel;
    }

    private Intent share(View row, String type, String uri) {
        row.findViewById(R.id.imgIcon).performClick();
        // Choosing a row dismisses the sheet before the send starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(type, sent.getType());
        // The stream extra is compared as a Uri.
        assertEquals(Uri.parse(uri), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        return sent;
    }

    @Test
    public void shareSheetListsEachAppForTheFileTypeOnceAndSendsAProviderUri() throws Exception {
        // Pics takes images in two activities; Chat takes images and videos in one.
        shareApp("com.example.pics", "Pics", new String[]{"Feed", "Story"}, "image/*");
        shareApp("com.example.chat", "Chat", new String[]{"Send"}, "image/*", "video/*");
        picture(new File(pictures(), "shot.jpg"), 200, 100);
        SubmissionActivity photo = submission("shot.jpg", 0);
        shownAndSaved(photo);
        Map<String, View> rows = shareSheet(photo);
        // The TreeMap sorts labels, so the order is alphabetical whatever order the sheet uses.
        assertEquals("[Chat, Pics]", rows.keySet().toString());
        // The photo goes out as a content URI under the app's provider, with a pictures segment
        // instead of the file path.
        Intent sent = share(rows.get("Pics"), "image/jpeg", "content://com.ixtera.chromavid/pictures/shot.jpg");
        assertEquals("com.example.pics", sent.getComponent().getPackageName());

        String clip = new File(Environment.getExternalStorageDirectory(), "Movies/chromavid/clip.mp4").getPath();
        rows = shareSheet(submission(clip, 0));
        // Only Chat accepts video.
        assertEquals("[Chat]", rows.keySet().toString());
        sent = share(rows.get("Chat"), "video/mp4", "content://com.ixtera.chromavid/movies/clip.mp4");
        // The send is aimed at the app's own matching activity.
        assertEquals("com.example.chat.Send", sent.getComponent().getClassName());
    }
}
