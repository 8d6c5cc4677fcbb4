/*
 * Loads and frees the graphic data of a scene and works out which links a scene adds.
 * loadAllFrames reads a resource laid out as two counts, a container offset table, the containers,
 * a frame offset table and the frames. It decodes only the wanted containers and then only the
 * frames those containers mark in a bitset, skipping the rest by offset differences.
 * precomputeSceneVisibility turns a scene's link list, minus the links of the previous scene, into
 * the ascending index array link_lookup. free_resource_data drops chosen containers and releases
 * entries of the static frames array that no remaining container still marks.
 */
import java.io.DataInputStream;

public abstract class SceneLoader {
    public static int[] link_lookup;
    public static short link_count;
    public static short sprite_count;
    public static short[][] link_relationships;
    public static Frame2[] sprite_containers;
    public static Frame[] frames;

    public static final Frame2[] loadAllFrames(String path, int[] wanted, Frame2[] containers, Frame[] frameList) {
        try {
            DataInputStream stream = GameUtil.openResourceStream(path);
            // One bit per frame index, 64 per long: frame 70 is bit 6 of used[1].
            long[] used = new long[(frameList.length >> 6) + 1];
            short containerCount = stream.readShort();
            short frameCount = stream.readShort();
            // One more offset than containers, so each size is the next offset minus this one.
            int[] containerOffsets = new int[containerCount + 1];

            for (int i = 0; i < containerOffsets.length; ++i) {
                containerOffsets[i] = stream.readInt();
            }

            // wanted is sorted in place and walked in step with the container index.
            GameUtil.sortInts(wanted);
            int next = 0;

            for (int i = 0; i < containers.length; ++i) {
                if (wanted.length > 0 && i == wanted[next]) {
                    containers[i] = Frame2.loadFromStream(stream);
                    ++next;
                    if (next >= wanted.length - 1) {
                        next = wanted.length - 1;
                    }
                } else if (i < containerCount) {
                    stream.skip(containerOffsets[i + 1] - containerOffsets[i]);
                }
            }

            int[] frameOffsets = new int[frameCount + 1];

            for (int i = 0; i < frameOffsets.length; ++i) {
                frameOffsets[i] = stream.readInt();
            }

            // Every non-null container marks its frames, including containers present before this
            // call.
            for (int i = 0; i < containers.length; ++i) {
                if (containers[i] != null) {
                    containers[i].markUsedFrames(used);
                }
            }

            // only frames referenced by a loaded container and not yet present are read
            for (int i = 0; i < frameList.length && i < frameOffsets.length - 1; ++i) {
                if ((used[i >> 6] & 1L << i % 64) != 0L && frameList[i] == null) {
                    frameList[i] = Frame.loadFromStream(stream);
                } else {
                    // Frames already present are skipped in the stream but kept in frameList.
                    stream.skip(frameOffsets[i + 1] - frameOffsets[i]);
                }
            }

            stream.close();
        } catch (Exception e) {
            // Errors are printed, and the containers loaded so far are still returned.
            e.printStackTrace();
        }

        return containers;
    }

    public static final void precomputeSceneVisibility(int scene, int previousScene) {
        // One bit per link index.
        long[] bits = new long[(link_count >> 6) + 1];

        for (int i = 0; i < bits.length; ++i) {
            bits[i] = 0L;
        }

        for (int i = link_relationships[scene].length - 1; i >= 0; --i) {
            short link;
            // -1 entries are empty slots.
            if ((link = link_relationships[scene][i]) != -1) {
                bits[link >> 6] |= 1L << link % 64;
            }
        }

        // links already used by the previous scene are left out
        if (previousScene != -1) {
            for (int i = link_relationships[previousScene].length - 1; i >= 0; --i) {
                short link;
                if ((link = link_relationships[previousScene][i]) != -1 && (bits[link >> 6] & 1L << link % 64) != 0L) {
                    bits[link >> 6] &= ~(1L << link % 64);
                }
            }
        }

        // Two passes: count the set bits to size the array, then fill it in ascending link order,
        // e.g. links {5, 2, 9} with 2 in the previous scene give [5, 9].
        int count = 0;

        for (int i = 0; i < link_count; ++i) {
            if ((bits[i >> 6] & 1L << i % 64) != 0L) {
                ++count;
            }
        }

        link_lookup = new int[count];
        int next = 0;

        for (int i = 0; i < link_count; ++i) {
            if ((bits[i >> 6] & 1L << i % 64) != 0L) {
                link_lookup[next] = i;
                ++next;
            }
        }
    }

    public static final void free_resource_data(int[] indices, Frame2[] containers, Frame[] frameList) {
        // Collects every frame of the containers being dropped.
        long[] released = new long[(frames.length >> 6) + 1];

        for (int i = 0; i < indices.length; ++i) {
            if (containers[indices[i]] != null) {
                containers[indices[i]].markUsedFrames(released);
                containers[indices[i]].release();
                containers[indices[i]] = null;
            }
        }

        // Frames any remaining container still marks are then cleared from released, so shared
        // frames survive.
        long[] stillUsed = new long[(frames.length >> 6) + 1];

        for (int i = 0; i < containers.length; ++i) {
            if (containers[i] != null) {
                containers[i].markUsedFrames(stillUsed);
            }
        }

        for (int i = 0; i < frames.length; ++i) {
            if ((stillUsed[i >> 6] & 1L << i % 64) != 0L) {
                released[i >> 6] &= ~(1L << i % 64);
            }
        }

        for (int i = 0; i < frames.length; ++i) {
            if ((released[i >> 6] & 1L << i % 64) != 0L) {
                frames[i].release();
                frames[i] = null;
            }
        }
    }
}
