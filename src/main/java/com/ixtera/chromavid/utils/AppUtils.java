package com.ixtera.chromavid.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    private static final String TAG = "ChromaVid";

    // The header value every API call that takes one sends: it names this client to the backend.
    private static final String API_HEADER = "ChromaVid-Android";

    private static ProgressDialog progressDialog;

    public static void logD(String message) {
        Log.d(TAG, message);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /** True when online; otherwise shows "No internet" and returns false. */
    public static boolean internetFilter(Context context) {
        if (isOnline(context)) {
            return true;
        }
        Toast.makeText(context, "No internet", Toast.LENGTH_SHORT).show();
        return false;
    }

    /** Shows the one app-wide progress dialog; dismissDialog closes it. */
    public static void showDialog(Context context) {
        dismissDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /** The record time sent to the server: UTC milliseconds since the epoch, as a String. */
    public static String getUtcTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getHeader() {
        return API_HEADER;
    }

    /**
     * The restore call's transactions: a JSON array with one object per purchase holding its
     * order id, e.g. [{"TransactionID":"GPA.1234-5678-9012-34567"}].
     */
    public static String getTransactionJsonReturn(List<Purchase> purchaseList, Context context) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Purchase purchase : purchaseList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TransactionID", purchase.getOrderId());
                jsonArray.put(jsonObject);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        logD(":::::::getTransactionJsonReturn:::::::" + jsonArray.toString());
        return jsonArray.toString();
    }

    /**
     * The local file a downloaded image is kept in: in the app's files dir under "images", named
     * after the server path with its slashes turned into underscores, so that equal file names
     * in different folders stay apart.
     */
    public static File getFileFromStorage(Context context, String path) {
        File dir = new File(context.getFilesDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, path.replace('/', '_').replace('\\', '_'));
    }

    /** Decodes the file at about the requested size, sampling down by a power of two. */
    public static Bitmap decodeBitmapFromFile(Context context, String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The recording clock: "MM:SS", with hours in front ("HH:MM:SS") from one hour on. */
    public static String milliesToHHMMSS(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** True when the camera offers a flash mode that fires (on, auto or torch). */
    public static boolean hasFlash(Camera camera) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return false;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || flashModes.isEmpty()) {
            return false;
        }
        return flashModes.contains(Camera.Parameters.FLASH_MODE_ON)
                || flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)
                || flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }
}
