/*
 * Implements a pickup placed on the map whose kind is held in stats[12], copied from data[18].
 * Each update checks whether the player's bounds overlap its own. On the first real overlap, it
 * applies the matching bonus to the player's stats or adds an item, then marks itself triggered.
 * While triggered it stops normal updating and waits for key 16384, then sets a PlayerSprite flag
 * and despawns. drawTreasureHighlights draws a panel for every triggered pickup.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenState extends Actor {
    public static int itemIndex = 0;

    static {
        // Pickup messages indexed by item id
        String[] itemNames = new String[]{"获得生命之水，生命+100", "获得神秘之水，生命+500", "获得神圣护符，防御+2", "获得神圣光辉，攻击+2", "获得蓝色符文钥匙+1",
            "获得紫色符文钥匙+1", "获得金色符文钥匙+1", "获得蓝色妖姬+1", "获得能力探测器+1", "获得星座之翼+1", "获得万能药死+1", "获得水星徽章+1", "获得风之守护+1",
            "获得火焰纹章+1", "获得大地守护+1", "获得海鸣剑+1", "获得裁决之刃+1", "获得星座之剑+1", "获得正义之剑+1", "获得勇敢之心+1", "获得战神铠甲+1", "获得自然的守护+1",
            "获得星座轮回+1", "获得伐木斧+1", "获得神秘之水，生命+1000", "获得神秘之水，敏捷+2", "获得神秘之水，敏捷+3", "获得神秘之水，敏捷+5", "获得神秘之水，攻击+10",
            "获得神秘之水，防御+10", "获得神秘之水，攻击+5"};
    }

    public ScreenState() {
        this.triggered = false;
    }
    /**
     * stats is allocated before super.init, and slot 12 is filled after it, so anything the
     * base setup writes to slot 12 is replaced by data[18].
     */
    public final void init() {
        this.stats = new int[13];
        super.init();
        this.stats[12] = this.data[18];
    }

    /**
     * Any state other than 7 forces animation 50 before the base class runs. State 7 leaves the
     * animation to Actor, which sets 0.
     */
    public final void setState(final short state) {
        if (state != 7) {
            this.setInterval((short)50);
        }
        super.setState(state);
    }

    public final boolean update() {
        if (this.triggered) {
            // Ids 4, 5 and 6 store the id in itemIndex and set showBurst. Every other id sets
            // showFlash instead.
            if (KeyInput.isKeyPressed(16384)) {
                if (this.stats[12] != 4 && this.stats[12] != 5 && this.stats[12] != 6) {
                    PlayerSprite.showFlash = true;
                }
                else {
                    itemIndex = this.stats[12];
                    PlayerSprite.showBurst = true;
                }
                this.triggered = false;
                this.despawn();
                this.setFlag(Sprite.FLAG_ACTIVE);
            }
            // While triggered, the base update is skipped, so the pickup stays frozen until the
            // key press.
            return false;
        }
        super.update();
        final PlayerSprite player;
        if ((player = GameMain.player) == null) {
            return false;
        }
        // Two checks must both pass: a bounding-rectangle overlap, and the stricter test that each
        // centre lies inside the other's bounds.
        if (!GameUtil.rectsOverlap(player.getBounds(), this.getBounds()) || !this.isMutuallyOverlapping(this, player)) {
            return false;
        }
        final int id;
        // An id of -1 disables the pickup, so it never applies a bonus or becomes triggered.
        if ((id = this.stats[12]) == -1) {
            return false;
        }
        // Any id outside 0–30 matches no case. It applies nothing but still marks the pickup
        // triggered.
        switch (id) {
            case 0: {
                player.stats[0] += 100;
                break;
            }
            case 1: {
                player.stats[0] += 500;
                break;
            }
            case 2: {
                player.stats[8] += 2;
                break;
            }
            case 3: {
                player.stats[7] += 2;
                break;
            }
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23: {
                player.addItem(Item.create(this.stats[12]), 1);
                break;
            }
            case 24: {
                player.stats[0] += 1000;
                break;
            }
            case 25: {
                player.stats[13] += 2;
                break;
            }
            case 26: {
                player.stats[13] += 3;
                break;
            }
            case 27: {
                player.stats[13] += 5;
                break;
            }
            case 28: {
                player.stats[7] += 10;
                break;
            }
            case 29: {
                player.stats[8] += 10;
                break;
            }
            case 30: {
                player.stats[7] += 5;
                break;
            }
        }
        // Setting this after the bonus means the bonus is applied once per pickup. From the next
        // update on, only the key-wait branch runs.
        this.triggered = true;
        return false;
    }

    public final Frame2 render(final Graphics graphics, final int x, final int y) {
        return super.render(graphics, x, y);
    }

    /**
     * Draws a panel only for visible, triggered pickups whose type lacks flag bit 0x10 and whose
     * id is 0–30. Every qualifying sprite uses the same layout rectangle, so the last one in draw
     * order ends up on top.
     */
    public static final void drawTreasureHighlights(final Graphics graphics) {
        Sprite sprite = null;
        for (byte b = 0; b < GameMain.objectCount; ++b) {
            if ((sprite = GameMain.objects[GameMain.activeIndices[b]]) != null && sprite.hasFlag(Sprite.FLAG_VISIBLE) && (GameMain.typeFlags[sprite.data[0]] & 0x10) != 0x10 && sprite instanceof ScreenState && sprite.triggered && sprite.stats[12] >= 0 && sprite.stats[12] <= 30) {
                UiLayout.loadLayoutRect(6, 1);
                graphics.setColor(10408029);
                graphics.fillRect(UiLayout.layoutRect[0] + GameMain.screenOffsetX, UiLayout.layoutRect[1] + GameMain.screenOffsetY, UiLayout.layoutRect[2], UiLayout.layoutRect[3]);
                UiLayout.drawSpriteAt(graphics, (short)0, (short)sprite.stats[12], (short)6, (short)1);
                UiLayout.drawSpriteAtSlot(graphics, (short)1, (short)6, (short)3);
            }
        }
    }

    /**
     * Bounds are read as {left, top, right, bottom}, and the comparisons are strict, so a centre
     * lying on an edge does not count. For example, A=(0,0,10,10) has centre (5,5), which is
     * inside B=(4,4,20,20). B's centre is (12,12), which is not inside A, so the result is false.
     */
    public final boolean isMutuallyOverlapping(final Sprite sprite, final Sprite sprite2) {
        final short[] bounds1 = sprite.getBounds();
        final short[] bounds2 = sprite2.getBounds();
        final int centerX1 = (bounds1[0] + bounds1[2]) / 2;
        final int centerY1 = (bounds1[1] + bounds1[3]) / 2;
        final int inside1 = (centerX1 > bounds2[0] && centerX1 < bounds2[2] && centerY1 > bounds2[1] && centerY1 < bounds2[3]) ? 1 : 0;
        final int centerX2 = (bounds2[0] + bounds2[2]) / 2;
        final int centerY2 = (bounds2[1] + bounds2[3]) / 2;
        final int inside2 = (centerX2 > bounds1[0] && centerX2 < bounds1[2] && centerY2 > bounds1[1] && centerY2 < bounds1[3]) ? 1 : 0;
        // Each centre must lie inside the other's bounds
        return inside1 != 0 && inside2 != 0;
    }
}
