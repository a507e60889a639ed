package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 网弹：从炮口飞向瞄准线的尽头，在那里张网。Type 0 is the cannon's own net, 1 the medium and 2
 * the heavy net of the items; the larger the type, the wider the net.
 */
public final class Shot {
    /** 飞行所用的帧数 */
    private static final int FLIGHT_TICKS = 5;
    /** 网张开后显示的帧数 */
    private static final int OPEN_TICKS = 4;
    private final int type;
    private int frame;
    private int state;
    private int ticks;
    private int startX;
    private int startY;
    private int endX;
    private int endY;

    public Shot(int type) {
        this.type = type;
    }

    /** The direction frame of the cannon, which the flying shot is drawn along. */
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setStart(int x, int y) {
        startX = x;
        startY = y;
    }

    public void setEnd(int x, int y) {
        endX = x;
        endY = y;
    }

    /** States: 0 flying, 1 the net opens (this tick only it catches), 2 the net shows, 3 over. */
    public void update() {
        ticks++;
        if (state == 0 && ticks >= FLIGHT_TICKS) {
            state = 1;
            ticks = 0;
        } else if (state == 1) {
            state = 2;
        } else if (state == 2 && ticks > OPEN_TICKS) {
            state = 3;
        }
    }

    public void paint(Graphics g) {
        g.setColor(16777215);
        if (state == 0) {
            int x = startX + (endX - startX) * ticks / FLIGHT_TICKS;
            int y = startY + (endY - startY) * ticks / FLIGHT_TICKS;
            g.drawLine(x, y, x - MovingObject.offsets[frame][0], y - MovingObject.offsets[frame][1]);
        } else if (state < 3) {
            int[] area = getNetArea();
            g.drawArc(area[0], area[1], area[2], area[3], 0, 360);
            g.drawLine(area[0], endY, area[0] + area[2], endY);
            g.drawLine(endX, area[1], endX, area[1] + area[3]);
        }
    }

    public int getState() {
        return state;
    }

    /** The net's square in the tick that it opens, else null. */
    public int[] getHitArea() {
        return state == 1 ? getNetArea() : null;
    }

    public int getType() {
        return type;
    }

    private int[] getNetArea() {
        int size = 40 + type * 30;
        return new int[] { endX - size / 2, endY - size / 2, size, size };
    }
}
