/*
 * Represents one map object (the hero, a party follower, a patrolling enemy, a chest, a pickup, a
 * door or a marker) and drives its per-tick movement, collision, animation and drawing. readFrom
 * fills an actor from a binary record, and initFromFlags then picks its role from bits in flags.
 * updateState moves it by its velocity or replays its owner's recorded steps, while updateBehavior
 * reads keys for the hero or runs the role logic for others. The sliding in resolveTileCollision
 * measures movement against prevX/prevY, which only updateState sets. Actors report to the scene
 * by writing int1..int6 on world and calling runEvents, and share the static moveState and
 * switchCount.
 */
package unnamed;

import com.a.a.ui.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

public final class Actor {
   /**
    * Bit masks for flags; their values match the literals tested below, e.g. 2048 for patrol
    * enemies, 4096 for chests and 524288 for map exits.
    */
   public static final int FLAG_BIT5 = 32;   // 0x20
   public static final int FLAG_BIT6 = 64;   // 0x40
   public static final int FLAG_BIT7 = 128;  // 0x80
   public static final int FLAG_BIT8 = 256;  // 0x100
   public static final int FLAG_BIT9 = 512;  // 0x200
   public static final int FLAG_BIT10 = 1024;  // 0x400
   public static final int FLAG_BIT11 = 2048;  // 0x800
   public static final int FLAG_BIT12 = 4096;  // 0x1000
   public static final int FLAG_BIT13 = 8192;  // 0x2000
   public static final int FLAG_BIT14 = 16384;  // 0x4000
   public static final int FLAG_BIT15 = 32768;  // 0x8000
   public static final int FLAG_BIT16 = 65536;  // 0x10000
   public static final int FLAG_BIT17 = 131072;  // 0x20000
   public static final int FLAG_BIT18 = 262144;  // 0x40000
   public static final int FLAG_BIT19 = 524288;  // 0x80000
   public static final int RESULT_ZERO = 0;
   public static final int RESULT_ONE = 1;
   public static final int RESULT_TWO = 2;
   public static final int KIND_ZERO = 0;
   public static final int KIND_ONE = 1;
   public static final int KIND_TWO = 2;
   public static final int KIND_THREE = 3;
   public static final int CODE_TWO_B = 2;
   public static final int CODE_ZERO_B = 0;
   public static final int CODE_ZERO_C = 0;
   public static final int CODE_ONE = 1;
   public static final int CODE_TWO = 2;
   public static final int CODE_THREE = 3;
   public static final int CODE_FOUR = 4;
   public static final int CODE_FIVE = 5;
   public static final int CODE_SIX = 6;
   public static final int CODE_SEVEN = 7;
   public static final int CODE_EIGHT = 8;
   public static final int CODE_NINE = 9;
   public static final int CODE_TEN = 10;
   public static final int CODE_ELEVEN = 11;
   public static final int CODE_TWELVE = 12;
   public static final int CODE_THIRTEEN = 13;
   public static final int CODE_FOURTEEN = 14;
   public static final int CODE_FIFTEEN = 15;
   public static final int CODE_ONE_B = 1;
   public static final int CODE_TWO_C = 2;
   private static final int FLAG_ONE = 1;
   private static final int FLAG_TWO = 2;
   private static final int FLAG_FOUR = 4;
   public static final int SLOT_FOUR = 4;
   public static final int SLOT_FIVE = 5;
   public static final int SLOT_SIX = 6;
   public static final int SLOT_TWO = 2;
   /**
    * Ticks a hidden patrol enemy counts in updateBehavior before it becomes visible again after a
    * battle.
    */
   private static final int MAX_WAIT_TICKS = 300;
   private static final int FLAG_EIGHT = 8;
   public static final int SIZE_EIGHT = 8;
   /**
    * Built once in the static initializer; renderAt draws frames from its animSet while an actor's
    * fadeTimer runs.
    */
   public static Actor explosionPrototype;
   /**
    * Party walk mode read by updateState for followers: 0 and 1 replay the owner's history, 2
    * snaps followers onto the owner and hides them. The hero's key 8 switches between 0 and 2.
    */
   public static int moveState = 0;
   public static boolean debugFlag;
   /**
    * Next level-flag bit handed to a chest in initFromFlags; chests get consecutive bits in the
    * order they are initialised.
    */
   public static int switchCount = 0;
   public short group;
   public short kind;
   public boolean flipX;
   public boolean flipY;
   public boolean autoDeactivate;
   public int posX;
   public int posY;
   public int prevX;
   public int prevY;
   public int targetX;
   public int targetY;
   public int speed;
   public int velX;
   public int velY;
   /**
    * Patrol bounds set by initPatrol; a horizontal patrol keeps minY == maxY and a vertical one
    * keeps minX == maxX.
    */
   private int minX;
   private int minY;
   private int maxX;
   private int maxY;
   public int animation;
   public int prevAnimation;
   public int frameIndex;
   public int frame;
   public int frameTick;
   public boolean animDone;
   public int layer;
   /**
    * Collision layer: values 0, 2, 4 and 6 come from flag tiles 4..7, and 8 means the actor
    * ignores tile collision.
    */
   public int tileMode;
   /**
    * Packed behaviour bits from the record; getFlag and setFlag read and write them by bit index,
    * except indices 0-3, 6 and 7, which map to separate booleans.
    */
   public int flags;
   public boolean looping;
   public boolean visible;
   public boolean inBounds;
   public boolean screenSpace;
   /**
    * Offsets from posX/posY as left, top, right, bottom; readFrom and initFromFlags give it four
    * entries, while the constructors leave it empty.
    */
   public short[] hitBox;
   public short[] attackBox;
   public short[] data;
   /**
    * -1 means no effect; values 0..15 count down one per renderAt call while explosion frames are
    * drawn.
    */
   public int fadeTimer;
   public Actor owner;
   /**
    * Two-slot ring of owner snapshots: x, y, layer, tileMode, animation modulo 8, looping as 0 or
    * 1.
    */
   public int[][] history;
   /**
    * Ring write index for followers; chests reuse it to hold their level-flag bit from
    * initFromFlags.
    */
   private int historyHead;
   private int historyTail;
   private int historyCount;
   /**
    * Counts ticks while a patrol enemy is hidden; reset to 0 when a battle starts.
    */
   private int waitTimer;
   /**
    * True while a patrol enemy is chasing the hero, false while it patrols; it also records
    * whether attackBox is currently in its enlarged 3/2 size.
    */
   private boolean slow;
   /**
    * Axis chosen by initPatrol and used to decide which velocity component bounces.
    */
   private boolean moveHorizontal;
   public Sprite animSet;
   public boolean active;
   public MapScene world;

   /**
    * Default state: visible, looping, in bounds, no fade and empty boxes; world and animSet stay
    * null until assigned.
    */
   public Actor() {
      this.looping = true;
      this.visible = true;
      this.inBounds = true;
      this.screenSpace = false;
      this.hitBox = new short[0];
      this.attackBox = new short[0];
      this.data = new short[0];
      this.fadeTimer = -1;
      this.owner = null;
      this.history = null;
      this.historyHead = 0;
      this.historyTail = 0;
      this.historyCount = 0;
      this.waitTimer = 0;
      this.slow = true;
      this.moveHorizontal = true;
   }

   /**
    * Loads the sprite set with index 0 and flag true whatever arguments follow the name; the actor
    * starts inactive and hidden, as the explosion prototype needs.
    */
   public Actor(String spriteName, int index, boolean flag) {
      this.looping = true;
      this.visible = true;
      this.inBounds = true;
      this.screenSpace = false;
      this.hitBox = new short[0];
      this.attackBox = new short[0];
      this.data = new short[0];
      this.fadeTimer = -1;
      this.owner = null;
      this.history = null;
      this.historyHead = 0;
      this.historyTail = 0;
      this.historyCount = 0;
      this.waitTimer = 0;
      this.slow = true;
      this.moveHorizontal = true;

      try {
         this.animSet = new Sprite(spriteName, 0, true);
      } catch (Exception e) {
         // a sprite that fails to load leaves animSet unset
      }

      this.active = false;
      this.visible = false;
   }

   /**
    * Same defaults as the no-argument constructor, plus the scene every world-dependent method
    * dereferences.
    */
   public Actor(MapScene world) {
      this.looping = true;
      this.visible = true;
      this.inBounds = true;
      this.screenSpace = false;
      this.hitBox = new short[0];
      this.attackBox = new short[0];
      this.data = new short[0];
      this.fadeTimer = -1;
      this.owner = null;
      this.history = null;
      this.historyHead = 0;
      this.historyTail = 0;
      this.historyCount = 0;
      this.waitTimer = 0;
      this.slow = true;
      this.moveHorizontal = true;
      this.world = world;
   }

   /**
    * Builds both hit boxes in world coordinates and tests their intersection; a null other gives
    * false, and with anyTileMode false the two actors must also share tileMode.
    */
   private boolean overlapsHitBox(Actor other, boolean anyTileMode) {
      boolean overlaps;
      if (other == null) {
         overlaps = false;
      } else {
         overlaps = GameUtil.rectsIntersect(this.posX + this.hitBox[0], this.posY + this.hitBox[1], this.posX + this.hitBox[2], this.posY + this.hitBox[3], other.posX + other.hitBox[0], other.posY + other.hitBox[1], other.posX + other.hitBox[2], other.posY + other.hitBox[3]);
         if (!anyTileMode) {
            // Actors on different collision layers never count as touching unless the caller
            // passes true.
            if (this.tileMode == other.tileMode && overlaps) {
               overlaps = true;
            } else {
               overlaps = false;
            }
         }
      }

      return overlaps;
   }

   /**
    * Tests this actor's attackBox against the other's hitBox, so detection range is one-sided; the
    * tileMode rule matches overlapsHitBox.
    */
   private boolean overlapsAttackBox(Actor other, boolean anyTileMode) {
      boolean overlaps;
      if (other == null) {
         overlaps = false;
      } else {
         overlaps = GameUtil.rectsIntersect(this.posX + this.attackBox[0], this.posY + this.attackBox[1], this.posX + this.attackBox[2], this.posY + this.attackBox[3], other.posX + other.hitBox[0], other.posY + other.hitBox[1], other.posX + other.hitBox[2], other.posY + other.hitBox[3]);
         if (!anyTileMode) {
            if (this.tileMode == other.tileMode && overlaps) {
               overlaps = true;
            } else {
               overlaps = false;
            }
         }
      }

      return overlaps;
   }

   /**
    * Shows the world's marker actor at this actor's position, with its y moved to the top offset
    * of the current animation.
    */
   private void showWalkPoint() {
      // An already active marker is left untouched, so its position is set only once until it
      // deactivates; initFromFlags gives it autoDeactivate.
      if (!this.world.walkPoint.active) {
         this.world.walkPoint.setAnimation(0, true);
         this.world.walkPoint.active = true;
         this.world.walkPoint.visible = true;
         this.world.walkPoint.looping = true;
         this.world.walkPoint.posX = this.posX;
         this.world.walkPoint.posY = this.posY + this.getOffsetTop();
      }

   }

   // follows the owner with a delay of two recorded steps
   private void updateHistory() {
      // While fewer than two snapshots exist, the owner's state is stored in the other slot.
      // attachTo leaves the count at 1, so the first call fills slot 1 and later calls replay.
      if (this.historyCount < 2) {
         this.historyHead = (this.historyHead + 1) % 2;
         this.history[this.historyHead][0] = this.owner.posX;
         this.history[this.historyHead][1] = this.owner.posY;
         this.history[this.historyHead][2] = this.owner.layer;
         this.history[this.historyHead][3] = this.owner.tileMode;
         this.history[this.historyHead][4] = this.owner.animation % 8;
         this.history[this.historyHead][5] = !this.owner.looping ? 0 : 1;
         ++this.historyCount;
      } else {
         // Replays the oldest snapshot into this follower, then restarts its animation only if the
         // stored animation differs.
         this.posX = this.history[this.historyTail][0];
         this.posY = this.history[this.historyTail][1];
         this.layer = this.history[this.historyTail][2];
         this.tileMode = this.history[this.historyTail][3];
         this.animation = this.history[this.historyTail][4];
         this.looping = this.history[this.historyTail][5] == 1;
         this.setAnimation(this.animation, false);
         this.velX = this.owner.velX;
         this.velY = this.owner.velY;
         // When the owner stands still, the ring is not advanced, so the follower keeps replaying
         // the same snapshot and does not catch up.
         if (this.owner.velX == 0 && this.owner.velY == 0) {
            this.velX = 0;
            this.velY = 0;
         } else {
            // The slot just replayed is overwritten with the owner's current state and the tail
            // moves to the other slot. With the slots alternating 0, 1, 0, the follower shows the
            // owner's position from two moving ticks earlier.
            this.historyHead = this.historyTail;
            this.history[this.historyHead][0] = this.owner.posX;
            this.history[this.historyHead][1] = this.owner.posY;
            this.history[this.historyHead][2] = this.owner.layer;
            this.history[this.historyHead][3] = this.owner.tileMode;
            this.history[this.historyHead][4] = this.owner.animation % 8;
            this.history[this.historyHead][5] = !this.owner.looping ? 0 : 1;
            this.historyTail = (this.historyTail + 1) % 2;
         }
      }

   }

   /**
    * Fires scene events for this actor: 4 when its hitBox touches the hero, 5 when its attackBox
    * does, and 6 or 7 for the same tests against other actors, ignoring tileMode.
    */
   private void checkCollisions() {
      // int1..int3 describe this actor and must be written before runEvents, because the handlers
      // read them from world.
      if (this.overlapsHitBox(this.world.hero, true)) {
         this.world.int1 = this.kind;
         this.world.int2 = this.group;
         this.world.int3 = this.animation;
         this.world.runEvents(4);
      }

      if (this.overlapsAttackBox(this.world.hero, true)) {
         this.world.int1 = this.kind;
         this.world.int2 = this.group;
         this.world.int3 = this.animation;
         this.world.runEvents(5);
      }

      // Actor-against-actor checks need bit 8 on both sides and only cover the first visibleCount
      // entries of visibleSprites.
      if ((this.flags & 256) != 0) {
         for(int i = 0; i < this.world.visibleCount; ++i) {
            if (this.world.visibleSprites[i] != null && this.world.visibleSprites[i].active && (this.world.visibleSprites[i].flags & 256) != 0 && this.world.visibleSprites[i] != this) {
               if (this.overlapsHitBox(this.world.visibleSprites[i], true)) {
                  this.world.int1 = this.kind;
                  this.world.int2 = this.group;
                  this.world.int3 = this.animation;
                  this.world.int4 = this.world.visibleSprites[i].kind;
                  this.world.int5 = this.world.visibleSprites[i].group;
                  this.world.int6 = this.world.visibleSprites[i].animation;
                  this.world.runEvents(6);
               }

               if (this.overlapsAttackBox(this.world.visibleSprites[i], true)) {
                  this.world.int1 = this.kind;
                  this.world.int2 = this.group;
                  this.world.int3 = this.animation;
                  this.world.int4 = this.world.visibleSprites[i].kind;
                  this.world.int5 = this.world.visibleSprites[i].group;
                  this.world.int6 = this.world.visibleSprites[i].animation;
                  this.world.runEvents(7);
               }
            }
         }
      }

   }

   /**
    * Picks a random axis and a range from randomBetween(16, 24), sets bounds that far either side
    * of the current position, and starts moving at speed in a random direction. Example: posX 100,
    * range 20, horizontal gives minX 80, maxX 120 and velX ±speed.
    */
   private void initPatrol() {
      int direction;
      this.moveHorizontal = GameUtil.randomBetween(0, 1) == 0;
      int range = GameUtil.randomBetween(16, 24);
      if (this.moveHorizontal) {
         this.minX = this.posX - range;
         this.maxX = range + this.posX;
         this.minY = this.posY;
         this.maxY = this.posY;
         if (GameUtil.randomBetween(0, 1) != 0) {
            direction = -1;
         } else {
            direction = 1;
         }

         this.velX = this.speed * direction;
         this.velY = 0;
      } else {
         this.minY = this.posY - range;
         this.maxY = range + this.posY;
         this.minX = this.posX;
         this.maxX = this.posX;
         if (GameUtil.randomBetween(0, 1) != 0) {
            direction = -1;
         } else {
            direction = 1;
         }

         this.velY = this.speed * direction;
         this.velX = 0;
      }

   }

   /**
    * Chest handling while the hero touches it. A closed chest (animation 0) shows the marker, and
    * the 256 key opens it only if data has more than four entries.
    */
   private void openChest() {
      if (this.overlapsHitBox(this.world.hero, true)) {
         if (this.animation == 0) {
            this.world.hero.showWalkPoint();
         }

         if (this.data != null && this.data.length > 4 && GameScreenCanvas.isKeyJustPressed(256)) {
            GameMenus.messagePending = true;
            if (this.animation == 0) {
               // The last data entry is the lock value: nonzero needs Game.hasKey, otherwise a
               // message is shown and the item check runs. A lock value of 1 with the key shows an
               // extra message before the rewards.
               if (this.data[this.data.length - 1] != 0 && !Game.hasKey) {
                  GameMenus.showMessage(Game.graphics, "箱子是锁着的", 15);
                  MapScene.checkItemPrerequisite();
               } else {
                  short[] contents = this.data;
                  // Switching to animation 1 before paying out means the animation == 0 test stops
                  // a second opening.
                  this.setAnimation(1, false);
                  // Sets this chest's bit in the current level's flags, so initFromFlags shows it
                  // open (animation 1) when the level is built again.
                  Game.levelFlags[Game.level] |= 1 << this.historyHead;
                  StringBuffer message = new StringBuffer();
                  if (this.data[this.data.length - 1] == 1) {
                     message = message.append("施展妙手空空");
                     GameMenus.showMessage(Game.graphics, message.toString(), 15);
                  }

                  // the data holds (type, value) pairs followed by the lock marker
                  int pairCount = this.data.length - 1 >> 1;

                  // Entries before the lock value are read in pairs; e.g. length 5 gives (5 - 1)
                  // >> 1 = 2 pairs at indices 0-1 and 2-3.
                  for(int pair = 0; pair < pairCount; ++pair) {
                     String reward = "";
                     short value;
                     // Type 0 gives nothing, 1 money, 2 equipment named from equipStrings, 3
                     // an item named from itemStrings. Other types add nothing.
                     switch(this.data[pair << 1]) {
                     case 0:
                        reward = "";
                        break;
                     case 1:
                        value = this.data[(pair << 1) + 1];
                        reward = (new StringBuffer("金钱")).append(value).append(' ').toString();
                        Game.party.addGold(value);
                        break;
                     case 2:
                        value = this.data[(pair << 1) + 1];
                        reward = (new StringBuffer()).append(ItemTable.equipStrings[value][0]).append("1件 ").toString();
                        Game.party.addEquip(value, 1);
                        break;
                     case 3:
                        value = this.data[(pair << 1) + 1];
                        reward = (new StringBuffer()).append(ItemTable.itemStrings[value][0]).append("1件 ").toString();
                        Game.party.addItem(value, 1);
                     }

                     // Only types 1..3 build a reward text, and each reward gets its own info box
                     // over a redrawn background.
                     if (!reward.equals("")) {
                        MenuPainter.drawBackground(Game.graphics);
                        GameMenus.showInfo((new StringBuffer("得到：")).append(reward).toString());
                     }
                  }

                  ++Game.openedBoxes;
               }
            }
         }
      }

   }

   /**
    * Keeps the hitBox out of blocking flag tiles and slides the actor around corners. It uses the
    * velocity from the last updateState, and the slide size depends on how far the actor moved
    * since prevX/prevY.
    */
   private void resolveTileCollision() {
      // tileMode 8 turns off tile collision entirely.
      if (this.tileMode != 8) {
         int left = this.posX + this.hitBox[0];
         int right = this.posX + this.hitBox[2];
         int top = this.posY + this.hitBox[1];
         int bottom = this.posY + this.hitBox[3];
         // Converts the box edges to tile columns and rows and clamps them to the map, so a box
         // partly off the map only tests edge tiles.
         int leftCol = left / this.world.map.tileWidth;
         int topRow = top / this.world.map.tileHeight;
         int rightCol = right / this.world.map.tileWidth;
         int bottomRow = bottom / this.world.map.tileHeight;
         int minCol = GameUtil.clamp(leftCol, 0, this.world.map.mapCols - 1);
         int maxCol = GameUtil.clamp(rightCol, 0, this.world.map.mapCols - 1);
         int minRow = GameUtil.clamp(topRow, 0, this.world.map.mapRows - 1);
         int maxRow = GameUtil.clamp(bottomRow, 0, this.world.map.mapRows - 1);
         boolean found = false;

         // tiles 4..7 switch the tile mode
         for(int col = minCol; col <= maxCol; ++col) {
            for(int row = minRow; row <= maxRow; ++row) {
               byte tile = this.world.map.flagLayer.tiles[this.world.map.mapCols * row + col];
               // The first tile in the range 4..7 found column by column sets tileMode to (tile -
               // 4) * 2; e.g. tile 5 gives mode 2.
               if (tile >= 4 && tile < 8) {
                  this.tileMode = tile - 4 << 1;
                  found = true;
                  break;
               }
            }

            if (found) {
               break;
            }
         }

         // push out of blocking tiles; bits: 1 top, 2 bottom, 4 left, 8 right
         int blocked = 0;

         for(int col = minCol; col <= maxCol; ++col) {
            for(int row = minRow; row <= maxRow; ++row) {
               byte tile = this.world.map.flagLayer.tiles[this.world.map.mapCols * row + col];
               // Tile 0 always blocks, tile 9 blocks only in mode 0 and tile 8 only in mode 2, so
               // layered maps can share one flag grid.
               if (tile == 0 || this.tileMode == 0 && tile == 9 || this.tileMode == 2 && tile == 8) {
                  if (col == minCol && this.velX < 0) {
                     // A left-moving actor hitting the leftmost column is placed just right of it.
                     // With tileWidth 16, col 3 and hitBox[0] -8: posX = 4 * 16 + 8 = 72, so the
                     // left edge sits at 64.
                     this.posX = (col + 1) * this.world.map.tileWidth - this.hitBox[0];
                     blocked |= 4;
                  }

                  if (col == maxCol && this.velX > 0) {
                     // The -1 keeps the right edge one pixel inside the free tile, so the next
                     // tick's column range excludes the blocking tile.
                     this.posX = this.world.map.tileWidth * col - this.hitBox[2] - 1;
                     blocked |= 8;
                  }

                  if (row == minRow && this.velY < 0) {
                     this.posY = (row + 1) * this.world.map.tileHeight - this.hitBox[1];
                     blocked |= 1;
                  }

                  if (row == maxRow && this.velY > 0) {
                     this.posY = this.world.map.tileHeight * row - this.hitBox[3] - 1;
                     blocked |= 2;
                  }
               }
            }
         }

         // slide around corners
         if ((blocked & 4) != 0) {
            // When blocked sideways, an open corner tile (-1, or the tile of the other layer) lets
            // the actor slide toward it. The first open corner wins and ends the method.
            byte corner = this.world.map.flagLayer.tiles[this.world.map.mapCols * minRow + minCol];
            if (corner == -1 || this.tileMode == 0 && corner == 8 || this.tileMode == 2 && corner == 9) {
               // The slide is the unused part of this tick's speed: speed 8 after a 2-pixel
               // horizontal move gives a 6-pixel vertical step, clamped so it does not pass the
               // corner row.
               this.posY -= this.speed - Math.abs(this.posX - this.prevX);
               this.posY = Math.max((minRow + 1) * this.world.map.tileHeight - this.hitBox[3] - 1, this.posY);
               return;
            }

            byte otherCorner = this.world.map.flagLayer.tiles[this.world.map.mapCols * maxRow + minCol];
            if (otherCorner == -1 || this.tileMode == 0 && otherCorner == 8 || this.tileMode == 2 && otherCorner == 9) {
               this.posY += this.speed - Math.abs(this.posX - this.prevX);
               this.posY = Math.min(this.world.map.tileHeight * maxRow - this.hitBox[1] + 1, this.posY);
               return;
            }
         }

         if ((blocked & 8) != 0) {
            byte corner = this.world.map.flagLayer.tiles[this.world.map.mapCols * minRow + maxCol];
            if (corner == -1 || this.tileMode == 0 && corner == 8 || this.tileMode == 2 && corner == 9) {
               this.posY -= this.speed - Math.abs(this.posX - this.prevX);
               this.posY = Math.max((minRow + 1) * this.world.map.tileHeight - this.hitBox[3] - 1, this.posY);
               return;
            }

            byte otherCorner = this.world.map.flagLayer.tiles[this.world.map.mapCols * maxRow + maxCol];
            if (otherCorner == -1 || this.tileMode == 0 && otherCorner == 8 || this.tileMode == 2 && otherCorner == 9) {
               this.posY += this.speed - Math.abs(this.posX - this.prevX);
               this.posY = Math.min(this.world.map.tileHeight * maxRow - this.hitBox[1] + 1, this.posY);
               return;
            }
         }

         // Blocked vertically, the same rule slides the actor sideways toward the open top-left or
         // top-right corner.
         if ((blocked & 1) != 0) {
            byte corner = this.world.map.flagLayer.tiles[this.world.map.mapCols * minRow + minCol];
            if (corner == -1 || this.tileMode == 0 && corner == 8 || this.tileMode == 2 && corner == 9) {
               this.posX -= this.speed - Math.abs(this.posY - this.prevY);
               this.posX = Math.max(this.posX, (minCol + 1) * this.world.map.tileWidth - this.hitBox[2] - 1);
               return;
            }

            byte otherCorner = this.world.map.flagLayer.tiles[minRow * this.world.map.mapCols + maxCol];
            if (otherCorner == -1 || this.tileMode == 0 && otherCorner == 8 || this.tileMode == 2 && otherCorner == 9) {
               this.posX += this.speed - Math.abs(this.posY - this.prevY);
               this.posX = Math.min(this.posX, this.world.map.tileWidth * maxCol - this.hitBox[0] + 1);
               return;
            }
         }

         if ((blocked & 2) != 0) {
            byte corner = this.world.map.flagLayer.tiles[this.world.map.mapCols * maxRow + minCol];
            // Bottom blocking checks the left corner first and slides left when it is open;
            // otherwise it slides right only if the bottom-right corner is open, and stays put
            // when neither is.
            if (corner != -1 && (this.tileMode != 0 || corner != 8) && (this.tileMode != 2 || corner != 9)) {
               byte otherCorner = this.world.map.flagLayer.tiles[this.world.map.mapCols * maxRow + maxCol];
               if (otherCorner != -1 && (this.tileMode != 0 || otherCorner != 8) && (this.tileMode != 2 || otherCorner != 9)) {
                  return;
               }

               this.posX += this.speed - Math.abs(this.posY - this.prevY);
               this.posX = Math.min(this.posX, this.world.map.tileWidth * maxCol - this.hitBox[0] + 1);
               return;
            }

            this.posX -= this.speed - Math.abs(this.posY - this.prevY);
            this.posX = Math.max(this.posX, (minCol + 1) * this.world.map.tileWidth - this.hitBox[2] - 1);
         }
      }
   }

   /**
    * Out-of-range indices are ignored, and the value is cut to 16 bits.
    */
   public final void setDataValue(int index, int value) {
      if (index < this.data.length) {
         this.data[index] = (short)value;
      }

   }

   /**
    * Redraws tiles of one map layer, and map images of type 0 at that layer index and above, over
    * this actor where the tile run reaches below its feet. This produces front-to-back overlap
    * around the sprite's bounds.
    */
   public final void drawOverlappingTiles(int layerIndex, Graphics g) {
      int left = this.posX + this.getOffsetLeft();
      int right = this.posX + this.getOffsetRight();
      int top = this.posY + this.getOffsetTop();
      int bottom = this.posY + this.getOffsetBottom();
      int leftCol = left / this.world.map.tileWidth;
      int topRow = top / this.world.map.tileHeight;
      int rightCol = right / this.world.map.tileWidth;
      int bottomRow = bottom / this.world.map.tileHeight;
      int col = GameUtil.clamp(leftCol, 0, this.world.map.mapCols - 1);
      int maxCol = GameUtil.clamp(rightCol, 0, this.world.map.mapCols - 1);
      int minRow = GameUtil.clamp(topRow, 0, this.world.map.mapRows - 1);
      int maxRow = GameUtil.clamp(bottomRow, 0, this.world.map.mapRows - 1);

      while(col <= maxCol) {
         for(int row = minRow; row <= maxRow; ++row) {
            int cell = this.world.map.mapCols * row + col;
            if (cell <= this.world.map.sprites[layerIndex].frames.length - 1) {
               short tileId = this.world.map.sprites[layerIndex].frames[cell];
               // -1 marks an empty cell in the layer's frame grid; only non-empty cells are
               // redrawn.
               if (tileId != -1) {
                  // find the row where this column of tiles ends
                  boolean done = false;
                  int endRow = row;

                  // Walks down the column from this cell until an empty cell or the map bottom;
                  // endRow is the first row past the run of tiles.
                  while(!done) {
                     if (this.world.map.sprites[layerIndex].frames[cell] == -1) {
                        done = true;
                     } else {
                        ++endRow;
                        if (endRow >= this.world.map.mapRows) {
                           done = true;
                        }

                        cell += this.world.map.mapCols;
                     }
                  }

                  // Only runs whose bottom edge (tileHeight * endRow) is at or below the actor's y
                  // are drawn over it. Runs ending above the feet stay behind the actor.
                  if (this.world.map.tileHeight * endRow >= this.posY) {
                     MapLayer tileLayer = this.world.map.sprites[layerIndex];
                     int drawX = this.world.map.tileWidth * col - this.world.map.scrollX;
                     int drawY = this.world.map.tileHeight * row - this.world.map.scrollY;
                     int clipX = g.getClipX();
                     int clipY = g.getClipY();
                     int clipWidth = g.getClipWidth();
                     int clipHeight = g.getClipHeight();
                     // Bits 14 and 13 of the tile id select a flip transform, and the low 12 bits
                     // are the frame index within the tile sheet.
                     int transform = GameScreenCanvas.combineFlags((tileId & 16384) != 0, (tileId & 8192) != 0);
                     int frameId = tileId & 4095;
                     int tilesPerRow = tileLayer.image.getWidth() / tileLayer.owner.tileWidth;
                     // The sheet is tilesPerRow tiles wide; e.g. 8 per row and frame 19 gives row
                     // 2, column 3.
                     int srcRow = frameId / tilesPerRow;
                     int srcCol = frameId % tilesPerRow;
                     // Without a transform, the whole sheet is drawn shifted so the wanted tile
                     // lands at drawX/drawY, with the clip cutting away the rest.
                     int imageX = drawX - tileLayer.owner.tileWidth * srcCol;
                     int imageY = drawY - tileLayer.owner.tileHeight * srcRow;
                     if (transform == 0) {
                        g.setClip(drawX, drawY, tileLayer.owner.tileWidth, tileLayer.owner.tileHeight);
                        g.clipRect(drawX, drawY, tileLayer.owner.tileWidth, tileLayer.owner.tileHeight);
                        g.drawImage(tileLayer.image, imageX, imageY, 0);
                     } else {
                        g.drawImageRegion(tileLayer.image, tileLayer.owner.tileWidth * srcCol, srcRow * tileLayer.owner.tileHeight, tileLayer.owner.tileWidth, tileLayer.owner.tileHeight, transform, drawX, drawY, 0);
                     }

                     // Restores the clip saved before the tile was drawn, so later drawing is not
                     // limited to one tile.
                     g.setClip(clipX, clipY, clipWidth, clipHeight);
                     g.clipRect(clipX, clipY, clipWidth, clipHeight);

                     // Map images overlapping this tile cell are repainted after it, so they still
                     // cover the redrawn tile.
                     for(int spriteIndex = layerIndex; spriteIndex < this.world.map.spriteCount; ++spriteIndex) {
                        int x = this.world.map.sprites[spriteIndex].x;
                        int y = this.world.map.sprites[spriteIndex].y;
                        if (this.world.map.sprites[spriteIndex].image != null && this.world.map.sprites[spriteIndex].type == 0) {
                           int width = this.world.map.sprites[spriteIndex].image.getWidth();
                           int height = this.world.map.sprites[spriteIndex].image.getHeight();
                           if (GameScreenCanvas.rectsOverlap(this.world.map.tileWidth * col, this.world.map.tileHeight * row, this.world.map.tileWidth * col + this.world.map.tileWidth, this.world.map.tileHeight + this.world.map.tileHeight * row, x, y, width + x, height + y)) {
                              this.world.map.paintSprite(g, spriteIndex);
                           }
                        }
                     }
                  }
               }
            }
         }

         ++col;
      }

   }

   /**
    * Indices 0-3, 6 and 7 go to dedicated fields (2 and 3 through setActive and setVisible with
    * their side effects); any other index sets or clears bit index in flags.
    */
   public final void setFlag(int index, boolean value) {
      if (index == 0) {
         this.flipX = value;
      } else if (index == 1) {
         this.flipY = value;
      } else if (index == 2) {
         this.setActive(value);
      } else if (index == 3) {
         this.setVisible(value);
      } else if (index == 6) {
         this.autoDeactivate = value;
      } else if (index == 7) {
         this.screenSpace = value;
      } else if (value) {
         this.flags |= 1 << index;
      } else {
         this.flags &= ~(1 << index);
      }

   }

   /**
    * Restarts an animation and places the actor, making it active and visible directly without the
    * event that setActive may fire.
    */
   public final void restoreState(int anim, boolean force, boolean autoDeactivate, boolean looping, int x, int y) {
      this.setAnimation(anim, force);
      this.autoDeactivate = autoDeactivate;
      this.looping = looping;
      this.posX = x;
      this.posY = y;
      this.active = true;
      this.visible = true;
   }

   /**
    * Makes this actor a follower of target: it starts at the target's place and layer, with slot 0
    * holding the first snapshot and a count of 1. updateHistory fills slot 1 next.
    */
   public final void attachTo(Actor target) {
      this.owner = target;
      // A fresh ring on every call, so reattaching in updateState throws away old snapshots.
      this.history = new int[2][6];
      this.history[0][0] = target.posX;
      this.history[0][1] = target.posY;
      this.history[0][2] = target.layer;
      this.history[0][3] = target.tileMode;
      this.history[0][4] = target.animation % 8;
      this.looping = target.looping;
      this.layer = target.layer;
      this.tileMode = target.tileMode;
      this.posX = target.posX;
      this.posY = target.posY;
      this.historyHead = 0;
      this.historyCount = 1;
      this.historyTail = 0;
   }

   /**
    * Draws without camera offset, then advances the animation, so each render call is also one
    * animation tick.
    */
   public final void render(Graphics g) {
      this.renderAt(g, 0, 0);
      this.updateAnimation();
   }

   /**
    * Screen-space actors ignore the offset; others are drawn relative to it.
    */
   public final void renderAt(Graphics g, int offsetX, int offsetY) {
      int x = this.posX;
      int y = this.posY;
      if (!this.screenSpace) {
         x = this.posX - offsetX;
         y = this.posY - offsetY;
      }

      // While fadeTimer is 8 or more only the explosion shows; e.g. from 15 the explosion plays
      // frames 7 down to 0 over 16 calls, and the actor's own frame returns at 7.
      if (this.fadeTimer < 8) {
         this.animSet.drawFrame(g, x, y, this.flipX, this.flipY, this.frame);
      }

      if (this.fadeTimer >= 0) {
         explosionPrototype.animSet.drawFrame(g, x, y, false, false, this.fadeTimer / 2);
         --this.fadeTimer;
      }

   }

   /**
    * Reads one actor record in big-endian order: length, kind, animation, layer, flags, one
    * skipped byte, position, two boxes, then optional data shorts.
    */
   public final void readFrom(DataInputStream in) throws IOException {
      // The fixed fields after the length short take 28 bytes, and the rest are data shorts; e.g.
      // a length of 34 gives 3 entries. A count of 0 keeps the previous data array.
      int dataCount = (in.readShort() - 28) / 2;
      this.kind = (short)in.readUnsignedByte();
      this.animation = in.readUnsignedByte();
      this.layer = in.readByte();
      this.flags = in.readInt();
      // Low flag bits mirror setFlag indices: 1 flipX, 2 flipY, 4 active, 8 visible, 64
      // autoDeactivate, 128 screenSpace.
      this.flipX = (this.flags & 1) != 0;
      this.flipY = (this.flags & 2) != 0;
      this.active = (this.flags & 4) != 0;
      this.visible = (this.flags & 8) != 0;
      this.autoDeactivate = (this.flags & 64) != 0;
      this.screenSpace = (this.flags & 128) != 0;
      in.skipBytes(1);
      this.posX = in.readShort();
      this.posY = in.readShort();
      this.hitBox = new short[4];
      this.hitBox[0] = in.readShort();
      this.hitBox[1] = in.readShort();
      this.hitBox[2] = in.readShort();
      // The record stores x, y, width and height, and adding turns them into right and bottom
      // offsets; e.g. -8, -12, 16, 14 gives -8, -12, 8, 2.
      this.hitBox[2] += this.hitBox[0];
      this.hitBox[3] = in.readShort();
      this.hitBox[3] += this.hitBox[1];
      this.attackBox = new short[4];
      this.attackBox[0] = in.readShort();
      this.attackBox[1] = in.readShort();
      this.attackBox[2] = in.readShort();
      this.attackBox[2] += this.attackBox[0];
      this.attackBox[3] = in.readShort();
      this.attackBox[3] += this.attackBox[1];
      if (dataCount != 0) {
         this.data = new short[dataCount];

         for(int i = 0; i < dataCount; ++i) {
            this.data[i] = in.readShort();
         }
      }

   }

   /**
    * Deactivating outside battle while the scene is running runs event 11 with this actor in
    * counters A-C.
    */
   public final void setActive(boolean value) {
      // updateAnimation calls this for autoDeactivate actors, so a finished animation can raise
      // event 11 as well.
      this.active = value;
      if (!value && BattleScene.instance == null && Game.world.running) {
         this.world.int1 = this.kind;
         this.world.int2 = this.group;
         this.world.int3 = this.animation;
         this.world.runEvents(11);
      }

   }

   /**
    * Frees the sprite and drops the arrays; collision, copy and data methods on this actor
    * dereference them afterwards.
    */
   public final void release() {
      if (this.animSet != null) {
         this.animSet.release();
         this.animSet = null;
      }

      this.hitBox = null;
      this.attackBox = null;
      this.data = null;
   }

   /**
    * Restarts the animation, then jumps to frame index modulo the animation's length; e.g. index 7
    * on a 3-frame animation gives frame entry 1.
    */
   public final void setFrameChoice(int anim, int index) {
      this.setAnimation(anim, true);
      this.frameIndex = index % this.animSet.frames[this.animation].length;
      this.frame = this.animSet.frames[this.animation][this.frameIndex] & 1023;
      this.frameTick = 0;
   }

   /**
    * Repaints map image spriteIndex clipped to this actor's sprite bounds in screen coordinates
    * when the image overlaps the actor and its bottom lies below the actor's y. This puts the
    * image in front of the actor.
    */
   public final void drawBlockAt(int spriteIndex, Graphics g) {
      int left = this.posX + this.getOffsetLeft();
      int right = this.getOffsetRight() + this.posX;
      int top = this.posY + this.getOffsetTop();
      int bottom = this.posY + this.getOffsetBottom();
      int x = this.world.map.sprites[spriteIndex].x;
      int y = this.world.map.sprites[spriteIndex].y;
      int width = this.world.map.sprites[spriteIndex].image.getWidth();
      int height = this.world.map.sprites[spriteIndex].image.getHeight();
      if (GameScreenCanvas.rectsOverlap(left, top, right, bottom, x, y, width + x, y + height) && y + height > this.posY) {
         g.setClip(left - this.world.map.scrollX, top - this.world.map.scrollY, right - left, bottom - top);
         g.clipRect(left - this.world.map.scrollX, top - this.world.map.scrollY, right - left, bottom - top);
         this.world.map.paintSprite(g, spriteIndex);
         // Resets the clip to a 360 by 360 area from the origin after the repaint.
         GameScreenCanvas.saveAndClipRect(g, 0, 0, 360, 360);
      }

   }

   /**
    * Unless forced, setting the current animation again does nothing, so per-tick calls do not
    * restart it.
    */
   public final void setAnimation(int anim, boolean force) {
      if (force || this.animation != anim) {
         this.prevAnimation = this.animation;
         this.animation = anim;
         this.frameIndex = 0;
         // A negative value is stored without wrapping or updating the frame. Non-negative values
         // wrap modulo the animation count, and the frame comes from the low 10 bits of the first
         // entry.
         if (this.animation >= 0) {
            this.animation %= this.animSet.frames.length;
            this.frame = this.animSet.frames[this.animation][0] & 1023;
         }

         this.frameTick = 0;
         this.animDone = false;
      }

   }

   /**
    * Mirror of setFlag: fixed indices read their fields, and other indices test bit index in
    * flags.
    */
   public final boolean getFlag(int index) {
      boolean value = true;
      if (index == 0) {
         value = this.flipX;
      } else if (index == 1) {
         value = this.flipY;
      } else if (index == 2) {
         value = this.active;
      } else if (index == 3) {
         value = this.visible;
      } else if (index == 6) {
         value = this.autoDeactivate;
      } else if (index == 7) {
         value = this.screenSpace;
      } else if ((this.flags & 1 << index) == 0) {
         value = false;
      }

      return value;
   }

   /**
    * Returns -1 for indices past the end, so callers cannot tell that apart from a stored -1.
    */
   public final short getDataValue(int index) {
      return index >= this.data.length ? -1 : this.data[index];
   }

   /**
    * Sums the duration bits of every entry in the current animation, i.e. the ticks one full play
    * takes.
    */
   public final int getTotalDuration() {
      int total = 0;

      for(int i = 0; i < this.animSet.frames[this.animation].length; ++i) {
         total += (this.animSet.frames[this.animation][i] & 0xffff) >> 10;
      }

      return total;
   }

   /**
    * Copies state and duplicates the three box and data arrays, while animSet stays the same
    * shared object. Fields not copied keep constructor values: owner null, fadeTimer -1, and zero
    * group, speed, targets and patrol bounds.
    */
   public final Actor copy() {
      Actor result = new Actor();
      result.world = this.world;
      result.kind = this.kind;
      result.animSet = this.animSet;
      result.animation = this.animation;
      result.prevAnimation = this.prevAnimation;
      result.frameIndex = this.frameIndex;
      result.frame = this.frame;
      result.frameTick = this.frameTick;
      result.looping = this.looping;
      result.animDone = this.animDone;
      result.layer = this.layer;
      result.tileMode = this.tileMode;
      result.flags = this.flags;
      result.flipX = this.flipX;
      result.flipY = this.flipY;
      result.visible = this.visible;
      result.active = this.active;
      result.inBounds = this.inBounds;
      result.autoDeactivate = this.autoDeactivate;
      result.screenSpace = this.screenSpace;
      result.posX = this.posX;
      result.posY = this.posY;
      result.velX = this.velX;
      result.velY = this.velY;
      result.hitBox = new short[this.hitBox.length];
      System.arraycopy(this.hitBox, 0, result.hitBox, 0, this.hitBox.length);
      result.attackBox = new short[this.attackBox.length];
      System.arraycopy(this.attackBox, 0, result.attackBox, 0, this.attackBox.length);
      result.data = new short[this.data.length];
      System.arraycopy(this.data, 0, result.data, 0, this.data.length);
      return result;
   }

   /**
    * Counts a tick and moves on when frameTick reaches the entry's duration. Example entry 0x0C05:
    * frame 5 (low 10 bits) shown for 3 ticks (bits 10-15).
    */
   public final void updateAnimation() {
      ++this.frameTick;
      // the upper bits of a frame entry hold its duration
      if (this.animSet != null && this.frameIndex < this.animSet.frames[this.animation].length && this.frameTick >= (this.animSet.frames[this.animation][this.frameIndex] & 0xffff) >> 10) {
         ++this.frameIndex;
         if (this.frameIndex >= this.animSet.frames[this.animation].length) {
            this.animDone = true;
            // With bit 8 set, the end of each play raises event 9 outside battle while the scene
            // runs.
            if ((this.flags & 256) != 0 && BattleScene.instance == null && Game.world.running) {
               this.world.int1 = this.kind;
               this.world.int2 = this.group;
               this.world.int3 = this.animation;
               this.world.runEvents(9);
            }

            if (this.autoDeactivate && this.animDone) {
               this.setActive(false);
            }

            // Looping restarts at index 0; otherwise the index steps back to the last entry, which
            // then stays shown and animDone stays true.
            if (this.looping) {
               this.frameIndex = 0;
            } else {
               --this.frameIndex;
            }
         }

         this.frame = this.animSet.frames[this.animation][this.frameIndex] & 1023;
         this.frameTick = 0;
      }

   }

   /**
    * The four offset getters return the current animation's bounds from animSet, used for screen
    * culling, tile overlap and marker placement.
    */
   public final int getOffsetLeft() {
      return this.animSet.minX[this.animation];
   }

   public final int getOffsetRight() {
      return this.animSet.maxX[this.animation];
   }

   public final int getOffsetTop() {
      return this.animSet.minY[this.animation];
   }

   public final int getOffsetBottom() {
      return this.animSet.maxY[this.animation];
   }

   /**
    * Followers (owner set) act on moveState. Other actors take a velocity step, may snap to a
    * target, and recompute inBounds.
    */
   public final void updateState() {
      boolean onScreen = true;
      if (this.owner != null) {
         switch(moveState) {
         case 0:
            // In mode 0 a follower that was hidden or off-screen reattaches to its owner and
            // restarts the owner's direction animation before replaying.
            if (!this.visible || !this.inBounds) {
               this.visible = true;
               this.inBounds = true;
               this.attachTo(this.owner);
               this.setAnimation(this.owner.animation % 8, true);
            }

            this.updateHistory();
            break;
         case 1:
            this.visible = true;
            this.updateHistory();
            break;
         case 2:
            // Mode 2 stacks the follower on the owner; layer and tileMode are copied only on the
            // tick it becomes hidden.
            this.posX = this.owner.posX;
            this.posY = this.owner.posY;
            if (this.visible) {
               this.layer = this.owner.layer;
               this.tileMode = this.owner.tileMode;
               this.visible = false;
            }
         }
      } else {
         // prevX/prevY keep the position before this step; resolveTileCollision uses them to size
         // corner slides.
         this.prevX = this.posX;
         this.prevY = this.posY;
         this.posX += this.velX;
         this.posY += this.velY;
         if (this == this.world.hero) {
            // The hero's hitBox is kept inside the map; e.g. hitBox[0] -8 means posX is never
            // below 8.
            this.posX = GameUtil.clamp(this.posX, 0 - this.hitBox[0], this.world.mapPixelWidth - this.hitBox[2]);
            this.posY = GameUtil.clamp(this.posY, 0 - this.hitBox[1], this.world.mapPixelHeight - this.hitBox[3]);
         }

         // Flag 10 is a move-to-target mode: within one step of the target the axis snaps to it.
         // e.g. posX 95, target 100, velX 8 snaps to 100. Reaching both coordinates stops the
         // actor and clears the flag.
         if (this.getFlag(10)) {
            if (Math.abs(this.posX - this.targetX) <= Math.abs(this.velX)) {
               this.posX = this.targetX;
            }

            if (Math.abs(this.posY - this.targetY) <= Math.abs(this.velY)) {
               this.posY = this.targetY;
            }

            if (this.posX == this.targetX && this.posY == this.targetY) {
               this.velX = 0;
               this.velY = 0;
               this.setFlag(10, false);
            }
         }

         if (this.screenSpace) {
            // Screen-space actors test their hitBox against the screen; world actors test sprite
            // bounds against the camera rectangle. Any gap makes inBounds false.
            this.inBounds = this.posX + this.hitBox[2] < 0 || this.posX + this.hitBox[0] > this.world.screenWidth || this.posY + this.hitBox[3] < 0 || this.posY + this.hitBox[1] > this.world.screenHeight ? false : onScreen;
         } else {
            this.inBounds = this.posX + this.getOffsetRight() < this.world.cameraX || this.posX + this.getOffsetLeft() > this.world.cameraX + this.world.screenWidth || this.posY + this.getOffsetBottom() < this.world.cameraY || this.posY + this.getOffsetTop() > this.world.cameraY + this.world.screenHeight ? false : onScreen;
         }
      }

   }

   /**
    * Sets up the role from flags after readFrom. Bit 5 can combine with one of bits 11, 12 or 14,
    * tested in that order.
    */
   public final void initFromFlags() {
      if ((this.flags & 32) != 0) {
         // Bit 5 marks a party member stored at members[data[0]], with a fixed hit box from
         // (-8, -12) to (7, 2). hitBox must already hold four entries.
         this.world.members[this.data[0]] = this;
         this.speed = 8;
         this.hitBox[0] = -8;
         this.hitBox[1] = -12;
         this.hitBox[2] = 7;
         this.hitBox[3] = 2;
      }

      this.updateTileFlag();
      // Patrol enemies start patrolling at speed 2 with a 64 by 64 detection box centred on them.
      if ((this.flags & 2048) != 0) {
         this.speed = 2;
         this.slow = false;
         this.initPatrol();
         this.attackBox[0] = -32;
         this.attackBox[1] = -32;
         this.attackBox[2] = 32;
         this.attackBox[3] = 32;
      } else if ((this.flags & 4096) != 0) {
         int switchedOn;
         // Chests read their level-flag bit to start open or closed, then claim the next
         // switchCount bit for openChest.
         if ((Game.levelFlags[Game.level] & 1 << switchCount) != 0) {
            switchedOn = 1;
         } else {
            switchedOn = 0;
         }

         this.animation = switchedOn == 0 ? 0 : 1;
         this.historyHead = switchCount;
         ++switchCount;
      } else if ((this.flags & 16384) != 0) {
         // A bit-14 actor becomes the scene's marker, drawn on layer 2 and hidden again when its
         // animation ends.
         this.world.walkPoint = this;
         this.world.walkPoint.layer = 2;
         this.autoDeactivate = true;
      }

   }

   /**
    * Outside battle while the scene runs, hiding writes this actor's kind, group and animation
    * into int1..int3.
    */
   public final void setVisible(boolean value) {
      this.visible = value;
      if (!value && BattleScene.instance == null && Game.world.running) {
         this.world.int1 = this.kind;
         this.world.int2 = this.group;
         this.world.int3 = this.animation;
      }

   }

   /**
    * The hero reads movement keys each call; other actors run collision events and then the first
    * role whose flag bit matches.
    */
   public final void updateBehavior() {
      if (this == this.world.hero) {
         // Collision is resolved with the velocity from the last step before velocity is cleared
         // for this tick's input.
         this.resolveTileCollision();
         this.velX = 0;
         this.velY = 0;
         // Keys are tested up (1), down (16), left (64), right (4), and the first one down wins,
         // so there is no diagonal movement.
         if (GameScreenCanvas.isKeyJustPressed(1) || GameScreenCanvas.isKeyHeld(1)) {
            this.velX = 0;
            this.velY = -this.speed;
            this.looping = true;
            // tileMode 8 uses the walk animations 8 higher (12-15 instead of 4-7).
            if (this.tileMode == 8) {
               this.setAnimation(12, false);
            } else {
               this.setAnimation(4, false);
            }
            return;
         }

         if (GameScreenCanvas.isKeyJustPressed(16) || GameScreenCanvas.isKeyHeld(16)) {
            this.velX = 0;
            this.velY = this.speed;
            this.looping = true;
            if (this.tileMode == 8) {
               this.setAnimation(13, false);
            } else {
               this.setAnimation(5, false);
            }
            return;
         }

         if (GameScreenCanvas.isKeyJustPressed(64) || GameScreenCanvas.isKeyHeld(64)) {
            this.velY = 0;
            this.velX = -this.speed;
            this.looping = true;
            if (this.tileMode == 8) {
               this.setAnimation(14, false);
            } else {
               this.setAnimation(6, false);
            }
            return;
         }

         if (GameScreenCanvas.isKeyJustPressed(4) || GameScreenCanvas.isKeyHeld(4)) {
            this.velY = 0;
            this.velX = this.speed;
            this.looping = true;
            if (this.tileMode == 8) {
               this.setAnimation(15, false);
            } else {
               this.setAnimation(7, false);
            }
            return;
         }

         // With no key, the walk animation drops to the idle one in the same block of 8; e.g. 14
         // becomes 8 + 14 % 4 = 10 and 6 becomes 2.
         this.setAnimation((this.animation >> 3 << 3) + this.animation % 4, false);
         // Key 8 toggles mode 2, which turns off tile collision, puts the hero on layer 2 and
         // shifts members[0] to its +8 animations.
         if (GameScreenCanvas.isKeyJustPressed(8)) {
            if (MapScene.checkStepPrerequisite()) {
               if (moveState == 0) {
                  moveState = 2;
                  this.tileMode = 8;
                  this.layer = 2;
                  this.world.members[0].setAnimation(this.animation + 8, false);

                  for(int slot = 1; slot < Game.party.memberCount; ++slot) {
                  }
               } else if (this.updateTileFlag()) {
                  moveState = 0;
                  this.layer = 1;
                  this.world.members[0].setAnimation((this.animation - 8 + this.animSet.frames.length) % this.animSet.frames.length, true);
                  this.world.rebuildPartyFocus();
               }
            }
         } else if (GameScreenCanvas.isKeyJustPressed(32) && Game.hintText.length() > 0) {
            GameMenus.drawCaption(Game.graphics, Game.world.name, 32);
            this.world.showDialog(-1, Game.hintTitle, "剧情提示", (new StringBuffer("提示：")).append(Game.hintText).toString());
         }
      } else {
         this.checkCollisions();
         // When patrols are disabled, a patrol enemy falls through to the later role tests.
         if ((this.flags & 2048) != 0 && !GameMenus.patrolsDisabled) {
            // A hidden enemy stands still and reappears after MAX_WAIT_TICKS calls.
            if (!this.visible) {
               this.velX = 0;
               this.velY = 0;
               ++this.waitTimer;
               if (this.waitTimer >= MAX_WAIT_TICKS) {
                  this.visible = true;
               }
            } else {
               // While patrolling, position is clamped to the bounds so it can land exactly on
               // minX/maxX or minY/maxY, which the bounce test needs.
               if (!this.slow) {
                  this.posX = GameUtil.clamp(this.posX, this.minX, this.maxX);
                  this.posY = GameUtil.clamp(this.posY, this.minY, this.maxY);
               }

               this.resolveTileCollision();
               // Touching the hero on the same tileMode starts a battle against the group in
               // data[1], provided data has at least two entries. The enemy hides and its wait
               // count restarts.
               if (this.visible && this.overlapsHitBox(this.world.hero, false) && this.data.length >= 2) {
                  this.waitTimer = 0;
                  this.visible = false;
                  short enemyGroup = this.data[1];
                  Game.world.drawFlash(Game.graphics, 5, 0);
                  Game.tipIndex = GameUtil.randomBetween(0, Game.loadingTips.length - 1);
                  GameMenus.drawLoading(5);
                  // A result of 2 calls Game.changeMap(0, -1, -1, -1); any other result runs event
                  // 12.
                  if (2 == new BattleScene().startBattle(enemyGroup, 1, 0)) {
                     Game.changeMap(0, -1, -1, -1);
                  } else {
                     this.world.runEvents(12);
                  }

                  // The party focus is rebuilt unless the battle ended with result 2.
                  if (BattleScene.result != 2) {
                     Game.world.rebuildPartyFocus();
                  }
               } else if (this.overlapsAttackBox(this.world.hero, false)) {
                  // chase the player with an enlarged detection box
                  if (!this.slow) {
                     // On the first chasing tick the detection box grows to 3/2 size; e.g. 32
                     // becomes 48. Speed rises to 6.
                     this.slow = true;
                     this.attackBox[0] *= 3;
                     this.attackBox[1] *= 3;
                     this.attackBox[2] *= 3;
                     this.attackBox[3] *= 3;
                     this.attackBox[0] /= 2;
                     this.attackBox[1] /= 2;
                     this.attackBox[2] /= 2;
                     this.attackBox[3] /= 2;
                     this.speed = 6;
                  }

                  // The speed is split between the axes in proportion to the distances. e.g. dx
                  // 30, dy 10, speed 6 gives stepX 6 * 30 / 40 = 4, stepY 2, and velocity (-4,
                  // -2), toward the hero.
                  int dx = this.posX - this.world.hero.posX;
                  int dy = this.posY - this.world.hero.posY;
                  int absDx = Math.abs(dx);
                  int absDy = Math.abs(dy);
                  int stepX = this.speed;
                  int stepY = this.speed;
                  if (absDx != 0 || absDy != 0) {
                     stepX = this.speed * absDx / (absDx + absDy);
                     stepY = this.speed - stepX;
                  }

                  this.velX = (dx > 0 ? -1 : 1) * stepX;
                  this.velY = (dy <= 0 ? 1 : -1) * stepY;
               } else {
                  if (this.slow) {
                     this.slow = false;
                     // Losing the hero scales the box by 2/3 (48 back to 32) and starts a new
                     // patrol around the current spot at speed 2.
                     this.attackBox[0] *= 2;
                     this.attackBox[1] *= 2;
                     this.attackBox[2] *= 2;
                     this.attackBox[3] *= 2;
                     this.attackBox[0] /= 3;
                     this.attackBox[1] /= 3;
                     this.attackBox[2] /= 3;
                     this.attackBox[3] /= 3;
                     this.speed = 2;
                     this.initPatrol();
                  }

                  // Only the patrol axis reverses, and only on an exact hit of a bound.
                  if (this.moveHorizontal) {
                     if (this.posX == this.minX || this.posX == this.maxX) {
                        this.velX *= -1;
                     }
                  } else if (this.posY == this.minY || this.posY == this.maxY) {
                     this.velY *= -1;
                  }
               }
            }
         } else if ((this.flags & 131072) != 0) {
            // Pickup: while the hero touches it the marker shows, and key 256 grants data[1] as
            // gold (type 1), equipment (2) or an item (3) named in data[0].
            if (this.overlapsHitBox(this.world.hero, true)) {
               this.world.hero.showWalkPoint();
               if (!GameScreenCanvas.isKeyJustPressed(256)) {
                  return;
               }

               GameMenus.messagePending = true;
               String itemName;
               if (this.data[0] == 1) {
                  GameMenus.showMessage(Game.graphics, (new StringBuffer("获得 ")).append(this.data[1]).append(" 两银子").toString(), 15);
                  Game.party.addGold(this.data[1]);
               } else if (this.data[0] == 2) {
                  Game.party.addEquip(this.data[1], 1);
                  itemName = ItemTable.equipStrings[this.data[1]][0];
                  GameMenus.showMessage(Game.graphics, (new StringBuffer("获得 ")).append(itemName).toString(), 15);
               } else {
                  // An unknown type grants nothing and leaves the pickup active.
                  if (this.data[0] != 3) {
                     return;
                  }

                  Game.party.addItem(this.data[1], 1);
                  itemName = ItemTable.itemStrings[this.data[1]][0];
                  GameMenus.showMessage(Game.graphics, (new StringBuffer("获得 ")).append(itemName).toString(), 15);
               }

               // Set directly, so removing the pickup raises no event 11.
               this.active = false;
            }
         } else if ((this.flags & 4096) != 0) {
            this.openChest();
         } else if ((this.flags & 8192) != 0) {
            // Touching a dialog actor whose string in world.strings is non-empty queues that
            // dialog id.
            if (this.overlapsHitBox(this.world.hero, true)) {
               this.world.hero.showWalkPoint();
               if (this.data.length > 0 && this.world.strings[this.data[0]].length() > 0) {
                  MapScene.dialogID = this.data[0];
               }
            }
         } else if ((this.flags & 32768) != 0) {
            // Requires the same tileMode and puts the marker on this actor, not on the hero;
            // select marks flag 1.
            if (this.overlapsHitBox(this.world.hero, false)) {
               this.showWalkPoint();
               if (GameScreenCanvas.wasSelectPressed()) {
                  Game.markFlag(1);
               }
            }
         } else if ((this.flags & 65536) != 0) {
            // Visible only while the hero overlaps it; hiding goes through setVisible.
            this.setVisible(this.overlapsHitBox(this.world.hero, true));
         } else if ((this.flags & 524288) != 0 && this.overlapsHitBox(this.world.hero, true)) {
            // Map exit: data[0..3] hold map id, destination x, y and facing, and layer flags are
            // refreshed for the new map.
            short mapId = this.data[0];
            short destX = this.data[1];
            short destY = this.data[2];
            short destDir = this.data[3];

            Game.changeMap(mapId, destX, destY, destDir);
            Game.world.refreshLayerFlags();
         }
      }

   }

   /**
    * Derives tileMode from the flag tiles under the hitBox and reports whether it found a valid
    * one. Layer 0 always gives false and no change.
    */
   public final boolean updateTileFlag() {
      boolean changed;
      if (this.layer == 0) {
         changed = false;
      } else {
         int tile;
         if (this.world.map != null && this.world.map.flagLayer != null) {
            int left = this.posX + this.hitBox[0];
            int right = this.posX + this.hitBox[2];
            int top = this.posY + this.hitBox[1];
            int bottom = this.posY + this.hitBox[3];
            int leftCol = left / this.world.map.tileWidth;
            int topRow = top / this.world.map.tileHeight;
            int rightCol = right / this.world.map.tileWidth;
            int bottomRow = bottom / this.world.map.tileHeight;
            tile = -1;
            int col = GameUtil.clamp(leftCol, 0, this.world.map.mapCols - 1);
            int maxCol = GameUtil.clamp(rightCol, 0, this.world.map.mapCols - 1);
            int minRow = GameUtil.clamp(topRow, 0, this.world.map.mapRows - 1);
            int maxRow = GameUtil.clamp(bottomRow, 0, this.world.map.mapRows - 1);

            // Scans column by column; a tile 0 stops the scan and gives false. Otherwise the last
            // cell read, at the bottom-right, decides.
            scan:
            for(; col <= maxCol; ++col) {
               for(int row = minRow; row <= maxRow; ++row) {
                  tile = this.world.map.flagLayer.tiles[this.world.map.mapCols * row + col];
                  if (tile == 0) {
                     break scan;
                  }
               }
            }
         } else {
            // Without a map or flag layer the actor is treated as standing on tile 8, giving
            // tileMode 0.
            tile = 8;
         }

         // Tiles 8 and up map to (tile - 8) * 2, e.g. 9 gives mode 2; tiles 4..7 map to (tile - 4)
         // * 2; lower or negative values return false.
         if (tile >= 8) {
            tile -= 8;
            this.tileMode = tile * 2;
            changed = true;
         } else if (tile >= 4) {
            tile -= 4;
            this.tileMode = tile * 2;
            changed = true;
         } else {
            changed = false;
         }
      }

      return changed;
   }

   static {
      // The explosion prototype is created inactive and hidden, and only its frames are used by
      // renderAt.
      explosionPrototype = new Actor("baozha", 0, true);
      debugFlag = false;
   }
}
