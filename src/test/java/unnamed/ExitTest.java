/*
 * Checks that leaving from the exit menu entry ends the MIDlet and keeps coins and chances for the
 * next canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit.
 */
public class ExitTest extends GameTestSupport {
	@Test
	public void leftSoftSavesTheStockVisitsTheSiteAndQuits() {
		startGame();
		setIntField("coins", 321);
		canvas.tryTimes = 7;
		openMenuEntry(6);
		assertEquals(11, canvas.state);
		press(LEFT_SOFT);
		waitFor("the game to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertEquals(321, canvas.recordStore.loadItems()[0]);
		// A new canvas reads its chances back from the record store.
		assertEquals(7, new GameCanvasMain(midlet).tryTimes);
	}
}
