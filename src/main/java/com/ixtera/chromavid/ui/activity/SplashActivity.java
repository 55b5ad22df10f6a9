/*
 * Plays a bundled splash video while it starts a background service for users who are not
 * subscribed, counts app launches and registers or updates the device with a REST backend. The
 * permission check runs only when the video has finished and the activity is in the foreground.
 * Either the completion listener or onResume can start it, whichever sees both conditions first,
 * and the checkPermission flag limits it to one run per instance. Once permissions are granted,
 * the handler's runnable either shows a rating dialog or calls redirectPage. redirectPage opens
 * the terms page until they are accepted, otherwise the camera screen, and then finishes this
 * activity.
 */
package com.ixtera.chromavid.ui.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.gpu.GPUImageFilterTools;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.CreateTempUser;
import com.ixtera.chromavid.restclient.model.SaveInfo;
import com.ixtera.chromavid.ui.Background;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Pref;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    public MediaPlayer mediaPlayer;
    /**
     * checkPermission reads these entries by index, so their order and count must stay in step
     * with it.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
    };
    private Handler handler;
    private Runnable runnable;
    /**
     * isPrepare is set when the video starts, isComplete when it ends, isScreen follows
     * onResume/onPause, and checkPermission stops the permission flow from starting twice.
     */
    public boolean isPrepare = false, isComplete = false, isScreen = false, checkPermission = false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        final ActivityManager am = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );
        final ConfigurationInfo cfgInfo = am.getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means OpenGL ES
        // 2.0. Devices below that are turned away before any other setup runs.
        if( cfgInfo.reqGlEsVersion < 0x20000 ) {
            Toast.makeText(this, "failed to open Camera. Try again", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Intent intent = getIntent();
        try {
            // getExtras() can be null when the activity is launched without extras; the catch
            // absorbs that so startup continues.
            String volume = intent.getExtras().getString("volume");
            if (volume != null) Toast.makeText(getApplicationContext(),volume,Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent.hasExtra("data")) {
            String volume = intent.getExtras().getString("volume");
            Toast.makeText(getApplicationContext(),volume,Toast.LENGTH_LONG);
        } else {
            Log.d("Intent", "Failed");

        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                Log.d("Token Message", "FCM registration token received");
            }
        });

        Log.d("PREF_IS_SUBSCRIBE",String.valueOf(Pref.getValue("PREF_IS_SUBSCRIBE", false)));
        // The background service is started only while the subscription preference is false.
        if (!Pref.getValue("PREF_IS_SUBSCRIBE", false))
        {
            startService(new Intent(this, Background.class));
        }
        else {
            Log.d("msg", "Service not start");
        }
        AppUtils.logD(":::::::SplashActivity:: onCreate::::::");
        // The counter goes up on each onCreate and the runnable reads it. Starting from 0, the
        // fifth launch stores 5, which passes the "> 4" test and shows the rating dialog.
        Pref.setValue("PREF_APP_COUNT", Pref.getValue("PREF_APP_COUNT", 0) + 1);
        VideoView vv_splash = findViewById(R.id.vv_splash);
        try {
            // Raw resource id of the splash video
            vv_splash.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.splash));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        vv_splash.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            mp.start();
            isPrepare = true;

        });
        // If the video ends while the activity is paused, isScreen is false, so onResume starts
        // the permission check later.
        vv_splash.setOnCompletionListener(mp -> {
            isComplete = true;
            if (isScreen) {
                if (!checkPermission) {
                    checkPermission();
                }
            }
        });
        inithandler();
        GPUImageFilterTools.setFilterCode(R.id.rlGreen);

        // With no stored user id (0), a temporary user is created. With an id, the push id is sent
        // only when the refreshed id differs from the last one the server accepted. Both calls run
        // asynchronously and do not hold up the splash flow.
        if(AppUtils.isOnline(SplashActivity.this) && Pref.getValue("PREF_USER_ID", 0)==0)
        {
            CreateTempUserCallApi();
        }
        if(AppUtils.isOnline(SplashActivity.this) && Pref.getValue("PREF_USER_ID", 0)!=0)
        {
            if(!Pref.getValue("PREF_CURRENT_PUSH_ID", "").equals(Pref.getValue("PREF_REFRESH_PUSH_ID", "")))
            {
                UpdatePushIdCallApi(Pref.getValue("PREF_REFRESH_PUSH_ID", ""));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isScreen = true;
        // Covers the case where the video finished while the activity was in the background.
        if (isPrepare && isComplete) {
            if (!checkPermission) {
                checkPermission();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        isScreen = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void inithandler() {
        AppUtils.logD(":::::inithandler::::::");
        handler = new Handler();
        // Rating prompt still enabled: more than 4 launches shows the dialog, otherwise navigation
        // goes straight on. Prompt disabled: the counter is reset to 0 each time before
        // navigating, so it stays small.
        runnable = () -> {
            AppUtils.logD("::::::PREF_APP_COUNT::::::::" + Pref.getValue("PREF_APP_COUNT", 0));
            if (Pref.getValue("PREF_APP_RATING_AGAIN", true)) {
                if (Pref.getValue("PREF_APP_COUNT", 0) > 4) {
                    showRatingDialog();
                } else {
                    redirectPage();
                }
            } else {
                Pref.setValue("PREF_APP_COUNT", 0);
                redirectPage();
            }

        };
    }

    public void checkPermission() {
        // Set before checking so the completion listener and onResume cannot both start the flow.
        // It is never cleared, so after a denial later resumes of this instance do not ask again.
        checkPermission = true;
        if (ActivityCompat.checkSelfPermission(this,
                this.permissionsRequired[0])
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                this.permissionsRequired[1])
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                this.permissionsRequired[2])
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                this.permissionsRequired[3])
                == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                this.permissionsRequired[4])
                == PackageManager.PERMISSION_GRANTED) {
            AppUtils.logD(":::::::startHandler:::::::::::");
            // A short 100 ms delay posts the runnable to the main thread instead of navigating
            // inside the current callback.
            handler.postDelayed(runnable, 100);
        } else {
            ActivityCompat.requestPermissions(this, permissionsRequired, REQUEST_PERMISSION_SETTING);
        }
    }

    public void showRatingDialog() {
        Dialog ratinDialog = new Dialog(this);
        ratinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratinDialog.setContentView(R.layout.layout_custom_rating);
        // Not cancelable, so the dialog closes only through one of its three buttons.
        ratinDialog.setCancelable(false);
        ratinDialog.show();
        TextView txtRate = (TextView) ratinDialog.findViewById(R.id.tvRate);
        txtRate.setOnClickListener(view -> {
            ratinDialog.dismiss();
            Pref.setValue("PREF_APP_RATING_AGAIN", false);
            Pref.setValue("PREF_APP_COUNT", 0);
            try {
                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())), 100);
            } catch (ActivityNotFoundException ex) {

                startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())), 100);
            }
        });
        TextView txtRemind = (TextView) ratinDialog.findViewById(R.id.tvRemind);
        // Remind me resets only the counter, so the prompt comes back once the count again goes
        // above 4.
        txtRemind.setOnClickListener(view -> {
            ratinDialog.dismiss();
            Pref.setValue("PREF_APP_COUNT", 0);
            redirectPage();
        });
        TextView txtNoThanks = (TextView) ratinDialog.findViewById(R.id.tvNoThanks);
        // No thanks turns the prompt off for good and continues.
        txtNoThanks.setOnClickListener(view -> {
            ratinDialog.dismiss();
            Pref.setValue("PREF_APP_RATING_AGAIN", false);
            Pref.setValue("PREF_APP_COUNT", 0);
            redirectPage();
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the store launch from the rating dialog. Coming back from it moves on to
        // the next screen.
        if (requestCode == 100) {
            redirectPage();
        }
    }

    public void redirectPage() {
        // The "Notification" preferences file uses the literal string "null" as its marker for no
        // stored context.
        SharedPreferences settings = getSharedPreferences("Notification", Context.MODE_PRIVATE);
       // Until the terms are accepted, WebActivity opens in tutorial mode with the terms title.
       // Any notification context in the launch intent is passed along.
       if (!Pref.getValue("PREF_QUICK_TUTORIAL_TERMS_", false)) {
           if(getIntent().hasExtra("Notification Context")){
           startActivity(new Intent(this, WebActivity.class).
                   putExtra("isTutorial", true).
                   putExtra("title", getResources().getString(R.string.title_terms)).
                   putExtra("Notification Context",getIntent().getStringExtra("Notification Context"))
           );}
           else{
               startActivity(new Intent(this, WebActivity.class).
                       putExtra("isTutorial", true).
                       putExtra("title", getResources().getString(R.string.title_terms))
               );
           }
        }
        else {
            // After the terms are accepted, the stored notification context, if any, is handed to
            // the camera screen.
            if(!settings.getString("Notification Context","null").equals("null")){
                startActivity(new Intent(this, VideoCameraActivity.class).
                        putExtra("Notification Context",settings.getString("Notification Context","null"))
                );
            }
            else {
                startActivity(new Intent(this, VideoCameraActivity.class));
            }
        }
        // Finishing removes the splash from the back stack. The fade transition is applied after
        // the finish.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                // On grant, the same delayed runnable runs as in checkPermission. Otherwise only a
                // toast is shown and the flow stops here.
                handler.postDelayed(runnable, 100);
            } else {
                Toast.makeText(this, "Please allow camera and storage permission", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Sends the new push id together with the platform, the user id and the previously accepted
     * id. The new id is stored as current only when a body comes back, so the comparison in
     * onCreate matches on the next launch.
     */
    public void UpdatePushIdCallApi(String strDeviceID) {

        Call<SaveInfo> call = RetroClient.getServicesAPI().UpdateDeviceID(strDeviceID,
                "ANDROID", String.valueOf(Pref.getValue("PREF_USER_ID", 0)), Pref.getValue("PREF_CURRENT_PUSH_ID", ""));

        call.enqueue(new Callback<SaveInfo>() {
            @Override
            public void onResponse(@NonNull Call<SaveInfo> call, @NonNull Response<SaveInfo> response) {

                if (response.isSuccessful()) {
                    // Got Successfully
                    if (response.body() != null) {
                        AppUtils.logD(response.body().toString());
                        Pref.setValue("PREF_CURRENT_PUSH_ID", strDeviceID);
                    }
                    AppUtils.logD("Response Success");
                } else {
                    AppUtils.logD("Response Failed");
                }
            }

            @Override
            public void onFailure(@NonNull Call<SaveInfo> call, @NonNull Throwable t) {
                // Log error here since request failed
                AppUtils.logD("Response Failed");
            }
        });
    }
    /**
     * Registers a temporary user with empty profile fields and the current push id. The returned
     * ID becomes PREF_USER_ID, which moves later launches onto the update path. On failure the id
     * stays 0, so the next online launch tries again.
     */
    public void CreateTempUserCallApi() {

        Call<CreateTempUser> call = RetroClient.getServicesAPI().createTempUser(
                "", "",
                "", "", Pref.getValue("PREF_CURRENT_PUSH_ID", ""), "android");

        call.enqueue(new Callback<CreateTempUser>() {
            @Override
            public void onResponse(@NonNull Call<CreateTempUser> call, @NonNull Response<CreateTempUser> response) {

                if (response.isSuccessful()) {
                    // Got Successfully
                    if (response.body() != null) {
                        AppUtils.logD(response.body().toString());
                        Pref.setValue("PREF_USER_ID", response.body().getResponse().getID().intValue());
                    }
                    AppUtils.logD("createTempUser = Response Success");
                } else {
                    AppUtils.logD("createTempUser = Response Failed");
                }
            }

            @Override
            public void onFailure(@NonNull Call<CreateTempUser> call, @NonNull Throwable t) {
                // Log error here since request failed
                AppUtils.logD("createTempUser = Response Failed");
            }
        });
    }
}
