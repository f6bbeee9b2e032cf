import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LobbyTest {
	/** No Bluetooth stack here: the host's server cannot open, and no link is made up. */
	@Test
	public void aHostCancelsWhileWaitingThenItsTrackChoiceGivesTheModeCode() throws Exception {
		BluetoothTest.toLobby();
		for (int i = 0; i < 5; i++) {
			Phone.press(-7);
		}
		// Twenty frames with real sleeps give the host's server time to fail to open.
		for (int i = 0; i < 20; i++) {
			Phone.step(40);
			Thread.sleep(25);
		}
		assertEquals("waiting for a guest", 2, CarSelectCanvas.state);
		// No link was made up, so the sender stays null.
		assertNull(BluetoothServer.sender);
		Phone.press(-7);
		Phone.waitLoaded();
		assertTrue("the cancelled host is back at the menu", Phone.screen() instanceof GameScreen);
		assertEquals(0, GameScreen.state);

		// Second track group, lower option: group 69 without upperOption is mode 5.
		BluetoothTest.lobbyFromMenu();
		Phone.press(-7);
		Phone.press(-4);
		Phone.press(-7);
		Phone.press(-2);
		Phone.press(-7);
		Phone.press(-7);
		assertEquals(69, GameScreen2.trackChoice);
		// As if a guest had connected: the host sends its choice in state 3.
		BluetoothServer.sender = new BluetoothSender(null);
		BluetoothServer.receiver = new BluetoothReceiver(null);
		CarSelectCanvas.state = 3;
		Phone.step(40);
		// Group 69 without upperOption gives mode 5, and after sending the state moves on to 4.
		assertEquals(5, CarSelectCanvas.modeCode);
		assertEquals(4, CarSelectCanvas.state);

		// Cancel, then on a 360 pixel wide screen two steps right reach the third group, which has
		// only the upper option: down leaves it chosen, and 70 with upperOption is mode 6.
		Phone.press(-7);
		Phone.waitLoaded();
		// Set before lobbyFromMenu, so the lobby is laid out for a 360 pixel wide screen.
		GameAssets.screenWidth = 360;
		BluetoothTest.lobbyFromMenu();
		Phone.press(-7);
		Phone.press(-4);
		Phone.press(-4);
		Phone.press(-7);
		Phone.press(-2);
		Phone.press(-7);
		Phone.press(-7);
		assertEquals(70, GameScreen2.trackChoice);
		CarSelectCanvas.state = 3;
		Phone.step(40);
		assertEquals(6, CarSelectCanvas.modeCode);
	}
}
