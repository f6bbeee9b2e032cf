import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Owns the display and the loop thread that drives the view until destroyApp clears running.
 */
public class MainMIDlet extends MIDlet implements Runnable {
	// GameViews
	private GameView view = null;

	private static Display display = null;

	private volatile boolean running = false;
	private Thread gameThread = null;
	public static boolean vibrateEnabled = false;

	public MainMIDlet()
	{
		display = Display.getDisplay(this);

		gameThread = new Thread(this);

		view = new GameView(this);
	}
	
	protected void startApp() 
	{
		// startApp can run again after a pause, and a Thread may only be started once, so the
		// guard stops a second start.
		if (!running)
		{
			display.setCurrent(view);
			
			running = true;
			gameThread.start();
		}
	}
	protected void pauseApp() 
	{
	}
	protected void destroyApp(boolean unconditional)
	{
		running = false;
		GameView.release();
		view = null;
		
		GameAssets.sceneRoot = null;
		
		gameThread = null;
		display = null;
		notifyDestroyed();
	}
		
	public final void quit()
	{
		destroyApp(true);
	}	
	
	public void run() {
		// The loop keeps its own reference, since destroyApp may clear view during a frame.
		GameView loopView = view;
		while (running)
		{
			long frameStart = System.currentTimeMillis();
			loopView.update();
			try {
				// Each frame lasts at least 40 ms, the frame time the physics expect, and the loop
				// always yields the CPU for at least 2 ms between frames.
				Thread.sleep(Math.max(2, 40 - (System.currentTimeMillis() - frameStart)));
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Only works while display is set, and destroyApp sets it to null.
	 */
	public static void vibrate() {
		if (vibrateEnabled) {
			display.vibrate(100);
		}
	}
	
}
