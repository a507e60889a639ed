/*
 * Ends the program through the MIDlet that DisplayInfo hands out.
 */
package unnamed;

/** 结束程序 */
public final class AppControl {
    public static void exit() {
        DisplayInfo.getInstance().getMidlet().notifyDestroyed();
    }
}
