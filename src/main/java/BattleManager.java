/*
 * Runs one turn-based fight between the enemy BattleScene in enemy and GameMain.player, and draws
 * it. update is called each frame and forwards to updateBattle. updateBattle deals one side's
 * damage once per turn, following the enemy's action code in stats[14], and then waits. paint
 * draws both stat panels and one action animation per side; drawActionIcon passes control to
 * checkActionFinished, which raises the flag updateBattle needs before it swaps turns. After a win
 * or loss, updateBattle waits a set number of frames or for a key, reloads level-scaled enemies
 * from levelTable, and switches GameMain state. Every field is static and outlives a fight, so
 * resetBattle must run before each new fight.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static battle state for one fight between the current enemy and GameMain.player. updateBattle
 * advances one step per frame. paint, through drawActionIcon and checkActionFinished, sets
 * commandQueued and actionDone once an action animation finishes, and those flags are what
 * updateBattle waits on to swap turns. Turn order therefore depends on paint running every frame.
 */
public final class BattleManager {
    /**
     * Icon strip that resetBattle loads from the "able" image. drawEnemyInfo and drawPlayerInfo
     * cut it into 16 rows of equal height. An image 320 pixels high therefore gives rows of 20
     * pixels, and row n starts at y = 20n.
     */
    public static Image spriteSheet;
    /**
     * Flags indexed by the enemy action code, so codes 0 to 16 each own a slot. Slot 17 instead
     * marks that a code 8 enemy acts again. resetBattle clears only slot 17. During play, the
     * drawing code and the finish code clear the per-code slots.
     */
    public static boolean[] skillTriggered = new boolean[20];
    /**
     * Enemy of the current fight; its stats array feeds every formula. stats[16] is attack,
     * stats[17] defence, and stats[18] hit points, lowered by each hit. stats[14] is the action
     * code and stats[15] the skill power. stats[19] (gold) and stats[21] (experience) are paid on
     * defeat, and stats[12] is the enemy type. While this is null, updateBattle and paint return
     * at once.
     */
    public static BattleScene enemy;
    /**
     * updateBattle sets this when the player lands a normal hit. drawEnemyAction then picks
     * actionIcons[0], and checkActionFinished clears it when that animation ends.
     */
    public static boolean hitFlag;
    /**
     * Set when the player's crit lands. drawEnemyAction shows actionIcons[10] for it, and
     * checkActionFinished clears it with hitFlag.
     */
    public static boolean criticalFlag;
    /**
     * Set when a luck roll voids the enemy's physical hit. For codes 13 to 16 the elemental part
     * still lands. Under most codes drawPlayerAction shows actionIcons[18] for it.
     */
    public static boolean counterFlag;
    /**
     * Stays false until drawEnemyAction sees the opening skill animation for code 1, 2, 4 or 5
     * finish. Code 1 makes both phases of updateBattle wait on it, so that code deals no damage
     * before the animation ends. Once raised, it stays true for the rest of the fight.
     */
    public static boolean skillReady;
    /**
     * Marks the stronger enemy hit for codes 4 and 10, and also the player's crit under code 10.
     * Each of these is drawn with actionIcons[10].
     */
    public static boolean specialFlag;
    /**
     * Only code 10 sets this, when a rollPercent(skillPower) success makes the player's attack
     * deal nothing. drawEnemyAction then shows actionIcons[18].
     */
    public static boolean enemyDodgeFlag;
    /**
     * Row of levelTable that is copied into type 13 enemies. resetBattle does not reset it. It
     * only rises, by one each time a type 13 enemy is beaten. Rows run from 0 to 29.
     */
    public static int levelIndex;
    /**
     * 30 rows of 5 values. After a win, the row at levelIndex is written column by column into
     * stats[18], stats[16], stats[14], stats[15] and stats[21] of each active type 13 enemy. Row
     * 1, {800, 300, 15, 100, 30}, gives 800 hit points, attack 300, action code 15, power 100 and
     * 30 experience.
     */
    public static final int[][] levelTable;
    /**
     * Counts calls after either side falls. updateBattle moves on once it passes 20, so at one
     * call per frame the result stays on screen for 21 frames, unless key 16384 is pressed first.
     */
    public static int turnTimer;
    public static boolean enemyDefeated;
    public static boolean playerDefeated;
    /**
     * Turn state. playerTurn and enemyTurn say which phase runs. canAct and enemyActing are
     * one-shot guards, so damage lands once per phase. checkActionFinished sets commandQueued and
     * actionDone when the matching animation ends, and updateBattle consumes them to swap turns.
     */
    public static boolean playerTurn;
    public static boolean commandQueued;
    public static boolean canAct;
    public static boolean enemyTurn;
    public static boolean actionDone;
    public static boolean enemyActing;
    /**
     * Two-element state arrays passed to drawAnimation for the enemy and player sprites.
     * resetBattle replaces both with new {0, 0} arrays, so each fight starts them at zero.
     */
    public static short[] enemyAnimState;
    public static short[] playerAnimState;
    public static int enemyXOffset;
    public static int playerXOffset;
    public static int[][] enemyTextPath;
    public static int[][] playerTextPath;

    public static int[] actionIcons;

    public static int[] spriteIndexTable;

    public static int[] spriteActionTable;

    static {
        int idx;
        // A new boolean array in Java already holds only false, so this loop restates the starting
        // value.
        for (idx = 0; idx < 20; ++idx) {
            BattleManager.skillTriggered[idx] = false;
        }
        //每级敌人的血量、攻击力、技能、技能威力、经验值
        levelTable = new int[][]{
                {800, 200, 15, 100, 1},
                {800, 300, 15, 100, 30},
                {800, 400, 15, 100, 40},
                {800, 500, 15, 100, 50},
                {800, 600, 15, 100, 60},
                {1000, 700, 15, 100, 70},
                {1000, 800, 15, 100, 80},
                {1000, 900, 15, 100, 90},
                {1000, 1000, 15, 100, 100},
                {1000, 1100, 15, 100, 110},
                {1200, 1200, 15, 100, 120},
                {1200, 1300, 15, 100, 130},
                {1200, 1400, 15, 100, 140},
                {1200, 1500, 15, 100, 150},
                {1200, 1600, 15, 100, 160},
                {1500, 1700, 15, 100, 170},
                {1500, 1800, 15, 100, 180},
                {1500, 1900, 15, 100, 190},
                {1500, 2000, 15, 100, 200},
                {1500, 2100, 15, 100, 210},
                {1800, 2200, 15, 100, 220},
                {1800, 2300, 15, 100, 230},
                {1800, 2400, 15, 100, 240},
                {1800, 2500, 15, 100, 250},
                {1800, 2600, 15, 100, 260},
                {2000, 2800, 15, 100, 270},
                {3000, 3000, 10, 30, 280},
                {5000, 5000, 10, 50, 290},
                {8000, 8000, 10, 80, 300},
                {9999, 9999, 10, 99, 500}
        };
        // Horizontal distance of the action animations from UiConstants.offsetX. The enemy side is to
        // the left and the player side to the right.
        enemyXOffset = 86;
        playerXOffset = 86;
        // Pairs passed to drawFloatTextsAlongPath. The enemy column steps x by -2 and the player
        // column by +2, with y rising 6 per row across 7 rows.
        enemyTextPath = new int[][]{
                {-2, 0},
                {-2, 6},
                {-2, 12},
                {-2, 18},
                {-2, 24},
                {-2, 30},
                {-2, 36}
        };
        playerTextPath = new int[][]{
                {2, 0},
                {2, 6},
                {2, 12},
                {2, 18},
                {2, 24},
                {2, 30},
                {2, 36}
        };
        // Nineteen animation ids. Slots are read both by action code and by fixed role: 0 is a
        // plain hit, 10 is a crit or strong hit, and 18 is a counter or dodge.
        actionIcons = new int[]{
                4, 5, 0, 10, 9, 6, 14, 2,
                7, 15, 3, 4, 12, 4, 4, 4,
                4, 8, 13
        };
        // Parallel tables of 41 entries, indexed by enemy type (stats[12]) from 0 to 40. The index
        // table picks an entry in SceneLoader.sprite_containers and the action table picks the
        // action. -1 means no sprite. Entry 27 is used for the player.
        spriteIndexTable = new int[]{10,10,10,10,10, 11,11,11,11,11,11, 12,12,12,12,12,12, 13,13,13,13, 14,14,14, 15,15,15, 1,-1, 9,9,9,9,9,9,9,9,9,9,9,9};
        spriteActionTable = new int[]{0,1,2,3,4, 0,1,2,3,4,5, 0,1,2,3,4,5, 0,1,2,3, 0,1,2, 0,1,2, 0,-1, 0,10,1,4,5,6,2,3,7,9,11,8};
        final String[] skillNames = {"抗性", "洞察", "连击", "斗志", "剥夺", "神佑", "精准", "麻痹", "防御", "敏捷", "复活", "暗黑", "土系", "风系", "火系", "水系"};
    }

    /**
     * Prepares the static state for a new fight: the player moves first, with playerTurn and
     * canAct true, and every effect flag is cleared. A null enemy only prints a message and the
     * method still finishes. update and paint then do nothing until an enemy is set.
     */
    public static final void resetBattle() {
        if (BattleManager.enemy == null) {
            System.out.println("进入战场的敌人为null");
        }
        BattleManager.enemyTurn = false;
        BattleManager.commandQueued = false;
        BattleManager.actionDone = false;
        BattleManager.enemyActing = false;
        BattleManager.enemyAnimState = new short[]{0, 0};
        BattleManager.playerAnimState = new short[]{0, 0};
        BattleManager.playerDefeated = false;
        BattleManager.enemyDefeated = false;
        BattleManager.turnTimer = 0;
        BattleManager.playerTurn = true;
        BattleManager.canAct = true;
        BattleManager.skillReady = false;
        BattleManager.hitFlag = false;
        BattleManager.criticalFlag = false;
        BattleManager.counterFlag = false;
        BattleManager.specialFlag = false;
        BattleManager.enemyDodgeFlag = false;
        // Only slot 17 is cleared here, so a second action pending from a code 8 enemy cannot
        // carry into the next fight. The per-code slots keep whatever value the last fight left
        // them.
        BattleManager.skillTriggered[17] = false;
        KeyInput.resetState();
        GameUtil.loadImage("expnum");
        // The icon strip must be loaded before the first paint, because drawEnemyInfo and
        // drawPlayerInfo read its width and height on every frame.
        BattleManager.spriteSheet = GameUtil.loadImage("able");
    }

    /**
     * Per-frame entry point. It only forwards to updateBattle.
     */
    public static final void update() {
        updateBattle();
    }

    /**
     * One frame of battle logic. Each case of the switch on the enemy's action code runs a player
     * phase and then an enemy phase, and the shared defeat checks run after the switch. The player
     * phase can raise enemyTurn and enemyActing, so the enemy's damage lands in the same call that
     * consumes commandQueued.
     */
    public static final void updateBattle() {
        if (enemy == null) {
            return;
        }
        // Inputs are copied into locals first. Inside the switch only enemy.stats[18] and
        // player.stats[0] are written, so these locals stay current for the whole call.
        final int enemyAttack = enemy.stats[16];
        int skillIndex = enemy.stats[14];
        final int skillPower = enemy.stats[15];
        final int expReward = enemy.stats[21];
        final int enemyDefence = enemy.stats[17];
        final int goldReward = enemy.stats[19];
        final PlayerSprite player = GameMain.player;
        // playerLuck is the value passed to rollPercent both for the player's crit and for the
        // counter that voids an enemy hit.
        final int playerLuck = player.stats[13];
        final int playerAttack = player.stats[7];
        final int playerDefence = player.stats[8];
        // Codes 0 to 16 each have a case. Any other code reaches default, where neither side acts
        // and only the defeat checks run.
        switch (skillIndex) {
            case 0: {
                // Code 0 is the base pattern that the other cases vary. Damage is attack minus
                // enemy defence, floored at 0. A luck roll, taken only when that damage is above
                // 0, turns the hit into 2 * attack - defence. Example: attack 300 against defence
                // 120 deals 180, or 480 on a crit.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    // canAct is cleared first so the hit lands only once. This block is reached on
                    // every frame until paint reports the animation done.
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck) && damage != 0) {
                            int critDamage = 2 * playerAttack - enemyDefence;
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    // checkActionFinished sets commandQueued after the hit animation. This block
                    // hands the turn over and arms enemyActing, so the enemy phase below runs in
                    // this same call.
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                // Enemy phase: a luck roll voids the hit and sets counterFlag. Otherwise the
                // player loses enemy attack minus player defence, floored at 0. Example: attack
                // 400 against defence 150 costs 250 hit points.
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    // checkActionFinished sets actionDone once the enemy animation ends. canAct is
                    // set again here so the player's next hit can land.
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 1: {
                // Code 1 cuts the player's hit by skillPower percent. Example: damage 180 with
                // power 30 becomes 180 - 54 = 126, and a crit becomes 360 - 108 = 252. With power
                // 100, both come to 0.
                if (playerTurn && !enemyDefeated && !playerDefeated && skillReady) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck) && damage != 0) {
                            int critDamage = 2 * damage - 2 * damage * skillPower / 100;
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            int reducedDamage = damage - damage * skillPower / 100;
                            enemy.stats[18] -= reducedDamage;
                            enemy.addFloatText(reducedDamage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                // The enemy phase of code 1 is the base enemy phase, also gated by skillReady.
                if (enemyTurn && !enemyDefeated && !playerDefeated && skillReady) {
                    if (enemyActing) {
                        enemyActing = false;
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 2: {
                // Code 2's player phase differs from code 0 in one way: it takes the luck roll
                // even when the normal damage is 0. Math.max keeps the crit from going negative,
                // so attack 100 against defence 250 deals 0 either way.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck)) {
                            int critDamage = Math.max(0, 2 * playerAttack - enemyDefence);
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            //无视玩家防御力
                            int damage;
                            // Example: attack 400 costs 400 hit points whatever the player's
                            // defence. drawPlayerInfo shows the player's defence as 0 under this
                            // code.
                            if ((damage = enemyAttack - 0) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 3: {
                // Code 3's player phase is the same as code 2's. What sets code 3 apart is the
                // extra enemy action rolled at actionDone below.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck)) {
                            int critDamage = Math.max(0, 2 * playerAttack - enemyDefence);
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        //敌人有机会再攻击一次
                        if (GameUtil.rollPercent(35)) {
                            // A rollPercent(35) success keeps the turn with the enemy and re-arms
                            // enemyActing, so the next call deals another enemy hit.
                            // skillTriggered[3] makes drawPlayerAction show the skill animation
                            // for it. Each finish rolls again, so a run of extra hits is possible.
                            // The return skips this call's defeat checks, which then run on the
                            // next call.
                            playerTurn = false;
                            enemyTurn = true;
                            enemyActing = true;
                            skillTriggered[3] = true;
                            actionDone = false;
                            return;
                        }
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                        actionDone = false;
                    }
                }
                break;
            }
            case 4: {
                // Code 4's player phase matches code 2's.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck)) {
                            int critDamage = Math.max(0, 2 * playerAttack - enemyDefence);
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        int damage;
                        // Code 4's base enemy damage is one and a half times attack, using integer
                        // halving, minus defence. Example: attack 301 against defence 100 gives
                        // 301 + 150 - 100 = 351. drawEnemyInfo shows attack * 3 / 2, which here is
                        // 451, the same figure as 301 + 150.
                        if ((damage = enemyAttack + enemyAttack / 2 - playerDefence) <= 0) {
                            damage = 0;
                        }
                        // The rollPercent(50) strong hit is tried first and bypasses the luck
                        // counter: 3 * 301 - 100 = 803. The luck roll is tried only when it fails,
                        // and the base damage lands only after both fail.
                        if (GameUtil.rollPercent(50)) {
                            int strongDamage = Math.max(0, 3 * enemyAttack - playerDefence);
                            player.stats[0] -= strongDamage;
                            specialFlag = true;
                            player.addFloatText(strongDamage, null);
                            SoundPlayer.playSound(2, 1);
                        }
                        else if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                        System.out.println("@@@@@@@@");
                    }
                }
                break;
            }
            case 5: {
                // Code 5 cuts the player's attack to a tenth before defence. Attack 300 against
                // defence 20 deals 30 - 20 = 10; against defence 120 it deals 0. The player has no
                // crit roll under this code.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack * 10 / 100 - enemyDefence) <= 0) {
                            damage = 0;
                        }
                        enemy.stats[18] -= damage;
                        enemy.addFloatText(damage, null);
                        hitFlag = true;
                        SoundPlayer.playSound(1, 1);
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        int damage;
                        // The enemy side cuts the player's defence to a tenth instead, with no
                        // luck counter. Attack 400 against defence 150 uses 15 and costs 385.
                        // drawPlayerInfo shows both tenths.
                        if ((damage = enemyAttack - playerDefence * 10 / 100) <= 0) {
                            damage = 0;
                        }
                        player.stats[0] -= damage;
                        player.addFloatText(damage, null);
                        SoundPlayer.playSound(1, 1);
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 6: {
                // Code 6 first tries rollPercent(50). On success no damage is dealt: only
                // skillTriggered[6] is set, and drawEnemyAction shows actionIcons[6]. On failure
                // the hit is code 2's crit-or-hit.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        System.out.println("**神佑****");
                        int damage;
                        if ((damage = playerAttack - enemyDefence) <= 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(50)) {
                            skillTriggered[6] = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else if (GameUtil.rollPercent(playerLuck)) {
                            int critDamage = Math.max(0, 2 * playerAttack - enemyDefence);
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) <= 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 7: {
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) <= 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck)) {
                            int critDamage = Math.max(0, 2 * playerAttack - enemyDefence);
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        // Code 7 tries rollPercent(25) before the luck counter. A success costs
                        // four times enemy attack, with no defence and no floor, so attack 250
                        // costs 1000.
                        if (GameUtil.rollPercent(25)) {
                            int strongDamage = 4 * (enemyAttack - 0);
                            player.stats[0] -= strongDamage;
                            player.addFloatText(strongDamage, null);
                            // Cleared by drawEnemyAction once the skill icon finishes, or by
                            // checkActionFinished.
                            skillTriggered[7] = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) <= 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 8: {
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) <= 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck)) {
                            int critDamage = Math.max(0, 2 * playerAttack - enemyDefence);
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        // Code 8 gives a 25% chance of a hit that skips the luck dodge. Flag 8
                        // shows its skill icon. Flag 17 makes the enemy act a second time at
                        // actionDone, which checkActionFinished does not clear.
                        if (GameUtil.rollPercent(25)) {
                            int damage = Math.max(0, enemyAttack - playerDefence);
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            skillTriggered[8] = true;
                            skillTriggered[17] = true;
                        }
                        else if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) <= 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        //触发后敌人再攻击一次
                        if (skillTriggered[17]) {
                            // The second action re-arms enemyActing and leaves playerTurn false.
                            // The break leaves the switch, so unlike code 3 the defeat checks
                            // still run in this call. Slot 17 is cleared first, so a further
                            // action comes only from a new rollPercent(25) success during this
                            // one.
                            skillTriggered[17] = false;
                            enemyTurn = true;
                            enemyActing = true;
                            break;
                        }
                        skillTriggered[17] = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 9: {
                // Under code 9, a rollPercent(80) success lets only 1 point through and sets
                // skillTriggered[9]. Otherwise rollPercent(skillPower), not luck, decides a crit,
                // and failing that the normal hit lands. The slot stays set until the enemy's
                // action finishes.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) <= 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(80)) {
                            enemy.stats[18]--;
                            enemy.addFloatText(1, null);
                            skillTriggered[9] = true;
                        }
                        else if (GameUtil.rollPercent(skillPower)) {
                            int critDamage = Math.max(0, 2 * playerAttack - enemyDefence);
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                        System.out.println("*****防御*****");
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) <= 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        skillTriggered[9] = false;
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                        System.out.println("XXXXX防御xxxxxx");
                    }
                }
                break;
            }
            case 10: {
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        // For code 10 a player crit sets specialFlag, not criticalFlag. Otherwise
                        // a skillPower percent roll sets enemyDodgeFlag and deals no damage.
                        if (GameUtil.rollPercent(playerLuck) && damage != 0) {
                            int critDamage = 2 * playerAttack - enemyDefence;
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            specialFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else if (GameUtil.rollPercent(skillPower)) {
                            enemyDodgeFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        // rollPercent is given skillIndex here, which is always 10 inside this
                        // case. A success costs 2 * attack - defence, floored at 0, and skips the
                        // luck counter. Attack 400 against defence 150 costs 650.
                        if (GameUtil.rollPercent(skillIndex)) {
                            int strongDamage;
                            if ((strongDamage = 2 * enemyAttack - playerDefence) < 0) {
                                strongDamage = 0;
                            }
                            player.stats[0] -= strongDamage;
                            player.addFloatText(strongDamage, null);
                            specialFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 11: {
                // Code 11 doubles the crit once more. Attack 300 against defence 120 gives 480,
                // and 960 is dealt and shown.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck) && damage != 0) {
                            int critDamage = 2 * playerAttack - enemyDefence;
                            enemy.stats[18] -= 2 * critDamage;
                            enemy.addFloatText(2 * critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 12: {
                // Owning item 18 doubles both player damages before the floor. Attack 300 against
                // defence 120 then gives 360, or 960 on a crit. The crit roll is taken whenever 2
                // * attack - defence is above 0, even when the normal damage is 0.
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage = playerAttack - enemyDefence;
                        if (player.hasItem(18)) {
                            damage = 2 * (playerAttack - enemyDefence);
                        }
                        if (damage < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck) && 2 * playerAttack - enemyDefence > 0) {
                            int critDamage;
                            if (player.hasItem(18)) {
                                critDamage = 2 * (2 * playerAttack - enemyDefence);
                            }
                            else {
                                critDamage = 2 * playerAttack - enemyDefence;
                            }
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        int damage;
                        if ((damage = enemyAttack - playerDefence) < 0) {
                            damage = 0;
                        }
                        // On every code 12 enemy action, stats[15] is taken as extra HP loss
                        // through addStatusText. This branch has no luck dodge.
                        final int extraDamage = enemy.stats[15];
                        // Example with stats[15] at 100: attack 400 against defence 150 costs 250
                        // as a float text and then 100 more as a status text.
                        player.stats[0] -= damage;
                        player.addFloatText(damage, null);
                        player.stats[0] -= extraDamage;
                        player.addStatusText(extraDamage, null);
                        SoundPlayer.playSound(1, 1);
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 13: {
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck) && damage != 0) {
                            int critDamage = 2 * playerAttack - enemyDefence;
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        //属性伤害，相应道具减半，道具21免疫
                        int elementDamage = skillPower;
                        if (player.hasItem(14)) {
                            elementDamage /= 2;
                        }
                        if (player.hasItem(21)) {
                            elementDamage = 0;
                        }
                        // The elemental part lands even when the luck roll voids the physical hit.
                        // Example: power 15 with item 14 gives 15 / 2 = 7. Item 21 sets it to 0
                        // whatever other item is held.
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            player.stats[0] -= elementDamage;
                            player.addStatusText(elementDamage, null);
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            player.stats[0] -= elementDamage;
                            player.addStatusText(elementDamage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 14: {
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck) && damage != 0) {
                            int critDamage = 2 * playerAttack - enemyDefence;
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        int elementDamage = skillPower;
                        // Codes 14, 15 and 16 repeat code 13 with a different halving item: items
                        // 12, 13 and 11 in turn. Item 21 zeroes the elemental part under all four
                        // codes.
                        if (player.hasItem(12)) {
                            elementDamage /= 2;
                        }
                        if (player.hasItem(21)) {
                            elementDamage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            player.stats[0] -= elementDamage;
                            player.addStatusText(elementDamage, null);
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            player.stats[0] -= elementDamage;
                            player.addStatusText(elementDamage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 15: {
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck) && damage != 0) {
                            int critDamage = 2 * playerAttack - enemyDefence;
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        int elementDamage = skillPower;
                        if (player.hasItem(13)) {
                            elementDamage /= 2;
                        }
                        if (player.hasItem(21)) {
                            elementDamage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            player.stats[0] -= elementDamage;
                            player.addStatusText(elementDamage, null);
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            player.stats[0] -= elementDamage;
                            player.addStatusText(elementDamage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            case 16: {
                if (playerTurn && !enemyDefeated && !playerDefeated) {
                    if (canAct) {
                        canAct = false;
                        int damage;
                        if ((damage = playerAttack - enemyDefence) < 0) {
                            damage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck) && damage != 0) {
                            int critDamage = 2 * playerAttack - enemyDefence;
                            enemy.stats[18] -= critDamage;
                            enemy.addFloatText(critDamage, null);
                            criticalFlag = true;
                            SoundPlayer.playSound(2, 1);
                        }
                        else {
                            enemy.stats[18] -= damage;
                            enemy.addFloatText(damage, null);
                            hitFlag = true;
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (commandQueued) {
                        commandQueued = false;
                        playerTurn = false;
                        enemyTurn = true;
                        enemyActing = true;
                    }
                }
                if (enemyTurn && !enemyDefeated && !playerDefeated) {
                    if (enemyActing) {
                        enemyActing = false;
                        int elementDamage = skillPower;
                        if (player.hasItem(11)) {
                            elementDamage /= 2;
                        }
                        if (player.hasItem(21)) {
                            elementDamage = 0;
                        }
                        if (GameUtil.rollPercent(playerLuck)) {
                            counterFlag = true;
                            player.stats[0] -= elementDamage;
                            player.addStatusText(elementDamage, null);
                            SoundPlayer.playSound(0, 1);
                        }
                        else {
                            int damage;
                            if ((damage = enemyAttack - playerDefence) < 0) {
                                damage = 0;
                            }
                            player.stats[0] -= damage;
                            player.addFloatText(damage, null);
                            player.stats[0] -= elementDamage;
                            player.addStatusText(elementDamage, null);
                            SoundPlayer.playSound(1, 1);
                        }
                    }
                    if (actionDone) {
                        actionDone = false;
                        enemyTurn = false;
                        playerTurn = true;
                        canAct = true;
                    }
                }
                break;
            }
            default:
                break;
        }
        // The defeat checks run after the switch on every call. Hit points are clamped to 0, and
        // the !enemyDefeated guard pays gold and experience only once per fight. A killing hit is
        // caught here in the call that dealt it, and from the next call on both phases are
        // skipped.
        if (enemy.stats[18] <= 0 && !enemyDefeated) {
            enemy.stats[18] = 0;
            enemyDefeated = true;
            GameMain.player.addCoins(goldReward);
            GameMain.player.stats[2] += expReward;
            enemy.die();
        }
        // Player defeat is checked separately, so both flags can be set in the same call. In that
        // case the win branch below is the one taken.
        if (player.stats[0] <= 0 && !playerDefeated) {
            player.stats[0] = 0;
            player.die();
            playerDefeated = true;
        }
        if (enemyDefeated) {
            ++turnTimer;
            // Key 16384 skips the wait. Otherwise the 21st call, counting the one that set the
            // defeat flag, moves on.
            if (turnTimer > 20 || KeyInput.isKeyPressed(16384)) {
                //敌人逐级增强
                if (enemy.stats[12] == 13) {
                    // Beating a type 13 enemy moves levelIndex to the next row, so the stats
                    // written below come from that row.
                    ++levelIndex;
                    enemy.onAttacked(GameMain.currentMap);
                }
                if (enemy != null) {
                    // When isReady reports false for the current map, each active type 13
                    // BattleScene is reloaded from the current row. Each value is narrowed to
                    // short; the largest in the table, 9999, fits.
                    if (!enemy.isReady(GameMain.currentMap)) {
                        for (byte index = 0; index < GameMain.objectCount; index++) {
                            Sprite actor;
                            if ((actor = GameMain.objects[GameMain.activeIndices[index]]) instanceof BattleScene && actor.stats[12] == 13) {
                                actor.stats[18] = (short) levelTable[levelIndex][0];
                                actor.stats[16] = (short) levelTable[levelIndex][1];
                                actor.stats[14] = (short) levelTable[levelIndex][2];
                                actor.stats[15] = (short) levelTable[levelIndex][3];
                                actor.stats[21] = (short) levelTable[levelIndex][4];
                            }
                        }
                        enemy.resetState();
                    }
                    // State 4 follows a win and state 5 a loss. turnTimer is left as it is here;
                    // resetBattle sets it back to 0 for the next fight.
                    GameMain.setState((byte) 4);
                    return;
                }
            }
        } else if (playerDefeated) {
            ++turnTimer;
            if (turnTimer > 20 || KeyInput.isKeyPressed(16384)) {
                GameMain.setState((byte) 5);
                KeyInput.resetState();
            }
        }
    }

    /**
     * drawActionIcon calls this after each animation frame it draws, so it runs only while paint
     * is drawing an icon. It reads the enemy's action code again, raises the hand-off flag for the
     * side whose turn it is, and drops the flags that chose the icon. The next frame's icon is
     * then not chosen from stale flags.
     */
    public static final void checkActionFinished() {
        int actionCode = enemy.stats[14];
        // Flags are set only once the animation in UiLayout.currentValue has finished on slotC.
        // Until then updateBattle keeps waiting, because each side's damage is applied once per
        // turn, guarded by canAct or enemyActing.
        if (UiLayout.menuSprite.isFinished(UiLayout.currentValue, UiLayout.slotC)) {
            // Player side: every code from 0 to 16 raises commandQueued and drops hitFlag and
            // criticalFlag. Codes 10 to 16 also drop enemyDodgeFlag and specialFlag, which only
            // code 10 sets on this side.
            if (playerTurn) {
                switch (actionCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        commandQueued = true;
                        hitFlag = false;
                        criticalFlag = false;
                        break;
                    case 4:
                        commandQueued = true;
                        hitFlag = false;
                        criticalFlag = false;
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        commandQueued = true;
                        hitFlag = false;
                        criticalFlag = false;
                        enemyDodgeFlag = false;
                        specialFlag = false;
                        break;
                    default:
                        break;
                }
            }

            // Enemy side: every code from 0 to 16 raises actionDone and drops counterFlag. Code 4
            // and codes 10 to 16 also drop specialFlag.
            if (enemyTurn) {
                switch (actionCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 5:
                    case 6:
                        actionDone = true;
                        counterFlag = false;
                        skillTriggered[actionCode] = false;
                        break;
                    case 3:
                        actionDone = true;
                        counterFlag = false;
                        skillTriggered[actionCode] = false;
                        break;
                    case 4:
                        actionDone = true;
                        counterFlag = false;
                        specialFlag = false;
                        break;
                    case 7:
                        actionDone = true;
                        counterFlag = false;
                        skillTriggered[7] = false;
                        skillTriggered[actionCode] = false;
                        break;
                    case 8:
                        actionDone = true;
                        counterFlag = false;
                        skillTriggered[8] = false;
                        break;
                    case 9:
                        actionDone = true;
                        counterFlag = false;
                        skillTriggered[9] = false;
                        break;
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                        actionDone = true;
                        counterFlag = false;
                        enemyDodgeFlag = false;
                        specialFlag = false;
                        break;
                    default:
                        break;
                }

                // Runs for every code once the enemy animation ends, clearing that code's slot
                // even where a case above already did. Slot 17 is not touched, which is what lets
                // a code 8 enemy act again.
                skillTriggered[actionCode] = false;
            }
        }

    }

    /**
     * Draws one battle frame in a fixed order: defeat flash, backdrop, the two stat panels, the
     * enemy-side and player-side action animations, the floating damage numbers, and the result
     * banner last. The two action draws are where the turn hand-off happens, through
     * drawActionIcon.
     */
    public static final void paint(Graphics graphics) {
        if (enemy == null) {
            return;
        }

        drawEffect(graphics);
        drawBackground(graphics);
        drawEnemyInfo(graphics);
        drawPlayerInfo(graphics);
        drawEnemyAction(graphics);
        drawPlayerAction(graphics);
        drawDamageTexts(graphics);
        //胜利奖励经验值和金币
        if (enemyDefeated) {
            // Win banner from titleSprite, then the experience and gold rewards, read back from
            // the enemy's stats[21] and stats[19] and placed from layout rects (5, 16) and (5,
            // 17). addExpText and addGoldText are called on every frame while the enemy stays
            // defeated.
            UiLayout.drawSpriteCentered(graphics, UiLayout.titleSprite, (short) 0, (short) 1, (short) 5, (short) 15);
            int expReward = enemy.stats[21];
            UiLayout.loadLayoutRect(5, 16);
            int expX = UiLayout.layoutRect[0] + GameMain.screenOffsetX;
            int expY = UiLayout.layoutRect[1] + GameMain.screenOffsetY;
            GameMain.player.addExpText(expReward, null, (byte) 0);
            // The experience number is drawn 7 pixels left of its rect, and both numbers are drawn
            // 10 pixels below their rects.
            GameMain.player.drawExpTexts(graphics, expX - 7, expY + 10, (byte) 0);
            int goldReward = enemy.stats[19];
            UiLayout.loadLayoutRect(5, 17);
            int goldX = UiLayout.layoutRect[0] + GameMain.screenOffsetX;
            int goldY = UiLayout.layoutRect[1] + GameMain.screenOffsetY;
            GameMain.player.addGoldText(goldReward, null, (byte) 1);
            GameMain.player.drawGoldTexts(graphics, goldX, goldY + 10, (byte) 1);
        }

        if (playerDefeated) {
            // Loss banner: frame 2 of titleSprite, at the same layout slot as the win banner's
            // frame 1.
            UiLayout.drawSpriteCentered(graphics, UiLayout.titleSprite, (short) 0, (short) 2, (short) 5, (short) 15);
        }
    }

    /**
     * Backdrop is frame 0 of titleSprite at layout (5, 1). The win and loss banners use frames 1
     * and 2 of the same sprite.
     */
    public static final void drawBackground(Graphics graphics) {
        UiLayout.drawSpriteCentered(graphics, UiLayout.titleSprite, (short) 0, (short) 0, (short) 5, (short) 1);
    }

    /**
     * Draws the enemy panel: a portrait chosen by enemy type, then attack, hit points and defence,
     * the skill icon for the action code, and the animated sprite. Where updateBattle's rules
     * differ from the raw stats, the figures shown follow those rules.
     */
    public static final void drawEnemyInfo(Graphics graphics) {
        int enemyIndex = enemy.stats[12];
        int skillIndex = enemy.stats[14];
        int enemyAttack = enemy.stats[16];
        UiLayout.drawSpriteOffset(graphics, (short) 0, (short) enemyIndex, (short) 5, (short) 4, 0, 0);
        int shownAttack;
        // This matches the base hit of code 4 in updateBattle, so the figure shown is what a plain
        // enemy hit uses.
        if (skillIndex == 4) {
            shownAttack = enemyAttack * 3 / 2;
        } else {
            shownAttack = enemyAttack;
        }

        GameUtil.drawImageText(graphics, GameMain.font, shownAttack + "", GameMain.screenOffsetX + 72, GameMain.screenOffsetY + 156, 0, 18, 1);
        int enemyHp;
        // Hit points are floored at 0 for display only; nothing is written back to stats[18].
        if ((enemyHp = enemy.stats[18]) < 0) {
            enemyHp = 0;
        }

        // The three figures share x 72 and stack at y 138, 156 and 172, for hit points, attack and
        // defence.
        GameUtil.drawImageText(graphics, GameMain.font, enemyHp + "", GameMain.screenOffsetX + 72, GameMain.screenOffsetY + 138, 0, 18, 1);
        int enemyDefence = enemy.stats[17];
        GameUtil.drawImageText(graphics, GameMain.font, enemyDefence + "", GameMain.screenOffsetX + 72, GameMain.screenOffsetY + 172, 0, 18, 1);
        int actionCode = enemy.stats[14];

        //技能图标，每行一个技能
        UiLayout.loadLayoutRect(5, 13);
        int iconX = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2;
        int iconY = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 + 2;
        int spriteWidth = spriteSheet.getWidth();
        int frameHeight = spriteSheet.getHeight() / 16;
        // Code 0 draws no icon. A code n from 1 to 16 draws row n - 1 of the strip, so code 13
        // uses row 12.
        if (actionCode >= 1) {
            graphics.drawRegion(spriteSheet, 0, (actionCode - 1) * frameHeight, spriteWidth, frameHeight, 0, iconX + GameMain.screenOffsetX, iconY + GameMain.screenOffsetY, Graphics.HCENTER | Graphics.VCENTER);
        }

        UiLayout.loadLayoutRect(5, 2);
        Frame2 enemySprite = null;
        int spriteIndex;
        // Enemy type picks the sprite container and action through the two parallel tables. Type
        // 28, or any type outside 0 to 40, gives -1, and then no sprite is drawn.
        if ((spriteIndex = getSpriteIndex(enemy.stats[12])) >= 0) {
            enemySprite = SceneLoader.sprite_containers[spriteIndex];
        }

        UiLayout.loadLayoutRect(5, 5);
        int spriteX = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2;
        int spriteY = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 + 6;
        if (enemySprite != null) {
            // These enemy types are drawn 5 pixels lower than the rest, on top of the 6 already
            // added to the rect centre.
            if (enemyIndex == 10 || enemyIndex == 13 || enemyIndex == 14 || enemyIndex == 16 || enemyIndex == 20 || enemyIndex == 21 || enemyIndex == 22 || enemyIndex == 23 || enemyIndex == 24 || enemyIndex == 25 || enemyIndex == 26 || enemyIndex == 30 || enemyIndex == 32 || enemyIndex == 39) {
                enemySprite.drawAnimation(graphics, getSpriteAction(enemy.stats[12]), enemyAnimState, spriteX, spriteY + 5, false);
                return;
            }
            enemySprite.drawAnimation(graphics, getSpriteAction(enemy.stats[12]), enemyAnimState, spriteX, spriteY, false);
        }
    }

    /**
     * Draws the player panel. Under code 5, attack and defence are shown at a tenth; under code 2,
     * defence is shown as 0. These are the values the formulas in updateBattle use.
     */
    public static final void drawPlayerInfo(Graphics graphics) {
        int actionCode = enemy.stats[14];
        Actor player = GameMain.player;
        int playerHp = player.stats[0];
        int playerAttack = player.stats[7];
        int playerDefence = player.stats[8];
        if (actionCode == 5) {
            // Integer division truncates: attack 305 shows as 30.
            playerAttack = player.stats[7] * 10 / 100;
            playerDefence = player.stats[8] * 10 / 100;
        } else if (actionCode == 2) {
            playerDefence = 0;
        }

        // The player uses the portrait of type 27, and the same table entry picks the player's
        // sprite below.
        UiLayout.drawSpriteOffset(graphics, (short) 0, (short) 27, (short) 5, (short) 2, 0, 2);

        UiLayout.loadLayoutRect(5, 9);
        int iconX = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2;
        int iconY = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 + 1;
        int spriteWidth = spriteSheet.getWidth();
        int frameHeight = spriteSheet.getHeight() / 16;
        // Row 9 of the icon strip is drawn on the player side under every code except 5.
        if (actionCode != 5) {
            graphics.drawRegion(spriteSheet, 0, 9 * frameHeight, spriteWidth, frameHeight, 0, iconX + GameMain.screenOffsetX, iconY + GameMain.screenOffsetY, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Figures are right-aligned by shifting 6 pixels left per digit. Example: hit points 1234
        // start at 175 - 24 = 151.
        int digits = GameUtil.countDigits(playerAttack);
        GameUtil.drawImageText(graphics, GameMain.font, playerAttack + "", GameMain.screenOffsetX + 170 - digits * 6, GameMain.screenOffsetY + 156, 20, 18, 1);
        if (playerHp < 0) {
            playerHp = 0;
        }

        digits = GameUtil.countDigits(playerHp);
        GameUtil.drawImageText(graphics, GameMain.font, playerHp + "", GameMain.screenOffsetX + 175 - digits * 6, GameMain.screenOffsetY + 138, 17, 18, 1);
        digits = GameUtil.countDigits(playerDefence);
        GameUtil.drawImageText(graphics, GameMain.font, playerDefence + "", GameMain.screenOffsetX + 170 - digits * 6, GameMain.screenOffsetY + 172, 20, 18, 1);
        UiLayout.loadLayoutRect(5, 2);
        Frame2 playerSprite = null;
        int spriteIndex;
        if ((spriteIndex = getSpriteIndex(27)) >= 0) {
            playerSprite = SceneLoader.sprite_containers[spriteIndex];
        }

        UiLayout.loadLayoutRect(5, 3);
        int spriteX = UiLayout.layoutRect[0] + UiLayout.layoutRect[2] / 2;
        int spriteY = UiLayout.layoutRect[1] + UiLayout.layoutRect[3] / 2 + 6;
        if (playerSprite != null) {
            // The container comes from spriteIndexTable[27], but the sprite is always drawn with
            // action 1 rather than spriteActionTable[27].
            playerSprite.drawAnimation(graphics, 1, playerAnimState, spriteX, spriteY, false);
        }
    }

    /**
     * During the player phase, picks the animation shown on the enemy side from the flags
     * updateBattle set for the player's hit. It then draws that animation through drawActionIcon,
     * which also drives the turn hand-off. When no flag applies, the choice stays -1.
     */
    public static final void drawEnemyAction(Graphics graphics) {
        int actionCode = enemy.stats[14];
        int icon = -1;
        if (playerTurn && !enemyDefeated && !playerDefeated) {
            switch (actionCode) {
                case 0:
                    // Crit is tested before a normal hit. Under code 0, a crit therefore shows
                    // actionIcons[10] and a plain hit actionIcons[0].
                    if (criticalFlag) {
                        icon = actionIcons[10];
                    } else if (hitFlag) {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, true);
                    return;
                case 1:
                case 2:
                case 4:
                case 5:
                    // Codes 1, 2, 4 and 5 first play the actionIcons entry at their own code as an
                    // opening. skillReady is raised once that animation finishes, and from then on
                    // the crit or hit animation replaces it. skillReady is never cleared during
                    // the fight, so the opening plays once.
                    if (!skillReady) {
                        icon = actionIcons[actionCode];
                        if (UiLayout.menuSprite.isFinished((short) icon, UiLayout.slotC)) {
                            skillReady = true;
                        }
                    }
                    if (criticalFlag && skillReady) {
                        icon = actionIcons[10];
                    } else if (hitFlag && skillReady) {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, true);
                    return;
                case 3:
                case 8:
                    // The skill flag is also cleared in updateBattle and checkActionFinished.
                    if (!criticalFlag && !skillTriggered[actionCode]) {
                        if (hitFlag) {
                            icon = actionIcons[0];
                        }
                    } else {
                        icon = actionIcons[10];
                    }
                    drawActionIcon(graphics, (short) icon, true);
                    return;
                case 6:
                    // Under code 6 the order is crit, then hit, then the no-damage outcome, which
                    // shows actionIcons[6].
                    if (criticalFlag) {
                        icon = actionIcons[10];
                    } else if (hitFlag) {
                        icon = actionIcons[0];
                    } else if (skillTriggered[6]) {
                        icon = actionIcons[6];
                    }
                    drawActionIcon(graphics, (short) icon, true);
                    return;
                case 7: {
                    int skillIcon;
                    // Under code 7, the skill animation plays while its slot is set, and the slot
                    // is cleared when that animation finishes. Otherwise actionIcons[0] is shown.
                    if (skillTriggered[actionCode]) {
                        skillIcon = actionIcons[actionCode];
                        if (UiLayout.menuSprite.isFinished((short) skillIcon, UiLayout.slotC)) {
                            skillTriggered[actionCode] = false;
                        }
                    } else {
                        skillIcon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) skillIcon, true);
                    return;
                }
                case 9:
                    // The flag lasts into the enemy turn, which clears it; clearing it here on the
                    // finished state the last icon left behind left no icon to draw, and no turn.
                    if (skillTriggered[actionCode]) {
                        icon = actionIcons[actionCode];
                    } else if (hitFlag) {
                        icon = actionIcons[0];
                    } else if (criticalFlag) {
                        icon = actionIcons[10];
                    }
                    drawActionIcon(graphics, (short) icon, true);
                    return;
                case 10:
                    // Under code 10, specialFlag (the player's crit) or a set slot shows
                    // actionIcons[10]. Otherwise a plain hit shows actionIcons[0] and the
                    // skillPower dodge shows actionIcons[18].
                    if (!specialFlag && !skillTriggered[actionCode]) {
                        if (hitFlag) {
                            icon = actionIcons[0];
                        } else if (enemyDodgeFlag) {
                            icon = actionIcons[18];
                        }
                    } else {
                        icon = actionIcons[10];
                    }
                    drawActionIcon(graphics, (short) icon, true);
                    return;
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    // Codes 11 to 16 use the same crit-then-hit choice as code 0.
                    if (criticalFlag) {
                        icon = actionIcons[10];
                    } else if (hitFlag) {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * During the enemy phase, picks the animation on the player side from counterFlag, specialFlag
     * and the skill slots. It draws it through drawActionIcon, so checkActionFinished can raise
     * actionDone. Each code from 0 to 16 picks a real animation here, so the enemy turn can always
     * finish.
     */
    public static final void drawPlayerAction(Graphics graphics) {
        int actionCode = enemy.stats[14];
        if (enemyTurn && !enemyDefeated && !playerDefeated) {
            switch (actionCode) {
                case 0:
                case 1:
                case 2: {
                    int icon;
                    if (counterFlag) {
                        icon = actionIcons[18];
                    } else {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, false);
                    return;
                }
                case 3:
                case 8: {
                    int icon;
                    // Codes 3 and 8 play their skill animation while the slot is set and clear the
                    // slot when it finishes. Later frames fall back to actionIcons[0].
                    if (skillTriggered[actionCode]) {
                        icon = actionIcons[actionCode];
                        if (UiLayout.menuSprite.isFinished((short) icon, UiLayout.slotC)) {
                            skillTriggered[actionCode] = false;
                        }
                    } else {
                        icon = actionIcons[0];
                    }

                    System.out.println("&&" + icon);
                    drawActionIcon(graphics, (short) icon, false);
                    return;
                }
                case 4: {
                    int icon;
                    // Code 4 shows actionIcons[10] for the rollPercent(50) strong hit. Its other
                    // outcomes, the luck counter included, show actionIcons[0].
                    if (specialFlag) {
                        icon = actionIcons[10];
                    } else {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, false);
                    return;
                }
                case 5: {
                    int icon;
                    if (counterFlag) {
                        icon = actionIcons[18];
                    } else {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, false);
                    return;
                }
                case 6: {
                    int icon;
                    if (counterFlag) {
                        icon = actionIcons[18];
                    } else {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, false);
                    return;
                }
                case 7: {
                    int icon;
                    if (counterFlag) {
                        icon = actionIcons[18];
                    } else {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, false);
                    return;
                }
                case 9: {
                    int icon;
                    // Under code 9 the counter is checked first, then the slot. The slot comes
                    // from the player's 1-point hit and is still set during the enemy turn.
                    if (counterFlag) {
                        icon = actionIcons[18];
                    } else if (skillTriggered[9]) {
                        icon = actionIcons[9];
                    } else {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, false);
                    return;
                }
                case 10: {
                    int icon;
                    // Under code 10, the strong hit is tested before the counter, matching the
                    // order in which updateBattle rolls them.
                    if (specialFlag) {
                        icon = actionIcons[10];
                    } else if (counterFlag) {
                        icon = actionIcons[18];
                    } else {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, false);
                    return;
                }
                case 11:
                case 13:
                case 14:
                case 15:
                case 16: {
                    int icon;
                    if (counterFlag) {
                        icon = actionIcons[18];
                    } else {
                        icon = actionIcons[0];
                    }
                    drawActionIcon(graphics, (short) icon, false);
                    break;
                }
                case 12:
                    // Code 12 has no luck counter in updateBattle, so one animation,
                    // actionIcons[12], covers every enemy hit.
                    drawActionIcon(graphics, (short) actionIcons[12], false);
                    return;
                default:
                    break;
            }
        }
    }

    //在敌人或玩家一侧播放动作动画，播完后推进回合
    public static final void drawActionIcon(Graphics graphics, short actionId, boolean onEnemySide) {
        // -1 means nothing to show. It also skips checkActionFinished, so the turn waits.
        if (actionId == -1) {
            return;
        }
        // checkActionFinished tests this same value to know when the animation has finished.
        UiLayout.currentValue = actionId;
        // The enemy side sits enemyXOffset to the left of UiConstants.offsetX and the player side
        // playerXOffset to the right. With both at 86, the two animations are 172 pixels apart.
        int x;
        if (onEnemySide) {
            x = UiConstants.offsetX - enemyXOffset;
        } else {
            x = UiConstants.offsetX + playerXOffset;
        }
        int y = UiConstants.offsetY;

        // The frame bank is switched to UiLayout.imageBank for this one draw and restored straight
        // after. Sprites drawn later in the frame then use the bank that was active before.
        Frame[] savedFrames = Frame2.getFrameBank();
        Frame2.setFrameBank(UiLayout.imageBank);
        UiLayout.menuSprite.drawAnimation(graphics, UiLayout.currentValue, UiLayout.slotC, x, y, false);
        Frame2.setFrameBank(savedFrames);
        // Turn hand-off happens here, after the sprite is drawn. If no icon is drawn (id -1, or a
        // code with no drawing branch), checkActionFinished is never reached and the turn does not
        // advance.
        checkActionFinished();
    }

    /**
     * Floating numbers added by addFloatText in updateBattle are drawn from (77, 140) for the
     * enemy and (156, 140) for the player, each along its own path table.
     */
    public static final void drawDamageTexts(Graphics graphics) {
        enemy.drawFloatTextsAlongPath(graphics, 77, 140, enemyTextPath);
        GameMain.player.drawFloatTextsAlongPath(graphics, 156, 140, playerTextPath);
    }

    /**
     * Only after the enemy falls: plays sequence 0 of flashSprite at the enemy's data[8] and
     * data[9] position, shifted 10 pixels left and offset by the screen origin. It uses the same
     * frame bank swap as drawActionIcon.
     */
    public static final void drawEffect(Graphics graphics) {
        if (enemyDefeated) {
            short effectX = enemy.data[8];
            short effectY = enemy.data[9];
            Frame[] savedFrames = Frame2.getFrameBank();
            Frame2.setFrameBank(UiLayout.imageBank);
            UiLayout.flashSprite.drawAnimation(graphics, 0, UiLayout.slotE, effectX - 10 + GameMain.screenOffsetX, effectY + GameMain.screenOffsetY, false);
            Frame2.setFrameBank(savedFrames);
        }

    }

    /**
     * Bounds-checked lookup into spriteIndexTable. Type 13 gives 12 and type 27 gives 1. Type 28,
     * or any value below 0 or above 40, gives -1.
     */
    public static final int getSpriteIndex(int index) {
        return index >= 0 && index <= 40 ? spriteIndexTable[index] : -1;
    }

    /**
     * Same bounds as getSpriteIndex, over spriteActionTable. Type 13 gives action 2, and 41 gives
     * -1.
     */
    public static final int getSpriteAction(int index) {
        return index >= 0 && index <= 40 ? spriteActionTable[index] : -1;
    }
}
