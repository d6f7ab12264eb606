/*
 * Implements RendererBuilder by fetching a playlist over HTTP on a background thread. It hands
 * back either the list of absolute segment URLs or the IOException that stopped it, through the
 * player's callback on the main thread. The first line must be #EXTM3U, and every non-blank line
 * not starting with # counts as a segment. The first segment is then probed with a request whose
 * status must be 2xx.
 */
package com.calnolor.cnlive3.exoplayer.player;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the HLS playlist at the address and hands its media segments to the player; a playlist
 * that can't be had, isn't one, has no segments or whose first segment can't be had is reported
 * as the player's error.
 */
public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {
    private final String userAgent;
    private final String url;
    private final String contentId;

    public HlsRendererBuilder(String userAgent, String url, String contentId) {
        this.userAgent = userAgent;
        this.url = url;
        this.contentId = contentId;
    }

    @Override
    public void buildRenderers(DemoPlayer player, final DemoPlayer.InternalRendererBuilderCallback callback) {
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    return loadPlaylist();
                } catch (IOException e) {
                    // The exception is returned rather than thrown, so onPostExecute can tell it
                    // apart from a segment list by its type.
                    return e;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(Object result) {
                if (result instanceof Exception) {
                    callback.onRenderersError((Exception) result);
                } else {
                    callback.onRenderers(url, (List<String>) result);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private List<String> loadPlaylist() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            if (line == null || !line.trim().equals("#EXTM3U")) {
                throw new IOException("not an HLS playlist: " + url + " (" + contentId + ")");
            }
            List<String> segments = new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    // Relative lines resolve against the playlist address: seg1.ts in a playlist
                    // at .../live/index.m3u8 becomes .../live/seg1.ts, and absolute lines are kept
                    // as they are.
                    segments.add(new URL(new URL(url), line).toString());
                }
            }
            if (segments.isEmpty()) {
                throw new IOException("no media segments: " + url);
            }
            HttpURLConnection first = (HttpURLConnection) new URL(segments.get(0)).openConnection();
            first.setRequestProperty("User-Agent", userAgent);
            int code = first.getResponseCode();
            first.disconnect();
            // Integer division by 100 keeps only the status class, so 206 gives 2 and passes while
            // 404 gives 4 and fails.
            if (code / 100 != 2) {
                throw new IOException("media segment " + segments.get(0) + " answered " + code);
            }
            return segments;
        } finally {
            connection.disconnect();
        }
    }
}
