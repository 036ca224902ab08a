/*
 * Shows a paged list of messages fetched from listBeeMessage.html with cometType 1, ten per page.
 * It loads the next page on pull-up and shows an empty view when the first page has none. Tapping
 * a row marks it viewed, both in the local model and through UserManager, then passes the row's
 * param JSON to handlePageParam. That method reads a pageConfig entry into a CommonWebModel and
 * chooses a destination by page name: Weex pages for details.html and renewal.html, a tab switch
 * for record.html, a balance detail screen for flowDetail.html, or a generic web page for anything
 * else.
 */
package com.prilavia.littlebee.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.taobao.weex.appfram.storage.WXStorageModule;
import com.taobao.weex.bridge.JSCallback;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.MessageAdapter;
import com.prilavia.littlebee.activity.BalanceDetailActivity;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.activity.MainContainActivity;
import com.prilavia.littlebee.config.EnvConfig;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.CalcTextUtils;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.global.UserManager;
import com.prilavia.littlebee.model.BalanceModel;
import com.prilavia.littlebee.model.CommonWebModel;
import com.prilavia.littlebee.model.MessageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weex.activity.WeexBaseActivity;
import weex.activity.WeexWebActivity;
import weex.bridge.ActivityRegistry;

@Instrumented
public class MessageFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2 {

    private Context context;

    private PullToRefreshListView listView;
    private LinearLayout emptyView;

    private MessageAdapter adapter;
    private List<MessageModel> items;

    /**
     * Page of the latest request; it is raised before pull-up loads and rolled back on failure.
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
        adapter = new MessageAdapter(context);
        adapter.setMessages(items);
        // Starts with pull-up only; loadPage switches the mode to DISABLED once a page comes back
        // empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the refresh header; the footer lies past the last item
                if (null != items && position - 1 >= 0 && position - 1 < items.size()) {
                    MessageModel model = items.get(position - 1);
                    if (null != model) {
                        // Sets viewStatus to 1 on the local model and notifies the adapter, so the
                        // row redraws with the new status without a reload.
                        model.viewStatus = 1;
                        adapter.notifyDataSetChanged();
                        // Called before navigation, so it runs even when handlePageParam finishes
                        // this activity.
                        UserManager.markMessageViewed(model.recordId);

                        handlePageParam(model.param);
                    }
                }
            }
        });
        loadPage(currentPage);
    }

    /**
     * Uses the same paging request as the other list fragments but with cometType 1; page is final
     * so the callback can check whether it handled page 1.
     */
    private void loadPage(final int page) {
        HashMap<String, String> commonParmas = new HashMap<>();
        commonParmas.put("cometType", "1");
        commonParmas.put("pageNumber", String.valueOf(page));
        commonParmas.put("pageSize", "10");

        RequestManager.sendRequest(Request.Method.POST, "listBeeMessage.html",
                commonParmas, null, new RequestManager.ResponseListener() {

                    @Override
                    public <T> void onSuccess(T responseObj) {
                        listView.onRefreshComplete();
                        JSONObject jsonObject = (JSONObject) responseObj;
                        JSONArray array = jsonObject.optJSONArray("beanList");
                        // A null beanList skips parsing and is handled as an empty page.
                        List<MessageModel> list = null == array ? null : new Gson().fromJson(array.toString(), new TypeToken<List<MessageModel>>() {
                        }.getType());

                        if (null != list && list.size() > 0) {
                            items.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            ListView lv = listView.getRefreshableView();
                            View bottom = View.inflate(context, R.layout.list_bottom, null);
                            // No more results, so a footer marks the end and pulling is disabled.
                            lv.addFooterView(bottom);
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }

                        // An empty first page swaps the list for the no-message layout.
                        if (page == 1 && (null == list || list.size() <= 0)) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        listView.onRefreshComplete();
                        // Undoes the pull-up increment; for example, a failure on page 4 returns
                        // currentPage to 3, so the next pull retries page 4.
                        currentPage -= 1;
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();

                    }
                });
    }

    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clears the rows and restarts at page 1.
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
     * Expects param to be JSON whose pageConfig entry holds a CommonWebModel. A null or empty
     * param, a JSON parse error, a missing pageConfig (optString then gives an empty string) or an
     * empty pageName each leave the screen unchanged.
     */
    public void handlePageParam(String param) {
        Logger.logInfo("MessageFragment", "param:" + param);
        if (!TextUtils.isEmpty(param)) {
            String params = "";
            try {
                JSONObject object = new JSONObject(param);
                params = object.optString("pageConfig");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(params)) {
                CommonWebModel model = new Gson().fromJson(params, CommonWebModel.class);
                if (null != model) {
                    // Logs only the extracted params body; the model is null-checked again below
                    // because Gson returns null for empty input.
                    Logger.logInfo("MessageFragment","传递参数："+ CalcTextUtils.extractJsonBody(model.getParams()));
                }
                if (null != model && !TextUtils.isEmpty(model.getPageName())) {
                    // Page names are compared ignoring case, so DETAILS.HTML also takes this
                    // branch.
                    if ("details.html".equalsIgnoreCase(model.getPageName())) {
                        WXStorageModule storageModule = new WXStorageModule();
                        // Writes the extracted params under CALC_PRICE_DETAILS in Weex storage,
                        // and the details page is started only after this write is issued; the
                        // callback results are ignored.
                        storageModule.setItem("CALC_PRICE_DETAILS", CalcTextUtils.extractJsonBody(model.getParams()), new JSCallback() {
                            @Override
                            public void invoke(Object o) {

                            }

                            @Override
                            public void invokeAndKeepAlive(Object o) {

                            }
                        });
                        context.startActivity(WeexWebActivity.createIntent(context, model.getPageName(),
                                EnvConfig.DETAILS_PAGE_URL));
                    } else if ("record.html".equalsIgnoreCase(model.getPageName())) {
                        WXStorageModule storageModule = new WXStorageModule();
                        // Stores the params under RECORD_PLATENUMBER instead; this branch starts
                        // no activity. The registered MainContainActivity, if there is one,
                        // switches to tab index 2, and this fragment's activity is finished.
                        storageModule.setItem("RECORD_PLATENUMBER", CalcTextUtils.extractJsonBody(model.getParams()), new JSCallback() {
                            @Override
                            public void invoke(Object o) {

                            }

                            @Override
                            public void invokeAndKeepAlive(Object o) {

                            }
                        });
                        // Looked up by simple class name; a null result or a different type skips
                        // the tab switch, but the finish below still runs.
                        WeexBaseActivity weexBaseActivity = ActivityRegistry.getInstance().getActivity(MainContainActivity.class.getSimpleName());
                        if (null != weexBaseActivity && weexBaseActivity instanceof MainContainActivity) {
                            ((MainContainActivity) weexBaseActivity).changeTab(2);
                        }
                        FragmentActivity activity = getActivity();
                        if (null != activity) {
                            activity.finish();
                        }

                    } else if ("renewal.html".equalsIgnoreCase(model.getPageName())) {
                        context.startActivity(WeexWebActivity.createIntent(context, model.getPageName(),
                                EnvConfig.RENEWAL_PAGE_URL));
                    } else if ("flowDetail.html".equalsIgnoreCase(model.getPageName())) {
                        // The params body is parsed straight into a BalanceModel and passed to the
                        // balance detail screen.
                        BalanceModel balanceModel = new Gson().fromJson(CalcTextUtils.extractJsonBody(model.getParams()), BalanceModel.class);
                        context.startActivity(BalanceDetailActivity.newIntent(context, balanceModel));
                    } else {
                        // Any other page name opens the generic web activity with the module, page
                        // and raw params from the model.
                        Intent intent = CommonWebActivity.createIntent(context, model.getModelName(), model.getPageName(), model.getParams());
                        context.startActivity(intent);
                    }
                }
            }
        }
    }
}
