/*
 * Renders promotional events as ListView rows with a time, a picture loaded by Glide from
 * acitivityPicUrl, a title, body text, and a clickable TextView. Rows are recycled through an
 * EventViewHolder stored as the tag. The list must be provided with setEvents before the ListView
 * asks for the count.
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
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.util.DateUtil;
import com.prilavia.littlebee.model.EventModel;

import java.util.List;

/**
 * 活动
 */
public class EventAdapter extends BaseAdapter {
    private List<EventModel> events;
    private Context context;

    public EventAdapter(Context context) {
        this.context = context;
    }

    /**
     * Assigns the list without notifying the adapter; callers refresh it themselves.
     */
    public void setEvents(List<EventModel> events) {
        this.events = events;
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventViewHolder viewHolder = null;
        final EventModel model = events.get(position);
        if (convertView == null) {
            viewHolder = new EventViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.event_item, null);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.click = (TextView) convertView.findViewById(R.id.tv_click);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EventViewHolder) convertView.getTag();
        }
        // The image is requested only when a Context exists; otherwise the recycled ImageView
        // keeps its last picture.
        if (context != null) {
            Glide.with(context).load(model.acitivityPicUrl).into(viewHolder.image);
        }

        viewHolder.time.setText(DateUtil.formatMinute(model.createTime));
        viewHolder.title.setText(model.activityTitle);
        viewHolder.content.setText(model.activityContent);
        // A fresh listener is set on every bind and replaces the one left from the row's previous
        // item. Its only action is the VdsAgent.onClick call, annotated @Instrumented.
        viewHolder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {

                VdsAgent.onClick(this, view);
            }
        });

        return convertView;
    }

    static class EventViewHolder {

        public TextView time;
        public ImageView image;
        public TextView title;
        public TextView content;
        public TextView click;

    }
}
