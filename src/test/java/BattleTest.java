import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Battles: rewards, defeat, the returning type-13 enemy and the skill rules, driven through keys and frames. */
public class BattleTest {
    /** The monster standing on cell (column, row) of the current floor. */
    private static BattleScene monsterAt(int column, int row) {
        return (BattleScene)Emulator.at(column, row);
    }

    /** Stands the player under the monster, facing it, and presses 5. */
    private static void engage(BattleScene monster) throws InterruptedException {
        Emulator.place(monster.data[8] / 16, monster.data[9] / 16 + 1, 2);
        Emulator.press(-5);
    }

    /** Frames until the battle has ended. */
    private static void finish() throws InterruptedException {
        for (int i = 0; i < 2000 && GameMain.gameState == 23; ++i) {
            Emulator.frames(1);
        }
    }

    /**
     * Fights the monster to the end; fails on a blow the frame after another, which had no
     * animation of its own. Returns the blows taken beyond one answer to each hit but the last.
     */
    private static int extraBlows(BattleScene monster) throws InterruptedException {
        int blows = 0, hits = 0, last = -9;
        int hp = GameMain.player.stats[0], enemyHp = monster.stats[18];
        engage(monster);
        for (int i = 0; i < 2000 && GameMain.gameState == 23; ++i) {
            Emulator.frames(1);
            if (GameMain.player.stats[0] < hp) {
                assertTrue("a blow with no animation of its own", i - last > 1);
                last = i;
                ++blows;
            }
            hits += monster.stats[18] < enemyHp ? 1 : 0;
            hp = GameMain.player.stats[0];
            enemyHp = monster.stats[18];
        }
        return blows - (hits - 1);
    }

    @Test
    public void wonBattlePaysAndRemovesMonster() throws Throwable {
        if (Emulator.forward(this, "wonBattlePaysAndRemovesMonster")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        BattleScene monster = monsterAt(4, 10); // kind 0: hp 20, gold 5, exp 3
        player.stats[2] = 8; // level 2 needs 10
        engage(monster);
        assertEquals(23, GameMain.gameState);
        finish();
        assertEquals(4, GameMain.gameState);
        assertEquals(5, player.stats[5]);
        // back on the floor the experience makes a level: 11 - 10 left, level 2, with its text
        assertEquals(1, player.stats[2]);
        assertEquals(2, player.stats[4]);
        assertEquals("\u5347\u81f32\u7ea7", ((String[])player.floatTexts.lastElement())[0]);
        Emulator.frames(10);
        assertFalse(Emulator.inPlay(monster));

        GameMain.spawnEffect(1, (short)56, (short)168, 3, false);
        GameMain.spawnEffect(0, (short)104, (short)216, 3, false);
        assertEquals(null, monsterAt(4, 10));
        assertTrue(monsterAt(8, 10) != null);
    }

    @Test
    public void lostBattleEndsTheGame() throws Throwable {
        if (Emulator.forward(this, "lostBattleEndsTheGame")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        player.stats[0] = 5; // one blow of kind 0 (attack 5) kills
        player.stats[13] = 0;
        BattleScene monster = monsterAt(4, 10);
        engage(monster); // the estimate (two blows, 10 hp) refuses the fight
        assertEquals(4, GameMain.gameState);
        Emulator.frames(10); // its "cannot win" text runs out
        try {
            GameMain.gameMode = 0; // this mode starts every fight
            engage(monster);
            assertEquals(23, GameMain.gameState);
            finish();
        } finally {
            GameMain.gameMode = 1;
        }
        assertEquals(0, player.stats[0]);
        assertEquals(5, GameMain.gameState);
        assertTrue(Emulator.inPlay(monster));
    }

    @Test
    public void beatenType13EnemyReturnsWithNextLevelRow() throws Throwable {
        if (Emulator.forward(this, "beatenType13EnemyReturnsWithNextLevelRow")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        GameMain.spawnEffect(1, (short)56, (short)168, 3, false);
        BattleScene monster = monsterAt(5, 9);
        assertEquals(13, monster.stats[12]);
        assertEquals(BattleManager.levelTable[0][1], monster.stats[16]);
        // eight hits to win it, seven blows of 200 and 100 more of its skill 15 to take: refused
        player.stats[7] = 105;
        engage(monster);
        assertEquals(4, GameMain.gameState);
        Emulator.frames(10);
        player.stats[7] = 5000;
        player.stats[13] = 0;
        engage(monster);
        assertEquals(23, GameMain.gameState);
        finish();
        assertEquals(4, GameMain.gameState);
        assertEquals(1, BattleManager.levelIndex);
        assertEquals(BattleManager.levelTable[1][0], monster.stats[18]);
        assertEquals(BattleManager.levelTable[1][1], monster.stats[16]);
        Emulator.frames(30);
        assertTrue(Emulator.inPlay(monster));
        assertTrue(monster.hasFlag(Sprite.FLAG_ACTIVE));
    }

    @Test
    public void skillCodesTwoAndFiveChangeBothSidesDamage() throws Throwable {
        if (Emulator.forward(this, "skillCodesTwoAndFiveChangeBothSidesDamage")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        player.stats[13] = 0;
        // code 2, kind 2 (attack 13, defence 5, hp 50): two hits of 25 and one blow of 13,
        // the player's defence 10 not counted
        player.stats[0] = 1000;
        player.stats[7] = 30;
        player.stats[8] = 10;
        engage(monsterAt(9, 6));
        finish();
        assertEquals(987, player.stats[0]);
        // code 5 on kind 0 (attack 5, defence 1, hp 20): attack 100 hits for 100/10-1 = 9, three
        // times, and defence 30 stops 3 of each of the two blows of 5
        player.stats[0] = 1000;
        player.stats[7] = 100;
        player.stats[8] = 30;
        BattleScene monster = monsterAt(4, 10);
        monster.stats[14] = 5;
        engage(monster);
        finish();
        assertEquals(4, GameMain.gameState);
        assertEquals(996, player.stats[0]);
    }

    @Test
    public void skillCodeNineHitsForOneOrPlain() throws Throwable {
        if (Emulator.forward(this, "skillCodeNineHitsForOneOrPlain")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        GameUtil.random.setSeed(9);
        player.stats[13] = 0;
        player.stats[7] = 13; // a plain hit on kind 1 (defence 3) is 10
        player.stats[8] = 100;
        BattleScene monster = monsterAt(8, 10);
        monster.stats[14] = 9;
        monster.stats[15] = 0; // no critical hits
        int ones = 0;
        int hp = monster.stats[18];
        engage(monster);
        for (int i = 0; i < 2000 && GameMain.gameState == 23; ++i) {
            Emulator.frames(1);
            int drop = hp - monster.stats[18];
            hp = monster.stats[18];
            assertTrue("drop " + drop, drop == 0 || drop == 1 || drop == 10 || hp == 0);
            ones += drop == 1 ? 1 : 0;
        }
        assertEquals(4, GameMain.gameState);
        assertTrue(ones > 0);
    }

    @Test
    public void skillCodesThreeAndEightStrikeAgain() throws Throwable {
        if (Emulator.forward(this, "skillCodesThreeAndEightStrikeAgain")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        GameUtil.random.setSeed(3);
        player.stats[13] = 0;
        player.stats[0] = 1000;
        player.stats[3] = 100; // no level on the way
        // code 3 on kind 0 (hp 20, defence 1): ten hits of 2, now and then answered twice
        player.stats[7] = 3;
        BattleScene monster = monsterAt(4, 10);
        monster.stats[14] = 3;
        extraBlows(monster);
        // code 8 on kind 1 (hp 35, defence 3): eighteen hits of 2; its skill hit strikes again
        player.stats[7] = 5;
        monster = monsterAt(8, 10);
        monster.stats[14] = 8;
        assertTrue(extraBlows(monster) > 0);
        // code 8 on kind 2 (attack 13) against defence 20: neither blow nor skill hit does a thing
        player.stats[7] = 7;
        player.stats[8] = 20;
        monster = monsterAt(9, 6);
        monster.stats[14] = 8;
        int hp = player.stats[0];
        extraBlows(monster);
        assertEquals(hp, player.stats[0]);
    }
}
