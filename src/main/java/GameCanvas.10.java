import java.util.Random;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas implements Runnable
{
    static boolean stateFlag = false;
    static boolean redrawFlag = false;
    static int frameCounter = 0;
    static int tickCounter = 0;
    public static int[] coords = new int[2];
    public static GameApp app;
    static long lastTime;
    public static Random rand = new Random();
    public static int humanPlayer;
    static int pendingState = 0;
    static String scrollText = new String();
    static boolean messagePending;
    static int dealOrder;
    static int dealIndex;
    static int scrollLimit;
    static int idleTicks;
    static boolean messageDone;
    static HandRankingEntry[] rankings;
    static int[] communityRanks = new int[5];
    static short[] communitySuits = new short[5];
    static byte playerCount;
    static byte currentPlayer;
    static byte current2;
    static byte current;
    static int totalWinnings;
    static int[] winnings = new int[5];
    static int currentPlayer2;
    static int baseScore;
    static int[] gameEnd = new int[5];
    boolean gameEnd2;
    static byte gameEnd3;
    static int gameID;
    static int gameID2;
    static Player[] players;
    short[] dealtMask = new short[4];
    String[] fontID = new String[13];
    static final int TABLE_LEFT;
    static final int TABLE_TOP;
    static final int TABLE_WIDTH;
    static int tableOffsetX;
    static int tableOffsetY;
    static int tableOffsetStep;
    static final int CARD_WIDTH;
    static final int CARD_HEIGHT;
    static final int CARD_SPACING;
    static final int TEXT_LINE_HEIGHT;
    static final int TEXT_MARGIN;
    static final int BUTTON_WIDTH;
    static final int BUTTON_HEIGHT;

    /**
     * Plans five cards from the per-suit rank masks in hand, where bit r of hand[s] means rank r
     * is held in suit s. The plan is sharedIndex twice, the highest other rank of a2 twice, then
     * the highest remaining rank held. Returns 3 when planned, or -1 when sharedIndex is -1 or a2
     * holds no rank besides it. For example, a2 with bits 10 and 4, sharedIndex 10 and rank 12
     * also held give cardMask {10,10,4,4,12}.
     */
    private static short planFirstSplit(short[] hand, int[] cardMask, short[] sList, int a2, int sharedIndex)
    {
        if(sharedIndex == -1 || (a2 & ~(1 << sharedIndex)) == 0)
                return -1;
        
        int remaining1 = (a2 & ~(1 << sharedIndex));
        if(remaining1 != 0)
        {
                int otherIndex = highestSetBit(remaining1);

                int otherCardBits = (hand[1] | hand[0] | hand[3] | hand[2]) & ~(1 << sharedIndex) & ~(1 << otherIndex);
                int finalIndex = highestSetBit(otherCardBits);

                //first split
                cardMask[0] = sharedIndex;
                cardMask[1] = sharedIndex;
                //second split
                cardMask[2] = otherIndex;
                cardMask[3] = otherIndex;
                //final card
                cardMask[4] = finalIndex;

                // The two suits for the repeated rank are chosen from which suits lack it. When
                // none of the listed suit pairs lacks it, suits 1 and 0 are used.
                if((hand[1] & (1 << sharedIndex)) == 0 && (hand[0] & (1 << sharedIndex)) == 0)
                {
                     sList[0] = 3;
                     sList[1] = 2;
                }
                else if((hand[1] & (1 << sharedIndex)) == 0 && (hand[3] & (1 << sharedIndex)) == 0)
                {
                     sList[0] = 0;
                     sList[1] = 2;
                }
                else if((hand[1] & (1 << sharedIndex)) == 0 && (hand[2] & (1 << sharedIndex)) == 0)
                {
                     sList[0] = 0;
                     sList[1] = 3;
                }
                else if((hand[0] & (1 << sharedIndex)) == 0 && (hand[3] & (1 << sharedIndex)) == 0)
                {
                     sList[0] = 1;
                     sList[1] = 2;
                }
                else if((hand[0] & (1 << sharedIndex)) == 0 && (hand[2] & (1 << sharedIndex)) == 0)
                {
                     sList[0] = 1;
                     sList[1] = 3;
                }
                else
                {
                     sList[0] = 1;
                     sList[1] = 0;
                }

                // Makes the same suit choice for the second repeated rank, into sList[2] and
                // sList[3].
                if((hand[1] & (1 << otherIndex)) == 0 && (hand[0] & (1 << otherIndex)) == 0)
                {
                     sList[2] = 3;
                     sList[3] = 2;
                }
                else if((hand[1] & (1 << otherIndex)) == 0 && (hand[3] & (1 << otherIndex)) == 0)
                {
                     sList[2] = 0;
                     sList[3] = 2;
                }
                else if((hand[1] & (1 << otherIndex)) == 0 && (hand[2] & (1 << otherIndex)) == 0)
                {
                     sList[2] = 0;
                     sList[3] = 3;
                }
                else if((hand[0] & (1 << otherIndex)) == 0 && (hand[3] & (1 << otherIndex)) == 0)
                {
                     sList[2] = 1;
                     sList[3] = 2;
                }
                else if((hand[0] & (1 << otherIndex)) == 0 && (hand[2] & (1 << otherIndex)) == 0)
                {
                     sList[2] = 1;
                     sList[3] = 3;
                }
                else
                {
                     sList[2] = 1;
                     sList[3] = 0;
                }

                sList[4] = suitOf(hand, finalIndex);

                return 3;
        }

        return -1;
    }

    /**
     * Plans sharedIndex twice followed by the three highest other ranks held in any suit, highest
     * first. Returns 2, or -1 when sharedIndex is -1. For example, ranks 12, 9, 5, 3 and 0 held
     * with sharedIndex 9 give cardMask {9,9,12,5,3}.
     */
    private static short planSecondSplit(short[] hand, int[] cardMask, short[] sList, int a2, int sharedIndex)
    {
        if(sharedIndex == -1)
                return -1;

        int remaining1 = (hand[1] | hand[0] | hand[3] | hand[2]) & ~(1 << sharedIndex);
        int otherIndex1 = highestSetBit(remaining1);
        
        int remaining2 = remaining1 & ~(1 << otherIndex1);
        int otherIndex2 = highestSetBit(remaining2);
        
        int remaining3 = remaining2 & ~(1 << otherIndex2);
        int otherIndex3 = highestSetBit(remaining3);

        cardMask[0] = sharedIndex;
        //split
        cardMask[1] = sharedIndex;
        //two singles
        cardMask[2] = otherIndex1;
        cardMask[3] = otherIndex2;
        //final single
        cardMask[4] = otherIndex3;

        if((hand[1] & (1 << sharedIndex)) == 0 && (hand[0] & (1 << sharedIndex)) == 0)
        {
                sList[0] = 3;
                sList[1] = 2;
        }
        else if((hand[1] & (1 << sharedIndex)) == 0 && (hand[3] & (1 << sharedIndex)) == 0)
        {
                sList[0] = 0;
                sList[1] = 2;
        }
        else if((hand[1] & (1 << sharedIndex)) == 0 && (hand[2] & (1 << sharedIndex)) == 0)
        {
                sList[0] = 0;
                sList[1] = 3;
        }
        else if((hand[0] & (1 << sharedIndex)) == 0 && (hand[3] & (1 << sharedIndex)) == 0)
        {
                sList[0] = 1;
                sList[1] = 2;
        }
        else if((hand[0] & (1 << sharedIndex)) == 0 && (hand[2] & (1 << sharedIndex)) == 0)
        {
                sList[0] = 1;
                sList[1] = 3;
        }
        else
        {
                sList[0] = 1;
                sList[1] = 0;
        }

        sList[2] = suitOf(hand, otherIndex1);
        sList[3] = suitOf(hand, otherIndex2);
        sList[4] = suitOf(hand, otherIndex3);

        return 2;
    }

    /**
     * Scans only bits 12 down to 0, the 13 ranks, so higher bits are ignored. Returns -1 when no
     * bit is set. For example, 0xA0, with bits 5 and 7 set, gives 7.
     */
    private static int highestSetBit(int value)
    {
        for(int i13 = 12; i13 >= 0; i13--)
        {
                if(((value >> i13) & 1) == 1)
                        return i13;
        }

        return -1;
    }

    // returns the suit whose mask holds the given rank, or -1
    private static short suitOf(short[] hand, int rank)
    {
        // Suits are tried in the order 1, 0, 3, 2, so a rank held in several suits reports the
        // first of these.
        if((hand[1] & (1 << rank)) != 0)
                return 1;
        if((hand[0] & (1 << rank)) != 0)
                return 0;
        if((hand[3] & (1 << rank)) != 0)
                return 3;
        if((hand[2] & (1 << rank)) != 0)
                return 2;

        return -1;
    }

    private static void resetMessage()
    {
        idleTicks = 0;
        scrollLimit = 196;
        dealIndex = 0;
        dealOrder = 0;
        scrollText = "";
    }

    /**
     * Each call moves dealIndex down by 5 while dealIndex + dealOrder is positive. Once there, a
     * pending message restarts from scrollLimit, and otherwise the text is cleared. The text is
     * dropped only after both messageDone and messagePending are set.
     */
    private static void updateMessage()
    {
        if(scrollText.compareTo("") != 0)
        {
                if(dealIndex + dealOrder > 0)
                        dealIndex -= 5;
                else if(messagePending)
                        dealIndex = scrollLimit;
                else
                        scrollText = "";
                if(!messageDone || !messagePending)
                        return;
                scrollText = "";
                messagePending = false;
                messageDone = false;
        } else if(pendingState != 0)
        {
                // With no text but a nonzero pendingState, idleTicks keeps counting and is not
                // reset.
                idleTicks++;
                if(idleTicks >= 2)
                        return;
                return;
        }
        idleTicks = 0;
    }

    private static boolean checkWinner()
    {
        return false;
    }

    /**
     * Sets up a five-seat table where every seat starts empty and every ranking entry is
     * allocated, so later loops can read rankings without null checks.
     */
    private void initRound()
    {
        playerCount = 5;
        currentPlayer = 0;
        currentPlayer2 = 0;
        baseScore = 0;
        gameEnd2 = false;
        gameID = 0;
        gameID2 = 0;
        gameEnd3 = 0;

        for(int i = 0; i < 5; i++)
                gameEnd[i] = 0;
        
        for(int i1 = 0; i1 < playerCount; i1++)
        {
                winnings[i1] = 0;
        }
        totalWinnings = 0;

        for(int i2 = 0; i2 < 4; i2++)
        {
                dealtMask[i2] = 0;
        }

        players = new Player[playerCount];
        rankings = new HandRankingEntry[playerCount];
        // Running this loop to 5 holds only because playerCount was set to 5 above.
        for(int i3 = 0; i3 < 5; i3++)
        {
            players[i3] = null;
            rankings[i3] = new HandRankingEntry();
        }

        // Labels are indexed by rank 0 to 12, so rank 12 is the ace.
        fontID[0] = "2";
        fontID[1] = "3";
        fontID[2] = "4";
        fontID[3] = "5";
        fontID[4] = "6";
        fontID[5] = "7";
        fontID[6] = "8";
        fontID[7] = "9";
        fontID[8] = "10";
        fontID[9] = "J";
        fontID[10] = "Q";
        fontID[11] = "K";
        fontID[12] = "A";
    }

    /**
     * Puts the player in the first empty seat and returns its index, or -1 when all seats are
     * taken.
     */
    private static byte addHand(Player newHand)
    {
        for(int i = 0; i < playerCount; i++)
        {
            if(players[i] == null)
            {
                players[i] = newHand;
                return (byte)i;
            }
        }

        return -1;
    }

    private static boolean removeHand(int index)
    {
        // Only an index at or above playerCount is rejected.
        if(index >= playerCount)
            return false;

        players[index] = null;
        return true;
    }

    /**
     * Moves to the next seat with wraparound, skipping players who are backSprite, folded or out
     * of chips. After a full circle with nobody eligible it stops back on the starting player.
     * Every seat must hold a Player.
     */
    private static void advanceCurrentPlayer()
    {
        byte start = currentPlayer;
        if(currentPlayer == playerCount - 1)
            currentPlayer = 0;
        else
            currentPlayer++;

        while(players[currentPlayer].backSprite || players[currentPlayer].folded || players[currentPlayer].getChips() == 0)
        {
            if(start == currentPlayer)
                break;

            if(currentPlayer == playerCount - 1)
                currentPlayer = 0;
            else
                currentPlayer++;
        }
    }

    /**
     * A value of -1 marks a community slot as not yet dealt, which fillEmptyCards relies on.
     */
    private void clearRoundState()
    {
        for(int i = 0; i < 4; i++)
            dealtMask[i] = 0;

        for(int i1 = 0; i1 < 5; i1++)
        {
            communityRanks[i1] = -1;
            communitySuits[i1] = -1;
        }

        for(int i2 = 0; i2 < playerCount; i2++)
        {
            rankings[i2].playerIndex = -1;
            rankings[i2].handType = -1;
            rankings[i2].handRanks = null;
        }
    }

    /**
     * The pot is rebuilt from the bets of current2 and current only.
     */
    private static void computePot()
    {
        currentPlayer2 = players[current2].collectBet(gameID2);
        currentPlayer2 += players[current].collectBet(gameID);
        baseScore = gameID;
    }

    // a card is encoded as suit << 4 | rank
    private int drawCard()
    {
        // Rejection sampling redraws until the suit and rank pair is absent from dealtMask, so no
        // card repeats within a round. At most 52 draws can succeed between clears of dealtMask,
        // and a 53rd would loop forever. For example, suit 2 and rank 11 return 0x2B.
        int rank;
        int suit;
        do
        {
            suit = Math.abs(rand.nextInt()) % 4;
            rank = Math.abs(rand.nextInt()) % 13;
        }
        while((dealtMask[suit] >> rank & 1) != 0);

        // Marking the card here is what keeps later draws in the same round from repeating it.
        dealtMask[suit] |= 1 << rank;

        return suit << 4 | rank;
    }

    /**
     * Deals two passes of one card each, starting at the seat after currentPlayer and wrapping,
     * and skips backSprite seats. i is the hole-card slot.
     */
    private void dealInitialCards()
    {
        for(int i = 0; i < 2; i++)
        {
            int j = currentPlayer + 1;
            for(int i1 = 0; i1 < playerCount; i1++)
            {
                if(j == playerCount)
                    j = 0;

                if(!players[j].backSprite)
                    players[j].addCard(drawCard(), i);

                j++;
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
            communityRanks[i] = card & 0xf;
            communitySuits[i] = (short)(card >> 4 & 3);

            for(int j = 0; j < playerCount; j++)
            {
                players[j].addCard(card, j + 3);
            }
        }
    }

    private void dealFourthCard()
    {
        int card = drawCard();
        communityRanks[3] = card & 0xf;
        communitySuits[3] = (short)(card >> 4 & 3);

        for(int i = 0; i < playerCount; i++)
        {
            players[i].addCard(card, i + 3);
        }
    }

    private void dealFifthCard()
    {
        int card = drawCard();
        communityRanks[4] = card & 0xf;
        communitySuits[4] = (short)(card >> 4 & 3);

        for(int i = 0; i < playerCount; i++)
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
            if(communityRanks[i] == -1)
            {
                int card = drawCard();
                communityRanks[i] = card & 0xf;
                communitySuits[i] = (short)(card >> 4 & 3);

                players[0].addCard(card, i + 3);
                players[1].addCard(card, i + 3);
            }
        }
    }

    /**
     * Fills rankings from each player's evaluated hand and bubble-sorts them best first. A null
     * from pickBetterHand means a tie, and a tied pair keeps its current order.
     */
    private void rankHands()
    {
        for(int i = 0; i < playerCount; i++)
        {
            rankings[i].playerIndex = (byte)i;
            rankings[i].handType = players[i].handType;
            rankings[i].handRanks = players[i].handRanks;
        }

        boolean flag = false;

        for(int j = 0; j < playerCount - 1; j++)
        {
            for(int i1 = 0; i1 < playerCount - j - 1; i1++)
            {
                HandRankingEntry betterHand = pickBetterHand(rankings[i1], rankings[i1 + 1]);
                if(betterHand == null)
                    flag = true;
                else if(betterHand.playerIndex != rankings[i1].playerIndex)
                {
                    rankings[i1 + 1] = rankings[i1];
                    rankings[i1] = betterHand;
                }
            }

        }

        gameEnd2 = false;
        gameEnd3 = -1;
        // A tie counts as shared only when it is between the top two entries, so ties lower down
        // never set gameEnd2.
        if(flag && pickBetterHand(rankings[0], rankings[1]) == null)
            gameEnd2 = true;

        gameEnd3 = rankings[0].playerIndex;

        // The announcement is shown only when at least two players were still in, meaning neither
        // backSprite nor folded.
        int k = 0;
        for(int j1 = 0; j1 < 5; j1++)
        {
            if(players[j1].backSprite || players[j1].folded)
                continue;

            if(++k == 2)
                break;
        }

        if(k < 2)
            return;

        String message = null;
        Player winningHand = players[rankings[0].playerIndex];

        if(gameEnd2)
            message = loadString(0, 132);
        else
        if(gameEnd3 == humanPlayer)
            message = loadString(0, 128);
        else
            message = loadString(0, 129);

        String handText = cardName(winningHand.handType, winningHand);

        switch(winningHand.handType)
        {
        case 1:
            if(gameEnd2)
                new StringBuffer().append(loadString(0, 152)).append(handText).toString();
            else
                showDialog(message, loadString(0, 152), handText, "", "", "");
            break;

        case 2:
            if(gameEnd2)
                showDialog(message, loadString(0, 151), handText, "", "", "");
            else
            {
                showDialog(message, loadString(0, 151), handText, "", "", "");
            }
            break;

        case 3:
            if(gameEnd2)
                showDialog(message, loadString(0, 150), handText, "", "", "");
            else
            {
                showDialog(message, loadString(0, 150), handText, "", "", "");
            }
            break;

        // Picks one of two phrases with equal chance.
        case 7:
            int k2 = 0;
            k2 = Math.abs(rand.nextInt()) & 1;
            if(k2 != 0)
            {
                k2 = 146;
            } else
            {
                k2 = 153;
            }
            if(gameEnd2)
                showDialog(message, loadString(0, k2), handText, "", "", "");
            else
            {
                showDialog(message, loadString(0, k2), handText, "", "", "");
            }
            break;

        case 6:
            if(gameEnd2)
                showDialog(message, loadString(0, 147), handText, "", "", "");
            else
            {
                showDialog(message, loadString(0, 147), handText, "", "", "");
            }
            break;

        // handRanks[0] of 12 is an ace, so this phrase is shown without the hand text.
        case 9:
            if(winningHand.handRanks[0] == 12)
            {
                if(gameEnd2)
                    showDialog(message, loadString(0, 143), "", "", "", "");
                else
                {
                    showDialog(message, loadString(0, 143), "", "", "", "");
                }
                
                break;
            }

            if(gameEnd2)
                showDialog(message, loadString(0, 144), handText, "", "", "");
            else
            {
                showDialog(message, loadString(0, 144), handText, "", "", "");
            }
            break;

        // The chance is 1/2 for 149 and 1/4 each for 154 and 155.
        case 4:
            int l2 = 0;
            int k1 = 0;
            k1 = Math.abs(rand.nextInt()) & 3;
            if(k1 == 0 || k1 == 1)
            {
                l2 = 149;
            } else
            {
                if(k1 == 2)
                    l2 = 154;
                else
                    l2 = 155;
            }
            if(gameEnd2)
                showDialog(message, loadString(0, l2), handText, "", "", "");
            else
            {
                showDialog(message, loadString(0, l2), handText, "", "", "");
            }
            break;

        case 5:
            if(gameEnd2)
                showDialog(message, loadString(0, 148), handText, "", "", "");
            else
            {
                showDialog(message, loadString(0, 148), handText, "", "", "");
            }
            break;

        case 8:
            if(gameEnd2)
                showDialog(message, loadString(0, 145), handText, "", "", "");
            else
            {
                showDialog(message, loadString(0, 145), handText, "", "", "");
            }
            break;
        }
    }

    /**
     * Pays out in ranking order, best first, and records each player's net change in winnings. It
     * stops as soon as the pot in currentPlayer2 is empty.
     */
    private static void distributePot()
    {
        // Chip counts are taken before any payout, so winnings can be computed as the difference
        // afterwards.
        for(int i = 0; i < playerCount; i++)
            gameEnd[rankings[i].playerIndex] = players[rankings[i].playerIndex].getChips();

        for(int i1 = 0; i1 < playerCount; i1++)
        {
            if(currentPlayer2 == 0)
                return;

            byte helper = 0;
            // The entry first gets its own bet back.
            players[rankings[i1].playerIndex].addChips(players[rankings[i1].playerIndex].currentBet);
            currentPlayer2 -= players[rankings[i1].playerIndex].currentBet;
            helper++;

            // count the hands tied with this one
            for(int j1 = i1 + 1; j1 < playerCount; j1++)
                if(pickBetterHand(rankings[j1], rankings[i1]) == null)
                    helper++;

            // Each lower-ranked seat pays each of the helper tied winners at most that winner's
            // bet divided by helper, and integer division drops the remainder. For example, if two
            // tied winners bet 60 each and a loser bet 90, each winner takes 60 / 2 = 30 and the
            // loser's bet falls to 30.
            for(int k1 = i1 + helper; k1 < playerCount; k1++)
            {
                if(players[rankings[k1].playerIndex].backSprite)
                    continue;

                int l1 = players[rankings[k1].playerIndex].currentBet;

                // l1 is read once before this loop, so every tied winner is compared against the
                // loser's bet as it stood before any deduction.
                for(int i2 = 0; i2 < helper; i2++)
                    if(l1 > players[rankings[i1 + i2].playerIndex].currentBet)
                    {
                        int j2 = players[rankings[i1 + i2].playerIndex].currentBet / helper;
                        players[rankings[i1 + i2].playerIndex].addChips(j2);
                        currentPlayer2 -= j2;
                        players[rankings[k1].playerIndex].currentBet -= j2;
                    }
                    else
                    {
                        int k2 = l1 / helper;
                        players[rankings[i1 + i2].playerIndex].addChips(k2);
                        currentPlayer2 -= k2;
                        players[rankings[k1].playerIndex].currentBet -= k2;
                    }

            }

            // The last-ranked entry gets back whatever part of its bet nobody took.
            if(i1 == playerCount - 1 && players[rankings[i1].playerIndex].currentBet != 0)
                players[rankings[i1].playerIndex].addChips(players[rankings[i1].playerIndex].currentBet);

            players[rankings[i1].playerIndex].currentBet = 0;
            winnings[rankings[i1].playerIndex] = players[rankings[i1].playerIndex].getChips() - gameEnd[rankings[i1].playerIndex];
            totalWinnings += winnings[rankings[i1].playerIndex];
        }

    }

    /**
     * Returns the largest chip count at the table, and every seat must hold a Player.
     */
    private static int maxHandTotal()
    {
        int max = players[0].getChips();
        for(int i = 1; i < playerCount; i++)
        {
            int total;
            if((total = players[i].getChips()) > max)
                max = total;
        }

        return max;
    }
}
