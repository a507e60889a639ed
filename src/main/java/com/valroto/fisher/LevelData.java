/*
 * Holds the game's fixed tables, each indexed by cannon, bullet pack, item or map, and draws the
 * dimming overlay used under dialogs and pickers.
 */
package com.valroto.fisher;

import javax.microedition.lcdui.Graphics;

import unnamed.DisplayInfo;

/** 游戏数据表 */
public final class LevelData {
    /** 网炮：瞄准线长度（步）、威力、价格、每发子弹数 */
    public static final int[][] cannonStats = { { 8, 10, 0, 1 }, { 10, 15, 500, 2 },
            { 12, 20, 1200, 3 }, { 14, 30, 2500, 4 }, { 16, 40, 4000, 5 }, { 18, 60, 6000, 6 } };
    /** 中型渔网、重型渔网的威力 */
    public static final int[] shotDamage = { 50, 100 };
    /** 四种子弹包的价格和子弹数 */
    public static final int[] bulletPrices = { 100, 250, 450, 800 };
    /**
     * Paired by index with bulletPrices: pack 0 costs 100 gold for 100 bullets, and pack 3 costs
     * 800 for 1200.
     */
    public static final int[] bulletCounts = { 100, 300, 600, 1200 };
    /** 道具的价格和名字 */
    public static final int[] itemPrices = { 200, 300, 500 };
    /**
     * Same order as itemPrices and the item numbers of GameSession.applyItem, where 0 adds time
     * and 1 and 2 fire the medium and heavy nets.
     */
    public static final String[] itemNames = { "时间沙漏", "中型渔网", "重型渔网" };
    /** 剧情：一页一段，配图 /jqN.png */
    public static final String[] storyTexts = { "传说在遥远的海岛周围，游弋着无数珍奇的鱼儿。",
            "年轻的渔夫带着祖传的网炮出海，决心成为海岛上最厉害的捕鱼高手。",
            "用捕鱼赚来的金币开启更强的网炮，一片片海域正等着你去征服！" };
    /** 各关在 gatebg.png 上的位置，后一关在前一关的左上方 */
    public static final int[][] mapPositions = { { 280, 420 }, { 232, 350 }, { 184, 280 },
            { 136, 210 }, { 88, 140 }, { 40, 70 } };
    /** 各关过关所需的分数 */
    public static final int[] mapTargets = { 200, 300, 450, 600, 800, 1000 };

    /** Dims the whole screen under a dialog or picker: every other line is drawn black. */
    public static void drawOverlay(Graphics g) {
        // Only even rows get a black line, so the odd rows keep what was already drawn and the
        // screen shows through at half strength.
        g.setColor(0);
        for (int y = 0; y < DisplayInfo.getInstance().getHeight(); y += 2) {
            g.drawLine(0, y, DisplayInfo.getInstance().getWidth(), y);
        }
    }
}
