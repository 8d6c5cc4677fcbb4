/*
 * Plays short scripted sequences from a new game and checks the player's stats array, inventory
 * counts and map objects afterwards. Cells are 16 pixels wide, and a sprite stands at the cell's
 * centre, cell*16+8; data[8] and data[9] hold those pixel x and y values. stats[0] is hp and
 * stats[7] attack, as the asserted sums show.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Items, doors, traps and synthesis on floors 0 and 1, driven by keys and frames. */
public class ItemsTest {
    @Test
    public void potionGivesHpOnceAndIsGoneAfterFive() throws Throwable {
        if (Emulator.forward(this, "potionGivesHpOnceAndIsGoneAfterFive")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        Sprite potion = Emulator.at(2, 13); // kind 0: hp +100
        Emulator.hold(-3, 30); // walk left from the start (6, 13) onto it
        assertTrue(potion.triggered);
        // The potion's +100 reads as 200, so a new game starts hp at 100.
        assertEquals(200, player.stats[0]);
        short x = player.data[8];
        Emulator.hold(-3, 10); // the pickup panel holds the player
        // An unchanged x across ten frames of held input shows the panel blocks movement.
        assertEquals(x, player.data[8]);
        Emulator.press(-5);
        Emulator.frames(2);
        assertFalse(Emulator.inPlay(potion));
        // After the panel closes the potion leaves play and hp stays 200, so the bonus was applied
        // once only.
        assertEquals(200, player.stats[0]);
    }

    @Test
    public void doorOpensOnlyWithItsKeyAndUsesOne() throws Throwable {
        if (Emulator.forward(this, "doorOpensOnlyWithItsKeyAndUsesOne")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        KeyActor door = (KeyActor)Emulator.at(3, 8); // opened by key item 4
        // A new game holds one key 4; removing it leaves none, so the door must stay shut with
        // data[3] at 0 and show one float text.
        player.removeItem(4, 1);
        Emulator.place(3, 9, 2);
        Emulator.press(-5);
        assertEquals(0, door.data[3]);
        assertEquals(1, door.floatTexts.size());
        assertEquals(0, player.getItemCount(4));
        // Item 5 stays at 1 through both attempts, so the door consumes only item 4.
        assertEquals(1, player.getItemCount(5));
        Emulator.frames(20);
        assertTrue(Emulator.inPlay(door));

        player.addItem(Item.create(4), 2);
        Emulator.press(-5);
        assertEquals(1, door.data[3]); // opening
        // Of the two keys added, opening used one and left 1.
        assertEquals(1, player.getItemCount(4));
        assertEquals(1, player.getItemCount(5));
        assertTrue(Emulator.inPlay(door));
        // Waits at most 100 frames, so a door that never leaves play fails the assertion instead
        // of hanging.
        for (int i = 0; i < 100 && Emulator.inPlay(door); ++i) {
            Emulator.frames(1);
        }
        assertFalse(Emulator.inPlay(door));
        assertEquals(1, player.getItemCount(4));

        // the tree at (2, 7) of floor 1 stays without the axe, and takes no other item
        GameMain.spawnEffect(1, (short)(2 * 16 + 8), (short)(8 * 16 + 8), 2, false);
        // Item 12 is not the axe: the tree's data[3] stays 0 and the item is not used up.
        player.addItem(Item.create(12), 1);
        Emulator.place(2, 8, 2);
        Emulator.press(-5);
        assertEquals(0, Emulator.at(2, 7).data[3]);
        assertEquals(1, player.getItemCount(12));
    }

    @Test
    public void swordPiecesSynthesizeInPlayerUpdate() throws Throwable {
        if (Emulator.forward(this, "swordPiecesSynthesizeInPlayerUpdate")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        player.addItem(Item.create(15), 1);
        player.addItem(Item.create(16), 1);
        Emulator.frames(1);
        // Two of the three pieces do not combine; attack is read after one update with them held,
        // as the base for the +50 check.
        int attack = player.stats[7];
        player.addItem(Item.create(17), 1);
        assertFalse(player.hasItem(18));
        Emulator.frames(1);
        assertTrue(player.hasItem(18));
        assertFalse(player.hasItem(15) || player.hasItem(16) || player.hasItem(17));
        // Synthesis happens in the next update only, turns all three pieces into item 18 and adds
        // 50 attack.
        assertEquals(attack + 50, player.stats[7]);
        Emulator.frames(5); // once only
        assertEquals(1, player.getItemCount(18));
        assertEquals(attack + 50, player.stats[7]);
    }

    @Test
    public void fireTrapCostsHundredHpUnlessItem13() throws Throwable {
        if (Emulator.forward(this, "fireTrapCostsHundredHpUnlessItem13")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        // The pixel pair is the centre of cell (8, 10): 8*16+8 = 136 and 10*16+8 = 168.
        GameMain.spawnEffect(1, (short)(8 * 16 + 8), (short)(10 * 16 + 8), 3, false); // above the trap at (8, 11)
        assertEquals(1209, Emulator.at(8, 11).typeId);
        player.stats[0] = 500;
        Emulator.frames(2);
        Emulator.hold(-2, 3); // one cell down onto the trap
        Emulator.frames(8);
        assertEquals(11 * 16 + 8, player.data[9]);
        // Stepping onto the trap costs 100 once: 500 becomes 400.
        assertEquals(400, player.stats[0]);
        Emulator.frames(10); // standing on it costs nothing more
        assertEquals(400, player.stats[0]);

        player.addItem(Item.create(13), 1);
        Emulator.hold(-1, 3); // up and back down
        Emulator.frames(8);
        Emulator.hold(-2, 3);
        Emulator.frames(8);
        // With item 13 held, the second step onto the trap leaves hp at 400.
        assertEquals(11 * 16 + 8, player.data[9]);
        assertEquals(400, player.stats[0]);
    }

    @Test
    public void deathByFireTrapEndsGameAndKeyReturnsToMenu() throws Throwable {
        if (Emulator.forward(this, "deathByFireTrapEndsGameAndKeyReturnsToMenu")) return;
        Emulator.newGame();
        PlayerSprite player = GameMain.player;
        GameMain.spawnEffect(1, (short)(8 * 16 + 8), (short)(10 * 16 + 8), 3, false);
        // 60 hp is below the trap's 100, so hp ends at 0 rather than negative and the game-over
        // state 5 follows.
        player.stats[0] = 60;
        Emulator.frames(2);
        Emulator.hold(-2, 3);
        Emulator.frames(4);
        assertEquals(0, player.stats[0]);
        assertEquals(5, GameMain.gameState);
        Emulator.frames(10); // game over waits for a key
        assertEquals(5, GameMain.gameState);
        // Only a key press leaves game over, for the main menu state 2.
        Emulator.press(-5);
        assertEquals(2, GameMain.gameState);
    }
}
