/*
 * Runs a level exit that fires once per approach. On each tick where the base actor's update
 * succeeds, it checks three things: the player's bounds overlap its own, the player stands within
 * 4 pixels of its centre line facing toward it, and the canMove latch is set. When all hold, it
 * clears the latch and looks up the current map and stats[12] in a hard-coded table of target tile
 * and level. It then hands that tile's centre pixel to GameMain.spawnEffect. The latch is set
 * again only after overlapsPlayer reports that the player has left.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Actor that sends the player to another level when the player walks into it facing it, using a
 * per-level table of exits picked by stats[12].
 */
public final class LevelScreen extends Actor {

    /**
     * Points the instance at the static slotTable instead of its own copy, so a change to
     * slotTable reaches every LevelScreen.
     */
    public LevelScreen() {
        animTable = slotTable;
    }

    /**
     * stats must be allocated with 13 slots before super.init() runs, so index 12 exists; it is
     * then filled from data[16] and picks which exit of the current level this screen leads to.
     */
    public final void init() {
        this.stats = new int[13];
        super.init();
        this.stats[12] = this.data[16];
    }

    public final void setState(short state) {
        // State 7 is the only state that skips the 50-tick timer.
        if (state != 7) {
            this.setInterval((short) 50);
        }
        // The interval is set before the parent's setState runs, so it is already in place when
        // the new state is applied.
        super.setState(state);
    }

    public final boolean update() {
        // The exit check runs only on ticks where the parent update returns true, and the parent's
        // result is passed back unchanged either way.
        if (super.update()) {
            stepAutoMove();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns early when there is no player, which also skips the latch reset at the end, so
     * canMove keeps its value until a player exists.
     */
    private void stepAutoMove() {
        Sprite player = GameMain.player;
        if (player == null){return;}
        // The && chain short-circuits, so isInFrontOf runs only for an overlapping player, and
        // canMove is tested last.
        if (GameUtil.rectsOverlap(player.getBounds(), getBounds()) && isInFrontOf(this, player) && canMove) {
            // Cleared before the table lookup, so even a map and step pair with no entry uses up
            // the trigger until the player steps off.
            canMove = false;
            int step = stats[12];
            // -1 means no exit was found; a map number outside 0 to 25, or a step without a branch
            // for that map, leaves all three at -1.
            int targetCol = -1, targetRow = -1, nextLevel = -1;
            // Each case lists one map's exits by step. For example, map 9 step 1 targets tile
            // (6,14) on level 25, and map 25 step 0 leads back to tile (6,6) on level 9.
            switch (GameMain.currentMap) {
            case 0:
                if (step == 0) {
                    targetCol = 3;
                    targetRow = 10;
                    nextLevel = 1;
                }
                break;
            case 1:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 5;
                    nextLevel = 0;
                } else if (step == 1) {
                    targetCol = 11;
                    targetRow = 13;
                    nextLevel = 2;
                }
                break;
            case 2:
                if (step == 0) {
                    targetCol = 11;
                    targetRow = 4;
                    nextLevel = 1;
                } else if (step == 1) {
                    targetCol = 1;
                    targetRow = 8;
                    nextLevel = 3;
                }
                break;
            case 3:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 4;
                    nextLevel = 2;
                } else if (step == 1) {
                    targetCol = 10;
                    targetRow = 5;
                    nextLevel = 4;
                }
                break;
            case 4:
                if (step == 0) {
                    targetCol = 11;
                    targetRow = 5;
                    nextLevel = 3;
                } else if (step == 1) {
                    targetCol = 7;
                    targetRow = 4;
                    nextLevel = 5;
                }
                break;
            case 5:
                if (step == 0) {
                    targetCol = 5;
                    targetRow = 11;
                    nextLevel = 4;
                } else if (step == 1) {
                    targetCol = 2;
                    targetRow = 4;
                    nextLevel = 6;
                }
                break;
            case 6:
                if (step == 0) {
                    targetCol = 4;
                    targetRow = 10;
                    nextLevel = 5;
                } else if (step == 1) {
                    targetCol = 1;
                    targetRow = 4;
                    nextLevel = 7;
                }
                break;
            case 7:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 6;
                    nextLevel = 6;
                } else if (step == 1) {
                    targetCol = 11;
                    targetRow = 14;
                    nextLevel = 8;
                } else if (step == 2) {
                    targetCol = 1;
                    targetRow = 14;
                    nextLevel = 8;
                }
                break;
            case 8:
                if (step == 0) {
                    targetCol = 4;
                    targetRow = 7;
                    nextLevel = 7;
                } else if (step == 1) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 9;
                } else if (step == 2) {
                    targetCol = 11;
                    targetRow = 4;
                    nextLevel = 7;
                }
                break;
            case 9:
                if (step == 0) {
                    targetCol = 11;
                    targetRow = 4;
                    nextLevel = 8;
                } else if (step == 1) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 25;
                }
                break;
            case 10:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 9;
                } else if (step == 1) {
                    targetCol = 1;
                    targetRow = 6;
                    nextLevel = 11;
                }
                break;
            case 11:
                if (step == 0) {
                    targetCol = 8;
                    targetRow = 8;
                    nextLevel = 10;
                } else if (step == 1) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 12;
                }
                break;
            case 12:
                if (step == 0) {
                    targetCol = 11;
                    targetRow = 10;
                    nextLevel = 11;
                } else if (step == 1) {
                    targetCol = 1;
                    targetRow = 8;
                    nextLevel = 13;
                }
                break;
            case 13:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 6;
                    nextLevel = 12;
                } else if (step == 1) {
                    targetCol = 11;
                    targetRow = 4;
                    nextLevel = 14;
                } else if (step == 2) {
                    targetCol = 1;
                    targetRow = 7;
                    nextLevel = 14;
                } else if (step == 3) {
                    targetCol = 11;
                    targetRow = 14;
                    nextLevel = 14;
                }
                break;
            case 14:
                if (step == 0) {
                    targetCol = 11;
                    targetRow = 4;
                    nextLevel = 13;
                } else if (step == 1) {
                    targetCol = 3;
                    targetRow = 8;
                    nextLevel = 13;
                } else if (step == 2) {
                    targetCol = 9;
                    targetRow = 12;
                    nextLevel = 13;
                } else if (step == 3) {
                    targetCol = 1;
                    targetRow = 4;
                    nextLevel = 15;
                }
                break;
            case 15:
                if (step == 0) {
                    targetCol = 5;
                    targetRow = 14;
                    nextLevel = 14;
                } else if (step == 1) {
                    targetCol = 11;
                    targetRow = 10;
                    nextLevel = 16;
                }
                break;
            case 16:
                if (step == 0) {
                    targetCol = 7;
                    targetRow = 11;
                    nextLevel = 15;
                } else if (step == 1) {
                    targetCol = 2;
                    targetRow = 4;
                    nextLevel = 17;
                }
                break;
            case 17:
                if (step == 0) {
                    targetCol = 2;
                    targetRow = 4;
                    nextLevel = 16;
                } else if (step == 1) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 18;
                }
                break;
            case 18:
                if (step == 0) {
                    targetCol = 11;
                    targetRow = 5;
                    nextLevel = 17;
                } else if (step == 1) {
                    targetCol = 7;
                    targetRow = 11;
                    nextLevel = 19;
                }
                break;
            case 19:
                if (step == 0) {
                    targetCol = 1;
                    targetRow = 14;
                    nextLevel = 18;
                } else if (step == 1) {
                    targetCol = 11;
                    targetRow = 4;
                    nextLevel = 20;
                }
                break;
            case 20:
                if (step == 0) {
                    targetCol = 9;
                    targetRow = 6;
                    nextLevel = 19;
                } else if (step == 1) {
                    targetCol = 11;
                    targetRow = 14;
                    nextLevel = 21;
                }
                break;
            case 21:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 20;
                } else if (step == 1) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 22;
                }
                break;
            case 22:
                if (step == 0) {
                    targetCol = 7;
                    targetRow = 4;
                    nextLevel = 21;
                } else if (step == 1) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 23;
                }
                break;
            case 23:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 5;
                    nextLevel = 22;
                } else if (step == 1) {
                    targetCol = 6;
                    targetRow = 14;
                    nextLevel = 24;
                }
                break;
            case 24:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 5;
                    nextLevel = 23;
                }
                break;
            case 25:
                if (step == 0) {
                    targetCol = 6;
                    targetRow = 6;
                    nextLevel = 9;
                }
                break;
            }
            // Every branch sets all three values together, so this passes exactly when a table
            // entry matched.
            if (targetCol != -1 && targetRow != -1 && nextLevel != -1) {
                // Converts the tile to its centre pixel as col * width + width / 2. With 16-pixel
                // tiles, column 3 gives 48 + 8 = 56, and the result is narrowed to short.
                GameMain.spawnEffect(nextLevel,
                        (short) (targetCol * GameMap.getTileWidth() + (GameMap.getTileWidth()>>1)),
                        (short) (targetRow * GameMap.getTileHeight()+ (GameMap.getTileHeight()>>1)),
                        3, true);
                // Input state is reset only when a transition was actually spawned.
                KeyInput.resetState();
            }
        }

        // Runs on every call, including the one that just spawned a transition, so canMove stays
        // false until the player no longer overlaps.
        if(!overlapsPlayer()) {
            canMove = true;
        }
    }

    public final Frame2 render(Graphics g, int x, int y) {
        return super.render(g, x, y);
    }

    /**
     * Tests edge overlap on both axes, using indices 0 and 2 for x and 1 and 3 for y. It reads
     * GameMain.player without a null check, so a player must exist when it is called; stepAutoMove
     * only reaches it after its own check.
     */
    public final boolean overlapsPlayer() {
        Sprite player = GameMain.player;
        short[] bounds = this.getBounds();
        short[] playerBounds = player.getBounds();
        boolean overlapX = bounds[2] > playerBounds[0] && bounds[0] < playerBounds[2];
        // The extra term requires the player's bottom edge to be less than 8 pixels below this
        // actor's bottom. With this bottom at 100, a player bottom of 107 passes (108 > 107), but
        // 108 fails.
        boolean overlapY = bounds[1] < playerBounds[3] && bounds[3] > playerBounds[1] && bounds[3] + 8 > playerBounds[3];
        return overlapX && overlapY;
    }

    // 判断 sprite1 是否在 sprite2 前方（上下左右四个方向之一）
    public final boolean isInFrontOf(Sprite sprite1, Sprite sprite2) {
        short[] bounds1 = sprite1.getBounds();
        short[] bounds2 = sprite2.getBounds();
        // Centres use integer division, so edges 10 and 25 give 17.
        int centerX1 = (bounds1[0] + bounds1[2]) / 2;
        int centerX2 = (bounds2[0] + bounds2[2]) / 2;
        int centerY1 = (bounds1[1] + bounds1[3]) / 2;
        int centerY2 = (bounds2[1] + bounds2[3]) / 2;
        short sensorPad = 4;
        // Only the player can count as in front; any other sprite2 falls through to false.
        if (sprite2 == GameMain.player) {
            // Direction 3 matches this sprite's centre lying 0 to 4 pixels greater in y than the
            // player's, with x centres within 4. For example, player centre (50,40) and this
            // centre (52,43) give dx 2 and dy 3, which passes. Direction 2 is the mirror with
            // smaller y, and 1 and 0 do the same on the x axis.
            if (Math.abs(centerX2 - centerX1) <= sensorPad && centerY1 - centerY2 <= sensorPad && centerY1 - centerY2 >= 0 && sprite2.direction == 3) {
                return true;
            } else if (Math.abs(centerX2 - centerX1) <= sensorPad && centerY2 - centerY1 <= sensorPad && centerY2 - centerY1 >= 0 && sprite2.direction == 2) {
                return true;
            } else if (Math.abs(centerY2 - centerY1) <= sensorPad && centerX1 - centerX2 <= sensorPad && centerX1 - centerX2 >= 0 && sprite2.direction == 1) {
                return true;
            } else if (Math.abs(centerY2 - centerY1) <= sensorPad && centerX2 - centerX1 <= sensorPad && centerX2 - centerX1 >= 0 && sprite2.direction == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two rows of one entry each, installed as the animation table by the constructor.
     */
    public static final short[][] slotTable = new short[][]{
            { 0 },
            { 1 },
    };

    /**
     * Starts false as a field default, so a player who begins already overlapping cannot trigger
     * the exit until they first step off and the latch is armed.
     */
    public boolean canMove;
}
