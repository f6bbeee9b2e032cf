/*
 * Runs quick race 0 against two computer cars. Before the laps it opens the pause menu to resume,
 * to switch music off and to restart. It then drives three laps with Race.drive, confirms the
 * result back to the race choice, and finally quits a second race from the pause menu. Race states
 * seen here are 0 racing, 1 paused, 2 countdown and 4 result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CircuitRaceTest {
	@Test
	public void aQuickRaceRunsThreeLapsAgainstTwoComputerCarsAndGoesBackToTheMenu() throws Exception {
		// quickRace replaces the menu's Random so its draw returns 0.
		Race.quickRace(0);
		Object race = Phone.screen();
		assertTrue(race instanceof RaceScreen4);
		RacerCar player = (RacerCar) Race.get(race, "playerCar");
		RacerCar rival = (RacerCar) Race.get(race, "rivalCarA");
		Phone.steps(80, 40);
		assertEquals("the countdown is over", 0, Race.state());

		// Pause menu: resume, then settings (music off), then restart.
		Phone.press(-7);
		assertEquals(1, Race.state());
		Phone.press(-7);
		assertEquals(0, Race.state());
		Phone.press(-7);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-7);
		Phone.press(-4);
		assertFalse(MusicPlayer.enabled);
		Phone.press(-6);
		Phone.press(-1);
		Phone.press(-7);
		assertEquals("restarted into the countdown", 2, Race.state());
		Phone.steps(80, 40);

		int[] next = {1};
		float[] last = new float[2];
		// Up to 6000 frames; Race.drive steps one 40 ms frame each.
		for (int frame = 0; frame < 6000 && Race.state() == 0; frame++) {
			Race.drive(player, last, next);
		}
		assertEquals(4, player.lapCount);
		assertEquals(1, player.bonus);
		// The rivals drive the same frames, so they must have covered at least three laps.
		assertTrue("the computer cars drove their laps too", rival.lapCount >= 3);
		for (int i = 0; i < 50 && Race.state() != 4; i++) {
			Phone.step(40);
		}
		Phone.press(-7);
		Phone.waitLoaded();
		assertTrue(Phone.screen() instanceof GameScreen);
		// Phase 2 is the quick race / career choice the race started from.
		assertEquals(2, GameScreen.phase);

		// Quit from the pause menu goes back to the main list.
		Phone.steps(30, 40);
		// Already on the choice list, so only the forced draw and confirm are repeated.
		Race.pickQuickRace(0);
		Phone.steps(80, 40);
		Phone.press(-7);
		// Three steps down from the first pause item reach quit.
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-2);
		Phone.press(-7);
		Phone.waitLoaded();
		assertTrue(Phone.screen() instanceof GameScreen);
		// Phase 0 and state 0 are the main list.
		assertEquals(0, GameScreen.phase);
		assertEquals(0, GameScreen.state);
	}
}
