/*
 * Shows a live program's player above a one-tab pager holding its program schedule, and switches
 * the player between portrait and landscape. The rotate button, the accelerometer, the back key
 * and back clicks all lead to changeOrientation. It applies each new orientation in one pass:
 * fullscreen flag, requested orientation, lower view visibility, controller mode and player
 * height. bindViews reads the activity's requested orientation to build the first layout and
 * registers a fresh accelerometer sensor, which onDestroy unregisters. Once the program loads,
 * preparePlayer may show the retry views and the pager gets its adapter.
 */
package com.calnolor.cnlive3.ui.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.ui.adapter.SimpleFragmentStatePagerAdapter;
import com.calnolor.cnlive3.ui.widget.MediaController;
import com.calnolor.cnlive3.util.CNAccelerometerSensor;

import java.util.Arrays;

/**
 * 直播详情
 */
public class LiveDetailFragment extends SimplePlayerFragment {

    /**
     * The pager adapter in onProgramLoaded matches this exact string to build the schedule tab, so
     * renaming a title here needs the same change there.
     */
    private static String[] tabTitles = new String[]{"节目单"};

    private ViewPager viewPager;
    private View playerLayout;
    private View otherView;

    /**
     * Replaced on each bindViews call; the current instance is the one onDestroy unregisters.
     */
    public CNAccelerometerSensor orientationSensor;

    public LiveDetailFragment() {
    }

    /**
     * The four values go into the argument bundle, which Android keeps when it recreates the
     * fragment.
     */
    public static LiveDetailFragment newInstance(String id, String mediaId, String title, String roomId) {
        LiveDetailFragment fragment = new LiveDetailFragment();

        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("title", title);
        args.putString("mediaId", mediaId);
        args.putString("roomId", roomId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_live_detail, container, false);
        super.loadProgram();
        bindViews(root);
        return root;
    }

    /**
     * Tracks the orientation last asked for, set by bindViews from the activity and then by
     * changeOrientation; onOrientationClick uses a local of the same name and reads the activity
     * directly instead.
     */
    boolean portrait = true;


    @Override
    protected final void bindViews(View root) {
        super.bindViews(root);

        // 当前请求的方向是否为竖屏
        portrait = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // In landscape the other view is gone, so only the player layout remains on screen.
        playerLayout = root.findViewById(R.id.player_layout);
        otherView = root.findViewById(R.id.other);
        otherView.setVisibility(portrait ? View.VISIBLE : View.GONE);

        setWindowFullscreen(portrait);
        prepareView.applyLoadingBackground(portrait);
        prepareView.setTitle(title);

        // Portrait uses the video height helper and landscape uses getMinScreenSize;
        // changeOrientation repeats this exact rule, so both must change together.
        playerLayout.getLayoutParams().height = portrait ? getVideoHeight(getActivity()) : getMinScreenSize(getActivity());
        mediaController.setPortrait(portrait);
        // The listener field is set by its initializer when the fragment is constructed, so it is
        // non-null here.
        mediaController.setMediaControllerListener(mediaControllerListener);

        // A new sensor is registered on every bindViews call, so the one of an earlier view is
        // unregistered first; onDestroy unregisters the one held here.
        if (orientationSensor != null) {
            orientationSensor.sensorManager.unregisterListener(orientationSensor.sensorListener);
        }
        orientationSensor = new CNAccelerometerSensor(getActivity());
        // 注册加速度传感器监听
        CNAccelerometerSensor sensor = orientationSensor;
        // The listener must be registered before orientationListener is set, so events
        // arriving in between find no listener on this fragment.
        sensor.threshold = 8.5;
        // sensorManager is filled before registerListener uses it, and later unregister calls in
        // bindViews and onDestroy read this same field.
        sensor.sensorManager = (SensorManager) sensor.context.getSystemService(Context.SENSOR_SERVICE);
        sensor.accelerometer = sensor.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensor.sensorManager.registerListener(sensor.sensorListener, sensor.accelerometer, SensorManager.SENSOR_DELAY_UI);
        // From here on, sensor events reach orientationListener, which passes them to
        // changeOrientation.
        orientationSensor.orientationListener = orientationListener;

        // viewPager is only looked up here, and onProgramLoaded sets its adapter, so that callback
        // needs bindViews to have run.
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
    }

    private MediaController.MediaControllerListener mediaControllerListener = new MediaController.MediaControllerListener() {
        @Override
        public void onOrientationClick() {
            // Reads the activity, not the field: if portrait is requested it asks for landscape;
            // any other value, including unspecified, leads to portrait.
            boolean portrait = getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            changeOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onBackClick() {
            // Uses the portrait field. Back leaves the screen only in portrait; in landscape it
            // first rotates back to portrait.
            if (portrait) {
                getActivity().onBackPressed();
            } else {
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onReconnectClick() {
            onReconnect();
        }
    };

    private CNAccelerometerSensor.ScreenOrientationListener orientationListener = new CNAccelerometerSensor.ScreenOrientationListener() {
        @Override
        public void onOrientationChanged(int orientation) {
            // 仅在返回栈为空且容器中有Fragment时跟随传感器旋转
            if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0
                    && getFragmentManager().findFragmentById(R.id.container) != null) {
                changeOrientation(orientation);
            }
        }
    };


    /**
     * Last orientation passed to changeOrientation; -1 means none yet, so the first call with any
     * other value is applied.
     */
    private int orientation = -1;

    protected final void changeOrientation(int newOrientation) {
        // The field is updated even when the orientation is unchanged or the activity is gone.
        portrait = newOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Repeated values are skipped: landscape (0) applies, a second landscape does nothing,
        // then portrait (1) applies again. This stops a sensor that keeps reporting the same
        // orientation from rebuilding the layout.
        if (orientation != newOrientation) {
            orientation = newOrientation;
            // With no activity the new value is still stored, so a later call with that same value
            // will not apply it.
            if (getActivity() != null) {
                setWindowFullscreen(portrait);
                getActivity().setRequestedOrientation(newOrientation);
                otherView.setVisibility(portrait ? View.VISIBLE : View.GONE);
                prepareView.applyLoadingBackground(portrait);
                mediaController.setPortrait(portrait);
                playerLayout.getLayoutParams().height = portrait ? getVideoHeight(getActivity()) : getMinScreenSize(getActivity());
                // After the layout change, the controller is shown again and preparePlayer
                // restores the retry views if the program asks for them.
                showController();
                preparePlayer();
            }
        }
    }


    /**
     * Portrait clears FLAG_FULLSCREEN so the status bar returns, and landscape adds it; nothing
     * happens once detached.
     */
    private void setWindowFullscreen(boolean portrait) {
        if (getActivity() != null) {
            if (portrait) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    @Override
    protected final void loadProgram() {
        super.loadProgram();
    }

    @Override
    protected final void onProgramLoaded(Program program) {
        // preparePlayer below reads the program field, so the parent's handling runs first.
        super.onProgramLoaded(program);

        preparePlayer();

        // The tab fragments live in this fragment's child manager, so they go with it.
        viewPager.setAdapter(new SimpleFragmentStatePagerAdapter(getChildFragmentManager(), Arrays.asList(tabTitles)) {
            @Override
            public Fragment createFragment(Object item) {
                // Items are the strings from tabTitles; a title with no matching branch yields a
                // null fragment.
                String itemName = (String) item;
                Fragment fragment = null;
                if (itemName.equals("节目单")) {
                    // docId, mediaId and title are fields of the parent class.
                    fragment = DetailLiveEpgFragment.newInstance(docId, mediaId, title);
                }
                return fragment;
            }
        });
    }

    /**
     * Only ever shows the retry views and never hides them; each view is null-checked because the
     * controller may not have created them.
     */
    private void preparePlayer() {
        // 重试标识有效
        if (program != null && program.isRetryFlag()) {
            if (mediaController.retryView != null && mediaController.retryTipView != null) {
                mediaController.retryView.setVisibility(View.VISIBLE);
                mediaController.retryTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (orientationSensor != null) {
            CNAccelerometerSensor sensor = orientationSensor;
            sensor.sensorManager.unregisterListener(sensor.sensorListener);
        }
        super.onDestroy();
    }


    @Override
    public final boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Consumes only the release of back while the requested orientation is not portrait. The
        // press, and back in portrait, return false so the caller handles them.
        boolean handle = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // 只消费改变横竖屏的事件
                handle = true;
            }
        }
        return handle;
    }

    @Override
    public final void onBackClick() {
        if (portrait) {
            getActivity().onBackPressed();
        } else {
            changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

}
