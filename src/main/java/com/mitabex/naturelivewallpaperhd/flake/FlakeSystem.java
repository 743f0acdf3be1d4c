/*
 * Keeps the live list of flakes, spawns them at random points inside the screen bounds, and
 * recycles each flake that leaves the screen by resetting it at a new random point. Changes to the
 * texture and the count rebuild the flakes, and both paths then reapply the stored scale and
 * Settings.flakeSpeed so the new flakes match the old ones.
 */
package com.mitabex.naturelivewallpaperhd.flake;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mitabex.naturelivewallpaperhd.Settings;

import java.util.LinkedList;
import java.util.List;

/**
 * Owns one texture shared by every flake. Screen size is read here, in ChangeFlake and in resize;
 * spawn and recycle use those bounds.
 */
public class FlakeSystem {

	private List<Flake> flakes;
	private Texture texture;
	float flakeScale;
	private int screenWidth;
	private int screenHeight;

	public FlakeSystem() {
		this.flakes = new LinkedList<Flake>();
		flakeScale = Settings.flakeScale;
		texture = new Texture(Gdx.files.internal("flower/flowera.png"));
		this.screenWidth = Gdx.graphics.getWidth();
		this.screenHeight = Gdx.graphics.getHeight();
		// It starts with ten flakes whatever Settings.flakeCount is, until change_Flake_Count
		// runs.
		for(int i =0; i < 10; i++ )
			this.flakes.add(new Flake((float) (Math.random() * screenWidth),
					(float) (Math.random() * screenHeight), this.texture));
	}

	public void ChangeFlake(FileHandle newTexture)
	{
		// The old flakes hold sprites on the disposed texture, so they are cleared before new
		// flakes are built on the new texture.
		this.texture.dispose();
		this.flakes.clear();
		this.texture = new Texture(newTexture);
		this.screenWidth = Gdx.graphics.getWidth();
		this.screenHeight = Gdx.graphics.getHeight();
		change_Flake_Count(Settings.flakeCount);
		changeFlakeScale(flakeScale);
		change_flake_speed(Settings.flakeSpeed);
	}

	public void changeFlakeScale(float newScale)
	{
		flakeScale=newScale;
		// With an empty list the method only logs, but the new scale is still stored for flakes
		// made later.
		if(this.flakes.size()!=0)
		for(int i=0; i< this.flakes.size(); i++)
		{
			this.flakes.get(i).changescale(newScale);
		}
		else
			Log.e("flakes","gone");
	}
	
	public void change_Flake_Count(int newCount) {
		this.flakes.clear();
		for (int i = 0; i < newCount; i++ )
			this.flakes.add(new Flake((float) (Math.random() * screenWidth),
					(float) (Math.random() * screenHeight), this.texture));
		changeFlakeScale(flakeScale);
		change_flake_speed(Settings.flakeSpeed);
	}

	public void change_flake_speed(int speed)
	{
		for(int i= 0 ; i<this.flakes.size(); i++)
		{
			flakes.get(i).changespeed(speed);
		}
	}
	public void dispose() {
		texture.dispose();
	}

	public void render(SpriteBatch batch) {
		for(Flake flake : flakes) {
			flake.render(batch);
		}
	}

	public void resize(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	public void update(int delta) {
		for(Flake flake : flakes) {
			flake.update(delta);
			if(Settings.directionIndex==0)
			{
				// A flake is recycled once it is 10 units past the top bound in direction 0, or
				// below -50 in direction 1, and its new y is random within the screen before reset
				// adjusts it.
				if(flake.getY() > screenHeight + 10)
					flake.reset((float) (Math.random() * screenWidth), (float) (Math.random() * screenHeight));
			}
			else if(Settings.directionIndex==1)
			{
				if(flake.getY() < -50)
					flake.reset((float) (Math.random() * screenWidth), (float) (Math.random() * screenHeight));
			}
		}
	}

}
