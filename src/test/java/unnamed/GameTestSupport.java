/*
 * Every test calls startGame once, then steers the canvas only through key presses and polling.
 * press hands a key to keyPressed and sleeps, and waitFor polls state fields until they match or
 * time runs out. The helpers assume the game thread keeps running between calls, and each one
 * starts from the state the last helper left.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless mode, as the phone does, and drives its canvas
 * through keyPressed with the device key codes. Each test class runs in a JVM of its own.
 */
public abstract class GameTestSupport {
	/**
	 * Negative codes are the emulated device's arrow, fire and soft keys, and POUND is the
	 * character code of '#'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7, POUND = 35;

	static GameMidlet midlet;
	static GameCanvasMain canvas;
	/** The state the canvas was in when it was first current. */
	static int firstState;

	/** Starts the MIDlet and waits for the logo to give way to the main menu. */
	static void startGame() {
		// In-memory record stores start empty on each run, and the system class loader lets the
		// test see the same static fields as the game.
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
				"unnamed.GameMidlet" });
		waitFor("the canvas is current", () -> current() instanceof GameCanvasMain);
		midlet = GameMidlet.instance;
		canvas = (GameCanvasMain) current();
		firstState = canvas.state;
		waitFor("the main menu", () -> canvas.state == 1);
	}

	static Displayable current() {
		GameMidlet owner = GameMidlet.instance;
		return owner == null ? null : Display.getDisplay(owner).getCurrent();
	}

	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, 15000, condition);
	}

	static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			// Polls every 20 ms and fails the test once the deadline passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException exception) {
			throw new RuntimeException(exception);
		}
	}

	/** Presses a key and gives the game thread a few frames to act on it. */
	static void press(int keyCode) {
		// Called on the test thread, not the emulator's event thread.
		canvas.keyPressed(keyCode);
		sleep(300);
	}

	/** Presses a direction key and waits for the slide it starts to end. */
	static void slide(int keyCode) {
		press(keyCode);
		waitFor("the slide to end", () -> !canvas.movingActive || canvas.gameWon
				|| canvas.gameFailed);
	}

	/** Leaves play, a result or the shop for the main menu with the right soft key. */
	static void backToMenu() {
		// Two presses, since play needs one to pause and one to leave.
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		waitFor("the menu", () -> canvas.state == 1);
	}

	/** Opens the main menu's entry at index (0 start ... 6 exit) from the menu. */
	static void openMenuEntry(int index) {
		// Each RIGHT moves menuIndex on by one entry. index must be a real entry, or the loop
		// never ends.
		while (canvas.menuIndex != index)
			press(RIGHT);
		press(LEFT_SOFT);
	}

	/** From the menu, spends a chance and waits for the level to be in play. */
	static void startLevel(int level) {
		canvas.level = (byte) level;
		// Five levels to a step, so level 7 gives step 2.
		canvas.levelStep = (byte) (level / 5 + 1);
		openMenuEntry(0);
		waitFor("the chances screen", () -> canvas.state == 2);
		// LEFT_SOFT on the chances screen spends one chance and starts the level.
		press(LEFT_SOFT);
		waitFor("level " + level + " in play", () -> canvas.state == 10);
	}

	static int intField(String name) {
		try {
			Field field = GameCanvasMain.class.getDeclaredField(name);
			// Needed for the canvas's private counters, such as coins.
			field.setAccessible(true);
			return field.getInt(canvas);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}

	static void setIntField(String name, int value) {
		try {
			Field field = GameCanvasMain.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(canvas, value);
		} catch (Exception exception) {
			throw new RuntimeException(exception);
		}
	}
}
