/*
 * Binds bank cards to ListView rows that show a bank logo, the bank name, a selection dot and a
 * masked card number. The list is supplied through setBankCards. getView recycles rows through a
 * BankCardViewHolder stored as the view tag, and Glide loads the logo from bankImgUrl into the
 * cached ImageView.
 */
package com.prilavia.littlebee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.CalcTextUtils;
import com.prilavia.littlebee.model.BankCardModel;

import java.util.List;

/**
 * 银行卡
 */
public class BankCardAdapter extends BaseAdapter {
    private List<BankCardModel> bankCards;
    private Context context;

    public BankCardAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list without notifying the adapter, so the caller triggers the refresh. The
     * list must be set before getCount runs, because size() is called on it unguarded.
     */
    public void setBankCards(List<BankCardModel> bankCards) {
        this.bankCards = bankCards;
    }

    @Override
    public int getCount() {
        return bankCards.size();
    }

    @Override
    public Object getItem(int position) {
        return bankCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankCardViewHolder viewHolder = null;
        final BankCardModel model = bankCards.get(position);
        if (convertView == null) {
            viewHolder = new BankCardViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.bank_card_item, null);
            viewHolder.bankImage = (ImageView) convertView.findViewById(R.id.iv_bank);
            viewHolder.bankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
            viewHolder.dot = (ImageView) convertView.findViewById(R.id.iv_dot);
            viewHolder.bankNumber = (TextView) convertView.findViewById(R.id.tv_bank_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BankCardViewHolder) convertView.getTag();
        }
        // A null entry skips all binding, so a recycled row would keep showing the card it held
        // before.
        if (model != null) {
            // Glide is started only when a Context was given to the constructor; without one the
            // ImageView keeps its earlier image.
            if (context != null) {
                Glide.with(context).load(model.bankImgUrl).into(viewHolder.bankImage);
            }
            viewHolder.bankName.setText(model.bankName);
            // Visibility is set in both branches so that a recycled row's dot matches the current
            // card. GONE also frees the dot's layout space.
            if (model.isSelected) {
                viewHolder.dot.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dot.setVisibility(View.GONE);
            }
            // Shows the string returned by CalcTextUtils.maskExceptLastFour instead of the raw
            // bankNumber.
            viewHolder.bankNumber.setText(CalcTextUtils.maskExceptLastFour(model.bankNumber));
        }
        return convertView;
    }

    static class BankCardViewHolder {

        public ImageView bankImage;
        public TextView bankName;
        public ImageView dot;
        public TextView bankNumber;

    }
}
