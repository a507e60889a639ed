/*
 * Gathers device facts once: the screen size measured from a full-screen canvas, a medium system
 * font and the JAD attributes, which are read on first use and cached. The help and about texts
 * are built from those attributes and the item names in LevelData. A lazily made Sound holds at
 * most one MIDI player at a time and closes the old one before starting the next.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import com.valroto.fisher.GameMidlet;
import com.valroto.fisher.LevelData;

/** 屏幕大小、字体、JAD 中的属性、文字和音乐 */
public final class DisplayInfo {
    /**
     * The JAD attributes that getAppProperties reads, in order. 4 is the page that the exit page
     * offers, 5 and 6 the account on the online platform.
     */
    private static final String[] PROPERTY_NAMES = { "MIDlet-Name", "MIDlet-Version",
            "MIDlet-Vendor", "MIDlet-Description", "Game-Url", "Game-User", "Game-Password" };
    /**
     * Built on the first getInstance; width and height stay fixed after that.
     */
    private static DisplayInfo instance;
    private static Sound sound;
    private final int width;
    private final int height;
    private final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    private String[] appProperties;

    private DisplayInfo() {
        // A full-screen canvas tells the size that the game draws on.
        Canvas canvas = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        canvas.setFullScreenMode(true);
        // The size is read after full-screen mode is set, so it matches the full-screen canvas the
        // game draws on.
        width = canvas.getWidth();
        height = canvas.getHeight();
    }

    public static DisplayInfo getInstance() {
        if (instance == null) {
            instance = new DisplayInfo();
        }
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getCenterX() {
        // Half the width by a shift: a width of 240 gives 120.
        return width >> 1;
    }

    public Font getFont() {
        return font;
    }

    public MIDlet getMidlet() {
        return GameMidlet.getInstance();
    }

    /** The attributes of PROPERTY_NAMES, "" for one that the JAD lacks. */
    public String[] getAppProperties() {
        // Filled on the first call only; every caller then gets the same array, so a change made
        // through one caller is seen by all.
        if (appProperties == null) {
            appProperties = new String[PROPERTY_NAMES.length];
            for (int i = 0; i < PROPERTY_NAMES.length; i++) {
                String value = getMidlet().getAppProperty(PROPERTY_NAMES[i]);
                // A missing attribute becomes "", so callers can join the values into text without
                // null checks.
                appProperties[i] = value == null ? "" : value.trim();
            }
        }
        return appProperties;
    }

    public String getUrl() {
        // Index 4 in PROPERTY_NAMES is Game-Url.
        return getAppProperties()[4];
    }

    public String getHelpText() {
        return "【游戏目标】\n在限定时间内用网炮捕鱼，时间到时得分达到本关目标即可过关，并开启下一关。"
                + "每局的得分都计入金币。\n【操作】\n数字键1-4、6-9或方向键：按一次转动网炮，"
                + "再按同一方向移动网炮。\n5键或确定键：向瞄准线的尽头发射渔网，每发消耗网炮的子弹数。"
                + "子弹不够时本局结束。\n0键：换用下一门已开启的网炮。\n左软键：使用道具。\n"
                + "右软键：暂停。\n【商店】\n用金币开启更强的网炮，购买子弹和道具。\n【道具】\n"
                + LevelData.itemNames[0] + "：本局加时20秒。\n" + LevelData.itemNames[1] + "、"
                + LevelData.itemNames[2] + "：立即发射一张更大更强的网，不消耗子弹。\n【关卡】\n"
                + "共六关，在选关画面用方向键选择已开启的关卡。每关的目标分数逐关提高，"
                + "时间到时没有达到目标分数，可以重玩本关。\n【鱼】\n越大的鱼越难捕，分值也越高。"
                + "网炮威力越大，越容易一网捕获。\n【网炮】\n共六门：射程越远、威力越大的网炮，"
                + "每发消耗的子弹也越多。\n【联网】\n联网后可以查看排行榜和账号，并在结算画面按5键提交成绩。";
    }

    public String getAboutText() {
        String[] properties = getAppProperties();
        // Indexes 0, 3, 1 and 2 are the name, description, version and vendor.
        return properties[0] + "\n" + properties[3] + "\n版本：" + properties[1] + "\n开发："
                + properties[2];
    }

    /** The music player. */
    public static Sound getSound() {
        if (sound == null) {
            sound = new Sound();
        }
        return sound;
    }

    /** 背景音乐：关闭时不播放 */
    public static final class Sound {
        /**
         * Affects only later play calls; turning it off does not stop music that is already
         * playing.
         */
        private boolean enabled = true;
        private Player player;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /** Plays the MIDI file at path, loops times (-1 for ever), when the music is on. */
        public void play(String path, int loops) {
            // Stopping first keeps one player at most, and a call with the music off still
            // silences the previous tune.
            stop();
            if (!enabled) {
                return;
            }
            // Any exception while loading or starting is caught below, which leaves player null so
            // stop has nothing to close.
            try {
                player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
                // A count of -1 repeats the tune until it is stopped.
                player.setLoopCount(loops);
                player.start();
            } catch (Exception e) {
                // A phone that cannot play it stays silent.
                player = null;
            }
        }

        public void stop() {
            if (player != null) {
                player.close();
                // Clearing the field makes a second stop do nothing.
                player = null;
            }
        }
    }
}
