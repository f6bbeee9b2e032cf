import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer
{
	private Player player = null;
	public static boolean enabled = false;

	/**
	 * Builds the player only when there is none yet, so a second start call leaves the current
	 * track alone.
	 */
	public final void start() 
	{
		if (enabled && player == null) {
			try {
				player = Manager.createPlayer(this.
						getClass().getResourceAsStream("/Sounds/kraze1.mid"),
				"audio/midi");
				player.realize();
				player.prefetch();
				Thread.sleep(40);
				// A loop count of -1 repeats the track forever until stop is called.
				player.setLoopCount(-1);
				player.setMediaTime(0);
				player.start();
			} catch (Exception e) {
			}
		}
	}
	public final void stop()
	{
		// Does not check enabled, so turning enabled off before the call still closes the player.
		if (player != null) {
			try {
				player.deallocate();
				player.close();
				player = null;

			} catch (Exception e) {
			}

		}
	}
}
