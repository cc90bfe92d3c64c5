/*
 * Lists fonts from the assets font folder, one row_fontlist row per DataItem, and previews each
 * font in its own typeface. A lock icon appears on fonts past PurchaseVariable.mFontLimit while
 * font_iap is false, and that flag is set by ShareActivity's billing query.
 */
package com.syratia.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syratia.R;
import com.syratia.model.DataItem;
import com.syratia.utils.PurchaseVariable;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.MyViewHolder> {
    private Context context;
    private List<DataItem> fontList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout lock;
        public ImageView mIvlock;
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.font1);
            this.mIvlock = (ImageView) view.findViewById(R.id.iv_lock);
        }
    }

    public FontAdapter(Context mcontext, List<DataItem> fontList) {
        this.context = mcontext;
        this.fontList = fontList;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_fontlist, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        // getGenre holds the font's file name under assets/font. A new Typeface is loaded from
        // assets on every bind.
        Typeface custom_font = Typeface.createFromAsset(this.context.getAssets(), "font/" + this.fontList.get(position).getGenre());
        holder.title.setTypeface(custom_font);
        // The lock is hidden below mFontLimit whatever font_iap is, and at or above the limit it
        // is shown only while font_iap is false. Every branch sets the visibility, so a recycled
        // row never keeps a lock from an earlier position. For example, with mFontLimit 5 and no
        // purchase, position 4 shows no lock and position 5 shows one.
        if (position < PurchaseVariable.mFontLimit) {
            if (PurchaseVariable.font_iap) {
                holder.mIvlock.setVisibility(View.INVISIBLE);
                return;
            } else {
                holder.mIvlock.setVisibility(View.INVISIBLE);
                return;
            }
        } else if (PurchaseVariable.font_iap) {
            holder.mIvlock.setVisibility(View.INVISIBLE);
        } else {
            holder.mIvlock.setVisibility(View.VISIBLE);
        }
    }

    public int getItemCount() {
        return this.fontList.size();
    }
}
