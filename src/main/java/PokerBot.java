/**
 * PokerBot -- decision-making engine for a poker AI player.
 * Handles hand evaluation, pair/action estimation, strategy selection,
 * and bet/action logic.
 */
public final class PokerBot {

    public PokerBot(String playerLabel, int strategyIdx, boolean isInitialSetup) {
        label = playerLabel;
        stack = 0;
        showdown = false;
        allowRaise = false;
        isBlind = false;
        handCategory = 0;
        betAmount = 0;
        takenStep = 0;
        takenTotal = 0;
        equity = 0;
        for (int suit = 0; suit < 4; suit++) {
            rankBits[suit] = 0;
        }
        if (!isInitialSetup) {
            preflopPhase = false;
            hasHoleCards = false;
            bidValue = 0;
        } else {
            actionFlags = 0;
            preflopPhase = true;
            for (int rank = 0; rank < 13; rank++) {
                for (int kicker = 0; kicker < 13; kicker++) {
                    // handTable must be loaded before an initial setup. Starting each count at 10
                    // makes one recorded hand move a score from v/10 to v/11 instead of halving
                    // it.
                    rankMatrix[rank][kicker] = handTable[(handTable[0] * rank) + kicker + 2];
                    countMatrix[rank][kicker] = 10;
                    scoreMatrix[rank][kicker] = fixedDivide(intToFixed(rankMatrix[rank][kicker]), intToFixed(countMatrix[rank][kicker]));
                }
            }
            bluffed = false;
            adjustment = 0;
            estimate = 0;
            raiseCount = 0;
            if (strategy == 6) {
                resetFlag = true; // pick a random strategy when acting
                strategy = -1;
            } else {
                resetFlag = false;
                strategy = strategyIdx;
            }
            aggressive = false;
        }
        timeLimit = 500;
        foldCount = 0;
        raiseCountA = 0;
        sampleD = 0;
        lastRaise = 0;
        sampleC = 0;
        sampleB = 0;
        sampleA = 0;
        checkCount = 0;
        callCount = 0;
        sampleE = 0;
        sampleF = 0;
        bidCount = 0;
        streak = 0;
        trials = 0;
        sampleCount = 0;
        firstAction = true;
        for (int i = 0; i < 6; i++) {
            actionHistory[i] = 0;
        }
        legalA[0] = true;
        legalB[0] = true;
        legalC[0] = true;
        legalA[1] = true;
        legalB[1] = true;
        legalC[1] = true;
        legalA[2] = true;
        legalB[2] = true;
        legalC[2] = true;
        legalA[3] = true;
        legalB[3] = true;
        legalC[3] = true;
        legalA[4] = true;
        legalB[4] = true;
        legalC[4] = true;
        legalA[5] = true;
        legalB[5] = true;
        legalC[5] = true;
        legalA[6] = false;
        legalB[6] = false;
        legalC[6] = false;
    }

    /**
     * Re-evaluates the current hand category from the bot's card bitmasks.
     */
    public final void updateCategory() {
        handCategory = (byte) GameCanvas.rankHand(rankBits, rankCounts, cardCounts, suitCounts);
    }

    /**
     * Sets the chip stack to the given value.
     */
    public final void setStack(int chips) {
        stack = chips;
    }

    /** Returns the current chip stack. */
    public final int getStack() {
        return stack;
    }

    /** Adds chips to the stack (e.g. win payout). */
    public final void addStack(int chips) {
        stack += chips;
    }

    /**
     * Removes up to chips from the stack for a bet, handling all-in.
     * Returns the actual amount deducted.
     */
    public final int takeChips(int chips) {
        // Unlike collectBet, this overwrites takenStep and takenTotal instead of adding to them.
        // Any request of at least the stack takes it all.
        if (chips >= stack) {
            // all-in
            int all = stack;
            stack = 0;
            takenStep = all;
            takenTotal = all;
            return all;
        } else {
            // partial
            stack -= chips;
            takenStep = chips;
            takenTotal = chips;
            return chips;
        }
    }

    /** Sets the pending bet amount equal to the entire stack (all-in). */
    public final void markAllIn() {
        betAmount = stack;
    }

    /** Deducts betAmount from the stack, accumulates it, and returns it. */
    public final int collectBet() {
        // Every assignment of betAmount in this class caps it at the stack at that moment.
        stack -= betAmount;
        takenStep += betAmount;
        takenTotal += betAmount;
        return betAmount;
    }

    /**
     * Caps the pending bet at the given limit.
     * If the limit exceeds the stack, sets bet to all-in.
     */
    public final void capBet(int limit) {
        if (limit >= stack) {
            betAmount = stack;
        } else {
            betAmount = limit;
        }
    }

    /** Resets all card slots and bitmasks for the next hand. */
    final void reset() {
        handCategory = 0;
        // -1 marks an empty slot. recordPairOutcome skips it, while updateScratchBits and
        // computeEquity need both slots filled.
        holeRanks[0] = -1;
        holeSuits[0] = -1;
        holeRanks[1] = -1;
        holeSuits[1] = -1;
        for (int i = 0; i < 5; i++) {
            rankCounts[i] = 0;
            cardCounts[i] = 0;
        }
        rankBits[0] = 0;
        rankBits[1] = 0;
        rankBits[2] = 0;
        rankBits[3] = 0;
        suitCounts[0] = 0;
        suitCounts[1] = 0;
        suitCounts[2] = 0;
        suitCounts[3] = 0;
        takenStep = 0;
        takenTotal = 0;
        betAmount = 0;
        hasStraight = false;
        hasFlush = false;
    }

    /**
     * Copies the current hand bitmasks and removes the bot's hole cards
     * so they can be used as a base for simulating community card draws.
     */
    public final void updateScratchBits() {
        for (int i = 0; i < 4; i++) {
            scratchBits[i] = rankBits[i];
        }
        for (int i = 0; i < 2; i++) {
            // Both hole cards must already be in rankBits and holeSuits must not be -1. The bit is
            // subtracted, not cleared, so a missing bit would borrow from the other ranks.
            scratchBits[holeSuits[i]] -= (1 << holeRanks[i]);
        }
    }

    /**
     * Fills the pairScore / pairInfo / pairBonus tables for the card (suitA, rankA)
     * combined with every card of suitB, evaluating each resulting hand.
     */
    public final void fillPairTables() {
        // The odd condition only matters when both cards share a suit and rank2 is still 0. It
        // then jumps rank2 to rankA + 1, so only higher ranks pair with the first card. If rankA
        // is 12 it yields 13, the body is skipped and the loop ends. Each unordered same-suit pair
        // is filled once.
        for (int rank2 = 0; rank2 < 13; rank2++) {
            // within the same suit, start above the first card's rank
            if ((suitB != suitA) || (rank2 != 0) || ((rank2 = rankA + 1) != 13)) {

                // save the scratch bits of both suits
                savedA = scratchBits[suitA];
                // Both suits are saved before either card is added, so restoring A then B also
                // works when suitA equals suitB.
                savedB = scratchBits[suitB];
                // add the simulated cards
                scratchBits[suitA] |= (1 << rankA);
                scratchBits[suitB] |= (1 << rank2);

                // fill the scratch arrays with the simulated result
                pairScore[(suitA * 13) + rankA][(suitB * 13) + rank2] =
                        (byte) GameCanvas.rankHand(scratchBits, scratchCounts, scratchCards, suitCounts);
                // Two counts share one byte, a nibble each, so each must be 0–15. For counts 3 and
                // 10: 3 | (10 << 4) = 0xA3, and reading back gives 0xA3 & 0xF = 3 and (0xA3 &
                // 0xF0) >> 4 = 10.
                pairInfoLow[(suitA * 13) + rankA][(suitB * 13) + rank2] = (byte) (scratchCounts[0] & 0xff);
                pairInfoLow[(suitA * 13) + rankA][(suitB * 13) + rank2] = (byte) (pairInfoLow[(suitA * 13) + rankA][(suitB * 13) + rank2] |
                        ((scratchCounts[1] << 4) & 0xff));
                pairInfoHigh[(suitA * 13) + rankA][(suitB * 13) + rank2] = (byte) (scratchCounts[2] & 0xff);
                pairInfoHigh[(suitA * 13) + rankA][(suitB * 13) + rank2] = (byte) (pairInfoHigh[(suitA * 13) + rankA][(suitB * 13) + rank2] |
                        ((scratchCounts[3] << 4) & 0xff));
                pairBonus[(suitA * 13) + rankA][(suitB * 13) + rank2] = (byte) (scratchCounts[4] & 0xff);

                // reuse the result for up to five following ranks
                int copied = 0;
                for (int b = (rank2 + 1); (copied < 5) && (b < 13); b++, copied++) {
                    pairScore[(suitA * 13) + rankA][(suitB * 13) + b] = pairScore[(suitA * 13) + rankA][(suitB * 13) + rank2];
                    pairInfoLow[(suitA * 13) + rankA][(suitB * 13) + b] = pairInfoLow[(suitA * 13) + rankA][(suitB * 13) + rank2];
                    pairInfoHigh[(suitA * 13) + rankA][(suitB * 13) + b] = pairInfoHigh[(suitA * 13) + rankA][(suitB * 13) + rank2];
                    pairBonus[(suitA * 13) + rankA][(suitB * 13) + b] = pairBonus[(suitA * 13) + rankA][(suitB * 13) + rank2];
                }
                // Skipping the copied ranks means only every sixth rank is evaluated. For
                // different suits, ranks 0, 6 and 12 are evaluated; ranks 1–5 reuse rank 0's
                // result and 7–11 reuse rank 6's.
                rank2 += copied;

                // put back the cards
                scratchBits[suitA] = savedA;
                scratchBits[suitB] = savedB;
            }
        }
    }

    /**
     * Compares the bot's hand against every possible opponent pair and stores
     * the resulting win probability in equity and as a percentage in bidValue.
     */
    public final void computeEquity() {
        int r = 0; // rank of the current hand
        short[] rankBits = new short[4];
        short[] r2 = new short[4]; // copy with the two drawn cards added
        for (int s = 0; s < 4; s++) {
            rankBits[s] = 0;
        }
        int[] n = new int[5]; // counts of the drawn pair's hand
        r = GameCanvas.rankHand(PokerBot.this.rankBits, rankCounts, cardCounts, suitCounts); // get the rank of the current hand
        int[][] t = new int[4][4];
        int[] preflopCount = new int[4]; // tally of outcomes: 0 = ahead, 1 = tie, 2 = behind
        for (int s = 0; s < 4; s++) {
            rankBits[s] = PokerBot.this.rankBits[s]; // initialize the bitsets with whatever is the current hand
        }
        for (int c = 0; c < 2; c++) {
            rankBits[holeSuits[c]] -= (1 << holeRanks[c]); // remove the bot's cards
        }

        // try every pair of cards that is not in the bot's hand
        for (int a = 0; a < 4; a++) {
            for (int b = 0; b < 13; b++) {
                // once the last card is reached, add up the score
                if ((a == 3) && (b == 12)) {
                    // This fires before the skip check for card (3, 12). No pair starts at that
                    // last card, so every pair has already been tallied. With no pairs counted,
                    // fixedDivide returns 0 and equity is 0.
                    t[0][3] = t[0][0] + t[0][1] + t[0][2];
                    t[1][3] = t[1][0] + t[1][1] + t[1][2];
                    t[2][3] = t[2][0] + t[2][1] + t[2][2];
                    t[3][0] = t[0][0] + t[1][0] + t[2][0];
                    t[3][1] = t[0][1] + t[1][1] + t[2][1];
                    t[3][2] = t[0][2] + t[1][2] + t[2][2];
                    // A tie counts as half a win. For 600 pairs ahead, 20 tied and 380 behind, at
                    // 1024 each: fixedDivide(610 * 1024, 1000 * 1024) = 624, about 0.61.
                    equity =
                            fixedDivide((preflopCount[0] + (preflopCount[1] / 2)), (preflopCount[0] + preflopCount[1] + preflopCount[2]));
                    // This converts fixed-point equity to a whole percent. Equity 768 gives 768 *
                    // 102400 >> 10 = 76800, then >> 10 = 75.
                    bidValue = fixedToInt(fixedMultiply(equity, 100 * 1024));
                }

                if (((PokerBot.this.rankBits[a] >> b) & 1) == 1) {
                    continue; // skip cards already in the hand
                }

                for (int y = a; y < 4; y++) {
                    for (int z = 0; z < 13; z++) {
                        // The second card must come after the first. In the same suit it starts at
                        // b + 1; in later suits it starts at 0. So each unordered pair is visited
                        // once and matches the half of pairScore that fillPairTables fills.
                        if ((y == a) && (z == 0)) {
                            z = b + 1;
                            if (z == 13) {
                                break;
                            }
                        }
                        if (((PokerBot.this.rankBits[y] >> z) & 1) == 1) {
                            continue; // skip cards already in the hand
                        }

                        for (int c = 0; c < 4; c++) {
                            r2[c] = rankBits[c];
                        }
                        r2[a] = (short) (rankBits[a] | (1 << b));
                        r2[y] |= (1 << z);

                        int win;
                        // A higher category for board plus that pair puts the bot behind (index
                        // 2), and a lower one puts it ahead (0). In compareHands, negative counts
                        // as ahead, positive as behind and zero as a tie.
                        if (pairScore[(a * 13) + b][(y * 13) + z] > r) {
                            win = 2; // this 2-card set is better than the current hand
                        } else if (pairScore[(a * 13) + b][(y * 13) + z] < r) {
                            win = 0; // this 2-card set is worse than the current hand
                        } else { // same category, compare the hands in detail
                            readPairCounts(n, (a * 13) + b, (y * 13) + z);

                            win = GameCanvas.compareKickers(rankCounts, n, r);

                            if (win < 0) {
                                win = 0;
                            } else if (win > 0) {
                                win = 2;
                            } else {
                                win = 1;
                            }
                        }
                        preflopCount[win] += 1024;
                    } // z loop
                } // y loop
            } // b loop
        } // a loop
    }

    /**
     * Adds a card to the bot's hand; slots 0 and 1 are the hole cards.
     */
    final void addHoleCard(int card, int slot) {
        // The low 4 bits hold the rank and bits 4–5 the suit, so 0x2B is rank 11 of suit 2. Adding
        // one card twice leaves rankBits unchanged but counts the suit twice.
        int r = card & 0xF;// card's rank
        int s = (card >> 4) & 0x3; // card's suit
        rankBits[s] |= (1 << r);
        suitCounts[s]++;
        if ((slot != 0) && (slot != 1)) {
            return; // not a hole card
        }
        holeRanks[slot] = r;
        holeSuits[slot] = (short) s;
    }

    /**
     * Counts one more occurrence of a two-card hand and updates its score.
     *
     * @param rankBitmask ranks of the two cards
     * @param suit        suits of the two cards
     */
    final void recordPairOutcome(int[] rankBitmask, short[] suit) {
        int a = 0;
        int b = 0;
        // This order must match computeEstimate's lookup of scoreMatrix.
        if (suit[0] == suit[1]) {
            // suited: higher rank first
            if (rankBitmask[0] <= rankBitmask[1]) {
                a = rankBitmask[1];
                b = rankBitmask[0];
            } else {
                a = rankBitmask[0];
                b = rankBitmask[1];
            }
        } else {
            // offsuit: lower rank first
            if (rankBitmask[0] > rankBitmask[1]) {
                a = rankBitmask[1];
                b = rankBitmask[0];
            } else {
                a = rankBitmask[0];
                b = rankBitmask[1];
            }
        }
        // A slot still at -1 from reset() is ignored.
        if ((a < 0) || (b < 0)) {
            return;
        }
        countMatrix[a][b]++;
        // Each recorded hand lowers that hand's score. A table value of 600 scores 60.0 at count
        // 10 and about 54.5 at count 11.
        scoreMatrix[a][b] = fixedDivide(intToFixed(rankMatrix[a][b]), intToFixed(countMatrix[a][b]));
    }

    /**
     * Estimates the hand's value. With preFlop == 1 the value is read from the
     * preflop table; otherwise it is computed against the likely opponent pairs
     * and adjusted for draws.
     */
    final void computeEstimate(short preFlop) {
        if (preFlop == 1) {
            int higher = 0;
            int lower = 1;
            if (holeRanks[1] > holeRanks[0]) {
                higher = 1;
                lower = 0;
            }
            // for suited hands
            if (holeSuits[0] == holeSuits[1]) {
                // The table row length is at [0] and the data starts at [2]. Suited hands use row
                // = higher rank and column = lower, while offsuit hands use row = lower, so both
                // fit one 13×13 grid on opposite sides of the diagonal.
                estimate = rankTable[(rankTable[0] * holeRanks[higher]) + holeRanks[lower] + 2];
            } else {
                estimate = rankTable[(rankTable[0] * holeRanks[lower]) + holeRanks[higher] + 2];
            }
            return;
        }

        short[] rankBits = new short[4]; // hand without the hole cards
        int[] n = new int[5];
        int r = GameCanvas.rankHand(PokerBot.this.rankBits, rankCounts, cardCounts, suitCounts); // get the rank of the current hand
        int[][] t = new int[4][4];
        int[] preflopCount = new int[4]; // weighted tally of outcomes: 0 = ahead, 1 = tie, 2 = behind
        for (int s = 0; s < 4; s++) {
            rankBits[s] = PokerBot.this.rankBits[s]; // initialize the bitsets with whatever is the current hand
        }
        for (int c = 0; c < 2; c++) {
            rankBits[holeSuits[c]] -= (1 << holeRanks[c]); // remove the bot's cards
        }

        // try every pair of cards that is not in the bot's hand
        for (int a = 0; a < 4; a++) {
            for (int b = 0; b < 13; b++) {
                // once the last card is reached, add up the score
                if ((a == 3) && (b == 12)) {
                    t[0][3] = t[0][0] + t[0][1] + t[0][2];
                    t[1][3] = t[1][0] + t[1][1] + t[1][2];
                    t[2][3] = t[2][0] + t[2][1] + t[2][2];
                    t[3][0] = t[0][0] + t[1][0] + t[2][0];
                    t[3][1] = t[0][1] + t[1][1] + t[2][1];
                    t[3][2] = t[0][2] + t[1][2] + t[2][2];
                    equity =
                            fixedDivide((preflopCount[0] + (preflopCount[1] / 2)), (preflopCount[0] + preflopCount[1] + preflopCount[2]));
                    // evaluateDraws only ever sets these flags to true, so they are cleared for
                    // each estimate.
                    hasFlush = false;
                    hasStraight = false;

                    // add the value of possible draws
                    if (preFlop == 4) {
                        estimate = equity;
                    } else {
                        evaluateDraws(preFlop);
                        // Draws add a share of what equity lacks. Equity 512 with adjustment 307
                        // gives 512 + (512 * 307 >> 10) = 665.
                        estimate = equity + fixedMultiply(intToFixed(1) - equity, adjustment);
                    }
                }

                if (((PokerBot.this.rankBits[a] >> b) & 1) == 1) {
                    continue; // skip cards already in the hand
                }

                for (int y = a; y < 4; y++) {
                    for (int z = 0; z < 13; z++) {
                        if ((y == a) && (z == 0)) {
                            z = b + 1;
                            if (z == 13) {
                                break;
                            }
                        }
                        if (((PokerBot.this.rankBits[y] >> z) & 1) == 1) {
                            continue; // skip cards already in the hand
                        }

                        short[] r2 = new short[4];
                        for (int c = 0; c < 4; c++) {
                            r2[c] = rankBits[c];
                        }
                        r2[a] = (short) (rankBits[a] | (1 << b));
                        r2[y] |= (1 << z);

                        short pairRank = pairScore[(a * 13) + b][(y * 13) + z];
                        // order the ranks like recordPairOutcome does
                        short first = (short) b;
                        short second = (short) z;
                        // Suited pairs put the higher rank first and offsuit pairs the lower, as
                        // in recordPairOutcome.
                        if (a == y) {
                            if (first < second) {
                                short swap = first;
                                first = second;
                                second = swap;
                            }
                        } else if (first > second) {
                            short swap = first;
                            first = second;
                            second = swap;
                        }

                        // only count pairs an opponent is likely to play
                        if (scoreMatrix[first][second] >= 50) {
                            int win;
                            if (pairRank > r) {
                                win = 2; // this 2-card set is better than the current hand
                            } else if (pairRank < r) {
                                win = 0; // this 2-card set is worse than the current hand
                            } else {
                                readPairCounts(n, (a * 13) + b, (y * 13) + z);
                                win = GameCanvas.compareKickers(rankCounts, n, r);
                                if (win < 0) {
                                    win = 0;
                                } else if (win > 0) {
                                    win = 2;
                                } else {
                                    win = 1;
                                }
                            }
                            // Each counted pair weighs its scoreMatrix value instead of a flat
                            // 1024.
                            preflopCount[win] += scoreMatrix[first][second];
                        }
                    } // z loop
                } // y loop
            } // b loop
        } // a loop
    }

    /**
     * Scans the bot's hand for straight and flush draw potential, then sets
     * adjustment accordingly.
     */
    private void evaluateDraws(int round) {
        short draw = 0; // all ranks held, over every suit
        int hasMatch = 0; // highest rank of the straight draw
        int theDraw = 0; // lowest rank of the straight draw
        short[] rankBits = new short[4];

        // copy the hand without the bot's hole cards
        for (int s = 0; s < 4; s++) {
            rankBits[s] = PokerBot.this.rankBits[s];
        }
        for (int c = 0; c < 2; c++) {
            rankBits[holeSuits[c]] -= (1 << holeRanks[c]);
        }

        // bitset the ranks of the whole hand
        for (int s = 0; s < 4; s++) {
            draw |= PokerBot.this.rankBits[s];
        }

        // find straight draws, from the highest position down
        for (int ib = 8; ib >= 0; ib--) {
            // Each pattern tests five ranks from ib to ib + 4. 0x1E is four in a row at the top,
            // 0x1D, 0x1B and 0x17 each have one gap, and 0xF is four in a row at the bottom. For
            // ranks 5–8, ib = 5 matches 0xF, giving theDraw 5 and hasMatch 8.
            if (((draw >> ib) & 0x1E) == 0x1E) {
                hasMatch = ib + 4;
                theDraw = ib + 1;
                hasStraight = true;
            } else if (((draw >> ib) & 0x1D) == 0x1D) {
                hasMatch = ib + 4;
                theDraw = ib;
                hasStraight = true;
            } else if (((draw >> ib) & 0x1B) == 0x1B) {
                hasMatch = ib + 4;
                theDraw = ib;
                hasStraight = true;
            } else if (((draw >> ib) & 0x17) == 0x17) {
                hasMatch = ib + 4;
                theDraw = ib;
                hasStraight = true;
            } else if (((draw >> ib) & 0xF) == 0xF) {
                hasMatch = ib + 3;
                theDraw = ib;
                hasStraight = true;
                // Only the 0xF pattern stops the scan. Any other match is replaced by a lower
                // window that also matches.
                break;
            }
        }

        // draws that use the ace as the low card
        if ((draw & 0x100E) == 0x100E) {
            // These checks run after the scan, so an ace-low match replaces whatever the scan
            // found.
            hasMatch = 3;
            theDraw = 12;
            hasStraight = true;
        } else if ((draw & 0x100D) == 0x100D) {
            hasMatch = 3;
            theDraw = 12;
            hasStraight = true;
        } else if ((draw & 0x100B) == 0x100B) {
            hasMatch = 3;
            theDraw = 12;
            hasStraight = true;
        } else if ((draw & 0x1007) == 0x1007) {
            hasMatch = 2;
            theDraw = 12;
            hasStraight = true;
        }
        // find flush draws
        short flushRank = 0;
        for (short suit = 0; suit < 4; suit++) { // for each suit, check whether the bot has cards of a given suit
            short count = 0;
            if (PokerBot.this.rankBits[suit] > 0) {
                for (int bit = 0; (bit < 13) && !hasFlush; bit++) {
                    int bitTest = (1 << bit);

                    if ((bitTest & PokerBot.this.rankBits[suit]) != 0) {
                        count++;
                    }
                    if (count == 4) // four cards of this suit
                    {
                        flushRank = suit;
                        // A flush draw needs four cards of one suit with at least one of rank 6 or
                        // above. Once hasFlush is set, no further suit is scanned.
                        for (int m = 13; m > 5; m--) {
                            if (((PokerBot.this.rankBits[suit] >> m) & 0x1) == 1) // a high card of the suit is held
                            {
                                hasFlush = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // adjustment is a 1/1024 fixed-point fraction applied to 1 - equity. For example, a
        // straight draw whose top card is in the hole, with both hole cards in the draw and one
        // inside it, gives 274 + 20 + 51 + 41 = 386.
        adjustment = 0;
        if (hasStraight) {
            adjustment = 274;
            if ((holeRanks[0] == hasMatch) || (holeRanks[1] == hasMatch) // matches the high value with hole
            ) {
                adjustment += 20;
            } else {
                adjustment -= 12;
            }

            // whether each hole card lies within the draw
            int m0 = 0;
            if ((holeRanks[0] >= theDraw) && (holeRanks[0] <= hasMatch)) {
                m0 = 1;
            }
            int m1 = ((holeRanks[1] >= theDraw) && (holeRanks[1] <= hasMatch)) ? 1 : 0;
            if ((m0 == 0) && (m1 == 0)) {
                adjustment -= 102;
            } else if ((m0 != 0) && (m1 != 0)) // both hole cards are part of the draw
            {
                adjustment += 51;
            } else {
                adjustment -= 12;
            }

            if ((m0 != 0) || (m1 != 0)) {
                if ((holeRanks[0] < hasMatch) && (holeRanks[0] > theDraw) // inside the draw
                        || (holeRanks[1] < hasMatch) && (holeRanks[1] > theDraw)) // inside the draw
                {
                    adjustment += 41;
                } else {
                    adjustment -= 14;
                }
            }
        }

        if (hasFlush) {
            int hole0 = 0;
            int hole1 = 0;

            if (holeSuits[0] == flushRank) {
                hole0 = 1;
            }
            if (holeSuits[1] == flushRank) {
                hole1 = 1;
            }

            if ((hole0 != 0) || (hole1 != 0)) {
                adjustment += 307;
            }
            if ((hole0 != 0) && (hole1 != 0)) {
                adjustment += 49;
            } else {
                // Subtracting -25 adds 25.
                adjustment -= -25;
            }
        }
        if ((!hasFlush) && (!hasStraight)) {
            // Without any draw the value is replaced, not added to, so every such estimate still
            // gains 102.
            adjustment = 102;
        } else if (round == 2) {
            adjustment += 205;
        }
    }

    /**
     * Sets bit flags in actionFlags based on hand strength, stack size,
     * pot and the amount to call.
     */
    private void updateActionFlags(int bet, int pot, int toCall, int action, boolean canCheck, boolean facing) {
        actionFlags = 0;
        if (bettingRound == 10) {
            actionFlags |= 0x4;
        }

        // Bit 0x2 means the stack is under bet / betSizes, and 0x8 means it is over bet *
        // betSizes. strategy must already be a valid row here.
        if (intToFixed(stack) < fixedDivide(intToFixed(bet), betSizes[strategy])) {
            actionFlags |= 0x2; // small stack compared to the bet
        } else if (intToFixed(stack) > fixedMultiply(intToFixed(bet), betSizes[strategy])) {
            actionFlags |= 0x8; // big stack compared to the bet
        }

        // a high estimate
        if ((estimate >= bidTable[(bidTable[0] * strategy) + 0 + 2]) && (action != 4)) {
            // When 0x40 is set the remaining checks are skipped, and chooseAction returns at once
            // through checkOrFold.
            if (Math.abs(GameCanvas.random.nextInt()) < bluffChance[strategy] || alwaysBet) {
                actionFlags |= 0x40;
                return;
            }
        } else {
            // the amount to call is large compared to the stack
            if (intToFixed(toCall) > fixedDivide(intToFixed(stack), maxCall[strategy])) {
                actionFlags |= 0x20;
                return;
            }

            // the amount to call is more than half the pot
            if (((toCall) > (pot / 2)) && (action > 1) && !canCheck) {
                actionFlags |= 0x20;
                return;
            }

            if (estimate < 819) {
                // the tendency to raise
                int raise = raiseBonus[strategy];

                if ((actionFlags & 0x2) != 0) {
                    raise -= 4;
                } else if ((actionFlags & 0x8) != 0) {
                    raise += 4;
                }

                if ((actionFlags & 0x20) != 0) {
                    raise -= 4;
                }

                // raise less often after an earlier raise
                if (bluffed) {
                    raise -= 4;
                }

                if (canCheck
                        && (facing)
                        && (action != 1)) {
                    raiseCount++;
                }
                // raiseCount persists across calls and doubles the chance each time. With raise 5:
                // 40 at raiseCount 3, and 80 capped to 60 at raiseCount 4.
                int y = raise * (1 << raiseCount);
                if (y > 60) {
                    y = 60;
                }
                if ((Math.abs(GameCanvas.random.nextInt()) % 100 < y) && (bet > 0)) {
                    actionFlags |= 0x10;
                    bluffed = true;
                }
            }
        }
    }

    /**
     * Main betting decision method. Reads the estimate and current bid state,
     * uses the strategy tables, and returns the AI's chosen action.
     */
    final short chooseAction(int pot, int toCall, int raise, boolean canCheck, boolean isOption, short action, boolean facing, int round, boolean raise1) {
        // Strategy 6, or -1 with resetFlag set, is replaced by a random row: 1–3 when aggressive,
        // 0–4 otherwise. The new value is neither, so the pick holds for later calls.
        if ((resetFlag && (strategy == -1)) || (strategy == 6)) {
            if (aggressive) {
                strategy = Math.abs(GameCanvas.random.nextInt()) % 3 + 1;
            } else {
                strategy = Math.abs(GameCanvas.random.nextInt()) % 5;
            }
        }

        // The arguments are passed out of order on purpose: updateActionFlags' bet receives this
        // method's toCall, and its toCall receives this method's raise.
        updateActionFlags(toCall, pot, raise, action, canCheck, facing);

        boolean bluffing = (round > 0);

        // a weak hand that would have to go all-in
        boolean isAllIn = raise >= stack;
        // A weak hand with no draw, where the raise needs the whole stack, stops here: 3 if
        // checking is allowed, otherwise 1.
        if ((action != 1) && (estimate < 819) && isAllIn && (handCategory <= 1) && !hasStraight && !hasFlush) {
            if (canCheck) {
                return 3;
            } else {
                return 1;
            }
        }

        if ((actionFlags & 0x40) != 0) {
            return checkOrFold(canCheck);
        }

        int[] targetTable; // estimate thresholds for the current strategy
        targetTable = (action == 1)
                ? slowTable
                : bidTable;

        int value = estimate;
        // The entry for column c of strategy s is at table[table[0] * s + c + 2].
        int bestValue =
                targetTable[(targetTable[0] * strategy) + 0 + 2];
        int betterValue =
                targetTable[(targetTable[0] * strategy) + 1 + 2];
        int mediumValue =
                targetTable[(targetTable[0] * strategy) + 2 + 2];
        int worseValue =
                targetTable[(targetTable[0] * strategy) + 3 + 2];

        if ((actionFlags & 0x10) != 0) {
            value = 831 + 183;
        }

        if (((actionFlags & 0x2) != 0) || ((actionFlags & 0x20) != 0)) {
            if (estimate > betterValue) {
                value = 831 + 182;
            } else if (action == 1) {
                value -= penaltyHigh[strategy];
            } else {
                value -= penaltyLow[strategy];
            }
        }

        int[] t; // action weights for the value range
        if ((value >= bestValue) && (action == 4)) {
            t = strongTable;
        } else if (value >= bestValue) {
            t = premiumTable;
        } else if (value >= betterValue) {
            t = goodTable;
        } else if (value >= mediumValue) {
            t = mediumTable;
        } else if (value >= worseValue) {
            t = weakTable;
        } else {
            t = junkTable;
        }

        int bestPlay = t[(t[0] * strategy) + 0 + 2];
        int acceptablePlay = t[(t[0] * strategy) + 1 + 2];
        int mediocrePlay = t[(t[0] * strategy) + 2 + 2];
        int guaranteedPlay = t[(t[0] * strategy) + 3 + 2];
        int paramD = t[(t[0] * strategy) + 4 + 2];
        int sum = t[(t[0] * strategy) + 6 + 2];
        // The columns are cumulative, and column 6 is the total, which must be above 0. For 30,
        // 50, 70, 85, 95 with sum 100, n = 60 leads to betAction.
        int n = (Math.abs(GameCanvas.random.nextInt()) % sum); // a random number between 0 and sum

        if (n < bestPlay) {
            if ((action == 4) && (value < worseValue)) {
                return chooseFallback(canCheck, raise, action, pot, round, raise1);
            }
            return checkOrFold(canCheck);
        }
        if (n < acceptablePlay) {
            if (round > 1) {
                // The spread halves each round after the first. For paramD 95 and guaranteedPlay
                // 85, round 2 gives 10 >> 1 = 5, so a roll of 5–99 bets.
                int spread = (paramD - guaranteedPlay) >> (round - 1);
                int roll = Math.abs(GameCanvas.random.nextInt()) % 100;
                if (roll >= spread) {
                    return betAction(canCheck, isOption, raise, action, pot);
                }
            }
            return callOrBet(canCheck, isOption, raise, action);
        }
        if (n < mediocrePlay) {
            return betAction(canCheck, isOption, raise, action, pot);
        }
        if (n < guaranteedPlay) {
            return halfPotAction(canCheck, isOption, bluffing, raise, action, pot);
        }
        if (n < paramD) {
            if (round > 1) {
                int spread = (paramD - guaranteedPlay) >> (round - 1);
                int roll = Math.abs(GameCanvas.random.nextInt()) % 100;
                if (roll < spread) {
                    return raiseAction(canCheck, isOption, raise, action, pot);
                }
                return betAction(canCheck, isOption, raise, action, pot);
            }
            return raiseAction(canCheck, isOption, raise, action, pot);
        }
        return chooseFallback(canCheck, raise, action, pot, round, raise1);
    }

    static private short checkOrFold(boolean canCheck) {
        if (canCheck) {
            return 3;
        } else {
            return 4;
        }
    }

    private short callOrBet(boolean canCheck, boolean isOption, int raise, int action) {
        if (isOption) {
            // This is an equality test: 0x10 together with any other flag gives 4.
            if (actionFlags == 0x10) {
                return 1;
            } else {
                return 4;
            }
        } else if (canCheck) {
            // bet the whole stack
            int b = stack;
            betAmount = b;
            if (action == 1) {
                return 5;
            } else {
                return 2;
            }
        } else if ((stack > raise) && !isOption) {
            int b = stack;
            betAmount = b;
            return 5;
        } else {
            if (actionFlags == 0x10) {
                return 1;
            } else {
                return 4;
            }

        }
    }

    private short betAction(boolean canCheck, boolean isOption, int raise, int action, int pot) {
        if (isOption) {
            if (actionFlags == 0x10) {
                return 1;
            } else {
                return 4;
            }
        } else if (canCheck) {
            // For pot 200 and raise 20 the bet is 50; for pot 40 it is raised to 20. The stack cap
            // is applied last, so it wins.
            betAmount = pot / 4; // a quarter of the pot
            if (betAmount < raise) {
                betAmount = raise;
            }
            if (betAmount > stack) {
                betAmount = stack;
            }
            if (action == 1) {
                return 5;
            } else {
                return 2;
            }
        } else {
            return 4;
        }
    }

    private short halfPotAction(boolean canCheck, boolean isOption, boolean bluffing, int raise, int action, int pot) {
        if (!bluffing && !isOption) {
            // half the pot on top of the raise, rounded down to a multiple of the raise
            betAmount = raise + pot / 2;
            // raise must be nonzero, since the modulo throws ArithmeticException on 0. For raise
            // 20 and pot 150: 20 + 75 = 95, rounded down to 80.
            if (betAmount % raise != 0) {
                betAmount -= betAmount % raise;
            }
            if (betAmount > stack) {
                betAmount = stack;
            }
            if (canCheck) {
                if (betAmount < raise) {
                    betAmount = raise;
                }
                if (betAmount > stack) {
                    betAmount = stack;
                }
                if (action == 1) {
                    return 5;
                } else {
                    return 2;
                }
            }
            // Rounding keeps betAmount at or above raise, so calling or folding happens only when
            // the stack cap pushed it lower.
            if (betAmount < raise) {
                if (actionFlags == 0x10) {
                    return 1;
                } else {
                    return 4;
                }
            }
            return 5;
        }
        if (actionFlags == 0x10) {
            return 1;
        } else {
            return 4;
        }
    }

    private short raiseAction(boolean canCheck, boolean isOption, int raise, int action, int pot) {
        if (isOption) {
            if (actionFlags == 0x10) {
                return 1;
            } else {
                return 4;
            }
        } else {
            // When checking is not allowed, 5 is returned only if the capped amount still exceeds
            // raise.
            betAmount = raise + pot; // the raise plus the pot
            if (betAmount > stack) {
                betAmount = stack;
            }
            if (canCheck) {
                if (action == 1) {
                    return 5;
                } else {
                    return 2;
                }
            } else if (betAmount <= raise) {
                if (actionFlags == 0x10) {
                    return 1;
                } else {
                    return 4;
                }

            } else {
                return 5;
            }
        }
    }

    /**
     * Fallback action: 3 when checking is allowed, otherwise decided by
     * chooseWeakAction.
     */
    private short chooseFallback(boolean canCheck, int toCall, int action, int pot, int round, boolean raise1) {
        if (canCheck) {
            return 3;
        } else {
            return chooseWeakAction(toCall, action, pot, round, raise1);
        }
    }

    /**
     * Compares the amount to call against the pot, using a threshold that
     * depends on the estimate.
     */
    private short chooseWeakAction(int toCall, int action, int pot, int round, boolean raise1) {
        if ((action == 1) && (round == 0) && raise1) {
            // This turns the estimate into a percent, so 512 gives 50, and 4 is then returned with
            // a 60 % chance.
            int highValue = fixedToInt(estimate * 100);
            int n = (Math.abs(GameCanvas.random.nextInt()) % 100 < highValue + 10)
                    ? 4
                    : 1;
            return (short) n;
        } else if (estimate > 819) {
            // An estimate exactly on a tier boundary falls to the next tier. For pot 300 and an
            // entry of 3072 the limit is 100, so a toCall of 100 gives 4.
            if (intToFixed(toCall) <= fixedDivide(intToFixed(pot), thresholdTable[(thresholdTable[0] * strategy) + 0 + 2])) {
                return 4;
            } else {
                return 1;
            }
        } else if (estimate > 512) {
            if (intToFixed(toCall) <= fixedDivide(intToFixed(pot), thresholdTable[(thresholdTable[0] * strategy) + 1 + 2])) {
                return 4;
            } else {
                return 1;
            }
        } else if (estimate > 307) {
            if (intToFixed(toCall) <= fixedDivide(intToFixed(pot), thresholdTable[(thresholdTable[0] * strategy) + 2 + 2])) {
                return 4;
            } else {
                return 1;
            }
        } else if (intToFixed(toCall) <= fixedDivide(intToFixed(pot), thresholdTable[(thresholdTable[0] * strategy) + 3 + 2])) {
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Clears the aggressive flag.
     */
    final void resetAggressive() {
        aggressive = false;
    }

    /** Unpacks the counts that fillPairTables stored for the two cards into n. */
    private static void readPairCounts(int[] n, int first, int second) {
        n[0] = pairInfoLow[first][second] & 0xF;
        n[1] = (pairInfoLow[first][second] & 0xF0) >> 4;
        n[2] = (pairInfoHigh[first][second] & 0xF);
        n[3] = (pairInfoHigh[first][second] & 0xF0) >> 4;
        n[4] = pairBonus[first][second];
    }

    private static int fixedDivide(int a, int b) {
        // Values use 10 fractional bits, so 1024 is 1.0. A dividend below 2^21 is shifted in int;
        // larger ones use long. fixedDivide(3072, 2048) = 1536.
        if (b == 0) {
            return 0;
        }

        // use a long when the shift could overflow
        return (a < 2097151)
                ? ((a << 10) / b)
                : (int) ((((long) a) << 10) / b);
    }

    static int fixedMultiply(int x, int y) {
        // Operands with no bits in 15–30 are each below 32768, so their product fits in an int.
        // fixedMultiply(512, 2048) = 1024.
        return (((x | y) & 0x7fff8000)
                != 0)
                ? (int) (((long) x * y) >> 10)
                : ((x * y) >> 10);
    }

    static int fixedToInt(int x) {
        // The arithmetic shift rounds toward negative infinity.
        return (x >> 10);
    }

    private static int intToFixed(int x) {
        return (x << 10);
    }

    // number of cards held per suit
    public byte[] suitCounts = new byte[4];

    /**
     * Strategy tables; each row is indexed by strategy, with the row length in [0].
     */
    static int[] thresholdTable = null;
    static int[] rankTable = null;
    static int[] strongTable = null;
    static int[] premiumTable = null;
    static int[] goodTable = null;
    static int[] mediumTable = null;
    static int[] weakTable = null;
    static int[] junkTable = null;
    static int[] bidTable = null;
    static int[] slowTable = null;
    static int[] handTable = null;
    static int[] penaltyLow = null;
    static int[] penaltyHigh = null;
    static int[] betSizes = null;
    static int[] bluffChance = null;
    static int[] maxCall = null;
    static int[] raiseBonus = null;

    // fixed-point score of each two-card hand: rankMatrix / countMatrix
    int[][] scoreMatrix = new int[13][13];
    int[][] countMatrix = new int[13][13];
    int[][] rankMatrix = new int[13][13];
    int actionFlags;
    int bettingRound;
    int raiseCount;
    /**
     * -1 means no strategy row chosen yet. No table can be indexed until one is.
     */
    int strategy = -1;
    boolean aggressive;
    boolean bluffed;
    boolean hasStraight;
    boolean hasFlush;
    boolean alwaysBet;
    boolean resetFlag;
    int adjustment;
    int estimate;
    // fixed-point win probability of the current hand
    public int equity;
    // equity as a percentage
    public int bidValue;
    // From here to legalC the AI does not use the fields: they hold the human profile
    // (GameCanvas.player) and the constructor resets them. saveGameRecord saves the ints but
    // sampleCount (fifteen) and legalA.
    // checks, calls, folds and raises (a raise when nobody has raised yet) of the human
    int checkCount;
    int callCount;
    int foldCount;
    int raiseCountA;
    // folds on each street ([1] to [4]); [0] counts hands played on without folding
    int[] actionHistory = new int[6];
    // hands played in all games
    int sampleA;
    // hands won
    int sampleB;
    // games lost
    int sampleC;
    // games won
    int sampleD;
    // career level, 0 to 5 (5 when the career is finished)
    int sampleE;
    // bets
    int sampleF;
    // hands that reached the showdown
    int lastRaise;
    // bank, the money kept between games; a new profile starts with 500
    int timeLimit;
    // re-raises
    int bidCount;
    // hands won at the showdown
    int streak;
    // actions taken (check, call, fold, bet or raise)
    int trials;
    // chips won in the last game won (not saved)
    int sampleCount;
    // career introduction still to show
    boolean firstAction;
    // characters unlocked (the only array saved)
    boolean[] legalA = new boolean[7];
    // characters already taken as the auto play opponent
    boolean[] legalB = new boolean[7];
    // characters already taken as opponents at the table
    boolean[] legalC = new boolean[7];
    // character of the seat (0 to 6, the index of the mode tables)
    public int spent;
    // hands played in the current game (the blinds rise every ten)
    int counter;
    // player name
    String label = null;
    // string id of the line the seat says when it busts
    int tally;
    // ranks of the two hole cards, -1 when empty
    public int[] holeRanks = new int[2];
    // suits of the two hole cards, -1 when empty
    public short[] holeSuits = new short[2];
    // pending bet amount
    public int betAmount;
    public int takenStep;
    public int takenTotal;
    // out of the game (busted, or left out of an auto play table)
    public boolean showdown;
    // folded this hand
    public boolean allowRaise;
    // has said its bust line
    public boolean isBlind;
    // an opponent who shows his cards half as often after the hand
    public boolean cautious;
    // true for a computer player
    public boolean preflopPhase;
    // never set: the game takes a seat with this and preflopPhase both false as the human
    public boolean hasHoleCards;
    public byte handCategory;
    public int[] rankCounts = new int[5];
    // chip stack for this match
    protected int stack;
    // one bit per rank, one entry per suit
    protected short[] rankBits = new short[4];
    public short[] cardCounts = new short[5];

    // tables of two-card results filled by fillPairTables
    static byte[][] pairScore = new byte[52][52];
    static byte[][] pairInfoLow = new byte[52][52];
    static byte[][] pairInfoHigh = new byte[52][52];
    static byte[][] pairBonus = new byte[52][52];
    // first card (suitA, rankA) and suit of the second card for fillPairTables
    public static int suitA;
    public static int rankA;
    public static int suitB;
    public static short[] scratchBits = new short[4];
    public static int[] scratchCounts = new int[5];
    public static short[] scratchCards = new short[5];
    private static short savedA;
    private static short savedB;
}
