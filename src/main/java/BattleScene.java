/*
 * Makes a map actor that, when the player stands beside it, faces it and presses key 16384, either
 * registers itself with BattleManager and switches to state 23, or, in game modes 1 and 2, refuses
 * if its damage estimate says the player would lose. init fills stats 12 to 21 from per-actor data
 * or, for type 13, from the current preset row. update runs that check after each base update that
 * returns true. render adds float texts once a refusal has happened. onAttacked and isReady tie
 * readiness to whether levelTable still has a row.
 */
import javax.microedition.lcdui.Graphics;

public final class BattleScene extends Actor {
    /**
     * Static and shared by all instances, so after one refusal the render of every BattleScene
     * also draws its float texts.
     */
    public static boolean unwinnable = false;

    public final void init() 
    {
    	// The array is allocated before super.init(), which is expected to fill the lower
    	// slots of this array.
    	stats = new int[22];
        super.init();
        // data[16] becomes the type in stats[12], which decides below where the five combat values
        // come from; data 17, 21, 23 and 24 go to stats 13, 17, 19 and 20 for every type.
        stats[12] = this.data[16];
        stats[13] = this.data[17];
        stats[17] = this.data[21];
        stats[19] = this.data[23];
        stats[20] = this.data[24];
        // Type 13 takes its five combat values from the current BattleManager preset row instead
        // of data; the column order 18, 16, 14, 15, 21 must match that table.
        if (stats[12] == 13) 
        {
            // levelIndex must be a valid row here, and each value is narrowed to short before it
            // is stored.
            stats[18] = (short) BattleManager.levelTable[BattleManager.levelIndex][0];
            stats[16] = (short) BattleManager.levelTable[BattleManager.levelIndex][1];
            stats[14] = (short) BattleManager.levelTable[BattleManager.levelIndex][2];
            stats[15] = (short) BattleManager.levelTable[BattleManager.levelIndex][3];
            stats[21] = (short) BattleManager.levelTable[BattleManager.levelIndex][4];
        } 
        else 
        {
            // Other types take the remaining data slots 18, 19, 20, 22 and 25.
            stats[18] = this.data[22];
            stats[16] = this.data[20];
            stats[14] = this.data[18];
            stats[15] = this.data[19];
            stats[21] = this.data[25];
        }
    }

    public final void setState(short nextState) {
        // Any state but 7 first resets the interval to 50; state 7 keeps the interval it already
        // had.
        if (nextState != 7) {
            setInterval((short) 50);
        }
        super.setState(nextState);
    }

    public final boolean update() 
    {
        if (super.update()) 
        {
            checkBattleStart();
            return true;
        }
        return false;
    }

    /**
     * Reads the enemy's values from stats 14 to 18 and the player's from stats 0, 7 and 8. Nothing
     * happens without a player, without the facing test passing, or without key 16384 pressed.
     */
    public final void checkBattleStart()
    {
        int enemyHp;
        int enemyAttack;
        int enemyDefense;
        int attackType;
        int bonusDamage;
        Sprite player;
        enemyHp = enemyAttack = enemyDefense = attackType = 0;
        if ((player = GameMain.player) == null) 
        {
            return;
        }
        // At zero or below, the actor dies unless frozen; either way no battle check runs.
        if (stats[18] <= 0) 
        {
            if (!frozen) 
            {
                die();
            }
            return;
        }
        if (this.isFacing(this, player)) 
        {
            if (KeyInput.isKeyPressed(16384)) 
            {
            	enemyHp = stats[18];
            	enemyAttack = stats[16];
            	enemyDefense = stats[17];
            	attackType = stats[14];
            	bonusDamage = stats[15];
            	// playerAttack - enemyDefense is the damage per player hit; the estimate runs only
            	// when it is positive, which also keeps the divisions below from dividing by zero.
            	int playerAttack = player.stats[7];
            	int damage;
            	int factor = 0;
            	int playerDefense = player.stats[8];
            	int totalDamage = 0;
            	// estimate the damage the player takes before the enemy falls
                if ((GameMain.gameMode == 1 || GameMain.gameMode == 2) && playerAttack - enemyDefense > 0) 
                {
                    if (attackType == 0) 
                    {
                        damage = enemyAttack - playerDefense;
                        // Example: enemyHp 100 at 30 per hit leaves 100 % 30 = 10, so factor is 3;
                        // with enemyAttack 20 and playerDefense 5, damage is 15 and totalDamage
                        // 45. With enemyHp 90, factor is 90 / 30 - 1 = 2.
                        factor = enemyHp % (playerAttack - enemyDefense) != 0 ? enemyHp / (playerAttack - enemyDefense) : enemyHp / (playerAttack - enemyDefense) - 1;
                        if (damage <= 0) 
                        {
                            damage = 0;
                        }
                        totalDamage = factor * damage;
                    } 
                    else 
                    {
                    	// Like attack type 0, the enemy strikes once per player hit but the last.
                    	int rounds = enemyHp % (playerAttack - enemyDefense) != 0 ? enemyHp / (playerAttack - enemyDefense) : enemyHp / (playerAttack - enemyDefense) - 1;
                        if (attackType == 1) 
                        {
                            if (enemyHp % (playerAttack - enemyDefense) != 0) 
                            {
                            	// Type 1 doubles the count: 100 HP at 30 per hit gives 3 * 2 = 6,
                            	// and an exact 90 HP gives 3 * 2 - 1 = 5.
                            	rounds = enemyHp / (playerAttack - enemyDefense) * 2;
                            } 
                            else
                            {
                            	rounds = enemyHp / (playerAttack - enemyDefense) * 2 - 1;
                            }
                            if ((damage = enemyAttack - playerDefense) <= 0) 
                            {
                                damage = 0;
                            }
                            factor = damage;
                        } 
                        else if (attackType == 13) 
                        {
                            if ((damage = enemyAttack - playerDefense) <= 0) 
                            {
                                damage = 0;
                            }
                            // Types 13, 14, 15 and 16 add bonusDamage to each strike. Item 21
                            // removes the bonus and is checked first, while items 14, 12, 13 and
                            // 11 in that order halve it. Example: damage 10, bonus 7, holding only
                            // item 14 gives 10 + 3 = 13.
                            if (GameMain.player.hasItem(21)) 
                            {
                                factor = damage;
                            } 
                            else if (GameMain.player.hasItem(14)) 
                            {
                                factor = damage + bonusDamage / 2;
                            } 
                            else 
                            {
                                factor = damage + bonusDamage;
                            }
                        } 
                        else if (attackType == 14) 
                        {
                            if ((damage = enemyAttack - playerDefense) <= 0) 
                            {
                                damage = 0;
                            }
                            if (GameMain.player.hasItem(21)) 
                            {
                                factor = damage;
                            } 
                            else if (GameMain.player.hasItem(12)) 
                            {
                                factor = damage + bonusDamage / 2;
                            } 
                            else 
                            {
                                factor = damage + bonusDamage;
                            }
                        } 
                        else if (attackType == 15) 
                        {
                            if ((damage = enemyAttack - playerDefense) <= 0) 
                            {
                                damage = 0;
                            }
                            if (GameMain.player.hasItem(21)) 
                            {
                                factor = damage;
                            } 
                            else if (GameMain.player.hasItem(13)) 
                            {
                                factor = damage + bonusDamage / 2;
                            } 
                            else 
                            {
                                factor = damage + bonusDamage;
                            }
                        } 
                        else if (attackType == 3) 
                        {
                            if ((damage = enemyAttack - playerDefense) < 0) 
                            {
                                damage = 0;
                            }
                            // Integer math: damage 20 gives 2700 / 100 = 27 per strike.
                            factor = damage * 135 / 100;
                        } 
                        else if (attackType == 16) 
                        {
                            if ((damage = enemyAttack - playerDefense) <= 0) 
                            {
                                damage = 0;
                            }
                            if (GameMain.player.hasItem(21)) 
                            {
                                factor = damage;
                            } 
                            else if (GameMain.player.hasItem(11)) 
                            {
                                factor = damage + bonusDamage / 2;
                            } 
                            else 
                            {
                                factor = damage + bonusDamage;
                            }
                        }
                        // An unknown attack type leaves factor at zero, so the estimate is no
                        // damage.
                        totalDamage = factor * rounds;
                    }
                }
                // Outside modes 1 and 2 totalDamage stays 0 and the second operand alone starts
                // the battle. In those modes the estimate must be strictly below player.stats[0];
                // an estimate of 45 against 45 is refused.
                if (totalDamage < player.stats[0] && playerAttack - enemyDefense > 0 || GameMain.gameMode != 1 && GameMain.gameMode != 2) 
                {
                    BattleManager.enemy = this;
                    GameMain.setState((byte) 23);
                    return;
                } 
                // The shared flag enables float-text drawing in render, and the text is queued on
                // this actor.
                unwinnable = true;
                addFloatText(0, "\u65e0\u6cd5\u6218\u80dc");
            }
        }
    }

    /**
     * True only when the second sprite is GameMain.player, the two box centers line up within 4 px
     * on one axis and lie 0 to 20 px apart on the other, and the player's direction matches that
     * side: 3 when the enemy's y is greater, 2 when it is smaller, 1 when its x is greater, 0 when
     * it is smaller.
     */
    public final boolean isFacing(Sprite enemy, Sprite player) 
    {
        int distance;
        short[] enemyBox = enemy.getBounds();
        short[] playerBox = player.getBounds();
        // Example: player center (100, 50), enemy center (102, 65): the x values differ by 2 and
        // the y gap is 15, so direction 3 returns true.
        int enemyCenterX = (enemyBox[0] + enemyBox[2]) / 2;
        int playerCenterX = (playerBox[0] + playerBox[2]) / 2;
        int enemyCenterY = (enemyBox[1] + enemyBox[3]) / 2;
        int playerCenterY = (playerBox[1] + playerBox[3]) / 2;
        if (player == GameMain.player) 
        {
            if (Math.abs(playerCenterX - enemyCenterX) <= 4 && 
                    (distance = enemyCenterY - playerCenterY) <= 20 && distance >= 0 && player.direction == 3) 
            {
                return true;
            }
            if (Math.abs(playerCenterX - enemyCenterX) <= 4 && 
                    (distance = playerCenterY - enemyCenterY) <= 20 && distance >= 0 && player.direction == 2) 
            {
                return true;
            }
            if (Math.abs(playerCenterY - enemyCenterY) <= 4 && 
                   (distance = enemyCenterX - playerCenterX) <= 20 && distance >= 0 && player.direction == 1) 
            {
                return true;
            }
            if (Math.abs(playerCenterY - enemyCenterY) <= 4 && 
                    (distance = playerCenterX - enemyCenterX) <= 20 && distance >= 0 && player.direction == 0) 
            {
                return true;
            }
        }
        return false;
    }

    /** A beaten type-13 enemy is set to come back while levelTable has a row for it. */
    public final void onAttacked(int map) {
        pendingReset = BattleManager.levelIndex < BattleManager.levelTable.length;
    }

    /**
     * Not ready while the flag that onAttacked set is still on.
     */
    public final boolean isReady(int map) {
        return !pendingReset;
    }

    public final Frame2 render(Graphics g, int x, int y) {
        Frame2 sprite;
        sprite = super.render(g, x, y);
        // The base frame is returned either way; float texts are added only after a refusal.
        if (unwinnable) {
            this.drawFloatTexts(g, x, y);
        }
        return sprite;
    }
}
