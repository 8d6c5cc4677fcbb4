/**
 * Shared base for moving characters: update ticks a cooldown on frames where the base update
 * returns false, and movement goes through moveDirection. That method clears the character's own
 * map value at slot 2, tries the move on the static Sprite.tempX/tempY scratch position, and
 * writes the value back wherever the character ends up. moveTowardsDirection steps the scratch
 * position in direction 0 left, 1 right, 2 up or 3 down. isFrontClear then probes for an obstacle
 * 5 pixels ahead of the facing in data[15].
 */
public abstract class CharacterBase extends Sprite {
    public static byte hitFlag;
    public byte cooldown = 0;

    public boolean update() {
        boolean result;
        // States 2 and 3 in data[3] then report true; any other state returns the base result.
        if (!(result = super.update())) {
            if (this.cooldown > 0) {
                --this.cooldown;
            }

            switch (this.data[3]) {
                case 2:
                    return true;
                case 3:
                    return true;
                default:
                    break;
            }
        }
        return result;
    }

    public final void refresh() {
        super.refresh();
    }

    public final void onHit(short x, short y, short power, boolean heavy) {
        playAction(Sprite.actionHurt);
        setState((short) 3);
        // A heavy hit adds knockback over the hurt action and sets the hitFlag shared by all
        // characters.
        if (heavy) {
            playAction(Sprite.actionKnockback);
            hitFlag = 1;
        }
    }

    public final boolean moveDirection(int direction) {
        short x = Sprite.tempX = this.data[8];
        short y = Sprite.tempY = this.data[9];
        // the own cell is cleared while moving and its value written back at the resulting spot
        int cell = GameMap.getCell(2, x, y);
        GameMap.setCell((byte) 2, x, y, GameMain.emptyCellValue);
        boolean moved;
        // On failure the scratch position is reset to the current one, so the map value is
        // restored where it was.
        if (!(moved = moveTowardsDirection(direction))) {
            Sprite.tempX = this.data[8];
            Sprite.tempY = this.data[9];
        } else {
            setPosition(Sprite.tempX, Sprite.tempY);
        }

        GameMap.setCell((byte) 2, Sprite.tempX, Sprite.tempY, (byte) cell);
        return moved;
    }

    public final boolean moveTowardsDirection(int direction, int step) {
        Sprite.tempX = this.data[8];
        Sprite.tempY = this.data[9];
        // Standing on an obstacle blocks every move.
        if (GameMap.getObstacle(Sprite.tempX, Sprite.tempY) != 0) {
            return false;
        } else {
            switch (direction) {
                case 0:
                    // Left and up stop at step rather than 0: x 3 with step 4 becomes 4, which is
                    // a move right. Right and down simply stay put within step of the far edge.
                    if (Sprite.tempX > step) {
                        Sprite.tempX = (short)(Sprite.tempX - step);
                    } else if (Sprite.tempX <= step) {
                        Sprite.tempX = (short)step;
                    }
                    break;
                case 1:
                    if (Sprite.tempX < GameMap.getMapWidth() - step) {
                        Sprite.tempX = (short)(Sprite.tempX + step);
                    }
                    break;
                case 2:
                    if (Sprite.tempY > step) {
                        Sprite.tempY = (short)(Sprite.tempY - step);
                    } else if (Sprite.tempY <= step) {
                        Sprite.tempY = (short)step;
                    }
                    break;
                case 3:
                    if (Sprite.tempY < GameMap.getMapHeight() - step) {
                        Sprite.tempY = (short)(Sprite.tempY + step);
                    }
                    break;
                default:
                    break;
            }

            // data[4] of 100 skips the obstacle probe ahead.
            return this.data[4] != 100 ? isFrontClear() : true;
        }
    }

    public final boolean isFrontClear() {
        int offsetX = 0;
        int offsetY = 0;
        if (this.data[15] == 0) {
            offsetX = offsetX - 5;
        } else if (this.data[15] == 1) {
            offsetX += 5;
        } else if (this.data[15] == 2) {
            offsetY -= 5;
        } else if (this.data[15] == 3) {
            offsetY += 5;
        }

        return GameMap.getObstacle(Sprite.tempX + offsetX, Sprite.tempY + offsetY) == 0;
    }

    public final boolean moveTowardsDirection(int direction) {
        // The step length comes from stats[6].
        return this.moveTowardsDirection(direction, this.stats[6]);
    }
}
