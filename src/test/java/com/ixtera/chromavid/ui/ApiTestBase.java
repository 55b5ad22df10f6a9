/*
 * Gives the REST call tests shared helpers built on the fake server and the image picker. The
 * network is switched by swapping the connectivity shadow's active NetworkInfo. Call counts and
 * lookups read the server's request log, where each request is a map whose "call" key names it.
 * The picker helpers walk a two-level layout: an outer list of bundle rows, each holding an inner
 * rv_bundleDetail grid of pictures. row, grid, item and tap dereference view holders without
 * checking, so callers first wait for shown to be true.
 */
package com.ixtera.chromavid.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixtera.chromavid.AppTestBase;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.ui.activity.SelectImageActivity;
import com.ixtera.chromavid.ui.activity.SelectedBackgroundPreviewActivity;
import com.ixtera.chromavid.utils.AppConst;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.Map;

/** Support for the tests of the REST calls: the network switch, the server's calls, the image tabs. */
public abstract class ApiTestBase extends AppTestBase {
    /**
     * The active network is saved on the first call, so it can be put back after being turned off.
     * It stays null until online is first called.
     */
    private NetworkInfo network;

    /** Turns the network that AppUtils.isOnline reads off or back on. */
    protected void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only once, so the first call to online must come while the network is still
        // active. Otherwise null is saved and online(true) would leave it off.
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    protected static int calls(String call) {
        int n = 0;
        // Counts requests whose "call" matches; the result is 0 when there are none.
        for (Map<String, String> r : server.requests) if (call.equals(r.get("call"))) n++;
        return n;
    }

    protected static Map<String, String> last(String call) {
        // Searches from the end, so it returns the most recent request of that call. If there is
        // none, it fails the test with the call's name.
        for (int i = server.requests.size() - 1; i >= 0; i--) {
            if (call.equals(server.requests.get(i).get("call"))) return server.requests.get(i);
        }
        throw new AssertionError("no " + call + " call");
    }

    /** Runs the main looper for a while of real time, so that the answer to any call sent has arrived. */
    protected static void settle() {
        // Thirty rounds of idling plus a 10 ms sleep come to about 300 ms of real time. An
        // interruption becomes an AssertionError, so callers need no throws clause.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static SelectImageActivity openTab(int tab) {
        // Builds a new picker every time and selects the tab with the given index.
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        return activity;
    }

    protected static <T extends Fragment> T fragment(SelectImageActivity activity, Class<T> type) {
        // Returns the first fragment of the type, in the fragment manager's order.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** True once the bundle row and its picture are laid out. */
    protected static boolean shown(RecyclerView list, int row, int item) {
        // Both view holders must exist: the row in the outer list, and the item in that row's
        // grid.
        return list.findViewHolderForAdapterPosition(row) != null
                && grid(list, row).findViewHolderForAdapterPosition(item) != null;
    }

    protected static View row(RecyclerView list, int row) {
        // Throws a NullPointerException if the row is not laid out yet.
        return list.findViewHolderForAdapterPosition(row).itemView;
    }

    protected static RecyclerView grid(RecyclerView list, int row) {
        return row(list, row).findViewById(R.id.rv_bundleDetail);
    }

    protected static View item(RecyclerView list, int row, int item) {
        return grid(list, row).findViewHolderForAdapterPosition(item).itemView;
    }

    protected static void tap(RecyclerView list, int row, int item) {
        // Clicks the item's ivPhoto view, which is what opens the preview.
        item(list, row, item).findViewById(R.id.ivPhoto).performClick();
    }

    /** The picture was handed to the preview screen, started for a result, as a FilePath of the file. */
    protected static void assertPreview(SelectImageActivity activity, int type, File file) {
        // Takes the next activity started for a result and removes it from the queue, so a second
        // check sees the one after it.
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.SELECTED_IMAGE_CODE, next.requestCode);
        assertEquals(SelectedBackgroundPreviewActivity.class.getName(), next.intent.getComponent().getClassName());
        FilePath path = (FilePath) next.intent.getSerializableExtra(AppConst.PATH_MODEL);
        assertEquals(type, path.pathType);
        assertEquals(file.getAbsolutePath(), path.storage_path);
    }
}
