/*
 * Shows the wallet balance together with a paged, filterable list of balance movements. loadData
 * posts the page number and current filter type to listBalanceFlow.html, writes the returned
 * balance into the list header and appends the page's records to balanceList. Pull-up loads the
 * next page. An empty page adds a footer and disables pulling, while switching filter, a new
 * intent or refresh reset page, list and footer before reloading. The title toggles a filter menu,
 * tapping a row opens BalanceDetailActivity, and the cash button first checks bank info to choose
 * between card binding and withdrawal.
 */
package com.prilavia.littlebee.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.BalanceListAdapter;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.BalanceModel;
import com.prilavia.littlebee.model.BankInfoModel;
import com.prilavia.littlebee.util.FormatUtil;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the title, back, record, cash, filter tabs and cover views, and
 * as the pull listener of the list.
 */
public class BalanceActivity extends FragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2 {
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private TextView titleView;

    private PullToRefreshListView listView;             //列表
    private BalanceListAdapter adapter;         //适配器
    private List<BalanceModel> balanceList;   //数据源
    /**
     * The 1-based page requested next; raised by onPullUpToRefresh and lowered by loadData's
     * failure callback so a failed page is requested again.
     */
    private int pageNum = 1;                    //页码
    private TextView balanceText;           //头部的balance
    private TextView allTab;           //全部明细
    private TextView weekTab;            //最近一周
    private TextView earnTab;            //收入
    private TextView payTab;            //支出
    private TextView cashButton; //提现按钮
    private String balanceType = "0"; // 0：全部明细  1：收入  2：支出  3：最近一周
    private LinearLayout menuLayout;
    private LinearLayout coverLayout;
    /**
     * Holds whichever end-of-list footer loadData last added, so the reset paths can remove it; it
     * stays null until a page comes back empty.
     */
    private View footerView;
    private TextView rightTitleView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // loadData is called before the header exists; its success callback null-checks
        // balanceText, so an answer arriving first would only skip the balance text.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initView();
        initMenuViews();
        loadData(pageNum);
        addBalanceHeader();
        StatusBarUtil.setStatusBarColor(this, Color.BLACK);
    }

    private void initView(){

        pageNum = 1;
        balanceType = "0";

        balanceList = new ArrayList<BalanceModel>();
        rightTitleView = (TextView) findViewById(R.id.tv_right_title);
        cashButton = (TextView) findViewById(R.id.tv_cash);
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        //设置listview
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        // PULL_FROM_END enables only the pull-up gesture that loads the next page; loadData
        // switches the mode to DISABLED once a page comes back empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new BalanceListAdapter(this);
        adapter.setBalanceList(balanceList);
        listView.setAdapter(adapter);


        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        rightTitleView.setOnClickListener(this);

        listView.setOnRefreshListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                VdsAgent.onItemClick(this, adapterView, view, position, l);
                Logger.logInfo("BalanceActivity", "position:"+position);
                Logger.logInfo("BalanceActivity", "HeaderViewsCount:"+listView.getRefreshableView().getHeaderViewsCount());
                // List positions count header rows too, so the header count is subtracted: with 2
                // headers, position 5 is balanceList index 3; header rows give negative indexes
                // and footer rows give indexes past the end, and both are ignored.
                int headerViewCount = listView.getRefreshableView().getHeaderViewsCount();
                if ((position-headerViewCount >= 0) && balanceList != null && balanceList.size() > 0){
                    if ((position-headerViewCount) < balanceList.size()){
                        Intent intent = BalanceDetailActivity.newIntent(BalanceActivity.this, balanceList.get(position-headerViewCount));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initMenuViews(){
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
        coverLayout = (LinearLayout) findViewById(R.id.ll_cover);
        allTab = (TextView) findViewById(R.id.tv_all);
        weekTab = (TextView) findViewById(R.id.tv_week);
        earnTab = (TextView) findViewById(R.id.tv_earn);
        payTab = (TextView) findViewById(R.id.tv_pay);

        allTab.setOnClickListener(this);
        weekTab.setOnClickListener(this);
        earnTab.setOnClickListener(this);
        payTab.setOnClickListener(this);
        coverLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);


        //刷新列表
        refresh();

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.iv_back: //返回
                finish();
                break;
            // Tapping the title toggles the filter menu and marks the active filter.
            case R.id.tv_title:
                highlightTab(balanceType);
                break;
            case R.id.tv_right_title:
            {
                Intent intent = new Intent(this,CashRecordActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.tv_cash:
                loadBankInfo();
                break;

            case R.id.tv_all:
                switchFilter("全部明细", "0");
                break;
            case R.id.tv_week:
                switchFilter("最近一周", "3");
                break;
            case R.id.tv_earn:
                switchFilter("收入", "1");
                break;
            case R.id.tv_pay:
                switchFilter("支出", "2");
                break;
            // The cover area closes the menu without changing the filter.
            case R.id.ll_cover:
                hideMenu();
                break;
        }
    }


    //请求银行信息
    private void loadBankInfo(){
        //发送请求
        RequestManager.sendRequest(Request.Method.GET, "getBankInfo.html", null, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T data) {
                JSONObject jsonObject = (JSONObject)data;
                Logger.logInfo("BalanceActivity", "getBankInfo msg:"+jsonObject.toString());
                // exists 0 opens BindCardActivity with no model; exists 1 parses bankInfo and
                // chooses the screen by its status; any other value, or a bankInfo that parses to
                // null, opens nothing.
                int exists = jsonObject.optInt("exists",0);
                if(exists == 0)
                {
                    Intent intent = BindCardActivity.createIntent(BalanceActivity.this, "下一步", null, 0);
                    startActivity(intent);
                }
                else
                if(exists == 1)
                {
                    Gson gson = new Gson();
                    BankInfoModel infoModel =  gson.fromJson(jsonObject.optString("bankInfo"),BankInfoModel.class);
                    if(infoModel !=null)
                    {
                        if(infoModel.status == 1|| infoModel.status == 2)
                        {
                            //审核状态为审核中和失败
                            Intent intent = BindCardActivity.createIntent(BalanceActivity.this, "下一步", infoModel,0);
                            startActivity(intent);
                        }
                        else
                        {
                            //审核状态为未备案和已备案时
                            Intent intent = new Intent(BalanceActivity.this,CashActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Logger.logInfo("BalanceActivity", "getBankInfo.html msg:" + msg+",code:"+errorCode);
                // A failed bank-info request only shows the server message; no screen is opened.
                Toast toast = Toast.makeText(BalanceActivity.this,msg,Toast.LENGTH_SHORT);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        });

    }


    /**
     * 切换筛选，并刷新列表
     * @param title 标题
     * @param type 筛选字段
     */
    private void switchFilter(String title, String type){

        //切换筛选条件
        titleView.setText(title);
        balanceType = type;

        //刷新列表
        pageNum = 1;
        // The list is emptied and paging restarts at 1 under the new type; the pull mode is
        // restored and the end footer removed because an earlier empty page may have disabled
        // pulling and added a footer.
        balanceList.clear();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getRefreshableView().removeFooterView(footerView);
        loadData(pageNum);

        hideMenu();
    }

    /**
     * 切换菜单显示，并高亮当前筛选项
     * @param type
     */
    private void highlightTab(String type){

        // isShown is the toggle test, so the menu opens when it is not currently visible on screen
        // and closes otherwise.
        if (menuLayout.isShown()){
            menuLayout.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
        }

        // The active filter's tab is orange (#FF6800) and the rest grey (#484848); an unknown type
        // leaves all four grey.
        if ("0".equalsIgnoreCase(type)) {
            allTab.setTextColor(Color.parseColor("#FF6800"));
            weekTab.setTextColor(Color.parseColor("#484848"));
            earnTab.setTextColor(Color.parseColor("#484848"));
            payTab.setTextColor(Color.parseColor("#484848"));
        } else if ("1".equalsIgnoreCase(type)){
            allTab.setTextColor(Color.parseColor("#484848"));
            weekTab.setTextColor(Color.parseColor("#484848"));
            earnTab.setTextColor(Color.parseColor("#FF6800"));
            payTab.setTextColor(Color.parseColor("#484848"));
        } else if ("2".equalsIgnoreCase(type)){
            allTab.setTextColor(Color.parseColor("#484848"));
            weekTab.setTextColor(Color.parseColor("#484848"));
            earnTab.setTextColor(Color.parseColor("#484848"));
            payTab.setTextColor(Color.parseColor("#FF6800"));
        } else if ("3".equalsIgnoreCase(type)){
            allTab.setTextColor(Color.parseColor("#484848"));
            weekTab.setTextColor(Color.parseColor("#FF6800"));
            earnTab.setTextColor(Color.parseColor("#484848"));
            payTab.setTextColor(Color.parseColor("#484848"));
        } else {
            allTab.setTextColor(Color.parseColor("#484848"));
            weekTab.setTextColor(Color.parseColor("#484848"));
            earnTab.setTextColor(Color.parseColor("#484848"));
            payTab.setTextColor(Color.parseColor("#484848"));
        }
    }

    /**
     * 隐藏菜单
     */
    private void hideMenu(){
        menuLayout.setVisibility(View.GONE);
    }


    /**
     * Full reset used by onNewIntent: keeps the current filter, empties the list, re-enables
     * pulling, removes the end footer and reloads page 1.
     */
    public void refresh(){
        balanceList.clear();
        adapter.notifyDataSetChanged();
        pageNum = 1;
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getRefreshableView().removeFooterView(footerView);
        loadData(pageNum);
    }


    //下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Unlike refresh, a pull-down reload leaves the pull mode and any footer as they are.
        balanceList.clear();
        adapter.notifyDataSetChanged();
        pageNum = 1;
        loadData(pageNum);
    }

    //上拉加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The page is advanced before the request; if it fails, loadData's failure callback steps
        // it back, so a failed page 3 leaves pageNum at 2 and the next pull asks for page 3 again.
        pageNum++;
        loadData(pageNum);
    }


    //向服务器请求数据
    private void loadData(final int pageNumber){

        // pageNumber is captured so the callback knows whether an empty answer was for the first
        // page or a later one; the filter is read from balanceType when the request is built.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("pageNum", String.valueOf(pageNumber));
        params.put("type", balanceType);

        //发送请求
        RequestManager.sendRequest(Request.Method.POST, "listBalanceFlow.html", params, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T data) {
                // The refresh indicator is stopped first, before any parsing of the payload.
                listView.onRefreshComplete(); //结束刷新
                JSONObject jsonObject = (JSONObject) data;
                Logger.logInfo("BalanceActivity", "balanceData:"+jsonObject.toString());
                //提取balance
                if (balanceText != null){
                // optDouble yields NaN when the response has no balance key.
                double balanceValue = jsonObject.optDouble("balance");
                balanceText.setText(FormatUtil.formatYuan(balanceValue));}

                String json = jsonObject.optJSONArray("beanList").toString();
                Gson gson = new Gson();
                List<BalanceModel> models = gson.fromJson(json, new TypeToken<List<BalanceModel>>() {
                }.getType());

                // Rows are appended, so page 2 adds to page 1; only the reset paths empty the
                // list.
                if (models != null && models.size() > 0){
                    balanceList.addAll(models);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page adds the balance_list_footer layout only when exactly
                    // one footer is already attached, so a second copy is not stacked; an empty
                    // later page adds list_bottom. Both disable pulling so no further page is
                    // requested.
                    if (pageNumber == 1){
                        if (listView.getRefreshableView().getFooterViewsCount() == 1){
                            footerView = LayoutInflater.from(BalanceActivity.this).inflate(R.layout.balance_list_footer, null);
                            listView.getRefreshableView().addFooterView(footerView);
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    } else {
                        //底部的浏览完了
                        footerView = LayoutInflater.from(BalanceActivity.this).inflate(R.layout.list_bottom, null);
                        listView.getRefreshableView().addFooterView(footerView);
                        //listview不能再刷新了
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                Logger.logInfo("BalanceActivity", "balanceData msg:" + msg+",code:"+errorCode);
                listView.onRefreshComplete(); //结束刷新
                // Undoes the increment made by onPullUpToRefresh so the same page is retried.
                pageNum--;
                Toast toast = Toast.makeText(BalanceActivity.this,msg,Toast.LENGTH_SHORT);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }
            }
        });
    }

    /**
     * 在列表头部添加余额布局
     */
    private void addBalanceHeader(){
        // The header becomes a row of the list, which is why onItemClick subtracts the header
        // count; its balance TextView is what loadData fills.
        if (listView != null){
            View view =  LayoutInflater.from(this).inflate(R.layout.balance_list_header, null);
            balanceText = (TextView) view.findViewById(R.id.tv_balance_left);
            listView.getRefreshableView().addHeaderView(view);
        }
    }
}
