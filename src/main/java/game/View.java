/*
 * Camera entity that holds the visible world rectangle in static fields and eases it toward the
 * player each step. Unless extCam is set, it centres on Pony.me, leads by speed and surface
 * normal, and leans toward MagicPointer.me. Its zoom grows with the pony's speed. render clears
 * the screen and loads the camera's orthographic projection.
 */
package game;

import calc.V3D;

import graphics.BlendMode;
import graphics.GFX;

import io.IOH;

import java.awt.event.KeyEvent;

import javax.media.opengl.GL2;

import mechanics.Entity;

public class View extends Entity{

	static double x,y;
	static double width,height,targetScale;
	public static boolean extCam = false;
	
	public View(V3D pos) {
		super(pos);
		this.setDepth(Integer.MAX_VALUE);
		x = pos.x();
		y = pos.y();
		
		targetScale = 1.5;

		// At scale 1.5 the view starts at 480×360 world units.
		width  = 320.0 * targetScale;
		height = 240.0 * targetScale;

		GFX.gl.glEnable(GL2.GL_BLEND);
		BlendMode.NORMAL.set();
	}

	@Override
	public void step(){
		if(IOH.checkKeyPressed(KeyEvent.VK_F12)||IOH.checkKey(KeyEvent.VK_F11)){
			Overlay.me.screenshot(null);
		}
		if(!extCam){
			// Zoom grows with speed: a speed of 24 gives 2.0, which is a 640×480 view.
			targetScale = 1.5 + Pony.me.speed.len()/48.0;

			// Moves 1/16 of the way to the target each step, placing the pony at the horizontal
			// centre and 3/5 of the way down.
			x           = (x    *15 + Pony.me.pos.x  () - width/2             )/16;
			y           = (y    *15 + Pony.me.pos.y  () - height*3/5      )/16;
			
			x += -4 * Pony.me.ny * (Pony.me.right?+1:-1) + 1*Pony.me.speed.x();
			y +=  4 * Pony.me.nx * (Pony.me.right?+1:-1) + 1*Pony.me.speed.y();

			if(MagicPointer.me!=null){
				// Shifts the view by 1/64 of the pointer's offset from the pony.
				x+= (MagicPointer.me.pos.x()-Pony.me.pos.x())/64;
				y+= (MagicPointer.me.pos.y()-Pony.me.pos.y())/64;
			}

			if(width < 320.0*targetScale){
				width+=2;
			}
			if(width>320.0*targetScale){
				width-=2;
			}
			if(height < 240.0*targetScale){
				height+=2;
			}
			if(height>240.0*targetScale){
				height-=2;
			}
			// A fixed ±2 change is followed by 1/16 easing toward 320×240 times targetScale.
			width  = (width   * 15 + 320.0 * targetScale)/16;
			height = (height  * 15 + 240.0 * targetScale)/16;

		}
	}

	@Override
	public void render(){
		GL2 gl = GFX.gl;
		
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT);
		gl.glColor4f(0.125f, 0.125f, 0.125f, 1f);
		// The grey backdrop is drawn before the camera projection is loaded, so it uses whatever
		// matrix is current.
		GFX.drawRectangle(0,0,(float)width,(float)height);
		gl.glLoadIdentity();
		gl.glOrtho(x, x+width, y+height, y, -6400.0, 6400.0);
	}
}
