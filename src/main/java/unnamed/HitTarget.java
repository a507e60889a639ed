package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 一条鱼：从屏幕一侧游到另一侧。Kind 0..9 picks /fish/pfN.png (two frames side by side); the
 * higher the kind, the more it takes to catch and the more points it brings.
 */
public final class HitTarget {
    /** 被捕后闪烁的帧数 */
    private static final int CAUGHT_TICKS = 8;
    /** x, y, width and height on the screen */
    public int[] area = new int[4];
    private final int kind;
    private final int speed;
    private int life;
    private int ticks;
    private int caughtTicks = -1;
    private boolean finished;

    /** A fish of this kind that swims in from the left or the right above a floor at bottom. */
    public HitTarget(int kind, int bottom) {
        this.kind = kind;
        Image image = GameUtil.loadImage("/fish/pf" + kind + ".png");
        area[2] = image.getWidth() / 2;
        area[3] = image.getHeight();
        life = 10 * (kind + 1);
        speed = GameUtil.randomInt(1, 3) * (GameUtil.randomInt(0, 1) == 0 ? -1 : 1);
        area[0] = speed > 0 ? -area[2] : DisplayInfo.getInstance().getWidth();
        area[1] = GameUtil.randomInt(10, bottom - area[3]);
    }

    public int[] getBounds() {
        return area;
    }

    /** Gone: caught, or swum off the screen. */
    public boolean isFinished() {
        return finished;
    }

    /** Points gained by this hit: the fish's value when it catches it, else 0. */
    public int applyDamage(int damage) {
        if (life <= 0) {
            return 0;
        }
        life -= damage;
        return life <= 0 ? 10 * (kind + 1) : 0;
    }

    /** A caught fish stops and flashes before it is gone. */
    public void onHit() {
        caughtTicks = CAUGHT_TICKS;
    }

    public void update() {
        ticks++;
        if (caughtTicks >= 0) {
            finished = --caughtTicks < 0;
        } else {
            area[0] += speed;
            finished = area[0] < -area[2] || area[0] > DisplayInfo.getInstance().getWidth();
        }
    }

    public void paint(Graphics g) {
        if (caughtTicks >= 0 && ticks % 2 == 0) {
            return;
        }
        GameUtil.drawRegion(g, GameUtil.loadImage("/fish/pf" + kind + ".png"),
                area[2] * (ticks / 2 % 2), 0, area[2], area[3],
                speed > 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, area[0], area[1],
                Graphics.TOP | Graphics.LEFT);
    }
}
