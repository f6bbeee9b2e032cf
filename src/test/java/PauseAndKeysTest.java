/*
 * Runs two checks on GameView in one menu session opened once for the class. Hiding the canvas
 * pauses the game and stops music until the star key. Each key press sets its bits in keyFlags,
 * and its release clears them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseAndKeysTest {
	@BeforeClass
	public static void menu() throws Exception {
		Phone.toMenu();
	}

	@Test
	public void hidingTheCanvasPausesUntilStar() throws Exception {
		// hideNotify puts GameView in state 3 and drops the music player.
		Phone.view.hideNotify();
		assertEquals(3, GameView.state);
		assertNull("the music stops while hidden", OptionsTest.player());
		// Showing the canvas again brings music back, but the game stays paused.
		Phone.view.showNotify();
		assertNotNull(OptionsTest.player());
		Phone.press(-2);
		Phone.steps(3, 40);
		assertEquals(3, GameView.state);
		assertEquals("keys do not reach the screen while paused", 0, GameScreen.menuIndex);
		// 42 is the star key, the key that ends the pause.
		Phone.press(42);
		assertEquals(2, GameView.state);
		Phone.press(-2);
		assertEquals(1, GameScreen.menuIndex);
	}

	@Test
	public void eachKeySetsItsFlagAndItsReleaseClearsIt() throws Exception {
		Field flags = GameView.class.getDeclaredField("keyFlags");
		flags.setAccessible(true);
		// Each pair is a key code and the keyFlags bits its press must set; some keys share a bit,
		// such as -7 and -22 on 16, and keys with 0 set none.
		int[][] keys = {{-7, 16}, {-22, 16}, {-6, 32}, {-21, 32}, {-4, 8}, {-3, 4}, {-2, 2}, {56, 2},
			{-1, 1}, {50, 1}, {35, 0x1000}, {49, 0x40}, {51, 0x80}, {52, 0x400}, {54, 0x800},
			{-5, 0}, {53, 0}, {42, 0}, {48, 0}};
		// The table runs with GameView.state at 5, and state goes back to 2 afterwards.
		GameView.state = 5;
		for (int i = 0; i < keys.length; i++) {
			Phone.view.keyPressed(keys[i][0]);
			// Only one key is down at a time, so keyFlags must equal that key's bits exactly.
			assertEquals("key " + keys[i][0], keys[i][1], flags.getInt(Phone.view));
			Phone.view.keyReleased(keys[i][0]);
			assertEquals("key " + keys[i][0], 0, flags.getInt(Phone.view));
		}
		GameView.state = 2;
	}
}
