package com.valroto.fisher;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real GameMidlet in MicroEmulator's Headless phone and works its keys. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    /**
     * Starts the game as a new phone would (the game's singletons cleared, a new record store
     * unless rms is "file") and returns its screen once the splash has made way for the main menu.
     */
    static FishingScreen start(String jad, String rms) throws Exception {
        set(Progress.class, null, "instance", null);
        set(unnamed.DisplayInfo.class, null, "instance", null);
        Headless.main(new String[] { "--resizableDevice", "320", "480", "--rms", rms,
                "--appclassloader", "system", "--propertiesjad", jad,
                "com.valroto.fisher.GameMidlet" });
        waitFor(() -> display().getCurrent() instanceof FishingScreen);
        FishingScreen screen = screen();
        waitFor(() -> screen.state == 3);
        return screen;
    }

    static FishingScreen start() throws Exception {
        return start("fisher.jad", "memory");
    }

    /** Starts the game and plays the first map. */
    static FishingScreen startPlaying() throws Exception {
        FishingScreen screen = start();
        playFirstMap(screen);
        return screen;
    }

    /** From the main menu: no to going online and to the shop, then loading the first map. */
    static void playFirstMap(FishingScreen screen) throws Exception {
        press(SOFT_RIGHT, FIRE, FIRE, SOFT_RIGHT);
        waitFor(() -> screen.state == 14);
    }

    /** Plays the round's ticks until the time is up and it ends or asks a question. */
    static void runOutTheClock(FishingScreen screen) throws Exception {
        GameSession session = get(screen, "session");
        synchronized (screen) {
            while (screen.state == 14 && screen.getPage() == -1) {
                session.update();
            }
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static FishingScreen screen() {
        return (FishingScreen) display().getCurrent();
    }

    static int digit(int digit) {
        return '0' + digit;
    }

    /** Presses and releases each key code, waits until the phone has handled it (or ended), then paints. */
    static void press(int... codes) throws InterruptedException {
        for (int code : codes) {
            DisplayAccess access = display();
            access.keyPressed(code);
            access.keyReleased(code);
            CountDownLatch handled = new CountDownLatch(1);
            access.getDisplay().callSerially(handled::countDown);
            handled.await(2, TimeUnit.SECONDS);
            if (MIDletBridge.getMIDletAccess() != null) {
                paint();
            }
        }
    }

    static Image paint() {
        Image image = Image.createImage(320, 480);
        display().paint(image.getGraphics());
        return image;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            paint();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        return (T) field(owner instanceof Class ? (Class<?>) owner : owner.getClass(), name)
                .get(owner instanceof Class ? null : owner);
    }

    static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        field(type, name).set(owner, value);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
