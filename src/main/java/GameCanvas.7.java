import java.util.Random;

import javax.microedition.lcdui.Canvas;

// Main game canvas.
public final class GameCanvas extends Canvas implements Runnable
{
    static boolean finishedRound = false;
    static String inputText = "";
    static String pendingText = null;
    static int frameCount = 0;
    static boolean stageFlag = false;
    public static int[] coords = new int[2];
    static boolean menuOpen;
    static boolean commentDone;
    public static Sprite screen;
    static int messageIndex;
    public static Random random = new Random();
    public static int currentPlayer2;
    static int keyState = 0;
    public static boolean needsRedraw;
    public static Player world;
    public static boolean autoPlay;
    public static int selectedMode;
    static String message;
    static int cursor;
    static int mode;
    static int subState;
    static byte[] playerPhase = new byte[5];
    static int spriteIndexA;
    static int returnState;
    static boolean leavePending;
    static boolean flagD;
    static boolean panelOpen;
    static boolean bustFlag;
    static boolean bonusPending;
    static boolean bidding;
    static boolean needsReset;
    static int actingPlayer;
    static int turnDistance;
    static int searchLimit;
    static int clickCount;
    static int phase;
    static int lastAction;
    static int minimumBet;
    static int tickCount;
    static Animation activeCard;
    static int panelOffset;
    static Animation[] playerAnimations = new Animation[4];
    int cardCount;
    int[] cardIcons = new int[3];
    static short[] chanceLimit = new short[4];
    static boolean[] cardRevealed = new boolean[4];
    static short roundScore;
    static boolean flagG;
    static int activeIndex;
    static long lastTimeMillis;
    /**
     * The value -1 means no deal animation is running, and 208 marks its end.
     */
    static int animCounter = -1;
    static int messageTimer;
    /**
     * The value -1 means no blind notice is pending, and 0–10 counts the wait.
     */
    static int blindNoticeTimer = -1;
    static boolean firstBlindNotice = true;
    public static int menuIndex = 0;
    public static int menuTop = 0;
    public static int menuCount = 0;
    public static int menuSelection;
    static int scrollY;
    static int scrollMax;
    /**
     * An entry of -1 means that card is not dealt yet. Ranks index bits 0–12.
     */
    static int[] cardValues = new int[5];
    static short[] cardSuits = new short[5];
    static byte playerCount;
    static byte dealerIndex;
    static byte smallBlindIndex;
    static byte bigBlindIndex;
    static int currentBet;
    static int bigBlind;
    static int smallBlind;
    static Player[] players;
    /**
     * This is indexed by cursor - 1, so cursor must be 1–4.
     */
    static final int[] cardOffsets = {0, 57, 58, 59};
    static final int[][] handPatterns;
    static final int[] patternLabels;
    static final int[] bidLimits;
    static final int[][] blindTable;
    static final int[] strongHandComments;
    static final int[] weakHandComments;
    static int dealOrder;
    static int keyLatch;
    static final int buttonX;
    static boolean needsRedraw2;
    static boolean initialized;

    // Picks the next player to act after the given seat
    private static void updateTurnOrder(int seat)
    {
        // The turn distance is measured from the seat after currentPlayer2, wrapping from 4 to 0.
        // For example, with currentPlayer2 = 2 and actingPlayer = 4, next is 3 and the distance is
        // 1. When actingPlayer is 0, the distance is 4 - currentPlayer2.
        actingPlayer = nextActivePlayer(seat);
        int next;
        turnDistance = actingPlayer == 0 ? 4 - currentPlayer2
                : (next = currentPlayer2 == 4 ? 0 : currentPlayer2 + 1) > actingPlayer ? next - actingPlayer : actingPlayer - next;
        if (actingPlayer == currentPlayer2)
        {
            messageTimer = 0;
        }
    }

    // Next seat that has not busted, not folded and still has chips; stops at searchLimit
    private static int nextActivePlayer(int seat)
    {
        int next;
        // The search starts at the seat after the given one and wraps at playerCount - 1.
        // searchLimit is only tested on seats being skipped, so hitting it returns that seat even
        // if it cannot act. With searchLimit at -1, the loop ends only on a seat that can act.
        for (next = seat == playerCount - 1 ? 0 : seat + 1;
                players[next].bustFlag || players[next].folded || players[next].getChips() == 0;
                next = next == playerCount - 1 ? 0 : next + 1)
        {
            if (next == searchLimit)
            {
                return next;
            }
        }
        return next;
    }

    private static void dealToActivePlayers()
    {
        for (int i = 0; i < playerCount; i++)
        {
            if (players[i].active)
            {
                Player target = players[i];
                // A player is skipped only when mode is 1 and that player is both folded and
                // busted.
                if (mode != 1 || !players[i].folded || !players[i].bustFlag)
                {
                    Player human = players[currentPlayer2];
                    target.deal(human.hand, human.bets);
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

    private static void playPhaseSound()
    {
        if (!bustFlag && !autoPlay && (phase == 2 || phase == 5 || phase == 4))
        {
            playSound(6);
        }
    }

    // Fills cardIcons with up to three comment ids and starts the first one
    private void pickComments(int opening, int action, Player player)
    {
        int count = 0;
        commentDone = false;
        if (opening == 1)
        {
            // At most one opening, one hand and one action comment are added, so three slots are
            // always enough.
            cardIcons[0] = 13;
            count++;
        }
        // reset() is called before handValue is read for the weak (<= 17) and strong (>= 83)
        // thresholds.
        player.reset();
        if (player.handValue <= 17)
        {
            cardIcons[count] = weakHandComments[Math.abs(random.nextInt()) % 5];
            count++;
        }
        else if (player.handValue >= 83)
        {
            cardIcons[count] = strongHandComments[Math.abs(random.nextInt()) % 7];
            count++;
        }
        switch (action)
        {
            case 1:
                cardIcons[count] = 0;
                count++;
                break;
            case 2:
            case 4:
            case 5:
                cardIcons[count] = 2;
                count++;
                break;
            case 3:
                cardIcons[count] = 1;
                count++;
                break;
            default:
                break;
        }
        // Unused slots are set to -1. The first comment starts playing at once, and cardCount
        // indexes the next one.
        if (count < 3)
        {
            for (int i = count; i < 3; i++)
            {
                cardIcons[i] = -1;
            }
        }
        coords[0] = 83;
        coords[1] = 102;
        playerAnimations[spriteIndexA].start(cardIcons[0], coords);
        cardCount = 0;
    }

    private static boolean findPatternMatch(int seat)
    {
        Player player;
        if ((player = players[seat]) == null)
        {
            return false;
        }
        for (int i = 0; i < 12; i++)
        {
            // Only the first two hand entries are compared, and the first matching pattern decides
            // the result. Patterns 10 and 11 count only when the two bets differ. Matching either
            // of them with equal bets returns false without trying later patterns.
            if (player.hand[0] == handPatterns[i][0] && player.hand[1] == handPatterns[i][1])
            {
                if (i != 10 && i != 11 || player.bets[0] != player.bets[1])
                {
                    message = getText(0, patternLabels[i]);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    private void settleRound()
    {
        dealToActivePlayers();
        int bustCount = 0;
        int waitForPlayer = 0;
        for (int i = 0; i < playerCount; i++)
        {
            if (players[i].getChips() == 0)
            {
                // Only the first chip-less opponent, and only when no activeIndex is pending and
                // play is not automatic, is held back to wait for the player. The loop stops
                // there, so later seats are not checked for a bust until a later pass.
                if (!players[i].sittingOut && activeIndex == -1 && !autoPlay && i != currentPlayer2)
                {
                    activeIndex = i;
                    waitForPlayer = 1;
                    break;
                }
                players[i].bustFlag = true;
                getText(0, 39);
                bustCount++;
            }
        }
        // bustCount == playerCount - 1 means only one player is left. The else branch handles both
        // the human being out and the human winning.
        if (bustCount != playerCount - 1 && !players[currentPlayer2].bustFlag)
        {
            if (!autoPlay && bustCount == playerCount - 2 && selectedMode != 2)
            {
                setGameMode(11);
                showMessage(getText(0, 216), getText(0, 216));
                messageIndex = 0;
            }
        }
        else
        {
            if (players[currentPlayer2].bustFlag)
            {
                // A busted human goes to screen 14 in mode 2 when totalScore is below that level's
                // bidLimits entry. Outside mode 2, screen 15 is used below 500. Screen 9 is used
                // otherwise.
                if (players[currentPlayer2].totalScore < bidLimits[world.cursor] && selectedMode == 2)
                {
                    enterScreen(14);
                }
                else if (players[currentPlayer2].totalScore < 500 && selectedMode != 2)
                {
                    enterScreen(15);
                }
                else
                {
                    enterScreen(9);
                    refreshArea(0, 0, 176, 206);
                    needsRedraw2 = true;
                }
                playSound(2);
                if (players[currentPlayer2].bustFlag)
                {
                    players[currentPlayer2].losses++;
                }
                return;
            }
            // A winning human adds the remaining chips to totalScore. The method does not return
            // here, so the checks below still run.
            playSound(4);
            players[currentPlayer2].wins++;
            players[currentPlayer2].totalScore += players[currentPlayer2].getChips();
            world.subState = players[currentPlayer2].getChips();
            players[currentPlayer2].setStage(0);
            enterScreen(7);
            refreshArea(0, 0, 176, 206);
        }
        if (waitForPlayer != 0)
        {
            lastTimeMillis = System.currentTimeMillis();
            setGameMode(15);
            return;
        }
        if (tickCount == 1 && !(flagD && players[currentPlayer2].folded))
        {
            clearRoundState();
            for (int i = 0; i < playerCount; i++)
            {
                if (!players[i].bustFlag)
                {
                    players[i].fold();
                }
            }
            needsRedraw = true;
            setGameMode(2);
            return;
        }
        if (flagD && players[currentPlayer2].folded && keyState != 0)
        {
            int result;
            if ((result = mapKeyToResult(6)) >= 0)
            {
                if (result == 9)
                {
                    getText(0, 127);
                    setGameMode(8);
                    if (autoPlay)
                    {
                        if (players[spriteIndexA].bustFlag)
                        {
                            cardRevealed[spriteIndexA] = false;
                            return;
                        }
                        // Each opponent reveals with probability 601/1000, or 301/1000 when
                        // cautious, since a roll of 0–999 passes at or below chanceLimit.
                        int roll = Math.abs(random.nextInt()) % 1000;
                        Player opponent = players[spriteIndexA];
                        chanceLimit[spriteIndexA] = 600;
                        if (opponent.cautious)
                        {
                            chanceLimit[spriteIndexA] = 300;
                        }
                        if (roll <= chanceLimit[spriteIndexA])
                        {
                            cardRevealed[spriteIndexA] = true;
                            return;
                        }
                    }
                    else
                    {
                        // Seats 0 to playerCount - 2 are rolled here. The last seat is not
                        // included.
                        for (int i = 0; i < playerCount - 1; i++)
                        {
                            if (!players[i].bustFlag)
                            {
                                int roll = Math.abs(random.nextInt()) % 1000;
                                Player opponent = players[i];
                                chanceLimit[i] = 600;
                                if (opponent.cautious)
                                {
                                    chanceLimit[i] = 300;
                                }
                                if (roll <= chanceLimit[i])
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
                    for (int i = 0; i < playerCount; i++)
                    {
                        if (!players[i].bustFlag)
                        {
                            players[i].fold();
                        }
                    }
                    needsRedraw = true;
                    setGameMode(2);
                    return;
                }
            }
        }
        else if (autoPlay && players[spriteIndexA].folded)
        {
            if (cardValues[spriteIndexA] != -1)
            {
                // Bit masks of the ranks seen in each suit
                short[] suitMasks = {0, 0, 0, 0};
                for (int i = 0; i < 5; i++)
                {
                    if (cardValues[i] != -1)
                    {
                        suitMasks[cardSuits[i]] |= (short) (1 << cardValues[i]);
                    }
                }
                // A rank whose bit is set in all four suit masks means four of a kind, worth 100.
                // The straight and flush checks run only when this test fails.
                if ((suitMasks[0] & suitMasks[1] & suitMasks[2] & suitMasks[3]) != 0)
                {
                    roundScore += 100;
                }
                else if (cardValues[3] != -1)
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
                            roundScore += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x1d) == 29)
                        {
                            roundScore += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x1b) == 27)
                        {
                            roundScore += 100;
                            break;
                        }
                        if ((ranks >> shift & 0x17) == 23)
                        {
                            roundScore += 100;
                            break;
                        }
                        if ((ranks >> shift & 0xf) == 15)
                        {
                            roundScore += 100;
                            break;
                        }
                    }
                    // These masks pair rank 12 with three of ranks 0–3, so rank 12 counts as
                    // sitting just below rank 0. This test runs even when the loop above already
                    // scored, so a hand can gain 200 here.
                    if ((ranks & 0x100e) == 4110)
                    {
                        roundScore += 100;
                    }
                    else if ((ranks & 0x100d) == 4109)
                    {
                        roundScore += 100;
                    }
                    else if ((ranks & 0x100b) == 4107)
                    {
                        roundScore += 100;
                    }
                    else if ((ranks & 0x1007) == 4103)
                    {
                        roundScore += 100;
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
                                if (((short) (1 << rank) & suitMasks[suit]) != 0)
                                {
                                    suitCount++;
                                }
                                if (suitCount == 4)
                                {
                                    roundScore += 100;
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
                if (cardValues[3] != -1)
                {
                    roundScore += 20;
                }
                if (cardValues[4] != -1)
                {
                    roundScore += 20;
                }
                int roll;
                // The chance is (roundScore + 1) out of 1000. Starting from zero, a four-card
                // straight with all five cards out scores 100 + 20 + 20 = 140, which gives a
                // 141/1000 chance of offering the reveal.
                if ((roll = Math.abs(random.nextInt()) % 1000) <= roundScore)
                {
                    formatText(getText(0, 140), players[spriteIndexA].position, "", "", "", "");
                    setGameMode(8);
                    flagG = true;
                    return;
                }
            }
            players[currentPlayer2].fold();
            players[spriteIndexA].fold();
            needsRedraw = true;
            setGameMode(2);
        }
    }

    private void handleRevealAnswer()
    {
        if (flagG)
        {
            // Keys 0x1000 or 0x10 accept the reveal and 0x2000 or 0x40 decline it. With neither
            // pressed, the method returns and waits. The accept path leaves flagG set;
            // startNewHand clears it.
            if ((keyState & 0x1000) == 0 && (keyState & 0x10) == 0)
            {
                if ((keyState & 0x2000) == 0 && (keyState & 0x40) == 0)
                {
                    return;
                }
                players[currentPlayer2].fold();
                players[spriteIndexA].fold();
                needsRedraw = true;
                setGameMode(2);
                flagG = false;
                return;
            }
            showRevealedCards();
            getText(0, 127);
            players[currentPlayer2].fold();
            players[spriteIndexA].fold();
        }
        else
        {
            if (!autoPlay || !cardRevealed[spriteIndexA])
            {
                for (int i = 0; i < 4; i++)
                {
                    if (cardRevealed[i])
                    {
                        showRevealedCards();
                        break;
                    }
                }
            }
            else
            {
                showRevealedCards();
            }
            // Cards are redrawn on every call until a key in mask 0x4020 ends the hand.
            if ((keyState & 0x4020) == 0)
            {
                return;
            }
            clearRoundState();
            for (int i = 0; i < playerCount; i++)
            {
                if (!players[i].bustFlag)
                {
                    players[i].fold();
                }
            }
        }
        needsRedraw = true;
        setGameMode(2);
    }

    private static void startNewHand()
    {
        // While a blind-rise notice is shown, the hand waits: 10 calls return early, and the 11th
        // resets the timer to -1 and deals. The blinds are not recomputed on that call.
        if (blindNoticeTimer >= 0)
        {
            if (blindNoticeTimer < 10)
            {
                blindNoticeTimer++;
                return;
            }
            blindNoticeTimer = -1;
        }
        else
        {
            // Blinds grow every ten hands
            int level = world.handsPlayed / 10 + 1;
            int previousSmallBlind = smallBlind;
            if (selectedMode == 2)
            {
                bigBlind = blindTable[world.cursor][1] * level;
                smallBlind = blindTable[world.cursor][0] * level;
            }
            else
            {
                bigBlind = 20 * level;
                smallBlind = 10 * level;
            }
            currentBet = bigBlind;
            // smallBlind starts at 0, so the first hand always raises a notice. Only the first
            // notice is shown without the 10-call wait.
            if (previousSmallBlind < smallBlind)
            {
                if (world.handsPlayed == 0)
                {
                    formatText(getText(0, 235), new StringBuffer().append("").append(smallBlind).toString(),
                            new StringBuffer().append("").append(bigBlind).toString(), "", "", "");
                }
                else
                {
                    formatText(getText(0, 234), new StringBuffer().append("").append(world.handsPlayed).toString(),
                            new StringBuffer().append("").append(smallBlind).toString(),
                            new StringBuffer().append("").append(bigBlind).toString(), "", "");
                }
                if (!firstBlindNotice)
                {
                    blindNoticeTimer = 0;
                    return;
                }
                firstBlindNotice = false;
            }
        }
        // Leaving happens after the blinds are set and before any player state is reset. When play
        // resumes, the recomputed blinds equal the old ones, so no second notice appears.
        if (leavePending && !autoPlay)
        {
            returnState = 2;
            setGameMode(7);
            leavePending = false;
            return;
        }
        flagG = false;
        bidding = false;
        bustFlag = false;
        stageFlag = false;
        flagD = false;
        for (int i = 0; i < cardRevealed.length; i++)
        {
            cardRevealed[i] = false;
        }
        int remaining = 0;
        for (int i = 0; i < playerCount; i++)
        {
            if (!players[i].bustFlag)
            {
                players[i].folded = false;
                players[i].roundStake = 0;
                players[i].roundRaise = 0;
                players[i].roundBet = 0;
                remaining++;
            }
        }
        minimumBet = smallBlind;
        prepareHand();
        // Move the blinds on to the next players still in the game
        if (remaining == 2)
        {
            smallBlindIndex = dealerIndex;
        }
        else
        {
            if (dealerIndex == playerCount - 1)
            {
                smallBlindIndex = 0;
            }
            else
            {
                smallBlindIndex = (byte) (dealerIndex + 1);
            }
            while (players[smallBlindIndex].bustFlag)
            {
                if (smallBlindIndex == playerCount - 1)
                {
                    smallBlindIndex = 0;
                    continue;
                }
                smallBlindIndex++;
            }
        }
        if (smallBlindIndex == playerCount - 1)
        {
            bigBlindIndex = 0;
        }
        else
        {
            bigBlindIndex = (byte) (smallBlindIndex + 1);
        }
        while (players[bigBlindIndex].bustFlag)
        {
            if (bigBlindIndex == playerCount - 1)
            {
                bigBlindIndex = 0;
                continue;
            }
            bigBlindIndex++;
        }
        // The first actor is searched for after the big blind and stops at the big blind if nobody
        // else can act. Resetting searchLimit to -1 afterwards removes that stop for later
        // searches.
        searchLimit = bigBlindIndex;
        updateTurnOrder(bigBlindIndex);
        searchLimit = -1;
        lastAction = 0;
        needsRedraw = true;
        // cursor still holds the previous hand's stage here. It is set back to 1 only after
        // setGameMode(3).
        screen.setText(getText(0, cardOffsets[cursor - 1]));
        panelOffset = -Sprite.height;
        setGameMode(3);
        cursor = 1;
        mode = 0;
        players[currentPlayer2].roundsPlayed++;
        players[currentPlayer2].handsPlayed++;
    }

    private void advanceStage()
    {
        // On the first tick, stage 1 keeps the big blind as the current bet, and later stages
        // reset it to zero.
        if (tickCount == 1)
        {
            updateLayout();
            if (cursor != 1)
            {
                currentBet = 0;
            }

            panelOpen = false;
        }

        // The count covers players who can still act: not busted, not folded and holding chips.
        int activeCount = playerCount;
        for (int i = 0; i < playerCount; i++)
        {
            if (players[i].bustFlag || players[i].folded || players[i].getChips() == 0)
            {
                activeCount--;
            }
        }

        // While the card animation is still running, the stage only changes in stage 1 or after a bust
        if (!activeCard.visible || bustFlag || cursor == 1)
        {
            screen.setText(getText(0, cardOffsets[cursor - 1]));
            if (cursor == 1 || activeCount <= 1 || bustFlag || panelOffset >= 176 + Sprite.height)
            {
                switch (cursor)
                {
                    case 1:
                        mode = 1;
                        break;
                    case 2:
                        mode = 2;
                        break;
                    case 3:
                        mode = 3;
                        break;
                    case 4:
                        mode = 4;
                        break;
                    default:
                        break;
                }

                for (int i = 0; i < 5; i++)
                {
                    playerPhase[i] = 0;
                }

                if (cursor != 1)
                {
                    // This runs the deal animation to its end value of 208 in one call, then marks
                    // it idle with -1.
                    while (animCounter < 208)
                    {
                        animateDeal();
                    }

                    animCounter = -1;
                    players[currentPlayer2].reset();
                }
                else
                {
                    players[currentPlayer2].setRank((short) cursor);
                    players[currentPlayer2].handValue = Player.toPercent(Player.ratio(players[currentPlayer2].funds, 102400));
                }

                if (cursor == 1)
                {
                    boolean hasLead = findPatternMatch(currentPlayer2);
                    if (hasLead)
                    {
                        screen.setText(message);
                        panelOffset = -Sprite.height;
                        setGameMode(14);
                        panelOpen = false;
                    }
                    else
                    {
                        setGameMode(4);
                    }
                }
                else
                {
                    setGameMode(4);
                }

                bidding = false;
                needsReset = true;
                subState = 1;

                // With at most one player able to act, no betting happens. The cursor moves to the
                // next stage, for example mode 2 leads to cursor 3 with animation 1 in auto-play
                // or 4 otherwise. After stage 4, mode 5 starts.
                if (activeCount <= 1)
                {
                    // At most one player can still act: move straight on to the next stage
                    screen.setText(getText(0, cardOffsets[cursor - 1]));
                    panelOffset = -Sprite.height;
                    setGameMode(3);
                    if (autoPlay)
                    {
                        coords[0] = 32;
                        coords[1] = 121;
                    }
                    else
                    {
                        coords[0] = 50;
                        coords[1] = 75;
                    }

                    if (mode == 1)
                    {
                        cursor = 2;
                        if (!bustFlag)
                        {
                            if (autoPlay)
                            {
                                activeCard.start(0, coords);
                            }
                            else
                            {
                                activeCard.start(3, coords);
                            }
                        }
                    }
                    else if (mode == 2)
                    {
                        cursor = 3;
                        if (!bustFlag)
                        {
                            if (autoPlay)
                            {
                                activeCard.start(1, coords);
                            }
                            else
                            {
                                activeCard.start(4, coords);
                            }
                        }
                    }
                    else if (mode == 3)
                    {
                        cursor = 4;
                        if (!bustFlag)
                        {
                            if (autoPlay)
                            {
                                activeCard.start(2, coords);
                            }
                            else
                            {
                                activeCard.start(5, coords);
                            }
                        }
                    }
                    else
                    {
                        phase = 0;
                        lastAction = 0;
                        clickCount = 0;
                        bonusPending = true;
                        setGameMode(5);
                    }
                }
            }
        }

        // Before initialization, the panel is placed at 176 + Sprite.height, the same bound the
        // stage check above tests.
        if (!initialized)
        {
            screen.setText(getText(0, cardOffsets[cursor - 1]));
            panelOffset = 176 + Sprite.height;
            return;
        }

        if (!bustFlag)
        {
            if (activeCount > 1)
            {
                // The panel is first placed at 88 and the deal is advanced 85 steps. The next call
                // adds 352, moving it to 440, which passes the 176 + Sprite.height bound when
                // Sprite.height is below 264.
                if (panelOpen)
                {
                    screen.setText(getText(0, cardOffsets[cursor - 1]));
                    panelOffset += 352;
                    return;
                }
                else
                {
                    panelOffset = 88;
                    panelOpen = true;
                    for (int i = 0; i < 85; i++)
                    {
                        animateDeal();
                    }
                }
            }
            else
            {
                panelOffset = 88;
            }
        }
    }
}
