package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 图片、绘制、随机数与按键的工具方法 */
public final class GameUtil {
    /** 已载入的图片，按路径缓存 */
    private static final Hashtable images = new Hashtable();
    private static final Random generator = new Random();

    /** Loads an image once and keeps it until clearCache. */
    public static Image loadImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
            } catch (IOException e) {
                throw new RuntimeException("no image " + path);
            }
            images.put(path, image);
        }
        return image;
    }

    public static void clearCache() {
        images.clear();
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor);
    }

    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width,
                                  int height, int transform, int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
    }

    /**
     * Draws value with the digit images of digits (0..9 side by side). twoDigits pads a single
     * digit with a leading 0. The anchor places the whole number as it would an image.
     */
    public static void drawNumber(Graphics g, Image digits, boolean twoDigits, int value, int x,
                                  int y, int anchor) {
        String text = String.valueOf(value);
        if (twoDigits && text.length() < 2) {
            text = "0" + text;
        }
        int digitWidth = digits.getWidth() / 10;
        int digitHeight = digits.getHeight();
        int width = digitWidth * text.length();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= digitHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= digitHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            g.drawRegion(digits, (text.charAt(i) - '0') * digitWidth, 0, digitWidth, digitHeight,
                    0, x + i * digitWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, DisplayInfo.getInstance().getWidth(), DisplayInfo.getInstance().getHeight());
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + generator.nextInt(max - min + 1);
    }

    /** Whether two rectangles (x, y, width, height) overlap. */
    public static boolean intersects(int[] a, int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3]
                && b[1] < a[1] + a[3];
    }

    /** Whether the key bit (see Screen) is one of the keys in mask. */
    public static boolean isKey(int key, int mask) {
        return (key & mask) != 0;
    }
}
