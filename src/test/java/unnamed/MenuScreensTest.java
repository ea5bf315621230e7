/*
 * Opens the help and about screens from the main menu and checks their text and paging.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help and about.
 */
public class MenuScreensTest extends GameTestSupport {
	@BeforeClass
	public static void start() {
		startGame();
	}

	@Test
	public void helpTextBreaksAtMarksAndWidthAndScrolls() {
		openMenuEntry(4);
		assertEquals(4, canvas.state);
		String[] lines = canvas.scrollLines;
		assertEquals("游戏帮助", lines[0]);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].indexOf('#') < 0);
			// 123 px is the width the help text is wrapped to.
			assertTrue(lines[i], canvas.font.stringWidth(lines[i]) <= 123);
		}
		// Some paragraph is broken at the width, so there are more lines than paragraphs.
		assertTrue(lines.length > 9);
		assertTrue(lines[lines.length - 1].indexOf("暂停") >= 0);
		// The help text scrolls by itself, with no key pressed.
		waitFor("the text to scroll", () -> canvas.scrollTopIndex > 0);
		press(RIGHT_SOFT);
		assertEquals(1, canvas.state);
	}

	@Test
	public void aboutHasThreePages() {
		openMenuEntry(5);
		assertEquals(15, canvas.state);
		press(DOWN);
		assertEquals(1, canvas.aboutPage);
		press(UP);
		press(UP);
		// Pages wrap: up from page 0 goes to the last page, 2.
		assertEquals(2, canvas.aboutPage);
		press(RIGHT_SOFT);
		assertEquals(1, canvas.state);
		// Leaving resets the page, so about opens at page 0 again.
		assertEquals(0, canvas.aboutPage);
	}
}
