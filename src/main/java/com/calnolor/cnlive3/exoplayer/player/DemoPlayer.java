/*
 * Wraps one ExoPlayer created for three renderers and routes its callbacks, plus the result of an
 * asynchronous renderer build, to registered listeners. A build runs through RendererBuilder and
 * answers on an InternalRendererBuilderCallback. That callback sets rendererBuildingState to 3 on
 * success or 1 on error, and it is ignored once marked canceled. reportPlayerState merges the
 * build state with ExoPlayer's own state and notifies listeners only when something changed.
 * Listeners sit in a copy-on-write list, so one can be added while events are being delivered.
 */
package com.calnolor.cnlive3.exoplayer.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer: a RendererBuilder prepares the stream, and the player's state, errors and
 * video size go to the listeners. rendererBuildingState is 1 idle, 2 building, 3 built.
 */
public class DemoPlayer implements ExoPlayer.Listener {

    /** Builds what the stream needs and answers through the callback. */
    public interface RendererBuilder {
        void buildRenderers(DemoPlayer player, InternalRendererBuilderCallback callback);
    }

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    public interface TextListener {
        void onCaptionText(String text);
    }

    public interface Id3MetadataListener {
        void onMetadata(Map<String, Object> metadata);
    }

    /** Told what the builder loaded. */
    public interface InfoListener {
        void onStreamLoaded(String uri, List<String> segments);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    public static final int RENDERER_COUNT = 3;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    public final ExoPlayer exoPlayer;
    public final PlayerControl playerControl;
    public final RendererBuilder rendererBuilder;
    /**
     * Chosen track index per renderer, indexed by TYPE_VIDEO, TYPE_AUDIO and TYPE_TEXT.
     */
    public final int[] selectedTracks = new int[RENDERER_COUNT];
    public InternalRendererBuilderCallback builderCallback;
    public int rendererBuildingState = 1;
    public Surface surface;
    public TextListener textListener;
    public Id3MetadataListener id3MetadataListener;
    public InfoListener infoListener;
    public InternalErrorListener internalErrorListener;

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        exoPlayer.addListener(this);
        playerControl = new PlayerControl(exoPlayer);
        // Text starts with no track selected, marked -1, while video and audio keep index 0.
        selectedTracks[TYPE_TEXT] = -1;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void clearSurface() {
        this.surface = null;
    }

    /** Tells the listeners the state when it, or play-when-ready, changed since last time. */
    public void reportPlayerState() {
        boolean playWhenReady = exoPlayer.getPlayWhenReady();
        // While a build is running (state 2), listeners see STATE_PREPARING, because ExoPlayer is
        // prepared only once the build answers.
        int playbackState = rendererBuildingState == 2 ? ExoPlayer.STATE_PREPARING : exoPlayer.getPlaybackState();
        // Both values are compared with the last report, so repeated ExoPlayer callbacks with the
        // same pair reach listeners only once.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
        }
    }

    /** The builder's answer; a cancelled build is dropped. */
    public class InternalRendererBuilderCallback {
        /**
         * Set when a build is abandoned, so that a late answer from the builder changes nothing.
         */
        public boolean canceled;

        public void onRenderers(String uri, List<String> segments) {
            if (canceled) {
                return;
            }
            builderCallback = null;
            rendererBuildingState = 3;
            if (infoListener != null) {
                infoListener.onStreamLoaded(uri, segments);
            }
            // prepare is called only after a successful build; the state changes it causes come
            // back through onPlayerStateChanged.
            exoPlayer.prepare();
        }

        public void onRenderersError(Exception e) {
            if (canceled) {
                return;
            }
            builderCallback = null;
            if (internalErrorListener != null) {
                internalErrorListener.onRendererInitializationError(e);
            }
            for (Listener listener : listeners) {
                listener.onPlayerError(e);
            }
            // The state is reset only after listeners have the error, so reportPlayerState then
            // reports ExoPlayer's own state instead of STATE_PREPARING.
            rendererBuildingState = 1;
            reportPlayerState();
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        reportPlayerState();
    }

    @Override
    public void onPlayerError(Exception error) {
        // A playback error also resets the build state to idle, so the next reportPlayerState uses
        // ExoPlayer's state.
        rendererBuildingState = 1;
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }
}
