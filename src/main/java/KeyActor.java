/*
 * A lock actor that the player opens by standing next to it, facing it and pressing a key.
 * handleInteraction runs after each successful update. It maps the lock type in stats[12] to an
 * item the player needs, consumes that item for ordinary locks, then switches to state 1 and plays
 * the open action. In state 1 the actor counts ticks and despawns once the open action has
 * finished, more than ten ticks later. render draws floating texts over the base frame.
 */
import javax.microedition.lcdui.Graphics;

public final class KeyActor extends Actor {
    public static final short[][] ACTIONS = new short[][]{{0}, {1}};
    /**
     * Ticks spent in state 1; reset to 0 when opening starts and when the actor despawns.
     */
    public short openTimer;

    public KeyActor() {
        this.animTable = ACTIONS;
    }

    public final void init() {
        this.stats = new int[14];
        super.init();
        // stats[12] holds the lock type copied from data[16]; handleInteraction rewrites it to 10
        // or 12.
        this.stats[12] = this.data[16];
        this.stats[13] = this.data[17];
    }

    public final void setState(short state) {
        // Every state but 7 resets the interval to 50 before the base handles the change.
        if (state != 7) {
            setInterval((short)50);
        }

        super.setState(state);
    }

    public final boolean update() {
        // Interaction is checked only on ticks where the base update returns true.
        if (super.update()) {
            this.handleInteraction();
            return true;
        } else {
            return false;
        }
    }

    private void handleInteraction() {
        PlayerSprite player;
        if ((player = GameMain.player) == null) {
            return;
        }

        // All must hold: bounds overlap, the player adjacent and facing it per isNear, the lock
        // idle in state 0, and input mask 16384 pressed.
        if (GameUtil.rectsOverlap(player.getBounds(), this.getBounds()) && this.isNear(this, player) && this.data[3] == 0 && KeyInput.isKeyPressed(16384)) {
            // A lastPassedIndex above 2 blocks the interaction and leaves the key state untouched.
            if (GameUtil.lastPassedIndex() > 2) {
                return;
            }

            // maps the lock type to the item that opens it
            int item;
            if ((item = this.stats[12]) == 8) {
                item = 4;
            } else if (item == 9) {
                item = 5;
            } else if (item == 10) {
                item = 6;
            } else if (item == 11) {
                item = 10;
                if (!player.hasItem(10)) {
                    this.addFloatText(0, "\u65e0\u4e07\u80fd\u94a5\u5319");
                    player.removeItem(10, 1);
                    return;
                }

                this.stats[12] = 10;
            } else if (item == 12) {
                if (!player.hasItem(23)) {
                    this.addFloatText(0, "\u6ca1\u6709\u4f10\u6728\u65a7\u54e6");
                    player.removeItem(23, 1);
                    return;
                }

                this.stats[12] = 12;
                item = 23;
            }

            // Items 10 and 23 open without being consumed; any other item must be removed from the
            // player, otherwise a message is shown and the lock stays shut.
            if (item != 23 && item != 10) {
                if (player.removeItem(item, 1)) {
                    this.openTimer = 0;
                    this.setState((short)1);
                    this.playAction(Sprite.actionOpen);
                } else {
                    this.addFloatText(0, "\u6ca1\u6709\u76f8\u5e94\u94a5\u5319\u54e6");
                }
            } else {
                this.openTimer = 0;
                this.setState((short)1);
                this.playAction(Sprite.actionOpen);
            }

            // Clears input so the same press does not trigger again.
            KeyInput.resetState();
        }

        if (this.data[3] == 1) {
            ++this.openTimer;
            if (this.openTimer > 10) {
                if (this.isActionFinished(Sprite.actionOpen)) {
                    this.despawn();
                    this.openTimer = 0;
                }

                // The open action is replayed on every tick past ten, including the despawn tick.
                this.playAction(Sprite.actionOpen);
            }
        }

    }

    public final Frame2 render(Graphics graphics, int x, int y) {
        Frame2 frame = super.render(graphics, x, y);
        this.drawFloatTexts(graphics, x, y);
        return frame;
    }

    public final boolean isNear(Sprite sprite, Sprite other) {
        short[] bounds = sprite.getBounds();
        short[] otherBounds = other.getBounds();
        // Centres use integer halving; adjacency means within 4 pixels on one axis and 0 to 20 on
        // the other, with the player's direction pointing at the sprite, e.g. 15 pixels above with
        // direction 3.
        int centerX = (bounds[0] + bounds[2]) / 2;
        int otherCenterX = (otherBounds[0] + otherBounds[2]) / 2;
        int centerY = (bounds[1] + bounds[3]) / 2;
        int otherCenterY = (otherBounds[1] + otherBounds[3]) / 2;
        // the player has to stand next to the sprite and face it
        if (other == GameMain.player) {
            if (Math.abs(otherCenterX - centerX) <= 4 && centerY - otherCenterY <= 20 && centerY - otherCenterY >= 0 && other.direction == 3) {
                return true;
            }
            if (Math.abs(otherCenterX - centerX) <= 4 && otherCenterY - centerY <= 20 && otherCenterY - centerY >= 0 && other.direction == 2) {
                return true;
            }
            if (Math.abs(otherCenterY - centerY) <= 4 && centerX - otherCenterX <= 20 && centerX - otherCenterX >= 0 && other.direction == 1) {
                return true;
            }
            if (Math.abs(otherCenterY - centerY) <= 4 && otherCenterX - centerX <= 20 && otherCenterX - centerX >= 0 && other.direction == 0) {
                return true;
            }
        }

        // Any sprite other than the player is never near.
        return false;
    }
}
