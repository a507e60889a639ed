/*
 * Drives the main menu and its screens with key presses on the emulated phone and checks the
 * screen's state number after each: 3 the main menu, 4 help, 5 about, 7 the sound question, 16 map
 * select, 18 the exit page and 23 the fish guide. Each test begins with start, which clears the
 * game's singletons and waits for state 3, so the tests do not depend on one another's order.
 */
package com.valroto.fisher;

import static com.valroto.fisher.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.DisplayInfo;

/** The start, the main menu, help, about, sound, the fish guide and exit. */
public class FrameTest {
    /**
     * Reads the sound object's private player field by reflection; the sound test expects it to be
     * null once the music is turned off, not just stopped.
     */
    private static Player music() throws Exception {
        return get(DisplayInfo.getSound(), "player");
    }

    @Test
    public void splashGivesWayToMenuWithMusicAndOnlineQuestion() throws Exception {
        // Page 95 is the online question shown over the menu; the right soft key answers no and
        // clears it to page -1.
        FishingScreen screen = start();
        assertEquals(3, screen.state);
        assertEquals(Player.STARTED, music().getState());
        assertEquals(95, screen.getPage());
        press(SOFT_RIGHT);
        assertEquals(-1, screen.getPage());
        assertFalse(screen.isOnline());
    }

    @Test
    public void mainMenuWrapsBothWaysAndOpensEntries() throws Exception {
        FishingScreen screen = start();
        // The right soft key first clears the online question, so LEFT acts on the menu's first
        // entry.
        press(SOFT_RIGHT, LEFT, FIRE);
        assertTrue("left from the first entry wraps to exit", screen.isExitPrompt());
        // Digits 6 and 5 are expected to act as RIGHT and FIRE here.
        press(SOFT_RIGHT, digit(6), digit(5));
        assertFalse(screen.isExitPrompt());
        assertEquals("right from the last entry wraps to play", 16, screen.state);
    }

    @Test
    public void helpScrollsAndAboutReturns() throws Exception {
        FishingScreen screen = start();
        // Five RIGHTs from the first entry reach help.
        press(SOFT_RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(4, screen.state);
        assertTrue(screen.menu.canScrollDown());
        assertFalse(screen.menu.canScrollUp());
        press(DOWN);
        assertTrue(screen.menu.canScrollUp());
        press(UP);
        assertFalse(screen.menu.canScrollUp());
        // Back on the menu the cursor is still on help, so one RIGHT reaches about.
        press(SOFT_RIGHT, RIGHT, FIRE);
        assertEquals(5, screen.state);
        press(SOFT_RIGHT);
        assertEquals(3, screen.state);
    }

    @Test
    public void soundNoStopsAndYesStartsTheMusic() throws Exception {
        FishingScreen screen = start();
        press(SOFT_RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(7, screen.state);
        press(SOFT_RIGHT);
        assertNull(music());
        assertEquals(3, screen.state);
        // The cursor stays on the sound entry, so FIRE reopens the question and the left soft key
        // answers yes.
        press(FIRE, SOFT_LEFT);
        assertEquals(Player.STARTED, music().getState());
        assertEquals(3, screen.state);
    }

    @Test
    public void fishGuideAnimatesAndReturns() throws Exception {
        FishingScreen screen = start();
        press(SOFT_RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(23, screen.state);
        // The guide advances tickCounter as it is painted, so one explicit paint must change it.
        int tick = get(screen, "tickCounter");
        paint();
        assertNotEquals(tick, (int) get(screen, "tickCounter"));
        press(SOFT_RIGHT);
        assertEquals(3, screen.state);
    }

    @Test
    public void exitAsksThenItsPageEndsTheGame() throws Exception {
        FishingScreen screen = start();
        press(SOFT_RIGHT, LEFT, FIRE, SOFT_RIGHT);
        assertFalse(screen.isExitPrompt());
        assertEquals(3, screen.state);
        // The exit page (18) ends the MIDlet on the left soft key; press skips its paint once the
        // MIDlet access is gone.
        press(FIRE, SOFT_LEFT);
        assertEquals(18, screen.state);
        press(SOFT_LEFT);
        assertNull("the MIDlet has ended", MIDletBridge.getMIDletAccess());
    }
}
