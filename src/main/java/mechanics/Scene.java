/*
 * Runs a single-instance game loop as an OpenGL listener. The constructor stores the only Scene in
 * the static `me`, to which every static method forwards. On init it checks driver features,
 * builds the graphics objects and starts the animator. Each display call first corrects the
 * viewport after a resize, then runs the beginStep, step and endStep passes over the entity list,
 * renders it and sleeps to cap the frame rate. Entities are kept in descending depth order, and
 * each one caches its own index. stepQueue is shared between the passes and add, so entities
 * created during a pass are handled in that same pass.
 */
package mechanics;

import audio.Audio;

import calc.Calc;
import calc.V3D;

import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import game.Root;

import graphics.GFX;
import graphics.MTL;

import io.IOH;

import java.awt.event.KeyEvent;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;

import main.Main;

public class Scene implements GLEventListener {

	/**
	 * Size of the viewport after the 4:3 correction in display, not the raw window size.
	 */
	public static int width, height;

	public static double gravity = 0.5, friction = 0.75, air = 0.0025;

	/**
	 * Evaluates to -65536.
	 */
	public static final int PARTICLE_DEPTH = -1 << 16;

	public static Texture renderTexture;
	public static Texture workTexture;
	private static long lastDisplayCompleteTime;
	private static long lastDisplayEndTime;
	/**
	 * blink, fourstage and eightstage are frame counters advanced in step; they cycle 0..1, 0..3
	 * and 0..7.
	 */
	public static double blink;
	public static double fourstage;
	public static double eightstage;
	/**
	 * Sorted by descending depth, so index 0 holds the highest depth and is rendered first; each
	 * entity's cached list position must equal its index here.
	 */
	private ArrayList<Entity> instances;
	/**
	 * Non-null only while a step pass runs; add appends new entities to it so they are processed
	 * later in the same pass.
	 */
	private Queue<Entity> stepQueue;

	/**
	 * A second construction throws, since the static methods all rely on the single `me`.
	 */
	public Scene(int width, int height) {
		if (me != null) {
			throw new RuntimeException("Duplicate scene!");
		}

		me = this;
		Scene.width = width;
		Scene.height = height;

		instances = new ArrayList<>();

		lastDisplayCompleteTime = System.currentTimeMillis();
		lastDisplayEndTime = lastDisplayCompleteTime;
	}

	/**
	 * Throws if GFX.gl is already set, so the GL setup runs only once.
	 */
	@Override
	public void init(GLAutoDrawable drawable) {
		if (GFX.gl != null) {
			throw new RuntimeException("Duplicate Scene initialization");
		}

		blink = 0;
		fourstage = 0;
		eightstage = 0;

		// Startup option checks
		GL2 gl = (GL2) drawable.getGL();
		drawable.swapBuffers();
		// NPOT support is only tested when Main.forcePOTs is not already set; a missing feature
		// turns the flag on instead of failing.
		if (!(gl.isNPOTTextureAvailable() && gl
				.isExtensionAvailable("GL_ARB_texture_non_power_of_two"))
				&& !Main.forcePOTs) {
			System.out
					.println("Non-Power-Of-Two textures not supported by driver. Disabling NPOTs.");
			Main.forcePOTs = true;
		}
		if (!(gl.isExtensionAvailable("GL_ARB_vertex_buffer_object")
				&& gl.isFunctionAvailable("glGenBuffersARB")
				&& gl.isFunctionAvailable("glBindBufferARB")
				&& gl.isFunctionAvailable("glBufferDataARB") && gl
					.isFunctionAvailable("glDeleteBuffersARB"))) {
			System.out.println("VBOs not supported by driver. Disabling VBOs.");
			Main.useVBO = false;
		}

		Main.gfx = new GFX(gl);
		makeWorkTextures(drawable);
		Main.mtl = new MTL();

		new Root(new V3D(0, 0, 0));

		if (Main.loadFrame != null) {
			// Destroy initialization window
			Main.loadFrame.setVisible(false);
			Main.loadFrame.dispose();
			Main.loadFrame = null;
			Main.loadImage.flush();
			Main.loadImage = null;
		}

		Main.animator.start();
		Main.setFullScreen(Main.isFullscreen);
	}

	private void makeWorkTextures(GLAutoDrawable drawable) {
		if (Main.bloom != 0) {
			// Bloom. Make room
			int width, height;

			if (renderTexture != null) {
				renderTexture.destroy(GFX.gl);
			}
			if (workTexture != null) {
				workTexture.destroy(GFX.gl);
			}

			// Render texture
			width = (int) Math.pow(2, Math.ceil(Calc.log2(Scene.width)));
			// Each texture side is rounded up to a power of two; a width of 800 gives log2 ≈ 9.64,
			// which rounds up to 10, so 1024. The work texture uses half the size plus 8, so 408
			// becomes 512.
			height = (int) Math.pow(2, Math.ceil(Calc.log2(Scene.height)));

			renderTexture = new Texture(GFX.gl, new TextureData(Main.profile,
					GL.GL_RGB, width, height, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE,
					false, false, false, ByteBuffer.allocate(width * height
							* 4), null));
			renderTexture.setTexParameteri(GFX.gl, GL.GL_TEXTURE_WRAP_S,
					GL.GL_REPEAT);
			renderTexture.setTexParameteri(GFX.gl, GL.GL_TEXTURE_WRAP_T,
					GL.GL_REPEAT);

			// Work texture
			width = (int) Math.pow(2, Math.ceil(Calc.log2(Scene.width / 2 + 8)));
			height = (int) Math.pow(2,
					Math.ceil(Calc.log2(Scene.height / 2 + 8)));

			workTexture = new Texture(GFX.gl, new TextureData(Main.profile,
					GL.GL_RGB, width, height, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE,
					false, false, false, ByteBuffer.allocate(width * height * 4),
					null));
			workTexture.setTexParameteri(GFX.gl, GL.GL_TEXTURE_WRAP_S,
					GL.GL_REPEAT);
			workTexture.setTexParameteri(GFX.gl, GL.GL_TEXTURE_WRAP_T,
					GL.GL_REPEAT);
		}
	}

	/**
	 * Origin of the viewport, moved by display to centre the 4:3 area.
	 */
	public static int x, y;
	private static boolean resized = false;

	@Override
	public synchronized void display(GLAutoDrawable drawable) {
		GFX.gl = (GL2) drawable.getGL();

		// Resize work is done here on the GL thread, because reshape only records the new size.
		if (resized) {
			// Prevent stretching
			int oldWidth = width, oldHeight = height;
			// A zero height is set to 1 so that the ratio below avoids dividing by zero.
			if (height == 0) {
				height = 1;
			}
			double ratio = ((double) width) / height;
			// Trims the longer side to 4:3 and centres it; a 1000x600 window becomes 800x600 with
			// x moved by 100.
			if (ratio > 4.0 / 3.0) {
				width = (int) ((height * 4.0) / 3.0);
			} else {
				height = (int) ((width * 3.0) / 4.0);
			}
			x += (oldWidth - width) / 2;
			y += (oldHeight - height) / 2;
			drawable.getGL().glViewport(x, y, width, height);

			makeWorkTextures(drawable);

			resized = false;
		}

		// Step
		beginStep();
		step();
		endStep();

		// Render
		render();

		// Framerate
		long currentTime = System.currentTimeMillis();
		String fps;
		// Two frames in the same millisecond would divide by zero, so the rate shows N/A instead.
		if (currentTime == lastDisplayCompleteTime) {
			fps = "N/A";
		} else {
			fps = String.valueOf(1000L / (currentTime - lastDisplayCompleteTime));
		}
		
		if(IOH.checkKey(KeyEvent.VK_F2)){
			System.out.println(fps + ", " + 1000 / Main.FPS + ", "
					+ (currentTime - lastDisplayEndTime));	
		}

		// Thread limiter
		try {
			// Sleeps for the frame budget minus the time since the previous frame ended. With a 16
			// ms budget and 10 ms already spent, it sleeps 6 ms; overruns clamp to 0.
			Thread.sleep(Math.max(0, 1000 / Main.FPS
					- (currentTime - lastDisplayEndTime)));
		} catch (InterruptedException e) {
		}

		lastDisplayCompleteTime = currentTime;
		lastDisplayEndTime = System.currentTimeMillis();
	}

	/**
	 * Shifts the cached position of every entity at or after the insertion point before inserting,
	 * which keeps positions equal to indices.
	 */
	private synchronized void add(Entity e) {
		int position = findPositionFor(e.getDepth());
		for (int i = position; i < instances.size(); i++) {
			instances.get(i).shiftListPosition(1);
		}

		instances.add(position, e);

		// A position of -1 marks an entity not yet listed; if a pass is running, it is queued and
		// gets its step in this same pass. Reinserted entities keep their old position, so they
		// are not queued again.
		if (e.getListPosition() == -1 && stepQueue != null) {
			stepQueue.offer(e);
		}

		e.setListPosition(position);
	}

	public static void addInstance(Entity e) {
		if (Thread.currentThread() == Audio.getLine()) {
			throw new RuntimeException("Cannot instantiate in audio thread!");
		}
		me.add(e);
	}

	/**
	 * Relies on the cached position being correct. The position is not reset afterwards, which is
	 * why a reinsert is not re-queued by add.
	 */
	private synchronized void remove(Entity e) {
		int position = e.getListPosition();
		for (int i = position + 1; i < instances.size(); i++) {
			instances.get(i).shiftListPosition(-1);
		}

		instances.remove(position);
	}

	public static void removeInstance(Entity e) {
		if (Thread.currentThread() == Audio.getLine()) {
			throw new RuntimeException("Cannot destroy in audio thread!");
		}
		me.remove(e);
	}

	private synchronized void reinsert(Entity e) {
		if (!e.isDestroyed()) {
			Scene.removeInstance(e);
			Scene.addInstance(e);
		}
	}

	/**
	 * Moves the entity to its new sorted index by removing it and adding it again; destroyed
	 * entities are left alone.
	 */
	public static synchronized void depthChanged(Entity e) {
		if (Thread.currentThread() == Audio.getLine()) {
			throw new RuntimeException("Cannot change depth in audio thread!");
		}
		me.reinsert(e);
	}

	/**
	 * Binary search over descending depths, run for floor(log2(size)) rounds. For depths
	 * [10,8,5,2] and a new depth 6: pos 2 (5<6) sets max to 2, pos 1 (8>6) sets min to 1, and the
	 * final midpoint 1 holds 8>6, so the result is 2. An equal depth returns its index, which
	 * places the new entity before it.
	 */
	private int findPositionFor(int depth) {
		// Binary search for the correct position
		int size = instances.size();

		int minimum = 0;
		int maximum = size;
		int it = 0;
		boolean found = false;

		int its;
		if (size == 0) {
			its = 0;
		} else {
			its = (int) (Math.log(size) / Math.log(2));
		}

		int pos = 0, currentDepth;
		for (; it < its && !found; it++) {
			pos = (minimum + maximum) / 2;
			currentDepth = instances.get(pos).getDepth();
			if (currentDepth == depth) {
				found = true;
			} else if (currentDepth < depth) {
				maximum = pos;
			} else {
				minimum = pos;
			}
		}

		if (!found && size != 0) {
			pos = (minimum + maximum) / 2;
			if (instances.get(pos).getDepth() > depth) {
				pos++;
			}
		}

		return pos;
	}

	private synchronized void render() {

		GFX.gl.glClearColor(1, 1, 1, 1);
		GFX.gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		
		GFX.gl.setSwapInterval(0);

		for (int i = 0; i < instances.size(); i++) {
			Entity e = instances.get(i);
			if (e.visible) {
				e.render();
			}
		}

	}

	/**
	 * Prints any pending GL error once per frame, then steps a snapshot of the list; destroyed
	 * entities are skipped.
	 */
	private synchronized void step() {
		fourstage += 1;
		if (fourstage >= 4.0) {
			fourstage = 0;
		}
		eightstage += 1;
		if (eightstage >= 8.0) {
			eightstage = 0;
		}

		blink += 1;
		if (blink >= 2.0) {
			blink = 0;
		}

		int error = GFX.gl.glGetError();
		if (error != 0) {
			System.err.println(GFX.glu.gluErrorString(error));
		}

		IOH.step();

		Entity e;
		stepQueue = new LinkedList<>();
		for (int i = 0; i < instances.size(); i++) {
			stepQueue.offer(instances.get(i));
		}
		while (!stepQueue.isEmpty()) {
			e = stepQueue.poll();
			if (!e.isDestroyed()) {
				e.step();
			}
		}
		stepQueue = null;
	}

	private synchronized void beginStep() {
		// Note: Use of a queue prevents the concurrency errors that might
		// otherwise be caused by instance creation.
		Entity e;
		stepQueue = new LinkedList<>();
		for (int i = 0; i < instances.size(); i++) {
			stepQueue.offer(instances.get(i));
		}
		while (!stepQueue.isEmpty()) {
			e = stepQueue.poll();
			if (!e.isDestroyed()) {
				e.beginStep();
			}
		}
		stepQueue = null;
	}

	private synchronized void endStep() {
		Entity e;
		stepQueue = new LinkedList<>();
		for (int i = 0; i < instances.size(); i++) {
			stepQueue.offer(instances.get(i));
		}
		while (!stepQueue.isEmpty()) {
			e = stepQueue.poll();
			if (!e.isDestroyed()) {
				e.endStep();
			}
		}

		// Key checks run after all entities' endStep and before IOH.endStep.
		if (IOH.checkKeyPressed(KeyEvent.VK_F4)) {
			Main.setFullScreen(!Main.isFullscreen);
		}

		if (IOH.checkKeyPressed(KeyEvent.VK_ESCAPE)) {
			// Safe exit
			if (Main.errorHandler != null) {
				Main.errorHandler.close();
			}
			Main.frame.setVisible(false);
			// The frame is hidden here at once, while dispose runs on a new thread.
			new Thread(Main.frame::dispose).start();
		}

		IOH.endStep();
		stepQueue = null;
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
		Scene.x = x;
		Scene.y = y;
		Scene.width = width;
		Scene.height = height;
		resized = true;
	}

	/**
	 * Uses a local queue, so programEnd calls made here are never added through stepQueue.
	 */
	private synchronized void programEnd() {
		Queue<Entity> q = new LinkedList<>();
		Entity e;
		for (int i = 0; i < instances.size(); i++) {
			q.offer(instances.get(i));
		}
		while (!q.isEmpty()) {
			e = q.poll();
			if (!e.isDestroyed()) {
				e.programEnd();
			}
		}
	}

	@Override
	public void dispose(GLAutoDrawable e) {
		programEnd();
	}

	/**
	 * Returns a copy, so callers can iterate while the list changes.
	 */
	private synchronized Entity[] getAll() {
		if (Thread.currentThread() == Audio.getLine()) {
			throw new RuntimeException("Cannot get instances in audio thread!");
		}
		Entity[] r = new Entity[instances.size()];
		instances.toArray(r);
		return r;
	}

	private static Scene me;

	public static Entity[] getInstances() {
		return me.getAll();
	}

	private synchronized void destroyAll() {
		if (Thread.currentThread() == Audio.getLine()) {
			throw new RuntimeException("Cannot destroyAll in audio thread!");
		}
		// Destroys a copy of the list, so changes destroy makes to instances do not disturb this
		// loop.
		Queue<Entity> q = new LinkedList<>();
		for (Entity e : instances) {
			q.offer(e);
		}
		while (!q.isEmpty()) {
			q.poll().destroy();
		}
	}

	public static void destroyInstances() {
		me.destroyAll();
	}
}
