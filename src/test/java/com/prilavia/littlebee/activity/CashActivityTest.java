/*
 * Drives the balance list, its record detail and the withdrawal flow against the test backend,
 * with the server state built directly through call(), which pairs up its arguments and sends them
 * via BindCardActivityTest.request. Each test signs in a fresh account, funds it by exchanging
 * coupons, binds cards with addCard and posts withdrawals, then opens screens and polls with
 * AppHost.waitFor until their asynchronous loads land. The helpers count list rows without the
 * header and footer wrapper, type an amount so its last character arrives as a keystroke, pick a
 * card through MyBankCardActivity and hand its result back by hand, and run a step with the
 * backend down until the network error toast shows.
 */
package com.prilavia.littlebee.activity;

import static com.prilavia.littlebee.activity.BindCardActivityTest.request;
import static com.prilavia.littlebee.activity.BindCardActivityTest.start;
import static com.prilavia.littlebee.activity.BindCardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.model.BankCardModel;
import com.prilavia.littlebee.model.BankInfoModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

/** Balance, its flows and detail (BalanceActivity, BalanceDetailActivity) and withdrawal (Cash*Activity). */
@RunWith(RobolectricTestRunner.class)
public class CashActivityTest {
    /**
     * The colour the amount symbol takes when the amount is out of range.
     */
    private static final int RED = 0xFFEC0000;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void balancePagesFiltersShowsDetailAndRoutesWithdraw() throws Exception {
        AppHost.signIn("13922000001");
        ActivityController<BalanceActivity> controller = Robolectric.buildActivity(BalanceActivity.class).setup();
        BalanceActivity balance = controller.get();
        PullToRefreshListView list = balance.findViewById(R.id.lv);
        ListView rows = list.getRefreshableView();
        // An empty first page shows two footers, one of them the empty view that goes once records
        // exist, and loading more is disabled.
        AppHost.waitFor("the empty page", () -> rows.getFooterViewsCount() == 2);
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
        balance.findViewById(R.id.tv_cash).performClick();
        Intent bind = AppHost.next(BindCardActivity.class).getIntent();
        // With no card bound, the withdraw button opens the bind screen without a BANK_INFO extra.
        assertNull("no card: bind one", bind.getSerializableExtra("BANK_INFO"));

        call("exchangeCoupon.html", "exchangeCode", "880100000003", "plateNumber", "浙A12345");
        addCard("6222021234560001");
        // Ten withdrawals of 10 plus the coupon's income give eleven records: ten on page 1 and
        // one on page 2, leaving a balance of 0.00.
        for (int i = 0; i < 10; i++) call("addWithdraw.html", "amount", "10");
        // A new intent makes the screen reload with the state just created.
        controller.newIntent(new Intent(app, BalanceActivity.class));
        AppHost.waitFor("page 1", () -> count(list) == 10);
        // A full page of 10 enables pulling from the end for the next page.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());
        assertEquals("the empty footer goes", 1, rows.getFooterViewsCount());
        assertEquals("0.00", text(balance, R.id.tv_balance_left));
        // The first pull-up fails offline and must leave 10 rows; the following pull then loads
        // page 2.
        offline(() -> { balance.onPullUpToRefresh(list); return null; });
        balance.onPullUpToRefresh(list);
        AppHost.waitFor("page 2", () -> count(list) == 11);
        balance.onPullUpToRefresh(list);
        // A pull past the last page turns loading more off.
        AppHost.waitFor("the end", () -> list.getMode() == PullToRefreshBase.Mode.DISABLED);
        assertEquals(11, count(list));

        // The title opens the filter menu; picking a filter renames the title, hides the menu and
        // reloads the list.
        balance.findViewById(R.id.tv_title).performClick();
        assertEquals(View.VISIBLE, balance.findViewById(R.id.ll_menu).getVisibility());
        balance.findViewById(R.id.tv_earn).performClick();
        assertEquals("收入", text(balance, R.id.tv_title));
        assertEquals(View.GONE, balance.findViewById(R.id.ll_menu).getVisibility());
        // The income filter leaves only the coupon's row.
        AppHost.waitFor("the income", () -> count(list) == 1);
        balance.findViewById(R.id.tv_title).performClick();
        balance.findViewById(R.id.tv_pay).performClick();
        // The expense filter gives the ten withdrawals, a full page, so pulling from the end comes
        // back.
        AppHost.waitFor("the expenses", () -> count(list) == 10 && list.getMode() == PullToRefreshBase.Mode.PULL_FROM_END);
        balance.findViewById(R.id.tv_title).performClick();
        balance.findViewById(R.id.tv_week).performClick();
        AppHost.waitFor("the week", () -> count(list) == 10 && "最近一周".equals(text(balance, R.id.tv_title)));

        // Lets the ListView lay out its rows so getChildAt returns views.
        AppHost.idle(200);
        // Child 0 is the list header, so position 2 is the second record, a withdrawal of 10.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        BalanceDetailActivity detail = AppHost.next(BalanceDetailActivity.class);
        assertEquals("-10.00", text(detail, R.id.tv_num));
        assertEquals("提现", text(detail, R.id.tv_pay_type));
        assertEquals("4008003301", text(detail, R.id.tv_call));
        detail.findViewById(R.id.tv_call).performClick();
        // Tapping the service number opens the dialer with a tel: URI instead of placing the call.
        Intent dial = AppHost.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008003301", dial.getDataString());

        // Now that a card is bound, the same button opens the withdrawal screen.
        balance.findViewById(R.id.tv_cash).performClick();
        AppHost.next(CashActivity.class);
    }

    @Test
    public void withdrawChecksAmountThenSucceedsAndIsRecorded() throws Exception {
        AppHost.signIn("13922000002");
        call("exchangeCoupon.html", "exchangeCode", "880050000002", "plateNumber", "浙A12345");
        // substring(12) of the 16-digit number keeps its last four digits, here "0002".
        String last4 = addCard("6222021234560002").substring(12);
        CashActivity cash = start(new Intent(app, CashActivity.class));
        // The upper limit equals the available balance, 50.00 here.
        AppHost.waitFor("the limits", () -> "￥50.00".equals(text(cash, R.id.tv_all_money)));
        assertEquals("尾号" + last4, text(cash, R.id.tv_bank_num));
        assertEquals("提现范围：\n￥10-￥50", text(cash, R.id.tv_limit_money));
        assertEquals("本月还可免费提现3次，超出收取手续费2.00元/次", text(cash, R.id.tv_toast));
        EditText amount = cash.findViewById(R.id.cash_num);
        View ok = cash.findViewById(R.id.ll_ok);

        type(amount, "12.34");
        type(amount, "12.345");
        // Appending a third decimal is rejected, so the field stays at "12.34".
        assertEquals("two decimals at most", "12.34", amount.getText().toString());
        assertTrue(ok.hasOnClickListeners());
        // A valid amount keeps the confirm button clickable and the text in its normal colour.
        assertEquals(0xFF484848, amount.getCurrentTextColor());
        // 9.99 is below the minimum of 10 and 50.01 above the maximum of 50; both turn the symbol
        // red and remove the confirm listener.
        for (String wrong : new String[]{"9.99", "50.01"}) {
            type(amount, wrong);
            assertEquals(wrong, RED, ((TextView) cash.findViewById(R.id.tv_symbol)).getCurrentTextColor());
            assertFalse(wrong, ok.hasOnClickListeners());
        }
        // The withdraw-all button fills in the whole available balance.
        cash.findViewById(R.id.tv_all_count).performClick();
        assertEquals("50.00", amount.getText().toString());
        type(amount, "20");
        ok.performClick();
        CashSuccessActivity success = AppHost.next(CashSuccessActivity.class);
        // The withdrawal screen closes once the success screen is up.
        assertTrue(cash.isFinishing());
        assertEquals("￥20.00", text(success, R.id.tv_cash_num));
        assertEquals("尾号" + last4, text(success, R.id.tv_cash_type));

        success.findViewById(R.id.ll_right).performClick();
        BalanceActivity balance = AppHost.next(BalanceActivity.class);
        // 50.00 minus the 20.00 withdrawn leaves 30.00.
        AppHost.waitFor("the balance", () -> "30.00".equals(text(balance, R.id.tv_balance_left)));
        balance.findViewById(R.id.tv_right_title).performClick();
        // The record screen is opened offline, so its first load fails and the pull-up below has
        // to fetch the single record.
        CashRecordActivity records = offline(() -> AppHost.next(CashRecordActivity.class));
        PullToRefreshListView list = records.findViewById(R.id.lv);
        records.onPullUpToRefresh(list);
        AppHost.waitFor("the record", () -> count(list) == 1);
        AppHost.idle(200);
        // Child 1 is the first record after the header.
        assertEquals("20.00", ((TextView) list.getRefreshableView().getChildAt(1).findViewById(R.id.tv_cash_num)).getText().toString());
        assertEquals("处理中", ((TextView) list.getRefreshableView().getChildAt(1).findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void chosenCardFeeRefusalAndUnusableCardDialog() throws Exception {
        AppHost.signIn("13922000003");
        call("exchangeCoupon.html", "exchangeCode", "880020000001", "plateNumber", "浙A12345");
        call("exchangeCoupon.html", "exchangeCode", "880010000004", "plateNumber", "浙A12345");
        String first = addCard("6222021234560031").substring(12);
        addCard("6222021234560032");
        // choose picks the first card explicitly, and the success screen must name that card and
        // not the default.
        CashActivity cash = choose(first);
        type(cash.findViewById(R.id.cash_num), "10");
        cash.findViewById(R.id.ll_ok).performClick();
        CashSuccessActivity success = AppHost.next(CashSuccessActivity.class);
        assertEquals("尾号" + first, text(success, R.id.tv_cash_type));

        call("addWithdraw.html", "amount", "10");
        // Together with the withdrawal above these make three this month, using up the free ones,
        // so the next withdrawal carries the 2.00 fee.
        call("addWithdraw.html", "amount", "10");
        CashActivity again = choose(first);
        assertEquals("收取手续费2.00元", text(again, R.id.tv_toast));
        type(again.findViewById(R.id.cash_num), "16.99");
        // The amount received is the typed amount less the fee: 16.99 - 2.00 = 14.99, and for 20,
        // 18.00.
        assertEquals("收取手续费2.00元，到账金额14.99元", text(again, R.id.tv_toast));
        type(again.findViewById(R.id.cash_num), "20");
        assertEquals("收取手续费2.00元，到账金额18.00元", text(again, R.id.tv_toast));
        again.findViewById(R.id.ll_ok).performClick();
        // The server refuses and the screen stays open for another try.
        AppHost.waitFor("the refusal", () -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());

        // Reads the currently chosen card before its status changes.
        BankInfoModel chosen = BindCardActivityTest.bankInfo();
        // Changing the chosen card's status on the server makes it unusable, so the next submit
        // shows the card dialog.
        call("updateCustomerBankInfoStatus.html", "bankInfoId", cardId(first));
        type(again.findViewById(R.id.cash_num), "20");
        again.findViewById(R.id.ll_ok).performClick();
        AppHost.waitFor("the card dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("银行卡说明", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        BindCardActivity bind = AppHost.next(BindCardActivity.class);
        // Confirming the dialog opens the bind screen for that same card and closes the withdrawal
        // screen.
        assertEquals(chosen.bankInfoId, ((BankInfoModel) bind.getIntent().getSerializableExtra("BANK_INFO")).bankInfoId);
        assertTrue(again.isFinishing());
    }

    /** Opens the withdrawal screen and picks the card ending so from the card list. */
    private CashActivity choose(String last4) throws Exception {
        CashActivity cash = start(new Intent(app, CashActivity.class));
        // Any text in the limits field means the screen's first load is done.
        AppHost.waitFor("the limits", () -> text(cash, R.id.tv_all_money).length() > 0);
        cash.findViewById(R.id.ll_select_bank).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(cash).getNextStartedActivityForResult();
        // The screen started for a result has to be built by hand from the recorded intent.
        MyBankCardActivity cards = start(pick.intent);
        PullToRefreshListView list = cards.findViewById(R.id.lv);
        AppHost.waitFor("the cards", () -> count(list) == 2);
        AppHost.idle(200);
        ListView rows = list.getRefreshableView();
        // Child 1, the first card after the header, is the current one and carries the dot.
        assertEquals("the current card is marked", View.VISIBLE, rows.getChildAt(1).findViewById(R.id.iv_dot).getVisibility());
        // Picks row 1 or 2, whichever ends in the wanted last four digits.
        int position = ((TextView) rows.getChildAt(1).findViewById(R.id.tv_bank_num)).getText().toString().endsWith(last4) ? 1 : 2;
        rows.performItemClick(rows.getChildAt(position), position, 0);
        assertTrue(cards.isFinishing());
        ShadowActivity shadow = shadowOf(cards);
        // Hands the picker's result back to the withdrawal screen by hand.
        shadowOf(cash).receiveResult(pick.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertTrue(((BankCardModel) shadow.getResultIntent().getSerializableExtra("bankCardModel")).bankNumber.endsWith(last4));
        assertEquals("尾号" + last4, text(cash, R.id.tv_bank_num));
        return cash;
    }

    /** Takes the step with the network down, until the app shows the network error. */
    static <T> T offline(Callable<T> step) throws Exception {
        // Counting toasts first keeps an earlier identical toast from satisfying the wait.
        int shown = ShadowToast.shownToastCount();
        AppHost.backend().setDown(true);
        T result = step.call();
        AppHost.waitFor("the network error", () -> ShadowToast.shownToastCount() > shown && RuntimeEnvironment.getApplication()
                .getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // The backend comes back up before returning, so later steps reach it again.
        AppHost.backend().setDown(false);
        return result;
    }

    private static int count(PullToRefreshListView list) {
        // Unwraps the header/footer adapter so only data rows are counted.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
    }

    /** Types into the amount field at its end, as the keyboard would. */
    private static void type(EditText field, String text) {
        // Sets all but the last character, moves the cursor to the end and appends the last one,
        // so input filters see a single keystroke; for "12.345" the appended 5 is the one refused.
        field.setText(text.substring(0, text.length() - 1));
        field.setSelection(field.length());
        field.getText().append(text.charAt(text.length() - 1));
    }

    private static String addCard(String number) throws Exception {
        // Every card gets the same holder details; only the number differs.
        call("addBankInfo.html", "realName", "测试蜂", "idNumber", BindCardActivityTest.ID, "bankCode", "ICBC",
                "bankNumber", number, "provinceId", "330000", "cityId", "330100", "branchName", "西湖支行",
                "phoneNumber", "13922000000");
        return number;
    }

    private static String cardId(String last4) throws Exception {
        // Only the first page of cards is searched, and null comes back when no card matches.
        JSONObject page = (JSONObject) call("listCustomerBankInfo.html", "pageNum", "1");
        for (int i = 0; i < page.getJSONArray("beanList").length(); i++) {
            JSONObject card = page.getJSONArray("beanList").getJSONObject(i);
            if (card.getString("bankNumber").endsWith(last4)) return card.getString("bankInfoId");
        }
        return null;
    }

    private static Object call(String path, String... kv) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        return request(1, path, params);
    }
}
