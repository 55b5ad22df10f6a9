/*
 * ShadowMediaScanner: a host stand-in for Android's media scanner, which Robolectric only records.
 * scanFile reports each scanned file to the callback as the scanner does once the file is scanned:
 * with the file's URI, or with null when there is no such file. Applied to every test and to the
 * start through src/test/resources/robolectric.properties.
 */
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) {
            return;
        }
        for (String path : paths) {
            File file = new File(path);
            callback.onScanCompleted(path, file.isFile() ? Uri.fromFile(file) : null);
        }
    }
}
