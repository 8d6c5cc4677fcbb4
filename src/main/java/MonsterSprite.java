/*
 * A monster actor that, after a successful base update, checks whether it strikes the player. Only
 * type 1209 attacks, and only while data[6] is 23. canHit is armed while the player is outside the
 * directional hit test and is disarmed by a hit, so a player who stays in range is hit once per
 * entry. A hit takes 100 from player.stats[0], or 0 while the player holds item 13 or 21. Reaching
 * zero kills the player and sets game state 5.
 */
import javax.microedition.lcdui.Graphics;

public final class MonsterSprite extends Actor {
   public static final short[][] FRAME_TABLE = new short[][]{{(short)0}, {(short)1}, {(short)2}, {(short)3}, {(short)4}, {(short)0}, {(short)0}, {(short)0}, {(short)0}};
   private boolean canHit = false;

   public MonsterSprite() {
      this.animTable = FRAME_TABLE;
   }

   public final void init() {
      this.stats = new int[22];
      super.init();
   }

   public final void setState(short action) {
      // Action 7 keeps whatever interval it already had.
      if(action != 7) {
         this.setInterval((short)50);
      }

      super.setState(action);
   }

   public final boolean update() {
      if(super.update()) {
         this.checkAttack();
         return true;
      } else {
         return false;
      }
   }

   public final void checkAttack() {
      if(GameMain.player == null) {
         return;
      } else {
         switch(this.typeId) {
         case 1209:
            if(this.data[6] == 20) {
               return;
            }

            if(this.data[6] == 23) {
               this.attackPlayer();
            }
         default:
         }
      }
   }

   public final void attackPlayer() {
      PlayerSprite player = GameMain.player;
      if(GameUtil.isDirectionalHit(this, this.getBounds(), player.getBounds())) {
         if(this.canHit) {
            this.canHit = false;
            int damage = 100;
            if(player.hasItem(13) || player.hasItem(21)) {
               damage = 0;
            }

            player.stats[0] -= damage;
            if(player.stats[0] <= 0) {
               player.stats[0] = 0;
               player.die();
               GameMain.setState((byte)5);
            }

            return;
         }
      } else if(!this.canHit) {
         this.canHit = true;
      }

   }

   public final Frame2 render(Graphics g, int x, int y) {
      return super.render(g, x, y);
   }
}
