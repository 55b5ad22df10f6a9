/*
 * Application entry point that sets up fonts, preferences and the REST client at start, then
 * records a device launch each time the app returns to the foreground. On each foreground event a
 * record is built from the stored user id, the platform, the manufacturer and the current UTC
 * time. When online, that record and every record queued in the local database are serialised into
 * one JSON array and posted. A successful response with a body clears the queue. When offline, the
 * record is added to the queue so a later online foreground event sends it.
 */
package com.ixtera.chromavid;

import android.app.Application;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.ixtera.chromavid.database.Device;
import com.ixtera.chromavid.database.MyDatabase;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.SaveInfo;
import com.ixtera.chromavid.ui.view.TextField;
import com.ixtera.chromavid.utils.AppUtils;
import com.ixtera.chromavid.utils.Foreground;
import com.ixtera.chromavid.utils.Pref;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChromaVidApp extends Application implements Foreground.Listener {
    /**
     * Database handle replaced on every foreground event; the request callback reads this field
     * later to clear the queue, so it uses whichever instance was set last.
     */
    private MyDatabase db;

    @Override
    public void onCreate() {
        super.onCreate();
        initializeInstance();

        // Runs before the foreground listener is registered below, so Pref is set up before
        // onBecameForeground reads the user id.
        Pref.getInstance(getApplicationContext());
        RetroClient.initRetroClient();
        Foreground.init(this).addListener(this);
    }

    protected void initializeInstance() {
        MultiDex.install(this);
        // Installs a ViewPump interceptor so inflated text gets the default font, and TextField
        // views also pick up the textFieldStyle attribute.
        ViewPump.init(ViewPump.builder().addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath(getString(R.string.sanfranciscotext_regular))
                        .setFontAttrId(R.attr.fontPath)
                        .addCustomStyle(TextField.class, R.attr.textFieldStyle)
                        .build()))
                .build());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onBecameForeground() {
        AppUtils.logD("====onBecameForeground====");
        db = new MyDatabase(this);

        if (AppUtils.isOnline(this)) {

            // The user id falls back to 0 when none is stored; this fresh record goes only into
            // the request and is not written to the database.
            Device device = new Device(Pref.getValue("PREF_USER_ID", 0), "ANDROID", Build.MANUFACTURER, AppUtils.getUtcTime());
            List<Device> deviceList = new ArrayList<>();
            deviceList.add(device);
            deviceList.addAll(db.getDeviceData());

            callForLaunchInformation(getJsonReturn(deviceList));
        } else {
            Device device = new Device(Pref.getValue("PREF_USER_ID", 0), "ANDROID", Build.MANUFACTURER, AppUtils.getUtcTime());
            db.addDeviceData(device);
        }
    }

    private String getJsonReturn(List<Device> deviceList) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            // An empty list yields the string "[]"; from onBecameForeground the list always holds
            // at least the current record.
            if (deviceList.size() > 0) {
                for (int i = 0; i < deviceList.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("UserID", deviceList.get(i).getUserID());
                    jsonObject.put("OS", deviceList.get(i).getOS());
                    jsonObject.put("DeviceName", deviceList.get(i).getDeviceName());
                    jsonObject.put("MilliSeconds", deviceList.get(i).getMilliSeconds());
                    jsonArray.put(jsonObject);
                }
            }
        } catch (Exception ex) {
            // After an exception the array built so far is still returned, so the request may
            // carry fewer entries than the list.
            ex.printStackTrace();
        }
        return jsonArray.toString();

    }

    @Override
    public void onBecameBackground() {
        AppUtils.logD("====onBecameBackground====");
    }

    public void callForLaunchInformation(String data) {
        // Retrofit runs the call asynchronously; queued rows are deleted only on a 2xx response
        // with a non-null body, so failures keep them for the next foreground event.
        Call<SaveInfo> call = RetroClient.getServicesAPI().StoreDevices(data);
        call.enqueue(new Callback<SaveInfo>() {
            @Override
            public void onResponse(Call<SaveInfo> call, Response<SaveInfo> response) {

                if (response.isSuccessful()) {

                    if (response.body() != null) {
                        AppUtils.logD(response.body().toString());
                        if (db != null) {
                            db.deleteAllDeviceList();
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
}
