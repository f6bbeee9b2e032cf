/*
 * Plays a new player's career from name entry through the track types and the car shop to a race.
 * In the track list the second track type is locked, and in the shop each tint step rebuilds the
 * car texture. The race is driven with Race.drive, and the win is recorded in
 * GameAssets.slotFlags[0].
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

import org.junit.Test;

public class CareerTest {
	@Test
	public void aNewPlayersCareerRunsFromTheLockedTrackListThroughTheCarShopToAnUnlock() throws Exception {
		Phone.toMenu();
		Phone.press(-7);
		Phone.press(-7);
		Phone.steps(30, 40);
		Phone.press(-1);
		Phone.press(-7);
		SlotsTest.slideUntilPhase(1);
		// Key 2 once; the 30 idle frames of 40 ms (1.2 s) pass the one-second commit delay, as
		// KeyPadInputTest shows.
		Phone.press(50);
		Phone.steps(30, 40);
		Phone.press(-5);
		// Nothing unlocked yet for this slot.
		assertEquals(0, GameAssets.slotFlags[0]);

		// Career, then the track types: the second one is locked for a new player.
		Phone.press(-4);
		Phone.press(-7);
		SlotsTest.slideUntilPhase(5);
		Phone.press(-4);
		Phone.steps(5, 40);
		Phone.press(-7);
		Phone.steps(60, 40);
		assertEquals("a locked track type keeps the list", 5, GameScreen.phase);
		Phone.press(-3);
		Phone.steps(5, 40);
		Phone.press(-7);
		SlotsTest.slideUntilPhase(6);
		assertEquals(67, GameScreen2.trackChoice);
		Phone.press(-7);
		// Up to 100 frames until GameView leaves state 2 for the screen switch.
		for (int i = 0; i < 100 && GameView.state == 2; i++) {
			Phone.step(40);
		}
		Phone.waitLoaded();
		Object shop = Phone.screen();
		assertTrue(shop instanceof RaceScreen2);

		// The car page, and a tint: the shop recolours every pixel of the car's skin by hue.
		Phone.press(-7);
		Phone.steps(40, 40);
		assertEquals(8, RaceScreen2.mode);
		int[] skin = (int[]) Race.get(shop, "rgb");
		// One known colour for every skin pixel makes the tinted result a single predictable
		// value.
		java.util.Arrays.fill(skin, 0xff80ff80);
		Texture2D texture = (Texture2D) Race.get(shop, "texture");
		Image2D before = texture.getImage();
		Phone.press(-4);
		// A tint step makes a new Image2D rather than changing the old one in place.
		assertNotSame(before, texture.getImage());
		int[] tinted = new int[1];
		((Image) Race.get(shop, "carImage2D")).getRGB(tinted, 0, 1, 10, 10, 1, 1);
		// Both results keep 0x80 and 0xff as their smallest and largest channels, as the source
		// 0xff80ff80 does, so only the hue moves: green, then red, then yellow.
		assertEquals(0xffff8080, tinted[0]);
		Phone.press(-4);
		((Image) Race.get(shop, "carImage2D")).getRGB(tinted, 0, 1, 10, 10, 1, 1);
		assertEquals(0xffffff80, tinted[0]);

		Phone.press(-7);
		Phone.step(40);
		Phone.waitLoaded();
		Object race = Phone.screen();
		assertTrue(race instanceof RaceScreen4);
		assertEquals(0, ((Integer) Race.get(race, "trackId")).intValue());
		RacerCar player = (RacerCar) Race.get(race, "playerCar");
		Phone.steps(80, 40);
		int[] next = {1};
		float[] last = new float[2];
		for (int frame = 0; frame < 6000 && Race.state() == 0; frame++) {
			Race.drive(player, last, next);
		}
		// After state leaves 0, up to 50 more frames until the result screen's state 4.
		for (int i = 0; i < 50 && Race.state() != 4; i++) {
			Phone.step(40);
		}
		assertEquals(1, player.bonus);
		Phone.press(-7);
		// The unlock is written as soon as the result is confirmed, before the switch to the menu
		// finishes.
		assertEquals("a win opens the next track", 1, GameAssets.slotFlags[0]);
		assertEquals(1, GameScreen.trackGroup);
		Phone.waitLoaded();
		assertTrue(Phone.screen() instanceof GameScreen);
		assertEquals(6, GameScreen.phase);
	}
}
