/*
 * Ties each setting to its action: the save switch writes to Pref, and the other rows open screens
 * or the subscription purchase. One OnClickListener serves every row, tells them apart by view
 * identity and plays the click sound first. Screens open and close with the fade animations.
 */
package com.ixtera.chromavid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.googleutil.InAppPurchases;
import com.ixtera.chromavid.utils.Pref;

/**
 * Settings: save to gallery on/off (PREF_ISSAVE, 1 by default), subscribe, feedback and the terms
 * and privacy pages.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private SwitchCompat switchSave;
    private TextView tvSubscribe, tvFeedback, tvTerms, tvPrivacy;
    /**
     * A new instance replaces this one on each subscribe tap.
     */
    private InAppPurchases inAppPurchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ivBack = findViewById(R.id.ivBack);
        switchSave = findViewById(R.id.switchSave);
        tvSubscribe = findViewById(R.id.tvSubscribe);
        tvFeedback = findViewById(R.id.tvFeedback);
        tvTerms = findViewById(R.id.tvTerms);
        tvPrivacy = findViewById(R.id.tvPrivacy);

        // A missing PREF_ISSAVE reads as 1, so saving is on until switched off; any stored value
        // other than 1 shows the switch off.
        switchSave.setChecked(Pref.getValue("PREF_ISSAVE", 1) == 1);
        // The listener is set after setChecked, so the first state neither plays the sound nor
        // rewrites the preference.
        switchSave.setOnCheckedChangeListener((buttonView, isChecked) -> {
            playSound();
            Pref.setValue("PREF_ISSAVE", isChecked ? 1 : 0);
        });

        ivBack.setOnClickListener(this);
        tvSubscribe.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        playSound();
        if (v == ivBack) {
            moveToBack(this);
        } else if (v == tvSubscribe) {
            // Background sets PREF_IS_SUBSCRIBE when it finds a held subscription; while it is
            // true, a tap only shows a toast and starts no purchase.
            if (Pref.getValue("PREF_IS_SUBSCRIBE", false)) {
                showToast(getString(R.string.already_payment));
            } else {
                // chromavid_subscription is passed as the product id; establishConnection takes
                // over from here.
                inAppPurchases = new InAppPurchases(this, "chromavid_subscription");
                inAppPurchases.establishConnection();
            }
        } else if (v == tvFeedback) {
            startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (v == tvTerms) {
            // The terms and privacy rows both open WebActivity and differ only in the title extra.
            startActivity(new Intent(SettingActivity.this, WebActivity.class)
                    .putExtra("title", getString(R.string.title_terms)));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (v == tvPrivacy) {
            startActivity(new Intent(SettingActivity.this, WebActivity.class)
                    .putExtra("title", getString(R.string.title_privacy)));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Back goes through moveToBack, so it fades the same way as the back arrow.
     */
    @Override
    public void onBackPressed() {
        moveToBack(this);
    }
}
