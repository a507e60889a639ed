package com.valroto.fisher;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.DisplayInfo;
import unnamed.GameUtil;
import unnamed.HitTarget;
import unnamed.Hook;

/** 一局游戏：鱼群、网炮、计时与得分 */
public final class GameSession {
    /** 每局的时长，以帧计（一帧 100 毫秒） */
    private static final int ROUND_TICKS = 600;
    /** 时间沙漏加的时间 */
    private static final int EXTRA_TICKS = 200;
    /** 同时在游的鱼数 */
    private static final int FISH_COUNT = 6;
    private final FishingScreen screen;
    private final Hook hook;
    private final Vector fish = new Vector();
    private int map;
    private int score;
    private int timeLeft;
    private boolean won;
    /** The round is over and written back to Progress. */
    private boolean over;

    public GameSession(FishingScreen screen) {
        this.screen = screen;
        hook = new Hook(this);
    }

    /** The map that load plays. */
    public final void selectMap(int map) {
        this.map = map;
    }

    /**
     * Restarts the round on the map that selectMap chose, with the bullets in Progress. Callers
     * hand in the map index or the loading progress; neither is read.
     */
    public final void load(int step) {
        fish.removeAllElements();
        score = 0;
        timeLeft = ROUND_TICKS;
        won = false;
        over = false;
        hook.reset();
        hook.setBudget(screen.inventory.getBullets());
    }

    /**
     * One tick of play. When the time is up the round is written back: at the map's target it is
     * won, below it the player is asked to play the map again (page 3), and once that question is
     * closed unanswered it is lost.
     */
    public final void update() {
        if (over) {
            if (screen.getPage() == -1) {
                end(1);
            }
            return;
        }
        hook.tick();
        for (int i = fish.size() - 1; i >= 0; i--) {
            HitTarget target = (HitTarget) fish.elementAt(i);
            target.update();
            if (target.isFinished()) {
                fish.removeElementAt(i);
            }
        }
        if (fish.size() < FISH_COUNT) {
            fish.addElement(new HitTarget(GameUtil.randomInt(0, Math.min(9, map + 4)),
                    getBarY()));
        }
        hook.checkHits(fish);
        if (--timeLeft == 0) {
            won = score >= LevelData.mapTargets[map];
            finish();
            if (won) {
                end(0);
            } else {
                screen.handleMessage("时间到，没有达到本关目标。再玩一次吗？", 3);
            }
        }
    }

    public final void paint(Graphics g) {
        GameUtil.drawImage(g, GameUtil.loadImage("/commbg.png"), 0, 0, 0);
        screen.backdrop.draw(g);
        for (int i = 0; i < fish.size(); i++) {
            ((HitTarget) fish.elementAt(i)).paint(g);
        }
        hook.paint(g);
        // Bottom bar: score, seconds left and bullets.
        Image bar = GameUtil.loadImage("/bt.png");
        int y = getBarY();
        GameUtil.drawImage(g, bar, 0, y, 0);
        Image digits = GameUtil.loadImage("/num0.png");
        y += bar.getHeight() / 2;
        GameUtil.drawNumber(g, digits, false, score, bar.getWidth() / 6, y, 3);
        GameUtil.drawNumber(g, digits, true, (timeLeft + 9) / 10, bar.getWidth() / 2, y, 3);
        GameUtil.drawNumber(g, digits, false, hook.getBudget(), bar.getWidth() * 5 / 6, y, 3);
    }

    /**
     * Digits and arrows turn and move the cannon, 5 or fire shoots, 0 takes the next opened
     * cannon. A shot that the bullets cannot pay ends the round.
     */
    public final void handleKey(int key) {
        if (over) {
            return;
        }
        int digit = key == 1024 ? 2 : key == 2048 ? 8 : key == 4096 ? 4 : key == 8192 ? 6 : -1;
        for (int i = 0; i < 10; i++) {
            if (key == 1 << i) {
                digit = i;
            }
        }
        if (digit == 5 || key == 16384) {
            if (!hook.castPaid()) {
                finish();
                end(2);
            }
        } else if (digit == 0) {
            hook.nextStage();
        } else if (digit > 0) {
            hook.turnTo(digit);
        }
    }

    /** Item 0 adds time; items 1 and 2 fire the medium and the heavy net. */
    public final void applyItem(int item) {
        if (item == 0) {
            timeLeft += EXTRA_TICKS;
        } else if (item == 1) {
            hook.castMedium();
        } else {
            hook.castHeavy();
        }
    }

    public final void addScore(int points) {
        score += points;
    }

    public final int getScore() {
        return score;
    }

    /**
     * Ends the round once: the bullets spent are taken from Progress, the score is added to the
     * gold and, when it was won, the next map is unlocked.
     */
    public final void finish() {
        if (over) {
            return;
        }
        over = true;
        Progress progress = screen.inventory;
        progress.setStats(won ? Math.min(map + 2, LevelData.mapPositions.length) : 0,
                progress.getBullets() - hook.getBudget(), progress.getGold() + score);
    }

    private void end(int result) {
        screen.setResultState(result);
        screen.setState((byte) 20);
    }

    private int getBarY() {
        return DisplayInfo.getInstance().getHeight() - GameUtil.loadImage("/bt.png").getHeight();
    }
}
