/*
 * Models one sprite that moves vertically at its own speed, sways sideways along an approximated
 * sine curve and can spin. reset places the flake and draws fresh random motion values through
 * initParams. update then advances the position, the sway angle and the rotation from a delta and
 * pushes the result into the sprite, which render draws. Settings.directionIndex is read on every
 * reset and update, so a change to it takes effect at once.
 */
package com.mitabex.naturelivewallpaperhd.flake;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.mitabex.naturelivewallpaperhd.Settings;

public class Flake {
	protected float angle;
	protected float swingSpeed;
	protected float swayAmplitude;
	/**
	 * Width and height both equal scale, and x is the unswayed left edge that getX adds sway to.
	 */
	protected Rectangle position;
	protected float fallSpeed;
	protected float spin;
	protected int spinDirection;
	protected int speedRange=25;
	protected Sprite sprite;
	protected float scale;
	public Flake(float X, float Y, Texture texture) {
		this.position = new Rectangle();
		this.scale= Settings.flakeScale;
		this.position.width = this.position.height = this.scale;
		this.sprite = new Sprite(texture);
		this.reset(X, Y);
		// Overrides the value reset just set, so a new flake starts at Y minus half of position.height
		// whatever directionIndex is.
		this.position.y = Y
				- this.position.height
						/ 2;
	}

	// Fast parabolic approximation of sin(angle) for angle in [-PI, PI]
	private float wobble(float angle) {
		// Worked example: angle PI/2 gives smooth 2.0 - 1.0 = 1.0, the correction term is zero,
		// and so the result is 1, matching sin.
		double smooth = 1.2732395447351628 * angle + angle * -0.4052847345693511
				* Math.abs(angle);
		return (float) (0.225 * (smooth * Math.abs(smooth) - smooth) + smooth);
	}
	
	
	
	public void changescale(float newscale)
	{
		// The value is only stored here, and the sprite picks it up in the next update or
		// initParams.
		this.scale=newscale;
	}
	public void changespeed(int speed)
	{
		// speedRange is the base 25 plus the chosen speed, so a repeated call sets the same range.
		// fallSpeed then lies in [40, 40 + speedRange); speed 10 gives 40 to 75.
		speedRange=25+speed;
		this.fallSpeed = (float) ((Math.random() * speedRange) + 40);
	}
	public float getX() {
		return this.position.x
				+ this.wobble(this.angle) * this.swayAmplitude;
	}

	public float getY() {
		return this.position.y;
	}

	public void initParams() {
		this.angle = (float) (Math.random() * Math.PI);
		this.swingSpeed = (float) (Math.random() * Math.PI / 16 + Math.PI / 32);
		this.swayAmplitude = (float) (Math.random() * 13 + 0.7);
		this.sprite.setScale(scale);
		
		// Each reset draws fallSpeed from this range, [20, 20 + speedRange), and not from
		// changespeed's range.
		this.fallSpeed =( float) ((Math.random() * speedRange) + 20);;
		this.spin = (float) ((Math.random() * 360) / 4500 + 0.01);
		this.spinDirection = (Math.random() >= 0.5) ? 1 : -1;
	}

	public void render(SpriteBatch batch) {
		this.sprite.draw(batch);
	}

	public void reset(float X, float Y) {
		if(Settings.directionIndex==0)
		{
			this.position.y = Y - this.position.height;
		}
		else if(Settings.directionIndex==1)
		{
			this.position.y = Y + this.position.height;
		}
		this.position.x = X
				- this.position.width / 2;
	
		this.initParams();
	}

	public void update(int delta) {
		if(Settings.directionIndex==0)
		{
			// Speed is scaled by delta/1000 and a random factor in [0.9, 1.1), so fallSpeed 50
			// with delta 16 moves about 0.8 units.
			this.position.y = (float) (this.position.y +  this.fallSpeed * delta / 1000 * (0.9 + Math.random() / 5));
		}
		else if(Settings.directionIndex==1)
		{
			this.position.y = (float) (this.position.y -  this.fallSpeed * delta / 1000 * (0.9 + Math.random() / 5));
		}
		
		this.angle = (float) (this.angle + this.spinDirection * this.swingSpeed
				* delta / 100 * (0.9 + Math.random() / 5));

		// This wrap keeps angle in [-PI, PI], the range wobble is built for.
		if (this.angle > Math.PI)
			this.angle = (float) (this.angle - 2 * Math.PI);
		if (this.angle < -Math.PI)
			this.angle = (float) (this.angle + 2 * Math.PI);
		if(Settings.spinEnabled)
		this.sprite.rotate(this.spinDirection * this.spin * delta);
		// Setting the scale on every frame is what applies changescale.
		this.sprite.setScale(scale);
		this.sprite.setPosition(this.getX(), this.getY());
	}
}
