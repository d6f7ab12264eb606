/*
 * Stand-in for ExoPlayer 1.x (a media renderer, not served): the player state machine the app
 * drives. prepare() moves through preparing and buffering to ready on the main thread; nothing is
 * decoded or drawn. Only the members the app calls.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);
    }

    final class Factory {
        private Factory() {
        }

        /**
         * rendererCount is ignored; ExoPlayer's factory sizes the player for that many renderers.
         */
        public static ExoPlayer newInstance(int rendererCount) {
            return new Player();
        }
    }

    void addListener(Listener listener);

    void prepare();

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    void seekTo(long positionMs);

    long getCurrentPosition();

    void stop();

    void release();

    /** The stand-in's state machine. */
    final class Player implements ExoPlayer {
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long positionMs;
        private long playStartedAt;

        @Override
        public void addListener(Listener listener) {
            listeners.add(listener);
        }

        /**
         * ExoPlayer's prepare takes renderers; this one takes none and reaches STATE_READY two
         * main-thread posts later, never STATE_ENDED or onPlayerError.
         */
        @Override
        public void prepare() {
            setState(STATE_PREPARING);
            handler.post(() -> {
                if (state == STATE_PREPARING) setState(STATE_BUFFERING);
                handler.post(() -> {
                    if (state == STATE_BUFFERING) setState(STATE_READY);
                });
            });
        }

        private void setState(int newState) {
            change(playWhenReady, newState);
        }

        /** Keeps the position reached so far, then tells the listeners of the new state. */
        private void change(boolean newPlayWhenReady, int newState) {
            positionMs = getCurrentPosition();
            playStartedAt = System.currentTimeMillis();
            playWhenReady = newPlayWhenReady;
            state = newState;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }

        @Override
        public int getPlaybackState() {
            return state;
        }

        @Override
        public void setPlayWhenReady(boolean playWhenReady) {
            if (this.playWhenReady != playWhenReady) {
                change(playWhenReady, state);
            }
        }

        @Override
        public boolean getPlayWhenReady() {
            return playWhenReady;
        }

        @Override
        public void seekTo(long positionMs) {
            this.positionMs = positionMs;
            playStartedAt = System.currentTimeMillis();
        }

        /**
         * Counts wall-clock time since the last state change or seek while ready and playing,
         * where ExoPlayer reads the position from its renderers.
         */
        @Override
        public long getCurrentPosition() {
            boolean playing = playWhenReady && state == STATE_READY;
            return positionMs + (playing ? System.currentTimeMillis() - playStartedAt : 0);
        }

        @Override
        public void stop() {
            setState(STATE_IDLE);
        }

        @Override
        public void release() {
            state = STATE_IDLE;
            listeners.clear();
            handler.removeCallbacksAndMessages(null);
        }
    }
}
