/*
 * Checks the options menu from the main list. Switching music off removes MusicPlayer's private
 * player and switching it back on makes a new one. The vibration row switches
 * MainMIDlet.vibrateEnabled without changing music.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class OptionsTest {
	/**
	 * A null player means no MIDI player is open; PauseAndKeysTest reads it through this method
	 * too.
	 */
	static Object player() throws Exception {
		Field f = MusicPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return f.get(GameAssets.sound);
	}

	@Test
	public void musicAndVibrationAreSwitchedOffAndOn() throws Exception {
		Phone.toMenu();
		assertNotNull("the poster's confirm starts the MIDI player", player());
		Phone.press(-2);
		Phone.press(-7);
		assertEquals(1, GameScreen.state);
		assertEquals(1, GameScreen.menuIndex);

		// Key -4 then confirm switches music off; key -3 then confirm switches it back on.
		Phone.press(-4);
		Phone.press(-7);
		assertFalse(MusicPlayer.enabled);
		assertNull(player());
		Phone.press(-3);
		Phone.press(-7);
		assertTrue(MusicPlayer.enabled);
		assertNotNull(player());

		// One row down is vibration.
		Phone.press(-2);
		Phone.press(-7);
		assertTrue(MainMIDlet.vibrateEnabled);
		Phone.press(-4);
		Phone.press(-7);
		assertFalse(MainMIDlet.vibrateEnabled);
		assertTrue(MusicPlayer.enabled);
	}
}
