/*
 * Runs the wallpaper engine from VolumeBoosterLWP through visibility, surface and destroy events
 * on Robolectric's main looper, and counts the draws that reached its canvas. The draws helper
 * locks and posts the engine's own surface, and the shadow canvas description gains one line per
 * bitmap drawn. The test only moves time forward with idleFor and then asserts the running count.
 * While the engine is visible it draws every five seconds. Hiding it stops the repeat, and a
 * surface change, a surface destroy or an engine destroy each adds exactly one more draw.
 */
package com.pelvotix.volume.booster.max;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VolumeBoosterLWPTest {

    /**
     * Posted draws run only when the test idles this looper, so each idleFor stands for that much
     * elapsed wallpaper time.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    /** The draws that reached the surface's canvas so far, each a line of its description. */
    private String[] draws(WallpaperService.Engine engine) {
        SurfaceHolder holder = engine.getSurfaceHolder();
        Canvas canvas = holder.lockCanvas();
        String description = shadowOf(canvas).getDescription();
        holder.unlockCanvasAndPost(canvas);
        // An empty description means no draws; "".split("\n") would give one empty string and
        // count a draw that never happened.
        return description.isEmpty() ? new String[0] : description.split("\n");
    }

    @Test
    public void engineDrawsTheBackgroundEveryFiveSecondsWhileVisible() {
        WallpaperService.Engine engine = Robolectric.setupService(VolumeBoosterLWP.class).onCreateEngine();

        // The surface is not ready yet, so the canvas can't be locked: nothing is drawn.
        engine.onVisibilityChanged(true);
        looper.idle();
        // The host's surface is ready to draw on from here.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        // The count is still zero because the draw tried on becoming visible had no canvas and has
        // already run.
        assertEquals(0, draws(engine).length);

        // Five seconds later the repost finds the surface ready, which gives the first draw.
        looper.idleFor(Duration.ofSeconds(5));
        String[] draws = draws(engine);
        assertEquals(1, draws.length);
        // The legacy canvas names the bitmap's resource, and a position only when it is not 0,0.
        assertEquals("Bitmap for resource:com.pelvotix.volume.booster.max:drawable/background", draws[0]);
        // After another five seconds there is a second draw, one per five-second period.
        looper.idleFor(Duration.ofSeconds(5));
        assertEquals(2, draws(engine).length);

        engine.onVisibilityChanged(false);
        // While hidden, ten seconds pass with no draw, so the repeat stops when the engine is not
        // visible.
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(2, draws(engine).length);

        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 100, 100);
        // A surface change while hidden adds exactly one draw over ten seconds and does not
        // restart the repeat.
        looper.idleFor(Duration.ofSeconds(10));
        assertEquals(3, draws(engine).length);

        engine.onVisibilityChanged(true);
        looper.idle();
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        looper.idleFor(Duration.ofSeconds(10));
        // Becoming visible and then losing the surface adds one draw only, so destroying the
        // surface stops the repeat.
        assertEquals(4, draws(engine).length);

        engine.onVisibilityChanged(true);
        looper.idle();
        engine.onDestroy();
        looper.idleFor(Duration.ofSeconds(10));
        // Destroying the engine likewise leaves one draw and no repeating ones.
        assertEquals(5, draws(engine).length);
    }
}
