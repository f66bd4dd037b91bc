/*
 * Exercises the main page's trace list against the test server's cargo data. Each test signs in,
 * opens the tab and waits for six rows, then finds rows by cargo id rather than by a fixed
 * position. Clicking a row depends on its status: a waiting row raises a cancel dialog, an
 * assigned row opens the map page, and an unpaid row opens the payment page. Effects on the server
 * are read back from mServer's data. A RESULT_OK handed to the main page must make the list
 * reload, so a paid row then shows its new label.
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixmeria.tiaotiaotong.model.TraceItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TraceTest extends AppTestBase {

    private MainPageActivity mMain;
    private ListView mList;

    /**
     * Sets mMain and mList, which every helper below uses, so each test calls this first; the wait
     * covers the list filling after the tab opens.
     */
    private void openTrace() {
        mMain = signIn();
        mList = MainPageTest.tab(mMain, R.id.btnTrace).findViewById(R.id.lstvwTraceItem);
        waitFor(() -> mList.getAdapter().getCount() == 6);
    }

    /**
     * Linear scan by cargo id that returns -1 when the id is absent. row and clickItem pass that
     * on unchecked, so checks made after a reload test position >= 0 first.
     */
    private int position(String szCargoId) {
        for (int i = 0; i < mList.getAdapter().getCount(); i++) {
            if (((TraceItem) mList.getAdapter().getItem(i)).getCargoId().equals(szCargoId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null convertView makes the adapter build a fresh row, so a row can be checked whether or
     * not it is on screen.
     */
    private View row(String szCargoId) {
        return mList.getAdapter().getView(position(szCargoId), null, mList);
    }

    private Intent clickItem(String szCargoId) {
        // The started intent is taken off the queue and returned; it is null for a click that
        // opens a dialog instead of a screen.
        mList.performItemClick(mList, position(szCargoId), 0);
        return shadowOf(mMain).getNextStartedActivity();
    }

    private JSONObject cargo(String szCargoId) throws Exception {
        // No upper bound: an id missing from the server's cargos runs past the end, where
        // getJSONObject throws JSONException and fails the test.
        for (int i = 0; ; i++) {
            JSONObject cargo = mServer.getData().getJSONArray("cargos").getJSONObject(i);
            if (cargo.getString("cargoId").equals(szCargoId)) {
                return cargo;
            }
        }
    }

    @Test
    public void inProgressCargoIsStyledCancelledAndLocated() throws Exception {
        openTrace();
        // A waiting cargo shows its label and hides the fee area.
        View waiting = row("c001");
        assertEquals("待确认", text(waiting, R.id.tvStatus));
        assertEquals(View.GONE, waiting.findViewById(R.id.lyFee).getVisibility());
        // An assigned cargo shows the driver area with the plate number.
        View assigned = row("c005");
        assertEquals("已配车", text(assigned, R.id.tvStatus));
        assertEquals(View.VISIBLE, assigned.findViewById(R.id.lyDriver).getVisibility());
        assertEquals("车牌号：沪A12345", text(assigned, R.id.tvCarIdNo));

        Activity map = launch(clickItem("c005"));
        // The location text is filled in after the page opens, so the test waits for the address
        // prefix rather than reading it at once.
        waitFor(() -> text(map.getWindow().getDecorView(), R.id.tvLocation).startsWith("浙江省杭州市西湖区文三路"));
        assertEquals("车牌号：沪A12345", text(map.getWindow().getDecorView(), R.id.tvCarIdNo));

        mList.performItemClick(mList, position("c001"), 0);
        // Clicking a waiting row raises a confirmation dialog instead of starting a screen; the
        // dialog is taken as the latest one shown.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("撤销成功", toastAfter(() -> {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // idle lets the cancel request and its reply run before the toast is read.
            idle();
        }));
        assertEquals("revoked", cargo("c001").getString("cargoStatus"));
        // Once c001 is revoked on the server it is no longer in progress, so the reloaded list
        // drops from six rows to five.
        waitFor(() -> mList.getAdapter().getCount() == 5);
    }

    @Test
    public void paymentPaysAnUnpaidWaybillAndTheListReloads() throws Exception {
        openTrace();
        View unpaid = row("c002");
        assertEquals("待支付", text(unpaid, R.id.tvStatus));
        Intent request = clickItem("c002");
        // The payment page is launched from the intent the row click started, so the waybill
        // number and fee it shows come from that intent.
        PaymentActivity payment = launch(request);
        View page = payment.getWindow().getDecorView();
        assertEquals("c002", text(page, R.id.tvWallbillNo));
        assertEquals("￥1200.00", text(page, R.id.tvTotalFee));
        // The balance arrives after the page opens; 5000.00 is the seeded available funds.
        waitFor(() -> text(page, R.id.tvBalance).equals("5000.00"));

        assertEquals("支付成功", toastAfter(() -> payment.findViewById(R.id.btnPay).performClick()));
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertTrue(payment.isFinishing());
        assertEquals("waitPushed", cargo("c002").getString("cargoStatus"));
        // Paying deducts the fee from the first user's funds: 5000.00 - 1200.00 = 3800.00, written
        // back with two decimals.
        assertEquals("3800.00", mServer.getData().getJSONArray("users").getJSONObject(0).getString("availableFunds"));

        // Delivers the payment page's OK result to the main page with the same request intent,
        // which must trigger the list to reload.
        shadowOf(mMain).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> position("c002") >= 0
                && ((TraceItem) mList.getAdapter().getItem(position("c002"))).getStatusLabel().equals("已付款"));
    }

    @Test
    public void paymentIsRefusedWhenFundsAreShort() throws Exception {
        openTrace();
        // c003 costs more than the available funds, so payment must be refused while the page
        // stays open and neither the status nor the balance changes.
        PaymentActivity payment = launch(clickItem("c003"));
        assertEquals("可用资金不足，请先充值", toastAfter(() -> payment.findViewById(R.id.btnPay).performClick()));
        assertFalse(payment.isFinishing());
        assertEquals("waitPay", cargo("c003").getString("cargoStatus"));
        assertEquals("5000.00", mServer.getData().getJSONArray("users").getJSONObject(0).getString("availableFunds"));
    }

    @Test
    public void payIconOpensPaymentForItsWaybillAndTheListReloads() throws Exception {
        openTrace();
        // setSelection followed by idle scrolls c002 into view, so the list holds a real child
        // view for it.
        mList.setSelection(position("c002"));
        idle();
        // ListView keeps children only for visible rows, so the child index is the adapter
        // position minus the first visible position.
        View row = mList.getChildAt(position("c002") - mList.getFirstVisiblePosition());
        row.findViewById(R.id.btnAction).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c002", intent.getStringExtra("waybillNo"));
        assertEquals("水泥", intent.getStringExtra("goodsName"));
        assertEquals("1200.00", intent.getStringExtra("fee"));

        // The server's cargo is set to paid directly instead of going through the payment page, so
        // only the reload after RESULT_OK is under test.
        cargo("c002").put("cargoStatus", "waitPushed");
        shadowOf(mMain).receiveResult(intent, Activity.RESULT_OK, null);
        relayout(mList);
        waitFor(() -> position("c002") >= 0
                && ((TraceItem) mList.getAdapter().getItem(position("c002"))).getStatusLabel().equals("已付款"));
    }
}
