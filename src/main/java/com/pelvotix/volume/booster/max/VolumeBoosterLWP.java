/*
 * Live wallpaper that paints one background bitmap at the top-left corner of the wallpaper surface
 * and repaints it every 5 s while visible. Each engine keeps one Handler and one Runnable, and
 * every draw removes pending posts before scheduling the next, so at most one repaint stays
 * queued. Visibility, surface and destroy events start or stop that loop.
 */
package com.pelvotix.volume.booster.max;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class VolumeBoosterLWP extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public class WallpaperEngine extends Engine {

        /**
         * Created with the looper of the thread that builds the engine, so drawFrame runs on that
         * thread.
         */
        private final Handler handler = new Handler();

        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        public WallpaperEngine() {
        }

        /**
         * Set by onVisibilityChanged and cleared on surface or engine teardown; drawFrame
         * schedules the next repaint only while it is true.
         */
        private boolean visible;

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {

                    Paint paint = new Paint();
                    // Decoded again on every frame and drawn at (0,0) unscaled, so it covers only
                    // as much of the surface as its own size.
                    Bitmap backgroundBitmap = BitmapFactory.decodeResource(getService().getResources(), R.drawable.background);
                    canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
                }
            } finally {
                // Posting in finally, and only for a locked canvas, releases the surface even if
                // drawing throws.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            handler.removeCallbacks(drawRunnable);
            if (visible) {
                handler.postDelayed(drawRunnable, 5000);
            }
        }

        private VolumeBoosterLWP getService() {
            return VolumeBoosterLWP.this;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
                                     int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // A resize triggers an immediate repaint even while hidden; drawFrame then skips
            // rescheduling.
            handler.post(drawRunnable);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                handler.post(drawRunnable);
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

    }
}
