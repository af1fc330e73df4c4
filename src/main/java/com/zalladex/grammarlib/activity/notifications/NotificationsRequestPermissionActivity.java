/*
 * Shows a screen that asks the user to allow notifications. A tap on the yes button calls
 * NotificationPermissionManager to raise the system permission dialog and then closes the screen,
 * while a tap on the skip text only closes it. Both controls share one click handler that ignores
 * taps arriving within 500 ms of the last accepted one.
 */
package com.zalladex.grammarlib.activity.notifications;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.NotificationPermissionManager;

public class NotificationsRequestPermissionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Uptime in milliseconds of the last accepted click; starting at zero lets the first tap
     * through, since device uptime is normally well over 500 ms.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init();
        setContentView(R.layout.activity_notifications_request_permission);

        buildView();
    }

    private void buildView() {
        ((Button)findViewById(R.id.ButtonYes)).setOnClickListener(this);
        ((TextView)findViewById(R.id.TextViewSkip)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A tap 300 ms after the last accepted one (300 < 500) returns here without updating
        // mLastClickTime, so a quick double tap cannot open the system dialog twice.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (view.getId() == R.id.ButtonYes) {
            NotificationPermissionManager.enableNotificationSystemDialog(this);
            finishWithAnim();
        } else if (view.getId() == R.id.TextViewSkip) {
            finishWithAnim();
        }
    }
}
