/*
 * Wraps one MMAPI Player: load makes it, play, pause and stop drive it, and close frees it. Every
 * method does nothing once load has failed or close has run, because both leave player null.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's MIDI tracks. Media failures, such as a phone with no sound device, are caught
 * and printed here, so the game goes on silent.
 */
public final class MusicPlayer {
	private Player player;

	/**
	 * Makes a MIDI player for the stream, ready to start.
	 */
	public void load(InputStream stream) {
		try {
			this.player = Manager.createPlayer(stream, "audio/midi");
			// Realizing and prefetching now takes the slow work out of the first start.
			this.player.realize();
			this.player.prefetch();
		} catch (Exception exception) {
			System.out.println("music load err:" + exception);
			this.player = null;
		}
	}

	/**
	 * Starts the loaded track, looping for ever when loop is true and once otherwise.
	 */
	public void play(boolean loop) {
		try {
			if (this.player == null)
				return;
			// A loop count of -1 repeats without end, and MMAPI refuses this change while the
			// player is started.
			this.player.setLoopCount(loop ? -1 : 1);
			this.player.start();
		} catch (Exception exception) {
			System.out.println("music play err:" + exception);
		}
	}

	/**
	 * Halts the track where it is, so play goes on from there.
	 */
	public void pause() {
		try {
			if (this.player != null)
				this.player.stop();
		} catch (Exception exception) {
			System.out.println("music pause err:" + exception);
		}
	}

	/**
	 * Halts the track and winds it back to its start.
	 */
	public void stop() {
		try {
			if (this.player != null) {
				this.player.stop();
				// Rewinding to time 0 is what sets stop apart from pause.
				this.player.setMediaTime(0L);
			}
		} catch (Exception exception) {
			System.out.println("music stop err:" + exception);
		}
	}

	public void close() {
		try {
			if (this.player != null)
				this.player.close();
		} catch (Exception exception) {
			System.out.println("music close err:" + exception);
		}
		// Cleared even when closing fails, so later calls do nothing.
		this.player = null;
	}

	/**
	 * True when the phone can play MIDI. A phone that lists no content types at all is tried all
	 * the same.
	 */
	public boolean isReady() {
		// A null protocol asks for the content types of every protocol.
		String[] types = Manager.getSupportedContentTypes(null);
		if (types == null || types.length == 0)
			return true;
		for (int i = 0; i < types.length; i++)
			if ("audio/midi".equals(types[i]))
				return true;
		return false;
	}
}
