/*
 * Lists redeemed coupon codes as ListView rows showing the coupon name, the time at second
 * precision, and the coupon value. setExchanges supplies the data, and getView recycles rows
 * through an ExchangeViewHolder kept as the tag.
 */
package com.prilavia.littlebee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.DateUtil;
import com.prilavia.littlebee.util.FormatUtil;
import com.prilavia.littlebee.model.ExchangeModel;

import java.util.List;

/**
 * 兑换码
 */
public class ExchangeAdapter extends BaseAdapter {
    private List<ExchangeModel> exchanges;
    private Context context;

    public ExchangeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list reference only; the caller must call notifyDataSetChanged. getCount needs it
     * to be non-null.
     */
    public void setExchanges(List<ExchangeModel> exchanges) {
        this.exchanges = exchanges;
    }

    @Override
    public int getCount() {
        return exchanges.size();
    }

    @Override
    public Object getItem(int position) {
        return exchanges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExchangeViewHolder viewHolder = null;
        final ExchangeModel model = exchanges.get(position);
        if (convertView == null) {
            viewHolder = new ExchangeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.exchange_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExchangeViewHolder) convertView.getTag();
        }
        // Unlike the bank and cash adapters, there is no null check on the model, so every entry
        // in the list must be non-null.
        viewHolder.title.setText(model.couponName);
        viewHolder.time.setText(DateUtil.formatSecond(model.createTime));
        // The prefix is always "+" no matter what couponMoney holds, unlike BalanceListAdapter,
        // where type picks the sign.
        viewHolder.count.setText("+" + FormatUtil.formatYuan(model.couponMoney));
        return convertView;
    }

    static class ExchangeViewHolder {

        public TextView title;
        public TextView time;
        public TextView count;

    }
}
