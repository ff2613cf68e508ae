import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Nearly all table state is static and shared. Turn logic runs as per-tick state machines keyed on
 * roundStage, turnPhase and stateTick.
 */
public final class GameCanvas extends Canvas implements Runnable {
    static long lastInputTime = 0L;
    boolean threadRunning;
    static boolean quickMode = false;
    static boolean soundEnabled = false;
    static int animFrameLimit = 0;
    static boolean pendingNotice = false;
    static int frameCount = 0;
    static int lastBetAmount;
    static int animFrame = 0;
    public static int[] animPos = new int[2];
    static boolean initialized = false;
    static boolean paused;
    static boolean vibrationEnabled;
    static boolean backlightOn;
    static int blinkPhase;
    public static BitmapFont font;
    static Image offscreen;
    public static Random random = new Random();
    public static int humanIndex;
    public static Graphics graphics;
    static boolean repaintRequested = false;
    static int pressedKey = 0;
    static int heldKeys = 0;
    static int tickCounter;
    public static boolean needsRedraw;
    public static boolean fullGraphics;
    public static int playMode;
    public static int displayState;
    public static int tableState;
    static int roundIndex;
    static int roundStage;
    static int turnPhase;
    /**
     * There is one step counter per seat, indexed by currentPlayer, so at most five seats fit.
     */
    static byte[] turnSteps = new byte[5];
    static int[] winThresholds = new int[3];
    static boolean blinkResult;
    static int animIndex;
    static int pendingState;
    static boolean tickerToggle;
    static boolean handActive;
    static boolean resultPending;
    static boolean skipAnimation;
    static boolean showdownReached;
    static boolean customRaise;
    static boolean turnStarted;
    static int actionOptions;
    static int currentPlayer;
    /**
     * -1 means nobody has acted yet in the current betting round.
     */
    static int lastAggressor;
    static int raiseCount;
    /**
     * In this code 1 marks the seat folded, 3 counts as a check, 4 calls, 2 bets one unit and 5
     * raises by raiseAmount. 0 means no action.
     */
    static int currentAction;
    static int lastAction;
    static int idleTicks;
    static String resultText;
    String tickerText;
    static int stateTick;
    static BitmapFont smallFont;
    static BitmapFont mediumFont = null;
    static BitmapFont largeFont = null;
    static Animation dealAnimation;
    static int textOffset;
    static Animation[] actionAnimations = new Animation[4];
    int animStep;
    int[] animSequence = new int[3];
    static boolean stateChangePending;
    static boolean turnIntro;
    static boolean betDelayActive;
    static long betDelayStart;
    int selectedIndex = -1;
    static int selectedOption = -1;
    static int hintCount;
    static String winAmountText = new String();
    static int messageStep;
    public static int menuSelection = 0;
    static String statusMessage = new String();
    static int scrollX;
    static int scrollY;
    static boolean handOver;
    static HandEntry[] hands;
    static byte playerCount;
    static byte dealerIndex;
    static byte bigBlindIndex;
    static int highlightIndex;
    static int[] winnings = new int[5];
    static int pot;
    static int currentBet;
    static int raiseAmount;
    boolean splitPot;
    static byte winnerIndex;
    static int betUnit;
    static int idleDelay;
    static Player[] players;
    static final int[] ROUND_TITLE_IDS = {0, 57, 58, 59};
    static final int[] RESULT_TEXT_IDS;
    static final int[] HAND_RANK_TEXT_IDS;
    static final int PANEL_WIDTH;
    static final int PANEL_HEIGHT;
    static boolean showCallHint;

    private void updateBetting() {
        // When the human's turn comes, a pending notice or skip restores the soft keys and turns
        // skipping off.
        if (currentPlayer == humanIndex && (pendingNotice || skipAnimation)) {
            pendingNotice = false;
            skipAnimation = false;
            setSoftKeys(getText(0, 216), getText(0, 214));
        }
        if (!skipAnimation) {
            // turnSteps moves each seat through steps. Step 0 shows the turn intro for one tick
            // and returns. Step 1 lets a computer player think once. Step 2 and above skip both.
            if (turnSteps[currentPlayer] == 0) {
                turnIntro = true;
                turnSteps[currentPlayer]++;
                return;
            }
            if (turnSteps[currentPlayer] == 1) {
                turnIntro = false;
                if (players[currentPlayer].isComputer && !players[currentPlayer].eliminated
                        && !players[currentPlayer].folded) {
                    Player player;
                    (player = players[currentPlayer]).think((short) roundIndex);
                }
                turnSteps[currentPlayer]++;
            }
        }
        if (currentPlayer == humanIndex && pressedKey != 0) {
            consumeKey();
        }
        // The hand hint runs at most twice per hintCount reset, and the sound plays only the first
        // time. The rank text appears only from roundIndex 2. HAND_RANK_TEXT_IDS is indexed by
        // handRank - 1, so handRank must be at least 1 there.
        if (currentPlayer == humanIndex && hintCount < 2) {
            if (roundIndex > 1) {
                Player player;
                (player = players[humanIndex]).evaluateHand();
                String handName = describeHand(player.handRank, player);
                String hint = formatText("%s%s%s", getText(0, 141), getText(0, HAND_RANK_TEXT_IDS[player.handRank - 1]),
                        handName, "", "");
                statusMessage.compareTo(hint);
            }
            if (hintCount == 0) {
                playSound(8);
            }
            hintCount++;
        }
        // betting round complete: clear the bets and deal the next cards
        if (currentPlayer == lastAggressor && turnPhase == 1) {
            // Reached when play returns to the last aggressor in the action phase. Every per-round
            // bet and the raise counter are cleared before the next cards are dealt.
            currentAction = 0;
            lastAction = 0;
            actionOptions = 0;
            raiseCount = 0;
            for (int i = 0; i < playerCount; i++) {
                players[i].pendingBet = 0;
                players[i].roundBet = 0;
            }
            // roundIndex is read before it is advanced below, so it must be 1 to 4 here. A
            // roundIndex of 2 selects text id 57.
            font.prepare(getText(0, ROUND_TITLE_IDS[roundIndex - 1]));
            // Starting at minus the text width places the title fully left of the origin.
            textOffset = -BitmapFont.textWidth;
            setState(3);
            if (!skipAnimation) {
                if (fullGraphics) {
                    animPos[0] = 32;
                    animPos[1] = 121;
                } else {
                    animPos[0] = 50;
                    animPos[1] = 75;
                }
            }
            // Stages 1, 2 and 3 move roundIndex to 2, 3 and 4. They pick deal clips 0 to 2 in full
            // graphics, or 3 to 5 otherwise. Any other stage goes to the showdown instead.
            if (roundStage == 1) {
                roundIndex = 2;
                if (!skipAnimation) {
                    if (fullGraphics) {
                        dealAnimation.start(0, animPos);
                    } else {
                        dealAnimation.start(3, animPos);
                    }
                }
            } else if (roundStage == 2) {
                roundIndex = 3;
                if (!skipAnimation) {
                    if (fullGraphics) {
                        dealAnimation.start(1, animPos);
                    } else {
                        dealAnimation.start(4, animPos);
                    }
                }
            } else if (roundStage == 3) {
                roundIndex = 4;
                if (!skipAnimation) {
                    if (fullGraphics) {
                        dealAnimation.start(2, animPos);
                    } else {
                        dealAnimation.start(5, animPos);
                    }
                }
            } else {
                showdownReached = true;
                handOver = true;
                setState(5);
            }
            // moveToNextPlayer runs while lastAggressor still holds the dealer. lastAggressor is
            // cleared to -1 only afterwards, so the first player to act in the next round claims
            // it.
            lastAggressor = dealerIndex;
            moveToNextPlayer(dealerIndex);
            lastAggressor = -1;
            currentBet = 0;
            displayState = 3;
            return;
        }
        phase: switch (roundStage) {
            case 1:
                switch (turnPhase) {
                    case 1:
                        if (turnStarted) {
                            // Away from the big blind, actionOptions is 4 when every other seat
                            // has no chips or the amount to call is at least the player's chips,
                            // and 3 otherwise. For example, currentBet 20, roundBet 10 and 10
                            // chips give 4.
                            if (currentPlayer != bigBlindIndex) {
                                int brokeCount = 0;
                                for (int i = 0; i < playerCount; i++) {
                                    if (i != currentPlayer && players[i].getChips() == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != playerCount - 1
                                        && currentBet - players[currentPlayer].roundBet < players[currentPlayer].getChips()) {
                                    actionOptions = 3;
                                } else {
                                    actionOptions = 4;
                                }
                            } else if (currentBet == betUnit) {
                                actionOptions = 2;
                            } else {
                                int brokeCount = 0;
                                for (int i = 0; i < playerCount; i++) {
                                    if (i != currentPlayer && players[i].getChips() == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != playerCount - 1 && currentBet < players[currentPlayer].getChips()) {
                                    actionOptions = 3;
                                } else {
                                    actionOptions = 4;
                                }
                            }
                            if (currentPlayer == humanIndex && (actionOptions != 2 || actionOptions != 1)) {
                                formatText(getText(0, 126),
                                        new StringBuffer().append("").append(currentBet - players[humanIndex].roundBet)
                                                .toString(), "", "", "", "");
                            }
                            turnStarted = false;
                            break phase;
                        }
                        if (statusMessage.compareTo("") == 0 && currentPlayer == humanIndex
                                && (actionOptions != 2 || actionOptions != 1)) {
                            formatText(getText(0, 126),
                                    new StringBuffer().append("").append(currentBet - players[humanIndex].roundBet)
                                            .toString(), "", "", "", "");
                        }
                        if (!players[currentPlayer].isComputer && !players[currentPlayer].isRemote) {
                            if (pressedKey != 0) {
                                handleActionInput();
                                // Actions 2 and 5 need an amount and skip this block. Actions 1, 3
                                // and 4 end the human's turn at once.
                                if (currentAction != 5 && currentAction != 2) {
                                    if (currentAction == 3 || currentAction == 4 || currentAction == 1) {
                                        // The first player to act in a round becomes
                                        // lastAggressor, so the round can end when play comes back
                                        // to them.
                                        if (lastAggressor == -1) {
                                            lastAggressor = currentPlayer;
                                        }
                                        players[currentPlayer].actionCount++;
                                        moveToNextPlayer(currentPlayer);
                                        // The state is not changed when the next seat is the last
                                        // aggressor. The completion check at the top of the next
                                        // update then closes the round.
                                        if (currentPlayer != lastAggressor) {
                                            setState(4);
                                        }
                                        turnStarted = true;
                                        needsRedraw = true;
                                    }
                                    if (currentAction != 3 && currentAction != 4) {
                                        if (currentAction == 1) {
                                            int remaining = 0;
                                            for (int i = 0; i < playerCount; i++) {
                                                if (!players[i].eliminated && !players[i].folded) {
                                                    remaining++;
                                                }
                                            }
                                            // When only one seat is still in, the hand ends at
                                            // once and goes to the result state.
                                            if (remaining == 1) {
                                                if (players[humanIndex].folded) {}
                                                handActive = false;
                                                currentAction = 0;
                                                handOver = true;
                                                setState(5);
                                                return;
                                            }
                                            lastAction = currentAction;
                                            currentAction = 0;
                                            turnPhase = 1;
                                            getText(0, 35);
                                            players[humanIndex].foldCount++;
                                            players[humanIndex].roundStats[roundIndex]++;
                                            break phase;
                                        }
                                        break;
                                    }
                                    if (currentAction == 3) {
                                        getText(0, 34);
                                    } else {
                                        getText(0, 36);
                                    }
                                    if (currentAction == 3) {
                                        players[humanIndex].checkCount++;
                                    } else {
                                        players[humanIndex].callCount++;
                                    }
                                    lastAction = currentAction;
                                    currentAction = 0;
                                    turnPhase = 1;
                                    break phase;
                                }
                                if (currentAction == 2) {
                                    // the bet unit doubles in the later rounds
                                    if (roundStage != 1 && roundStage != 2) {
                                        // With betUnit 10, stages 3 and 4 bet 20 while stages 1
                                        // and 2 bet 10.
                                        players[currentPlayer].pendingBet = betUnit << 1;
                                    } else {
                                        players[currentPlayer].pendingBet = betUnit;
                                    }
                                    lastBetAmount = players[currentPlayer].pendingBet;
                                    getText(0, 37);
                                } else {
                                    // In the first round the pending raise is the target minus
                                    // what the player already put in. With currentBet 20,
                                    // raiseAmount 20 and roundBet 10, the player adds 30.
                                    players[currentPlayer].pendingBet = currentBet + raiseAmount
                                            - players[currentPlayer].roundBet;
                                    lastBetAmount = players[currentPlayer].pendingBet;
                                    getText(0, 38);
                                }
                                // The pending amount never exceeds the player's chips, and
                                // lastBetAmount follows the capped value.
                                if (players[currentPlayer].pendingBet > players[currentPlayer].getChips()) {
                                    players[currentPlayer].pendingBet = players[currentPlayer].getChips();
                                    lastBetAmount = players[currentPlayer].pendingBet;
                                }
                                // A bet or raise needs an amount, so the turn moves to phase 2
                                // instead of ending.
                                turnPhase = 2;
                                getText(0, 133);
                                turnStarted = true;
                                needsRedraw = true;
                                break phase;
                            }
                            break;
                        }
                        if (players[currentPlayer].isComputer) {
                            chooseComputerAction(1);
                        }
                        if (currentAction != 5 && currentAction != 2) {
                            if (currentAction != 3 && currentAction != 4) {
                                if (currentAction == 1) {
                                    if (!skipAnimation && fullGraphics) {
                                        showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                                    }
                                    finishComputerTurn();
                                    setState(6);
                                    break phase;
                                }
                                break;
                            }
                            if (currentAction == 3) {
                                if (!skipAnimation && fullGraphics) {
                                    showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                                }
                            } else if (!skipAnimation && fullGraphics) {
                                showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                            }
                            finishComputerTurn();
                            setState(6);
                            break phase;
                        }
                        turnPhase = 2;
                        turnStarted = true;
                        break phase;
                    case 2:
                        if (turnStarted) {
                            actionOptions = 5;
                            if (!players[currentPlayer].isComputer && !players[currentPlayer].isRemote) {
                                setSoftKeys(getText(0, quickMode ? 216 : 213), getText(0, 214));
                            }
                            turnStarted = false;
                            break phase;
                        }
                        if (!players[currentPlayer].isComputer && !players[currentPlayer].isRemote) {
                            if (betDelayActive) {
                                // The chosen amount is applied only 200 ms after betDelayStart.
                                // Until then every tick leaves the bet untouched.
                                if (System.currentTimeMillis() - betDelayStart >= 200L) {
                                    players[currentPlayer].pendingBet = currentBet + raiseAmount
                                            - players[currentPlayer].roundBet;
                                    if (players[currentPlayer].pendingBet > players[currentPlayer].getChips()) {
                                        players[currentPlayer].pendingBet = players[currentPlayer].getChips();
                                    }
                                    betDelayActive = false;
                                    break phase;
                                }
                                break;
                            }
                            if (statusMessage.compareTo("") == 0) {
                                getText(0, 133);
                            }
                            // With no key held and quickMode off, the method only rearms the idle
                            // counter and waits.
                            if (heldKeys == 0 && !quickMode) {
                                idleTicks = idleDelay;
                                break;
                            }
                            handleRaiseInput();
                            break phase;
                        }
                        if (players[currentPlayer].pendingBet != currentBet) {
                            if (!skipAnimation && fullGraphics) {
                                showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                            }
                            finishComputerTurn();
                            setState(6);
                            break phase;
                        }
                        if (!skipAnimation && fullGraphics) {
                            showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                        }
                        finishComputerTurn();
                        setState(6);
                        break phase;
                    default:
                        break;
                }
                return;
            case 2:
            case 3:
            case 4:
                switch (turnPhase) {
                    case 1:
                        if (turnStarted) {
                            // After the first round, option set 1 means nobody has bet yet.
                            // Otherwise the same 3/4 rule as the first round applies.
                            if (currentBet == 0) {
                                actionOptions = 1;
                            } else {
                                int brokeCount = 0;
                                for (int i = 0; i < playerCount; i++) {
                                    if (i != currentPlayer && players[i].getChips() == 0) {
                                        brokeCount++;
                                    }
                                }
                                if (brokeCount != playerCount - 1
                                        && currentBet - players[currentPlayer].roundBet < players[currentPlayer].getChips()) {
                                    actionOptions = 3;
                                } else {
                                    actionOptions = 4;
                                }
                            }
                            if (currentPlayer == humanIndex && actionOptions != 1) {
                                formatText(getText(0, 126),
                                        new StringBuffer().append("").append(currentBet - players[humanIndex].roundBet)
                                                .toString(), "", "", "", "");
                            }
                            turnStarted = false;
                            break phase;
                        }
                        if (statusMessage.compareTo("") == 0 && currentPlayer == humanIndex && actionOptions != 1
                                && showCallHint) {
                            formatText(getText(0, 126),
                                    new StringBuffer().append("").append(currentBet - players[humanIndex].roundBet)
                                            .toString(), "", "", "", "");
                        }
                        if (!players[currentPlayer].isComputer && !players[currentPlayer].isRemote) {
                            if (pressedKey != 0) {
                                handleActionInput();
                                if (currentAction != 5 && currentAction != 2) {
                                    if (currentAction != 3 && currentAction != 4 && currentAction != 1) {
                                        break;
                                    }
                                    if (lastAggressor == -1) {
                                        lastAggressor = currentPlayer;
                                    }
                                    players[currentPlayer].actionCount++;
                                    moveToNextPlayer(currentPlayer);
                                    if (currentPlayer != lastAggressor) {
                                        setState(4);
                                    }
                                    turnStarted = true;
                                    needsRedraw = true;
                                    if (currentAction == 3) {
                                        getText(0, 34);
                                    } else {
                                        getText(0, 36);
                                    }
                                    if (currentAction == 4) {
                                        players[humanIndex].callCount++;
                                    } else if (currentAction == 3) {
                                        players[humanIndex].checkCount++;
                                    } else {
                                        players[humanIndex].foldCount++;
                                        players[humanIndex].roundStats[roundIndex]++;
                                    }
                                    if (currentAction == 1) {
                                        int remaining = 0;
                                        for (int i = 0; i < playerCount; i++) {
                                            if (!players[i].eliminated && !players[i].folded) {
                                                remaining++;
                                            }
                                        }
                                        if (remaining == 1) {
                                            if (players[humanIndex].folded) {}
                                            handActive = false;
                                            handOver = true;
                                            currentAction = 0;
                                            setState(5);
                                            return;
                                        }
                                        getText(0, 35);
                                    }
                                    lastAction = currentAction;
                                    currentAction = 0;
                                    turnPhase = 1;
                                    break phase;
                                }
                                if (currentAction == 2) {
                                    // the bet unit doubles in the later rounds
                                    if (roundStage != 1 && roundStage != 2) {
                                        players[currentPlayer].pendingBet = betUnit << 1;
                                    } else {
                                        players[currentPlayer].pendingBet = betUnit;
                                    }
                                    lastBetAmount = players[currentPlayer].pendingBet;
                                    getText(0, 37);
                                } else {
                                    // Later rounds take currentBet plus raiseAmount as the pending
                                    // amount, so 20 and 20 give 40.
                                    players[currentPlayer].pendingBet = currentBet + raiseAmount;
                                    lastBetAmount = players[currentPlayer].pendingBet;
                                    getText(0, 38);
                                }
                                if (players[currentPlayer].pendingBet > players[currentPlayer].getChips()) {
                                    players[currentPlayer].pendingBet = players[currentPlayer].getChips();
                                    lastBetAmount = players[currentPlayer].pendingBet;
                                }
                                needsRedraw = true;
                                turnPhase = 2;
                                getText(0, 133);
                                turnStarted = true;
                                break phase;
                            }
                            break;
                        }
                        if (players[currentPlayer].isComputer) {
                            chooseComputerAction(roundStage);
                        }
                        if (currentAction != 5 && currentAction != 2) {
                            if (currentAction != 3 && currentAction != 4) {
                                if (currentAction == 1) {
                                    if (!skipAnimation && fullGraphics) {
                                        showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                                    }
                                    finishComputerTurn();
                                    setState(6);
                                    break phase;
                                }
                                break;
                            }
                            if (!skipAnimation) {
                                if (currentAction == 3) {
                                    if (fullGraphics) {
                                        showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                                    }
                                } else if (fullGraphics) {
                                    showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                                }
                            }
                            finishComputerTurn();
                            setState(6);
                            break phase;
                        }
                        turnPhase = 2;
                        turnStarted = true;
                        break phase;
                    case 2:
                        if (turnStarted) {
                            actionOptions = 5;
                            if (!players[currentPlayer].isComputer && !players[currentPlayer].isRemote) {
                                setSoftKeys(getText(0, quickMode ? 216 : 213), getText(0, 214));
                            }
                            turnStarted = false;
                            break phase;
                        }
                        if (!players[currentPlayer].isComputer && !players[currentPlayer].isRemote) {
                            if (betDelayActive) {
                                // betAmount stays 0 for a stage outside 1 to 4. Only stages 2 to 4
                                // reach this point.
                                int betAmount = 0;
                                if (currentAction == 2) {
                                    if (roundStage != 1 && roundStage != 2) {
                                        if (roundStage == 4 || roundStage == 3) {
                                            betAmount = betUnit << 1;
                                        }
                                    } else {
                                        betAmount = betUnit;
                                    }
                                } else {
                                    betAmount = currentBet + raiseAmount;
                                }
                                if (System.currentTimeMillis() - betDelayStart >= 200L) {
                                    players[currentPlayer].pendingBet = betAmount;
                                    if (players[currentPlayer].pendingBet > players[currentPlayer].getChips()) {
                                        players[currentPlayer].pendingBet = players[currentPlayer].getChips();
                                    }
                                    betDelayActive = false;
                                    break phase;
                                }
                                break;
                            }
                            if (statusMessage.compareTo("") == 0) {
                                getText(0, 133);
                            }
                            if (heldKeys == 0 && !quickMode) {
                                idleTicks = idleDelay;
                                break;
                            }
                            handleRaiseInput();
                            break phase;
                        }
                        if (players[currentPlayer].pendingBet != currentBet) {
                            if (!skipAnimation && fullGraphics) {
                                showActionAnimation(roundStage, currentAction, players[currentPlayer]);
                            }
                            finishComputerTurn();
                            setState(6);
                            break phase;
                        }
                        break;
                    default:
                        break;
                }
                return;
            default:
                // roundStage must be 1 to 4; anything else reports error 11.
                showError(11);
                break;
        }
    }

    private void updateHandResult() {
        skipAnimation = false;
        if (pendingNotice) {
            pendingNotice = false;
            setSoftKeys(getText(0, 216), getText(0, 214));
        }
        selectedIndex = -1;
        // All evaluation and the choice of result text happen only when stateTick is 1. Other
        // ticks only animate and wait for input.
        if (stateTick == 1) {
            resultPending = false;
            int outCount = 0;
            int lastActive = -1;
            for (int i = 0; i < playerCount; i++) {
                if (!players[i].eliminated && !players[i].folded) {
                    players[i].evaluateHand();
                    lastActive = i;
                } else {
                    // handRank -1 marks seats that folded or are eliminated before evaluateWinners
                    // runs.
                    players[i].handRank = -1;
                    outCount++;
                }
            }
            evaluateWinners();
            splitWinnings();
            if (splitPot) {
                resultText = getText(0, 200);
            } else if (winnerIndex == humanIndex) {
                Math.abs(random.nextInt());
                int gain;
                // The human's gain is pot minus their own total bet, so pot 300 with totalBet 100
                // gives 200. A gain at or below winThresholds[0] starts the message sequence at
                // its last entry. A gain above winThresholds[1] also blinks.
                if ((gain = pot - players[humanIndex].totalBet) <= winThresholds[0]) {
                    resultText = getText(0, RESULT_TEXT_IDS[4]);
                    messageStep = 4;
                    blinkResult = false;
                } else if (gain <= winThresholds[1]) {
                    resultText = getText(0, RESULT_TEXT_IDS[0]);
                    messageStep = 0;
                    blinkResult = false;
                } else {
                    resultText = getText(0, RESULT_TEXT_IDS[0]);
                    messageStep = 0;
                    blinkResult = true;
                }
                if (winnings[winnerIndex] != 0) {
                    winAmountText = new StringBuffer().append("$").append(winnings[winnerIndex]).toString();
                }
                textOffset = 88;
                playSound(3);
            } else {
                if (winnings[winnerIndex] != 0) {
                    resultText = new StringBuffer().append(players[winnerIndex].name).append(" ").append(getText(0, 56))
                            .append("\n").append("$").append(winnings[winnerIndex]).toString();
                }
                textOffset = -BitmapFont.textWidth;
                playSound(1);
            }
            tickerText = statusMessage;
            // everyone else folded: the last player left takes the pot
            if (outCount == playerCount - 1) {
                String line;
                if (winnerIndex != humanIndex) {
                    line = " ";
                } else {
                    line = formatText(getText(0, 131), players[lastActive].name, "", "", "", "");
                }
                tickerText = line;
                splitPot = false;
                winnerIndex = (byte) lastActive;
            }
            font.prepare(resultText);
        }
        // While the human wins outright, messageStep walks RESULT_TEXT_IDS one entry per tick up
        // to 5, which drawHandResult needs before it shows the amount. Otherwise the text moves
        // right 5 per tick and is then pinned at 88.
        if (winnerIndex == humanIndex && !splitPot) {
            if (messageStep < 5) {
                resultText = getText(0, RESULT_TEXT_IDS[messageStep]);
                messageStep++;
            }
        } else if (textOffset >= 88) {
            textOffset = 88;
        } else if (textOffset < 88) {
            textOffset += 5;
        }
        if (statusMessage.compareTo("") == 0) {
            if (tickerToggle) {
                tickerToggle = false;
            } else {
                new StringBuffer().append(getText(0, 127)).append("                      ").append(tickerText).toString();
                Object ticker = null;
                tickerToggle = true;
            }
        }
        int proceed = 0;
        // && binds tighter than ||. A key press counts only when bit 0x8000 is clear, and 2000 ms
        // without input since lastInputTime advances the result anyway.
        if (pressedKey != 0 && (pressedKey & 0x8000) == 0 || System.currentTimeMillis() - lastInputTime > 2000L) {
            proceed = 1;
            pressedKey = 0;
        }
        if (proceed != 0) {
            // Human statistics are counted once, on the tick the result is dismissed.
            // showdownReached is cleared here only when the human won.
            if (showdownReached && !players[humanIndex].folded) {
                players[humanIndex].showdownCount++;
            }
            if (winnerIndex == humanIndex) {
                players[humanIndex].winCount++;
                if (showdownReached) {
                    players[humanIndex].showdownWins++;
                    showdownReached = false;
                }
            }
            if (!players[humanIndex].folded) {
                players[humanIndex].roundStats[0]++;
            }
            setState(10);
            playSound(7);
            stateTick = 0;
            handOver = true;
            resetHand();
            // Progress is saved only in playMode 2.
            if (playMode == 2) {
                saveProgress();
            }
        }
    }

    private static void drawHandResult() {
        // Hands are sorted only when more than one seat is still in and tableState is 5. They are
        // revealed only if the human folded.
        if (stateTick == 1) {
            int activeCount = 0;
            for (int i = 0; i < playerCount; i++) {
                if (!players[i].folded && !players[i].eliminated) {
                    activeCount++;
                }
            }
            if (activeCount != 1 && tableState == 5) {
                sortHands(hands);
                if (players[humanIndex].folded) {
                    revealHands();
                }
            }
        }
        int top;
        // The result area starts at 28 with full graphics and at 10 otherwise. Text is drawn at
        // 88, half of the 176-wide panel.
        if (fullGraphics) {
            top = 28;
        } else {
            top = 10;
        }
        // saveClip and restoreClip are nested. The inner pair wraps the amount panel and the outer
        // pair wraps the whole result area, so they must stay balanced.
        saveClip();
        font.prepare(resultText);
        drawPanel(0, top - 2, 176, BitmapFont.lineHeight + 5);
        if (fullGraphics) {
            drawResultIcons();
        }
        // blinkPhase flips on every draw, so a blinking result alternates its highlight each
        // frame, while 0 keeps it steady.
        blinkPhase = blinkPhase == 0 ? 1 : 0;
        font.setHighlight(blinkResult ? blinkPhase : 0);
        if (resultText != null) {
            font.drawWrapped(graphics, resultText, 88, top + 1, 1);
        }
        // The amount panel appears only after messageStep reaches 5, one text line below the
        // result.
        if (winnerIndex == humanIndex && messageStep >= 5) {
            font.setHighlight(blinkPhase);
            top++;
            saveClip();
            drawPanel(0, top + BitmapFont.lineHeight, 176, BitmapFont.lineHeight + 3);
            font.drawString(graphics, winAmountText, 88, top + BitmapFont.lineHeight + 1, 1);
            restoreClip();
        }
        restoreClip();
    }

    private void updateActionAnimation(int playerIndex) {
        System.currentTimeMillis();
        boolean waiting = true;
        // In full graphics the frame counter is pinned at animFrameLimit before it advances.
        // Without full graphics it runs from 0 to 20, and wrapping back to 0 ends the wait, which
        // takes 21 ticks.
        if (fullGraphics && animFrame > animFrameLimit) {
            animFrame = animFrameLimit;
        }
        if (animFrame == 20) {
            animFrame = 0;
            waiting = false;
        } else {
            animFrame++;
        }
        // skipAnimation overrides both timing sources, so a skipped action resolves on this tick.
        boolean stillRunning = fullGraphics ? actionAnimations[animIndex].running : waiting;
        if (skipAnimation) {
            stillRunning = false;
        }
        if (!stillRunning) {
            animStep++;
            // animStep walks animSequence. A -1 entry or the third step ends the sequence.
            // Otherwise the next clip starts at 83,102 and the action is not applied yet.
            if (fullGraphics && animStep < 3 && animSequence[animStep] != -1) {
                animPos[0] = 83;
                animPos[1] = 102;
                actionAnimations[animIndex].start(animSequence[animStep], animPos);
                return;
            }
            // In full graphics the move is applied only when the clip sequence has stopped and the
            // frame counter has wrapped at 20. Otherwise the counter alone decides.
            if (!fullGraphics || !waiting) {
                if (currentAction != 5 && currentAction != 2 && currentAction != 4) {
                    if (currentAction == 3) {
                        getText(0, 34);
                    } else if (currentAction == 1) {
                        getText(0, 35);
                    }
                } else {
                    int newBet = 0;
                    int previousBet = currentBet;
                    if (currentAction == 4) {
                        // A call first asks the player for the difference between currentBet and
                        // their roundBet. With currentBet 40 and roundBet 10 the caller is asked
                        // for 30. commitBet then gives the amount added to the pot.
                        players[playerIndex].placeBet(currentBet - players[currentPlayer].roundBet);
                        newBet = currentBet;
                    }
                    int committed = players[playerIndex].commitBet();
                    // For a bet or raise, the new table bet is the bettor's roundBet read after
                    // commitBet. A call leaves currentBet where it was.
                    if (currentAction == 2 || currentAction == 5) {
                        newBet = players[playerIndex].roundBet;
                    }
                    pot += committed;
                    currentBet = newBet;
                    if (currentAction == 2) {
                        getText(0, 37);
                    } else if (currentAction == 5) {
                        getText(0, 38);
                        customRaise = true;
                    } else {
                        getText(0, 36);
                    }
                    if (currentAction == 5 || currentAction == 2) {
                        // raiseAmount becomes the size of this increase, and the next raise adds
                        // it on top of currentBet. For example, currentBet going from 20 to 40
                        // sets raiseAmount to 20, so the next raise targets 60.
                        raiseAmount = currentBet - previousBet;
                    }
                }
                // Nothing advances when the acting seat is already lastAggressor.
                if (currentPlayer != lastAggressor) {
                    // lastAggressor moves to any bet or raise, or to any action when nobody holds
                    // it yet.
                    if (lastAggressor == -1 || currentAction == 2 || currentAction == 5) {
                        lastAggressor = currentPlayer;
                    }
                    // A fold marks the seat folded before the turn moves on, so the count below
                    // already excludes it.
                    if (currentAction == 1) {
                        players[currentPlayer].folded = true;
                    }
                    moveToNextPlayer(currentPlayer);
                    if (currentAction != 3 && currentAction != 4 && currentAction != 5 && currentAction != 2) {
                        if (currentAction == 1) {
                            int remaining = 0;
                            for (int i = 0; i < playerCount; i++) {
                                if (!players[i].eliminated && !players[i].folded) {
                                    remaining++;
                                }
                            }
                            if (remaining == 1) {
                                if (players[humanIndex].folded) {}
                                handActive = false;
                                setState(5);
                            } else {
                                setState(4);
                            }
                        }
                    } else {
                        setState(4);
                    }
                    lastAction = currentAction;
                    currentAction = 0;
                    actionOptions = 0;
                    turnPhase = 1;
                    turnStarted = true;
                    needsRedraw = true;
                }
            }
        }
    }

    /**
     * Only pendingState 4 and 5 reset the turn and clear stateChangePending. State 2 only switches
     * state and forces a redraw, and other values do nothing.
     */
    private static void applyPendingState() {
        switch (pendingState) {
            case 2:
                needsRedraw = true;
                setState(pendingState);
                break;
            case 4:
            case 5:
                setState(pendingState);
                lastAction = currentAction;
                currentAction = 0;
                actionOptions = 0;
                turnPhase = 1;
                turnStarted = true;
                needsRedraw = true;
                stateChangePending = false;
                return;
            default:
                break;
        }
    }
}
