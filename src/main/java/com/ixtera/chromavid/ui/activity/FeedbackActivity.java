/*
 * Collects a name, an email and a message, checks them, and posts them as feedback through the
 * Retrofit API. Pressing Send first checks that no field is empty, then checks the email format,
 * and calls the network request only when both checks pass. A failing field gets a red underline,
 * takes focus and shakes. The request shows a progress dialog, dismisses it in either callback,
 * and closes the screen with a thank-you toast only when the server's response field is non-null.
 */
package com.ixtera.chromavid.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.RetroClient;
import com.ixtera.chromavid.restclient.model.Feedback;
import com.ixtera.chromavid.utils.AppUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    EditText edtEmail, edtUsername, edtDesc;
    /**
     * Underline views beneath each field, colored red to flag an error and gray otherwise.
     */
    View viewEmail, viewDetail, viewName;
    ImageView btnSend, ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        edtEmail = findViewById(R.id.edtEmail);
        edtUsername = findViewById(R.id.edtUsername);
        edtDesc = findViewById(R.id.edtDesc);
        viewEmail = findViewById(R.id.viewEmail);
        viewDetail = findViewById(R.id.viewdetail);
        viewName = findViewById(R.id.viewName);
        ivBack = findViewById(R.id.ivBack);
        btnSend = findViewById(R.id.btnSend);

        ivBack.setOnClickListener(this);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSend:
                // The && short-circuits, so the format check runs only after all three fields are
                // non-empty.
                if (validation() && emails(edtEmail)) {
                    callForAddFeedback();
                }
                break;
            case R.id.ivBack:
                moveToBack(this);
                break;
            default:
                break;
        }
    }


    private void callForAddFeedback() {


        // Without connectivity the method returns before any dialog is shown or request is made.
        if (!AppUtils.internetFilter(this)) {
            return;
        }

        AppUtils.showDialog(this);
        AppUtils.logD("callForAddNewsFeed");
        // The three fields are sent as typed, while validation looked at trimmed copies.
        Call<Feedback> retrofitCall = RetroClient.getServicesAPI().addFeedback(edtUsername.getText().toString(), edtEmail.getText().toString(), edtDesc.getText().toString());
        // enqueue runs the call in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so the dialog and toast calls here run on the UI thread.
        retrofitCall.enqueue(new Callback<Feedback>() {
            @Override
            public void onResponse(Call<Feedback> call, Response<Feedback> response) {
                AppUtils.dismissDialog();
                // Success needs a 2xx status, a parsed body and a non-null response field; every
                // other case shows the same retry toast and keeps the form filled in.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        if (response.body().getResponse() != null) {
                            showToast("Thank you for your feedback");
                            finish();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }else {
                            showToast("Try again");
                        }
                    } else {
                        showToast("Try again");
                    }
                } else {
                    showToast("Try again");
                }
            }

            @Override
            public void onFailure(Call<Feedback> call, Throwable t) {
                AppUtils.dismissDialog();
                AppUtils.logD("ProgressX dismissProgressDialog() onFailure ------------> setClientConfig()");
                t.printStackTrace();
                showToast("Try again");
            }
        });
    }

    /**
     * Slides the field 10 pixels right and back seven times over 800 ms, about 114 ms per cycle,
     * because of CycleInterpolator(7).
     */
    public void shakeError(EditText field) {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(800);
        shake.setInterpolator(new CycleInterpolator(7));
        field.startAnimation(shake);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Checks name, email and message in that order and stops at the first one that is empty after
     * trimming, so at most one field is flagged per tap; fields checked before it are reset to
     * gray.
     */
    private boolean validation() {

        if (edtUsername.getText().toString().trim().isEmpty()) {
            viewName.setBackgroundColor(getResources().getColor(R.color.color_red));
            edtUsername.requestFocus();
            shakeError(edtUsername);
            return false;
        } else {
            viewName.setBackgroundColor(getResources().getColor(R.color.colorGray));
        }

        if (edtEmail.getText().toString().trim().isEmpty()) {
            viewEmail.setBackgroundColor(getResources().getColor(R.color.color_red));
            edtEmail.requestFocus();
            shakeError(edtEmail);
            return false;
        } else {
            viewEmail.setBackgroundColor(getResources().getColor(R.color.colorGray));
        }

        if (edtDesc.getText().toString().trim().isEmpty()) {
            viewDetail.setBackgroundColor(getResources().getColor(R.color.color_red));
            edtDesc.requestFocus();
            shakeError(edtDesc);
            return false;
        } else {
            viewDetail.setBackgroundColor(getResources().getColor(R.color.colorGray));
        }
        return true;
    }

    /**
     * Returns true when the format is acceptable; a bad address takes the error branch.
     */
    private boolean emails(EditText edtEmail) {

        if (isEmailInvalid(edtEmail)) {
            viewEmail.setBackgroundColor(getResources().getColor(R.color.color_red));
            shakeError(edtEmail);
            edtEmail.requestFocus();
            return false;
        } else {
            viewEmail.setBackgroundColor(getResources().getColor(R.color.colorGray));
        }
        return true;
    }

    private boolean isEmailInvalid(EditText edtEmail) {
        return !Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString().trim()).matches();
    }

}
