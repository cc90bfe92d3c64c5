/*
 * Binds a list of DataItem entries to colour swatches, one row_color row each, painting each row's
 * view with the colour parsed from that item's title.
 */
package com.syratia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syratia.R;
import com.syratia.model.DataItem;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.MyViewHolder> {
    private Context context;
    private List<DataItem> mColorList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView llBg;
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            this.llBg = (TextView) view.findViewById(R.id.ll_bg);
        }
    }

    public ColorAdapter(Context mcontext, List<DataItem> colorList) {
        this.context = mcontext;
        this.mColorList = colorList;
    }

    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_color, parent, false));
    }

    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // getTitle must return a string that Color.parseColor accepts, such as #RRGGBB or
        // #AARRGGBB; any other value throws IllegalArgumentException while binding.
        holder.llBg.setBackgroundColor(Color.parseColor(this.mColorList.get(position).getTitle()));
    }

    public int getItemCount() {
        return this.mColorList.size();
    }
}
