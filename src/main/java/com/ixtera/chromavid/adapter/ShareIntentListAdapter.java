/*
 * Lists resolved share targets as rows of app label and icon, and hands the tapped entry back
 * through ItemClickListener. Every element of the array must be a ResolveInfo, because binding
 * casts each one. The label and icon are loaded from the stored context's package manager each
 * time a row is bound.
 */
package com.ixtera.chromavid.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtera.chromavid.R;

public class ShareIntentListAdapter extends RecyclerView.Adapter<ShareIntentListAdapter.MyViewHolder> {


    /**
     * The caller's array backs the list directly, so getItemCount and getItem follow its length
     * and contents.
     */
    private Object[] objects;
    Context context;
    private ItemClickListener clickListener;

    public ShareIntentListAdapter(Context context, Object[] objects, ItemClickListener clickListener) {
        this.context = context;
        this.objects = objects;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_share_intent, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.txtAppName.setText(getTitleFromObject(objects[position]));
        holder.imgIcon.setImageDrawable(((ResolveInfo) objects[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));

        // Only the icon is clickable. The listener reports the item at the position captured when
        // this row was bound.
        holder.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(getItem(position));
            }
        });
    }

    public Object getItem(int position) {
        return objects[position];
    }

    @Override
    public int getItemCount() {
        return objects.length;
    }

    /**
     * Casts to ResolveInfo and returns the owning application's label, not the activity's own
     * label.
     */
    public String getTitleFromObject(Object object) {
        return ((ResolveInfo) object).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView imgIcon;
        TextView txtAppName;

        public MyViewHolder(View v) {
            super(v);

            imgIcon = (ImageView) v.findViewById(R.id.imgIcon);
            txtAppName = (TextView) v.findViewById(R.id.txtAppName);
        }
    }

    public interface ItemClickListener {
        void onClick(Object object);

    }
}
