/*
 * Shows a read-only paged list of notices from listBeeMessage.html with cometType 3, ten per page;
 * unlike the event and message lists, it sets no row click listener. onCreateView finds the views,
 * and onActivityCreated builds the adapter from the attached context and requests page 1. Pull-up
 * loads the next page, an empty page ends paging with a footer, and an empty first page shows the
 * no-message layout.
 */
package com.prilavia.littlebee.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.NoticeAdapter;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.NoticeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class NoticeFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {

    private Context context;

    private PullToRefreshListView listView;
    private LinearLayout emptyView;

    private NoticeAdapter adapter;
    private List<NoticeModel> items;

    /**
     * Page of the latest request; onFailure lowers it so a failed pull-up can be retried with the
     * same number.
     */
    private int currentPage = 1; //当前页


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_no_message);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //初始化数据及view
        currentPage = 1;
        items = new ArrayList<>();
        adapter = new NoticeAdapter(context);
        adapter.setNotices(items);
        // Pull-up from the end is the only gesture enabled until paging ends.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);

        loadPage(currentPage);
    }

    /**
     * Builds the form parameters for one page and posts them; only cometType sets notices apart
     * from the other lists.
     */
    private void loadPage(final int page) {
        HashMap<String, String> commonParmas = new HashMap<>();
        commonParmas.put("cometType", "3");
        commonParmas.put("pageNumber", String.valueOf(page));
        commonParmas.put("pageSize", "10");

        RequestManager.sendRequest(Request.Method.POST, "listBeeMessage.html",
                commonParmas, null, new RequestManager.ResponseListener() {

                    @Override
                    public <T> void onSuccess(T responseObj) {
                        // Stops the refresh indicator first; the failure path does the same.
                        listView.onRefreshComplete();
                        JSONObject jsonObject = (JSONObject) responseObj;
                        JSONArray array = jsonObject.optJSONArray("beanList");
                        // A missing or non-array beanList gives null, which is handled like an
                        // empty page.
                        List<NoticeModel> list = null == array ? null : new Gson().fromJson(array.toString(), new TypeToken<List<NoticeModel>>() {
                        }.getType());

                        if (null != list && list.size() > 0) {
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // On an empty result, adds the list_bottom footer and sets the mode to
                            // DISABLED, so no further pull-up requests are made.
                            ListView lv = listView.getRefreshableView();
                            View bottom = View.inflate(context, R.layout.list_bottom, null);
                            lv.addFooterView(bottom);
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }

                        // The list is hidden in favour of the empty view only when page 1 is
                        // empty; a later empty page keeps the rows already loaded.
                        if (page == 1 && (null == list || list.size() <= 0)) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        listView.onRefreshComplete();
                        // For example, a failed request for page 2 returns currentPage to 1, so
                        // the next pull-up asks for page 2 again.
                        currentPage -= 1;
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Empties the list and restarts at page 1; onSuccess fills it again.
        items.clear();
        currentPage = 1;
        loadPage(currentPage);
    }

    //加载下一页
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Increments first, so loadPage is called with the next page number.
        currentPage += 1;
        loadPage(currentPage);
    }
}
