import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class ActionTimer extends Sprite {
   public int mode;
   public boolean done = false;

   public ActionTimer(int mode) {
      this.mode = mode;
   }

   public final void init() {
      super.init();
      this.setInterval((short)50);
   }

   public ActionTimer() {
   }

   /**
    * With mode 0, the timer reports finished once its animation completes. With mode 1, it
    * clears all input and stops a busy player whenever the player stands inside its rect or it is
    * marked done.
    */
   public final boolean update() {
      if(this.mode == 0 && this.isActionFinished()) {
         return false;
      }

      if(this.mode == 1) {
         Sprite player = GameMain.player;
         short[] area = this.getBounds();
         if(this.done || GameUtil.isInsideBox(player.data[8], player.data[9], area[0], area[1], area[2], area[3])) {
            if(GameMain.player.hasFlag(Sprite.FLAG_BUSY)) {
               GameMain.player.setState((short)0);
            }

            KeyInput.resetState();
         }
      }

      return true;
   }

   public final void writeState(DataOutputStream stream) {
   }

   public final void readState(DataInputStream stream) {
   }
}
