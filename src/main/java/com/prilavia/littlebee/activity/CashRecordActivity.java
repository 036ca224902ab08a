/*
 * Paged withdrawal history. loadPage posts listWithdrawInfo.html for 15 records per page and
 * appends the "beanList" results to dataList, the list the adapter displays. Pulling up requests
 * the next page through currentPage. An empty page ends paging with a footer, and an empty first
 * page swaps the list for the empty layout.
 */
package com.prilavia.littlebee.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.CashRecordAdapter;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.CashRecordModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 提现记录
 */
public class CashRecordActivity extends NativeBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private PullToRefreshListView listView;
    private LinearLayout emptyLayout;

    /**
     * The adapter holds this same list, so appending here and calling notifyDataSetChanged is what
     * makes new rows appear.
     */
    private List<CashRecordModel> dataList = new ArrayList<>();
    private CashRecordAdapter adapter;
    /**
     * The page last requested. It is incremented before a pull-up request and decremented if that
     * request fails, e.g. a failed page 3 leaves 2, so the next pull asks for 3 again.
     */
    private int currentPage = 1;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    protected void initContent(View parent) {
        titlebar.setTitle("提现");

        listView = (PullToRefreshListView) parent.findViewById(R.id.lv);
        emptyLayout = (LinearLayout) parent.findViewById(R.id.ll_no_message);

        // Only pulling from the end is enabled, so pull-up paging is the only refresh gesture
        // offered.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new CashRecordAdapter(this);
        adapter.setCashRecords(dataList);

        listView.setAdapter(adapter);

        listView.setOnRefreshListener(this);

        loadPage(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cash_record;
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        dataList.clear();
        currentPage = 1;
        loadPage(currentPage);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage++;
        loadPage(currentPage);
    }

    private void loadPage(final int pageNum) {
        HashMap<String, String> params = new HashMap<>();

        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", "15");

        RequestManager.sendRequest(Request.Method.POST, "listWithdrawInfo.html", params, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {

                listView.onRefreshComplete();
                JSONObject jsonObject = (JSONObject) response;
                // Gson reads the array text into CashRecordModel items, using the TypeToken to
                // supply the generic list type.
                List<CashRecordModel> list = new Gson().fromJson(jsonObject.optJSONArray("beanList").toString(), new TypeToken<List<CashRecordModel>>() {
                }.getType());

                if (list != null && list.size() > 0) {
                    dataList.addAll(list);
                    adapter.notifyDataSetChanged();
                } else {
                    ListView lv = listView.getRefreshableView();
                    lv.addFooterView(View.inflate(CashRecordActivity.this, R.layout.list_bottom, null));
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }

                // The empty layout appears only when the first page is empty; an empty later page
                // keeps the rows already loaded.
                if (pageNum == 1 && (list == null || list.size() <= 0)) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(int errno, String msg) {
                listView.onRefreshComplete();
                // Rolling back keeps the next pull-up aimed at the page that failed.
                currentPage--;
                Toast toast = Toast.makeText(CashRecordActivity.this, msg, Toast.LENGTH_LONG);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }


}
