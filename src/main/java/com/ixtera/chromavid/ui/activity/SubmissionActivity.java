/*
 * Shows the photo or video just captured, lets the user share it, and handles buying and restoring
 * the subscription. onCreate builds the media path from the intent, starts billing setup and
 * counts visits to decide when to offer the subscription. It then shows the media: a video goes to
 * the player, while an image is loaded with Glide, rotated, watermarked unless subscribed,
 * displayed, and written back over the same file on a background thread. Each save is reported to
 * the server along with any records queued offline, or is queued in the local database. Purchase
 * results from the billing listener or onActivityResult set the subscribed preference and are
 * reported to the server.
 */
package com.ixtera.chromavid.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.duanniston.watermarklib.framework.WaterMark;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.adapter.ShareIntentListAdapter;
import com.ixtera.chromavid.database.MyDatabase;
import com.ixtera.chromavid.database.PhotoInformation;
import com.ixtera.chromavid.googleutil.IabHelper;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.ProcessPayment;
import com.ixtera.chromavid.restclient.model.RestoreBundle;
import com.ixtera.chromavid.restclient.model.SaveInfo;
import com.ixtera.chromavid.ui.view.MyVideoView;
import com.ixtera.chromavid.ui.view.SquareImageLayout;
import com.ixtera.chromavid.ui.view.SquareRelativeLayout;
import com.ixtera.chromavid.utils.AppConst;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing PurchasesUpdatedListener lets the billing library deliver purchase outcomes to
 * onPurchasesUpdated, where each purchase is acknowledged.
 */
public class SubmissionActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Billing helper created in onCreate; buyBundle starts purchases through it, onActivityResult
     * and buyBundle's error path call flagEndAsync on it, and verifySubPurchase acknowledges
     * through its client.
     */
    IabHelper mHelper;

    /**
     * Request code that onActivityResult matches to treat a returned result as a purchase outcome.
     */
    public static int BUY_CODE = 1562;
    private ImageView ivHome, ivSetting;
    private SquareRelativeLayout sqlVideo;
    private SquareRelativeLayout sqlImage;
    private MyVideoView playerView;
    private ImageView imgPlay;
    private SquareImageLayout ivPhoto;
    private ImageView watermark;
    /**
     * Absolute path of the media, set by getIntentValues before anything else in onCreate reads
     * it; it is used for the extension check, display, overwrite, preview and share.
     */
    String path;
    private Button ivShare;
    private Button btnCreateNew;
    private Dialog mBottomSheetDialog;
    RecyclerView rv_share_intents;
    /**
     * Request code for the full-image preview; a RESULT_OK return makes onActivityResult decode
     * the file at path again.
     */
    public static final int CODE_PHOTO_PREVIEW = 452;
    private MyDatabase db;
    /**
     * Starts true and is cleared only when the path's extension is not .mp4, so an empty path
     * leaves it true and the launch report and share type then treat the media as video.
     */
    public boolean isVideo = true;
    /**
     * Image currently displayed; set by the Glide callback, written to disk by saveToFile and
     * replaced by onActivityResult after a preview.
     */
    private Bitmap bitmap;
    private static final int LOAD_IMAGE_RESULTS = 1;
    /**
     * Purchases from the last OK onPurchasesUpdated call, kept so verifySubPurchase can send them
     * to RestoreBundleCall when acknowledgement reports code 7.
     */
    private List<Purchase> purchaseList;
    /**
     * Starts true, so buyBundle is allowed before billing setup answers; the purchase query
     * callback clears it on any non-OK response.
     */
    private boolean inAppReady = true;
    /**
     * Clockwise rotation in degrees taken from the intent; the image is turned by 360 minus this
     * value, so 90 gives a 270-degree turn that undoes it.
     */
    int rotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submission);
        ivHome = findViewById(R.id.ivHome);
        ivSetting = findViewById(R.id.ivSetting);
        sqlVideo = findViewById(R.id.sql_video);
        sqlImage = findViewById(R.id.sql_image);
        playerView = findViewById(R.id.player_view);
        imgPlay = findViewById(R.id.img_play);
        ivPhoto = findViewById(R.id.ivPhoto);
        watermark = findViewById(R.id.watermark);
        ivShare = findViewById(R.id.iv_share);
        btnCreateNew = findViewById(R.id.btn_create_new);

        // Must run before the path checks below, which dereference path immediately.
        getIntentValues();

        mHelper = new IabHelper(SubmissionActivity.this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup receives this activity as context and as purchases listener, plus a query
        // callback; an OK answer enables buying, and any owned purchases are sent to the server to
        // restore the subscription.
        mHelper.startSetup(SubmissionActivity.this,SubmissionActivity.this,new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    inAppReady = true;
                    // A non-empty list means the store already holds purchases for this account,
                    // so the server is asked to restore the matching user.
                    if (list != null && list.size() > 0) {
                        RestoreBundleCall(list);
                    } else {
                        AppUtils.logD(":::::::::purchaseList null::::::");
                    }
                } else {
                    inAppReady = false;
                }
            }
        });

        Log.d("SUBSCRIBE",String.valueOf(Pref.getValue("PREF_IS_SUBSCRIBE", false)));
        Log.d("Count",String.valueOf(Pref.getValue("PREF_APP_SAVE", 0)));

        // The prompt appears only for unsubscribed users whose counter is exactly 2: counting from
        // 0, that is the third visit since the last reset. Either dialog button sets the counter
        // back to 0, which restarts the count.
        if (!Pref.getValue("PREF_IS_SUBSCRIBE", false)) {
            if (Pref.getValue("PREF_APP_SAVE", 0) == 2){
                showSubscriptionDialog2(SubmissionActivity.this);
            }
        }
        // The increment runs for subscribed users too and happens right after the dialog is shown,
        // so a visit that showed it leaves the counter at 3 until a button resets it.
        Pref.setValue("PREF_APP_SAVE", Pref.getValue("PREF_APP_SAVE", 0) + 1);

        // With an empty path nothing is displayed and both media views keep their layout defaults.
        if (!path.isEmpty()) {
            // The extension is everything from the last dot, compared ignoring case, so "clip.MP4"
            // counts as video.
            String file_extn = path.substring(path.lastIndexOf("."));
            if (file_extn.equalsIgnoreCase(".mp4")) {
                isVideo = true;
                playerView.setVisibility(View.VISIBLE);
                sqlImage.setVisibility(View.GONE);
                playerView.setVideoURI(Uri.parse(path));
                // Seeking to 1000 ms once prepared makes the player show a frame one second in as
                // its still preview.
                playerView.setOnPreparedListener(mp -> mp.seekTo(1000));
                // bitmap has not been assigned yet at this point in onCreate, so the hidden photo
                // view gets no image.
                ivPhoto.setImageBitmap(bitmap);
            } else {
                isVideo = false;
                playerView.setVisibility(View.GONE);
                sqlImage.setVisibility(View.VISIBLE);
                // The progress dialog stays up until Glide reports success or failure; the clear
                // callback calls hideProgress instead.
                AppUtils.showDialog(this);
                Glide.with(this).asBitmap().load(path).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        AppUtils.dismissDialog();
                        AppUtils.logD(":::::::::rotation::::::"+rotation);
                        // A zero rotation skips the matrix work and uses the decoded bitmap as is.
                        if (rotation != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(360 - rotation);

                            Bitmap resized = Bitmap.createScaledBitmap(resource, resource.getWidth(), resource.getHeight(), true);
                            // Applying the rotation matrix with filtering yields the upright
                            // image; for 90 or 270 degrees width and height swap, e.g. 1080x1920
                            // becomes 1920x1080.
                            Bitmap rotatedBitmap = Bitmap.createBitmap(resized, 0, 0, resized.getWidth(), resized.getHeight(), matrix, true);

                            // Unsubscribed users get both the overlay view and a watermark drawn
                            // into the bitmap itself, so the saved and shared file carries it too.
                            if (!Pref.getValue("PREF_IS_SUBSCRIBE", false)) {
                                watermark.setVisibility(View.VISIBLE);
                                bitmap = generateWaterMark(rotatedBitmap);
                            } else {
                                bitmap = rotatedBitmap;
                                watermark.setVisibility(View.GONE);
                            }
                        } else {
                            if (!Pref.getValue("PREF_IS_SUBSCRIBE", false)) {
                                watermark.setVisibility(View.VISIBLE);
                                bitmap = generateWaterMark(resource);
                            } else {
                                bitmap = resource;
                                watermark.setVisibility(View.GONE);
                            }
                        }

                        ivPhoto.setImageBitmap(bitmap);

                        // saveToFile runs off the main thread and overwrites the original file
                        // with the displayed bitmap, so later previews and shares use the rotated,
                        // watermarked image.
                        AsyncTask.execute(() -> saveToFile());
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        AppUtils.dismissDialog();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                        hideProgress();
                    }
                });
            }
        }

        // Opened for result so onActivityResult can reload the file once the preview returns
        // RESULT_OK.
        ivPhoto.setOnClickListener(view -> {
            playSound();
            startActivityForResult(new Intent(SubmissionActivity.this, FullImageViewActivity.class).putExtra(AppConst.PATH, path), CODE_PHOTO_PREVIEW);
        });

        // The play icon opens the same viewer without waiting for a result.
        findViewById(R.id.img_play).setOnClickListener(view -> {
            playSound();
            startActivity(new Intent(SubmissionActivity.this, FullImageViewActivity.class).putExtra(AppConst.PATH, path));
        });

        // openBottomSheet takes 1 for video and 2 for image; any value other than 2 is handled as
        // video.
        ivShare.setOnClickListener(view -> {
            playSound();
            if (isVideo) {
                openBottomSheet(1);
            } else {
                openBottomSheet(2);
            }
        });

        // Home and create-new both just finish, returning to whichever screen started this one.
        ivHome.setOnClickListener(view -> {
            playSound();
            finish();
        });

        btnCreateNew.setOnClickListener(view -> {
            playSound();
            finish();
        });

        ivSetting.setOnClickListener(view -> {
            playSound();
            startActivity(new Intent(SubmissionActivity.this, SettingActivity.class));
        });

        // The database stays open for the callbacks below and is closed in onDestroy.
        db = new MyDatabase(this);
        // When online, records queued during earlier offline visits are sent together with this
        // one, and isComeFrom tells the callback to delete them once the server answers with a
        // body.
        if (AppUtils.isOnline(this)) {
            boolean isComeFrom = false;
            List<PhotoInformation> photoInformationList = new ArrayList<>();
            PhotoInformation photoInformation;
            if (db.getPhotoLists().size() > 0) {
                photoInformationList.addAll(db.getPhotoLists());
                isComeFrom = true;
            }
            if (isVideo) {
                long timeInMilliSeconds = 0;
                // The duration comes from the file's metadata; any failure, including a missing
                // duration, leaves it at 0.
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(this, Uri.fromFile(new File(path)));
                    timeInMilliSeconds = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    mediaMetadataRetriever.release();
                } catch (Exception e) {

                }
                // Video records use type 1 and whole seconds by integer division, so a 12,345 ms
                // clip is sent as "12"; the save flag comes from PREF_ISSAVE and defaults to 1.
                photoInformation = new PhotoInformation(1, Pref.getValue("PREF_ISSAVE", 1), String.valueOf(timeInMilliSeconds / 1000), AppUtils.getUtcTime());
                photoInformationList.add(photoInformation);
            } else {
                // Images use type 2 with a duration of "0".
                photoInformation = new PhotoInformation(2, Pref.getValue("PREF_ISSAVE", 1), "0", AppUtils.getUtcTime());
                photoInformationList.add(photoInformation);
            }

            callForLaunchInformation(getPhotoJsonReturn(photoInformationList), isComeFrom);
        } else {
            // Offline, the record is only stored locally; the next online visit sends it with the
            // others and removes it.
            PhotoInformation photoInformation;
            if (isVideo) {
                long timeInMilliSeconds = 0;
                try {
                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(this, Uri.fromFile(new File(path)));
                    timeInMilliSeconds = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    mediaMetadataRetriever.release();
                } catch (Exception e) {

                }
                photoInformation = new PhotoInformation(1, Pref.getValue("PREF_ISSAVE", 1), String.valueOf(timeInMilliSeconds / 1000), AppUtils.getUtcTime());
                db.addDataPhoto(photoInformation);
            } else {
                photoInformation = new PhotoInformation(2, Pref.getValue("PREF_ISSAVE", 1), "0", AppUtils.getUtcTime());
                db.addDataPhoto(photoInformation);
            }
        }

    }

    /**
     * The dialog cannot be dismissed without a button; both reset the save counter to 0, and
     * Confirm also starts the subscription purchase.
     */
    public void showSubscriptionDialog2(Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        String detail = "Love Chromavid? Subscribe to Chromavid at just $2.99 / YEAR  and realise full potential of the app !!\n\nYou get :\n- UNLIMITED RECORDING TIME\n- NO LOGO ON CONTENT\n- FREE PREMIUM CONTENT.";
        dialogBuilder.setMessage(detail).setCancelable(false)
                .setPositiveButton("Confirm", (dialog, which) -> {
                            Pref.setValue("PREF_APP_SAVE", 0);
                            buyBundle();
                        }
                ).setNegativeButton(context.getResources().getString(R.string.cancel), (dialog, which) -> Pref.setValue("PREF_APP_SAVE", 0));
        AlertDialog alert = dialogBuilder.create();
        alert.setTitle("Subscribe Chromavid");
        alert.show();
    }

    /**
     * Purchases start only while inAppReady is set; otherwise a toast points at Play services. Any
     * exception calls flagEndAsync on the helper and is only logged.
     */
    public void buyBundle() {
        try {
            String productId = "chromavid_subscription";
            if (inAppReady) {
                AppUtils.logD("::::::productId:::::::"+productId+"::::String.valueOf(bundleresponse.getID())::::5");
                mHelper.setUpSubscription(SubmissionActivity.this, productId);
            } else {
                Toast.makeText(SubmissionActivity.this, "Check google play services", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            if (mHelper != null) mHelper.flagEndAsync();
            AppUtils.logD("::::::Exception IN APP PURCHASE::::::::::"+ex.getLocalizedMessage());
        }
    }

    /**
     * Sends the stored user id and a transaction JSON built from the purchases; a body with status
     * 1 marks the user subscribed, clears the purchase-fail flag and stores the user id returned.
     * Other outcomes are only logged, and offline the user just sees a toast.
     */
    public void RestoreBundleCall(List<Purchase> purchaseList) {
        if (AppUtils.isOnline(SubmissionActivity.this)) {
            RetroClient.getServicesAPI().GetUserFromTransactionId(AppUtils.getHeader(), String.valueOf(Pref.getValue("PREF_USER_ID", 0)), AppUtils.getTransactionJsonReturn(purchaseList, SubmissionActivity.this)).enqueue(new Callback<RestoreBundle>() {
                @Override
                public void onResponse(Call<RestoreBundle> call, Response<RestoreBundle> response) {
                    if (response.isSuccessful()) {
                        if (response.body() != null && response.body().getStatus() == 1) {
                            Pref.setValue("PREF_PURCHASE_FAIL", false);
                            Pref.setValue("PREF_IS_SUBSCRIBE", true);
                            Pref.setValue("PREF_USER_ID", response.body().getResponse().getUserID().intValue());
                        }
                    } else {
                        AppUtils.logD("Response Failed");
                    }
                }

                @Override
                public void onFailure(Call<RestoreBundle> call, Throwable t) {
                    AppUtils.logD("Response Failed");
                }
            });
        } else {
            showToast("No internet");
        }
    }

    /**
     * Called on a background thread once bitmap is set; FileOutputStream truncates the existing
     * file, so the image is replaced in place, always as PNG bytes whatever the file's extension.
     */
    private void saveToFile() {
        File file = new File(path);
        file.deleteOnExit();
        try {
            file.createNewFile();
            //write the bytes in file
            OutputStream fo = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fo);
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one JSON object per record with Milliseconds, Duration, IsSave and Type, where IsSave
     * 1 becomes the string "true" and any other value "false". An empty list gives "[]", and a
     * JSON error stops the loop but still returns the objects added so far.
     */
    private String getPhotoJsonReturn(List<PhotoInformation> photoInformationList) {

        JSONArray mainObj = null;
        try {
            mainObj = new JSONArray();
            if (photoInformationList.size() > 0) {
                for (int i = 0; i < photoInformationList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Milliseconds", photoInformationList.get(i).getMilliseconds());
                    jsonObject.put("Duration", photoInformationList.get(i).getDuration());
                    jsonObject.put("IsSave", photoInformationList.get(i).getIsSave() == 1 ? "true" : "false");
                    jsonObject.put("Type", photoInformationList.get(i).getType());
                    mainObj.put(jsonObject);
                }
            }
        } catch (Exception ex) {

        }
        AppUtils.logD(":::::::getPhotoJsonReturn:::::::" + mainObj.toString());
        return mainObj.toString();
    }

    /**
     * Same pattern for share records, one object each with ShareType, ShareID, FirstName and
     * LastName; an empty list gives "[]".
     */
    private String getSharJsonReturn(List<SaveInfo> shareInfoList) {

        JSONArray mainObj = null;
        try {
            mainObj = new JSONArray();
            if (shareInfoList.size() > 0) {
                for (int i = 0; i < shareInfoList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ShareType", shareInfoList.get(i).getShareType());
                    jsonObject.put("ShareID", shareInfoList.get(i).getShareID());
                    jsonObject.put("FirstName", shareInfoList.get(i).getFirstName());
                    jsonObject.put("LastName", shareInfoList.get(i).getLastName());
                    mainObj.put(jsonObject);
                }
            }
        } catch (Exception ex) {

        }
        AppUtils.logD(":::::::getSharJsonReturn:::::::" + mainObj.toString());
        return mainObj.toString();
    }

    /**
     * Posts the JSON array with the platform tag "ANDROID". Queued local rows are deleted only
     * after a successful response with a body and only when isComeFrom is true; HTTP errors and
     * network failures leave them queued for a later visit.
     */
    public void callForLaunchInformation(String mainObj, boolean isComeFrom) {
        RetroClient.getServicesAPI().StoreSaveToDeviceMultiple(mainObj, "ANDROID").enqueue(new Callback<SaveInfo>() {
            @Override
            public void onResponse(Call<SaveInfo> call, Response<SaveInfo> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        AppUtils.logD(response.body().toString());
                        if (isComeFrom) {
                            db.deleteAllRecordsSaveList();
                        }
                    }
                    AppUtils.logD("Response Success");
                } else {
                    AppUtils.logD("Response Failed");
                }
            }

            @Override
            public void onFailure(Call<SaveInfo> call, Throwable t) {
                AppUtils.logD("Response Failed");
            }
        });
    }

    /**
     * Reports a share with the platform tag "ANDROID"; the outcome is only logged and nothing is
     * retried or stored.
     */
    public void callForSharInformation(String mainObj) {
        RetroClient.getServicesAPI().SendShareInformation(mainObj, "ANDROID").enqueue(new Callback<SaveInfo>() {
            @Override
            public void onResponse(Call<SaveInfo> call, Response<SaveInfo> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        AppUtils.logD(response.body().toString());
                    }
                    AppUtils.logD("Response Success");
                } else {
                    AppUtils.logD("Response Failed");
                }
            }

            @Override
            public void onFailure(Call<SaveInfo> call, Throwable t) {
                AppUtils.logD("Response Failed");
            }
        });
    }

    /**
     * Lists apps that accept ACTION_SEND for the media type, image/jpeg for 2 and video/mp4
     * otherwise, with one entry per app label, in a five-column grid inside a dialog pinned to the
     * bottom of the screen. Tapping an entry sends the file straight to that activity and reports
     * the share.
     */
    public void openBottomSheet(int isVideoPath) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        if (isVideoPath == 2) {
            sendIntent.setType("image/jpeg");
        } else {
            sendIntent.setType("video/mp4");
        }

        final List<ResolveInfo> activityList = getFilterList(getPackageManager().queryIntentActivities(sendIntent, 0));
        AppUtils.logD("::::activityList::::" + activityList.size());
        ShareIntentListAdapter adapter = new ShareIntentListAdapter(this, activityList.toArray(), o -> {

            // The sheet closes first, so it disappears even when the device is offline and nothing
            // is shared.
            mBottomSheetDialog.dismiss();
            if (AppUtils.isOnline(SubmissionActivity.this)) {
                ResolveInfo info = (ResolveInfo) o;
                Intent share = new Intent(Intent.ACTION_SEND);

                // Setting the exact package and activity sends the intent straight to the chosen
                // app without a system chooser.
                share.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                if (isVideoPath == 2) {
                    share.setType("image/jpeg");
                } else {
                    share.setType("video/mp4");
                }
                // The content URI uses the app's package name as the FileProvider authority;
                // getUriForFile throws IllegalArgumentException if the file lies outside the
                // provider's configured paths.
                Uri uri = FileProvider.getUriForFile(this, getPackageName(), new File(path));
                share.putExtra(Intent.EXTRA_STREAM, uri);

                startActivity(share);
                // Four recognised app labels map to share IDs 1 to 4, compared ignoring case; any
                // other app is still reported by its label with ID 0.
                String shareName = getStringFromResolve(info);
                int shareId = 0;

                if (shareName.equalsIgnoreCase("facebook")) {
                    shareId = 1;
                } else if (shareName.equalsIgnoreCase("twitter")) {
                    shareId = 2;
                } else if (shareName.equalsIgnoreCase("instagram")) {
                    shareId = 3;
                } else if (shareName.equalsIgnoreCase("youtube")) {
                    shareId = 4;
                }

                List<SaveInfo> saveInfoList = new ArrayList<>();
                // Only the share ID and app label are filled; both name fields are sent as empty
                // strings.
                SaveInfo saveInfo = new SaveInfo(String.valueOf(shareId), shareName, "", "");
                saveInfoList.add(saveInfo);

                callForSharInformation(getSharJsonReturn(saveInfoList));
            } else {
                showToast("No internet");
            }

        });

        // Inflated without a parent because the view becomes the dialog's whole content.
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        rv_share_intents = sheetView.findViewById(R.id.rv_share_intents);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 5);
        rv_share_intents.setLayoutManager(gridLayoutManager);
        rv_share_intents.setAdapter(adapter);
        mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.setCancelable(true);
        // Full width with bottom gravity makes the plain dialog behave as a bottom sheet.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        mBottomSheetDialog.show();
    }

    /**
     * Keeps the first entry for each app label, compared ignoring case, and preserves order; an
     * app offering two send activities therefore appears once, as its first one. An empty input
     * gives an empty list.
     */
    public List<ResolveInfo> getFilterList(List<ResolveInfo> resolveList) {
        List<ResolveInfo> finalResolveList = new ArrayList<>();
        for (ResolveInfo info : resolveList) {
            if (finalResolveList.size() > 0) {
                boolean isAddToList = false;
                for (ResolveInfo finalInfo : finalResolveList) {
                    if (getStringFromResolve(finalInfo).equalsIgnoreCase(getStringFromResolve(info))) {
                        isAddToList = true;
                        break;
                    }
                }
                if (!isAddToList) {
                    finalResolveList.add(info);
                }
            } else {
                finalResolveList.add(info);
            }
        }
        return finalResolveList;
    }

    /**
     * Uses the application label, not the activity label, so every send activity of the same app
     * yields the same string.
     */
    public String getStringFromResolve(ResolveInfo info) {
        return info.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString();
    }

    /**
     * Does nothing beyond the superclass call.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * An extra that contains ".mp4" anywhere is used as a full path; any other value is treated as
     * a file name under Pictures/chromavid in external storage, so "img_1.jpg" becomes "<external
     * root>/Pictures/chromavid/img_1.jpg". Both SDK branches resolve the path the same way, and a
     * missing rotation extra gives 0.
     */
    private void getIntentValues() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = getIntent().getStringExtra(AppConst.PATH);
            String extType = ".mp4";
            if (path.contains(extType)) {
                path = null;
                path = getIntent().getStringExtra(AppConst.PATH);
                Log.d("FINAL_PATH", path);
            } else {
                path = null;
                String alpha = Environment.DIRECTORY_PICTURES + "/" + "chromavid";
                Log.d("FILE_PATH_2", Environment.getExternalStorageDirectory().getAbsolutePath());
                path = getIntent().getStringExtra(AppConst.PATH);
                Log.d("FILE_PATH_3", path);
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + alpha + "/" + path;
                Log.d("FINAL_PATH", path);
            }
        } else {
            String extType = ".mp4";
            path = getIntent().getStringExtra(AppConst.PATH);
            if (path.contains(extType)) {
                path = null;
                path = getIntent().getStringExtra(AppConst.PATH);
                Log.d("FINAL_PATH", path);
            } else {
                path = null;
                String alpha = Environment.DIRECTORY_PICTURES + "/" + "chromavid";
                Log.d("FILE_PATH_2", Environment.getExternalStorageDirectory().getAbsolutePath());
                path = getIntent().getStringExtra(AppConst.PATH);
                Log.d("FILE_PATH_3", path);
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + alpha + "/" + path;
                Log.d("FINAL_PATH", path);
            }
        }
        rotation = getIntent().getIntExtra(AppConst.ROTATION, 0);
    }

    /**
     * Closes the database opened in onCreate; no network callback should touch db after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        db.close();
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Inflates the watermark layout and has the watermark library draw it onto the source,
     * returning the resulting bitmap.
     */
    public Bitmap generateWaterMark(Bitmap source){
        WaterMark waterMark = new WaterMark(SubmissionActivity.this);
        return waterMark.getImageWaterMarkFromView(source,LayoutInflater.from(SubmissionActivity.this).inflate(R.layout.watermark_all, null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_PHOTO_PREVIEW && resultCode == Activity.RESULT_OK) {
            // Decodes the file again after the preview returns OK, so the view shows whatever is
            // now on disk at path.
            bitmap = BitmapFactory.decodeFile(path);
            ivPhoto.setImageBitmap(bitmap);
        }
        // Response code 0 means success, 7 means already owned and anything else is a failure; a
        // missing RESPONSE_CODE extra defaults to 1 and so counts as a failure.
        if(requestCode == BUY_CODE){
            if(mHelper!=null) mHelper.flagEndAsync();
                int responseCode = data.getIntExtra("RESPONSE_CODE", 1);
                AppUtils.logD("onActivityResult() - \"RESPONSE_CODE\" return " + responseCode);
                if (responseCode == 0) {//SUCCESS
                    Bundle bundle = data.getExtras();
                    if (bundle!=null) {
                            showToast(getString(R.string.success_payment));
                        try {
                            // The purchase JSON supplies orderId and developerPayload; a parse
                            // error or a missing key skips the server call and is only logged.
                            JSONObject jsObject = new JSONObject(bundle.getString("INAPP_PURCHASE_DATA"));
                            String transactionid = jsObject.getString("orderId");
                            String bundleid = jsObject.getString("developerPayload");

                                    // The user is marked subscribed locally before the server
                                    // confirms; a later server failure only sets
                                    // PREF_PURCHASE_FAIL and leaves this flag true.
                                    Pref.setValue("PREF_IS_SUBSCRIBE", true);
                                    Log.d("bunddleId=", bundleid);
                                    Log.d("transactionId=", transactionid);
                                    PurchaseBundleCall(bundleid, transactionid);

                        } catch (Exception ex) {
                            AppUtils.logD("::::Exception onActivityResult::::::::"+ex.getLocalizedMessage());
                        }
                    }
                }
                else if (responseCode == 7) {
                        showToast(getString(R.string.already_payment));
                } else {
                        showToast(getString(R.string.fail_payment));
                }
        }

    }

    /**
     * Runs only when online and does nothing otherwise. It sends the user id, bundle id,
     * transaction id, push id and platform tag, and hides the progress dialog in both callbacks.
     * Status 1 counts as success; any other status, a null body, an HTTP error or a network
     * failure sets PREF_PURCHASE_FAIL.
     */
    public void PurchaseBundleCall(String bundleid, String transactionid) {
        if (AppUtils.isOnline(SubmissionActivity.this)) {
            showProgress();
            RetroClient.getServicesAPI().ProcessPayment(AppUtils.getHeader(), String.valueOf(Pref.getValue("PREF_USER_ID", 0)), bundleid, transactionid, Pref.getValue("PREF_CURRENT_PUSH_ID", ""), "ANDROID").enqueue(new Callback<ProcessPayment>() {
                @Override
                public void onResponse(Call<ProcessPayment> call, Response<ProcessPayment> response) {
                    hideProgress();
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            if (response.body().getStatus() != null && response.body().getStatus() == 1) {
                                AppUtils.logD("Response Success");
                            } else {
                                Pref.setValue("PREF_PURCHASE_FAIL", true);
                            }
                        } else {
                            Pref.setValue("PREF_PURCHASE_FAIL", true);
                        }
                    } else {
                        AppUtils.logD("Response Failed");
                        Pref.setValue("PREF_PURCHASE_FAIL", true);
                    }
                }

                @Override
                public void onFailure(Call<ProcessPayment> call, Throwable t) {
                    hideProgress();
                    AppUtils.logD("Response Failed");
                    Pref.setValue("PREF_PURCHASE_FAIL", true);
                }
            });
        }
    }

    /**
     * Acknowledges the purchase token through the billing client. Code 0 marks the user subscribed
     * and reports the order id to the server with bundle id "5"; code 7 sends the stored
     * purchaseList for a restore; any other code shows the failure toast.
     */
    void verifySubPurchase(Purchase purchases) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();
        mHelper.getClient().acknowledgePurchase(acknowledgePurchaseParams,
                billingResult -> {
                    int responseCode = billingResult.getResponseCode();
                    AppUtils.logD("onActivityResult() - \"RESPONSE_CODE\" return " + responseCode);
                    if (responseCode == 0) {//SUCCESS

                            showToast(getString(R.string.success_payment));
                        try {
                            String transactionid = purchases.getOrderId();
                            String bundleid = purchases.getDeveloperPayload();
                            if (bundleid==null)
                                bundleid="5";

                                        Pref.setValue("PREF_IS_SUBSCRIBE", true);
                                        Log.d("bunddleId=", bundleid);
                                        Log.d("transactionId=", transactionid);
                                        PurchaseBundleCall("5", transactionid);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AppUtils.logD("::::Exception onActivityResult::::::::"+ex.getLocalizedMessage());
                        }
                    }
                    else if (responseCode == 7) {
                        RestoreBundleCall(purchaseList);
                            showToast(getString(R.string.already_payment));
                    } else {
                            showToast(getString(R.string.fail_payment));
                    }
                });

        // These log lines run as soon as the acknowledgement is requested, before its callback
        // fires.
        Log.d("TAG", "Purchase Token: " + purchases.getPurchaseToken());
        Log.d("TAG", "Purchase Time: " + purchases.getPurchaseTime());
        Log.d("TAG", "Purchase OrderID: " + purchases.getOrderId());
    }

    /**
     * On OK the list is stored for later restores and each purchase is acknowledged.
     * ITEM_ALREADY_OWNED acknowledges each purchase without storing the list and shows the
     * already-paid toast. Every other code, user cancellation included, shows the failure toast.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                if (purchases!=null) {
                    purchaseList= purchases;
                    for (Purchase purchases1 : purchases) {
                        verifySubPurchase(purchases1);
                    }
                }
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if (purchases!=null) {
                    for (Purchase purchases1 : purchases) {
                        verifySubPurchase(purchases1);
                    }
                }
                showToast(getString(R.string.already_payment));
                break;
            default:
                showToast(getString(R.string.fail_payment));
        }
    }
}
