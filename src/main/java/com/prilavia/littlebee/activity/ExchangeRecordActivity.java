/*
 * Shows the exchange history as a paged list that loads more records when the user pulls up at its
 * end. initContent resets the list and requests page 1, and each pull-up increments pageNumber and
 * requests the next page of 16 from listExchange.html. Pages that return rows are appended to the
 * records list that backs ExchangeAdapter. An empty page adds or updates a footer and turns
 * pulling off. A failed request steps pageNumber back so the next pull asks for the same page
 * again.
 */
package com.prilavia.littlebee.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.ExchangeAdapter;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.ExchangeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ExchangeRecordActivity extends NativeBaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>  {

    private ExchangeAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * This is the same list instance handed to the adapter, so adds and clears made here appear
     * after notifyDataSetChanged.
     */
    private List<ExchangeModel> records;

    /**
     * Created only by addLoadMoreFooter. The later-page branch can update it only after page 1 has
     * returned rows, because an empty page 1 turns pulling off.
     */
    private TextView footerText;
    private int pageNumber = 1;

    @Override
    protected void initContent(View view) {
        titlebar.setTitle("兑换记录");

        pageNumber = 1;
        records = new ArrayList<>();
        listView = (PullToRefreshListView) view.findViewById(R.id.lv);
        // Only pull-up from the end is enabled, and it loads the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("");
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("");
        listView.setOnRefreshListener(this);
        adapter = new ExchangeAdapter(this);
        adapter.setExchanges(records);
        listView.setAdapter(adapter);

        loadRecords(pageNumber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_exchange_record;
    }

    private void loadRecords(final int page)
    {
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("pageNumber", String.valueOf(page));
        map.put("pageSize", "16");
        RequestManager.sendRequest(Request.Method.POST, "listExchange.html", map, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {
                listView.onRefreshComplete();
                JSONObject result = (JSONObject) response;
                Logger.logInfo("ExchangeRecordActivity", "listExchange:" + result.toString());
                Gson gson = new Gson();
                // Deserializes the beanList array into ExchangeModel objects.
                List<ExchangeModel> exchanges = gson.fromJson(result.optJSONArray("beanList").toString(), new TypeToken<List<ExchangeModel>>() {
                }.getType());
                // Page 1 decides the footer: rows add the load-more footer, while no rows add the
                // empty-list footer and stop paging.
                if (page ==1)
                {
                    if (exchanges != null && exchanges.size() > 0)
                    {

                        records.addAll(exchanges);
                        adapter.notifyDataSetChanged();
                        addLoadMoreFooter();
                    } else
                    {
                        addNoMoreFooter();
                    }

                } else
                {
                    if (exchanges != null && exchanges.size() > 0)
                    {
                        records.addAll(exchanges);
                        adapter.notifyDataSetChanged();
                    } else
                    {
                        // An empty later page ends paging: the footer text changes and
                        // pull-to-refresh is disabled.
                        footerText.setText("没有更多记录了");
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Logger.logInfo("ExchangeRecordActivity", "listExchange msg:" + msg + ",code:" + errorCode);
                listView.onRefreshComplete();
                // Undoes the increment from onPullUpToRefresh. For example, if page 2 fails,
                // pageNumber drops back to 1 and the next pull asks for page 2 again; a failed
                // first load leaves it at 0, so the next pull requests page 1.
                pageNumber--;
                Toast toast = Toast.makeText(ExchangeRecordActivity.this, msg, Toast.LENGTH_SHORT);
                toast.show();
                // GrowingIO hook that reports the toast after it is shown.
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    private void addLoadMoreFooter()
    {
        if (listView != null)
        {
            View footer = LayoutInflater.from(this).inflate(R.layout.list_bottom, null);
            footerText = (TextView) footer.findViewById(R.id.tv_bottom);
            footerText.setText("上拉加载更多");
            listView.getRefreshableView().addFooterView(footer);
        }

    }

    private void addNoMoreFooter()
    {
        if (listView != null)
        {
            View footer = LayoutInflater.from(this).inflate(R.layout.balance_list_footer, null);

            listView.getRefreshableView().addFooterView(footer);

            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Starts again from page 1 with an empty list.
        records.clear();
        adapter.notifyDataSetChanged();
        pageNumber = 1;
        loadRecords(pageNumber);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        pageNumber++;
        loadRecords(pageNumber);
    }
}
