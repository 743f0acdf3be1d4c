/*
 * Stand-in for the Android host that Robolectric lacks. It starts LiveWallpaperService as Android
 * does (service, engine, surface, visible), plays the GL thread (libGDX's renderer callbacks with a
 * GL10 that answers only its version, a frame every 16 ms) and the touch
 * screen (engine.onTouchEvent), and prints what the wallpaper's code computed.
 * Start it with: mvn -q test -Dtest=WallpaperHost
 */
package com.mitabex.naturelivewallpaperhd;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mitabex.naturelivewallpaperhd.flake.Flake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {
    static final int FRAME_MILLIS = 16;
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
            (proxy, method, args) -> !method.getName().equals("glGetString") ? null
                    : (int) args[0] == GL10.GL_VERSION ? "OpenGL ES 2.0" : "");

    LiveWallpaperService service;
    WallpaperService.Engine engine;
    GLSurfaceView.Renderer glThread;

    static WallpaperHost start(int width, int height) {
        WallpaperHost host = new WallpaperHost();
        host.service = Robolectric.buildService(LiveWallpaperService.class).create().get();
        host.engine = host.service.onCreateEngine();
        SurfaceHolder holder = host.engine.getSurfaceHolder();
        host.engine.onCreate(holder);
        host.engine.onSurfaceCreated(holder);
        host.engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        host.setVisible(true);
        host.glThread = (GLSurfaceView.Renderer) host.service.getLiveWallpaper().getGraphics();
        host.glThread.onSurfaceCreated(GL, null);
        host.glThread.onSurfaceChanged(GL, width, height);
        return host;
    }

    void setVisible(boolean visible) {
        ReflectionHelpers.setField(this.engine, "mReportedVisible", visible);
        // libGDX waits for the GL thread to take up a resume in a frame, so a thread draws meanwhile.
        Thread frames = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(FRAME_MILLIS);
                    this.glThread.onDrawFrame(GL);
                }
            } catch (InterruptedException stopped) {
                // The engine has taken up the change.
            }
        });
        if (this.glThread != null) {
            frames.start();
        }
        this.engine.onVisibilityChanged(visible);
        frames.interrupt();
        try {
            frames.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    WallpaperRenderer renderer() {
        return (WallpaperRenderer) this.service.getLiveWallpaper().getApplicationListener();
    }

    List<Flake> flakes() {
        Object controller = ReflectionHelpers.getField(this.renderer(), "flakes");
        return ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "system"), "flakes");
    }

    /** Draws one frame, FRAME_MILLIS after the last; ShadowDeviceGLES20.draws then holds its draws. */
    void frame() {
        try {
            Thread.sleep(FRAME_MILLIS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowDeviceGLES20.draws.clear();
        this.glThread.onDrawFrame(GL);
    }

    void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        this.engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void run() {
        int width = 1080;
        int height = 1920;
        float touchX = 540;
        float touchY = 960;
        WallpaperHost host = start(width, height);
        WallpaperRenderer renderer = host.renderer();
        TouchSurface scene = renderer.scene;
        int columns = scene.width + 1;
        System.out.printf("Started %s on a %dx%d px surface; its listener is %s%n", host.service.getClass().getSimpleName(),
                width, height, renderer.getClass().getSimpleName());
        System.out.printf("World: %.0fx%.0f units, camera at (%.1f, %.1f), looking at depth %.1f%n", renderer.camera.viewportWidth,
                renderer.camera.viewportHeight, renderer.camera.position.x, renderer.camera.position.y, renderer.target.z);
        System.out.printf("Scene: a %dx%d unit surface from (%.0f, %.0f), %d grid points%n", scene.width, scene.height,
                scene.x, scene.y, scene.heights.length);
        host.frame();
        for (int[] draw : ShadowDeviceGLES20.draws) {
            System.out.printf("Frame 1 drew %d quads with texture %d, blend function (%d, %d)%n", draw[1] / 6, draw[2], draw[3], draw[4]);
        }
        List<Flake> flakes = host.flakes();
        for (int frame = 1; frame <= 61; frame += 30) {
            System.out.printf("Frame %2d: %d flakes (%s), the first three at:", frame, flakes.size(),
                    Settings.speedIndex == 0 ? "falling" : "rising");
            for (Flake flake : flakes.subList(0, 3)) {
                System.out.printf(" (%.1f, %.1f)", flake.getX(), flake.getY());
            }
            System.out.println();
            for (int i = 0; i < 30; i++) {
                host.frame();
            }
        }
        host.touch(MotionEvent.ACTION_DOWN, touchX, touchY);
        host.frame();
        // After one step a ripple's centre is 0 and its four neighbours rise; the first is the one below.
        int hit = 0;
        while (scene.heights[hit] == 0) {
            hit++;
        }
        hit += columns;
        System.out.printf("Touch at (%.0f, %.0f) px started a ripple at grid point (%d, %d)%n", touchX, touchY, hit % columns, hit / columns);
        for (int frame = 1; frame <= 30; frame++) {
            if (frame == 3) {
                host.touch(MotionEvent.ACTION_MOVE, touchX + 100, touchY);
                host.touch(MotionEvent.ACTION_UP, touchX + 100, touchY);
                System.out.printf("A drag to (%.0f, %.0f) px%n", touchX + 100, touchY);
            }
            if (frame <= 6 || frame % 10 == 0) {
                System.out.printf("Frame %2d, heights from the touch to the right:", frame);
                for (int k = hit; k <= hit + 8 && k % columns >= hit % columns; k++) {
                    System.out.printf(" %6.3f", scene.heights[k]);
                }
                System.out.println();
            }
            host.frame();
        }
        for (int frame = 1; frame <= 200; frame++) {
            float elapsed = renderer.elapsed;
            host.frame();
            if (renderer.elapsed < elapsed) {
                int strongest = 0;
                for (int k = 0; k < scene.heights.length; k++) {
                    strongest = scene.heights[k] > scene.heights[strongest] ? k : strongest;
                }
                System.out.printf("The renderer's own touch came %.2f s after start, beside grid point (%d, %d), height %.3f%n",
                        elapsed, strongest % columns, strongest / columns, scene.heights[strongest]);
                break;
            }
        }
    }
}
