/*
 * Checks that a paused or hidden canvas stops the timer's progress, that hiding also stops the
 * music, and that both resume afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Pause, and hiding and showing the canvas.
 */
public class PauseAndHideTest extends GameTestSupport {
	@BeforeClass
	public static void start() {
		startGame();
	}

	@Test
	public void rightSoftPausesLeftSoftResumesAndRightSoftAgainLeaves() {
		canvas.tryTimes = 1;
		startLevel(1);
		press(RIGHT_SOFT);
		assertTrue(canvas.paused);
		int progress = canvas.progress;
		sleep(300);
		// No progress in 300 ms shows the timer is halted.
		assertEquals(progress, canvas.progress);
		press(LEFT_SOFT);
		assertFalse(canvas.paused);
		assertTrue(canvas.progress > progress);
		// Pausing on the last chance keeps the level in play.
		assertEquals(1, canvas.level);
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		waitFor("the menu", () -> canvas.state == 1);
		assertFalse(canvas.paused);
	}

	@Test
	public void hiddenCanvasHaltsGameAndMusicUntilShownAgain() throws Exception {
		canvas.tryTimes = 1;
		startLevel(1);
		Display display = Display.getDisplay(midlet);
		// Making any other Displayable current hides the canvas, as an incoming call would.
		display.setCurrent(new Form("call"));
		waitFor("the canvas hidden", () -> !GameCanvasMain.visible);
		int progress = canvas.progress;
		sleep(300);
		assertEquals(progress, canvas.progress);
		// The player must not be running while the canvas is hidden.
		assertTrue(SoundTest.playerState() != Player.STARTED);
		display.setCurrent(canvas);
		// Showing the canvas again restarts both the game loop and the music.
		waitFor("the game going on", () -> canvas.progress > progress);
		assertEquals(Player.STARTED, SoundTest.playerState());
		backToMenu();
	}
}
