/*
 * Runs the whole game screen as a state machine driven by the inherited state byte: handleKey
 * reacts to input for the current state, paintScreen draws it, and updateTick advances the loading
 * bar and the running GameSession. setState does per-state entry work and then clears the image
 * cache, so entering a state should normally go through it; the returns to a paused game assign
 * state 14 directly instead. A round flows from map select (16) through the shop (22) and loading
 * (13) into play (14), then to the result screen (20), whose outcome arrives through
 * setResultState. While a dialog page is open (getPage() not -1), it takes input before the
 * state's own handling in most states and is drawn over every state. Fields such as paused,
 * selectedItem, mapIndex and the shop cursor are shared by the key, paint and tick paths.
 */
package com.valroto.fisher;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.AppControl;
import unnamed.DisplayInfo;
import unnamed.GameUtil;
import unnamed.Menu;
import unnamed.ServiceConfig;

/** 主游戏类 */
public final class FishingScreen extends Screen {
    /** 剧情页索引 */
    private int animFrame = 0;
    /** 主菜单项 */
    private int[] mainMenuItems;
    /** 主菜单当前索引 */
    private int mainMenuIndex;
    /** 暂停菜单项 */
    private int[] pauseMenuItems;
    /** 暂停菜单当前索引 */
    private int pauseMenuIndex;
    /** 是否处于暂停状态 */
    private boolean paused;
    /** 玩家数据 */
    public Progress inventory;
    /** 游戏会话 */
    private GameSession session;
    /** 载入进度 */
    private int loadProgress;
    /** 当前选择的道具 */
    private int selectedItem;
    /** 商店当前选项 */
    private int shopTab;
    /** 商店当前索引 */
    private int shopCursor;
    /** 光标是否在Tab栏 */
    private boolean cursorOnTabRow;
    /** 当前地图索引 */
    private int mapIndex;
    /** 背景动画 */
    public Backdrop backdrop;
    /** 结果状态 */
    private int resultState;
    /** 金币不足标志 */
    private boolean notEnoughGold;
    /** 计时器 */
    private int tickCounter;

    /**
     * Shows message i and then opens dialog page 95, which asks whether to go online; the page-95
     * branch at the top of handleKey answers it, and paintScreen calls this with 0 after the
     * splash when isOnline() is false.
     */
    public final void promptOnline(int i) {
        showMessage(i);
        handleMessage("需要联网才能使用互动功能，是否立刻联网",
                95);
    }

    /**
     * The order matters here: setState(1) runs before session exists, which works only because
     * state 1 has no entry work in setState; entering 14 at this point would need the session.
     */
    public FishingScreen() {
        // 主菜单
        mainMenuItems = new int[] { 0, 1, 2, 3, 4, 6, 7, 8 };
        mainMenuIndex = 0;
        // Ids 0 to 5 name the pause actions in handleKey and are also the row numbers in the
        // six-row pause.png strip.
        pauseMenuItems = new int[] { 0, 1, 2, 3, 4, 5 };
        pauseMenuIndex = 0;
        paused = false;
        loadProgress = 0;
        // -1 means the item picker is closed; hasSelectedItem tests exactly this.
        selectedItem = -1;
        shopTab = 0;
        shopCursor = 0;
        // The shop starts with the cursor on the tab row; setState(22) restores this each time the
        // shop is entered.
        cursorOnTabRow = true;
        mapIndex = 0;
        backdrop = null;
        resultState = 0;
        notEnoughGold = false;
        tickCounter = 0;

        // backdrop was set to null just above, so a new Backdrop is always made here.
        if (backdrop == null) {
            backdrop = new Backdrop();
        }

        // 30 is the count the main menu uses; setState(3) sets it again, while play sets 7.
        backdrop.setCount(30);
        // Progress.getInstance() gives the shared player data that the shop, the item picker and
        // map select read and change.
        inventory = Progress.getInstance();
        setState((byte) 1);
        // The session receives this screen, so it can call back here, for example through
        // setResultState.
        session = new GameSession(this);
        // Registers the app name, numeric id, credential strings and icon path with ServiceConfig
        // before any online feature is used.
        ServiceConfig.init("捕鱼超人(海岛版)W", 10128, "YOUR_APP_ID",
                "YOUR_APP_SECRET", "/bbx/tbicon.png");
        // The account comes from entries 5 and 6 of the app properties, so that array must have at
        // least seven entries.
        ServiceConfig.setAccount(DisplayInfo.getInstance().getAppProperties()[5],
                DisplayInfo.getInstance().getAppProperties()[6]);
    }

    /**
     * Returns true and passes the key to the session only during play (state 14), when not paused,
     * with the item picker closed, and when the key matches mask 16383. In every other case it
     * returns false and does nothing, which leaves the key unconsumed.
     */
    public final boolean routeKey(int key) {
        if ((this.state == 14 & (!paused)) && !hasSelectedItem()) {
            if (GameUtil.isKey(key, 16383)) {
                session.handleKey(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Page 95 is checked first and returns in every case, so no state handler sees keys while the
     * online prompt is up. Each other state then reads the key through GameUtil.isKey masks.
     */
    public final void handleKey(int key) {
        // Yes connects first and then closes the dialog. No only closes it. Any other key is
        // dropped.
        if (getPage() == 95) {
            if (GameUtil.isKey(key, 32768)) {
                // 是
                goOnline();
                closeDialog();
            } else if (GameUtil.isKey(key,
                    65536)) {
                // 否
                closeDialog();
            }
            return;
        }

        switch (state) {
        case 1:
            handleSplashKey(key);
            break;
        // Cover screen: any nonzero key code starts the story pages in state 101.
        case 2:
            // On cover screen
            if (key != 0) {
                setState((byte) 101);
            }
            break;
        case 3:
            // The same state 3 serves both the carousel and the exit prompt, so the prompt flag
            // picks which key set applies.
            if (!isExitPrompt()) {
                // Adding the length before the modulo keeps the index non-negative: going up from
                // 0 with 8 items gives (0 - 1 + 8) % 8 = 7, the last item.
                if (GameUtil.isKey(key, 4112)) {
                    // 上移
                    mainMenuIndex = (mainMenuIndex - 1 + mainMenuItems.length)
                            % mainMenuItems.length;
                } else if (GameUtil.isKey(key, 8256)) {
                    // 下移
                    mainMenuIndex = (mainMenuIndex + 1) % mainMenuItems.length;
                } else if (GameUtil.isKey(key, 49184)) {
                    // 确定选项
                    switch (mainMenuItems[mainMenuIndex]) {
                    // The chosen id picks the target: 0 map select (16), 1 and 2 the online
                    // services, 3 the fish grid (23), 4 sound (7), 6 help (4), 7 about (5), and 8
                    // raises the exit prompt.
                    case 0:
                        setState((byte) 16);
                        break;
                    case 1:
                        openFirstService();
                        break;
                    case 2:
                        openSecondService();
                        break;
                    case 3:
                        setState((byte) 23);
                        break;
                    case 4:
                        setState((byte) 7);
                        break;
                    case 5:
                        setState((byte) 15);
                        break;
                    case 6:
                        setState((byte) 4);
                        break;
                    case 7:
                        setState((byte) 5);
                        break;
                    case 8:
                        setExitPrompt(true);
                        break;
                    }
                }
            } else {
                // Confirming leaves the prompt flag set and enters state 18, where setState calls
                // prepareExitPage.
                if (GameUtil.isKey(key, 32768)) {
                    // 确定
                    setExitPrompt(true);
                    setState((byte) 18);
                } else if (GameUtil.isKey(key, 65536)) {
                    // 取消
                    setExitPrompt(false);
                }
            }
            break;
        case 4:
            // Help scrolls its Menu text. Back resets the menu and returns either to the paused
            // game or to the main menu.
            if (GameUtil.isKey(key, 1028)) {
                menu.scrollUp();
            } else if (GameUtil.isKey(key, 2304)) {
                menu.scrollDown();
            } else if (GameUtil.isKey(key, 65536)) {
                menu.reset();
                // paused is still true here only when help was opened from the pause menu, because
                // setState(4) does not touch the flag.
                if (paused) {
                    // Assigned directly instead of through setState, because setState(14) reloads
                    // the session via session.load(mapIndex) and clears the pause flag. Assigning
                    // state returns to the paused game exactly as it was left.
                    state = 14;
                } else {
                    setState((byte) 3);
                }
            }
            break;
        case 5:
            if (GameUtil.isKey(key, 1028)) {
                menu.scrollUp();
            } else if (GameUtil.isKey(key, 2304)) {
                menu.scrollDown();
            } else if (GameUtil.isKey(key, 65536)) {
                // About is reached only from the main menu, so back always goes to state 3.
                setState((byte) 3);
                menu.reset();
            }
            break;
        // Sound on/off page: yes enables sound and starts /bg.mid with -1, the same call used
        // after the splash; no disables and stops it. Both answers leave the page the same way
        // help does.
        case 7:
            if (GameUtil.isKey(key, 32768)) {
                // 是
                DisplayInfo.getSound().setEnabled(true);
                DisplayInfo.getSound().play("/bg.mid", -1);
                // A paused game stays paused, and the direct assignment avoids setState(14), which
                // would reload the map.
                if (paused) {
                    state = 14;
                } else {
                    setState((byte) 3);
                }
            } else if (GameUtil.isKey(key, 65536)) {
                // 否
                DisplayInfo.getSound().setEnabled(false);
                DisplayInfo.getSound().stop();
                if (paused) {
                    state = 14;
                } else {
                    setState((byte) 3);
                }
            }
            break;
        // During play, an open dialog page takes keys first. After that come the pause menu, the
        // item picker, and finally the normal play keys.
        case 14:
            if (getPage() >= 0) {
                // Page 4 is the back-to-main-menu question from pause item 5. Confirming ends the
                // session, clears the pause, passes through setState(20) and then setState(3), and
                // closes the dialog.
                if (getPage() == 4) {
                    if (GameUtil.isKey(key, 49184)) {
                        session.finish();
                        setPaused(false);
                        setState((byte) 20);
                        setState((byte) 3);
                        closeDialog();
                    } else if (GameUtil.isKey(key, 65536)) {
                        closeDialog();
                    }
                } else if (getPage() == 3) {
                    // Confirming page 3 reloads the current map into the session, which restarts
                    // it.
                    if (GameUtil.isKey(key, 49184)) {
                        session.load(mapIndex);
                        closeDialog();
                    } else if (GameUtil.isKey(key, 65536)) {
                        closeDialog();
                    }
                } else if (getPage() != -1) {
                    if (GameUtil.isKey(key, 49184)) {
                        closeDialog();
                    }
                }
            } else {
                // The pause menu wraps at both ends. Entries that open sound or help keep paused
                // true, so those screens can come back here by assigning state 14.
                if (paused) {
                    // Pause menu
                    if (GameUtil.isKey(key, 2304)) {
                        // Down from the last entry (index 5) wraps to 0, and up from 0 wraps to 5.
                        pauseMenuIndex = (pauseMenuIndex == pauseMenuItems.length - 1) ? 0
                                : (pauseMenuIndex + 1);
                    } else if (GameUtil.isKey(key, 1028)) {
                        pauseMenuIndex = (pauseMenuIndex == 0) ? (pauseMenuItems.length - 1)
                                : (pauseMenuIndex - 1);
                    } else if (GameUtil.isKey(key, 16416)) {
                        switch (pauseMenuItems[pauseMenuIndex]) {
                        case 0:
                            setPaused(false);
                            break;
                        case 1:
                            openFirstService();
                            break;
                        case 2:
                            openSecondService();
                            break;
                        case 3:
                            setState((byte) 7);
                            break;
                        case 4:
                            setState((byte) 4);
                            break;
                        case 5:
                            // This only opens dialog page 4; leaving the game happens in the
                            // page-4 branch above.
                            handleMessage("确定要返回主菜单吗？", 4);
                            break;
                        }
                    }
                } else if (hasSelectedItem()) {
                    // Item 0 is spent through consumeItem and items 1 and 2 through useItem. On
                    // success the effect goes to the session and the picker closes. On failure
                    // dialog page 1 reports no stock and the picker stays open on the same item.
                    if (GameUtil.isKey(key, 49184)) {
                        if (selectedItem == 0) {
                            if (inventory.consumeItem(selectedItem)) {
                                session.applyItem(selectedItem);
                                selectedItem = -1;
                            } else {
                                handleMessage("道具没有库存，使用失败！", 1);
                            }
                        } else {
                            if (inventory.useItem(selectedItem)) {
                                session.applyItem(selectedItem);
                                selectedItem = -1;
                            } else {
                                handleMessage("道具没有库存，使用失败！", 1);
                            }
                        }
                    } else if (GameUtil.isKey(key, 65536)) {
                        selectedItem = -1;
                    } else if (GameUtil.isKey(key, 2304)) {
                        // Cycles the three items forward: 2 wraps to 0.
                        selectedItem = (selectedItem + 1) % 3;
                    } else if (GameUtil.isKey(key, 1028)) {
                        // Adding 2 modulo 3 steps back one item without going negative: 0 becomes
                        // 2 and 1 becomes 0.
                        selectedItem = (selectedItem + 2) % 3;
                    }
                } else if (GameUtil.isKey(key, 65536)) {
                    // With no picker open, 65536 pauses, 32768 opens the picker on item 0, and
                    // every other key goes to the session.
                    setPaused(true);
                } else if (GameUtil.isKey(key, 32768)) {
                    selectedItem = 0;
                } else {
                    // updateTick stops updating the session while the picker is open or the game
                    // is paused, so only this branch feeds the session keys in plain play.
                    session.handleKey(key);
                }
            }
            break;
        case 15:
            if (GameUtil.isKey(key, 65536)) {
                if (paused) {
                    state = 14;
                } else {
                    setState((byte) 3);
                }
            }
            break;
        // Page 2 is the question raised just below about visiting the shop first. Yes opens the
        // shop (22); no skips straight to loading (13).
        case 16:
            if (getPage() == 2) {
                if (GameUtil.isKey(key, 49184)) {
                    closeDialog();
                    setState((byte) 22);
                } else if (GameUtil.isKey(key, 65536)) {
                    closeDialog();
                    setState((byte) 13);
                }
            } else {
                // The map is handed to the session before the player answers, so both the shop
                // path and the loading path start from it.
                if (GameUtil.isKey(key, 49184)) {
                    handleMessage("你要先去下商店吗？", 2);
                    session.selectMap(mapIndex);
                } else if (GameUtil.isKey(key, 65536)) {
                    setState((byte) 3);
                } else if (GameUtil.isKey(key, 5140)) {
                    // mapIndex only cycles through unlocked maps: with 3 unlocked, next from 2
                    // gives 0. getUnlockedMaps must be at least 1, or the modulo throws
                    // ArithmeticException.
                    mapIndex = (mapIndex + 1) % inventory.getUnlockedMaps();
                } else if (GameUtil.isKey(key, 10560)) {
                    // Adding the count before the modulo makes 0 step back to the last unlocked
                    // map: with 3 unlocked, (0 - 1 + 3) % 3 = 2.
                    mapIndex = (mapIndex - 1 + inventory.getUnlockedMaps())
                            % inventory.getUnlockedMaps();
                }
            }
            break;
        case 18:
            // Exit page: yes asks the platform to open the URL from platform.getUrl(). The
            // shutdown calls run whether or not that request throws ConnectionNotFoundException.
            // The other answer only calls AppControl.exit().
            if (GameUtil.isKey(key, 32768)) {
                // 确认
                try {
                    DisplayInfo.getInstance().getMidlet().platformRequest(
                            this.platform.getUrl());
                    this.platform.getMidlet()
                            .notifyDestroyed();
                    AppControl.exit();
                } catch (ConnectionNotFoundException localConnectionNotFoundException) {
                    this.platform.getMidlet()
                            .notifyDestroyed();
                    AppControl.exit();
                } finally {
                    this.platform.getMidlet().notifyDestroyed();
                    AppControl.exit();
                }
            } else if (GameUtil.isKey(key, 65536)) {
                // 退出
                AppControl.exit();
            }
            break;
        case 20:
            // A submit state other than -1 means a submission is in progress or has a result on
            // screen. Submit state 2 ignores every key.
            if (getSubmitState() != -1) {
                switch (getSubmitState()) {
                case 0:
                    if (GameUtil.isKey(key,
                            65536)) {
                        // 否
                        setSubmitState((byte) -2);
                    }
                case 1:
                    if (GameUtil.isKey(key,
                            65536)) {
                        // 否
                        setSubmitState((byte) -1);
                    }
                case 2:
                    break;
                }
            } else {
                // Continue depends on resultState. 1 returns to map select, 2 goes to the shop,
                // and any other value advances mapIndex (the last map stays last) and opens the
                // shop for that map.
                if (GameUtil.isKey(key, 32768)) {
                    // 继续下一关
                    if (resultState == 1) {
                        setState((byte) 16);
                    } else if (resultState == 2) {
                        setState((byte) 22);
                    } else {
                        // Math.min clamps at the last map: with 5 map positions, continuing from
                        // index 4 keeps 4.
                        mapIndex = Math.min(mapIndex + 1, LevelData.mapPositions.length - 1);
                        // The next map is selected in the session before the shop opens, matching
                        // the order used on the map-select screen.
                        session.selectMap(mapIndex);
                        setState((byte) 22);
                    }
                } else if (GameUtil.isKey(key, 65536)) {
                    // 返回地图选择
                    setState((byte) 16);
                } else if (getSubmitState() != 0) {
                    // Mask 32 sends the session's current score to submitScore; paintScreen then
                    // shows the progress and the result from getSubmitState().
                    if (GameUtil.isKey(key, 32)) {
                        // 提交成绩
                        submitScore(session.getScore());
                    }
                }
            }
            break;
        // The shop has two layers: an open dialog takes only confirm. Otherwise the key moves the
        // cursor on the tab row or in the grid of the current tab.
        case 22:
            if (getPage() != -1) {
                if (GameUtil.isKey(key, 49184)) {
                    // When the dialog was raised by a failed purchase, confirming also calls
                    // setStats(0, 0, gold + 1000) before closing: with 250 gold this passes 1250.
                    if (notEnoughGold) {
                        notEnoughGold = false;
                        inventory.setStats(0, 0,
                                inventory.getGold() + 1000);
                    }
                    closeDialog();
                }
            } else {
                if (cursorOnTabRow) {
                    if (GameUtil.isKey(key, 4112)) {
                        // Three tabs cycle in both directions; adding 2 modulo 3 is one step back,
                        // so tab 0 becomes tab 2.
                        shopTab = (shopTab + 2) % 3;
                    } else if (GameUtil.isKey(key, 8256)) {
                        shopTab = (shopTab + 1) % 3;
                    } else if (GameUtil.isKey(key, 2304)) {
                        // Stepping down into the grid always starts at cell 0, so shopCursor never
                        // carries an index from another tab.
                        cursorOnTabRow = false;
                        shopCursor = 0;
                    }
                } else {
                    switch (shopTab) {
                    // Cannon cells form two rows of three, matching the layout in drawShop.
                    case 0:
                        if (GameUtil.isKey(key, 1028)) {
                            // Up from the top row (cells 0 to 2) goes back to the tabs. From the
                            // bottom row it moves up one row: cell 4 becomes 1.
                            if (shopCursor < 3) {
                                cursorOnTabRow = true;
                                shopCursor = 0;
                            } else {
                                shopCursor -= 3;
                            }
                        } else if (GameUtil.isKey(key, 2304)) {
                            // Down adds 3 modulo 6, which swaps rows: cell 1 becomes 4 and cell 4
                            // becomes 1.
                            shopCursor = (shopCursor + 3) % 6;
                        } else if (GameUtil.isKey(key, 4112)) {
                            // Left from cell 0 returns to the tab row and leaves shopCursor at 0.
                            if (shopCursor == 0) {
                                cursorOnTabRow = true;
                            } else {
                                shopCursor--;
                            }
                        } else if (GameUtil.isKey(key, 8256)) {
                            // Right wraps from the last cannon in LevelData.cannonStats back to 0.
                            if (shopCursor == LevelData.cannonStats.length - 1) {
                                shopCursor = 0;
                            } else {
                                shopCursor++;
                            }
                        } else if (GameUtil.isKey(key, 16416)) {
                            // Only a cannon whose state is 0 or less can be opened. openCannon
                            // returning false counts as a lack of gold and sets notEnoughGold for
                            // the dialog above.
                            if (inventory.getCannonStates()[shopCursor] <= 0) {
                                if (inventory.openCannon(shopCursor)) {
                                    handleMessage("成功开启该网炮！", 1);
                                } else {
                                    notEnoughGold = true;
                                    handleMessage("金币不足", 1);
                                }
                            } else {
                                // On a cannon that is already open, the key is dropped, and the
                                // confirm and back checks after the switch are skipped too.
                                return;
                            }
                        }
                        break;
                    // Bullet packs form one row, so up from any cell returns to the tabs. Left,
                    // right and buy work as in the cannon tab.
                    case 1:
                        // 子弹
                        if (GameUtil.isKey(key, 1028)) {
                            cursorOnTabRow = true;
                            shopCursor = 0;
                        } else if (GameUtil.isKey(key, 4112)) {
                            if (shopCursor == 0) {
                                cursorOnTabRow = true;
                            } else {
                                shopCursor--;
                            }
                        } else if (GameUtil.isKey(key, 8256)) {
                            // Right wraps from the last entry of LevelData.bulletPrices to 0.
                            if (shopCursor == LevelData.bulletPrices.length - 1) {
                                shopCursor = 0;
                            } else {
                                shopCursor++;
                            }
                        } else if (GameUtil.isKey(key, 16416)) {
                            // A buyBullets failure is treated as a lack of gold.
                            if (inventory.buyBullets(shopCursor)) {
                                handleMessage("成功购买子弹！", 1);
                            } else {
                                notEnoughGold = true;
                                handleMessage("金币不足", 1);
                            }
                        }
                        break;
                    // Items form one row of LevelData.itemPrices cells and are bought through
                    // buyItem; navigation is the same as for bullets.
                    case 2:
                        if (GameUtil.isKey(key, 1028)) {
                            cursorOnTabRow = true;
                            shopCursor = 0;
                        } else if (GameUtil.isKey(key, 4112)) {
                            if (shopCursor == 0) {
                                cursorOnTabRow = true;
                            } else {
                                shopCursor--;
                            }
                        } else if (GameUtil.isKey(key, 8256)) {
                            if (shopCursor == LevelData.itemPrices.length - 1) {
                                shopCursor = 0;
                            } else {
                                shopCursor++;
                            }
                        } else if (GameUtil.isKey(key, 16416)) {
                            if (inventory.buyItem(shopCursor)) {
                                handleMessage("成功购买道具！", 1);
                            } else {
                                notEnoughGold = true;
                                handleMessage("金币不足", 1);
                            }
                        }
                        break;
                    }
                }

                // These keys are checked after the tab or grid handling, in both cursor modes:
                // 32768 starts loading the chosen map and 65536 returns to map select.
                if (GameUtil.isKey(key, 32768)) {
                    setState((byte) 13);
                } else if (GameUtil.isKey(key, 65536)) {
                    setState((byte) 16);
                }
            }
            break;
        // The fish grid only responds to back, which returns to the main menu.
        case 23:
            if (GameUtil.isKey(key, 65536)) {
                setState((byte) 3);
            }
            break;
        // In state 38 only 32768 is handled; it moves to the cover screen.
        case 38:
            if (GameUtil.isKey(key, 32768)) {
                setState((byte) 2);
            }
            break;
        // Each press shows the next story page; after the last page showNextAnimFrame switches to
        // the main menu.
        case 101:
            if (GameUtil.isKey(key, 49184)) {
                showNextAnimFrame();
            }
            break;
        }
    }

    /**
     * Draws the current state. After the switch, any open dialog page is drawn over whatever the
     * state painted.
     */
    public final void paintScreen(Graphics graphics) {
        int i;
        switch (state) {
        case 1:
            // drawSplash returning true ends the splash. Music starts, the main menu opens, and if
            // the device is offline the online prompt is raised.
            if (drawSplash(graphics, true)) {
                DisplayInfo.getSound().play("/bg.mid", -1);
                setState((byte) 3);
                if (!isOnline()) {
                    promptOnline(0);
                }
            }
            break;
        case 2:
            // Cover
            GameUtil.drawImage(
                    graphics,
                    GameUtil.loadImage("/cover.png"), 0,
                    0, 0);
            // The hint is drawn only on frames where randomInt(0, 3) is above 0, so it flickers at
            // random.
            if (GameUtil.randomInt(0, 3) > 0) {
                graphics.setFont(layout.getFont());
                graphics.setColor(16711680);
                if (GameMidlet.getInstance().hasPointerEvents()) {
                    graphics.drawString("按任意键继续", screenWidth / 2,
                            (screenHeight - 40), 33);
                } else {
                    graphics.drawString("按任意键继续", screenWidth / 2,
                            (screenHeight - 40), 33);
                }
            }
            break;
        case 3:
            // The exit prompt replaces the whole carousel drawing while its flag is set.
            if (isExitPrompt()) {
                drawExitPrompt(graphics);
            } else {
                GameUtil.drawImage(
                        graphics,
                        GameUtil.loadImage("/cover.png"), 0,
                        0, 0);
                backdrop.draw(graphics);
                // The menu line sits 95 px above the bottom edge. The fontbg plate is drawn 9 px
                // higher, and the arrows are spread by the plate width minus 24.
                i = screenHeight - 95;
                Image image = GameUtil.loadImage("/fontbg.png");
                int centerX = layout.getCenterX();
                GameUtil.drawImage(graphics, image, centerX,
                        i - 9, 17);
                // Only the highlighted item is drawn, taken from its menuf.png row, so the main
                // menu shows one entry at a time.
                drawMenuItem(graphics, mainMenuItems[mainMenuIndex], centerX, i);
                drawMenuFrame(graphics, centerX, i, image.getWidth() - 24);
            }
            break;
        case 4:
            drawBackground(graphics);
            menu.paint(graphics);
            // The down arrow goes 10 px left of centre when more text lies below; the up arrow
            // goes 10 px right of centre when text lies above.
            if (menu.canScrollDown()) {
                GameUtil.drawImage(
                        graphics,
                        GameUtil.loadImage("/xx.png"),
                        (screenWidth >> 1) - 10, screenHeight - 2, 33);
            }

            if (menu.canScrollUp()) {
                GameUtil.drawImage(
                        graphics,
                        GameUtil.loadImage("/ss.png"),
                        (screenWidth >> 1) + 10, screenHeight - 2, 33);
            }
            // Help and about show the same soft-key pair as the fish grid: -1 and 1.
            drawSoftKeys(graphics, (byte) -1, (byte) 1);
            break;
        case 5:
            drawBackground(graphics);
            menu.paint(graphics);
            if (menu.canScrollDown()) {
                GameUtil.drawImage(
                        graphics,
                        GameUtil.loadImage("/xx.png"),
                        (screenWidth >> 1) - 10, screenHeight - 2, 33);
            }
            if (menu.canScrollUp()) {
                GameUtil.drawImage(
                        graphics,
                        GameUtil.loadImage("/ss.png"),
                        (screenWidth >> 1) + 10, screenHeight - 2, 33);
            }
            drawSoftKeys(graphics, (byte) -1, (byte) 1);
            break;
        case 7:
            drawBackground(graphics);
            GameUtil.drawImage(
                    graphics,
                    GameUtil.loadImage("/sound.png"),
                    screenWidth >> 1, 100, 17);
            drawSoftKeys(graphics, (byte) 3, (byte) 4);
            break;
        case 13:
            // The screen is cleared to black first, then covered by the common background.
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Draw background and progress bar
            drawBackground(graphics);
            Image image = GameUtil.loadImage("/process.png");
            i = 100;
            int centerXPos = (screenWidth - image.getWidth()) / 2;
            GameUtil.drawImage(graphics, image, centerXPos, i,
                    0);
            image = GameUtil.loadImage("/process1.png");
            centerXPos = (screenWidth - image.getWidth()) / 2;
            // The bar fills in proportion to loadProgress, leaving 2 px of the image width out.
            // With a 102 px wide image at 50 %, 50 * 100 / 100 = 50 px are drawn. Multiplying
            // before dividing keeps integer precision.
            int progressWidth = loadProgress * (image.getWidth() - 2) / 100;
            GameUtil.drawRegion(graphics, image, 0, 0, progressWidth,
                    image.getHeight(), 0, centerXPos, i, 0);
            // Progress text
            graphics.setColor(16711680);
            graphics.setFont(DisplayInfo.getInstance().getFont());
            // The progress text is centred horizontally, with its bottom edge at y 90 (anchor 33).
            graphics.drawString(loadProgress + "% 载入中。。。",
                    screenWidth >> 1, 90, 33);
            break;
        case 14:
            // drawPause draws either the live game with the item picker or the pause menu,
            // depending on paused.
            drawPause(graphics);
            if (getPage() >= 0) {
                drawDialog(graphics);
            }
            break;
        case 16:
            drawMapSelect(graphics);
            break;
        case 18:
            drawExitPage(graphics);
            break;
        case 20:
            drawPause(graphics);
            // Draw Result Screen
            LevelData.drawOverlay(graphics);
            // The result panel is drawn over the frozen game image and then darkened by
            // LevelData.drawOverlay.
            centerXPos = layout.getCenterX();
            i = 75;
            GameUtil.drawImage(graphics,
                    GameUtil.loadImage("/banner.png"), centerXPos, i, 17);
            Image resultImage = GameUtil.loadImage("/result.png");
            int resultWidth = resultImage.getWidth();
            // result.png stacks three equal rows, and resultState picks the row: with a 90 px
            // image and resultState 1, the source starts at y 30.
            int resultHeight = resultImage.getHeight() / 3;
            i = 95;
            GameUtil.drawRegion(graphics, resultImage, 0, resultHeight * resultState,
                    resultWidth, resultHeight, 0, centerXPos, i, 17);
            // The score row and the gold row follow 5 px and then 20 px below the result row; each
            // label is right-aligned 5 px left of centre, and its number starts at centre.
            i += resultHeight + 5;

            // Round score
            GameUtil.drawImage(graphics,
                    GameUtil.loadImage("/benju.png"), centerXPos - 5, i,
                    24);
            GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                    session.getScore(), centerXPos, (i + 1), 0);
            i += 20;

            // Gold
            GameUtil.drawImage(graphics,
                    GameUtil.loadImage("/gold.png"), centerXPos - 5, i, 24);
            GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                    inventory.getGold(), centerXPos, (i + 1), 0);

            // The submit hint stays visible until a submission has succeeded (submit state 0).
            if (getSubmitState() != 0) {
                graphics.drawString("按5键  提交成绩", centerXPos, (i + 35),
                        17);
            }
            // State 2 darkens the panel again while submitting; 1 and 0 report failure or success
            // and narrow the soft keys to back only.
            if (getSubmitState() == 2) {
                LevelData.drawOverlay(graphics);
                graphics.setColor(16711680);
                graphics.drawString("请稍后正在提交成绩", centerXPos, (i - 20), 17);
            } else if (getSubmitState() == 1) {
                graphics.setColor(16711680);
                graphics.drawString("提交失败！", centerXPos, (i - 20 + 35), 17);
                drawSoftKeys(graphics, (byte) -1, (byte) 1);
            } else if (getSubmitState() == 0) {
                graphics.setColor(16711680);
                graphics.drawString("提交成功！", centerXPos, (i - 20 + 35), 17);
                drawSoftKeys(graphics, (byte) -1, (byte) 1);
            } else {
                drawSoftKeys(
                        graphics,
                        (byte) 6, (byte) 1);
            }
            break;
        case 22:
            drawShop(graphics);
            break;
        case 23:
            drawFishGrid(graphics);
            break;
        case 101:
            // The story page fills the screen with one colour, draws image jq<animFrame> at the
            // top, and shows the page text that showNextAnimFrame loaded into menu.
            GameUtil.fillScreen(graphics, 596039);
            GameUtil.drawImage(
                    graphics,
                    GameUtil.loadImage("/jq" + animFrame + ".png"),
                    layout.getCenterX(), 10, 17);
            menu.paint(graphics);
            drawSoftKeys(graphics, (byte) 6, (byte) -1);
            break;
        }

        // A dialog is drawn last, so it covers every state's own drawing.
        if (getPage() != -1) {
            drawDialog(graphics);
        }
    }

    /**
     * Draws ten fish in a framed grid four columns wide. Each cell shows an animated frame and a
     * name from the fishname strip.
     */
    private void drawFishGrid(Graphics graphics) {
        drawBackground(graphics);
        graphics.setColor(4413093);
        graphics.fillRect(10, 35, screenWidth - 10 - 10,
                (screenHeight - 60));
        graphics.setColor(115122);
        graphics.drawRect(10, 35, screenWidth - 10 - 10,
                (screenHeight - 60));
        // Columns and rows split the frame evenly. With a 240 px wide screen, spanX = (240 - 30) /
        // 4 = 52 and the first centre is at x 15 + 26 = 41.
        int spanX = (screenWidth - 15 - 15) / 4;
        int spanY = (screenHeight - 60) / 3;
        int centerXPos = 15 + spanX / 2;
        int startX = centerXPos;
        int centerYPos = 35 + 20;
        // Animation counter wraps at 100
        if (tickCounter++ == 100)
            tickCounter = 0;
        // tickCounter goes up once per call to this method and is reset only after it reaches 100,
        // so it stays within 0 to 100 and drives the fish animation.
        for (int fishIdx = 0; fishIdx < 10; fishIdx++) {
            Image fishImage = GameUtil.loadImage("/fish/pf" + fishIdx
                    + ".png");
            // Each pf image holds two frames side by side. tickCounter / 2 % 2 switches between
            // them every two calls: ticks 0 and 1 show frame 0, ticks 2 and 3 show frame 1.
            int fishColWidth = fishImage.getWidth() / 2;
            int fishColHeight = fishImage.getHeight();
            graphics.setColor(0);
            graphics.fillRect(centerXPos - fishColWidth / 2, centerYPos
                    - fishColHeight / 2, fishColWidth, fishColHeight);
            graphics.setColor(10179410);
            graphics.drawRect(centerXPos - fishColWidth / 2, centerYPos
                    - fishColHeight / 2, fishColWidth, fishColHeight);

            // Fish frame
            GameUtil.drawRegion(
                    graphics,
                    fishImage, fishColWidth * (tickCounter / 2 % 2), 0,
                    fishColWidth, fishColHeight, 0, centerXPos, centerYPos, 3);
            // Fish name
            Image nameImage = GameUtil.loadImage("/fish/fishname.png");
            // fishname.png stacks ten equal name rows, one per fish index, drawn 25 px below the
            // fish centre.
            int nameHeight = nameImage.getHeight() / 10;
            GameUtil.drawRegion(graphics, nameImage, 0, nameHeight * fishIdx,
                    nameImage.getWidth(), nameHeight, 0, centerXPos,
                    (centerYPos + 25), 17);

            // New line
            if (fishIdx % 4 == 3) {
                // A new row starts after indices 3 and 7, so the ten fish fill rows of 4, 4 and 2.
                centerXPos = startX;
                centerYPos += spanY;
            } else {
                centerXPos += spanX;
            }
        }

        // Draw soft keys
        drawSoftKeys(graphics, (byte) -1, (byte) 1);
    }

    /**
     * Draws the shop panel, three tabs across its top edge, the content of the active tab, and the
     * gold total. Any open dialog is drawn last.
     */
    private void drawShop(Graphics graphics) {
        // Draw background
        drawBackground(graphics);

        Image tabImage = GameUtil.loadImage("/xuanxk.png");
        // xuanxk.png has two columns and three rows: column 0 is a tab's active label and column 1
        // its inactive label, with one row per tab.
        int tabColWidth = tabImage.getWidth() >> 1;
        int tabColHeight = tabImage.getHeight() / 3;
        // Each tab box is 12 px wider and 6 px taller than its label, and tab i starts at x 10 +
        // tabX * i.
        int tabX = tabColWidth + 12;
        int tabY = tabColHeight + 6;

        /*
         * SHOP Frame
         */
        graphics.setColor(4413093);
        // The panel begins at y 55, so the tab boxes drawn above it end exactly on the panel's top
        // edge.
        graphics.fillRect(10, 55, screenWidth - 10 - 10,
                (screenHeight - 80));
        graphics.setColor(115122);
        graphics.drawRect(10, 55, screenWidth - 10 - 10,
                (screenHeight - 80));

        /* SHOP Tab */
        for (int tabIdx = 0; tabIdx < 3; tabIdx++) {
            // Only the active tab gets a filled box. Redrawing its bottom edge in the fill colour
            // makes it open into the panel below.
            if (shopTab == tabIdx) {
                graphics.setColor(4413093);
                graphics.fillRect(10 + tabX * tabIdx, (55 - tabY),
                        tabX, tabY);
                graphics.setColor(115122);
                graphics.drawRect(10 + tabX * tabIdx, (55 - tabY),
                        tabX, tabY);
                graphics.setColor(4413093);
                graphics.drawLine(10 + tabX * tabIdx + 1, 55, 10 + tabX
                        + tabX * tabIdx, 55);
                GameUtil.drawRegion(graphics, tabImage, 0,
                        tabColHeight * tabIdx, tabColWidth, tabColHeight, 0,
                        (10 + tabX / 2 + tabX * tabIdx), 55 - 1, 33);
                // draw active tab border
                if (cursorOnTabRow) {
                    // Draw cursor only on blink state
                    if (GameUtil.randomInt(0, 1) == 1) {
                        // On the tab row, the active tab gets a red inner frame that appears only
                        // when randomInt(0, 1) returns 1, so it blinks.
                        graphics.setColor(14483456);
                        graphics.drawRect(10 + 3 + tabX * tabIdx, 55 + 3
                                - tabY, tabX - 6, tabY - 3);
                    }
                }
            } else {
                // inactive tab, draw centered at y
                GameUtil.drawRegion(graphics, tabImage, tabColWidth,
                        tabColHeight * tabIdx, tabColWidth, tabColHeight, 0,
                        (10 + tabX / 2 + tabX * tabIdx), 55 - 1, 33);
            }
        }

        // Draw tabs content
        switch (shopTab) {
        case 0:
            // Cannon tab: a 2 x 3 grid of cannon icons, then the name, open marker and four stats
            // of the cannon under the cursor.
            int startY = 60;

            /* Draw wangpao state */
            Image cannonImage = GameUtil.loadImage("/pao.png");
            // pao.png has six columns, one per cannon, and two rows: row 0 for a cannon whose
            // state is exactly 1, row 1 for any other state.
            int w2 = cannonImage.getHeight() / 2;
            int w1 = cannonImage.getWidth() / 6;
            int spanX = (screenWidth - 15 - 15) / 3;
            // Icons are centred inside three equal columns, (screenWidth - 30) / 3 wide each.
            int centerXPos = 15 + (spanX - w1) / 2;
            int pos_x = centerXPos;
            int pos_y = startY + 5;
            for (int i = 0; i < 6; i++) {
                GameUtil.drawRegion(graphics, cannonImage, w1 * i, (inventory
                        .getCannonStates()[i] == 1) ? 0 : w2, w1, w2, 0, pos_x, pos_y, 20);
                if (!cursorOnTabRow && i == shopCursor) {
                    // Draw blink cursor only
                    if (GameUtil.randomInt(0, 1) == 1) {
                        graphics.setColor(16711680);
                        graphics.drawRect(pos_x, pos_y, w1, w2);
                    }
                }

                // Cell 2 ends the first row, matching the up and down moves by 3 in handleKey.
                if (i == 2) {
                    /* New line */
                    pos_x = centerXPos;
                    pos_y += (w2 + 10);
                } else {
                    pos_x += spanX;
                }
            }

            /* Draw wangpao attribute */
            pos_y += (w2 + 10);
            // The divider spans from pos_x to its mirror at screenWidth - pos_x, so it is centred.
            pos_x = centerXPos;
            graphics.setColor(16711680);
            graphics.drawLine(pos_x, pos_y, screenWidth - pos_x, pos_y);
            pos_y += 5;

            /* Draw wanpao text description */
            int cur = shopCursor;
            /* Draw description header and open state */
            Image image = GameUtil.loadImage("/wanpname.png");
            centerXPos = pos_x;
            w1 = image.getWidth();
            // wanpname.png stacks six name rows, indexed by the cursor.
            int cannonNameHeight = image.getHeight() / 6;
            GameUtil.drawRegion(graphics, image, 0, cannonNameHeight * cur, w1, cannonNameHeight, 0,
                    centerXPos, pos_y, 20);
            image = GameUtil.loadImage("/open.png");
            int openHeight = image.getHeight() / 2;
            // open.png holds two rows: the first is shown when the cannon's state is 1, the second
            // otherwise.
            GameUtil.drawRegion(graphics, image, 0, (inventory.getCannonStates()[cur] == 1) ? 0
                    : openHeight, image.getWidth(), openHeight, 0, centerXPos + w1 + 3, pos_y,
                    20);
            pos_y += (openHeight + 5);
            /* Draw four properties */
            image = GameUtil.loadImage("/wpopt.png");
            // From here w2 and w1 are reused as the width and the single-row height of the
            // four-row wpopt.png label strip.
            w2 = image.getWidth();
            w1 = image.getHeight() / 4;
            // Labels are right-aligned at pos_x (anchor 24) and numbers start 5 px to their right.
            pos_x = centerXPos + (w2 + 10);
            GameUtil.drawRegion(graphics, image, 0, 0, w2, w1, 0, pos_x, pos_y, 24);
            // Label rows 0 to 3 show cannonStats columns 2, 0, 1 and 3 in that order.
            GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                    LevelData.cannonStats[shopCursor][2],
                    (pos_x + 5), pos_y, 0);
            pos_y += (w1 + 5);
            GameUtil.drawRegion(graphics, image, 0, w1, w2, w1, 0, pos_x, pos_y, 24);
            GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                    LevelData.cannonStats[shopCursor][0],
                    (pos_x + 5), pos_y, 0);
            pos_y += (w1 + 5);
            GameUtil.drawRegion(graphics, image, 0, w1 << 1, w2, w1, 0, pos_x, pos_y, 24);
            GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                    LevelData.cannonStats[shopCursor][1],
                    (pos_x + 5), pos_y, 0);
            pos_y += (w1 + 5);
            GameUtil.drawRegion(graphics, image, 0, w1 * 3, w2, w1, 0, pos_x, pos_y, 24);
            GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                    LevelData.cannonStats[shopCursor][3],
                    (pos_x + 5), pos_y, 0);
            break;
        case 1:

            /* Draw 4 cell */
            Image bo = GameUtil.loadImage("/sbuttle.png");
            // Bullet tab: four packs whose cells are a quarter of the panel width. Each icon is
            // bottom-aligned with its price below it.
            int h3 = bo.getHeight();
            int w3 = bo.getWidth() / 4;
            int hhh = (screenWidth - 10 - 10) / 4;
            int pos_x3 = 10 + (hhh - w3) / 2;
            int base_x = pos_x3;
            int pos_y3 = 60 + (h3 + 5);
            for (int i = 0; i < 4; i++) {
                GameUtil.drawRegion(graphics, bo, w3 * i, 0, w3, h3, 0, pos_x3,
                        pos_y3, 36);
                GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                        LevelData.bulletPrices[i], (pos_x3 + (w3) / 2),
                        (pos_y3 + 2), 17);
                if (!cursorOnTabRow && i == shopCursor) {
                    // Draw blink cursor only
                    if (GameUtil.randomInt(0, 1) == 0) {
                        graphics.setColor(16711680);
                        graphics.drawRect(pos_x3, pos_y3 - h3, w3, h3);
                    }
                }

                pos_x3 += hhh;
            }

            /* Divider */
            pos_x3 = base_x;
            // Below the divider, the current bullet count is shown with its label right-aligned 10
            // px left of centre.
            pos_y3 += 20;
            graphics.setColor(16711680);
            graphics.drawLine(pos_x3, pos_y3, screenWidth - pos_x3, pos_y3);
            pos_y3 += 20;

            /* Draw bullet count */
            Image m = GameUtil.loadImage("/rebut.png");
            centerXPos = layout.getCenterX();
            GameUtil.drawImage(graphics, m, centerXPos - 10, pos_y3, 24);
            GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                    inventory.getBullets(), centerXPos, pos_y3, 0);
            break;
        case 2:

            /* Draw 3 cell */
            Image bo2 = GameUtil.loadImage("/spro.png");
            // Item tab: three cells, each with icon, name row and price, then the highlighted
            // item's name and the owned counts.
            int h_2 = bo2.getHeight();
            int w_2 = bo2.getWidth() / 3;
            int hhh2 = (screenWidth - 10 - 10) / 3;
            // pos_x2 is the centre of each third, since the icons use a centred anchor.
            int pos_x2 = 10 + (hhh2) / 2;
            int base_x2 = pos_x2;
            int pos_y2 = 60 + (h_2 + 5);
            for (int i = 0; i < 3; i++) {
                GameUtil.drawRegion(graphics, bo2, w_2 * i, 0, w_2, h_2, 0, pos_x2,
                        pos_y2, 33);
                if (!cursorOnTabRow && i == shopCursor) {
                    // Draw blink cursor only
                    if (GameUtil.randomInt(0, 1) == 0) {
                        graphics.setColor(16711680);
                        graphics.drawRect((pos_x2 - w_2 / 2), pos_y2 - h_2, w_2, h_2);
                    }
                }

                Image nameImage = GameUtil.loadImage("/proname.png");
                int nameHeight = nameImage.getHeight() / 3;
                GameUtil.drawRegion(graphics, nameImage, 0, nameHeight * i,
                        nameImage.getWidth(), nameHeight, 0, pos_x2,
                        (pos_y2 + 5), 17);
                // The price row reuses the first row of wpopt.png as its label.
                int priceY = pos_y2 + nameHeight + 10;
                Image optImage = GameUtil.loadImage("/wpopt.png");
                GameUtil.drawRegion(graphics, optImage, 0, 0, optImage.getWidth(),
                        optImage.getHeight() / 4, 0, pos_x2, priceY, 24);
                GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                        LevelData.itemPrices[i], pos_x2, priceY + 1, 0);
                pos_x2 += hhh2;
            }

            /* Draw basic attribute */
            pos_x2 = base_x2 - w_2 / 2;
            // The divider is 40 px below the icon row and spans the item row, from the left edge
            // of the first icon to its mirror.
            pos_y2 += 40;
            graphics.setColor(16711680);
            graphics.drawLine(pos_x2, pos_y2, screenWidth - pos_x2, pos_y2);
            pos_y2 += 5;
            graphics.setColor(16756224);
            graphics.setFont(layout.getFont());
            // itemNames is indexed by shopCursor, which in this tab stays within the itemPrices
            // range.
            graphics.drawString(LevelData.itemNames[shopCursor],
                    (layout.getCenterX()), pos_y2, 17);

            // Owned counts run along the bottom, 30 px above the layout height, each bottom-right
            // of its icon.
            int y = layout.getHeight() - 30;
            pos_x2 = base_x2;
            for (int i = 0; i < 3; i++) {
                GameUtil.drawRegion(graphics, bo2, w_2 * i, 0, w_2, h_2, 0, pos_x2, y, 33);
                GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                        inventory.getItemCounts()[i], pos_x2 + w_2 / 2, y, 40);
                pos_x2 += hhh2;
            }
            break;
        }
        drawSoftKeys(graphics, (byte) 10, (byte) 1);
        GameUtil.drawImage(graphics,
                GameUtil.loadImage("/gold.png"), layout.getCenterX() - 5,
                screenHeight - 3, 40);
        GameUtil.drawNumber(graphics, GameUtil.loadImage("/num0.png"), false,
                inventory.getGold(), layout.getCenterX(), screenHeight - 3 - 1, 36);
        // The dialog comes last so shop messages cover the panel.
        if (getPage() != -1)
            drawDialog(graphics);
    }

    /**
     * Moves to the next story page. Past the last entry of LevelData.storyTexts it keeps the index
     * on the last page and goes to the main menu. Otherwise it loads that page's text into menu
     * below the page image.
     */
    private void showNextAnimFrame() {
        animFrame++;
        if (animFrame >= LevelData.storyTexts.length) {
            animFrame = LevelData.storyTexts.length - 1;
            setState((byte) 3);
        } else {
            Image image = GameUtil.loadImage("/jq" + animFrame + ".png");
            // The text box starts 25 px below the image and leaves 20 px at the bottom: with a 320
            // px screen and a 100 px image, its height is 320 - 100 - 25 - 20 = 175.
            menu.setText(LevelData.storyTexts[animFrame], layout.getFont(), 15,
                    (image.getHeight() + 25), screenWidth - 30, screenHeight
                    - image.getHeight() - 25 - 20, 0);
            menu.setPageMode((byte) 1);
            menu.setColor(16777215);
            menu.setStyle(2);
        }
    }

    /**
     * Marks each map position: p1 for unlocked maps below getUnlockedMaps, p0 for the rest.
     */
    private void drawMapSelect(Graphics graphics) {
        GameUtil.drawImage(graphics,
                GameUtil.loadImage("/gatebg.png"), 0, 0, 0);
        Image mark = null;
        int unlockedMaps = inventory.getUnlockedMaps();
        for (int i = 0; i < LevelData.mapPositions.length; i++) {
            if (i < unlockedMaps) {
                mark = GameUtil.loadImage("/p1.png");
            } else {
                mark = GameUtil.loadImage("/p0.png");
            }
            GameUtil.drawImage(graphics, mark,
                    LevelData.mapPositions[i][0], LevelData.mapPositions[i][1], 3);
        }
        // The current map's p2 highlight is drawn only when randomInt(0, 3) returns 1, so it
        // blinks.
        if (GameUtil.randomInt(0, 3) == 1) {
            // draw blink current level
            GameUtil.drawImage(graphics,
                    GameUtil.loadImage("/p2.png"), LevelData.mapPositions[mapIndex][0],
                    LevelData.mapPositions[mapIndex][1], 3);
        }
        // Draw message banner
        if (getPage() != -1) {
            drawDialog(graphics);
        } else {
            // Draw Softkeys
            drawSoftKeys(graphics, (byte) 0, (byte) 1);
        }
    }

    /**
     * Draws the pause menu while paused; otherwise draws the session and, if the picker is open,
     * the item column.
     */
    private void drawPause(Graphics graphics) {
        if (paused) {
            // Draw pause menu
            GameUtil.drawImage(graphics, GameUtil.loadImage("/pausebg.png"), 0, 0, 0);
            backdrop.draw(graphics);

            // Entries are centred horizontally, starting at y 55 and 30 px apart.
            int x = screenWidth >> 1;
            int y = 55;
            for (int i = 0; i < pauseMenuItems.length; i++) {
                int index = pauseMenuItems[i];
                boolean isSelected = (i == pauseMenuIndex);

                // img, x, y, anc
                Image img = GameUtil.loadImage("/pause.png");
                // index => 0, 1, 2, 3 , 4, 5
                int imgW = img.getWidth();
                // pause.png stacks six rows, one per pause item id.
                int imgH = img.getHeight() / 6;
                // Both branches draw the same row; only the selected entry also gets the arrow
                // frame from drawMenuFrame.
                if (isSelected) {
                    GameUtil.drawRegion(graphics, img, 0, (index * imgH), imgW,
                            imgH, 0, x, y, 17);
                    drawMenuFrame(graphics, x, y, GameUtil.loadImage(
                            "/fontbg.png").getWidth() - 24);
                } else {
                    // normal
                    GameUtil.drawRegion(graphics, img, 0, (index * imgH), imgW,
                            imgH, 0, x, y, 17);
                }
                y += 30;
            }
        } else {
            // Draw game session
            session.paint(graphics);
            if (hasSelectedItem()) {
                // Prompt select item
                if (selectedItem != -1) {
                    LevelData.drawOverlay(graphics);
                    Image bao = GameUtil.loadImage("/spro.png");
                    int baoW = bao.getWidth() / 3;
                    int baoH = bao.getHeight();

                    // Position relative to the bottom bar
                    Image bet = GameUtil.loadImage("/bt.png");
                    // The icon column is centred on the width of the bt.png bar.
                    int baoX = (bet.getWidth() - baoW) / 2;
                    // The column starts three icon heights above the bar, so after three steps of
                    // baoH its lowest icon ends 1 px above it.
                    int baoY = layout.getHeight()
                            - GameUtil.loadImage("/bt.png").getHeight() - baoH
                            * 3 - 1;
                    int i = 0;
                    while (i < 3) {
                        GameUtil
                                .drawRegion(graphics, bao, i * baoW, 0, baoW, baoH, 0, baoX, baoY,
                                        0);
                        GameUtil.drawNumber(graphics,
                                GameUtil.loadImage("/num0.png"), false,
                                inventory.getItemCounts()[i], (baoX + baoW), (baoY + baoH),
                                40);

                        // Highlight selected item
                        if (selectedItem == i) {
                            // The selected icon's outline blinks on randomInt, and a label box
                            // sized from the font shows its name to the right.
                            if (GameUtil.randomInt(0, 1) == 1) {
                                graphics.setColor(16711680);
                                graphics.drawRect(baoX, baoY, baoW, (baoH - 1));
                            }
                            int nameH = DisplayInfo
                                    .getInstance().getFont().getHeight() + 2;
                            int nameX = baoX + baoW + 1;
                            int nameY = baoY + baoH - nameH;
                            int nameW = DisplayInfo.getInstance().getFont()
                                    .stringWidth(LevelData.itemNames[selectedItem]) + 5;
                            graphics.setColor(13753124);
                            graphics.fillRect(nameX, nameY, nameW, nameH);
                            graphics.setColor(4619268);
                            graphics.drawRect(nameX, nameY, nameW, nameH);
                            graphics.setColor(0);
                            graphics.drawString(LevelData.itemNames[selectedItem],
                                    nameX + 5, nameY + 3, 0);
                        }

                        // Moving down by one icon height stacks the three items with no gap.
                        baoY += baoH;
                        i++;
                    }
                }
                // Draw soft keys
                drawSoftKeys(graphics, (byte) 0, (byte) 1);
            } else {
                drawSoftKeys(graphics, (byte) 8, (byte) 2);
            }
        }
    }

    /**
     * Draws the two halves of menujt.png as arrows at x - stringW / 2 and x + stringW / 2, 3 px
     * lower than y. One random offset from -1 to 1 shifts them in opposite directions, so they
     * pulse inward and outward.
     */
    private static void drawMenuFrame(Graphics graphics, int x, int y, int stringW) {
        Image img = GameUtil.loadImage("/menujt.png");
        int aniValue = GameUtil.randomInt(-1, 1);
        int imgW = img.getWidth() >> 1;
        y += 3;
        // Left
        GameUtil.drawRegion(graphics, img, 0, 0, imgW, img.getHeight(), 0,
                x - stringW / 2 + aniValue, y, 17);
        // Right
        GameUtil.drawRegion(graphics, img, imgW, 0, imgW, img.getHeight(), 0,
                x + stringW / 2 - aniValue, y, 17);
    }

    /**
     * menuf.png stacks nine equal rows, and index picks one, drawn centred at x with its top at y.
     */
    private static void drawMenuItem(Graphics graphics, int index,
                                     int x, int y) {
        /* Draw Items */
        Image img = GameUtil.loadImage("/menuf.png");
        int imgHeight = img.getHeight() / 9;
        GameUtil.drawRegion(graphics, img, 0, (index * imgHeight),
                img.getWidth(), imgHeight, 0, x, y, 17);
    }

    /**
     * Draws commbg.png, then either a titled banner or the shop banner.
     */
    private void drawBackground(Graphics graphics) {
        int bannerId = -1;
        GameUtil.drawImage(graphics,
                GameUtil.loadImage("/commbg.png"), 0, 0, 0);
        // Banner ids are rows of menuf.png: help uses 6 and about uses 7, the same ids as the
        // main-menu items that open them.
        switch (state) {
        case 4:
            bannerId = 6;
            break;
        case 5:
            bannerId = 7;
            break;
        case 15:
            bannerId = 4;
            break;
        // State 23 has no break, so after setting banner 3 it also draws the backdrop, as every
        // state not listed here does.
        case 23:
            bannerId = 3;
        default:
            backdrop.draw(graphics);
            break;
        }

        if (bannerId != -1) {
            // banner and title
            GameUtil.drawImage(graphics, GameUtil.loadImage("/fontbg.png"),
                    (screenWidth >> 1), 0, 17);
            drawMenuItem(graphics, bannerId, (screenWidth >> 1), 10);
        } else if (state == 22) {
            // Shop banner
            Image bn = GameUtil.loadImage("/fontbg.png");
            // The shop banner plate sits 1 px lower and shows shop.png instead of a menuf row.
            GameUtil.drawImage(graphics, bn, (screenWidth >> 1), 1, 17);
            GameUtil.drawImage(graphics, GameUtil.loadImage("/shop.png"), (screenWidth >> 1), 10, 17);
        }
    }

    /**
     * Sets the state, then does that state's entry work. Every call ends with
     * GameUtil.clearCache() and System.gc(); the direct state = 14 assignments elsewhere skip both
     * the entry work and this cleanup.
     */
    public final void setState(byte newState) {
        state = newState;
        switch (state) {
        case 3:
            // Main menu
            backdrop.setCount(30);
            // Returning to the main menu always clears the pause flag, resets the pause cursor and
            // drops the exit prompt.
            setPaused(false);
            break;
        case 4:
            // ON MAIN : HELP
            if (menu == null) {
                menu = new Menu();
            }
            // Help text sits in a box 20 px from each side, 40 px from the top and 40 px from the
            // bottom.
            menu.setText(layout.getHelpText(), layout.getFont(), 20, 40, screenWidth - 40,
                    screenHeight - 80, 3);
            menu.setColor(16777215);
            menu.setStyle(0);
            break;
        case 5:
            // ON MAIN : ABOUT
            if (menu == null) {
                menu = new Menu();
            }
            menu.setText(layout.getAboutText(), layout.getFont(), 20, 40, screenWidth - 40,
                    screenHeight - 80, 0);
            menu.setColor(16777215);
            menu.setStyle(0);
            break;
        case 13:
            // GAME LOADING
            loadProgress = 0;
            break;
        case 14:
            // ON PLAY : INIT GAME
            backdrop.setCount(7);
            selectedItem = -1;
            session.load(mapIndex);
            setPaused(false);
            break;
        case 18:
            // The exit page is prepared before it is drawn.
            prepareExitPage();
            break;
        case 22:
            // ON PRE : SHOP
            cursorOnTabRow = true;
            shopTab = 0;
            break;
        case 101:
            // Starting from -1 makes the following showNextAnimFrame call show page 0.
            animFrame = -1;
            showNextAnimFrame();
        }
        // Dropping cached images on every state change means each screen loads its images again
        // when it is first drawn.
        GameUtil.clearCache();
        System.gc();
    }

    /**
     * Advances the current state once per tick. Only loading and play do anything here.
     */
    public final void updateTick() {
        switch (state) {
        case 13:
            // The session receives the current percentage on each tick: 0, 10, … 100, eleven calls
            // in all. At 100 the state switches to play, where setState(14) loads mapIndex.
            session.load(loadProgress);
            if (loadProgress >= 100) {
                loadProgress = 100;
                // Loading done, start playing
                setState((byte) 14);
                return;
            }
            // Steps of 10 reach exactly 100, so the clamp to 100 above matters only if the value
            // passes it.
            loadProgress += 10;
            break;
        case 14:
            // The game does not advance while paused or while the item picker is open.
            if (!paused && !hasSelectedItem()) {
                session.update();
            }
            break;
        }
    }

    /**
     * selectedItem is -1 when the item picker is closed and 0..2 for the highlighted item.
     */
    private boolean hasSelectedItem() {
        // Returns true for any picker index from 0 to 2.
        if (selectedItem != -1) {
            return true;
        }
        return false;
    }

    private void setPaused(boolean pause) {
        paused = pause;
        // Every pause or unpause resets the pause cursor to the first entry and clears the exit
        // prompt.
        pauseMenuIndex = 0;
        setExitPrompt(false);
    }

    /**
     * The value chooses the result.png row and what Continue does on the result screen: 1 goes to
     * map select, 2 to the shop, and any other value advances to the next map.
     */
    public final void setResultState(int state) {
        resultState = state;
    }
}
