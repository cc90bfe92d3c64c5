/*
 * Shows each filter as a row with its thumbnail and title, and marks rows past the free limit with
 * a lock until filters are bought. RecyclerView asks onCreateViewHolder for a row view, and then
 * onBindViewHolder fills it from the DataItem at that position. The holder looks up its three
 * child views once, so binding needs no lookups.
 */
package com.syratia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syratia.R;
import com.syratia.model.DataItem;
import com.syratia.utils.PurchaseVariable;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {
    private Context context;
    private List<DataItem> filterList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIvFilter;
        public ImageView mIvlock;
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            this.mIvFilter = (ImageView) view.findViewById(R.id.image);
            this.title = (TextView) view.findViewById(R.id.text);
            this.mIvlock = (ImageView) view.findViewById(R.id.iv_lock);
        }
    }

    public FilterAdapter(Context mcontext, List<DataItem> filterList) {
        this.context = mcontext;
        this.filterList = filterList;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.mIvFilter.setImageBitmap(this.filterList.get(position).getBitmap());
        holder.title.setText(this.filterList.get(position).getTitle());
        // With mFilterLimit at 3, rows 0 to 2 never show the lock, and row 3 onward shows it while
        // filter_iap is false. The else branch is needed because holders are reused, so a row
        // would otherwise keep a lock set by an earlier binding.
        if (position >= PurchaseVariable.mFilterLimit && !PurchaseVariable.filter_iap) {
            holder.mIvlock.setVisibility(View.VISIBLE);
        } else {
            holder.mIvlock.setVisibility(View.INVISIBLE);
        }
    }

    public int getItemCount() {
        return this.filterList.size();
    }
}
