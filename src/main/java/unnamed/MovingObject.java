package unnamed;

/** 会移动、有方向和动画帧的物体 */
public abstract class MovingObject {
    /** One step (x, y) for each of the 8 directions, 0 up and then clockwise. */
    protected static final int[][] offsets = { { 0, -10 }, { 7, -7 }, { 10, 0 }, { 7, 7 },
            { 0, 10 }, { -7, 7 }, { -10, 0 }, { -7, -7 } };
    protected int x;
    protected int y;
    protected int dir;
    protected int frameWidth;
    protected int frameHeight;
    /** x, y, width and height of the box that touches others */
    protected int[] hitSize = new int[4];
    private int frame;

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final int getFrame() {
        return frame;
    }
}
