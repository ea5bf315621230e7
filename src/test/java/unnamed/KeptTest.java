/*
 * Buys from the shop on one canvas and checks that a second canvas reads back the same chances and
 * stock.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Chances, coins and items are kept between runs.
 */
public class KeptTest extends GameTestSupport {
	@Test
	public void stockAndChancesWrittenByOneCanvasAreReadByTheNext() {
		startGame();
		assertEquals(1, canvas.tryTimes);
		setIntField("coins", 1700);
		openMenuEntry(1);
		press(DOWN);
		// Three chances for 1500 coins; closing the shop saves them.
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		press(DOWN);
		press(DOWN);
		press(LEFT_SOFT);
		backToMenu();
		GameCanvasMain next = new GameCanvasMain(midlet);
		canvas = next;
		// One starting chance plus three bought. The clock item and zero coins show the rest of
		// the coins was spent too.
		assertEquals(4, next.tryTimes);
		assertEquals(0, intField("coins"));
		assertEquals(1, intField("clockItems"));
	}
}
