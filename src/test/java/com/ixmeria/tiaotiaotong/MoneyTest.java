/*
 * Checks the account money screen opened from the Me tab. It covers the fund totals, the three
 * filters over the record list, pull-down refresh and load-more, retrying after failures, an
 * Alipay recharge and a withdrawal. openMoney waits until the total and the first 10 records are
 * shown, and remark reads a record's remark by position.
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.ixmeria.tiaotiaotong.model.MoneyRecordItem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import apistub.ApiStubServer;

public class MoneyTest extends AppTestBase {

    private MoneyActivity mMoney;
    private View mPage;
    private ListView mList;

    private void openMoney() {
        mMoney = openFromMe(signIn(), R.id.lyAccountMoney);
        mPage = mMoney.getWindow().getDecorView();
        mList = mMoney.findViewById(R.id.lstvwMoneyRecord);
        waitFor(() -> text(mPage, R.id.tvTotal).equals("￥5200.00") && mList.getAdapter().getCount() == 10);
    }

    private String remark(int nPosition) {
        return ((MoneyRecordItem) mList.getAdapter().getItem(nPosition)).getRemark();
    }

    private JSONObject owner() throws Exception {
        return mServer.getData().getJSONArray("users").getJSONObject(0);
    }

    @Test
    public void moneyShowsFundsFiltersRefreshesAndLoadsMore() throws Exception {
        openMoney();
        assertEquals("￥5000.00", text(mPage, R.id.tvAvailable));
        assertEquals("￥200.00", text(mPage, R.id.tvFrozen));
        // The row view is built directly so the date and time fields that split each record can be
        // read.
        View row = mList.getAdapter().getView(0, null, mList);
        assertEquals("2026-11-13", text(row, R.id.tvDate));
        assertEquals("10:13:00", text(row, R.id.tvTime));

        // The withdraw filter shows indicator 3 and lists 4 records, the last of which carries the
        // withdrawal remark.
        mMoney.findViewById(R.id.lyWithdraw).performClick();
        assertEquals(View.VISIBLE, mMoney.findViewById(R.id.imgIndicator3).getVisibility());
        waitFor(() -> mList.getAdapter().getCount() == 4);
        assertEquals("提现", remark(3));
        mMoney.findViewById(R.id.lyTransaction).performClick();
        waitFor(() -> mList.getAdapter().getCount() == 10);

        View pullView = mMoney.findViewById(R.id.money_AbPullToRefreshView);
        // The stub data is changed before the refresh, so a new remark in row 0 proves the list
        // was fetched again.
        mServer.getData().getJSONArray("transactions").getJSONObject(0).put("remark", "退款");
        pullDownAtTop(pullView, mList);
        waitFor(() -> mList.getAdapter().getCount() == 10 && remark(0).equals("退款"));

        pullUpAtEnd(pullView, mList);
        // Load-more appends the remaining 3 records to the 10 already shown.
        waitFor(() -> mList.getAdapter().getCount() == 13);
    }

    @Test
    public void switchingFiltersQuicklyShowsTheLastOneOnly() throws Exception {
        openMoney();
        // The recharge filter is chosen and then transactions right away. After the wait, only the
        // last filter's 10 records and indicator 1 may be shown, not a late recharge response.
        mMoney.findViewById(R.id.lyRecharge).performClick();
        relayout(mList);
        mMoney.findViewById(R.id.lyTransaction).performClick();
        Thread.sleep(1500);
        settle();
        assertEquals(10, mList.getAdapter().getCount());
        assertEquals(View.VISIBLE, mMoney.findViewById(R.id.imgIndicator1).getVisibility());
    }

    @Test
    public void failedRefreshAndLoadMoreCanBePulledAgain() throws Exception {
        openMoney();
        View pullView = mMoney.findViewById(R.id.money_AbPullToRefreshView);
        // settle lets pending requests finish first, so their outcome is not the toast checked
        // below.
        settle();
        mServer.stop();
        assertEquals("error", toastAfter(() -> pullDownAtTop(pullView, mList)));
        assertEquals("error", toastAfter(() -> pullUpAtEnd(pullView, mList)));
        mServer = ApiStubServer.start(ApiStubServer.PORT);
        mServer.getData().getJSONArray("transactions").getJSONObject(0).put("remark", "退款");
        pullDownAtTop(pullView, mList);
        waitFor(() -> remark(0).equals("退款"));
        pullUpAtEnd(pullView, mList);
        waitFor(() -> mList.getAdapter().getCount() == 13);
    }

    @Test
    public void loadMorePastTheEndAddsNoRepeatedRows() throws Exception {
        openMoney();
        View pullView = mMoney.findViewById(R.id.money_AbPullToRefreshView);
        pullUpAtEnd(pullView, mList);
        waitFor(() -> mList.getAdapter().getCount() == 13);
        pullUpAtEnd(pullView, mList);
        Thread.sleep(1500);
        settle();
        ListAdapter adapter = mList.getAdapter();
        Set<String> remarks = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            MoneyRecordItem item = (MoneyRecordItem) adapter.getItem(i);
            // Set.add returns false for a repeated date and time, so a row added twice fails here.
            assertTrue(remarks.add(item.getDateLabel() + item.getTimeLabel()));
        }
        assertEquals(13, adapter.getCount());
    }

    @Test
    public void rechargeThroughAlipayAnswersUnpaidUnlessPaid() throws Exception {
        openMoney();
        mMoney.findViewById(R.id.btnChargeNow).performClick();
        ChargeActivity charge = launch(shadowOf(mMoney).getNextStartedActivity());
        type(charge, R.id.edtAmount, "100");
        // The PayTask stub defaults to status 6001, which gives the failure toast. The deposit is
        // still recorded as pending, with "100" stored as "100.00".
        assertEquals("充值失败！", toastAfter(() -> charge.findViewById(R.id.btnOk).performClick()));
        assertFalse(charge.isFinishing());
        JSONArray deposits = mServer.getData().getJSONArray("deposits");
        assertEquals("100.00", deposits.getJSONObject(0).getString("amount"));
        assertEquals("pending", deposits.getJSONObject(0).getString("status"));

        // Status 9000 gives success. The finally block restores 6001 so later tests keep the
        // default.
        PayTask.setResultStatus("9000");
        try {
            assertEquals("充值成功！", toastAfter(() -> charge.findViewById(R.id.btnOk).performClick()));
        } finally {
            PayTask.setResultStatus("6001");
        }
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
        assertTrue(charge.isFinishing());
    }

    @Test
    public void withdrawMovesFundsAndTheListReloadsOnce() throws Exception {
        openMoney();
        mMoney.findViewById(R.id.btnWithdraw).performClick();
        Intent request = shadowOf(mMoney).getNextStartedActivity();
        WithdrawActivity withdraw = launch(request);
        assertEquals("￥5000.00", text(withdraw.getWindow().getDecorView(), R.id.tvAvailable));

        type(withdraw, R.id.edtAmount, "9999");
        // 9999 is more than the 5000.00 available, so the request is refused and the screen stays
        // open.
        assertEquals("提现金额不能超过可用资金", toastAfter(() -> withdraw.findViewById(R.id.btnOk).performClick()));
        assertFalse(withdraw.isFinishing());

        type(withdraw, R.id.edtAmount, "100");
        assertEquals("提现申请成功", toastAfter(() -> withdraw.findViewById(R.id.btnOk).performClick()));
        assertTrue(withdraw.isFinishing());
        // The 100 moves from available to frozen: 5000 - 100 = 4900 and 200 + 100 = 300.
        assertEquals("4900.00", owner().getString("availableFunds"));
        assertEquals("300.00", owner().getString("frozenFunds"));

        // The withdraw screen's result is handed back to the money screen, which reloads the
        // totals and the list.
        shadowOf(mMoney).receiveResult(request, shadowOf(withdraw).getResultCode(), null);
        waitFor(() -> text(mPage, R.id.tvAvailable).equals("￥4900.00") && mList.getAdapter().getCount() > 0
                && remark(0).equals("提现"));
        settle();
        // Exactly 10 rows after settle shows the reload replaced the list once rather than
        // appending to it.
        assertEquals(10, mList.getAdapter().getCount());
    }
}
