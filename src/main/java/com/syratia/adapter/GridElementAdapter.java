/*
 * Shows stickers in a grid, one grid_element cell per DataItem, loading each image with Glide from
 * the URI string in getGenre. A lock overlays cells at or past PurchaseVariable.mStickerLimit
 * unless sticker_iap is set.
 */
package com.syratia.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syratia.R;
import com.syratia.model.DataItem;
import com.syratia.utils.PurchaseVariable;

import java.util.List;

public class GridElementAdapter extends RecyclerView.Adapter<GridElementAdapter.MyViewHolder> {
    private Context context;
    private int mPos = 0;
    private List<DataItem> stickerList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvSticker;
        public ImageView mIvlock;

        public MyViewHolder(View view) {
            super(view);
            this.mIvSticker = (ImageView) view.findViewById(R.id.iv_sticker);
            this.mIvlock = (ImageView) view.findViewById(R.id.iv_lock);
        }
    }

    public GridElementAdapter(Context mcontext, List<DataItem> stickerList) {
        this.context = mcontext;
        this.stickerList = stickerList;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_element, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Glide loads asynchronously into the recycled ImageView and replaces any earlier request
        // for that view, so fast scrolling does not leave a stale sticker in the cell.
        Glide.with(this.context).load(Uri.parse(this.stickerList.get(position).getGenre())).into(holder.mIvSticker);
        // Every branch sets the visibility, so a recycled cell never keeps an old lock. For
        // example, with mStickerLimit 10 and sticker_iap false, position 9 has no lock and
        // position 10 has one; once sticker_iap is true, set directly or through the all-products
        // purchase, no cell shows a lock.
        if (position < PurchaseVariable.mStickerLimit) {
            if (PurchaseVariable.sticker_iap) {
                holder.mIvlock.setVisibility(View.INVISIBLE);
                return;
            } else {
                holder.mIvlock.setVisibility(View.INVISIBLE);
                return;
            }
        } else if (PurchaseVariable.sticker_iap) {
            holder.mIvlock.setVisibility(View.INVISIBLE);
        } else {
            holder.mIvlock.setVisibility(View.VISIBLE);
        }
    }

    public int getItemCount() {
        return this.stickerList.size();
    }
}
