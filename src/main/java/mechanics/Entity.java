/*
 * Base class for scene objects. The constructor gives each entity the next sequential ID and
 * registers it with Scene. Each step saves the previous position, moves by speed, advances the
 * animation frame with wrap-around, and counts down the alarms, calling the alarm and animationEnd
 * hooks. render draws the current frame with the entity's colour and blend mode. listPosition is
 * the Scene's index for it, -1 until set, and depth changes reach Scene only once it is set.
 */
package mechanics;

import calc.V3D;

import graphics.BlendMode;
import graphics.GFX;
import graphics.Tex;

import java.util.ArrayList;

import javax.media.opengl.GL2;

public abstract class Entity {
	
	private static long currentID = 0;
	
	private long id;
	private int depth;
	private int listPosition;
	private boolean destroyed;
	private ArrayList<DestructionListener> destructionListeners;
	
	public float xScale;
	public float yScale;
	public float angle;
	public V3D pos;
	public V3D speed;
	public V3D lastPos;
	public Tex tex;
	public float[] alarm;
	public float[] color;
	public float image;
	public float imageSpeed;
	public int orientation;
	public BlendMode bm;
	public boolean visible;
	
	public Entity (V3D pos) {
		this.pos = pos;
		orientation = -1;
		id = currentID;
		currentID++;
		// A copy, so moving pos later does not also move lastPos.
		lastPos = pos.clone();
		destroyed = false;
		speed = new V3D(0, 0, 0);
		xScale = 1;
		yScale = 1;
		angle = 0;
		tex = null;
		image = 0;
		imageSpeed = 1;
		color = GFX.WHITE.clone();
		alarm = new float[16];
		visible = true;
		
		listPosition = -1;
		destructionListeners = new ArrayList<DestructionListener>();
		
		Scene.addInstance(this);
	}
	
	public void beginStep() {}
	
	public void step() {
		lastPos.set(pos);
		pos.add(speed);
		if (tex != null) {
			image += imageSpeed;
			boolean called = false;
			// animationEnd runs at most once per step even if several loops are skipped: with 4
			// frames, image 0 and imageSpeed 9, image goes 9, 5, 1 with one call.
			while (image >= tex.length) {
				image -= tex.length;
				if (!called) {
					animationEnd();
					called = true;
				}
			}
			// Covers negative imageSpeed, wrapping backward playback to the end.
			while (image < 0) {
				image += tex.length;
				if (!called) {
					animationEnd();
					called = true;
				}
			}
		} else {
			image = 0;
		}
		// A nonzero alarm drops by one per step and fires on reaching zero or below: 3 fires on
		// the third step, 0.5 or a negative value on the next.
		for (int i = 0; i < alarm.length; i++) {
			if (alarm[i] != 0) {
				alarm[i] -= 1;
				if (alarm[i] <= 0) {
					alarm[i] = 0;
					alarm(i);
				}
			}
		}
	}
	
	public void endStep() {}
	
	public void alarm(int number) {}
	
	public void animationEnd() {}
	
	public final long getID() {
		return id;
	}
	
	public void render() {
		if (tex != null) {
			// image needs to be inside bounds here
			while (image >= tex.length)
				image -= tex.length;
			while (image < 0)
				image += tex.length;
			if (bm != null)
				bm.set();
			GL2 gl = GFX.gl;
			gl.glColor4fv(color, 0);
			GFX.drawTexture(tex, (int) image, (float)pos.x(), (float)pos.y(), (float)pos.z(), orientation, xScale, yScale, angle);
			// Colour and blend mode are reset afterwards so later drawing is not tinted or blended
			// by this entity.
			gl.glColor4fv(GFX.WHITE, 0);
			if (bm != null) {
				BlendMode.NORMAL.set();
			}
		}
	}
	
	public void programEnd() {}
	
	public void destroy() {
		// The flag makes repeat calls do nothing, so listeners hear of each destruction once,
		// after removal from the Scene.
		if (!destroyed) {
			Scene.removeInstance(this);
			destroyed = true;
			for (DestructionListener listener : destructionListeners)
				listener.instanceDestroyed(this);
		}
	}
	
	/**
	 * Sets the relative drawing depth of this instance.
	 */
	public final void setDepth(int newDepth) {
		if (depth != newDepth) {
			depth = newDepth;
			if (listPosition != -1)
				Scene.depthChanged(this);
		}
	}
	public final int getDepth() {
		return depth;
	}
	
	// scene management stuff, use sparingly and VERY carefully
	
	public final void setListPosition(int position) {
		listPosition = position;
	}
	public final int getListPosition() {
		return listPosition;
	}
	public final void shiftListPosition(int shift) {
		listPosition += shift;
	}
	public final boolean isDestroyed() {
		return destroyed;
	}
	
	public void addDestructionListener(DestructionListener listener) {
		destructionListeners.add(listener);
	}
	
	public void removeDestructionListener(DestructionListener listener) {
		destructionListeners.remove(listener);
	}
	
}
