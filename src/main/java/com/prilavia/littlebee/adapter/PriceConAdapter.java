/*
 * Shows a list of PriceConModel entries as single-line rows from single_text_item. Each row
 * displays the entry's plateNumber, and the view is reused through a PriceConViewHolder. The list
 * is fixed at construction.
 */
package com.prilavia.littlebee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.PriceConModel;

import java.util.List;

/**
 * 小哥跟单价格体系列表
 */
public class PriceConAdapter extends BaseAdapter {
    private List<PriceConModel> priceConList;
    private Context context;

    /**
     * The list is kept by reference and is never reassigned afterwards, so updates must change
     * that same list and then notify the adapter.
     */
    public PriceConAdapter(Context context, List<PriceConModel> priceConList) {
        this.context = context;
        this.priceConList = priceConList;
    }

    @Override
    public int getCount() {
        return priceConList.size();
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
        PriceConViewHolder viewHolder;
        final PriceConModel model = priceConList.get(position);
        if (null == convertView) {
            viewHolder = new PriceConViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.single_text_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PriceConViewHolder) convertView.getTag();
        }

        // Only plateNumber is shown; the model's other fields are not used by this adapter.
        viewHolder.title.setText(model.plateNumber);
        return convertView;
    }

    static class PriceConViewHolder {

        public TextView title;
    }
}
