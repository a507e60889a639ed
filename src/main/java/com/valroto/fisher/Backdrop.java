package com.valroto.fisher;

import javax.microedition.lcdui.Graphics;

import unnamed.DisplayInfo;
import unnamed.GameUtil;

/** 动画背景：一串串上升的气泡 */
public final class Backdrop {
    /** x, y and radius of each bubble */
    private int[][] bubbles = new int[0][];

    /** Starts count bubbles at random places. */
    public void setCount(int count) {
        bubbles = new int[count][];
        for (int i = 0; i < count; i++) {
            bubbles[i] = new int[] { GameUtil.randomInt(0, DisplayInfo.getInstance().getWidth()),
                    GameUtil.randomInt(0, DisplayInfo.getInstance().getHeight()),
                    GameUtil.randomInt(2, 6) };
        }
    }

    /**
     * Draws the bubbles and moves each up, the larger faster; one that leaves the top starts
     * again at the bottom.
     */
    public void draw(Graphics g) {
        g.setColor(11393254);
        for (int i = 0; i < bubbles.length; i++) {
            int[] bubble = bubbles[i];
            bubble[1] -= 1 + bubble[2] / 3;
            if (bubble[1] < -2 * bubble[2]) {
                bubble[0] = GameUtil.randomInt(0, DisplayInfo.getInstance().getWidth());
                bubble[1] = DisplayInfo.getInstance().getHeight();
            }
            g.drawArc(bubble[0], bubble[1], 2 * bubble[2], 2 * bubble[2], 0, 360);
        }
    }
}
