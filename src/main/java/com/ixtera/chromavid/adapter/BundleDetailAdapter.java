/*
 * Binds one bundle's images into a grid of tiles, each showing a thumbnail, a check mark for the
 * chosen image and a lock overlay when the bundle is not unlocked. Selection is shared with
 * BundleListAdapter through its static mSelectedItem, which holds an image position. A tile is
 * checked only when its bundle id matches selectedBundleId and its position matches that static
 * index. Taps on an unlocked bundle write the static index and report the bundle id and position
 * to the listener.
 */
package com.ixtera.chromavid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.BundleList;
import com.ixtera.chromavid.utils.AppUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class BundleDetailAdapter extends RecyclerView.Adapter<BundleDetailAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCheck, ivPhoto,imgUnlock;

        public MyViewHolder(View view) {
            super(view);
            ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
            imgUnlock=(ImageView) view.findViewById(R.id.imgUnlock);
            // Reads the outer adapter's isUnlock field, so the overlay follows the value passed to
            // the constructor of the adapter that created this holder.
            imgUnlock.setVisibility(isUnlock ? View.GONE : View.VISIBLE);
        }
    }

    private Context context;
    private List<BundleList.BundleDetail> bundleDetailList;
    private ItemClickListener clickListener;
    private int selectedBundleId;
    private boolean isUnlock;

    public BundleDetailAdapter(Context context, int selectedBundleId, boolean isUnlock, List<BundleList.BundleDetail> bundleDetailList, ItemClickListener clickListener) {
        this.context = context;
        this.bundleDetailList = bundleDetailList;
        this.clickListener = clickListener;
        this.selectedBundleId = selectedBundleId;
        this.isUnlock = isUnlock;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_data, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final BundleList.BundleDetail bundleDetail = bundleDetailList.get(position);

        // Online, the remote thumbnail is loaded; offline, a locally stored copy of the file is
        // preferred, falling back to the thumbnail path, which then has no placeholder.
        if (AppUtils.isOnline(context)) {
            Glide.with(context).load(bundleDetail.getThumbPath()).
                    placeholder(R.drawable.default_error).into(holder.ivPhoto);
        } else {
            File downloadedFile = AppUtils.getFileFromStorage(context, bundleDetail.getFilePath());
            if (downloadedFile.exists()) {
                Glide.with(context).load(downloadedFile.getAbsolutePath()).
                        placeholder(R.drawable.default_error).into(holder.ivPhoto);
            } else {
                Glide.with(context).load(bundleDetail.getThumbPath()).into(holder.ivPhoto);
            }
        }

        // Both checks are needed because the static index is only a position; e.g. with
        // selectedBundleId 3 and mSelectedItem 1, tile 1 of bundle 3 is checked while tile 1 of
        // every other bundle is not.
        if (selectedBundleId == bundleDetail.getBundleID() && position == BundleListAdapter.mSelectedItem) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.INVISIBLE);
        }

        holder.ivCheck.setTag(position);

        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a locked bundle, or with no listener, do nothing.
                if (isUnlock && clickListener != null) {
                    BundleListAdapter.mSelectedItem = position;
                    clickListener.onClick(bundleDetail.getBundleID(), position);
                }
            }
        });
    }

    public BundleList.BundleDetail getItem(int position) {
        return bundleDetailList.get(position);
    }

    @Override
    public int getItemCount() {
        return bundleDetailList.size();
    }

    public interface ItemClickListener {
        void onClick(int bundleId, int position);
    }
}
