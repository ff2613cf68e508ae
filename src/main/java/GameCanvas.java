import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
    static long handResultStartTime = 0L;
    boolean alwaysRepaintTable;
    static boolean allInConfirmed = false;
    static boolean confirmingAllIn = false;
    // These are four label positions forming a cross around (40, 166): above, below, left and
    // right. They are indexed by button number, the same index as the columns of buttonMenuStrings.
    static final int[][] dpadLabelPositions = {{40, 150}, {40, 182}, {21, 166}, {59, 166}};
    public static Display display;
    static boolean skipNextSoftKeyDraw = false;
    static String rightSoftKeyLabel = "";
    static String leftSoftKeyLabel = "";
    static String actionLineText = null;
    static int messageRowFrame = 0;
    static boolean skipAvailable = false;
    static int seatInfoFramesLeft = 0;
    static int minimumBetAmount;
    static boolean showingCareerCredits = false;
    static int actionDisplayTicks = 0;
    public static boolean canvasHidden = false;
    public static boolean inBossMatch;
    public static int[] animationStartPos = new int[2];
    public static GloftMHM2 app;
    static int shownBankroll;
    static boolean careerTableSaved = false;
    static boolean soundsLoaded = false;
    static int pendingSound = -1;
    // Mask bit of the last released digit key (not 5), or -1.
    static int releasedDigitBit;
    static boolean keyWasReleased;
    static boolean showOpponentCards;
    static boolean actionAnimationSeen;
    static int resultBlinkPalette;
    public static Sprite fontSprite;
    public static Sprite smallFontSprite;
    public static Sprite iconSprite;
    public static Sprite menuBackdropSprite;
    static Image splashImage;
    static int screenState;
    static long lastTickTime;
    static int loadStep;
    public static Random random = new Random();
    public static int humanSeat;
    static long frameStartTime = 0L;
    public static Graphics graphics;
    static boolean resourceOpen = false;
    static int keyMask = 0;
    // Bitmask of pressed keys.
    static int keyState = 0;
    static int heldKeys = 0;
    static int lastKey = 0;
    static int repeatKey = 0;
    static String loadedPackName;
    static int packOffsetCount;
    // This array has packOffsetCount entries, and the last one marks the end of the final sub-file.
    // It is null when no pack is loaded.
    static int[] packOffsets;
    static byte[][] resourceData;
    // The array is sized for a single text slot, and setStringData accepts only index 0.
    // Only slot 0 exists, and loadString returns "" for any other slot.
    static byte[][] stringData = new byte[1][];
    static short[][] stringLineEnds = new short[1][];
    // Ten saved clips in the clipRect layout. clipDepth indexes the top one.
    static int[][] clipStack = new int[10][6];
    static int clipDepth;
    // Clip layout: 0 is x, 1 is y, 2 is the right edge, 3 is the bottom edge, 4 is width and 5 is
    // height.
    static int[] clipRect = new int[6];
    public static boolean needsRepaint;
    public static boolean repaintAll;
    public static PokerBot player;
    public static boolean headsUp;
    public static int gameMode;
    public static int gameScreen;
    public static int activeGameScreen;
    public static int currentTablePhase;
    public static int pendingTablePhase;
    static String remarkText;
    static int dealtStreet;
    static int bettingStreet;
    static int turnStep;
    // There is one step counter per seat, indexed by actingSeat, so at most five seats fit.
    static byte seatTurnSteps[] = new byte[5];
    static int winGainThresholds[] = new int[3];
    static boolean blinkWinText;
    static int unlockedCharacter;
    static int headsUpOpponentSeat;
    static int deferredTablePhase;
    static boolean finishedRound;
    static boolean confirmQuestionOpen;
    static boolean confirmYesSelected;
    static boolean skipFoldQuestion;
    static boolean blinkToggle;
    static boolean afterFoldMenuOpen;
    static boolean slidingTextCentered;
    static boolean skippingTurns;
    static boolean forceTableRepaint;
    static long skippingDotsTime;
    static int skippingDots;
    static String potText;
    static boolean reachedShowdown;
    static boolean raisedThisRound;
    static boolean turnStepSetupPending;
    static int buttonMenu;
    static int actingSeat;
    static int relativeActingSeat;
    // -1 means nobody has acted yet in the current betting round.
    static int roundEndSeat;
    static int roundRaiseCount;
    // In this code 1 marks the seat folded, 3 counts as a check, 4 calls, 2 bets one unit and 5
    // raises by raiseSize. 0 means no action.
    static int action;
    static int lastAction;
    static int betStep;
    static int blinkPhase;
    static boolean blinkUp;
    static String handResultText;
    String resultTickerText;
    static int tickCount;
    static Sprite tableSprite;
    static Sprite roomSprite;
    static Sprite dpadSprite = null;
    static Sprite dealSprite;
    static Sprite tableMarksSprite;
    static Sprite cardSprite = null;
    static Sprite chipSprite = null;
    static Sprite suitSprite = null;
    static Sprite rankSprite = null;
    static Sprite headsUpBackdropSprite;
    static Sprite seatFigureSprites[] = new Sprite[5];
    static AnimationPlayer dealAnimation;
    static int slidingTextX;
    static Sprite avatarSprites[] = new Sprite[4];
    static Image avatarImages[] = new Image[4];
    static Sprite characterIconSprites[] = new Sprite[4];
    static AnimationPlayer animations[] = new AnimationPlayer[4];
    int avatarAnimationStep;
    int avatarAnimationQueue[] = new int[3];
    static short revealChances[] = new short[4];
    static boolean cardRevealed[] = new boolean[4];
    static short revealOfferChance;
    static boolean revealOfferOpen;
    static boolean canceled;
    static boolean turnIntroTick;
    static String hintText;
    static boolean amountRejected;
    static long amountRejectedTime;
    static int bustSpeechSeat;
    static long bustSpeechStartTime;
    static int frameDelay;
    static int frameCount;
    static int cheatKeyBuffer[] = new int[4];
    static int resumeGameScreen;
    long idleStartTime;
    int idleAnimationIndex;
    int lastDealtStreet = -1;
    // The value -1 means no pair-table filling is running, and 208 marks its end.
    static int pairTableFillStep = -1;
    static int lastShownPot;
    static boolean potTextChanged;
    static boolean redrawPotText;
    static int handHintCount;
    // The value -1 means no blind notice is pending, and 0–10 counts the wait.
    static int blindNoticeWait = -1;
    static boolean firstBlindNotice = true;
    static String winAmountText = new String();
    static int winBannerStep;
    public static int straightTopRank = 0;
    public static short flushSuit;
    public static int flushTopRank = 0;
    public static int handTopRank = 0;
    public static int tripsRank;
    public static short heldRanksMask = 0;
    static String tickerText = new String();
    static boolean tickerRepeats;
    static int tickerTextWidth;
    static int tickerX;
    static int tickerStartX;
    static int tickerIdleTicks;
    static boolean tickerStopRequested;
    static HandEntry[] rankedHands;
    // An entry of -1 means that card is not dealt yet. Ranks index bits 0–12.
    static int[] boardRanks = new int[5];
    static short[] boardSuits = new short[5];
    static byte seatCount;
    static byte dealerSeat;
    static byte smallBlindSeat;
    static byte bigBlindSeat;
    static int payoutRemaining;
    static int[] seatWinnings = new int[5];
    static int potAmount;
    static int currentBet;
    static int raiseSize;
    static int[] stacksBeforePayout = new int[5];
    boolean splitPot;
    static byte winnerSeat;
    static int bigBlindAmount;
    static int smallBlindAmount;
    static PokerBot[] players;
    short[] dealtCards = new short[4];
    String[] rankNames = new String[13];
    static final int[] boardCardStreets = {2, 2, 2, 3, 4};
    // This is indexed by dealtStreet - 1, so dealtStreet must be 1–4.
    static final int[] streetNameStrings = {0, 57, 58, 59};
    static final int[][] remarkHoleRanks;
    static final int[] remarkStrings;
    static final int[] characterNameStrings;
    static final int[] characterBustStrings;
    static final int[] characterSpeechCounts;
    static final int[][] characterSpeechStrings;
    static final int[] characterAvatarResources;
    static final int[] characterIconResources;
    static final int[] characterFigureResources;
    static final int[] characterStrategies;
    static final int[] sideSeatCharacters;
    static final int[] topSeatCharacters;
    static final int[][] careerTableCharacters;
    static final int[] careerBosses;
    static final int[] stakeLevels;
    static final int[] winBannerStrings;
    static final int[][] blindLevels;
    static final int[] winGainDivisors;
    static final int[] selectionBarColors;
    static final int[] characterTitleStrings;
    static final int[] characterUnlockBankroll;
    static final int[] handNameStrings;
    static final int[] strongHandAnimations;
    static final int[] weakHandAnimations;
    static final int[] idleAnimations;
    static final int[] headsUpBoardModules;
    static final int[] headsUpBoardGreyModules;
    static final int[] boardCardOrder;
    static final int[][] buttonMenuStrings;
    static final int[][] buttonMenuActions;
    static final int[] skippingStrings;
    static final int[] textColors;
    static final int[] textShadowColors;
    static final int[] columnX;
    static final int firstColumnTextX;
    static final int secondColumnTextX;
    static final int thirdColumnTextX;
    static final int[] boardMarkX;
    static final int[] seatX;
    static final int[] seatY;
    static final int[] stackLabelX;
    static final int[] stackLabelY;
    static final int[] speechBubbleX;
    static final int[] speechBubbleY;
    static final int[] chipX;
    static final int[] chipY;
    static final int[] dealerMarkX;
    static final int[] dealerMarkY;
    static final int[] betLabelX;
    static final int[] betLabelY;
    static final int[] holeCardX;
    static final int[] holeCardY;
    static final int[] holeRankX;
    static final int[] holeRankY;
    static final int[] holeSuitX;
    static final int[] holeSuitY;
    static final int[] hiddenLabelX;
    static final int[] hiddenLabelY;
    static final int[][] characterBetOffsets;
    static final int[] headsUpBoardX;
    static final int[] headsUpRankX;
    static final int[] headsUpSuitX;
    static final int[] levelIntroAvatarX;
    static final int[] levelIntroAvatarY;
    static final int[][] cheatKeyCombos;
    static int mainMenuRowCount;
    static int enabledMainMenuRows;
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
    static final int[] mainMenuStrings;
    static final int[] optionsMenuStrings;
    static final int[][] optionValueStrings;
    static final int smallBoxRowHeight;
    static final int smallBoxRowFirst;
    static final int smallBoxRowSecond;
    static final int smallBoxRowSecondEdge;
    static final int[] helpStrings;
    static final int[] pauseMenuStrings;
    static byte subScreen;
    public static int selectedMenuRow;
    public static int previousMenuRow;
    static int lastMenuRow;
    static int firstMenuRow;
    static boolean yesSelected;
    public static int[] optionValues;
    static int currentPage;
    static int firstPage;
    static int lastPage;
    static boolean soundEnabled;
    static boolean showCallHint;
    static boolean showStreetTitle;
    static boolean touchReleased;

    static {
        int[] extraFrames = {122, 123};
        // Parallel to remarkStrings. Entry i of each table belongs to the same pair, so the two must
        // stay the same length, twelve.
        remarkHoleRanks = new int[][]{{12, 12}, {11, 11}, {10, 10}, {9, 9}, {6, 6}, {0, 0}, {12, 11}, {11, 12}, {11, 7}, {9, 3},
                {5, 0}, {0, 5}};
        remarkStrings = new int[]{60, 62, 64, 65, 67, 69, 61, 61, 63, 66, 68, 68};
        int[] extraCounts = {2, 3};
        // The character tables below are indexed by the same character number, 0 to 6. Characters 1 and 4 hold
        // zeros or -1 in all of them.
        characterNameStrings = new int[]{70, 0, 73, 76, 0, 82, 85};
        characterBustStrings = new int[]{72, 0, 75, 78, 0, 84, 87};
        characterSpeechCounts = new int[]{3, 5, 4, 3, 4, 4, 4};
        characterSpeechStrings = new int[][]{{0, 1, 2, -1, -1}, {-1, -1, -1, -1, -1}, {18, 19, 20, 21, -1}, {3, 4, 5, -1, -1},
                {-1, -1, -1, -1, -1}, {14, 15, 16, 17, -1}, {10, 11, 12, 12, -1}};
        characterAvatarResources = new int[]{4, 0, 3, 2, 0, 5, 6};
        characterIconResources = new int[]{0, 0, 1, 2, 0, 3, 4};
        characterFigureResources = new int[]{6, 0, 7, 8, 0, 10, 9};
        characterStrategies = new int[]{6, 4, 2, 0, 1, 3, 4};
        sideSeatCharacters = new int[]{0, 6, 3};
        topSeatCharacters = new int[]{2, 5};
        careerTableCharacters = new int[][]{{0, 6, 5, 3}, {0, 5, 6, 3}, {6, 0, 5, 2}, {6, 2, 0, 3}, {6, 5, 3, 0}, {6, 5, 2, 3}};
        careerBosses = new int[]{0, 3, 6, 5, 2, 1};
        stakeLevels = new int[]{50, 100, 250, 500, 1000, 2500, 5000};
        winBannerStrings = new int[]{51, 52, 53, 54, 55};
        int[][] stringTable = {{101, 102, 103, 105, 106, 107}, {108, 109, 110, 111, 112, 113}, {114, -1, -1, -1, -1, -1}};
        int[] greyColors = {9868950, 4605510};
        blindLevels = new int[][]{{1, 2}, {2, 4}, {5, 10}, {10, 20}, {25, 50}, {50, 100}, {100, 200}};
        winGainDivisors = new int[]{4, 2, 1};
        int[] darkColors = {669194, 1328916, 1989406, 2647592, 3306546, 3964732};
        selectionBarColors = new int[]{3552822, 4671303, 5987163, 6710886, 7631988, 8355711};
        int[] shadeColors = {3541514, 4658196, 5971486, 6694952, 7615026, 8338492};
        characterTitleStrings = new int[]{71, 0, 74, 77, 0, 83, 86};
        characterUnlockBankroll = new int[]{0, 0, 0, 0, 0, 0, 2500};
        int[] thresholds = {0, 5000, 20000};
        handNameStrings = new int[]{152, 151, 150, 149, 148, 147, 146, 145, 144};
        int[] smallCounts = {3, 4, 5};
        strongHandAnimations = new int[]{3, 4, 5, 10, 11, 12, 15};
        weakHandAnimations = new int[]{6, 7, 8, 9, 14};
        idleAnimations = new int[]{16, 17};
        headsUpBoardModules = new int[]{0, 1, 2, 3, 4};
        headsUpBoardGreyModules = new int[]{8, 9, 10, 11, 12};
        boardCardOrder = new int[]{0, 1, 2, 3, 4};
        int[] slotOrder = {0, 1, 2, 3, 4};
        int[] slotOrderFrames = {8, 9, 10, 11, 12};
        int[] sideOrder = {8, 6, 7, 5};
        // Parallel to buttonMenuActions, row for row and column for column. A -1 in either table marks an
        // empty cell.
        buttonMenuStrings = new int[][]{{22, 45, 44, 43}, {22, 45, 44, 46}, {22, 45, 47, 46}, {-1, 45, 47, -1}, {-1, -1, 50, 49},
                {-1, -1, 41, 42}, {-1, -1, -1, -1}, {-1, -1, -1, -1}};
        buttonMenuActions = new int[][]{{6, 1, 3, 2}, {6, 1, 3, 5}, {6, 1, 4, 5}, {-1, 1, 4, -1}, {-1, -1, 8, 7}, {-1, -1, 9, 10},
                {-1, -1, -1, -1}, {-1, -1, -1, -1}};
        int[] stepValues = {1, 2, 3, 5, 7, 8, 11};
        skippingStrings = new int[]{25, 26, 27, 28};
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
        boardMarkX = new int[]{69, 73, 77, 81, 85};
        // Seats 0 to 3 are the four player positions, and entry 4 is used only by the dealer mark and bet label
        // arrays. The other per-seat arrays hold four entries and are offsets from these. For
        // example, stackLabelX[0] = 12 and stackLabelY[0] = 74.
        seatX = new int[]{32, 63, 114, 144, 88};
        seatY = new int[]{87, 63, 63, 87, 118};
        stackLabelX = new int[]{seatX[0] - 20, seatX[1], seatX[2], seatX[3] + 17};
        stackLabelY = new int[]{seatY[0] - 10 - 3, seatY[1] - 10, seatY[2] - 10, seatY[3] - 10};
        speechBubbleX = new int[]{seatX[0], seatX[1] + 10, seatX[2] - 5, seatX[3]};
        speechBubbleY = new int[]{seatY[0] - 31, seatY[1] - 31, seatY[2] - 31, seatY[3] - 31};
        chipX = new int[]{seatX[0] + 7, seatX[1] - 18, seatX[2] + 10, seatX[3] - 15};
        chipY = new int[]{seatY[0] + 5, seatY[1] + 2, seatY[2] + 2, seatY[3] + 5};
        dealerMarkX = new int[]{seatX[0] + 11, seatX[1] + 11, seatX[2] + 3, seatX[3] - 12, seatX[4] - 15};
        dealerMarkY = new int[]{seatY[0], seatY[1] + 7, seatY[2] + 7, seatY[3] + 12, seatY[4] - 13};
        betLabelX = new int[]{seatX[0] + 0, seatX[1] - 7, seatX[2] + 7, seatX[3] + 3, seatX[4] + 10};
        betLabelY = new int[]{seatY[0], seatY[1], seatY[2], seatY[3] + 1, seatY[4] - 18};
        holeCardX = new int[]{seatX[0] - 7, seatX[1] - 41, seatX[2] + 11, seatX[3] - 23};
        holeCardY = new int[]{seatY[0] + 9, seatY[1] - 25, seatY[2] - 25, seatY[3] + 9};
        holeRankX = new int[]{holeCardX[0] + 7, holeCardX[1] + 7, holeCardX[2] + 7, holeCardX[3] + 7};
        holeRankY = new int[]{holeCardY[0] + 3, holeCardY[1] + 3, holeCardY[2] + 3, holeCardY[3] + 3};
        holeSuitX = new int[]{holeCardX[0] + 7, holeCardX[1] + 7, holeCardX[2] + 7, holeCardX[3] + 7};
        holeSuitY = new int[]{holeCardY[0] + 12, holeCardY[1] + 12, holeCardY[2] + 12, holeCardY[3] + 12};
        hiddenLabelX = new int[]{seatX[0] - 7, seatX[1] - 10, seatX[2] + 10, seatX[3] + 7};
        hiddenLabelY = new int[]{seatY[0] + 7, seatY[1] + 7, seatY[2] + 7, seatY[3] + 7};
        int[] boundsLow = {79, 92};
        int[] boundsHigh = {85, 98};
        int[] boundsHighCopy = {85, 98};
        characterBetOffsets = new int[][]{{20, 8}, {0, 0}, {16, 6}, {22, 16}, {0, 0}, {22, 16}, {15, 7}};
        headsUpBoardX = new int[]{32, 52, 73, 93, 112};
        int[] tabOffsets = {29, 45, 61, 77, 93};
        headsUpRankX = new int[]{44, 63, 81, 101, 121};
        headsUpSuitX = new int[]{40, 61, 81, 103, 124};
        levelIntroAvatarX = new int[]{20, 53, 89, 122};
        levelIntroAvatarY = new int[]{95, 77, 77, 95};
        char[][] keypadChars = {{'0'}, {'_', '1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'}, {'G', 'H', 'I', '4'},
                {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'}, {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'},
                {'W', 'X', 'Y', 'Z', '9'}};
        cheatKeyCombos = new int[][]{{2, 8, 8, 128}, {512, 8, 512, 128}, {128, 1, 1, 128}, {2, 512, 2, 512}};
        // mainMenuRowCount is not final, but every box value below is computed once from it here.
        // Changing it later does not move the boxes.
        mainMenuRowCount = 7;
        enabledMainMenuRows = mainMenuRowCount;
        // 7 * 11 + 45 = 122.
        boxHeight = mainMenuRowCount * 11 + 45;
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
        mainMenuStrings = new int[]{163, 165, 164, 166, 167, 168, 169};
        optionsMenuStrings = new int[]{171, 172};
        optionValueStrings = new int[][]{{188, 189, -1}, {-1, -1, -1}};
        // (122 - 9 - 26 + 6) / 3 = 31. That places the small first row at 73 and the small second
        // row at 113.
        smallBoxRowHeight = (boxHeight - 9 - 26 + 6) / 3;
        smallBoxRowFirst = boxTop + smallBoxRowHeight;
        smallBoxRowSecond = boxTop + 9 + (smallBoxRowHeight << 1);
        smallBoxRowSecondEdge = smallBoxRowSecond - 1;
        helpStrings = new int[]{174, 175, 176, 177, 178, 179, 261};
        pauseMenuStrings = new int[]{88, 171, 91, 97, 94};
        subScreen = 0;
        optionValues = new int[2];
        currentPage = 0;
        firstPage = 0;
        lastPage = 0;
        touchReleased = false;
    }

    private static void setSoftKeyLabels(String rightLabel, String leftLabel)
    {
        leftSoftKeyLabel = leftLabel;
        rightSoftKeyLabel = rightLabel;
        // Suppresses the next paint, so the new texts first appear on a later frame.
        skipNextSoftKeyDraw = true;
        // A string equal to entry 216 of table 0 is treated as "no message" and stored as null.
        // Both arguments must be non-null, because equals is called on them.
        if(leftSoftKeyLabel.equals(loadString(0,216)))leftSoftKeyLabel=null;
        if(rightSoftKeyLabel.equals(loadString(0,216)))rightSoftKeyLabel=null;
    }

    public GameCanvas(){
        screenState=15;
        setFullScreenMode(true);
    }

    private static void startScreen(int newScreenState, int newTablePhase, int newDealtStreet, int newBettingStreet, int newTurnStep, int newGameScreen)
    {
        System.currentTimeMillis();
        screenState = newScreenState;
        currentTablePhase = newTablePhase;
        pendingTablePhase = newTablePhase;
        // A newGameScreen of -1 keeps the current gameScreen and activeGameScreen. Any other value sets both of them.
        if(newGameScreen!=-1){activeGameScreen=newGameScreen;gameScreen = newGameScreen;}
        dealtStreet = newDealtStreet;
        bettingStreet = newBettingStreet;
        turnStep = newTurnStep;
        canvasHidden = false;
        needsRepaint = true;
    }

    private static void loadSounds()
    {
        // The flag is set before loading starts. That keeps run() and playSound from starting a
        // second load, even if this one fails partway.
        soundsLoaded = true;
        loadResource("/4");
        int i = 0;
        try
        {
            // Three sound entries come from pack "/4" and six from pack "/5". Their order must
            // match the ids later passed to SoundPlayer.play.
            for(i = 0; i < 3; i++)
            {
                SoundPlayer.addClip(getResourceBytes(i));
            }
            unloadResource();
            loadResource("/5");
            for(int i2 = 0; i2 < 6; i2++)
            {
                SoundPlayer.addClip(getResourceBytes(i2));
            }
        }
        catch(Exception _ex) { }
        
       
        unloadResource();
    }

    private static void requestSound(int soundIndex)
    {
        pendingSound = soundIndex;
    }

    private static void playSound(int soundIndex)
    {
        // Sounds load lazily on the first request made while sound is enabled, so startup does not
        // pay for them when sound is off.
        if(soundEnabled && !soundsLoaded){loadSounds();}
    	try
        {
            if(soundEnabled)
            {
                // The current sound is stopped before the new one plays, so only one plays at a
                // time.
                stopSound();
                SoundPlayer.play(soundIndex);
            }
        }
        catch(Exception _ex) { }
    }

    private static void stopSound()
    {
        SoundPlayer.stop();
        return;
    }

    static void stopSoundAndCollectGarbage()
    {
        stopSound();
        collectGarbage();
    }

    private static void collectGarbage()
    {
        System.gc();
    }
    protected final void showNotify() {
        // canvasHidden marks the canvas as hidden. This guard and the one in hideNotify make show and
        // hide idempotent, so repeated notifications run their work only once.
        if(!canvasHidden){
            return;
        }
        canvasHidden = false;
        canvasHidden = false;
        yesSelected = false;
        confirmYesSelected = false;
        needsRepaint = true;
        System.currentTimeMillis();
        // Returning to screen state 8 switches sound off.
        if(screenState == 8)
            soundEnabled = false;
        // Resuming in the middle of game screen 2, outside table phase 11, opens the pause menu (game screen 3,
        // mode 9), which returns to game screen 2.
        if(screenState == 3 && activeGameScreen == 2 && gameScreen == 2 && currentTablePhase != 11)
        {
            enterScreen(3);
            resumeGameScreen = 2;
            showMenuScreen((byte)9);
        }
        if(screenState == 2 && subScreen == 0 || screenState == 14)
        {
            requestSound(0);
        }
        repaint();
        serviceRepaints();
    }

    protected final void hideNotify() {
        if(canvasHidden){
            return;
        }
        canvasHidden = true;
        skipNextSoftKeyDraw = true;
        stopSound();
        // Key state is cleared on hide, so a key held when the canvas lost focus does not stay
        // pressed after resume.
        keyMask = 0;
        keyState = 0;
        heldKeys = 0;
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
        if(!canvasHidden)
        {
            repaint();
            serviceRepaints();
            if(!soundsLoaded)
                loadSounds();
            if(pendingSound != -1)
            {
                // A pending value of 15 is played as 5. Every other value is passed through
                // unchanged.
                if(pendingSound == 15)
                    pendingSound = 5;
                playSound(pendingSound);
                // Clearing after the call means each request is played once, even when playSound
                // does nothing because sound is off.
                pendingSound = -1;
            }
        }
        if(pairTableFillStep >= 0) fillNextPairTables();
        long remainingMillis;
        // Frames are paced to 142 ms each, roughly seven per second. The sleep covers only the
        // time left after this frame's work, and a late frame does not sleep at all.
        if((remainingMillis = (frameStartTime + 142L) - System.currentTimeMillis()) > 0L)
            try
            {
                Thread.sleep(remainingMillis);
            }
            catch(Exception _ex) { }
        frameStartTime = System.currentTimeMillis();
        if(screenState == 6)
        {
            Display.getDisplay(GloftMHM2.instance).setCurrent(null);
            GloftMHM2.instance.destroyApp(true);
            // The destroyed MIDlet has no display left to queue the next frame on.
            return;
        }
        // run re-queues itself on the display thread every frame, which makes this call the main
        // loop. It is first started from show().
        Display.getDisplay(GloftMHM2.instance).callSerially(this);
    }

    // Replaces each two-character placeholder starting with '%' by the next argument; "\%" gives a literal '%'.
    private static String formatText(String formatString, String p1, String p2,
    String p3, String p4, String p5) {
        String[] formatArguments = { p1, p2, p3, p4, p5 };

        String formattedText = "";
        int argumentIndex = 0;
        int percentIndex;

        // Each placeholder consumes the '%' and the one character after it, so "%s" and "%d"
        // behave alike. "Bet %s of %s" with p1 "50" and p2 "100" gives "Bet 50 of 100". A '%' as
        // the very last character throws, because the cut starts two past it.
        while ((percentIndex = formatString.indexOf("%")) >= 0) {
            // A backslash before '%' is dropped and only the '%' is consumed, so "100\%" becomes
            // "100%" without using an argument.
            if ((percentIndex != 0)
                    && (formatString.charAt(percentIndex - 1) == '\\')) {
                formattedText += formatString.substring(0, percentIndex - 1) + "%";
                formatString = formatString.substring(percentIndex + 1,
                        formatString.length());
            } else {
                // A null argument prints a single space and does not advance the argument index.
                // Every later placeholder then reads the same null slot and also prints a space.
                // More than five placeholders with non-null arguments run past the array and
                // throw.
                if (formatArguments[argumentIndex] != null) {
                    formattedText += formatString.substring(0, percentIndex)
                            + formatArguments[(argumentIndex++)];
                } else {
                    formattedText += formatString.substring(0, percentIndex) + " ";
                }

                formatString = formatString.substring(percentIndex + 2,
                        formatString.length());
            }
        }

        formattedText += formatString;
        return formattedText;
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
                if (menuBackdropSprite == null) {
                    loadResource("/1");
                    resourceOpen = true;
                }
                break;
            case 4:
                if (menuBackdropSprite == null) {
                    menuBackdropSprite = new Sprite();
                }
                break;
            case 5:
                if (resourceOpen) {
                    // Entry 3 of pack "/1" holds menuBackdropSprite. The pack is unloaded right
                    // after, so nothing stays open between steps.
                    menuBackdropSprite.load(getResourceBytes(3), 0);
                    menuBackdropSprite.prepare();
                    unloadResource();
                    resourceOpen = false;
                }
                break;
            case 7:
                headsUp = false;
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

        // An exception anywhere in the frame skips drawSoftKeys, but the key reset after the catch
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
                    drawLoadingScreen();

                    // 加载游戏所需资源
                    runInitStep();

                    break;
                }
                case 2:
                {
                    handleMenuKeys();
                    drawMenuScreen();

                    break;
                }
                case 12:
                {
                    // 释放LOGO资源
                    splashImage = null;
                    menuBackdropSprite = null;

                    forceGc();
                    initTable();
                    restartTableSetup();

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

                    paintCurrentScreen();

                    break;
                }
                case 8:
                {
                    // This is copied every frame while the player chooses, so yesSelected follows
                    // each toggle.
                    yesSelected = soundEnabled;

                    // 绘制提示文字
                    if (needsRepaint)
                    {
                        // 清空屏幕
                        clearScreen();

                        // 绘制提示
                        smallFontSprite.setPalette(3);
                        smallFontSprite.drawString(graphics, loadString(0, 194), 88, 83, Graphics.TOP | Graphics.HCENTER);
                        smallFontSprite.drawString(graphics, loadString(0, 195), 88, 97, Graphics.TOP | Graphics.HCENTER);

                        needsRepaint = false;
                        repaintAll = true;
                    }

                    drawConfirmDialog(-1, -1);

                    // 切换模式
                    if ((keyState & 0x3050) != 0)
                    {
                        // 0x3050 covers keys -3, -4, '4' and '6'. The break skips the confirm test
                        // in this frame.
                        soundEnabled = !soundEnabled;
                        repaintAll = true;
                        break;
                    }

                    // 确认选择
                    if ((keyState & 0x14020) != 0)
                    {
                        // 0x14020 covers keys -202, -5 and '5'. Index 0 of optionValues holds the
                        // inverse of soundEnabled: 0 when it is on, 1 when it is off.
                        optionValues[0] = soundEnabled ? 0 : 1;

                        setSoftKeyLabels(loadString(0, 216), loadString(0, 216));
                        loadStep = 0;

                        setScreenState(14);

                        requestSound(0);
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

                    // setScreenState also resets loadStep to 1, the first init step.
                    setScreenState(1);

                    // 显示背景
                    drawLoadingScreen();

                    break;
                }
                case 11:
                {
                    // 重绘屏幕
                    clearScreen();

                    advanceLoading();

                    // While loadStep is between 1 and 11, only the bar is drawn. The menu or game
                    // view is set once it passes 11.
                    if (loadStep > 0 && loadStep <= 11)
                    {
                        // 显示进度条
                        drawProgressBar(loadStep, 11);
                        break;
                    }

                    if (showingCareerCredits)
                    {
                        // After a finished career (showingCareerCredits) the seats are emptied and the
                        // credits (menu screen 4) are shown; otherwise the main menu (screen 0).
                        resetPlayers();
                        showMenuScreen((byte) 4);
                    }
                    else
                    {
                        showMenuScreen((byte) 0);
                        requestSound(0);
                    }

                    // 开始主界面（即加载完毕）
                    setScreenState(2);

                    break;
                }
                case 14:
                {
                    // 绘制背景
                    fillRectColor(0, 0, 176, 206, -15724480);

                    if (menuBackdropSprite != null)
                    {
                        menuBackdropSprite.drawFrame(graphics, 0, 0, 0, 0, 0, 0);
                    }

                    // loadStep is a frame counter in this state. The text is drawn when loadStep mod
                    // 6 is 0 to 2, so it blinks three frames on and three off. It enters at 1.
                    fontSprite.setPalette(0);

                    // 闪烁提示文字
                    if ((loadStep++ % 6) < 3)
                    {
                        fontSprite.drawString(graphics, loadString(0, 127), 88, 176, Graphics.HCENTER);
                    }

                    // 0x4020 covers keys -5 and '5'.
                    if ((keyState & 0x4020) != 0)
                    {
                        showMenuScreen((byte) 0);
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
                    splashImage = Image.createImage(bs = getResourceBytes(2), 0, bs.length);
                    // A value of 0 hides the progress bar in this drawLoadingScreen call.
                    // setScreenState(10) then sets loadStep back to 1.
                    loadStep = 0;
                    drawLoadingScreen();
                    setScreenState(10);

                    break;
                }
                default:
                    break;
            }

            drawSoftKeys();
        }
        catch (Exception e)
        {
        }

        // 初始化按键
        keyState = 0;

        // Keys -202 and -203 are never left held. If their bit is still in heldKeys after a
        // frame, a release is sent, which clears the bit and sets keyWasReleased. Each of these keys
        // therefore acts as a single press per frame.
        if ((heldKeys & 0x10000) != 0)
        {
            keyReleased(-202);
        }

        if ((heldKeys & 0x8000) != 0)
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
        switch (loadStep)
        {
            // loadStep is the step number. setScreenState(1) sets it to 1, and it rises by one
            // after each call. Pack "/0" loaded here must stay loaded through step 2, which reads
            // more of its sub-files. Step 3 unloads it.
            case 1:
            {
                loadResource("/0");

                // Only the first call takes effect, since setStringData returns false once slot 0
                // holds data.
                setStringData(0, getResourceBytes(0), null);

                PokerBot.potOddsTable = bytesToInts(getResourceBytes(12));
                PokerBot.preflopEstimateTable = bytesToInts(getResourceBytes(13));
                PokerBot.strongTable = bytesToInts(getResourceBytes(9));
                PokerBot.premiumTable = bytesToInts(getResourceBytes(8));
                PokerBot.goodTable = bytesToInts(getResourceBytes(10));
                PokerBot.mediumTable = bytesToInts(getResourceBytes(6));
                PokerBot.weakTable = bytesToInts(getResourceBytes(7));
                PokerBot.junkTable = bytesToInts(getResourceBytes(4));
                PokerBot.postflopThresholds = bytesToInts(getResourceBytes(5));

                break;
            }
            case 2:
            {
                PokerBot.preflopThresholds = bytesToInts(getResourceBytes(11));
                PokerBot.handTable = bytesToInts(getResourceBytes(17));
                PokerBot.postflopPenalty = bytesToInts(getResourceBytes(2));
                PokerBot.preflopPenalty = bytesToInts(getResourceBytes(3));
                PokerBot.stackFactors = bytesToInts(getResourceBytes(15));
                PokerBot.slowPlayChance = bytesToInts(getResourceBytes(16));
                PokerBot.maxCall = bytesToInts(getResourceBytes(14));
                PokerBot.bluffRaiseChance = bytesToInts(getResourceBytes(1));

                break;
            }
            case 3:
            {
                unloadResource();

                soundEnabled = false;
                showCallHint = true;
                showStreetTitle = true;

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

                menuBackdropSprite = new Sprite();
                menuBackdropSprite.load(getResourceBytes(3), 0);
                menuBackdropSprite.prepare();

                break;
            }
            case 6:
            {
                fontSprite = new Sprite();
                fontSprite.load(getResourceBytes(0), 0);

                iconSprite = new Sprite();
                iconSprite.load(getResourceBytes(6), 0);
                iconSprite.prepare();

                break;
            }
            case 7:
            {
                smallFontSprite = new Sprite();
                smallFontSprite.load(getResourceBytes(1), 0);
                unloadResource();

                break;
            }
            case 9:
            {
                headsUp = false;

                break;
            }
            case 10:
            {
                // 添加玩家
                initTable();

                // 初始化游戏参数
                stopSoundAndCollectGarbage();

                break;
            }
            // player must exist before loadGameRecord, which writes its fields directly.
            case 11:
            {
                // 创建玩家
                player = new PokerBot(loadString(0, 201), 0, false);

                // 加载游戏记录
                loadGameRecord();

                // This uses the same mapping as state 8: 0 when soundEnabled is on, 1 when it is off.
                optionValues[0] = (soundEnabled ? 0 : 1);

                break;
            }
            default:
            {
                // This branch is reached once loadStep passes 11. needsRepaint makes state 8 draw
                // its full prompt on its first frame.
                gameMode = -1;
                headsUp = false;
                clipDepth = 0;
                needsRepaint = true;
                repaintAll = true;

                // 加载完毕，进入模式选择
                setScreenState(8);

                setSoftKeyLabels(loadString(0, 216), loadString(0, 212));

                break;
            }
        }

        // After the switch to state 8, this raises the 1 set by setScreenState to 2.
        loadStep++;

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
        // Every switch restarts loadStep at 1. Each state reuses it as a step or frame counter.
        loadStep = 1;

        // 切换到指定状态
        screenState = screenType;

        switch (screenType)
        {
            case 1:
            {
                startScreen(1, 0, 0, 0, 0, 0);

                break;
            }
            case 2:
            {
                if (subScreen != 4)
                {
                    setSoftKeyLabels(loadString(0, 216), loadString(0, 212));
                }

                startScreen(2, 0, 0, 0, 0, 0);

                // The main menu's selection wraps between firstMenuRow and lastMenuRow (handleMenuKeys).
                lastMenuRow = enabledMainMenuRows;

                break;
            }
            case 3:
            {
                startScreen(3, 1, 1, 1, 1, 1);

                break;
            }
            case 6:
            {
                break;
            }
            case 8:
            {
                startScreen(8, 0, 0, 0, 0, 0);

                break;
            }
            case 9:
            {
                break;
            }
            case 11:
            {
                setSoftKeyLabels(loadString(0, 216), loadString(0, 216));

                releaseResources(true);

                // 重置进度条
                loadStep = 1;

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
        // seven bytes of unlocked characters, 44 bytes in all. loadGameRecord reads them in
        // exactly this order. Only the low 16 bits survive, so 70000 is stored as 4464. The store
        // holds a single record: addRecord on an empty store creates ID 1, and later saves
        // overwrite that ID.
        int len = 0;

        // 用于标识存档是否有效。
        buf[len++] = 1;

        // 各项数值按高字节在前存入两个字节。
        buf[len++] = (byte) ((player.handsPlayed & 0xff00) >> 8);
        buf[len++] = (byte) (player.handsPlayed & 0x00ff);

        buf[len++] = (byte) ((player.handsWon & 0xff00) >> 8);
        buf[len++] = (byte) (player.handsWon & 0x00ff);

        buf[len++] = (byte) ((player.gamesLost & 0xff00) >> 8);
        buf[len++] = (byte) (player.gamesLost & 0x00ff);

        buf[len++] = (byte) ((player.gamesWon & 0xff00) >> 8);
        buf[len++] = (byte) (player.gamesWon & 0x00ff);

        buf[len++] = (byte) ((player.careerLevel & 0xff00) >> 8);
        buf[len++] = (byte) (player.careerLevel & 0x00ff);

        buf[len++] = (byte) ((player.bankroll & 0xff00) >> 8);
        buf[len++] = (byte) (player.bankroll & 0x00ff);

        buf[len++] = (byte) ((player.foldCount & 0xff00) >> 8);
        buf[len++] = (byte) (player.foldCount & 0x00ff);

        buf[len++] = (byte) ((player.callCount & 0xff00) >> 8);
        buf[len++] = (byte) (player.callCount & 0x00ff);

        buf[len++] = (byte) ((player.openRaiseCount & 0xff00) >> 8);
        buf[len++] = (byte) (player.openRaiseCount & 0x00ff);

        buf[len++] = (byte) ((player.betCount & 0xff00) >> 8);
        buf[len++] = (byte) (player.betCount & 0x00ff);

        buf[len++] = (byte) ((player.showdownCount & 0xff00) >> 8);
        buf[len++] = (byte) (player.showdownCount & 0x00ff);

        buf[len++] = (byte) ((player.showdownWinCount & 0xff00) >> 8);
        buf[len++] = (byte) (player.showdownWinCount & 0x00ff);

        buf[len++] = (byte) ((player.checkCount & 0xff00) >> 8);
        buf[len++] = (byte) (player.checkCount & 0x00ff);

        buf[len++] = (byte) ((player.reraiseCount & 0xff00) >> 8);
        buf[len++] = (byte) (player.reraiseCount & 0x00ff);

        buf[len++] = (byte) ((player.actionsTaken & 0xff00) >> 8);
        buf[len++] = (byte) (player.actionsTaken & 0x00ff);

        buf[len++] = (byte) (player.careerIntroPending ? 1 : 0);

        buf[len++] = (byte) (inBossMatch ? 1 : 0);

        buf[len++] = (byte) (careerTableSaved ? 1 : 0);

        buf[len++] = (byte) (soundEnabled ? 1 : 0);

        buf[len++] = (byte) (showCallHint ? 1 : 0);

        buf[len++] = (byte) (showStreetTitle ? 1 : 0);

        for (int characterIndex = 0; characterIndex < 7; characterIndex++)
        {
            buf[len++] = (byte) (player.unlockedCharacters[characterIndex] ? 1 : 0);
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
        // Layout is a flag byte, the game's hand count, own chips, then chips and an eliminated byte for each
        // non-null player slot. That is at most 1 + 2 + 2 + 4 * 3 = 17 bytes. Null slots write
        // nothing, so loadCareerRecord must see the same slots filled or the bytes shift.
        int len = 0;

        // 用于标识存档是否有效
        buf[len++] = 1;

        int handCount = player.handsThisGame;

        // The hand count and chips keep only their low 16 bits and read back as 0 to 65535.
        buf[len++] = (byte) ((handCount & 0xff00) >> 8);
        buf[len++] = (byte) (handCount & 0x00ff);

        int chipStack = player.getStack();

        buf[len++] = (byte) ((chipStack & 0xff00) >> 8);
        buf[len++] = (byte) (chipStack & 0x00ff);

        // 存入所有玩家的状态
        for (int seatIndex = 0; seatIndex < 4; seatIndex++)
        {
            if (players[seatIndex] != null)
            {
                chipStack = players[seatIndex].getStack();

                buf[len++] = (byte) ((chipStack & 0xff00) >> 8);
                buf[len++] = (byte) (chipStack & 0x00ff);

                buf[len++] = (byte) (players[seatIndex].outOfGame ? 1 : 0);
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
            if (buf[len++] != 1)
            {
                rs.closeRecordStore();

                return;
            }

            // 各项数值按高字节在前读取两个字节。
            int storedValue;
            // Masking with 0xff stops sign extension. Bytes 0x01 0x2C read as 300, and 0xFF 0xFF
            // read as 65535 rather than -1.
            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.handsPlayed = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.handsWon = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.gamesLost = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.gamesWon = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.careerLevel = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.bankroll = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.foldCount = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.callCount = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.openRaiseCount = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.betCount = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.showdownCount = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.showdownWinCount = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.checkCount = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.reraiseCount = storedValue;

            storedValue = (buf[len] & 0xff) << 8;
            len++;
            storedValue |= buf[len] & 0x00ff;
            len++;
            player.actionsTaken = storedValue;

            // Flags are true only for a byte value of exactly 1.
            player.careerIntroPending = buf[len] == 1;
            len++;

            inBossMatch = buf[len] == 1;
            len++;

            careerTableSaved = buf[len] == 1;
            len++;

            // 显示模式不从存档恢复，跳过该字节。
            soundEnabled = false;
            // len must still advance here, or showCallHint and every later field would be read one
            // byte off.
            len++;

            showCallHint = buf[len] == 1;
            len++;

            showStreetTitle = buf[len] == 1;
            len++;

            for (int characterIndex = 0; characterIndex < 7; characterIndex++)
            {
                // Seven bytes of unlocked characters are read, matching the count written by
                // saveGameRecord.
                player.unlockedCharacters[characterIndex] = buf[len++] == 1;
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
            if (buf[len++] != 1)
            {
                rs.closeRecordStore();

                return;
            }
            {
                int handCount = (buf[len] & 0xff) << 8;
                len++;
                handCount |= buf[len] & 0x00ff;
                len++;
                player.handsThisGame = handCount;
            }

            {
                int chipStack = (buf[len] & 0xff) << 8;
                len++;
                chipStack |= buf[len] & 0x00ff;
                len++;
                player.setStack(chipStack);
            }

            // 读取所有玩家的状态
            for (int seatIndex = 0; seatIndex < 4; seatIndex++)
            {
                // Only non-null slots are read, mirroring the save. players must already be set up
                // before this runs.
                if (players[seatIndex] != null)
                {
                    int chipStack = (buf[len] & 0xff) << 8;
                    len++;
                    chipStack |= buf[len] & 0x00ff;
                    len++;
                    players[seatIndex].setStack(chipStack);

                    players[seatIndex].outOfGame = (buf[len++] == 1);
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
     * void drawHelpMenu ()
     * ===== 功能说明 ==============================================================================================================
     * 绘制菜单。
     * =============================================================================================================================.
     */
    private static void drawHelpMenu()
    {
        // 绘制选中条背景
        fillRectColor(0, boxRowSecondEdge + 12 * selectedMenuRow, 176, 11, selectionBarColors[blinkPhase]);

        // Rows are 12 pixels apart. Row i has its 11-pixel highlight at boxRowSecondEdge + 12 * i and its
        // text at boxRowSecond + 12 * i. The highlight is painted on every call, before the text.
        int menuRow;

        // The full layout is drawn only when needsRepaint is set. Otherwise only the old and new
        // rows are repainted, relying on the rest of the screen still being on display.
        if (needsRepaint)
        {
            // 排版整个菜单
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, loadString(0, 173), 88, boxRowFirst, Graphics.HCENTER);

            // 显示菜单
            for (menuRow = 0; menuRow < 7; menuRow++)
            {
                // 选中项与其它项颜色不同
                if (selectedMenuRow == menuRow)
                {
                    fontSprite.setPalette(5);
                }
                else
                {
                    fontSprite.setPalette(0);
                }

                // 显示项目
                fontSprite.drawString(graphics, loadString(0, helpStrings[menuRow]), 10, boxRowSecond + 12 * menuRow, Graphics.LEFT);
            }
        }
        else
        {
            // repaintAll marks a selection change. The previous row is blanked to 0 and redrawn in the
            // normal palette.
            if (repaintAll)
            {
                // 重绘之前选中的一项
                fillRectColor(0, boxRowSecondEdge + 12 * previousMenuRow, 176, 11, 0);

                fontSprite.setPalette(0);
                fontSprite.drawString(graphics, loadString(0, helpStrings[previousMenuRow]), 10, boxRowSecond + 12 * previousMenuRow, Graphics.LEFT);
            }

            // 画新选项
            fontSprite.setPalette(5);
            fontSprite.drawString(graphics, loadString(0, helpStrings[selectedMenuRow]), 10, boxRowSecond + 12 * selectedMenuRow, Graphics.LEFT);
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void drawOptionsMenu ()
     * ===== 功能说明 ==============================================================================================================
     * 绘制设置子菜单。
     * =============================================================================================================================.
     */
    private static void drawOptionsMenu()
    {
        // 绘制选中条背景
        fillRectColor(0, smallBoxRowSecondEdge + 13 * selectedMenuRow, 176, 12, selectionBarColors[blinkPhase]);

        // Rows here are 13 pixels apart with a 12-pixel bar. optionValues[i] picks which entry of
        // optionValueStrings[i] is shown.
        int menuRow;

        if (needsRepaint)
        {
            // 排版整个菜单
            smallFontSprite.drawString(graphics, loadString(0, 170), 88, smallBoxRowFirst, Graphics.HCENTER);

            // 显示菜单
            for (menuRow = firstMenuRow; menuRow <= lastMenuRow; menuRow++)
            {
                // 选中项与其它项颜色不同
                if (selectedMenuRow == menuRow)
                {
                    fontSprite.setPalette(5);
                }
                else
                {
                    fontSprite.setPalette(0);
                }

                // -1 表示该项没有值
                String str;

                if (optionValueStrings[menuRow][0] != -1)
                {
                    // Only the selected row's value is wrapped in "] " and " [".
                    if (selectedMenuRow == menuRow)
                    {
                        str = "] " + loadString(0, optionValueStrings[menuRow][optionValues[menuRow]]) + " [";
                    }
                    else
                    {
                        str = loadString(0, optionValueStrings[menuRow][optionValues[menuRow]]);
                    }

                    fontSprite.drawString(graphics, str, 171, smallBoxRowSecond + 13 * menuRow, Graphics.RIGHT);
                }

                fontSprite.drawString(graphics, loadString(0, optionsMenuStrings[menuRow]), 5, smallBoxRowSecond + 13 * menuRow, Graphics.LEFT);
            }
        }
        else
        {
            if (repaintAll)
            {
                // 重绘之前选中的一项
                fillRectColor(0, smallBoxRowSecondEdge + 13 * previousMenuRow, 176, 12, 0x0);

                fontSprite.setPalette(0);
                fontSprite.drawString(graphics, loadString(0, optionsMenuStrings[previousMenuRow]), 5, smallBoxRowSecond + 13 * previousMenuRow, Graphics.LEFT);

                // -1 表示该项没有值
                if (optionValueStrings[previousMenuRow][0] != -1)
                {
                    fontSprite.drawString(graphics, loadString(0, optionValueStrings[previousMenuRow][optionValues[previousMenuRow]]), 171,
                        smallBoxRowSecond + 13 * previousMenuRow, Graphics.RIGHT);
                }
            }

            // 画新选项
            fontSprite.setPalette(5);

            fontSprite.drawString(graphics, loadString(0, optionsMenuStrings[selectedMenuRow]), 5, smallBoxRowSecond + 13 * selectedMenuRow, Graphics.LEFT);

            // -1 表示该项没有值
            if (optionValueStrings[selectedMenuRow][0] != -1)
            {
                String str = "] " + loadString(0, optionValueStrings[selectedMenuRow][optionValues[selectedMenuRow]]) + " [";

                fontSprite.drawString(graphics, str, 171, smallBoxRowSecond + 13 * selectedMenuRow, Graphics.RIGHT);
            }
        }
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void keyPressed (int keyCode)
     * ===== 功能说明 ==============================================================================================================
     * Canvas监听器
     * 监听器，当有按键输入时调用此函数
     * =============================================================================================================================.
     */
    public final void keyPressed(int keyCode)
    {
        // 输入被屏蔽时不处理
        if (repeatKey > 0)
        {
            // Presses are dropped while repeatKey is above zero, but releases are still
            // handled.
            return;
        }

        // 取得按键信息
        int key = keyCodeToMask(keyCode);

        // 记录按下的键
        heldKeys |= key;

        // keyState keeps only the latest key, while heldKeys accumulates every key held. paint
        // clears keyState after each frame. An unmapped key gives a mask of 0 and leaves keyState
        // at 0.
        keyState = key;
    }

    protected final void keyRepeated(int keyCode)
    {
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * void keyReleased (int keyCode)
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
        heldKeys &= ~key;

        // Any release clears the pending press, even when it is for a different key than the one
        // keyState holds.
        keyState = 0;

        keyCode = keyCodeToMask(keyCode);

        // 只记录数字键 0-4、6-9
        if ((keyCode & 1) != 0 || (keyCode & 2) != 0 || (keyCode & 4) != 0 || (keyCode & 8) != 0 || (keyCode & 0x10) != 0
            || (keyCode & 0x40) != 0 || (keyCode & 0x80) != 0 || (keyCode & 0x100) != 0 || (keyCode & 0x200) != 0)
        {
            // releasedDigitBit holds the mask bit, not the digit, so releasing '3' stores 8. Releasing
            // '5' or any non-digit key gives -1.
            releasedDigitBit = keyCode;
        }
        else
        {
            releasedDigitBit = -1;
        }

        // 更新输入状态为“发生过解除键”
        keyWasReleased = true;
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
        // Each mapped key gets its own bit, so masks can be OR-ed into heldKeys and tested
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
     * void drawLoadingScreen ()
     * ===== 功能说明 ==============================================================================================================
     * 显示加载画面及进度条
     * =============================================================================================================================.
     */
    private static void drawLoadingScreen()
    {
        // 绘制背景
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 176, 206);

        // 进度条
        if (loadStep > 0)
        {
            // setColor ignores the top byte, so 0xff000000 is plain black.
            graphics.setColor(0xff000000);
            graphics.fillRect(43, 153, 90, 6);
            graphics.setColor(0xffffffff);
            graphics.drawRect(44, 153, 88, 6);
            graphics.drawRect(43, 153, 90, 6);
            graphics.setColor(0xffc80000);
            // The bar grows 8 pixels per finished step. At loadStep 12, after step 11, it is 8 * 11
            // = 88 pixels, matching the 88 width of the inner frame.
            graphics.fillRect(45, 154, 8 * (loadStep - 1), 5);
        }

        // 背景图片
        if (splashImage != null)
        {
            // The image is centred on the 176 x 206 screen.
            graphics.drawImage(splashImage, 88, 103, Graphics.HCENTER | Graphics.VCENTER);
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
        GameCanvas.loadedPackName = resourceName;

        try
        {
            // Pack layout is a 2-byte little-endian count, then that many 4-byte little-endian
            // offsets, then the sub-file bytes.
            System.gc();
            // A name starting with "/" is looked up from the root of the application's resources.
            InputStream is = GameCanvas.class.getResourceAsStream(resourceName);
            System.gc();

            // 子文件数量（小端序）
            packOffsetCount = (is.read() & 0xff);
            packOffsetCount += ((is.read() & 0xff) << 8);

            // 各子文件的偏移地址。
            packOffsets = new int[packOffsetCount];

            for (int fileIndex = 0; fileIndex < packOffsetCount; fileIndex++)
            {
                packOffsets[fileIndex] = (is.read() & 0xff);
                packOffsets[fileIndex] += ((is.read() & 0xff) << 8);
                packOffsets[fileIndex] += ((is.read() & 0xff) << 16);
                packOffsets[fileIndex] += ((is.read() & 0xff) << 24);
            }

            resourceData = new byte[packOffsetCount][];

            // Only packOffsetCount - 1 sub-files exist, because the last offset only marks the end. Data
            // is read in sequence with no seeking, so offsets must ascend and the blobs must
            // follow the table back to back. Example: count 3 with offsets {14, 24, 24} gives
            // sub-file 0 of 10 bytes, while sub-file 1 is empty and stays null.
            for (int fileIndex = 0; fileIndex < packOffsetCount - 1; fileIndex++)
            {
                int len = packOffsets[fileIndex + 1] - packOffsets[fileIndex];

                if (len > 0)
                {
                    resourceData[fileIndex] = new byte[len];
                    is.read(resourceData[fileIndex]);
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
        // Resetting packOffsetCount to 0 below makes getResourceBytes return null for every index.
        loadedPackName = null;

        // 字节偏移地址列表清零
        packOffsets = null;

        // 子文件列表清零
        resourceData = null;

        // 清空长度信息
        packOffsetCount = 0;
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
        if (index < 0 || index >= packOffsetCount - 1)
        {
            // Valid indexes run from 0 to packOffsetCount - 2. Out-of-range and zero-length sub-files both
            // return null, and after unloadResource every index does, so callers must cope with
            // null.
            return null;
        }

        // 获取子文件长度
        int len = packOffsets[index + 1] - packOffsets[index];

        if (len == 0)
        {
            return null;
        }

        // 返回内容
        return resourceData[index];
    }

    /**
     * ===== 方法名称 ==============================================================================================================.
     * boolean setStringData (int textSlot, byte[] textBytes, byte[] lineEndOffsets)
     * ===== 功能说明 ==============================================================================================================
     * 设置文本槽的字符串数据。
     *
     * @param textSlot 文本槽ID。
     * @param textBytes 以零结尾的字符串数据。
     * @param lineEndOffsets 各行结束偏移。
     *
     * @return 是否将数据分配给文本槽。
     */
    private static boolean setStringData(int textSlot, byte[] textBytes, byte[] lineEndOffsets)
    {
        // 文本槽编号无效或数据为空
        if (textSlot < 0 || textSlot >= 1 || textBytes == null)
        {
            // Only slot 0 exists. A null textBytes is rejected with an exception rather than a
            // false return.
            throw new IllegalArgumentException();
        }

        // 这一层不为空
        if (stringData[textSlot] != null)
        {
            // Existing data is kept, so the first assignment wins.
            return false;
        }

        stringData[textSlot] = textBytes;

        if (lineEndOffsets != null)
        {
            // 行数（小端序）
            int offsetCount = lineEndOffsets[0] & 255 | (lineEndOffsets[1] & 0xff) << 8;

            // lineEndOffsets holds a 2-byte little-endian line count, then one 2-byte little-endian
            // value per line. For example, bytes {2,0,5,0,0,1} give two lines, 5 and 256.
            stringLineEnds[textSlot] = new short[offsetCount];

            for (int lineIndex = 0; lineIndex < offsetCount; lineIndex++)
            {
                // The short cast turns values above 32767 negative.
                stringLineEnds[textSlot][lineIndex] = (short) ((lineEndOffsets[lineIndex * 2 + 2] & 255) + ((lineEndOffsets[lineIndex * 2 + 3] & 255) << 8));
            }
        }
        else
        {
            // 没有行划分参数时，从图像数据中计算
            indexLines(textSlot);
        }

        return true;
    }

    /**
     * Builds the line index for one text slot. Every zero byte ends a string, and the table
     * records the offset just after each zero. Bytes after the last zero get no entry and cannot
     * be loaded.
     */
    private static void indexLines(int slot) {
        int count = 0;
        for (int j = 0; j < stringData[slot].length; j++) {
            if (stringData[slot][j] == 0) {
                ++count;
            }
        }
        stringLineEnds[slot] = new short[count];
        int k = 0;
        for (int m = 0; m < stringData[slot].length; m++) {
            if (stringData[slot][m] == 0) {
                stringLineEnds[slot][k++] = (short) (m + 1);
            }
        }
    }

    private static String loadString(int slot, int line) {
        // A bad slot, missing data or a line out of range yields an empty string.
        if (slot < 0 || slot >= 1 || stringData[slot] == null) {
            return "";
        }
        if (line < 0 || line >= stringLineEnds[slot].length) {
            return "";
        }
        // Offsets are stored as shorts, so the 0xFFFF mask reads them unsigned and keeps offsets
        // above 32767 usable.
        int start = line == 0 ? 0 : stringLineEnds[slot][line - 1] & 0xFFFF;
        // Length leaves out the zero terminator. With bytes "ab\0c\0" the table is {3, 5}, so line
        // 1 starts at 3 and has length 5 - 3 - 1 = 1, giving "c".
        int length = (stringLineEnds[slot][line] & 0xFFFF) - start - 1;
        // Two zero bytes in a row give a length of 0.
        if (length == 0) {
            return "";
        }
        // From line 267 on, newlines become spaces and the text passes through wrapText
        // with 28 for lines 276 to 280 and 30 otherwise.
        if (line >= 236 + 31) {
            return wrapText(
                    new String(stringData[slot], start, length).replace('\n', ' '),
                    (line >= 236 + 31 + 9 && line <= 236 + 31 + 13) ? 28 : 30
            );
        }
        return new String(stringData[slot], start, length);
    }

    // Kesiş meýdanyny stege goşýar
    private static void pushClip() {
        // At depth 9 all ten slots are used, so the depth is lowered first and the write index
        // stays at 9 or below.
        if (clipDepth == 9) {
            for (int i = 0; i < 9; i++) {
                System.arraycopy(clipStack[i], 0, clipStack[i + 1], 0, 6);
            }
            clipDepth--;
        }
        // clipDepth is the index of the top saved clip, so a push writes at clipDepth + 1.
        System.arraycopy(clipRect, 0, clipStack[(clipDepth + 1)], 0, 6);
        clipDepth++;
    }

    private static void popClip() {
        // A negative depth means nothing is saved, and the clip is left unchanged.
        if (clipDepth < 0) {
            return;
        }
        System.arraycopy(clipStack[clipDepth], 0, clipRect, 0, 6);
        clipDepth--;
        // Uses x, y, width and height, which are indices 0, 1, 4 and 5 of the saved layout.
        graphics.setClip(clipRect[0], clipRect[1], clipRect[4],
                clipRect[5]);
    }

    /**
     * Clamps a clip rectangle to the 176 by 206 screen and records it in clipRect. An
     * off-screen or empty rectangle zeroes clipRect and leaves the graphics clip untouched.
     */
    private static void setClipBounds(int x, int y, int width, int height) {
        if (x >= 176 || y >= 206) {
            for (int index = 0; index < clipRect.length; index++) {
                clipRect[index] = 0;
            }
            return;
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        if (x + width > 176) {
            // Example: x 150 with width 40 becomes width 26.
            width = 176 - x;
        }
        if (y + height > 206) {
            height = 206 - y;
        }
        if (width <= 0 || height <= 0) {
            for (int index = 0; index < clipRect.length; index++) {
                clipRect[index] = 0;
            }
            return;
        }
        clipRect[4] = width;
        clipRect[5] = height;
        clipRect[0] = x;
        clipRect[1] = y;
        clipRect[2] = x + width;
        clipRect[3] = y + height;
        graphics.setClip(x, y, width, height);
    }

    private static void fillRectColor(int x, int y, int width, int height, int color) {
        // Soňky reňk saklanylýar, soňra gaýtarylýar
        int savedColor = graphics.getColor();
        // Boş bolsa (-1) soňky reňki saýlamak
        if (color == -1) {
            color = savedColor;
        }
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(savedColor);

    }

    private static void drawFramedRect(int x, int y, int width, int height,
            int fillColor, int borderColor) {
        // Soňky reňk saklanylýar.
        int savedColor = graphics.getColor();
        if (fillColor == -1) {
            fillColor = savedColor;
        }
        // The clip is grown by one pixel on each side so the border fits. It is not restored on
        // return, so afterward it differs from clipRect.
        graphics.setClip(x - 1, y - 1, width + 2, height + 2);
        graphics.setColor(fillColor);
        // The fill starts one pixel in from the left. The single-pixel lines below trim the square
        // corners.
        graphics.fillRect(x + 1, y, width - 1, height);
        if (borderColor == -1) {
            borderColor = fillColor;
        }
        graphics.setColor(borderColor);
        graphics.drawLine(x + 1, y, x + width, y); // 1
        graphics.drawLine(x + 1, y + 1, x + 1, y + 1); // 2
        graphics.drawLine(x, y + 1, x + 1, y + 1); // 3
        graphics.drawLine(x + width - 1, y + 1, x + width, y + 1); // 4
        graphics.drawLine(x + 1, y + height, x + width, y + height); // 5
        graphics.drawLine(x + width + 1, y + 1, x + width + 1, y + 1); // 6
        graphics.drawLine(x, y + height - 1, x + 1, y + height - 1); // 7
        graphics.drawLine(x + width - 1, y + height - 1, x + width, y
                + height - 1); // 8
        graphics.drawLine(x, y + 1, x, y + height - 1); // 9
        graphics.drawLine(x + width, y + 1, x + width, y + height - 1); // 10
        graphics.setColor(savedColor);
    }

    private static void drawCardSlot(int mode, int x, int y) {

        int backgroundColor = 0,
                shineColor = 0,
                kind = 0;

        // Modes 0 and 1 are light, and 2 and 3 are dark. Even modes draw a 15-pixel slot with a
        // shine line, and odd modes draw a 27-pixel slot outlined on both sides. Any other mode
        // keeps kind 0 and colour 0, so it is drawn black.
        switch (mode) {
            case 0:
                backgroundColor = 0xDDDDDD;
                shineColor = 0xAAAAAA;
                kind = 0;
                break;
            case 1:
                backgroundColor = 0xDDDDDD;
                kind = 1;
                break;
            case 2:
                backgroundColor = 0x778888;
                shineColor = 0x666666;
                kind = 0;
                break;
            case 3:
                backgroundColor = 0x778888;
                kind = 1;
                break;
        }

        switch (kind) {
            case 0:
                graphics.setColor(backgroundColor);
                graphics.fillRoundRect(x + 1, y + 1, 14, 20, 3, 3);
                graphics.setColor(0x000000);
                // Vertical edges run down to y 206, the screen bottom, whatever y is.
                graphics.drawLine(x + 0, y + 2, x + 0, 206);
                graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
                graphics.drawLine(x + 2, y + 0, x + 15 - 1, y + 0);
                graphics.setColor(shineColor);
                graphics.drawLine(x + 15 - 2, y + 1, x + 15 - 2, y + 1);
                graphics.drawLine(x + 15 - 3, y + 2, x + 15 - 3, 206);
                return;
            case 1:
                graphics.setColor(backgroundColor);
                graphics.fillRoundRect(x + 1, y + 1, 26, 20, 3, 3);
                graphics.setColor(0x000000);
                graphics.drawLine(x + 0, y + 2, x + 0, 206);
                graphics.drawLine(x + 1, y + 1, x + 1, y + 1);
                graphics.drawLine(x + 2, y + 0, x + 27 - 2, y + 0);
                graphics.drawLine(x + 27 - 1, y + 1, x + 27 - 1, y + 1);
                graphics.drawLine(x + 27, y + 2, x + 27, 206);
                return;
            default:
                break;
        }
    }

    // Ekran gara reňk bilen doldurylýar.
    private static void clearScreen() {
        // The clip is reset to the whole screen first, otherwise the fill would stop at the last
        // clip.
        setClipBounds(0, 0, 176, 206);
        graphics.setColor(0xFF000000);
        // -1 fills with the colour just set. setColor ignores the high byte of 0xFF000000, so the
        // fill is black.
        fillRectColor(0, 0, 176, 206, -1);
    }

    private static void enterScreen(int screen) {
        gameScreen = screen;
        tickCount = 0;
        keyState = 0;
        needsRepaint = true;

        // Screen 3 leaves the key state for codes -203 and -202 as it is. Every other screen
        // updates the masks for both codes.
        if (screen != 3) {
            int mask = keyCodeToMask(-203);
            if ((keyMask & mask) != 0) {
                heldKeys &= ~mask;
            } else {
                lastKey |= mask;
            }
            mask = keyCodeToMask(-202);
            if ((keyMask & mask) != 0) {
                heldKeys &= ~mask;
            } else {
                lastKey |= mask;
            }
        }
        if (screen == 1) {
            forceGc();
        }
        switch (screen) {
            case 2:
                if (currentTablePhase == 4 && (buttonMenu == 8
                        || buttonMenu == 5)) {

                    setSoftKeyLabels(loadString(0, 213), loadString(0, 214));
                    break;
                }
                setSoftKeyLabels(loadString(0, 216), loadString(0, 214));
                break;
            case 3:
                setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
                break;
            case 5:
            case 6:
                setSoftKeyLabels(loadString(0, 216), loadString(0, 216));
                // Screens 5, 6 and 13 also reset payoutRemaining and potAmount.
                payoutRemaining = 0;
                potAmount = 0;
                break;
            case 7:
                setSoftKeyLabels(loadString(0, 216), loadString(0, 215));
                break;
            case 9:
                setSoftKeyLabels(loadString(0, 216), loadString(0, 212));
                break;
            case 10:
                setSoftKeyLabels(loadString(0, 216), loadString(0, 216));
                break;
            case 11:
                setSoftKeyLabels(loadString(0, 216), loadString(0, 215));
                break;
            case 13:
                setSoftKeyLabels(loadString(0, 216), loadString(0, 215));
                payoutRemaining = 0;
                potAmount = 0;
                break;
            case 14:
            case 15:
                setSoftKeyLabels(loadString(0, 216), loadString(0, 122));
                break;
            default:
                break;
        }
    }

    private static void setTablePhase(int tablePhase) {
        pendingTablePhase = tablePhase;
        if (tablePhase == 6) {
            actionLineText = null;
            messageRowFrame = 0;
            actionDisplayTicks = 0;
            // Skipping is offered only to a human still in the hand who is not already skipping.
            if (!headsUp && !players[humanSeat].hasFolded && !skippingTurns && !skipAvailable) {
                skipAvailable = true;
            }
        } else if (tablePhase == 3) {
            needsRepaint = false;
        }
        // tickCount resets on every tablePhase change.
        tickCount = 0;
        if (tablePhase == 5) {
            // Table phase 5 records the time it was entered.
            handResultStartTime = System.currentTimeMillis();
            setSoftKeyLabels(loadString(0, 216), loadString(0, 214));
        }
    }

    private static void setFrameDelay(int delayFrames) {
        frameDelay = delayFrames;
        frameCount = 0;
    }

    // Dört düwmeli gizlin kombinasiýany barlaýar
    private static boolean checkCombo() {
        // A -1 input clears the buffer without matching.
        if (releasedDigitBit == -1) {
            for (int i = 0; i < 4; i++) {
                cheatKeyBuffer[i] = -1;
            }
            return false;
        }
        boolean handled = false;
        // Each input fills the first empty slot. The buffer is compared only once the fourth slot
        // is filled, and it is cleared after that comparison whether or not it matched.
        for (int slot = 0; slot < 4; slot++) {
            if (cheatKeyBuffer[slot] != -1) {
                continue;
            }
            cheatKeyBuffer[slot] = releasedDigitBit;
            if (slot == 3) {
                handled = false;
                for (int combo = 0; combo < 4; combo++) {
                    if (cheatKeyBuffer[0] != cheatKeyCombos[combo][0]
                            || cheatKeyBuffer[1] != cheatKeyCombos[combo][1]
                            || cheatKeyBuffer[2] != cheatKeyCombos[combo][2]
                            || cheatKeyBuffer[3] != cheatKeyCombos[combo][3]) {
                        continue;
                    }
                    switch (combo) {
                        case 0:
                            for (int i = 0; i < 4; i++) {
                                // Stacks of seats 0 to 3 move to the current player. Each amount
                                // is read by addStack before setStack zeroes it.
                                players[humanSeat].addStack(players[i].getStack());
                                players[i].setStack(0);
                            }
                            setTablePhase(1);
                            handled = true;
                            break;
                        case 1:
                            for (int i = 0; i < 4; i++) {
                                players[i].hasFolded = true;
                            }
                            setTablePhase(5);
                            handled = true;
                            break;
                        case 2:
                            players[humanSeat].setStack(0);
                            setTablePhase(1);
                            handled = true;
                            break;
                        case 3:
                            // This combo only toggles showOpponentCards, and unlike the other three it
                            // returns false.
                            showOpponentCards = !showOpponentCards;
                            if (!showOpponentCards) {
                                needsRepaint = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                }
                for (int i = 0; i < 4; i++) {
                    cheatKeyBuffer[i] = -1;
                }
                return handled;
            }
            break;
        }
        return false;
    }

    private static void restartTableSetup() {
        loadStep = 0;
        // With loadStep at 0, runTableSetupStep starts again from the empty step.
        frameCount = 1;
        needsRepaint = true;
    }

    private static void loadBackgroundSprites() {
        if (roomSprite == null) {
            roomSprite = new Sprite();
            roomSprite.load(getResourceBytes(12), 0);
            roomSprite.prepare();
        }
        if (tableSprite == null) {
            tableSprite = new Sprite();
            tableSprite.buildMirrored = true;
            tableSprite.load(getResourceBytes(13), 0);
            tableSprite.prepare();
        }
    }

    // Ýüklemegiň indiki ädimini ýerine ýetirýär
    private void runTableSetupStep() {
        PokerBot newOpponent;
        int pick = 0;
        switch (loadStep) {
            case 0:
                break;
            case 1:
                stopSoundAndCollectGarbage();
                setSoftKeyLabels(loadString(0, 216), loadString(0, 216));
                raisedThisRound = false;
                reachedShowdown = false;
                skippingTurns = false;
                skipAvailable = false;
                forceTableRepaint = false;
                actingSeat = 0;
                relativeActingSeat = actingSeat;
                roundEndSeat = -1;
                blindNoticeWait = -1;
                confirmQuestionOpen = false;
                lastDealtStreet = -1;
                action = 0;
                revealOfferChance = 50;
                // Only the first seatCount - 1 entries are reset, and later slots keep their old
                // values.
                for (int i = 0; i < seatCount - 1; i++) {
                    revealChances[i] = 600;
                    cardRevealed[i] = false;
                }
                alwaysRepaintTable = false;
                skipFoldQuestion = false;
                blinkToggle = false;
                afterFoldMenuOpen = false;
                confirmingAllIn = false;
                slidingTextX = 0;
                skippingDotsTime = 0L;
                skippingDots = 0;
                betStep = 0;
                canceled = false;
                turnIntroTick = false;
                blinkPhase = 0;
                blinkUp = true;
                bustSpeechSeat = -1;
                bustSpeechStartTime = 0L;
                showOpponentCards = false;
                for (int i = 0; i < 4; i++) {
                    cheatKeyBuffer[i] = -1;
                }
                break;
            case 2:
                for (int seat = 0; seat < 4; seat++) {
                    // Only empty seats are filled, so a seat already taken keeps its player.
                    if (players[seat] == null) {
                        if (gameMode != 2) {
                            if (headsUp && seat == 0) {
                                pick = -1;
                                for (int i = 0; i < 7; i++) {
                                    if (player.unlockedCharacters[i] && !player.headsUpOpponentsMet[i]
                                            && i != 1 && i != 4) {
                                        player.headsUpOpponentsMet[i] = true;
                                        pick = i;
                                        break;
                                    }
                                }
                                if (pick == -1) {
                                    // Needs at least one unlocked index from 0 to 6 other than 1
                                    // and 4, otherwise this loop never ends.
                                    do {
                                        pick = Math.abs(random.nextInt()) % 7;
                                    } while (!player.unlockedCharacters[pick] || pick == 1 || pick == 4);
                                }
                                headsUpOpponentSeat = seat;
                            } else {
                                if (seat == 0 || seat == 3) {
                                    pick = -1;
                                    for (int i = 0; i < 3; i++) {
                                        if (player.unlockedCharacters[sideSeatCharacters[i]]
                                                && !player.tableOpponentsMet[sideSeatCharacters[i]]) {
                                            player.tableOpponentsMet[sideSeatCharacters[i]] = true;
                                            pick = sideSeatCharacters[i];
                                            break;
                                        }
                                    }
                                    if (pick == -1) {
                                        // The random fallback repeats until it finds an unlocked
                                        // entry. Seat 3 also rejects the pick already held by seat
                                        // 0.
                                        do {
                                            pick = sideSeatCharacters[Math.abs(random.nextInt()) % 3];
                                        } while (!player.unlockedCharacters[pick]
                                                || (seat != 0 && players[0].characterId == pick));
                                    }
                                } else {
                                    pick = -1;
                                    for (int i = 0; i < 2; i++) {
                                        if (player.unlockedCharacters[topSeatCharacters[i]]
                                                && !player.tableOpponentsMet[topSeatCharacters[i]]) {
                                            player.tableOpponentsMet[topSeatCharacters[i]] = true;
                                            pick = topSeatCharacters[i];
                                            break;
                                        }
                                    }
                                    if (pick == -1) {
                                        do {
                                            // Seat 2 rejects the pick held by seat 1. If only one
                                            // topSeatCharacters entry is unlocked and seat 1 holds it,
                                            // this loop never ends.
                                            pick = topSeatCharacters[Math.abs(random.nextInt()) % 2];
                                        } while (!player.unlockedCharacters[pick]
                                                || (seat != 1 && players[1].characterId == pick));
                                    }
                                }
                            }
                        } else {
                            // Career mode (gameMode 2) takes a fixed pick per career level and seat; the boss
                            // match (inBossMatch) replaces it with the level's boss.
                            pick = careerTableCharacters[player.careerLevel][seat];
                        }
                        if (inBossMatch && gameMode == 2) {
                            pick = careerBosses[player.careerLevel];
                        }
                        int strategyIndex = characterStrategies[pick];
                        seatPlayer(newOpponent = new PokerBot("", strategyIndex, true));
                        players[seat].characterId = pick;
                        players[seat].label = loadString(0, characterNameStrings[pick]);
                        loadString(0, characterBustStrings[pick]);
                        int bustLineIndex = Math.abs(random.nextInt()) % characterSpeechCounts[pick];
                        players[seat].bustLineId = characterSpeechStrings[pick][bustLineIndex];
                        players[seat].outOfGame = false;
                        // In career mode each seat starts with the level's stakeLevels entry, and in
                        // other modes with 500.
                        players[seat].setStack(gameMode == 2 ? stakeLevels[player.careerLevel] : 500);
                    }
                }
                break;
            case 3: {
                // After this step the human player always sits in slot 4, apart from seats 0 to 3.
                humanSeat = 4;
                if (players[humanSeat] == null) {
                    seatPlayer(player);
                }
                players[humanSeat].outOfGame = false;
                int startingStack = gameMode == 2 ? stakeLevels[player.careerLevel] : 500;
                players[humanSeat].setStack(startingStack);
                players[humanSeat].handsThisGame = 0;
                if (gameMode == 2) {
                    players[humanSeat].handsThisGame = 0;
                    if (inBossMatch) {
                        headsUp = true;
                    }
                } else if (players[humanSeat].bankroll > startingStack) {
                    players[humanSeat].bankroll -= startingStack;
                } else {
                    players[humanSeat].bankroll = 0;
                }
                for (int seat = 0; seat < 4; seat++) {
                    if (!headsUp) {
                        PokerBot seated;
                        (seated = players[seat]).reset();
                    } else if (headsUp && seat != 0) {
                        players[seat].outOfGame = true;
                        players[seat].setStack(0);
                    }
                }
                if (gameMode == 2) {
                    if (careerTableSaved) {
                        loadCareerRecord();
                    } else {
                        if (players[humanSeat].bankroll > startingStack) {
                            players[humanSeat].bankroll -= startingStack;
                        } else {
                            players[humanSeat].bankroll = 0;
                        }
                        saveCareerRecord();
                    }

                }
                for (int i = 0; i < 3; i++) {
                    // Integer division: a startingStack of 500 with a divisor of 3 gives 166.
                    winGainThresholds[i] = startingStack / winGainDivisors[i];
                }
                resetTicker();
                break;
            }
            case 4: {
                if (headsUp) {
                    if (tableMarksSprite != null) {
                        tableMarksSprite = null;
                    }
                    loadResource("/3");
                    headsUpBackdropSprite = new Sprite();
                    headsUpBackdropSprite.load(getResourceBytes(1), 0);
                    headsUpBackdropSprite.prepare();
                    unloadResource();
                } else {
                    if (dealSprite != null) {
                        dealSprite = null;
                    }
                    loadResource("/2");
                    loadBackgroundSprites();
                    for (int i = 0; i < 4; i++) {
                        seatFigureSprites[i] = new Sprite();
                        // Entries 2 and 3 also get mirrored figure images (drawSeatedPlayers draws
                        // slots 2 and 3 with Sprite.MIRROR_X).
                        if (i == 3 || i == 2) {
                            seatFigureSprites[i].buildMirrored = true;
                        }
                        seatFigureSprites[i].load(getResourceBytes(characterFigureResources[players[i].characterId]), 0);
                    }
                    seatFigureSprites[4] = new Sprite();
                    seatFigureSprites[4].load(getResourceBytes(11), 0);
                    unloadResource();
                }
                break;
            }
            case 5:
                if (gameMode != 2 || headsUp || player.careerIntroPending || !careerTableSaved) {
                    if (gameMode == 2 || headsUp) {
                        loadResource("/3");
                        for (int i = 0; i < 4; i++) {
                            if (!headsUp || i == 0) {
                                avatarSprites[i] = new Sprite();
                                avatarSprites[i].load(getResourceBytes(characterAvatarResources[players[i].characterId]), 0);
                                // Outside heads-up play, each avatar is rendered once to an image and
                                // the sprite is dropped. Heads-up play keeps the sprite for seat 0 as
                                // an animation.
                                if (!headsUp) {
                                    avatarImages[i] = avatarSprites[i].render(0, 0);
                                    avatarSprites[i] = null;
                                } else {
                                    animations[i] = new AnimationPlayer(avatarSprites[i]);
                                }
                            }
                        }
                        unloadResource();
                    }
                }
                if (!headsUp) {
                    loadBackgroundSprites();
                }
                break;
            case 6:
                if (headsUp) {
                    loadResource("/3");
                    tableMarksSprite = null;
                    dealSprite = new Sprite();
                    dealSprite.load(getResourceBytes(0), 0);
                    dealSprite.prepare();
                    unloadResource();
                }
                if (cardSprite == null) {
                    // No unloadResource call follows here. Steps 6 to 9 call loadResource("/2")
                    // again only when loadedPackName is null, and step 9 ends with unloadResource.
                    loadResource("/2");
                    cardSprite = new Sprite();
                    cardSprite.load(getResourceBytes(0), 0);
                    cardSprite.prepare();
                }
                dealAnimation = new AnimationPlayer(cardSprite);
                if (!headsUp) {
                    dealSprite = null;
                    if (loadedPackName == null) {
                        loadResource("/2");
                    }
                    tableMarksSprite = new Sprite();
                    tableMarksSprite.load(getResourceBytes(3), 0);
                }
                break;
            case 7:
                if (dpadSprite == null) {
                    if (loadedPackName == null) {
                        loadResource("/2");
                    }
                    dpadSprite = new Sprite();
                    dpadSprite.load(getResourceBytes(2), 0);
                    dpadSprite.prepare();
                }
                break;
            case 8:
                // Skipped when both sprites are already loaded.
                if (suitSprite != null && rankSprite != null) {
                    break;
                }
                if (loadedPackName == null) {
                    loadResource("/2");
                }
                suitSprite = new Sprite();
                suitSprite.load(getResourceBytes(4), 0);
                rankSprite = new Sprite();
                rankSprite.load(getResourceBytes(5), 0);
                break;
            case 9:
                if (chipSprite == null) {
                    if (loadedPackName == null) {
                        loadResource("/2");
                    }
                    chipSprite = new Sprite();
                    chipSprite.load(getResourceBytes(1), 0);
                    chipSprite.prepare();
                }
                unloadResource();
                break;
            case 10: {
                loadResource("/6");
                // Heads-up play loads only seat 0.
                for (int i = 0; i < (headsUp ? 1 : 4); i++) {
                    characterIconSprites[i] = new Sprite();
                    characterIconSprites[i].load(getResourceBytes(characterIconResources[players[i].characterId]), 0);
                }
                unloadResource();
                tickCount = 0;
                needsRepaint = false;
                if (soundEnabled) {
                    // With soundEnabled set, this skips one more step number. Any number above 10 reaches the
                    // default branch.
                    loadStep++;
                }
                break;
            }
            default:
                if (gameMode == 2 && !headsUp) {
                    if (player.careerIntroPending) {
                        enterScreen(5);
                        player.careerIntroPending = false;
                    } else {
                        if (!careerTableSaved) {
                            enterScreen(6);
                        } else {
                            enterScreen(2);
                        }
                    }
                } else {
                    enterScreen(2);
                }
                setTablePhase(1);
                // dpadSprite must already be loaded by step 7 when this runs.
                dpadSprite.setPalette(0);
                // Set to -1 so the increment at the end of the method leaves loadStep at 0, the
                // empty step.
                loadStep = -1;
                finishedRound = true;
                forceGc();
                for (int i = 0; i < 5; i++) {
                    boardRanks[boardCardOrder[i]] = -1;
                }
                players[humanSeat].holeRanks[0] = -1;
                players[humanSeat].holeRanks[1] = -1;
                break;
        }
        // A collection is requested after every step, so memory freed by one load is available to
        // the next.
        System.gc();
        // loadStep is the step number. Each call runs exactly one step and then advances, so the
        // loading is spread over many calls.
        loadStep++;
    }

    private static void fillNextPairTables() {
        // The scratch bits are copied once, before the first pair is filled.
        if (pairTableFillStep == 0) {
            players[humanSeat].updateScratchBits();
        }
        if (pairTableFillStep >= 0 && pairTableFillStep < 208) {
            PokerBot.pairFirstSuit = pairTableFillStep % 4;
            PokerBot.pairFirstRank = (pairTableFillStep / 4) % 13;
            // The counter runs over the 52 first cards for each of the four second-card suits. For example, counter 57 gives suit 1, rank
            // 1 and second-card suit 1. Values outside 0 to 207 do nothing, so -1 keeps the filling idle and 208
            // ends it.
            PokerBot.pairSecondSuit = (pairTableFillStep / 52);
            players[humanSeat].fillPairTables();
            pairTableFillStep++;
        }

    }

  private void updateGameState() {
    // Active game screen 3 under gameScreen 1 skips both the delay and the copy of the pending screen.
    if (gameScreen != 1 || activeGameScreen != 3) {
      if (activeGameScreen == 2) {
        updateTicker();
      }
      // Wait out the frame delay; on the table screen the left soft key skips it
      if (frameCount <= frameDelay && (activeGameScreen != 2 || (keyState & 0x10000) == 0)) {
        frameCount++;
        return;
      }
      // Counts frames since the delay ran out; screens use tickCount == 1 for one-time setup and
      // updateHeadsUpIntro uses it as its step number.
      tickCount++;
      // Copied on every frame after the delay, so currentTablePhase and activeGameScreen always follow
      // pendingTablePhase and gameScreen from then on.
      currentTablePhase = pendingTablePhase;
      activeGameScreen = gameScreen;
    }
    switch (activeGameScreen) {
      case 1:
        runTableSetupStep();
        break;
      case 14:
      case 15:
        updateOutOfMoneyMessage();
        break;
      case 3:
        handleMenuKeys();
        break;
      case 2:
        updateTable();
        break;
      case 5:
        updateCareerIntro();
        break;
      case 6:
        updateLevelIntro();
        break;
      case 7:
        updateWinScreen();
        break;
      case 9:
        updatePlayAgainPrompt();
        break;
      case 10:
        updateHeadsUpIntro();
        break;
      case 13:
        updateUnlockScreen();
        break;
      case 11:
        updateCareerComplete();
        break;
    }
  }

  private void updateTable() {
    // The left soft key opens the pause menu (mode 9) after more than 5 frames, except during
    // loading (currentTablePhase 11).
    if ((keyState & 0x10000) != 0 && tickCount > 5 && currentTablePhase != 11) {
      stopSound();
      enterScreen(3);
      resumeGameScreen = 2;
      showMenuScreen((byte) 9);
      return;
    }

    if (keyWasReleased) {
      keyWasReleased = false;
      // keyWasReleased is consumed once; a detected combo ends this frame.
      if (checkCombo()) {
        return;
      }
    }

    // Step the blinking text every 200 ms
    if (skippingTurns && ((System.currentTimeMillis() - skippingDotsTime) > 200)) {
      loadString(0, skippingStrings[skippingDots]);
      // Cycles 0, 1, 2, 3, 0, so skippingStrings needs at least four entries.
      skippingDots = (skippingDots == 3) ? 0 : skippingDots + 1;
      skippingDotsTime = System.currentTimeMillis();
    }

    if (((keyState & 0x2040) != 0)
        && (players[humanSeat].hasFolded || skipAvailable)
        && currentTablePhase != 5
        && currentTablePhase != 1
        && currentTablePhase != 2
        && currentTablePhase != 8
        && currentTablePhase != 10
        && !headsUp) {
      skippingTurns = true;
      skipAvailable = false;
      setSoftKeyLabels(loadString(0, 216), loadString(0, 214));
      loadString(0, skippingStrings[0]);
      dealAnimation.active = false;
      forceTableRepaint = true;
      skippingDotsTime = System.currentTimeMillis();
    }

    // In heads-up play, start the opponent's idle animation after 12 seconds without a key press
    if (headsUp && (actingSeat == humanSeat) && (currentTablePhase != 5)) {
      // Any key restarts the 12 second wait and stops the idle animation; -1 makes the next idle
      // pick a new animation.
      if (keyState != 0) {
        idleStartTime = System.currentTimeMillis();
        repaintAll = false;
        animations[headsUpOpponentSeat].active = false;
        idleAnimationIndex = -1;
      }

      if (((System.currentTimeMillis() - idleStartTime) >= 12000) && (!animations[headsUpOpponentSeat].active)) {
        if (idleAnimationIndex == -1) {
          // Picks 0 or 1, one of the first two idleAnimations, and keeps it until a key is
          // pressed.
          idleAnimationIndex =
              Math.abs(random.nextInt()) & 0x00000001;
        }
        animationStartPos[0] = 83;
        animationStartPos[1] = 102;
        repaintAll = true;
        animations[headsUpOpponentSeat].start(idleAnimations[idleAnimationIndex], animationStartPos);
      }
    } else {
      // Outside heads-up play the timer keeps being reset, so the wait starts fresh when heads-up play
      // begins.
      idleStartTime = System.currentTimeMillis();
    }

    switch (currentTablePhase) {
      case 1:
        settleRound();
        break;
      case 2:
        startNewHand();
        break;
      case 12:
        break;
      case 3:
        advanceStage();
        break;
      case 4:
        updateBetting();
        break;
      case 5:
        updateHandResult();
        break;
      case 6:
        updateActionAnimation(actingSeat);
        break;
      case 7:
        applyPendingState();
        break;
      case 8:
        handleRevealAnswer();
        break;
      case 10:
        animatePayout();
        break;
      case 11:
        runLoadStep();
        break;
      case 14:
        slideRemark();
        break;
      case 15:
        advanceBustSpeeches();
        break;
    }
  }

  private static void updateCareerIntro() {
    if ((keyState & 0x4020) != 0) {
      needsRepaint = true;
      enterScreen(6);
    }
  }

  private static void updateLevelIntro() {
    if ((keyState & 0x4020) != 0) {
      for (int i = 0; i < 5; i++) {
        // Assumes five players; everyone's money is reset to the current level's starting stack.
        players[i].setStack(stakeLevels[player.careerLevel]);
        players[i].hasFolded = false;
        players[i].outOfGame = false;
      }
      for (int i = 0; i < 4; i++) {
        avatarImages[i] = null;
      }
      inBossMatch = false;
      careerTableSaved = true;
      saveGameRecord();
      saveCareerRecord();

      enterScreen(2);
    }
  }

  private static void updateWinScreen() {
    if (tickCount == 1) {
      needsRepaint = true;
    }

    if (gameMode != 1 && gameMode != 3) {
      if ((keyState & 0x10000) != 0) {
        if (headsUp) {
          player.careerLevel++;
          careerTableSaved = false;
          // After the heads-up match of level 5 the career ends on screen 11; other levels return to screen 1.
          if (player.careerLevel == 5) {
            needsRepaint = true;
            enterScreen(11);
          } else {
            stopSound();
            enterScreen(1);
            releaseResources(true);
            loadStep = 0;
            headsUp = false;
          }
          inBossMatch = false;
          careerTableSaved = false;
        } else {
          enterScreen(10);
        }
        player.handsThisGame = 0;
        // Winnings are added before saving, so the record includes this round.
        player.bankroll += player.getStack();
        saveGameRecord();
        saveCareerRecord();
      }
    } else if ((keyState & 0x10000) != 0) {
      if (gameMode != 2) {
        // Unlock the first reward whose cash goal has been reached
        for (int i = 0; i < 7; i++) {
          if (player.bankroll >= characterUnlockBankroll[i]
              && !player.unlockedCharacters[i]) {
            unlockedCharacter = i;
            player.unlockedCharacters[unlockedCharacter] = true;
            enterScreen(13);
            break;
          }
        }
      }
      player.bankroll += player.getStack();
      saveGameRecord();
      // gameScreen 13 is the reward screen handled by updateUnlockScreen; in that case the screen entered
      // above stays.
      if (gameScreen != 13) {
        stopSound();
        setScreenState(11);
      }
    }
  }

  private static void updateOutOfMoneyMessage() {
    if ((keyState & 0x10000) != 0) {
      releaseResources(true);
      stopSound();
      if (screenState != 3) {
        setScreenState(12);
      }
      enterScreen(1);
      activeGameScreen = 1;
      loadStep = 0;
      gameMode = 1;
    }
  }

  private static void updatePlayAgainPrompt() {
    if (tickCount == 1) {
      needsRepaint = true;
      players[humanSeat].handsThisGame = 0;
    }

    if (((keyState & 0x4000) != 0 || (keyState & 0x20) != 0)
        || (keyState & 0x10000) != 0)
    {
      // yesSelected false is the second option and goes back to screen state 11.
      if (!yesSelected) {
        stopSound();
        setScreenState(11);
        return;
      }

      // Game modes 1 and 3 keep heads-up play as it is; career mode (2) clears it and also saves.
      if (gameMode == 1
          || gameMode
              == 3) {
        releaseResources(true);
        stopSound();
        enterScreen(1);
        activeGameScreen = 1;
        loadStep = 0;
        return;
      }

      releaseResources(true);
      headsUp = false;
      inBossMatch = false;
      careerTableSaved = false;
      stopSound();
      enterScreen(1);
      activeGameScreen = 1;
      loadStep = 0;
      if (gameMode == 2) {
        careerTableSaved = false;
        saveGameRecord();
      }
      return;
    }

    // Left/up selects the first option, right/down the second
    if (keyState != 0) {
      if (!yesSelected
          && (((keyState & 0x1000) != 0)
              || ((keyState & 0x10) != 0))) {
        yesSelected = true;
        repaintAll = true;
      } else if (yesSelected
          && (((keyState & 0x2000) != 0)
              || ((keyState & 0x40) != 0))) {
        yesSelected = false;
        repaintAll = true;
      }
    }
  }

  // Loads the career level's heads-up match step by step, one step per frame
  private static void updateHeadsUpIntro() {
    System.gc();
    switch (tickCount) {
      case 1:
        stopSound();
        setSoftKeyLabels(
            loadString(0, 216),
            loadString(0, 216));
        removePlayer(0);
        // All tables here are indexed through careerBosses[player.careerLevel], so careerLevel must stay
        // within its range.
        int strategyIndex = characterStrategies[careerBosses[player.careerLevel]];

        seatPlayer(
            new PokerBot(
                "",
                strategyIndex,
                true));
        break;
      case 2:
        players[0].characterId = careerBosses[player.careerLevel];
        players[0].label = loadString(0, characterNameStrings[careerBosses[player.careerLevel]]);
        loadString(0, characterBustStrings[careerBosses[player.careerLevel]]);
        int bustLineIndex = Math.abs(random.nextInt()) % characterSpeechCounts[careerBosses[player.careerLevel]];
        players[0].bustLineId = characterSpeechStrings[careerBosses[player.careerLevel]][bustLineIndex];
        players[0].outOfGame = false;
        // Career mode uses the level's starting stack; other modes start both players at 500.
        players[0].setStack(gameMode == 2 ? stakeLevels[player.careerLevel] : 500);
        players[humanSeat].outOfGame = false;
        players[humanSeat].setStack(gameMode == 2 ? stakeLevels[player.careerLevel] : 500);
        inBossMatch = true;
        saveGameRecord();
        saveCareerRecord();
        break;
      case 3:
        // References are dropped and collected one frame before the resource is loaded in step 4.
        splashImage = null;
        tableMarksSprite = null;
        for (int i = 0; i < 5; i++) {
          seatFigureSprites[i] = null;
        }
        for (int i = 0; i < 4; i++) {
          animations[i] = null;
          avatarSprites[i] = null;
          avatarImages[i] = null;
          characterIconSprites[i] = null;
        }
        System.gc();
        break;
      case 4:
        loadResource("/3");
        avatarSprites[0] = null;
        avatarSprites[0] = new Sprite();
        System.gc();
        break;
      case 5:
        System.gc();
        int avatarId = characterAvatarResources[careerBosses[player.careerLevel]];
        avatarSprites[0].load(getResourceBytes(avatarId), 0);
        break;
      case 6:
        System.gc();
        setSoftKeyLabels(loadString(0, 216), loadString(0, 215));
        animations[0] = new AnimationPlayer(avatarSprites[0]);
        headsUpOpponentSeat = 0;
        unloadResource();
        needsRepaint = true;
        break;
      default:
        break;
    }
    // The left soft key starts the match only after all six load steps have run.
    if ((tickCount > 6) && ((keyState & 0x10000) != 0)) {
      releaseResources(false);
      headsUp = true;
      stopSound();
      enterScreen(1);
      loadStep = 0;
      careerTableSaved = true;
      inBossMatch = true;
      saveGameRecord();
      saveCareerRecord();
    }
  }

  private static void updateCareerComplete() {
    if (tickCount == 1) {
      needsRepaint = true;
    }
    if ((keyState & 0x10000) != 0) {
      setScreenState(11);
      showingCareerCredits = true;
      stopSound();
    }
  }

  private static void updateUnlockScreen() {
    if (tickCount == 1) {
      avatarSprites[0] = new Sprite();
      loadResource("/3");
      int avatarId = characterAvatarResources[unlockedCharacter];
      avatarSprites[0].load(getResourceBytes(avatarId), 0);
      unloadResource();
      // Keeps just the first frame as an image and drops the sprite; unlockedCharacter, a reward index
      // 0 to 6, indexes characterAvatarResources here.
      avatarImages[0] = avatarSprites[0].render(0, 0);
      avatarSprites[0] = null;
      needsRepaint = true;
    }
    if ((keyState & 0x10000) != 0) {
      setScreenState(11);
    }
  }

  private void dealStreet() {
    // Deals only once per dealtStreet change; lastDealtStreet starts at -1, so the first call always deals.
    if (lastDealtStreet == dealtStreet) {
      return;
    }
    lastDealtStreet = dealtStreet;
    switch (dealtStreet) {
      case 1:
        postBlinds();
        dealInitialCards();
        break;
      case 2:
        // Streets 2 to 4 collect the bets before dealing.
        collectBets();
        dealThreeCommon();
        break;
      case 3:
        collectBets();
        dealFourthCard();
        break;
      case 4:
        collectBets();
        dealFifthCard();
        break;
    }
    if (dealtStreet != 1) {
      pairTableFillStep = 0;
      // Fills the first 35 pair-table steps at once; run() fills the rest, one step per frame.
      for (int i = 0; i < 116 - 81; i++) {
        fillNextPairTables();
      }
    }
  }

  private void handleGameKeys() {
    // Yes/no confirmation is showing
    if (confirmQuestionOpen) {
      if ((keyState & 0x10) != 0 || (keyState & 0x1000) != 0) {
        confirmYesSelected = true;
        repaintAll = true;
      } else if ((keyState & 0x40) != 0 || (keyState & 0x2000) != 0) {
        repaintAll = true;
        confirmYesSelected = false;
      } else if ((keyState & 0x4000) != 0 || (keyState & 0x20) != 0) {
        if (confirmingAllIn) {
          confirmingAllIn = false;
          if (confirmYesSelected) {
            // Confirming the all-in dialog (action 6) takes column 3 of the row and sets allInConfirmed so
            // adjustBetAmount confirms an all-in.
            action = buttonMenuActions[buttonMenu - 1][3];
            allInConfirmed = true;
          } else {
            allInConfirmed = false;
            restartActionChoice();
          }
        } else {
          if (confirmYesSelected) {
            action = 1;
            players[actingSeat].hasFolded = true;
            skipFoldQuestion = false;
          } else {
            restartActionChoice();
          }
        }
        confirmQuestionOpen = false;
        return;
      }

      return;
    }

    int pressedAction, calledChips;

    if ((pressedAction = pressedMenuAction(buttonMenu)) >= 0) {
      if (pressedAction == 5 || pressedAction == 2) {
        action = pressedAction;
        skipFoldQuestion = false;
      }
      if (pressedAction == 4 || pressedAction == 3) {
        action = pressedAction;
        if (action == 4) {
          // Brings the stake up to currentBet before settling; the settled amount is added to
          // potAmount.
          players[actingSeat].capBet(currentBet - players[actingSeat].betThisRound);
          calledChips = players[actingSeat].collectBet();
          potAmount += calledChips;
        }
        skipFoldQuestion = false;
        tickerStopRequested = true;
      }
      if (pressedAction == 1) {
        // Folds in menu rows 1 and 2 ask for confirmation first unless skipFoldQuestion is set.
        if (!skipFoldQuestion
            && (buttonMenu == 1
                || buttonMenu
                    == 2)) {
          confirmQuestionOpen = true;
          repaintAll = true;
          confirmYesSelected = false;
        } else {
          action = 1;
          players[actingSeat].hasFolded =
              true;

          skipFoldQuestion = false;
          tickerStopRequested = true;
        }
      }
      if (pressedAction == 6) {
        confirmingAllIn = true;
        confirmQuestionOpen = true;
        repaintAll = true;
        confirmYesSelected = false;
      }
    }
  }

  // Maps the pressed direction to an action from the given row of buttonMenuActions
  private static int pressedMenuAction(int row) {
    int keys = heldKeys;
    int index = -1;

    // Later checks overwrite earlier ones, so with several keys held the last matching group wins.
    // Reads heldKeys, not keyState.
    if (((keys & 4) != 0) || ((keys & 1024) != 0)) {
      index = 0;
    }
    if (((keys & 256) != 0) || ((keys & 2048) != 0)) {
      index = 1;
    }
    if (((keys & 16) != 0) || ((keys & 4096) != 0)) {
      index = 2;
    }
    if (((keys & 64) != 0) || ((keys & 8192) != 0)) {
      index = 3;
    }

    if (index >= 0) {
      // Row is 1-based, so buttonMenu must be at least 1.
      return buttonMenuActions[row - 1][index];
    }
    return -1;
  }

  // Raises or lowers the active player's bet and confirms or cancels it
  private void adjustBetAmount() {
        PokerBot player = players[actingSeat];
        // Taken before the bet changes, so the rejection message in confirmBetAmount sees the
        // confirmed amount.
        int previousTotal = player.betAmount + player.betThisRound;
        int pressedAction = pressedMenuAction(buttonMenu);
        boolean illegal = false;

        if (pressedAction >= 0 && !allInConfirmed) {
          if (pressedAction == 7) {
            // Raising stops at the player's money; a step that would pass it is ignored.
            int newBetAmount = player.betAmount + betStep;
            if (newBetAmount <= player.getStack()) {
              player.betAmount = newBetAmount;
            }
          } else if (pressedAction == 8) {
            int newBetAmount = player.betAmount - betStep;
            if (action == 2) {
              // Lowering a bet stops at bigBlindAmount on bettingStreet 1 and 2 and at twice that on 3
              // and 4, e.g. 10 and 20.
              if ((bettingStreet == 1 || bettingStreet == 2) && newBetAmount >= bigBlindAmount) {
                player.betAmount = newBetAmount;
              } else if ((bettingStreet == 4 || bettingStreet == 3) && newBetAmount >= (bigBlindAmount << 1)) {
                player.betAmount = newBetAmount;
              } else {
                // Going below the floor cancels the whole action.
                illegal = true;
              }
            } else {
              // Lowering a raise must keep bet plus stake at least currentBet + raiseSize and the bet
              // at least minimumBetAmount.
              if (newBetAmount + player.betThisRound >= currentBet + raiseSize && newBetAmount >= minimumBetAmount) {
                player.betAmount = newBetAmount;
              } else {
                illegal = true;
              }
            }
          }
        }

        if ((keyState & 32) != 0 || (keyState & 16384) != 0 || allInConfirmed) {
          // A confirmation from the all-in dialog in handleGameKeys sets the bet to the whole stack
          // (markAllIn) before it is checked.
          if (allInConfirmed) {
            player.markAllIn();
            allInConfirmed = false;
          }
          confirmBetAmount(player, previousTotal);
        } else if ((keyState & 32768) != 0 || illegal) {
          restartActionChoice();
        }
  }

  private static void confirmBetAmount(PokerBot player, int previousTotal) {
    // Accepts a full raise to currentBet + raiseSize, a bet at the street's minimum (bigBlindAmount,
    // doubled on streets 3 and 4), or an all-in when the player cannot reach the target; in every
    // case the bet must fit in the player's money.
    if ((((action == 5) && ((player.betAmount + player.betThisRound) >= (currentBet + raiseSize)))
            || ((action == 2)
                && ((((bettingStreet == 1) || (bettingStreet == 2)) && (player.betAmount >= bigBlindAmount))
                    || (((bettingStreet == 4) || (bettingStreet == 3)) && (player.betAmount >= (bigBlindAmount << 1)))))
            || ((action == 5) && ((player.getStack() + player.betThisRound) < (currentBet + raiseSize)) && (player.getStack() == player.betAmount))
            || ((action == 2) && (player.getStack() == player.betAmount)))
        && (player.betAmount <= player.getStack())) {
      int previousBet = currentBet;
      int collectedChips = player.collectBet();
      potAmount += collectedChips;
      currentBet = player.betThisRound;
      if (action == 5
          || action
              == 2) {
        // The new raiseSize is the size of this raise, e.g. currentBet 20 and a stake of 50 after
        // settling give raiseSize 30.
        raiseSize =
            currentBet
                - previousBet;
      }

      // Any bet or raise makes this seat the new roundEndSeat; a plain call only takes it when
      // roundEndSeat is -1.
      if ((roundEndSeat == -1)
          || (action == 2)
          || (action
              == 5))
      {
        roundEndSeat = actingSeat;
      }
      players[actingSeat]
          .actionsTaken++;
      updateTurnOrder(actingSeat);
      setTablePhase(4);
      if (action == 2) {
        players[humanSeat]
            .betCount++;
      } else if (raisedThisRound) {
        players[humanSeat].reraiseCount++;
      } else {
        players[humanSeat]
            .openRaiseCount++;
      }
      lastAction = action;
      action = 0;
      turnStep = 1;
      buttonMenu = 7;
      turnStepSetupPending = true;
      needsRepaint = true;
      setSoftKeyLabels(
          loadString(0, 216),
          loadString(0, 214));
      tickerStopRequested = true;
      return;
    }

    // The bet was rejected: pick the message that explains why
    if (action == 2) {
      // previousTotal is bet plus stake from before this key press, so the message reflects what was
      // actually confirmed.
      if (previousTotal <= ((bettingStreet != 1 && bettingStreet != 2) ? bigBlindAmount << 1 : bigBlindAmount)) {
        if (bettingStreet != 1 && bettingStreet != 2) {
          formatText(loadString(0, 138), Integer.toString(bigBlindAmount << 1), "", "", "", "");
        } else {
          formatText(loadString(0, 137), Integer.toString(bigBlindAmount), "", "", "", "");
        }
      } else {
        loadString(0, 136);
      }
    } else if (previousTotal <= currentBet + raiseSize && raiseSize == bigBlindAmount) {
      if (bettingStreet != 1 && bettingStreet != 2) {
        formatText(loadString(0, 138), Integer.toString(bigBlindAmount << 1), "", "", "", "");
      } else {
        formatText(loadString(0, 137), Integer.toString(bigBlindAmount), "", "", "", "");
      }
    } else if (previousTotal > player.getStack()) {
      loadString(0, 136);
    } else {
      loadString(0, 135);
    }

    // Starts the timer for how long the rejection message stays up.
    amountRejected =
        true;
    amountRejectedTime =
        System
            .currentTimeMillis();
  }

  // Draws the loading bar with its caption
  private static void drawProgressBar(int currentStep, int stepCount) {
        smallFontSprite.setPalette(2);
        smallFontSprite.drawString(graphics, loadString(0, 196),
                88, 103, Graphics.HCENTER);

        int tmpColor = graphics.getColor();
        // setColor uses only the low 24 bits, so the top byte has no effect.
        graphics.setColor(-16777216);
        graphics.fillRect(43, 115, 90, 6);
        graphics.setColor(-1);
        graphics.drawRect(44, 115, 88, 6);
        graphics.drawRect(43, 115, 90, 6);
        graphics.setColor(-3670016);
        if (currentStep > 0) {
          // Integer division: with 11 phases each step is 90 / 11 = 8 px, so step 3 fills 16 px; 0
          // or less fills the whole bar.
          graphics.fillRect(45, 116, 90 / stepCount * (currentStep - 1), 5);
        } else {
          graphics.fillRect(45, 116, 88, 5);
        }

        // Restores the caller's colour.
        graphics.setColor(tmpColor);
  }

  private void paintCurrentScreen() {
    // Nothing is painted while the frame delay runs.
    if (frameCount > frameDelay) {
      switch (activeGameScreen) {
        case 1:
          clearScreen();

          if ((loadStep > 0) || (loadStep == 0 && gameScreen != 1)) {

            drawProgressBar(
                loadStep,
                11);

            if (screenState != 5) {

              if (loadStep < 3 && gameScreen == 1) {
                // Shows 500 when no cash has been saved yet; updated only during the first load
                // steps.
                shownBankroll = (player.bankroll == 0) ? 500 : player.bankroll;
              }
              smallFontSprite.setPalette(2);
              smallFontSprite.drawString(graphics, loadString(0, 193), 88, 20, Graphics.HCENTER);
              smallFontSprite.setPalette(1);
              smallFontSprite.drawString(
                  graphics,
                  "$"
                      + shownBankroll,

                  88, 20 + Sprite.textHeight + 2, Graphics.HCENTER);

              if (gameMode == 1
                  || gameMode
                      == 3) {

                smallFontSprite.setPalette(0);
                smallFontSprite.drawString(graphics, loadString(0, 23), 88, 173, Graphics.HCENTER);

                smallFontSprite.setPalette(2);
                smallFontSprite.drawString(graphics, "$500", 88, 186, Graphics.HCENTER);
              }
            }

          }
          break;

        case 14:
          paintOutOfMoneyMessage(269);
          break;
        case 15:
          paintOutOfMoneyMessage(270);
          break;
        case 3:
          if (gameScreen == 3) {
            drawMenuScreen();
          }
          break;
        case 2:
          if (gameScreen == 2) {
            paintTable();
            if (((heldKeys & 1) != 0 || (seatInfoFramesLeft > 0))
                && (currentTablePhase != 5)
                && (currentTablePhase != 15)
                && (!confirmQuestionOpen))
            {
              // Blink the seat info while the key is held
              if (seatInfoFramesLeft > 0) {
                // After the key is released the seat info stays for up to 10 more frames, then a
                // redraw clears it.
                if (--seatInfoFramesLeft == 0) {
                  needsRepaint =
                      true;
                }
              } else {
                seatInfoFramesLeft =
                    10;
              }

              pushClip();
              // Full 176x206 clip so the seat info draws over the whole screen; the previous clip
              // is restored afterwards.
              setClipBounds(0, 0, 176, 206);
              drawSeatInfo(null, true);
              popClip();
            } else
              seatInfoFramesLeft = 0;
          }
          break;

        case 5:
          paintCareerIntro();
          break;
        case 6:
          paintLevelIntro();
          break;
        case 7:
          paintWinScreen();
          break;
        case 9:
          paintPlayAgainPrompt();
          break;
        case 10:
          paintHeadsUpIntro();
          break;
        case 11:
          paintCareerComplete();
          break;
        case 13:
          paintUnlockScreen();
          break;

      }
    }
  }

    private void paintTable() {
        // Reads as (needsRepaint && neither state is 11) || forceTableRepaint || alwaysRepaintTable, so either
        // forces a full repaint even on the loading screen; alwaysRepaintTable is not cleared
        // here, so while it stays set the table is redrawn every frame.
        if (needsRepaint && currentTablePhase != 11 && pendingTablePhase != 11 || forceTableRepaint || alwaysRepaintTable) {
            paintBackground(0);
            drawCommunityCards();
            drawDealerMarker();
            drawOpponentChipPiles();
            drawSeatedPlayers();
            drawBetAmounts();
            if (!headsUp) {
                graphics.setColor(34398);
                graphics.fillRect(0, 138, 176, 68);
                graphics.setColor(16777215);
                graphics.drawLine(0, 138, 176, 138);
                dpadSprite.drawFrame(graphics, 0, 40, 170, 0, 0, 0);
            }
            // -1 in holeRanks marks an empty card slot, so the hand status appears only once both
            // cards of the local seat are dealt.
            if (players[humanSeat].holeRanks[1] != -1 && players[humanSeat].holeRanks[0] != -1) {
                drawHumanHoleCards();
            }
            // Only the result states 5 and 10 pass stacksBeforePayout for the seat labels; every other
            // state passes null.
            if (currentTablePhase != 10 && currentTablePhase != 5) {
                drawSeatInfo(null, true);
            } else {
                drawSeatInfo(stacksBeforePayout, true);
            }
            // The full repaint shows potAmount + payoutRemaining, while the pot strip near the end
            // shows potAmount or payoutRemaining alone depending on the state.
            drawPotAmount(potAmount + payoutRemaining);
            needsRepaint = false;
            forceTableRepaint = false;
        }
        switch (currentTablePhase) {
        case 1:
            if (afterFoldMenuOpen) {
                drawMenu(6);
            }
            break;
        case 2:
            // The overlay shows only while blindNoticeWait is between 1 and 9.
            if (blindNoticeWait < 10 && blindNoticeWait > 0) {
                // darken the screen with a diagonal hatch before the overlay text
                graphics.setColor(0);
                // Stepping by 2 leaves every other diagonal undrawn so the table shows through,
                // and the second line mirrors the first to make a cross-hatch.
                for (int offset = -176; offset < 176; offset += 2) {
                    graphics.drawLine(offset, 0, offset + 206, 206);
                    graphics.drawLine(176 - offset, 0, 176 - offset - 206, 206);
                }
                smallFontSprite.setPalette(0);
                smallFontSprite.drawString(graphics, loadString(0, 198), 88, 48, Graphics.HCENTER);
                smallFontSprite.setPalette(2);
                smallFontSprite.drawString(graphics, "$" + smallBlindAmount + " / $" + bigBlindAmount, 88, 60, Graphics.HCENTER);
            }
            break;
        case 3:
            // Bets are zeroed only on the first click of this state.
            if (tickCount == 1) {
                for (int i = 0; i < seatCount; i++) {
                    players[i].betAmount = 0;
                    players[i].betThisRound = 0;
                }
            }
            if (!skippingTurns) {
                // A seat counts as out when it has no chips, is eliminated or has folded; once at
                // most one seat is still in, the player boxes and hand status are redrawn.
                int outCount = 0;
                for (int i = 0; i < seatCount; i++)
                    if (players[i].getStack() == 0 || players[i].outOfGame || players[i].hasFolded)
                        outCount++;
                if (outCount >= seatCount - 1) {
                    drawOpponentHoleCards();
                    drawHumanHoleCards();
                    drawSeatInfo(null, true);
                    if (tickCount == 0)
                        needsRepaint = true;
                }
                if (slidingTextX >= 88) {
                    if (dealAnimation != null && dealAnimation.active) {
                        pushClip();
                        int clipWidth;
                        int clipHeight;
                        if (headsUp) {
                            // dealtStreet 2 (the flop, three cards) uses a clip three times as wide as
                            // the other streets (66 = 3 x 22, 45 = 3 x 15).
                            clipWidth = dealtStreet == 2 ? 66 : 22;
                            clipHeight = 17;
                        } else {
                            clipWidth = dealtStreet == 2 ? 45 : 15;
                            clipHeight = 22;
                        }
                        setClipBounds(dealAnimation.bounds[0], dealAnimation.bounds[1], clipWidth, clipHeight);
                        paintBackground(0);
                        dealAnimation.update();
                        dealAnimation.draw(0, 0);
                        popClip();
                    }
                    if (!dealAnimation.active)
                        drawCommunityCards();
                }
                // streetNameStrings is indexed by dealtStreet - 1, so dealtStreet must be 1 to 4; dealtStreet 1 never
                // reaches it here, leaving entries 57, 58 and 59 for dealtStreet 2 to 4.
                if (outCount < seatCount - 1 && dealtStreet != 1) {
                    pushClip();
                    int textY = 26;
                    if (headsUp)
                        textY += 2;
                    smallFontSprite.measure(loadString(0, streetNameStrings[dealtStreet - 1]));
                    // measure sets Sprite.textHeight, so it has to run before the clip height is
                    // taken from it.
                    setClipBounds(0, textY + 2, 176, Sprite.textHeight);
                    smallFontSprite.setPalette(0);
                    // With dealtStreet 4 the text stays hidden while slidingTextX is negative.
                    if (slidingTextX >= 0 || dealtStreet != 4)
                        smallFontSprite.drawString(graphics, loadString(0, streetNameStrings[dealtStreet - 1]), 88, textY + 2, Graphics.HCENTER);
                    popClip();
                }
            }
            break;
        case 4:
            if (!skippingTurns && !players[actingSeat].isComputer && !players[actingSeat].hasHoleCards) {
                if (confirmQuestionOpen) {
                    // The question box is redrawn only when repaintAll or headsUp is set, and repaintAll is
                    // cleared after one draw; the two options below are drawn every frame so the
                    // highlight can move.
                    if (repaintAll || headsUp) {
                        drawMenu(buttonMenu);
                        repaintAll = false;
                        drawFramedRect(20, 30, 135, 70, 0, 16777215);
                        fontSprite.setPalette(0);
                        if (confirmingAllIn)
                            fontSprite.drawMultiline(graphics, wrapText(loadString(0, 260), 21), 88, 40, Graphics.HCENTER);
                        else
                            fontSprite.drawMultiline(graphics, wrapText(loadString(0, 40), 21), 88, 40, Graphics.HCENTER);
                    }
                    // confirmYesSelected true highlights the left option (style 2) and dims the right one;
                    // false does the reverse.
                    smallFontSprite.setPalette(confirmYesSelected ? 2 : 1);
                    smallFontSprite.drawString(graphics, loadString(0, 191), 55, 85, Graphics.LEFT);
                    smallFontSprite.setPalette(!confirmYesSelected ? 2 : 1);
                    smallFontSprite.drawString(graphics, loadString(0, 192), 120, 85, Graphics.RIGHT);
                    // Each measure overwrites Sprite.textWidth, so each width is copied right
                    // after its own measure; the arrow positions follow the text length.
                    smallFontSprite.measure(loadString(0, 191));
                    int leftWidth = Sprite.textWidth;
                    smallFontSprite.measure(loadString(0, 192));
                    int rightWidth = Sprite.textWidth;
                    smallFontSprite.setPalette(2);
                    // selection arrows around the highlighted option
                    if (confirmYesSelected) {
                        smallFontSprite.drawModule(graphics, 28, 24 + leftWidth, 86, 0);
                        smallFontSprite.drawModule(graphics, 30, 80, 86, 0);
                    } else {
                        smallFontSprite.drawModule(graphics, 28, 93, 86, 0);
                        smallFontSprite.drawModule(graphics, 30, 85 - rightWidth + 55, 86, 0);
                    }
                } else if (buttonMenu != 0)
                    drawMenu(buttonMenu);
            }
            break;
        case 5:
            drawHandResult();
            break;
        case 6:
            if (!skippingTurns) {
                if (headsUp) {
                    if (animations[headsUpOpponentSeat] != null) {
                        if (animations[headsUpOpponentSeat].active) {
                            pushClip();
                            setClipBounds(animations[headsUpOpponentSeat].bounds[0], animations[headsUpOpponentSeat].bounds[1], 176 - animations[headsUpOpponentSeat].bounds[0], animations[headsUpOpponentSeat].bounds[3] - 15);
                            animations[headsUpOpponentSeat].computeBounds();
                            paintBackground(0);
                            pushClip();
                            setClipBounds(animations[headsUpOpponentSeat].bounds[0], animations[headsUpOpponentSeat].bounds[1], animations[headsUpOpponentSeat].bounds[2], animations[headsUpOpponentSeat].bounds[3]);
                            animations[headsUpOpponentSeat].draw(0, 0);
                            animations[headsUpOpponentSeat].update();
                            drawOpponentChipPiles();
                            drawBetAmounts();
                            // The actionAnimationSeen latch lets the animation id in animIds[0] act only once;
                            // ids 0, 1 and 2 all set it, and only 2 also queues sound 6.
                            if (!actionAnimationSeen && !skippingTurns)
                                if (animations[headsUpOpponentSeat].animIds[0] == 2) {
                                    requestSound(6);
                                    actionAnimationSeen = true;
                                } else if (animations[headsUpOpponentSeat].animIds[0] == 1)
                                    actionAnimationSeen = true;
                                else if (animations[headsUpOpponentSeat].animIds[0] == 0)
                                    actionAnimationSeen = true;
                            redrawPotText = true;
                            drawPotAmount(potAmount);
                            popClip();
                            popClip();
                        } else
                            needsRepaint = true;
                    }
                } else {
                    if (!turnIntroTick && pendingTablePhase == 6) {
                        setClipBounds(0, 8, 176, 198);
                        drawBetAmounts();
                    }
                    if (pendingTablePhase == 6) {
                        fontSprite.setPalette(0);
                        fontSprite.drawString(graphics, loadString(0, 139), dpadLabelPositions[3][0], dpadLabelPositions[3][1], Graphics.HCENTER);
                    }
                }
                // With headsUp set the action line is built only when the current animation has an
                // id of 0, 1 or 2 and the next screen is still 6.
                if (!headsUp && !turnIntroTick
                        || headsUp && (animations[headsUpOpponentSeat].animIds[0] == 0 || animations[headsUpOpponentSeat].animIds[0] == 2 || animations[headsUpOpponentSeat].animIds[0] == 1) && pendingTablePhase == 6) {
                    Object pending = null;
                    String amount = "";
                    fontSprite.setPalette(0);
                    int extraX = 0;
                    int extraY = 0;
                    String actionText;
                    // A cancelled action reuses a copy of hintText; otherwise an action code
                    // outside 1 to 5 breaks out of the whole switch, skipping the name line below.
                    // Only actions 2 and 5 add the bet amount.
                    if (canceled) {
                        actionText = new String(hintText);
                        if (action == 2)
                            amount = "$" + players[actingSeat].betAmount;
                        else if (action == 5)
                            amount = "$" + players[actingSeat].betAmount;
                        else if (action == 1)
                            ;
                        else if (action == 4)
                            ;
                    } else if (action == 2) {
                        actionText = loadString(0, 207);
                        amount = "$" + players[actingSeat].betAmount;
                    } else if (action == 5) {
                        actionText = loadString(0, 208);
                        amount = "$" + players[actingSeat].betAmount;
                    } else if (action == 1)
                        actionText = loadString(0, 209);
                    else if (action == 4)
                        actionText = loadString(0, 210);
                    else if (action == 3)
                        actionText = loadString(0, 211);
                    else
                        break;
                    String upperText = actionText.toUpperCase();
                    // actionLineText is kept once set, so the first action text stays until it is
                    // cleared to null elsewhere.
                    if (actionLineText == null) {
                        actionLineText = upperText;
                        // The amount is appended only when one was built, so actions without a bet
                        // get no trailing space.
                        if (amount.compareTo("") != 0)
                            actionLineText = actionLineText + " " + amount;
                    }
                }
                // In gameMode 2 with headsUp the line always names seat 0; otherwise it names
                // relativeActingSeat.
                String line = players[gameMode == 2 && headsUp ? 0 : relativeActingSeat].label + " .. ";
                // With headsUp set and nothing to show, the counter is held at 8 instead of running
                // on.
                if (headsUp && messageRowFrame >= 8 && actionLineText == null)
                    messageRowFrame = 8;
                // The action text is added only once messageRowFrame reaches 8, giving a short pause
                // after the name.
                if (messageRowFrame >= 8 && actionLineText != null)
                    line = line + actionLineText;
                drawMessageLine(line);
            }
            break;
        case 8:
            if (revealOfferOpen) {
                drawMenu(6);
                break;
            }
            if (pendingTablePhase == 8) {
                // headsUp shows only the current seat's cards at a fixed spot; otherwise every
                // seat but the last is drawn at its own table position.
                if (headsUp) {
                    if (!players[headsUpOpponentSeat].hasFolded)
                        if (cardRevealed[headsUpOpponentSeat]) {
                            cardSprite.drawModule(graphics, 13, 27, 9, 0);
                            drawCardFace(players[headsUpOpponentSeat].holeSuits[0], 34, 20, players[headsUpOpponentSeat].holeRanks[0], 34, 11);
                            cardSprite.drawModule(graphics, 13, 43, 9, 0);
                            drawCardFace(players[headsUpOpponentSeat].holeSuits[1], 49, 20, players[headsUpOpponentSeat].holeRanks[1], 49, 11);
                            drawCommunityCards();
                        } else {
                            cardSprite.drawModule(graphics, 15, 27, 9, 0);
                            cardSprite.drawModule(graphics, 15, 43, 9, 0);
                            fontSprite.drawString(graphics, loadString(0, 29), 42, 39, Graphics.HCENTER | Graphics.VCENTER);
                        }
                } else {
                    for (int i = 0; i < seatCount - 1; i++)
                        if (!players[i].hasFolded && cardRevealed[i]) {
                            cardSprite.drawModule(graphics, 13, holeCardX[i], holeCardY[i], 0);
                            drawCardFace(players[i].holeSuits[0], holeSuitX[i], holeSuitY[i], players[i].holeRanks[0], holeRankX[i],
                                    holeRankY[i]);
                            // The second card sits 15 pixels right of the first.
                            cardSprite.drawModule(graphics, 13, holeCardX[i] + 15, holeCardY[i], 0);
                            drawCardFace(players[i].holeSuits[1], holeSuitX[i] + 15, holeSuitY[i], players[i].holeRanks[1], holeRankX[i] + 15,
                                    holeRankY[i]);
                            drawCommunityCards();
                        }
                    for (int i = 0; i < seatCount - 1; i++) {
                        if (!players[i].hasFolded && !cardRevealed[i]) {
                            fontSprite.setPalette(2);
                            // Seats 0 and 1 use anchor LEFT and the others RIGHT for the
                            // hidden-cards label.
                            if (i < 2)
                                fontSprite.drawString(graphics, loadString(0, 29), hiddenLabelX[i], hiddenLabelY[i], Graphics.LEFT);
                            else
                                fontSprite.drawString(graphics, loadString(0, 29), hiddenLabelX[i], hiddenLabelY[i], Graphics.RIGHT);
                        }
                    }
                }
                // The footer gets a full-screen clip so an earlier clip cannot cut it off.
                pushClip();
                setClipBounds(0, 0, 176, 206);
                fontSprite.setPalette(0);
                fontSprite.drawString(graphics, wrapText(loadString(0, 127), 20), 1, 1, 0);
                popClip();
            }
            break;
        case 10: {
            drawPotAmount(payoutRemaining);
            // The stacks shown while the payout counts in: each seat's stack minus its winnings not
            // yet counted (animatePayout runs seatWinnings down to 0), e.g. 1200 chips with 1000
            // still to count shows 200; seatWinnings holds 5 entries, so seatCount must not exceed 5.
            int[] shownStacks = new int[seatCount];
            for (int i = 0; i < seatCount; i++)
                shownStacks[i] = players[i].getStack() - seatWinnings[i];
            drawSeatInfo(shownStacks, true);
            break;
        }
        case 11:
            clearScreen();
            // While loadStep is 1 to 10 only the progress bar is drawn (loadStep 5 fills 5 of 11),
            // and the return skips the redraw flag, pot strip and player boxes for this frame.
            if (loadStep > 0 && loadStep < 11) {
                drawProgressBar(loadStep, 11);
                return;
            }
            break;
        case 14:
            pushClip();
            if (headsUp)
                drawSeatedPlayers();
            smallFontSprite.setPalette(0);
            smallFontSprite.drawString(graphics, remarkText, 88, 26, Graphics.HCENTER);
            popClip();
            break;
        case 15:
            if (pendingTablePhase == 15) {
                fontSprite.setPalette(0);
                fontSprite.measure(loadString(0, players[bustSpeechSeat].bustLineId));
                // seat of the speaking player relative to the local player's seat
                int nextSeat;
                // Example: humanSeat = 1 and bustSpeechSeat = 3 give nextSeat 2 and seat 1;
                // humanSeat = 4 wraps nextSeat to 0, so bustSpeechSeat 2 gives seat 2.
                int seat = (bustSpeechSeat == 0) ? (4 - humanSeat) : ((nextSeat = ((humanSeat == 4) ? 0 : (humanSeat + 1))) > bustSpeechSeat)
                        ? nextSeat - bustSpeechSeat
                        : bustSpeechSeat - nextSeat;
                int bubbleWidth = Sprite.textWidth + 5;
                int bubbleHeight = Sprite.textHeight + 6;
                int padX = 0;
                int padY = 0;
                int boxX;
                // The bubble extends left of the seat anchor and is pushed back to x = 0 if it
                // would start off-screen.
                if ((boxX = speechBubbleX[seat] - bubbleWidth) < 0)
                    boxX = 0;
                drawFramedRect(boxX, speechBubbleY[seat] - bubbleHeight, bubbleWidth, bubbleHeight, 15012884, 9309710);
                int tailX = speechBubbleX[seat] - 10;
                // The tail is moved 5 pixels right for seat 0 and 10 pixels left for seat 1, and
                // seat 0 uses tail direction 1.
                if (seat == 0)
                    tailX += 5;
                if (seat == 1)
                    tailX -= 10;
                drawBubbleTail(tailX, speechBubbleY[seat], (seat == 0) ? 1 : 0, 15012884, 9309710);
                fontSprite.drawString(graphics, loadString(0, players[bustSpeechSeat].bustLineId), boxX + 3, speechBubbleY[seat] - bubbleHeight + 3, Graphics.LEFT);
            }
            break;
        default:
            break;
        }
        // Leaving any state other than toward 6 forces a full repaint on the next frame.
        if (pendingTablePhase != currentTablePhase && pendingTablePhase != 6)
            needsRepaint = true;
        if (isPotStripShown()) {
            pushClip();
            // The pot strip occupies only the top 8 rows.
            setClipBounds(0, 0, 176, 8);
            if (!skippingTurns)
                if (currentTablePhase != 5 && currentTablePhase != 10)
                    drawPotAmount(potAmount);
                else
                    drawPotAmount(payoutRemaining);
            popClip();
        }
        if (!skippingTurns && showOpponentCards)
            drawOpponentHoleCards();
        if (headsUp) {
            if (actingSeat == humanSeat && repaintAll && !confirmQuestionOpen && currentTablePhase != 3) {
                // With headsUp set the current seat's animation plays one more step only after 12000 ms
                // (12 s) since idleStartTime, and only on the local seat's turn with repaintAll set and
                // confirmQuestionOpen clear.
                if (System.currentTimeMillis() - idleStartTime >= 12000L)
                    if (animations[headsUpOpponentSeat].active)
                        if (14 != currentTablePhase) {
                            animations[headsUpOpponentSeat].update();
                            animations[headsUpOpponentSeat].draw(0, 0);
                            drawBetAmounts();
                        }
            }
        }
        if (showOpponentCards)
            drawOpponentHoleCards();
    }

    /**
     * needsRepaint is cleared only when gameScreen equals activeGameScreen, so until then this screen is
     * repainted on every call.
     */
    private static void paintCareerIntro() {
        if (needsRepaint) {
            paintBackground(1);
            smallFontSprite.setPalette(2);
            smallFontSprite.drawMultiline(graphics, loadString(0, 219), 88, 8, Graphics.HCENTER);
            smallFontSprite.drawMultiline(graphics, loadString(0, 220), 88, 18, Graphics.HCENTER);
            // fontSprite is shared, so font 1 is switched back to font 0 once the body text is
            // drawn.
            fontSprite.setFont(1);
            fontSprite.setPalette(0);
            fontSprite.drawMultiline(graphics, loadString(0, 283), 88, 40, Graphics.HCENTER);
            fontSprite.setFont(0);
            fontSprite.setPalette(2);
            fontSprite.drawString(graphics, loadString(0, 127), 88, 186, Graphics.HCENTER);
            if (gameScreen == activeGameScreen)
                needsRepaint = false;
        }
    }

    private static void paintLevelIntro() {
        if (needsRepaint && gameScreen == 6) {
            paintBackground(1);
            // player.careerLevel (the career level) is 0-based, so the title shows it + 1; the same
            // level indexes blindLevels and stakeLevels.
            String title = loadString(0, 197) + " " + (player.careerLevel + 1);
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, title, 88, 5, Graphics.HCENTER);
            String range = "$" + blindLevels[player.careerLevel][0] + " / $" +
                    blindLevels[player.careerLevel][1];
            smallFontSprite.setPalette(0);
            smallFontSprite.drawString(graphics, loadString(0, 198), 88, 19, Graphics.HCENTER);
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, range, 88, 19 + Sprite.textHeight + 3, Graphics.HCENTER);
            for (int i = 0; i < 4; i++)
                graphics.drawImage(avatarImages[i], levelIntroAvatarX[i], levelIntroAvatarY[i] + 9 - avatarImages[i].getHeight(), 0);
            String limit = "$" + stakeLevels[player.careerLevel];
            smallFontSprite.setPalette(0);
            smallFontSprite.drawString(graphics, loadString(0, 23), 88, 153, Graphics.HCENTER);
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, limit, 88, 166, Graphics.HCENTER);
            fontSprite.setFont(0);
            fontSprite.setPalette(2);
            fontSprite.drawString(graphics, loadString(0, 127), 88, 186, Graphics.HCENTER);
            needsRepaint = false;
        }
    }

    private static void paintWinScreen() {
        if (gameScreen == 7 && needsRepaint) {
            // Modes 1 and 3 get a short summary on a black band; the other modes get the full
            // statistics.
            if (gameMode != 1 && gameMode != 3) {
                paintBackground(1);
                fontSprite.setFont(1);
                fontSprite.setPalette(0);
                smallFontSprite.setPalette(2);
                smallFontSprite.drawString(graphics, loadString(0, 218), 88, 69, Graphics.HCENTER);
                // Zero hands played gives an average of 0 instead of a division by zero.
                int average = (player.handsThisGame == 0)
                        ? 0
                        : player.lastWinnings / player.handsThisGame;
                String stats = formatText(loadString(0, 281), String.valueOf(player.lastWinnings), String.valueOf(player.handsThisGame), String.valueOf(average), "", "");
                smallFontSprite.setPalette(0);
                fontSprite.drawMultiline(graphics, stats, 88, 88, Graphics.HCENTER);
                // Multiplying before dividing keeps whole percents, e.g. 7 wins in 20 hands gives
                // 35; zero hands dealt gives 0.
                int percent = (player.handsPlayed == 0)
                        ? 0
                        : 100 * player.handsWon / player.handsPlayed;
                String ratio = formatText(loadString(0, 282), String.valueOf(percent), "", "", "", "");
                fontSprite.drawMultiline(graphics, ratio, 88, 133, Graphics.HCENTER);
                fontSprite.setFont(0);
                setSoftKeyLabels(loadString(0, 216), loadString(0, 215));
            } else {
                paintBackground(0);
                fillRectColor(-2, 21, 178, 104, 0);
                fillRectColor(-2, 21, 178, 1, 16777215);
                fillRectColor(-2, 125, 178, 1, 16777215);
                smallFontSprite.measure(loadString(0, 119));
                smallFontSprite.setPalette(2);
                smallFontSprite.drawString(graphics, loadString(0, 119), 88, 34, Graphics.HCENTER);
                fontSprite.measure(loadString(0, 273));
                fontSprite.setPalette(0);
                String summary = formatText(loadString(0, 273),
                        String.valueOf(player.lastWinnings), "", "", "", "");
                fontSprite.drawMultiline(graphics, summary, 88, 54, Graphics.HCENTER);
            }
            needsRepaint = false;
        }
    }

    private static void paintOutOfMoneyMessage(int textId) {
        if (needsRepaint) {
            drawDialogBox();
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, loadString(0, 115), 88, 7 + boxTop, Graphics.HCENTER);
            fontSprite.setPalette(0);
            String text = loadString(0, textId);
            fontSprite.measure(text);
            // The text is centred on y = 103, half the 206-pixel screen height, using the height
            // just set by measure.
            fontSprite.drawMultiline(graphics, text, 88, 103 - (Sprite.textHeight >> 1), Graphics.HCENTER);
            // Sets repaintAll so the next overlay pass redraws its box.
            repaintAll = true;
            needsRepaint = false;
        }
    }

    /**
     * No needsRepaint check, so this screen is redrawn on every call; modes 1 and 3 use message
     * 267, the others 268.
     */
    private static void paintPlayAgainPrompt() {
        drawDialogBox();
        drawConfirmDialog(115, (gameMode != 1 && gameMode != 3) ? 268 : 267);
    }

    private static void paintHeadsUpIntro() {
        // Results show only after tickCount reaches 7; before that a progress bar fills
        // tickCount of 7 steps.
        if (tickCount >= 7 && needsRepaint && gameScreen == 10) {
            paintBackground(1);
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, loadString(0, characterTitleStrings[careerBosses[player.careerLevel]]), 88, 48, Graphics.HCENTER);
            smallFontSprite.drawString(graphics, loadString(0, 217), 88, 63, Graphics.HCENTER);
            drawFramedRect(5, 78, 166, 50, 2034791, 5854945);
            drawBubbleTail(50, 136, 1, 2034791, 5854945);
            fontSprite.setPalette(0);
            fontSprite.drawString(graphics, loadString(0, 276 + player.careerLevel), 10, 83, Graphics.LEFT);
            avatarSprites[0].drawFrame(graphics, 0, 30, 206, 4, 0, 0);
            String label;
            // shift the label when it wraps onto two lines
            int textShift = (label = wrapText(loadString(0, 193), 10)).indexOf("\n") != -1 ? 10 : 0;
            // A wrapped label moves 10 pixels right and 12 pixels up so both lines stay above the
            // prize amount.
            int lineShift = label.indexOf("\n") != -1 ? 12 : 0;
            smallFontSprite.drawString(graphics, label, 89 + textShift, 136 - lineShift + 15, Graphics.HCENTER);
            smallFontSprite.setPalette(1);
            smallFontSprite.drawString(graphics, "$" + player.lastWinnings, 89 + textShift, 166, Graphics.HCENTER);
            needsRepaint = false;
        } else if (tickCount < 7 && gameScreen == 10) {
            clearScreen();
            drawProgressBar(tickCount, 7);
        }
    }

    private static void paintCareerComplete() {
        if (gameScreen == 11 && needsRepaint) {
            // Setting headsUp here, before paintBackground, makes this screen and everything
            // after it use the headsUp layout.
            headsUp = true;
            paintBackground(1);
            smallFontSprite.measure(loadString(0, 120));
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, loadString(0, 120), 88, 69, Graphics.HCENTER);
            fontSprite.measure(loadString(0, 274));
            fontSprite.setPalette(0);
            fontSprite.drawMultiline(graphics, loadString(0, 274), 88, 89, Graphics.HCENTER);
            needsRepaint = false;
        }
    }

    private static void paintUnlockScreen() {
        if (needsRepaint && gameScreen == 13) {
            paintBackground(1);
            smallFontSprite.drawMultiline(graphics, loadString(0, 125), 88, 50, Graphics.HCENTER);
            fontSprite.setPalette(0);
            smallFontSprite.drawString(graphics, loadString(0, characterTitleStrings[unlockedCharacter]), 88, 30, Graphics.HCENTER);
            fontSprite.drawMultiline(graphics, loadString(0, 275), 88, 90 + Sprite.textHeight, Graphics.HCENTER);
            graphics.drawImage(avatarImages[0], 78, 176, 0);
            needsRepaint = false;
        }
    }

    /**
     * Leaves the graphics color changed (0 after a hatch), so callers set their own color
     * afterwards.
     */
    private static void paintBackground(int style) {
        // style 1 draws style 0 and then darkens it with a hatch
        int hatch = 0;
        if (style == 1) {
            style = 0;
            hatch = 1;
        }
        // headsUp draws headsUpBackdropSprite and fills the lower part from y = 104; otherwise the table
        // fill starts at y = 78 and the optional sprites are skipped when null.
        if (headsUp) {
            headsUpBackdropSprite.setPalette(style);
            headsUpBackdropSprite.drawFrame(graphics, 0, 0, 0, 0, 0, 0);
            graphics.setColor(1179545);
            graphics.fillRect(0, 104, 176, 102);
        } else {
            graphics.setColor(1118498);
            graphics.fillRect(0, 78, 176, 128);
            if (roomSprite != null) {
                int color = graphics.getColor();
                graphics.setColor(1118498);
                graphics.fillRect(0, 80, 176, 40);
                graphics.setColor(color);
                roomSprite.drawFrame(graphics, 0, 0, 0, 0, 0, 0);
            }
            if (tableSprite != null) {
                tableSprite.setPalette(style);
                tableSprite.drawFrame(graphics, 0, 24, 43, 0, 0, 0);
            }
        }
        if (hatch != 0) {
            graphics.setColor(0);
            for (int offset = -176; offset < 176; offset += 2) {
                graphics.drawLine(offset, 0, offset + 206, 206);
                graphics.drawLine(176 - offset, 0, 176 - offset - 206, 206);
            }
        }
    }

   /**
    * Draws chip counts for the local player and for the opponents. When chipOverrides is not null,
    * it is indexed by seat and replaces PokerBot.getStack(). withBackground repaints the area
    * behind each opponent label first, so old text is erased.
    */
   private static void drawSeatInfo(int[] chipOverrides, boolean withBackground) {
      int unused = 0;
      new String();
      Object unusedObject = null;
      int chips;
      if (chipOverrides != null) {
         chips = chipOverrides[humanSeat];
      } else {
         chips = players[humanSeat].getStack();
      }

      smallFontSprite.setPalette(2);
      if (chips != 0) {
         String label = "$" + chips;
         formatChips(label, chips);
         if (currentTablePhase == 10) {
            // In currentTablePhase 10 the 40x12 box behind the local amount is cleared first. The label is
            // right-aligned at x 173, inside that box.
            pushClip();
            setClipBounds(136, 183, 40, 12);
            if (headsUp) {
               paintBackground(0);
            } else {
               graphics.setColor(34398);
               graphics.fillRect(136, 183, 40, 12);
            }

            popClip();
            if (headsUp) {
               drawHumanHoleCards();
            }
         }

         // amounts of five digits or more are shown in thousands
         int thousands;
         if ((thousands = chips / 10000) > 0) {
            // For example, 12345 shows as $12K, while 9999 keeps the full $9999.
            label = "$" + (chips / 1000) + "K";
         }

         fontSprite.setPalette(1);
         fontSprite.drawString(graphics, label, 173, 184, Graphics.RIGHT);
         // The chip tier picks the stack frame: below 75 is frame 2, 75 to 149 is frame 1, and 150
         // and up is frame 0. The opponent icons and drawOpponentChipPiles use the same limits.
         if (chips < 75) {
            chipSprite.drawFrame(graphics, 2, 148, 161, 0, 0, 0);
         } else if (chips >= 75 && chips < 150) {
            chipSprite.drawFrame(graphics, 1, 148, 161, 0, 0, 0);
         } else {
            chipSprite.drawFrame(graphics, 0, 148, 161, 0, 0, 0);
         }
      } else {
         fontSprite.setPalette(1);
         // Zero chips show string 22 instead of an amount.
         fontSprite.drawString(graphics, loadString(0, 22), 173, 184, Graphics.RIGHT);
      }

      // Opponent amounts are drawn unless currentTablePhase is 1, 2, 5 or 7. With headsUp set they are
      // always drawn, and in state 5 they are also drawn while winnerSeat is not the local seat.
      if (currentTablePhase != 1 && currentTablePhase != 7 && currentTablePhase != 2 && currentTablePhase != 5 || headsUp || currentTablePhase == 5 && !headsUp && winnerSeat != humanSeat) {
         if (headsUp) {
            PokerBot opponent;
            if (!(opponent = players[headsUpOpponentSeat]).outOfGame) {
               int opponentChips;
               if (chipOverrides != null) {
                  opponentChips = chipOverrides[headsUpOpponentSeat];
               } else {
                  opponentChips = opponent.getStack();
               }

               if (opponentChips != 0) {
                  if (opponentChips < 75) {
                     chipSprite.drawFrame(graphics, 2, 4, 105, 0, 0, 0);
                  } else if (opponentChips >= 75 && opponentChips < 150) {
                     chipSprite.drawFrame(graphics, 1, 4, 105, 0, 0, 0);
                  } else {
                     chipSprite.drawFrame(graphics, 0, 4, 105, 0, 0, 0);
                  }

                  String opponentLabel = "$" + opponentChips;
                  formatChips(opponentLabel, opponentChips);
                  int opponentThousands;
                  if ((opponentThousands = opponentChips / 10000) > 0) {
                     opponentLabel = "$" + (opponentChips / 1000) + "K";
                  }

                  fontSprite.setPalette(0);
                  fontSprite.drawString(graphics, opponentLabel, 4, 108, Graphics.LEFT);
                  return;
               }

               pushClip();
               if (withBackground) {
                  // measure leaves its result in Sprite.textWidth and Sprite.textHeight. These size
                  // the clip as text width plus 4 px.
                  fontSprite.measure(loadString(0, 22));
                  setClipBounds(2, 98, Sprite.textWidth + 4, Sprite.textHeight);
                  paintBackground(0);
                  drawSeatedPlayers();
               }

               fontSprite.setPalette(2);
               fontSprite.drawString(graphics, loadString(0, 22), 4, 98, Graphics.LEFT);
               fontSprite.setPalette(0);
               popClip();
               return;
            }
         } else if (currentTablePhase != 3) {
            // walk the other four seats, starting after the local player
            int seat = humanSeat == 4 ? 0 : humanSeat + 1;

            for(int slot = 0; slot < 4; ++slot) {
               PokerBot player = players[seat];
               pushClip();
               // An opponent is shown only if it has not folded and it is the active player, or
               // currentTablePhase is 1, 2, 5, 8 or 10, or seatInfoFramesLeft is positive.
               if ((actingSeat == seat || currentTablePhase == 5 || currentTablePhase == 10 || currentTablePhase == 1 || currentTablePhase == 2 || currentTablePhase == 8 || seatInfoFramesLeft > 0) && !player.outOfGame) {
                  int seatChips;
                  if (chipOverrides != null) {
                     seatChips = chipOverrides[seat];
                  } else {
                     seatChips = player.getStack();
                  }

                  // Slot 0 is anchored LEFT to start at textX, slot 3 RIGHT to end there, and the
                  // middle slots (HCENTER) are centred on it. The clip below follows the same alignment,
                  // with 2 px added on each side.
                  int anchor = Graphics.HCENTER;
                  int textX = stackLabelX[slot];
                  if (slot == 0) {
                     anchor = Graphics.LEFT;
                  } else if (slot == 3) {
                     anchor = Graphics.RIGHT;
                  }

                  if (seatChips != 0) {
                     String seatLabel = "$" + seatChips;
                     formatChips(seatLabel, seatChips);
                     if (withBackground) {
                        fontSprite.measure(loadString(0, 22));
                        int width = Sprite.textWidth;
                        fontSprite.measure(seatLabel);
                        // Clear the wider of the zero-chip string and the amount, so either text
                        // left from an earlier frame is covered.
                        if (width <= Sprite.textWidth) {
                           width = Sprite.textWidth;
                        }

                        if (anchor == Graphics.LEFT) {
                           setClipBounds(textX - 2, stackLabelY[slot], width + 4, Sprite.textHeight);
                        } else if (anchor == Graphics.RIGHT) {
                           setClipBounds(textX - 2 - width, stackLabelY[slot], width + 4, Sprite.textHeight);
                        } else {
                           setClipBounds(textX - 2 - (width >> 1), stackLabelY[slot], width + 4, Sprite.textHeight);
                        }

                        paintBackground(0);
                        drawSeatedPlayers();
                     }

                     fontSprite.setPalette(0);
                     fontSprite.drawString(graphics, seatLabel, textX, stackLabelY[slot], anchor);
                  } else {
                     if (withBackground) {
                        fontSprite.measure(loadString(0, 22));
                        int width = Sprite.textWidth;
                        if (anchor == Graphics.LEFT) {
                           setClipBounds(textX - 2, stackLabelY[slot], width + 4, Sprite.textHeight);
                        } else if (anchor == Graphics.RIGHT) {
                           setClipBounds(textX - width - 2, stackLabelY[slot], width + 4, Sprite.textHeight);
                        } else {
                           setClipBounds(textX - (width >> 1) - 2, stackLabelY[slot], width + 4, Sprite.textHeight);
                        }

                        paintBackground(0);
                        drawSeatedPlayers();
                     }

                     fontSprite.setPalette(2);
                     fontSprite.drawString(graphics, loadString(0, 22), textX, stackLabelY[slot], anchor);
                     fontSprite.setPalette(0);
                  }
               }

               popClip();
               seat = seat == 4 ? 0 : seat + 1;
            }
         }
      }

   }

   /**
    * Draws stack icons: with headsUp set, the current opponent's bet pile; otherwise, the chip
    * tier of the stack of each opponent still in the game.
    */
   private static void drawOpponentChipPiles() {
      if (headsUp) {
         if (players[headsUpOpponentSeat].betThisRound != 0) {
            int offsetX = characterBetOffsets[players[headsUpOpponentSeat].characterId][0];
            int offsetY = characterBetOffsets[players[headsUpOpponentSeat].characterId][1];
            // Bet-pile tiers of betThisRound: below 400 is module 5, 400 to 799 is module 4, and 800
            // and up is module 3. The last two are drawn 1 and 6 px higher.
            if (players[headsUpOpponentSeat].betThisRound < 400) {
               chipSprite.drawModule(graphics, 5, 74 + offsetX, 108 + offsetY, 0);
            } else if (players[headsUpOpponentSeat].betThisRound >= 400 && players[headsUpOpponentSeat].betThisRound < 800) {
               chipSprite.drawModule(graphics, 4, 74 + offsetX, 108 + offsetY - 1, 0);
            } else {
               chipSprite.drawModule(graphics, 3, 74 + offsetX, 108 + offsetY - 6, 0);
            }
         }
      } else {
         int seat;
         if (humanSeat == 4) {
            seat = 0;
         } else {
            seat = humanSeat + 1;
         }

         int slot = 0;

         // This loop ends only when it returns to the local seat, so humanSeat must be 0..4.
         // The four opponents take slots 0..3 of chipX and chipY.
         while(seat != humanSeat) {
            PokerBot player;
            if (!(player = players[seat]).outOfGame) {
               if (player.getStack() >= 150) {
                  tableMarksSprite.drawModule(graphics, 0, chipX[slot], chipY[slot], 0);
               } else if (player.getStack() >= 75) {
                  tableMarksSprite.drawModule(graphics, 1, chipX[slot], chipY[slot], 0);
               } else {
                  tableMarksSprite.drawModule(graphics, 2, chipX[slot], chipY[slot], 0);
               }
            }

            if (seat == 4) {
               seat = 0;
            } else {
               ++seat;
            }

            ++slot;
         }
      }

   }

   /**
    * With headsUp set this draws the current opponent's avatar and the chip amounts. Otherwise
    * it draws the character of every seat still in the game across five slots, where slot 4 is the local
    * player.
    */
   private static void drawSeatedPlayers() {
      if (headsUp) {
         avatarSprites[headsUpOpponentSeat].drawFrame(graphics, 0, 83, 102, 0, 0, 0);
         drawBetAmounts();
      } else {
         int seat;
         if (humanSeat == 4) {
            seat = 0;
         } else {
            seat = humanSeat + 1;
         }

         for(int slot = 0; slot < 5; ++slot) {
            if (!players[seat].outOfGame) {
               // Players who passed use palette 1.
               if (players[seat].hasFolded) {
                  seatFigureSprites[slot].setPalette(1);
               } else {
                  seatFigureSprites[slot].setPalette(0);
               }

               // Slots 2 and 3 are drawn mirrored left-right.
               if (slot == 3 || slot == 2) {
                  seatFigureSprites[slot].drawFrame(graphics, 0, seatX[slot], seatY[slot], Sprite.MIRROR_X, 0, 0);
               } else {
                  seatFigureSprites[slot].drawFrame(graphics, 0, seatX[slot], seatY[slot], 0, 0, 0);
               }
            }

            if (seat == 4) {
               seat = 0;
            } else {
               ++seat;
            }
         }
      }

   }

   /**
    * Redraws the pot amount only when it differs from the last one shown (kept in lastShownPot),
    * or when needsRepaint or redrawPotText forces a redraw. redrawPotText is cleared once used.
    */
   private static void drawPotAmount(int amount) {
      if (lastShownPot != amount) {
         potTextChanged = true;
      } else {
         potTextChanged = false;
      }

      if (potTextChanged || needsRepaint || redrawPotText) {
         potText = String.valueOf(amount);
         formatChips(potText, amount);
         String label = loadString(0, 24) + ":$" + potText;
         pushClip();
         setClipBounds(120, 1, 55, 10);
         paintBackground(0);
         fontSprite.setPalette(1);
         // The label is right-aligned at 175, the right edge of the 55 px clip that starts at 120.
         fontSprite.drawString(graphics, label, 175, 1, Graphics.RIGHT);
         popClip();
         redrawPotText = false;
      }

      lastShownPot = amount;
   }

   private static void drawCardFace(int suit, int suitX, int suitY, int rank, int rankX, int rankY) {
      suitSprite.drawFrame(graphics, suit, suitX, suitY, 0, 0, 0);
      // Suits 0 and 1 use rankSprite palette 1 (red), and all other suits use palette 0.
      rankSprite.setPalette(suit != 0 && suit != 1 ? 0 : 1);
      rankSprite.drawFrame(graphics, rank, rankX, rankY, 0, 0, 0);
   }

   /**
    * Shows the local player's two hole cards, where -1 in holeRanks marks an empty card. A player
    * who passed gets box slots 2 and 3 instead of 0 and 1.
    */
   private static void drawHumanHoleCards() {
      PokerBot player;
      if ((player = players[humanSeat]).holeRanks[0] != -1 || player.holeRanks[1] != -1) {
         if (player.hasFolded) {
            drawCardSlot(2, 80, 186);
            drawCardSlot(3, 93, 186);
         } else {
            drawCardSlot(0, 80, 186);
            drawCardSlot(1, 93, 186);
         }
      }

      if (player.holeRanks[0] != -1) {
         drawCardFace(player.holeSuits[0], 85, 197, player.holeRanks[0], 85, 188);
      }

      if (player.holeRanks[1] != -1) {
         drawCardFace(player.holeSuits[1], 98, 197, player.holeRanks[1], 98, 188);
      }

   }

   /**
    * Draws bet amounts beside the stacks. With headsUp set only the local player and the
    * current opponent are shown; otherwise every seat still in the game with a nonzero betThisRound is shown.
    */
   private static void drawBetAmounts() {
      new String();
      Object unusedObject = null;
      fontSprite.setPalette(0);
      String label;
      if (headsUp) {
         if (chipSprite != null) {
            if (players[humanSeat].betThisRound != 0) {
               if (players[humanSeat].betThisRound < 400) {
                  chipSprite.drawModule(graphics, 5, 80, 167, 0);
               } else if (players[humanSeat].betThisRound >= 400 && players[humanSeat].betThisRound < 800) {
                  chipSprite.drawModule(graphics, 4, 80, 166, 0);
               } else {
                  chipSprite.drawModule(graphics, 3, 80, 162, 0);
               }

               label = "$" + players[humanSeat].betThisRound;
               formatChips(label, players[humanSeat].betThisRound);
               fontSprite.setPalette(1);
               fontSprite.drawString(graphics, label, 90, 175, Graphics.HCENTER);
            }

            if (players[headsUpOpponentSeat].betThisRound != 0) {
               int offsetX = characterBetOffsets[players[headsUpOpponentSeat].characterId][0];
               int offsetY = characterBetOffsets[players[headsUpOpponentSeat].characterId][1];
               label = "$" + players[headsUpOpponentSeat].betThisRound;
               formatChips(label, players[headsUpOpponentSeat].betThisRound);
               fontSprite.setPalette(1);
               fontSprite.drawString(graphics, label, 85 + offsetX, 108 + offsetY + 8, Graphics.HCENTER);
            }
         }
      } else {
         int seat;
         if (humanSeat == 4) {
            seat = 0;
         } else {
            seat = humanSeat + 1;
         }

         fontSprite.setPalette(1);

         for(int slot = 0; slot < 5; ++slot) {
            PokerBot player;
            if (!(player = players[seat]).outOfGame && player.betThisRound != 0) {
               label = "$" + player.betThisRound;
               formatChips(label, player.betThisRound);
               // Slots 2 and 3 are right-aligned at their chip position, and the others are
               // left-aligned.
               if (slot >= 2 && slot < 4) {
                  fontSprite.drawString(graphics, label, betLabelX[slot], betLabelY[slot], Graphics.RIGHT);
               } else {
                  fontSprite.drawString(graphics, label, betLabelX[slot], betLabelY[slot], Graphics.LEFT);
               }
            }

            if (seat == 4) {
               seat = 0;
            } else {
               ++seat;
            }
         }
      }

   }

   /**
    * Draws the table cards, with display slots mapped to card indexes through boardCardOrder.
    */
   private static void drawCommunityCards() {
      if (headsUp) {
         for(int slot = 0; slot < 5; ++slot) {
            // A table card shows once it is set (value not -1) and either dealtStreet has passed its
            // boardCardStreets entry or no card animation is active. With {2, 2, 2, 3, 4}, cards 0 to 2
            // appear from dealtStreet 3, card 3 from dealtStreet 4 and card 4 from dealtStreet 5.
            if (boardRanks[boardCardOrder[slot]] != -1 && (dealtStreet > boardCardStreets[boardCardOrder[slot]] || !dealAnimation.active)) {
               cardSprite.drawModule(graphics, headsUpBoardModules[boardCardOrder[slot]], headsUpBoardX[slot], 121, 0);
               drawCardFace(boardSuits[boardCardOrder[slot]], headsUpSuitX[slot], 130, boardRanks[boardCardOrder[slot]], headsUpRankX[slot], 122);
            }
         }
      } else {
         pushClip();

         for(int slot = 0; slot < 5; ++slot) {
            if (boardRanks[boardCardOrder[slot]] != -1 && (dealtStreet > boardCardStreets[boardCardOrder[slot]] || !dealAnimation.active)) {
               // Each cell is 15x22, so slot 4 clips to x 110..124 and its frame cannot spill into
               // the next cell.
               setClipBounds(50 + 15 * slot, 75, 15, 22);
               cardSprite.drawModule(graphics, 13, 50 + 15 * slot, 75, 0);
               drawCardFace(boardSuits[boardCardOrder[slot]], 57 + 15 * slot, 87, boardRanks[boardCardOrder[slot]], 57 + 15 * slot, 78);
               tableMarksSprite.drawModule(graphics, 4, boardMarkX[boardCardOrder[slot]], 69, 0);
            }
         }

         popClip();
      }
   }

   /**
    * Marks the dealer seat. Nothing is drawn in currentTablePhase 1, 2 or 7.
    */
   private static void drawDealerMarker() {
      if (1 == currentTablePhase || currentTablePhase == 2 || 7 == currentTablePhase) {
         return;
      }

      int distance;
      if (headsUp) {
         if (dealerSeat == humanSeat) {
            dealSprite.drawModule(graphics, 6, 120, 176, 0);
         } else {
            dealSprite.drawModule(graphics, 5, 115, 110, 0);
         }
      } else {
         // seat distance from the first opponent to the dealer
         if ((distance = humanSeat == 4 ? 0 : humanSeat + 1) > dealerSeat) {
            distance -= dealerSeat;
         } else {
            distance = dealerSeat - distance;
         }

         // distance is the absolute difference of the two seat numbers, so it runs 0..4 and dealerMarkX
         // and dealerMarkY need five entries. Example: local seat 1 makes the first opponent seat 2, and
         // dealer 4 gives 4 - 2 = 2.
         tableMarksSprite.drawModule(graphics, 10, dealerMarkX[distance] - 2, dealerMarkY[distance] - 2, 0);
      }

   }

   /**
    * Draws the four-button menu, where menu is 1-based into buttonMenuStrings. The d-pad area is cleared
    * first; while allInConfirmed is set only the cleared area remains.
    */
   private static void drawMenu(int menu) {
      pushClip();
      setClipBounds(0, 139, 79, 68);
      if (!headsUp) {
         graphics.setColor(34398);
         graphics.fillRect(0, 139, 79, 68);
      } else {
         paintBackground(0);
      }

      if (allInConfirmed) {
         // The clip must still be popped on this early exit.
         popClip();
         return;
      }

      dpadSprite.drawFrame(graphics, 0, 40, 170, 0, 0, 0);
      fontSprite.setPalette(0);

      for(int button = 0; button < 4; ++button) {
         int item;
         // -1 marks an empty button.
         if ((item = buttonMenuStrings[menu - 1][button]) != -1) {
            // item 49 is hidden when the bet cannot be raised any further
            if (item == 49 && (players[actingSeat].betAmount == players[actingSeat].getStack() || players[actingSeat].betAmount + betStep > players[actingSeat].getStack())) {
               // For example, with chips 500, betAmount 450 and betStep 100 the sum is 550 > 500,
               // so the item is skipped.
               continue;
            }

            // While betAmount equals minimumBetAmount, item 50 is drawn as sprite frame 28, 3 px left of
            // its button, instead of as text.
            if (item == 50 && players[actingSeat].betAmount == minimumBetAmount) {
               smallFontSprite.setPalette(3);
               smallFontSprite.drawModule(graphics, 28, dpadLabelPositions[button][0] - 3, dpadLabelPositions[button][1], 0);
            } else {
               fontSprite.drawString(graphics, loadString(0, item), dpadLabelPositions[button][0], dpadLabelPositions[button][1], Graphics.HCENTER);
            }
         }
      }

      // Menu 5 shows the current betAmount at (40, 166), the centre of the four button positions.
      if (menu == 5) {
         fontSprite.drawString(graphics, String.valueOf(players[actingSeat].betAmount), 40, 166, Graphics.HCENTER);
      }

      popClip();
   }

   /**
    * Draws the two hole cards of each opponent still in play. The second card sits 15 px right of
    * the first.
    */
   private static void drawOpponentHoleCards() {
      if (headsUp) {
         PokerBot player = players[headsUpOpponentSeat];
         cardSprite.drawModule(graphics, 13, 27, 9, 0);
         drawCardFace(player.holeSuits[0], 34, 20, player.holeRanks[0], 34, 11);
         cardSprite.drawModule(graphics, 13, 43, 9, 0);
         drawCardFace(player.holeSuits[1], 49, 20, player.holeRanks[1], 49, 11);
      } else {
         int seat;
         if (humanSeat == 4) {
            seat = 0;
         } else {
            seat = humanSeat + 1;
         }

         for(int slot = 0; slot < 4; ++slot) {
            if (!players[seat].hasFolded && !players[seat].outOfGame) {
               cardSprite.drawModule(graphics, 13, holeCardX[slot], holeCardY[slot], 0);
               drawCardFace(players[seat].holeSuits[0], holeSuitX[slot], holeSuitY[slot], players[seat].holeRanks[0], holeRankX[slot], holeRankY[slot]);
               cardSprite.drawModule(graphics, 13, holeCardX[slot] + 15, holeCardY[slot], 0);
               drawCardFace(players[seat].holeSuits[1], holeSuitX[slot] + 15, holeSuitY[slot], players[seat].holeRanks[1], holeRankX[slot] + 15, holeRankY[slot]);
            }

            if (seat == 4) {
               seat = 0;
            } else {
               ++seat;
            }
         }
      }

   }

   /**
    * hands[0] is the leading hand, and hands holds five entries. Table cards found in the leader's
    * bestFiveRanks get module 13 (headsUpBoardModules in heads-up play), and the rest get module 14
    * (headsUpBoardGreyModules).
    */
   private static void highlightWinningCards(HandEntry[] hands) {
      byte leaderIndex = hands[0].ownerSeat;
      PokerBot leader = players[leaderIndex];
      int missing = 1;

      // table cards: highlighted when they belong to the leading hand
      for(int slot = 0; slot < 5; ++slot) {
         int card = 0;
         while(card < 5) {
            if (leader.bestFiveRanks[card] != boardRanks[slot] || leader.bestFiveSuits[card] != boardSuits[slot]) {
               ++card;
               continue;
            }

            if (headsUp) {
               cardSprite.drawModule(graphics, headsUpBoardModules[slot], headsUpBoardX[slot], 121, 0);
            } else {
               cardSprite.drawModule(graphics, 13, 50 + 15 * slot, 75, 0);
            }

            missing = 0;
            break;
         }

         if (missing != 0) {
            if (headsUp) {
               cardSprite.drawModule(graphics, headsUpBoardGreyModules[slot], headsUpBoardX[slot], 121, 0);
            } else {
               cardSprite.drawModule(graphics, 14, 50 + 15 * slot, 75, 0);
            }
         }

         int suitX;
         int suitY;
         int valueX;
         int valueY;
         if (headsUp) {
            suitX = headsUpSuitX[slot];
            suitY = 130;
            valueX = headsUpRankX[slot];
            valueY = 122;
         } else {
            suitX = 57 + 15 * slot;
            suitY = 87;
            valueX = 57 + 15 * slot;
            valueY = 78;
         }

         drawCardFace(boardSuits[slot], suitX, suitY, boardRanks[slot], valueX, valueY);
         // Reset the flag for the next table card, because the match loop only ever clears it.
         missing = 1;
      }

      // hole cards of every player still in the hand
      for(int index = 0; index < 5; ++index) {
         if (!players[hands[index].ownerSeat].outOfGame && !players[hands[index].ownerSeat].hasFolded) {
            PokerBot player = players[hands[index].ownerSeat];
            int boxX;
            int boxY;
            int suitX;
            int suitY;
            int valueX;
            int valueY;
            if (hands[index].ownerSeat == humanSeat) {
               boxX = 80;
               boxY = 186;
               suitX = 85;
               suitY = 197;
               valueX = 85;
               valueY = 188;
            } else if (headsUp) {
               boxX = 27;
               boxY = 9;
               suitX = 34;
               suitY = 20;
               valueX = 34;
               valueY = 11;
            } else {
               boxX = holeCardX[hands[index].ownerSeat];
               boxY = holeCardY[hands[index].ownerSeat];
               suitX = holeSuitX[hands[index].ownerSeat];
               suitY = holeSuitY[hands[index].ownerSeat];
               valueX = holeRankX[hands[index].ownerSeat];
               valueY = holeRankY[hands[index].ownerSeat];
            }

            // When pickBetterHand gives null for the leading hand and this one, each hole card is
            // marked by whether it appears in this player's bestFiveRanks. Otherwise both cards get
            // module 14, or box slots 2 and 3 for the local player.
            if (pickBetterHand(hands[0], hands[index]) == null) {
               for(int card = 0; card < 5; ++card) {
                  if (player.bestFiveRanks[card] == player.holeRanks[0] && player.bestFiveSuits[card] == player.holeSuits[0]) {
                     missing = 0;
                     break;
                  }
               }

               if (missing != 0) {
                  if (hands[index].ownerSeat == humanSeat) {
                     drawCardSlot(2, boxX, boxY);
                  } else {
                     cardSprite.drawModule(graphics, 14, boxX, boxY, 0);
                  }
               } else if (hands[index].ownerSeat == humanSeat) {
                  // With headsUp set the local player's matching first card box is not redrawn.
                  if (!headsUp) {
                     drawCardSlot(0, boxX, boxY);
                  }
               } else {
                  cardSprite.drawModule(graphics, 13, boxX, boxY, 0);
               }

               drawCardFace(player.holeSuits[0], suitX, suitY, player.holeRanks[0], valueX, valueY);
               // Reset the flag before the second hole card is checked, since that check reuses
               // it.
               missing = 1;

               for(int card = 0; card < 5; ++card) {
                  if (player.bestFiveRanks[card] == player.holeRanks[1] && player.bestFiveSuits[card] == player.holeSuits[1]) {
                     missing = 0;
                     break;
                  }
               }

               int secondBoxX;
               int secondBoxY;
               int secondSuitX;
               int secondSuitY;
               int secondValueX;
               int secondValueY;
               if (hands[index].ownerSeat == humanSeat) {
                  secondBoxX = 93;
                  secondBoxY = 186;
                  secondSuitX = 98;
                  secondSuitY = 197;
                  secondValueX = 98;
                  secondValueY = 188;
               } else if (headsUp) {
                  secondBoxX = 43;
                  secondBoxY = 9;
                  secondSuitX = 49;
                  secondSuitY = 20;
                  secondValueX = 49;
                  secondValueY = 11;
               } else {
                  secondBoxX = holeCardX[hands[index].ownerSeat] + 15;
                  secondBoxY = holeCardY[hands[index].ownerSeat];
                  secondSuitX = holeSuitX[hands[index].ownerSeat] + 15;
                  secondSuitY = holeSuitY[hands[index].ownerSeat];
                  secondValueX = holeRankX[hands[index].ownerSeat] + 15;
                  secondValueY = holeRankY[hands[index].ownerSeat];
               }

               if (missing != 0) {
                  if (hands[index].ownerSeat == humanSeat) {
                     drawCardSlot(3, secondBoxX, secondBoxY);
                  } else {
                     cardSprite.drawModule(graphics, 14, secondBoxX, secondBoxY, 0);
                  }
               } else if (hands[index].ownerSeat == humanSeat) {
                  drawCardSlot(1, secondBoxX, secondBoxY);
               } else {
                  cardSprite.drawModule(graphics, 13, secondBoxX, secondBoxY, 0);
               }

               drawCardFace(player.holeSuits[1], secondSuitX, secondSuitY, player.holeRanks[1], secondValueX, secondValueY);
               missing = 1;
               continue;
            }

            if (hands[index].ownerSeat == humanSeat) {
               drawCardSlot(2, boxX, boxY);
            } else {
               cardSprite.drawModule(graphics, 14, boxX, boxY, 0);
            }

            drawCardFace(player.holeSuits[0], suitX, suitY, player.holeRanks[0], valueX, valueY);
            missing = 1;
            int secondBoxX;
            int secondBoxY;
            int secondSuitX;
            int secondSuitY;
            int secondValueX;
            int secondValueY;
            if (hands[index].ownerSeat == humanSeat) {
               secondBoxX = 93;
               secondBoxY = 186;
               secondSuitX = 98;
               secondSuitY = 197;
               secondValueX = 98;
               secondValueY = 188;
            } else if (headsUp) {
               secondBoxX = 43;
               secondBoxY = 9;
               secondSuitX = 49;
               secondSuitY = 20;
               secondValueX = 49;
               secondValueY = 11;
            } else {
               secondBoxX = holeCardX[hands[index].ownerSeat] + 15;
               secondBoxY = holeCardY[hands[index].ownerSeat];
               secondSuitX = holeSuitX[hands[index].ownerSeat] + 15;
               secondSuitY = holeSuitY[hands[index].ownerSeat];
               secondValueX = holeRankX[hands[index].ownerSeat] + 15;
               secondValueY = holeRankY[hands[index].ownerSeat];
            }

            if (hands[index].ownerSeat == humanSeat) {
               drawCardSlot(3, secondBoxX, secondBoxY);
            } else {
               cardSprite.drawModule(graphics, 14, secondBoxX, secondBoxY, 0);
            }

            drawCardFace(player.holeSuits[1], secondSuitX, secondSuitY, player.holeRanks[1], secondValueX, secondValueY);
         }
      }

   }

    // Picks the next player to act after the given seat
    private static void updateTurnOrder(int seat)
    {
        // The turn distance is measured from the seat after humanSeat, wrapping from 4 to 0.
        // For example, with humanSeat = 2 and actingSeat = 4, next is 3 and the distance
        // is 1. When actingSeat is 0, the distance is 4 - humanSeat.
        actingSeat = nextActivePlayer(seat);
        int next;
        relativeActingSeat = actingSeat == 0 ? 4 - humanSeat
                : (next = humanSeat == 4 ? 0 : humanSeat + 1) > actingSeat ? next - actingSeat : actingSeat - next;
        if (actingSeat == humanSeat)
        {
            handHintCount = 0;
        }
    }

    // Next seat that has not busted, not folded and still has chips; stops at roundEndSeat
    private static int nextActivePlayer(int seat)
    {
        int next;
        // The search starts at the seat after the given one and wraps at seatCount - 1.
        // roundEndSeat is only tested on seats being skipped, so hitting it returns that seat even
        // if it cannot act. With roundEndSeat at -1, the loop ends only on a seat that can act.
        for (next = seat == seatCount - 1 ? 0 : seat + 1;
                players[next].outOfGame || players[next].hasFolded || players[next].getStack() == 0;
                next = next == seatCount - 1 ? 0 : next + 1)
        {
            if (next == roundEndSeat)
            {
                return next;
            }
        }
        return next;
    }

    private static void recordHumanHoleCards()
    {
        for (int i = 0; i < seatCount; i++)
        {
            if (players[i].isComputer)
            {
                PokerBot target = players[i];
                // A player is skipped only when bettingStreet is 1 and that player is both folded
                // and busted.
                if (bettingStreet != 1 || !players[i].hasFolded || !players[i].outOfGame)
                {
                    PokerBot human = players[humanSeat];
                    target.countStartingHand(human.holeRanks, human.holeSuits);
                }
            }
        }
    }

    private static void formatChips(String text, int amount)
    {
        if (amount >= 10000)
        {
            int start = text.length() - 3;
            char carry = '.';
            char[] chars = text.toCharArray();
            for (int i = start; i < text.length(); i++)
            {
                char previous = chars[i];
                chars[i] = carry;
                carry = previous;
            }
            String shifted = new String(chars);
            new StringBuffer().append(shifted).append("K").toString();
        }
    }

    private static void playChipSound()
    {
        if (!skippingTurns && !headsUp && (action == 2 || action == 5 || action == 4))
        {
            requestSound(6);
        }
    }

    // Fills avatarAnimationQueue with up to three avatar animation ids and starts the first one
    private void queueAvatarAnimations(int street, int action, PokerBot player)
    {
        int count = 0;
        actionAnimationSeen = false;
        if (street == 1)
        {
            // At most one street, one hand and one action animation are added, so three slots are
            // always enough.
            avatarAnimationQueue[0] = 13;
            count++;
        }
        // computeEquity() is called before winPercent is read for the weak (<= 17) and strong (>= 83)
        // thresholds.
        player.computeEquity();
        if (player.winPercent <= 17)
        {
            avatarAnimationQueue[count] = weakHandAnimations[Math.abs(random.nextInt()) % 5];
            count++;
        }
        else if (player.winPercent >= 83)
        {
            avatarAnimationQueue[count] = strongHandAnimations[Math.abs(random.nextInt()) % 7];
            count++;
        }
        switch (action)
        {
            case 1:
                avatarAnimationQueue[count] = 0;
                count++;
                break;
            case 2:
            case 4:
            case 5:
                avatarAnimationQueue[count] = 2;
                count++;
                break;
            case 3:
                avatarAnimationQueue[count] = 1;
                count++;
                break;
            default:
                break;
        }
        // Unused entries are set to -1. The first animation starts playing at once, and
        // avatarAnimationStep indexes the one playing.
        if (count < 3)
        {
            for (int i = count; i < 3; i++)
            {
                avatarAnimationQueue[i] = -1;
            }
        }
        animationStartPos[0] = 83;
        animationStartPos[1] = 102;
        animations[headsUpOpponentSeat].start(avatarAnimationQueue[0], animationStartPos);
        avatarAnimationStep = 0;
    }

    private static boolean findHoleCardRemark(int seat)
    {
        PokerBot player;
        if ((player = players[seat]) == null)
        {
            return false;
        }
        for (int i = 0; i < 12; i++)
        {
            // Only the two hole cards are compared, and the first matching pattern decides the
            // result. Patterns 10 and 11 (seven-deuce) count only offsuit. Matching either of them
            // suited returns false without trying later patterns.
            if (player.holeRanks[0] == remarkHoleRanks[i][0] && player.holeRanks[1] == remarkHoleRanks[i][1])
            {
                if (i != 10 && i != 11 || player.holeSuits[0] != player.holeSuits[1])
                {
                    remarkText = loadString(0, remarkStrings[i]);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private void settleRound()
    {
        recordHumanHoleCards();
        int bustCount = 0;
        int bustLinePending = 0;
        for (int i = 0; i < seatCount; i++)
        {
            if (players[i].getStack() == 0)
            {
                // Only the first chip-less opponent, and only when no bustSpeechSeat is pending and
                // the table is not heads-up, is held back to wait for the player. The loop stops
                // there, so later seats are not checked for a bust until a later pass.
                if (!players[i].saidBustLine && bustSpeechSeat == -1 && !headsUp && i != humanSeat)
                {
                    bustSpeechSeat = i;
                    bustLinePending = 1;
                    break;
                }
                players[i].outOfGame = true;
                loadString(0, 39);
                bustCount++;
            }
        }
        // bustCount == seatCount - 1 means only one player is left. The else branch handles both
        // the human being out and the human winning.
        if (bustCount != seatCount - 1 && !players[humanSeat].outOfGame)
        {
            if (!headsUp && bustCount == seatCount - 2 && gameMode != 2)
            {
                setTablePhase(11);
                setSoftKeyLabels(loadString(0, 216), loadString(0, 216));
                loadStep = 0;
            }
        }
        else
        {
            if (players[humanSeat].outOfGame)
            {
                // A busted human goes to screen 14 when gameMode is 2 and the bank (bankroll)
                // is below that level's stakeLevels entry. With gameMode not 2, screen 15 is
                // used below 500. Screen 9 is used otherwise.
                if (players[humanSeat].bankroll < stakeLevels[player.careerLevel] && gameMode == 2)
                {
                    enterScreen(14);
                }
                else if (players[humanSeat].bankroll < 500 && gameMode != 2)
                {
                    enterScreen(15);
                }
                else
                {
                    enterScreen(9);
                    setClipBounds(0, 0, 176, 206);
                    yesSelected = true;
                }
                requestSound(2);
                if (players[humanSeat].outOfGame)
                {
                    players[humanSeat].gamesLost++;
                }
                return;
            }
            // A winning human adds the remaining chips to the bank (bankroll). The method does not
            // return here, so the checks below still run.
            requestSound(4);
            players[humanSeat].gamesWon++;
            players[humanSeat].bankroll += players[humanSeat].getStack();
            player.lastWinnings = players[humanSeat].getStack();
            players[humanSeat].setStack(0);
            enterScreen(7);
            setClipBounds(0, 0, 176, 206);
        }
        if (bustLinePending != 0)
        {
            bustSpeechStartTime = System.currentTimeMillis();
            setTablePhase(15);
            return;
        }
        if (tickCount == 1 && !(afterFoldMenuOpen && players[humanSeat].hasFolded))
        {
            clearRoundState();
            for (int i = 0; i < seatCount; i++)
            {
                if (!players[i].outOfGame)
                {
                    players[i].reset();
                }
            }
            needsRepaint = true;
            setTablePhase(2);
            return;
        }
        if (afterFoldMenuOpen && players[humanSeat].hasFolded && keyState != 0)
        {
            int result;
            if ((result = pressedMenuAction(6)) >= 0)
            {
                if (result == 9)
                {
                    loadString(0, 127);
                    setTablePhase(8);
                    if (headsUp)
                    {
                        if (players[headsUpOpponentSeat].outOfGame)
                        {
                            cardRevealed[headsUpOpponentSeat] = false;
                            return;
                        }
                        // Each opponent reveals with probability 601/1000, or 301/1000 when
                        // cautious, since a roll of 0–999 passes at or below revealChances.
                        int roll = Math.abs(random.nextInt()) % 1000;
                        PokerBot opponent = players[headsUpOpponentSeat];
                        revealChances[headsUpOpponentSeat] = 600;
                        if (opponent.cautious)
                        {
                            revealChances[headsUpOpponentSeat] = 300;
                        }
                        if (roll <= revealChances[headsUpOpponentSeat])
                        {
                            cardRevealed[headsUpOpponentSeat] = true;
                            return;
                        }
                    }
                    else
                    {
                        // Seats 0 to seatCount - 2 are rolled here. The last seat is not
                        // included.
                        for (int i = 0; i < seatCount - 1; i++)
                        {
                            if (!players[i].outOfGame)
                            {
                                int roll = Math.abs(random.nextInt()) % 1000;
                                PokerBot opponent = players[i];
                                revealChances[i] = 600;
                                if (opponent.cautious)
                                {
                                    revealChances[i] = 300;
                                }
                                if (roll <= revealChances[i])
                                {
                                    cardRevealed[i] = true;
                                }
                            }
                            else
                            {
                                cardRevealed[i] = false;
                            }
                        }
                    }
                }
                else if (result == 10)
                {
                    clearRoundState();
                    for (int i = 0; i < seatCount; i++)
                    {
                        if (!players[i].outOfGame)
                        {
                            players[i].reset();
                        }
                    }
                    needsRepaint = true;
                    setTablePhase(2);
                    return;
                }
            }
        }
        else if (headsUp && players[headsUpOpponentSeat].hasFolded)
        {
            if (boardRanks[headsUpOpponentSeat] != -1)
            {
                // Bit masks of the ranks seen in each suit
                short[] suitMasks = {0, 0, 0, 0};
                for (int i = 0; i < 5; i++)
                {
                    if (boardRanks[i] != -1)
                    {
                        suitMasks[boardSuits[i]] |= 1 << boardRanks[i];
                    }
                }
                // A rank whose bit is set in all four suit masks means four of a kind, worth 100.
                // The straight and flush checks run only when this test fails.
                if ((suitMasks[0] & suitMasks[1] & suitMasks[2] & suitMasks[3]) != 0)
                {
                    revealOfferChance += 100;
                }
                else if (boardRanks[3] != -1)
                {
                    // Four cards of a straight, then the ace-low variants
                    int ranks = suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3];
                    // Each mask checks that four of five adjacent ranks are present, for every
                    // five-rank window from ranks 8–12 down to 0–4. For example, 0x1d (11101) at
                    // shift 3 matches ranks 3, 5, 6 and 7. Only the first window found adds 100.
                    for (int shift = 8; shift >= 0; shift--)
                    {
                        if ((ranks >> shift & 0x1e) == 30)
                        {
                            revealOfferChance += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x1d) == 29)
                        {
                            revealOfferChance += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x1b) == 27)
                        {
                            revealOfferChance += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x17) == 23)
                        {
                            revealOfferChance += 100;
                            break;
                        }
                        if ((ranks >> shift & 0xf) == 15)
                        {
                            revealOfferChance += 100;
                            break;
                        }
                    }
                    // These masks pair rank 12 with three of ranks 0–3, so rank 12 counts as
                    // sitting just below rank 0. This test runs even when the loop above already
                    // scored, so a hand can gain 200 here.
                    if ((ranks & 0x100e) == 4110)
                    {
                        revealOfferChance += 100;
                    }
                    else if ((ranks & 0x100d) == 4109)
                    {
                        revealOfferChance += 100;
                    }
                    else if ((ranks & 0x100b) == 4107)
                    {
                        revealOfferChance += 100;
                    }
                    else if ((ranks & 0x1007) == 4103)
                    {
                        revealOfferChance += 100;
                    }
                    // Four cards of one suit
                    int found = 0;
                    for (int suit = 0; suit < 4; suit++)
                    {
                        short suitCount = 0;
                        // Rank bits reach only bit 12, so a non-empty suit mask is always positive
                        // as a short.
                        if (suitMasks[suit] > 0)
                        {
                            for (int rank = 0; rank < 13; rank++)
                            {
                                if (((1 << rank) & suitMasks[suit]) != 0)
                                {
                                    suitCount++;
                                }
                                if (suitCount == 4)
                                {
                                    revealOfferChance += 100;
                                    found = 1;
                                    break;
                                }
                            }
                            if (found != 0)
                            {
                                break;
                            }
                        }
                    }
                }
                if (boardRanks[3] != -1)
                {
                    revealOfferChance += 20;
                }
                if (boardRanks[4] != -1)
                {
                    revealOfferChance += 20;
                }
                int roll;
                // The chance is (revealOfferChance + 1) out of 1000. Starting from zero, a four-card
                // straight with all five cards out scores 100 + 20 + 20 = 140, which gives a
                // 141/1000 chance of offering the reveal.
                if ((roll = Math.abs(random.nextInt()) % 1000) <= revealOfferChance)
                {
                    formatText(loadString(0, 140), players[headsUpOpponentSeat].label, "", "", "", "");
                    setTablePhase(8);
                    revealOfferOpen = true;
                    return;
                }
            }
            players[humanSeat].reset();
            players[headsUpOpponentSeat].reset();
            needsRepaint = true;
            setTablePhase(2);
        }
    }

    private void handleRevealAnswer()
    {
        if (revealOfferOpen)
        {
            // Keys 0x1000 or 0x10 accept the reveal and 0x2000 or 0x40 decline it. With neither
            // pressed, the method returns and waits. The accept path leaves revealOfferOpen set;
            // startNewHand clears it.
            if ((keyState & 0x1000) == 0 && (keyState & 0x10) == 0)
            {
                if ((keyState & 0x2000) == 0 && (keyState & 0x40) == 0)
                {
                    return;
                }
                players[humanSeat].reset();
                players[headsUpOpponentSeat].reset();
                needsRepaint = true;
                setTablePhase(2);
                revealOfferOpen = false;
                return;
            }
            fillEmptyCards();
            loadString(0, 127);
            players[humanSeat].reset();
            players[headsUpOpponentSeat].reset();
        }
        else
        {
            if (!headsUp || !cardRevealed[headsUpOpponentSeat])
            {
                for (int i = 0; i < 4; i++)
                {
                    if (cardRevealed[i])
                    {
                        fillEmptyCards();
                        break;
                    }
                }
            }
            else
            {
                fillEmptyCards();
            }
            // Cards are redrawn on every call until a key in mask 0x4020 ends the hand.
            if ((keyState & 0x4020) == 0)
            {
                return;
            }
            clearRoundState();
            for (int i = 0; i < seatCount; i++)
            {
                if (!players[i].outOfGame)
                {
                    players[i].reset();
                }
            }
        }
        needsRepaint = true;
        setTablePhase(2);
    }

    private static void startNewHand()
    {
        // While a blind-rise notice is shown, the hand waits: 10 calls return early, and the 11th
        // resets the timer to -1 and deals. The blinds are not recomputed on that call.
        if (blindNoticeWait >= 0)
        {
            if (blindNoticeWait < 10)
            {
                blindNoticeWait++;
                return;
            }
            blindNoticeWait = -1;
        }
        else
        {
            // Blinds grow every ten hands
            int level = player.handsThisGame / 10 + 1;
            int previousSmallBlind = smallBlindAmount;
            if (gameMode == 2)
            {
                bigBlindAmount = blindLevels[player.careerLevel][1] * level;
                smallBlindAmount = blindLevels[player.careerLevel][0] * level;
            }
            else
            {
                bigBlindAmount = 20 * level;
                smallBlindAmount = 10 * level;
            }
            currentBet = bigBlindAmount;
            // smallBlindAmount starts at 0, so the first hand always raises a notice. Only the first
            // notice is shown without the 10-call wait.
            if (previousSmallBlind < smallBlindAmount)
            {
                if (player.handsThisGame == 0)
                {
                    formatText(loadString(0, 235), String.valueOf(smallBlindAmount),
                            String.valueOf(bigBlindAmount), "", "", "");
                }
                else
                {
                    formatText(loadString(0, 234), String.valueOf(player.handsThisGame),
                            String.valueOf(smallBlindAmount),
                            String.valueOf(bigBlindAmount), "", "");
                }
                if (!firstBlindNotice)
                {
                    blindNoticeWait = 0;
                    return;
                }
                firstBlindNotice = false;
            }
        }
        // Leaving happens after the blinds are set and before any player state is reset. When play
        // resumes, the recomputed blinds equal the old ones, so no second notice appears.
        if (finishedRound && !headsUp)
        {
            deferredTablePhase = 2;
            setTablePhase(7);
            finishedRound = false;
            return;
        }
        revealOfferOpen = false;
        raisedThisRound = false;
        skippingTurns = false;
        skipAvailable = false;
        afterFoldMenuOpen = false;
        for (int i = 0; i < cardRevealed.length; i++)
        {
            cardRevealed[i] = false;
        }
        int remaining = 0;
        for (int i = 0; i < seatCount; i++)
        {
            if (!players[i].outOfGame)
            {
                players[i].hasFolded = false;
                players[i].betAmount = 0;
                players[i].betThisRound = 0;
                players[i].betThisHand = 0;
                remaining++;
            }
        }
        betStep = smallBlindAmount;
        moveDealerButton();
        // Move the blinds on to the next players still in the game
        if (remaining == 2)
        {
            smallBlindSeat = dealerSeat;
        }
        else
        {
            if (dealerSeat == seatCount - 1)
            {
                smallBlindSeat = 0;
            }
            else
            {
                smallBlindSeat = (byte) (dealerSeat + 1);
            }
            while (players[smallBlindSeat].outOfGame)
            {
                if (smallBlindSeat == seatCount - 1)
                {
                    smallBlindSeat = 0;
                    continue;
                }
                smallBlindSeat++;
            }
        }
        if (smallBlindSeat == seatCount - 1)
        {
            bigBlindSeat = 0;
        }
        else
        {
            bigBlindSeat = (byte) (smallBlindSeat + 1);
        }
        while (players[bigBlindSeat].outOfGame)
        {
            if (bigBlindSeat == seatCount - 1)
            {
                bigBlindSeat = 0;
                continue;
            }
            bigBlindSeat++;
        }
        // The first actor is searched for after the big blind and stops at the big blind if nobody
        // else can act. Resetting roundEndSeat to -1 afterwards removes that stop for later
        // searches.
        roundEndSeat = bigBlindSeat;
        updateTurnOrder(bigBlindSeat);
        roundEndSeat = -1;
        lastAction = 0;
        needsRepaint = true;
        // dealtStreet still holds the previous hand's street here. It is set back to 1 only after
        // setTablePhase(3).
        smallFontSprite.measure(loadString(0, streetNameStrings[dealtStreet - 1]));
        slidingTextX = -Sprite.textHeight;
        setTablePhase(3);
        dealtStreet = 1;
        bettingStreet = 0;
        players[humanSeat].handsPlayed++;
        players[humanSeat].handsThisGame++;
    }

    private void advanceStage()
    {
        // On the first tick, dealtStreet 1 keeps the big blind as the current bet, and later streets
        // reset it to zero.
        if (tickCount == 1)
        {
            dealStreet();
            if (dealtStreet != 1)
            {
                currentBet = 0;
            }

            slidingTextCentered = false;
        }

        // The count covers players who can still act: not busted, not folded and holding chips.
        int activeCount = seatCount;
        for (int i = 0; i < seatCount; i++)
        {
            if (players[i].outOfGame || players[i].hasFolded || players[i].getStack() == 0)
            {
                activeCount--;
            }
        }

        // While dealAnimation is still running, the street only advances on street 1 or while skippingTurns is set
        if (!dealAnimation.active || skippingTurns || dealtStreet == 1)
        {
            smallFontSprite.measure(loadString(0, streetNameStrings[dealtStreet - 1]));
            if (dealtStreet == 1 || activeCount <= 1 || skippingTurns || slidingTextX >= 176 + Sprite.textHeight)
            {
                switch (dealtStreet)
                {
                    case 1:
                        bettingStreet = 1;
                        break;
                    case 2:
                        bettingStreet = 2;
                        break;
                    case 3:
                        bettingStreet = 3;
                        break;
                    case 4:
                        bettingStreet = 4;
                        break;
                    default:
                        break;
                }

                for (int i = 0; i < 5; i++)
                {
                    seatTurnSteps[i] = 0;
                }

                if (dealtStreet != 1)
                {
                    // This fills the remaining pair tables up to step 208 in one call, then marks
                    // the filling idle with -1.
                    while (pairTableFillStep < 208)
                    {
                        fillNextPairTables();
                    }

                    pairTableFillStep = -1;
                    players[humanSeat].computeEquity();
                }
                else
                {
                    players[humanSeat].computeEstimate((short) dealtStreet);
                    players[humanSeat].winPercent = PokerBot.fixedToInt(PokerBot.fixedMultiply(players[humanSeat].estimate, 102400));
                }

                if (dealtStreet == 1)
                {
                    if (findHoleCardRemark(humanSeat))
                    {
                        smallFontSprite.measure(remarkText);
                        slidingTextX = -Sprite.textHeight;
                        setTablePhase(14);
                        slidingTextCentered = false;
                    }
                    else
                    {
                        setTablePhase(4);
                    }
                }
                else
                {
                    setTablePhase(4);
                }

                raisedThisRound = false;
                turnStepSetupPending = true;
                turnStep = 1;

                // With at most one player able to act, no betting happens. The dealtStreet moves to the
                // next street, for example bettingStreet 2 leads to dealtStreet 3 with animation 1 in
                // heads-up play or 4 otherwise. After street 4, table phase 5 starts.
                if (activeCount <= 1)
                {
                    // At most one player can still act: move straight on to the next street
                    smallFontSprite.measure(loadString(0, streetNameStrings[dealtStreet - 1]));
                    slidingTextX = -Sprite.textHeight;
                    setTablePhase(3);
                    if (headsUp)
                    {
                        animationStartPos[0] = 32;
                        animationStartPos[1] = 121;
                    }
                    else
                    {
                        animationStartPos[0] = 50;
                        animationStartPos[1] = 75;
                    }

                    if (bettingStreet == 1)
                    {
                        dealtStreet = 2;
                        if (!skippingTurns)
                        {
                            if (headsUp)
                            {
                                dealAnimation.start(0, animationStartPos);
                            }
                            else
                            {
                                dealAnimation.start(3, animationStartPos);
                            }
                        }
                    }
                    else if (bettingStreet == 2)
                    {
                        dealtStreet = 3;
                        if (!skippingTurns)
                        {
                            if (headsUp)
                            {
                                dealAnimation.start(1, animationStartPos);
                            }
                            else
                            {
                                dealAnimation.start(4, animationStartPos);
                            }
                        }
                    }
                    else if (bettingStreet == 3)
                    {
                        dealtStreet = 4;
                        if (!skippingTurns)
                        {
                            if (headsUp)
                            {
                                dealAnimation.start(2, animationStartPos);
                            }
                            else
                            {
                                dealAnimation.start(5, animationStartPos);
                            }
                        }
                    }
                    else
                    {
                        action = 0;
                        lastAction = 0;
                        roundRaiseCount = 0;
                        reachedShowdown = true;
                        setTablePhase(5);
                    }
                }
            }
        }

        // With showStreetTitle false, the street title is placed at 176 + Sprite.textHeight, the same
        // bound the street check above tests.
        if (!showStreetTitle)
        {
            smallFontSprite.measure(loadString(0, streetNameStrings[dealtStreet - 1]));
            slidingTextX = 176 + Sprite.textHeight;
            return;
        }

        if (!skippingTurns)
        {
            if (activeCount > 1)
            {
                // The street title is first placed at 88 and 85 pair-table steps are filled. The next
                // call adds 352, moving it to 440, which passes the 176 + Sprite.textHeight bound when
                // Sprite.textHeight is below 264.
                if (slidingTextCentered)
                {
                    smallFontSprite.measure(loadString(0, streetNameStrings[dealtStreet - 1]));
                    slidingTextX += 352;
                    return;
                }
                else
                {
                    slidingTextX = 88;
                    slidingTextCentered = true;
                    for (int i = 0; i < 85; i++)
                    {
                        fillNextPairTables();
                    }
                }
            }
            else
            {
                slidingTextX = 88;
            }
        }
    }

    private void updateBetting() {
        // When the human's turn comes, an offered skip (skipAvailable) or a running one
        // (skippingTurns) is ended and the soft keys are restored.
        if (actingSeat == humanSeat && (skipAvailable || skippingTurns)) {
            skipAvailable = false;
            skippingTurns = false;
            setSoftKeyLabels(loadString(0, 216), loadString(0, 214));
        }
        if (!skippingTurns) {
            // seatTurnSteps moves each seat through steps. Step 0 shows the turn intro for one tick
            // and returns. Step 1 lets a computer player think once. Step 2 and above skip both.
            if (seatTurnSteps[actingSeat] == 0) {
                turnIntroTick = true;
                seatTurnSteps[actingSeat]++;
                return;
            }
            if (seatTurnSteps[actingSeat] == 1) {
                turnIntroTick = false;
                if (players[actingSeat].isComputer && !players[actingSeat].outOfGame
                        && !players[actingSeat].hasFolded) {
                    PokerBot player;
                    (player = players[actingSeat]).computeEstimate((short) dealtStreet);
                }
                seatTurnSteps[actingSeat]++;
            }
        }
        if (actingSeat == humanSeat && keyState != 0) {
            hideHandHint();
        }
        // The hand hint runs at most twice per handHintCount reset, and the sound plays only the first
        // time. The rank text appears only from dealtStreet 2. handNameStrings is indexed by
        // handCategory - 1, so handCategory must be at least 1 there.
        if (actingSeat == humanSeat && handHintCount < 2) {
            if (dealtStreet > 1) {
                PokerBot player;
                (player = players[humanSeat]).updateCategory();
                String handName = describeHandRanks(player.handCategory, player);
                String hint = formatText("%s%s%s", loadString(0, 141), loadString(0, handNameStrings[player.handCategory - 1]),
                        handName, "", "");
                tickerText.compareTo(hint);
            }
            if (handHintCount == 0) {
                requestSound(8);
            }
            handHintCount++;
        }
        // betting round complete: clear the bets and deal the next cards
        if (actingSeat == roundEndSeat && turnStep == 1) {
            // Reached when play returns to the last aggressor in the action phase. Every per-round
            // bet and the raise counter are cleared before the next cards are dealt.
            action = 0;
            lastAction = 0;
            buttonMenu = 0;
            roundRaiseCount = 0;
            for (int i = 0; i < seatCount; i++) {
                players[i].betAmount = 0;
                players[i].betThisRound = 0;
            }
            // dealtStreet is read before it is advanced below, so it must be 1 to 4 here. A
            // dealtStreet of 2 selects text id 57.
            smallFontSprite.measure(loadString(0, streetNameStrings[dealtStreet - 1]));
            // Starting at minus the text width places the title fully left of the origin.
            slidingTextX = -Sprite.textWidth;
            setTablePhase(3);
            if (!skippingTurns) {
                if (headsUp) {
                    animationStartPos[0] = 32;
                    animationStartPos[1] = 121;
                } else {
                    animationStartPos[0] = 50;
                    animationStartPos[1] = 75;
                }
            }
            // bettingStreet 1, 2 and 3 move dealtStreet to 2, 3 and 4. They pick deal clips 0 to 2 in
            // heads-up play, or 3 to 5 otherwise. Any other street goes to the showdown instead.
            if (bettingStreet == 1) {
                dealtStreet = 2;
                if (!skippingTurns) {
                    if (headsUp) {
                        dealAnimation.start(0, animationStartPos);
                    } else {
                        dealAnimation.start(3, animationStartPos);
                    }
                }
            } else if (bettingStreet == 2) {
                dealtStreet = 3;
                if (!skippingTurns) {
                    if (headsUp) {
                        dealAnimation.start(1, animationStartPos);
                    } else {
                        dealAnimation.start(4, animationStartPos);
                    }
                }
            } else if (bettingStreet == 3) {
                dealtStreet = 4;
                if (!skippingTurns) {
                    if (headsUp) {
                        dealAnimation.start(2, animationStartPos);
                    } else {
                        dealAnimation.start(5, animationStartPos);
                    }
                }
            } else {
                reachedShowdown = true;
                tickerStopRequested = true;
                setTablePhase(5);
            }
            // updateTurnOrder runs while roundEndSeat still holds the dealer. roundEndSeat is
            // cleared to -1 only afterwards, so the first player to act in the next round claims
            // it.
            roundEndSeat = dealerSeat;
            updateTurnOrder(dealerSeat);
            roundEndSeat = -1;
            currentBet = 0;
            currentTablePhase = 3;
            return;
        }
        phase: switch (bettingStreet) {
            case 1:
                switch (turnStep) {
                    case 1:
                        if (turnStepSetupPending) {
                            // Away from the big blind, buttonMenu is 4 when every other seat
                            // has no chips or the amount to call is at least the player's chips,
                            // and 3 otherwise. For example, currentBet 20, betThisRound 10 and 10
                            // chips give 4.
                            if (actingSeat != bigBlindSeat) {
                                int brokeCount = 0;
                                for (int i = 0; i < seatCount; i++) {
                                    if (i != actingSeat && players[i].getStack() == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != seatCount - 1
                                        && currentBet - players[actingSeat].betThisRound < players[actingSeat].getStack()) {
                                    buttonMenu = 3;
                                } else {
                                    buttonMenu = 4;
                                }
                            } else if (currentBet == bigBlindAmount) {
                                buttonMenu = 2;
                            } else {
                                int brokeCount = 0;
                                for (int i = 0; i < seatCount; i++) {
                                    if (i != actingSeat && players[i].getStack() == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != seatCount - 1 && currentBet < players[actingSeat].getStack()) {
                                    buttonMenu = 3;
                                } else {
                                    buttonMenu = 4;
                                }
                            }
                            if (actingSeat == humanSeat && (buttonMenu != 2 || buttonMenu != 1)) {
                                formatText(loadString(0, 126),
                                        String.valueOf(currentBet - players[humanSeat].betThisRound), "", "", "", "");
                            }
                            turnStepSetupPending = false;
                            break phase;
                        }
                        if (tickerText.compareTo("") == 0 && actingSeat == humanSeat
                                && (buttonMenu != 2 || buttonMenu != 1)) {
                            formatText(loadString(0, 126),
                                    String.valueOf(currentBet - players[humanSeat].betThisRound), "", "", "", "");
                        }
                        if (!players[actingSeat].isComputer && !players[actingSeat].hasHoleCards) {
                            if (keyState != 0) {
                                handleGameKeys();
                                // Actions 2 and 5 need an amount and skip this block. Actions 1, 3
                                // and 4 end the human's turn at once.
                                if (action != 5 && action != 2) {
                                    if (action == 3 || action == 4 || action == 1) {
                                        // The first player to act in a round becomes
                                        // roundEndSeat, so the round can end when play comes back
                                        // to them.
                                        if (roundEndSeat == -1) {
                                            roundEndSeat = actingSeat;
                                        }
                                        players[actingSeat].actionsTaken++;
                                        updateTurnOrder(actingSeat);
                                        // The state is not changed when the next seat is the last
                                        // aggressor. The completion check at the top of the next
                                        // update then closes the round.
                                        if (actingSeat != roundEndSeat) {
                                            setTablePhase(4);
                                        }
                                        turnStepSetupPending = true;
                                        needsRepaint = true;
                                    }
                                    if (action != 3 && action != 4) {
                                        if (action == 1) {
                                            int remaining = 0;
                                            for (int i = 0; i < seatCount; i++) {
                                                if (!players[i].outOfGame && !players[i].hasFolded) {
                                                    remaining++;
                                                }
                                            }
                                            // When only one seat is still in, the hand ends at
                                            // once and goes to the result state.
                                            if (remaining == 1) {
                                                if (players[humanSeat].hasFolded) {}
                                                blinkToggle = false;
                                                action = 0;
                                                tickerStopRequested = true;
                                                setTablePhase(5);
                                                return;
                                            }
                                            lastAction = action;
                                            action = 0;
                                            turnStep = 1;
                                            loadString(0, 35);
                                            players[humanSeat].foldCount++;
                                            players[humanSeat].foldsByStreet[dealtStreet]++;
                                            break phase;
                                        }
                                        break;
                                    }
                                    if (action == 3) {
                                        loadString(0, 34);
                                    } else {
                                        loadString(0, 36);
                                    }
                                    if (action == 3) {
                                        players[humanSeat].checkCount++;
                                    } else {
                                        players[humanSeat].callCount++;
                                    }
                                    lastAction = action;
                                    action = 0;
                                    turnStep = 1;
                                    break phase;
                                }
                                if (action == 2) {
                                    // the bet unit doubles in the later rounds
                                    if (bettingStreet != 1 && bettingStreet != 2) {
                                        // With bigBlindAmount 10, streets 3 and 4 bet 20 while streets 1
                                        // and 2 bet 10.
                                        players[actingSeat].betAmount = bigBlindAmount << 1;
                                    } else {
                                        players[actingSeat].betAmount = bigBlindAmount;
                                    }
                                    minimumBetAmount = players[actingSeat].betAmount;
                                    loadString(0, 37);
                                } else {
                                    // In the first round the pending raise is the target minus
                                    // what the player already put in. With currentBet 20,
                                    // raiseSize 20 and betThisRound 10, the player adds 30.
                                    players[actingSeat].betAmount = currentBet + raiseSize
                                            - players[actingSeat].betThisRound;
                                    minimumBetAmount = players[actingSeat].betAmount;
                                    loadString(0, 38);
                                }
                                // The pending amount never exceeds the player's chips, and
                                // minimumBetAmount follows the capped value.
                                if (players[actingSeat].betAmount > players[actingSeat].getStack()) {
                                    players[actingSeat].betAmount = players[actingSeat].getStack();
                                    minimumBetAmount = players[actingSeat].betAmount;
                                }
                                // A bet or raise needs an amount, so the turn moves to turnStep 2
                                // instead of ending.
                                turnStep = 2;
                                loadString(0, 133);
                                turnStepSetupPending = true;
                                needsRepaint = true;
                                break phase;
                            }
                            break;
                        }
                        if (players[actingSeat].isComputer) {
                            evaluateAction(1);
                        }
                        if (action != 5 && action != 2) {
                            if (action != 3 && action != 4) {
                                if (action == 1) {
                                    if (!skippingTurns && headsUp) {
                                        queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                                    }
                                    playChipSound();
                                    setTablePhase(6);
                                    break phase;
                                }
                                break;
                            }
                            if (action == 3) {
                                if (!skippingTurns && headsUp) {
                                    queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                                }
                            } else if (!skippingTurns && headsUp) {
                                queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                            }
                            playChipSound();
                            setTablePhase(6);
                            break phase;
                        }
                        turnStep = 2;
                        turnStepSetupPending = true;
                        break phase;
                    case 2:
                        if (turnStepSetupPending) {
                            buttonMenu = 5;
                            if (!players[actingSeat].isComputer && !players[actingSeat].hasHoleCards) {
                                setSoftKeyLabels(loadString(0, allInConfirmed ? 216 : 213), loadString(0, 214));
                            }
                            turnStepSetupPending = false;
                            break phase;
                        }
                        if (!players[actingSeat].isComputer && !players[actingSeat].hasHoleCards) {
                            if (amountRejected) {
                                // The chosen amount is applied only 200 ms after amountRejectedTime.
                                // Until then every tick leaves the bet untouched.
                                if (System.currentTimeMillis() - amountRejectedTime >= 200L) {
                                    players[actingSeat].betAmount = currentBet + raiseSize
                                            - players[actingSeat].betThisRound;
                                    if (players[actingSeat].betAmount > players[actingSeat].getStack()) {
                                        players[actingSeat].betAmount = players[actingSeat].getStack();
                                    }
                                    amountRejected = false;
                                    break phase;
                                }
                                break;
                            }
                            if (tickerText.compareTo("") == 0) {
                                loadString(0, 133);
                            }
                            // With no key held and allInConfirmed off, betStep goes back to smallBlindAmount
                            // and the turn waits.
                            if (heldKeys == 0 && !allInConfirmed) {
                                betStep = smallBlindAmount;
                                break;
                            }
                            adjustBetAmount();
                            break phase;
                        }
                        if (players[actingSeat].betAmount != currentBet) {
                            if (!skippingTurns && headsUp) {
                                queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                            }
                            playChipSound();
                            setTablePhase(6);
                            break phase;
                        }
                        if (!skippingTurns && headsUp) {
                            queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                        }
                        playChipSound();
                        setTablePhase(6);
                        break phase;
                    default:
                        break;
                }
                return;
            case 2:
            case 3:
            case 4:
                switch (turnStep) {
                    case 1:
                        if (turnStepSetupPending) {
                            // After the first round, option set 1 means nobody has bet yet.
                            // Otherwise the same 3/4 rule as the first round applies.
                            if (currentBet == 0) {
                                buttonMenu = 1;
                            } else {
                                int brokeCount = 0;
                                for (int i = 0; i < seatCount; i++) {
                                    if (i != actingSeat && players[i].getStack() == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != seatCount - 1
                                        && currentBet - players[actingSeat].betThisRound < players[actingSeat].getStack()) {
                                    buttonMenu = 3;
                                } else {
                                    buttonMenu = 4;
                                }
                            }
                            if (actingSeat == humanSeat && buttonMenu != 1) {
                                formatText(loadString(0, 126),
                                        String.valueOf(currentBet - players[humanSeat].betThisRound), "", "", "", "");
                            }
                            turnStepSetupPending = false;
                            break phase;
                        }
                        if (tickerText.compareTo("") == 0 && actingSeat == humanSeat && buttonMenu != 1
                                && showCallHint) {
                            formatText(loadString(0, 126),
                                    String.valueOf(currentBet - players[humanSeat].betThisRound), "", "", "", "");
                        }
                        if (!players[actingSeat].isComputer && !players[actingSeat].hasHoleCards) {
                            if (keyState != 0) {
                                handleGameKeys();
                                if (action != 5 && action != 2) {
                                    if (action != 3 && action != 4 && action != 1) {
                                        break;
                                    }
                                    if (roundEndSeat == -1) {
                                        roundEndSeat = actingSeat;
                                    }
                                    players[actingSeat].actionsTaken++;
                                    updateTurnOrder(actingSeat);
                                    if (actingSeat != roundEndSeat) {
                                        setTablePhase(4);
                                    }
                                    turnStepSetupPending = true;
                                    needsRepaint = true;
                                    if (action == 3) {
                                        loadString(0, 34);
                                    } else {
                                        loadString(0, 36);
                                    }
                                    if (action == 4) {
                                        players[humanSeat].callCount++;
                                    } else if (action == 3) {
                                        players[humanSeat].checkCount++;
                                    } else {
                                        players[humanSeat].foldCount++;
                                        players[humanSeat].foldsByStreet[dealtStreet]++;
                                    }
                                    if (action == 1) {
                                        int remaining = 0;
                                        for (int i = 0; i < seatCount; i++) {
                                            if (!players[i].outOfGame && !players[i].hasFolded) {
                                                remaining++;
                                            }
                                        }
                                        if (remaining == 1) {
                                            if (players[humanSeat].hasFolded) {}
                                            blinkToggle = false;
                                            tickerStopRequested = true;
                                            action = 0;
                                            setTablePhase(5);
                                            return;
                                        }
                                        loadString(0, 35);
                                    }
                                    lastAction = action;
                                    action = 0;
                                    turnStep = 1;
                                    break phase;
                                }
                                if (action == 2) {
                                    // the bet unit doubles in the later rounds
                                    if (bettingStreet != 1 && bettingStreet != 2) {
                                        players[actingSeat].betAmount = bigBlindAmount << 1;
                                    } else {
                                        players[actingSeat].betAmount = bigBlindAmount;
                                    }
                                    minimumBetAmount = players[actingSeat].betAmount;
                                    loadString(0, 37);
                                } else {
                                    // Later rounds take currentBet plus raiseSize as the pending
                                    // amount, so 20 and 20 give 40.
                                    players[actingSeat].betAmount = currentBet + raiseSize;
                                    minimumBetAmount = players[actingSeat].betAmount;
                                    loadString(0, 38);
                                }
                                if (players[actingSeat].betAmount > players[actingSeat].getStack()) {
                                    players[actingSeat].betAmount = players[actingSeat].getStack();
                                    minimumBetAmount = players[actingSeat].betAmount;
                                }
                                needsRepaint = true;
                                turnStep = 2;
                                loadString(0, 133);
                                turnStepSetupPending = true;
                                break phase;
                            }
                            break;
                        }
                        if (players[actingSeat].isComputer) {
                            evaluateAction(bettingStreet);
                        }
                        if (action != 5 && action != 2) {
                            if (action != 3 && action != 4) {
                                if (action == 1) {
                                    if (!skippingTurns && headsUp) {
                                        queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                                    }
                                    playChipSound();
                                    setTablePhase(6);
                                    break phase;
                                }
                                break;
                            }
                            if (!skippingTurns) {
                                if (action == 3) {
                                    if (headsUp) {
                                        queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                                    }
                                } else if (headsUp) {
                                    queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                                }
                            }
                            playChipSound();
                            setTablePhase(6);
                            break phase;
                        }
                        turnStep = 2;
                        turnStepSetupPending = true;
                        break phase;
                    case 2:
                        if (turnStepSetupPending) {
                            buttonMenu = 5;
                            if (!players[actingSeat].isComputer && !players[actingSeat].hasHoleCards) {
                                setSoftKeyLabels(loadString(0, allInConfirmed ? 216 : 213), loadString(0, 214));
                            }
                            turnStepSetupPending = false;
                            break phase;
                        }
                        if (!players[actingSeat].isComputer && !players[actingSeat].hasHoleCards) {
                            if (amountRejected) {
                                // betAmount stays 0 for a street outside 1 to 4. Only streets 2 to 4
                                // reach this point.
                                int betAmount = 0;
                                if (action == 2) {
                                    if (bettingStreet != 1 && bettingStreet != 2) {
                                        if (bettingStreet == 4 || bettingStreet == 3) {
                                            betAmount = bigBlindAmount << 1;
                                        }
                                    } else {
                                        betAmount = bigBlindAmount;
                                    }
                                } else {
                                    betAmount = currentBet + raiseSize;
                                }
                                if (System.currentTimeMillis() - amountRejectedTime >= 200L) {
                                    players[actingSeat].betAmount = betAmount;
                                    if (players[actingSeat].betAmount > players[actingSeat].getStack()) {
                                        players[actingSeat].betAmount = players[actingSeat].getStack();
                                    }
                                    amountRejected = false;
                                    break phase;
                                }
                                break;
                            }
                            if (tickerText.compareTo("") == 0) {
                                loadString(0, 133);
                            }
                            // With no key held and allInConfirmed off, betStep goes back to smallBlindAmount
                            // and the turn waits.
                            if (heldKeys == 0 && !allInConfirmed) {
                                betStep = smallBlindAmount;
                                break;
                            }
                            adjustBetAmount();
                            break phase;
                        }
                        if (players[actingSeat].betAmount != currentBet) {
                            if (!skippingTurns && headsUp) {
                                queueAvatarAnimations(bettingStreet, action, players[actingSeat]);
                            }
                            playChipSound();
                            setTablePhase(6);
                            break phase;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                // bettingStreet must be 1 to 4; anything else reports error 11.
                showError(11);
                break;
        }
    }

    private void updateHandResult() {
        skippingTurns = false;
        if (skipAvailable) {
            skipAvailable = false;
            setSoftKeyLabels(loadString(0, 216), loadString(0, 214));
        }
        lastDealtStreet = -1;
        // All evaluation and the choice of result text happen only when tickCount is 1. Other
        // ticks only animate and wait for input.
        if (tickCount == 1) {
            afterFoldMenuOpen = false;
            int outCount = 0;
            int lastActive = -1;
            for (int i = 0; i < seatCount; i++) {
                if (!players[i].outOfGame && !players[i].hasFolded) {
                    players[i].updateCategory();
                    lastActive = i;
                } else {
                    // handCategory -1 marks seats that folded or are eliminated before rankHands
                    // runs.
                    players[i].handCategory = -1;
                    outCount++;
                }
            }
            rankHands();
            distributePot();
            if (splitPot) {
                handResultText = loadString(0, 200);
            } else if (winnerSeat == humanSeat) {
                Math.abs(random.nextInt());
                int gain;
                // The human's gain is pot minus their own total bet, so pot 300 with betThisHand 100
                // gives 200. A gain at or below winGainThresholds[0] starts the message sequence at
                // its last entry. A gain above winGainThresholds[1] also blinks.
                if ((gain = potAmount - players[humanSeat].betThisHand) <= winGainThresholds[0]) {
                    handResultText = loadString(0, winBannerStrings[4]);
                    winBannerStep = 4;
                    blinkWinText = false;
                } else if (gain <= winGainThresholds[1]) {
                    handResultText = loadString(0, winBannerStrings[0]);
                    winBannerStep = 0;
                    blinkWinText = false;
                } else {
                    handResultText = loadString(0, winBannerStrings[0]);
                    winBannerStep = 0;
                    blinkWinText = true;
                }
                if (seatWinnings[winnerSeat] != 0) {
                    winAmountText = "$" + seatWinnings[winnerSeat];
                }
                slidingTextX = 88;
                requestSound(3);
            } else {
                if (seatWinnings[winnerSeat] != 0) {
                    handResultText = players[winnerSeat].label + " " + loadString(0, 56) +
                            "\n" + "$" + seatWinnings[winnerSeat];
                }
                slidingTextX = -Sprite.textWidth;
                requestSound(1);
            }
            resultTickerText = tickerText;
            // everyone else folded: the last player left takes the pot
            if (outCount == seatCount - 1) {
                String line;
                if (winnerSeat != humanSeat) {
                    line = " ";
                } else {
                    line = formatText(loadString(0, 131), players[lastActive].label, "", "", "", "");
                }
                resultTickerText = line;
                splitPot = false;
                winnerSeat = (byte) lastActive;
            }
            smallFontSprite.measure(handResultText);
        }
        // While the human wins outright, winBannerStep walks winBannerStrings one entry per tick up
        // to 5, which drawHandResult needs before it shows the amount. Otherwise the text moves
        // right 5 per tick and is then pinned at 88.
        if (winnerSeat == humanSeat && !splitPot) {
            if (winBannerStep < 5) {
                handResultText = loadString(0, winBannerStrings[winBannerStep]);
                winBannerStep++;
            }
        } else if (slidingTextX >= 88) {
            slidingTextX = 88;
        } else if (slidingTextX < 88) {
            slidingTextX += 5;
        }
        if (tickerText.compareTo("") == 0) {
            if (finishedRound) {
                finishedRound = false;
            } else {
                new StringBuffer().append(loadString(0, 127)).append("                      ").append(resultTickerText).toString();
                Object ticker = null;
                finishedRound = true;
            }
        }
        int proceed = 0;
        // && binds tighter than ||. A key press counts only when bit 0x8000 is clear, and 2000 ms
        // without input since handResultStartTime advances the result anyway.
        if (keyState != 0 && (keyState & 0x8000) == 0 || System.currentTimeMillis() - handResultStartTime > 2000L) {
            proceed = 1;
            keyState = 0;
        }
        if (proceed != 0) {
            // Human statistics are counted once, on the tick the result is dismissed.
            // reachedShowdown is cleared here only when the human won.
            if (reachedShowdown && !players[humanSeat].hasFolded) {
                players[humanSeat].showdownCount++;
            }
            if (winnerSeat == humanSeat) {
                players[humanSeat].handsWon++;
                if (reachedShowdown) {
                    players[humanSeat].showdownWinCount++;
                    reachedShowdown = false;
                }
            }
            if (!players[humanSeat].hasFolded) {
                players[humanSeat].foldsByStreet[0]++;
            }
            setTablePhase(10);
            requestSound(7);
            tickCount = 0;
            tickerStopRequested = true;
            clearResultText();
            // Progress is saved only in gameMode 2.
            if (gameMode == 2) {
                saveCareerRecord();
            }
        }
    }

    private static void drawHandResult() {
        // Hands are sorted only when more than one seat is still in and pendingTablePhase is 5. They are
        // revealed only if the human folded.
        if (tickCount == 1) {
            int activeCount = 0;
            for (int i = 0; i < seatCount; i++) {
                if (!players[i].hasFolded && !players[i].outOfGame) {
                    activeCount++;
                }
            }
            if (activeCount != 1 && pendingTablePhase == 5) {
                highlightWinningCards(rankedHands);
                if (players[humanSeat].hasFolded) {
                    drawOpponentHoleCards();
                }
            }
        }
        int top;
        // The result area starts at 28 in heads-up play and at 10 otherwise. Text is drawn at
        // 88, half of the 176-wide panel.
        if (headsUp) {
            top = 28;
        } else {
            top = 10;
        }
        // pushClip and popClip are nested. The inner pair wraps the amount panel and the outer
        // pair wraps the whole result area, so they must stay balanced.
        pushClip();
        smallFontSprite.measure(handResultText);
        setClipBounds(0, top - 2, 176, Sprite.textHeight + 5);
        if (headsUp) {
            drawResultBackground();
        }
        // resultBlinkPalette flips on every draw, so a blinking result alternates its highlight each
        // frame, while 0 keeps it steady.
        resultBlinkPalette = resultBlinkPalette == 0 ? 1 : 0;
        smallFontSprite.setPalette(blinkWinText ? resultBlinkPalette : 0);
        if (handResultText != null) {
            smallFontSprite.drawMultiline(graphics, handResultText, 88, top + 1, Graphics.HCENTER);
        }
        // The amount panel appears only after winBannerStep reaches 5, one text line below the
        // result.
        if (winnerSeat == humanSeat && winBannerStep >= 5) {
            smallFontSprite.setPalette(resultBlinkPalette);
            top++;
            pushClip();
            setClipBounds(0, top + Sprite.textHeight, 176, Sprite.textHeight + 3);
            smallFontSprite.drawString(graphics, winAmountText, 88, top + Sprite.textHeight + 1, Graphics.HCENTER);
            popClip();
        }
        popClip();
    }

    private void updateActionAnimation(int playerIndex) {
        System.currentTimeMillis();
        boolean waiting = true;
        // In heads-up play the frame counter is pinned at messageRowFrame before it advances.
        // Otherwise it runs from 0 to 20, and wrapping back to 0 ends the wait, which
        // takes 21 ticks.
        if (headsUp && actionDisplayTicks > messageRowFrame) {
            actionDisplayTicks = messageRowFrame;
        }
        if (actionDisplayTicks == 20) {
            actionDisplayTicks = 0;
            waiting = false;
        } else {
            actionDisplayTicks++;
        }
        // skippingTurns overrides both timing sources, so a skipped action resolves on this tick.
        boolean stillRunning = headsUp ? animations[headsUpOpponentSeat].active : waiting;
        if (skippingTurns) {
            stillRunning = false;
        }
        if (!stillRunning) {
            avatarAnimationStep++;
            // avatarAnimationStep walks avatarAnimationQueue. A -1 entry or the third step ends the sequence.
            // Otherwise the next clip starts at 83,102 and the action is not applied yet.
            if (headsUp && avatarAnimationStep < 3 && avatarAnimationQueue[avatarAnimationStep] != -1) {
                animationStartPos[0] = 83;
                animationStartPos[1] = 102;
                animations[headsUpOpponentSeat].start(avatarAnimationQueue[avatarAnimationStep], animationStartPos);
                return;
            }
            // In heads-up play the move is applied only when the clip sequence has stopped and the
            // frame counter has wrapped at 20. Otherwise the counter alone decides.
            if (!headsUp || !waiting) {
                if (action != 5 && action != 2 && action != 4) {
                    if (action == 3) {
                        loadString(0, 34);
                    } else if (action == 1) {
                        loadString(0, 35);
                    }
                } else {
                    int newBet = 0;
                    int previousBet = currentBet;
                    if (action == 4) {
                        // A call first asks the player for the difference between currentBet and
                        // their betThisRound. With currentBet 40 and betThisRound 10 the caller is asked
                        // for 30. collectBet then gives the amount added to the pot.
                        players[playerIndex].capBet(currentBet - players[actingSeat].betThisRound);
                        newBet = currentBet;
                    }
                    int committed = players[playerIndex].collectBet();
                    // For a bet or raise, the new table bet is the bettor's betThisRound read after
                    // collectBet. A call leaves currentBet where it was.
                    if (action == 2 || action == 5) {
                        newBet = players[playerIndex].betThisRound;
                    }
                    potAmount += committed;
                    currentBet = newBet;
                    if (action == 2) {
                        loadString(0, 37);
                    } else if (action == 5) {
                        loadString(0, 38);
                        raisedThisRound = true;
                    } else {
                        loadString(0, 36);
                    }
                    if (action == 5 || action == 2) {
                        // raiseSize becomes the size of this increase, and the next raise adds
                        // it on top of currentBet. For example, currentBet going from 20 to 40
                        // sets raiseSize to 20, so the next raise targets 60.
                        raiseSize = currentBet - previousBet;
                    }
                }
                // Nothing advances when the acting seat is already roundEndSeat.
                if (actingSeat != roundEndSeat) {
                    // roundEndSeat moves to any bet or raise, or to any action when nobody holds
                    // it yet.
                    if (roundEndSeat == -1 || action == 2 || action == 5) {
                        roundEndSeat = actingSeat;
                    }
                    // A fold marks the seat folded before the turn moves on, so the count below
                    // already excludes it.
                    if (action == 1) {
                        players[actingSeat].hasFolded = true;
                    }
                    updateTurnOrder(actingSeat);
                    if (action != 3 && action != 4 && action != 5 && action != 2) {
                        if (action == 1) {
                            int remaining = 0;
                            for (int i = 0; i < seatCount; i++) {
                                if (!players[i].outOfGame && !players[i].hasFolded) {
                                    remaining++;
                                }
                            }
                            if (remaining == 1) {
                                if (players[humanSeat].hasFolded) {}
                                blinkToggle = false;
                                setTablePhase(5);
                            } else {
                                setTablePhase(4);
                            }
                        }
                    } else {
                        setTablePhase(4);
                    }
                    lastAction = action;
                    action = 0;
                    buttonMenu = 0;
                    turnStep = 1;
                    turnStepSetupPending = true;
                    needsRepaint = true;
                }
            }
        }
    }

    /**
     * Only deferredTablePhase 4 and 5 reset the turn and clear canceled. State 2 only switches
     * state and forces a redraw, and other values do nothing.
     */
    private static void applyPendingState() {
        switch (deferredTablePhase) {
            case 2:
                needsRepaint = true;
                setTablePhase(deferredTablePhase);
                break;
            case 4:
            case 5:
                setTablePhase(deferredTablePhase);
                lastAction = action;
                action = 0;
                buttonMenu = 0;
                turnStep = 1;
                turnStepSetupPending = true;
                needsRepaint = true;
                canceled = false;
                return;
            default:
                break;
        }
    }

    /**
     * Each call cuts every nonzero count by half, with a minimum step of 1, and takes the same
     * step off payoutRemaining. Example: 9 becomes 5, then 3, 2, 1 and 0. When every count is empty or
     * keyState is nonzero, all counts and payoutRemaining are zeroed and table phase 1 is set.
     */
    private static void animatePayout() {
        int emptyCount = 0;
        // The loop runs to seatCount over a five-slot array, so seatCount must not exceed 5.
        for (int i = 0; i < seatCount; ++i) {
            if (seatWinnings[i] != 0) {
                int step = seatWinnings[i] / 2;
                if (step < 1) {
                    step = 1;
                }
                seatWinnings[i] = seatWinnings[i] - step;
                // Only a count that started negative can drop below zero here. It is clamped to 0
                // and payoutRemaining is left unchanged.
                if (seatWinnings[i] < 0) {
                    seatWinnings[i] = 0;
                } else {
                    payoutRemaining -= step;
                }
            }
            if (seatWinnings[i] <= 0) {
                ++emptyCount;
            }
        }
        if (emptyCount == seatCount || keyState != 0) {
            for (int i = 0; i < seatCount; ++i) {
                GameCanvas.seatWinnings[i] = 0;
            }
            GameCanvas.payoutRemaining = 0;
            GameCanvas.setTablePhase(1);
        }
    }

    /**
     * Runs one loading step per call, and loadStep advances after each step. Resource bytes are
     * read only in steps 3, 6 and 9, all between loadResource in step 3 and unloadResource in step
     * 10. While tickCount is 1, loadStep is reset to 0 and nothing runs.
     */
    private void runLoadStep() {
        if (tickCount == 1) {
            loadStep = 0;
            return;
        }
        switch (loadStep) {
            case 0: {
                GameCanvas.setSoftKeyLabels(GameCanvas.loadString(0, 216), GameCanvas.loadString(0, 216));
                lastDealtStreet = -1;
                // headsUpOpponentSeat stays -1 when every player is out of the game. Steps 1, 5, 6 and 7
                // index arrays with it, so at least one player still in is required.
                headsUpOpponentSeat = -1;
                // pick the first seat still in the game
                for (int i = 0; i < seatCount; ++i) {
                    if (GameCanvas.players[i].outOfGame) continue;
                    headsUpOpponentSeat = i;
                    break;
                }
                ++loadStep;
                return;
            }
            case 1: {
                // The old avatar and the shared sprites are released before steps 3 to 9 build the
                // new ones.
                avatarSprites[headsUpOpponentSeat] = null;
                animations[headsUpOpponentSeat] = null;
                tableMarksSprite = null;
                break;
            }
            case 2: {
                for (int i = 0; i < 5; ++i) {
                    seatFigureSprites[i] = null;
                }
                menuBackdropSprite = null;
                splashImage = null;
                roomSprite = null;
                tableSprite = null;
                headsUpBackdropSprite = null;
                break;
            }
            case 3: {
                GameCanvas.loadResource("/3");
                headsUpBackdropSprite = new Sprite();
                headsUpBackdropSprite.load(GameCanvas.getResourceBytes(1), 0);
                break;
            }
            case 5: {
                avatarSprites[headsUpOpponentSeat] = new Sprite();
                break;
            }
            case 6: {
                avatarSprites[headsUpOpponentSeat].load(GameCanvas.getResourceBytes(characterAvatarResources[GameCanvas.players[headsUpOpponentSeat].characterId]), 0);
                break;
            }
            case 7: {
                animations[headsUpOpponentSeat] = new AnimationPlayer(avatarSprites[headsUpOpponentSeat]);
                break;
            }
            case 8: {
                dealSprite = new Sprite();
                break;
            }
            case 9: {
                dealSprite.load(GameCanvas.getResourceBytes(0), 0);
                break;
            }
            case 4: {
                break;
            }
            case 10: {
                GameCanvas.unloadResource();
                GameCanvas.setSoftKeyLabels(GameCanvas.loadString(0, 216), GameCanvas.loadString(0, 214));
                break;
            }
            // Any step past 10 ends loading: headsUp is turned on and table phase 1 is set.
            default: {
                headsUp = true;
                GameCanvas.setTablePhase(1);
                break;
            }
        }
        ++loadStep;
    }

    /**
     * Advances slidingTextX by 5 per call. Until slidingTextCentered is set it stops at 88, calls
     * setFrameDelay(5) and sets slidingTextCentered; after that it keeps stepping until 176, then
     * sets table phase 4 and clears slidingTextCentered. From 88 it takes 18 steps to reach 178,
     * and the call after that ends the slide.
     */
    private static void slideRemark() {
        if (slidingTextCentered) {
            if (slidingTextX >= 176) {
                GameCanvas.setTablePhase(4);
                slidingTextCentered = false;
            } else {
                slidingTextX += 5;
            }
            return;
        }
        if (slidingTextX >= 88) {
            slidingTextX = 88;
            GameCanvas.setFrameDelay(5);
            slidingTextCentered = true;
        } else if (slidingTextX < 88) {
            slidingTextX += 5;
        }
    }

    /**
     * Every 2500 ms the player at bustSpeechSeat has said its line and the speech passes to the next player
     * after it who is out of the game and has not said its line yet, skipping humanSeat. Only
     * higher indices up to 4 are scanned, so players needs at least five entries. When none is left, bustSpeechSeat becomes -1,
     * table phase 1 is set, and in gameMode 2 saveCareerRecord runs.
     */
    private static void advanceBustSpeeches() {
        if (System.currentTimeMillis() - bustSpeechStartTime >= 2500L) {
            GameCanvas.players[bustSpeechSeat].saidBustLine = true;
            careerTableSaved = true;
            for (int i = bustSpeechSeat + 1; i < 5; ++i) {
                if (!GameCanvas.players[i].outOfGame || GameCanvas.players[i].saidBustLine || i == humanSeat) continue;
                bustSpeechSeat = i;
                bustSpeechStartTime = System.currentTimeMillis();
                needsRepaint = true;
                return;
            }
            bustSpeechSeat = -1;
            bustSpeechStartTime = 0L;
            GameCanvas.setTablePhase(1);
            if (gameMode == 2) {
                GameCanvas.saveCareerRecord();
            }
        }
    }

    private static void evaluateAction(int streetNumber) {
        PokerBot player = players[actingSeat];
        int potSize = potAmount;
        int maxStack = largestStack();
        // roundRaiseCount grows each time the previous action was 5, before it is passed to
        // chooseAction.
        if (lastAction == 5) {
            ++roundRaiseCount;
        }
        if (streetNumber == 1) {
            // smallBlindSeat's amount is currentBet minus smallBlindAmount, bigBlindSeat's is currentBet minus
            // bigBlindAmount, and everyone else's is the full currentBet. raiseSize is then added
            // for all. Example: currentBet 20, bigBlindAmount 10 and raiseSize 0 give bigBlindSeat 10.
            int amount = actingSeat == smallBlindSeat ? currentBet - smallBlindAmount : (actingSeat == bigBlindSeat ? currentBet - bigBlindAmount : currentBet);
            amount += raiseSize;
            boolean checkAllowed = buttonMenu == 2;
            boolean raiseBlocked = buttonMenu == 4;
            boolean isDealer = actingSeat == dealerSeat;
            boolean isSmallBlind = actingSeat == smallBlindSeat;
            action = player.chooseAction(potSize, maxStack, amount, checkAllowed, raiseBlocked, (short) bettingStreet, isDealer, roundRaiseCount, isSmallBlind);
            return;
        }
        int amount = currentBet;
        // With currentBet 0, the amount falls back to bigBlindAmount in bettingStreet 2 and to
        // twice that otherwise. Example: bigBlindAmount 10 in bettingStreet 1 gives 20.
        if (amount == 0) {
            amount = bettingStreet == 2 ? bigBlindAmount : bigBlindAmount * 2;
        }
        if (buttonMenu == 3) {
            amount += raiseSize;
        }
        boolean checkAllowed = buttonMenu == 2 || buttonMenu == 1;
        boolean raiseBlocked = buttonMenu == 4;
        boolean isDealer = actingSeat == dealerSeat;
        action = player.chooseAction(potSize, maxStack, amount, checkAllowed, raiseBlocked, (short) bettingStreet, isDealer, roundRaiseCount, false);
    }

    /**
     * Draws a 6 by 5 pixel triangle with a one-pixel edge column. The edge is on the left when
     * direction is 1 and on the right otherwise. The clip is pushed and popped around the drawing,
     * so nothing lands outside that box.
     */
    private static void drawBubbleTail(int x, int y, int direction, int fillColor, int edgeColor) {
        GameCanvas.pushClip();
        GameCanvas.setClipBounds(x, y, 6, 5);
        if (direction == 1) {
            GameCanvas.fillRectColor(x + 1, y, 4, 1, fillColor);
            GameCanvas.fillRectColor(x + 1, y + 1, 3, 1, fillColor);
            GameCanvas.fillRectColor(x + 1, y + 2, 2, 1, fillColor);
            // The current color is saved and restored, so the caller's color survives the direct
            // Graphics calls.
            int color = GameCanvas.graphics.getColor();
            GameCanvas.graphics.setColor(fillColor);
            GameCanvas.graphics.fillRect(x + 1, y + 3, 1, 1);
            GameCanvas.graphics.setColor(edgeColor);
            GameCanvas.graphics.drawLine(x + 5, y, x + 1, y + 4);
            GameCanvas.graphics.drawLine(x + 1, y + 4, x + 1, y + 4);
            GameCanvas.graphics.setColor(color);
            GameCanvas.fillRectColor(x, y, 1, 5, edgeColor);
        } else {
            GameCanvas.fillRectColor(x + 1, y, 4, 1, fillColor);
            GameCanvas.fillRectColor(x + 2, y + 1, 3, 1, fillColor);
            GameCanvas.fillRectColor(x + 3, y + 2, 2, 1, fillColor);
            int color = GameCanvas.graphics.getColor();
            GameCanvas.graphics.setColor(fillColor);
            GameCanvas.graphics.fillRect(x + 4, y + 3, 1, 1);
            GameCanvas.graphics.setColor(edgeColor);
            GameCanvas.graphics.drawLine(x, y, x + 4, y + 4);
            GameCanvas.graphics.drawLine(x + 4, y + 4, x + 4, y + 4);
            GameCanvas.graphics.setColor(color);
            GameCanvas.fillRectColor(x + 5, y, 1, 5, edgeColor);
        }
        GameCanvas.popClip();
    }

    /**
     * Drops every image and sprite reference, and with clearSeats also calls removePlayer for all
     * five slots. System.gc runs only after the references are cleared, so the dropped objects can
     * be reclaimed.
     */
    private static void releaseResources(boolean clearSeats) {
        GameCanvas.roomSprite = null;
        GameCanvas.tableSprite = null;
        GameCanvas.menuBackdropSprite = null;
        splashImage = null;
        GameCanvas.headsUpBackdropSprite = null;
        for (int i = 0; i < 5; ++i) {
            seatFigureSprites[i] = null;
            if (!clearSeats) continue;
            GameCanvas.removePlayer(i);
        }
        dealAnimation = null;
        for (int i = 0; i < 4; ++i) {
            animations[i] = null;
            avatarSprites[i] = null;
            GameCanvas.avatarImages[i] = null;
            characterIconSprites[i] = null;
        }
        dealSprite = null;
        tableMarksSprite = null;
        System.gc();
    }

    /**
     * Returns the stronger of two ranked hands, or null when they tie. Hand type decides first,
     * then slot 0, then per type: slots 2 to 4 for type 2, slots 2 and 4 for type 3, 3 and 4 for
     * type 4, 3 for type 7, 4 for type 8, and slots 1 to 4 for the rest.
     */
    private static HandEntry pickBetterHand(HandEntry first, HandEntry second) {
        if (first.handType > second.handType) {
            return first;
        }
        if (first.handType < second.handType) {
            return second;
        }
        if (first.ranks[0] > second.ranks[0]) {
            return first;
        }
        if (first.ranks[0] < second.ranks[0]) {
            return second;
        }
        switch (first.handType) {
            case 2: {
                if (first.ranks[2] > second.ranks[2]) {
                    return first;
                }
                if (first.ranks[2] < second.ranks[2]) {
                    return second;
                }
                if (first.ranks[3] > second.ranks[3]) {
                    return first;
                }
                if (first.ranks[3] < second.ranks[3]) {
                    return second;
                }
                if (first.ranks[4] > second.ranks[4]) {
                    return first;
                }
                if (first.ranks[4] < second.ranks[4]) {
                    return second;
                }
                return null;
            }
            case 3: {
                if (first.ranks[2] > second.ranks[2]) {
                    return first;
                }
                if (first.ranks[2] < second.ranks[2]) {
                    return second;
                }
                if (first.ranks[4] > second.ranks[4]) {
                    return first;
                }
                if (first.ranks[4] < second.ranks[4]) {
                    return second;
                }
                return null;
            }
            case 4: {
                if (first.ranks[3] > second.ranks[3]) {
                    return first;
                }
                if (first.ranks[3] < second.ranks[3]) {
                    return second;
                }
                if (first.ranks[4] > second.ranks[4]) {
                    return first;
                }
                if (first.ranks[4] < second.ranks[4]) {
                    return second;
                }
                return null;
            }
            case 7: {
                if (first.ranks[3] > second.ranks[3]) {
                    return first;
                }
                if (first.ranks[3] < second.ranks[3]) {
                    return second;
                }
                return null;
            }
            case 8: {
                if (first.ranks[4] > second.ranks[4]) {
                    return first;
                }
                if (first.ranks[4] < second.ranks[4]) {
                    return second;
                }
                return null;
            }
            case 1:
            case 5:
            case 6:
            case 9: {
                for (byte i = 1; i < 5; i++) {
                    if (first.ranks[i] > second.ranks[i]) {
                        return first;
                    }
                    if (first.ranks[i] >= second.ranks[i]) continue;
                    return second;
                }
                return null;
            }
        }
        return null;
    }

    // Tries hand categories from straight flush (9) down to high card (1).
    static short rankHand(short[] suitMasks, int[] rankedCards, short[] cardSuits, byte[] suitCounts) {
        // Each pass runs one state, and a state that finds nothing drops to a lower one in the
        // order 9, 8, 7, 3, 2, 1. Six passes are therefore enough to reach high card, and the
        // first result other than -1 ends the search.
        int state = 9;
        short result = -1;
        int pairMask;
        // Each term ANDs two suits, so pairMask holds every rank present in at least two suits.
        // topPair is its highest rank, or -1 when nothing pairs.
        int topPair = GameCanvas.highestSetBit(pairMask = suitMasks[1] & suitMasks[0] | suitMasks[1] & suitMasks[3] | suitMasks[1] & suitMasks[2] | suitMasks[0] & suitMasks[3] | suitMasks[0] & suitMasks[2]
                | suitMasks[3] & suitMasks[2]);
        // The detection helpers report through these static fields, so they are cleared before
        // each hand is ranked.
        GameCanvas.straightTopRank = 0;
        GameCanvas.flushTopRank = 0;
        GameCanvas.handTopRank = 0;
        for (int step = 0; step < 6; ++step) {
            switch (state) {
                case 1: {
                    result = 1;
                    int count = 0;
                    // High card takes the five highest ranks present. Where a rank sits in several
                    // suits, suit 1 is preferred, then 0, 3 and 2.
                    for (int rank = 12; rank >= 0 && count < 5; --rank) {
                        if (((suitMasks[1] >> rank) & 0x1) == 1) {
                            rankedCards[count] = rank;
                            cardSuits[count++] = 1;
                        } else if (((suitMasks[0] >> rank) & 0x1) == 1) {
                            rankedCards[count] = rank;
                            cardSuits[count++] = 0;
                        } else if (((suitMasks[3] >> rank) & 0x1) == 1) {
                            rankedCards[count] = rank;
                            cardSuits[count++] = 3;
                        } else if (((suitMasks[2] >> rank) & 0x1) == 1) {
                            rankedCards[count] = rank;
                            cardSuits[count++] = 2;
                        }
                    }
                    break;
                }
                case 2: {
                    if (topPair != -1) {
                        if ((result = GameCanvas.detectOnePair(suitMasks, rankedCards, cardSuits, pairMask, topPair)) == -1) {
                            state = 1;
                        }
                        break;
                    }
                    state = 1;
                    break;
                }
                case 3: {
                    if (topPair != -1) {
                        if ((result = GameCanvas.detectTwoPair(suitMasks, rankedCards, cardSuits, pairMask, topPair)) == -1) {
                            state = 2;
                        }
                        break;
                    }
                    state = 2;
                    break;
                }
                case 7: {
                    if ((result = GameCanvas.detectFullHouseOrTrips(suitMasks, rankedCards, cardSuits, pairMask)) == -1) {
                        state = 3;
                    }
                    break;
                }
                case 8: {
                    if (topPair != -1) {
                        if ((result = GameCanvas.detectFourOfKind(suitMasks, rankedCards, cardSuits)) == -1) {
                            state = 7;
                        }
                        break;
                    }
                    state = 7;
                    break;
                }
                case 9: {
                    // Straight flush, flush and straight are tested before quads and full house. A
                    // result of 9 returns at once, 6 and 5 fill the five cards here, and anything
                    // else moves on to state 8.
                    if ((result = GameCanvas.detectStraightOrFlush(suitMasks, rankedCards, cardSuits, suitCounts)) != 9) {
                        if (result == 6) {
                            GameCanvas.handTopRank = GameCanvas.flushTopRank;
                            rankedCards[0] = GameCanvas.flushTopRank;
                            cardSuits[0] = GameCanvas.flushSuit;
                            // The flush's top card is already in slot 0, so the next four highest
                            // ranks of the same suit are taken off the mask one at a time.
                            int mask = suitMasks[GameCanvas.flushSuit] & ~(1 << GameCanvas.flushTopRank);
                            for (int i = 1; i < 5; ++i) {
                                rankedCards[i] = GameCanvas.highestSetBit(mask);
                                cardSuits[i] = GameCanvas.flushSuit;
                                mask &= ~(1 << rankedCards[i]);
                            }
                            break;
                        }
                        if (result == 5) {
                            GameCanvas.handTopRank = GameCanvas.straightTopRank;
                            rankedCards[0] = GameCanvas.straightTopRank;
                            rankedCards[1] = GameCanvas.straightTopRank - 1;
                            rankedCards[2] = GameCanvas.straightTopRank - 2;
                            rankedCards[3] = GameCanvas.straightTopRank - 3;
                            // straightTopRank 3 marks the ace-low straight, where the ace (rank 12) goes
                            // last. The ranks then read 3, 2, 1, 0, 12, so slot 0 holds 3 rather
                            // than the ace.
                            if (GameCanvas.straightTopRank == 3) {
                                rankedCards[4] = 12;
                            } else {
                                rankedCards[4] = GameCanvas.straightTopRank - 4;
                            }
                            cardSuits[0] = GameCanvas.suitOf(suitMasks, GameCanvas.straightTopRank);
                            cardSuits[1] = GameCanvas.suitOf(suitMasks, GameCanvas.straightTopRank - 1);
                            cardSuits[2] = GameCanvas.suitOf(suitMasks, GameCanvas.straightTopRank - 2);
                            cardSuits[3] = GameCanvas.suitOf(suitMasks, GameCanvas.straightTopRank - 3);
                            if (GameCanvas.straightTopRank == 3) {
                                cardSuits[4] = GameCanvas.suitOf(suitMasks, 12);
                                break;
                            }
                            cardSuits[4] = GameCanvas.suitOf(suitMasks, GameCanvas.straightTopRank - 4);
                            break;
                        }
                        state = 8;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Compares two rank arrays, checking slot 0 and then the slots listed for the given type. The
     * type itself is not compared, so both arrays must belong to hands of that type.
     */
    static short compareKickers(int[] ranks, int[] otherRanks, int handType) {
        switch (handType) {
            case 2: {
                // -1 marks ranks as ahead at this slot and 1 marks otherRanks; 0 means no checked
                // slot differed.
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[2] > otherRanks[2]) {
                    return -1;
                }
                if (ranks[2] < otherRanks[2]) {
                    return 1;
                }
                if (ranks[3] > otherRanks[3]) {
                    return -1;
                }
                if (ranks[3] < otherRanks[3]) {
                    return 1;
                }
                if (ranks[4] > otherRanks[4]) {
                    return -1;
                }
                if (ranks[4] < otherRanks[4]) {
                    return 1;
                }
                return 0;
            }
            case 3: {
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[2] > otherRanks[2]) {
                    return -1;
                }
                if (ranks[2] < otherRanks[2]) {
                    return 1;
                }
                if (ranks[4] > otherRanks[4]) {
                    return -1;
                }
                if (ranks[4] < otherRanks[4]) {
                    return 1;
                }
                return 0;
            }
            case 4: {
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[3] > otherRanks[3]) {
                    return -1;
                }
                if (ranks[3] < otherRanks[3]) {
                    return 1;
                }
                if (ranks[4] > otherRanks[4]) {
                    return -1;
                }
                if (ranks[4] < otherRanks[4]) {
                    return 1;
                }
                return 0;
            }
            case 7: {
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[3] > otherRanks[3]) {
                    return -1;
                }
                if (ranks[3] < otherRanks[3]) {
                    return 1;
                }
                return 0;
            }
            case 8: {
                if (ranks[0] > otherRanks[0]) {
                    return -1;
                }
                if (ranks[0] < otherRanks[0]) {
                    return 1;
                }
                if (ranks[4] > otherRanks[4]) {
                    return -1;
                }
                if (ranks[4] < otherRanks[4]) {
                    return 1;
                }
                return 0;
            }
            case 1:
            case 5:
            case 6:
            case 9: {
                for (int i = 0; i < 5; ++i) {
                    if (ranks[i] > otherRanks[i]) {
                        return -1;
                    }
                    if (ranks[i] >= otherRanks[i]) continue;
                    return 1;
                }
                return 0;
            }
        }
        return 0;
    }

    // Returns 9 for a straight flush, 6 for a flush, 5 for a straight, -1 for none.
    private static short detectStraightOrFlush(short[] suitMasks, int[] rankedCards, short[] cardSuits, byte[] suitCounts) {
        // isStraight must run first because it sets heldRanksMask and straightTopRank. findFlushSuit sets
        // flushSuit; all three are read below.
        boolean straight = GameCanvas.isStraight(suitMasks);
        boolean flush = GameCanvas.findFlushSuit(suitMasks, suitCounts);
        if (straight && flush) {
            // flushMask keeps only the flush suit's ranks, so a straight counts as a straight
            // flush only when all five of its ranks sit in that suit.
            int flushMask = heldRanksMask & suitMasks[flushSuit];
            // Windows are tried from the highest straight downward, so the first full five-bit run
            // found is the best straight flush.
            for (int top = straightTopRank; top >= 3; --top) {
                if ((flushMask >> top - 4 & 0x1F) == 0x1F) {
                    handTopRank = top;
                    for (int i = 0; i < 5; ++i) {
                        rankedCards[i] = handTopRank - i;
                        cardSuits[i] = GameCanvas.suitOf(suitMasks, rankedCards[i]);
                    }
                    return 9;
                }
            }
            // ace-low straight flush: A, 2, 3, 4, 5
            if ((flushMask & 0x100F) == 4111) {
                handTopRank = 3;
                rankedCards[0] = 3;
                cardSuits[0] = GameCanvas.suitOf(suitMasks, rankedCards[0]);
                rankedCards[1] = 2;
                cardSuits[1] = GameCanvas.suitOf(suitMasks, rankedCards[1]);
                rankedCards[2] = 1;
                cardSuits[2] = GameCanvas.suitOf(suitMasks, rankedCards[2]);
                rankedCards[3] = 0;
                cardSuits[3] = GameCanvas.suitOf(suitMasks, rankedCards[3]);
                rankedCards[4] = 12;
                cardSuits[4] = GameCanvas.suitOf(suitMasks, rankedCards[4]);
                return 9;
            }
            if (flush) {
                return 6;
            }
            if (straight) {
                return 5;
            }
            return 0;
        }
        if (flush) {
            return 6;
        }
        if (straight) {
            return 5;
        }
        return -1;
    }

    private static short detectFourOfKind(short[] suitMasks, int[] rankedCards, short[] cardSuits) {
        // A rank set in all four suit masks is four of a kind. The kicker is the highest remaining
        // rank in any suit.
        int quadMask = suitMasks[0] & suitMasks[1] & suitMasks[2] & suitMasks[3];
        if (quadMask != 0) {
            int rank = GameCanvas.highestSetBit(quadMask);
            rankedCards[0] = rank;
            rankedCards[1] = rank;
            rankedCards[2] = rank;
            rankedCards[3] = rank;
            cardSuits[0] = 0;
            cardSuits[1] = 1;
            cardSuits[2] = 2;
            cardSuits[3] = 3;
            rankedCards[4] = GameCanvas.highestSetBit((suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << rank));
            cardSuits[4] = GameCanvas.suitOf(suitMasks, rankedCards[4]);
            return 8;
        }
        return -1;
    }

    private static short detectFullHouseOrTrips(short[] suitMasks, int[] rankedCards, short[] cardSuits, int pairMask) {
        if (GameCanvas.findTripsRank(suitMasks)) {
            // Any other rank held in at least two suits, a second trips included, makes a full
            // house. The highest such rank becomes the pair.
            int otherPairs = pairMask & ~(1 << GameCanvas.tripsRank);
            if (otherPairs != 0) {
                int pairRank = GameCanvas.highestSetBit(otherPairs);
                rankedCards[0] = GameCanvas.tripsRank;
                rankedCards[1] = GameCanvas.tripsRank;
                rankedCards[2] = GameCanvas.tripsRank;
                rankedCards[3] = pairRank;
                rankedCards[4] = pairRank;
                // The trips take three suits that hold tripsRank. The first suit found lacking it,
                // in the order 1, 0, 3, is left out; otherwise suit 2 is left out.
                if ((suitMasks[1] & 1 << GameCanvas.tripsRank) == 0) {
                    cardSuits[0] = 0;
                    cardSuits[1] = 3;
                    cardSuits[2] = 2;
                } else if ((suitMasks[0] & 1 << GameCanvas.tripsRank) == 0) {
                    cardSuits[0] = 1;
                    cardSuits[1] = 3;
                    cardSuits[2] = 2;
                } else if ((suitMasks[3] & 1 << GameCanvas.tripsRank) == 0) {
                    cardSuits[0] = 0;
                    cardSuits[1] = 1;
                    cardSuits[2] = 2;
                } else {
                    cardSuits[0] = 0;
                    cardSuits[1] = 3;
                    cardSuits[2] = 1;
                }
                // The pair takes the first two suits, in order 0 to 3, that hold pairRank, filling
                // slots 3 and 4.
                int slot = 3;
                for (short suit = 0; suit < 4; ++suit) {
                    if ((suitMasks[suit] & 1 << pairRank) != 0) {
                        cardSuits[slot] = suit;
                        ++slot;
                    }
                    if (slot != 5) continue;
                    break;
                }
                return 7;
            }
            rankedCards[0] = GameCanvas.tripsRank;
            rankedCards[1] = GameCanvas.tripsRank;
            rankedCards[2] = GameCanvas.tripsRank;
            // With no second pair, the two highest other ranks become the kickers.
            int kickers = (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]) & ~(1 << GameCanvas.tripsRank);
            rankedCards[3] = GameCanvas.highestSetBit(kickers);
            rankedCards[4] = GameCanvas.highestSetBit(kickers & ~(1 << rankedCards[3]));
            if ((suitMasks[1] & 1 << GameCanvas.tripsRank) == 0) {
                cardSuits[0] = 0;
                cardSuits[1] = 3;
                cardSuits[2] = 2;
            } else if ((suitMasks[0] & 1 << GameCanvas.tripsRank) == 0) {
                cardSuits[0] = 1;
                cardSuits[1] = 3;
                cardSuits[2] = 2;
            } else if ((suitMasks[3] & 1 << GameCanvas.tripsRank) == 0) {
                cardSuits[0] = 0;
                cardSuits[1] = 1;
                cardSuits[2] = 2;
            } else {
                cardSuits[0] = 0;
                cardSuits[1] = 3;
                cardSuits[2] = 1;
            }
            cardSuits[3] = GameCanvas.suitOf(suitMasks, rankedCards[3]);
            cardSuits[4] = GameCanvas.suitOf(suitMasks, rankedCards[4]);
            return 4;
        }
        return -1;
    }

    private static boolean findFlushSuit(short[] suitMasks, byte[] suitCounts) {
        // The first suit with at least five cards is taken as the flush suit. flushTopRank is set to
        // its highest rank found while scanning from 13 down to 5 (a seven, the lowest top card of
        // a flush).
        for (int suit = 0; suit < 4; ++suit) {
            if (suitCounts[suit] < 5) continue;
            GameCanvas.flushSuit = (short) suit;
            for (int rank = 13; rank > 4; rank--) {
                if (((suitMasks[GameCanvas.flushSuit] >> rank) & 0x1) != 1) continue;
                GameCanvas.flushTopRank = rank;
                break;
            }
            return true;
        }
        return false;
    }

    private static boolean isStraight(short[] suitMasks) {
        heldRanksMask = (short) (suitMasks[0] | suitMasks[1] | suitMasks[2] | suitMasks[3]);
        // Five-rank windows are tested from the top (i = 8, ranks 8 to 12) downward, and straightTopRank
        // is the top rank of the first full window. Example: with ranks 4 to 8 held, i = 4 matches
        // and straightTopRank = 8.
        for (int i = 8; i >= 0; --i) {
            if (((heldRanksMask >> i) & 0x1F) != 0x1F) continue;
            straightTopRank = i + 4;
            return true;
        }
        // ace-low straight: A, 2, 3, 4, 5
        if ((heldRanksMask & 0x100F) == 4111) {
            straightTopRank = 3;
            return true;
        }
        return false;
    }

    private static boolean findTripsRank(short[] suitMasks) {
        // Each term ANDs three of the four suits, so a bit survives when that rank is held in at
        // least three suits. tripsRank receives the highest such rank.
        int tripsMask = suitMasks[1] & suitMasks[0] & suitMasks[3] | suitMasks[1] & suitMasks[3] & suitMasks[2] | suitMasks[1] & suitMasks[0] & suitMasks[2] | suitMasks[0] & suitMasks[3] & suitMasks[2];
        if (tripsMask != 0) {
            GameCanvas.tripsRank = GameCanvas.highestSetBit(tripsMask);
            return true;
        }
        return false;
    }


    /**
     * Finds two pair from the per-suit rank masks in suitMasks, where bit r of suitMasks[s] means rank r
     * is held in suit s. The hand is topPair twice, the highest other rank of pairMask twice, then
     * the highest remaining rank held. Returns 3 (two pair) when found, or -1 when topPair is -1 or pairMask
     * holds no rank besides it. For example, pairMask with bits 10 and 4, topPair 10 and rank 12
     * also held give rankedCards {10,10,4,4,12}.
     */
    private static short detectTwoPair(short[] suitMasks, int[] rankedCards, short[] cardSuits, int pairMask, int topPair)
    {
        if(topPair == -1 || (pairMask & ~(1 << topPair)) == 0)
                return -1;
        
        int remainingPairs = (pairMask & ~(1 << topPair));
        if(remainingPairs != 0)
        {
                int lowPairRank = highestSetBit(remainingPairs);

                int kickerRanks = (suitMasks[1] | suitMasks[0] | suitMasks[3] | suitMasks[2]) & ~(1 << topPair) & ~(1 << lowPairRank);
                int kickerRank = highestSetBit(kickerRanks);

                //high pair
                rankedCards[0] = topPair;
                rankedCards[1] = topPair;
                //low pair
                rankedCards[2] = lowPairRank;
                rankedCards[3] = lowPairRank;
                //kicker
                rankedCards[4] = kickerRank;

                // The two suits for the repeated rank are chosen from which suits lack it. When
                // none of the listed suit pairs lacks it, suits 1 and 0 are used.
                if((suitMasks[1] & (1 << topPair)) == 0 && (suitMasks[0] & (1 << topPair)) == 0)
                {
                     cardSuits[0] = 3;
                     cardSuits[1] = 2;
                }
                else if((suitMasks[1] & (1 << topPair)) == 0 && (suitMasks[3] & (1 << topPair)) == 0)
                {
                     cardSuits[0] = 0;
                     cardSuits[1] = 2;
                }
                else if((suitMasks[1] & (1 << topPair)) == 0 && (suitMasks[2] & (1 << topPair)) == 0)
                {
                     cardSuits[0] = 0;
                     cardSuits[1] = 3;
                }
                else if((suitMasks[0] & (1 << topPair)) == 0 && (suitMasks[3] & (1 << topPair)) == 0)
                {
                     cardSuits[0] = 1;
                     cardSuits[1] = 2;
                }
                else if((suitMasks[0] & (1 << topPair)) == 0 && (suitMasks[2] & (1 << topPair)) == 0)
                {
                     cardSuits[0] = 1;
                     cardSuits[1] = 3;
                }
                else
                {
                     cardSuits[0] = 1;
                     cardSuits[1] = 0;
                }

                // Makes the same suit choice for the second repeated rank, into cardSuits[2] and
                // cardSuits[3].
                if((suitMasks[1] & (1 << lowPairRank)) == 0 && (suitMasks[0] & (1 << lowPairRank)) == 0)
                {
                     cardSuits[2] = 3;
                     cardSuits[3] = 2;
                }
                else if((suitMasks[1] & (1 << lowPairRank)) == 0 && (suitMasks[3] & (1 << lowPairRank)) == 0)
                {
                     cardSuits[2] = 0;
                     cardSuits[3] = 2;
                }
                else if((suitMasks[1] & (1 << lowPairRank)) == 0 && (suitMasks[2] & (1 << lowPairRank)) == 0)
                {
                     cardSuits[2] = 0;
                     cardSuits[3] = 3;
                }
                else if((suitMasks[0] & (1 << lowPairRank)) == 0 && (suitMasks[3] & (1 << lowPairRank)) == 0)
                {
                     cardSuits[2] = 1;
                     cardSuits[3] = 2;
                }
                else if((suitMasks[0] & (1 << lowPairRank)) == 0 && (suitMasks[2] & (1 << lowPairRank)) == 0)
                {
                     cardSuits[2] = 1;
                     cardSuits[3] = 3;
                }
                else
                {
                     cardSuits[2] = 1;
                     cardSuits[3] = 0;
                }

                cardSuits[4] = suitOf(suitMasks, kickerRank);

                return 3;
        }

        return -1;
    }

    /**
     * Finds one pair: topPair twice followed by the three highest other ranks held in any suit, highest
     * first. Returns 2 (one pair), or -1 when topPair is -1. For example, ranks 12, 9, 5, 3 and 0 held
     * with topPair 9 give rankedCards {9,9,12,5,3}.
     */
    private static short detectOnePair(short[] suitMasks, int[] rankedCards, short[] cardSuits, int pairMask, int topPair)
    {
        if(topPair == -1)
                return -1;

        int remaining1 = (suitMasks[1] | suitMasks[0] | suitMasks[3] | suitMasks[2]) & ~(1 << topPair);
        int firstKicker = highestSetBit(remaining1);
        
        int remaining2 = remaining1 & ~(1 << firstKicker);
        int secondKicker = highestSetBit(remaining2);
        
        int remaining3 = remaining2 & ~(1 << secondKicker);
        int thirdKicker = highestSetBit(remaining3);

        rankedCards[0] = topPair;
        //pair
        rankedCards[1] = topPair;
        //first two kickers
        rankedCards[2] = firstKicker;
        rankedCards[3] = secondKicker;
        //third kicker
        rankedCards[4] = thirdKicker;

        if((suitMasks[1] & (1 << topPair)) == 0 && (suitMasks[0] & (1 << topPair)) == 0)
        {
                cardSuits[0] = 3;
                cardSuits[1] = 2;
        }
        else if((suitMasks[1] & (1 << topPair)) == 0 && (suitMasks[3] & (1 << topPair)) == 0)
        {
                cardSuits[0] = 0;
                cardSuits[1] = 2;
        }
        else if((suitMasks[1] & (1 << topPair)) == 0 && (suitMasks[2] & (1 << topPair)) == 0)
        {
                cardSuits[0] = 0;
                cardSuits[1] = 3;
        }
        else if((suitMasks[0] & (1 << topPair)) == 0 && (suitMasks[3] & (1 << topPair)) == 0)
        {
                cardSuits[0] = 1;
                cardSuits[1] = 2;
        }
        else if((suitMasks[0] & (1 << topPair)) == 0 && (suitMasks[2] & (1 << topPair)) == 0)
        {
                cardSuits[0] = 1;
                cardSuits[1] = 3;
        }
        else
        {
                cardSuits[0] = 1;
                cardSuits[1] = 0;
        }

        cardSuits[2] = suitOf(suitMasks, firstKicker);
        cardSuits[3] = suitOf(suitMasks, secondKicker);
        cardSuits[4] = suitOf(suitMasks, thirdKicker);

        return 2;
    }

    /**
     * Scans only bits 12 down to 0, the 13 ranks, so higher bits are ignored. Returns -1 when no
     * bit is set. For example, 0xA0, with bits 5 and 7 set, gives 7.
     */
    private static int highestSetBit(int value)
    {
        for(int rankIndex = 12; rankIndex >= 0; rankIndex--)
        {
                if(((value >> rankIndex) & 1) == 1)
                        return rankIndex;
        }

        return -1;
    }

    // returns the suit whose mask holds the given rank, or -1
    private static short suitOf(short[] suitMasks, int rank)
    {
        // Suits are tried in the order 1, 0, 3, 2, so a rank held in several suits reports the
        // first of these.
        if((suitMasks[1] & (1 << rank)) != 0)
                return 1;
        if((suitMasks[0] & (1 << rank)) != 0)
                return 0;
        if((suitMasks[3] & (1 << rank)) != 0)
                return 3;
        if((suitMasks[2] & (1 << rank)) != 0)
                return 2;

        return -1;
    }

    private static void resetTicker()
    {
        tickerIdleTicks = 0;
        tickerStartX = 196;
        tickerX = 0;
        tickerTextWidth = 0;
        tickerText = "";
    }

    /**
     * Each call moves tickerX down by 5 while tickerX + tickerTextWidth is positive. Once there, a
     * repeating ticker (tickerRepeats) restarts from tickerStartX, and otherwise the text is cleared. The text is
     * dropped only after both tickerStopRequested and tickerRepeats are set.
     */
    private static void updateTicker()
    {
        if(tickerText.compareTo("") != 0)
        {
                if(tickerX + tickerTextWidth > 0)
                        tickerX -= 5;
                else if(tickerRepeats)
                        tickerX = tickerStartX;
                else
                        tickerText = "";
                if(!tickerStopRequested || !tickerRepeats)
                        return;
                tickerText = "";
                tickerRepeats = false;
                tickerStopRequested = false;
        } else if(heldKeys != 0)
        {
                // With no text but a nonzero heldKeys, tickerIdleTicks keeps counting and is not
                // reset.
                tickerIdleTicks++;
                if(tickerIdleTicks >= 2)
                        return;
                return;
        }
        tickerIdleTicks = 0;
    }

    private static boolean isPotStripShown()
    {
        return false;
    }

    /**
     * Sets up a five-seat table where every seat starts empty and every ranking entry is
     * allocated, so later loops can read rankedHands without null checks.
     */
    private void initTable()
    {
        seatCount = 5;
        dealerSeat = 0;
        potAmount = 0;
        currentBet = 0;
        splitPot = false;
        bigBlindAmount = 0;
        smallBlindAmount = 0;
        winnerSeat = 0;

        for(int i = 0; i < 5; i++)
                stacksBeforePayout[i] = 0;
        
        for(int seatToClear = 0; seatToClear < seatCount; seatToClear++)
        {
                seatWinnings[seatToClear] = 0;
        }
        payoutRemaining = 0;

        for(int suitIndex = 0; suitIndex < 4; suitIndex++)
        {
                dealtCards[suitIndex] = 0;
        }

        players = new PokerBot[seatCount];
        rankedHands = new HandEntry[seatCount];
        // Running this loop to 5 holds only because seatCount was set to 5 above.
        for(int seatNumber = 0; seatNumber < 5; seatNumber++)
        {
            players[seatNumber] = null;
            rankedHands[seatNumber] = new HandEntry();
        }

        // Labels are indexed by rank 0 to 12, so rank 12 is the ace.
        rankNames[0] = "2";
        rankNames[1] = "3";
        rankNames[2] = "4";
        rankNames[3] = "5";
        rankNames[4] = "6";
        rankNames[5] = "7";
        rankNames[6] = "8";
        rankNames[7] = "9";
        rankNames[8] = "10";
        rankNames[9] = "J";
        rankNames[10] = "Q";
        rankNames[11] = "K";
        rankNames[12] = "A";
    }

    /**
     * Puts the player in the first empty seat and returns its index, or -1 when all seats are
     * taken.
     */
    private static byte seatPlayer(PokerBot newPlayer)
    {
        for(int i = 0; i < seatCount; i++)
        {
            if(players[i] == null)
            {
                players[i] = newPlayer;
                return (byte)i;
            }
        }

        return -1;
    }

    private static boolean removePlayer(int index)
    {
        // Only an index at or above seatCount is rejected.
        if(index >= seatCount)
            return false;

        players[index] = null;
        return true;
    }

    /**
     * Moves dealerSeat to the next seat with wraparound, skipping seats that are eliminated, folded
     * or out of chips; after a full circle it stays where it started. Every seat must hold a
     * PokerBot.
     */
    private static void moveDealerButton()
    {
        byte start = dealerSeat;
        if(dealerSeat == seatCount - 1)
            dealerSeat = 0;
        else
            dealerSeat++;

        while(players[dealerSeat].outOfGame || players[dealerSeat].hasFolded || players[dealerSeat].getStack() == 0)
        {
            if(start == dealerSeat)
                break;

            if(dealerSeat == seatCount - 1)
                dealerSeat = 0;
            else
                dealerSeat++;
        }
    }

    /**
     * A value of -1 marks a community slot as not yet dealt, which fillEmptyCards relies on.
     */
    private void clearRoundState()
    {
        for(int i = 0; i < 4; i++)
            dealtCards[i] = 0;

        for(int communitySlot = 0; communitySlot < 5; communitySlot++)
        {
            boardRanks[communitySlot] = -1;
            boardSuits[communitySlot] = -1;
        }

        for(int entryIndex = 0; entryIndex < seatCount; entryIndex++)
        {
            rankedHands[entryIndex].ownerSeat = -1;
            rankedHands[entryIndex].handType = -1;
            rankedHands[entryIndex].ranks = null;
        }
    }

    /**
     * The pot is rebuilt from the bets of smallBlindSeat and bigBlindSeat only.
     */
    private static void postBlinds()
    {
        potAmount = players[smallBlindSeat].takeChips(smallBlindAmount);
        potAmount += players[bigBlindSeat].takeChips(bigBlindAmount);
        currentBet = bigBlindAmount;
        // The big blind counts as the last raise, so the first raise is to twice the big blind.
        raiseSize = bigBlindAmount;
    }

    // a card is encoded as suit << 4 | rank
    private int drawCard()
    {
        // Rejection sampling redraws until the suit and rank pair is absent from dealtCards, so no
        // card repeats within a round. At most 52 draws can succeed between clears of dealtCards,
        // and a 53rd would loop forever. For example, suit 2 and rank 11 return 0x2B.
        int rank;
        int suit;
        do
        {
            suit = Math.abs(random.nextInt()) % 4;
            rank = Math.abs(random.nextInt()) % 13;
        }
        while((dealtCards[suit] >> rank & 1) != 0);

        // Marking the card here is what keeps later draws in the same round from repeating it.
        dealtCards[suit] |= 1 << rank;

        return suit << 4 | rank;
    }

    /**
     * Deals two passes of one card each, starting at the seat after dealerSeat and wrapping,
     * and skips eliminated seats. holeSlot is the hole-card slot (0 or 1).
     */
    private void dealInitialCards()
    {
        for(int holeSlot = 0; holeSlot < 2; holeSlot++)
        {
            int receivingSeat = dealerSeat + 1;
            for(int seatsVisited = 0; seatsVisited < seatCount; seatsVisited++)
            {
                if(receivingSeat == seatCount)
                    receivingSeat = 0;

                if(!players[receivingSeat].outOfGame)
                    players[receivingSeat].addCard(drawCard(), holeSlot);

                receivingSeat++;
            }

        }
    }

    private void dealThreeCommon()
    {
        for(int i = 0; i < 3; i++)
        {
            int card = drawCard();
            // This reverses drawCard's encoding: the low four bits are the rank and bits 4 to 5
            // are the suit.
            boardRanks[i] = card & 0xf;
            boardSuits[i] = (short)(card >> 4 & 3);

            for(int receivingSeat = 0; receivingSeat < seatCount; receivingSeat++)
            {
                players[receivingSeat].addCard(card, receivingSeat + 3);
            }
        }
    }

    private void dealFourthCard()
    {
        int card = drawCard();
        boardRanks[3] = card & 0xf;
        boardSuits[3] = (short)(card >> 4 & 3);

        for(int i = 0; i < seatCount; i++)
        {
            players[i].addCard(card, i + 3);
        }
    }

    private void dealFifthCard()
    {
        int card = drawCard();
        boardRanks[4] = card & 0xf;
        boardSuits[4] = (short)(card >> 4 & 3);

        for(int i = 0; i < seatCount; i++)
        {
            players[i].addCard(card, i + 3);
        }
    }

    /**
     * Deals only community slots still at -1, and only players 0 and 1 receive these cards.
     */
    private void fillEmptyCards()
    {
        for(int i = 0; i < 5; i++)
        {
            if(boardRanks[i] == -1)
            {
                int card = drawCard();
                boardRanks[i] = card & 0xf;
                boardSuits[i] = (short)(card >> 4 & 3);

                players[0].addCard(card, i + 3);
                players[1].addCard(card, i + 3);
            }
        }
    }

    /**
     * Fills rankedHands from each player's evaluated hand and bubble-sorts them best first. A null
     * from pickBetterHand means a tie, and a tied pair keeps its current order.
     */
    private void rankHands()
    {
        for(int i = 0; i < seatCount; i++)
        {
            rankedHands[i].ownerSeat = (byte)i;
            rankedHands[i].handType = players[i].handCategory;
            rankedHands[i].ranks = players[i].bestFiveRanks;
        }

        boolean tieFound = false;

        for(int j = 0; j < seatCount - 1; j++)
        {
            for(int entryIndex = 0; entryIndex < seatCount - j - 1; entryIndex++)
            {
                HandEntry betterHand = pickBetterHand(rankedHands[entryIndex], rankedHands[entryIndex + 1]);
                if(betterHand == null)
                    tieFound = true;
                else if(betterHand.ownerSeat != rankedHands[entryIndex].ownerSeat)
                {
                    rankedHands[entryIndex + 1] = rankedHands[entryIndex];
                    rankedHands[entryIndex] = betterHand;
                }
            }

        }

        splitPot = false;
        winnerSeat = -1;
        // A tie counts as shared only when it is between the top two entries, so ties lower down
        // never set splitPot.
        if(tieFound && pickBetterHand(rankedHands[0], rankedHands[1]) == null)
            splitPot = true;

        winnerSeat = rankedHands[0].ownerSeat;

        // The announcement is shown only when at least two players were still in, meaning neither
        // eliminated nor folded.
        int playersStillIn = 0;
        for(int countedSeat = 0; countedSeat < 5; countedSeat++)
        {
            if(players[countedSeat].outOfGame || players[countedSeat].hasFolded)
                continue;

            if(++playersStillIn == 2)
                break;
        }

        if(playersStillIn < 2)
            return;

        String message = null;
        PokerBot winningPlayer = players[rankedHands[0].ownerSeat];

        if(splitPot)
            message = loadString(0, 132);
        else
        if(winnerSeat == humanSeat)
            message = loadString(0, 128);
        else
            message = loadString(0, 129);

        String handText = describeHandRanks(winningPlayer.handCategory, winningPlayer);

        switch(winningPlayer.handCategory)
        {
        case 1:
            if(splitPot)
                new StringBuffer().append(loadString(0, 152)).append(handText).toString();
            else
                formatText(message, loadString(0, 152), handText, "", "", "");
            break;

        case 2:
            if(splitPot)
                formatText(message, loadString(0, 151), handText, "", "", "");
            else
            {
                formatText(message, loadString(0, 151), handText, "", "", "");
            }
            break;

        case 3:
            if(splitPot)
                formatText(message, loadString(0, 150), handText, "", "", "");
            else
            {
                formatText(message, loadString(0, 150), handText, "", "", "");
            }
            break;

        // Picks one of two phrases with equal chance.
        case 7:
            int fullHousePhraseId = 0;
            fullHousePhraseId = Math.abs(random.nextInt()) & 1;
            if(fullHousePhraseId != 0)
            {
                fullHousePhraseId = 146;
            } else
            {
                fullHousePhraseId = 153;
            }
            if(splitPot)
                formatText(message, loadString(0, fullHousePhraseId), handText, "", "", "");
            else
            {
                formatText(message, loadString(0, fullHousePhraseId), handText, "", "", "");
            }
            break;

        case 6:
            if(splitPot)
                formatText(message, loadString(0, 147), handText, "", "", "");
            else
            {
                formatText(message, loadString(0, 147), handText, "", "", "");
            }
            break;

        // bestFiveRanks[0] of 12 is an ace, so this phrase is shown without the hand text.
        case 9:
            if(winningPlayer.bestFiveRanks[0] == 12)
            {
                if(splitPot)
                    formatText(message, loadString(0, 143), "", "", "", "");
                else
                {
                    formatText(message, loadString(0, 143), "", "", "", "");
                }
                
                break;
            }

            if(splitPot)
                formatText(message, loadString(0, 144), handText, "", "", "");
            else
            {
                formatText(message, loadString(0, 144), handText, "", "", "");
            }
            break;

        // The chance is 1/2 for 149 and 1/4 each for 154 and 155.
        case 4:
            int tripsPhraseId = 0;
            int phraseRoll = 0;
            phraseRoll = Math.abs(random.nextInt()) & 3;
            if(phraseRoll == 0 || phraseRoll == 1)
            {
                tripsPhraseId = 149;
            } else
            {
                if(phraseRoll == 2)
                    tripsPhraseId = 154;
                else
                    tripsPhraseId = 155;
            }
            if(splitPot)
                formatText(message, loadString(0, tripsPhraseId), handText, "", "", "");
            else
            {
                formatText(message, loadString(0, tripsPhraseId), handText, "", "", "");
            }
            break;

        case 5:
            if(splitPot)
                formatText(message, loadString(0, 148), handText, "", "", "");
            else
            {
                formatText(message, loadString(0, 148), handText, "", "", "");
            }
            break;

        case 8:
            if(splitPot)
                formatText(message, loadString(0, 145), handText, "", "", "");
            else
            {
                formatText(message, loadString(0, 145), handText, "", "", "");
            }
            break;
        }
    }

    /**
     * Pays out in ranking order, best first, and records each player's net change in seatWinnings. It
     * stops as soon as the pot in potAmount is empty.
     */
    private static void distributePot()
    {
        // Chip counts are taken before any payout, so seatWinnings can be computed as the difference
        // afterwards.
        for(int i = 0; i < seatCount; i++)
            stacksBeforePayout[rankedHands[i].ownerSeat] = players[rankedHands[i].ownerSeat].getStack();

        for(int place = 0; place < seatCount; place++)
        {
            if(potAmount == 0)
                return;

            byte tiedCount = 0;
            // The entry first gets its own bet back.
            players[rankedHands[place].ownerSeat].addStack(players[rankedHands[place].ownerSeat].betThisHand);
            potAmount -= players[rankedHands[place].ownerSeat].betThisHand;
            tiedCount++;

            // count the hands tied with this one
            for(int laterIndex = place + 1; laterIndex < seatCount; laterIndex++)
                if(pickBetterHand(rankedHands[laterIndex], rankedHands[place]) == null)
                    tiedCount++;

            // A winner tied with the entry before it was paid in that entry's round.
            boolean paid = place > 0 && pickBetterHand(rankedHands[place - 1], rankedHands[place]) == null;

            // Each lower-ranked seat's bet is cut at the tied winners' bets, and each slice is
            // shared by the winners whose bets reach it; integer division drops the remainder. For
            // example, if tied winners bet 60 and 200 and a loser bet 200, each takes 30 of the
            // first 60 and the one who bet 200 also takes the other 140. Whatever nobody takes
            // stays in the loser's bet and comes back to it in its own round.
            for(int loserIndex = place + tiedCount; loserIndex < seatCount && !paid; loserIndex++)
            {
                if(players[rankedHands[loserIndex].ownerSeat].outOfGame)
                    continue;

                int loserBet = players[rankedHands[loserIndex].ownerSeat].betThisHand;
                int shared = 0;
                while(shared < loserBet)
                {
                    int level = loserBet;
                    int sharers = 0;
                    for(int tiedIndex = 0; tiedIndex < tiedCount; tiedIndex++)
                        if(players[rankedHands[place + tiedIndex].ownerSeat].betThisHand > shared)
                        {
                            sharers++;
                            level = Math.min(level, players[rankedHands[place + tiedIndex].ownerSeat].betThisHand);
                        }
                    if(sharers == 0)
                        break;

                    int share = (level - shared) / sharers;
                    for(int tiedIndex = 0; tiedIndex < tiedCount; tiedIndex++)
                        if(players[rankedHands[place + tiedIndex].ownerSeat].betThisHand > shared)
                        {
                            players[rankedHands[place + tiedIndex].ownerSeat].addStack(share);
                            potAmount -= share;
                            players[rankedHands[loserIndex].ownerSeat].betThisHand -= share;
                        }
                    shared = level;
                }
            }

            players[rankedHands[place].ownerSeat].betThisHand = 0;
            seatWinnings[rankedHands[place].ownerSeat] = players[rankedHands[place].ownerSeat].getStack() - stacksBeforePayout[rankedHands[place].ownerSeat];
            payoutRemaining += seatWinnings[rankedHands[place].ownerSeat];
        }

    }

    /**
     * Returns the largest chip count at the table, and every seat must hold a PokerBot.
     */
    private static int largestStack()
    {
        int max = players[0].getStack();
        for(int i = 1; i < seatCount; i++)
        {
            int total;
            if((total = players[i].getStack()) > max)
                max = total;
        }

        return max;
    }

    // Builds the spoken description of a hand's ranks for the given hand category.
    private String describeHandRanks(int handKind, PokerBot player) {
        switch (handKind)
        {
        case 1:
            return rankNames[player.bestFiveRanks[0]];
        case 2:
            // Math.abs leaves Integer.MIN_VALUE negative, but the low bit is still read correctly,
            // so this is a fair coin flip between the spoken rank word and the generic rank
            // phrase.
            if ((Math.abs(random.nextInt()) & 1) != 0) {
            if (rankNames[player.bestFiveRanks[0]].compareTo("A") == 0)
                return loadString(0, 156);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("K") == 0)
                return loadString(0, 157);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("Q") == 0)
                return loadString(0, 158);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("J") == 0)
                return loadString(0, 159);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("8") == 0)
                return loadString(0, 160);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("2") == 0) {
                // Rank "2" picks at random between two spoken variants.
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    return loadString(0, 161);
                else
                    return loadString(0, 162);
            } else {
                return formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "");
            }
            }
            return formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "");

        // Two ranks, bestFiveRanks[0] and bestFiveRanks[2], are spoken with loadString(0, 206) between
        // them.
        case 3:
            if ((Math.abs(random.nextInt()) & 1) != 0) {
            String highPairWord;
            if (rankNames[player.bestFiveRanks[0]].compareTo("A") == 0)
                highPairWord = loadString(0, 156);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("K") == 0)
                highPairWord = loadString(0, 157);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("Q") == 0)
                highPairWord = loadString(0, 158);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("J") == 0)
                highPairWord = loadString(0, 159);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("8") == 0)
                highPairWord = loadString(0, 160);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("2") == 0) {
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    highPairWord = loadString(0, 161);
                else
                    highPairWord = loadString(0, 162);
            } else {
                highPairWord = formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "");
            }
            String lowPairWord;
            if (rankNames[player.bestFiveRanks[2]].compareTo("A") == 0)
                lowPairWord = loadString(0, 156);
            else if (rankNames[player.bestFiveRanks[2]].compareTo("K") == 0)
                lowPairWord = loadString(0, 157);
            else if (rankNames[player.bestFiveRanks[2]].compareTo("Q") == 0)
                lowPairWord = loadString(0, 158);
            else if (rankNames[player.bestFiveRanks[2]].compareTo("J") == 0)
                lowPairWord = loadString(0, 159);
            else if (rankNames[player.bestFiveRanks[2]].compareTo("8") == 0)
                lowPairWord = loadString(0, 160);
            else if (rankNames[player.bestFiveRanks[2]].compareTo("2") == 0) {
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    lowPairWord = loadString(0, 161);
                else
                    lowPairWord = loadString(0, 162);
            } else {
                lowPairWord = formatText(loadString(0, 203), rankNames[player.bestFiveRanks[2]], "", "", "", "");
            }
            return highPairWord + loadString(0, 206) + lowPairWord;
            }
            return formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "") + loadString(0, 206) + formatText(loadString(0, 203), rankNames[player.bestFiveRanks[2]], "", "", "", "");
        case 4:
                if ((Math.abs(random.nextInt()) & 1) != 0) {
            if (rankNames[player.bestFiveRanks[0]].compareTo("A") == 0)
                return loadString(0, 156);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("K") == 0)
                return loadString(0, 157);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("Q") == 0)
                return loadString(0, 158);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("J") == 0)
                return loadString(0, 159);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("8") == 0)
                return loadString(0, 160);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("2") == 0) {
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    return loadString(0, 161);
                else
                    return loadString(0, 162);
            } else {
                return formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "");
            }
                }
                        return formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "");
        case 5:
            return formatText(loadString(0, 202), rankNames[player.bestFiveRanks[0]], rankNames[player.bestFiveRanks[4]], "", "", "");
        case 6:
            return formatText(loadString(0, 190), rankNames[player.bestFiveRanks[0]], "", "", "", "");
        // The linking word linkWord is chosen before the coin flip so both branches use it; only the
        // spoken-word branch adds spaces around it.
        case 7:
                        String linkWord;
                        if ((Math.abs(random.nextInt()) & 1) != 0) {
                                linkWord = loadString(0, 204);
                        } else {
                                linkWord = loadString(0, 205);
                        }
                        if ((Math.abs(random.nextInt()) & 1) != 0) {
                                String tripsRankWord;
                                if (rankNames[player.bestFiveRanks[0]].compareTo("A") == 0)
                                        tripsRankWord = loadString(0, 156);
                                else if (rankNames[player.bestFiveRanks[0]].compareTo("K") == 0)
                                        tripsRankWord = loadString(0, 157);
                                else if (rankNames[player.bestFiveRanks[0]].compareTo("Q") == 0)
                                        tripsRankWord = loadString(0, 158);
                                else if (rankNames[player.bestFiveRanks[0]].compareTo("J") == 0)
                                        tripsRankWord = loadString(0, 159);
                                else if (rankNames[player.bestFiveRanks[0]].compareTo("8") == 0)
                                        tripsRankWord = loadString(0, 160);
                                else if (rankNames[player.bestFiveRanks[0]].compareTo("2") == 0) {
                                        if ((Math.abs(random.nextInt()) & 1) != 0)
                                                tripsRankWord = loadString(0, 161);
                                        else
                                                tripsRankWord = loadString(0, 162);
                                } else {
                                        tripsRankWord = formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "");
                                }
                                String pairRankWord;
                                if (rankNames[player.bestFiveRanks[3]].compareTo("A") == 0)
                                        pairRankWord = loadString(0, 156);
                                else if (rankNames[player.bestFiveRanks[3]].compareTo("K") == 0)
                                        pairRankWord = loadString(0, 157);
                                else if (rankNames[player.bestFiveRanks[3]].compareTo("Q") == 0)
                                        pairRankWord = loadString(0, 158);
                                else if (rankNames[player.bestFiveRanks[3]].compareTo("J") == 0)
                                        pairRankWord = loadString(0, 159);
                                else if (rankNames[player.bestFiveRanks[3]].compareTo("8") == 0)
                                        pairRankWord = loadString(0, 160);
                                else if (rankNames[player.bestFiveRanks[3]].compareTo("2") == 0) {
                                        if ((Math.abs(random.nextInt()) & 1) != 0)
                                                pairRankWord = loadString(0, 161);
                                        else
                                                pairRankWord = loadString(0, 162);
                                } else {
                                        pairRankWord = formatText(loadString(0, 203), rankNames[player.bestFiveRanks[3]], "", "", "", "");
                                }
                                return tripsRankWord + " " + linkWord + " " + pairRankWord;
                        }
            return formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "") + linkWord + formatText(loadString(0, 203), rankNames[player.bestFiveRanks[3]], "", "", "", "");
        case 8:
            if ((Math.abs(random.nextInt()) & 1) != 0) {
            if (rankNames[player.bestFiveRanks[0]].compareTo("A") == 0)
                return loadString(0, 156);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("K") == 0)
                return loadString(0, 157);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("Q") == 0)
                return loadString(0, 158);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("J") == 0)
                return loadString(0, 159);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("8") == 0)
                return loadString(0, 160);
            else if (rankNames[player.bestFiveRanks[0]].compareTo("2") == 0) {
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    return loadString(0, 161);
                else
                    return loadString(0, 162);
            } else {
                return formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "");
            }
            }
            return formatText(loadString(0, 203), rankNames[player.bestFiveRanks[0]], "", "", "", "");
        case 9:
            // Unlike case 5, the two ranks are joined directly around the string with no added
            // spaces.
            return rankNames[player.bestFiveRanks[0]] + loadString(0, 202) + rankNames[player.bestFiveRanks[4]];
        }
        return "";
    }

    // Packs big-endian groups of four bytes into ints.
    private static int[] bytesToInts(byte packedBytes[]) {
        // Length is rounded down to whole groups of four; one to three trailing bytes are ignored,
        // and fewer than four bytes give an empty array.
        int packedInts[] = new int[packedBytes.length / 4];
        int byteIndex = 0;
        for (int intIndex = 0; intIndex < packedInts.length;) {
            // Masking with 0xff stops sign extension, so byte 0x80 adds 0x80 rather than
            // 0xFFFFFF80; fields never overlap, so += acts as OR. Example: 01 02 03 04 gives
            // 0x01020304.
            packedInts[intIndex] = (packedBytes[byteIndex] & 0xff) << 24;
            byteIndex++;
            packedInts[intIndex] += (packedBytes[byteIndex] & 0xff) << 16;
            byteIndex++;
            packedInts[intIndex] += (packedBytes[byteIndex] & 0xff) << 8;
            byteIndex++;
            packedInts[intIndex] += (packedBytes[byteIndex] & 0xff) << 0;
            intIndex++;
            byteIndex++;
        }
        return packedInts;
    }

    private static void drawConfirmDialog(int titleId, int questionId)
    {
        if (needsRepaint)
        {
            String heading;
            if (titleId != -1)
            {
            smallFontSprite.setPalette(2);
            heading = loadString(0, titleId);
            // Only message 181 is wrapped at width 20 before being paged.
            if (titleId == 181) heading = wrapText(heading, 20);
            smallFontSprite.drawMultiline(graphics, heading, 88, 7 + boxTop, Graphics.HCENTER);
            }
            if (questionId != -1)
            {
            fontSprite.setPalette(0);
            fontSprite.measure(loadString(0, questionId));
            // Centres the second text vertically on y 103 using the height measured just before.
            fontSprite.drawMultiline(graphics, loadString(0, questionId), 88, 103 - (Sprite.textHeight >> 1), Graphics.HCENTER);
            }
            // A full redraw also forces the button row to redraw.
            repaintAll = true;
            needsRepaint = false;
        }
        if (repaintAll)
        {
            fillRectColor(10, boxBottom, 156, 13, 0);
            smallFontSprite.setPalette(yesSelected ? 2 : 0);
            smallFontSprite.drawString(graphics, loadString(0, 191), 63, boxBottom - 1, Graphics.HCENTER);

            smallFontSprite.setPalette(!yesSelected ? 2 : 0);
            smallFontSprite.drawString(graphics, loadString(0, 192), 113, boxBottom - 1, Graphics.HCENTER);

            // measure overwrites the shared Sprite statics, so each label is measured just
            // before its half-width is read; the marker sits that half-width plus 2 away from the
            // label centre.
            smallFontSprite.measure(loadString(0, 191));
            int yesMarkerOffset = (Sprite.textWidth >> 1) + 2;
            smallFontSprite.measure(loadString(0, 192));
            int noMarkerOffset = (Sprite.textWidth >> 1) + 2;

            smallFontSprite.setPalette(2);
            // Markers frame only the highlighted label: module 28 to its right, module 30 to its
            // left.
            smallFontSprite.drawModule(graphics, 28, yesSelected ? (63 + yesMarkerOffset + 2) : (113 + noMarkerOffset + 2), boxBottom, 0);
            smallFontSprite.drawModule(graphics, 30, yesSelected ? (63 - yesMarkerOffset - 8) : (113 - noMarkerOffset - 8), boxBottom, 0);
            repaintAll = false;
        }
    }

    private static void redrawBackdrop(int bandTop, int height)
    {
        // The caller's clip is saved before narrowing to the row range bandTop to bandTop + height and
        // restored afterwards, so later drawing is not clipped.
        pushClip();
        setClipBounds(0, bandTop, 176, bandTop + height);
        // Only screen states 2 and 3 have a backdrop; any other state leaves the panel untouched.
        if (screenState == 2)
            {
            if (menuBackdropSprite != null)
                menuBackdropSprite.drawFrame(graphics, 0, 0, 0, 0, 0, 0);
            }
        else if (screenState == 3)
            {
            paintBackground(0);
            }
        popClip();
    }

    private static boolean drawDialogBox() {
        if (needsRepaint) {
        // Repaints the panels above and below the band from boxTop to boxTop +
        // boxHeight, then clears the band, widened 5 pixels upward, and edges it with white lines.
        redrawBackdrop(boxTop + boxHeight, 206 - (boxTop + boxHeight));
        redrawBackdrop(0, boxTop);
        fillRectColor(0, boxTop - 5, 176, boxHeight + 5, 0);
        graphics.setColor(0xffffff);
        graphics.drawLine(0, boxTop - 5, 176, boxTop - 5);
        graphics.drawLine(0, boxTop + boxHeight, 176, boxTop + boxHeight);
        }
        return false;
    }

    private static void drawMenuScreen()
    {
        drawDialogBox();
        if( subScreen == 2 || subScreen == 1)
        {
        // Bounces blinkPhase between 1 and 5 with each end held for two frames, e.g.
        // 1,2,3,4,5,5,4,3,2,1,1,2; overshooting to 6 or 0 is pulled back and flips direction.
        blinkPhase = blinkUp ? blinkPhase + 1 : blinkPhase - 1;
        if (blinkPhase >= 6) {
            --blinkPhase;
            blinkUp = false;
        } else if (blinkPhase <= 0) {
            ++blinkPhase;
            blinkUp = true;
        }
        }
        switch (subScreen)
        {
        default:
            break;

        case 0:
        // Here selectedMenuRow and previousMenuRow are 1-based, hence the -1 into mainMenuStrings
        // and row positions. Rows from enabledMainMenuRows onward use palette 3.
        if (needsRepaint)
        {
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, loadString(0, 89), 88, boxRowFirst, Graphics.HCENTER);
            for (int k = 0; k < mainMenuRowCount; k++)
            {
            if (k >= enabledMainMenuRows)
                fontSprite.setPalette(3);
            else
                fontSprite.setPalette(0);
            fontSprite.drawString(graphics, loadString(0, mainMenuStrings[k]), 88, boxTextTop + 11 * k  - 10, Graphics.HCENTER);
            }
            fontSprite.setPalette(5);
            fontSprite.drawString(graphics, loadString(0, mainMenuStrings[selectedMenuRow - 1]), 88, boxTextTop + 11 * (selectedMenuRow - 1) - 10, Graphics.HCENTER);
        } else if (repaintAll){
            fontSprite.setPalette(5);
            fontSprite.drawString(graphics, loadString(0, mainMenuStrings[selectedMenuRow - 1]), 88, boxTextTop + 11 * (selectedMenuRow - 1) - 10, Graphics.HCENTER);

            fontSprite.setPalette(0);
            fontSprite.drawString(graphics, loadString(0, mainMenuStrings[previousMenuRow - 1]), 88, boxTextTop + 11 * (previousMenuRow - 1) - 10, Graphics.HCENTER);
        }
            break;

        case 12:
            drawConfirmDialog(97, 98);
            break;

        case 13:
            drawConfirmDialog(116, 272);
            break;

        case 14:
            drawConfirmDialog(116, 271);
            break;

        case 3:
            if (needsRepaint) {
                    smallFontSprite.setPalette(2);
                    if (currentPage < lastPage)
                     smallFontSprite.drawModule(graphics, 30, 166, boxContentTop, 0);
                    if (currentPage > firstPage)
                    smallFontSprite.drawModule(graphics, 28, 3, boxContentTop, 0);
                    int helpTitleId = 0;
                    // Help topics: below 6 title 229, 6-12 230, 13-16 231, 17-18 232, 19-20
                    // 233, 21 and up 261. Example: currentPage 7 shows title 230 and text 291.
                    if (currentPage < 6 )
                    helpTitleId = 229;
                    else if (currentPage < 13 )
                    helpTitleId = 230;
                    else if (currentPage < 17 )
                    helpTitleId = 231;
                    else if (currentPage < 19 )
                    helpTitleId = 232;
                    else if (currentPage < 21 )
                    helpTitleId = 233;
                    else
                    helpTitleId = 261;
                    smallFontSprite.drawString(graphics, loadString(0, helpTitleId), 88, boxContentTop, Graphics.HCENTER);
                    fontSprite.setPalette(0);
                    // The top band has one shared text; every other page has its own string
                    // at 284 + currentPage.
                    if (helpTitleId == 261)
                      fontSprite.drawMultiline(graphics, loadString(0, 262), 88, boxButtonTop, Graphics.HCENTER);
                    else
                     fontSprite.drawMultiline(graphics, loadString(0, 284 + currentPage), 88, boxButtonTop, Graphics.HCENTER);
                    needsRepaint = false;
                }
            break;

        case 4:
            if (needsRepaint)
            {
            smallFontSprite.setPalette(2);
            if (currentPage < lastPage)
                smallFontSprite.drawModule(graphics, 30, 166, boxContentTop, 0);
            if (currentPage > 0)
                smallFontSprite.drawModule(graphics, 28, 3, boxContentTop, 0);
            smallFontSprite.drawString(graphics, loadString(0, 180), 88, boxContentTop, Graphics.HCENTER);
            fontSprite.setPalette(0);
            // Each page is eight consecutive strings; currentPage 2 shows strings 237 to 244.
            int firstLineId = 221 + currentPage * 8;
            for (int pageLine = 0; pageLine < 8; pageLine++)
                fontSprite.drawString(graphics, loadString(0, firstLineId + pageLine), 88, boxTitleTop + 11 * pageLine, Graphics.HCENTER);

// On the first page the second row is cleared and rewritten with the version read from the
// application descriptor.
if (currentPage == 0) {
            fillRectColor(5, boxTitleTop + 11, 166, 11, 0);
            fontSprite.drawString(graphics, loadString(0, 222) + " " + GloftMHM2.instance.getAppProperty("MIDlet-Version"), 88, boxTitleTop + 11, Graphics.HCENTER);
}

            needsRepaint = false;
            break;
            }
            break;

        case 1:
			drawOptionsMenu();
            break;

        case 2:
            drawHelpMenu();
            break;

        case 9:
            if (needsRepaint)
            {
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, loadString(0, 236), 88, 62, Graphics.HCENTER);
            // In this menu the indices are 0-based; entry 1 carries an on/off suffix taken from
            // soundEnabled.
            for (int k1 = 0; k1 < 5; k1++)
            {
            if (selectedMenuRow == k1)
                smallFontSprite.setPalette(2);
            else
                smallFontSprite.setPalette(0);
            smallFontSprite.drawString(graphics, loadString(0, pauseMenuStrings[k1]) + (k1 != 1 ? "" : " " + loadString(0, soundEnabled ? 188 : 189)), 88, boxIconTop + 14 * k1, Graphics.HCENTER);
            }
            // Breaking here skips the partial redraw, which the full redraw already covers.
            needsRepaint = false;
            break;
            }
            if (repaintAll)
            {
            smallFontSprite.setPalette(0);
            smallFontSprite.drawString(graphics, loadString(0, pauseMenuStrings[previousMenuRow]) + (previousMenuRow != 1 ? "" : " " + loadString(0, soundEnabled ? 188 : 189)), 88, boxIconTop + 14 * previousMenuRow, Graphics.HCENTER);
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, loadString(0, pauseMenuStrings[selectedMenuRow]) + (selectedMenuRow != 1 ? "" : " " + loadString(0, soundEnabled ? 188 : 189)), 88, boxIconTop + 14 * selectedMenuRow, Graphics.HCENTER);
            }
            break;

        case 5:
            drawConfirmDialog(181, 182);
            break;

        case 6:
            drawConfirmDialog(183, 184);
            break;

        case 7:
            drawConfirmDialog(185, 186);
            break;

        case 8:
            if (needsRepaint)
            {
            smallFontSprite.setPalette(2);
            smallFontSprite.drawString(graphics, loadString(0, 185), 88, 7 + boxTop, Graphics.HCENTER);
            fontSprite.setPalette(0);
            fontSprite.drawString(graphics, loadString(0, 187), 88, 103, Graphics.HCENTER);
            needsRepaint = false;
            }
            break;
        }
        if (touchReleased) {
            touchReleased = false;
        }
        // Both flags are cleared every frame, so nothing is redrawn until a new request sets them
        // again.
        if (needsRepaint || repaintAll) {
            needsRepaint = false;
            repaintAll = false;
        }
    }

	/**
	 * Acts on keyState for the current subScreen. Each branch returns after one action, so a single
	 * press never triggers two.
	 */
	private static void handleMenuKeys() {
		switch (subScreen) {
		case 0:
			if ((keyState & 0x404) != 0) {
				// previousMenuRow is saved before the move. Moving up wraps from firstMenuRow
				// to lastMenuRow; moving down wraps the other way.
				previousMenuRow = selectedMenuRow;
				if (--selectedMenuRow < firstMenuRow) {
					selectedMenuRow = lastMenuRow;
				}
				repaintAll = true;
				return;
			}
			if ((keyState & 0x900) != 0) {
				previousMenuRow = selectedMenuRow;
				if (++selectedMenuRow > lastMenuRow) {
					selectedMenuRow = firstMenuRow;
				}
				repaintAll = true;
				return;
			}
			if ((keyState & 0x14020) != 0) {
				if (selectedMenuRow == 1 || selectedMenuRow == 2 || selectedMenuRow == 3) {
					firstBlindNotice = true;
					gameMode = selectedMenuRow;
					if (selectedMenuRow == 2) {
						// careerLevel % 5 keeps the stakeLevels index in 0..4.
						if (player.bankroll < stakeLevels[player.careerLevel % 5]) {
							showMenuScreen((byte) 14);
						} else if (player.careerLevel >= 5) {
							showMenuScreen((byte) 5);
						} else {
							setScreenState(12);
							stopSoundAndCollectGarbage();
						}
						// showMenuScreen(5) has just cleared yesSelected, so it is left alone there.
						// Every other outcome sets it true.
						if (subScreen != 5) {
							yesSelected = true;
						}
					} else if (player.bankroll >= 500) {
						headsUp = selectedMenuRow == 3;
						setScreenState(12);
						stopSoundAndCollectGarbage();
					} else {
						showMenuScreen((byte) 13);
					}
					return;
				}
				switch (selectedMenuRow) {
				case 4:
					showMenuScreen((byte) 1);
					return;
				case 5:
					stopSoundAndCollectGarbage();
					showMenuScreen((byte) 2);
					return;
				case 6:
					stopSoundAndCollectGarbage();
					showMenuScreen((byte) 4);
					return;
				case 7:
					yesSelected = false;
					showMenuScreen((byte) 6);
					return;
				}
			}
			break;

		case 1:
			if ((keyState & 0x8000) != 0) {
				saveGameRecord();
				goBack();
				return;
			}
			if ((keyState & 0x404) != 0) {
				previousMenuRow = selectedMenuRow;
				if (--selectedMenuRow < firstMenuRow) {
					selectedMenuRow = lastMenuRow;
				}
				repaintAll = true;
				return;
			}
			if ((keyState & 0x900) != 0) {
				previousMenuRow = selectedMenuRow;
				if (++selectedMenuRow > lastMenuRow) {
					selectedMenuRow = firstMenuRow;
				}
				repaintAll = true;
				return;
			}
			if (keyState != 0) {
				if (selectedMenuRow == 1) {
					if ((keyState & 0x14020) != 0) {
						showMenuScreen((byte) 7);
					}
				} else if (optionValueStrings[selectedMenuRow][0] != -1
						&& (keyState & 0x17070) != 0) {
					// 1 - x flips the option between 0 and 1. Option 0 is mirrored by soundEnabled.
					optionValues[selectedMenuRow] = 1 - optionValues[selectedMenuRow];
					if (selectedMenuRow == 0) {
						soundEnabled = !soundEnabled;
						if (!soundEnabled) {
							stopSoundAndCollectGarbage();
						} else if (soundEnabled && screenState == 2) {
							requestSound(0);
						}
					}
				}
			}
			break;

		case 2:
			if ((keyState & 0x8000) != 0) {
				if (screenState == 2) {
					requestSound(0);
				}
				goBack();
				return;
			}
			if ((keyState & 0x404) != 0) {
				previousMenuRow = selectedMenuRow;
				if (--selectedMenuRow < firstMenuRow) {
					selectedMenuRow = lastMenuRow;
				}
				repaintAll = true;
				return;
			}
			if ((keyState & 0x900) != 0) {
				previousMenuRow = selectedMenuRow;
				if (++selectedMenuRow > lastMenuRow) {
					selectedMenuRow = firstMenuRow;
				}
				repaintAll = true;
				return;
			}
			if ((keyState & 0x14020) != 0) {
				switch (selectedMenuRow) {
				case 0:
					// Each item fixes the range that turnPage moves within. showMenuScreen(3)
					// then starts currentPage at firstPage.
					lastPage = 21;
					firstPage = 0;
					break;
				case 1:
					lastPage = 5;
					firstPage = 0;
					break;
				case 2:
					lastPage = 12;
					firstPage = 6;
					break;
				case 3:
					lastPage = 16;
					firstPage = 13;
					break;
				case 4:
					lastPage = 18;
					firstPage = 17;
					break;
				case 5:
					lastPage = 20;
					firstPage = 19;
					break;
				case 6:
					lastPage = 21;
					firstPage = 21;
					break;
				}
				showMenuScreen((byte) 3);
				return;
			}
			break;

		case 3:
		case 4:
			if ((keyState & 0x2040) != 0) {
				turnPage(true);
				return;
			}
			if ((keyState & 0x1010) != 0) {
				turnPage(false);
				return;
			}
			if ((keyState & 0x8000) != 0) {
				if (subScreen == 3) {
					showMenuScreen((byte) 2);
					return;
				}
				// In mode 4, back leaves only while showingCareerCredits is clear. Once it is set, only the
				// 0x10000 key leaves, and it clears showingCareerCredits.
				if (!showingCareerCredits) {
					requestSound(0);
					showMenuScreen((byte) 0);
					return;
				}
			} else if ((keyState & 0x10000) != 0 && subScreen == 4 && showingCareerCredits) {
				requestSound(0);
				showMenuScreen((byte) 0);
				showingCareerCredits = false;
				return;
			}
			break;

		case 5:
			if ((keyState & 0x14020) != 0) {
				if (yesSelected) {
					player.careerLevel = 0;
					player.careerIntroPending = true;
					headsUp = selectedMenuRow == 3;
					setScreenState(12);
					saveGameRecord();
					saveCareerRecord();
					stopSoundAndCollectGarbage();
				} else {
					showMenuScreen((byte) 0);
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				showMenuScreen((byte) 0);
				return;
			}
			if ((keyState & 0x3050) != 0) {
				yesSelected = !yesSelected;
				repaintAll = true;
				return;
			}
			break;

		case 6:
			if ((keyState & 0x14020) != 0) {
				if (yesSelected) {
					if (gameMode == 1 || gameMode == 3) {
						player.bankroll += player.getStack();
					}
					careerTableSaved = true;
					stopSoundAndCollectGarbage();
					saveGameRecord();
					setScreenState(6);
				} else {
					goBack();
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				goBack();
				return;
			}
			if ((keyState & 0x3050) != 0) {
				yesSelected = !yesSelected;
				repaintAll = true;
				return;
			}
			break;

		case 7:
			if ((keyState & 0x14020) != 0) {
				if (yesSelected) {
					// The old PokerBot is dropped before the collection so that it can be reclaimed
					// before the new one is allocated.
					player = null;
					System.gc();
					player = new PokerBot(loadString(0, 201), 0, false);
					careerTableSaved = false;
					inBossMatch = false;
					player.careerLevel = 0;
					player.handsThisGame = 0;
					player.careerIntroPending = true;
					saveGameRecord();
					showMenuScreen((byte) 8);
				} else {
					showMenuScreen((byte) 1);
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				showMenuScreen((byte) 1);
				return;
			}
			if ((keyState & 0x3050) != 0) {
				yesSelected = !yesSelected;
				repaintAll = true;
				return;
			}
			break;

		case 8:
			if ((keyState & 0x8000) != 0) {
				showMenuScreen((byte) 1);
				return;
			}
			break;

		case 9:
			if ((keyState & 0x404) != 0) {
				previousMenuRow = selectedMenuRow;
				if (--selectedMenuRow < firstMenuRow) {
					selectedMenuRow = lastMenuRow;
				}
				repaintAll = true;
				return;
			}
			if ((keyState & 0x900) != 0) {
				previousMenuRow = selectedMenuRow;
				if (++selectedMenuRow > lastMenuRow) {
					selectedMenuRow = firstMenuRow;
				}
				repaintAll = true;
				return;
			}
			if ((keyState & 0x14020) != 0) {
				if (selectedMenuRow == 0) {
					resumePlay();
					return;
				}
				if (selectedMenuRow == 3) {
					showMenuScreen((byte) 12);
					return;
				}
				if (selectedMenuRow == 1) {
					needsRepaint = true;
					soundEnabled = !soundEnabled;
					// Keeps optionValues[0] in step with soundEnabled, as the mode 1 toggle does.
					optionValues[0] = 1 - optionValues[0];
					if (!soundEnabled) {
						stopSoundAndCollectGarbage();
					} else if (soundEnabled) {
						requestSound(8);
					}
					return;
				}
				if (selectedMenuRow == 4) {
					showMenuScreen((byte) 6);
					return;
				}
				if (selectedMenuRow == 2) {
					showMenuScreen((byte) 2);
					return;
				}
			} else if ((keyState & 0x8000) != 0) {
				resumePlay();
				return;
			}
			break;

		case 12:
			if ((keyState & 0x14020) != 0) {
				if (yesSelected) {
					if (gameMode == 1 || gameMode == 3) {
						player.bankroll += player.getStack();
					}
					saveGameRecord();
					setScreenState(11);
					pairTableFillStep = -1;
				} else {
					showMenuScreen((byte) 9);
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				showMenuScreen((byte) 9);
				return;
			}
			if ((keyState & 0x3050) != 0) {
				yesSelected = !yesSelected;
				repaintAll = true;
				return;
			}
			break;

		case 13:
		case 14:
			if ((keyState & 0x14020) != 0) {
				if (yesSelected) {
					// Item 2 is treated as item 1 here, which also leaves headsUp false.
					if (selectedMenuRow == 2) {
						gameMode = 1;
						selectedMenuRow = 1;
					}
					headsUp = selectedMenuRow == 3;
					setScreenState(12);
					stopSoundAndCollectGarbage();
				} else {
					showMenuScreen((byte) 0);
				}
				return;
			}
			if ((keyState & 0x8000) != 0) {
				showMenuScreen((byte) 0);
				return;
			}
			if ((keyState & 0x3050) != 0) {
				yesSelected = !yesSelected;
				repaintAll = true;
				return;
			}
			break;
		}
	}

	/**
	 * lastPage is the upper bound and firstPage the lower one: the value rises only while
	 * below lastPage and falls only while above firstPage. Example: item 2 gives 6..12,
	 * and six increases take 6 to 12.
	 */
	private static void turnPage(boolean forward) {
		needsRepaint = true;
		if (currentPage < lastPage && forward || currentPage > firstPage && !forward) {
			currentPage = forward ? currentPage + 1 : currentPage - 1;
		}
	}

	/**
	 * Switches subScreen and sets that mode's menu bounds, confirmation default and soft-key
	 * labels.
	 */
	private static void showMenuScreen(byte menuScreen) {
		subScreen = menuScreen;
		needsRepaint = true;
		// Clearing keyState stops the press that caused the change from being read again by the
		// new mode.
		keyState = 0;

		switch (menuScreen) {
		case 0:
			selectedMenuRow = 1;
			lastMenuRow = enabledMainMenuRows;
			firstMenuRow = 1;
			setSoftKeyLabels(loadString(0, 216), loadString(0, 212));
			break;
		case 1:
			selectedMenuRow = 0;
			// The second item is reachable only when screenState is 2.
			lastMenuRow = screenState == 2 ? 1 : 0;
			firstMenuRow = 0;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			break;
		case 2:
			selectedMenuRow = 0;
			lastMenuRow = 6;
			firstMenuRow = 0;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			break;
		case 3:
			currentPage = firstPage;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 216));
			break;
		case 4:
			firstPage = 0;
			currentPage = 0;
			lastPage = 0;
			if (showingCareerCredits) {
				setSoftKeyLabels(loadString(0, 216), loadString(0, 212));
			} else {
				setSoftKeyLabels(loadString(0, 213), loadString(0, 216));
			}
			break;
		case 5:
			yesSelected = false;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			break;
		case 6:
			yesSelected = false;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			break;
		case 7:
			yesSelected = false;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			break;
		case 8:
			setSoftKeyLabels(loadString(0, 213), loadString(0, 216));
			break;
		case 9:
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			lastMenuRow = 4;
			firstMenuRow = 0;
			selectedMenuRow = 0;
			break;
		case 10:
			firstPage = 0;
			currentPage = 0;
			lastPage = 2;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 216));
			break;
		case 11:
			setSoftKeyLabels(loadString(0, 213), loadString(0, 216));
			break;
		case 12:
			yesSelected = false;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			break;
		case 13:
			yesSelected = false;
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			break;
		case 14:
			setSoftKeyLabels(loadString(0, 213), loadString(0, 212));
			break;
		default:
			break;
		}
	}

	/**
	 * Any screenState other than 2 or 3 leaves the mode unchanged.
	 */
	private static void goBack() {
		if (screenState == 2) {
			showMenuScreen((byte) 0);
			return;
		}
		if (screenState == 3) {
			showMenuScreen((byte) 9);
		}
	}

	/**
	 * Draws one frame of a message row that opens and closes as messageRowFrame advances by one per
	 * call. The height is 0 at counts 0 and 19, 10 at counts 1 and 18, and 16 in between. Counts
	 * from 20 on draw nothing.
	 */
	private static void drawMessageLine(String text) {
		if (messageRowFrame >= 20) {
			return;
		}

		int rowTop = headsUp ? 40 : 10;
		int rowHeight = 16;
		if (messageRowFrame <= 0 || messageRowFrame >= 19) {
			rowHeight = 0;
		}
		if (messageRowFrame == 1 || messageRowFrame == 18) {
			rowHeight = 10;
		}

		int rowFrame = messageRowFrame++;
		// The shift binds after the subtraction, so this centres the row. Example: rowHeight 10
		// gives textY = rowTop + 3.
		int textY = rowTop + (16 - rowHeight >> 1);

		// The clip set below is rowHeight + 1 high, so the bottom border at textY + rowHeight
		// stays inside it.
		pushClip();

		// From count 17 on the row is shrinking, so the background under it is repainted first,
		// unless headsUp is set.
		if (rowFrame >= 17 && !headsUp) {
			setClipBounds(0, rowTop, 176, 17);
			paintBackground(0);
			drawSeatedPlayers();
		}

		// Set clip to message row area
		setClipBounds(0, textY, 176, rowHeight + 1);

		// Background
		graphics.setColor(7405895);
		graphics.fillRect(0, rowTop, 176, 16);

		// Icon
		characterIconSprites[headsUp ? headsUpOpponentSeat : relativeActingSeat].drawFrame(graphics, 0, 150, rowTop + 1, 0, 0, 0);

		// Text
		fontSprite.setPalette(0);
		fontSprite.drawString(graphics, text, 3, rowTop + 5, Graphics.LEFT);

		// Border lines
		graphics.setColor(16777215);
		graphics.drawLine(0, textY, 176, textY);
		graphics.drawLine(0, textY + rowHeight, 176, textY + rowHeight);

		popClip();
	}

	/**
	 * Splits text into lines of about lineWidth characters, breaking only at spaces. A word longer
	 * than the line runs on to the next space. Example: "ab cd ef" with width 4 gives
	 * "ab\ncd\nef".
	 */
	private static String wrapText(String text, int lineWidth) {
		int textLength = text.length();
		int lineStart = 0;
		int lineEnd = 0;
		String result = "";

		// The 99 cap bounds the loop even if the break index stops advancing.
		for (int lineCount = 0; lineCount < 99; ++lineCount) {
			if ((lineEnd += lineWidth) < textLength) {
				int limit = lineEnd;
				for (; lineEnd > lineStart; --lineEnd) {
					if (text.charAt(lineEnd) == ' ') {
						break;
					}
				}
				// no space inside the line: break at the next space instead
				if (lineEnd == lineStart) {
					lineEnd = limit;
					while (lineEnd < textLength) {
						if (text.charAt(lineEnd) == ' ') {
							break;
						}
						++lineEnd;
					}
				}
			} else {
				lineEnd = textLength;
			}
			result = result.concat(text.substring(lineStart, lineEnd));
			if (lineEnd < textLength) {
				result = result.concat("\n");
			}
			// Step past the space the line broke on, so the next line does not start with it. An
			// empty line leaves the index where it is.
			if (lineEnd > lineStart) {
				++lineEnd;
			}
			lineStart = lineEnd;
			if (lineEnd >= textLength) {
				break;
			}
		}

		// Underscores become spaces only after wrapping, so an underscore keeps two words on one
		// line.
		return result.replace('_', ' ');
	}

	private static void restartActionChoice() {
		PokerBot player;
		(player = players[actingSeat]).betAmount = 0;
		turnStep = 1;
		needsRepaint = true;
		turnStepSetupPending = true;
		buttonMenu = 0;
		turnStep = 1;
		action = 0;
		setSoftKeyLabels(loadString(0, 216), loadString(0, 214));
	}

	private static void drawSoftKeys() {
		// skipNextSoftKeyDraw suppresses exactly one call.
		if (skipNextSoftKeyDraw) {
			skipNextSoftKeyDraw = false;
			return;
		}

		setClipBounds(0, 0, 176, 206);

		if (fontSprite == null) {
			return;
		}

		fontSprite.setPalette(0);

		// Labels that match strings 212–215 or 139 are drawn as button sprites 0–4. Any other text
		// is drawn with the small font, on the left at x 0 and on the right at x 173.
		if (leftSoftKeyLabel != null) {
			if (leftSoftKeyLabel.equals(loadString(0, 212))) {
				iconSprite.drawFrame(graphics, 0, 0, 195, 4, 0, 0);
			} else if (leftSoftKeyLabel.equals(loadString(0, 213))) {
				iconSprite.drawFrame(graphics, 1, 0, 195, 4, 0, 0);
			} else if (leftSoftKeyLabel.equals(loadString(0, 214))) {
				iconSprite.drawFrame(graphics, 2, 0, 195, 4, 0, 0);
			} else if (leftSoftKeyLabel.equals(loadString(0, 215))) {
				iconSprite.drawFrame(graphics, 3, 0, 195, 4, 0, 0);
			} else if (leftSoftKeyLabel.equals(loadString(0, 139))) {
				iconSprite.drawFrame(graphics, 4, 0, 195, 4, 0, 0);
			} else {
				fontSprite.drawString(graphics, leftSoftKeyLabel, 0, 195, 0);
			}
		}

		if (rightSoftKeyLabel != null) {
			if (rightSoftKeyLabel.equals(loadString(0, 212))) {
				iconSprite.drawFrame(graphics, 0, 163, 195, 4, 0, 0);
			} else if (rightSoftKeyLabel.equals(loadString(0, 213))) {
				iconSprite.drawFrame(graphics, 1, 163, 195, 4, 0, 0);
			} else if (rightSoftKeyLabel.equals(loadString(0, 214))) {
				iconSprite.drawFrame(graphics, 2, 163, 195, 4, 0, 0);
			} else if (rightSoftKeyLabel.equals(loadString(0, 215))) {
				iconSprite.drawFrame(graphics, 3, 163, 195, 4, 0, 0);
			} else if (rightSoftKeyLabel.equals(loadString(0, 139))) {
				iconSprite.drawFrame(graphics, 4, 163, 195, 4, 0, 0);
			} else {
				fontSprite.drawString(graphics, rightSoftKeyLabel, 173, 195, Graphics.RIGHT);
			}
		}
	}

	private static void resumePlay() {
		// Does nothing until tickCount exceeds 5.
		if (tickCount <= 5) {
			return;
		}

		if (resumeGameScreen == 2) {
			enterScreen(2);
		}

		if (resumeGameScreen == 2 && currentTablePhase != 5) {
			if (resumeGameScreen == 2) {
				enterScreen(2);
			}
		} else if (resumeGameScreen == 2 && currentTablePhase == 5) {
			// With table phase 5, gameScreen moves to 2 and keyState is cleared instead of enterScreen(2)
			// being called.
			gameScreen = 2;
			keyState = 0;
			needsRepaint = true;
			setSoftKeyLabels(loadString(0, 216), loadString(0, 214));
		}

		if (confirmQuestionOpen) {
			repaintAll = true;
		}
	}

    /**
     * A finished career leaves no game to resume: every seat is emptied before the credits.
     */
    private static void resetPlayers()
    {
        for (int i = 0; i < players.length; i++)
            players[i] = null;
    }

    /**
     * Closes a street's betting before the next cards: the pot already holds every bet
     * (collectBet adds it there), so each seat's bet for the street is cleared.
     */
    private static void collectBets()
    {
        for (int i = 0; i < seatCount; i++)
            players[i].betThisRound = 0;
    }

    /**
     * The human has pressed a key on his turn: the hand hint is not shown again this turn. The
     * key itself stays in keyState for the action keys.
     */
    private static void hideHandHint()
    {
        handHintCount = 2;
    }

    /**
     * Reports an internal error code; play goes on.
     */
    private static void showError(int code)
    {
        System.out.println("error " + code);
    }

    /**
     * The dismissed result leaves no text behind for the next hand's result.
     */
    private void clearResultText()
    {
        handResultText = null;
        winBannerStep = 0;
    }

    /**
     * Repaints the table background behind the result text, inside the current clip, so the
     * blinking text does not smear.
     */
    private static void drawResultBackground()
    {
        paintBackground(0);
    }
}
