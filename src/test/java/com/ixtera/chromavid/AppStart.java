/*
 * Runs the first-run path end to end on the device AppTestBase sets up. It launches the splash,
 * ends its video, grants permissions, agrees to the terms and closes the tutorial. From the video
 * camera it then opens the colour, background and settings screens. Each step picks up the next
 * activity the app started through startNext, and show numbers and dumps every screen along the
 * way. Screens opened from the camera are finished again, so the camera stays the one whose
 * buttons are clicked.
 */
package com.ixtera.chromavid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixtera.chromavid.ui.activity.ColorSelectionActivity;
import com.ixtera.chromavid.ui.activity.SelectImageActivity;
import com.ixtera.chromavid.ui.activity.SettingActivity;
import com.ixtera.chromavid.ui.activity.SplashActivity;
import com.ixtera.chromavid.ui.activity.TutorialActivity;
import com.ixtera.chromavid.ui.activity.VideoCameraActivity;
import com.ixtera.chromavid.ui.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start (README: mvn -q test -Dstart -Dtest=AppStart): brings the app up in its host as Android
 * would and walks a new user's first run, printing each screen's visible views and, where
 * Robolectric's native graphics can draw (x86), writing a PNG of each to target/screens/.
 * Not a test: surefire runs it only when named.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
    /**
     * Counts the screens shown so far; it numbers both the printed headings and the PNG file
     * names.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        System.out.println("Backend stand-in at " + server.baseUrl());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show("splash", splash.getWindow().getDecorView());
        // Robolectric plays no video, so the completion listener the splash set is called by hand,
        // with no player.
        shadowOf((VideoView) splash.findViewById(R.id.vv_splash)).getOnCompletionListener().onCompletion(null);
        // The permissions are granted in the shadow before the result is delivered, so checks made
        // after the result see them.
        grantPermissions();
        int[] granted = new int[PERMISSIONS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(101, PERMISSIONS, granted);
        // 200 ms of looper time lets the splash's posted step run before the next started activity
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        WebActivity terms = startNext(WebActivity.class);
        show("terms", terms.getWindow().getDecorView());
        terms.findViewById(R.id.txtIAgree).performClick();
        idle();
        // Agreeing opens a confirm dialog, and the flow continues only through its positive
        // button.
        AlertDialog agree = (AlertDialog) ShadowDialog.getLatestDialog();
        show("terms-agree", agree.getWindow().getDecorView());
        agree.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        TutorialActivity tutorial = startNext(TutorialActivity.class);
        show("tutorial", tutorial.getWindow().getDecorView());
        tutorial.findViewById(R.id.ivClose).performClick();

        VideoCameraActivity camera = startNext(VideoCameraActivity.class);
        // The extra idle lets the camera's posted start-up work run before the screen is printed
        // and drawn.
        idle();
        show("video-camera", camera.getWindow().getDecorView());
        camera.findViewById(R.id.ivColor).performClick();
        showAndClose(startNext(ColorSelectionActivity.class), "colour");
        camera.findViewById(R.id.iv_Select_Image).performClick();
        Activity background = startNext(SelectImageActivity.class);
        idleUntil(() -> ((ViewGroup) background.findViewById(R.id.gvDefault)).getChildCount() > 0);
        showAndClose(background, "background");
        // Settings sits in the options panel, which must be opened first.
        camera.findViewById(R.id.ivOption).performClick();
        camera.findViewById(R.id.tv_settings).performClick();
        showAndClose(startNext(SettingActivity.class), "settings");
    }

    /**
     * Finishing the screen returns to the camera, so the camera's buttons can be clicked for the
     * next screen.
     */
    private void showAndClose(Activity activity, String name) throws Exception {
        idle();
        show(name, activity.getWindow().getDecorView());
        activity.finish();
        idle();
    }

    /**
     * Advances two seconds of looper time; no real time passes.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private void show(String name, View root) throws Exception {
        screen++;
        System.out.println("\n=== Screen " + screen + ": " + name);
        print(root, "  ");
        // Without native graphics, drawing yields nothing useful, so only the text tree is
        // printed.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The third screen, named "tutorial", becomes target/screens/03-tutorial.png.
        File out = new File("target/screens", String.format("%02d-%s.png", screen, name));
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  -> " + out);
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any parent is hidden, so a hidden view is skipped with
        // its whole subtree.
        if (!view.isShown()) return;
        // Views without an id print only their class and text.
        String id = view.getId() > 0 ? safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    /**
     * An id with no resource entry, such as one made at run time, throws here; that view prints
     * with no name.
     */
    private static String safeName(View view) {
        try {
            return " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
