/*
 * Displays supplier price items in the shared single_text_item layout. Each row's one TextView
 * carries two lines: the supplierName, then "￥" followed by realAmount as formatted by
 * FormatUtil.formatCents. The list is given at construction, and rows are recycled through a
 * PriceConItemViewHolder.
 */
package com.prilavia.littlebee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.FormatUtil;
import com.prilavia.littlebee.model.PriceConItemModel;

import java.util.List;

/**
 * 小哥跟单价格体系项目
 */
public class PriceConItemAdapter extends BaseAdapter {
    private List<PriceConItemModel> priceConItems;
    private Context context;

    /**
     * The same list reference is used for the adapter's whole life; change it in place and notify
     * to update.
     */
    public PriceConItemAdapter(Context context, List<PriceConItemModel> priceConItems) {
        this.context = context;
        this.priceConItems = priceConItems;
    }

    @Override
    public int getCount() {
        return priceConItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PriceConItemViewHolder viewHolder;
        final PriceConItemModel model = priceConItems.get(position);
        if (convertView == null) {
            viewHolder = new PriceConItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.single_text_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PriceConItemViewHolder) convertView.getTag();
        }
        // For supplierName "X", the text is "X", a newline, then "￥" plus formatCents(realAmount).
        // The line break needs a TextView that allows more than one line.
        viewHolder.title.setText(model.supplierName + "\n￥" + FormatUtil.formatCents(model.realAmount));
        return convertView;
    }

    static class PriceConItemViewHolder {

        public TextView title;
    }
}
