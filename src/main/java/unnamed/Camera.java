/*
 * Holds the camera offset in two static fields that any code can set.
 */
package unnamed;

/** 镜头位置：场景坐标减去它就是屏幕坐标 */
public final class Camera {
    public static int x;
    public static int y;
}
