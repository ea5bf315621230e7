/*
 * Drives whole levels through keys in one emulated game. It covers winning level 1 and moving on
 * to level 2; losing on level 2 to the hole, the exit and the man; frame speed and the two-girl
 * failure on level 5; and the timer on level 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Level loading and play: the levels' key sequences win them, and the rules that
 * stop, halt and lose the girls.
 */
public class PlayTest extends GameTestSupport {
	@BeforeClass
	public static void start() {
		startGame();
	}

	@Test
	public void levelLoadsAndIsWonByItsKeysThenTheNextLoads() {
		canvas.tryTimes = 1;
		canvas.level = (byte) 1;
		openMenuEntry(0);
		press(LEFT_SOFT);
		// State 9 is seen while the level loads, before play in state 10.
		waitFor("loading", () -> canvas.state == 9);
		waitFor("the level in play", () -> canvas.state == 10);
		// Starting the level spent the one chance.
		assertEquals(0, canvas.tryTimes);
		Sprite girl = canvas.sprites[0];
		// The stop pad halts the first slide; the next key moves on from it.
		slide(RIGHT);
		assertEquals(3, girl.col);
		assertEquals(2, canvas.gameMap.cellTypes[girl.row][girl.col]);
		// The wall under (2, 3) stops the slide down there.
		slide(DOWN);
		assertEquals(2, girl.row);
		press(RIGHT);
		waitFor("the pass image", () -> canvas.gameWon && canvas.passImage != null);
		waitFor("level 2 in play", () -> canvas.level == 2 && canvas.state == 10);
		backToMenu();
	}

	private void loseOnLevel2(int key) {
		// Two chances, so one is left after startLevel to spend on continue.
		canvas.tryTimes = 2;
		startLevel(2);
		press(key);
		waitFor("the fail image", () -> canvas.failImage != null && canvas.leftText != null);
		assertFalse(canvas.gameWon);
	}

	@Test
	public void holeExitAndManLoseTheGirlAndContinueSpendsAChance() {
		loseOnLevel2(LEFT);
		// The hole at (2, 0) now shows as a filled hole, kind 8.
		assertEquals(8, canvas.gameMap.tileLayer[2][0]);
		assertEquals("继续", canvas.leftText);
		press(LEFT_SOFT);
		waitFor("the level again", () -> canvas.state == 10 && !canvas.gameFailed);
		assertEquals(0, canvas.tryTimes);
		assertEquals(2, canvas.level);
		press(RIGHT);
		waitFor("the exit to lose her", () -> canvas.gameFailed);
		// She was lost at column 4, the map's open edge.
		assertEquals(4, canvas.sprites[0].col);
		// With no chance left, continue opens the chances screen.
		press(LEFT_SOFT);
		waitFor("the chances screen", () -> canvas.state == 2);
		press(RIGHT_SOFT);
		waitFor("the menu", () -> canvas.state == 1);
		loseOnLevel2(UP);
		// Going up meets the man: the girl is taken off the map and he stays.
		assertFalse(canvas.sprites[0].active);
		assertTrue(canvas.sprites[1].active);
		backToMenu();
	}

	@Test
	public void eachSlidingGirlMovesFourPixelsAFrame() throws Exception {
		canvas.tryTimes = 1;
		startLevel(5);
		// The game loop is halted so that the test runs each frame itself.
		GameCanvasMain.visible = false;
		sleep(300);
		try {
			// logicProcess is private, so reflection is used to run one game frame.
			Method frame = GameCanvasMain.class.getDeclaredMethod("logicProcess");
			frame.setAccessible(true);
			canvas.keyPressed(RIGHT);
			frame.invoke(canvas);
			// Two frames let the slide get under way before one frame is measured.
			frame.invoke(canvas);
			int x = canvas.sprites[0].x;
			frame.invoke(canvas);
			assertEquals(x + 4, canvas.sprites[0].x);
		} finally {
			GameCanvasMain.visible = true;
		}
		backToMenu();
	}

	@Test
	public void losingOneOfTwoGirlsFailsTheLevel() {
		canvas.tryTimes = 1;
		startLevel(5);
		// The first girl falls into the hole below her; the second could still reach her goal.
		slide(DOWN);
		press(RIGHT);
		waitFor("the level to end", () -> canvas.gameWon || canvas.gameFailed);
		assertTrue(canvas.gameFailed);
		assertFalse(canvas.gameWon);
		backToMenu();
	}

	@Test
	public void aFullTimerBarFailsTheLevel() {
		canvas.tryTimes = 1;
		startLevel(1);
		// Set close to the end so the timer runs out soon.
		canvas.progress = 29900;
		waitFor("the timer to run out", () -> canvas.timeUp && canvas.gameFailed);
		backToMenu();
	}
}
