/*
 * A thin facade that forwards every call to one FlakeSystem and adds no state or checks of its
 * own. Constructing it therefore loads the default texture and spawns the first flakes.
 */
package com.mitabex.naturelivewallpaperhd.flake;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class FlakeController {
	protected FlakeSystem system;
	
	public FlakeController(){
		this.system = new FlakeSystem();
	}

	/**
	 * This disposes the current texture and rebuilds all flakes.
	 */
	public void change_field(FileHandle newTexture)
	{
		this.system.ChangeFlake(newTexture);
	}

	public void change_flake_count(int newCount){
		this.system.change_Flake_Count(newCount);
	}

	public void change_flake_speed(int speed){
		this.system.change_flake_speed(speed);
	}

	public void dispose(){
		this.system.dispose();
	}
	
	public void render(SpriteBatch batch) {
		this.system.render(batch);
	}
	
	public void resize(int width, int height) {
		system.resize(width, height);
	}
	
	public void scale_flake(float newScale){
		this.system.changeFlakeScale(newScale);
	}
	
	public void update(int delta) {
			system.update(delta);
	}
}
