import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {
    public static Graphics graphics;
    static int screenState;

    static Image backgroundImage;
    public static Sprite fontSmall;
    public static Sprite overlaySprites;
    public static Sprite screen;
    public static Display display;
    static boolean loading = false;
    static boolean paused2 = false;
    static boolean inMenu = false;
    static boolean confirmed;

    static int frameCounter = 0;
    public static boolean needsRedraw2;

    public static boolean dirty;
    public static Random random = new Random();
    static int difficulty;
    static int maxDifficulty;

	public static int selectedMenuIndex;
	public static int previousMenuIndex;

    // Builds the spoken description of a hand's ranks for the given hand category.
    private String cardName(int i, Player player) {
        switch (i)
        {
        case 1:
            return rankNames[player.flagB[0]];
        case 2:
            // Math.abs leaves Integer.MIN_VALUE negative, but the low bit is still read correctly,
            // so this is a fair coin flip between the spoken rank word and the generic rank
            // phrase.
            if ((Math.abs(random.nextInt()) & 1) != 0) {
            if (rankNames[player.flagB[0]].compareTo("A") == 0)
                return loadString(0, 156);
            else if (rankNames[player.flagB[0]].compareTo("K") == 0)
                return loadString(0, 157);
            else if (rankNames[player.flagB[0]].compareTo("Q") == 0)
                return loadString(0, 158);
            else if (rankNames[player.flagB[0]].compareTo("J") == 0)
                return loadString(0, 159);
            else if (rankNames[player.flagB[0]].compareTo("8") == 0)
                return loadString(0, 160);
            else if (rankNames[player.flagB[0]].compareTo("2") == 0) {
                // Rank "2" picks at random between two spoken variants.
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    return loadString(0, 161);
                else
                    return loadString(0, 162);
            } else {
                return joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "");
            }
            }
            return joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "");

        // Two ranks, flagB[0] and flagB[2], are spoken with loadString(0, 206) between them.
        case 3:
            if ((Math.abs(random.nextInt()) & 1) != 0) {
            String s0;
            if (rankNames[player.flagB[0]].compareTo("A") == 0)
                s0 = loadString(0, 156);
            else if (rankNames[player.flagB[0]].compareTo("K") == 0)
                s0 = loadString(0, 157);
            else if (rankNames[player.flagB[0]].compareTo("Q") == 0)
                s0 = loadString(0, 158);
            else if (rankNames[player.flagB[0]].compareTo("J") == 0)
                s0 = loadString(0, 159);
            else if (rankNames[player.flagB[0]].compareTo("8") == 0)
                s0 = loadString(0, 160);
            else if (rankNames[player.flagB[0]].compareTo("2") == 0) {
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    s0 = loadString(0, 161);
                else
                    s0 = loadString(0, 162);
            } else {
                s0 = joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "");
            }
            String s2;
            if (rankNames[player.flagB[2]].compareTo("A") == 0)
                s2 = loadString(0, 156);
            else if (rankNames[player.flagB[2]].compareTo("K") == 0)
                s2 = loadString(0, 157);
            else if (rankNames[player.flagB[2]].compareTo("Q") == 0)
                s2 = loadString(0, 158);
            else if (rankNames[player.flagB[2]].compareTo("J") == 0)
                s2 = loadString(0, 159);
            else if (rankNames[player.flagB[2]].compareTo("8") == 0)
                s2 = loadString(0, 160);
            else if (rankNames[player.flagB[2]].compareTo("2") == 0) {
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    s2 = loadString(0, 161);
                else
                    s2 = loadString(0, 162);
            } else {
                s2 = joinStrings(loadString(0, 203), rankNames[player.flagB[2]], "", "", "", "");
            }
            return new StringBuffer().append(s0).append(loadString(0, 206)).append(s2).toString();
            }
            return new StringBuffer().append(joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "")).append(loadString(0, 206)).append(joinStrings(loadString(0, 203), rankNames[player.flagB[2]], "", "", "", "")).toString();
        case 4:
                if ((Math.abs(random.nextInt()) & 1) != 0) {
            if (rankNames[player.flagB[0]].compareTo("A") == 0)
                return loadString(0, 156);
            else if (rankNames[player.flagB[0]].compareTo("K") == 0)
                return loadString(0, 157);
            else if (rankNames[player.flagB[0]].compareTo("Q") == 0)
                return loadString(0, 158);
            else if (rankNames[player.flagB[0]].compareTo("J") == 0)
                return loadString(0, 159);
            else if (rankNames[player.flagB[0]].compareTo("8") == 0)
                return loadString(0, 160);
            else if (rankNames[player.flagB[0]].compareTo("2") == 0) {
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    return loadString(0, 161);
                else
                    return loadString(0, 162);
            } else {
                return joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "");
            }
                }
                        return joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "");
        case 5:
            return joinStrings(loadString(0, 202), rankNames[player.flagB[0]], rankNames[player.flagB[4]], "", "", "");
        case 6:
            return joinStrings(loadString(0, 190), rankNames[player.flagB[0]], "", "", "", "");
        // The linking word s4 is chosen before the coin flip so both branches use it; only the
        // spoken-word branch adds spaces around it.
        case 7:
                        String s4;
                        if ((Math.abs(random.nextInt()) & 1) != 0) {
                                s4 = loadString(0, 204);
                        } else {
                                s4 = loadString(0, 205);
                        }
                        if ((Math.abs(random.nextInt()) & 1) != 0) {
                                String s3;
                                if (rankNames[player.flagB[0]].compareTo("A") == 0)
                                        s3 = loadString(0, 156);
                                else if (rankNames[player.flagB[0]].compareTo("K") == 0)
                                        s3 = loadString(0, 157);
                                else if (rankNames[player.flagB[0]].compareTo("Q") == 0)
                                        s3 = loadString(0, 158);
                                else if (rankNames[player.flagB[0]].compareTo("J") == 0)
                                        s3 = loadString(0, 159);
                                else if (rankNames[player.flagB[0]].compareTo("8") == 0)
                                        s3 = loadString(0, 160);
                                else if (rankNames[player.flagB[0]].compareTo("2") == 0) {
                                        if ((Math.abs(random.nextInt()) & 1) != 0)
                                                s3 = loadString(0, 161);
                                        else
                                                s3 = loadString(0, 162);
                                } else {
                                        s3 = joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "");
                                }
                                String s5;
                                if (rankNames[player.flagB[3]].compareTo("A") == 0)
                                        s5 = loadString(0, 156);
                                else if (rankNames[player.flagB[3]].compareTo("K") == 0)
                                        s5 = loadString(0, 157);
                                else if (rankNames[player.flagB[3]].compareTo("Q") == 0)
                                        s5 = loadString(0, 158);
                                else if (rankNames[player.flagB[3]].compareTo("J") == 0)
                                        s5 = loadString(0, 159);
                                else if (rankNames[player.flagB[3]].compareTo("8") == 0)
                                        s5 = loadString(0, 160);
                                else if (rankNames[player.flagB[3]].compareTo("2") == 0) {
                                        if ((Math.abs(random.nextInt()) & 1) != 0)
                                                s5 = loadString(0, 161);
                                        else
                                                s5 = loadString(0, 162);
                                } else {
                                        s5 = joinStrings(loadString(0, 203), rankNames[player.flagB[3]], "", "", "", "");
                                }
                                return new StringBuffer().append(s3).append(" ").append(s4).append(" ").append(s5).toString();
                        }
            return new StringBuffer().append(joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "")).append(s4).append(joinStrings(loadString(0, 203), rankNames[player.flagB[3]], "", "", "", "")).toString();
        case 8:
            if ((Math.abs(random.nextInt()) & 1) != 0) {
            if (rankNames[player.flagB[0]].compareTo("A") == 0)
                return loadString(0, 156);
            else if (rankNames[player.flagB[0]].compareTo("K") == 0)
                return loadString(0, 157);
            else if (rankNames[player.flagB[0]].compareTo("Q") == 0)
                return loadString(0, 158);
            else if (rankNames[player.flagB[0]].compareTo("J") == 0)
                return loadString(0, 159);
            else if (rankNames[player.flagB[0]].compareTo("8") == 0)
                return loadString(0, 160);
            else if (rankNames[player.flagB[0]].compareTo("2") == 0) {
                if ((Math.abs(random.nextInt()) & 1) != 0)
                    return loadString(0, 161);
                else
                    return loadString(0, 162);
            } else {
                return joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "");
            }
            }
            return joinStrings(loadString(0, 203), rankNames[player.flagB[0]], "", "", "", "");
        case 9:
            // Unlike case 5, the two ranks are joined directly around the string with no added
            // spaces.
            return new StringBuffer().append(rankNames[player.flagB[0]]).append(loadString(0, 202)).append(rankNames[player.flagB[4]]).toString();
        }
        return "";
    }
    static int lastFlush = 0;
    String[] rankNames = new String[13];
    static boolean debugOutput = false;
    static int nextX;
    static int yPosition;

    // Packs big-endian groups of four bytes into ints.
    private static int[] bytesToInts(byte abyte0[]) {
        // Length is rounded down to whole groups of four; one to three trailing bytes are ignored,
        // and fewer than four bytes give an empty array.
        int ai[] = new int[abyte0.length / 4];
        int i = 0;
        for (int j = 0; j < ai.length;) {
            // Masking with 0xff stops sign extension, so byte 0x80 adds 0x80 rather than
            // 0xFFFFFF80; fields never overlap, so += acts as OR. Example: 01 02 03 04 gives
            // 0x01020304.
            ai[j] = (abyte0[i] & 0xff) << 24;
            i++;
            ai[j] += (abyte0[i] & 0xff) << 16;
            i++;
            ai[j] += (abyte0[i] & 0xff) << 8;
            i++;
            ai[j] += (abyte0[i] & 0xff) << 0;
            j++;
            i++;
        }
        return ai;
    }

    static int blinkPhase;
    static boolean blinkUp;

    private static void drawMessage(int ix, int iy)
    {
        if (needsRedraw2)
        {
            String s;
            if (ix != -1)
            {
            screen.setPalette(2);
            s = loadString(0, ix);
            // Only message 181 is padded to width 20 before being paged.
            if (ix == 181) s = padText(s, 20);
            screen.drawPage(graphics, s, 88, 7 + cardSpacing, 1);
            }
            if (iy != -1)
            {
            fontSmall.setPalette(0);
            fontSmall.measureString(loadString(0, iy));
            // Centres the second text vertically on y 103 using the height measured just before.
            fontSmall.drawPage(graphics, loadString(0, iy), 88, 103 - (Sprite.contentY >> 1), 1);
            }
            // A full redraw also forces the button row to redraw.
            dirty = true;
            needsRedraw2 = false;
        }
        if (dirty)
        {
            fillRectColor(10, buttonY, 156, 13, 0);
            screen.setPalette(confirmed ? 2 : 0);
            screen.drawString(graphics, loadString(0, 191), 63, buttonY - 1, 1);

            screen.setPalette(!confirmed ? 2 : 0);
            screen.drawString(graphics, loadString(0, 192), 113, buttonY - 1, 1);

            // measureString overwrites the shared Sprite statics, so each label is measured just
            // before its half-width is read; the marker sits that half-width plus 2 away from the
            // label centre.
            screen.measureString(loadString(0, 191));
            int int1 = (Sprite.buttonHeight >> 1) + 2;
            screen.measureString(loadString(0, 192));
            int int2 = (Sprite.buttonHeight >> 1) + 2;

            screen.setPalette(2);
            // Markers frame only the highlighted label: module 28 to its right, module 30 to its
            // left.
            screen.drawModule(graphics, 28, confirmed ? (63 + int1 + 2) : (113 + int2 + 2), buttonY, 0);
            screen.drawModule(graphics, 30, confirmed ? (63 - int1 - 8) : (113 - int2 - 8), buttonY, 0);
            dirty = false;
        }
    }

    private static void drawPanel(int mx, int height)
    {
        // The caller's clip is saved before narrowing to the row range mx to mx + height and
        // restored afterwards, so later drawing is not clipped.
        pushClip();
        setClipBounds(0, mx, 176, mx + height);
        // Only screen states 2 and 3 have a backdrop; any other state leaves the panel untouched.
        if (screenState == 2)
            {
            if (overlaySprites != null)
                overlaySprites.drawAnimFrame(graphics, 0, 0, 0, 0, 0, 0);
            }
        else if (screenState == 3)
            {
            paintBackground(0);
            }
        popClip();
    }

    private static boolean drawFrame() {
        if (needsRedraw2) {
        // Repaints the panels above and below the band from cardSpacing to cardSpacing +
        // animStep3, then clears the band, widened 5 pixels upward, and edges it with white lines.
        drawPanel(cardSpacing + animStep3, 206 - (cardSpacing + animStep3));
        drawPanel(0, cardSpacing);
        fillRectColor(0, cardSpacing - 5, 176, animStep3 + 5, 0);
        graphics.setColor(0xffffff);
        graphics.drawLine(0, cardSpacing - 5, 176, cardSpacing - 5);
        graphics.drawLine(0, cardSpacing + animStep3, 176, cardSpacing + animStep3);
        }
        return false;
    }

    public static int phase;
    static int phaseTimer;
    static int highlightFrom;

    static int animStep3;
    static final int cardSpacing;
    static final int cardHeight;
    static final int handX;
    static final int buttonY;
    static final int titleY;
    static final int infoY;
    static final int buttonLabelY;
    static final int arrowY;
    static final int labelX2;

	static final int optionKeys[];
	static final int modeKeys[];
    static byte gameMode;

    static int minDifficulty;

    static boolean optionOn;
    static boolean refreshPending;

    private static void renderScreen()
    {
        drawFrame();
        if( gameMode == 2 || gameMode == 1)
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
        switch (gameMode)
        {
        default:
            break;

        case 0:
        // Here selectedMenuIndex and previousMenuIndex are 1-based, hence the -1 into optionKeys
        // and row positions. Rows from highlightFrom onward use palette 3.
        if (needsRedraw2)
        {
            screen.setPalette(2);
            screen.drawString(graphics, loadString(0, 89), 88, titleY, 1);
            for (int k = 0; k < phaseTimer; k++)
            {
            if (k >= highlightFrom)
                fontSmall.setPalette(3);
            else
                fontSmall.setPalette(0);
            fontSmall.drawString(graphics, loadString(0, optionKeys[k]), 88, cardHeight + 11 * k  - 10, 1);
            }
            fontSmall.setPalette(5);
            fontSmall.drawString(graphics, loadString(0, optionKeys[selectedMenuIndex - 1]), 88, cardHeight + 11 * (selectedMenuIndex - 1) - 10, 1);
        } else if (dirty){
            fontSmall.setPalette(5);
            fontSmall.drawString(graphics, loadString(0, optionKeys[selectedMenuIndex - 1]), 88, cardHeight + 11 * (selectedMenuIndex - 1) - 10, 1);

            fontSmall.setPalette(0);
            fontSmall.drawString(graphics, loadString(0, optionKeys[previousMenuIndex - 1]), 88, cardHeight + 11 * (previousMenuIndex - 1) - 10, 1);
        }
            break;

        case 12:
            drawMessage(97, 98);
            break;

        case 13:
            drawMessage(116, 272);
            break;

        case 14:
            drawMessage(116, 271);
            break;

        case 3:
            if (needsRedraw2) {
                    screen.setPalette(2);
                    if (difficulty < minDifficulty)
                     screen.drawModule(graphics, 30, 166, arrowY, 0);
                    if (difficulty > maxDifficulty)
                    screen.drawModule(graphics, 28, 3, arrowY, 0);
                    int mode = 0;
                    // Difficulty bands: below 6 title 229, 6-12 230, 13-16 231, 17-18 232, 19-20
                    // 233, 21 and up 261. Example: difficulty 7 shows title 230 and text 291.
                    if (difficulty < 6 )
                    mode = 229;
                    else if (difficulty < 13 )
                    mode = 230;
                    else if (difficulty < 17 )
                    mode = 231;
                    else if (difficulty < 19 )
                    mode = 232;
                    else if (difficulty < 21 )
                    mode = 233;
                    else
                    mode = 261;
                    screen.drawString(graphics, loadString(0, mode), 88, arrowY, 1);
                    fontSmall.setPalette(0);
                    // The top band has one shared text; every other difficulty has its own string
                    // at 284 + difficulty.
                    if (mode == 261)
                      fontSmall.drawPage(graphics, loadString(0, 262), 88, buttonLabelY, 1);
                    else
                     fontSmall.drawPage(graphics, loadString(0, 284 + difficulty), 88, buttonLabelY, 1);
                    needsRedraw2 = false;
                }
            break;

        case 4:
            if (needsRedraw2)
            {
            screen.setPalette(2);
            if (difficulty < minDifficulty)
                screen.drawModule(graphics, 30, 166, arrowY, 0);
            if (difficulty > 0)
                screen.drawModule(graphics, 28, 3, arrowY, 0);
            screen.drawString(graphics, loadString(0, 180), 88, arrowY, 1);
            fontSmall.setPalette(0);
            // Each page is eight consecutive strings; difficulty 2 shows strings 237 to 244.
            int points = 221 + difficulty * 8;
            for (int order = 0; order < 8; order++)
                fontSmall.drawString(graphics, loadString(0, points + order), 88, labelX2 + 11 * order, 1);

// On the first page the second row is cleared and rewritten with the version read from the
// application descriptor.
if (difficulty == 0) {
            fillRectColor(5, labelX2 + 11, 166, 11, 0);
            fontSmall.drawString(graphics, new StringBuffer().append(loadString(0, 222)).append(" ").append(((MIDlet)(GloftMHM2.instance)).getAppProperty("MIDlet-Version")).toString(), 88, labelX2 + 11, 1);
}

            needsRedraw2 = false;
            break;
            }
            break;

        case 1:
			drawPlayerMenu();
            break;

        case 2:
            drawSelectionMenu();
            break;

        case 9:
            if (needsRedraw2)
            {
            screen.setPalette(2);
            screen.drawString(graphics, loadString(0, 236), 88, 62, 1);
            // In this menu the indices are 0-based; entry 1 carries an on/off suffix taken from
            // optionOn.
            for (int k1 = 0; k1 < 5; k1++)
            {
            if (selectedMenuIndex == k1)
                screen.setPalette(2);
            else
                screen.setPalette(0);
            screen.drawString(graphics, new StringBuffer().append(loadString(0, modeKeys[k1])).append(k1 != 1 ? "" : new StringBuffer().append(" ").append(loadString(0, optionOn ? 188 : 189)).toString()).toString(), 88, handX + 14 * k1, 1);
            }
            // Breaking here skips the partial redraw, which the full redraw already covers.
            needsRedraw2 = false;
            break;
            }
            if (dirty)
            {
            screen.setPalette(0);
            screen.drawString(graphics, new StringBuffer().append(loadString(0, modeKeys[previousMenuIndex])).append(previousMenuIndex != 1 ? "" : new StringBuffer().append(" ").append(loadString(0, optionOn ? 188 : 189)).toString()).toString(), 88, handX + 14 * previousMenuIndex, 1);
            screen.setPalette(2);
            screen.drawString(graphics, new StringBuffer().append(loadString(0, modeKeys[selectedMenuIndex])).append(selectedMenuIndex != 1 ? "" : new StringBuffer().append(" ").append(loadString(0, optionOn ? 188 : 189)).toString()).toString(), 88, handX + 14 * selectedMenuIndex, 1);
            }
            break;

        case 5:
            drawMessage(181, 182);
            break;

        case 6:
            drawMessage(183, 184);
            break;

        case 7:
            drawMessage(185, 186);
            break;

        case 8:
            if (needsRedraw2)
            {
            screen.setPalette(2);
            screen.drawString(graphics, loadString(0, 185), 88, 7 + cardSpacing, 1);
            fontSmall.setPalette(0);
            fontSmall.drawString(graphics, loadString(0, 187), 88, 103, 1);
            needsRedraw2 = false;
            }
            break;
        }
        if (refreshPending) {
            refreshPending = false;
        }
        // Both flags are cleared every frame, so nothing is redrawn until a new request sets them
        // again.
        if (needsRedraw2 || dirty) {
            needsRedraw2 = false;
            dirty = false;
        }
    }
}
