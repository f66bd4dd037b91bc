/*
 * Checks the waybill history list opened from the Me tab. The first page holds 10 rows, loading
 * more brings the list to 13, and a pull-down refresh goes back to 10. A row opens its detail
 * screen. Failed loads show an "error" toast, end the spinner and can be pulled again once the
 * stub server is restarted on the same port.
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixmeria.tiaotiaotong.model.WaybillItem;

import org.junit.Test;

import apistub.ApiStubServer;

public class HistoryTest extends AppTestBase {

    /**
     * Set by openHistory, or directly by the failure test.
     */
    private WaybillHistoryActivity mHistory;
    private ListView mList;

    private void openHistory() {
        mHistory = openFromMe(signIn(), R.id.lyWaybillHistory);
        // The loading dialog fragment is present while the first page loads and must be gone once
        // the 10 rows are in.
        assertNotNull(mHistory.getFragmentManager().findFragmentByTag("AbLoadDialogFragment"));
        mList = mHistory.findViewById(R.id.lstvwWaybills);
        waitFor(() -> mList.getAdapter().getCount() == 10);
        assertNull(mHistory.getFragmentManager().findFragmentByTag("AbLoadDialogFragment"));
    }

    @Test
    public void historyPagesRefreshesAndOpensDetail() {
        openHistory();
        View pullView = mHistory.findViewById(R.id.waybill_history_AbPullToRefreshView);
        pullUpAtEnd(pullView, mList);
        waitFor(() -> mList.getAdapter().getCount() == 13);
        pullDownAtTop(pullView, mList);
        relayout(mList);
        waitFor(() -> mList.getAdapter().getCount() == 10);

        WaybillItem item = (WaybillItem) mList.getAdapter().getItem(0);
        assertEquals("电缆", item.getCargoName());
        mList.performItemClick(mList, 0, 0);
        Intent intent = shadowOf(mHistory).getNextStartedActivity();
        // The detail screen is told which waybill to show through the "transportId" extra.
        assertEquals(item.getTransportId(), intent.getStringExtra("transportId"));
        Activity detail = launch(intent);
        View page = detail.getWindow().getDecorView();
        // The detail screen loads asynchronously, so the test waits until the waybill number
        // equals the row's cargoCd.
        waitFor(() -> text(page, R.id.tvWaybillNo).equals(item.getCargoCd()));
        assertEquals("已签收", text(page, R.id.tvStatus));
        assertEquals("平板车", text(page, R.id.tvCarType));
        assertEquals("9.6米", text(page, R.id.tvCarLength));
        assertEquals("王师傅", text(page, R.id.tvDriverName));
    }

    @Test
    public void failedLoadsEndTheirSpinnersAndCanBePulledAgain() throws Exception {
        MainPageActivity main = signIn();
        // The home tab's own requests must end first, or their failure is the toast seen.
        settle();
        // With the server stopped every request fails. It is restarted on ApiStubServer.PORT so
        // the app's base address still reaches it.
        mServer.stop();
        assertEquals("error", toastAfter(() -> mHistory = openFromMe(main, R.id.lyWaybillHistory)));
        // A failed first load must still remove the loading dialog.
        assertNull(mHistory.getFragmentManager().findFragmentByTag("AbLoadDialogFragment"));
        mList = mHistory.findViewById(R.id.lstvwWaybills);
        View pullView = mHistory.findViewById(R.id.waybill_history_AbPullToRefreshView);
        mServer = ApiStubServer.start(ApiStubServer.PORT);
        pullDownAtTop(pullView, mList);
        waitFor(() -> mList.getAdapter().getCount() == 10);

        mServer.stop();
        assertEquals("error", toastAfter(() -> pullUpAtEnd(pullView, mList)));
        mServer = ApiStubServer.start(ApiStubServer.PORT);
        pullUpAtEnd(pullView, mList);
        waitFor(() -> mList.getAdapter().getCount() == 13);
    }

    @Test
    public void loadMorePastTheEndAddsNoRepeatedRows() throws Exception {
        openHistory();
        View pullView = mHistory.findViewById(R.id.waybill_history_AbPullToRefreshView);
        pullUpAtEnd(pullView, mList);
        waitFor(() -> mList.getAdapter().getCount() == 13);
        // This second load-more asks past the last row. The sleep and settle give any late
        // response time to land, and the count must stay at 13 with c001 as the last row.
        pullUpAtEnd(pullView, mList);
        Thread.sleep(1500);
        settle();
        assertEquals(13, mList.getAdapter().getCount());
        assertEquals("c001", ((WaybillItem) mList.getAdapter().getItem(12)).getCargoId());
    }
}
