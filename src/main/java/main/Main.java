/*
 * Boots the game and holds its shared global state. main starts directly when the first argument
 * is "keepProcess" and otherwise opens a SettingsConfig; start constructs Main only if
 * RuntimeFixer.validateProcess passes. The constructor shows a loader window from a daemon thread,
 * raising a target progress that the loader eases toward as each setup step finishes. It then
 * reads and writes settings, creates the audio, builds a GL2 canvas with the Scene as its listener
 * and an Animator to drive it, and wraps it in an undecorated frame. setFullScreen switches the
 * frame between screen size and the remembered windowed size.
 */
package main;

import audio.Audio;

import com.jogamp.opengl.util.Animator;
import com.jogamp.opengl.util.AnimatorBase;

import graphics.GFX;
import graphics.MTL;

import io.IOH;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.nativewindow.AbstractGraphicsDevice;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLCanvas;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import mechanics.Scene;

public class Main {
	
	public static final int 
		BLOOM_OFF = 0,
		BLOOM_FFP = 1,
		BLOOM_GLSL = 2;
	
	/**
	 * Initial size handed to both the Scene and the canvas; the packed frame takes this size, so
	 * it becomes the first windowed size.
	 */
	static int preferredWidth = 640;
	static int preferredHeight = 480;
	
	/**
	 * Windowed frame size restored when leaving fullscreen; resize events update it unless
	 * ignoreResize is set.
	 */
	private static int originalWidth;
	private static int originalHeight;
	
	public static boolean ignoreResize = false;
	
	public static int FPS = 30;
	
	public static boolean isFullscreen = true;
	
	private static final String TITLE = "Pika pika";
	
	private static Integer x = null;
	private static Integer y = null;
	
	public static double airResistance;
	
	public static final double GROUND_FRICTION_STANDARD = 0.6;

	public static Cursor noCursor;
	
	public static Frame frame;
	
	public static JFrame loadFrame;
	public static BufferedImage loadImage;
	public static BufferedImage screenImage;
	
	protected static double loadProgress;
	protected static double targetLoadProgress;
	
	public static IOH io;
	
	public static Scene scene;
	
	public static AnimatorBase animator;

	public static AbstractGraphicsDevice device;
	public static GLProfile profile;
	public static GLCapabilities caps;
	public static GLCanvas canvas;
	
	public static Audio audio;
	
	public static GFX gfx;
	public static MTL mtl;
	
	public static int audioBuffer = 8;
	public static int sampleRate = 22050;
	
	public static boolean alwaysUseDisplayLists = false;
	public static boolean forcePOTs = true;
	public static boolean useVBO = true;
	public static int bloom = BLOOM_FFP;
	public static boolean bilinearMag = false;
	public static boolean bilinearMin = false;
	
	public static boolean keepProcess = false;
	
	public static ErrorHandler errorHandler = null;
	
	public static void main(String[] args) {
		if (args.length > 0 && args[0].equals("keepProcess")) {
			keepProcess = true;
			start();
		} else {
			new SettingsConfig();
		}
	}
	
	public static void start() {
		RuntimeFixer.DEMANDED_MEMORY = 256;
		if (RuntimeFixer.validateProcess())
			new Main();
	}
	
	private Main() {
		loadProgress = 0;
		setTargetLoadProgress(0.5);
		if (RuntimeFixer.runningFromJar) {
			// Only when running from a jar is standard error redirected into the ErrorHandler's
			// stream.
			System.setErr((errorHandler = new ErrorHandler()).getStream());
		}
		
		Thread thrd = new Thread(){
			public void run() {
				showLoaderFrame();
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {}
				while(loadFrame != null) {
					// Each tick closes one sixth of the gap to the target, so the bar eases rather
					// than jumps: with loadProgress 0 and target 0.5 it becomes 0.083, then about
					// 0.153.
					loadProgress = (loadProgress*5+targetLoadProgress)/6.0;
					loadFrame.getContentPane().repaint();
					loadFrame.repaint();
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {}
				}
			}
		};
		thrd.setDaemon(true);
		thrd.start();
		
		setTargetLoadProgress(0.75);
		
		Settings.readSettings();
		Settings.writeSettings();
		
		airResistance = 0.0007;
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image cursorImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		// A 1x1 ARGB image starts fully transparent, so this cursor is invisible; it is set on the
		// game frame.
		noCursor = toolkit.createCustomCursor(cursorImage, new Point(0, 0), "none");
		
		audio = new Audio();

		setTargetLoadProgress(1);
		
		System.out.println("Initializing OpenGL");
		device = GLProfile.getDefaultDevice();

        // Retrieve a GL2 profile
        profile = GLProfile.get(device, GLProfile.GL2);
        // Retrieve empty capabilities instances for the current profile
        // (these do not reflect any real GL resources or states)
        // and initialize these with desired hints
        caps = new GLCapabilities(profile);
        // Requests an opaque, double-buffered RGB surface with 8 bits per channel, no alpha,
        // stencil, multisampling or stereo.
        caps.setAlphaBits(0);
        caps.setRedBits(8);
        caps.setGreenBits(8);
        caps.setBlueBits(8);
        caps.setBackgroundOpaque(true);
        caps.setDoubleBuffered(true);
        caps.setHardwareAccelerated(true);
        caps.setSampleBuffers(false);
        caps.setStencilBits(0);
        caps.setStereo(false);

        scene = new Scene(preferredWidth, preferredHeight);
        
		System.out.println("Creating GLCanvas.");
		canvas = new GLCanvas(caps);
		canvas.addGLEventListener(scene);
		canvas.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		
		io = new IOH(this);
		
		// Daemon thread that sleeps for the lifetime of the program
		Thread sleeper = new Thread(){
			public void run() {
				try {
					sleep(Long.MAX_VALUE);
				} catch (InterruptedException e) {}
			}
		};
		sleeper.setDaemon(true);
		sleeper.start();
		
		// Use an animator to make a (more or less) constant call to display()
		animator = new Animator();
		animator.add(canvas);
		((Animator)animator).setRunAsFastAsPossible(true);

		// Closing the window calls this dispose, which stops the animator before the scene
		// releases its resources, then ends the process.
		frame = new Frame(TITLE){
			public void dispose() {
				System.out.println("System exit");
				animator.stop();
				scene.dispose(null);
				super.dispose();
				System.exit(0);
			}
		};
		frame.setCursor(noCursor);
		frame.setUndecorated(true);
		frame.add(canvas);
		frame.setResizable(false);
		frame.pack();
		// Taken after pack, so the windowed size starts as the canvas's preferred size.
		originalWidth = frame.getWidth();
		originalHeight = frame.getHeight();
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				frame.dispose();
			}
		});
		frame.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// setFullScreen sets ignoreResize before enlarging the frame, so the screen-sized
				// resize does not overwrite the windowed size; the flag is cleared after one event
				// either way.
				if (!ignoreResize) {
					originalWidth = e.getComponent().getWidth();
					originalHeight = e.getComponent().getHeight();
				}
				ignoreResize = false;
			}
		});
		canvas.requestFocusInWindow();
		System.out.println("Attempting to display GLCanvas.");
		// Shown from the event thread, as the canvas draws its first frame there.
		java.awt.EventQueue.invokeLater(() -> frame.setVisible(true));
	}
	
	/**
	 * Synchronized because the loader thread reads the target while the constructor raises it.
	 */
	private static synchronized void setTargetLoadProgress(double progress) {
		targetLoadProgress = progress;
	}
	
	private void showLoaderFrame() {
		try {
			loadFrame = new JFrame();
			loadFrame.setUndecorated(true);
			// Resolved against the working directory; when absent, a dialog is shown and the
			// thrown IOException is caught below, exiting with status 1.
			File img = new File("res/in.png");
			if (!img.exists()) {
				error("The loader image \"in.png\" was missing.\n" +
						"Please make sure you have extracted the\n" +
						"archive to your disk before running the game.\n\n" +
						"Exiting game.", "Loader image missing");
				throw new IOException("Missing image file");
			}
			loadImage = ImageIO.read(img);
			JPanel panel = new JPanel(){
				public void paintComponent(Graphics g) {
					// screenImage is a capture of the screen area under the loader, taken before
					// it is shown, so the window appears to float over the desktop.
					g.drawImage(screenImage, 0, 0, null);
					// Reveals the left half of the image from the right edge: at progress 0.5,
					// source columns 0 to 130 are drawn at panel columns 130 to 260.
					g.drawImage(loadImage, (int) (260*(1-loadProgress)), 0, 260, 410, 0, 0, (int) (260*loadProgress), 410, null);
					// The right half of the 520-pixel-wide image is drawn over the whole panel on
					// top of the progress part.
					g.drawImage(loadImage, 0, 0, 260, 410, 260, 0, 520, 410, null);
				}
			};
			panel.setPreferredSize(new Dimension(260, 410));
			loadFrame.setContentPane(panel);
			loadFrame.pack();
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			// Places the 260x410 loader at the screen's right edge, vertically centred, since 205
			// is half of 410.
			loadFrame.setLocation(size.width-260, size.height/2-205);
			// Captured while the loader is still hidden so the capture holds only what lies behind
			// it.
			screenImage = IOH.robot.createScreenCapture(loadFrame.getBounds());
			loadFrame.setVisible(true);
		} catch (IOException e) {
			System.err.println("Loader Image Missing");
			System.exit(1);
		}
	}
	
	public static void error(String message, String caption) {
		JOptionPane.showMessageDialog(null, message, caption, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Tries to set fullscreen mode to the specified state.
	 */
	public static void setFullScreen(boolean full) {
		System.out.println(full+", "+originalWidth+", "+originalHeight);
		isFullscreen = full;
		if (isFullscreen) {
			ignoreResize = true;
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			frame.setBounds(0, 0, size.width, size.height);
		} else {
			// Restores the windowed size at the stored position, or centred when no position is
			// stored.
			frame.setBounds(getXPos(),getYPos(),originalWidth,originalHeight);
		}
	}

	private static int getXPos() {
		if (x == null)
			return Toolkit.getDefaultToolkit().getScreenSize().width/2-originalWidth/2;
		return x;
	}
	
	private static int getYPos() {
		if (y == null)
			return Toolkit.getDefaultToolkit().getScreenSize().height/2-originalHeight/2;
		return y;
	}

	/**
	 * Gives up the CPU for a specific amount of milliseconds.
	 * If the thread is interrupted while sleeping, no exception
	 * is thrown; this method just ends and normal execution continues.
	 * This way, it cuts the try/catch-stuff away when using the method
	 * call.
	 */
	public static void sleep(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {}
	}
	
}
