/*
 * Loads one map from a packed resource, keeps its layers, and draws them for a view of width by
 * height pixels. Tile and sprite layers are rendered into a static off-screen buffer shared by
 * every instance; the buffer is addressed modulo its size, so it wraps in both directions. paint
 * renders the whole view when dirty, otherwise only the columns and rows that scrolling exposed,
 * and then copies the buffer to the screen in one, two or four pieces. loadImages builds the
 * buffer only when loaded is already true, and paint does nothing until it is; scrollTo sets dirty
 * when the view jumps by more than a tile.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import com.a.a.ui.Graphics;
import com.a.a.ui.Image;
import javax.microedition.enhance.MIDPHelper;

public final class TileMap {

	/** Off-screen buffer that the tile layers are rendered into */
	public static Image buffer = null;

	/**
	 * Drawing context of buffer; it is created together with the buffer and cleared by dispose.
	 */
	private static Graphics bufferGraphics = null;

	/** Map type */
	public byte kind;
	/** Background color */
	public int bgColor;
	/** Tile pixel width */
	public int tileWidth;
	/** Tile pixel height */
	public int tileHeight;
	/** Map columns */
	public int mapCols;
	/** Map rows */
	public int mapRows;
	/** Sprite/layer count */
	public int spriteCount;

	/**
	 * Top-left corner of the view in map pixels, set by scrollTo and read by paint and
	 * paintSprite.
	 */
	public int scrollX;

	public int scrollY;

	public MapLayer[] sprites;

	public MapLayer flagLayer;

	/**
	 * Buffer size: the view rounded up to whole tiles plus one extra tile. With width 240 and
	 * tileWidth 16 this is (240 + 31) / 16 * 16 = 256, and with width 250 it is 272.
	 */
	private int viewPixelWidth;

	private int viewPixelHeight;

	/**
	 * Column and row range currently held in the buffer, so paint can tell which strip is new
	 * after a scroll.
	 */
	private int cachedCol;

	private int cachedRow;

	private int cachedEndCol;

	private int cachedEndRow;

	/**
	 * Advanced once per updateSprites call; paintSprite uses it to time blinking layers.
	 */
	public int frame = 0;

	public boolean dirty = true;

	public boolean loaded = false;

	public int width;

	public int height;

	/**
	 * width and height are the view size in pixels, not the map size.
	 */
	private TileMap(int width, int height) {
	    this.width = width;
	    this.height = height;
	}

	/** Copies one region of the wrapping buffer onto the target graphics. */
	private static void blitBuffer(Graphics g, int srcX, int srcY, int w, int h, int dstX, int dstY) {
		g.setClip(dstX, dstY, w, h);
		g.clipRect(dstX, dstY, w, h);
		// Offsets the whole buffer so its pixel (srcX, srcY) lands at (dstX, dstY); the clip keeps
		// only the w by h region.
		g.drawImage(buffer, dstX-srcX, dstY-srcY, 0);
	}

	/** Renders the given layers for a block of tiles into the wrapping buffer. */
	private void renderToBuffer(int from, int to, int fromCol, int fromRow, int toCol, int toRow) {
		// Column start inside the wrapping buffer. With tileWidth 16, buffer width 256 and fromCol
		// 20, this is 320 % 256 = 64.
		int bufferStartX = tileWidth * fromCol % viewPixelWidth;
		for (int i = from; i <= to; i++){
			// A sprite layer is drawn only if it overlaps the block. If it runs past the right or
			// bottom edge of the buffer, it is drawn again one buffer width left, one buffer
			// height up, or both, so the overflow reappears at the wrapped start.
			if (sprites[i].type==MapLayer.LAYER_SPRITE) {
				int x2 = fromCol*tileWidth;
				int y2 = fromRow*tileHeight;
				int width = (toCol-fromCol)*tileWidth+tileWidth;
				int height = (toRow-fromRow)*tileHeight+tileHeight;
				int bufferY = tileHeight * fromRow % viewPixelHeight;
				if (GameScreenCanvas.rectsOverlap(sprites[i].x,
						sprites[i].y,
						sprites[i].x + sprites[i].image.getWidth(),
						sprites[i].y + sprites[i].image.getHeight(),
						x2, y2, x2+width, y2+height)) {
					sprites[i].draw(bufferGraphics, bufferStartX, bufferY, x2, y2,width ,height);
					boolean wrapX = sprites[i].x - x2 + bufferStartX + sprites[i].image.getWidth() > viewPixelWidth;
					boolean wrapY = sprites[i].y - y2 + bufferY + sprites[i].image.getHeight() > viewPixelHeight;
					if (wrapX) {
						sprites[i].draw(bufferGraphics, bufferStartX-viewPixelWidth, bufferY, x2, y2,width ,height);
					}
					if (wrapY) {
						sprites[i].draw(bufferGraphics, bufferStartX, bufferY-viewPixelHeight, x2, y2,width ,height);
					}
					if (wrapX && wrapY) {
						sprites[i].draw(bufferGraphics, bufferStartX-viewPixelWidth, bufferY-viewPixelHeight, x2, y2,width ,height);
					}
				}
			}
			if (sprites[i].type==MapLayer.LAYER_TILES) {
				// Here width and height count tiles across and down the layer's tileset image, and
				// size is the number of tiles it holds.
				int width = sprites[i].image.getWidth()/tileWidth;
				int height = sprites[i].image.getHeight()/tileHeight;
				int size = width*height;
				for (int j = fromRow; j <= toRow; j++){
					if (j>=mapRows) {
						continue;
					}
					int y2 = tileHeight * j % viewPixelHeight;
					if (y2>=viewPixelHeight) {
						y2 -= viewPixelHeight;
					}
					int bufferX = bufferStartX;
					for (int k = fromCol; k <= toCol; k++){
						if (k>=mapCols) {
							continue;
						}
						// Tile entries keep the tileset index in the low 12 bits, mirrorX in bit
						// 14 and mirrorY in bit 13. For example, 0x4005 is tile 5 mirrored in x.
						// An entry of -1, or an index outside the tileset, counts as empty.
						short tilePos = sprites[i].frames[mapCols * j + k];
						short pos = (short) (tilePos & 4095);
						boolean mirrorX = (tilePos & 16384)!=0;
						boolean mirrorY = (tilePos & 8192)!=0;
						boolean empty = tilePos == -1
								|| pos < 0
								|| pos >= size;
						if (!empty) {
							int transform = GameScreenCanvas.combineFlags(mirrorX, mirrorY);
							// The tileset is read row by row. With 8 tiles per row, index 10 is
							// column 2 of row 1.
							int srcX =	pos % width * tileWidth;
							int srcY =	pos / width * tileHeight;
							bufferGraphics.setClip(bufferX, y2, tileWidth, tileHeight);
							bufferGraphics.clipRect(bufferX, y2, tileWidth, tileHeight);
							// Unmirrored tiles are drawn by clipping to the cell and offsetting
							// the whole tileset image; mirrored tiles go through drawImageRegion
							// with the combined transform.
							if (transform==0) {
								bufferGraphics.drawImage(sprites[i].image, bufferX-srcX, y2-srcY, 20);
							}else {
								bufferGraphics.drawImageRegion(sprites[i].image,
										srcX, srcY, tileWidth, tileHeight,
										transform, bufferX, y2, 0);
							}
						}else {
							// On layer 0 only, empty cells are filled with bgColor, which
							// overwrites what an earlier view left in that buffer cell; on later
							// layers the layers below stay visible.
							if (i==0) {
								bufferGraphics.setClip(bufferX, y2, tileWidth, tileHeight);
								bufferGraphics.clipRect(bufferX, y2, tileWidth, tileHeight);
								bufferGraphics.setColor(bgColor);
								bufferGraphics.fillRect(bufferX, y2, tileWidth, tileHeight);
							}
						}
						// The x position wraps to the buffer's left edge once it reaches
						// viewPixelWidth.
						bufferX += tileWidth;
						if (bufferX>=viewPixelWidth) {
							bufferX -= viewPixelWidth;
						}
					}
				}
			}
		}
	}

	/**
	 * The resource "/b" + id / 10 starts with a count and that many int offsets; entry id % 10 - 1
	 * is selected, so id 23 reads offset 2 of /b2. On any exception the stack trace is printed and
	 * the partly filled map is still returned.
	 */
	public static TileMap load(int id, int width, int height) {
		TileMap tile = new TileMap(width,height);
		try {
			int file = id/10;
			StringBuilder stringBuilder = new StringBuilder();
			String string = "/b";
			InputStream resourceAsStream =
					MIDPHelper.openResource(stringBuilder.
							append(string).
							append(file).
							toString());
			DataInputStream dis = new DataInputStream(resourceAsStream);
			int count = dis.readUnsignedShort();
			int pos = 0;
			for (int k = 0; k < count; k++) {
				int off = dis.readInt();
				// When id % 10 is 0 no entry matches, so pos stays 0.
				if (k==(id%10)-1) {
					pos = off;
				}
			}
			// The offset is skipped from the end of the offset table, because every offset has
			// been read by this point.
			dis.skipBytes(pos);
			tile.kind = dis.readByte();
			tile.bgColor = dis.readInt();
			tile.tileWidth = dis.readUnsignedByte();
			tile.tileHeight= dis.readUnsignedByte();
			tile.mapCols = dis.readUnsignedByte();
			tile.mapRows = dis.readUnsignedByte();
			tile.spriteCount = dis.readShort();
			tile.sprites = new MapLayer[tile.spriteCount];
			for (int k = 0; k < tile.spriteCount; k++) {
				tile.sprites[k] = new MapLayer(tile);
				tile.sprites[k].read(dis);
				// The first layer of kind 3 becomes the flag layer.
				if (tile.flagLayer==null&&tile.sprites[k].type==MapLayer.LAYER_FLAGS) {
					tile.flagLayer = tile.sprites[k];
				}
			}
			dis.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return tile;
	}

	/**
	 * When loaded is true, marks the map dirty, sizes the buffer, and creates the shared buffer
	 * only if none exists, so an existing buffer is reused. It then loads an image for each
	 * non-flag layer, using the patched variant when hasPatch is set.
	 */
	public final void loadImages() {
		if (loaded) {
			dirty = true;
			viewPixelWidth = (width + (((tileWidth << 1) - 1))) / tileWidth * tileWidth;
			viewPixelHeight = (height + (((tileHeight << 1) - 1))) / tileHeight * tileHeight;
			if (TileMap.buffer == null) {
				TileMap.buffer = Image.createMutableImage(viewPixelWidth, viewPixelHeight);
				if (TileMap.bufferGraphics==null) {
					TileMap.bufferGraphics = buffer.getGraphics();

					TileMap.bufferGraphics.setColor( 0 );
					// Clears the new buffer to black before any tiles are rendered into it.
					TileMap.bufferGraphics.fillRect( 0, 0, 1000 , 1000 );
				}
			}
		}
		for (int i = 0; i < spriteCount; i++) {
			MapLayer sprite = sprites[i];
			// Kind 3 (the flag layer) gets no image here.
			if (sprite.type != MapLayer.LAYER_FLAGS) {
				if (sprite.hasPatch) {
					sprite.image = Game.loadImageVariant(sprite.name, sprite.patchOffset, sprite.patch);
				} else {
					sprite.image = Game.loadImage(sprite.name);
				}
			}
		}
	}
	/**
	 * Moves kind 0 layers one step. In mode frames[1] == 1 the layer slides by frames[2] /
	 * frames[3] per step for frames[4] steps. At the end, frames[5] chooses: 0 holds the last
	 * step, 1 restarts and flips outward so the layer travels back, 2 restarts. In mode 2 the
	 * layer circles with radius frames[2], and its angle advances by frames[4].
	 */
	public final void updateSprites() {
		MapLayer sprite;
		for (int i = 0; i < spriteCount; i++) {
			sprite = sprites[i];
			if (sprite.type == MapLayer.LAYER_SPRITE) {
				if (sprite.frames[1] == 1) {
					sprite.frameIndex++;
					if (sprite.frameIndex == sprite.frames[4]) {
						if (sprite.frames[5] == 0) {
							sprite.frameIndex--;
						} else if (sprite.frames[5] == 1) {
							sprite.frameIndex = 0;
							sprite.outward = !sprite.outward;
						} else if (sprite.frames[5] == 2) {
							sprite.frameIndex = 0;
						}
					}
					int base = sprite.baseX;
					// Example: frames[2] = 3 and frames[4] = 10. At step 4 an outward layer sits
					// at baseX + 12, and an inward one sits at baseX + (10 - 4) * 3 = baseX + 18.
					sprite.x  = base + (sprite.outward ? sprite.frameIndex * sprite.frames[2] : (sprite.frames[4] - sprite.frameIndex) * sprite.frames[2]);
					base = sprite.baseY;
					sprite.y = base + (sprite.outward ? sprite.frameIndex * sprite.frames[3] : (sprite.frames[4] - sprite.frameIndex) * sprite.frames[3]);
				} else if (sprite.frames[1] == 2) {
					int alpha;
					// Angles at or below zero get 360 added, so -30 becomes 330 and 0 becomes 360.
					if (sprite.frameIndex>0) {
						alpha = sprite.frameIndex;
					}else {
						alpha = 360 + sprite.frameIndex;
					}
					// The position is worked out in 8-bit fixed point: the base is shifted left 8,
					// the radius times GameUtil.sin is added, and the sum is shifted right 8.
					int j = sprite.baseX <<8;
					short offset = sprite.frames[2];
					j += offset*GameUtil.sin(alpha);
					sprite.x	= (short) (j>>8);
					j = sprite.baseY <<8;
					j += offset*GameUtil.cos(alpha);
					sprite.y = (short) (j>>8);
					sprite.frameIndex += sprite.frames[4];
				}
			}
		}
		frame++;
	}
	/**
	 * Empties every layer and the layer array, then drops the static buffer that all maps share.
	 * The next loadImages with loaded set builds a new buffer.
	 */
	public final void dispose() {
		MapLayer sprite;
		for (int i = 0; i < spriteCount; i++) {
			sprite = sprites[i];
			String mctIndex = sprite.name;
			Game.releaseImages();
			sprite.name = null;
			sprite.image = null;
			sprite.frames = null;
			sprite.tiles = null;
			sprites[i] = null;
		}
		sprites = null;
		flagLayer = null;
		TileMap.bufferGraphics = null;
		TileMap.buffer = null;
	}
	/**
	 * Paints layers from through to, inclusive, with to clamped to the last layer.
	 */
	public final void paint(Graphics g, int from, int to) {
		if (to < 0) {
			from = to;
			to = 0;
		}
		if (from >= spriteCount || !loaded) {
			return;
		}
		if (to >= spriteCount) {
			to = spriteCount - 1;
		}
		int minx = scrollX ;
		int miny = scrollY ;
		// Visible tile range, including the partial tile at each edge. With scrollX 40, tileWidth
		// 16 and width 240, it covers columns 2 to 17.
		int fromCol = minx / tileWidth;
		int fromRow = miny / tileHeight;
		int toCol = (width + minx) / tileWidth;
		int toRow = (height + miny) / tileHeight;
		if (dirty) {
			dirty = false;
			renderToBuffer(from, to, fromCol, fromRow, toCol, toRow);
			cachedCol = fromCol;
			cachedRow = fromRow;
			cachedEndCol = toCol;
			cachedEndRow = toRow;
		} else {
			// Only the newly exposed columns and rows are rendered again
			if (cachedCol!= fromCol||cachedEndCol != toCol) {
				int i;
				int j;
				if (cachedCol < fromCol || cachedEndCol < toCol) {
					i = cachedEndCol + 1;
					j = toCol;
				} else {
					i = fromCol;
					j = cachedCol - 1;
				}
				renderToBuffer(from, to, i, fromRow, j, toRow);
				cachedCol = fromCol;
				cachedEndCol = toCol;
			}
			if (cachedRow != fromRow||cachedEndRow != toRow) {
				int k;
				int j;
				if (cachedRow < fromRow || cachedEndRow < toRow) {
					k = cachedEndRow + 1;
					j = toRow;
				} else {
					k = fromRow;
					j = cachedRow - 1;
				}
				renderToBuffer(from, to, fromCol, k, toCol, j);
				cachedRow = fromRow;
				cachedEndRow = toRow;
			}
		}
		// View corners in buffer coordinates. When an end is not past its start, the view wraps on
		// that axis.
		int srcX = minx % viewPixelWidth;
		int srcY = miny % viewPixelHeight;
		int endX = (width + minx) % viewPixelWidth;
		int endY = (height + miny) % viewPixelHeight;
		g.setClip(0, 0,width ,height );
		g.clipRect(0, 0,width ,height );
		// Example: buffer width 256, width 240, scrollX 40 gives srcX 40 and endX 24. The wrapped
		// case copies buffer x 40 to 256 to screen x 0, then buffer x 0 to 24 to screen x 216.
		if (endX > srcX) {
			if (endY > srcY) {
				blitBuffer(g, srcX, srcY, width, height, 0, 0);
			} else {
				blitBuffer(g, srcX, srcY, width, height - endY, 0, 0);
				blitBuffer(g, srcX, 0, width, endY, 0, height - endY);
			}
		} else if (endY > srcY) {
			blitBuffer(g, srcX, srcY, width - endX, height, 0, 0);
			blitBuffer(g, 0, srcY, endX, height, width - endX, 0);
		} else {
			blitBuffer(g, srcX, srcY, width - endX, height - endY, 0, 0);
			blitBuffer(g, srcX, 0, width - endX, endY, 0, height - endY);
			blitBuffer(g, 0, srcY, endX, height - endY, width - endX, 0);
			blitBuffer(g, 0, 0, endX, endY, width - endX, height - endY);
		}
		g.setClip(0, 0, width, height);

	}

	/**
	 * Draws one layer straight onto g at the current scroll, without the wrapping buffer; an
	 * out-of-range index draws nothing.
	 */
	public final void paintSprite(Graphics g, int index) {
		if (index < 0 || index >= spriteCount) {
			return;
		}
		MapLayer sprite = sprites[index];
		int minX = scrollX ;
		int minY = scrollY ;

		// Blinking. With shownFrames 3 and hiddenFrames 2, frames 0-2 of every 5 are drawn and frames
		// 3-4 are skipped.
		if (sprite.hiddenFrames > 0 && sprite.shownFrames > 0
				&& sprite.owner.frame
				% (sprite.hiddenFrames + sprite.shownFrames) >= sprite.shownFrames) {
			return;
		}
		if (sprite.type == MapLayer.LAYER_SPRITE) {
			sprite.drawInView(g, minX, minY);
		} else if (sprite.type == MapLayer.LAYER_BACKDROP) {
			// Backdrop bits: bit 1 of frames[0] repeats the image across and bit 2 repeats it
			// down, while frames[1] scales the scroll as a percentage. With w 100, speed 50 and
			// minX - x = 130, the start is -(130 % 50) = -30.
			boolean   flipX = (sprite.frames[0] & 1) != 0;
			boolean  flipY = (sprite.frames[0] & 2) != 0;
			short speed = sprite.frames[1];
			int w = sprite.image.getWidth();
			int h = sprite.image.getHeight();
			if (flipX || flipY) {
				if (flipX) {
					int px = -((minX - sprite.x) % (w * speed / 100));
					int py = -((minY - sprite.y) % (speed * h / 100));
					while (px < sprite.owner.width) {
						g.drawImage(sprite.image, px, py, 0);
						if (flipY) {
							for (int y = py + h; y < sprite.owner.height; y += h) {
								g.drawImage(sprite.image, px, y, 0);
							}
						}
						px += w;
					}

				} else {
					int x = -((minX - sprite.x) % (w * speed / 100));
					for (int y = -((minY - sprite.y) % (h * speed / 100)); y < sprite.owner.height; y += h) {
						g.drawImage(sprite.image, x, y, 0);
					}
				}
			} else {
				sprite.drawInView(g, minX, minY);
			}
		} else if (sprite.type == MapLayer.LAYER_TILES) {
			// The caller's clip is saved because each tile below sets its own clip; it is restored
			// at the end.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			if (minX % sprite.owner.tileWidth != 0) {
				int tileW = sprite.owner.tileWidth;
			}
			// Rows begin at the negative part of the first tile: minY 40 with tileHeight 16 starts
			// at -8.
			int y = minY % sprite.owner.tileHeight != 0 ? -(minY % sprite.owner.tileHeight) : 0;
			for (int row = minY / sprite.owner.tileHeight; row <= (sprite.owner.height + minY) / sprite.owner.tileHeight; row++) {
				if (row >= sprite.owner.mapRows) {
					break;
				}
				int x2 = minX % sprite.owner.tileWidth != 0 ? -(minX % sprite.owner.tileWidth) : 0;
				for (int col = minX / sprite.owner.tileWidth; col <= (sprite.owner.width + minX) / sprite.owner.tileWidth; col++) {
					if (col < sprite.owner.mapCols) {
						short tp = sprite.frames[sprite.owner.mapCols * row + col];
						if (tp != -1) {
							boolean flip1 = (tp & 0x4000 ) != 0;
							boolean flip2 = (tp & 0x2000 ) != 0;
							int flip = GameScreenCanvas.combineFlags(flip1, flip2);
							tp = (short) (tp & 4095); // 12位
							int num = sprite.image.getWidth() / sprite.owner.tileWidth;
							int tileX = tp % num * sprite.owner.tileWidth;
							int tileY = tp / num * sprite.owner.tileHeight;
							g.setClip(x2, y, sprite.owner.tileWidth, sprite.owner.tileHeight);
							g.clipRect(x2, y, sprite.owner.tileWidth, sprite.owner.tileHeight);
							if (flip==0) {
								g.drawImage(sprite.image,
										x2 - tileX,
										y - tileY,
										20);
							}else {
								g.drawImageRegion(sprite.image, tileX, tileY,
										sprite.owner.tileWidth, sprite.owner.tileHeight, flip,
										x2,
										y,
										0);
							}

						}
						x2 += sprite.owner.tileWidth;
					}
				}
				y += sprite.owner.tileHeight;
			}
			g.setClip(clipX, clipY, clipW, clipH);
			g.clipRect(clipX, clipY, clipW, clipH);
		}
	}


	/**
	 * Jumps larger than one tile on either axis mark the map dirty, so paint renders the whole
	 * view again. With tileWidth 16, moving from 100 to 117 sets dirty and 100 to 116 does not, so
	 * paint renders only the exposed strip.
	 */
	public final void scrollTo(int x, int y) {
		if (Math.abs(x - this.scrollX) > tileWidth) {
			dirty = true;
		}
		if (Math.abs(y - this.scrollY) > tileHeight) {
			dirty = true;
		}
		this.scrollX = x;
		this.scrollY = y;
	}
}
