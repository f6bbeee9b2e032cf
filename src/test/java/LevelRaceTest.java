/*
 * Plays quick race 2, a level race on RaceScreen3 that has a time limit. A held turn key changes
 * the car's heading, and restarting from the pause menu puts back the start heading and a zero
 * timer. A drive delayed by 20 s on the brake takes over 55 s and loses, then retry resets the
 * checkpoint. A straight drive wins and leads to the track list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelRaceTest {
	/**
	 * Reads the same rotation elements that Race.drive uses as the car's direction, enough to
	 * compare headings.
	 */
	static float[] heading(RacerCar car) {
		return new float[] {car.getElement(0), car.getElement(2), car.getElement(8), car.getElement(10)};
	}

	/**
	 * Steers along the road until the race leaves state 0, up to 4000 frames, then waits for the
	 * result screen's state 4.
	 */
	static RacerCar finish(Object race) throws Exception {
		RacerCar car = (RacerCar) Race.get(race, "car");
		for (int frame = 0; frame < 4000 && Race.state() == 0; frame++) {
			Race.driveRoad(car);
		}
		for (int i = 0; i < 50 && Race.state() != 4; i++) {
			Phone.step(40);
		}
		assertEquals(4, Race.state());
		return car;
	}

	@Test
	public void aLevelRaceRestartsFromThePauseMenuIsLostOutOfTimeRetriedAndWon() throws Exception {
		Race.quickRace(2);
		Object race = Phone.screen();
		assertTrue(race instanceof RaceScreen3);
		RacerCar car = (RacerCar) Race.get(race, "car");
		float[] start = heading(car);
		Phone.steps(80, 40);
		assertEquals(0, Race.state());
		// Held over 40 frames rather than pressed, so the turn builds up.
		Phone.view.keyPressed(-3);
		Phone.steps(40, 40);
		Phone.view.keyReleased(-3);
		assertTrue("the car turned", Math.abs(car.getElement(0) - start[0]) > 0.1f);

		Phone.press(-7);
		assertEquals(1, Race.state());
		Phone.press(-2);
		Phone.press(-7);
		assertEquals(2, Race.state());
		// The start heading comes back to within 1e-4.
		assertArrayEquals(start, heading(car), 1e-4f);
		assertEquals(0, car.elapsedTime);

		// Lost: 20 s on the brake first, then the drive is over the desert's 55 s; retry restarts.
		Phone.steps(80, 40);
		// Key -2 held for 500 frames of 40 ms, 20 s of game time.
		Phone.view.keyPressed(-2);
		Phone.steps(500, 40);
		for (int i = 0; i < 2; i++) {
			Phone.step(40);
			// Once the speed is steady, peakSpeed equals velocity.x exactly, frame after frame.
			assertEquals("the needle rests on the steady speed", car.velocity.x,
				((Float) Race.get(car, "peakSpeed")).floatValue(), 0);
		}
		Phone.view.keyReleased(-2);
		finish(race);
		// bonus 0 on a loss and 4 on the win below.
		assertEquals(0, car.bonus);
		assertTrue(car.elapsedTime > 55000);
		Phone.press(-7);
		assertEquals(2, Race.state());
		// Retry starts again from checkpoint 0.
		assertEquals(0, car.checkpoint);

		// Won: within the time, and on to the track list.
		Phone.steps(80, 40);
		finish(race);
		assertEquals(4, car.bonus);
		assertTrue(car.elapsedTime <= 55000);
		Phone.press(-7);
		Phone.waitLoaded();
		assertTrue(Phone.screen() instanceof GameScreen);
		// Phase 6 is the track list, as in CareerTest.
		assertEquals(6, GameScreen.phase);
	}
}
