/*
 * Shows a list of bundles, each row holding a nested four-column photo grid driven by a
 * SpecialDetailAdapter. A tap in any grid records the bundle ID and photo position, then rebinds
 * every row so the check marks move. It then looks up the chosen photo's file path and passes it
 * to ItemClickListener. The selection lives in selectedBundleId and the static mSelectedItem, so
 * clearAll does not reset it, and the static part is shared by every instance.
 */
package com.ixtera.chromavid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.SpecialList;

import java.util.ArrayList;
import java.util.List;

public class SpecialListAdapter extends RecyclerView.Adapter<SpecialListAdapter.MyViewHolder> {


    /**
     * Index of the selected photo within the selected bundle's photo list. It starts at -1 before
     * any tap.
     */
    public static int mSelectedItem = -1;
    private List<SpecialList.Response> specialLists;
    Context context;
    private ItemClickListener clickListener;
    private SpecialDetailAdapter specialDetailAdapter;
    public int selectedBundleId = 0;

    public SpecialListAdapter(Context context, ItemClickListener clickListener) {
        this.context = context;
        this.specialLists = new ArrayList<>();
        this.clickListener = clickListener;
    }


    public void clearAll() {
        specialLists.clear();
        notifyDataSetChanged();
    }

    /**
     * An empty list is ignored without a refresh. Otherwise items are appended after the existing
     * ones, so clearAll must come first to replace them.
     */
    public void addAll(List<SpecialList.Response> specialLists){
        if(specialLists.size() > 0) {
            this.specialLists.addAll(specialLists);
            notifyDataSetChanged();
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bundlelist, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final SpecialList.Response response = specialLists.get(position);
        holder.txtBundleName.setText(response.getName());
        holder.txtBundlePrice.setVisibility(View.GONE);
        holder.txtByBundle.setVisibility(View.GONE);
        holder.imgPurchase.setVisibility(View.GONE);

        // A new inner adapter is built on every bind so it picks up the current selectedBundleId.
        // The field keeps only the most recently bound one.
        specialDetailAdapter = new SpecialDetailAdapter(context, selectedBundleId, response.getCorporatePhotoList(), new SpecialDetailAdapter.ItemClickListener() {
            @Override
            public void onClick(int bundleId, int position) {
                selectedBundleId = bundleId;
                mSelectedItem = position;
                // Rebinding all rows rebuilds every inner adapter with the new bundle ID, which is
                // how the previous check mark disappears.
                SpecialListAdapter.this.notifyDataSetChanged();
                if (clickListener != null) {
                    clickListener.onClick(getImagePath());
                }
            }
        });
        holder.rv_bundleDetail.setAdapter(specialDetailAdapter);
        // The last row gets 100 pixels of bottom padding on its grid. Other rows are reset to zero
        // because holders are recycled.
        if (position == specialLists.size() - 1) {
            holder.rv_bundleDetail.setPadding(0, 0, 0, 100);
        } else {
            holder.rv_bundleDetail.setPadding(0, 0, 0, 0);
        }

    }

    /**
     * Finds the first bundle whose ID equals selectedBundleId and returns the file path of the
     * photo at mSelectedItem. Returns an empty string when no bundle matches.
     */
    public String getImagePath() {
        for (SpecialList.Response response : specialLists) {
            if (response.getID() == selectedBundleId) {
                return response.getCorporatePhotoList().get(mSelectedItem).getFilePath();
            }

        }
        return "";
    }

    @Override
    public int getItemCount() {
        return specialLists.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtBundleName, txtByBundle, txtBundlePrice;
        RecyclerView rv_bundleDetail;
        ImageView imgPurchase;

        public MyViewHolder(View v) {
            super(v);

            txtBundleName = (TextView) v.findViewById(R.id.txtBundleName);
            txtByBundle = (TextView) v.findViewById(R.id.txtByBundle);
            txtBundlePrice = (TextView) v.findViewById(R.id.txtBundlePrice);
            imgPurchase = (ImageView) v.findViewById(R.id.imgPurchase);

            rv_bundleDetail = (RecyclerView) v.findViewById(R.id.rv_bundleDetail);
            rv_bundleDetail.setLayoutManager(new CustomeGridLayout(context, 4));

        }
    }

    public interface ItemClickListener {
        void onClick(String imagePath);
    }


    public class CustomeGridLayout extends GridLayoutManager {
        public CustomeGridLayout(Context context, int spancount) {
            super(context, spancount);
        }

        /**
         * With vertical scrolling off, the nested grid does not scroll on its own and scrolling is
         * left to the outer list.
         */
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }
}
