/*
 * Checks the sound screen, reached from menu entry 3 as state 14. There DOWN turns
 * GameCanvasMain.soundEnabled off and UP turns it back on. The test also checks that losing a
 * level with sound off leaves the music player not playing. playerState reads MusicPlayer's
 * private player field by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The sound screen, and music that stays quiet when sound is off.
 */
public class SoundTest extends GameTestSupport {
	static int playerState() throws Exception {
		Field field = MusicPlayer.class.getDeclaredField("player");
		field.setAccessible(true);
		Player player = (Player) field.get(canvas.music);
		// A null player counts as CLOSED, so a player that was never created passes the
		// not-STARTED check.
		return player == null ? Player.CLOSED : player.getState();
	}

	@Test
	public void soundOffKeepsALostGirlQuiet() throws Exception {
		startGame();
		canvas.tryTimes = 2;
		// With sound on and no sound device, play still starts.
		startLevel(2);
		assertTrue(canvas.music != null);
		backToMenu();
		openMenuEntry(3);
		assertEquals(14, canvas.state);
		press(DOWN);
		assertFalse(GameCanvasMain.soundEnabled);
		press(RIGHT_SOFT);
		startLevel(2);
		// Sliding left loses level 2, which the fail image confirms.
		slide(LEFT);
		waitFor("the fail image", () -> canvas.failImage != null);
		assertTrue(playerState() != Player.STARTED);
		press(RIGHT_SOFT);
		waitFor("the menu", () -> canvas.state == 1);
		openMenuEntry(3);
		press(UP);
		assertTrue(GameCanvasMain.soundEnabled);
	}
}
