/*
 * Unit tests of KeyPadInput's multi-tap name entry, driven by digit key codes 48 to 57 and
 * advanceTimer instead of real time. A pending letter is committed by another key or by more than
 * a second idle. Key -7 deletes and key -5 confirms; confirming returns the buffer only when it
 * holds at least one letter. Names stop at five letters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyPadInputTest {
	/**
	 * Fails the test if confirm is refused, which happens on an empty buffer.
	 */
	static byte[] confirm(KeyPadInput input) {
		assertTrue(input.handleKey(-5));
		return input.getBuffer();
	}

	@Test
	public void repeatedPressesCycleThroughTheKeysLettersAndBackToItsDigit() {
		KeyPadInput input = new KeyPadInput();
		// Key 2 gives 33, 34 and 35, and a fourth press gives its digit, 18.
		for (int i = 0; i < 4; i++) {
			input.handleKey(50);
		}
		// 1001 ms is just past the one-second delay; the 900 ms below is just short of it.
		input.advanceTimer(1001);
		assertArrayEquals(new byte[] {18}, confirm(input));
	}

	@Test
	public void anotherKeyOrASecondIdleCommitsThePendingLetter() {
		KeyPadInput input = new KeyPadInput();
		input.handleKey(50);
		// Key 3 commits key 2's pending 33 at once, leaving its own 36 pending.
		input.handleKey(51);
		input.advanceTimer(900);
		assertFalse("not committed before a second", input.handleKey(-5) && input.getBuffer().length == 2);
		input = new KeyPadInput();
		input.handleKey(50);
		input.handleKey(51);
		input.advanceTimer(1001);
		assertArrayEquals(new byte[] {33, 36}, confirm(input));
	}

	@Test
	public void deleteDropsTheLastLetterAndConfirmNeedsOne() {
		KeyPadInput input = new KeyPadInput();
		input.handleKey(52);
		input.handleKey(53);
		input.advanceTimer(1001);
		// Key 4 gave 39 and key 5 gave 42; the delete removes 42.
		input.handleKey(-7);
		input.advanceTimer(1001);
		assertArrayEquals("nothing is entered after the delete", new byte[] {39}, confirm(input));
		// A new input holds no letters, so confirm is refused.
		assertFalse(new KeyPadInput().handleKey(-5));
	}

	@Test
	public void aSpaceIsNotTakenAsTheFirstLetterAndNamesStopAtFive() {
		KeyPadInput input = new KeyPadInput();
		// Key 0 as the first letter is a space and is not kept.
		input.handleKey(48);
		input.advanceTimer(1001);
		// Keys 1 to 7: key 1 gives 17, and keys 6 and 7 fall past the five-letter limit.
		for (int key = 49; key <= 55; key++) {
			input.handleKey(key);
		}
		input.advanceTimer(1001);
		assertArrayEquals(new byte[] {17, 33, 36, 39, 42}, confirm(input));
	}
}
