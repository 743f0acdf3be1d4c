/*
 * Draws a live wallpaper with libGDX: a textured TouchSurface seen through a world camera, with
 * falling flakes from a FlakeController drawn over it in screen pixels. create builds the texture,
 * screen-space camera, sprite batch and flake controller. resize must come after it, because it
 * sizes the flakes and builds the camera and the scene, and until then only flakes draw. Each
 * render applies pending Settings changes, then every 2.04 s pokes the surface at a random point
 * and, with a perspective camera, pans it. It then draws the scene and steps the flakes with
 * additive blending. Touches and drags also poke the surface.
 */
package com.mitabex.naturelivewallpaperhd;

import android.opengl.GLES20;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.mitabex.naturelivewallpaperhd.flake.FlakeController;

import java.util.Random;

public class WallpaperRenderer implements ApplicationListener, InputProcessor {
    /**
     * Wall-clock time in ms of the last flake step; pause and resume shift it so the pause is not
     * counted.
     */
    private long lastTime;
    Camera camera;
    /**
     * Camera x in world units; panning moves it back and forth between 0 and the scene width.
     */
    float cameraX;
    Texture texture;
    TouchSurface scene;
    private FlakeController flakes;
    /**
     * Ms between the last flake step and the pause, reused by resume.
     */
    private long pausedTime;
    /**
     * Sets the minimum gap between flake steps: 1000 / 180 gives 5 ms under integer division.
     */
    private int frameRate = 180;
    private OrthographicCamera uiCamera;
    private SpriteBatch batch;
    /**
     * World units per pan step; the sign flips at each edge.
     */
    float panSpeed = 1.4F;
    Vector3 target = new Vector3();
    Vector3 position = new Vector3();
    Vector3 upVector = new Vector3();
    FileHandle imageFile;
    FileHandle flowerFile;
    float elapsed = 0.0F;
    Random random = new Random();
    /**
     * With this true, computeCameraPosition builds an orthographic camera, so render's panning,
     * which needs a PerspectiveCamera, does not run.
     */
    boolean orthographic = true;
    int flowerIndex = 0;
    int flakeFlag = 0;

    // Sets up the camera for the screen size; returns the world size and target depth, or null below 200 px.
    private Vector3 computeCameraPosition(int screenWidth, int screenHeight) {
        camera = null;
        if (screenWidth < 200 || screenHeight < 200) return null;

        final float size = 26;
        // The short casts truncate: a 1080 x 1920 screen gives 1080 / 26 = 41 and 1920 / 26 = 73
        // world units.
        final short world_width = (short) (screenWidth / size);
        final short world_height = (short) (screenHeight / size);
        if (orthographic) {
            camera = new OrthographicCamera(world_width, world_height);
            ((OrthographicCamera) camera).zoom = 1f;
        } else {
            camera = new PerspectiveCamera(67, world_width, world_height);
        }
        final float at_x = world_width / 2f;
        final float at_y = world_height / 2f;
        // The camera starts centred on the world and at depth 0, and cameraX starts there too.
        camera.position.set(cameraX = at_x, at_y, 0);
        // The target lies a fifth of the near–far range in front of the camera: with near 0 and
        // far 100 it sits at z = -20.
        final float at_z = camera.position.z - (camera.near + (camera.far - camera.near) / (10f / 2f));
        target.set(at_x, at_y, at_z);
        camera.update();
        // x and y carry the world size and z the target depth; resize turns them into the
        // TouchSurface.
        return new Vector3(world_width, world_height, at_z);
    }

    @Override
    public void create() {
        Gdx.input.setInputProcessor(this);
        // updateImage picks imageFile from Settings.imageIndex and clears imageChanged, so the
        // first render does not load it again.
        this.updateImage();
        this.texture.dispose();
        this.texture = new Texture(this.imageFile);
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
        float w = (float) Gdx.graphics.getWidth();
        float h = (float) Gdx.graphics.getHeight();
        this.uiCamera = new OrthographicCamera();
        // A y-down projection at the screen's pixel size puts the flake batch in pixel coordinates
        // with the origin at the top left.
        this.uiCamera.setToOrtho(true, w, h);
        this.batch = new SpriteBatch();
        // -1 keeps the batch from setting its own blend function, so render's additive one holds.
        this.batch.setBlendFunction(-1, -1);
        this.lastTime = System.currentTimeMillis();
        // The flake controller is built last; resize, render and dispose all use it, so create
        // must run before them.
        this.flakes = new FlakeController();
    }

    @Override
    public void dispose() {
        if (this.texture != null) {
            this.texture.dispose();
        }

        this.flakes.dispose();
        this.batch.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return true;
    }

    @Override
    public void pause() {
        // Only the gap since the last flake step is kept, not the absolute time.
        this.pausedTime = System.currentTimeMillis() - this.lastTime;
    }

    @Override
    public void render() {
        Gdx.gl.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
        // Only colour is cleared each frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // imageChanged and flowerChanged are cleared first inside their update methods; the other
        // three flags are cleared here before the call, so a change made meanwhile is kept.
        if (Settings.imageChanged) {
            this.updateImage();
        }
        if (Settings.flowerChanged) {
            this.updateFlowerImage();
        }
        if (Settings.scaleChanged) {
            Settings.scaleChanged = false;
            this.update_scale();
        }
        if (Settings.countChanged) {
            Settings.countChanged = false;
            this.update_count();
        }
        if (Settings.speedChanged) {
            Settings.speedChanged = false;
            this.update_speed();
        }
        float deltaTime = Gdx.graphics.getDeltaTime();
        // elapsed accumulates frame time; once past 2.04 s it resets and the timed actions below
        // run once.
        this.elapsed += deltaTime;
        if (this.elapsed > 2.04F) {
            this.elapsed = 0.0F;
            if (this.scene != null && Settings.touchEnabled) {
                // A random pixel in the screen, given in the same screen coordinates as a real
                // touch.
                this.scene.touchScreen(this.camera, this.random.nextInt(Gdx.graphics.getWidth()), this.random.nextInt(Gdx.graphics.getHeight()));
            }

            if (this.scene != null && this.camera instanceof PerspectiveCamera) {
                this.cameraX += this.panSpeed;
                // Ping-pong: with width 41 and speed 1.4, a step past 41 clamps cameraX to 41 and
                // turns the speed to -1.4, and a step below 0 clamps to 0 and turns it back.
                if (this.cameraX > this.scene.width) {
                    this.cameraX = this.scene.width;
                    this.panSpeed = -this.panSpeed;
                } else if (this.cameraX < 0.0F) {
                    this.cameraX = 0.0F;
                    this.panSpeed = -this.panSpeed;
                }

                // y is set to 0 and z kept, then the camera re-aims at the fixed target.
                this.camera.position.set(this.cameraX, 0.0F, this.camera.position.z);
                this.camera.lookAt(this.target.x, this.target.y, this.target.z);
                this.camera.update();
            }
        }

        if (this.scene != null) {
            // The current texture is bound to unit 0 before the scene draws.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glEnable(GLES20.GL_TEXTURE_2D);
            this.texture.bind(0);
            this.scene.render(this.camera, false);
        }

        Gdx.gl.glEnable(GL20.GL_BLEND);
        // GL_ONE, GL_ONE adds flake colours to what is already drawn.
        Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE);
        long now = System.currentTimeMillis();
        // If less than 5 ms have passed since the last step, the flakes are neither moved nor
        // drawn on this frame.
        if (now - this.lastTime >= 1000L / (long) this.frameRate) {
            long delta = now - this.lastTime;
            this.lastTime = now;
            // The step can only be 0 if frameRate exceeds 1000, making the threshold 0.
            if (delta > 0L) {
                // The controller moves flakes by the real elapsed ms, e.g. 17 on a 60 fps frame,
                // so speed does not depend on frame rate.
                this.flakes.update((int) delta);
            }

            this.uiCamera.update();
            this.batch.setProjectionMatrix(this.uiCamera.combined);
            this.batch.begin();
            this.flakes.render(this.batch);
            this.batch.end();
        }

        // Blending is switched off so the next frame's scene draws without it.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    @Override
    public void resize(int width, int height) {
        // The scene is cleared first, so a screen under 200 px on either side leaves none; render
        // and the touch handlers then skip it.
        this.scene = null;
        Vector3 cam = this.computeCameraPosition(width, height);
        if (cam != null) {
            // The surface gets the target depth, origin (0, 0), the world size in whole units and
            // the current texture.
            this.scene = new TouchSurface(cam.z, 0.0F, 0.0F, (short) ((int) cam.x), (short) ((int) cam.y), this.texture);
            this.flakes.resize(width, height);
            float w = (float) Gdx.graphics.getWidth();
            float h = (float) Gdx.graphics.getHeight();
            // The screen-space camera is refitted so flakes keep drawing in pixels at the new
            // size.
            this.uiCamera.setToOrtho(true, w, h);
        }
    }

    @Override
    public void resume() {
        long now = System.currentTimeMillis();
        // After a pause longer than 5 ms, lastTime is backdated by pausedTime. For example, a
        // pause 3 ms after a step then 10 s asleep gives a next step of about 3 ms, not 10,003.
        if (now - this.lastTime > 1000L / (long) this.frameRate) {
            this.lastTime = now - this.pausedTime;
        }

    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Touches go to the surface in screen pixels with the world camera, and are not consumed.
        if (this.scene != null) {
            this.scene.touchScreen(this.camera, x, y);
        }

        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (this.scene != null) {
            this.scene.touchScreen(this.camera, x, y);
        }

        return false;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    public void updateFlowerImage() {
        // The flag is cleared before loading, so a change made during the load is picked up on the
        // next frame.
        Settings.flowerChanged = false;
        // An index outside 0–11 matches no case and keeps the previous flowerFile.
        switch (Settings.flowerIndex) {
            case 0:
                this.flowerFile = Gdx.files.internal("flower/flowera.png");
                break;
            case 1:
                this.flowerFile = Gdx.files.internal("flower/flowerb.png");
                break;
            case 2:
                this.flowerFile = Gdx.files.internal("flower/flowerc.png");
                break;
            case 3:
                this.flowerFile = Gdx.files.internal("flower/flowerd.png");
                break;
            case 4:
                this.flowerFile = Gdx.files.internal("flower/flowere.png");
                break;
            case 5:
                this.flowerFile = Gdx.files.internal("flower/flowerf.png");
                break;
            case 6:
                this.flowerFile = Gdx.files.internal("flower/flowerg.png");
                break;
            case 7:
                this.flowerFile = Gdx.files.internal("flower/flowerh.png");
                break;
            case 8:
                this.flowerFile = Gdx.files.internal("flower/floweri.png");
                break;
            case 9:
                this.flowerFile = Gdx.files.internal("flower/flowerj.png");
                break;
            case 10:
                this.flowerFile = Gdx.files.internal("flower/flowerk.png");
                break;
            case 11:
                this.flowerFile = Gdx.files.internal("flower/flowerl.png");
        }

        // FlakeController receives the chosen file.
        this.flakes.change_field(this.flowerFile);
    }

    public void updateImage() {
        Settings.imageChanged = false;
        // As with flowers, an index outside 0–11 keeps the previous imageFile.
        switch (Settings.imageIndex) {
            case 0:
                this.imageFile = Gdx.files.internal("data/a.png");
                break;
            case 1:
                this.imageFile = Gdx.files.internal("data/b.png");
                break;
            case 2:
                this.imageFile = Gdx.files.internal("data/c.png");
                break;
            case 3:
                this.imageFile = Gdx.files.internal("data/d.png");
                break;
            case 4:
                this.imageFile = Gdx.files.internal("data/e.png");
                break;
            case 5:
                this.imageFile = Gdx.files.internal("data/f.png");
                break;
            case 6:
                this.imageFile = Gdx.files.internal("data/g.png");
                break;
            case 7:
                this.imageFile = Gdx.files.internal("data/h.png");
                break;
            case 8:
                this.imageFile = Gdx.files.internal("data/i.png");
                break;
            case 9:
                this.imageFile = Gdx.files.internal("data/j.png");
                break;
            case 10:
                this.imageFile = Gdx.files.internal("data/k.png");
                break;
            case 11:
                this.imageFile = Gdx.files.internal("data/l.png");
        }

        // Only this.texture is replaced, and the old one disposed; render() binds it to unit 0 for
        // the scene, so the new picture shows on the next frame.
        if (this.texture != null) {
            this.texture.dispose();
        }
        this.texture = new Texture(this.imageFile);
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.texture.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
    }

    /**
     * This and the two methods below each pass the current Settings value to FlakeController;
     * render calls them after clearing the matching flag.
     */
    public void update_count() {
        this.flakes.change_flake_count(Settings.flakeCount);
    }

    public void update_scale() {
        this.flakes.scale_flake(Settings.flakeScale);
    }

    public void update_speed() {
        this.flakes.change_flake_speed(Settings.flakeSpeed);
    }
}
