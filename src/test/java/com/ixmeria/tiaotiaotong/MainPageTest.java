/*
 * Checks the main page and its tabs. The tests cover which tab button is selected, exit on the
 * second back press, and the location service started at sign-in. They also cover the home tab's
 * notices, banners and buttons, and the Me tab's certification label and the screen each of its
 * rows opens. The tab helper is shared with other tests and returns the view of the fragment that
 * is current after the click.
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.MessageItem;
import com.ixmeria.tiaotiaotong.service.LocationService;
import com.ixmeria.tiaotiaotong.utils.U4File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainPageTest extends AppTestBase {

    /**
     * idle lets the fragment transaction run before the fragment in fragment_content is read.
     */
    static View tab(MainPageActivity main, int nTab) {
        main.findViewById(nTab).performClick();
        idle();
        return main.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
    }

    @Test
    public void tabsHighlightBackTwiceLeavesAndLocationServiceStarts() {
        MainPageActivity main = signIn();
        // Signing in starts LocationService.
        assertEquals(LocationService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        tab(main, R.id.btnTrace);
        assertTrue(main.findViewById(R.id.btnTrace).isSelected());
        assertFalse(main.findViewById(R.id.btnHome).isSelected());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_content) instanceof TraceFragment);
        tab(main, R.id.btnMe);
        assertTrue(main.findViewById(R.id.btnMe).isSelected());
        assertFalse(main.findViewById(R.id.btnTrace).isSelected());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows a toast. The second one finishes the
        // activity.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsNoticesBannersAndOpensSystemPages() {
        // The threads alive before sign-in are recorded so the home tab's timer thread can be told
        // apart later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        MainPageActivity main = signIn();
        View home = main.getFragmentManager().findFragmentById(R.id.fragment_content).getView();
        ListView notices = home.findViewById(R.id.tvMessage);
        waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() > 0);
        assertEquals("元旦期间运费调整通知", ((MessageItem) notices.getAdapter().getItem(0)).getNoticeName());
        // The banner area must be visible and banner3.png saved to the SD card.
        waitFor(() -> home.findViewById(R.id.slidingLayout).getVisibility() == View.VISIBLE
                && U4File.isExistSDCardImg("banner3.png"));

        home.findViewById(R.id.btnCorpInfo).performClick();
        Intent corp = nextStarted(main);
        // The company page's URL is passed as an extra, and the launched screen loads that same
        // URL in its WebView.
        assertEquals(Constants.SERVER_URL + "pages/company.html", corp.getStringExtra("APP_CARGO_COM_HTM"));
        Activity page = launch(corp);
        assertEquals(Constants.SERVER_URL + "pages/company.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        home.findViewById(R.id.btnHelp).performClick();
        page = launch(nextStarted(main));
        assertEquals(Constants.SERVER_URL + "pages/help.html", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        home.findViewById(R.id.btnFollowWechat).performClick();
        assertEquals("huozhu_service", text(launch(nextStarted(main)).getWindow().getDecorView(), R.id.tvWechat));

        home.findViewById(R.id.btnWeather).performClick();
        page = launch(nextStarted(main));
        assertEquals(Constants.WEATHER_URL, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        home.findViewById(R.id.btnCustomerSupport).performClick();
        Intent call = nextStarted(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The customer-support button places a call with ACTION_CALL to a fixed number.
        assertEquals("tel:4008001234", call.getDataString());

        // The notices stop rolling once the home tab's view is gone.
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        // Only threads that are new since sign-in and named with the "Timer-" prefix used by
        // java.util.Timer are kept. Exactly one must be left.
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());
        tab(main, R.id.btnMe);
        // Switching to the Me tab removes the home view, and the notice timer thread must then
        // end.
        waitFor(() -> !timers.get(0).isAlive());
    }

    @Test
    public void meTabShowsCertificationAndOpensAccountPages() {
        MainPageActivity main = signIn("13800000002", "123456");
        View me = tab(main, R.id.btnMe);
        assertEquals(View.VISIBLE, me.findViewById(R.id.tvNotCertified).getVisibility());
        // Rows and screen classes are paired by index, and each click must start the matching
        // screen.
        int[] rows = {R.id.lyMyInfo, R.id.lyAccountMoney, R.id.lyWaybillHistory, R.id.lyExit};
        Class<?>[] pages = {MyInfoActivity.class, MoneyActivity.class, WaybillHistoryActivity.class, LoginActivity.class};
        for (int i = 0; i < rows.length; i++) {
            me.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main = signIn();
        assertEquals(View.GONE, tab(main, R.id.btnMe).findViewById(R.id.tvNotCertified).getVisibility());
    }
}
