/*
 * Runs the wallpaper through WallpaperHost and checks the recorded GL draws and the flakes'
 * positions. It covers a frame's draw order and blending, flake movement and recycling after a
 * resize, a pause that leaves no jump, and a narrow surface with no scene.
 */
package com.mitabex.naturelivewallpaperhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.view.MotionEvent;

import com.mitabex.naturelivewallpaperhd.flake.Flake;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    @Before
    public void setUp() {
        // Settings fields are static and outlive each test, so every test starts with flakes
        // falling and without the renderer's own touch.
        Settings.directionIndex = 0;
        Settings.touchEnabled = false;
    }

    @Test
    public void startDrawsTheSceneThenTheFlakesAdditively() {
        WallpaperHost host = WallpaperHost.start(1080, 1920);
        WallpaperRenderer renderer = host.renderer();
        assertEquals(41, renderer.scene.width);
        assertEquals(73, renderer.scene.height);
        host.frame();
        List<int[]> draws = ShadowDeviceGLES20.draws;
        assertEquals(2, draws.size());
        // The scene's 41x73 quads with the background, then the flakes, blended GL_ONE, GL_ONE.
        assertArrayEquals(new int[]{GLES20.GL_TRIANGLES, 41 * 73 * 6, renderer.texture.getTextureObjectHandle()},
                Arrays.copyOf(draws.get(0), 3));
        // Entries 1, 3 and 4 are the index count and the two blend factors; six indices per flake
        // means one quad each.
        assertArrayEquals(new int[]{Settings.flakeCount * 6, GLES20.GL_ONE, GLES20.GL_ONE},
                new int[]{draws.get(1)[1], draws.get(1)[3], draws.get(1)[4]});
    }

    @Test
    public void flakesFallOrRiseAndAreRecycledAtTheResizedBounds() {
        WallpaperHost host = WallpaperHost.start(1080, 1920);
        // The resize goes straight to the GL callback, so only the renderer sees the new 1200x600
        // size.
        host.glThread.onSurfaceChanged(WallpaperHost.GL, 1200, 600);
        List<Flake> flakes = host.flakes();
        for (int directionIndex = 0; directionIndex <= 1; directionIndex++) {
            Settings.directionIndex = directionIndex;
            // Direction is set before the resets; flake 0 sits mid-screen to measure motion, while
            // flake 1 starts out of bounds to be recycled.
            flakes.get(0).reset(100, 300);
            // Past the new bottom (600 + 10) when falling, past -50 when rising.
            flakes.get(1).reset(100, directionIndex == 0 ? 700 : -100);
            float start = flakes.get(0).getY();
            for (int i = 0; i < 5; i++) {
                host.frame();
            }
            float moved = flakes.get(0).getY() - start;
            assertTrue("moved " + moved, directionIndex == 0 ? moved > 0 : moved < 0);
            float recycled = flakes.get(1).getY();
            // A recycled flake must land within 2 px of the new 0 to 600 height.
            assertTrue("recycled to " + recycled, recycled > -2 && recycled < 602);
        }
    }

    @Test
    public void flakesGoOnAfterPauseWithoutJumpingThePausedTime() throws InterruptedException {
        WallpaperHost host = WallpaperHost.start(1080, 1920);
        Flake flake = host.flakes().get(0);
        flake.reset(500, 500);
        host.frame();
        host.setVisible(false);
        float before = flake.getY();
        // Two seconds pass in real time while hidden, so the bound below holds only if that time
        // is not turned into movement.
        Thread.sleep(2000);
        host.setVisible(true);
        host.frame();
        host.frame();
        // A flake falls at least 18 px a second, so a jump for the pause would be 36 px or more.
        float moved = flake.getY() - before;
        assertTrue("moved " + moved, moved >= 0 && moved < 15);
    }

    @Test
    public void surfaceUnder200PxHasNoSceneIgnoresTouchesAndStillDrawsFlakes() {
        WallpaperHost host = WallpaperHost.start(1080, 1920);
        host.glThread.onSurfaceChanged(WallpaperHost.GL, 150, 1920);
        WallpaperRenderer renderer = host.renderer();
        // A surface 150 px wide makes no scene and no camera.
        assertNull(renderer.scene);
        assertNull(renderer.camera);
        // With no scene, the touch must be dropped without failing.
        host.touch(MotionEvent.ACTION_DOWN, 50, 50);
        host.frame();
        assertEquals(1, ShadowDeviceGLES20.draws.size());
        assertEquals(Settings.flakeCount * 6, ShadowDeviceGLES20.draws.get(0)[1]);
    }
}
