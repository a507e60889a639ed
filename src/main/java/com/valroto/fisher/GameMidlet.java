/*
 * Creates one FishingScreen on the first startApp, starts its game loop on a new thread and puts
 * it on the display. Later startApp calls only show it again. destroyApp clears the screen's
 * running flag so the loop ends. The static instance, set in the constructor, lets other code
 * reach the MIDlet.
 */
package com.valroto.fisher;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** 程序入口：把游戏画面放上屏幕，并开始游戏循环 */
public final class GameMidlet extends MIDlet {
    private static GameMidlet instance;
    private FishingScreen screen;

    public GameMidlet() {
        instance = this;
    }

    public static GameMidlet getInstance() {
        return instance;
    }

    protected void startApp() {
        // Only the first start builds the screen, so a resume after a pause never starts a second
        // loop thread.
        if (screen == null) {
            screen = new FishingScreen();
            new Thread(screen).start();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (screen != null) {
            screen.running = false;
        }
    }

    /** Whether the game's screen takes touches. */
    public boolean hasPointerEvents() {
        // Valid only after startApp has created the screen.
        return screen.hasPointerEvents();
    }
}
