/*
 * Launch screen. It shows the version, sets the analytics channel, marks the app as ready with a
 * start time and sends a probe request. About 1.5 seconds after it is resumed, it moves on to
 * MainActivity through the presenter's view reference. The delayed step is posted on the logo view
 * and removed on pause and destroy, so it fires only while the screen stays in front.
 */
package com.calnolor.cnlive3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.umeng.analytics.AnalyticsConfig;
import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.application.VideoChinaApp;
import com.calnolor.cnlive3.presenter.SplashPresenter;
import com.calnolor.cnlive3.presenter.view.ISplashView;
import com.calnolor.cnlive3.util.ChannelUtil;
import com.calnolor.cnlive3.util.HttpRequest;
import com.calnolor.cnlive3.util.PackageUtils;

public class SplashActivity extends BaseActivity implements ISplashView {

    /**
     * Its splashView is set to this activity in onCreate; navigateRunnable calls goToMain through
     * that reference, so it must be set before the first onResume.
     */
    SplashPresenter presenter = new SplashPresenter();

    View splashLogo;

    TextView splashText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //全屏显示
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        /** 设置渠道号 */
        AnalyticsConfig.setChannel(ChannelUtil.getChannel(this));
        /** 注入 */
        ButterKnife.inject(this);
        /** 设置View */
        presenter.splashView = this;

        // Example: a version name of 1.0 is shown as "V 1.0".
        splashText.setText("V ".concat(PackageUtils.getVersionName(this)));

        /** 应用启动完成标志 */
        VideoChinaApp.appReady = true;
        /** 应用启动时间 */
        VideoChinaApp.startTime = System.currentTimeMillis();

        HttpRequest.sendAppProbe(this, "1300", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume and removed on pause, so the jump comes 1.5 seconds after the
        // screen was last shown, and only while it is in front.
        splashLogo.postDelayed(navigateRunnable, 1500);
    }

    @Override
    public void onPause() {
        splashLogo.removeCallbacks(navigateRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        splashLogo.removeCallbacks(navigateRunnable);
        super.onDestroy();
    }

    @Override
    public final void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing the splash means back from MainActivity does not return to it.
        finish();
    }

    /**
     * Set at construction, so it exists before the first onResume posts it.
     */
    private Runnable navigateRunnable = new Runnable() {

        @Override
        public void run() {
            presenter.splashView.goToMain();
        }
    };
}
