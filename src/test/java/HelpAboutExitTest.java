/*
 * Opens menu items 2 and 3, waits, and backs out of each. It then runs exit twice: "no" slides
 * back to the list, and "yes" ends the MIDlet and saves the slot record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HelpAboutExitTest {
	@Test
	public void helpAndAboutOpenAndGoBackThenExitAsksAndQuits() throws Exception {
		Phone.toMenu();
		for (int item = 2; item <= 3; item++) {
			// Each press of key -2 moves menuIndex down one row.
			while (GameScreen.menuIndex != item) {
				Phone.press(-2);
			}
			Phone.press(-7);
			assertEquals(1, GameScreen.state);
			Phone.steps(5, 40);
			Phone.press(-6);
			assertEquals(0, GameScreen.state);
		}

		// Exit: "no" slides back to the list.
		Phone.press(-2);
		assertEquals(4, GameScreen.menuIndex);
		Phone.press(-7);
		assertEquals(1, GameScreen.state);
		Phone.steps(20, 40);
		Phone.press(-4);
		Phone.press(-7);
		for (int i = 0; i < 50 && GameScreen.state != 0; i++) {
			Phone.step(40);
		}
		assertEquals(0, GameScreen.state);

		// Exit: "yes" saves the slot record and ends the MIDlet.
		Phone.press(-7);
		Phone.steps(20, 40);
		Phone.press(-3);
		// Sent without a following frame; the MIDlet has already ended once the press is handled.
		Phone.view.keyPressed(-7);
		assertNull(GameView.midlet);
		// The saved slot record reads back as four bytes of 7.
		assertArrayEquals(new byte[] {7, 7, 7, 7}, new RecordStoreManager().loadSlot());
	}
}
