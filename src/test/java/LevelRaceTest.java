import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelRaceTest {
	static float[] heading(RacerCar car) {
		return new float[] {car.getElement(0), car.getElement(2), car.getElement(8), car.getElement(10)};
	}

	@Test
	public void restartingFromThePauseMenuPutsTheCarBackFacingTheRoad() throws Exception {
		Race.quickRace(2);
		Object race = Phone.screen();
		assertTrue(race instanceof RaceScreen3);
		RacerCar car = (RacerCar) Race.get(race, "car");
		float[] start = heading(car);
		Phone.steps(80, 40);
		assertEquals(0, Race.state());
		Phone.view.keyPressed(-3);
		Phone.steps(40, 40);
		Phone.view.keyReleased(-3);
		assertTrue("the car turned", Math.abs(car.getElement(0) - start[0]) > 0.1f);

		Phone.press(-7);
		assertEquals(1, Race.state());
		Phone.press(-2);
		Phone.press(-7);
		assertEquals(2, Race.state());
		assertArrayEquals(start, heading(car), 1e-4f);
		assertEquals(0, car.elapsedTime);
	}
}
