/*
 * Hangs over a player view through setAnchorView. Play and pause go to the MediaPlayerControl from
 * setMediaPlayer, while orientation, back and retry taps go to the MediaControllerListener.
 * Favourite and share act on the Program from setProgram. show and hide always set the showing
 * flag and the visibility together, and one hideRunnable, posted on this view, performs the timed
 * hide. The play label is refreshed on each show, and the favourite label after setProgram and
 * after each toggle.
 */
package com.calnolor.cnlive3.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnolor.cnlive3.R;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.util.FavoriteUtil;
import com.calnolor.cnlive3.util.ShareSdkUtil;

/**
 * The player's controls over the video: play/pause, back, full screen, favourite, share and the
 * retry views. show(timeout) hides them again after the timeout.
 */
public class MediaController extends FrameLayout implements View.OnClickListener {

    public interface MediaControllerListener {
        void onOrientationClick();

        void onBackClick();

        void onReconnectClick();
    }

    /**
     * Mirrors the visibility: true from show until hide.
     */
    public boolean showing;
    public View retryView;
    public View retryTipView;

    private final Button playButton;
    private final Button fullscreenButton;
    private final Button favoriteButton;
    private final TextView titleText;
    private android.widget.MediaController.MediaPlayerControl player;
    private MediaControllerListener listener;
    private Program program;

    /**
     * A single instance, so removeCallbacks in show and hide can cancel a pending hide.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public MediaController(Context context, boolean useFastForward) {
        super(context);
        inflate(context, R.layout.view_media_controller, this);
        playButton = (Button) findViewById(R.id.controller_play);
        fullscreenButton = (Button) findViewById(R.id.controller_fullscreen);
        favoriteButton = (Button) findViewById(R.id.controller_favorite);
        titleText = (TextView) findViewById(R.id.controller_title);
        retryView = findViewById(R.id.controller_retry);
        retryTipView = findViewById(R.id.controller_retry_tip);
        for (View view : new View[]{playButton, fullscreenButton, favoriteButton, retryView,
                findViewById(R.id.controller_back), findViewById(R.id.controller_share)}) {
            view.setOnClickListener(this);
        }
        // Starts hidden until the first show.
        setVisibility(GONE);
    }

    /**
     * The anchor must be a ViewGroup; the controls fill it.
     */
    public void setAnchorView(View anchor) {
        ((ViewGroup) anchor).addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMediaControllerListener(MediaControllerListener listener) {
        this.listener = listener;
    }

    public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        this.player = player;
    }

    public void setPortrait(boolean portrait) {
        // The label names the mode a tap switches to.
        fullscreenButton.setText(portrait ? "全屏" : "竖屏");
    }

    public void setProgram(Program program) {
        this.program = program;
        titleText.setText(program.getTitle());
        updateFavorite();
    }

    private void updateFavorite() {
        // Asks FavoriteUtil each time, so the label follows the stored state.
        favoriteButton.setText(FavoriteUtil.isFavorite(getContext(), program) ? "已收藏" : "收藏");
    }

    private void updatePausePlay() {
        // With no player the label reads as play.
        playButton.setText(player != null && player.isPlaying() ? "暂停" : "播放");
    }

    public void show(int timeout) {
        showing = true;
        setVisibility(VISIBLE);
        updatePausePlay();
        // Cancels an earlier timer so it cannot hide the controls early; show(3000) after
        // show(5000) hides 3 s after the second call.
        removeCallbacks(hideRunnable);
        // A timeout of zero or less keeps the controls up until hide is called.
        if (timeout > 0) {
            postDelayed(hideRunnable, timeout);
        }
    }

    public void hide() {
        showing = false;
        setVisibility(GONE);
        removeCallbacks(hideRunnable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.controller_play) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
            // Restarts the five-second timer and refreshes the play label after the toggle.
            show(5000);
        } else if (id == R.id.controller_fullscreen) {
            if (listener != null) listener.onOrientationClick();
        } else if (id == R.id.controller_back) {
            if (listener != null) listener.onBackClick();
        } else if (id == R.id.controller_retry) {
            if (listener != null) listener.onReconnectClick();
        } else if (program != null && id == R.id.controller_favorite) {
            if (FavoriteUtil.isFavorite(getContext(), program)) {
                FavoriteUtil.removeFavorite(getContext(), program);
            } else {
                FavoriteUtil.addFavorite(getContext(), program);
            }
            updateFavorite();
        } else if (program != null && id == R.id.controller_share) {
            // The context must be an Activity, as the share popup is built from one.
            ShareSdkUtil.showSharePopup((Activity) getContext(), program.getPageUrl(), program.getTitle(),
                    program.getDesc(), program.getImg());
        }
    }
}
