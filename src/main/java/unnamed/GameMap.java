/*
 * Holds one level's grid in two forms: cell types for play, and a separate tile layer for drawing,
 * plus wall sides and open map edges. load reads the data and must run first. init then sizes and
 * places the cells and copies the types into the tile layer, and setItems supplies the sprites
 * that drawBackground and drawForeground use. setCell and the collect methods change both layers,
 * so play sees floor while the drawing shows a filled hole or plain floor. Drawing reuses one
 * sprite per kind, moving it to each cell before it is drawn.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The level's grid. Cell types: 0 floor, 1 goal, 2 stop pad, 3 hole, 4 trap, 5 coin, 6 coin bag,
 * 7 coin chest. walls[row][col] is the side of that cell with a wall (1 left, 2 top, 3 right, 4
 * bottom, 0 none), and each row of exits holds in column 0 the side of an open edge of the map.
 */
public final class GameMap {
	/**
	 * Item kinds past the cell types: a filled hole, then the walls at 8 plus their side and the
	 * exits at 12 plus their side.
	 */
	private static final byte FILLED_HOLE = 8;
	/**
	 * With sides 1 to 4 these give kinds 9 to 12 for walls and 13 to 16 for exits, so tileSet
	 * needs at least 17 sprites.
	 */
	private static final int WALL_KINDS = 8;
	private static final int EXIT_KINDS = 12;
	private static final int CELL_SIZE = 14;
	/**
	 * The grid starts right of the item counts, below the tip line, and leaves room under it for
	 * the timer bar 4 px below the map.
	 */
	private static final int LEFT = 38;
	private static final int TOP = 20;
	private static final int BAR_ROOM = 18;
	public int rows;
	public int cols;
	public int cellWidth;
	public int cellHeight;
	public int originX;
	public int originY;
	public int offsetX;
	public int offsetY;
	public byte[][] cellTypes;
	public byte[][] walls;
	public byte[][] exits;
	public Sprite[] tileSet;
	public byte[][] tileLayer;
	private int screenWidth;
	private int screenHeight;
	private int level;

	public GameMap(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * Layout, unsigned bytes: rows, cols, rows * cols cell types, rows * cols walls, the count of
	 * exits, then each exit's side.
	 */
	public void load(String name) {
		try {
			DataInputStream stream = ResourceLoader.openStream(name);
			// rows and cols are read before the grids because readGrid sizes its arrays from them.
			// Any failure, a short file included, is printed and leaves the fields read so far in
			// place.
			this.rows = stream.readUnsignedByte();
			this.cols = stream.readUnsignedByte();
			this.cellTypes = readGrid(stream);
			this.walls = readGrid(stream);
			// Each exit is a one-element row, and only column 0 is read.
			this.exits = new byte[stream.readUnsignedByte()][1];
			for (int i = 0; i < this.exits.length; i++)
				this.exits[i][0] = stream.readByte();
			stream.close();
		} catch (Exception exception) {
			System.out.println("loadMap err:" + exception + ",fileName=" + name);
		}
	}

	private byte[][] readGrid(DataInputStream stream) throws java.io.IOException {
		byte[][] grid = new byte[this.rows][this.cols];
		for (int row = 0; row < this.rows; row++)
			for (int col = 0; col < this.cols; col++)
				grid[row][col] = stream.readByte();
		return grid;
	}

	/**
	 * Lays the loaded grid out: square cells of CELL_SIZE px, smaller only where the map would not
	 * fit, centred across the room right of the item counts.
	 */
	public void init() {
		int width = this.screenWidth - LEFT - 2;
		int height = this.screenHeight - TOP - BAR_ROOM;
		// For a 176 x 208 screen and an 8 x 10 map, width is 136 and height 170, both give 17, and
		// the cap keeps the size at 14. originX is then 38 + (136 - 112) / 2 = 50. rows and cols
		// must be above zero here.
		int size = Math.min(CELL_SIZE, Math.min(width / this.cols, height / this.rows));
		this.cellWidth = size;
		this.cellHeight = size;
		this.originX = LEFT + (width - size * this.cols) / 2;
		this.originY = TOP;
		// Sprites are drawn centred, so half a cell moves the anchor from a cell's corner to its
		// middle.
		this.offsetX = size / 2;
		this.offsetY = size / 2;
		this.tileLayer = new byte[this.rows][this.cols];
		for (int row = 0; row < this.rows; row++)
			for (int col = 0; col < this.cols; col++)
				this.tileLayer[row][col] = this.cellTypes[row][col];
	}

	public void setLevel(int level) {
		this.level = level;
	}

	private boolean inGrid(int row, int col) {
		return this.cellTypes != null && row >= 0 && row < this.rows && col >= 0
				&& col < this.cols;
	}

	/**
	 * A sprite fell into the hole at (row, col): it becomes floor, drawn as a filled hole.
	 */
	public void setCell(int row, int col) {
		// Cells outside the grid, or a map not loaded yet, are ignored.
		if (!inGrid(row, col))
			return;
		this.cellTypes[row][col] = 0;
		this.tileLayer[row][col] = FILLED_HOLE;
	}

	public void collectCoin(int row, int col) {
		clearCell(row, col);
	}

	public void collectCoinBag(int row, int col) {
		clearCell(row, col);
	}

	public void collectCoinChest(int row, int col) {
		clearCell(row, col);
	}

	private void clearCell(int row, int col) {
		if (!inGrid(row, col))
			return;
		this.cellTypes[row][col] = 0;
		this.tileLayer[row][col] = 0;
	}

	/**
	 * The item sprites, each one's kind its index.
	 */
	public void setItems(Sprite[] items) {
		this.tileSet = items;
	}

	/**
	 * Draws every cell's floor and, over it, the item of its type.
	 */
	public void drawBackground(Graphics graphics) {
		if (this.tileSet == null || this.tileLayer == null)
			return;
		// Each item sprite advances its animation once per call, so animSpeed counts calls to this
		// method.
		for (int i = 0; i < this.tileSet.length; i++)
			this.tileSet[i].animate();
		for (int row = 0; row < this.rows; row++)
			for (int col = 0; col < this.cols; col++) {
				int x = this.originX + this.cellWidth * col + this.offsetX;
				int y = this.originY + this.cellHeight * row + this.offsetY;
				// Kind 0 is the floor, drawn under every cell before its item.
				drawItem(graphics, 0, x, y);
				if (this.tileLayer[row][col] != 0)
					drawItem(graphics, this.tileLayer[row][col], x, y);
			}
	}

	/**
	 * Draws the walls and, along each open edge, the exits.
	 */
	public void drawForeground(Graphics graphics) {
		if (this.tileSet == null || this.walls == null)
			return;
		// Math.abs folds a negative stored side onto the same wall kind as its positive value.
		for (int row = 0; row < this.rows; row++)
			for (int col = 0; col < this.cols; col++)
				if (this.walls[row][col] != 0)
					drawEdge(graphics, WALL_KINDS, Math.abs(this.walls[row][col]), row, col);
		for (int i = 0; this.exits != null && i < this.exits.length; i++) {
			int side = this.exits[i][0];
			// An exit is drawn on every cell along its side of the map, for example on every row
			// of column 0 for side 1.
			for (int row = 0; row < this.rows; row++)
				for (int col = 0; col < this.cols; col++)
					if ((side == 1 && col == 0) || (side == 2 && row == 0)
							|| (side == 3 && col == this.cols - 1)
							|| (side == 4 && row == this.rows - 1))
						drawEdge(graphics, EXIT_KINDS, side, row, col);
		}
	}

	private void drawEdge(Graphics graphics, int firstKind, int side, int row, int col) {
		int left = this.originX + this.cellWidth * col;
		int top = this.originY + this.cellHeight * row;
		int x = left + this.offsetX;
		int y = top + this.offsetY;
		// The item is pulled to one pixel inside the given side. With a 14 px cell at left 50,
		// side 3 draws at x 63, while side 2 keeps x centred and sets y to top + 1.
		if (side == 1)
			x = left + 1;
		else if (side == 2)
			y = top + 1;
		else if (side == 3)
			x = left + this.cellWidth - 1;
		else if (side == 4)
			y = top + this.cellHeight - 1;
		drawItem(graphics, firstKind + side, x, y);
	}

	private void drawItem(Graphics graphics, int kind, int x, int y) {
		// The same sprite serves every cell of its kind, so its position is set right before each
		// draw.
		Sprite item = this.tileSet[kind];
		item.x = x;
		item.y = y;
		item.draw(graphics);
	}
}
