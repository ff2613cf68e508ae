import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All game state is static. paint is a state machine keyed on screenState, and each call draws one
 * frame. It then clears keyState, so a key press is handled in one frame only.
 */
public final class GameCanvas extends Canvas implements Runnable {

    boolean running;
    static boolean paused = false;
    static boolean exitRequested = false;
    static final int[][] dpadPositions = {{40, 150}, {40, 182}, {21, 166}, {59, 166}};
    public static Display display;
    static String messageText = "";
    static boolean soundEnabled = false;
    static boolean gameStarted = false;
    public static boolean gameOver = false;
    public static boolean hardMode;
    static boolean inMenu = false;
    static boolean helpShown = false;
    static int lastInput;
    static boolean ready;
    static boolean keyHeld;
    static boolean repaintPending;
    public static Sprite fontSmall;
    public static Sprite screen;
    public static Sprite buttonSprites;
    public static Sprite overlaySprites;
    static Image backgroundImage;
    static int screenState;
    static int lastKey;
    public static Graphics graphics;
    static boolean loading = false;
    static int keyState = 0;
    static int actionCount = 0;
    static int frameCount = 0;
    static int inputBlockCount = 0;
    static String resourceName;
    static int cursorX;
    /**
     * This array has cursorX entries, and the last one marks the end of the final sub-file. It is
     * null when no pack is loaded.
     */
    static int[] resourceOffsets;
    static byte[][] resourceData;
    /**
     * The array is sized for a single layer, and setLayerData accepts only index 0.
     */
    static byte[][] layerData = new byte[1][];
    static short[][] layerTables = new short[1][];
    static int roundNumber;
    public static boolean needsRedraw2;
    public static boolean dirty;
    public static Player gameState;
    public static boolean autoPlay;
    public static int phase;
    public static int currentPlayer;
    public static int dealer;
    static int timer;
    static int scrollOffset;
    static int mode;
    static Player[] players;
    String[] textLines = new String[13];
    static final int[] colorPalette;
    static final int menuLineHeight;
    static int menuEndIndex;
    static final int titleY;
    static final int buttonLabelY;
    static final int infoY;
    static final int menuFooterY;
    static final int[] itemLabelIds;
    static final int[][] itemValueIds;
    static final int optionsFooterY;
    static final int itemTitleY;
    static final int itemRowBaseY;
    static final int itemValueBaseY;
    static final int[] menuLabelIds;
    static byte gameMode;
    public static int selectedMenuIndex;
    public static int previousMenuIndex;
    static int lastEventTick;
    static int firstMenuIndex;
    static boolean gameEnded2;
    public static int[] optionIndexes;
    static boolean fastMode;
    static boolean introSeen;
    static boolean initialized;

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void paint (Graphics g)
     * ===== 功能说明 ==============================================================================================================
     * 重绘函数。
     * 根据当前的游戏状态，采用不同的重绘方式，对当前屏幕进行渲染。
     * =============================================================================================================================.
     */
    public final void paint(Graphics g)
    {
        // 保存最新的图像
        graphics = g;

        // An exception anywhere in the frame skips finishFrame, but the key reset after the catch
        // still runs.
        try
        {
            switch (screenState)
            {
                // The bar is drawn before runInitStep, so it shows the steps finished before this
                // frame. One step runs per repaint.
                case 1:
                {
                    // 重绘屏幕
                    drawBackground();

                    // 加载游戏所需资源
                    runInitStep();

                    break;
                }
                case 2:
                {
                    layoutScreen();
                    blinkCursor();

                    break;
                }
                case 12:
                {
                    // 释放LOGO资源
                    backgroundImage = null;
                    overlaySprites = null;

                    clearGame();
                    initRound();
                    resetRound();

                    // This case sets state 3 and deliberately has no break, so the first round
                    // frame is updated and painted in this same call. Case 3 must stay directly
                    // below this case.
                    setScreenState(3);
                }
                // 继续执行 case 3

                case 3:
                {
                    // 更新游戏状态
                    updateGameState();

                    paintState();

                    break;
                }
                case 8:
                {
                    // This is copied every frame while the player chooses, so gameEnded2 follows
                    // each toggle.
                    gameEnded2 = fastMode;

                    // 绘制提示文字
                    if (needsRedraw2)
                    {
                        // 清空屏幕
                        clearScreen();

                        // 绘制提示
                        screen.setPalette(3);
                        screen.drawText(graphics, loadString(0, 194), 88, 83, 17);
                        screen.drawText(graphics, loadString(0, 195), 88, 97, 17);

                        needsRedraw2 = false;
                        dirty = true;
                    }

                    drawMessage(-1, -1);

                    // 切换模式
                    if ((keyState & 0x3050) != 0)
                    {
                        // 0x3050 covers keys -3, -4, '4' and '6'. The break skips the confirm test
                        // in this frame.
                        fastMode = !fastMode;
                        dirty = true;
                        break;
                    }

                    // 确认选择
                    if ((keyState & 0x14020) != 0)
                    {
                        // 0x14020 covers keys -202, -5 and '5'. Index 0 of optionIndexes holds the
                        // inverse of fastMode: 0 when it is on, 1 when it is off.
                        optionIndexes[0] = fastMode ? 0 : 1;

                        showMessage(loadString(0, 216), loadString(0, 216));
                        lastKey = 0;

                        setScreenState(14);

                        initMenu(0);
                        keyState = 0;
                    }

                    break;
                }
                case 10:
                {
                    // All sprites and the loaded pack are dropped here, before the init steps
                    // rebuild them from scratch.
                    Sprite.releaseAll();

                    // 释放资源
                    unloadResource();

                    // 初始化键值
                    keyState = 0;

                    // setScreenState also resets lastKey to 1, the first init step.
                    setScreenState(1);

                    // 显示背景
                    drawBackground();

                    break;
                }
                case 11:
                {
                    // 重绘屏幕
                    clearScreen();

                    clearInput();

                    // While lastKey is between 1 and 11, only the bar is drawn. The menu or game
                    // view is set once it passes 11.
                    if (lastKey > 0 && lastKey <= 11)
                    {
                        // 显示进度条
                        drawProgressBar(lastKey, 11);
                        break;
                    }

                    if (gameStarted)
                    {
                        // gameStarted decides between returning to a game in progress (view 4) and
                        // the menu (view 0).
                        resetPlayers();
                        setView((byte) 4);
                    }
                    else
                    {
                        setView((byte) 0);
                        initMenu(0);
                    }

                    // 开始主界面（即加载完毕）
                    setScreenState(2);

                    break;
                }
                case 14:
                {
                    // 绘制背景
                    fillRectColor(0, 0, 176, 206, -15724480);

                    if (overlaySprites != null)
                    {
                        overlaySprites.draw(graphics, 0, 0, 0, 0, 0, 0);
                    }

                    // lastKey is a frame counter in this state. The text is drawn when lastKey mod
                    // 6 is 0 to 2, so it blinks three frames on and three off. It enters at 1.
                    fontSmall.setPalette(0);

                    // 闪烁提示文字
                    if ((lastKey++ % 6) < 3)
                    {
                        fontSmall.drawText(graphics, loadString(0, 127), 88, 176, 1);
                    }

                    // 0x4020 covers keys -5 and '5'.
                    if ((keyState & 0x4020) != 0)
                    {
                        setView((byte) 0);
                        setScreenState(2);
                    }

                    break;
                }
                case 15:
                {
                    // 载入背景图片
                    loadResource("/1");
                    byte[] bs;
                    // Sub-file 2 of pack "/1" is decoded as the image. The pack stays loaded until
                    // state 10 unloads it.
                    backgroundImage = Image.createImage(bs = getResourceBytes(2), 0, bs.length);
                    // A value of 0 hides the progress bar in this drawBackground call.
                    // setScreenState(10) then sets lastKey back to 1.
                    lastKey = 0;
                    drawBackground();
                    setScreenState(10);

                    break;
                }
                default:
                    break;
            }

            finishFrame();
        }
        catch (Exception e)
        {
        }

        // 初始化按键
        keyState = 0;

        // Keys -202 and -203 are never left held. If their bit is still in actionCount after a
        // frame, a release is sent, which clears the bit and sets ready. Each of these keys
        // therefore acts as a single press per frame.
        if ((actionCount & 0x10000) != 0)
        {
            keyReleased(-202);
        }

        if ((actionCount & 0x8000) != 0)
        {
            keyReleased(-203);
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void runInitStep ()
     * ===== 功能说明 ==============================================================================================================
     * 分步加载游戏资源，每调用一次执行一步。
     * =============================================================================================================================.
     */
    private void runInitStep()
    {
        // 根据当前步骤选择执行的操作
        switch (lastKey)
        {
            // lastKey is the step number. setScreenState(1) sets it to 1, and it rises by one
            // after each call. Pack "/0" loaded here must stay loaded through step 2, which reads
            // more of its sub-files. Step 3 unloads it.
            case 1:
            {
                loadResource("/0");

                // Only the first call takes effect, since setLayerData returns false once layer 0
                // holds data.
                setLayerData(0, getResourceBytes(0), null);

                Player.flushRanks = bytesToInts(getResourceBytes(12));
                Player.uniqueRanks = bytesToInts(getResourceBytes(13));
                Player.pairRanks = bytesToInts(getResourceBytes(9));
                Player.tripsRanks = bytesToInts(getResourceBytes(8));
                Player.straightRanks = bytesToInts(getResourceBytes(10));
                Player.kickerRanks = bytesToInts(getResourceBytes(6));
                Player.betOdds = bytesToInts(getResourceBytes(7));
                Player.raiseOdds = bytesToInts(getResourceBytes(4));
                Player.callOdds = bytesToInts(getResourceBytes(5));

                break;
            }
            case 2:
            {
                Player.foldOdds = bytesToInts(getResourceBytes(11));
                Player.bluffOdds = bytesToInts(getResourceBytes(17));
                Player.preflopOdds = bytesToInts(getResourceBytes(2));
                Player.flopOdds = bytesToInts(getResourceBytes(3));
                Player.turnOdds = bytesToInts(getResourceBytes(15));
                Player.riverOdds = bytesToInts(getResourceBytes(16));
                Player.styleTable = bytesToInts(getResourceBytes(14));
                Player.nameTable = bytesToInts(getResourceBytes(1));

                break;
            }
            case 3:
            {
                unloadResource();

                fastMode = false;
                introSeen = true;
                initialized = true;

                break;
            }
            // Steps 4 and 8 do no work but still advance the progress bar.
            case 4:
            case 8:
                break;

            case 5:
            {
                // Pack "/1" stays loaded across steps 5 to 7 and is freed at the end of step 7,
                // after the last sprite is read from it.
                loadResource("/1");

                overlaySprites = new Sprite();
                overlaySprites.load(getResourceBytes(3), 0);
                overlaySprites.prepare();

                break;
            }
            case 6:
            {
                fontSmall = new Sprite();
                fontSmall.load(getResourceBytes(0), 0);

                buttonSprites = new Sprite();
                buttonSprites.loadIndexed(getResourceBytes(6), 0);
                buttonSprites.prepare();

                break;
            }
            case 7:
            {
                screen = new Sprite();
                screen.load(getResourceBytes(1), 0);
                unloadResource();

                break;
            }
            case 9:
            {
                autoPlay = false;

                break;
            }
            case 10:
            {
                // 添加玩家
                setupPlayers();

                // 初始化游戏参数
                resetGame();

                break;
            }
            // gameState must exist before loadGameRecord, which writes its fields directly.
            case 11:
            {
                // 创建玩家
                gameState = new Player(loadString(0, 201), 0, false);

                // 加载游戏记录
                loadGameRecord();

                // This uses the same mapping as state 8: 0 when fastMode is on, 1 when it is off.
                optionIndexes[0] = (fastMode ? 0 : 1);

                break;
            }
            default:
            {
                // This branch is reached once lastKey passes 11. needsRedraw2 makes state 8 draw
                // its full prompt on its first frame.
                phase = -1;
                autoPlay = false;
                roundNumber = 0;
                needsRedraw2 = true;
                dirty = true;

                // 加载完毕，进入模式选择
                setScreenState(8);

                showMessage(loadString(0, 216), loadString(0, 212));

                break;
            }
        }

        // After the switch to state 8, this raises the 1 set by setScreenState to 2.
        lastKey++;

        // This collects after every step, so memory released by a step is free before the next
        // load.
        System.gc();
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void setScreenState (int screenType)
     * ===== 功能说明 ==============================================================================================================
     * 切换屏幕状态，并进行对应的初始化。
     * =============================================================================================================================.
     */
    private static void setScreenState(int screenType)
    {
        // Every switch restarts lastKey at 1. Each state reuses it as a step or frame counter.
        lastKey = 1;

        // 切换到指定状态
        screenState = screenType;

        switch (screenType)
        {
            case 1:
            {
                setupScreen(1, 0, 0, 0, 0, 0);

                break;
            }
            case 2:
            {
                if (gameMode != 4)
                {
                    showMessage(loadString(0, 216), loadString(0, 212));
                }

                setupScreen(2, 0, 0, 0, 0, 0);

                // drawItemMenu lists rows from firstMenuIndex through lastEventTick inclusive.
                lastEventTick = menuEndIndex;

                break;
            }
            case 3:
            {
                setupScreen(3, 1, 1, 1, 1, 1);

                break;
            }
            case 6:
            {
                break;
            }
            case 8:
            {
                setupScreen(8, 0, 0, 0, 0, 0);

                break;
            }
            case 9:
            {
                break;
            }
            case 11:
            {
                showMessage(loadString(0, 216), loadString(0, 216));

                releaseResources(true);

                // 重置进度条
                lastKey = 1;

                break;
            }
            default:
                break;
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void saveGameRecord ()
     * ===== 功能说明 ==============================================================================================================
     * 存档。
     * =============================================================================================================================.
     */
    private static void saveGameRecord()
    {
        // 存入的字节。
        byte[] buf = new byte[100];
        // Layout is a flag byte of 1, fifteen 16-bit values high byte first, six flag bytes and
        // seven achievement bytes, 44 bytes in all. loadGameRecord reads them in exactly this
        // order. Only the low 16 bits survive, so 70000 is stored as 4464. The store holds a
        // single record: addRecord on an empty store creates ID 1, and later saves overwrite that
        // ID.
        int len = 0;

        // 用于标识存档是否有效。
        buf[len++] = (byte) 1;

        // 各项数值按高字节在前存入两个字节。
        buf[len++] = (byte) ((gameState.handsPlayed & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.handsPlayed & 0x00ff);

        buf[len++] = (byte) ((gameState.handsWon & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.handsWon & 0x00ff);

        buf[len++] = (byte) ((gameState.gamesPlayed & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.gamesPlayed & 0x00ff);

        buf[len++] = (byte) ((gameState.gamesWon & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.gamesWon & 0x00ff);

        buf[len++] = (byte) ((gameState.bestHandRank & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.bestHandRank & 0x00ff);

        buf[len++] = (byte) ((gameState.biggestPot & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.biggestPot & 0x00ff);

        buf[len++] = (byte) ((gameState.foldCount & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.foldCount & 0x00ff);

        buf[len++] = (byte) ((gameState.callCount & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.callCount & 0x00ff);

        buf[len++] = (byte) ((gameState.raiseCount & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.raiseCount & 0x00ff);

        buf[len++] = (byte) ((gameState.allInCount & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.allInCount & 0x00ff);

        buf[len++] = (byte) ((gameState.showdownCount & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.showdownCount & 0x00ff);

        buf[len++] = (byte) ((gameState.showdownWins & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.showdownWins & 0x00ff);

        buf[len++] = (byte) ((gameState.flopsSeen & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.flopsSeen & 0x00ff);

        buf[len++] = (byte) ((gameState.turnsSeen & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.turnsSeen & 0x00ff);

        buf[len++] = (byte) ((gameState.riversSeen & 0xff00) >> 8);
        buf[len++] = (byte) (gameState.riversSeen & 0x00ff);

        buf[len++] = (byte) (gameState.unlocked ? 1 : 0);

        buf[len++] = (byte) (hardMode ? 1 : 0);

        buf[len++] = (byte) (inMenu ? 1 : 0);

        buf[len++] = (byte) (fastMode ? 1 : 0);

        buf[len++] = (byte) (introSeen ? 1 : 0);

        buf[len++] = (byte) (initialized ? 1 : 0);

        for (int temp = 0; temp < 7; temp++)
        {
            buf[len++] = (byte) (gameState.achievements[temp] ? 1 : 0);
        }

        // 存储
        try
        {
            // 如果当前存档内没有记录，则建立新纪录，如果有则直接写入内容
            RecordStore rs = RecordStore.openRecordStore("MidniteHoldem_G55_Data", true);

            // 如果记录表是空的
            if (rs.getNumRecords() == 0)
            {
                // 插入记录
                rs.addRecord(buf, 0, len);
            }
            else
            {
                // 修改这一项记录
                rs.setRecord(1, buf, 0, len);
            }

            // 关闭存档。
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void saveCareerRecord ()
     * ===== 功能说明 ==============================================================================================================
     * 存档，把当前玩家和其他玩家的成绩写入存档中。
     * =============================================================================================================================.
     */
    private static void saveCareerRecord()
    {
        // 存入的字节
        byte[] buf = new byte[100];
        // Layout is a flag byte, the level, own chips, then chips and an eliminated byte for each
        // non-null player slot. That is at most 1 + 2 + 2 + 4 * 3 = 17 bytes. Null slots write
        // nothing, so loadCareerRecord must see the same slots filled or the bytes shift.
        int len = 0;

        // 用于标识存档是否有效
        buf[len++] = (byte) 1;

        int currentProgress = gameState.level;

        // Level and chips keep only their low 16 bits and read back as 0 to 65535.
        buf[len++] = (byte) ((currentProgress & 0xff00) >> 8);
        buf[len++] = (byte) (currentProgress & 0x00ff);

        int currentScore = gameState.getChips();

        buf[len++] = (byte) ((currentScore & 0xff00) >> 8);
        buf[len++] = (byte) (currentScore & 0x00ff);

        // 存入所有玩家的状态
        for (int temp = 0; temp < 4; temp++)
        {
            if (players[temp] != null)
            {
                currentScore = players[temp].getChips();

                buf[len++] = (byte) ((currentScore & 0xff00) >> 8);
                buf[len++] = (byte) (currentScore & 0x00ff);

                buf[len++] = (byte) (players[temp].eliminated ? 1 : 0);
            }
        }

        // 存储
        try
        {
            // 如果当前存档内没有记录，则建立新纪录，如果有则直接写入内容
            RecordStore rs = RecordStore.openRecordStore("MidniteHoldem_C55_Data", true);

            // 如果记录表是空的
            if (rs.getNumRecords() == 0)
            {
                // 插入记录
                rs.addRecord(buf, 0, len);
            }
            else
            {
                // 修改这一项记录
                rs.setRecord(1, buf, 0, len);
            }

            // 关闭存档。
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void loadGameRecord ()
     * ===== 功能说明 ==============================================================================================================
     * 读取游戏存档。
     * =============================================================================================================================.
     */
    private static void loadGameRecord()
    {
        // 存入的字节。
        byte[] buf = new byte[100];
        int len = 0;

        // Record ID 1 is the only record saveGameRecord writes.
        try
        {
            // 从系统读取存档
            RecordStore rs = RecordStore.openRecordStore("MidniteHoldem_G55_Data", true);

            // 如果存档内是空的，直接取消
            if (rs.getNumRecords() <= 0)
            {
                return;
            }

            // 读取存档
            rs.getRecord(1, buf, 0);

            // 如果存档标记不为有效，则取消
            if (buf[len++] != (byte) 1)
            {
                rs.closeRecordStore();

                return;
            }

            // 各项数值按高字节在前读取两个字节。
            int itemNum;
            // Masking with 0xff stops sign extension. Bytes 0x01 0x2C read as 300, and 0xFF 0xFF
            // read as 65535 rather than -1.
            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.handsPlayed = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.handsWon = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.gamesPlayed = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.gamesWon = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.bestHandRank = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.biggestPot = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.foldCount = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.callCount = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.raiseCount = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.allInCount = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.showdownCount = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.showdownWins = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.flopsSeen = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.turnsSeen = itemNum;

            itemNum = (buf[len] & 0xff) << 8;
            len++;
            itemNum |= buf[len] & 0x00ff;
            len++;
            gameState.riversSeen = itemNum;

            // Flags are true only for a byte value of exactly 1.
            gameState.unlocked = buf[len] == 1;
            len++;

            hardMode = buf[len] == 1;
            len++;

            inMenu = buf[len] == 1;
            len++;

            // 显示模式不从存档恢复，跳过该字节。
            fastMode = false;
            // len must still advance here, or introSeen and every later field would be read one
            // byte off.
            len++;

            introSeen = buf[len] == 1;
            len++;

            initialized = buf[len] == 1;
            len++;

            for (int temp = 0; temp < 7; temp++)
            {
                // Seven achievement bytes are read, matching the count written by saveGameRecord.
                gameState.achievements[temp] = buf[len++] == 1;
            }

            // 关闭存档
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void loadCareerRecord ()
     * ===== 功能说明 ==============================================================================================================
     * 读取存档。
     * =============================================================================================================================.
     */
    private static void loadCareerRecord()
    {
        // 存入的字节
        byte[] buf = new byte[100];
        int len = 0;

        try
        {
            // 从系统读取存档
            RecordStore rs = RecordStore.openRecordStore("MidniteHoldem_C55_Data", true);

            // 如果存档内是空的，直接取消
            if (rs.getNumRecords() <= 0)
            {
                rs.closeRecordStore();

                return;
            }

            // 读取存档
            rs.getRecord(1, buf, 0);

            // 如果存档标记不为有效，则取消
            if (buf[len++] != (byte) 1)
            {
                rs.closeRecordStore();

                return;
            }
            {
                int currentProgress;

                currentProgress = ((int) buf[len] & 0xff) << 8;
                len++;
                currentProgress |= (int) buf[len] & 0x00ff;
                len++;
                gameState.level = currentProgress;
            }

            {
                int currentScore;

                currentScore = ((int) buf[len] & 0xff) << 8;
                len++;
                currentScore |= (int) buf[len] & 0x00ff;
                len++;
                gameState.setChips(currentScore);
            }

            // 读取所有玩家的状态
            for (int temp = 0; temp < 4; temp++)
            {
                // Only non-null slots are read, mirroring the save. players must already be set up
                // before this runs.
                if (players[temp] != null)
                {
                    int currentScore;

                    currentScore = ((int) buf[len] & 0xff) << 8;
                    len++;
                    currentScore |= (int) buf[len] & 0x00ff;
                    len++;
                    players[temp].setChips(currentScore);

                    players[temp].eliminated = (buf[len++] == 1);
                }
            }

            // 关闭存档
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            // ...如果加载存档的时候出错，就用原始默认值进行游戏。
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void drawPlayerMenu ()
     * ===== 功能说明 ==============================================================================================================
     * 绘制菜单。
     * =============================================================================================================================.
     */
    private static void drawPlayerMenu()
    {
        // 绘制选中条背景
        fillRectColor(0, infoY + 12 * selectedMenuIndex, 176, 11, colorPalette[mode]);

        // Rows are 12 pixels apart. Row i has its 11-pixel highlight at infoY + 12 * i and its
        // text at buttonLabelY + 12 * i. The highlight is painted on every call, before the text.
        int temp;

        // The full layout is drawn only when needsRedraw2 is set. Otherwise only the old and new
        // rows are repainted, relying on the rest of the screen still being on display.
        if (needsRedraw2)
        {
            // 排版整个菜单
            screen.setPalette(2);
            screen.drawText(graphics, loadString(0, 173), 88, titleY, 1);

            // 显示菜单
            for (temp = 0; temp < 7; temp++)
            {
                // 选中项与其它项颜色不同
                if (selectedMenuIndex == temp)
                {
                    fontSmall.setPalette(5);
                }
                else
                {
                    fontSmall.setPalette(0);
                }

                // 显示项目
                fontSmall.drawText(graphics, loadString(0, menuLabelIds[temp]), 10, buttonLabelY + 12 * temp, 4);
            }
        }
        else
        {
            // dirty marks a selection change. The previous row is blanked to 0 and redrawn in the
            // normal palette.
            if (dirty)
            {
                // 重绘之前选中的一项
                fillRectColor(0, infoY + 12 * previousMenuIndex, 176, 11, 0);

                fontSmall.setPalette(0);
                fontSmall.drawText(graphics, loadString(0, menuLabelIds[previousMenuIndex]), 10, buttonLabelY + 12 * previousMenuIndex, 4);
            }

            // 画新选项
            fontSmall.setPalette(5);
            fontSmall.drawText(graphics, loadString(0, menuLabelIds[selectedMenuIndex]), 10, buttonLabelY + 12 * selectedMenuIndex, 4);
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void drawItemMenu ()
     * ===== 功能说明 ==============================================================================================================
     * 绘制设置子菜单。
     * =============================================================================================================================.
     */
    private static void drawItemMenu()
    {
        // 绘制选中条背景
        fillRectColor(0, itemValueBaseY + 13 * selectedMenuIndex, 176, 12, colorPalette[mode]);

        // Rows here are 13 pixels apart with a 12-pixel bar. optionIndexes[i] picks which entry of
        // itemValueIds[i] is shown.
        int temp;

        if (needsRedraw2)
        {
            // 排版整个菜单
            screen.drawText(graphics, loadString(0, 170), 88, itemTitleY, 1);

            // 显示菜单
            for (temp = firstMenuIndex; temp <= lastEventTick; temp++)
            {
                // 选中项与其它项颜色不同
                if (selectedMenuIndex == temp)
                {
                    fontSmall.setPalette(5);
                }
                else
                {
                    fontSmall.setPalette(0);
                }

                // -1 表示该项没有值
                String str;

                if (itemValueIds[temp][0] != -1)
                {
                    // Only the selected row's value is wrapped in "] " and " [".
                    if (selectedMenuIndex == temp)
                    {
                        str = "] " + loadString(0, itemValueIds[temp][optionIndexes[temp]]) + " [";
                    }
                    else
                    {
                        str = loadString(0, itemValueIds[temp][optionIndexes[temp]]);
                    }

                    fontSmall.drawText(graphics, str, 171, itemRowBaseY + 13 * temp, 8);
                }

                fontSmall.drawText(graphics, loadString(0, itemLabelIds[temp]), 5, itemRowBaseY + 13 * temp, 4);
            }
        }
        else
        {
            if (dirty)
            {
                // 重绘之前选中的一项
                fillRectColor(0, itemValueBaseY + 13 * previousMenuIndex, 176, 12, 0x0);

                fontSmall.setPalette(0);
                fontSmall.drawText(graphics, loadString(0, itemLabelIds[previousMenuIndex]), 5, itemRowBaseY + 13 * previousMenuIndex, 4);

                // -1 表示该项没有值
                if (itemValueIds[previousMenuIndex][0] != -1)
                {
                    fontSmall.drawText(graphics, loadString(0, itemValueIds[previousMenuIndex][optionIndexes[previousMenuIndex]]), 171,
                        itemRowBaseY + 13 * previousMenuIndex, 8);
                }
            }

            // 画新选项
            fontSmall.setPalette(5);

            fontSmall.drawText(graphics, loadString(0, itemLabelIds[selectedMenuIndex]), 5, itemRowBaseY + 13 * selectedMenuIndex, 4);

            // -1 表示该项没有值
            if (itemValueIds[selectedMenuIndex][0] != -1)
            {
                String str = "] " + loadString(0, itemValueIds[selectedMenuIndex][optionIndexes[selectedMenuIndex]]) + " [";

                fontSmall.drawText(graphics, str, 171, itemRowBaseY + 13 * selectedMenuIndex, 8);
            }
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void keyPressed (int key)
     * ===== 功能说明 ==============================================================================================================
     * Canvas监听器
     * 监听器，当有按键输入时调用此函数
     * =============================================================================================================================.
     */
    public final void keyPressed(int keyCode)
    {
        // 输入被屏蔽时不处理
        if (inputBlockCount > 0)
        {
            // Presses are dropped while inputBlockCount is above zero, but releases are still
            // handled.
            return;
        }

        // 取得按键信息
        int key = keyCodeToMask(keyCode);

        // 记录按下的键
        actionCount |= key;

        // keyState keeps only the latest key, while actionCount accumulates every key held. paint
        // clears keyState after each frame. An unmapped key gives a mask of 0 and leaves keyState
        // at 0.
        keyState = key;
    }

    protected final void keyRepeated(int keyCode)
    {
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void keyReleased (int key)
     * ===== 功能说明 ==============================================================================================================
     * Canvas监听器。
     * 监听器，当有按键弹起时调用此函数。
     * =============================================================================================================================.
     */
    protected final void keyReleased(int keyCode)
    {
        // 取得按键信息
        int key = keyCodeToMask(keyCode);

        // 取消指定按键信息
        actionCount &= ~key;

        // Any release clears the pending press, even when it is for a different key than the one
        // keyState holds.
        keyState = 0;

        keyCode = keyCodeToMask(keyCode);

        // 只记录数字键 0-4、6-9
        if ((keyCode & 1) != 0 || (keyCode & 2) != 0 || (keyCode & 4) != 0 || (keyCode & 8) != 0 || (keyCode & 0x10) != 0
            || (keyCode & 0x40) != 0 || (keyCode & 0x80) != 0 || (keyCode & 0x100) != 0 || (keyCode & 0x200) != 0)
        {
            // lastInput holds the mask bit, not the digit, so releasing '3' stores 8. Releasing
            // '5' or any non-digit key gives -1.
            lastInput = keyCode;
        }
        else
        {
            lastInput = -1;
        }

        // 更新输入状态为“发生过解除键”
        ready = true;
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * int keyCodeToMask (int keyCode)
     * ===== 功能说明 ==============================================================================================================
     * 根据按键代码返回掩码。
     * =============================================================================================================================.
     */
    private static int keyCodeToMask(int keyCode)
    {
        // Each mapped key gets its own bit, so masks can be OR-ed into actionCount and tested
        // together. Unmapped keys give 0. Digit d maps to 1 << d.
        switch (keyCode)
        {
            case -203:
                return 0x00008000;
            case -202:
                return 0x00010000;
            case -5:
                return 16384;
            case -4:
                return 8192;
            case -3:
                return 4096;
            case -2:
                return 2048;
            case -1:
                return 1024;
            case 23:
                return 131072;
            case '0':
                return 1;
            case '1':
                return 2;
            case '2':
                return 4;
            case '3':
                return 8;
            case '4':
                return 16;
            case '5':
                return 32;
            case '6':
                return 64;
            case '7':
                return 128;
            case '8':
                return 256;
            case '9':
                return 512;
        }

        return 0;
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void drawBackground ()
     * ===== 功能说明 ==============================================================================================================
     * 显示加载画面及进度条
     * =============================================================================================================================.
     */
    private static void drawBackground()
    {
        // 绘制背景
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 206);

        // 进度条
        if (lastKey > 0)
        {
            // setColor ignores the top byte, so 0xff000000 is plain black.
            graphics.setColor(0xff000000);
            graphics.fillRect(43, 153, 90, 6);
            graphics.setColor(0xffffffff);
            graphics.drawRect(44, 153, 88, 6);
            graphics.drawRect(43, 153, 90, 6);
            graphics.setColor(0xffc80000);
            // The bar grows 8 pixels per finished step. At lastKey 12, after step 11, it is 8 * 11
            // = 88 pixels, matching the 88 width of the inner frame.
            graphics.fillRect(45, 154, 8 * (lastKey - 1), 5);
        }

        // 背景图片
        if (backgroundImage != null)
        {
            // Anchor 3 is HCENTER | VCENTER, which centres the image on the 176 x 206 screen.
            graphics.drawImage(backgroundImage, 88, 103, 3);
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * boolean loadResource (String resourceName)
     * ===== 功能说明 ==============================================================================================================
     * 将集成文件加载到内存中，并拆分为子文件。
     *
     * @param resourceName 资源文件名。
     *
     * @return 是否加载成功。
     */
    private static boolean loadResource(String resourceName)
    {
        // 首先，释放可能加载的数据，释放内存。
        unloadResource();

        // 记录数据源的名称。
        GameCanvas.resourceName = resourceName;

        try
        {
            // Pack layout is a 2-byte little-endian count, then that many 4-byte little-endian
            // offsets, then the sub-file bytes.
            System.gc();
            // A name starting with "/" is looked up from the root of the application's resources.
            InputStream is = "".getClass().getResourceAsStream(resourceName);
            System.gc();

            // 子文件数量（小端序）
            cursorX = (is.read() & 0xff);
            cursorX += ((is.read() & 0xff) << 8);

            // 各子文件的偏移地址。
            resourceOffsets = new int[cursorX];

            for (int temp = 0; temp < cursorX; temp++)
            {
                resourceOffsets[temp] = (is.read() & 0xff);
                resourceOffsets[temp] += ((is.read() & 0xff) << 8);
                resourceOffsets[temp] += ((is.read() & 0xff) << 16);
                resourceOffsets[temp] += ((is.read() & 0xff) << 24);
            }

            resourceData = new byte[cursorX][];

            // Only cursorX - 1 sub-files exist, because the last offset only marks the end. Data
            // is read in sequence with no seeking, so offsets must ascend and the blobs must
            // follow the table back to back. Example: count 3 with offsets {14, 24, 24} gives
            // sub-file 0 of 10 bytes, while sub-file 1 is empty and stays null.
            for (int temp = 0; temp < cursorX - 1; temp++)
            {
                int len = resourceOffsets[temp + 1] - resourceOffsets[temp];

                if (len > 0)
                {
                    resourceData[temp] = new byte[len];
                    is.read(resourceData[temp]);
                }
            }

            is.close();
        }
        catch (Exception e)
        {
            // A missing resource gives a null stream and also ends in this catch.
            return false;
        }

        return true;
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void unloadResource ()
     * ===== 功能说明 ==============================================================================================================
     * 释放已加载的集成文件。
     * =============================================================================================================================.
     */
    private static void unloadResource()
    {
        // Resetting cursorX to 0 below makes getResourceBytes return null for every index.
        resourceName = null;

        // 字节偏移地址列表清零
        resourceOffsets = null;

        // 子文件列表清零
        resourceData = (byte[][]) null;

        // 清空长度信息
        cursorX = 0;
        System.gc();
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * byte[] getResourceBytes (int index)
     * ===== 功能说明 ==============================================================================================================
     * 获取集成文件中子文件。
     *
     * @param index 集成文件中子文件 ID。
     *
     * @return 子文件。
     */
    private static byte[] getResourceBytes(int index)
    {
        // 如果指定位置超出了资源包内的子文件
        if (index < 0 || index >= cursorX - 1)
        {
            // Valid indexes run from 0 to cursorX - 2. Out-of-range and zero-length sub-files both
            // return null, and after unloadResource every index does, so callers must cope with
            // null.
            return null;
        }

        // 获取子文件长度
        int len = resourceOffsets[index + 1] - resourceOffsets[index];

        if (len == 0)
        {
            return null;
        }

        // 返回内容
        return resourceData[index];
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * boolean setLayerData (int layerIndex, byte[] gfxData, byte[] formatData)
     * ===== 功能说明 ==============================================================================================================
     * 设置图层的图片参数。
     *
     * @param layerIndex 图层ID。
     * @param gfxData 图像数据。
     * @param formatData 行划分参数。
     *
     * @return 是否将数据分配给图层。
     */
    private static boolean setLayerData(int layerIndex, byte[] gfxData, byte[] formatData)
    {
        // 图层编号无效或数据为空
        if (layerIndex < 0 || layerIndex >= 1 || gfxData == null)
        {
            // Only layer 0 exists. A null gfxData is rejected with an exception rather than a
            // false return.
            throw new IllegalArgumentException();
        }

        // 这一层不为空
        if (layerData[layerIndex] != null)
        {
            // Existing data is kept, so the first assignment wins.
            return false;
        }

        layerData[layerIndex] = gfxData;

        if (formatData != null)
        {
            // 行数（小端序）
            int lineNumber = formatData[0] & 255 | (formatData[1] & 0xff) << 8;

            // formatData holds a 2-byte little-endian line count, then one 2-byte little-endian
            // value per line. For example, bytes {2,0,5,0,0,1} give two lines, 5 and 256.
            layerTables[layerIndex] = new short[lineNumber];

            for (int temp = 0; temp < lineNumber; temp++)
            {
                // The short cast turns values above 32767 negative.
                layerTables[layerIndex][temp] = (short) ((formatData[temp * 2 + 2] & 255) + ((formatData[temp * 2 + 3] & 255) << 8));
            }
        }
        else
        {
            // 没有行划分参数时，从图像数据中计算
            indexLines(layerIndex);
        }

        return true;
    }

}
