/*
 * Lists announcements whose body is HTML shown in a WebView inside each row. getView fills the
 * time and title, loads noticeContent into the WebView as text/html with no base URL, and installs
 * a WebViewClient. That client sends any non-empty link the user follows to CommonWebActivity
 * instead of the row itself. Rows are recycled through a NoticeViewHolder kept as the tag.
 */
package com.prilavia.littlebee.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.util.DateUtil;
import com.prilavia.littlebee.model.NoticeModel;

import java.util.List;

/**
 * 公告
 */
public class NoticeAdapter extends BaseAdapter {
    private List<NoticeModel> notices;
    private Context context;

    public NoticeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps the reference without notifying; the list must be non-null before getCount runs.
     */
    public void setNotices(List<NoticeModel> notices) {
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeViewHolder viewHolder = null;
        final NoticeModel model = notices.get(position);
        if (convertView == null) {
            viewHolder = new NoticeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (WebView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NoticeViewHolder) convertView.getTag();
        }

        viewHolder.time.setText(DateUtil.formatMinute(model.createTime));
        viewHolder.title.setText(model.noticeTitle);

        String data = model.noticeContent;
        // The null base URL means the HTML gets no origin of its own, so relative links inside
        // noticeContent have nothing to resolve against.
        viewHolder.content.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
        // VdsAgent.isRightClass checks this call against WebView's five-String loadDataWithBaseURL
        // signature. When it matches, the same arguments are passed to
        // VdsAgent.loadDataWithBaseURL.
        if (VdsAgent.isRightClass("android/webkit/WebView", "loadDataWithBaseURL",
                "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
                "android/webkit/WebView")) {
            VdsAgent.loadDataWithBaseURL(viewHolder.content, null, data, "text/html", "utf-8", null);
        }

        // A new client is set on every bind and replaces the one tied to the row's previous
        // notice.
        viewHolder.content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = CommonWebActivity.createIntent(context, "another", url);
                    context.startActivity(intent);
                }
                // Returning true for every URL, including an empty one, stops the row's WebView
                // from ever navigating away from the notice. An empty URL therefore does nothing,
                // and a non-empty one opens CommonWebActivity with "another" and that URL.
                return true;
            }
        });

        return convertView;
    }

    static class NoticeViewHolder {

        public TextView time;
        public TextView title;
        public WebView content;

    }
}
