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
    /**
     * Unlike a device GL10, every method other than glGetString does nothing and returns null.
     */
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
        // Android calls these surface callbacks on its own GL thread; here they run on the calling
        // thread, after the engine's surface calls.
        host.glThread.onSurfaceCreated(GL, null);
        host.glThread.onSurfaceChanged(GL, width, height);
        return host;
    }

    void setVisible(boolean visible) {
        // The field is written directly and onVisibilityChanged called below, where Android's
        // engine sets the field and makes that call itself when it reports visibility.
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
        // Frames are drawn only when a test asks, on the calling thread, not continuously on a GL
        // thread as on a device.
        this.glThread.onDrawFrame(GL);
    }

    void touch(int action, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // The event goes straight to the engine's onTouchEvent, with its down time equal to its
        // event time, not through a window as on a device.
        this.engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void run() {
        int width = 1080, height = 1920, touchX = 540, touchY = 960;
        WallpaperHost host = start(width, height);
        WallpaperRenderer renderer = host.renderer();
        TouchSurface scene = renderer.scene;
        int columns = scene.width + 1;
        int hit = 0;
        System.out.printf("%s started on %dx%d px: world %.0fx%.0f units, scene %dx%d units at depth %.1f%n",
                renderer.getClass().getSimpleName(), width, height, renderer.camera.viewportWidth,
                renderer.camera.viewportHeight, scene.width, scene.height, renderer.target.z);
        for (int frame = 1; frame <= 300; frame++) {
            if (frame <= 61 && frame % 30 == 1) {
                System.out.printf("Frame %3d: %d flakes %s, the first three at", frame, host.flakes().size(),
                        Settings.directionIndex == 0 ? "falling" : "rising");
                for (Flake flake : host.flakes().subList(0, 3)) {
                    System.out.printf(" (%.1f, %.1f)", flake.getX(), flake.getY());
                }
                System.out.println();
            } else if (frame == 62) {
                host.touch(MotionEvent.ACTION_DOWN, touchX, touchY);
            } else if (frame == 63) {
                // A step after a touch, its point is 0 and its four neighbours rise, the first the one below.
                while (scene.heights[hit] == 0) {
                    hit++;
                }
                hit += columns;
                System.out.printf("Touch at (%d, %d) px started a ripple at grid point (%d, %d)%n", touchX, touchY,
                        hit % columns, hit / columns);
            } else if (frame == 66) {
                host.touch(MotionEvent.ACTION_MOVE, touchX + 100, touchY);
                host.touch(MotionEvent.ACTION_UP, touchX + 100, touchY);
                System.out.printf("Drag to (%d, %d) px%n", touchX + 100, touchY);
            }
            if (frame > 62 && (frame < 70 || frame % 10 == 0) && frame <= 100) {
                System.out.printf("Frame %3d, heights from the touch to the right:", frame);
                for (int k = hit; k <= hit + 8 && k % columns >= hit % columns; k++) {
                    System.out.printf(" %6.3f", scene.heights[k]);
                }
                System.out.println();
            }
            float elapsed = renderer.elapsed;
            host.frame();
            if (frame == 1) {
                for (int[] draw : ShadowDeviceGLES20.draws) {
                    System.out.printf("Frame 1 drew %d quads, texture %d, blend (%d, %d)%n", draw[1] / 6, draw[2], draw[3], draw[4]);
                }
            } else if (renderer.elapsed < elapsed) {
                int strongest = 0;
                for (int k = 0; k < scene.heights.length; k++) {
                    strongest = scene.heights[k] > scene.heights[strongest] ? k : strongest;
                }
                System.out.printf("Frame %3d: the renderer's own touch, beside grid point (%d, %d), height %.3f%n", frame,
                        strongest % columns, strongest / columns, scene.heights[strongest]);
                break;
            }
        }
    }
}
