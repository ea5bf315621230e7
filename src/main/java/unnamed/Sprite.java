/*
 * Holds one drawable's state: its grid cell, screen position, movement direction and animation
 * timer. Frames come from the sprite's own data file, and sequences come from sharedData, which
 * must be set before draw. animate advances the sequence index, and draw maps that index through
 * the sequence to a frame, then to a region of one of the images.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A character (girl, man or mother) or an item tile drawn on the map. Its frame table holds, for
 * each frame, the image index into images, then x, y, width and height in that image. The shared
 * data holds the animation sequences as frame indexes: for characters one per direction (0 down,
 * 1 up, 2 left, 3 right), for items (type -1) one per kind.
 */
public final class Sprite {
	public static int[][] commonData;
	public static int[][] otherCommonData;
	public int x;
	public int y;
	public int row;
	public int col;
	public int steps;
	public int animSpeed;
	public byte type;
	public byte kind;
	public byte direction;
	public boolean active;
	public boolean visible;
	public int[][] sharedData;
	private Image[] images;
	private int[][] frames;
	private byte facing;
	private int sequenceIndex;
	private int animTimer;

	public Sprite(Image[] images, byte type, String file) {
		this.images = images;
		this.type = type;
		this.frames = loadData(file);
		// Starts standing: -1 means no move is in progress.
		this.direction = (byte) -1;
		this.active = true;
		this.visible = true;
	}

	/**
	 * Layout: a count byte, a field-count byte, then count rows of that many unsigned bytes. On
	 * failure the error is printed and null is returned.
	 */
	public int[][] loadData(String name) {
		try {
			DataInputStream stream = ResourceLoader.openStream(name);
			int count = stream.readUnsignedByte();
			int fieldCount = stream.readUnsignedByte();
			int[][] data = new int[count][fieldCount];
			// Unsigned reads keep every value in the range 0 to 255.
			for (int row = 0; row < count; row++)
				for (int field = 0; field < fieldCount; field++)
					data[row][field] = stream.readUnsignedByte();
			stream.close();
			return data;
		} catch (Exception exception) {
			System.out.println("loadData err:" + exception + ",fileName=" + name);
			return null;
		}
	}

	public void setPosition(int row, int col) {
		this.row = row;
		this.col = col;
	}

	/**
	 * 0 to 3 starts a new move, so steps goes back to 0. A negative value stops the sprite, which
	 * keeps facing the way it last moved.
	 */
	public void setDirection(byte newDirection) {
		if (newDirection >= 0) {
			this.facing = newDirection;
			this.steps = 0;
		}
		this.direction = newDirection;
	}

	/**
	 * The sprite is neither active nor drawn any more, and no longer moves.
	 */
	public void deactivate() {
		this.active = false;
		this.visible = false;
		this.direction = (byte) -1;
	}

	/**
	 * Moves on one frame of the sequence on every animSpeed calls.
	 */
	public void animate() {
		// With animSpeed 3 the index moves on at every third call. With 0 or less it moves on at
		// every call.
		if (++this.animTimer >= this.animSpeed) {
			this.animTimer = 0;
			this.sequenceIndex++;
		}
	}

	/**
	 * Draws the current frame centred on (x, y). A standing character shows the first frame of its
	 * facing's sequence.
	 */
	public void draw(Graphics graphics) {
		// Items pick their sequence by kind, characters by facing.
		int[] sequence = this.sharedData[this.type < 0 ? this.kind : this.facing];
		int frame = sequence[0];
		// The index keeps counting and the remainder wraps it: with a 4-frame sequence and index
		// 6, sequence[2] is shown.
		if (this.type < 0 || this.direction >= 0)
			frame = sequence[this.sequenceIndex % sequence.length];
		int[] region = this.frames[frame];
		// Transform 0 draws the region unturned.
		graphics.drawRegion(this.images[region[0]], region[1], region[2], region[3], region[4], 0,
				this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
	}
}
