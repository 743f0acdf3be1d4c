/*
 * Opens a SettingsActivity beside a running WallpaperHost and checks that taps, bar moves,
 * switches and the direction button reach the renderer and its flakes through the static Settings.
 * The changes must show by the next frame. open must run first in each test. tap sends a down and
 * a quick up through the list itself, so the activity's own touch listener handles them.
 */
package com.mitabex.naturelivewallpaperhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.mitabex.naturelivewallpaperhd.flake.Flake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private WallpaperHost host;
    private SettingsActivity activity;

    private void open() {
        // The indices are static, so they are reset to 0 before the activity reads them in
        // onCreate.
        Settings.flowerIndex = Settings.imageIndex = Settings.directionIndex = 0;
        this.host = WallpaperHost.start(1080, 1920);
        this.activity = Robolectric.setupActivity(SettingsActivity.class);
    }

    private void tap(int listId, int item) {
        RecyclerView list = this.activity.findViewById(listId);
        float x = list.getChildAt(item).getLeft() + 10;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The up comes 50 ms after the down by event time, a short tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void tappedFlowerAndBackgroundShowOnTheNextFrame() {
        this.open();
        WallpaperRenderer renderer = this.host.renderer();
        int oldBackground = renderer.texture.getTextureObjectHandle();
        int textures = Texture.getNumManagedTextures();
        this.tap(R.id.flowers, 3);
        this.tap(R.id.backgrounds, 2);
        this.host.frame();
        assertEquals("flower/flowerd.png", renderer.flowerFile.path());
        assertEquals("data/c.png", renderer.imageFile.path());
        assertNotEquals(oldBackground, renderer.texture.getTextureObjectHandle());
        // An unchanged count of managed textures shows the old background was disposed when the
        // new one was loaded.
        assertEquals(textures, Texture.getNumManagedTextures());
        assertEquals(renderer.texture.getTextureObjectHandle(), ShadowDeviceGLES20.draws.get(0)[2]);
    }

    @Test
    public void controlsReachTheFlakes() {
        Settings.spinEnabled = true;
        this.open();
        // setProgress calls onProgressChanged even when not from the user, so Settings change at
        // once.
        this.activity.<SeekBar>findViewById(R.id.count).setProgress(25);
        this.activity.<SeekBar>findViewById(R.id.scale).setProgress(9);
        this.host.frame();
        assertEquals(25, this.host.flakes().size());
        Flake flake = this.host.flakes().get(0);
        Sprite sprite = ReflectionHelpers.getField(flake, "sprite");
        // Progress 9 maps to flakeScale 1.0, which reaches the sprite unchanged.
        assertEquals(1.0F, sprite.getScaleX(), 1e-6);
        this.activity.<SeekBar>findViewById(R.id.speed).setProgress(80);
        this.activity.<Switch>findViewById(R.id.touch).setChecked(false);
        this.activity.<Switch>findViewById(R.id.spin).setChecked(false);
        Button direction = this.activity.findViewById(R.id.direction);
        // open set directionIndex to 0, so the click flips it to 1, from the bottom.
        direction.performClick();
        assertFalse(Settings.touchEnabled);
        assertEquals("Direction: From Bottom", direction.getText().toString());
        flake.reset(500, 500);
        float rotation = sprite.getRotation();
        float y = flake.getY();
        for (int i = 0; i < 5; i++) {
            this.host.frame();
        }
        // Base 25 plus the chosen speed, however often speed was set.
        assertEquals(25 + 80, (int) ReflectionHelpers.getField(flake, "speedRange"));
        // Rising flakes move to smaller y.
        assertTrue(flake.getY() < y);
        // With spin off, the rotation must not change at all.
        assertEquals(rotation, sprite.getRotation(), 0);
    }
}
