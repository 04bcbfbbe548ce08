/*
 * Draws a fixed 320×240 screen layer and tracks the frame rate. Each step it counts frames,
 * records frames per second, and fades corruptAlpha. Each render it runs the optional bloom pass
 * over the scene, then draws in 320×240 screen coordinates: the corrupted-pixel texture, a red
 * framerate warning, and a whole-screen lighten or darken driven by white. corruptScreen fills a
 * static byte buffer with noise and smeared rows and uploads it to messTexture. The constructor
 * must run first, because it creates messTexture and sets me, which removeCorruptScreen uses.
 */
package game;

import calc.Calc;
import calc.V3D;

import com.jogamp.opengl.util.awt.TextRenderer;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.TextureData;

import graphics.BlendMode;
import graphics.GFX;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.media.opengl.GL2;

import main.Main;

import mechanics.Entity;
import mechanics.Scene;

public class Overlay extends Entity{
	
	final static int width=320,height=240;
	/**
	 * 320×240 RGBA pixels, 4 bytes each, row by row, so pixel (x,y) starts at 4*(width*y+x).
	 */
	static byte[] messData;
	static Texture messTexture;
	/**
	 * Number of rows, counted from the top, that the smear in corruptScreen reaches; it stops
	 * growing at 239.
	 */
	static int mess = 0;
	static TextRenderer courierNew12 = new TextRenderer(new Font("Courier New",Font.PLAIN,12));
	private int frameCount;
	private long lastResetTime;
	static int frameRate;
	/**
	 * Counts whole seconds in a row whose frame count fell below Main.FPS-2; one good second
	 * resets it to 0.
	 */
	static int badCount;
	/**
	 * Opacity of the corruption layer. It starts at 1 and only fades once something sets it
	 * strictly between 0 and 1.
	 */
	double corruptAlpha = 1;
	/**
	 * Whole-screen flash strength: positive values lighten, negative values darken, and values
	 * within 0.01 of zero are skipped.
	 */
	static double white = 0;
	
	public Overlay(V3D pos){
		super(pos);
		// Static handle to the most recent Overlay; messData and messTexture are also replaced on
		// each construction.
		me = this;
		setDepth(-Integer.MAX_VALUE+8);
		if(Main.bloom==2){
			loadShader();
		}
		lastResetTime = System.nanoTime();
		frameCount = 0;
		frameRate = -1;
		
		int w = 512, h = 256;
		messData = new byte[width*height*4];
		// The texture is allocated at 512×256, large enough to hold the 320×240 buffer; only its
		// top-left 320×240 is ever uploaded or sampled.
		messTexture = new Texture(GFX.gl,new TextureData(Main.profile, GL2.GL_RGBA, w, h, 0, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, false, false, false, ByteBuffer.allocate(w*h*4), null));
		messTexture.setTexParameteri(GFX.gl, GL2.GL_TEXTURE_WRAP_S, GL2.GL_REPEAT);
		messTexture.setTexParameteri(GFX.gl, GL2.GL_TEXTURE_WRAP_T, GL2.GL_REPEAT);
		messTexture.setTexParameteri(GFX.gl, GL2.GL_TEXTURE_MIN_FILTER, GL2.GL_NEAREST);
		messTexture.setTexParameteri(GFX.gl, GL2.GL_TEXTURE_MAG_FILTER, GL2.GL_NEAREST);
	}
	
	public static void removeCorruptScreen(){
		// Any value strictly between 0 and 1 starts the fade in step. From 0.99, thirty steps of
		// 1/30 bring it to 0. Nothing in this file raises it back to 1.
		me.corruptAlpha = 0.99;
	}
	
	public static void corruptScreen(){
		// extraPasses becomes 0..3 from corruption, then gains a random extra of 1..extraPasses+1, so
		// the outer loop always runs at least twice.
		int extraPasses = Calc.limit(Root.corruption/6, 0, 3);
		extraPasses+=(int)(Math.random()*extraPasses+1);
		
		int index=0;
		for(int k = extraPasses; k>=0; k--){
		for(int i = 0; i < 8; i++){
			// Squaring the random number biases noise toward the left of row 0. For example, r=0.5
			// gives 0.25*320=80, so pixel 80 at byte 320.
			index=4*(int)(Math.pow(Math.random(),2)*width);
			messData[index  ]= (byte)(Math.random()*256);
			messData[index+1]= (byte)(Math.random()*256); 
			messData[index+2]= (byte)(Math.random()*256);
			messData[index+3]= (byte)(Math.random()*256);
			if(Math.random()<0.25){
				// r^16 is almost always tiny, so noise lands near the end of the buffer. For
				// r=0.5, (1-1.5e-5)*76800-1 ≈ 76797 gives a pixel in the bottom row. Truncation
				// toward zero keeps the index at or above 0.
				index=4*(int)((1.0 - Math.pow(Math.random(),16))*width*height - 1);
				messData[index  ]= (byte)(Math.random()*256);
				messData[index+1]= (byte)(Math.random()*256); 
				messData[index+2]= (byte)(Math.random()*256);
				messData[index+3]= (byte)(Math.random()*256);
			}
		}
		
		if(mess<239) mess++;
		
		// Walking from the bottom row up copies each row into the one below before that source row
		// is overwritten, so every row shifts down once per pass instead of cascading.
		for(int i=mess;i>0;i--){
			// The random 0–4 byte offsets are not always multiples of 4, so bytes slip across
			// channels and colours scramble. At worst (i=239, offset 4, 319 pixels) the copy ends
			// exactly at 307200, the array length.
			System.arraycopy(messData, 4*width*(i-1)+(int)(Math.random()*5), messData, 4*width*i+(int)(Math.random()*5), 4*(int)(Math.random()*width));
		}
		}
		
		messTexture.bind(GFX.gl);
		
		// Uploads only the 320×240 sub-region of the 512×256 texture; the rest stays as allocated.
		GFX.gl.glTexSubImage2D(GL2.GL_TEXTURE_2D, 0, 0, 0, width, height, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, ByteBuffer.wrap(messData));
	}
	
	@Override
	public void step(){
		frameCount++;
		long now = System.nanoTime();
		
		// Once more than one second has passed, the frames counted so far become frameRate. With
		// Main.FPS=60, a count of 57 or lower raises badCount.
		if(now>lastResetTime+1000000000L){
			frameRate = frameCount;
			frameCount = 0;
			lastResetTime = now;
			if(frameRate<Main.FPS-2){
				badCount++;
			}else{
				badCount = 0;
			}
		}
		// The strict bounds keep the fade from starting while the value is at 1 and from repeating
		// once it reaches 0.
		if(corruptAlpha<1&&corruptAlpha>0){
			corruptAlpha-=1/30.0;
			if(corruptAlpha<=0){
				corruptAlpha=0;
			}
		}
	}
	
	private int shaderprogram;
	public static Overlay me;
	
	/**
	 * Reads the two GLSL files line by line, compiles each stage, and links them into
	 * shaderprogram. It is only called when Main.bloom is 2. An IOException is printed and the
	 * program is left unbuilt.
	 */
	private void loadShader(){
		GL2 gl = GFX.gl;
		BufferedReader brv,brf;
		String line;
		String vsrc="";
		String fsrc="";
		int v,f;
		try {
			v = gl.glCreateShader(GL2.GL_VERTEX_SHADER);
			f = gl.glCreateShader(GL2.GL_FRAGMENT_SHADER);

			brv = new BufferedReader(new FileReader("res/shaders/bloomVertex.glsl"));
			try(brv){
				while( (line = brv.readLine()) != null )
					vsrc += line + "\n";
			}

			gl.glShaderSource(v, 1, new String[]{vsrc}, new int[]{vsrc.length()}, 0);
			gl.glCompileShader(v);

			brf = new BufferedReader(new FileReader("res/shaders/bloomFragment.glsl"));
			try(brf){
				while( (line = brf.readLine()) != null )
					fsrc += line + "\n";
			}

			gl.glShaderSource(f, 1, new String[]{fsrc}, new int[]{fsrc.length()}, 0);
			gl.glCompileShader(f);

			shaderprogram = gl.glCreateProgram();
			gl.glAttachShader(shaderprogram, v);
			gl.glAttachShader(shaderprogram, f);

			gl.glLinkProgram(shaderprogram);
			gl.glValidateProgram(shaderprogram);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void render(){
		GL2 gl = GFX.gl;
		
		BlendMode.NORMAL.set();
		GFX.gl.glMatrixMode(GL2.GL_MODELVIEW);
		GFX.gl.glLoadIdentity();
		// World-space projection from the Scene rectangle with y pointing down. renderBloom
		// replaces it when bloom is on, and defineOverlayMatrix replaces it in any case.
		GFX.gl.glOrthof(Scene.x, Scene.x + Scene.width, Scene.y + Scene.height, Scene.y, -6400f, 6400f);
		
		renderBloom();
		
		/*this contains the rainbow mess*/
		defineOverlayMatrix();
		
		/* This is the corrupted screen */
		
		gl.glColor4d(1, 1, 1, corruptAlpha);
		messTexture.bind(GFX.gl);
		messTexture.enable(GFX.gl);
		
		// Texture coordinates 320/512=0.625 and 240/256=0.9375 limit sampling to the filled part
		// of the texture.
		GFX.drawRectangle(0,0,width,height,0,0,width/512.0f,height/256.0f);
		
		messTexture.disable(GFX.gl);
		
		/* This is the framerate warning text */

		textBegin(courierNew12);

		
		gl.glColor4fv(GFX.RED, 0);
		// The warning needs at least two consecutive slow seconds, so a single hitch does not show
		// it.
		if(badCount>1){
			textDraw(courierNew12,0,0,"BAD FRAMERATE: "+frameRate+"/"+Main.FPS);
		}
		textEnd(courierNew12);
		
		/* This is the whitescreen */
		
		float w = (float) Math.abs(white);
		if(w>0.01){
			gl.glColor4f(w, w, w, 1);
			if(white>0){
				BlendMode.ADD.set();
			}else{
				BlendMode.SUBTRACT.set();
			}
			GFX.drawRectangle(0, 0, width, height);
			BlendMode.NORMAL.set();
		}
	}
	
	static{
		// All text is drawn white and unsmoothed; colour changes come from the current GL colour,
		// as set before textDraw.
		courierNew12.setColor(1, 1, 1, 1);
		courierNew12.setSmoothing(false);
	}
	
	public static void textDraw(TextRenderer renderer, int x, int y, String string){
		// Turns a top-left y into a baseline: with the 12-point font, y=0 draws at -12 in the
		// flipped space, which is 12 pixels down on screen.
		y+=renderer.getFont().getSize();
		renderer.draw3D(string, x, -y, 0, 1);
	}
	
	/**
	 * Must be paired with textEnd, which pops both matrix stacks in reverse order. The y flip
	 * undoes the y-down overlay projection for the text renderer.
	 */
	public static void textBegin(TextRenderer renderer){
		GFX.gl.glPushMatrix();
		GFX.gl.glScaled(1, -1, 1);
		GFX.gl.glMatrixMode(GL2.GL_PROJECTION);
		GFX.gl.glPushMatrix();
		GFX.gl.glMatrixMode(GL2.GL_MODELVIEW);
		renderer.begin3DRendering();
		GFX.gl.glMatrixMode(GL2.GL_MODELVIEW);
	}
	
	public static void textEnd(TextRenderer renderer){
		renderer.end3DRendering();
		GFX.gl.glMatrixMode(GL2.GL_PROJECTION);
		GFX.gl.glPopMatrix();
		GFX.gl.glMatrixMode(GL2.GL_MODELVIEW);
		GFX.gl.glPopMatrix();
	}
	
	public static void defineOverlayMatrix(){
		GFX.gl.glMatrixMode(GL2.GL_MODELVIEW);
		GFX.gl.glLoadIdentity();
		// Fixed 320×240 screen coordinates with the origin at the top left, independent of the
		// scene size.
		GFX.gl.glOrthof(0, width, height, 0, -6400f, 6400f);
	}
	
	
	void screenshot(Rectangle r){
		
		// A null rectangle means the whole scene area.
		if(r==null){
			r = new Rectangle(0,0,Scene.width,Scene.height);
		}
		
		int index = 0;
		// Uses the first out<N>.png that does not yet exist, counting up from 0.
		while((new File("out"+index+".png")).exists()){
			index++;
		}
		
		System.out.println("SAVING SCREENSHOT "+index+", "+r);
		
		GL2 gl = GFX.gl;
		gl.glReadBuffer(GL2.GL_BACK);
		
		ByteBuffer pixels = ByteBuffer.allocateDirect(r.width*r.height*4);
		
		gl.glReadPixels(Scene.x+r.x, Scene.y+r.y, r.width, r.height, GL2.GL_RGBA, GL2.GL_UNSIGNED_BYTE, pixels);
		
		BufferedImage bi = new BufferedImage(r.width,r.height,BufferedImage.TYPE_4BYTE_ABGR);
		
		pixels.rewind();
		byte[] data = new byte[r.width*r.height*4];
		
		// glReadPixels returns rows bottom-up, so rows are written from the last index back to 0
		// to put the image upright.
		for (int j = r.height - 1; j >= 0; j--){
			for ( int i = 0; i < r.width; i++){
				data[(j*r.width + i)*4 + 0] = pixels.get();
				data[(j*r.width + i)*4 + 1] = pixels.get();
				data[(j*r.width + i)*4 + 2] = pixels.get();
				data[(j*r.width + i)*4 + 3] = pixels.get();
			}
		}
		bi.getRaster().setDataElements(0, 0, r.width, r.height, data);
		
		try {
			ImageIO.write(bi, "PNG", new File("out"+index+".png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	public void renderBloom(){
		GL2 gl = GFX.gl;
		// Main.bloom chooses the path: 0 skips all of this, 2 uses the GLSL program, and 1 uses a
		// fixed-function blend and blur.
		if(Main.bloom!=0){
			gl.glColor3f(1, 1, 1);
			gl.glMatrixMode(GL2.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glMatrixMode(GL2.GL_MODELVIEW);
			gl.glLoadIdentity();
			GFX.glu.gluOrtho2D(0, Scene.width, Scene.height, 0);
			
			if(Main.bloom==2){
				
				// The render texture can be larger than the scene, so these ratios pick out the
				// copied part. A 640-wide scene in a 1024-wide texture gives 0.625.
				float tx = (float)Scene.width/Scene.renderTexture.getWidth();
				float ty = (float)Scene.height/Scene.renderTexture.getHeight();
				
				gl.glReadBuffer(GL2.GL_BACK);
				Scene.renderTexture.bind(gl);
				// Copies the current back buffer into renderTexture, so the shader can reprocess
				// the frame already drawn.
				gl.glCopyTexSubImage2D(GL2.GL_TEXTURE_2D, 0, 0, 0, Scene.x, Scene.y, Scene.width, Scene.height);
				
				Scene.renderTexture.enable(gl);
				
				gl.glUseProgram(shaderprogram);
				
				int h0 = gl.glGetUniformLocation(shaderprogram, "renderSampler");
				gl.glUniform1i(h0, 0);
				
				// The v coordinates run from ty at the top to 0 at the bottom, because the copied
				// image is stored bottom-up.
				GFX.drawRectangle(0, 0, Scene.width, Scene.height, 0, ty, tx, 0);
				
				
				BlendMode.NORMAL.set();
				Scene.renderTexture.disable(gl);
				
				
				gl.glUseProgram(0);
				
				
				
			}else if(Main.bloom==1){
				gl.glReadBuffer(GL2.GL_BACK);
				Scene.renderTexture.bind(gl);
				gl.glCopyTexSubImage2D(GL2.GL_TEXTURE_2D, 0, 0, 0, Scene.x, Scene.y, Scene.width, Scene.height);
				gl.glEnable(GL2.GL_TEXTURE_2D);
				float tx = (float)Scene.width/Scene.renderTexture.getWidth();
				float ty = (float)Scene.height/Scene.renderTexture.getHeight();
				// Draws the copied frame into a quarter-size region, then blends the same image
				// over it four more times in MULTIPLY mode.
				GFX.drawRectangle(Scene.width/2,  0, Scene.width, Scene.height/2,  0,ty,tx,0);
				BlendMode.MULTIPLY.set();
				for(int i = 0; i < 4; i++)
					GFX.drawRectangle(Scene.width/2,  0, Scene.width, Scene.height/2,  0,ty,tx,0);
				BlendMode.NORMAL.set() ;
				int blurs = 1;
				Scene.workTexture.bind(gl);
				Scene.workTexture.enable(gl);
				// Each blurred copy is drawn at 0.75 alpha over the previous result.
				gl.glColor4f(1, 1, 1, 0.75f);
				float it = 2;
				// With blurs=1 this runs once. it=2 shifts the four samples by ±1 texel, and each
				// following pass would double the shift.
				while(blurs>0){
					for(float x=-0.5f;x<=0.5f;x+=1.0f){
						for(float y=-0.5f;y<=0.5f;y+=1.0f){
							// Re-copies the quarter from the screen before each offset draw, so
							// each sample uses the previous draws' result. The copy reaches 8
							// pixels beyond the quarter.
							gl.glCopyTexSubImage2D(GL2.GL_TEXTURE_2D, 0, 0, 0, Scene.x+Scene.width/2, Scene.y+Scene.height/2, Scene.width/2+8, Scene.height/2+8);
							GFX.drawRectangle(Scene.width/2,  0, Scene.width, Scene.height/2,
									(x*it)                     /(Scene.workTexture.getWidth()),
									(Scene.height+y*it    )/2.0f/(Scene.workTexture.getHeight()),
									(Scene.width+x*it    )/2.0f/(Scene.workTexture.getWidth() ),
									(y*it                      )/(Scene.workTexture.getHeight()));
						}}
					it*=2;
					blurs--;
				}
				gl.glCopyTexSubImage2D(GL2.GL_TEXTURE_2D, 0, 0, 0, Scene.x+Scene.width/2, Scene.y+Scene.height/2, Scene.width/2, Scene.height/2);
				Scene.renderTexture.bind(gl);
				BlendMode.NORMAL.set();
				gl.glColor4fv(GFX.WHITE, 0);
				// Restores the untouched frame over the full scene, then adds the processed
				// quarter stretched to full size on top.
				GFX.drawRectangle(0, 0, Scene.width, Scene.height, 0, ty, tx, 0);
				BlendMode.ADD.set();
				gl.glColor4f(1, 1, 1, 1);
				Scene.workTexture.bind(gl);
				GFX.drawRectangle(0, 0, Scene.width, Scene.height,
						  0,																				(Scene.height/2.0f/Scene.workTexture.getHeight()),
						  (Scene.width /2.0f/Scene.workTexture.getWidth()),											0);
				BlendMode.NORMAL.set();
				
				Scene.renderTexture.disable(gl);
			}
			gl.glColor3f(1, 1, 1);
		}
	}

}
