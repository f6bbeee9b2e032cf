import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameLoopTest {
	@Test
	public void theMidletsOwnLoopLetsEachFrameLastAtLeast40Ms() throws Exception {
		Phone.launch();
		// Every frame on a screen stamps lastTime once: the new stamps seen in a second are its
		// frames. A busy machine only makes frames longer, so only the upper bound is timed.
		long seen = GameScreen2.lastTime;
		int frames = 0;
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(1)) {
			if (GameScreen2.lastTime != seen) {
				seen = GameScreen2.lastTime;
				frames++;
			}
		}
		// At 40 ms a frame, a second holds at most 25 frames. 26 allows one frame that straddles
		// the window's edges.
		assertTrue(frames + " frames in a second", frames > 0 && frames <= 26);
	}
}
