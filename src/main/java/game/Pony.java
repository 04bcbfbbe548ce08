package game;

import calc.V3D;

import graphics.GFX;

import io.IOH;

import java.awt.event.KeyEvent;

import javax.media.opengl.GL2;

/**
 * The player: runs and jumps by the keys while control is on, and drags a tail behind it.
 */
public class Pony extends Ball {
	static Pony me;
	public boolean control = true;
	public boolean right = true;
	public int dx;
	/**
	 * Five links.
	 */
	TailLink[] tail = new TailLink[5];

	public Pony(V3D pos) {
		super(pos);
		me = this;
		color = new float[] {1, 0.75f, 0.85f, 1};
		new TailLink(pos.clone(), tail, -1, 7, 0, tail.length, null, this);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		for (TailLink l : tail) l.destroy();
	}

	@Override
	public void step() {
		if (control) {
			// With control off, dx keeps its last value and the pony keeps running that way.
			dx = 0;
			if (IOH.checkKey(KeyEvent.VK_RIGHT) || IOH.checkKey(KeyEvent.VK_D)) dx++;
			// The arrows and A/D both steer. Holding both directions gives 0.
			if (IOH.checkKey(KeyEvent.VK_LEFT) || IOH.checkKey(KeyEvent.VK_A)) dx--;
		}
		if (dx != 0) {
			right = dx > 0;
			// runs harder on the ground than in the air, up to a top speed of 6
			if (speed.x() * dx < 6) speed.p[0] += dx * (gnd > 0 ? 0.6 : 0.25);
			if (gnd > 0 && Math.random() < 0.25) new Dust(pos.clone().add(-radius * nx, -radius * ny, 0));
		}
		if (control && gnd > 0 && (IOH.checkKey(KeyEvent.VK_UP) || IOH.checkKey(KeyEvent.VK_W) || IOH.checkKey(KeyEvent.VK_SPACE))) {
			// about 64 high, away from the ground
			speed.add(nx * 8.5, ny * 8.5, 0);
			// Zeroing gnd keeps a held key from jumping again until gnd is above 0 again.
			gnd = 0;
		}
		// A negative xScale mirrors the sprite to face left. A radius of 32 draws at image size.
		xScale = (float) (right ? radius : -radius) / 32;
		yScale = (float) radius / 32;
		
		super.step();
		
		// the tail's root sits at the rear and is pushed backward
		int back = right ? -1 : 1;
		// This comes after super.step(), so the root follows this step's position.
		tail[0].updatePosition(pos.clone().add(back * radius * 0.75, -radius * 0.25, 0), back * 2, -2);
	}
	
	@Override
	public void render() {
		GL2 gl = GFX.gl;
		// The tail is drawn first, so the body drawn by super.render() covers it.
		for (TailLink l : tail) {
			gl.glColor4fv(l.color, 0);
			GFX.drawTexture(l.tex, 0, (float) l.pos.x(), (float) l.pos.y(), 0, -1, l.xScale, l.yScale, 0);
		}
		super.render();
	}
}
