/*
 * Shows withdrawal records as ListView rows. The list arrives through setCashRecords, and getView
 * recycles rows through a CashRecordViewHolder kept as the tag. Each row gets the amount formatted
 * by FormatUtil.formatYuan, the creation time at second precision, the status description, and the
 * failure reason text.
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
import com.prilavia.littlebee.model.CashRecordModel;

import java.util.List;

/**
 * 提现
 */
public class CashRecordAdapter extends BaseAdapter {
    private List<CashRecordModel> cashRecords;
    private Context context;

    public CashRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference only; notifyDataSetChanged is left to the caller. getCount needs a
     * non-null list.
     */
    public void setCashRecords(List<CashRecordModel> cashRecords) {
        this.cashRecords = cashRecords;
    }

    @Override
    public int getCount() {
        return cashRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return cashRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashRecordViewHolder viewHolder = null;
        final CashRecordModel model = cashRecords.get(position);
        if (convertView == null) {
            viewHolder = new CashRecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.cash_record_item, null);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.tv_cash_num);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.statusDesc = (TextView) convertView.findViewById(R.id.tv_status_des);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CashRecordViewHolder) convertView.getTag();
        }

        // A null record leaves all four fields unchanged, so a recycled row would still show the
        // previous record.
        if (model != null) {
            viewHolder.amount.setText(FormatUtil.formatYuan(model.amount));
            // Uses DateUtil.formatSecond here, while the balance and message lists use
            // formatMinute.
            viewHolder.time.setText(DateUtil.formatSecond(model.createTime));
            viewHolder.status.setText(model.statusDesc);
            // failureReason is written into the view held as statusDesc (tv_status_des). The
            // status line itself comes from the model's statusDesc field.
            viewHolder.statusDesc.setText(model.failureReason);
        }

        return convertView;
    }

    static class CashRecordViewHolder {

        public TextView amount;
        public TextView time;
        public TextView status;
        public TextView statusDesc;

    }
}
