/*
 * Tracks keys as bitmasks and turns them into per-frame press events. keyState holds the keys now
 * down, and keyCodeToMask maps device key codes to those bits. Each update compares keyState with
 * prevState to get pressedState, and a second press of the same mask within five frames sets
 * heldState. While a sequence loaded by loadSequence is active, update replays it in place of real
 * input and keyCodeToMask returns 0, so device keys are ignored. resetState clears every state,
 * which callers use to cancel input.
 */
import java.util.Vector;

public final class KeyInput {
   private static int prevState;
   private static int pressedState;
   /**
    * Set only when the same mask is pressed twice within five frames, and cleared on the next
    * frame with no press.
    */
   private static int heldState;
   /**
    * The last press, kept until a matching second press or a different press replaces it.
    */
   private static int pendingState;
   private static int frameCount;
   public static int keyState;
   // Scripted key events, four values per entry: key index, event type (2 releases the key), frame countdown, repeat count.
   private static Vector sequence = new Vector();
   private static boolean sequenceActive;

   public static final void resetState() {
      prevState = 0;
      pressedState = 0;
      heldState = 0;
      pendingState = 0;
      frameCount = 0;
      keyState = 0;
   }

   /**
    * Call once per frame. Sequence entries are used from the front; when none are left, playback
    * ends and game state 8, if current, is set again.
    */
   public static final void update() {
      if(sequenceActive) {
         if(sequence.size() == 0) {
            sequenceActive = false;
            if(GameMain.gameState == 8) {
               GameMain.setState(GameMain.gameState);
            }

            return;
         }

         int countdown = Integer.parseInt((String)sequence.elementAt(2));
         int type = Integer.parseInt((String)sequence.elementAt(1));
         int repeat = Integer.parseInt((String)sequence.elementAt(3));
         int state;
         // The mask is also the state reported for this frame, so only the scripted key is seen as
         // down during playback; a release entry reports it up.
         int mask = state = keyIndexToMask(Integer.parseInt((String)sequence.elementAt(0)));
         if(type == 2) {
            state &= ~mask;
            prevState &= ~mask;
            keyState &= ~mask;
            System.out.println("TYPE_RELEASE_KEY = " + keyState);
         }

         // For entry {0,1,0,2}, this frame and the next each reset input, lower the repeat count
         // to 1 and then 0, and return. The third frame removes the entry and reports no key.
         if(countdown == 0) {
            state &= ~mask;
            if(repeat > 0) {
               resetState();
               --repeat;
               sequence.removeElementAt(3);
               sequence.insertElementAt(String.valueOf(repeat), 3);
               return;
            }

            sequence.removeElementAt(3);
            sequence.removeElementAt(2);
            sequence.removeElementAt(1);
            sequence.removeElementAt(0);
         } else if(countdown > 0) {
            countdown -= 1;
            sequence.removeElementAt(2);
            sequence.insertElementAt(String.valueOf(countdown), 2);
         }

         // Only keys that were up on the last frame count as pressed.
         pressedState = ~prevState & state;
         prevState = state;
         keyState = state;
         System.out.println("count != 0" + keyState);
      } else {
         int state = keyState;
         pressedState = ~prevState & state;
         prevState = state;
      }

      ++frameCount;
      if(pressedState != 0) {
         // frameCount restarts at each new press. Press mask 1, release, and press it again three
         // updates later: frameCount is 3, below 5, so heldState becomes 1.
         if(pendingState != 0 && frameCount < 5 && pendingState == pressedState) {
            heldState = pressedState;
            pendingState = 0;
            return;
         }

         frameCount = 0;
         heldState = 0;
         pendingState = pressedState;
      } else if(heldState != 0) {
         heldState = 0;
      }

   }

   /**
    * Gives the same bits as keyCodeToMask. An unknown index gives -1, whose mask covers every bit.
    */
   public static final int keyIndexToMask(int index) {
      switch(index) {
      case 0:
         return 16;
      case 1:
         return 32;
      case 2:
         return 1;
      case 3:
         return 64;
      case 4:
         return 4;
      case 5:
         return 16384;
      case 6:
         return 8;
      case 7:
         return 256;
      case 8:
         return 2;
      case 9:
         return 512;
      case 10:
         return 1024;
      case 11:
         return 2048;
      default:
         return -1;
      }
   }

   public static final boolean isKeyHeld(int mask) {
      if((keyState & mask) != 0) {
         return true;
      }

      return false;
   }

   public static final boolean isAnyPressed() {
      if(pressedState != 0) {
         return true;
      }

      return false;
   }

   public static final boolean isKeyPressed(int mask) {
      // A mask of 0 asks whether no key was pressed at all.
      if(mask == 0 && pressedState == 0) {
         return true;
      }

      if((pressedState & mask) != 0) {
         return true;
      }

      return false;
   }

   /**
    * Unknown codes give 0, so they add nothing to keyState. The first five masks can each come
    * from two codes.
    */
   public static final int keyCodeToMask(int keyCode) {
      if(sequenceActive) {
         return 0;
      }

      switch(keyCode) {
      case -1:
         return 32768;
      case 1:
      case 50:
         return 1;
      case 2:
      case 56:
         return 2;
      case 3:
      case 52:
         return 4;
      case 4:
      case 54:
         return 8;
      case 5:
      case 53:
         return 16384;
      case 6:
         return 4096;
      case 7:
         return 8192;
      case 35:
         return 2048;
      case 42:
         return 1024;
      case 48:
         return 16;
      case 49:
         return 32;
      case 51:
         return 64;
      case 55:
         return 256;
      case 57:
         return 512;
      default:
         return 0;
      }
   }

   /**
    * Values are appended to any queued entries, and each entry takes four of them in the order
    * update reads.
    */
   public static final void loadSequence(int[] values) {
      sequenceActive = true;

      for(int i = 0; i < values.length; ++i) {
         sequence.addElement(String.valueOf(values[i]));
      }

   }
}
