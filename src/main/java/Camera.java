/**
 * Holds one static view window over the map and moves it, while each Camera instance acts as a
 * trigger zone that can swap in its own clamp area. On each update an enabled zone compares its
 * bounds with the followed sprite. Entering makes it the current camera through setCamera, which
 * builds a clamp rectangle edge by edge from the zone or the global bounds, and leaving falls back
 * to the global bounds. checkClampAndMove then steers view_x/view_y toward the sprite inside that
 * clamp, unless a float started by startFloatTo is running, in which case cameraFloatToDestination
 * moves the view instead. setViewRect must run before setBoundsRect, setCamera or setLocation,
 * because it allocates the bounds_rect and view_rect arrays those methods write into.
 */
public final class Camera extends Sprite {
    private static short view_x;
    private static short view_y;
    private static short view_width;
    private static short view_height;
    /**
     * Global limits as left, top, right, bottom edges; used for a null camera and for every edge a
     * zone does not enable in its visible_flags.
     */
    private static short[] bounds_rect;
    public static short[] view_rect;
    /**
     * Rectangle the view is kept inside, replaced as a whole by setClamp; checkClampAndMove reads
     * it, so it must be set before following a target.
     */
    private static short[] clamp_rect;
    private static Sprite target_sprite;
    private static Camera current_camera;
    /**
     * Pixels moved per call on each axis in a non-snap follow; a finished float overwrites it with
     * the float speed.
     */
    public static int move_speed = 10;
    /**
     * While true, checkClampAndMove ignores the target sprite and delegates to
     * cameraFloatToDestination.
     */
    private static boolean floating;
    /**
     * Float targets are view origins, not centres; -1 while no float is running.
     */
    private static short float_target_x = -1;
    private static short float_target_y = -1;
    /**
     * View origin from the previous float step; setLocation never leaves the view negative, so the
     * -1 reset keeps the first step from counting as no progress.
     */
    private static short float_last_x = -1;
    private static short float_last_y = -1;
    private static short float_speed = 0;
    private static Sprite after_move_target;
    private boolean enabled = true;
    /**
     * Per edge in the order left, right, top, bottom: 1 takes this zone's edge in setCamera, any
     * other value keeps the global bound.
     */
    public byte[] visible_flags;
    public static short[] clip_rect = new short[4];
    public static short[] clip_rect_relaxed = new short[4];
    public static Sprite m_relative_sprite;
    public static short m_offset_left;
    public static short m_offset_top;
    public static short m_offset_right;

    public final void init() {
        // Ten slots: update uses 6 (switch raised on entering) and 7 (switch that disables the
        // zone), setCamera uses 8 and 9 as horizontal and vertical padding.
        this.stats = new int[10];
        super.init();
    }

    public final boolean update() {
        if (this.enabled) {
            // once the linked flag is set this camera zone switches itself off
            if (this.stats[7] >= 0 && GameMain.switches[this.stats[7]] > 0) {
                this.disable();
                return this.enabled;
            }

            if (target_sprite != null && this.enabled) {
                // Entering makes this zone current, re-applies the same target without snap, and
                // raises switch stats[6] unless it is negative.
                if (current_camera != this && this.overlaps(target_sprite)) {
                    setCamera(this, false);
                    setTargetSprite(target_sprite, false);
                    if (this.stats[6] > -1) {
                        GameMain.switches[this.stats[6]] = 1;
                    }
                } else if (current_camera == this && !this.overlaps(target_sprite)) {
                    setCamera(null, false);
                }
            } else {
                // With no target sprite, every enabled zone resets the clamp to the global bounds
                // on each update.
                setCamera(null, false);
            }
        }

        // Returns true here even after a reset, while the disable branch above returns false.
        return true;
    }

    public final void disable() {
        // Falls back to the global bounds whether or not this zone was the current camera.
        this.enabled = false;
        setCamera(null, false);
    }

    /**
     * Clamps the centre so the half screen stays on the map; a map no larger than the half screen
     * on an axis is centred at half its size on that axis.
     */
    public static final void centerViewOn(int x, int y) {
        if (y < UiConstants.offsetY) {
            y = UiConstants.offsetY;
        } else if (y > GameMap.getMapHeight() - UiConstants.offsetY) {
            y = GameMap.getMapHeight() - UiConstants.offsetY;
        }

        if (x < UiConstants.offsetX) {
            x = UiConstants.offsetX;
        } else if (x > GameMap.getMapWidth() - UiConstants.offsetX) {
            x = GameMap.getMapWidth() - UiConstants.offsetX;
        }

        if (GameMap.getMapWidth() <= UiConstants.offsetX) {
            x = GameMap.getMapWidth() >> 1;
        }

        if (GameMap.getMapHeight() <= UiConstants.offsetY) {
            y = GameMap.getMapHeight() >> 1;
        }

        // clip_rect spans two screens around the clamped centre, from half a screen before it to
        // one and a half after: with screenWidth 240 and x 300 that is 180 to 660.
        // clip_rect_relaxed instead pads the current view rect by two tiles on each side.
        short[] rect = getViewRect();
        clip_rect[0] = (short)(x - (UiConstants.screenWidth >> 1));
        clip_rect[1] = (short)(y - (UiConstants.screenHeight >> 1));
        clip_rect[2] = (short)(x + (UiConstants.screenWidth >> 1) * 3);
        clip_rect[3] = (short)(y + (UiConstants.screenHeight >> 1) * 3);
        clip_rect_relaxed[0] = (short)(rect[0] - (GameMap.getTileWidth() << 1));
        clip_rect_relaxed[1] = (short)(rect[1] - (GameMap.getTileHeight() << 1));
        clip_rect_relaxed[2] = (short)(rect[2] + (GameMap.getTileWidth() << 1));
        clip_rect_relaxed[3] = (short)(rect[3] + (GameMap.getTileHeight() << 1));
    }

    public static final void setViewRect(short x, short y, short width, short height) {
        view_x = x;
        view_y = y;
        view_width = width;
        view_height = height;
        // Fresh arrays are made, so callers that kept the array from getViewRect still see the old
        // one; the bounds restart at zero and no zone is current.
        view_rect = new short[]{view_x, view_y, (short)(view_x + view_width), (short)(view_y + view_height)};
        bounds_rect = new short[]{0, 0, 0, 0};
        current_camera = null;
    }

    public static final void setBoundsRect(int x, int y, int width, int height) {
        // Stores edges, not size: x 10 with width 100 gives right 110. The clamp only changes on
        // the next setCamera, which copies these values.
        bounds_rect[0] = (short)x;
        bounds_rect[1] = (short)y;
        bounds_rect[2] = (short)(x + width);
        bounds_rect[3] = (short)(y + height);
    }

    public static final void setCamera(Camera camera, boolean snap) {
        current_camera = camera;
        short[] rect;
        byte[] flags;
        if (current_camera == null) {
            rect = bounds_rect;
            flags = new byte[]{1, 1, 1, 1};
        } else {
            rect = current_camera.getBounds();
            flags = current_camera.visible_flags;
        }

        short left;
        if (flags[0] == 1) {
            left = rect[0];
        } else {
            left = bounds_rect[0];
        }

        short top;
        if (flags[2] == 1) {
            top = rect[1];
        } else {
            top = bounds_rect[1];
        }

        short right;
        if (flags[1] == 1) {
            right = rect[2];
        } else {
            right = bounds_rect[2];
        }

        short bottom;
        if (flags[3] == 1) {
            bottom = rect[3];
        } else {
            bottom = bounds_rect[3];
        }

        // stats[8] and stats[9] widen the zone on both sides: a 100 wide area with stats[8]=8 gives a
        // 116 wide clamp.
        if (current_camera != null) {
            left = (short)(left - current_camera.stats[8]);
            top = (short)(top - current_camera.stats[9]);
            right = (short)(right + current_camera.stats[8]);
            bottom = (short)(bottom + current_camera.stats[9]);
        }

        // A new array each time, so the previous clamp is left untouched; with snap the view jumps
        // at once.
        setClamp(new short[]{left, top, right, bottom}, snap);
    }

    public static final void startFloatTo(Sprite target, short x, short y, short speed) {
        floating = true;
        after_move_target = target;
        // Stored as view origins: a centre of 400,300 with UiConstants offsets of 120 and 160
        // gives 280,140.
        float_target_x = (short)(x - UiConstants.offsetX);
        float_target_y = (short)(y - UiConstants.offsetY);
        float_last_x = -1;
        float_last_y = -1;
        float_speed = speed;
    }

    public static final boolean cameraFloatToDestination() {
        if (!floating) {
            return true;
        }

        // Each call ends one way: stalled, within one step (then placed exactly on the target), or
        // one float_speed step along the angle.
        boolean arrived = false;
        int x = view_x;
        int y = view_y;
        if (x == float_last_x && y == float_last_y) {
            // no progress since the last step
            arrived = true;
        } else if (GameUtil.approxMagnitude(float_target_x - x, float_target_y - y) < float_speed) {
            arrived = true;
            x = float_target_x;
            y = float_target_y;
        } else {
            float_last_x = (short)x;
            float_last_y = (short)y;
            // The y difference is negated for the angle and the sine negated back, so the step
            // points down the screen when the target is below.
            int angle = GameUtil.atan2Angle(float_target_x - x, -(float_target_y - y));
            int stepX = GameUtil.cosScaled(float_speed, angle);
            int stepY = -GameUtil.sinScaled(float_speed, angle);
            x += stepX;
            y += stepY;
        }

        setLocation((short)x, (short)y);
        // Arrival hands control back to the follow logic: the float speed becomes move_speed for
        // later steps and the targets return to -1.
        if (arrived) {
            Sprite.cameraBusy = false;
            float_target_x = -1;
            float_target_y = -1;
            move_speed = float_speed;
            float_speed = 0;
            after_move_target = null;
            floating = false;
        }

        return arrived;
    }

    public static final boolean checkClampAndMove(boolean snap) {
        // Follows the target only while no float runs; otherwise the float's result is returned.
        if (target_sprite != null && !floating) {
            int x;
            int targetX = x = view_x;
            int y;
            int targetY = y = view_y;
            short spriteX = 0;
            short spriteY = 0;
            if (target_sprite != null) {
                spriteX = target_sprite.data[8];
                spriteY = target_sprite.data[9];
            }

            if (target_sprite != null) {
                // Each handled value of data[15] centres the sprite; view_width / 10 * 5 differs
                // from view_width >> 1 only by rounding, e.g. 238 gives 115 against 119. Any other
                // value keeps the current origin as the target.
                switch (target_sprite.data[15]) {
                    case 0:
                        targetX = spriteX - view_width / 10 * 5;
                        targetY = spriteY - (view_height >> 1);
                        break;
                    case 1:
                        targetX = spriteX - view_width / 10 * 5;
                        targetY = spriteY - (view_height >> 1);
                        break;
                    case 2:
                        targetY = spriteY - view_height / 10 * 5;
                        targetX = spriteX - (view_width >> 1);
                        break;
                    case 3:
                        targetY = spriteY - view_height / 10 * 5;
                        targetX = spriteX - (view_width >> 1);
                        break;
                    default:
                        break;
                }
            }

            short clampX = clamp_rect[0];
            short clampY = clamp_rect[1];
            int clampWidth = clamp_rect[2] - clamp_rect[0];
            int clampHeight = clamp_rect[3] - clamp_rect[1];
            // A clamp no wider than the view centres the view on it; otherwise the view is pushed
            // inside. Example: clamp 0..1000, view 240, target 900 becomes 760.
            if (clampWidth <= view_width) {
                targetX = clampX + (clampWidth >> 1) - (view_width >> 1);
            } else if (targetX < clampX) {
                targetX = clampX;
            } else if (targetX + view_width > clampX + clampWidth) {
                targetX = clampX + clampWidth - view_width;
            }

            // the top edge keeps a 20 pixel margin
            if (clampHeight <= view_height) {
                targetY = clampY + (clampHeight >> 1) - (view_height >> 1);
            } else if (targetY < clampY + 20) {
                targetY = clampY + 20;
            } else if (targetY + view_height > clampY + clampHeight) {
                targetY = clampY + clampHeight - view_height;
            }

            // Moves at most move_speed per call on each axis, using the same speed for y, and
            // stops exactly on the target.
            if (!snap) {
                if (x > targetX) {
                    if ((x -= move_speed) < targetX) {
                        x = targetX;
                    }
                } else if (x < targetX && (x += move_speed) > targetX) {
                    x = targetX;
                }

                if (y > targetY) {
                    if ((y -= move_speed) < targetY) {
                        y = targetY;
                    }
                } else if (y < targetY && (y += move_speed) > targetY) {
                    y = targetY;
                }
            } else {
                x = targetX;
                y = targetY;
            }

            setLocation((short)x, (short)y);
            // Compares the computed position before setLocation's clamp to zero, so a negative
            // target still counts as reached.
            if (x == targetX && y == targetY) {
                return true;
            }
            return false;
        }

        return cameraFloatToDestination();
    }

    public static final void setLocation(short x, short y) {
        view_x = x;
        view_y = y;
        // Only negatives are clamped; the far edges rely on the callers' clamping.
        if (view_x < 0) {
            view_x = 0;
        }

        if (view_y < 0) {
            view_y = 0;
        }

        // Writes into the existing array, so references from getViewRect stay current.
        view_rect[0] = view_x;
        view_rect[1] = view_y;
        view_rect[2] = (short)(view_x + view_width);
        view_rect[3] = (short)(view_y + view_height);
    }

    public static final int getViewX() {
        return view_x;
    }

    public static final int getViewY() {
        return view_y;
    }

    public static final short[] getViewRect() {
        // The live array, not a copy.
        return view_rect;
    }

    public static final boolean setTargetSprite(Sprite target, boolean snap) {
        if (target != target_sprite) {
            target_sprite = target;
        }

        // Without snap the next checkClampAndMove heads for the new target; the return only
        // reports whether a snap happened.
        if (snap) {
            checkClampAndMove(true);
            return true;
        }
        return false;
    }

    private static boolean setClamp(short[] rect, boolean snap) {
        clamp_rect = rect;
        // Same contract as setTargetSprite: true only when the view was snapped now.
        if (snap) {
            checkClampAndMove(true);
            return true;
        }
        return false;
    }
}
