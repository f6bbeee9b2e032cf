/*
 * Follows start-up from the splash screen, where four player names are already loaded. Confirming
 * the poster enables music, and the splash images last beyond 3 s. GameView then passes through
 * state 4 while loading and settles on GameScreen's main list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartupTest {
	@Test
	public void confirmingThePosterRunsTheSplashImagesIntoTheMenu() throws Exception {
		Phone.start();
		assertTrue(Phone.screen() instanceof SplashScreen);
		assertTrue(GameAssets.playerNames.length == 4);
		Phone.press(-7);
		assertTrue(MusicPlayer.enabled);
		// 30 frames of 100 ms are 3 s of game time.
		Phone.steps(30, 100);
		assertTrue("still on the splash images after 3 s", Phone.screen() instanceof SplashScreen);
		// Up to 100 more frames until GameView leaves state 2 for the screen switch.
		for (int i = 0; i < 100 && GameView.state == 2; i++) {
			Phone.step(100);
		}
		assertEquals(4, GameView.state);
		Phone.waitLoaded();
		assertTrue(Phone.screen() instanceof GameScreen);
		Phone.steps(100, 40);
		assertEquals(0, GameScreen.state);
		// After 100 more frames on the menu, SegmentDisplay has reached state 8.
		assertEquals(8, SegmentDisplay.state);
	}
}
