/*
 * Drives the game canvas through GameTestSupport helpers to check the score checkpoint after level
 * 4, the score board from menu entry 2, and the win screen after level 30. The canvas is started
 * once for the whole class, so both tests share it, and each sets tryTimes itself before starting
 * its level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The score checkpoint, the score board and the final win.
 */
public class ProgressTest extends GameTestSupport {
	@BeforeClass
	public static void start() {
		startGame();
	}

	@Test
	public void fifthLevelShowsTheCheckpointAndSubmitsTheScore() {
		canvas.tryTimes = 1;
		startLevel(4);
		slide(RIGHT);
		slide(DOWN);
		slide(RIGHT);
		// The three slides finish level 4, and state 12 is the checkpoint that follows. Its first
		// message shows the score of 5 that ScoreStore has just recorded as the latest.
		waitFor("the checkpoint", 20000, () -> canvas.state == 12);
		assertEquals("游戏积分:5", canvas.messages[0]);
		assertEquals(5, ScoreStore.latestScore());
		// The current score may already hold more than this run, so only a lower bound is checked.
		assertTrue(ScoreStore.currentScore() >= 5);
		press(LEFT_SOFT);
		// Left soft leaves the checkpoint and goes on to level 5 in play, which is state 10.
		waitFor("level 5 in play", () -> canvas.level == 5 && canvas.state == 10);
		// Level 5 has two girls, and both must reach a goal.
		assertEquals(2, canvas.girlCount);
		press(RIGHT);
		waitFor("level 6 in play", () -> canvas.level == 6 && canvas.state == 10);
		backToMenu();
		openMenuEntry(2);
		waitFor("the score board", () -> current() instanceof Alert);
		String text = ((Alert) current()).getString();
		// The check is greater than 0, not at least 0, so the score must follow some text on the
		// board.
		assertTrue(text, text.indexOf(":5") > 0);
		waitFor("the game again", () -> current() == canvas);
	}

	@Test
	public void winningLevelThirtyShowsTheWinScreen() {
		canvas.tryTimes = 1;
		startLevel(30);
		press(RIGHT);
		// On level 30 one RIGHT press wins, and state 20 is the win screen.
		waitFor("the win screen", 20000, () -> canvas.state == 20);
		assertTrue(canvas.winImage != null);
		press(RIGHT_SOFT);
		waitFor("the menu", () -> canvas.state == 1);
		// Leaving the win screen sets level back to 0.
		assertEquals(0, canvas.level);
	}
}
