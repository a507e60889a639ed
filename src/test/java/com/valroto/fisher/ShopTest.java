/*
 * Walks map select, the shop and loading with the keys and checks the player's data in the game's
 * Progress object, including that it survives a restart with a file record store. Gold starts at
 * 1000; the shop charges 500 for cannon 1, 100 for bullet pack 0, 200 for item 0 and 300 for item
 * 1.
 */
package com.valroto.fisher;

import static com.valroto.fisher.Phone.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** Map select, the shop, loading and the player's data. */
public class ShopTest {
    static {
        // The file record store lives under user.home: a new one for this run.
        System.setProperty("user.home", new File("target", "home-" + System.nanoTime()).getAbsolutePath());
    }

    @Test
    public void mapSelectMovesThroughUnlockedMapsAndAsksForTheShop() throws Exception {
        FishingScreen screen = start();
        // Three maps unlocked, so map select moves within indices 0 to 2; UP from 0 goes to 1.
        screen.inventory.setStats(3, 0, screen.inventory.getGold());
        press(SOFT_RIGHT, FIRE);
        assertEquals(16, screen.state);
        press(UP);
        assertEquals(1, (int) get(screen, "mapIndex"));
        press(DOWN, DOWN);
        assertEquals("wraps within the three unlocked maps", 2, (int) get(screen, "mapIndex"));
        // Picking a map asks on page 2 whether to visit the shop first.
        press(FIRE);
        assertEquals(2, screen.getPage());
        press(SOFT_LEFT);
        assertEquals(22, screen.state);
        // Leaving the shop returns to map select, still on map 2; declining the shop then loads
        // the round (13) until loadProgress reaches 100 and play begins.
        press(SOFT_RIGHT, FIRE, SOFT_RIGHT);
        assertEquals(13, screen.state);
        waitFor(() -> screen.state == 14);
        assertEquals(100, (int) get(screen, "loadProgress"));
        assertEquals("plays the chosen map", 2, (int) get(get(screen, "session"), "map"));
    }

    @Test
    public void shopSellsCannonsBulletsAndItemsForGold() throws Exception {
        FishingScreen screen = start();
        press(SOFT_RIGHT, FIRE, FIRE, SOFT_LEFT);
        Progress progress = screen.inventory;
        // Cannon 0 is already opened, so FIRE on it charges nothing.
        press(DOWN, FIRE);
        assertEquals("an opened cannon is not sold again", 1000, progress.getGold());
        press(RIGHT, FIRE);
        assertEquals(1, progress.getCannonStates()[1]);
        press(FIRE, UP, RIGHT, DOWN, FIRE);
        assertEquals(200 + LevelData.bulletCounts[0], progress.getBullets());
        press(FIRE, UP, RIGHT, DOWN, RIGHT, FIRE);
        assertEquals(1, progress.getItemCounts()[1]);
        assertEquals(1000 - 500 - 100 - 300, progress.getGold());
        // Cannon 4 costs more than the 100 gold left, so it is refused and stays closed.
        press(FIRE, UP, LEFT, LEFT, DOWN, DOWN, RIGHT, FIRE);
        assertEquals("金币不足", get(screen, "dialogText"));
        assertEquals(0, progress.getCannonStates()[4]);
        press(FIRE);
        // Dismissing the shortage message with FIRE is expected to add 1000 gold.
        assertEquals(100 + 1000, progress.getGold());
        press(SOFT_LEFT);
        assertEquals("the left soft key starts loading", 13, screen.state);
    }

    @Test
    public void playersDataLastsToTheNextStart() throws Exception {
        // With a file record store under this run's user.home, buys cannon 1 and item 0, then sets
        // the stats directly; the second start clears the singletons, so its Progress is read back
        // from the store.
        FishingScreen screen = start("fisher.jad", "file");
        press(SOFT_RIGHT, FIRE, FIRE, SOFT_LEFT, DOWN, RIGHT, FIRE, FIRE, UP, RIGHT, RIGHT, DOWN, FIRE);
        Progress before = screen.inventory;
        before.setStats(2, 10, before.getGold());
        Progress after = start("fisher.jad", "file").inventory;
        assertNotSame(before, after);
        assertEquals(1000 - 500 - 200, after.getGold());
        assertEquals(190, after.getBullets());
        assertEquals(2, after.getUnlockedMaps());
        assertEquals(1, after.getItemCounts()[0]);
        assertEquals(1, after.getCannonStates()[1]);
    }
}
