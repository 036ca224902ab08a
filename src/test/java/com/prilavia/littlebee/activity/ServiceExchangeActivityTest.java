/*
 * Exercises voucher redemption under Robolectric: the grid dialog for the plate prefix, the plate
 * keyboard dialog tapped through synthetic touches in press, the scan hand-off, the server's
 * refusals, and the pages reached after a success (the success message, the balance flow list and
 * the exchange records). start, set and text come from BindCardActivityTest. AppHost signs in,
 * runs pending work (idle, waitFor) and reports the screens that were started. Unlike the sibling
 * classes, backend() here runs before every test.
 */
package com.prilavia.littlebee.activity;

import static com.prilavia.littlebee.activity.BindCardActivityTest.set;
import static com.prilavia.littlebee.activity.BindCardActivityTest.start;
import static com.prilavia.littlebee.activity.BindCardActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.prilavia.littlebee.AppHost;
import com.prilavia.littlebee.R;
import com.prilavia.littlebee.view.Titlebar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Redeeming a service voucher (ServiceExchangeActivity) and its success page and records. */
@RunWith(RobolectricTestRunner.class)
public class ServiceExchangeActivityTest {
    /**
     * The application context, which every intent in this class is built on.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test rather than once for the class.
     */
    @Before
    public void backend() throws Exception {
        AppHost.backend();
    }

    @Test
    public void redeemsWithPrefixAndPlateKeyboardThenCreditsBalanceAndRecords() throws Exception {
        AppHost.signIn("13933000001");
        ServiceExchangeActivity exchange = start(new Intent(app, ServiceExchangeActivity.class));
        // Before anything is chosen, the prefix shows the one that comes with the signed-in
        // account.
        assertEquals("the bee's own prefix", "浙", text(exchange, R.id.tv_car));
        exchange.findViewById(R.id.tv_car).performClick();
        Dialog prefixes = ShadowDialog.getLatestDialog();
        GridView grid = prefixes.findViewById(R.id.gridview);
        // Lets the grid lay out its cells; without this getChildCount can be 0 and the loop finds
        // nothing to click.
        AppHost.idle(100);
        // Scans the cells that were laid out for the one whose label matches and clicks it through
        // performItemClick, as a tap would.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if ("湘".equals(((TextView) grid.getChildAt(i).findViewById(R.id.tv_carboard)).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, 0);
            }
        }
        AppHost.waitFor("the prefix", () -> !prefixes.isShowing());
        assertEquals("湘", text(exchange, R.id.tv_car));

        EditText plate = exchange.findViewById(R.id.et_car_num);
        // Tapping the plate field opens the plate keyboard dialog, which then becomes the latest
        // dialog.
        plate.performClick();
        AppHost.idle(100);
        Dialog keyboard = ShadowDialog.getLatestDialog();
        assertTrue(keyboard.isShowing());
        KeyboardView keys = keyboard.findViewById(R.id.kv);
        // Types seven characters, deletes once and types 8, so the field reads A123458; this shows
        // that delete removes only the last character.
        for (char c : "A123459".toCharArray()) press(keys, c);
        press(keys, Keyboard.KEYCODE_DELETE);
        press(keys, '8');
        assertEquals("A123458", plate.getText().toString());
        // The done key closes the keyboard dialog.
        press(keys, Keyboard.KEYCODE_DONE);
        assertFalse(keyboard.isShowing());

        View ok = exchange.findViewById(R.id.ll_ok);
        // The confirm button has no listener while the voucher field is empty, even though a plate
        // is typed; filling the voucher field below gives it one.
        assertFalse(ok.hasOnClickListeners());
        set(exchange, R.id.et_voucher_num, "880020000001");
        ok.performClick();
        // Redeeming opens the success page and finishes the redeem screen, and the success page
        // shows the credited amount.
        ExchangeSuccessActivity success = AppHost.next(ExchangeSuccessActivity.class);
        assertTrue(exchange.isFinishing());
        assertEquals("￥20.00元已返至您的账户", text(success, R.id.tv_msg));

        // ll_right leads from the success page to the balance screen.
        success.findViewById(R.id.ll_right).performClick();
        BalanceActivity balance = AppHost.next(BalanceActivity.class);
        // The balance loads asynchronously, so the test polls for the credit before it idles to
        // let the flow rows lay out.
        AppHost.waitFor("the credit", () -> "20.00".equals(text(balance, R.id.tv_balance_left)));
        AppHost.idle(200);
        ListView flows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) balance.findViewById(R.id.lv)).getRefreshableView();
        // The flow at child index 2 names the voucher together with the full plate, prefix
        // included.
        assertEquals("服务费减免券 湘A123458", ((TextView) flows.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());

        // A new redeem screen is opened only to reach the records through the right-hand button of
        // its title bar.
        ServiceExchangeActivity more = start(new Intent(app, ServiceExchangeActivity.class));
        ((Titlebar) more.findViewById(R.id.titleBar)).getRightBtn().performClick();
        // The wait for the records screen is wrapped in CashActivityTest.offline.
        ExchangeRecordActivity records = CashActivityTest.offline(() -> AppHost.next(ExchangeRecordActivity.class));
        com.handmark.pulltorefresh.library.PullToRefreshListView list = records.findViewById(R.id.lv);
        // Calls the pull-up handler directly in place of a gesture, and the list then grows to
        // four rows.
        records.onPullUpToRefresh(list);
        ListView rows = list.getRefreshableView();
        AppHost.waitFor("the record", () -> rows.getCount() == 4);
        AppHost.idle(200);
        // Child 1 holds the record with its signed amount, and child 3 is the footer that shows
        // the load-more prompt.
        assertEquals("服务费减免券", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("+20.00", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("上拉加载更多", ((TextView) rows.getChildAt(3).findViewById(R.id.tv_bottom)).getText().toString());
    }

    @Test
    public void scanFillsCodeKeyboardClearsAndServerRefusals() throws Exception {
        AppHost.signIn("13933000002");
        ServiceExchangeActivity exchange = start(new Intent(app, ServiceExchangeActivity.class));
        // Tapping scan starts CustomScanActivity for a result under IntentIntegrator.REQUEST_CODE.
        exchange.findViewById(R.id.tv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(exchange).getNextStartedActivityForResult();
        assertEquals(CustomScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
        // Sends back a result shaped like a ZXing scan whose code is in Intents.Scan.RESULT, and
        // the screen copies that code into the voucher field.
        shadowOf(exchange).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "880050000002"));
        assertEquals("880050000002", text(exchange, R.id.et_voucher_num));

        EditText plate = exchange.findViewById(R.id.et_car_num);
        plate.setText("a1");
        // The text keeps the lowercase letter; only the transformation method shows it
        // upper-cased.
        assertEquals("letters shown upper-cased", "A1",
                plate.getTransformationMethod().getTransformation(plate.getText(), plate).toString());
        View ok = exchange.findViewById(R.id.ll_ok);
        // A two-character plate is refused with a toast, even though the button has a listener
        // because both fields hold text.
        ok.performClick();
        AppHost.waitFor("the short plate", () -> "请输入正确的车牌号".equals(ShadowToast.getTextOfLatestToast()));
        plate.performClick();
        // tv_clear on the keyboard empties the plate field.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clear).performClick();
        assertEquals("", plate.getText().toString());
        // With the voucher filled but the plate empty, the button again has no listener, so it has
        // one only while both fields hold text.
        assertFalse(ok.hasOnClickListeners());

        plate.setText("B12345");
        set(exchange, R.id.et_voucher_num, "880000000000");
        // The backend does not know this code, and the screen shows its refusal as a toast.
        ok.performClick();
        AppHost.waitFor("the unknown code", () -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        set(exchange, R.id.et_voucher_num, "880050000002");
        // The code that was scanned earlier still redeems on its own.
        ok.performClick();
        AppHost.next(ExchangeSuccessActivity.class);

        // The intent carries 31 characters, but the field ends up holding only the first 25.
        ServiceExchangeActivity scanned = start(ServiceExchangeActivity.createIntent(app, "880050000002" + "0123456789012345678"));
        assertEquals("880050000002" + "0123456789012", text(scanned, R.id.et_voucher_num));
        set(scanned, R.id.et_voucher_num, "880050000002");
        ((EditText) scanned.findViewById(R.id.et_car_num)).setText("B12345");
        scanned.findViewById(R.id.ll_ok).performClick();
        // Redeeming the same code a second time is refused as already used, and the screen stays
        // open.
        AppHost.waitFor("the used code", () -> "该兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scanned.isFinishing());
    }

    /** Taps the key with this code on the plate keyboard. */
    private static void press(KeyboardView keys, int code) {
        // Looks for the key whose primary code matches; a char argument widens to its int code, so
        // a character such as '8' matches its key.
        for (Keyboard.Key key : keys.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                // The centre of the key, moved by the view's padding, because key coordinates are
                // relative to the keyboard and not to the view.
                float x = keys.getPaddingLeft() + key.x + key.width / 2f, y = keys.getPaddingTop() + key.y + key.height / 2f;
                long t = SystemClock.uptimeMillis();
                // A down event and an up event 50 ms later at the same point, which the view
                // handles as a single tap.
                keys.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                keys.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // Fails the test when no key has the code, so a mistyped character cannot be skipped
        // without notice.
        fail("no key " + code);
    }
}
