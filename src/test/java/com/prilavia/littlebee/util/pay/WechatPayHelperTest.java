/*
 * Tests the payment helpers through the screens that use them. A WeChat pay result given to
 * WXPayEntryActivity must show a titled notice and finish that activity, and the order number must
 * be read from a WeChat JSON payload. ScanBridge.payByAlipay must turn each PayTask result status
 * into one callback value, and a Weex page's invite dialog must try to share. PayTask's status is
 * set through setResultStatusForTest and pages are opened with WebPage; tearDown resets both so
 * that neither carries into the next test.
 */
package com.prilavia.littlebee.util.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.activity.CommonWebActivity;
import com.prilavia.littlebee.base.WebPage;
import com.prilavia.littlebee.wxapi.WXPayEntryActivity;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import weex.activity.WeexWebActivity;
import weex.bridge.ScanBridge;

/** WeChat pay (its result through the app's entry activity), Alipay as the Weex pages pay, and the invite share. */
@RunWith(RobolectricTestRunner.class)
public class WechatPayHelperTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        // The backend's base URL is where the invite test loads its Weex bundle from.
        base = AppHost.backend().url();
    }

    @After
    public void tearDown() {
        PayTask.setResultStatusForTest(null);
        WebPage.closeAll();
    }

    /**
     * Joins the latest AlertDialog's title and message with a colon, so one string checks both
     * parts of a notice.
     */
    private static String notice() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(alert).getTitle() + ":" + shadowOf(alert).getMessage();
    }

    @Test
    public void weChatPayResultReachesThePayHelper() throws Exception {
        WebPage.open("another", "payResult.html", "", 0);
        WXPayEntryActivity entry = WebPage.start(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class));
        PayResp cancelled = new PayResp();
        // errCode -2 must give the cancelled notice and finish the entry activity; -1, given to
        // the same instance afterwards, must give the failure notice.
        cancelled.errCode = -2;
        entry.onResp(cancelled);
        assertEquals("微信支付:支付已取消", notice());
        assertTrue(entry.isFinishing());
        PayResp failed = new PayResp();
        failed.errCode = -1;
        entry.onResp(failed);
        assertEquals("微信支付:支付失败", notice());
    }

    @Test
    public void orderNumberComesFromTheJsonPayload() {
        String payload = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"wx2\",\"noncestr\":\"n\",\"timestamp\":\"1\","
                + "\"package\":\"Sign=WXPay\",\"sign\":\"s\",\"out_trade_no\":\"T100\"}";
        // parseOutTradeNo must pick out_trade_no out of the full set of WeChat fields.
        assertEquals("T100", WechatPayHelper.getInstance().parseOutTradeNo(payload));
    }

    @Test
    public void weexAlipayCodes() throws Exception {
        CommonWebActivity page = WebPage.open("another", "payResult.html", "", 0);
        final List<Object> codes = new ArrayList<>();
        JSCallback callback = new JSCallback() {
            @Override
            public void invoke(Object data) {
                codes.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                codes.add(data);
            }
        };
        // The Alipay order string keeps out_trade_no inside biz_content.
        String order = "app_id=1&biz_content={\"out_trade_no\":\"T200\"}";
        // Status 9000 must call back with 1; waiting for it keeps it ahead of the next payment.
        PayTask.setResultStatusForTest("9000");
        ScanBridge.payByAlipay(page, order, callback);
        AppHost.waitFor("the paid code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !codes.isEmpty();
            }
        });
        // 8000 shows a pending notice, which is dismissed with its positive button before the next
        // payment, and calls back with 2.
        PayTask.setResultStatusForTest("8000");
        ScanBridge.payByAlipay(page, order, callback);
        AppHost.waitFor("the notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        assertEquals("支付宝支付:支付处理中,请稍等", notice());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PayTask.setResultStatusForTest("5000"); // a repeated request
        // 5000 shows the failure notice and, once that notice is dismissed, calls back with 3.
        ScanBridge.payByAlipay(page, order, callback);
        AppHost.waitFor("the failure notice", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice().equals("支付宝支付:支付失败");
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        // Each status reached the callback exactly once and in order: 9000 as 1, 8000 as 2 and
        // 5000 as 3.
        assertEquals("[1, 2, 3]", codes.toString());
    }

    @Test
    public void inviteSharesTheCodeImage() throws Exception {
        // Opens the tab4 bundle from the test backend in a WeexWebActivity.
        WeexWebActivity weex = WebPage.start(WeexWebActivity.class,
                WeexWebActivity.createIntent(RuntimeEnvironment.getApplication(), "tab4", base + "weex/tab4.js"));
        weex.showInviteDialog();
        Dialog invite = ShadowDialog.getLatestDialog();
        // With WeChat not installed, sharing shows a toast asking for it; the cancel icon then
        // closes the dialog.
        invite.findViewById(R.id.ll_share).performClick();
        assertEquals("您还未安装微信请先安装", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.iv_cancel).performClick();
        assertTrue(!invite.isShowing());
    }
}
