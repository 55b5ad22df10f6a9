/*
 * Shows the bundled terms or privacy HTML page, chosen by the title extra, inside a WebView. In
 * tutorial mode the toolbar is hidden and an agree button appears instead. Agreeing stores the
 * flag that SplashActivity checks and opens the tutorial, while back is ignored so the only way
 * forward is through the agreement.
 */
package com.ixtera.chromavid.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.utils.Pref;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    boolean isTutorial = false;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        getIntentVales();
        findViewById(R.id.ivBack).setOnClickListener(this);

        WebView webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new myWebClient());
        webView.getSettings().setSupportZoom(true);
        // The title extra must be present, because it is dereferenced here. Any title other than
        // the terms string loads the privacy page.
        if(title.equalsIgnoreCase(getResources().getString(R.string.title_terms))){
            webView.loadUrl("file:///android_asset/terms.html");}
        else{
            webView.loadUrl("file:///android_asset/privacy.html");
        }

        ((TextView) findViewById(R.id.tvTitle)).setText(title);

        // Tutorial mode swaps the back toolbar for the agree button.
        if (isTutorial) {
            findViewById(R.id.flToolbar).setVisibility(View.GONE);
            findViewById(R.id.txtIAgree).setVisibility(View.VISIBLE);
            findViewById(R.id.txtIAgree).setOnClickListener(this);
        }

    }


    private void getIntentVales() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            isTutorial = intent.getBooleanExtra("isTutorial", false);

        }
    }

    @Override
    public void onClick(View view) {
        // Tells the two clickable views apart by comparing identity with the views looked up by
        // id.
        if (view == findViewById(R.id.ivBack)) {
            playSound();
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else if (view == findViewById(R.id.txtIAgree)) {
            showAgreeDialog();
        }
    }

    public void showAgreeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.terms_string));
        builder.setCancelable(false);
        // Declining only closes the dialog and leaves the user on the terms page.
        builder.setNegativeButton("Do not Agree", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("Agree", (dialog, which) -> {
            dialog.dismiss();
            playSound();
            finish();
            // Once this is saved, SplashActivity's redirectPage skips the terms page and goes to
            // the camera screen on later launches.
            Pref.setValue("PREF_QUICK_TUTORIAL_TERMS_", true);
            startActivity(new Intent(WebActivity.this, TutorialActivity.class)
                    .putExtra("isTutorial", true));
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });
        builder.show();
    }
    @Override
    public void onBackPressed() {
        // In tutorial mode back does nothing, so the user has to agree to go on.
        if (!isTutorial) {
            moveToBack(this);
        }
    }
    public static class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true after loading the URL here keeps every link inside this WebView instead
         * of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }
}
