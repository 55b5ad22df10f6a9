/*
 * Shows a grid of photo thumbnails for one bundle, marks the selected photo with a check icon, and
 * reports taps with the photo's corporate ID and position. When online, images load from the thumb
 * path; otherwise a local copy is used if one exists. Selection is split in two: the bundle ID is
 * fixed at construction, and the selected position is read from and written to the static
 * BundleListAdapter.mSelectedItem. The check mark therefore only moves when rows are bound again.
 */
package com.ixtera.chromavid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.SpecialList;
import com.ixtera.chromavid.utils.AppUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class SpecialDetailAdapter extends RecyclerView.Adapter<SpecialDetailAdapter.MyViewHolder> {


    private List<SpecialList.CorporatePhotoList> corporatePhotoLists;
    private Context context;
    private ItemClickListener clickListener;
    /**
     * Corporate ID of the bundle holding the current selection. Photos from any other ID never
     * show the check mark.
     */
    private int selectedBundleId;

    public SpecialDetailAdapter(Context context, int selectedBundleId, List<SpecialList.CorporatePhotoList> corporatePhotoLists, ItemClickListener clickListener) {
        this.context = context;
        this.corporatePhotoLists = corporatePhotoLists;
        this.clickListener = clickListener;
        this.selectedBundleId = selectedBundleId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_data, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final SpecialList.CorporatePhotoList photos = corporatePhotoLists.get(position);
        if (AppUtils.isOnline(context)) {
            Glide.with(context)
                    .load(photos.getThumbPath()).placeholder(R.drawable.default_error)
                    .into(holder.ivPhoto);
        } else {
            // Offline, the stored file path is resolved against local storage. If that file is
            // missing, the thumb path is tried anyway, with no placeholder.
            if(AppUtils.getFileFromStorage(context, photos.getFilePath()).exists()){
                Glide.with(context)
                        .load(AppUtils.getFileFromStorage(context,photos.getFilePath()).getAbsolutePath()).placeholder(R.drawable.default_error)
                        .into(holder.ivPhoto);
            }else {
                Glide.with(context)
                        .load(photos.getThumbPath())
                        .into(holder.ivPhoto);
            }
        }
        // Both checks are needed because positions repeat across bundles. Position 2 in bundle 5
        // and position 2 in bundle 7 share the same static index, and only the bundle ID tells
        // them apart.
        if (selectedBundleId == photos.getCorporateID()) {
            if (position == BundleListAdapter.mSelectedItem) {
                holder.ivCheck.setVisibility(View.VISIBLE);
            } else {
                holder.ivCheck.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.ivCheck.setVisibility(View.INVISIBLE);
        }
        holder.ivCheck.setTag(position);

        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the tap is ignored entirely, and the shared selected position
                // is left unchanged.
                if (clickListener != null) {
                    BundleListAdapter.mSelectedItem=position;
                    clickListener.onClick(photos.getCorporateID(), position);
                }
            }
        });
    }

    public SpecialList.CorporatePhotoList getItem(int position) {
        return corporatePhotoLists.get(position);
    }

    @Override
    public int getItemCount() {
        return corporatePhotoLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPhoto, ivCheck, imgUnlock;

        public MyViewHolder(View v) {
            super(v);
            ivCheck = (ImageView) v.findViewById(R.id.ivCheck);
            ivPhoto = (ImageView) v.findViewById(R.id.ivPhoto);
            imgUnlock = (ImageView) v.findViewById(R.id.imgUnlock);
            // The unlock icon from the shared row layout is always hidden in this adapter.
            imgUnlock.setVisibility(View.GONE);
        }
    }

    public interface ItemClickListener {
        void onClick(int bundleId, int position);
    }
}
