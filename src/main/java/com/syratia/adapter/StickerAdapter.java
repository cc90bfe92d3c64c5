/*
 * Shows stickers in row_sticker rows, loading each image with Glide from the URI string in the
 * DataItem's getGenre, with the lock icon always hidden. It also keeps a selected position that
 * callers read and write through getPosition and setPositon.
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

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {
    private Context context;
    /**
     * Selected index, starting at 0 and changed only by setPositon. Binding never reads it, so
     * changing it redraws nothing.
     */
    private int mPos = 0;
    private List<DataItem> stickerList;
    private int type = 0;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvSticker;
        public ImageView mIvlock;

        public MyViewHolder(View view) {
            super(view);
            this.mIvSticker = (ImageView) view.findViewById(R.id.iv_sticker);
            this.mIvlock = (ImageView) view.findViewById(R.id.iv_lock);
        }
    }

    public StickerAdapter(Context mcontext, List<DataItem> stickerList) {
        this.context = mcontext;
        this.stickerList = stickerList;
    }

    public int getPosition() {
        return this.mPos;
    }

    public void setPositon(int position) {
        this.mPos = position;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        Glide.with(this.context).load(Uri.parse(this.stickerList.get(position).getGenre())).into(holder.mIvSticker);
        // Hidden on every bind, so no sticker in this list is shown locked whatever the
        // PurchaseVariable flags say, and recycled rows stay consistent.
        holder.mIvlock.setVisibility(View.INVISIBLE);
    }

    public int getItemCount() {
        return this.stickerList.size();
    }
}
