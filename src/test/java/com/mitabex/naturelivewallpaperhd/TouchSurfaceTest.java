/*
 * Checks the ripples of TouchSurface through a running WallpaperHost. A touch lifts one grid
 * point, and its wave spreads and dies away. Touches off the surface leave it flat. The renderer's
 * own touch comes about every 2 seconds, but only while touches are enabled.
 */
package com.mitabex.naturelivewallpaperhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchSurfaceTest {
    /**
     * Largest absolute height, 0 on a flat surface.
     */
    private static float largest(TouchSurface scene) {
        float largest = 0;
        for (float h : scene.heights) {
            largest = Math.max(largest, Math.abs(h));
        }
        return largest;
    }

    @Test
    public void touchRaisesItsGridPointThenTheRippleSpreadsAndDiesAway() {
        // Turning off the renderer's own touch keeps the frames below free of any ripple but this
        // one.
        Settings.touchEnabled = false;
        WallpaperHost host = WallpaperHost.start(1080, 1920);
        TouchSurface scene = host.renderer().scene;
        // A quarter across and down the 41x73 world: (10.25, 54.75), so grid point (10, 55).
        host.touch(MotionEvent.ACTION_DOWN, 270, 480);
        host.frame();
        // Row 55 times 42 vertices per row, plus column 10.
        int point = 55 * 42 + 10;
        float spread = TouchSurface.TOUCH_HEIGHT / 2 * TouchSurface.DAMPING;
        assertArrayEquals(new float[]{spread, 0, spread, 0}, new float[]{scene.heights[point - 1], scene.heights[point],
                scene.heights[point + 1], scene.heights[point + 2]}, 1e-6F);
        assertEquals(spread, scene.heights[point - 42], 1e-6);
        assertEquals(spread, scene.heights[point + 42], 1e-6);
        host.frame();
        // On the second step point + 2 reads 0.48 from point + 1 and 0 elsewhere, so it gets 0.48
        // / 2 * 0.96 = 0.2304.
        assertTrue(scene.heights[point + 2] > 0);
        for (int i = 0; i < 120; i++) {
            host.frame();
        }
        assertTrue(largest(scene) < 0.02F);
    }

    @Test
    public void touchesOffTheSurfaceChangeNothing() {
        WallpaperRenderer renderer = WallpaperHost.start(1080, 1920).renderer();
        // Left of, right of, above and below the screen.
        for (int[] point : new int[][]{{-100, 480}, {1200, 480}, {540, -100}, {540, 2100}}) {
            renderer.touchDragged(point[0], point[1], 0);
        }
        assertEquals(0, largest(renderer.scene), 0);
    }

    @Test
    public void ownTouchComesAfterAbout2SecondsOnlyWhileTouchesAreEnabled() {
        WallpaperHost host = WallpaperHost.start(1080, 1920);
        WallpaperRenderer renderer = host.renderer();
        for (boolean enabled : new boolean[]{false, true}) {
            Settings.touchEnabled = enabled;
            float elapsed = 0;
            // The loop ends on the first frame where elapsed falls, the renderer's reset, and no
            // ripple may appear before it.
            while (renderer.elapsed >= elapsed) {
                assertEquals(0, largest(renderer.scene), 0);
                elapsed = renderer.elapsed;
                host.frame();
            }
            assertTrue("after " + elapsed, elapsed > 1.5F && elapsed <= 2.04F);
            // The reset happens either way, but a ripple follows it only when touches are enabled.
            assertEquals(enabled, largest(renderer.scene) > 0);
        }
    }
}
