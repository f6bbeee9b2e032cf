import java.lang.reflect.Field;
import java.util.Random;

/** Test helper: reaches the races from the menu, reads a screen's fields and drives the player's car with keys. */
final class Race {
	/** Main menu to the quick race / career choice, on the first slot. */
	static void toRaceChoice() throws Exception {
		// Confirm the poster, open the slot list, take the first slot, and slide to phase 2, the
		// race choice.
		Phone.toMenu();
		Phone.press(-7);
		Phone.press(-7);
		Phone.steps(30, 40);
		Phone.press(-7);
		SlotsTest.slideUntilPhase(2);
	}

	/** Quick race: the menu's random draw is made to give this choice. */
	static void quickRace(final int choice) throws Exception {
		toRaceChoice();
		pickQuickRace(choice);
	}

	static void pickQuickRace(final int choice) throws Exception {
		Field random = GameScreen.class.getDeclaredField("random");
		random.setAccessible(true);
		// nextInt always returns choice, so the draw is fixed. It is set on the current GameScreen
		// before confirming.
		random.set(Phone.screen(), new Random() {
			public int nextInt(int bound) {
				return choice;
			}
		});
		Phone.press(-7);
		for (int i = 0; i < 100 && GameView.state == 2; i++) {
			Phone.step(40);
		}
		Phone.waitLoaded();
	}

	/**
	 * Finds fields declared on the object's own class only, private included; inherited fields are
	 * not found.
	 */
	static Object get(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static int state() throws Exception {
		return ((Integer) get(Phone.screen(), "state")).intValue();
	}

	/**
	 * One frame of driving, as a player steers: the race holds the throttle; left or right is held
	 * while the car heads off the next path point beyond it, and let go against a wall.
	 */
	static void drive(RacerCar car, float[] last, int[] next) {
		Line2D[] lines = car.track.lines;
		Line2D target = lines[next[0] % lines.length];
		// Skips points already behind the car: a negative dot product of the line's direction with
		// the car's offset from its origin. next keeps counting, and the modulo wraps it round the
		// lap.
		while (target.dirX * (car.getX() - target.originX) + target.dirY * (car.getZ() - target.originY) < 0) {
			target = lines[++next[0] % lines.length];
		}
		float dx = target.originX - car.getX();
		float dz = target.originY - car.getZ();
		// The sign of the cross product of the car's forward, (-m2, -m10), with the vector to the
		// target picks the turn: positive presses -4, otherwise -3.
		float cross = (-car.getElement(2)) * dz - (-car.getElement(10)) * dx;
		// A car that has not moved since the last frame, such as one against a wall, gets no key.
		boolean moved = car.getX() != last[0] || car.getZ() != last[1];
		last[0] = car.getX();
		last[1] = car.getZ();
		int key = moved ? (cross > 0 ? -4 : -3) : 0;
		Phone.view.keyPressed(key);
		Phone.step(40);
		Phone.view.keyReleased(key);
	}

	/**
	 * One frame of driving a level race, which has no path: left or right is held while the car
	 * heads off the road's own direction, corrected toward the middle of the road.
	 */
	static void driveRoad(RacerCar car) throws Exception {
		float left = ((Float) get(car, "leftOffset")).floatValue();
		float right = ((Float) get(car, "rightOffset")).floatValue();
		FloatRecord s = car.track.segments[car.checkpoint];
		double angle = s.startAngle;
		if (s.radius != 0) {
			// On an arc, the road direction comes from the car's position about the centre;
			// straight segments keep startAngle.
			angle = Math.atan2((car.getX() - s.centerX) / s.radius, -(car.getZ() - s.centerY) / s.radius);
		}
		// Heading error plus a centring term. With left 3 and right 1 the term is -0.5 × (1 - 3) /
		// 4 = +0.25.
		double steer = -car.getElement(2) * Math.sin(angle) + car.getElement(10) * Math.cos(angle)
			- 0.5 * (right - left) / (left + right);
		// Below 0.02 no key is held.
		int key = Math.abs(steer) < 0.02 ? 0 : (steer > 0 ? -4 : -3);
		Phone.view.keyPressed(key);
		Phone.step(40);
		Phone.view.keyReleased(key);
	}
}
