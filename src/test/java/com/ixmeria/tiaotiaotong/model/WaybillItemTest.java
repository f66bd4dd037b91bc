/*
 * Unit checks of WaybillItem's derived text. Cargo status strings map to display labels and to the
 * isWaitPay and isCarAssigned flags. Weight, volume, car length and car type become labels with
 * their units attached. An unknown status or car type gives an empty label.
 */
package com.ixmeria.tiaotiaotong.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WaybillItemTest {

    /**
     * Sets only the status; every other field keeps its default, which the label checks below rely
     * on.
     */
    private static WaybillItem item(String szStatus) {
        WaybillItem item = new WaybillItem();
        item.setCargoStatus(szStatus);
        return item;
    }

    @Test
    public void statusesAreGroupedIntoLabelsAndActions() {
        assertEquals("待确认", item("waitConfirmed").getStatusLabel());
        // Three distinct statuses share one label and all count as waiting for payment; these are
        // the same three the test server accepts for paying.
        for (String szStatus : new String[] {"confirmed", "waitPay", "paying"}) {
            assertEquals("待支付", item(szStatus).getStatusLabel());
            assertTrue(item(szStatus).isWaitPay());
        }
        assertEquals("已付款", item("locked").getStatusLabel());
        assertEquals("待发车", item("waitStarted").getStatusLabel());
        assertEquals("已配车", item("transporting").getStatusLabel());
        assertTrue(item("transporting").isCarAssigned());
        // After payment the status is waitPushed, which must no longer count as waiting for
        // payment.
        assertFalse(item("waitPushed").isWaitPay());
        assertEquals("已签收", item("completed").getStatusLabel());
        assertEquals("已撤销", item("revoked").getStatusLabel());
        assertEquals("", item("unknown").getStatusLabel());
    }

    @Test
    public void weightVolumeAndCarLabels() {
        WaybillItem item = item("signed");
        // The literal string "null" for weight gives an empty label rather than "null" followed by
        // the unit.
        item.setWeight("null");
        item.setVolume("12");
        assertEquals("", item.getWeightLabel());
        assertEquals("12立方", item.getVolumeLabel());
        item.setWeight("5");
        assertEquals("5吨", item.getWeightLabel());
        // An unset car length still gives the unit alone, unlike weight, which gives nothing when
        // it is empty.
        assertEquals("米", item.getCarLength());
        item.setCarLength("13");
        assertEquals("13米", item.getCarLength());
        item.setCarType("highcar");
        assertEquals("高拦车", item.getCarTypeLabel());
        // Any car type outside the known codes gives an empty label.
        item.setCarType("other");
        assertEquals("", item.getCarTypeLabel());
    }
}
