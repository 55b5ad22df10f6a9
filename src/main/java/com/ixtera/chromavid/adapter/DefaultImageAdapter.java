/*
 * Shows a grid of built-in images with a check mark on the single tapped tile. Tapping a tile
 * stores its position in mSelectedItem, reports it to the listener and refreshes the grid so only
 * that tile stays checked. Taps are ignored until setClickListener supplies a listener.
 */
package com.ixtera.chromavid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.FilePath;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DefaultImageAdapter extends RecyclerView.Adapter<DefaultImageAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCheck, ivPhoto;

        public MyViewHolder(View view) {
            super(view);
            ivCheck = (ImageView) view.findViewById(R.id.ivCheck);
            ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        }
    }

    Context context;
    private List<FilePath> resultsList;
    private ItemClickListener clickListener;

    public DefaultImageAdapter(Context context) {
        this.context = context;
        this.resultsList = new ArrayList<>();

    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addAll(List<FilePath> results) {
        // An empty list leaves the grid untouched.
        if(results.size() > 0){
            resultsList.addAll(results);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_data, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final FilePath result = resultsList.get(position);

        // res_path is turned into an Integer, which Glide loads as an Android resource id rather
        // than as a URL or file path.
        Glide.with(context).load(Integer.valueOf(result.res_path)).into(holder.ivPhoto);

        if(position == mSelectedItem) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.INVISIBLE);
        }

        holder.ivCheck.setTag(position);

        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    mSelectedItem = position;
                    clickListener.onClick(position);
                    // Rebinding every tile clears the check mark from the previously tapped
                    // position.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public FilePath getItem(int position) {
        return resultsList.get(position);
    }

    @Override
    public int getItemCount() {
        return resultsList.size();
    }

    public interface ItemClickListener {
        void onClick(int position);
    }

    /**
     * Per-instance position of the checked tile, -1 before any tap; unlike
     * BundleListAdapter.mSelectedItem it is not static, so it is not shared with other adapters.
     */
    public int mSelectedItem = -1;
}
