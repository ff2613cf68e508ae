/**
 * PokerBot -- decision-making engine for a poker AI player.
 * Handles hand evaluation, pair/action estimation, strategy selection,
 * and bet/action logic.
 */
public final class PokerBot {

    public PokerBot(String playerLabel, int strategyIdx, boolean computerControlled) {
        label = playerLabel;
        stack = 0;
        outOfGame = false;
        hasFolded = false;
        saidBustLine = false;
        handCategory = 0;
        betAmount = 0;
        betThisRound = 0;
        betThisHand = 0;
        equity = 0;
        for (int suit = 0; suit < 4; suit++) {
            rankBits[suit] = 0;
        }
        if (!computerControlled) {
            isComputer = false;
            hasHoleCards = false;
            winPercent = 0;
        } else {
            actionFlags = 0;
            isComputer = true;
            for (int rank = 0; rank < 13; rank++) {
                for (int kicker = 0; kicker < 13; kicker++) {
                    // handTable must be loaded before a computer seat is made. Starting each count at 10
                    // makes one recorded hand move a score from v/10 to v/11 instead of halving
                    // it.
                    baseWeightMatrix[rank][kicker] = handTable[(handTable[0] * rank) + kicker + 2];
                    countMatrix[rank][kicker] = 10;
                    scoreMatrix[rank][kicker] = fixedDivide(intToFixed(baseWeightMatrix[rank][kicker]), intToFixed(countMatrix[rank][kicker]));
                }
            }
            bluffed = false;
            drawBonus = 0;
            estimate = 0;
            buttonCheckCount = 0;
            if (strategy == 6) {
                pickRandomStrategy = true; // pick a random strategy when acting
                strategy = -1;
            } else {
                pickRandomStrategy = false;
                strategy = strategyIdx;
            }
            aggressive = false;
        }
        bankroll = 500;
        foldCount = 0;
        openRaiseCount = 0;
        gamesWon = 0;
        showdownCount = 0;
        gamesLost = 0;
        handsWon = 0;
        handsPlayed = 0;
        checkCount = 0;
        callCount = 0;
        careerLevel = 0;
        betCount = 0;
        reraiseCount = 0;
        showdownWinCount = 0;
        actionsTaken = 0;
        lastWinnings = 0;
        careerIntroPending = true;
        for (int i = 0; i < 6; i++) {
            foldsByStreet[i] = 0;
        }
        unlockedCharacters[0] = true;
        headsUpOpponentsMet[0] = true;
        tableOpponentsMet[0] = true;
        unlockedCharacters[1] = true;
        headsUpOpponentsMet[1] = true;
        tableOpponentsMet[1] = true;
        unlockedCharacters[2] = true;
        headsUpOpponentsMet[2] = true;
        tableOpponentsMet[2] = true;
        unlockedCharacters[3] = true;
        headsUpOpponentsMet[3] = true;
        tableOpponentsMet[3] = true;
        unlockedCharacters[4] = true;
        headsUpOpponentsMet[4] = true;
        tableOpponentsMet[4] = true;
        unlockedCharacters[5] = true;
        headsUpOpponentsMet[5] = true;
        tableOpponentsMet[5] = true;
        unlockedCharacters[6] = false;
        headsUpOpponentsMet[6] = false;
        tableOpponentsMet[6] = false;
    }

    /**
     * Re-evaluates the current hand category from the bot's card bitmasks.
     */
    public final void updateCategory() {
        handCategory = (byte) GameCanvas.rankHand(rankBits, bestFiveRanks, bestFiveSuits, suitCounts);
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
        // Unlike collectBet, this overwrites betThisRound and betThisHand instead of adding to them.
        // Any request of at least the stack takes it all.
        if (chips >= stack) {
            // all-in
            int all = stack;
            stack = 0;
            betThisRound = all;
            betThisHand = all;
            return all;
        } else {
            // partial
            stack -= chips;
            betThisRound = chips;
            betThisHand = chips;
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
        betThisRound += betAmount;
        betThisHand += betAmount;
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
        // -1 marks an empty slot. countStartingHand skips it, while updateScratchBits and
        // computeEquity need both slots filled.
        holeRanks[0] = -1;
        holeSuits[0] = -1;
        holeRanks[1] = -1;
        holeSuits[1] = -1;
        for (int i = 0; i < 5; i++) {
            bestFiveRanks[i] = 0;
            bestFiveSuits[i] = 0;
        }
        rankBits[0] = 0;
        rankBits[1] = 0;
        rankBits[2] = 0;
        rankBits[3] = 0;
        suitCounts[0] = 0;
        suitCounts[1] = 0;
        suitCounts[2] = 0;
        suitCounts[3] = 0;
        betThisRound = 0;
        betThisHand = 0;
        betAmount = 0;
        hasStraightDraw = false;
        hasFlushDraw = false;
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
     * Fills the pairCategory / pairInfoLow / pairInfoHigh / pairFifthRank tables for the card (pairFirstSuit, pairFirstRank)
     * combined with every card of pairSecondSuit, evaluating each resulting hand.
     */
    public final void fillPairTables() {
        // The odd condition only matters when both cards share a suit and secondRank is still 0. It
        // then jumps secondRank to pairFirstRank + 1, so only higher ranks pair with the first card. If pairFirstRank
        // is 12 it yields 13, the body is skipped and the loop ends. Each unordered same-suit pair
        // is filled once.
        for (int secondRank = 0; secondRank < 13; secondRank++) {
            // within the same suit, start above the first card's rank
            if ((pairSecondSuit != pairFirstSuit) || (secondRank != 0) || ((secondRank = pairFirstRank + 1) != 13)) {

                // save the scratch bits of both suits
                savedFirstSuitBits = scratchBits[pairFirstSuit];
                // Both suits are saved before either card is added, so restoring the first then the second also
                // works when pairFirstSuit equals pairSecondSuit.
                savedSecondSuitBits = scratchBits[pairSecondSuit];
                // add the simulated cards
                scratchBits[pairFirstSuit] |= (1 << pairFirstRank);
                scratchBits[pairSecondSuit] |= (1 << secondRank);

                // fill the scratch arrays with the simulated result
                pairCategory[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank] =
                        (byte) GameCanvas.rankHand(scratchBits, scratchRanks, scratchSuits, suitCounts);
                // Two ranks share one byte, a nibble each, so each must be 0–15. For ranks 3 and
                // 10: 3 | (10 << 4) = 0xA3, and reading back gives 0xA3 & 0xF = 3 and (0xA3 &
                // 0xF0) >> 4 = 10.
                pairInfoLow[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank] = (byte) (scratchRanks[0] & 0xff);
                pairInfoLow[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank] = (byte) (pairInfoLow[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank] |
                        ((scratchRanks[1] << 4) & 0xff));
                pairInfoHigh[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank] = (byte) (scratchRanks[2] & 0xff);
                pairInfoHigh[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank] = (byte) (pairInfoHigh[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank] |
                        ((scratchRanks[3] << 4) & 0xff));
                pairFifthRank[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank] = (byte) (scratchRanks[4] & 0xff);

                // reuse the result for up to five following ranks
                int copied = 0;
                for (int copyRank = (secondRank + 1); (copied < 5) && (copyRank < 13); copyRank++, copied++) {
                    pairCategory[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + copyRank] = pairCategory[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank];
                    pairInfoLow[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + copyRank] = pairInfoLow[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank];
                    pairInfoHigh[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + copyRank] = pairInfoHigh[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank];
                    pairFifthRank[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + copyRank] = pairFifthRank[(pairFirstSuit * 13) + pairFirstRank][(pairSecondSuit * 13) + secondRank];
                }
                // Skipping the copied ranks means only every sixth rank is evaluated. For
                // different suits, ranks 0, 6 and 12 are evaluated; ranks 1–5 reuse rank 0's
                // result and 7–11 reuse rank 6's.
                secondRank += copied;

                // put back the cards
                scratchBits[pairFirstSuit] = savedFirstSuitBits;
                scratchBits[pairSecondSuit] = savedSecondSuitBits;
            }
        }
    }

    /**
     * Compares the bot's hand against every possible opponent pair and stores
     * the resulting win probability in equity and as a percentage in winPercent.
     */
    public final void computeEquity() {
        int ownCategory = 0; // category of the current hand
        short[] rankBits = new short[4];
        short[] withPairBits = new short[4]; // copy with the two drawn cards added
        for (int s = 0; s < 4; s++) {
            rankBits[s] = 0;
        }
        int[] pairRanks = new int[5]; // ranks of the drawn pair's hand
        ownCategory = GameCanvas.rankHand(PokerBot.this.rankBits, bestFiveRanks, bestFiveSuits, suitCounts); // get the rank of the current hand
        int[][] t = new int[4][4];
        int[] outcomeTotals = new int[4]; // totals of outcomes: 0 = ahead, 1 = tie, 2 = behind
        for (int s = 0; s < 4; s++) {
            rankBits[s] = PokerBot.this.rankBits[s]; // initialize the bitsets with whatever is the current hand
        }
        for (int c = 0; c < 2; c++) {
            rankBits[holeSuits[c]] -= (1 << holeRanks[c]); // remove the bot's cards
        }

        // try every pair of cards that is not in the bot's hand
        for (int firstSuit = 0; firstSuit < 4; firstSuit++) {
            for (int firstRank = 0; firstRank < 13; firstRank++) {
                // once the last card is reached, add up the score
                if ((firstSuit == 3) && (firstRank == 12)) {
                    // This fires before the skip check for card (3, 12). No pair starts at that
                    // last card, so every pair has already been tallied. With no pairs counted,
                    // fixedDivide returns 0 and equity is 0.
                    t[0][3] = t[0][0] + t[0][1] + t[0][2];
                    t[1][3] = t[1][0] + t[1][1] + t[1][2];
                    t[2][3] = t[2][0] + t[2][1] + t[2][2];
                    t[3][0] = t[0][0] + t[1][0] + t[2][0];
                    t[3][1] = t[0][1] + t[1][1] + t[2][1];
                    t[3][2] = t[0][2] + t[1][2] + t[2][2];
                    // A tie counts as half of one win. For 600 pairs ahead, 20 tied and 380 behind, at
                    // 1024 each: fixedDivide(610 * 1024, 1000 * 1024) = 624, about 0.61.
                    equity =
                            fixedDivide((outcomeTotals[0] + (outcomeTotals[1] / 2)), (outcomeTotals[0] + outcomeTotals[1] + outcomeTotals[2]));
                    // This converts fixed-point equity to whole percents. Equity 768 gives 768 *
                    // 102400 >> 10 = 76800, then >> 10 = 75.
                    winPercent = fixedToInt(fixedMultiply(equity, 100 * 1024));
                }

                if (((PokerBot.this.rankBits[firstSuit] >> firstRank) & 1) == 1) {
                    continue; // skip cards already in the hand
                }

                for (int secondSuit = firstSuit; secondSuit < 4; secondSuit++) {
                    for (int secondRank = 0; secondRank < 13; secondRank++) {
                        // The second card must come after the first. In the same suit it starts at
                        // firstRank + 1; in later suits it starts at 0. So each unordered pair is visited
                        // once and matches the half of pairCategory that fillPairTables fills.
                        if ((secondSuit == firstSuit) && (secondRank == 0)) {
                            secondRank = firstRank + 1;
                            if (secondRank == 13) {
                                break;
                            }
                        }
                        if (((PokerBot.this.rankBits[secondSuit] >> secondRank) & 1) == 1) {
                            continue; // skip cards already in the hand
                        }

                        for (int c = 0; c < 4; c++) {
                            withPairBits[c] = rankBits[c];
                        }
                        withPairBits[firstSuit] = (short) (rankBits[firstSuit] | (1 << firstRank));
                        withPairBits[secondSuit] |= (1 << secondRank);

                        int win;
                        // A higher category for board plus that pair puts the bot behind (index
                        // 2), and any lower one puts it ahead (0). In compareKickers, negative counts
                        // as ahead, positive as behind and zero as tied.
                        if (pairCategory[(firstSuit * 13) + firstRank][(secondSuit * 13) + secondRank] > ownCategory) {
                            win = 2; // this 2-card set is better than the current hand
                        } else if (pairCategory[(firstSuit * 13) + firstRank][(secondSuit * 13) + secondRank] < ownCategory) {
                            win = 0; // this 2-card set is worse than the current hand
                        } else { // same category, compare the hands in detail
                            readPairRanks(pairRanks, (firstSuit * 13) + firstRank, (secondSuit * 13) + secondRank);

                            win = GameCanvas.compareKickers(bestFiveRanks, pairRanks, ownCategory);

                            if (win < 0) {
                                win = 0;
                            } else if (win > 0) {
                                win = 2;
                            } else {
                                win = 1;
                            }
                        }
                        outcomeTotals[win] += 1024;
                    } // secondRank loop
                } // secondSuit loop
            } // firstRank loop
        } // firstSuit loop
    }

    /**
     * Adds a card to the bot's hand; slots 0 and 1 are the hole cards.
     */
    final void addCard(int card, int slot) {
        // The low 4 bits hold the rank and bits 4–5 the suit, so 0x2B is rank 11 of suit 2. Adding
        // one card twice leaves rankBits unchanged but counts the suit twice.
        int cardRank = card & 0xF;// rank of the card
        int cardSuit = (card >> 4) & 0x3; // suit of the card
        rankBits[cardSuit] |= (1 << cardRank);
        suitCounts[cardSuit]++;
        if ((slot != 0) && (slot != 1)) {
            return; // not a hole card
        }
        holeRanks[slot] = cardRank;
        holeSuits[slot] = (short) cardSuit;
    }

    /**
     * Counts one more occurrence of a two-card hand and updates its score.
     *
     * @param handRanks ranks of the two cards
     * @param handSuits suits of the two cards
     */
    final void countStartingHand(int[] handRanks, short[] handSuits) {
        int rowRank = 0;
        int columnRank = 0;
        // This order must match computeEstimate's lookup of scoreMatrix.
        if (handSuits[0] == handSuits[1]) {
            // suited: higher rank first
            if (handRanks[0] <= handRanks[1]) {
                rowRank = handRanks[1];
                columnRank = handRanks[0];
            } else {
                rowRank = handRanks[0];
                columnRank = handRanks[1];
            }
        } else {
            // offsuit: lower rank first
            if (handRanks[0] > handRanks[1]) {
                rowRank = handRanks[1];
                columnRank = handRanks[0];
            } else {
                rowRank = handRanks[0];
                columnRank = handRanks[1];
            }
        }
        // A slot still at -1 from reset() is ignored.
        if ((rowRank < 0) || (columnRank < 0)) {
            return;
        }
        countMatrix[rowRank][columnRank]++;
        // Each recorded hand lowers that hand's score. A table value of 600 scores 60.0 at count
        // 10 and about 54.5 at count 11.
        scoreMatrix[rowRank][columnRank] = fixedDivide(intToFixed(baseWeightMatrix[rowRank][columnRank]), intToFixed(countMatrix[rowRank][columnRank]));
    }

    /**
     * Estimates the hand's value. With currentStreet == 1 the value is read from the
     * preflop table; otherwise it is computed against the likely opponent pairs
     * and adjusted for draws.
     */
    final void computeEstimate(short currentStreet) {
        if (currentStreet == 1) {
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
                estimate = preflopEstimateTable[(preflopEstimateTable[0] * holeRanks[higher]) + holeRanks[lower] + 2];
            } else {
                estimate = preflopEstimateTable[(preflopEstimateTable[0] * holeRanks[lower]) + holeRanks[higher] + 2];
            }
            return;
        }

        short[] rankBits = new short[4]; // hand without the hole cards
        int[] pairRanks = new int[5];
        int ownCategory = GameCanvas.rankHand(PokerBot.this.rankBits, bestFiveRanks, bestFiveSuits, suitCounts); // get the rank of the current hand
        int[][] t = new int[4][4];
        int[] outcomeTotals = new int[4]; // weighted totals of outcomes: 0 = ahead, 1 = tie, 2 = behind
        for (int s = 0; s < 4; s++) {
            rankBits[s] = PokerBot.this.rankBits[s]; // initialize the bitsets with whatever is the current hand
        }
        for (int c = 0; c < 2; c++) {
            rankBits[holeSuits[c]] -= (1 << holeRanks[c]); // remove the bot's cards
        }

        // try every pair of cards that is not in the bot's hand
        for (int firstSuit = 0; firstSuit < 4; firstSuit++) {
            for (int firstRank = 0; firstRank < 13; firstRank++) {
                // once the last card is reached, add up the score
                if ((firstSuit == 3) && (firstRank == 12)) {
                    t[0][3] = t[0][0] + t[0][1] + t[0][2];
                    t[1][3] = t[1][0] + t[1][1] + t[1][2];
                    t[2][3] = t[2][0] + t[2][1] + t[2][2];
                    t[3][0] = t[0][0] + t[1][0] + t[2][0];
                    t[3][1] = t[0][1] + t[1][1] + t[2][1];
                    t[3][2] = t[0][2] + t[1][2] + t[2][2];
                    equity =
                            fixedDivide((outcomeTotals[0] + (outcomeTotals[1] / 2)), (outcomeTotals[0] + outcomeTotals[1] + outcomeTotals[2]));
                    // evaluateDraws only ever sets these flags to true, so they are cleared for
                    // each estimate.
                    hasFlushDraw = false;
                    hasStraightDraw = false;

                    // add the value of possible draws
                    if (currentStreet == 4) {
                        estimate = equity;
                    } else {
                        evaluateDraws(currentStreet);
                        // Draws add part of what equity lacks. Equity 512 with drawBonus 307
                        // gives 512 + (512 * 307 >> 10) = 665.
                        estimate = equity + fixedMultiply(intToFixed(1) - equity, drawBonus);
                    }
                }

                if (((PokerBot.this.rankBits[firstSuit] >> firstRank) & 1) == 1) {
                    continue; // skip cards already in the hand
                }

                for (int secondSuit = firstSuit; secondSuit < 4; secondSuit++) {
                    for (int secondRank = 0; secondRank < 13; secondRank++) {
                        if ((secondSuit == firstSuit) && (secondRank == 0)) {
                            secondRank = firstRank + 1;
                            if (secondRank == 13) {
                                break;
                            }
                        }
                        if (((PokerBot.this.rankBits[secondSuit] >> secondRank) & 1) == 1) {
                            continue; // skip cards already in the hand
                        }

                        short[] withPairBits = new short[4];
                        for (int c = 0; c < 4; c++) {
                            withPairBits[c] = rankBits[c];
                        }
                        withPairBits[firstSuit] = (short) (rankBits[firstSuit] | (1 << firstRank));
                        withPairBits[secondSuit] |= (1 << secondRank);

                        short opponentCategory = pairCategory[(firstSuit * 13) + firstRank][(secondSuit * 13) + secondRank];
                        // order the ranks like countStartingHand does
                        short first = (short) firstRank;
                        short second = (short) secondRank;
                        // Suited pairs put the higher rank first and offsuit pairs the lower, as
                        // in countStartingHand.
                        if (firstSuit == secondSuit) {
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
                            if (opponentCategory > ownCategory) {
                                win = 2; // this 2-card set is better than the current hand
                            } else if (opponentCategory < ownCategory) {
                                win = 0; // this 2-card set is worse than the current hand
                            } else {
                                readPairRanks(pairRanks, (firstSuit * 13) + firstRank, (secondSuit * 13) + secondRank);
                                win = GameCanvas.compareKickers(bestFiveRanks, pairRanks, ownCategory);
                                if (win < 0) {
                                    win = 0;
                                } else if (win > 0) {
                                    win = 2;
                                } else {
                                    win = 1;
                                }
                            }
                            // Each counted pair weighs its scoreMatrix value instead of one flat
                            // 1024.
                            outcomeTotals[win] += scoreMatrix[first][second];
                        }
                    } // secondRank loop
                } // secondSuit loop
            } // firstRank loop
        } // firstSuit loop
    }

    /**
     * Scans the bot's hand for straight and flush draw potential, then sets
     * drawBonus accordingly.
     */
    private void evaluateDraws(int currentStreet) {
        short draw = 0; // all ranks held, over every suit
        int drawTop = 0; // highest rank of the straight draw
        int drawBottom = 0; // lowest rank of the straight draw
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
        for (int windowStart = 8; windowStart >= 0; windowStart--) {
            // Each pattern tests five ranks from windowStart to windowStart + 4. 0x1E is four in a row at the top,
            // 0x1D, 0x1B and 0x17 each have one gap, and 0xF is four in a row at the bottom. For
            // ranks 5–8, windowStart = 5 matches 0xF, giving drawBottom 5 and drawTop 8.
            if (((draw >> windowStart) & 0x1E) == 0x1E) {
                drawTop = windowStart + 4;
                drawBottom = windowStart + 1;
                hasStraightDraw = true;
            } else if (((draw >> windowStart) & 0x1D) == 0x1D) {
                drawTop = windowStart + 4;
                drawBottom = windowStart;
                hasStraightDraw = true;
            } else if (((draw >> windowStart) & 0x1B) == 0x1B) {
                drawTop = windowStart + 4;
                drawBottom = windowStart;
                hasStraightDraw = true;
            } else if (((draw >> windowStart) & 0x17) == 0x17) {
                drawTop = windowStart + 4;
                drawBottom = windowStart;
                hasStraightDraw = true;
            } else if (((draw >> windowStart) & 0xF) == 0xF) {
                drawTop = windowStart + 3;
                drawBottom = windowStart;
                hasStraightDraw = true;
                // Only the 0xF pattern stops the scan. Any other match is replaced by a lower
                // window that also matches.
                break;
            }
        }

        // draws that use the ace as the low card
        if ((draw & 0x100E) == 0x100E) {
            // These checks run after the scan, so an ace-low match replaces whatever the scan
            // found.
            drawTop = 3;
            drawBottom = 12;
            hasStraightDraw = true;
        } else if ((draw & 0x100D) == 0x100D) {
            drawTop = 3;
            drawBottom = 12;
            hasStraightDraw = true;
        } else if ((draw & 0x100B) == 0x100B) {
            drawTop = 3;
            drawBottom = 12;
            hasStraightDraw = true;
        } else if ((draw & 0x1007) == 0x1007) {
            drawTop = 2;
            drawBottom = 12;
            hasStraightDraw = true;
        }
        // find flush draws
        short flushDrawSuit = 0;
        for (short suit = 0; suit < 4; suit++) { // for each suit, check whether the bot has cards of a given suit
            short count = 0;
            if (PokerBot.this.rankBits[suit] > 0) {
                for (int bit = 0; (bit < 13) && !hasFlushDraw; bit++) {
                    if (((1 << bit) & PokerBot.this.rankBits[suit]) != 0) {
                        count++;
                    }
                    if (count == 4) // four cards of this suit
                    {
                        flushDrawSuit = suit;
                        // A flush draw needs four cards of one suit with at least one of rank 6 or
                        // above. Once hasFlushDraw is set, no further suit is scanned.
                        for (int m = 13; m > 5; m--) {
                            if (((PokerBot.this.rankBits[suit] >> m) & 0x1) == 1) // a high card of the suit is held
                            {
                                hasFlushDraw = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // drawBonus is a 1/1024 fixed-point fraction applied to 1 - equity. For example, a
        // straight draw whose top card is in the hole, with both hole cards in the draw and one
        // inside it, gives 274 + 20 + 51 + 41 = 386.
        drawBonus = 0;
        if (hasStraightDraw) {
            drawBonus = 274;
            if ((holeRanks[0] == drawTop) || (holeRanks[1] == drawTop) // matches the high value with hole
            ) {
                drawBonus += 20;
            } else {
                drawBonus -= 12;
            }

            // whether each hole card lies within the draw
            int hole0InDraw = 0;
            if ((holeRanks[0] >= drawBottom) && (holeRanks[0] <= drawTop)) {
                hole0InDraw = 1;
            }
            int hole1InDraw = ((holeRanks[1] >= drawBottom) && (holeRanks[1] <= drawTop)) ? 1 : 0;
            if ((hole0InDraw == 0) && (hole1InDraw == 0)) {
                drawBonus -= 102;
            } else if ((hole0InDraw != 0) && (hole1InDraw != 0)) // both hole cards are part of the draw
            {
                drawBonus += 51;
            } else {
                drawBonus -= 12;
            }

            if ((hole0InDraw != 0) || (hole1InDraw != 0)) {
                if ((holeRanks[0] < drawTop) && (holeRanks[0] > drawBottom) // inside the draw
                        || (holeRanks[1] < drawTop) && (holeRanks[1] > drawBottom)) // inside the draw
                {
                    drawBonus += 41;
                } else {
                    drawBonus -= 14;
                }
            }
        }

        if (hasFlushDraw) {
            int hole0InFlush = 0;
            int hole1InFlush = 0;

            if (holeSuits[0] == flushDrawSuit) {
                hole0InFlush = 1;
            }
            if (holeSuits[1] == flushDrawSuit) {
                hole1InFlush = 1;
            }

            if ((hole0InFlush != 0) || (hole1InFlush != 0)) {
                drawBonus += 307;
            }
            if ((hole0InFlush != 0) && (hole1InFlush != 0)) {
                drawBonus += 49;
            } else {
                // Subtracting -25 adds 25.
                drawBonus -= -25;
            }
        }
        if ((!hasFlushDraw) && (!hasStraightDraw)) {
            // Without any draw the value is replaced, not added to, so every such estimate still
            // gains 102.
            drawBonus = 102;
        } else if (currentStreet == 2) {
            drawBonus += 205;
        }
    }

    /**
     * Sets bit flags in actionFlags based on hand strength, stack size,
     * pot and the amount to call.
     */
    private void updateActionFlags(int largestStackAtTable, int pot, int toCall, int currentStreet, boolean canCheck, boolean onButton) {
        actionFlags = 0;
        if (bettingRound == 10) {
            actionFlags |= 0x4;
        }

        // Bit 0x2 means the stack is under largestStackAtTable / stackFactors, and 0x8 means it is over largestStackAtTable *
        // stackFactors. strategy must already be a valid row here.
        if (intToFixed(stack) < fixedDivide(intToFixed(largestStackAtTable), stackFactors[strategy])) {
            actionFlags |= 0x2; // small stack compared to the largest stack
        } else if (intToFixed(stack) > fixedMultiply(intToFixed(largestStackAtTable), stackFactors[strategy])) {
            actionFlags |= 0x8; // big stack compared to the largest stack
        }

        // a high estimate
        if ((estimate >= postflopThresholds[(postflopThresholds[0] * strategy) + 0 + 2]) && (currentStreet != 4)) {
            // When 0x40 is set the remaining checks are skipped, and chooseAction returns at once
            // through checkOrCall.
            if (Math.abs(GameCanvas.random.nextInt()) < slowPlayChance[strategy] || alwaysSlowPlay) {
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
            if (((toCall) > (pot / 2)) && (currentStreet > 1) && !canCheck) {
                actionFlags |= 0x20;
                return;
            }

            if (estimate < 819) {
                // the tendency to raise
                int raise = bluffRaiseChance[strategy];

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
                        && (onButton)
                        && (currentStreet != 1)) {
                    buttonCheckCount++;
                }
                // buttonCheckCount persists across calls and doubles the chance each time. With raise 5:
                // 40 at buttonCheckCount 3, and 80 capped to 60 at buttonCheckCount 4.
                int chancePercent = raise * (1 << buttonCheckCount);
                if (chancePercent > 60) {
                    chancePercent = 60;
                }
                if ((Math.abs(GameCanvas.random.nextInt()) % 100 < chancePercent) && (largestStackAtTable > 0)) {
                    actionFlags |= 0x10;
                    bluffed = true;
                }
            }
        }
    }

    /**
     * Main betting decision method. Reads the estimate and current betting state,
     * uses the strategy tables, and returns the AI's chosen action.
     */
    final short chooseAction(int pot, int largestStackAtTable, int toCall, boolean canCheck, boolean cannotRaise, short currentStreet, boolean onButton, int raisesThisRound, boolean postsSmallBlind) {
        // Strategy 6, or -1 with pickRandomStrategy set, is replaced by a random row: 1–3 when aggressive,
        // 0–4 otherwise. The new value is neither, so the pick holds for later calls.
        if ((pickRandomStrategy && (strategy == -1)) || (strategy == 6)) {
            if (aggressive) {
                strategy = Math.abs(GameCanvas.random.nextInt()) % 3 + 1;
            } else {
                strategy = Math.abs(GameCanvas.random.nextInt()) % 5;
            }
        }

        // updateActionFlags gets largestStackAtTable first.
        updateActionFlags(largestStackAtTable, pot, toCall, currentStreet, canCheck, onButton);

        boolean alreadyRaised = (raisesThisRound > 0);

        // a weak hand that would have to go all-in
        boolean needsWholeStack = toCall >= stack;
        // A weak hand with no draw, where toCall needs the whole stack, stops here: 3 if
        // checking is allowed, otherwise 1.
        if ((currentStreet != 1) && (estimate < 819) && needsWholeStack && (handCategory <= 1) && !hasStraightDraw && !hasFlushDraw) {
            if (canCheck) {
                return 3;
            } else {
                return 1;
            }
        }

        if ((actionFlags & 0x40) != 0) {
            return checkOrCall(canCheck);
        }

        int[] targetTable; // estimate thresholds for the current strategy
        targetTable = (currentStreet == 1)
                ? preflopThresholds
                : postflopThresholds;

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
            } else if (currentStreet == 1) {
                value -= preflopPenalty[strategy];
            } else {
                value -= postflopPenalty[strategy];
            }
        }

        int[] actionTable; // cumulative zone ends for the value range
        if ((value >= bestValue) && (currentStreet == 4)) {
            actionTable = strongTable;
        } else if (value >= bestValue) {
            actionTable = premiumTable;
        } else if (value >= betterValue) {
            actionTable = goodTable;
        } else if (value >= mediumValue) {
            actionTable = mediumTable;
        } else if (value >= worseValue) {
            actionTable = weakTable;
        } else {
            actionTable = junkTable;
        }

        int checkCallEnd = actionTable[(actionTable[0] * strategy) + 0 + 2];
        int allInEnd = actionTable[(actionTable[0] * strategy) + 1 + 2];
        int quarterPotEnd = actionTable[(actionTable[0] * strategy) + 2 + 2];
        int halfPotEnd = actionTable[(actionTable[0] * strategy) + 3 + 2];
        int fullPotEnd = actionTable[(actionTable[0] * strategy) + 4 + 2];
        int sum = actionTable[(actionTable[0] * strategy) + 6 + 2];
        // The columns are cumulative, and column 6 is the total, which must be above 0. For 30,
        // 50, 70, 85, 95 with sum 100, zoneRoll = 60 leads to quarterPotAction.
        int zoneRoll = (Math.abs(GameCanvas.random.nextInt()) % sum); // a random number between 0 and sum

        if (zoneRoll < checkCallEnd) {
            if ((currentStreet == 4) && (value < worseValue)) {
                return chooseFallback(canCheck, toCall, currentStreet, pot, raisesThisRound, postsSmallBlind);
            }
            return checkOrCall(canCheck);
        }
        if (zoneRoll < allInEnd) {
            if (raisesThisRound > 1) {
                // The spread halves with each raise after the first. For fullPotEnd 95 and halfPotEnd
                // 85, two raises give 10 >> 1 = 5, so a roll of 5–99 bets.
                int spread = (fullPotEnd - halfPotEnd) >> (raisesThisRound - 1);
                int roll = Math.abs(GameCanvas.random.nextInt()) % 100;
                if (roll >= spread) {
                    return quarterPotAction(canCheck, cannotRaise, toCall, currentStreet, pot);
                }
            }
            return allInAction(canCheck, cannotRaise, toCall, currentStreet);
        }
        if (zoneRoll < quarterPotEnd) {
            return quarterPotAction(canCheck, cannotRaise, toCall, currentStreet, pot);
        }
        if (zoneRoll < halfPotEnd) {
            return halfPotAction(canCheck, cannotRaise, alreadyRaised, toCall, currentStreet, pot);
        }
        if (zoneRoll < fullPotEnd) {
            if (raisesThisRound > 1) {
                int spread = (fullPotEnd - halfPotEnd) >> (raisesThisRound - 1);
                int roll = Math.abs(GameCanvas.random.nextInt()) % 100;
                if (roll < spread) {
                    return fullPotAction(canCheck, cannotRaise, toCall, currentStreet, pot);
                }
                return quarterPotAction(canCheck, cannotRaise, toCall, currentStreet, pot);
            }
            return fullPotAction(canCheck, cannotRaise, toCall, currentStreet, pot);
        }
        return chooseFallback(canCheck, toCall, currentStreet, pot, raisesThisRound, postsSmallBlind);
    }

    static private short checkOrCall(boolean canCheck) {
        if (canCheck) {
            return 3;
        } else {
            return 4;
        }
    }

    private short allInAction(boolean canCheck, boolean cannotRaise, int toCall, int currentStreet) {
        if (cannotRaise) {
            // This is an equality test: 0x10 together with any other flag gives 4.
            if (actionFlags == 0x10) {
                return 1;
            } else {
                return 4;
            }
        } else if (canCheck) {
            // bet the whole stack
            betAmount = stack;
            if (currentStreet == 1) {
                return 5;
            } else {
                return 2;
            }
        } else if ((stack > toCall) && !cannotRaise) {
            betAmount = stack;
            return 5;
        } else {
            if (actionFlags == 0x10) {
                return 1;
            } else {
                return 4;
            }

        }
    }

    private short quarterPotAction(boolean canCheck, boolean cannotRaise, int toCall, int currentStreet, int pot) {
        if (cannotRaise) {
            if (actionFlags == 0x10) {
                return 1;
            } else {
                return 4;
            }
        } else if (canCheck) {
            // For pot 200 and toCall 20 the bet is 50; for pot 40 it is raised to 20. The stack cap
            // is applied last, so it wins.
            betAmount = pot / 4; // a quarter of the pot
            if (betAmount < toCall) {
                betAmount = toCall;
            }
            if (betAmount > stack) {
                betAmount = stack;
            }
            if (currentStreet == 1) {
                return 5;
            } else {
                return 2;
            }
        } else {
            return 4;
        }
    }

    private short halfPotAction(boolean canCheck, boolean cannotRaise, boolean alreadyRaised, int toCall, int currentStreet, int pot) {
        if (!alreadyRaised && !cannotRaise) {
            // half the pot on top of toCall, rounded down to a multiple of toCall
            betAmount = toCall + pot / 2;
            // toCall must be nonzero, since the modulo throws ArithmeticException on 0. For toCall
            // 20 and pot 150: 20 + 75 = 95, rounded down to 80.
            if (betAmount % toCall != 0) {
                betAmount -= betAmount % toCall;
            }
            if (betAmount > stack) {
                betAmount = stack;
            }
            if (canCheck) {
                if (betAmount < toCall) {
                    betAmount = toCall;
                }
                if (betAmount > stack) {
                    betAmount = stack;
                }
                if (currentStreet == 1) {
                    return 5;
                } else {
                    return 2;
                }
            }
            // Rounding keeps betAmount at or above toCall, so calling or folding happens only when
            // the stack cap pushed it lower.
            if (betAmount < toCall) {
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

    private short fullPotAction(boolean canCheck, boolean cannotRaise, int toCall, int currentStreet, int pot) {
        if (cannotRaise) {
            if (actionFlags == 0x10) {
                return 1;
            } else {
                return 4;
            }
        } else {
            // When checking is not allowed, 5 is returned only if the capped amount still exceeds
            // toCall.
            betAmount = toCall + pot; // toCall plus the pot
            if (betAmount > stack) {
                betAmount = stack;
            }
            if (canCheck) {
                if (currentStreet == 1) {
                    return 5;
                } else {
                    return 2;
                }
            } else if (betAmount <= toCall) {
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
     * callOrFold.
     */
    private short chooseFallback(boolean canCheck, int toCall, int currentStreet, int pot, int raisesThisRound, boolean postsSmallBlind) {
        if (canCheck) {
            return 3;
        } else {
            return callOrFold(toCall, currentStreet, pot, raisesThisRound, postsSmallBlind);
        }
    }

    /**
     * Compares the amount to call against the pot, using a threshold that
     * depends on the estimate.
     */
    private short callOrFold(int toCall, int currentStreet, int pot, int raisesThisRound, boolean postsSmallBlind) {
        if ((currentStreet == 1) && (raisesThisRound == 0) && postsSmallBlind) {
            // This turns the estimate into a percent, so 512 gives 50, and 4 is then returned with
            // a 60 % chance.
            int estimatePercent = fixedToInt(estimate * 100);
            return (short) ((Math.abs(GameCanvas.random.nextInt()) % 100 < estimatePercent + 10) ? 4 : 1);
        } else if (estimate > 819) {
            // An estimate exactly on a tier boundary falls to the next tier. For pot 300 and an
            // entry of 3072 the limit is 100, so a toCall of 100 gives 4.
            if (intToFixed(toCall) <= fixedDivide(intToFixed(pot), potOddsTable[(potOddsTable[0] * strategy) + 0 + 2])) {
                return 4;
            } else {
                return 1;
            }
        } else if (estimate > 512) {
            if (intToFixed(toCall) <= fixedDivide(intToFixed(pot), potOddsTable[(potOddsTable[0] * strategy) + 1 + 2])) {
                return 4;
            } else {
                return 1;
            }
        } else if (estimate > 307) {
            if (intToFixed(toCall) <= fixedDivide(intToFixed(pot), potOddsTable[(potOddsTable[0] * strategy) + 2 + 2])) {
                return 4;
            } else {
                return 1;
            }
        } else if (intToFixed(toCall) <= fixedDivide(intToFixed(pot), potOddsTable[(potOddsTable[0] * strategy) + 3 + 2])) {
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

    /** Unpacks the ranks that fillPairTables stored for the two cards into unpackedRanks. */
    private static void readPairRanks(int[] unpackedRanks, int first, int second) {
        unpackedRanks[0] = pairInfoLow[first][second] & 0xF;
        unpackedRanks[1] = (pairInfoLow[first][second] & 0xF0) >> 4;
        unpackedRanks[2] = (pairInfoHigh[first][second] & 0xF);
        unpackedRanks[3] = (pairInfoHigh[first][second] & 0xF0) >> 4;
        unpackedRanks[4] = pairFifthRank[first][second];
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
    static int[] potOddsTable = null;
    static int[] preflopEstimateTable = null;
    static int[] strongTable = null;
    static int[] premiumTable = null;
    static int[] goodTable = null;
    static int[] mediumTable = null;
    static int[] weakTable = null;
    static int[] junkTable = null;
    static int[] postflopThresholds = null;
    static int[] preflopThresholds = null;
    static int[] handTable = null;
    static int[] postflopPenalty = null;
    static int[] preflopPenalty = null;
    static int[] stackFactors = null;
    static int[] slowPlayChance = null;
    static int[] maxCall = null;
    static int[] bluffRaiseChance = null;

    // fixed-point score of each two-card hand: baseWeightMatrix / countMatrix
    int[][] scoreMatrix = new int[13][13];
    int[][] countMatrix = new int[13][13];
    int[][] baseWeightMatrix = new int[13][13];
    int actionFlags;
    int bettingRound;
    int buttonCheckCount;
    /**
     * -1 means no strategy row chosen yet. No table can be indexed until one is.
     */
    int strategy = -1;
    boolean aggressive;
    boolean bluffed;
    boolean hasStraightDraw;
    boolean hasFlushDraw;
    boolean alwaysSlowPlay;
    boolean pickRandomStrategy;
    int drawBonus;
    int estimate;
    // fixed-point win probability of the current hand
    public int equity;
    // equity as a percentage
    public int winPercent;
    // From here to tableOpponentsMet the AI does not use the fields: they hold the human profile
    // (GameCanvas.player) and the constructor resets them. saveGameRecord saves the ints but
    // lastWinnings (fifteen) and unlockedCharacters.
    // checks, calls, folds and raises (a raise when nobody has raised yet) of the human
    int checkCount;
    int callCount;
    int foldCount;
    int openRaiseCount;
    // folds on each street ([1] to [4]); [0] counts hands played on without folding
    int[] foldsByStreet = new int[6];
    // hands played in all games
    int handsPlayed;
    // hands won
    int handsWon;
    // games lost
    int gamesLost;
    // games won
    int gamesWon;
    // career level, 0 to 5 (5 when the career is finished)
    int careerLevel;
    // bets
    int betCount;
    // hands played to the end with the cards shown
    int showdownCount;
    // bank, the money kept between games; a new profile starts with 500
    int bankroll;
    // re-raises
    int reraiseCount;
    // hands the human won at the showdown (counted within showdownCount)
    int showdownWinCount;
    // actions taken (check, call, fold, bet or raise)
    int actionsTaken;
    // chips won in the last game won (not saved)
    int lastWinnings;
    // career introduction still to show
    boolean careerIntroPending;
    // characters unlocked (the only array saved)
    boolean[] unlockedCharacters = new boolean[7];
    // characters already taken as the heads-up opponent
    boolean[] headsUpOpponentsMet = new boolean[7];
    // characters already taken as opponents at the table
    boolean[] tableOpponentsMet = new boolean[7];
    // character of the seat (0 to 6, the index of GameCanvas's character* tables)
    public int characterId;
    // hands played in the current game (the blinds rise every ten)
    int handsThisGame;
    // player name
    String label = null;
    // string id of the line the seat says when it busts
    int bustLineId;
    // ranks of the two hole cards, -1 when empty
    public int[] holeRanks = new int[2];
    // suits of the two hole cards, -1 when empty
    public short[] holeSuits = new short[2];
    // pending bet amount
    public int betAmount;
    public int betThisRound;
    public int betThisHand;
    // out of the game (busted, or a seat other than 0 at a heads-up table)
    public boolean outOfGame;
    // folded this hand
    public boolean hasFolded;
    // has said its bust line
    public boolean saidBustLine;
    // an opponent who shows his cards half as often after the hand
    public boolean cautious;
    // true for a computer player
    public boolean isComputer;
    // never set: the game takes a seat with this and isComputer both false as the human
    public boolean hasHoleCards;
    public byte handCategory;
    public int[] bestFiveRanks = new int[5];
    // chip stack for this match
    protected int stack;
    // one bit per rank, one entry per suit
    protected short[] rankBits = new short[4];
    public short[] bestFiveSuits = new short[5];

    // tables of two-card results filled by fillPairTables
    static byte[][] pairCategory = new byte[52][52];
    static byte[][] pairInfoLow = new byte[52][52];
    static byte[][] pairInfoHigh = new byte[52][52];
    static byte[][] pairFifthRank = new byte[52][52];
    // first card (pairFirstSuit, pairFirstRank) and suit of the second card for fillPairTables
    public static int pairFirstSuit;
    public static int pairFirstRank;
    public static int pairSecondSuit;
    public static short[] scratchBits = new short[4];
    public static int[] scratchRanks = new int[5];
    public static short[] scratchSuits = new short[5];
    private static short savedFirstSuitBits;
    private static short savedSecondSuitBits;
}
