import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Test helper: starts MainMIDlet in MicroEmulator's headless phone, as the emulator joins the
 * game's classes, then stops the MIDlet's own loop so that the test hands keys to GameView and
 * steps its frames with a fixed frame time.
 */
final class Phone {
	/**
	 * The MIDlet's canvas, set by start; every helper here drives it.
	 */
	static GameView view;

	/** Starts the MIDlet and waits until its own loop runs the first screen. */
	static void launch() throws Exception {
		Thread emulator = new Thread(new Runnable() {
			public void run() {
				// --usesystemclassloader loads the game from the test class path, so tests read
				// the same static fields. --rms memory keeps record stores in memory.
				Headless.main(new String[] {"--rms", "memory", "--usesystemclassloader", "MainMIDlet"});
			}
		});
		// A daemon thread, so the emulator does not keep the JVM alive after the tests.
		emulator.setDaemon(true);
		emulator.start();
		// Up to 200 × 50 ms = 10 s for the MIDlet and its first screen.
		for (int i = 0; i < 200 && (GameView.midlet == null || GameView.state != 2); i++) {
			Thread.sleep(50);
		}
	}

	static void start() throws Exception {
		launch();
		MainMIDlet midlet = GameView.midlet;
		Field running = MainMIDlet.class.getDeclaredField("running");
		running.setAccessible(true);
		// Clearing running ends the MIDlet's loop. The join waits up to 2 s so that loop no longer
		// updates alongside the test.
		running.setBoolean(midlet, false);
		Field loop = MainMIDlet.class.getDeclaredField("gameThread");
		loop.setAccessible(true);
		((Thread) loop.get(midlet)).join(2000);
		Field canvas = MainMIDlet.class.getDeclaredField("view");
		canvas.setAccessible(true);
		view = (GameView) canvas.get(midlet);
	}

	/** One frame of about frameMillis: GameView's own timing then sees that frame delta. */
	static void step(int frameMillis) {
		// Backdating lastTime makes update see this delta: 40 gives a 40 ms frame, whatever time
		// really passed.
		GameScreen2.lastTime = System.currentTimeMillis() - frameMillis;
		view.update();
	}

	static void steps(int count, int frameMillis) {
		for (int i = 0; i < count; i++) {
			step(frameMillis);
		}
	}

	/** Presses and releases a key, with a frame in between, as a player does. */
	static void press(int key) {
		view.keyPressed(key);
		// One frame after the press and one after the release, so the screen sees both.
		step(40);
		view.keyReleased(key);
		step(40);
	}

	/** Steps frames, waiting for the loading animation, until the screen switch is done. */
	static void waitLoaded() throws InterruptedException {
		// State 2 is a running screen. Up to 400 frames with 20 ms sleeps while a switch is in
		// progress.
		for (int i = 0; i < 400 && GameView.state != 2; i++) {
			step(40);
			Thread.sleep(20);
		}
	}

	/** Start-up as a player sees it: sound poster confirmed, splash images, then the menu. */
	static void toMenu() throws Exception {
		start();
		press(-7);
		// Frames of 100 ms run through the splash images in fewer steps.
		for (int i = 0; i < 100 && GameView.state == 2; i++) {
			step(100);
		}
		waitLoaded();
	}

	static Object screen() throws Exception {
		Field f = GameView.class.getDeclaredField("currentScreen");
		f.setAccessible(true);
		// currentScreen is static, hence get(null).
		return f.get(null);
	}
}
