/*
 * Stand-in for me.nereo.multi_image_selector.MultiImageSelectorFragment (the "MultiImageSelector"
 * library), which no registry serves. Only what the app uses: the arguments "max_select_count",
 * "select_count_mode" (0 single, 1 multi), "show_camera" and "default_result" (paths selected at
 * start), a grid of the phone's images from MediaStore, and the host's Callback (the parent
 * fragment or, as in the app, the activity). Single mode reports each tap with
 * onSingleImageSelected; multi mode toggles the tapped image (onImageSelected / onImageUnselected),
 * unselecting the oldest one when the maximum is reached. The camera tile, when shown, takes a
 * picture into the app's files dir and reports it with onCameraShot.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelectorFragment extends Fragment {

    private static final int MODE_SINGLE = 0;
    private static final int REQUEST_CAMERA = 100;
    private static final int COLUMNS = 3;

    private Callback mCallback;
    private int mMaxCount;
    private int mMode;
    private boolean mShowCamera;
    private final ArrayList<String> mSelected = new ArrayList<>();
    private final List<String> mImages = new ArrayList<>();
    private ImageAdapter mAdapter;
    private File mCameraFile;

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof Callback) {
            mCallback = (Callback) getParentFragment();
        } else if (context instanceof Callback) {
            mCallback = (Callback) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mMaxCount = args.getInt("max_select_count", 9);
        mMode = args.getInt("select_count_mode", 1);
        mShowCamera = args.getBoolean("show_camera", true);
        mSelected.clear();
        if (args.getStringArrayList("default_result") != null) {
            mSelected.addAll(args.getStringArrayList("default_result"));
        }

        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        mAdapter = new ImageAdapter();
        grid.setAdapter(mAdapter);
        loadImages(inflater.getContext().getApplicationContext());
        return grid;
    }

    /** Reads the image paths, newest first, off the main thread and shows them on it. */
    private void loadImages(final Context context) {
        new Thread(() -> {
            final List<String> paths = new ArrayList<>();
            String[] projection = {MediaStore.Images.Media.DATA};
            try (Cursor cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC")) {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        if (path != null && new File(path).exists()) {
                            paths.add(path);
                        }
                    }
                }
            } catch (SecurityException e) {
                // No storage permission: the grid stays empty.
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                mImages.clear();
                mImages.addAll(paths);
                mAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    private void onImageClick(String path) {
        if (mMode == MODE_SINGLE) {
            if (mCallback != null) mCallback.onSingleImageSelected(path);
            return;
        }
        if (mSelected.remove(path)) {
            if (mCallback != null) mCallback.onImageUnselected(path);
        } else {
            if (mSelected.size() >= mMaxCount && !mSelected.isEmpty()) {
                String oldest = mSelected.remove(0);
                if (mCallback != null) mCallback.onImageUnselected(oldest);
            }
            mSelected.add(path);
            if (mCallback != null) mCallback.onImageSelected(path);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void openCamera() {
        Context context = requireContext();
        File dir = new File(context.getFilesDir(), "camera");
        dir.mkdirs();
        mCameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && mCameraFile != null) {
            if (resultCode == Activity.RESULT_OK && mCallback != null) {
                mCallback.onCameraShot(mCameraFile);
            } else if (resultCode != Activity.RESULT_OK) {
                mCameraFile.delete();
            }
        }
    }

    /** A square grid cell. */
    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int offset() {
            return mShowCamera ? 1 : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SquareImageView view = new SquareImageView(parent.getContext());
            int pad = Math.round(2 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView view = (ImageView) holder.itemView;
            if (mShowCamera && position == 0) {
                Glide.with(view).clear(view);
                view.setScaleType(ImageView.ScaleType.CENTER);
                view.setAlpha(1f);
                view.setImageResource(android.R.drawable.ic_menu_camera);
                view.setBackgroundColor(Color.DKGRAY);
                view.setOnClickListener(v -> openCamera());
                return;
            }
            final String path = mImages.get(position - offset());
            boolean selected = mSelected.contains(path);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundColor(selected ? Color.GREEN : Color.TRANSPARENT);
            view.setAlpha(selected ? 0.7f : 1f);
            Glide.with(view).load(new File(path)).into(view);
            view.setOnClickListener(v -> onImageClick(path));
        }

        @Override
        public int getItemCount() {
            return mImages.size() + offset();
        }
    }
}
