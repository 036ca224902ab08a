/*
 * Shows a paged list of events fetched by POST from listBeeMessage.html with cometType 2, ten per
 * page, and loads the next page when the user pulls up from the bottom. onAttach keeps the
 * context, onCreateView finds the list and the empty-state layout, and onActivityCreated builds
 * the adapter over the items list and requests page 1, so it relies on both earlier callbacks
 * having run. Each successful response appends to items, and tapping a row opens that event's page
 * URL in CommonWebActivity.
 */
package com.prilavia.littlebee.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.prilavia.littlebee.adapter.EventAdapter;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.EventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Instrumented
public class EventFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {

    private Context context;

    private PullToRefreshListView listView;
    private LinearLayout emptyView;

    private EventAdapter adapter;
    private List<EventModel> items;

    /**
     * Page number of the latest request; it is raised before a pull-up load and lowered again if
     * that load fails, so a failed page is asked for again next time.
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
        adapter = new EventAdapter(context);
        adapter.setEvents(items);
        // Only pull-up from the end is enabled at first; it triggers onPullUpToRefresh to fetch
        // the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the refresh header; the footer lies past the last item
                if (null != items && position - 1 >= 0 && position - 1 < items.size()) {
                    EventModel model = items.get(position - 1);
                    if (null != model) {
                        openUrl(model.activityPageUrl);
                    }
                }
            }
        });
        loadPage(currentPage);
    }

    /**
     * Requests one page of ten events; page is final so the callback can check whether it was
     * handling the first page.
     */
    private void loadPage(final int page) {
        HashMap<String, String> commonParmas = new HashMap<>();
        commonParmas.put("cometType", "2");
        commonParmas.put("pageNumber", String.valueOf(page));
        commonParmas.put("pageSize", "10");

        RequestManager.sendRequest(Request.Method.POST, "listBeeMessage.html",
                commonParmas, null, new RequestManager.ResponseListener() {

                    @Override
                    public <T> void onSuccess(T responseObj) {
                        // Stops the pull-up indicator before parsing, so it stops even when the
                        // page is empty.
                        listView.onRefreshComplete();
                        JSONObject jsonObject = (JSONObject) responseObj;
                        JSONArray array = jsonObject.optJSONArray("beanList");
                        // A missing or non-array beanList gives null instead of an exception, and
                        // null is handled below like an empty page.
                        List<EventModel> list = null == array ? null : new Gson().fromJson(array.toString(), new TypeToken<List<EventModel>>() {
                        }.getType());

                        if (null != list && list.size() > 0) {
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page means there is nothing further, so a list_bottom
                            // footer is added and pulling is disabled to stop more requests.
                            ListView lv = listView.getRefreshableView();
                            View bottom = View.inflate(context, R.layout.list_bottom, null);
                            lv.addFooterView(bottom);
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }

                        // An empty page 1, for example a response whose beanList is [], hides the
                        // list and shows the no-message layout instead.
                        if (page == 1 && (list == null || list.size() <= 0)) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        listView.onRefreshComplete();
                        // Undoes the increment from onPullUpToRefresh; for example, a failed
                        // request for page 3 sets currentPage back to 2, so the next pull asks for
                        // page 3 again.
                        currentPage -= 1;
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                    }
                });
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Drops all loaded rows and restarts at page 1; the list fills again when the response
        // arrives.
        items.clear();
        currentPage = 1;
        loadPage(currentPage);
    }

    //加载下一页
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        currentPage += 1;
        loadPage(currentPage);
    }

    /**
     * 执行跳转页面
     */
    public void openUrl(String url) {
        // Null or empty URLs are ignored, so tapping a row with no page URL does nothing.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = CommonWebActivity.createIntent(context, "another", url);
            context.startActivity(intent);
        }
    }
}
