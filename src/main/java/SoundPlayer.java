/*
 * Plays MIDI music and WAV effects from resources under /bin through MMAPI players. Static state
 * keeps at most one music player and one sound player, each with the file index it plays, where -1
 * means none. playMusic and playSound build a realized, prefetched player for an index, take the
 * MIME type from the file extension, and do nothing if that index is already started. stopMusic
 * and stopSound release players. stopAll pauses music but keeps it, and drops a sound. The array
 * lengths and MIME table are set in the static block.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
   public static final String[] musicFiles = new String[]{"music0.mid", "music1.mid", "music2.mid", "music3.mid", "music4.mid", "music5.mid", "music6.mid", "music7.mid", "music8.mid", "music9.mid", "music10.mid"};
   public static final int musicCount;
   public static Player musicPlayer;
   public static int musicIndex;
   public static final String[] soundFiles;
   public static final int soundCount;
   public static Player soundPlayer;
   public static int soundIndex;
   public static final String[][] mimeTypes;

   public SoundPlayer() {
      musicPlayer = null;
      musicIndex = -1;
      soundPlayer = null;
      soundIndex = -1;
   }

   /**
    * Scans the table from last to first and returns the type for the first matching suffix, or
    * null. Example: music3.mid ends with mid, giving audio/midi.
    */
   public static final String mimeTypeFor(String fileName) {
      int index = mimeTypes.length;

      while(true) {
         do {
            if(--index < 0) {
               return null;
            }
         } while(!fileName.endsWith(mimeTypes[index][0]));

         return mimeTypes[index][1];
      }
   }

   /**
    * Any exception reaches playMusic, which prints it and leaves the old player closed.
    */
   private static Player createMusicPlayer(int index) throws Exception {
      Player player;
      (player = Manager.createPlayer("".getClass().getResourceAsStream("/bin/" + musicFiles[index]), mimeTypeFor(musicFiles[index]))).realize();
      player.prefetch();
      return player;
   }

   private static Player createSoundPlayer(int index) throws Exception {
      Player player;
      (player = Manager.createPlayer("".getClass().getResourceAsStream("/bin/" + soundFiles[index]), mimeTypeFor(soundFiles[index]))).realize();
      player.prefetch();
      return player;
   }

   public static final void stopMusic() {
      if(musicPlayer != null) {
         // A started player is stopped first; any player is then closed.
         if(musicPlayer.getState() == Player.STARTED) {
            try {
               musicPlayer.stop();
               // The index is cleared only when stop succeeds; the player is still closed and
               // dropped either way.
               musicIndex = -1;
            } catch (IllegalStateException e) {
               e.printStackTrace();
            } catch (MediaException e) {
               e.printStackTrace();
            }
         }

         musicPlayer.close();
         musicPlayer = null;
      }

   }

   /**
    * Only a started player is stopped and closed; any other is just dropped.
    */
   public static final void stopSound() {
      if(soundPlayer != null) {
         if(soundPlayer.getState() == Player.STARTED) {
            try {
               soundPlayer.stop();
               soundIndex = -1;
            } catch (IllegalStateException e) {
               e.printStackTrace();
            } catch (MediaException e) {
               e.printStackTrace();
            }

            soundPlayer.close();
         }

         soundPlayer = null;
      }

   }

   public static final void playMusic(int index, int loopCount) {
      // An index outside 0 to musicCount-1 or sound turned off does nothing.
      if(0 <= index && index <= musicCount - 1) {
         if(!GameMain.soundOn) {
            return;
         }

         try {
            // The track already playing is not restarted. Any other player is stopped and closed
            // first, so only one music player exists at a time.
            if(musicPlayer != null && index == musicIndex && musicPlayer.getState() == Player.STARTED) {
               return;
            }

            if(musicPlayer != null) {
               stopMusic();
            }

            // A new player is created even for the same index when the old one is no longer
            // started. The old player is closed before it is replaced.
            musicPlayer = createMusicPlayer(index);
            musicIndex = index;
            // In MMAPI, a loop count of -1 repeats until the player is stopped.
            musicPlayer.setLoopCount(loopCount);
            musicPlayer.getControls();
            musicPlayer.start();
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

      }
   }

   public static final void playSound(int index, int loopCount) {
      if(0 <= index && index <= soundCount - 1) {
         // Unlike music, a sound still plays with sound off while a sound player exists.
         if(!GameMain.soundOn && soundPlayer == null) {
            return;
         }

         try {
            if(soundPlayer != null && index == soundIndex && soundPlayer.getState() == Player.STARTED) {
               return;
            }

            if(soundPlayer != null && index != soundIndex) {
               stopSound();
            }

            soundPlayer = createSoundPlayer(index);
            soundIndex = index;
            soundPlayer.setLoopCount(loopCount);
            soundPlayer.getControls();
            soundPlayer.start();
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }

      }
   }

   public static final void stopAll() {
      try {
         // Music is stopped but kept, so it can be restarted later. A sound that is started or
         // prefetched is stopped, closed and dropped.
         if(musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
            musicPlayer.stop();
         }

         // A prefetched sound also holds resources, so it is released even before it starts.
         if(soundPlayer != null && (soundPlayer.getState() == Player.STARTED || soundPlayer.getState() == Player.PREFETCHED)) {
            soundPlayer.stop();
            soundPlayer.close();
            soundPlayer = null;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   static {
      // Counts come from the array lengths, so adding a file name widens the valid index range.
      musicCount = musicFiles.length;
      soundFiles = new String[]{"sound1.wav", "sound2.wav", "sound3.wav"};
      soundCount = soundFiles.length;
      mimeTypes = new String[][]{{"mid", "audio/midi"}, {"amr", "audio/amr"}, {"wav", "audio/x-wav"}, {"aac", "audio/3gp"}};
   }
}
