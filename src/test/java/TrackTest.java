/*
 * Checks Track geometry and RacerCar driving. It tests that each segment chain is continuous and
 * its running lengths add up, that Vector3 keys match across signed zeros, and that Track.atan2
 * agrees with Math.atan2. It also tests that the computer driver completes laps, that progress
 * follows distance, and that wall contact is contained. Tests that step a car first set the static
 * GameScreen2.frameDelta to 40, since that field is shared across tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrackTest {
	/** The start lines RaceScreen4 puts the cars on, by circuit. */
	static final float[][] STARTS = {{0, 200, -963}, {1, -347.09418f, -630.61865f}, {4, -436.208f, 315.845f},
		{5, 546.61865f, 86.73426f}, {6, -361.91602f, 1460.3652f}};

	/**
	 * Each car is the roadhog mesh raised to height 4.5 and turned -90 degrees about y, placed at
	 * (x, z) on the given track.
	 */
	static RacerCar car(Track track, float x, float z) {
		RacerCar car = new RacerCar(SceneLoader.loadMesh("/3D/Cars/roadhog.m3g"), track);
		car.setTranslation(x, 4.5f, z);
		car.rotateAxis(-90, 0, 1, 0);
		return car;
	}

	@Test
	public void eachSegmentStartsWhereTheLastEndedAndTheRunningLengthsAddEachSegment() {
		for (int id = 0; id < 8; id++) {
			Track track = new Track("t", id);
			assertTrue(track.segmentCount > 0);
			for (int i = 0; i < track.segmentCount; i++) {
				FloatRecord s = track.segments[i];
				String where = "track " + id + " segment " + i;
				if (i > 0) {
					FloatRecord p = track.segments[i - 1];
					double endX, endY;
					// A straight (radius 0) ends extent along its start angle; an arc ends on its
					// circle at endAngle, with sin for x and minus cos for y, so angle 0 lies at
					// centerY - radius.
					if (p.radius == 0) {
						endX = p.startX + p.extent * Math.cos(p.startAngle);
						endY = p.startY + p.extent * Math.sin(p.startAngle);
					} else {
						endX = p.centerX + p.radius * Math.sin(p.endAngle);
						endY = p.centerY - p.radius * Math.cos(p.endAngle);
					}
					assertEquals(where, endX, s.startX, 0.05);
					assertEquals(where, endY, s.startY, 0.05);
				}
				// An arc's length is its extent times the mean of its own radius and the matching
				// offset segment's radius, e.g. extent 0.5 with radii 100 and 120 gives 0.5 * 220
				// / 2 = 55.
				float step = s.radius == 0 ? s.extent
					: Math.abs(s.extent * (track.offsetSegments[i].radius + s.radius) / 2);
				float before = i == 0 ? 0 : track.cumulativeLengths[i - 1];
				assertEquals(where, step, track.cumulativeLengths[i] - before, 0.05);
			}
		}
	}

	@Test
	public void equalPointsAreOneKey() {
		java.util.Hashtable points = new java.util.Hashtable();
		points.put(new Vector3(1, 0, 2), "start");
		// -0f must match 0 as a key, so Vector3's equals and hashCode must not tell the two zeros
		// apart.
		assertTrue(points.containsKey(new Vector3(1, -0f, 2)));
	}

	@Test
	public void atan2FollowsTheQuadrantsAndTheAxes() {
		float[][] points = {{1, 2}, {2, 1}, {1, -3}, {-2, 1}, {-1, -1}, {-3, -0.5f}, {0, 1}, {0, -1}, {5, 0}, {0, -4}};
		for (int i = 0; i < points.length; i++) {
			// Each pair is stored as {y, x}; the list covers all four quadrants and points on both
			// axes.
			float y = points[i][0], x = points[i][1];
			assertEquals(y + "," + x, Math.atan2(y, x), Track.atan2(y, x), 1e-4);
		}
	}

	@Test
	public void theComputerDriverFinishesThreeLapsOnEveryCircuit() {
		GameScreen2.frameDelta = 40;
		for (int c = 0; c < STARTS.length; c++) {
			Track track = new Track("t", (int) STARTS[c][0]);
			RacerCar car = car(track, STARTS[c][1], STARTS[c][2]);
			for (int frame = 0; frame < 20000 && car.lapCount <= 3; frame++) {
				car.autoDrive(1);
			}
			// The loop stops as soon as lapCount passes 3 or after 20000 frames, so 4 means three
			// full laps within the cap.
			assertEquals("circuit " + (int) STARTS[c][0], 4, car.lapCount);
		}
	}

	@Test
	public void progressIsTheDistanceDrivenAlongTheRoad() {
		GameScreen2.frameDelta = 40;
		Track track = new Track("t", 0);
		RacerCar car = car(track, 300, -963);
		car.velocity = new Vector3(100, 100, 0);
		car.onEvent(0);
		float x = car.getX(), progress = car.progress;
		for (int i = 0; i < 10; i++) {
			car.onEvent(0);
		}
		assertTrue("forward along the first straight", car.getX() > x + 30);
		// On the first straight, progress must grow by exactly the x distance moved, and the
		// checkpoint must stay 0.
		assertEquals(car.getX() - x, car.progress - progress, 0.01);
		assertEquals(0, car.checkpoint);
	}

	@Test
	public void aCarDrivenIntoTheWallIsPutBackTurnedAwayAndSlowed() {
		GameScreen2.frameDelta = 40;
		Track track = new Track("t", 0);
		RacerCar car = car(track, 300, -963);
		car.rotateY(60);
		car.velocity = new Vector3(300, 300, 0);
		float heading = car.getElement(2);
		float edge = track.segments[0].startY;
		for (int i = 0; i < 40; i++) {
			car.onEvent(0);
			// Every frame the car's z must stay strictly between the first segment's startY and
			// startY plus the road width.
			assertTrue("frame " + i + " z " + car.getZ(), car.getZ() > edge && car.getZ() < edge + track.width);
		}
		assertTrue(car.velocity.x <= 100);
		// Afterwards the x speed must have dropped from 300 to at most 100, and matrix element 2
		// must differ by over 0.1 from its starting value.
		assertTrue("turned away from the wall", Math.abs(car.getElement(2) - heading) > 0.1f);
	}
}
