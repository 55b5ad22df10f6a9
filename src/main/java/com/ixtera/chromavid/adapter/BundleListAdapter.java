/*
 * Lists purchasable bundles, each row showing name, price, purchase state and a nested four-column
 * grid of that bundle's images served by a BundleDetailAdapter. The chosen image is tracked by
 * selectedBundleId plus the static mSelectedItem, which the nested adapters also read and write.
 * Choosing an image records both values, rebinds every row so one check mark shows, and passes
 * that image's file path to the item listener. Tapping the buy label passes the whole bundle to
 * the bundle listener.
 */
package com.ixtera.chromavid.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.R;
import com.ixtera.chromavid.restclient.model.BundleList;
import com.ixtera.chromavid.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BundleListAdapter extends RecyclerView.Adapter<BundleListAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtBundleName, txtByBundle, txtBundlePrice;
        ImageView imgPurchase;
        RecyclerView rv_bundleDetail;

        public MyViewHolder(View view) {
            super(view);
            txtBundleName = (TextView) view.findViewById(R.id.txtBundleName);
            txtByBundle = (TextView) view.findViewById(R.id.txtByBundle);
            txtBundlePrice = (TextView) view.findViewById(R.id.txtBundlePrice);
            imgPurchase = (ImageView) view.findViewById(R.id.imgPurchase);

            rv_bundleDetail = (RecyclerView) view.findViewById(R.id.rv_bundleDetail);
            // Uses the adapter's context; the grid manager below disables vertical scrolling so
            // the nested grid does not scroll inside the outer list.
            rv_bundleDetail.setLayoutManager(new CustomeGridLayout(context, 4));

        }
    }

    public class CustomeGridLayout extends GridLayoutManager {
        public CustomeGridLayout(Context context, int spanCount) {
            super(context, spanCount);
        }

        // it will always pass false to RecyclerView.canScrollVertically()
        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    Context context;
    private List<BundleList.Response> bundleLists;
    private ItemClickListener clickListener;
    private BundleDetailAdapter bundleDetailAdapter;
    /**
     * Id of the bundle holding the chosen image; 0 until an image is picked.
     */
    public int selectedBundleId = 0;
    private BundleClickListener bundleClickListener;
    /**
     * Static, so one value is shared by every instance of this adapter and every
     * BundleDetailAdapter; -1 means no image is chosen.
     */
    public static int mSelectedItem = -1;


    public BundleListAdapter(Context context, ItemClickListener clickListener, BundleClickListener bundleclickListener) {
        this.context = context;
        this.bundleLists = new ArrayList<>();
        this.clickListener = clickListener;
        this.bundleClickListener = bundleclickListener;
    }

    public void clearAll() {
        bundleLists.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<BundleList.Response> results) {
        // An empty list changes nothing and skips the refresh.
        if (results.size() > 0) {
            bundleLists.addAll(results);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_bundlelist, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final BundleList.Response response = bundleLists.get(position);

        Log.d("Response", response.getPrice().toString());
        holder.txtBundleName.setText(response.getName());
        holder.txtBundlePrice.setText("$" + response.getPrice());
        // Purchased bundles hide the buy label and show the purchased icon instead.
        holder.txtByBundle.setVisibility(response.getHasPurchased() ? View.GONE : View.VISIBLE);
        holder.imgPurchase.setVisibility(response.getHasPurchased() ? View.VISIBLE : View.GONE);

        // A new detail adapter is built on each bind with the current selectedBundleId and the
        // bundle's purchased flag as its unlock state, so only purchased bundles allow an image to
        // be picked.
        bundleDetailAdapter = new BundleDetailAdapter(context, selectedBundleId, response.getHasPurchased(), response.getBundleDetail(), new BundleDetailAdapter.ItemClickListener() {
            @Override
            public void onClick(int BundleId, int Position) {

                selectedBundleId = BundleId;
                mSelectedItem = Position;
                // The full refresh rebinds every row and its nested grid, so the check mark leaves
                // the previously chosen tile in any other bundle.
                notifyDataSetChanged();

                if (clickListener != null) {
                    clickListener.onClick(getImagePath());
                }
            }
        });

        holder.txtByBundle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bundleClickListener != null && response != null) {
                    bundleClickListener.onClick(response);
                }else {
                    AppUtils.logD(":::::response null BundleListAdapter:::::");
                }
            }
        });
        holder.rv_bundleDetail.setAdapter(bundleDetailAdapter);
    }

    public String getImagePath() {
        for (BundleList.Response response : bundleLists) {
            // Returns the path of the image at mSelectedItem inside the first bundle whose ID
            // matches selectedBundleId, or an empty string when no bundle matches.
            if (response.getID().intValue() == selectedBundleId) {
                return response.getBundleDetail().get(mSelectedItem).getFilePath();
            }
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return bundleLists.size();
    }

    public interface ItemClickListener {
        void onClick(String selectedPath);
    }

    public interface BundleClickListener {
        void onClick(BundleList.Response response);
    }
}
