package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixmeria.tiaotiaotong.http.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import apistub.ApiStubServer;

/**
 * Runs each test against a fresh API stub server, with the helpers that wait for its replies.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Every screen a test opened. They are closed when it ends, so that none of their timers
     * (rolling notices, countdowns) posts to the main looper while the next test sets up.
     */
    private static final List<ActivityController<?>> sLaunched = new ArrayList<>();

    protected ApiStubServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = ApiStubServer.start(ApiStubServer.PORT);
    }

    @After
    public void stopServer() throws Exception {
        settle();
        mServer.stop();
        for (ActivityController<?> controller : sLaunched) {
            controller.close();
        }
        sLaunched.clear();
    }

    /**
     * Waits until the app's requests in flight are delivered. Tests end with it too: Volley holds
     * back a request to the same URL until the one before it is delivered, and the looper is reset
     * between tests.
     */
    protected static void settle() throws Exception {
        if (RequestManager.getRequestQueue() != null) {
            Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            Set<?> requests = (Set<?>) field.get(RequestManager.getRequestQueue());
            waitFor(() -> {
                synchronized (requests) {
                    return requests.isEmpty();
                }
            });
        }
    }

    /** Runs the main looper until the condition holds, as the app waits for a server reply. */
    protected static void waitFor(BooleanSupplier condition) {
        long lEnd = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > lEnd) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks for a captcha on a screen with btnCaptcha and types the code the SMS brings. */
    protected void enterCaptcha(Activity activity, String szPhone) throws Exception {
        type(activity, R.id.edtPhoneNumber, szPhone);
        activity.findViewById(R.id.btnCaptcha).performClick();
        waitFor(() -> mServer.getData().optJSONObject("captchas").has(szPhone));
        type(activity, R.id.edtCaptcha, mServer.getData().getJSONObject("captchas").getString(szPhone));
    }

    protected static void type(Activity activity, int nId, String szText) {
        ((TextView) activity.findViewById(nId)).setText(szText);
    }

    protected static String text(View root, int nId) {
        return ((TextView) root.findViewById(nId)).getText().toString();
    }

    /** Lays the view out a pixel shorter and back, as a pull header or the keyboard does. */
    protected static void relayout(View view) {
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() - 1);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + 1);
    }

    /**
     * Lets go of the button that the screen's countdown holds weakly, as the collector does once
     * the screen is gone, and runs the countdown's next tick.
     */
    protected static void loseCountdownButton(Activity screen) throws Exception {
        Field handler = screen.getClass().getDeclaredField("handler");
        handler.setAccessible(true);
        Object countDown = handler.get(screen);
        Field button = countDown.getClass().getDeclaredField("mButton");
        button.setAccessible(true);
        ((WeakReference<?>) button.get(countDown)).clear();
        Thread.sleep(1100);
        idle();
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Creates, starts and shows the activity the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) {
        assertNotNull(intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            sLaunched.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Drags a finger over the view from one height to another. */
    private static void pull(View view, float fFromY, float fToY) {
        long lNow = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 50, fFromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 50, MotionEvent.ACTION_MOVE, 50, fToY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow + 100, MotionEvent.ACTION_UP, 50, fToY, 0));
        idle();
    }

    /** Scrolls the list to its end and pulls it up there, as a user loads more. */
    protected static void pullUpAtEnd(View pullView, ListView list) {
        list.setSelection(list.getCount() - 1);
        idle();
        pull(pullView, 300, 100);
    }

    /** Scrolls the list to its top and pulls it down there, as a user refreshes. */
    protected static void pullDownAtTop(View pullView, ListView list) {
        list.setSelection(0);
        idle();
        pull(pullView, 100, 300);
    }

    /** Opens one of the Me tab's pages. */
    protected static <T extends Activity> T openFromMe(MainPageActivity main, int nRow) {
        MainPageTest.tab(main, R.id.btnMe).findViewById(nRow).performClick();
        return launch(shadowOf(main).getNextStartedActivity());
    }

    /** Signs in from the launcher screen and returns the main page it opens. */
    protected static MainPageActivity signIn(String szPhone, String szPassword) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtAccount, szPhone);
        type(login, R.id.edtPassword, szPassword);
        login.findViewById(R.id.btnLogin).performClick();
        return launch(nextStarted(login));
    }

    protected static MainPageActivity signIn() {
        return signIn("13800000001", "123456");
    }
}
