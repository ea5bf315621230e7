/*
 * Plays levels 0, 2 and 3 in one emulated game. It checks that coins are counted and cleared from
 * the map, that the first coin on level 0 opens the shop tip, and that each stock item takes
 * effect and is used up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Coins and items in play.
 */
public class CoinsAndItemsTest extends GameTestSupport {
	@BeforeClass
	public static void start() {
		startGame();
	}

	@Test
	public void firstCoinOnLevelZeroOpensTheShopTipAndPoundReturnsToTheLevel() {
		// One chance, which startLevel spends.
		canvas.tryTimes = 1;
		startLevel(0);
		press(RIGHT);
		waitFor("the shop tip", () -> canvas.hasTip);
		assertEquals(1, intField("coins"));
		assertEquals(0, canvas.gameMap.cellTypes[1][2]);
		press(POUND);
		waitFor("the shop", () -> canvas.state == 3);
		press(RIGHT_SOFT);
		waitFor("the level again", () -> canvas.state == 10);
		waitFor("the girl to reach the goal", () -> canvas.gameWon);
		waitFor("level 1 in play", () -> canvas.level == 1 && canvas.state == 10);
		backToMenu();
	}

	@Test
	public void coinBagAndChestAddOneFiveAndTen() {
		canvas.tryTimes = 1;
		setIntField("coins", 0);
		startLevel(3);
		press(RIGHT);
		waitFor("the goal", () -> canvas.gameWon);
		// The coin, bag and chest on row 1 give 1 + 5 + 10 = 16 coins.
		assertEquals(16, intField("coins"));
		assertFalse(canvas.hasTip);
		for (int col = 1; col < 4; col++)
			assertEquals(0, canvas.gameMap.cellTypes[1][col]);
		waitFor("level 4 in play", () -> canvas.level == 4 && canvas.state == 10);
		backToMenu();
	}

	@Test
	public void clockAlarmFreezeAndShoesAreSpentInPlay() {
		canvas.tryTimes = 1;
		setIntField("clockItems", 1);
		setIntField("alarmItems", 1);
		setIntField("freezeItems", 1);
		setIntField("shoeItems", 1);
		startLevel(2);
		press('1');
		int progress = canvas.progress;
		sleep(300);
		// After the '1' key the timer's progress no longer grows.
		assertEquals(progress, canvas.progress);
		press('7');
		assertTrue(canvas.stopSpriteMoves);
		press('3');
		assertFalse(canvas.sprites[1].active);
		press('9');
		assertTrue(canvas.pushMode);
		// One of each was set, so four keys spending one each bring the total to 0.
		assertEquals(0, intField("clockItems") + intField("alarmItems")
				+ intField("freezeItems") + intField("shoeItems"));
		// With the man gone the girl slides up to the top edge unharmed.
		press(UP);
		waitFor("the slide to end", () -> canvas.sprites[0].row == 0);
		assertFalse(canvas.gameFailed);
		backToMenu();
	}
}
