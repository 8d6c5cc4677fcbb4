/*
 * Shows a panel of up to five distinct battle units taken from the active scene objects, with
 * their stats, ability icons and an estimated damage total, and lets the player pick one of them.
 * All state sits in static fields shared by every instance. setupParty fills members, count and
 * the two images, handleInput moves selected with keys or touch tabs, and render draws from those
 * fields. setupParty must run before render, and release drops the references and clears
 * GameMain.partyPanel. drawStats multiplies the hits the player needs against a member by the
 * damage that member deals per hit.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PartyPanel
{
    /**
     * Only resets the shared static state and loads no members or images, so setupParty still has
     * to run before anything is drawn.
     */
    public PartyPanel()
    {
        this.init();
    }
    
    /**
     * After this, members is all null and count is 0, so render draws only the header and the
     * cursor pass, which finds no filled slot.
     */
    public final void init()
    {
        PartyPanel.members = new BattleScene[5];
        for (int i = 0; i < 5; ++i) {
            PartyPanel.members[i] = null;
        }
        PartyPanel.offsets = new short[5][2];
        PartyPanel.cursorPos = new short[2];
        PartyPanel.selected = 0;
        PartyPanel.count = 0;
        PartyPanel.descImage = null;
        PartyPanel.ableImage = null;
    }
    
    /**
     * Rebuilds the slots from scratch on every call, so members from an earlier call are dropped,
     * and it reloads both images.
     */
    public static final void setupParty() {
        PartyPanel.members = new BattleScene[5];
        for (int i = 0; i < 5; ++i) {
            PartyPanel.members[i] = null;
        }
        PartyPanel.offsets = new short[5][2];
        PartyPanel.cursorPos = new short[2];
        Sprite actor;
        for (byte actorIndex = 0; actorIndex < GameMain.objectCount; ++actorIndex) {
            // An object qualifies only if it is non-null, has FLAG_ACTIVE, has bit 0x10 clear in
            // its type flags, is a BattleScene, and its stats[12] type is not 29.
            if ((actor = GameMain.objects[GameMain.activeIndices[actorIndex]]) != null && actor.hasFlag(Sprite.FLAG_ACTIVE) && (GameMain.typeFlags[actor.data[0]] & 0x10) != 0x10 && actor instanceof BattleScene && actor.stats[12] != 29) {
                // stop at a member of the same type, otherwise take the first free slot
                for (int slot = 0; slot < PartyPanel.members.length && (PartyPanel.members[slot] == null || actor.stats[12] != PartyPanel.members[slot].stats[12]); ++slot) {
                    // Types 3, 3, 7 in that order give slots [3, 7, null, null, null]. The second
                    // 3 stops at the matching slot 0, and 7 passes slot 0 and takes slot 1. A
                    // sixth distinct type finds no free slot and is dropped.
                    if (PartyPanel.members[slot] == null) {
                        PartyPanel.members[slot] = (BattleScene)actor;
                        break;
                    }
                }
            }
        }
        // Counts the filled leading slots, stopping at the first null or after all 5.
        int filled = 0;
        while (filled < PartyPanel.members.length && PartyPanel.members[filled] != null) {
            ++filled;
        }
        // Slots fill front to back with no gaps, so count is the number of members and indices 0
        // to count-1 are exactly the filled ones.
        PartyPanel.count = filled;
        // Selection starts on the first slot, which is filled whenever a member was found.
        PartyPanel.selected = 0;
        // drawDescriptionIcon and drawStats read these images, so render relies on both having
        // loaded here.
        PartyPanel.descImage = GameUtil.loadImage("description");
        PartyPanel.ableImage = GameUtil.loadImage("able");
    }
    
    /**
     * Keys are checked first and touch tabs after, so one call can apply a key step and then a tab
     * choice. A handled input clears KeyInput state so it is not acted on again next call.
     */
    public static final void handleInput()
    {
        // Either of these keys leaves the panel by switching GameMain to state 4.
        if (KeyInput.isKeyPressed(8192) || KeyInput.isKeyPressed(1024)) {
            GameMain.setState((byte)4);
            KeyInput.resetState();
        }
        else if (KeyInput.isKeyPressed(1)) {
            // Both count branches step back the same way, wrapping from slot 0 to the last filled
            // slot: with count 3, selected 0 becomes 2. With count 0 the wrap yields -1.
            if (PartyPanel.count >= 4) {
                if (PartyPanel.selected > 0) {
                    --PartyPanel.selected;
                }
                else {
                    PartyPanel.selected = PartyPanel.count - 1;
                }
            }
            else if (PartyPanel.selected > 0) {
                --PartyPanel.selected;
            }
            else {
                PartyPanel.selected = PartyPanel.count - 1;
            }
            KeyInput.resetState();
        }
        else if (KeyInput.isKeyPressed(2)) {
            // Steps forward with the same wrap: with count 3, selected 2 becomes 0.
            if (PartyPanel.count >= 4) {
                if (PartyPanel.selected < PartyPanel.count - 1) {
                    ++PartyPanel.selected;
                }
                else {
                    PartyPanel.selected = 0;
                }
            }
            else if (PartyPanel.selected < PartyPanel.count - 1) {
                ++PartyPanel.selected;
            }
            else {
                PartyPanel.selected = 0;
            }
            KeyInput.resetState();
        }
        // A tab selects slot n only when that slot is filled (count > n) and not already selected.
        // The tabs are tested in order, and only the first one under the pointer is handled.
        if (GameUtil.isPointerInRect(PartyPanel.tab1Rect)) {
            if (PartyPanel.selected != 0 && PartyPanel.count >= 1) {
                PartyPanel.selected = 0;
                KeyInput.resetState();
            }
        }
        else if (GameUtil.isPointerInRect(PartyPanel.tab2Rect)) {
            if (PartyPanel.selected != 1 && PartyPanel.count >= 2) {
                PartyPanel.selected = 1;
                KeyInput.resetState();
            }
        }
        else if (GameUtil.isPointerInRect(PartyPanel.tab3Rect)) {
            if (PartyPanel.selected != 2 && PartyPanel.count >= 3) {
                PartyPanel.selected = 2;
                KeyInput.resetState();
            }
        }
        else if (GameUtil.isPointerInRect(PartyPanel.tab4Rect)) {
            if (PartyPanel.selected != 3 && PartyPanel.count >= 4) {
                PartyPanel.selected = 3;
                KeyInput.resetState();
            }
        }
        else if (GameUtil.isPointerInRect(PartyPanel.tab5Rect)) {
            if (PartyPanel.selected != 4 && PartyPanel.count >= 5) {
                PartyPanel.selected = 4;
            }
            // Unlike the other tabs, the fifth clears input state even when the selection does not
            // change.
            KeyInput.resetState();
        }
    }
    
    /**
     * Draws the header and cursor once, then repeats the full slot pass for each filled slot. Each
     * pass draws portraits, stats and the description for every member, then a grey strip, then
     * the header and icons again.
     */
    public static final void render(final Graphics graphics) {
        drawHeader(graphics);
        drawCursor(graphics);
        for (int i = 0; i < PartyPanel.members.length; ++i) {
            if (PartyPanel.members[i] != null) {
                drawPortraits(graphics);
                drawStats(graphics);
                drawDescriptionIcon(graphics);
                graphics.setColor(214, 216, 217);
                // The strip is 30 px wide from (23, 18), and its height grows by 52 per slot, the
                // same step as the tab rectangles. The clip stays on this rectangle for the header
                // and icon calls that follow.
                graphics.setClip(23, 18, 30, 48 + 52 * i);
                graphics.fillRect(23, 18, 30, 48 + 52 * i);
                drawHeader(graphics);
                drawMemberIcons(graphics);
            }
        }
    }
    
    /**
     * Clears every slot before dropping the array and also clears GameMain.partyPanel, so the
     * panel has to be set up again before its next use.
     */
    public static final void release() {
        for (int i = 0; i < 5; ++i) {
            PartyPanel.members[i] = null;
        }
        PartyPanel.members = null;
        PartyPanel.cursorPos = null;
        PartyPanel.count = 0;
        PartyPanel.descImage = null;
        PartyPanel.ableImage = null;
        GameMain.partyPanel = null;
    }
    
    /**
     * Draws frame 0 of the shared icon sprite at the UI offset, then a band behind layout
     * rectangle 53 (1, 53). The band is 2 px taller on each side, so a rect at y 100 with height
     * 20 is filled from y 98 with height 24.
     */
    public static final void drawHeader(final Graphics graphics) {
        UiLayout.currentValue = 0;
        int offsetX = UiConstants.offsetX;
        int offsetY = UiConstants.offsetY;
        final Frame[] frames = Frame2.getFrameBank();
        // The sprite is drawn with UiLayout's image bank swapped in, and the previous bank is
        // restored straight after, so later drawing elsewhere keeps its own frames.
        Frame2.setFrameBank(UiLayout.imageBank);
        UiLayout.iconSprite.drawFrame(graphics, UiLayout.currentValue, 1, offsetX, offsetY, false);
        Frame2.setFrameBank(frames);
        final short[] rect = UiLayout.getLayoutRect(1, 53);
        graphics.setColor(4614238);
        graphics.fillRect(rect[0], rect[1] - 2, rect[2], rect[3] + 4);
    }
    
    public static final void drawMemberIcons(final Graphics graphics) {
        UiLayout.loadLayoutRect(5, 2);
        for (int i = 0; i < PartyPanel.members.length; ++i) {
            if (PartyPanel.members[i] != null) {
                final int type = PartyPanel.members[i].stats[12];
                Frame2 sprite = null;
                int category;
                // A type with no category, such as type 28 (which maps to -1) or any value outside
                // 0 to 40, leaves sprite null, and no icon is drawn for it.
                if ((category = getCategory(PartyPanel.members[i].stats[12])) >= 0) {
                    sprite = SceneLoader.sprite_containers[category];
                }
                UiLayout.loadLayoutRect(1, 4 + i * 2);
                // The icon is centred on the slot's layout rectangle 4+2i and shifted 6 px down.
                // offsets[i] is that slot's own two-element array passed to drawAnimation.
                int x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2;
                int y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 + 6;
                if (sprite != null) {
                    // The listed types are drawn a further 8 px lower than the rest.
                    if (type == 10 || type == 13 || type == 14 || type == 16 || type == 20 || type == 21 || type == 22 || type == 23 || type == 24 || type == 25 || type == 26 || type == 30 || type == 32 || type == 39) {
                        sprite.drawAnimation(graphics, getIconIndex(PartyPanel.members[i].stats[12]), PartyPanel.offsets[i], x, y + 8, false);
                    }
                    else {
                        sprite.drawAnimation(graphics, getIconIndex(PartyPanel.members[i].stats[12]), PartyPanel.offsets[i], x, y, false);
                    }
                }
            }
        }
    }
    
    /**
     * Bounds-checks against the 41-entry table: type 7 gives category 11, while -1 or 41 gives -1.
     */
    public static final int getCategory(final int id) {
        if (id >= 0 && id <= 40) {
            return PartyPanel.typeCategory[id];
        }
        return -1;
    }
    
    /**
     * Uses the same 0 to 40 bounds as getCategory: type 7 gives icon index 2, and type 28 gives -1
     * from the table itself.
     */
    public static final int getIconIndex(final int id) {
        if (id >= 0 && id <= 40) {
            return PartyPanel.typeIconIndex[id];
        }
        return -1;
    }
    
    /**
     * For each filled slot, draws the frame numbered by the member's type from sprite set 0 at
     * layout rectangle 3+2i, with no extra offset.
     */
    public static final void drawPortraits(final Graphics graphics) {
        for (int i = 0; i < PartyPanel.members.length; ++i) {
            if (PartyPanel.members[i] != null) {
                UiLayout.drawSpriteOffset(graphics, (short)0, (short)PartyPanel.members[i].stats[12], (short)1, (short)(3 + i * 2), 0, 0);
            }
        }
    }
    
    /**
     * Draws eight values per filled slot into layout rectangles 13+8i through 20+8i: hp, attack,
     * defense, level, ability icon with value, exp reward, gold reward and the expected damage.
     */
    public static final void drawStats(final Graphics graphics) {
        for (int i = 0; i < PartyPanel.members.length; ++i) {
            if (PartyPanel.members[i] != null) {
                // Member stats are read by index: 18 hp, 14 ability, 15 ability value, 16 attack,
                // 17 defense, 13 level, 21 exp, 19 gold.
                final int hp = PartyPanel.members[i].stats[18];
                final int ability = PartyPanel.members[i].stats[14];
                final int abilityValue = PartyPanel.members[i].stats[15];
                final int expReward = PartyPanel.members[i].stats[21];
                final int goldReward = PartyPanel.members[i].stats[19];
                final int stat13 = PartyPanel.members[i].stats[13];
                final int defense = PartyPanel.members[i].stats[17];
                final int attack = PartyPanel.members[i].stats[16];
                // The player's attack is stats[7] and defense is stats[8]. They drive both the hit
                // count and the damage per hit.
                final int playerAttack = GameMain.player.stats[7];
                final int playerDefense = GameMain.player.stats[8];
                // hits needed against this member times the damage taken per hit
                int expectedDamage;
                // Hits are counted as full hp/(attack-defense) steps, one fewer when the division
                // is exact. For hp 100 and a 20-point margin that is 4, for hp 101 it is 5. With
                // no margin the player cannot win and nothing is counted.
                if (playerAttack - defense <= 0) {
                    expectedDamage = 0;
                }
                else if (ability != 0) {
                    int hits = 0;
                    // With item 18 the margin is doubled and no exact-division step is taken: hp
                    // 100 with a margin of 20 gives 100/40 = 2 hits.
                    if (ability == 12) {
                        if (GameMain.player.hasItem(18)) {
                            hits = hp / (2 * (playerAttack - defense));
                        }
                        else if (hp % (playerAttack - defense) != 0) {
                            hits = hp / (playerAttack - defense);
                        }
                        else {
                            hits = hp / (playerAttack - defense) - 1;
                        }
                    }
                    else if (ability == 1) {
                        // Ability 1 doubles the hit count: hp 101 with margin 20 gives 5*2 = 10
                        // hits, and hp 100 gives 5*2-1 = 9.
                        if (hp % (playerAttack - defense) != 0) {
                            hits = hp / (playerAttack - defense) * 2;
                        }
                        else {
                            hits = hp / (playerAttack - defense) * 2 - 1;
                        }
                    }
                    else if (ability == 5) {
                        // Ability 5 divides by a tenth of the player's attack minus defense:
                        // attack 300 and defense 10 give a divisor of 20, so hp 100 takes 4 hits.
                        if (hp % (playerAttack / 10 - defense) != 0) {
                            hits = hp / (playerAttack / 10 - defense);
                        }
                        else {
                            hits = hp / (playerAttack / 10 - defense) - 1;
                        }
                    }
                    else if (ability == 9) {
                        // The remainder is multiplied by 100/player.stats[13] before the zero
                        // test. With hp 100, player attack 30, defense 10 and player stats[13] 50,
                        // the remainder is 0, so hits = 100/50*2-1 = 3.
                        if (hp % (playerAttack * 2 - defense) * (100 / GameMain.player.stats[13]) != 0) {
                            hits = hp / (playerAttack * 2 - defense) * (100 / GameMain.player.stats[13]);
                        }
                        else {
                            hits = hp / (playerAttack * 2 - defense) * (100 / GameMain.player.stats[13]) - 1;
                        }
                    }
                    else if (ability == 6) {
                        // Ability 6 counts against double hp: hp 100 with margin 30 gives 200/30 =
                        // 6 hits, since 200 is not a multiple of 30.
                        if (hp * 2 % (playerAttack - defense) != 0) {
                            hits = hp * 2 / (playerAttack - defense);
                        }
                        else {
                            hits = hp * 2 / (playerAttack - defense) - 1;
                        }
                    }
                    else if (hp % (playerAttack - defense) != 0) {
                        hits = hp / (playerAttack - defense);
                    }
                    else {
                        hits = hp / (playerAttack - defense) - 1;
                    }
                    // Per-hit damage starts from attack minus player defense and is adjusted per
                    // ability. Most branches clamp it at 0 first.
                    int damagePerHit = 0;
                    if (ability == 4) {
                        // Attack 20 against player defense 10 gives a bonus of 20 and a scaled
                        // value of 25, so each hit counts (20+25)/2 = 22.
                        final int bonusDamage = attack + attack / 2 - playerDefense;
                        final int scaledDamage = (attack * 3 - playerDefense) / 2;
                        if (scaledDamage <= 0) {
                            damagePerHit = 0;
                        }
                        else {
                            damagePerHit = (((bonusDamage > 0) ? bonusDamage : 0) + scaledDamage) / 2;
                        }
                    }
                    else if (ability == 10) {
                        // Attack 20 against defense 30 gives double 10 and base -10, clamped to 0,
                        // so the hit is (10+0)>>1 = 5.
                        int doubleDamage = attack * 2 - playerDefense;
                        int baseDamage = attack - playerDefense;
                        if (doubleDamage < 0 && attack - playerDefense < 0) {
                            doubleDamage = 0;
                            baseDamage = 0;
                        }
                        else if (baseDamage < 0) {
                            baseDamage = 0;
                        }
                        damagePerHit = doubleDamage + baseDamage >> 1;
                    }
                    else if (ability == 7) {
                        int damage;
                        if ((damage = attack - playerDefense) <= 0) {
                            damage = 0;
                        }
                        // Attack 20 against defense 10 gives (80 + 30)/4 = 27, so this ability
                        // counts above the raw attack.
                        damagePerHit = (attack * 4 + damage * 3) / 4;
                    }
                    else if (ability == 5) {
                        int damage;
                        // Here only a tenth of player defense counts: attack 20 against defense 50
                        // gives 15.
                        if ((damage = attack - playerDefense / 10) <= 0) {
                            damage = 0;
                        }
                        damagePerHit = damage;
                    }
                    else if (ability == 3) {
                        int damage;
                        if ((damage = attack - playerDefense) < 0) {
                            damage = 0;
                        }
                        // A clamped difference of 10 becomes 13 here, and also under ability 8's
                        // 13/10 rule.
                        damagePerHit = damage * 135 / 100;
                    }
                    else if (ability == 8) {
                        int damage;
                        if ((damage = attack - playerDefense) < 0) {
                            damage = 0;
                        }
                        damagePerHit = damage * 13 / 10;
                    }
                    else if (ability == 12) {
                        // This sum is not clamped, so a player defense above attack plus ability
                        // value gives a negative per-hit figure.
                        damagePerHit = attack + abilityValue - playerDefense;
                    }
                    else if (ability == 13) {
                        int damage;
                        if ((damage = attack - playerDefense) <= 0) {
                            damage = 0;
                        }
                        // Abilities 13 to 16 share one rule. Item 21 removes the ability bonus,
                        // and one item per ability halves it (14, 12, 13 and 11 in order).
                        // Otherwise the full value is added: base 10 with value 8 gives 10, 14 or
                        // 18.
                        if (GameMain.player.hasItem(21)) {
                            damagePerHit = damage;
                        }
                        else if (GameMain.player.hasItem(14)) {
                            damagePerHit = damage + abilityValue / 2;
                        }
                        else {
                            damagePerHit = damage + abilityValue;
                        }
                    }
                    else if (ability == 14) {
                        int damage;
                        if ((damage = attack - playerDefense) <= 0) {
                            damage = 0;
                        }
                        if (GameMain.player.hasItem(21)) {
                            damagePerHit = damage;
                        }
                        else if (GameMain.player.hasItem(12)) {
                            damagePerHit = damage + abilityValue / 2;
                        }
                        else {
                            damagePerHit = damage + abilityValue;
                        }
                    }
                    else if (ability == 15) {
                        int damage;
                        if ((damage = attack - playerDefense) <= 0) {
                            damage = 0;
                        }
                        if (GameMain.player.hasItem(21)) {
                            damagePerHit = damage;
                        }
                        else if (GameMain.player.hasItem(13)) {
                            damagePerHit = damage + abilityValue / 2;
                        }
                        else {
                            damagePerHit = damage + abilityValue;
                        }
                    }
                    else if (ability == 16) {
                        int damage;
                        if ((damage = attack - playerDefense) <= 0) {
                            damage = 0;
                        }
                        if (GameMain.player.hasItem(21)) {
                            damagePerHit = damage;
                        }
                        else if (GameMain.player.hasItem(11)) {
                            damagePerHit = damage + abilityValue / 2;
                        }
                        else {
                            damagePerHit = damage + abilityValue;
                        }
                    }
                    else {
                        int damage;
                        if ((damage = attack - playerDefense) <= 0) {
                            damage = 0;
                        }
                        damagePerHit = damage;
                    }
                    expectedDamage = hits * damagePerHit;
                }
                else {
                    // Units with no ability use the plain margin rule. Hp 100, player attack 30,
                    // defense 10, attack 25 and player defense 15 give 4 hits of 10, so 40.
                    final int damage = attack - playerDefense;
                    int hits;
                    if (hp % (playerAttack - defense) == 0) {
                        hits = hp / (playerAttack - defense) - 1;
                    }
                    else {
                        hits = hp / (playerAttack - defense);
                    }
                    expectedDamage = hits * ((damage > 0) ? damage : 0);
                }
                int x;
                int y;
                // Text positions are the rectangle centre moved 5 px left and 4 px up. The same
                // offset is used for every numeric field except the ability value.
                UiLayout.loadLayoutRect(1, 13 + 8 * i);
                x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2 - 5;
                y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 - 4;
                GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(hp).append("").toString(), x, y, 0, 18, 1);
                UiLayout.loadLayoutRect(1, 14 + 8 * i);
                x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2 - 5;
                y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 - 4;
                // Attack values of four or more digits start 5 px further left, so wider numbers
                // stay inside the cell.
                if (attack > 999) {
                    GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(attack).append("").toString(), x - 5, y, 0, 18, 1);
                }
                else {
                    GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(attack).append("").toString(), x, y, 0, 18, 1);
                }
                UiLayout.loadLayoutRect(1, 15 + 8 * i);
                x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2 - 5;
                y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 - 4;
                GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(defense).append("").toString(), x, y, 0, 18, 1);
                UiLayout.loadLayoutRect(1, 16 + 8 * i);
                x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2 - 5;
                y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 - 4;
                // Type 13 shows the current level index plus one instead of its own stat 13.
                if (PartyPanel.members[i].stats[12] == 13) {
                    GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(BattleManager.levelIndex + 1).append("").toString(), x, y, 0, 18, 1);
                }
                else {
                    GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(stat13).append("").toString(), x, y, 0, 18, 1);
                }
                UiLayout.loadLayoutRect(1, 17 + 8 * i);
                x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2;
                y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2;
                // ableImage holds 16 equal rows, one per ability 1 to 16. With a height of 160,
                // ability 3 draws the 10-px row starting at y 20.
                final int width = PartyPanel.ableImage.getWidth();
                final int iconHeight = PartyPanel.ableImage.getHeight() / 16;
                final int digitWidth = GameMain.font.getWidth() / 18;
                if (ability >= 1) {
                    // Anchor 10 is VCENTER|RIGHT in MIDP Graphics, so the icon ends 2 px right of
                    // the cell centre.
                    graphics.drawRegion(PartyPanel.ableImage, 0, (ability - 1) * iconHeight, width, iconHeight, 0, x + 2, y, 10);
                    // The value text is moved right by half its digit count times one glyph width,
                    // taken as the font image width divided by 18. Ability 0 draws neither icon
                    // nor value.
                    GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(abilityValue).append("").toString(), x - 1 + (GameUtil.countDigits(abilityValue) * digitWidth >> 1), y, 6, 18, 1);
                }
                UiLayout.loadLayoutRect(1, 18 + 8 * i);
                x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2 - 5;
                y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 - 4;
                GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(expReward).append("").toString(), x, y, 0, 18, 1);
                UiLayout.loadLayoutRect(1, 19 + 8 * i);
                x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2 - 5;
                y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 - 4;
                GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(goldReward).append("").toString(), x, y, 0, 18, 1);
                UiLayout.loadLayoutRect(1, 20 + 8 * i);
                x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2 - 5;
                y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 - 4;
                // A player attack not above this member's defense shows the icon instead of a
                // number. Totals above 99999 do too.
                if (GameMain.player.stats[7] - defense <= 0) {
                    graphics.drawImage(GameMain.iconImage, x, y, 0);
                }
                else if (expectedDamage > 99999) {
                    graphics.drawImage(GameMain.iconImage, x, y, 0);
                }
                else if (expectedDamage > 999) {
                    GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(expectedDamage).append("").toString(), x - 5, y, 0, 18, 1);
                }
                else {
                    GameUtil.drawImageText(graphics, GameMain.font, new StringBuffer().append(expectedDamage).append("").toString(), x, y, 0, 18, 1);
                }
            }
        }
    }
    
    /**
     * Draws a marker only for the selected slot, and only if that slot is filled. It uses
     * UiLayout's image bank and restores the previous bank afterwards.
     */
    public static final void drawCursor(final Graphics graphics) {
        UiLayout.currentValue = 1;
        final Frame[] frames = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        for (int i = 0; i < PartyPanel.members.length; ++i) {
            if (PartyPanel.selected == i && PartyPanel.members[i] != null) {
                final short[] rect;
                // The marker sits 68 px right of the slot's layout rectangle 4+2i and 1 px above
                // its vertical centre.
                final int x = (rect = UiLayout.getLayoutRect(1, 4 + 2 * i))[0] + rect[2] + 68;
                final int y = rect[1] + rect[3] / 2 - 1;
                UiLayout.pressedSprite.drawAnimation(graphics, UiLayout.currentValue, PartyPanel.cursorPos, x, y, false);
            }
        }
        Frame2.setFrameBank(frames);
    }
    
    /**
     * Shows the selected member's ability description from descImage, centred on layout rectangle
     * 53 with anchor 3 (HCENTER|VCENTER).
     */
    public static final void drawDescriptionIcon(final Graphics graphics) {
        UiLayout.loadLayoutRect(1, 53);
        final int x = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2;
        final int y = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2;
        final int ability = PartyPanel.members[PartyPanel.selected].stats[14];
        int regionY;
        // Ability 0 or below draws nothing. Ability 16 uses entry {23, 1}, giving a 14-px region
        // at y 322, and skips the clamp below.
        if (ability <= 0 || ability == 16) {
            if (ability == 16) {
                graphics.drawRegion(PartyPanel.descImage, 0, PartyPanel.iconRegions[ability - 1][0] * 14, PartyPanel.descImage.getWidth(), PartyPanel.iconRegions[ability - 1][1] * 14, 0, x, y, 3);
            }
        }
        else {
            // Region starts are in 14-px rows. Ability 4 maps to {3, 2}, so y 42 and height 28. A
            // start below the screen height is clamped to it.
            if ((regionY = PartyPanel.iconRegions[ability - 1][0] * 14) > UiConstants.screenHeight) {
                regionY = UiConstants.screenHeight;
            }
            graphics.drawRegion(PartyPanel.descImage, 0, regionY, PartyPanel.descImage.getWidth(), PartyPanel.iconRegions[ability - 1][1] * 14, 0, x, y, 3);
        }
    }
    
    /**
     * Up to five distinct unit types, filled from index 0 with no gaps; null marks an empty slot.
     */
    public static BattleScene[] members;
    /**
     * Touch areas for slots 0 to 4, each 52 px below the one before.
     */
    public static final short[] tab1Rect;
    public static final short[] tab2Rect;
    public static final short[] tab3Rect;
    public static final short[] tab4Rect;
    public static final short[] tab5Rect;
    /**
     * One two-element array per slot, passed to drawAnimation when that slot's icon is drawn.
     */
    public static short[][] offsets;
    public static int[] typeCategory;
    public static int[] typeIconIndex;
    public static short[] cursorPos;
    /**
     * Index of the highlighted slot, kept within 0 to count-1 by handleInput when count is
     * positive.
     */
    public static int selected;
    public static int count;
    public static Image descImage;
    public static Image ableImage;
    public static final int[][] iconRegions;
    static {
        tab1Rect = new short[] { 6, 18, 227, 50 };
        tab2Rect = new short[] { 6, 70, 227, 50 };
        tab3Rect = new short[] { 6, 122, 227, 50 };
        tab4Rect = new short[] { 6, 174, 227, 50 };
        tab5Rect = new short[] { 6, 226, 227, 50 };
        final short[] tab6Rect = new short[4];
        tab6Rect[0] = 6;
        tab6Rect[1] = 278;
        tab6Rect[2] = 227;
        tab6Rect[3] = 50;
        // Maps types 0 to 40 to sprite container indices. Type 28 maps to -1 and so has no icon.
        PartyPanel.typeCategory = new int[] { 10, 10, 10, 10, 10, 11, 11, 11, 11, 11, 11, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 14, 14, 14, 15, 15, 15, 1, -1, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9 };
        // Frame index within the type's sprite container, read together with typeCategory for the
        // same type.
        PartyPanel.typeIconIndex = new int[] { 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 4, 5, 0, 1, 2, 3, 0, 1, 2, 0, 1, 2, 0, -1, 0, 10, 1, 4, 5, 6, 2, 3, 7, 9, 11, 8 };
        // Pairs of {first row, row count} in 14-px rows of descImage, for abilities 1 to 16. Each
        // start is the previous start plus its count, so the regions sit back to back and cover 24
        // rows.
        iconRegions = new int[][] { { 0, 1 }, { 1, 1 }, { 2, 1 }, { 3, 2 }, { 5, 2 }, { 7, 2 }, { 9, 2 }, { 11, 2 }, { 13, 2 }, { 15, 2 }, { 17, 2 }, { 19, 1 }, { 20, 1 }, { 21, 1 }, { 22, 1 }, { 23, 1 } };
        final String[] abilityDescriptions = { "\u6297\u6027\uff1a\u767e\u5206\u6bd4\u51cf\u514d\u6240\u53d7\u5230\u7684\u4f24\u5bb3", "\u6d1e\u5bdf\uff1a\u89c2\u5bdf\u5f31\u70b9\uff0c\u65e0\u89c6\u5bf9\u65b9\u9632\u5fa1", "\u8fde\u51fb\uff1a\u4e00\u5b9a\u51e0\u7387\u53d1\u52a8\u8fde\u7eed\u653b\u51fb", "\u6597\u5fd7\uff1a\u63d0\u9ad850%\u7684\u653b\u51fb\u529b\uff0c\u63d0\u534750%\u66b4\u51fb\u51e0\u7387", "\u5265\u593a\uff1a\u5265\u593a\u5bf9\u65b9\u7684\u7279\u6b8a\u80fd\u529b\uff0c\u5e76\u964d\u4f4e\u5176\u4e00\u5b9a\u7684\u653b\u51fb\u529b\u548c\u9632\u5fa1\u529b", "\u795e\u4f51\uff1a\u88ab\u653b\u51fb\u65f6\uff0c\u6709\u4e00\u5b9a\u51e0\u7387\u62b5\u6297\u4e00\u5207\u4f24\u5bb3", "\u7cbe\u51c6\uff1a25%\u51e0\u7387\u51fb\u4e2d\u5bf9\u65b9\u8981\u5bb3\uff0c\u9020\u62104\u500d\u65e0\u89c6\u9632\u5fa1\u7684\u4f24\u5bb3", "\u9ebb\u75f9\uff1a\u6bd2\u7d20\u653b\u51fb\uff0c\u4e00\u5b9a\u51e0\u7387\u4f7f\u5bf9\u65b9\u5904\u4e8e\u9ebb\u75f9\u72b6\u6001\uff0c\u65e0\u6cd5\u884c\u52a8", "\u9632\u5fa1\uff1a\u4e00\u5b9a\u51e0\u7387\u9632\u5fa1\u6210\u529f\uff0c\u628a\u4f24\u5bb3\u964d\u4f4e\u4e3a1(\u65e0\u6cd5\u9632\u5fa1\u66b4\u51fb)", "\u654f\u6377\uff1a\u4e00\u5b9a\u51e0\u7387\u53d1\u52a8\u53cc\u500d\u66b4\u51fb\uff0c\u4e00\u5b9a\u51e0\u7387\u95ea\u907f\u666e\u901a\u653b\u51fb", "\u590d\u6d3b\uff1a\u6b7b\u4ea1\u540e\u7ecf\u8fc7\u4e00\u6bb5\u65f6\u95f4\u590d\u6d3b(\u91cd\u65b0\u56de\u5230\u5f53\u524d\u5173\u5361)", "\u6697\u9ed1\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u6697\u9ed1\u80fd\u529b\u503c\u4f24\u5bb3", "\u571f\u7cfb\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u571f\u7cfb\u80fd\u529b\u503c\u4f24\u5bb3", "\u98ce\u7cfb\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u98ce\u7cfb\u80fd\u529b\u503c\u4f24\u5bb3", "\u706b\u7cfb\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u706b\u7cfb\u80fd\u529b\u503c\u4f24\u5bb3", "\u6c34\u7cfb\uff1a\u653b\u51fb\u65f6\u9644\u5e26\u6c34\u7cfb\u80fd\u529b\u503c\u4f24\u5bb3" };
    }
}
