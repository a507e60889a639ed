package com.valroto.fisher;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.DisplayInfo;
import unnamed.GameUtil;
import unnamed.Menu;
import unnamed.ServiceConfig;

/**
 * 全屏画布：游戏循环、按键、对话框、软键、闪屏、退出页和联网。
 *
 * Each pressed key reaches the game as one bit: bit n is digit key n, bit 10 up, 11 down, 12
 * left, 13 right, 14 fire, 15 the left soft key and 16 the right soft key. routeKey sees it
 * first, and handleKey gets it when routeKey returns false.
 */
public abstract class Screen extends Canvas implements Runnable {
    /** 一帧的毫秒数 */
    private static final int TICK_MILLIS = 100;
    /** 闪屏的帧数 */
    private static final int SPLASH_TICKS = 20;
    /** 软键文字，按 drawSoftKeys 的编号 */
    private static final String[] SOFT_KEY_LABELS = { "确定", "返回", "暂停", "是", "否", "退出",
            "继续", "", "道具", "", "开始" };
    protected byte state;
    /** 帮助、关于、剧情和退出页的文字框 */
    protected Menu menu = new Menu();
    protected final DisplayInfo layout = DisplayInfo.getInstance();
    protected final DisplayInfo platform = layout;
    protected final int screenWidth = layout.getWidth();
    protected final int screenHeight = layout.getHeight();
    /** Cleared when the MIDlet is destroyed, which ends the loop. */
    boolean running = true;
    private final Menu dialog = new Menu();
    private String dialogText;
    private int page = -1;
    private boolean exitPrompt;
    private int splashTicks;
    private byte submitState = -1;

    protected Screen() {
        setFullScreenMode(true);
    }

    public abstract void handleKey(int key);

    public abstract void paintScreen(Graphics g);

    public abstract void updateTick();

    /** True when it has taken the key, which then does not reach handleKey. */
    public abstract boolean routeKey(int key);

    public abstract void setState(byte newState);

    /** Asks whether to go online, for service (0 none, 1 or 2). */
    public abstract void promptOnline(int service);

    /** The game loop: a tick, then a paint, every TICK_MILLIS. */
    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                updateTick();
            }
            repaint();
            serviceRepaints();
            long rest = TICK_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    protected final synchronized void paint(Graphics g) {
        if (state == 38) {
            drawOnlinePage(g);
        }
        paintScreen(g);
    }

    protected final synchronized void keyPressed(int keyCode) {
        int key = 0;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            key = 1 << (keyCode - KEY_NUM0);
        } else if (keyCode <= -1 && keyCode >= -7) {
            // up, down, left, right, fire, left and right soft key
            key = 1024 << (-1 - keyCode);
        }
        if (key != 0 && !routeKey(key)) {
            handleKey(key);
        }
    }

    /** The dialog's page, -1 when none is open. */
    public final int getPage() {
        return page;
    }

    /** Opens the dialog with text on page. */
    public final void handleMessage(String text, int page) {
        dialogText = text;
        showMessage(page);
    }

    /** Opens the dialog on page i. */
    public final void showMessage(int i) {
        page = i;
    }

    public final void closeDialog() {
        page = -1;
    }

    public final void drawDialog(Graphics g) {
        drawBox(g, dialogText);
        drawSoftKeys(g, (byte) (page == 95 ? 3 : 0), (byte) (page == 95 ? 4 : 1));
    }

    /** Draws the label ids left and right (-1 none) over the soft keys. */
    public final void drawSoftKeys(Graphics g, byte left, byte right) {
        g.setFont(layout.getFont());
        g.setColor(16777215);
        if (left >= 0) {
            g.drawString(SOFT_KEY_LABELS[left], 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (right >= 0) {
            g.drawString(SOFT_KEY_LABELS[right], screenWidth - 2, screenHeight - 2,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }
    }

    /** Draws the splash; true once it is over, after SPLASH_TICKS paints when timed or a key. */
    public final boolean drawSplash(Graphics g, boolean timed) {
        GameUtil.fillScreen(g, 16777215);
        g.setFont(layout.getFont());
        g.setColor(0);
        g.drawString(layout.getAppProperties()[0], screenWidth >> 1, screenHeight >> 1,
                Graphics.HCENTER | Graphics.BOTTOM);
        g.drawString(layout.getAppProperties()[2], screenWidth >> 1, screenHeight >> 1,
                Graphics.HCENTER | Graphics.TOP);
        if (timed) {
            splashTicks++;
        }
        return splashTicks >= SPLASH_TICKS;
    }

    /** Any key ends the splash. */
    public final void handleSplashKey(int key) {
        splashTicks = SPLASH_TICKS;
    }

    public final boolean isExitPrompt() {
        return exitPrompt;
    }

    public final void setExitPrompt(boolean exitPrompt) {
        this.exitPrompt = exitPrompt;
    }

    public final void drawExitPrompt(Graphics g) {
        GameUtil.drawImage(g, GameUtil.loadImage("/cover.png"), 0, 0, 0);
        drawBox(g, "确定要退出游戏吗？");
        drawSoftKeys(g, (byte) 0, (byte) 1);
    }

    /** Puts the exit page's text, with the address that it offers, in the text box. */
    public final void prepareExitPage() {
        menu.setText("感谢您的游玩！\n更多精彩游戏请访问：\n" + platform.getUrl()
                + "\n按确定访问，按退出结束游戏。", layout.getFont(), 20, 40, screenWidth - 40,
                screenHeight - 80, 3);
        menu.setColor(16777215);
        menu.setStyle(0);
    }

    public final void drawExitPage(Graphics g) {
        GameUtil.drawImage(g, GameUtil.loadImage("/commbg.png"), 0, 0, 0);
        menu.paint(g);
        drawSoftKeys(g, (byte) 0, (byte) 5);
    }

    public final boolean isOnline() {
        return ServiceConfig.isLoggedIn();
    }

    /** Signs in to the online platform and opens the page (38) that tells how it went. */
    public final void goOnline() {
        ServiceConfig.login();
        setState((byte) 38);
    }

    /** The platform's ranking, once online. */
    public final void openFirstService() {
        openService(1);
    }

    /** The platform's account page, once online. */
    public final void openSecondService() {
        openService(2);
    }

    /** Submits the score in the background: 2 while it runs, then 0 done or 1 failed. */
    public final void submitScore(final int score) {
        submitState = 2;
        new Thread() {
            public void run() {
                submitState = ServiceConfig.submitScore(score) ? (byte) 0 : (byte) 1;
            }
        }.start();
    }

    /** 2 submitting, 1 failed, 0 succeeded, -1 none. */
    public final byte getSubmitState() {
        return submitState;
    }

    public final void setSubmitState(byte submitState) {
        this.submitState = submitState;
    }

    private void openService(int service) {
        if (isOnline()) {
            ServiceConfig.showService(service, Display.getDisplay(platform.getMidlet()), this);
        } else {
            promptOnline(service);
        }
    }

    private void drawOnlinePage(Graphics g) {
        GameUtil.drawImage(g, GameUtil.loadImage("/commbg.png"), 0, 0, 0);
        drawBox(g, isOnline() ? "联网成功！" : "联网失败，请检查游戏账号后再试。");
        drawSoftKeys(g, (byte) 0, (byte) -1);
    }

    /** A box in the middle of the dimmed screen with text in it. */
    private void drawBox(Graphics g, String text) {
        LevelData.drawOverlay(g);
        int y = (screenHeight >> 1) - 50;
        g.setColor(4413093);
        g.fillRect(10, y, screenWidth - 20, 100);
        g.setColor(115122);
        g.drawRect(10, y, screenWidth - 20, 100);
        dialog.setText(text, layout.getFont(), 20, y + 10, screenWidth - 40, 80, 2);
        dialog.setColor(16777215);
        dialog.paint(g);
    }
}
