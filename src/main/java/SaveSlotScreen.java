import java.io.DataOutputStream;

/**
 * Scores of the save slots, kept in the MT_RMS_RMS store by GameStorage.
 */
public final class SaveSlotScreen {
    public static int[] slotScores = new int[3];
    public static int maxScore;

    public static final void writeScore(DataOutputStream stream) throws Exception {
        stream.writeInt(maxScore);
    }
}
