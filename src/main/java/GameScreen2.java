/*
 * Base for screens that take key events and draw in a 3D pass and then a 2D pass, with static
 * fields shared across the game: the graphics contexts, font, camera, menu and settings.
 * updateTiming is called once per frame and measures frameDelta in milliseconds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;

public abstract class GameScreen2 {
	// necessary interfacing
	public static Graphics graphics = null;
	public static Graphics3D graphics3D = null;
	public static Background background = new Background();
	
	public abstract void onKeyPressed(int keyCode);
	public abstract void onKeyReleased(int keyCode);
	public abstract void onKeyRepeated(int keyCode);
	public abstract void draw3D();
	public abstract void draw2D();
	public abstract void release();

	public static int frameDelta = 0;
	public static long lastTime = 0;
	private static long previousTime = 0;
	public static GlyphRenderer font = null;
	public static CameraRig camera = null;
	public static int trackChoice = 67;
	public static boolean upperOption = false;
	public static boolean hosting = false;
	public static SegmentDisplay menu = null;
	
	private int frameCount = 0;
	private int elapsedMS = 0;
	
	public final void updateTiming() {
		previousTime = lastTime;
		lastTime = System.currentTimeMillis();
		frameDelta = (int)(lastTime - previousTime);
		
		elapsedMS += frameDelta;
		frameCount++;
		
		if (elapsedMS >= 1000) {
			elapsedMS = 0;
			frameCount = 0;
		}

	}
	
	/**
	 * Call this before the first update or after a pause. lastTime starts at 0, so without it the
	 * next frameDelta would be the whole clock value cut to an int.
	 */
	public static void resetTiming() {
		lastTime = System.currentTimeMillis();
		frameDelta = 0;
	}
}
