package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** 文字框：把一段文字折成行，放在一个框里，可上下滚动 */
public final class Menu {
    private final Vector lines = new Vector();
    private Font font;
    private int x;
    private int y;
    private int width;
    private int height;
    private int lineGap;
    private int top;
    private int color;
    private int style;
    private byte pageMode;

    /**
     * Wraps text ('\n' starts a new line) to the box at x, y of width by height, lineGap pixels
     * between lines, and shows it from its first line, scrolling a line at a time.
     */
    public void setText(String text, Font font, int x, int y, int width, int height,
                        int lineGap) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.lineGap = lineGap;
        top = 0;
        pageMode = 0;
        lines.removeAllElements();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            } else if (i > start && font.substringWidth(text, start, i - start + 1) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        lines.addElement(text.substring(start));
    }

    /** 1 scrolls a box at a time, 0 a line at a time. */
    public void setPageMode(byte pageMode) {
        this.pageMode = pageMode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** 0 plain text, 2 text on a dark box. */
    public void setStyle(int style) {
        this.style = style;
    }

    public void paint(Graphics g) {
        if (style == 2) {
            g.setColor(0);
            g.fillRoundRect(x - 5, y - 5, width + 10, height + 10, 10, 10);
        }
        g.setFont(font);
        g.setColor(color);
        int lineY = y;
        for (int i = top; i < top + getVisibleLines() && i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += font.getHeight() + lineGap;
        }
    }

    public void scrollUp() {
        top = Math.max(0, top - getStep());
    }

    public void scrollDown() {
        if (canScrollDown()) {
            top = Math.min(lines.size() - getVisibleLines(), top + getStep());
        }
    }

    public boolean canScrollUp() {
        return top > 0;
    }

    public boolean canScrollDown() {
        return top + getVisibleLines() < lines.size();
    }

    /** Back to the first line. */
    public void reset() {
        top = 0;
    }

    private int getVisibleLines() {
        return Math.max(1, (height + lineGap) / (font.getHeight() + lineGap));
    }

    private int getStep() {
        return pageMode == 1 ? getVisibleLines() : 1;
    }
}
