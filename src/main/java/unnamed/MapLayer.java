/*
 * Reads one layer of a TileMap from a stream and draws its image. read takes a type byte that
 * chooses the payload. Sprite and backdrop layers get a position, two timing shorts and 6 or 2
 * frame shorts; tile layers get one short per map cell and flag layers one byte per cell. The
 * owner's mapCols and mapRows must therefore be set before read runs. image is not loaded here and
 * must be assigned before draw or drawInView, which both pick a transform from the low two bits of
 * frames[0].
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapLayer {
  public static final byte KIND_ZERO = 0;
  public static final byte KIND_ONE = 1;
  public static final byte DIR_DOWN = 0;
  public static final byte DIR_LEFT = 1;
  public static final byte DIR_RIGHT = 2;
  public static final byte DIR_UP = 3;
  public static final byte LAYER_SPRITE = 0;
  public static final byte LAYER_BACKDROP = 1;
  public static final byte LAYER_TILES = 2;
  public static final byte LAYER_FLAGS = 3;
  public static final byte INFO_FLAGS = 0;
  public static final byte INFO_IMAGE = 1;
  public static final byte INFO_FRAME = 2;
  public static final byte INFO_COUNT = 6;
  public static final byte PART_0 = 0;
  public static final byte PART_1 = 1;
  public static final byte PART_2 = 2;
  public static final byte PART_3 = 3;
  public static final byte PART_4 = 4;
  public static final byte PART_5 = 5;
  public static final byte PART_DEFAULT = PART_2;

  public TileMap owner;
  public int baseX;
  public int baseY;
  public byte type;
  public String name;
  public boolean hasPatch = false;
  public int patchOffset;
  public byte[] patch;
  public com.a.a.ui.Image image;
  public int x;
  public int y;
  public int hiddenFrames;
  public int shownFrames;
  public int frameIndex;
  public short[] frames;
  public byte[] tiles;
  public boolean outward = true;

  public MapLayer(TileMap map) {
    owner = map;
  }

  /**
   * Field order is type, name, patch flag, optional patch (short offset, short length, bytes),
   * then data for the type.
   */
  public final void read(DataInputStream in) throws IOException {
    type = in.readByte();
    name = in.readUTF();
    // The name is passed to GameMenus.updateBattleBackIndex as soon as it is read, before the
    // patch or payload.
    GameMenus.updateBattleBackIndex(name);
    hasPatch = in.readBoolean();

    if (hasPatch) {
      patchOffset = in.readShort();
      // The patch length is the second short, and readFully fails with EOFException if the stream
      // holds fewer bytes.
      patch = new byte[in.readShort()];
      in.readFully(patch);
    }

    switch (type) {
      case MapLayer.LAYER_SPRITE:
      case MapLayer.LAYER_BACKDROP: {
        x = in.readShort();
        y = in.readShort();
        // baseX and baseY keep the loaded position as a separate copy of x and y.
        baseX = x;
        baseY = y;
        hiddenFrames = in.readShort();
        shownFrames = in.readShort();

        int length;

        // LAYER_SPRITE entries carry 6 frame shorts and LAYER_BACKDROP entries carry 2.
        if (type == MapLayer.LAYER_SPRITE) {
          length = 6;
        } else {
          length = 2;
        }

        frames = new short[length];
        int index = 0;

        while (index < length) {
          frames[index] = in.readShort();
          index++;
        }

        break;
      }

      case MapLayer.LAYER_TILES: {
        // One short is read per map cell, so a 20 by 15 map reads 300 shorts.
        frames = new short[owner.mapCols * owner.mapRows];
        int index = 0;

        while (index < frames.length) {
          frames[index] = in.readShort();
          index++;
        }

        break;
      }

      case MapLayer.LAYER_FLAGS: {
        tiles = new byte[owner.mapCols * owner.mapRows];
        int index = 0;

        while (index < tiles.length) {
          tiles[index] = in.readByte();
          index++;
        }

        break;
      }

      // Other type values read nothing after the patch and leave frames and tiles unset.
      default:
        break;
    }
  }

  public final void draw(com.a.a.ui.Graphics g, int x, int y, int srcX, int srcY, int srcW, int srcH) {
    g.setClip(x, y, srcW, srcH);
    g.clipRect(x, y, srcW, srcH);

    // Shifts the layer by the source window's origin so that point lands at (x, y). Layer x 100,
    // srcX 40 and x 10 draw at 70.
    x = this.x - srcX + x;
    y = this.y - srcY + y;
    // Bits 0 and 1 of frames[0] select the draw transform
    int transform = GameScreenCanvas.combineFlags((frames[0] & 1) != 0, (frames[0] & 2) != 0);

    if (transform == 0) {
      g.drawImage(image, x, y, 0);
    } else {
      g.drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
    }
  }

  public final void drawInView(com.a.a.ui.Graphics g, int camX, int camY) {
    // Screen position is world position minus camera, so x 200 with camX 150 draws at 50.
    int drawX = x - camX;
    int drawY = y - camY;

    // Drawing happens only when GameScreenCanvas.rectsOverlap accepts the layer's world rectangle
    // against the camera rectangle, which is sized by the owner map's width and height.
    if (GameScreenCanvas.rectsOverlap(x, y, x + image.getWidth(), y + image.getHeight(), camX, camY, camX + owner.width, camY + owner.height)) {
      int transform = GameScreenCanvas.combineFlags((frames[0] & 1) != 0, (frames[0] & 2) != 0);

      if (transform == 0) {
        g.drawImage(image, drawX, drawY, 0);
      } else {
        g.drawImageRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, drawX, drawY, 0);
      }
    }
  }
}
