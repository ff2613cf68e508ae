import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    static long lastEventTime = 0L;
    boolean loading;
    static boolean paused = false;
    static boolean paused2 = false;
    static final int[][] arrowPositions = {{40, 150}, {40, 182}, {21, 166}, {59, 166}};
    public static Display display;
    static boolean skipNextPaint = false;
    static String statusText = "";
    static String messageText = "";
    static String inputText = null;
    static int inputLength = 0;
    static boolean inputActive = false;
    static int scrollOffset = 0;
    static int scrollLimit;
    static boolean scrolling = false;
    static int menuIndex = 0;
    public static boolean finished2 = false;
    public static boolean interrupted;
    public static int[] pointerPos = new int[2];
    static int menuCount;
    static boolean menuOpen = false;
    static boolean animating = false;
    static int pendingScreen = -1;
    static int previousScreen;
    static boolean dialogOpen;
    static boolean confirmOpen;
    static boolean helpOpen;
    static int dialogChoice;
    public static Sprite fontSprite;
    public static Sprite smallFontSprite;
    public static Sprite iconSprite;
    public static Sprite loadingSprite;
    static Image bufferImage;
    static int screenState;
    static long lastTickTime;
    static int loadStep;
    public static Random random = new Random();
    public static int randomValue;
    static long frameStartTime = 0L;
    public static Graphics graphics;
    static boolean resourceOpen = false;
    static int keyMask = 0;
    static int keyState = 0;
    static int actionCount = 0;
    static int lastKey = 0;
    static int repeatKey = 0;
    static String titleText;
    static int textLineCount;
    static int[] textLineStarts;
    static byte[][] resourceData;
    static byte[][] mapData = new byte[1][];
    static short[][] mapTiles = new short[1][];
    static int[][] scoreTable = new int[10][6];
    static int scoreCount;
    static int[] scoreRow = new int[6];
    public static boolean needsRepaint;
    public static boolean repaintAll;
    public static Player player;
    public static boolean loadingFlag;
    public static int previousState;
    public static int stage;
    public static int subStage;
    public static int variant;
    public static int pendingVariant;
    static String promptText;
    static int cursor;
    static int secondaryCursor;
    static int tertiaryCursor;
    static byte tempBytes[] = new byte[5];
    static int sliceSizes[] = new int[3];
    static boolean hurry;
    static int selectedItem;
    static int currentIndex;
    static int animStep;
    static boolean finishedRound;
    static boolean flagB;
    static boolean flagC;
    static boolean clutchEngaged;
    static boolean blinkToggle;
    static boolean flagD;
    static boolean panelOpen;
    static boolean bustFlag;
    static boolean flagA;
    static long lastKeyTime;
    static int betAmount;
    static String scoreText;
    static boolean bonusPending;
    static boolean bidding;
    static boolean raceFinished;
    static int sceneIndex;
    static int currentLevelIndex;
    static int spriteIndexB;
    static int firstFinisher;
    static int clickCount;
    static int action;
    static int lastAction;
    static int bidStep;
    static int blinkPhase;
    static boolean blinkUp;
    static String statusText2;
    String labelText;
    static int tickCount;
    static Sprite headerFont;
    static Sprite backgroundFont;
    static Sprite gameSprite = null;
    static Sprite dealSprite;
    static Sprite backSprite;
    static Sprite cardBack = null;
    static Sprite cardFront = null;
    static Sprite badgeSprite = null;
    static Sprite markerSprite = null;
    static Sprite helpSprite;
    static Sprite cardSprites[] = new Sprite[5];
    static SpriteView activeCard;
    static int cardIndex;
    static Sprite avatarSprites[] = new Sprite[4];
    static Image avatarImages[] = new Image[4];
    static Sprite bodySprites[] = new Sprite[4];
    static SpriteView animations[] = new SpriteView[4];
    int cardCount;
    int cardIcons[] = new int[3];
    static short chanceLimit[] = new short[4];
    static boolean cardRevealed[] = new boolean[4];
    static short chanceValue;
    static boolean flagG;
    static boolean canceled;
    static boolean flagI;
    static String hintText;
    static boolean dragging;
    static long dragStartTime;
    static int activeIndex;
    static long lastTimeMillis;
    static int rowIndex;
    static int frameCount;
    static int inputBuffer[] = new int[4];
    static int nextPhase;
    long lastTickTime2;
    int frameIndex;
    int lastCard = -1;
    static int animCounter = -1;
    static int animFrame;
    static boolean animRunning;
    static boolean animFinished;
    static int animTarget;
    static int pendingAction = -1;
    static boolean firstRun = true;
    static String bottomText = new String();
    static int bottomTextWidth;
    public static int score = 0;
    public static short scoreDelta;
    public static int credits = 0;
    public static int bet = 0;
    public static int winAmount;
    public static short bestSuit = 0;
    static String topText = new String();
    static boolean topTextVisible;
    static int panelX;
    static int panelY;
    static int panelWidth;
    static int panelHeight;
    static boolean panelVisible;
    static Item[] items;
    static int[] itemValues = new int[5];
    static short[] itemIds = new short[5];
    static byte itemCount;
    static byte itemSelected;
    static byte itemPage;
    static byte itemState;
    static int itemTimer;
    static int[] slotValues = new int[5];
    static int slotIndex;
    static int slotCount;
    static int slotTimer;
    static int[] slotStates = new int[5];
    boolean slotsLocked;
    static byte opponentIndex;
    static int opponentCount;
    static int opponentTurn;
    static Player[] players;
    short[] handCards = new short[4];
    String[] rankNames = new String[13];
    static final int[] levelCounts = {2, 2, 2, 3, 4};
    static final int[] iconFrames = {0, 57, 58, 59};
    static final int[][] comboPairs;
    static final int[] comboFrames;
    static final int[] modeFramesStart;
    static final int[] modeFramesEnd;
    static final int[] modeFrameCounts;
    static final int[][] modeAnimations;
    static final int[] modeBackgrounds;
    static final int[] modeSlots;
    static final int[] modeMusic;
    static final int[] modeOrder;
    static final int[] menuModes;
    static final int[] lockedModes;
    static final int[][] seatOrders;
    static final int[] seatSequence;
    static final int[] stakeLevels;
    static final int[] stakeFrames;
    static final int[][] blindLevels;
    static final int[] payoutRatios;
    static final int[] panelColors;
    static final int[] modeFramesMiddle;
    static final int[] modeEntryFees;
    static final int[] handRankFrames;
    static final int[] actionFrames;
    static final int[] buttonFrames;
    static final int[] arrowFrames;
    static final int[] playerSlots;
    static final int[] playerSlotFrames;
    static final int[] avatarSlots;
    static final int[][] chipFrames;
    static final int[][] chipSizes;
    static final int[] suitFrames;
    static final int[] textColors;
    static final int[] textShadowColors;
    static final int[] columnX;
    static final int firstColumnTextX;
    static final int secondColumnTextX;
    static final int thirdColumnTextX;
    static final int[] rowY;
    static final int[] seatX;
    static final int[] seatY;
    static final int[] cardsX;
    static final int[] cardsY;
    static final int[] nameX;
    static final int[] nameY;
    static final int[] chipX;
    static final int[] chipY;
    static final int[] betX;
    static final int[] betY;
    static final int[] potX;
    static final int[] potY;
    static final int[] avatarX;
    static final int[] avatarY;
    static final int[] avatarFrameX;
    static final int[] avatarFrameY;
    static final int[] avatarNameX;
    static final int[] avatarNameY;
    static final int[] dealerButtonX;
    static final int[] dealerButtonY;
    static final int[][] modeOffsets;
    static final int[] tabX;
    static final int[] tabLabelX;
    static final int[] tabIconX;
    static final int[] actionButtonX;
    static final int[] actionButtonY;
    static final int[][] keyMaps;
    static int lineHeight;
    static int lineSpacing;
    static int boxHeight;
    static final int boxTop;
    static final int boxTextTop;
    static final int boxIconTop;
    static final int boxBottom;
    static final int boxRowHeight;
    static final int boxRowFirst;
    static final int boxRowSecond;
    static final int boxRowSecondEdge;
    static final int boxButtonTop;
    static final int boxContentTop;
    static final int boxTitleTop;
    static final int[] tutorialFrames;
    static final int[] tutorialArrowFrames;
    static final int[][] tutorialIcons;
    static final int smallBoxRowHeight;
    static final int smallBoxRowFirst;
    static final int smallBoxRowSecond;
    static final int smallBoxRowSecondEdge;
    static final int[] helpStrings;
    static final int[] menuStrings;
    static byte subScreen;
    public static int pointerX;
    public static int pointerY;
    static int pointerPressX;
    static int pointerPressY;
    static boolean confirmed;
    public static int[] pointerDrag;
    static int touchX;
    static int touchY;
    static int touchTimer;
    static boolean soundEnabled;
    static boolean touchActive;
    static boolean touchMoved;
    static boolean touchReleased;

    static {
        int[] extraFrames = {122, 123};
        // Parallel to comboFrames. Entry i of each table belongs to the same pair, so the two must
        // stay the same length, twelve.
        comboPairs = new int[][]{{12, 12}, {11, 11}, {10, 10}, {9, 9}, {6, 6}, {0, 0}, {12, 11}, {11, 12}, {11, 7}, {9, 3},
                {5, 0}, {0, 5}};
        comboFrames = new int[]{60, 62, 64, 65, 67, 69, 61, 61, 63, 66, 68, 68};
        int[] extraCounts = {2, 3};
        // The mode tables below are indexed by the same mode number, 0 to 6. Modes 1 and 4 hold
        // zeros or -1 in all of them.
        modeFramesStart = new int[]{70, 0, 73, 76, 0, 82, 85};
        modeFramesEnd = new int[]{72, 0, 75, 78, 0, 84, 87};
        modeFrameCounts = new int[]{3, 5, 4, 3, 4, 4, 4};
        modeAnimations = new int[][]{{0, 1, 2, -1, -1}, {-1, -1, -1, -1, -1}, {18, 19, 20, 21, -1}, {3, 4, 5, -1, -1},
                {-1, -1, -1, -1, -1}, {14, 15, 16, 17, -1}, {10, 11, 12, 12, -1}};
        modeBackgrounds = new int[]{4, 0, 3, 2, 0, 5, 6};
        modeSlots = new int[]{0, 0, 1, 2, 0, 3, 4};
        modeMusic = new int[]{6, 0, 7, 8, 0, 10, 9};
        modeOrder = new int[]{6, 4, 2, 0, 1, 3, 4};
        menuModes = new int[]{0, 6, 3};
        lockedModes = new int[]{2, 5};
        seatOrders = new int[][]{{0, 6, 5, 3}, {0, 5, 6, 3}, {6, 0, 5, 2}, {6, 2, 0, 3}, {6, 5, 3, 0}, {6, 5, 2, 3}};
        seatSequence = new int[]{0, 3, 6, 5, 2, 1};
        stakeLevels = new int[]{50, 100, 250, 500, 1000, 2500, 5000};
        stakeFrames = new int[]{51, 52, 53, 54, 55};
        int[][] stringTable = {{101, 102, 103, 105, 106, 107}, {108, 109, 110, 111, 112, 113}, {114, -1, -1, -1, -1, -1}};
        int[] greyColors = {9868950, 4605510};
        blindLevels = new int[][]{{1, 2}, {2, 4}, {5, 10}, {10, 20}, {25, 50}, {50, 100}, {100, 200}};
        payoutRatios = new int[]{4, 2, 1};
        int[] darkColors = {669194, 1328916, 1989406, 2647592, 3306546, 3964732};
        panelColors = new int[]{3552822, 4671303, 5987163, 6710886, 7631988, 8355711};
        int[] shadeColors = {3541514, 4658196, 5971486, 6694952, 7615026, 8338492};
        modeFramesMiddle = new int[]{71, 0, 74, 77, 0, 83, 86};
        modeEntryFees = new int[]{0, 0, 0, 0, 0, 0, 2500};
        int[] thresholds = {0, 5000, 20000};
        handRankFrames = new int[]{152, 151, 150, 149, 148, 147, 146, 145, 144};
        int[] smallCounts = {3, 4, 5};
        actionFrames = new int[]{3, 4, 5, 10, 11, 12, 15};
        buttonFrames = new int[]{6, 7, 8, 9, 14};
        arrowFrames = new int[]{16, 17};
        playerSlots = new int[]{0, 1, 2, 3, 4};
        playerSlotFrames = new int[]{8, 9, 10, 11, 12};
        avatarSlots = new int[]{0, 1, 2, 3, 4};
        int[] slotOrder = {0, 1, 2, 3, 4};
        int[] slotOrderFrames = {8, 9, 10, 11, 12};
        int[] sideOrder = {8, 6, 7, 5};
        // Parallel to chipSizes, row for row and column for column. A -1 in either table marks an
        // empty cell.
        chipFrames = new int[][]{{22, 45, 44, 43}, {22, 45, 44, 46}, {22, 45, 47, 46}, {-1, 45, 47, -1}, {-1, -1, 50, 49},
                {-1, -1, 41, 42}, {-1, -1, -1, -1}, {-1, -1, -1, -1}};
        chipSizes = new int[][]{{6, 1, 3, 2}, {6, 1, 3, 5}, {6, 1, 4, 5}, {-1, 1, 4, -1}, {-1, -1, 8, 7}, {-1, -1, 9, 10},
                {-1, -1, -1, -1}, {-1, -1, -1, -1}};
        int[] stepValues = {1, 2, 3, 5, 7, 8, 11};
        suitFrames = new int[]{25, 26, 27, 28};
        textColors = new int[]{2190092, 7020812, 6118749};
        textShadowColors = new int[]{5627482, 14570842, 12829635};
        int[] labelFrames = {30, 31, 32};
        int[] labelX = {13, 31, 48};
        columnX = new int[]{9, 23, 34};
        // Text columns land at 14, 25 and 36.
        firstColumnTextX = columnX[0] + 5;
        secondColumnTextX = columnX[1] + 2;
        thirdColumnTextX = columnX[2] + 2;
        int[] columnTextX = {firstColumnTextX, secondColumnTextX, thirdColumnTextX};
        rowY = new int[]{69, 73, 77, 81, 85};
        // Seats 0 to 3 are the four player positions, and entry 4 is used only by the bet and pot
        // arrays. The other per-seat arrays hold four entries and are offsets from these. For
        // example, cardsX[0] = 12 and cardsY[0] = 74.
        seatX = new int[]{32, 63, 114, 144, 88};
        seatY = new int[]{87, 63, 63, 87, 118};
        cardsX = new int[]{seatX[0] - 20, seatX[1], seatX[2], seatX[3] + 17};
        cardsY = new int[]{seatY[0] - 10 - 3, seatY[1] - 10, seatY[2] - 10, seatY[3] - 10};
        nameX = new int[]{seatX[0], seatX[1] + 10, seatX[2] - 5, seatX[3]};
        nameY = new int[]{seatY[0] - 31, seatY[1] - 31, seatY[2] - 31, seatY[3] - 31};
        chipX = new int[]{seatX[0] + 7, seatX[1] - 18, seatX[2] + 10, seatX[3] - 15};
        chipY = new int[]{seatY[0] + 5, seatY[1] + 2, seatY[2] + 2, seatY[3] + 5};
        betX = new int[]{seatX[0] + 11, seatX[1] + 11, seatX[2] + 3, seatX[3] - 12, seatX[4] - 15};
        betY = new int[]{seatY[0], seatY[1] + 7, seatY[2] + 7, seatY[3] + 12, seatY[4] - 13};
        potX = new int[]{seatX[0] + 0, seatX[1] - 7, seatX[2] + 7, seatX[3] + 3, seatX[4] + 10};
        potY = new int[]{seatY[0], seatY[1], seatY[2], seatY[3] + 1, seatY[4] - 18};
        avatarX = new int[]{seatX[0] - 7, seatX[1] - 41, seatX[2] + 11, seatX[3] - 23};
        avatarY = new int[]{seatY[0] + 9, seatY[1] - 25, seatY[2] - 25, seatY[3] + 9};
        avatarFrameX = new int[]{avatarX[0] + 7, avatarX[1] + 7, avatarX[2] + 7, avatarX[3] + 7};
        avatarFrameY = new int[]{avatarY[0] + 3, avatarY[1] + 3, avatarY[2] + 3, avatarY[3] + 3};
        avatarNameX = new int[]{avatarX[0] + 7, avatarX[1] + 7, avatarX[2] + 7, avatarX[3] + 7};
        avatarNameY = new int[]{avatarY[0] + 12, avatarY[1] + 12, avatarY[2] + 12, avatarY[3] + 12};
        dealerButtonX = new int[]{seatX[0] - 7, seatX[1] - 10, seatX[2] + 10, seatX[3] + 7};
        dealerButtonY = new int[]{seatY[0] + 7, seatY[1] + 7, seatY[2] + 7, seatY[3] + 7};
        int[] boundsLow = {79, 92};
        int[] boundsHigh = {85, 98};
        int[] boundsHighCopy = {85, 98};
        modeOffsets = new int[][]{{20, 8}, {0, 0}, {16, 6}, {22, 16}, {0, 0}, {22, 16}, {15, 7}};
        tabX = new int[]{32, 52, 73, 93, 112};
        int[] tabOffsets = {29, 45, 61, 77, 93};
        tabLabelX = new int[]{44, 63, 81, 101, 121};
        tabIconX = new int[]{40, 61, 81, 103, 124};
        actionButtonX = new int[]{20, 53, 89, 122};
        actionButtonY = new int[]{95, 77, 77, 95};
        char[][] keypadChars = {{'0'}, {'_', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        keyMaps = new int[][]{{2, 8, 8, 128}, {512, 8, 512, 128}, {128, 1, 1, 128}, {2, 512, 2, 512}};
        // lineHeight is not final, but every box value below is computed once from it here.
        // Changing it later does not move the boxes.
        lineHeight = 7;
        lineSpacing = lineHeight;
        // 7 * 11 + 45 = 122.
        boxHeight = lineHeight * 11 + 45;
        // Subtraction binds tighter than the shift, so this is (206 - 122) >> 1 = 42, which
        // centres the box in 206 rows.
        boxTop = 206 - boxHeight >> 1;
        // 42 + (122 - 78) / 2 + 20 = 84. The box icon top works the same way: 42 + 28 + 15 = 85.
        boxTextTop = boxTop + (boxHeight - 78) / 2 + 20;
        boxIconTop = boxTop + (boxHeight - 66) / 2 + 15;
        int[][] zoomRects = {{48, 63, 25, 22}, {38, 54, 49, 42}, {22, 41, 76, 68}, {11, 33, 96, 84}, {-2, 21, 178, 104}};
        boxBottom = boxHeight - 7 + boxTop - 7;
        // Integer division: (122 - 9 - 84 + 5) / 3 = 11. That places the first row at 54 and the
        // second at 42 + 9 + 22 + 1 = 74.
        boxRowHeight = (boxHeight - 9 - 84 + 5) / 3;
        boxRowFirst = boxTop + boxRowHeight + 1;
        boxRowSecond = boxTop + 9 + (boxRowHeight << 1) + 1;
        boxRowSecondEdge = boxRowSecond - 1;
        boxButtonTop = boxTop + 9 + 19 + 2;
        boxContentTop = boxTop + 9;
        boxTitleTop = boxTextTop - 10;
        tutorialFrames = new int[]{163, 165, 164, 166, 167, 168, 169};
        tutorialArrowFrames = new int[]{171, 172};
        tutorialIcons = new int[][]{{188, 189, -1}, {-1, -1, -1}};
        // (122 - 9 - 26 + 6) / 3 = 31. That places the small first row at 73 and the small second
        // row at 113.
        smallBoxRowHeight = (boxHeight - 9 - 26 + 6) / 3;
        smallBoxRowFirst = boxTop + smallBoxRowHeight;
        smallBoxRowSecond = boxTop + 9 + (smallBoxRowHeight << 1);
        smallBoxRowSecondEdge = smallBoxRowSecond - 1;
        helpStrings = new int[]{174, 175, 176, 177, 178, 179, 261};
        menuStrings = new int[]{88, 171, 91, 97, 94};
        subScreen = 0;
        pointerDrag = new int[2];
        touchX = 0;
        touchY = 0;
        touchTimer = 0;
        touchReleased = false;
    }

    private static void setMessages(String statusMessage, String hintMessage)
    {
        messageText = hintMessage;
        statusText = statusMessage;
        // Suppresses the next paint, so the new texts first appear on a later frame.
        skipNextPaint = true;
        // A string equal to entry 216 of table 0 is treated as "no message" and stored as null.
        // Both arguments must be non-null, because equals is called on them.
        if(messageText.equals(loadString(0,216)))messageText=null;
        if(statusText.equals(loadString(0,216)))statusText=null;
    }

    public GameCanvas(){
        screenState=15;
        setFullScreenMode(true);
    }

    private static void startScreen(int newScreenState, int newVariant, int newCursor, int newSecondary, int newTertiary, int newStage)
    {
        System.currentTimeMillis();
        screenState = newScreenState;
        variant = newVariant;
        pendingVariant = newVariant;
        // A stage of -1 keeps the current stage and subStage. Any other value sets both of them.
        if(newStage!=-1){subStage=newStage;stage = newStage;}
        cursor = newCursor;
        secondaryCursor = newSecondary;
        tertiaryCursor = newTertiary;
        finished2 = false;
        needsRepaint = true;
    }

    private static void loadStartupData()
    {
        // The flag is set before loading starts. That keeps run() and runScreen from starting a
        // second load, even if this one fails partway.
        animating = true;
        loadResource("/4");
        int i = 0;
        try
        {
            // Three sound entries come from pack "/4" and six from pack "/5". Their order must
            // match the ids later passed to SoundManager.play.
            for(i = 0; i < 3; i++)
            {
                byte data[] = getResourceBytes(i);
                SoundManager.load(data);

            }
            unloadResource();
            loadResource("/5");
            for(int i2 = 0; i2 < 6; i2++)
            {
                byte data[] = getResourceBytes(i2);
                SoundManager.load(data);

            }
        }
        catch(Exception _ex) { }
        
       
        unloadResource();
    }

    private static void setPendingScreen(int screen)
    {
        pendingScreen = screen;
    }

    private static void runScreen(int pendingScreen)
    {
        // Sounds load lazily on the first request made while sound is enabled, so startup does not
        // pay for them when sound is off.
        if(soundEnabled && !animating){loadStartupData();}
    	try
        {
            if(soundEnabled)
            {
                // The current sound is stopped before the new one plays, so only one plays at a
                // time.
                closeStorage();
                SoundManager.play(pendingScreen);
            }
        }
        catch(Exception _ex) { }
    }

    private static void closeStorage()
    {
        SoundManager.stop();
        return;
    }

    private static void shutdownStorage()
    {
        closeStorage();
        collectGarbage();
    }

    private static void collectGarbage()
    {
        System.gc();
    }
    protected final void showNotify() {
        // finished2 marks the canvas as hidden. This guard and the one in hideNotify make show and
        // hide idempotent, so repeated notifications run their work only once.
        if(!finished2){
            return;
        }
        finished2 = false;
        finished2 = false;
        confirmed = false;
        flagC = false;
        needsRepaint = true;
        System.currentTimeMillis();
        // Returning to screen state 8 switches sound off.
        if(screenState == 8)
            soundEnabled = false;
        // Resuming in the middle of stage 2, outside variant 11, re-enters screen 3 at phase 2 and
        // queues sound 9.
        if(screenState == 3 && subStage == 2 && stage == 2 && variant != 11)
        {
            enterScreen(3);
            nextPhase = 2;
            setPendingScreen((byte)9);
        }
        if(screenState == 2 && subScreen == 0 || screenState == 14)
        {
            setPendingScreen(0);
        }
        repaint();
        serviceRepaints();
    }

    protected final void hideNotify() {
        if(finished2){
            return;
        }
        finished2 = true;
        skipNextPaint = true;
        closeStorage();
        // Key state is cleared on hide, so a key held when the canvas lost focus does not stay
        // pressed after resume.
        keyMask = 0;
        keyState = 0;
        actionCount = 0;
    }
    final void show() {
            display = Display.getDisplay(GloftMHM2.instance);
            display.setCurrent(this);
            display.callSerially(this);
    }
    static void forceGc(){
        System.gc();
    }
    /**
     * Goes through hideNotify, so pausing an already hidden canvas does nothing.
     */
    final void pause(){
        hideNotify();
    }
    public final void run() {
        Thread.yield();
        lastTickTime = 0L;
        frameStartTime = System.currentTimeMillis();
        Thread.yield();

        // Below 40000 free bytes, a collection is forced before the frame, so loading and painting
        // start with as much heap as possible.
        if(Runtime.getRuntime().freeMemory() < 40000L)
            System.gc();
        lastTickTime += 1L;
        if(!finished2)
        {
            repaint();
            serviceRepaints();
            if(!animating)
                loadStartupData();
            if(pendingScreen != -1)
            {
                // A pending value of 15 is played as 5. Every other value is passed through
                // unchanged.
                if(pendingScreen == 15)
                    pendingScreen = 5;
                runScreen(pendingScreen);
                // Clearing after the call means each request is played once, even when runScreen
                // does nothing because sound is off.
                pendingScreen = -1;
            }
        }
        if(animCounter >= 0) animateDeal();
        long l;
        // Frames are paced to 142 ms each, roughly seven per second. The sleep covers only the
        // time left after this frame's work, and a late frame does not sleep at all.
        if((l = (frameStartTime + 142L) - System.currentTimeMillis()) > 0L)
            try
            {
                Thread.sleep(l);
            }
            catch(Exception _ex) { }
        frameStartTime = System.currentTimeMillis();
        if(screenState == 6)
        {
            Display.getDisplay(GloftMHM2.instance).setCurrent(null);
            GloftMHM2.instance.destroyApp(true);
        }
        // run re-queues itself on the display thread every frame, which makes this call the main
        // loop. It is first started from show().
        Display.getDisplay(GloftMHM2.instance).callSerially(this);
    }

    // Replaces each two-character placeholder starting with '%' by the next argument; "\%" gives a literal '%'.
    private static String formatText(String formatString, String p1, String p2,
    String p3, String p4, String p5) {
        String[] strVectorObjects = { p1, p2, p3, p4, p5 };

        String newString = "";
        int strArgsIndex = 0;
        int firstPercent;

        // Each placeholder consumes the '%' and the one character after it, so "%s" and "%d"
        // behave alike. "Bet %s of %s" with p1 "50" and p2 "100" gives "Bet 50 of 100". A '%' as
        // the very last character throws, because the cut starts two past it.
        while ((firstPercent = formatString.indexOf("%")) >= 0) {
            // A backslash before '%' is dropped and only the '%' is consumed, so "100\%" becomes
            // "100%" without using an argument.
            if ((firstPercent != 0)
                    && (formatString.charAt(firstPercent - 1) == '\\')) {
                newString += formatString.substring(0, firstPercent - 1) + "%";
                formatString = formatString.substring(firstPercent + 1,
                        formatString.length());
            } else {
                // A null argument prints a single space and does not advance the argument index.
                // Every later placeholder then reads the same null slot and also prints a space.
                // More than five placeholders with non-null arguments run past the array and
                // throw.
                if (strVectorObjects[strArgsIndex] != null) {
                    newString += formatString.substring(0, firstPercent)
                            + strVectorObjects[(strArgsIndex++)];
                } else {
                    newString += formatString.substring(0, firstPercent) + " ";
                }

                formatString = formatString.substring(firstPercent + 2,
                        formatString.length());
            }
        }

        newString += formatString;
        return newString;
    }

    // Runs one step of the loading sequence per call.
    private static void advanceLoading() {
        // One step runs per call, and loadStep advances every time, including on steps with no
        // case.
        switch (loadStep) {
            case 3:
                resourceOpen = false;
                // The pack is opened only when the sprite does not yet exist. resourceOpen records
                // that, so step 5 loads and closes only what step 3 opened.
                if (loadingSprite == null) {
                    loadResource("/1");
                    resourceOpen = true;
                }
                break;
            case 4:
                if (loadingSprite == null) {
                    loadingSprite = new Sprite();
                }
                break;
            case 5:
                if (resourceOpen) {
                    // Entry 3 of pack "/1" holds the loading sprite. The pack is unloaded right
                    // after, so nothing stays open between steps.
                    loadingSprite.load(getResourceBytes(3), 0);
                    loadingSprite.prepare();
                    unloadResource();
                    resourceOpen = false;
                }
                break;
            case 7:
                loadingFlag = false;
                break;
            case 10:
                // Key presses made during loading are discarded at step 10.
                keyState = 0;
                break;
            default:
                break;
        }
        loadStep++;
    }
}
