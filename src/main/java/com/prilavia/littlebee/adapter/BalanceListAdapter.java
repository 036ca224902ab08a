/*
 * Binds a list of BalanceModel entries to ListView rows. The owner hands over the list with
 * setBalanceList, and getView either inflates balance_list_item and caches its five TextViews in a
 * BalanceViewHolder kept as the row's tag, or reuses a recycled row's holder. It then fills the
 * comment, type name, minute-formatted time, signed and colored amount, and the after-balance.
 * Rows are identified only by their position.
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
import com.prilavia.littlebee.util.DateUtil;
import com.prilavia.littlebee.util.FormatUtil;
import com.prilavia.littlebee.model.BalanceModel;

import java.util.List;

/**
 * 收支明细
 */
public class BalanceListAdapter extends BaseAdapter {
    private List<BalanceModel> balanceList;
    private Context context;

    public BalanceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so callers must notify
     * the adapter after changing data. The list must be non-null before the ListView asks for
     * getCount, which calls size() directly.
     */
    public void setBalanceList(List<BalanceModel> balanceList) {
        this.balanceList = balanceList;
    }

    @Override
    public int getCount() {
        return balanceList.size();
    }

    @Override
    public Object getItem(int position) {
        return balanceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BalanceViewHolder viewHolder = null;
        final BalanceModel model = balanceList.get(position);
        // A null convertView means no row is available for recycling, so the layout is inflated
        // and each child is looked up once. Later binds of that row read the cached holder from
        // the tag instead.
        if (convertView == null) {
            viewHolder = new BalanceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.balance_list_item, null);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.tv_des);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.balance = (TextView) convertView.findViewById(R.id.tv_balance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BalanceViewHolder) convertView.getTag();
        }

        viewHolder.title.setText(model.comments);
        viewHolder.description.setText(model.typeName);
        viewHolder.time.setText(DateUtil.formatMinute(model.createTime));
        // The sign and color depend only on type, not on the amount's own value: type 12 shows red
        // with a leading "-", while type 10 or below shows green with "+". Both branches set the
        // color, so a recycled row never keeps the previous row's color.
        if (model.type > 10) {//交易类型大于10为支出
            viewHolder.count.setTextColor(Color.parseColor("#EC0000"));
            viewHolder.count.setText("-" + FormatUtil.formatYuan(model.amount));
        } else {
            viewHolder.count.setTextColor(Color.parseColor("#3FC85E"));
            viewHolder.count.setText("+" + FormatUtil.formatYuan(model.amount));
        }

        // afterAmount goes through the same formatYuan as amount.
        viewHolder.balance.setText("余额:" + FormatUtil.formatYuan(model.afterAmount));

        return convertView;
    }

    static class BalanceViewHolder {
        public TextView title;
        public TextView description;
        public TextView time;
        public TextView count;
        public TextView balance;
    }

}
