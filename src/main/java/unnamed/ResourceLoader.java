/*
 * Static helpers whose only state is the font and the random source. init must run before random
 * is called. Resources are looked up from the jar's root, with resourcePath building the path for
 * both images and streams.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the images, data and sounds at the jar's root, wraps text into lines and gives random
 * numbers.
 */
public final class ResourceLoader {
	public static GameMidlet midlet;
	/**
	 * The phone's small system font, ready as soon as the class is loaded.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Random random;

	private ResourceLoader() {
	}

	public static void init() {
		// Seeded from the clock, so each run gives a new sequence.
		random = new Random(System.currentTimeMillis());
	}

	/**
	 * On failure the error is printed and null is returned.
	 */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(resourcePath(name));
		} catch (Exception exception) {
			System.out.println("loadImage err:" + exception + ",fileName=" + name);
			return null;
		}
	}

	/**
	 * Loads name + ".png" for each name, in order.
	 */
	public static Image[] loadImages(String[] names) {
		Image[] images = new Image[names.length];
		for (int i = 0; i < names.length; i++)
			images[i] = loadImage(names[i] + ".png");
		return images;
	}

	/**
	 * The name may be given with or without its leading "/".
	 */
	public static DataInputStream openStream(String name) {
		return new DataInputStream(loadSound(name));
	}

	public static InputStream loadSound(String name) {
		// A missing resource gives null here rather than an exception.
		return ResourceLoader.class.getResourceAsStream(resourcePath(name));
	}

	private static String resourcePath(String name) {
		// An absolute path stops getResourceAsStream from looking in the class's package, so
		// "map1" becomes "/map1".
		if (name.startsWith("/"))
			return name;
		return "/" + name;
	}

	/**
	 * A random whole number from 0 to n, both included.
	 */
	public static int random(int n) {
		// nextInt's bound is exclusive, hence n + 1: random(3) gives 0, 1, 2 or 3. n must not be
		// negative.
		return random.nextInt(n + 1);
	}

	/**
	 * A line ends at the mark character, which is dropped, or before it would pass width pixels
	 * in the font. The Graphics is not needed for measuring.
	 */
	public static String[] wrapText(char[] text, Font textFont, int width, Graphics graphics,
			String mark) {
		char markChar = mark.charAt(0);
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int lineWidth = 0;
		for (int i = 0; i < text.length; i++) {
			// A mark closes the line even when it is empty, so two marks in a row give an empty
			// line.
			if (text[i] == markChar) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
				continue;
			}
			int charWidth = textFont.charWidth(text[i]);
			// With width 20 and 6 px characters, "abc" takes 18 px and "d" would make 24, so "abc"
			// is kept and "d" starts the next line. A character wider than width still gets a line
			// of its own, since an empty line is never closed.
			if (lineWidth + charWidth > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				lineWidth = 0;
			}
			line.append(text[i]);
			lineWidth += charWidth;
		}
		// A trailing mark adds no empty last line.
		if (line.length() > 0)
			lines.addElement(line.toString());
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * wrapText in the game's font.
	 */
	public static String[] splitText(String text, int width, String mark) {
		return wrapText(text.toCharArray(), font, width, null, mark);
	}
}
