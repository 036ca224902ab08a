/*
 * Drives BindCardActivity and MyBankCardActivity against the test backend through their real
 * views. Each test signs in a different phone, so every bee starts without a card; it then fills
 * fields, turns picker wheels and clicks buttons, and checks toasts, started activities and what
 * getBankInfo.html returns. The static helpers start activities from intents, read and set fields,
 * operate pickers and send requests through RequestManager.
 */
package com.prilavia.littlebee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.global.RequestManager;
import com.prilavia.littlebee.model.BankInfoModel;
import com.prilavia.littlebee.view.Titlebar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Binding and editing a bank card (BindCardActivity) and the card list (MyBankCardActivity). */
@RunWith(RobolectricTestRunner.class)
public class BindCardActivityTest {
    /**
     * An ID and a card number that pass the activity's own checks; the wrong-input test derives
     * its failing variants from them.
     */
    static final String ID = "110105198512120014", CARD = "6222021234567890";
    private static final String SAVED = "\u4fdd\u5b58\u6210\u529f";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        // Starts the backend before the first test; later calls return the same server.
        AppHost.backend();
    }

    @Test
    public void bindsCardFromPickersAndFieldsThenOpensWithdrawal() throws Exception {
        AppHost.signIn("13911000001");
        BindCardActivity bind = start(BindCardActivity.createIntent(app, "下一步", null, 0));
        assertEquals("浙江省", text(bind, R.id.tv_provice));
        assertEquals("杭州市", text(bind, R.id.tv_city));
        pick(bind, R.id.tv_city, "宁波市");
        pick(bind, R.id.ll_bank, "招商银行");
        fill(bind, "测试蜂", ID, CARD, "西湖支行", "13911000001");
        assertEquals("宁波市", text(bind, R.id.tv_city));
        assertEquals("招商银行", text(bind, R.id.tv_bank_name));

        bind.findViewById(R.id.ll_next).performClick();
        // Waits until a CashActivity intent appears and builds it; the toast and the finishing are
        // checked after that.
        AppHost.next(CashActivity.class);
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        BankInfoModel card = bankInfo();
        assertEquals("CMB", card.bankCode);
        // The picks reach the saved card as the bank's code and the chosen city's id.
        assertEquals(330200, card.cityId);
    }

    @Test
    public void myCardsListsAddsAndUnbinds() throws Exception {
        AppHost.signIn("13911000002");
        MyBankCardActivity cards = start(new Intent(app, MyBankCardActivity.class));
        PullToRefreshListView list = cards.findViewById(R.id.lv);
        View empty = cards.findViewById(R.id.ll_no_bankCard);
        // The list loads asynchronously, so the test waits for the empty view instead of checking
        // it at once.
        AppHost.waitFor("the empty list", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        ((Titlebar) cards.findViewById(R.id.titleBar)).getRightBtn().performClick();
        // The titlebar button starts BindCardActivity for a result; that intent is taken from the
        // cards activity's shadow and built directly.
        Intent add = shadowOf(cards).getNextStartedActivityForResult().intent;
        BindCardActivity bind = start(add);
        pick(bind, R.id.ll_bank, null);
        fill(bind, "测试蜂", ID, CARD, "西湖支行", "13911000002");
        bind.findViewById(R.id.ll_next).performClick();
        AppHost.waitFor("the card saved", bind::isFinishing);
        assertEquals(2, shadowOf(bind).getResultCode());
        // Result code 2 is passed to the cards activity by hand through its shadow, after which
        // the list shows the new card.
        shadowOf(cards).receiveResult(add, 2, null);

        ListView rows = list.getRefreshableView();
        // getCount includes header and footer rows: one header, the card and one footer make 3,
        // which puts the card at child 1.
        AppHost.waitFor("the new card listed", () -> list.getVisibility() == View.VISIBLE && rows.getCount() == 3);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());
        assertEquals(1, rows.getFooterViewsCount());
        // The row masks all but the last four digits of the 16-digit card.
        assertEquals("************7890", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_bank_num)).getText().toString());

        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 0);
        AppHost.idle(100);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除该银行卡？", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.ok).performClick();
        AppHost.waitFor("the card unbound", () -> "银行卡解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.waitFor("the empty list again", () -> empty.getVisibility() == View.VISIBLE);
        // The card is gone on the server as well: exists reads 0, and a missing field also counts
        // as 0.
        assertEquals(0, Integer.parseInt(new JSONObject(get("getBankInfo.html").toString()).optString("exists", "0")));
    }

    @Test
    public void nextNeedsEveryFieldAndChecksLengthsThenServerMessage() throws Exception {
        AppHost.signIn("13911000003");
        BindCardActivity bind = start(BindCardActivity.createIntent(app, "下一步", null, 0));
        View next = bind.findViewById(R.id.ll_next);
        fill(bind, "测试蜂", ID, CARD, "西湖支行", "13911000003");
        // The next button has a click listener only while a bank is chosen and every field is
        // filled; emptying the phone removes it again.
        assertFalse("no bank chosen", next.hasOnClickListeners());
        pick(bind, R.id.ll_bank, null);
        assertTrue(next.hasOnClickListeners());
        set(bind, R.id.et_phone, "");
        assertFalse(next.hasOnClickListeners());

        // Each row holds ID, phone, card and the expected toast: an ID one character short, a
        // 10-digit phone, a 15-digit card and a 20-digit card each fail the local checks.
        String[][] wrong = {
                {ID.substring(1), "13911000003", CARD, "\u4f60\u8f93\u5165\u7684\u8eab\u4efd\u8bc1\u53f7\u7801\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5"},
                {ID, "1391100000", CARD, "\u4f60\u8f93\u5165\u7684\u624b\u673a\u53f7\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5"},
                {ID, "13911000003", CARD.substring(1), "\u4f60\u8f93\u5165\u7684\u94f6\u884c\u5361\u53f7\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5"},
                {ID, "13911000003", CARD + "1234", "\u4f60\u8f93\u5165\u7684\u94f6\u884c\u5361\u53f7\u6709\u8bef\uff0c\u8bf7\u68c0\u67e5"},
        };
        for (String[] w : wrong) {
            fill(bind, "测试蜂", w[0], w[2], "西湖支行", w[1]);
            next.performClick();
            assertEquals(Arrays.toString(w), w[3], ShadowToast.getTextOfLatestToast());
        }
        // These pass the local checks (an 18-character ID and a 19-digit card), but the backend
        // refuses the changed ID and its message becomes the toast; nothing finishes or starts.
        fill(bind, "测试蜂", ID.substring(0, 17) + "5", CARD + "123", "西湖支行", "13911000003");
        next.performClick();
        AppHost.waitFor("the server's refusal", () -> "身份证号码有误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void editShowsSavedCardMaskedAndSaveOnlyCloses() throws Exception {
        AppHost.signIn("13911000004");
        BindCardActivity first = start(BindCardActivity.createIntent(app, "保存", null, 1));
        pick(first, R.id.ll_bank, "中国银行");
        fill(first, "测试蜂", ID, CARD, "滨江支行", "13911000004");
        first.findViewById(R.id.ll_next).performClick();
        AppHost.waitFor("the card saved", first::isFinishing);
        // Type 1 saves and finishes without starting another activity.
        assertNull("type 1 only saves", AppHost.nextStarted());

        BindCardActivity edit = start(BindCardActivity.createIntent(app, "保存", bankInfo(), 1));
        assertEquals("保存", text(edit, R.id.tv_button));
        // The masks keep the ID's first and last characters and the card's first and last four
        // digits.
        assertEquals("1****************4", text(edit, R.id.tv_id_cover));
        assertEquals("6222********7890", text(edit, R.id.tv_bank_num_cover));
        assertEquals("滨江支行", text(edit, R.id.et_bank_address));
        assertEquals("杭州市", text(edit, R.id.tv_city));
        edit.findViewById(R.id.tv_bank_num_cover).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.tv_bank_num_cover).getVisibility());
        assertTrue(edit.findViewById(R.id.et_bank_num).hasFocus());
        // Confirming a picker without turning it keeps the current choice: the bank stays the
        // card's bank, and the city is unchanged after the province picker.
        pick(edit, R.id.ll_bank, null);
        assertEquals("the picker opens on the card's bank", "中国银行", text(edit, R.id.tv_bank_name));
        pick(edit, R.id.tv_provice, null);
        assertEquals("杭州市", text(edit, R.id.tv_city));
        set(edit, R.id.et_bank_address, "高新支行");
        edit.findViewById(R.id.ll_next).performClick();
        AppHost.waitFor("the card saved", edit::isFinishing);
        assertEquals("高新支行", bankInfo().branchName);
    }

    static <T extends Activity> T start(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the intent must name one
        // explicitly.
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void fill(Activity bind, String name, String id, String card, String branch, String phone) {
        set(bind, R.id.et_name, name);
        set(bind, R.id.et_id, id);
        set(bind, R.id.et_bank_num, card);
        set(bind, R.id.et_bank_address, branch);
        set(bind, R.id.et_phone, phone);
    }

    /** Opens a picker, turns its wheel to the item (as a user would) unless null, and confirms. */
    static void pick(Activity activity, int opener, String item) throws Exception {
        // The opener is clicked again on every step until the submit button exists, so a click
        // that does not yet open the picker is retried.
        AppHost.waitFor("the picker", () -> {
            activity.findViewById(opener).performClick();
            return activity.findViewById(R.id.btnSubmit) != null;
        });
        if (item != null) {
            NumberPicker wheel = activity.findViewById(R.id.loopView);
            // setValueInternal with notify true fires the wheel's value-change listener as a
            // user's scroll would; NumberPicker.setValue changes the value without notifying.
            Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            turn.setAccessible(true);
            turn.invoke(wheel, Arrays.asList(wheel.getDisplayedValues()).indexOf(item), true);
        }
        activity.findViewById(R.id.btnSubmit).performClick();
        // Waiting for the submit button to vanish ensures the confirmation has been handled before
        // the test goes on.
        AppHost.waitFor("the picker closed", () -> activity.findViewById(R.id.btnSubmit) == null);
    }

    /** The bee's current card, as getBankInfo.html gives it through the app's request code. */
    static BankInfoModel bankInfo() throws Exception {
        JSONObject info = (JSONObject) get("getBankInfo.html");
        // The bankInfo field holds the card as a JSON string, which Gson parses here.
        return new com.google.gson.Gson().fromJson(info.optString("bankInfo"), BankInfoModel.class);
    }

    static Object get(String path) throws Exception {
        // Method 0 is Volley's GET, sent with no parameters.
        return request(0, path, null);
    }

    static Object request(int method, String path, java.util.HashMap<String, String> params) throws Exception {
        Object[] result = new Object[1];
        RequestManager.sendRequest(method, path, params, null, new RequestManager.ResponseListener() {
            @Override
            public <T> void onSuccess(T data) {
                result[0] = data == null ? "" : data;
            }

            @Override
            public void onFailure(int code, String msg) {
                result[0] = new AssertionError(code + " " + msg);
            }
        });
        AppHost.waitFor(path, () -> result[0] != null);
        // Unlike AppHost's done, a failure is thrown only after the wait, once a result of either
        // kind has arrived.
        if (result[0] instanceof AssertionError) throw (AssertionError) result[0];
        return result[0];
    }
}
