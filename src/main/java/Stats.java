/**
 * Counters of events in this run of the game, by id; payCount counts completed payments.
 */
public final class Stats {
    public static final int payCount = 0;
    private static final int[] counters = new int[1];

    public static final void increase(int id, int n) {
        counters[id] += n;
    }

    public static final int get(int id) {
        return counters[id];
    }
}
