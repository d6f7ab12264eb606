package com.calnolor.cnlive3;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView, as a device's: the holder always hands out its Surface, which
 * becomes valid once the view is laid out (an ImageReader's, under native graphics) and is then
 * announced to the holder's callbacks. Robolectric's holder hands out none and announces nothing.
 */
@Implements(SurfaceView.class)
public class DeviceSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Surface surface = new Surface();
    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        // Runs after the window's first layout, which the attach is part of.
        view.post(() -> {
            int width = Math.max(1, view.getWidth());
            int height = Math.max(1, view.getHeight());
            surface.transferFrom(ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2).getSurface());
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
        });
    }
}
