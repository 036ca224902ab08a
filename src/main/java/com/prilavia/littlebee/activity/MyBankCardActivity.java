/*
 * Lists the user's bank cards in pages of 15 fetched from listCustomerBankInfo.html, in one of two
 * modes set by the optional bankInfoId extra. Without that extra, a long press asks for
 * confirmation and then unbinds the card through updateCustomerBankInfoStatus.html. With it, the
 * matching card is marked selected, and a tap returns the tapped card to the caller. bankCards is
 * the one list shared by the adapter, the paging callbacks and the click handlers, and each full
 * reload clears it and resets pageNum to 1 before calling loadPage. Pulling up from the end
 * fetches the next page, and an empty page adds an end footer and turns pulling off.
 */
package com.prilavia.littlebee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.adapter.BankCardAdapter;
import com.prilavia.littlebee.base.NativeBaseActivity;
import com.prilavia.littlebee.fragment.dialog.CommonDialog;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.BankCardModel;
import com.prilavia.littlebee.util.Logger;
import com.prilavia.littlebee.view.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyBankCardActivity extends NativeBaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    private List<BankCardModel> bankCards = new ArrayList<>();
    private PullToRefreshListView listView;
    private BankCardAdapter adapter;
    /**
     * Last page requested. Pull-up raises it before the request, and a failed request lowers it
     * again.
     */
    private int pageNum = 1;
    private LinearLayout emptyLayout;
    /**
     * Card id passed by the caller; when it is non-empty the screen picks a card rather than
     * managing cards.
     */
    private String selectedBankId;
    /**
     * End-of-list footer, inflated each time an empty page arrives and removed by the next page-1
     * load.
     */
    private View footerView;

    /**
     * Builds the launch intent; a non-empty bankInfoId switches the screen to picking mode and
     * pre-marks that card.
     */
    public static Intent newIntent(Context context,String bankInfoId){
        Intent intent=new Intent(context,MyBankCardActivity.class);
        intent.putExtra("bankInfoId",bankInfoId);
        return intent;
    }
    @Override
    protected void initContent(View contentView) {
        titlebar.setTitle("我的银行卡");
        titlebar.setRightBtnIcon(R.drawable.icon_add);

        titlebar.setOnTitleClickListener(new Titlebar.OnTitleClickListener() {
            @Override
            public boolean onLeftClick() {
                finish();
                return false;
            }

            @Override
            public void onRightClick() {
                // Opens the bind-card screen with request code 2; onActivityResult reloads the
                // list when that screen answers with result code 2.
                Intent intent= BindCardActivity.createIntent(MyBankCardActivity.this,"下一步",null, 2);
                startActivityForResult(intent, 2);
            }
        });
        listView= (PullToRefreshListView) contentView.findViewById(R.id.lv);
        emptyLayout= (LinearLayout) contentView.findViewById(R.id.ll_no_bankCard);
        // Only pulling from the end is ever enabled, here and in loadPage, so paging runs through
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter=new BankCardAdapter(this);
        // The adapter holds this same list object, so rows change by adding to or clearing
        // bankCards and then calling notifyDataSetChanged.
        adapter.setBankCards(bankCards);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Must run before the listener setup below, which branches on selectedBankId.
        readSelectedBankId();

        loadPage(1);
        // Management mode: a long press offers to unbind the card.
        if (TextUtils.isEmpty(selectedBankId)){
            listView.getRefreshableView()
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            final CommonDialog dialog=new CommonDialog();
                            Bundle bundle=new Bundle();
                            bundle.putString("content","确认删除该银行卡？");
                            bundle.putString("okText","确认");
                            bundle.putString("cancelText","取消");
                            dialog.setArguments(bundle);
                            dialog.setOkListener(new CommonDialog.OkListener() {
                                @Override
                                public void onOk() {
                                    // The list view's positions count its header row first, so
                                    // position 1 is bankCards index 0.
                                    BankCardModel bankCardModel=bankCards.get(position-1);
                                    if (bankCardModel!=null){
                                        String bankInfoId=bankCardModel.bankInfoId;
                                        // On success the unbind callback reloads page 1, which
                                        // rebuilds the whole list.
                                        unbindBankCard(bankInfoId);
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.setCancelListener(new CommonDialog.CancelListener() {
                                @Override
                                public void onCancel() {
                                    dialog.dismiss();
                                }
                            });
                            FragmentManager fm=getSupportFragmentManager();
                            // Besides the normal show, VdsAgent.showDialogFragment is also handed
                            // the dialog when its class check matches.
                            dialog.show(fm,"");
                            if (VdsAgent.isRightClass("com/prilavia/littlebee/fragment/dialog/CommonDialog", "show",
                                    "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                                    "android/support/v4/app/DialogFragment")) {
                                VdsAgent.showDialogFragment(dialog, fm, "");
                            }
                            // Returning false leaves the long press unconsumed.
                            return false;
                        }
                    });
        }

        // Picking mode: a tap marks the card and returns it to the caller.
        if (!TextUtils.isEmpty(selectedBankId)){
            listView.getRefreshableView()
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    BankCardModel bankCardModel=bankCards.get(position-1);
                    //先把原来选中的bankCard设置为false
                    if (!TextUtils.isEmpty(selectedBankId)){
                        if (bankCards!=null&&bankCards.size()>0){
                            for (int i=0;i<bankCards.size();i++){
                                BankCardModel bcm=bankCards.get(i);
                                bcm.isSelected=false;
                            }
                            // Every flag is cleared first and then only the tapped card is marked,
                            // so at most one row shows as selected before the screen closes.
                            bankCardModel.isSelected=true;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    Intent intent=new Intent();
                    intent.putExtra("bankCardModel",bankCardModel);
                    // The caller receives result code 1 with the card under the bankCardModel
                    // extra.
                    setResult(1,intent);
                    finish();
                }
            });
        }

    }

    /**
     * Leaves selectedBankId null when there is no intent or no extra.
     */
    private void readSelectedBankId() {
        Intent intent=getIntent();
        if (intent!=null)
        selectedBankId=intent.getStringExtra("bankInfoId");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_bankcard;
    }

    //重新加载第一页
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Clearing first stops page 1 from being appended after stale rows.
        bankCards.clear();
        pageNum=1;
        loadPage(pageNum);
    }

    //加载下一页
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The field is raised before the request; onFailure lowers it again, so a retried pull
        // asks for the same page.
        pageNum=pageNum+1;
        loadPage(pageNum);
    }

    /**
     * The parameter shadows the field, which is why the failure handler names
     * MyBankCardActivity.this.pageNum. The handler parses beanList into BankCardModel objects with
     * Gson and appends them.
     */
    private void loadPage(final int pageNum) {
        HashMap<String,String> map=new HashMap<>();
        map.put("pageNum",String.valueOf(pageNum));
        map.put("pageSize","15");
        RequestManager.sendRequest(Request.Method.POST, "listCustomerBankInfo.html", map, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T response) {
                // Stops the pull indicator before the response is handled.
                listView.onRefreshComplete();
                JSONObject resultObj= (JSONObject) response;
                String json=resultObj.optJSONArray("beanList").toString();
                List<BankCardModel> bankCardModels=new Gson().fromJson(json,new TypeToken<List<BankCardModel>>(){}.getType());
                if (pageNum==1){ // a reload starts afresh: paging on, no end footer, the list shown
                    listView.getRefreshableView().removeFooterView(footerView);
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }
                // A non-empty page is appended, while an empty one marks the end. Example: with 20
                // cards, page 1 brings 15 and page 2 brings 5; the next pull asks for page 3, gets
                // nothing, adds the footer and disables pulling.
                if (bankCardModels!=null&&bankCardModels.size()>0){
                    bankCards.addAll(bankCardModels);
                    adapter.notifyDataSetChanged();

                }else {
                    listView.getRefreshableView().addFooterView(footerView=View.inflate(MyBankCardActivity.this,R.layout.list_bottom,null));
                    listView.setMode(PullToRefreshBase.Mode.DISABLED);
                }
                // An empty first page shows the no-card layout in place of the list.
                if (pageNum==1&&(bankCardModels==null||bankCardModels.size()<=0)){
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                // Rows from a new page arrive unmarked, so the caller's card is looked up again
                // after every page; rows marked earlier stay marked.
                if (!TextUtils.isEmpty(selectedBankId)){
                    if (bankCards!=null&&bankCards.size()>0){
                        for (int i=0;i<bankCards.size();i++){
                            BankCardModel bankCardModel=bankCards.get(i);
                            if (selectedBankId.equals(bankCardModel.bankInfoId)){
                                bankCardModel.isSelected=true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorInfo) {
                listView.onRefreshComplete();
                MyBankCardActivity.this.pageNum--;
                // Shows the server's error text for the failed page.
                Toast toast=Toast.makeText(MyBankCardActivity.this,errorInfo,Toast.LENGTH_LONG);
                toast.show();
                if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                    VdsAgent.showToast(toast);
                }

            }
        });
    }
    /**
     * Posts the card id. Success shows a toast and reloads from page 1 so the removed card
     * disappears; failure only shows the error text.
     */
    private void unbindBankCard(String bankInfoId) {

        HashMap<String, String> params = new HashMap<>();
        params.put("bankInfoId", bankInfoId);

        RequestManager.sendRequest(Request.Method.POST, "updateCustomerBankInfoStatus.html",
                params, null, new RequestManager.ResponseListener() {
                    @Override
                    public <T> void onSuccess(T response) {
                        Toast toast = Toast.makeText(MyBankCardActivity.this, "银行卡解绑成功",
                                Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                        bankCards.clear();
                        pageNum = 1;
                        loadPage(pageNum);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorInfo) {
                        Toast toast = Toast.makeText(MyBankCardActivity.this, errorInfo,
                                Toast.LENGTH_SHORT);
                        toast.show();
                        if (VdsAgent.isRightClass("android/widget/Toast", "show", "()V", "android/widget/Toast")) {
                            VdsAgent.showToast(toast);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logInfo("MyBankCardActivity","requestCode:"+requestCode+",resultCode:"+resultCode);
        // Only result code 2 triggers a reload; any other result leaves the list as it is.
        if (resultCode==2){
            bankCards.clear();
            pageNum=1;
            loadPage(pageNum);
        }
    }
}
