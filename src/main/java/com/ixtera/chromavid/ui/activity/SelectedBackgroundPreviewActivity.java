/*
 * Loads the FilePath received under PATH_MODEL into the preview with Glide, taking a drawable id
 * or a file path by pathType. On confirm the same background goes back to the caller, and on
 * cancel the caller gets no result.
 */
package com.ixtera.chromavid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.ixtera.chromavid.utils.AppConst;

/**
 * Shows the chosen background (type 2: a drawable, types 1, 3, 4: a file). Confirm returns it as
 * RESULT_OK under PATH_MODEL; cancel just closes.
 */
public class SelectedBackgroundPreviewActivity extends BaseActivity {

    private ImageView ivPreview;
    private FilePath filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_background_preview);

        ivPreview = findViewById(R.id.ivPreview);
        // The caller must put a FilePath under PATH_MODEL; without one, filePath is null and the
        // pathType check throws.
        filePath = (FilePath) getIntent().getSerializableExtra(AppConst.PATH_MODEL);

        if (filePath.pathType == 2) {
            // Boxed to Integer so Glide loads it as a resource id.
            Glide.with(this).load(Integer.valueOf(filePath.res_path)).into(ivPreview);
        } else {
            // Types 1, 3 and 4, and any other value, read storage_path.
            Glide.with(this).load(filePath.storage_path).into(ivPreview);
        }

        findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            playSound();
            // The caller gets back the background it sent, unchanged.
            setResult(RESULT_OK, new Intent().putExtra(AppConst.PATH_MODEL, filePath));
            finish();
            // Runs after finish so that the closing uses the fade.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        });

        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            playSound();
            moveToBack(this);
        });
    }
}
