/*
 * Supplies the keys of an on-screen keyboard grid. It receives its Carboard list at construction
 * and renders each key as one TextView, reused through a CarboardViewHolder. A key with isSelected
 * set is drawn white on the keyboard_bg_yellow background; any other key is drawn black on
 * keyboard_item_bg.
 */
package com.prilavia.littlebee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.Carboard;

import java.util.List;

/**
 * 键盘
 */
public class CarboardAdapter extends BaseAdapter {
    private List<Carboard> carboards;
    private Context context;

    /**
     * The list is held by reference, so a caller can toggle isSelected on its items and redraw
     * without passing the list in again.
     */
    public CarboardAdapter(Context context, List<Carboard> carboards) {
        this.context = context;
        this.carboards = carboards;
    }

    @Override
    public int getCount() {
        return carboards.size();
    }

    @Override
    public Object getItem(int position) {
        return carboards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarboardViewHolder viewHolder = null;
        final Carboard model = carboards.get(position);
        if (convertView == null) {
            viewHolder = new CarboardViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.weex_carboard_item, null);
            viewHolder.keyName = (TextView) convertView
                    .findViewById(R.id.tv_carboard);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CarboardViewHolder) convertView.getTag();
        }
        viewHolder.keyName.setText(model.keyName);
        // Both branches set text color and background together, so a recycled key cell never
        // carries over the selected look of another key.
        if (model.isSelected) {
            viewHolder.keyName.setTextColor(Color.WHITE);
            viewHolder.keyName.setBackground(context.getResources().getDrawable(
                    R.drawable.keyboard_bg_yellow));
        } else {
            viewHolder.keyName.setTextColor(Color.BLACK);
            viewHolder.keyName.setBackground(context.getResources().getDrawable(
                    R.drawable.keyboard_item_bg));
        }
        return convertView;
    }

    static class CarboardViewHolder {

        public TextView keyName;

    }
}
