/*
 * Draws a scrolling tile map, or a single full-screen image when no map stream is given. loadMap
 * reads the grid and loadTileImage reads the tile sheet, and both are needed before draw.
 * setScrollX, setScrollY and scroll set the view origin, with wrap or clamp at the edges. draw
 * copies only the tiles that fall inside the screen.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
	private short tileWidth;
	private short tileHeight;

	private short mapCols;
	private short mapRows;
	private int mapPixelWidth;
	private int mapPixelHeight;

	/**
	 * Tiles are stored row-major, and -1 marks an empty cell. The low byte holds the sheet index
	 * and the high byte a transform value passed to drawing.
	 */
	private short[][] tiles;
	private Image tileImage;
	private short tileImageWidth;

	/**
	 * This is the 16.16 copy of scrollX that scroll adds fractional amounts to.
	 */
	private int scrollXFixed;
	private int scrollX;
	private int scrollY;

	private int viewWidth;
	private int viewHeight;

	private boolean wrapX;
	private boolean wrapY;
	private boolean singleImage;

	public TileMap(Game game) {
		reset();
	}

	public final void reset() {
		this.scrollX = 0;
		this.scrollY = 0;
		this.tiles = null;
		this.tileImage = null;
		this.wrapX = false;
		this.wrapY = false;
		this.singleImage = false;
	}

	public final void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public final void setScrollX(int x) {
		if (x < 0) {
			if (this.wrapX) {
				// Java's % keeps the sign, so the result is brought back into range. With width
				// 512, x -40 gives -40 + 512 = 472.
				int wrapAmount = x % this.mapPixelWidth;
				x = wrapAmount + this.mapPixelWidth;
			} else {
				x = 0;
			}
		} else if (x + this.viewWidth >= this.mapPixelWidth) {
			if (this.wrapX) {
				if (x >= this.mapPixelWidth)
					x %= this.mapPixelWidth;
			} else {
				// When not wrapping, the view is clamped to the last full view. With width 512 and
				// view 176, x 400 becomes 335.
				x = this.mapPixelWidth - 1 - this.viewWidth;

			}
		}
		this.scrollX = x;
		this.scrollXFixed = (scrollX << 16);
	}

	public final void setScrollY(int y) {
		if (y < 0) {
			if (this.wrapY) {
				int wrapAmount = y % this.mapPixelHeight;
				y = wrapAmount + this.mapPixelHeight;
			} else {
				y = 0;
			}
		} else if (y + viewHeight >= this.mapPixelHeight) {
			if (this.wrapY) {
				if (y >= this.mapPixelHeight)
					y %= this.mapPixelHeight;
			} else {
				y = this.mapPixelHeight - 1 - viewHeight;
			}
		}
		this.scrollY = y;
	}

	public final void scroll(int fixedAmount) {
		this.scrollXFixed += fixedAmount;
		// The position wraps once it passes the map width. With width 512, 511.5 plus 1.0 gives
		// 0.5.
		if (this.scrollXFixed > this.mapPixelWidth << 16) {
			this.scrollXFixed -= this.mapPixelWidth << 16;
		}
		this.scrollX = this.scrollXFixed >> 16;
	}

	public final void loadTileImage(String path) {
		try {
			// The tile sheet's width later sets how many tiles fit in each sheet row.
			this.tileImage = Image.createImage(path);
			this.tileImageWidth = (short) this.tileImage.getWidth();
		} catch (Exception e) {
			System.out.println("setTileImg error.-----" + path);
		}
	}

	public final void loadMap(InputStream file) {
		try {
			if (file == null) {
				this.singleImage = true;
				return;
			}
			this.singleImage = false;
			// The header is four 16-bit values in this order: tile width, tile height, columns,
			// rows. The grid follows row by row. A read failure prints a trace and leaves the map
			// partly loaded.
			this.tileWidth = GameUtil.readSignedShort(file);
			this.tileHeight = GameUtil.readSignedShort(file);
			this.mapCols = GameUtil.readSignedShort(file);
			this.mapRows = GameUtil.readSignedShort(file);
			this.mapPixelWidth = this.tileWidth * this.mapCols;
			this.mapPixelHeight = this.tileHeight * this.mapRows;
			this.tiles = new short[this.mapRows][this.mapCols];
			for (int row = 0; row < this.mapRows; row++) {
				for (int col = 0; col < this.mapCols; col++) {
					this.tiles[row][col] = GameUtil.readSignedShort(file);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final void draw(Graphics g, int fixedPosX, int fixedPosY, int screenWidth, int screenHeight) {
		// With no map stream, draw ignores scroll and offset and draws the image at 0, 0.
		if (this.singleImage) {
			g.drawImage(this.tileImage, 0, 0, 0);
			return;
		}

		int startTile = this.scrollX / this.tileWidth;
		int startTileY = this.scrollY / this.tileHeight;
		// The last column is not clamped, and a column past the map edge is wrapped once by
		// subtracting mapCols. Rows are clamped to the last map row.
		int endTile = (this.scrollX + screenWidth - 1) / this.tileWidth;
		int endTile2 = (this.scrollY + screenHeight - 1) / this.tileHeight;
		int rowEnd = this.mapRows - 1 > endTile2 ? endTile2 : this.mapRows - 1;

		// This is the pixel offset of the first partly visible tile. With tiles 16 wide and
		// scrollX 37, the start column is 2 and it is drawn at x -5.
		int scrollXFraction = -this.scrollX % this.tileWidth;
		int scrollYFraction = -this.scrollY % this.tileHeight;
		try {
			for (int row = startTileY; row <= rowEnd; row++) {
				for (int col = startTile; col <= endTile; col++) {
					int tileCol = col;
					int tileRow = row;

					if (tileCol >= this.mapCols)
						tileCol -= this.mapCols;
					if (tileRow >= this.mapRows)
						tileRow -= this.mapRows;
					if (this.tiles[tileRow][tileCol] != -1) {
						short tileIndex = this.tiles[tileRow][tileCol];

						int drawX = scrollXFraction + (col - startTile) * this.tileWidth;
						int drawY = scrollYFraction + (row - startTileY) * this.tileHeight;

						// With a 128 px sheet and 16 px tiles there are 8 tiles per row, so index
						// 0x0107 maps to source 112, 0 with transform 0x0100.
						int srcX = (tileIndex & 0xFF) % (this.tileImageWidth / this.tileWidth) * this.tileWidth;
						int srcY = (tileIndex & 0xFF) / (this.tileImageWidth / this.tileWidth) * this.tileHeight;
						int transform = tileIndex & 0xFF00;

						GameUtil.drawImageClipped(g, drawX + fixedPosX, drawY + fixedPosY, this.tileImage, srcX, srcY, this.tileWidth,
								this.tileHeight, transform);
					}
				}
			}
		} catch (ArrayIndexOutOfBoundsException aix) {

			// An out-of-range index stops the rest of this frame's tiles, and drawing resumes on
			// the next call.
			aix.printStackTrace();
		}
	}

}
