/*
 * Opens in-game panels from a new game by key presses and checks the static fields they expose:
 * the item list, the monster manual, floor fly, a shop and the pause menu. Tests add items 8 or 9
 * before opening the panels that list or use them. Closing a panel brings the play state 4 back,
 * except the pause menu, which can lead to the main menu state 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PanelsTest {
    @Test
    public void itemPanelMovesSelectionAndCloses() throws Throwable {
        if (Emulator.forward(this, "itemPanelMovesSelectionAndCloses")) return;
        Emulator.newGame();
        GameMain.player.addItem(Item.create(8), 1);
        GameMain.player.addItem(Item.create(9), 1);
        Emulator.press(-7);
        assertEquals(6, GameMain.gameState);
        // Two items were added yet three are counted, so one entry comes from the new game's own
        // inventory.
        assertEquals(3, ItemPanel.itemCount);
        Emulator.press(-2);
        assertEquals(1, ItemPanel.selectedIndex);
        Emulator.press(-2);
        Emulator.press(-2);
        // Three moves down from index 0 end at 0 again, so the selection wraps after the last of
        // the three entries.
        assertEquals(0, ItemPanel.selectedIndex);
        Emulator.press(-7);
        assertEquals(4, GameMain.gameState);
    }

    @Test
    public void monsterManualListsTheFloorsMonsterKinds() throws Throwable {
        if (Emulator.forward(this, "monsterManualListsTheFloorsMonsterKinds")) return;
        Emulator.newGame();
        GameMain.player.addItem(Item.create(8), 1);
        Emulator.press(42);
        assertEquals(7, GameMain.gameState);
        Set<Integer> kinds = new HashSet<Integer>();
        // stats[12] holds each member's kind; a set makes the check ignore their order.
        for (int i = 0; i < PartyPanel.count; ++i) {
            kinds.add(PartyPanel.members[i].stats[12]);
        }
        // floor 0 holds one monster each of kinds 0, 1 and 2 (floor0.txt, type 9)
        assertEquals(3, PartyPanel.count);
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), kinds);
        assertEquals(0, PartyPanel.selected);
        // an attack that only matches kind 0's defence 1 draws the panel all the same
        GameMain.player.stats[7] = 1;
        Emulator.frames(1);
        // The same key closes the manual, back to play state 4.
        Emulator.press(42);
        assertEquals(4, GameMain.gameState);
        // beaten as in a won battle, two kinds leave the floor; the manual opens on the one left
        Sprite first = Emulator.at(4, 10), second = Emulator.at(8, 10);
        // die plus 30 frames lets both monsters leave play as after a won battle.
        first.die();
        second.die();
        Emulator.frames(30);
        assertFalse(Emulator.inPlay(first) || Emulator.inPlay(second));
        Emulator.press(42);
        // The manual is rebuilt on reopening: one entry, kind 2, selected at index 0.
        assertEquals(1, PartyPanel.count);
        assertEquals(0, PartyPanel.selected);
        assertEquals(2, PartyPanel.members[0].stats[12]);
        Emulator.frames(2);
    }

    @Test
    public void floorFlyLandsOnTheChosenFloor() throws Throwable {
        if (Emulator.forward(this, "floorFlyLandsOnTheChosenFloor")) return;
        Emulator.newGame();
        GameMain.player.addItem(Item.create(9), 1);
        MenuView.total = 2;
        Emulator.press(35);
        assertEquals(9, GameMain.gameState);
        Emulator.press(-4);
        assertEquals(1, MenuView.cur);
        Emulator.press(-3);
        Emulator.press(-3);
        // One move forward and two back leave cur at 1, the floor the confirm then uses.
        assertEquals(1, MenuView.cur);
        Emulator.press(-5);
        assertEquals(4, GameMain.gameState);
        // Confirming lands in play state 4 on map 1.
        assertEquals(1, GameMain.currentMap);
        // going up from floor 0, floor 1's cell comes from secondRow
        assertEquals(MenuView.secondRow[1][0] * 16 + 8, GameMain.player.data[8]);
        assertEquals(MenuView.secondRow[1][1] * 16 + 8, GameMain.player.data[9]);
    }

    @Test
    public void shopSellsOnlyForEnoughGold() throws Throwable {
        if (Emulator.forward(this, "shopSellsOnlyForEnoughGold")) return;
        Emulator.newGame();
        // column 2 row 14 of floor 0, facing the counter of shop 3 on its left
        Emulator.place(2, 14, 0);
        // 30 gold buys exactly one key here: the first buy leaves 2 keys and 0 gold, and the next
        // attempt fails with nothing changed.
        GameMain.player.stats[5] = 30;
        Emulator.press(-5);
        assertEquals(17, GameMain.gameState);
        Emulator.press(-5);
        assertTrue(ShopScreen.showSuccess);
        assertEquals(2, GameMain.player.getItemCount(4));
        assertEquals(0, GameMain.player.stats[5]);
        Emulator.press(-5);
        Emulator.press(-5);
        assertTrue(ShopScreen.showFail);
        assertEquals(2, GameMain.player.getItemCount(4));
        assertEquals(0, GameMain.player.stats[5]);
        Emulator.press(-5);
        // These presses dismiss the failure notice and leave the shop for play state 4.
        Emulator.press(-4);
        Emulator.press(-5);
        assertEquals(4, GameMain.gameState);
        // shop 2 is the counter at column 11 row 14 of floor 0, shop 4 at column 1 row 14 of floor 1
        Emulator.place(10, 14, 1);
        Emulator.press(-5);
        assertEquals(17, GameMain.gameState);
        assertEquals(2, ShopScreen.shopType);
        // Forces play state so the next placement starts outside the shop.
        GameMain.setState((byte)4);
        // 40 and 232 are the centre of cell (2, 14): 2*16+8 and 14*16+8, the spot on floor 1 whose
        // counter is shop 4.
        GameMain.spawnEffect(1, (short)40, (short)232, 0, false);
        Emulator.place(2, 14, 0);
        Emulator.press(-5);
        assertEquals(17, GameMain.gameState);
        assertEquals(4, ShopScreen.shopType);
    }

    @Test
    public void pauseMenuReturnsToMainMenu() throws Throwable {
        if (Emulator.forward(this, "pauseMenuReturnsToMainMenu")) return;
        Emulator.newGame();
        Emulator.press(-6);
        // The pause menu is shown as an active GameScreen over the game.
        assertTrue(GameScreen.isActive());
        Emulator.press(-2);
        // help, and back to the pause menu
        Emulator.press(-5);
        Emulator.press(-7);
        assertTrue(GameScreen.isActive());
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.press(-6);
        // The final key leaves the pause menu for the main menu state 2 and closes the screen.
        assertEquals(2, GameMain.gameState);
        assertFalse(GameScreen.isActive());
    }
}
