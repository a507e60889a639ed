/*
 * Checks the online flow against the platform client, which signs in with the JAD's account and
 * keeps submitted scores in memory. It covers the online question, the sign-in result (state 38),
 * the cover (2), the story (101), the platform's lcdui pages and a score submitted from a lost
 * round's result screen (20).
 */
package com.valroto.fisher;

import static com.valroto.fisher.Phone.*;
import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.device.ui.CommandUI;

/** Going online, the cover and story, the platform's pages and submitting a score. */
public class OnlineTest {
    /** Yes to the online question, then through its result, the cover and the story to the menu. */
    private static void goOnlineToTheMenu(FishingScreen screen) throws Exception {
        // The left soft key answers yes to page 95, which signs in.
        press(SOFT_LEFT);
        assertEquals(38, screen.state);
        press(SOFT_LEFT);
        assertEquals(2, screen.state);
        // Digit 7 leaves the cover for the story, which takes three FIREs: the first two keep
        // state 101.
        press(digit(7));
        assertEquals(101, screen.state);
        press(FIRE, FIRE);
        assertEquals(101, screen.state);
        press(FIRE);
        assertEquals(3, screen.state);
    }

    private static void loseARound(FishingScreen screen) throws Exception {
        // FIRE opens map select, FIRE picks the first map and the right soft key declines the
        // shop, so the round loads. With no score the round is lost; the right soft key then
        // declines its offer to replay, which leads to the result screen.
        press(FIRE, FIRE, SOFT_RIGHT);
        waitFor(() -> screen.state == 14);
        runOutTheClock(screen);
        press(SOFT_RIGHT);
        waitFor(() -> screen.state == 20);
    }

    @Test
    public void goingOnlineSignsInThenShowsCoverStoryAndMenu() throws Exception {
        FishingScreen screen = start();
        goOnlineToTheMenu(screen);
        assertTrue(screen.isOnline());
    }

    @Test
    public void emptyAccountFailsToSignIn() throws Exception {
        // Copies fisher.jad with Game-User emptied, so login gets an empty account and refuses it;
        // the copy goes under target and the project's JAD is left as it is.
        Path jad = Paths.get("target", "no-account.jad");
        Files.write(jad, new String(Files.readAllBytes(Paths.get("fisher.jad")),
                StandardCharsets.UTF_8).replace("Game-User: player", "Game-User:")
                .getBytes(StandardCharsets.UTF_8));
        FishingScreen screen = start(jad.toString(), "memory");
        press(SOFT_LEFT);
        // The sign-in result still shows, but the game stays offline.
        assertEquals(38, screen.state);
        assertFalse(screen.isOnline());
    }

    @Test
    public void servicesAskToGoOnlineThenOpenThePlatformsPage() throws Exception {
        FishingScreen screen = start();
        press(SOFT_RIGHT, RIGHT, FIRE);
        assertEquals("offline, it asks first", 95, screen.getPage());
        goOnlineToTheMenu(screen);
        press(FIRE);
        // The platform page is an lcdui Form made current, not drawn on the game screen. Its back
        // command is taken from the emulator's command list and fired as the phone would, and its
        // listener makes the game screen current again.
        waitFor(() -> display().getCurrent() instanceof Form);
        Displayable page = display().getCurrent();
        Command back = ((CommandUI) display().getCurrentUI().getCommandsUI().elementAt(0))
                .getCommand();
        display().commandAction(back, page);
        waitFor(() -> display().getCurrent() == screen);
    }

    /** Loses a round, submits its score and clears what the submission ended in. */
    private static void assertSubmitEndsIn(FishingScreen screen, int submitState) throws Exception {
        loseARound(screen);
        press(digit(5));
        // Submit state 2 means the submission is under way; the wait ends on 0 for success or 1
        // for failure.
        waitFor(() -> screen.getSubmitState() != 2);
        assertEquals(submitState, screen.getSubmitState());
        press(SOFT_RIGHT);
        assertEquals(-1, screen.getSubmitState());
    }

    @Test
    public void submitFailsOfflineAndSucceedsOnline() throws Exception {
        FishingScreen screen = start();
        // The right soft key answers no to the online question, so login never runs and the
        // submission is refused.
        press(SOFT_RIGHT);
        assertSubmitEndsIn(screen, 1);
        screen = start();
        goOnlineToTheMenu(screen);
        assertSubmitEndsIn(screen, 0);
    }
}
