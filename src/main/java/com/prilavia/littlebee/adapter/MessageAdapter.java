/*
 * Shows in-app messages as ListView rows with a minute-formatted time, a title and the content.
 * Rows are recycled through a MessageViewHolder. The model's viewStatus picks one of two text
 * colors for the title and content together. The list comes from setMessages.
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
import com.prilavia.littlebee.model.MessageModel;

import java.util.List;

/**
 * 站内消息
 */
public class MessageAdapter extends BaseAdapter {
    private List<MessageModel> messages;
    private Context context;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only replaces the reference; refreshing the view is left to the caller. getCount needs the
     * list to be set.
     */
    public void setMessages(List<MessageModel> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder viewHolder = null;
        final MessageModel model = messages.get(position);
        if (convertView == null) {
            viewHolder = new MessageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }

        viewHolder.time.setText(DateUtil.formatMinute(model.createTime));
        viewHolder.title.setText(model.title);
        viewHolder.content.setText(model.content);
        // A viewStatus of 0 draws the title and content dark (#282828); any other value, such as
        // 1, draws both grey (#9B9B9B). Both branches set both colors so recycled rows are
        // repainted.
        if (model.viewStatus == 0) {
            viewHolder.title.setTextColor(Color.parseColor("#282828"));
            viewHolder.content.setTextColor(Color.parseColor("#282828"));
        } else {
            viewHolder.title.setTextColor(Color.parseColor("#9B9B9B"));
            viewHolder.content.setTextColor(Color.parseColor("#9B9B9B"));
        }

        return convertView;
    }

    static class MessageViewHolder {

        public TextView time;
        public TextView title;
        public TextView content;

    }
}
