/*
 * Starts the game, then loads every image, MIDI sound and sprite table by name through the game's
 * own loaders and asserts that each result is non-null. A missing or renamed resource therefore
 * fails here rather than during play. It also loads and initialises each level map from newmap0 to
 * newmap30, reads the first byte of each newsprite file, and reads the help text.
 */
package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every image, sound and data name that the game loads is in the jar and loads.
 */
public class ResourcesTest extends GameTestSupport {
	@Test
	public void everyNameTheGameLoadsLoads() throws Exception {
		startGame();
		String[] images = { "logo1", "titlebg", "menufont1", "leftside", "rightside", "button2",
				"buttonzi", "newwindow1", "newwindow2", "newwindow3", "set", "daoju", "num", "mapbg",
				"other", "gold", "girl1", "man", "mother", "fail", "pass", "win", "timebar", "time",
				"au", "ad" };
		for (int i = 0; i < images.length; i++)
			assertNotNull(images[i], ResourceLoader.loadImage(images[i] + ".png"));
		String[] sounds = { "bg1", "bg2", "bg3", "pass", "dead" };
		for (int i = 0; i < sounds.length; i++)
			assertNotNull(sounds[i], ResourceLoader.loadSound(sounds[i] + ".mid"));
		String[] tables = { "girl1.bin", "man.bin", "mother.bin", "other.bin", "com.bin",
				"othercom.bin" };
		for (int i = 0; i < tables.length; i++)
			assertNotNull(tables[i], new Sprite(null, (byte) -1, tables[i]).loadData(tables[i]));
		// Both bounds are inclusive, covering the 31 levels 0 to 30.
		for (int level = 0; level <= 30; level++) {
			GameMap map = new GameMap(128, 160);
			map.load("newmap" + level);
			map.init();
			assertTrue("newmap" + level, map.rows > 0 && map.cellWidth > 0);
			// The first byte must be above zero, so a file that starts with 0 or a negative byte
			// fails.
			assertTrue("newsprite" + level,
					ResourceLoader.openStream("newsprite" + level).readByte() > 0);
		}
		// Unlike the names above, the help name keeps a leading slash, and it must read as a
		// non-empty UTF string.
		assertTrue(ResourceLoader.openStream("/help1").readUTF().length() > 0);
	}
}
