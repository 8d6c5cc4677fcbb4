/*
 * A player actor. Each update first reads input to choose a facing and a sub-state request. The
 * base update then runs, and a handler for the current state (data[3]) turns the request into
 * idle, step or move states, keeping the sprite centred on map tiles. The class also keeps the
 * inventory, keyed by id string, and levels and stats in the stats array. It synthesises an item
 * when a piece counter reaches its target. Blocking checks scan the shared GameMain object list.
 * writeState and readState handle data, stats and the optional extra array in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class PlayerSprite extends Actor {
   public static final short[][] FRAME_TABLE = new short[][]{{(short)0, (short)0, (short)2, (short)1}, new short[0], {(short)3, (short)3, (short)5, (short)4}, {(short)3, (short)3, (short)5, (short)4}};
   /**
    * Request set by handleInput. In state 0, 1 asks for state 2; in state 2, 0 returns to state 0
    * and 2 goes to state 3.
    */
   private short subState;
   public static boolean showFlash;
   public static boolean showBurst;
   public Hashtable items = new Hashtable();
   /**
    * Static, so it outlives this instance until init resets it; once set, render draws float
    * texts.
    */
   public static boolean synthesized = false;

   public PlayerSprite() {
      this.animTable = FRAME_TABLE;
      showFlash = false;
      showBurst = false;
   }

   public final void init() {
      // Allocated before super.init, and setLevel then fills the base values and grants five of
      // item 7.
      this.stats = new int[16];
      this.items.clear();
      super.init();
      this.setLevel((short)1, true);
      this.stats[6] = 4;
      this.addItem(Item.create(4), 1);
      this.addItem(Item.create(5), 1);
      this.addItem(Item.create(6), 1);
      // Piece counters are zeroed after the starting items, so synthesis starts from no pieces.
      this.stats[14] = 0;
      this.stats[15] = 0;
      synthesized = false;
   }

   public final void addCoins(int amount) {
      // Coins live in stats[5]. A negative amount subtracts, with no lower bound.
      amount = this.getCoins() + amount;
      this.stats[5] = amount;
   }

   public final int getCoins() {
      return this.stats[5];
   }

   public final Frame2 render(Graphics g, int x, int y) {
      Frame2 frame = super.render(g, x, y);
      if(synthesized) {
         this.drawFloatTexts(g, x, y);
      }

      return frame;
   }

   public final void setState(short action) {
      if(action != 7) {
         this.setInterval((short)50);
      }

      super.setState(action);
   }

   public final boolean update() {
      // Cheat mode pins stats[7] to 5000 at the start of each frame.
      if(GameMain.cheatMode) {
         this.stats[7] = 5000;
      }

      // A triggered screen freezes the player in state 3 and skips all other work this frame.
      if(this.hasTriggeredPickup()) {
         this.snapToGrid();
         this.setState((short)3);
         this.animTable = FRAME_TABLE;
         return false;
      }

      // A request runs only when requestReady is also set, and both flags are cleared so it fires
      // once.
      if(GameMain.requestState18 && GameMain.requestReady) {
         GameMain.requestReady = false;
         GameMain.requestState18 = false;
         GameMain.setState((byte)18);
      }

      if(GameMain.requestState17 && GameMain.requestReady) {
         GameMain.setState((byte)17);
         GameMain.requestReady = false;
         GameMain.requestState17 = false;
      }

      this.checkSynthesis();
      this.handleInput();
      if(super.update()) {
         // data[3] is the current state; only states 0, 2 and 3 have handlers.
         switch(this.data[3]) {
         case 0:
            this.handleIdle();
            break;
         case 2:
            this.handleAction();
            break;
         case 3:
            this.handleMove();
         }

         return true;
      } else {
         return false;
      }
   }

   public final void checkSynthesis() {
      // stats[14] counts pieces collected from items 15 to 17, and stats[15] counts pieces from
      // items 11 to 14 and 20. Setting a counter to -1 after synthesis stops it from matching
      // again.
      if(this.stats[14] == 3) {
         synthesized = true;
         this.addItem(Item.create(18), 1);
         this.stats[7] += 50;
         this.stats[14] = -1;
         // removeItem returns false for a piece that is not owned, and the rest are still removed.
         this.removeItem(15, 1);
         this.removeItem(16, 1);
         this.removeItem(17, 1);
         this.addFloatText(0, "合成正义之剑");
      }

      if(this.stats[15] == 5) {
         synthesized = true;
         this.addItem(Item.create(21), 1);
         this.stats[8] += 30;
         this.stats[15] = -1;
         this.removeItem(11, 1);
         this.removeItem(12, 1);
         this.removeItem(13, 1);
         this.removeItem(14, 1);
         this.removeItem(20, 1);
         this.addFloatText(0, "合成自然守护");
      }

   }

   /**
    * While the facing in data[15] differs from the requested direction, the frame only turns. Once
    * they match, the request moves to state 2 or 4, and the position is snapped.
    */
   public final void handleIdle() {
      if(this.data[15] != this.direction) {
         this.turn(this.direction);
      } else {
         switch(this.subState) {
         case 1:
            this.setState((short)2);
            break;
         case 3:
            this.setState((short)4);
         }

         this.snapToGrid();
      }

   }

   /**
    * After the state change, the player still steps once along data[15] on this frame.
    */
   public final void handleAction() {
      if(this.data[15] != this.direction) {
         this.turn(this.direction);
      } else {
         switch(this.subState) {
         case 0:
            this.setState((short)0);
            break;
         case 2:
            this.setState((short)3);
         }

         this.snapToGrid();
         this.moveDirection(this.data[15]);
      }

   }

   /**
    * Checks only active objects whose type lacks flag 16 and that are BattleScene or KeyActor.
    * Bounds are two corners, so their averages give centres. Direction 3 looks for larger y, 2
    * smaller y, 1 larger x and 0 smaller x, each within 4 pixels on the other axis. Example: my
    * centre (20,20), other (22,30), overlapping, facing 3 gives true.
    */
   public final boolean isEnemyAhead() {
      for(byte index = 0; index < GameMain.objectCount; ++index) {
         Sprite other;
         if((other = GameMain.objects[GameMain.activeIndices[index]]) != null && other.hasFlag(Sprite.FLAG_ACTIVE) && (GameMain.typeFlags[other.data[0]] & 16) != 16 && (other instanceof BattleScene || other instanceof KeyActor)) {
            short[] otherRect = other.getBounds();
            short[] myRect = this.getBounds();
            int otherX = (otherRect[0] + otherRect[2]) / 2;
            int myX = (myRect[0] + myRect[2]) / 2;
            int otherY = (otherRect[1] + otherRect[3]) / 2;
            int myY = (myRect[1] + myRect[3]) / 2;
            if(collides(otherRect, myRect) && otherY - myY > 0 && Math.abs(otherX - myX) < 4 && this.direction == 3) {
               return true;
            }

            if(collides(otherRect, myRect) && myY - otherY > 0 && Math.abs(otherX - myX) < 4 && this.direction == 2) {
               return true;
            }

            if(collides(otherRect, myRect) && otherX - myX > 0 && Math.abs(otherY - myY) < 4 && this.direction == 1) {
               return true;
            }

            if(collides(otherRect, myRect) && myX - otherX > 0 && Math.abs(otherY - myY) < 4 && this.direction == 0) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * True when any active ScreenState has been triggered.
    */
   public final boolean hasTriggeredPickup() {
      for(byte index = 0; index < GameMain.objectCount; ++index) {
         Sprite other;
         if((other = GameMain.objects[GameMain.activeIndices[index]]) != null && other.hasFlag(Sprite.FLAG_ACTIVE) && (GameMain.typeFlags[other.data[0]] & 16) != 16 && other instanceof ScreenState && other.triggered) {
            return true;
         }
      }

      return false;
   }

   /**
    * Only type 1209 monsters with data[6] at 20 block, and holding item 12 or 21 ignores them.
    * Facing down or right within 10 pixels pushes the player one tile further and returns false.
    * Facing up or left within 20 pixels returns true. Example: a monster centre 8 pixels below
    * while facing 3 adds one tile height to data[9].
    */
   public final boolean isNearMonster() {
      if(!this.hasItem(12) && !this.hasItem(21)) {
         for(byte index = 0; index < GameMain.objectCount; ++index) {
            Sprite other;
            if((other = GameMain.objects[GameMain.activeIndices[index]]) != null && other.hasFlag(Sprite.FLAG_ACTIVE) && (GameMain.typeFlags[other.data[0]] & 16) != 16 && other instanceof MonsterSprite && other.typeId == 1209 && other.data[6] == 20) {
               short[] otherRect = other.getBounds();
               short[] myRect = this.getBounds();
               int otherX = (otherRect[0] + otherRect[2]) / 2;
               int myX = (myRect[0] + myRect[2]) / 2;
               int otherY = (otherRect[1] + otherRect[3]) / 2;
               int myY = (myRect[1] + myRect[3]) / 2;
               if(Math.abs(myX - otherX) <= 4 && otherY - myY <= 10 && otherY - myY >= 0 && this.direction == 3) {
                  this.data[9] += GameMap.getTileHeight();
                  return false;
               }

               if(Math.abs(myX - otherX) <= 4 && myY - otherY <= 20 && myY - otherY >= 0 && this.direction == 2) {
                  return true;
               }

               if(Math.abs(myY - otherY) <= 4 && otherX - myX <= 10 && otherX - myX >= 0 && this.direction == 1) {
                  this.data[8] += GameMap.getTileWidth();
                  return false;
               }

               if(Math.abs(myY - otherY) <= 4 && myX - otherX <= 20 && myX - otherX >= 0 && this.direction == 0) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   public final boolean collides(short[] rect, short[] otherRect) {
      return GameUtil.rectsOverlap(rect, otherRect);
   }

   /**
    * The player stops once centred on the tile along the axis of travel, and otherwise keeps
    * moving. With tile width 16, moving right at x 24 gives cell 16 and centre 24, so the player
    * stops; at x 26 it moves on.
    */
   public final void handleMove() {
      this.snapToGrid();
      short x = this.data[8];
      short y = this.data[9];
      int cellX = x / GameMap.getTileWidth() * GameMap.getTileWidth();
      int cellY = y / GameMap.getTileHeight() * GameMap.getTileHeight();
      if(this.data[15] != 1 && this.data[15] != 0 || cellX + GameMap.getTileWidth() / 2 != x) {
         if(this.data[15] != 2 && this.data[15] != 3 || cellY + GameMap.getTileHeight() / 2 != y) {
            this.moveDirection(this.data[15]);
            return;
         }

         this.setState((short)0);
         return;
      }

      this.setState((short)0);
   }

   /**
    * True only at the exact centre of a tile on both axes; in state 2 a new direction is taken
    * only here.
    */
   private boolean isAligned() {
      short x = this.data[8];
      short y = this.data[9];
      int cellX = x / GameMap.getTileWidth() * GameMap.getTileWidth();
      return y / GameMap.getTileHeight() * GameMap.getTileHeight() + GameMap.getTileHeight() / 2 == y && cellX + GameMap.getTileWidth() / 2 == x;
   }

   /**
    * In states 2 and 3, the cross axis is forced to the tile centre, and the travel axis snaps
    * only when the map has an obstacle half a tile ahead. State 0 snaps both axes, and other
    * states are left alone. Example: tile height 16, y 21, moving right gives cell 16, so y
    * becomes 24.
    */
   public final void snapToGrid() {
      short x = this.data[8];
      short y = this.data[9];
      int cellX = x / GameMap.getTileWidth() * GameMap.getTileWidth();
      int cellY = y / GameMap.getTileHeight() * GameMap.getTileHeight();
      int centerX = cellX + GameMap.getTileWidth() / 2;
      int centerY = cellY + GameMap.getTileHeight() / 2;
      if(this.data[3] == 3 || this.data[3] == 2) {
         if(this.data[15] == 1) {
            if(centerY != y) {
               this.data[9] = (short)centerY;
            }

            if(centerX != x && GameMap.getObstacle(x + GameMap.getTileWidth() / 2, y) != 0) {
               this.data[8] = (short)centerX;
            }

            return;
         }

         if(this.data[15] == 0) {
            if(centerY != y) {
               this.data[9] = (short)centerY;
            }

            if(centerX != x && GameMap.getObstacle(x - GameMap.getTileWidth() / 2, y) != 0) {
               this.data[8] = (short)centerX;
            }

            return;
         }

         if(this.data[15] == 2) {
            if(centerX != x) {
               this.data[8] = (short)centerX;
            }

            if(centerY != y && GameMap.getObstacle(x, y - GameMap.getTileHeight() / 2) != 0) {
               this.data[9] = (short)centerY;
            }

            return;
         }

         if(this.data[15] == 3) {
            if(centerX != x) {
               this.data[8] = (short)centerX;
            }

            if(centerY != y && GameMap.getObstacle(x, y + GameMap.getTileHeight() / 2) != 0) {
               this.data[9] = (short)centerY;
            }

            return;
         }
      }

      if(this.data[3] == 0) {
         if(centerX != x) {
            this.data[8] = (short)centerX;
         }

         if(centerY != y) {
            this.data[9] = (short)centerY;
         }
      }

   }

   public final int levelUp() {
      short level = -1;

      // Experience in stats[2] can carry over several levels in one call. The returned value is -1
      // when no level was gained.
      while(this.stats[2] >= this.stats[3]) {
         // Example at level 1 with stats[2] 25 and stats[3] 10: 15 is left and the level becomes 2
         // with threshold 15. Then 0 is left and the level becomes 3 with threshold 20, and 3 is
         // returned.
         this.stats[2] -= this.stats[3];
         // At 99 the level stays 99, but experience is still used up and setLevel still adds its
         // bonuses.
         if((level = (short)this.stats[4]) < 99) {
            ++level;
            this.addFloatText(0, "升至" + level + "级");
         } else {
            this.addFloatText(0, "已升至最高99等级");
         }

         this.setLevel(level, false);
      }

      return level;
   }

   public final void setLevel(short level, boolean initial) {
      // The threshold grows by 5 per level: level 4 needs 3*5+10 = 25.
      short previous = (short)(level - 1);
      if(initial) {
         this.stats[7] = 8;
         this.stats[8] = 0;
         this.stats[3] = 10;
         this.stats[4] = 1;
         this.stats[13] = 1;
         this.stats[5] = 0;
         this.stats[0] = 100;
         this.addItem(Item.create(7), 5);
      } else {
         this.stats[7] += 3;
         this.stats[8] += 3;
         this.stats[3] = previous * 5 + 10;
         // stats[4] takes the new level.
         this.stats[4] = level;
         this.stats[0] += 200;
      }

   }

   /**
    * Direction keys map as mask 1 to 2, mask 2 to 3, mask 4 to 0 and mask 8 to 1. In state 0, keys
    * are checked in that order, so the last one down wins. A key that does not match the facing
    * only turns (subState 0); a matching key asks to step (subState 1). In every handled state a
    * blocking object or monster forces subState 0.
    */
   public final void handleInput() {
      switch(this.data[3]) {
      case 0:
         if(KeyInput.isKeyPressed(1) || KeyInput.isKeyHeld(1)) {
            if(this.direction != 2) {
               this.direction = 2;
               this.subState = 0;
            } else {
               this.subState = 1;
            }
         }

         if(KeyInput.isKeyPressed(2) || KeyInput.isKeyHeld(2)) {
            if(this.direction != 3) {
               this.direction = 3;
               this.subState = 0;
            } else {
               this.subState = 1;
            }
         }

         if(KeyInput.isKeyPressed(4) || KeyInput.isKeyHeld(4)) {
            if(this.direction != 0) {
               this.direction = 0;
               this.subState = 0;
            } else {
               this.subState = 1;
            }
         }

         if(KeyInput.isKeyPressed(8) || KeyInput.isKeyHeld(8)) {
            if(this.direction != 1) {
               this.direction = 1;
               this.subState = 0;
            } else {
               this.subState = 1;
            }
         }

         if(this.isEnemyAhead() || this.isNearMonster()) {
            this.subState = 0;
            return;
         }
         break;
      case 2:
         if(this.isEnemyAhead() || this.isNearMonster()) {
            this.subState = 0;
            KeyInput.resetState();
            return;
         }

         // A held key keeps the move going and changes direction only at a tile centre. With no
         // key held, subState 2 asks for state 3.
         if(KeyInput.isKeyHeld(8)) {
            if(this.direction != 1 && this.isAligned()) {
               this.direction = 1;
            }

            return;
         }

         if(KeyInput.isKeyHeld(4)) {
            if(this.direction != 0 && this.isAligned()) {
               this.direction = 0;
            }

            return;
         }

         if(KeyInput.isKeyHeld(1)) {
            if(this.direction != 2 && this.isAligned()) {
               this.direction = 2;
            }

            return;
         }

         if(KeyInput.isKeyHeld(2)) {
            if(this.direction != 3 && this.isAligned()) {
               this.direction = 3;
            }

            return;
         }

         this.subState = 2;
         return;
      case 3:
         if(this.isEnemyAhead() || this.isNearMonster()) {
            this.subState = 0;
            KeyInput.resetState();
            return;
         }

         this.subState = 2;
      case 1:
      default:
         break;
      }

   }

   public final void writeState(DataOutputStream stream) throws Exception {
      GameUtil.writeShortArray(this.data, stream);
      GameUtil.writeIntArray(this.stats, stream);
      if(this.extra != null) {
         stream.writeByte(0);
         GameUtil.writeShortArray(this.extra, stream);
      } else {
         // A -1 byte marks a missing extra array, a 0 byte a present one; readState reads one
         // marker byte in both cases.
         stream.writeByte(-1);
      }

   }

   public final void readState(DataInputStream stream) throws Exception {
      this.data = GameUtil.readShortArray(stream);
      this.stats = GameUtil.readIntArray(stream);
      // Any non-negative marker means an extra array follows.
      if(stream.readByte() >= 0) {
         this.extra = GameUtil.readShortArray(stream);
      }

   }

   /**
    * States 0 to 3 allow movement, and any other state does not.
    */
   public final boolean canMove() {
      switch(this.data[3]) {
      case 0:
      case 1:
      case 2:
      case 3:
         return true;
      default:
         return false;
      }
   }

   /**
    * Bonuses and piece counters change once per call, whatever the amount: adding three of item 15
    * raises stats[14] by one. An owned item that isSameItem matches absorbs the amount. Otherwise
    * the passed item itself is stored under its id string.
    */
   public final boolean addItem(Item item, int amount) {
      if(item.id == 14) {
         this.stats[8] += 20;
         ++this.stats[15];
      } else if(item.id == 20) {
         this.stats[8] += 50;
         ++this.stats[15];
      } else if(item.id == 19) {
         this.stats[13] += 10;
      } else if(item.id == 15) {
         ++this.stats[14];
         this.stats[7] += 20;
      } else if(item.id == 16) {
         ++this.stats[14];
         this.stats[7] += 30;
      } else if(item.id == 17) {
         ++this.stats[14];
      } else if(item.id == 11) {
         ++this.stats[15];
      } else if(item.id == 12) {
         ++this.stats[15];
      } else if(item.id == 13) {
         ++this.stats[15];
      } else if(item.id == 14) {
         ++this.stats[15];
      }

      Enumeration keys = this.items.keys();

      while(keys.hasMoreElements()) {
         Item owned;
         if(Item.isSameItem(owned = (Item)this.items.get(keys.nextElement()), item)) {
            owned.addCount(amount);
            return true;
         }
      }

      item.addCount(amount);
      this.items.put(String.valueOf(item.id), item);
      return true;
   }

   /**
    * Keys are the decimal id strings written by addItem.
    */
   public final boolean hasItem(int id) {
      Enumeration keys = this.items.keys();

      while(keys.hasMoreElements()) {
         if(Integer.parseInt((String)keys.nextElement()) == id) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns false only when the item is not owned. The count is written even when it drops to
    * zero or below, and then the entry is removed.
    */
   public final boolean removeItem(int id, int amount) {
      Item item;
      if((item = (Item)this.items.get(String.valueOf(id))) == null) {
         return false;
      } else {
         int remaining;
         if((remaining = item.count - amount) > 0) {
            item.count = (short)remaining;
         } else {
            item.count = (short)remaining;
            this.items.remove(String.valueOf(id));
         }

         return true;
      }
   }

   /**
    * Fails for an unowned item or one whose count is already zero. The entry is dropped when
    * consume leaves none.
    */
   public final boolean useItem(int id) {
      Item item;
      if((item = (Item)this.items.get(String.valueOf(id))) == null) {
         return false;
      } else if(item.count > 0) {
         item.consume();
         if(item.count <= 0) {
            this.items.remove(String.valueOf(id));
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Unowned items count as 0.
    */
   public final int getItemCount(int id) {
      Item item;
      return (item = (Item)this.items.get(String.valueOf(id))) == null?0:item.count;
   }
}
