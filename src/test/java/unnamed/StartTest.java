/*
 * Starts the game in state 0, the logo, and checks the main menu. Menu entries wrap around, FIRE
 * opens entry 1 (the shop, state 3), right soft returns to the menu, and entry 5 opens state 15.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Start and main menu.
 */
public class StartTest extends GameTestSupport {
	@Test
	public void logoGivesWayToTheMenuWhoseEntriesCycleAndOpen() {
		startGame();
		assertEquals(0, firstState);
		press(LEFT);
		// LEFT from entry 0 wraps to the last entry, 6, and two RIGHT presses wrap on to 1.
		assertEquals(6, canvas.menuIndex);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, canvas.menuIndex);
		press(FIRE);
		assertEquals(3, canvas.state);
		press(RIGHT_SOFT);
		assertEquals(1, canvas.state);
		openMenuEntry(5);
		assertEquals(15, canvas.state);
	}
}
