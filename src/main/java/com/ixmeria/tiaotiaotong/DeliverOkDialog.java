/*
 * Shows a confirmation dialog with the cargo code passed in the "cargoCd" extra, then presses its
 * OK button by itself after a short countdown. onCreate asks for dialog 0, and onCreateDialog
 * builds it and starts a CountDownHandler on the OK button. A Timer thread posts countdown numbers
 * to the handler, which updates the button text. At zero the handler cancels the timer and clicks
 * the button, which dismisses the dialog and finishes the activity.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class DeliverOkDialog extends Activity {
    private CountDownHandler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDialog(0);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_deliver_ok);

        final String szCargoCd = getIntent().getStringExtra("cargoCd");
        TextView tvCargoCd = (TextView) dialog.findViewById(R.id.tvCargoCd);
        tvCargoCd.setText(szCargoCd);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        handler = new CountDownHandler(btnOk);
        handler.countDown();

        return dialog;
    }

    /**
     * Created on the main thread in onCreateDialog, so handleMessage runs there and may touch the
     * button. The button is held weakly so the handler does not keep it alive.
     */
    private static class CountDownHandler extends Handler {
        private final WeakReference<Button> mButton;
        private TimerTask mTimerTask;
        private Timer mTimer;

        public CountDownHandler(Button btn) {
            mButton = new WeakReference<Button>(btn);
            mTimer = new Timer();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Button button = mButton.get();
            if (button == null) {
                // The dialog is gone: stop counting.
                mTimerTask.cancel();
                mTimer.cancel();
            } else if (msg.what > 0) {
                button.setText("我知道了(" + Integer.toString(msg.what) + "秒)");
            } else {
                mTimerTask.cancel();
                mTimer.cancel();
                button.performClick();
            }
        }

        public void countDown() {
            mTimerTask = new TimerTask() {
                int count = 3;
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = (count > 0) ? (count--) : 0;
                    sendMessage(message);
                }
            };
            // The task first runs after 500 ms and then every second. It sends 3, 2 and 1 at 0.5,
            // 1.5 and 2.5 s, and then 0 at 3.5 s, which triggers the click.
            mTimer.schedule(mTimerTask, 500, 1000);
        }
    }
}
