import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SlotsTest {
	/**
	 * Up to 200 frames to reach the phase, then 30 more for the slide to finish.
	 */
	static void slideUntilPhase(int phase) {
		for (int i = 0; i < 200 && GameScreen.phase != phase; i++) {
			Phone.step(40);
		}
		assertEquals(phase, GameScreen.phase);
		Phone.steps(30, 40);
	}

	@Test
	public void aNewNameIsSavedToTheRecordStoreAndASlotLeadsToTheRaceChoice() throws Exception {
		Phone.toMenu();
		Phone.press(-7);
		assertEquals(10, GameScreen.state);
		Phone.press(-7);
		assertEquals(1, GameScreen.state);
		Phone.steps(30, 40);
		Phone.press(-1);
		Phone.press(-7);
		slideUntilPhase(1);

		// Multi-tap: 2 twice, then 3 once, left to commit after a second.
		Phone.press(50);
		Phone.press(50);
		Phone.press(51);
		// 30 × 40 ms = 1.2 s, past the one-second commit.
		Phone.steps(30, 40);
		Phone.press(-5);
		assertEquals(2, GameScreen.phase);
		byte[][] saved = new RecordStoreManager().loadAll();
		// The new name goes first, which moves the previous first name to index 1.
		assertArrayEquals(new byte[] {34, 36}, saved[0]);
		assertArrayEquals(new byte[] {45, 33, 46, 42, 53}, saved[1]);

		// Back to the slot list, down from the new-name row to the slots, to the second slot, and on.
		Phone.press(-6);
		slideUntilPhase(0);
		Phone.press(-2);
		// The first press down leaves the new-name row for slot 0.
		assertEquals(0, GameAssets.highlightedSlot);
		Phone.press(-2);
		assertEquals(1, GameAssets.highlightedSlot);
		Phone.press(-7);
		slideUntilPhase(2);
		assertEquals(1, GameAssets.currentSlot);
	}
}
