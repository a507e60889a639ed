package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

/**
 * STAND-IN for the client of the online platform that the game signs in to, which cannot be had
 * here. It signs in with the account that the game hands it and refuses an empty one, keeps the
 * scores submitted while signed in, ranked, for as long as the program runs, and shows the
 * platform's two pages (1 the ranking, 2 the account) as lcdui screens. Nothing goes over a network.
 */
public final class ServiceConfig {
    private static String gameName;
    private static int gameId;
    private static String iconPath;
    private static String user;
    private static String password;
    private static boolean signedIn;
    /** The submitted scores, highest first. */
    private static final Vector scores = new Vector();

    /** The game's name and id, its key and secret on the platform, and its icon. */
    public static void init(String name, int id, String appId, String appSecret, String icon) {
        gameName = name;
        gameId = id;
        iconPath = icon;
    }

    /** The account to sign in with; it is not signed in yet. */
    public static void setAccount(String name, String secret) {
        user = name;
        password = secret;
        signedIn = false;
    }

    /** Signs in with the account; false when it is empty. */
    public static boolean login() {
        signedIn = user != null && user.length() > 0 && password != null
                && password.length() > 0;
        return signedIn;
    }

    public static boolean isLoggedIn() {
        return signedIn;
    }

    /** Ranks the score among those submitted; false when not signed in. */
    public static boolean submitScore(int score) {
        if (!signedIn) {
            return false;
        }
        int rank = 0;
        while (rank < scores.size() && ((Integer) scores.elementAt(rank)).intValue() >= score) {
            rank++;
        }
        scores.insertElementAt(new Integer(score), rank);
        return true;
    }

    /** Shows page 1 (the ranking) or 2 (the account); its back command shows back again. */
    public static void showService(int page, final Display display, final Displayable back) {
        Form form;
        if (page == 1) {
            form = new Form("排行榜");
            for (int i = 0; i < scores.size(); i++) {
                form.append((i + 1) + ". " + user + "  " + scores.elementAt(i) + "\n");
            }
        } else {
            form = new Form("我的账号");
            try {
                form.append(Image.createImage(iconPath));
            } catch (IOException e) {
                // the page goes on without the icon
            }
            form.append("账号：" + user + "\n游戏：" + gameName + "\n编号：" + gameId);
        }
        form.addCommand(new Command("返回", Command.BACK, 1));
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                display.setCurrent(back);
            }
        });
        display.setCurrent(form);
    }
}
