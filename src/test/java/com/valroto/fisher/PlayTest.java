/*
 * Plays rounds and checks what the cannon (the hook object), the fish school, the nets and the
 * round's end do to the session and to the player's inventory. State 14 is the round and 20 its
 * result screen, with resultState 0 won, 1 lost and 2 a shot that could not be paid; 22 is the
 * shop and 16 map select. Tests that change the session's fish vector or tick it hold the screen's
 * monitor, as runOutTheClock does.
 */
package com.valroto.fisher;

import static com.valroto.fisher.Phone.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import unnamed.HitTarget;
import unnamed.Hook;
import unnamed.Shot;

/** A round: the cannon, the fish, the nets, the round's end, items and pause. */
public class PlayTest {
    @Test
    public void cannonTurnsMovesAimsAtTheFirstFishAndItsNetCatches() throws Exception {
        FishingScreen screen = startPlaying();
        GameSession session = get(screen, "session");
        Hook hook = get(session, "hook");
        int x = hook.getX();
        // Digit 6 and RIGHT turn the same way: a press first turns the cannon to face that way,
        // and a repeat moves it, by 10 pixels.
        press(digit(6));
        assertEquals("the first press turns", x, hook.getX());
        press(RIGHT);
        assertEquals("the same way again moves", x + 10, hook.getX());
        // A fish 30 pixels right of and 5 above the cannon, swapped in as the whole school so that
        // it is the one fish the aim can meet.
        HitTarget fish = new HitTarget(0, 400);
        fish.area[0] = hook.getX() + 30;
        fish.area[1] = hook.getY() - 5;
        Vector school = get(session, "fish");
        synchronized (screen) {
            school.removeAllElements();
            school.addElement(fish);
            session.update();
        }
        // One update after the swap must pull the aim's tip short of x + 80, onto the fish.
        assertTrue("the aim stops at the fish", hook.getTipX() < hook.getX() + 80);
        press(digit(5));
        // Firing cannon 0 takes its cost, cannonStats[0][3], from the round's budget of 200
        // bullets.
        assertEquals(200 - LevelData.cannonStats[0][3], hook.getBudget());
        // The net opens where the aim ended, over the fish, and the catch is worth 10.
        waitFor(() -> session.getScore() == 10);
        // With cannon 1 opened, digit 0 is expected to raise the hook's stage to 1.
        screen.inventory.openCannon(1);
        press(digit(0));
        assertEquals(1, hook.getStage());
    }

    @Test
    public void wonRoundUnlocksTheNextMapAndPaysItsScore() throws Exception {
        FishingScreen screen = startPlaying();
        GameSession session = get(screen, "session");
        // Scoring exactly the first map's target is enough to win it.
        session.addScore(LevelData.mapTargets[0]);
        runOutTheClock(screen);
        assertEquals(20, screen.state);
        assertEquals(0, (int) get(screen, "resultState"));
        assertEquals(2, screen.inventory.getUnlockedMaps());
        // The target's score is paid in gold on top of the starting 1000.
        assertEquals(1000 + LevelData.mapTargets[0], screen.inventory.getGold());
        // The left soft key continues to the shop with the next map, index 1, chosen.
        press(SOFT_LEFT);
        assertEquals(22, screen.state);
        assertEquals(1, (int) get(screen, "mapIndex"));
    }

    @Test
    public void continueAfterTheLastMapStaysOnIt() throws Exception {
        FishingScreen screen = start();
        // Unlocks every map and leaves no gold, so DOWN from the first map wraps to the last,
        // index 5.
        screen.inventory.setStats(LevelData.mapPositions.length, 0, 0);
        press(SOFT_RIGHT, FIRE, DOWN, FIRE, SOFT_RIGHT);
        waitFor(() -> screen.state == 14);
        ((GameSession) get(screen, "session")).addScore(LevelData.mapTargets[5]);
        runOutTheClock(screen);
        // Continue leads to the shop and its right soft key to map select, which stays on map 5 as
        // there is no next one.
        press(SOFT_LEFT, SOFT_RIGHT);
        assertEquals(16, screen.state);
        assertEquals(5, (int) get(screen, "mapIndex"));
    }

    @Test
    public void lostRoundOffersTheMapAgainThenEndsAtMapSelect() throws Exception {
        FishingScreen screen = startPlaying();
        GameSession session = get(screen, "session");
        // One shot spends a bullet that the replay does not give back.
        press(digit(5));
        runOutTheClock(screen);
        assertEquals(3, screen.getPage());
        assertEquals("bullets spent are gone", 199, screen.inventory.getBullets());
        // FIRE takes page 3's offer to replay: the score starts from 0 and the budget from the 199
        // bullets left.
        press(FIRE);
        assertEquals(-1, screen.getPage());
        assertEquals(0, session.getScore());
        assertEquals(199, ((Hook) get(session, "hook")).getBudget());
        runOutTheClock(screen);
        // The right soft key declines the second offer.
        press(SOFT_RIGHT);
        waitFor(() -> screen.state == 20);
        assertEquals(1, (int) get(screen, "resultState"));
        press(SOFT_LEFT);
        assertEquals(16, screen.state);
    }

    @Test
    public void shotThatCannotBePaidEndsTheRoundForTheShop() throws Exception {
        FishingScreen screen = start();
        // Sets the stats so that the first shot cannot be paid; firing then ends the round at once
        // with resultState 2.
        screen.inventory.setStats(0, screen.inventory.getBullets(), 1000);
        playFirstMap(screen);
        press(FIRE);
        assertEquals(20, screen.state);
        assertEquals(2, (int) get(screen, "resultState"));
        press(SOFT_LEFT);
        assertEquals(22, screen.state);
    }

    @Test
    public void itemPickerUsesItemsOrSaysNoneAreLeft() throws Exception {
        FishingScreen screen = startPlaying();
        GameSession session = get(screen, "session");
        // The left soft key opens the item picker on item 0; with none in stock FIRE only shows a
        // message, and the next FIRE dismisses it.
        press(SOFT_LEFT, FIRE);
        assertEquals("道具没有库存，使用失败！", get(screen, "dialogText"));
        press(FIRE);
        assertEquals("the picker stays", 0, (int) get(screen, "selectedItem"));
        screen.inventory.buyItem(0);
        screen.inventory.buyItem(1);
        int time = get(session, "timeLeft");
        // Item 0 adds more than 100 to the clock and closes the picker.
        press(FIRE);
        assertTrue((int) get(session, "timeLeft") > time + 100);
        assertEquals(-1, (int) get(screen, "selectedItem"));
        press(SOFT_LEFT, DOWN, FIRE);
        // Item 1 loads the medium net, Shot type 1, as the next shot and uses up the one bought.
        assertEquals(1, ((Shot) get(get(session, "hook"), "activeShot")).getType());
        assertEquals(0, screen.inventory.getItemCounts()[1]);
        // The right soft key closes the picker without using anything.
        press(SOFT_LEFT, UP, SOFT_RIGHT);
        assertEquals(-1, (int) get(screen, "selectedItem"));
    }

    @Test
    public void pauseMenuWrapsReturnsFromHelpAndQuitsToTheMainMenu() throws Exception {
        FishingScreen screen = startPlaying();
        // UP from continue, the first entry, wraps to the last, 5.
        press(digit(5), SOFT_RIGHT, UP);
        assertEquals(5, (int) get(screen, "pauseMenuIndex"));
        press(DOWN, FIRE);
        assertFalse("continue", (boolean) get(screen, "paused"));
        // Two UPs from continue reach help, entry 4; leaving help returns to the round, still
        // paused.
        press(SOFT_RIGHT, UP, UP, FIRE);
        assertEquals(4, screen.state);
        press(SOFT_RIGHT);
        assertEquals(14, screen.state);
        assertTrue((boolean) get(screen, "paused"));
        // The last entry asks on page 4 whether to quit; FIRE confirms, and the round's spent
        // bullet is written to the inventory.
        press(DOWN, FIRE);
        assertEquals(4, screen.getPage());
        press(FIRE);
        assertEquals(3, screen.state);
        assertEquals("the round is written back", 199, screen.inventory.getBullets());
    }
}
