/**
 * Holds one seat's cards, chips and betting state, and chooses each betting action for
 * computer-controlled seats. decideAction is the entry point. It saves the current action and
 * stake, branches on the table's street, and ends in setBid, fold or restoreSaved, which write
 * action and roundStake; commitAction later moves that stake from balance into bet. The decision
 * only reads values written elsewhere: rating from computeRating, evalScore and the run flags from
 * analyzeHand, the class from classifyHand, and the shared static tables. The rest of the class
 * handles forced bets, status and mode bits, and the seat's sprite animation.
 */
final class Player
{
    /**
     * Indexed as [players at the table minus 2][seat position from table.getPosition]. tableLookup
     * reads it and falls back to 3 when either index is negative.
     */
    public static int[][] winTable;
    /**
     * Packed decision data in three parts. Three-byte hand rows run from rangeStart to rangeEnd.
     * After them come 28 bytes per row, as four position blocks of seven bytes. From rangeOffset
     * on are two-byte entries, each a weight then a stake-unit multiple.
     */
    public static byte[] byteTable;
    public static int rangeStart; // first row of the starting hand ranges
    public static int rangeEnd;   // end of the starting hand ranges, start of the action rows
    /**
     * Start of the two-byte entry list that decideAction walks from the offset and length shorts
     * stored in a position block.
     */
    public static int rangeOffset;
    /**
     * Weight for each unseen card pair. Suited pairs are indexed [higher rank][lower rank] and
     * unsuited ones [lower][higher], as ordered in computeRating. Weights under 600 skip the hand
     * evaluation.
     */
    public static int[][] pairWeights;
    /**
     * Set by analyzeHand when exactly one (isSingle) or exactly two (isDouble) distinct missing
     * ranks would each complete a five-rank run; hasRun reports either.
     */
    private boolean isSingle;
    private boolean isDouble;
    /**
     * Set by analyzeHand when board and hole cards together hold exactly four cards of one suit.
     */
    private boolean hasQuad;
    /**
     * Draw score from analyzeHand: four points per completing rank, nine for a four-card suit,
     * minus the run count when both apply. decideAction tests it against 4, 8 and 12 and divides
     * it by 47 or 46 in evaluateBidRangeStrategy.
     */
    private int evalScore;

    public int rating;  // estimated share of the pot won, in thousandths
    /**
     * mayAct returns false unless this is over 50, and it widens its mask when this is over 65.
     * thresholdFor bands it on street 2.
     */
    public int percent;
    /**
     * Compared with Rng.random(0, 100) in the threat pass of decideAction. 50 picks the raising
     * branch, above 75 raises grow by two thirds instead of one third, and under 25 reduced bets
     * are a third.
     */
    public int threat;
    /**
     * Read by thresholdFor after street 2 and by bluff, which can only call when this is over 50.
     */
    public int ratio;
    /**
     * Compared with Rng.random(0, 100) in chooseBid. At 50 or more the raising branch is used and
     * above 75 raises are larger. Under 25 the defensive reduced bet is a third rather than two
     * thirds.
     */
    public int aggression;
    /**
     * Gates raises and bluffs. shouldBluff and shouldBid may return early off street 2 while this
     * is under 65. The closing bluff check in decideAction picks its random draws by this value's
     * quarter band.
     */
    public int pressure;
    /**
     * Percent chance used by shouldBid and shouldBluff. Values of 7 or less never pass either.
     */
    public int chance;

    /**
     * While set, the aggressive branches run without asking shouldBid or shouldBluff, and the
     * closing bluff swap is skipped. decideAction clears it after two or more actions or once a
     * live peer has no chips.
     */
    public boolean committed;
    /**
     * Set in tier-4 branches just before bidCall. While set, chooseBid skips its doubling raise.
     * Streets 3 and 4 clear it unless the tier is still 4, and street 5 always clears it.
     */
    public boolean locked;

    /**
     * Copies of action and roundStake taken at the start of decideAction. restoreSaved puts them
     * back, so any branch can abandon a partial choice.
     */
    private byte savedAction;
    private int savedStake;
    private Table table;
    public byte kind;
    public String name;
    public int slot;
    private byte variant;
    public Card[] hand; // hole cards
    /**
     * One int per suit, with bit 1 << rank set for every card passed to addCard, hole and board
     * cards alike.
     */
    public int[] tileCounts;
    /**
     * Passed to Table.evaluate together with tileCounts. reset sets every slot to -1, so
     * inBestHand matches nothing until they are filled.
     */
    public int[] ranks;
    public int[] suits;
    /**
     * Counts every card given to addCard, including those past the two hand slots.
     */
    private byte handSize;
    public int balance;
    public int bonus;
    public int bet;
    /**
     * Amount the chosen action will put in. commitAction moves it out of balance and into bet and
     * totalStake.
     */
    private int roundStake;
    /**
     * Chips put in over the hand. postForced overwrites it, commitAction adds to it, and
     * clearTotalStake and reset zero it.
     */
    private int totalStake;
    /**
     * Bit 0x10 is read by isMarked and set by mark; reset sets the value to 1.
     */
    private byte flags;
    /**
     * Bit field read by isWaiting (8), hasFolded (4), isLeaving (0x10) and isJoining (0x20). The
     * constructor sets 32 after reset, and commitAction sets 4 on a fold and 2 on an all-in.
     */
    private byte mode;
    /**
     * Codes as commitAction treats them: 0, 1 and 2 move roundStake into bet, 3 moves nothing, 4
     * folds, 5 stakes the whole balance. 6, as left by reset, makes commitAction return false.
     */
    public byte action;
    /**
     * Three status bytes, all 6 after reset. decideAction does nothing while all three are 6,
     * setBid places no bet while the first is 6, and isLocked tests the second for 3.
     */
    private byte[] statuses;
    public Animator animator;
    /**
     * Palette index for selectPalette. It is -1 for non-9 kinds and for looks under 5. originY is
     * the frame variant used by draw and loadSprite.
     */
    public int originX;
    public int originY;
    public int baseFrame; // initial frame number
    public boolean acted;
    public int actionCount; // number of actions taken this hand
    /**
     * Per-street booleans cleared by reset. Only index 2 is read here, to find a flagged seat.
     */
    public boolean[] flagged;
    /**
     * Per-street counts indexed by table.getStreet(). chooseBid allows its doubling raise only
     * while the current street's count is under 2; the preflop threat pass requires it to be 0 or
     * less.
     */
    public int[] typeCounts;
    /**
     * Hand class from Table.evaluate; a fold resets it to 0.
     */
    private byte shape;
    private int ratingValue;
    /**
     * Two values per slot: index slot * 2 is the idle base frame and slot * 2 + 1 the animator
     * flags. The 18 values cover slots 0 to 8.
     */
    private static int[] frameTable = { 0x24, 0x00, 0x00, 0x00, 0x09, 0x00, 0x12, 0x00, 0x1B, 0x00, 0x1B, 0x01, 0x12, 0x01, 0x09, 0x01, 0x00, 0x01 };
    /**
     * Time summed from draw's elapsed argument since the last frame step.
     */
    private int animFrame;

    // compares the drawing odds with the share of the pot that has to be paid
    private void evaluateBidRangeStrategy(int score, int base) {
        // Example: score 9 on street 3 gives 9 * 100 / 47 = 19. The seat uses bidCall when calling
        // costs at most 19 percent of the pot, and otherwise falls to bluff.
        int odds = base == 0 ? 0 : score * 100 / base;
        if ( odds >= percentDone() ) {
            bidCall();
            return;
        }
        bluff();
    }

    private void bidQuarterPot() {
        // Draws between a third and a half of table.getBet(), rounds to the stake floor and lets
        // chooseBid scale the amount by aggression. With a pot of 300 the draw runs from 100 to
        // 150.
        int b = table.getBet();
        int low = b / 3;
        int high = b / 2;
        int amt = Rng.random(low, high);
        int amt1 = roundToUnit(amt);
        int rTier = ratingTier();
        chooseBid(1, amt1, rTier);
    }

    private void bidHalfPot() {
        // Same steps as bidQuarterPot, with the draw running from half to all of table.getBet().
        int b = table.getBet();
        int low = b / 2;
        int high = b;
        int amt = Rng.random(low, high);
        int amt1 = roundToUnit(amt);
        int rTier = ratingTier();
        chooseBid(1, amt1, rTier);
    }

    private void bidTwoThirds() {
        // Bets only with more than ten units of (stake unit plus floor) behind and pressure of 50
        // or more; otherwise the saved action stands. The draw is 40 to 60 percent of the pot.
        if ( stackInBlinds() > 10 && pressure >= 50 ) {
            int b = table.getBet();
            int low = b * 40 / 100;
            int high = b * 60 / 100;
            int amt = Rng.random(low, high);
            int amt1 = roundToUnit(amt);
            int rTier = ratingTier();
            chooseBid(1, amt1, rTier);
        } else {
            restoreSaved();
        }
    }

    private void bidHalfOfDoubled() {
        // Same guard as bidTwoThirds; here the draw runs from a third to two thirds of the pot.
        if ( stackInBlinds() > 10 && pressure >= 50 ) {
            int b = table.getBet();
            int low = b / 3;
            int high = ( b << 1 ) / 3;
            int amt = Rng.random(low, high);
            int amt1 = roundToUnit(amt);
            int rTier = ratingTier();
            chooseBid(1, amt1, rTier);
        } else {
            restoreSaved();
        }
    }

    private void bidTwiceInitialBet() {
        int call = table.getMaxBet();        // needed to call
        int min = call - bet;
        int b = table.getBet();              // pot size
        // The upper bound is the larger of two thirds of the pot and three times the call.
        // Example: maxBet 100, own bet 0 and pot 600 give min 100 and max of 400 and 300, which is
        // 400, so the draw runs from 200 to 400.
        int max = b * 2 / 3 > min * 3 ? b * 2 / 3 : min * 3;
        int amt = Rng.random(min * 2, max);
        int amt1 = roundToUnit(amt);
        int rTier = ratingTier();
        chooseBid(1, amt1, rTier);
    }

    private void bidAllIn() {
        // setBid turns a stake equal to the balance into action 5.
        setBid(getBalance());
    }

    private void bluff() {
        int bi;
        int bi1;

        // Only a rating tier of 1 or more with ratio over 50 can reach bidCall. Every other case
        // folds, subject to fold's own refusal when the seat is short.
        if ( ratio > 50 && ratingTier() >= 1 ) {
            bi1 = Rng.random(0, 100);
            // Example: ratio 80 on street 4 after two actions gives bi = 40 / 2 = 20. The draw
            // must then be 20 or less, and the call must cost no more than thresholdFor's percent.
            if ( table.getStreet() > 3 )
                bi = ratio / 2;
            else
                bi = ratio;
            if ( table.getActionCount() > 0 )
                bi /= table.getActionCount();
            if ( percentDone() <= thresholdFor() && bi1 <= bi ) {
                bidCall();
            } else {
                fold();
            }
        } else {
            fold();
        }
    }

    private void bidCall() {
        // An action already at 2 passes just the call; otherwise table.getMaxRaise() is added.
        // chooseBid never bets either amount as is for these kinds: it raises to about twice the
        // amount or restores the saved action.
        int rTier = ratingTier();
        if ( action == 2 ) {
            chooseBid(2, table.getMaxBet() - bet, rTier);
            return;
        }
        chooseBid(3, table.getMaxBet() - bet + table.getMaxRaise(), rTier);
    }

    /**
     * The parameter action shadows the field and only selects the branch; setBid decides the
     * stored action.
     */
    private void chooseBid(int action, int max, int r) {
        if ( aggression >= 50 ) {
            if ( action != 3 && action != 2 ) {
                int prob = Rng.random(0, 100);
                // && binds before ||, so committed alone is enough. Example: max 90 with
                // aggression 80 bets 90 + 60 = 150 before rounding; with aggression 60 it bets 90
                // + 30 = 120.
                if ( prob <= aggression && r > 2 || committed ) {
                    if ( aggression > 75 )
                        setBid(roundToUnit(max + ( max * 2 / 3 )));
                    else
                        setBid(roundToUnit(max + ( max / 3 )));
                } else {
                    setBid(max);
                }
                return;
            }
            int feel = Rng.random(0, 100);
            // Kinds 2 and 3 double only while fewer than two entries are counted for this street
            // and the seat is not locked. Example: max 60 with aggression 80 gives 120 + 40 = 160.
            if ( typeCounts[table.getStreet()] < 2 && !locked && ( feel <= aggression && r > 2 || committed ) ) {
                if ( aggression > 75 ) {
                    int twice = max << 1;
                    setBid(roundToUnit(twice + twice / 3));
                } else {
                    setBid(roundToUnit(max << 1));
                }
            } else {
                restoreSaved();
            }
        } else {
            // defensive play
            int call = table.getMaxBet();
            // min is the call plus the largest raise. Reduced bets that fall under it are dropped
            // in favour of the saved action.
            int min = call - bet + table.getMaxRaise();
            if ( action == 1 || action == 0 ) {
                int pct = Rng.random(0, 100);

                // Higher aggression makes the full amount likelier. With aggression 40, any draw
                // over 60 bets max.
                if ( pct > 100 - aggression || committed ) {
                    setBid(max);
                    return;
                }
                if ( aggression < 25 ) {
                    if ( r >= 4 ) {
                        setBid(max);
                        return;
                    }
                    // Example: max 90 and min 40 give 30, which is under min, so the saved action
                    // is kept.
                    int ax = max / 3;
                    if ( ax >= min ) {
                        setBid(roundToUnit(ax));
                        return;
                    }
                } else {
                    if ( r >= 3 ) {
                        setBid(max);
                        return;
                    }
                    int ax = ( max * 2 ) / 3;
                    if ( ax >= min ) {
                        setBid(roundToUnit(ax));
                        return;
                    }
                }
            }
            // In the defensive branch, kinds 2 and 3 always end here, as do reduced bets below
            // min.
            restoreSaved();
        }
    }

    private boolean shouldBluff() {
        // Off street 2 this returns false early when a draw falls under 100 - pressure and
        // pressure is under 65. On street 2 it never exits here.
        if ( table.getStreet() != 2 && Rng.random(0, 100) < 100 - pressure && pressure < 65 ) {
            return false;
        }
        int feel = Rng.random(0, 100);
        // str is at most two thirds of the draw range, so it passes more often than feel.
        int str = ( Rng.random(0, 100) << 1 ) / 3;
        // After street 3 a committed seat gets a third of chance. Tables with two or fewer seated
        // need one more draw at or under odds.
        int odds = table.getStreet() > 3 && committed ? chance / 3 : chance;
        if ( table.getSeatedCount() <= 2 ) {
            int feel2 = Rng.random(0, 100);
            return odds > 7 && feel <= odds && str <= odds && feel2 <= odds;
        }
        return odds > 7 && feel <= odds && str <= odds;
    }

    private boolean shouldBid() {
        // Same early gate as shouldBluff, then a single draw at or under chance, with chance above
        // 7.
        if ( table.getStreet() != 2 && Rng.random(0, 100) < 100 - pressure && pressure < 65 ) {
            return false;
        }
        int feel = Rng.random(0, 100);
        return chance > 7 && feel <= chance;
    }

    private int thresholdFor() {
        int threshold;
        int ratio1;
        // Street 2 bands percent and later streets band ratio. The four bands cover every int, so
        // one of 33, 40, 45 or 50 is returned. Example: ratio 60 after street 2 gives 45.
        ratio1 = ( table.getStreet() > 2 ) ? ratio : percent;
        threshold = -1;
        if ( ratio1 < 25 )
            threshold = 33;
        else if ( ratio1 >= 25 && ratio1 < 50 )
            threshold = 40;
        else if ( ratio1 >= 50 && ratio1 < 75 )
            threshold = 45;
        else if ( ratio1 >= 75 )
            threshold = 50;
        return threshold;
    }

    // groups the hole cards into one of 22 starting hand classes
    public final int classifyHand()
    {
        // Ranks run 0 to 12. Pairs and hands holding rank 12 are sorted first, then hands holding
        // rank 11; after that the gap between the two ranks decides.
        Card c0 = hand[0];
        Card c1 = hand[1];
        boolean pair = c0.getRank() == c1.getRank();
        boolean suited = c0.getSuit() == c1.getSuit();
        boolean high = c0.getRank() == 12 || c1.getRank() == 12;
        boolean jack = c0.getRank() == 11 || c1.getRank() == 11;
        byte hi = c0.getRank() >= c1.getRank() ? c0.getRank() : c1.getRank();
        byte lo = c0.getRank() >= c1.getRank() ? c1.getRank() : c0.getRank();
        if ( pair ) {
            // Pairs are banded by rank: up to 3 gives 18, up to 6 gives 19, up to 9 gives 20,
            // higher gives 21.
            if ( c0.getRank() <= 3 )
                return 18;
            if ( c0.getRank() <= 6 )
                return 19;
            if ( c0.getRank() <= 9 )
                return 20;
            return 21;
        }
        // Suited hands holding rank 12 give 17 when the other rank is 9 or more, else 15. Unsuited
        // ones need the other rank at 6 or more.
        if ( high && suited && lo >= 0 ) {
            if ( lo >= 9 )
                return 17;
            else
                return 15;
        }
        if ( high && !suited && lo >= 6 ) {
            if ( lo >= 9 )
                return 16;
            else
                return 14;
        }
        if ( jack && suited && lo >= 3 && lo <= 8 )
            return 13;
        if ( jack && !suited && lo >= 6 && lo <= 8 )
            return 12;
        // Rank r sets bit r + 1, and rank 12 also sets bit 0 so it can connect below rank 0. The
        // loop counts the empty bits between the lowest two set bits. Example: ranks 7 and 8 set
        // bits 8 and 9 (gap 0); ranks 9 and 11 set bits 10 and 12 (gap 1).
        int cAce = ( 1 << (int) ( c0.getRank() + 1 ) ) | ( 1 << (int) ( c1.getRank() + 1 ) );
        int diff = 0;
        boolean anyFound = false;
        if ( high )
            cAce |= 1;
        // count the gap between the two ranks
        for ( int i = 0; i < 13; ++i ) {
            if ( ( cAce & ( 1 << i ) ) != 0 ) {
                if ( anyFound )
                    break;
                anyFound = true;
                continue;
            }
            if ( anyFound )
                ++diff;
        }
        // Example: ranks 10 and 9 with gap 0 give 7 suited or 5 unsuited. Ranks 5 and 4 fail the
        // first test and give 3 or 1.
        if ( diff == 0 ) {
            if ( hi >= 9 && lo >= 8 ) {
                if ( suited )
                    return 7;
                else
                    return 5;
            }
            if ( hi >= 3 && lo >= 2 ) {
                if ( suited )
                    return 3;
                else
                    return 1;
            }
            return 0;
        }
        if ( diff == 1 ) {
            if ( hi >= 9 && lo >= 7 ) {
                if ( suited )
                    return 8;
                else
                    return 6;
            }
            if ( hi >= 5 && lo >= 3 ) {
                if ( suited )
                    return 4;
                else
                    return 2;
            }
            return 0;
        }
        if ( diff == 2 && suited && hi >= 9 && lo >= 6 )
            return 9;
        // Remaining hands with both ranks 9 or more give 11, other suited hands give 10, and
        // everything else gives 0.
        if ( c0.getRank() >= 9 && c1.getRank() >= 9 )
            return 11;
        if ( suited )
            return 10;
        return 0;
    }

    /**
     * The argument is a single class bit, 1 << class. The mask is picked from this seat's winTable
     * entry (0 or 3, then 1, then any other) and is widened when percent is over 65. A draw at or
     * under percent must also pass.
     */
    private boolean mayAct(int action) {
        if ( percent > 50 ) {
            int mayAct;
            int z = tableLookup();
            if ( z != 0 && z != 3 ) {
                if ( z == 1 ) {
                    mayAct = 0x3ff3e8;
                    if ( percent > 65 ) {
                        mayAct |= 0x16;
                    }
                } else {
                    mayAct = 0x3ff3fe;
                }
            } else {
                mayAct = 0x3fe3e0;
                if ( percent > 65 ) {
                    mayAct |= 0x1008;
                }
            }
            if ( ( mayAct & action ) != 0 ) {
                int pct = Rng.random(0, 100);
                if ( pct <= percent ) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public final void decideAction() {
        // All three statuses at 6, as reset leaves them, means no decision is made.
        if ( statuses[0] == 6 && statuses[1] == 6 && statuses[2] == 6 ) {
            return;
        }

        // Taken before any branch so restoreSaved can undo a partial choice; every bid helper
        // relies on these copies.
        savedAction = this.action;
        savedStake = roundStake;

        switch ( table.getStreet() ) {
        case 2: {
            int playerShape = classifyHand();
            int position = tableLookup();
            int risk = riskTier();
            // floor is this hand class as one bit, tested against the class masks below.
            int floor = 1 << playerShape;
            // caution: at most one live opponent with chips still to act. crowded: at least half
            // the seated count.
            boolean caution = countActivePeers() <= 1;
            boolean crowded = countActivePeers() >= table.getSeatedCount() / 2;

            preflop: {
                // The range table is used only with more than two seated and either no raise yet
                // or no action yet.
                if ( table.getSeatedCount() > 2 &&
                        ( table.getRaiseCount() == 0 || table.getActionCount() == 0 ) ) {
                    // pick an action from the starting hand range table
                    int type = hand[0].getSuit() == hand[1].getSuit() ? 2 : 1;
                    byte a = hand[0].getRank() >= hand[1].getRank() ? hand[0].getRank() : hand[1].getRank();
                    byte b = hand[0].getRank() <= hand[1].getRank() ? hand[0].getRank() : hand[1].getRank();

                    // row ends as the index of the first row whose high rank, low rank and type
                    // all match, with 13 or 0 as wildcards. If no row matches, it equals the row
                    // count.
                    int row = 0;
                    for ( int j = rangeStart; j < rangeEnd; j += 3 ) {
                        boolean highMatch = byteTable[j] == 13 || byteTable[j] == a;
                        boolean lowMatch = byteTable[j + 1] == 13 || byteTable[j + 1] == b;
                        boolean typeMatch = byteTable[j + 2] == 0 || byteTable[j + 2] == type;
                        if ( highMatch && lowMatch && typeMatch ) {
                            break;
                        }
                        row++;
                    }
                    // Each row owns four seven-byte blocks, one per position, and (row * 7) << 2
                    // equals row * 28. Example: row 3 at position 2 starts at rangeEnd + 84 + 14.
                    // The first three bytes add up as cumulative percentages for outcomes 0 to 2;
                    // i ends at 3 when the draw exceeds their sum.
                    int pos = rangeEnd + ( row * 7 << 2 ) + position * 7;
                    int r1 = 0;
                    int r2 = Rng.random(0, 100) + 1;
                    int i;
                    for ( i = 0; i < 3; i++ ) {
                        r1 += byteTable[pos + i];
                        if ( r2 <= r1 ) {
                            break;
                        }
                    }

                    // Outcome 1 with action 2 pending keeps the saved action if mayAct allows this
                    // class, and folds otherwise. Outcomes 2 and 3 leave the action unchanged.
                    if ( this.action == 2 && i == 1 ) {
                        if ( mayAct(1 << playerShape) ) {
                            restoreSaved();
                        } else {
                            fold();
                        }
                    }

                    if ( i == 0 ) {
                        // Bytes 3 to 6 are two shorts giving the first entry and the entry count
                        // in the list at rangeOffset. The same cumulative draw picks one entry; if
                        // none passes, pos stays on the last entry walked.
                        short offset = Rng.readShort(byteTable, pos + 3);
                        short length = Rng.readShort(byteTable, pos + 5);
                        r1 = 0;
                        r2 = Rng.random(0, 100);
                        for ( int c = offset; c < offset + length; c++ ) {
                            pos = rangeOffset + ( c << 1 );
                            r1 += byteTable[pos];
                            if ( r2 <= r1 ) {
                                break;
                            }
                        }
                        // bet in multiples of the stake unit
                        int amount = byteTable[pos + 1] * table.getStakeUnit();
                        int stake = amount - bet;
                        // After more than two passes, each pass adds a stake floor. Example:
                        // multiple 3, stake unit 20, own bet 10 and three passes with floor 10
                        // give 60 - 10 + 30 = 80.
                        if ( table.getPassCount() > 2 )
                            stake += table.getPassCount() * table.getStakeFloor();
                        setBid(stake);
                    }
                } else {
                    if ( table.getSeatedCount() <= 2 ) {
                        // look for a live opponent that is not one of the blinds
                        int start = table.getTurn();
                        // Walks from the seat after the turn looking for a live seat that is
                        // neither blind. Getting back to the turn seat means there is none.
                        int seat = ( start + 1 ) % table.getSeatCount();
                        while ( seat != start ) {
                            Player p = table.getSeat(seat);
                            if ( table.isLive(seat) && p.slot != table.smallBlindSlot && p.slot != table.bigBlindSlot ) {
                                break;
                            }
                            seat = ( seat + 1 ) % table.getSeatCount();
                        }

                        if ( seat == start ) {
                            int bits = 1 << classifyHand();
                            boolean canRaise = true;
                            // canRaise drops after two actions or once a live peer has no chips.
                            if ( table.getActionCount() >= 2 || anyPeerFolded() ) {
                                canRaise = false;
                            }

                            // Locked seats and seats acting first share one plan. Classes in the
                            // wide mask raise 2 to 4 minimum raises, unless the narrower mask,
                            // shouldBid and a risk tier under 3 all favour keeping the saved
                            // action. Other classes raise only when canRaise and shouldBluff allow
                            // it.
                            if ( isLocked() ) {
                                if ( ( bits & 0x3ff3fe ) != 0 ) {
                                    if ( ( bits & 0x320000 ) != 0 && shouldBid() && riskTier() < 3 ) {
                                        restoreSaved();
                                        break preflop;
                                    }
                                    int min = table.getMaxBet() - bet + table.getMaxRaise();
                                    setBid(roundToUnit(Rng.random(min * 2, min * 4)));
                                    break preflop;
                                }
                                if ( canRaise && shouldBluff() ) {
                                    int min = table.getMaxBet() - bet + table.getMaxRaise();
                                    setBid(roundToUnit(Rng.random(min * 2, min * 4)));
                                    break preflop;
                                }
                                restoreSaved();
                                break preflop;
                            }
                            if ( table.getActionCount() == 0 ) {
                                if ( ( bits & 0x3ff3fe ) != 0 ) {
                                    if ( ( bits & 0x320000 ) != 0 && shouldBid() && riskTier() < 3 ) {
                                        restoreSaved();
                                        break preflop;
                                    }
                                    int min = table.getMaxBet() - bet + table.getMaxRaise();
                                    setBid(roundToUnit(Rng.random(min * 2, min * 4)));
                                    break preflop;
                                }
                                if ( canRaise && shouldBluff() ) {
                                    int min = table.getMaxBet() - bet + table.getMaxRaise();
                                    setBid(roundToUnit(Rng.random(min * 2, min * 4)));
                                    break preflop;
                                }
                                restoreSaved();
                                break preflop;
                            }

                            // Classes in this mask raise 2 to 4 minimum raises when the call costs
                            // at most 20 percent of the chips, and keep the saved action
                            // otherwise. Other classes raise only with canRaise, a bluff, the same
                            // 20 percent and a risk tier under 3, and fold otherwise.
                            if ( ( bits & 0x3fe3e0 ) != 0 ) {
                                if ( ( bits & 0x3fe3e0 ) != 0 ) {
                                    if ( remainingPercent() <= 20 ) {
                                        int min = table.getMaxBet() - bet + table.getMaxRaise();
                                        setBid(roundToUnit(Rng.random(min * 2, min * 4)));
                                        break preflop;
                                    }
                                    restoreSaved();
                                    break preflop;
                                }
                                if ( remainingPercent() <= 20 ) {
                                    restoreSaved();
                                    break preflop;
                                }
                                fold();
                                break preflop;
                            }
                            if ( canRaise && shouldBluff() && remainingPercent() <= 20 && riskTier() < 3 ) {
                                int min = table.getMaxBet() - bet + table.getMaxRaise();
                                setBid(roundToUnit(Rng.random(min * 2, min * 4)));
                                break preflop;
                            }
                            fold();
                            break preflop;
                        }
                    }

                    // General path: allow is a class mask picked by position, with 0 and 3 sharing
                    // one. After more than one action with pressure of 50 or more, a tighter mask
                    // is used.
                    int potShare = percentDone();
                    int threshold = thresholdFor();

                    int allow;
                    if ( position != 0 && position != 3 ) {
                        if ( position == 1 ) {
                            if ( table.getActionCount() > 1 && pressure >= 50 ) {
                                allow = 0x220000;
                            } else {
                                allow = 0x3b00a0;
                            }
                        } else if ( table.getActionCount() > 1 && pressure >= 50 ) {
                            allow = 0x230000;
                        } else {
                            allow = 0x3f81a0;
                        }
                    } else if ( table.getActionCount() > 1 && pressure >= 50 ) {
                        allow = 0x200000;
                    } else {
                        allow = 0x330080;
                    }

                    // widen or narrow the playable range by the share of the pot to pay
                    int range;
                    if ( potShare < 25 ) {
                        range = allow | 0x3fe3ea;
                    } else if ( potShare < 33 ) {
                        range = allow | 0x3ba1e8;
                    } else if ( potShare < 50 ) {
                        range = allow | 0x3300a0;
                    } else if ( pressure >= 50 ) {
                        // At 50 percent or more the mask is narrowed instead. With lower pressure
                        // it narrows further once the call costs 15 percent or more of the chips.
                        range = allow & ~0xcffff;
                    } else {
                        range = allow & ~0x41f5f;
                        if ( remainingPercent() >= 15 ) {
                            range &= ~0xcffff;
                        }
                    }

                    // With at most one opponent left to act and a call under half the pot, more
                    // classes are added.
                    if ( caution && potShare < 50 ) {
                        range |= 0x3c0000;
                    }

                    // Risk tiers come from the stack counted in units. Tiers 1 and 2 remove
                    // classes, while 3 and 4 add them, so short stacks play wider.
                    if ( risk == 1 ) {
                        range &= ~0xc0016;
                    } else if ( risk == 2 ) {
                        range &= ~0xc0216;
                    } else if ( risk == 3 ) {
                        range |= 0x3fc3fe;
                    } else if ( risk == 4 ) {
                        range |= 0x3fffff;
                    }

                    // A class outside the final mask folds unless the seat is locked. The saved
                    // action is kept instead when at most one action has been taken, mayAct
                    // agrees, the price is within threshold or a live peer has no chips, and the
                    // call is at most 15 percent of the chips.
                    if ( ( range & floor ) == 0 && !isLocked() ) {
                        if ( table.getActionCount() <= 1 && mayAct(floor) && ( potShare <= threshold || anyPeerFolded() ) &&
                                remainingPercent() <= 15 ) {
                            restoreSaved();
                        } else {
                            fold();
                        }
                    }

                    // Hands in this mask, unless already folded, raise 2 to 4 minimum raises after
                    // exactly one action when the table is not crowded, and keep the saved action
                    // otherwise.
                    if ( this.action != 4 && ( 0x230000 & floor ) != 0 ) {
                        if ( table.getActionCount() == 1 && !crowded ) {
                            int min = table.getMaxBet() - bet + table.getMaxRaise();
                            setBid(roundToUnit(Rng.random(min * 2, min * 4)));
                        } else {
                            restoreSaved();
                        }
                    }
                }
            }

            if ( this.action != 4 && this.action != 5 ) {
                byte z2 = this.action;
                // Threat pass over any result that is neither fold nor all-in; boost is the stake
                // chosen so far.
                int boost = roundStake;

                // At threat 50 or more, bets grow by a third (two thirds above 75) for classes in
                // the wide mask when a draw is at or under threat. Actions 2 and 3 double instead,
                // and only while nothing is counted for this street.
                if ( threat >= 50 ) {
                    int wide = 0x33e3e0;

                    if ( z2 != 3 && z2 != 2 ) {
                        if ( z2 == 1 || z2 == 0 ) {
                            int sample = Rng.random(0, 100);
                            if ( ( wide & floor ) != 0 && sample <= threat ) {
                                if ( threat > 75 ) {
                                    setBid(roundToUnit(boost + ( boost * 2 ) / 3));
                                } else {
                                    setBid(roundToUnit(boost + boost / 3));
                                }
                            } else {
                                setBid(boost);
                            }
                        }
                    } else {
                        int sample = Rng.random(0, 100);
                        if ( ( wide & floor ) != 0 && sample <= threat ) {
                            if ( typeCounts[table.getStreet()] <= 0 ) {
                                if ( threat > 75 ) {
                                    int twice = boost << 1;
                                    setBid(roundToUnit(twice + twice / 3));
                                } else {
                                    setBid(roundToUnit(boost << 1));
                                }
                            } else {
                                restoreSaved();
                            }
                        } else {
                            restoreSaved();
                        }
                    }
                } else {
                    int any = 0x3fffff;
                    int ceiling = 0xcff5f;
                    // Below 50, actions 2 and 3 revert. Bets are kept in full on a draw over 100 -
                    // threat, otherwise cut to a third (threat under 25) or two thirds, and fall
                    // back to the saved action when the cut is under min.
                    int min = table.getMaxBet() - bet + table.getMaxRaise();

                    if ( z2 != 1 && z2 != 0 ) {
                        if ( z2 == 3 || z2 == 2 ) {
                            restoreSaved();
                        }
                    } else {
                        int sample = Rng.random(0, 100);
                        if ( sample > 100 - threat ) {
                            setBid(boost);
                        } else if ( threat < 25 ) {
                            if ( ( any & floor ) == 0 ) {
                                setBid(boost);
                            } else {
                                int third = boost / 3;
                                if ( third >= min ) {
                                    setBid(roundToUnit(third));
                                } else {
                                    restoreSaved();
                                }
                            }
                        } else if ( ( ceiling & floor ) == 0 ) {
                            setBid(boost);
                        } else {
                            int twoThirds = ( boost * 2 ) / 3;
                            if ( twoThirds >= min ) {
                                setBid(roundToUnit(twoThirds));
                            } else {
                                restoreSaved();
                            }
                        }
                    }
                }
            }

            // short stacked: push or get out
            if ( risk != 3 && risk != 4 ) {
                break;
            }
            // With risk tier 3 or 4, an unopened pot pushes all-in unless the action is already 4,
            // 3 or 2. Otherwise hands in this mask push, and the rest fold unless the action is 3.
            if ( table.getActionCount() == 0 && this.action != 4 && this.action != 3 && this.action != 2 ) {
                bidAllIn();
                break;
            }
            if ( ( 0x3bf1e0 & floor ) != 0 ) {
                bidAllIn();
                break;
            }
            if ( this.action != 3 ) {
                fold();
            }
            break;
        }
        case 3:
        case 4: {
            int topBet = ratingTier();
            int opponentPercent = percentDone();
            int limit = thresholdFor();
            int score = evalScore;
            // topBet is the rating tier, 0 to 4. base is the divisor for evaluateBidRangeStrategy.
            // headsUp here means no live opponent with chips is still to act.
            int base = table.getStreet() == 3 ? 47 : 46;
            boolean multiPlayer = table.getSeatedCount() > 2;
            boolean headsUp = countActivePeers() == 0;
            boolean overcrowded = countActivePeers() > table.getSeatedCount() / 2;
            // Set when shape is 4 or less, Table.drawOnBoard is true and analyzeHand found no run.
            boolean hasStraightFlush = shape <= 4 && Table.drawOnBoard && !hasRun();

            boolean hasFourofaKind = false;
            // Set when shape is 5 or less, one of the first four Table.boardCounts entries is 2 or
            // more, and analyzeHand found no four-card suit.
            if ( shape <= 5 ) {
                boolean found = false;
                for ( int i = 0; i < 4; ++i ) {
                    if ( Table.boardCounts[i] >= 2 ) {
                        found = true;
                        break;
                    }
                }
                if ( found && !hasQuad ) {
                    hasFourofaKind = true;
                }
            }

            boolean canPush = true;
            // A committed seat is released after two actions or once a live peer has no chips, and
            // canPush then blocks new commitments on this turn.
            if ( committed && ( table.getActionCount() >= 2 || anyPeerFolded() ) ) {
                committed = false;
                canPush = false;
            }

            // locked carries over only while the tier stays 4.
            if ( locked && topBet != 4 ) {
                locked = false;
            }

            switch ( topBet ) {
            case 0:
            case 1:
                // A run or four-card-suit draw scoring 12 or more bets or commits. Otherwise
                // locked seats mostly use bidCall, and unlocked seats use it only with score 4 or
                // more at a cheap price, else bluff.
                if ( ( hasQuad || hasRun() ) && score >= 12 ) {
                    if ( isLocked() ) {
                        bidHalfPot();
                        break;
                    }
                    if ( !committed ) {
                        if ( !canPush || !shouldBid() ) {
                            evaluateBidRangeStrategy(score, base);
                            break;
                        }
                    }
                    // Setting committed here makes later decisions take this aggressive branch
                    // until the release above clears it.
                    committed = true;
                    bidTwiceInitialBet();
                    break;
                }
                if ( isLocked() ) {
                    if ( flagged[2] && table.getStreet() == 3 && table.getSeatedCount() <= 3 ) {
                        if ( Rng.random(0, 100) < chance ) {
                            bidTwoThirds();
                        } else {
                            bidCall();
                        }
                        break;
                    }
                    if ( !committed && ( countActivePeers() > 2 || !canPush || !shouldBluff() ) ) {
                        bidCall();
                        break;
                    }
                    committed = true;
                    bidHalfPot();
                    break;
                }
                if ( !committed && ( !headsUp || !canPush || !shouldBluff() ) ) {
                    if ( score >= 4 && remainingPercent() <= 15 ) {
                        bidCall();
                    } else {
                        bluff();
                    }
                    break;
                }
                committed = true;
                bidTwiceInitialBet();
                break;
            case 2:
            case 3: {
                // opponentRaised is simply topBet == 3. Without either flag, play splits on
                // multi-way, overcrowded and locked. With a flag, it splits on locked, headsUp and
                // how much of the stack the call costs.
                boolean opponentRaised = topBet == 3;
                if ( !hasStraightFlush && !hasFourofaKind ) {
                    if ( multiPlayer ) {
                        if ( overcrowded ) {
                            if ( isLocked() ) {
                                if ( flagged[2] && table.getStreet() == 3 && table.getSeatedCount() <= 3 ) {
                                    if ( Rng.random(0, 100) < chance ) {
                                        bidTwoThirds();
                                    } else {
                                        bidCall();
                                    }
                                } else if ( score >= 8 ) {
                                    bidHalfOfDoubled();
                                } else if ( opponentRaised ) {
                                    bidQuarterPot();
                                } else {
                                    bidCall();
                                }
                            } else if ( table.getActionCount() == 1 ) {
                                if ( aggression >= 50 && remainingPercent() <= 10 ) {
                                    bidTwiceInitialBet();
                                } else if ( remainingPercent() <= 15 ) {
                                    bidCall();
                                } else {
                                    evaluateBidRangeStrategy(score, base);
                                }
                            } else {
                                evaluateBidRangeStrategy(score, base);
                            }
                        } else if ( isLocked() ) {
                            if ( flagged[2] && table.getStreet() == 3 && table.getSeatedCount() <= 3 ) {
                                if ( Rng.random(0, 100) < chance ) {
                                    bidTwoThirds();
                                } else {
                                    bidCall();
                                }
                            } else if ( score >= 8 ) {
                                bidHalfPot();
                            } else {
                                bidQuarterPot();
                            }
                        } else {
                            evaluateBidRangeStrategy(score, base);
                        }
                    } else if ( headsUp && table.getActionCount() == 1 && opponentRaised ) {
                        bidTwiceInitialBet();
                    } else if ( isLocked() ) {
                        if ( flagged[2] && table.getStreet() == 3 ) {
                            if ( Rng.random(0, 100) < chance ) {
                                bidTwoThirds();
                            } else {
                                bidCall();
                            }
                        } else if ( score >= 8 && !headsUp ) {
                            bidHalfOfDoubled();
                        } else if ( opponentRaised ) {
                            bidHalfPot();
                        } else {
                            bidCall();
                        }
                    } else if ( score >= 8 ) {
                        evaluateBidRangeStrategy(score, base);
                    } else {
                        bluff();
                    }
                } else if ( isLocked() ) {
                    if ( !opponentRaised && !flagged[2] && findFlagged() != null && overcrowded ) {
                        bidCall();
                    } else if ( !multiPlayer && ( opponentRaised || headsUp ) ) {
                        bidHalfPot();
                    } else if ( flagged[2] && opponentRaised ) {
                        bidHalfPot();
                    } else if ( multiPlayer ) {
                        bidQuarterPot();
                    } else {
                        bidCall();
                    }
                } else if ( headsUp ) {
                    if ( !multiPlayer && table.getActionCount() == 1 && opponentRaised ) {
                        bidTwiceInitialBet();
                    } else if ( opponentPercent <= limit ) {
                        if ( !opponentRaised && remainingPercent() > 10 ) {
                            evaluateBidRangeStrategy(score, base);
                        } else {
                            bidCall();
                        }
                    } else if ( !multiPlayer && table.getActionCount() == 1 && aggression >= 50
                            && table.getStreet() == 3 && remainingPercent() <= 10 ) {
                        bidTwiceInitialBet();
                    } else {
                        bluff();
                    }
                } else if ( !overcrowded ) {
                    if ( opponentRaised ) {
                        if ( remainingPercent() <= 10 ) {
                            bidTwiceInitialBet();
                        } else if ( remainingPercent() <= 20 ) {
                            bidCall();
                        } else {
                            bluff();
                        }
                    } else if ( flaggedActed() && remainingPercent() <= 10 ) {
                        bidCall();
                    } else {
                        bluff();
                    }
                } else if ( opponentRaised ) {
                    if ( remainingPercent() <= 15 ) {
                        bidCall();
                    } else {
                        bluff();
                    }
                } else if ( flaggedActed() && remainingPercent() <= 10 ) {
                    bidCall();
                } else {
                    bluff();
                }
                break;
            }
            // Locked seats take a sized bet, or set locked and use bidCall. An unlocked seat that
            // has not acted this hand uses bidTwiceInitialBet unless it commits.
            case 4:
                if ( isLocked() ) {
                    if ( !hasStraightFlush && !hasFourofaKind ) {
                        if ( overcrowded ) {
                            bidHalfPot();
                        } else if ( !committed && ( !canPush || !shouldBid() ) ) {
                            bidQuarterPot();
                        } else {
                            locked = true;
                            bidCall();
                        }
                    } else if ( overcrowded ) {
                        if ( table.getSeatedCount() > 3 ) {
                            if ( !committed && ( !canPush || !shouldBid() ) ) {
                                bidQuarterPot();
                            } else {
                                locked = true;
                                bidCall();
                            }
                        } else if ( table.getStreet() == 3 ) {
                            locked = true;
                            bidCall();
                        } else if ( !committed && ( !canPush || !shouldBid() ) ) {
                            bidHalfPot();
                        } else {
                            locked = true;
                            bidQuarterPot();
                        }
                    } else if ( !committed && ( !canPush || !shouldBid() ) ) {
                        bidQuarterPot();
                    } else {
                        locked = true;
                        bidCall();
                    }
                    break;
                }
                if ( actionCount == 0 ) {
                    if ( !committed && ( !canPush || !shouldBid() ) ) {
                        bidTwiceInitialBet();
                    } else {
                        locked = true;
                        bidCall();
                    }
                    break;
                }
                // After two or more actions, if canBeat fails and shape differs from the highest
                // type flagged in Table.bestHands, pressure and ratio choose between
                // bidTwiceInitialBet and bidCall. All other cases use bidTwiceInitialBet.
                if ( table.getActionCount() >= 2 ) {
                    if ( !canBeat() ) {
                        // highest hand type present on the board
                        int highCard = 0;
                        for ( int bit = 10; bit > -1; --bit ) {
                            if ( ( Table.bestHands & ( 1 << bit ) ) != 0 ) {
                                highCard = bit;
                                break;
                            }
                        }
                        if ( shape != highCard ) {
                            if ( pressure >= 50 && ratio >= 25 ) {
                                bidTwiceInitialBet();
                            } else {
                                bidCall();
                            }
                            break;
                        }
                    }
                    bidTwiceInitialBet();
                    break;
                }
                if ( !committed && ( !canPush || !shouldBid() ) ) {
                    bidTwiceInitialBet();
                } else {
                    locked = true;
                    bidCall();
                }
                break;
            default:
                break;
            }
            break;
        }
        case 5: {
            int topBet = ratingTier();
            int opponentPercent = percentDone();
            int limit = thresholdFor();
            boolean multiPlayer = table.getSeatedCount() > 2;
            boolean headsUp = countActivePeers() == 0;
            // Unlike streets 3 and 4, overcrowded here also counts exactly half the seated count.
            boolean overcrowded = countActivePeers() >= table.getSeatedCount() / 2;

            boolean canPush = true;
            if ( committed && ( table.getActionCount() >= 2 || anyPeerFolded() ) ) {
                committed = false;
                canPush = false;
            }
            // On street 5 locked is always cleared before the tier switch.
            if ( locked ) {
                locked = false;
            }

            switch ( topBet ) {
            case 0:
            case 1:
                // Multi-way low tiers only bet when locked, with at most one active peer, or when
                // committed; otherwise they bluff.
                if ( multiPlayer ) {
                    if ( isLocked() ) {
                        if ( !committed && ( countActivePeers() > 1 || !canPush || !shouldBluff() ) ) {
                            bidCall();
                        } else {
                            committed = true;
                            bidHalfPot();
                        }
                    } else {
                        bluff();
                    }
                    break;
                }
                if ( isLocked() ) {
                    if ( !committed && ( !canPush || !shouldBluff() ) ) {
                        if ( headsUp && pressure > 15 ) {
                            bidHalfPot();
                        } else {
                            bidCall();
                        }
                    } else {
                        committed = true;
                        bidHalfPot();
                    }
                    break;
                }
                if ( !committed && ( !canPush || !shouldBluff() ) ) {
                    bluff();
                } else {
                    committed = true;
                    bidTwiceInitialBet();
                }
                break;
            case 2:
            case 3: {
                // The price is compared with thresholdFor; remainingPercent of 10 or less lets a
                // seat call in place of a bluff.
                boolean opponentRaised = topBet == 3;
                if ( multiPlayer ) {
                    if ( isLocked() ) {
                        if ( overcrowded ) {
                            if ( opponentRaised ) {
                                bidQuarterPot();
                            } else if ( opponentPercent <= limit ) {
                                bidCall();
                            } else {
                                bluff();
                            }
                        } else if ( opponentRaised ) {
                            bidHalfPot();
                        } else if ( opponentPercent <= limit ) {
                            bidCall();
                        } else {
                            bluff();
                        }
                    } else if ( table.getActionCount() == 1 ) {
                        if ( !opponentRaised && !headsUp || opponentPercent > limit ) {
                            bluff();
                        } else {
                            bidCall();
                        }
                    } else if ( opponentRaised && headsUp && opponentPercent <= limit ) {
                        bidCall();
                    } else if ( remainingPercent() <= 10 ) {
                        bidCall();
                    } else {
                        bluff();
                    }
                    break;
                }
                if ( isLocked() ) {
                    if ( headsUp ) {
                        bidHalfPot();
                    } else if ( opponentRaised ) {
                        bidQuarterPot();
                    } else {
                        bidCall();
                    }
                } else if ( opponentRaised && table.getActionCount() <= 1 ) {
                    bidTwiceInitialBet();
                } else if ( opponentRaised && opponentPercent <= limit ) {
                    bidCall();
                } else if ( remainingPercent() <= 10 ) {
                    bidCall();
                } else {
                    bluff();
                }
                break;
            }
            case 4:
                if ( multiPlayer ) {
                    if ( isLocked() ) {
                        if ( overcrowded ) {
                            bidQuarterPot();
                        } else {
                            bidHalfPot();
                        }
                    } else if ( table.getActionCount() == 1 ) {
                        bidTwiceInitialBet();
                    } else {
                        bidCall();
                    }
                    break;
                }
                if ( isLocked() ) {
                    if ( headsUp ) {
                        bidHalfPot();
                    } else {
                        bidQuarterPot();
                    }
                } else if ( table.getActionCount() <= 2 ) {
                    bidTwiceInitialBet();
                } else {
                    bidCall();
                }
                break;
            default:
                break;
            }
            break;
        }
        default:
            break;
        }

        // Game.forceAllIn overrides whatever was chosen above.
        if ( Game.forceAllIn ) {
            bidAllIn();
        }

        // decide whether a bluff may replace the chosen action
        boolean checkBluff = true;
        // Preflop, the swap is skipped for class 0, for calls over half the pot, for calls of 10
        // percent or more of the chips, and for masked classes once a live peer has no chips.
        // Later streets allow only tiers 1 and 2, with similar price limits. Committed seats never
        // swap.
        if ( table.getStreet() == 2 ) {
            int floor = 1 << classifyHand();
            if ( classifyHand() == 0 ) {
                checkBluff = false;
            } else if ( percentDone() > 50 ) {
                checkBluff = false;
            } else if ( remainingPercent() >= 10 ) {
                checkBluff = false;
            } else if ( anyPeerFolded() && ( 0x5c1f & floor ) != 0 ) {
                checkBluff = false;
            }
        } else if ( ratingTier() != 0 && ratingTier() != 4 && ratingTier() != 3 ) {
            if ( percentDone() > 50 ) {
                checkBluff = false;
            } else if ( remainingPercent() >= 15 ) {
                checkBluff = false;
            } else if ( table.getStreet() == 5 && anyPeerFolded() && ratingTier() < 2 ) {
                checkBluff = false;
            }
        } else {
            checkBluff = false;
        }
        if ( committed ) {
            checkBluff = false;
        }

        if ( !checkBluff ) {
            return;
        }

        // Lower pressure makes the swap likelier: up to 25, one draw must fall under 100 -
        // pressure and another under 67. Higher bands need one or two draws above pressure.
        // Example: pressure 40 needs one draw under 35 and one over 40.
        boolean determine = false;
        if ( pressure <= 25 ) {
            int sample = Rng.random(0, 100);
            int bluff2 = Rng.random(0, 100);
            if ( sample < 100 - pressure && bluff2 < 67 ) {
                determine = true;
            }
        } else if ( pressure <= 50 ) {
            int sample = Rng.random(0, 100);
            int bluff2 = Rng.random(0, 100);
            if ( sample < 100 - pressure - 25 && bluff2 > pressure ) {
                determine = true;
            }
        } else if ( pressure <= 75 ) {
            int sample = Rng.random(0, 100);
            int bluff2 = Rng.random(0, 100);
            int bluff3 = Rng.random(0, 100);
            if ( sample < 100 - pressure - 12 && bluff2 > pressure && bluff3 > pressure ) {
                determine = true;
            }
        } else {
            int sample = Rng.random(0, 100);
            int bluff2 = Rng.random(0, 100);
            int bluff3 = Rng.random(0, 100);
            if ( sample < 100 - pressure && bluff2 > pressure && bluff3 > pressure ) {
                determine = true;
            }
        }

        if ( !determine ) {
            return;
        }

        // A bet becomes a third-size bet only with pressure over 50 and when that third reaches
        // min. Action 2 folds on streets 3 and 4, and a fold reverts to the saved action.
        switch ( this.action ) {
        case 0:
        case 1: {
            if ( pressure <= 50 ) {
                restoreSaved();
                return;
            }
            int min = table.getMaxBet() - bet + table.getMaxRaise();
            int bb = roundStake / 3;
            if ( bb < min ) {
                restoreSaved();
                return;
            }
            setBid(roundToUnit(bb));
            break;
        }
        case 2:
            if ( table.getStreet() != 2 && table.getStreet() != 5 ) {
                fold();
                return;
            }
            break;
        case 4:
            restoreSaved();
            return;
        default:
            break;
        }
    }

    // get the player out of the hand for this round
    private void fold() {
        action = 4;
        roundStake = 0;
        // A seat that has already bet refuses to fold when its chips are at most a quarter of that
        // bet or no more than one stake unit. Example: bet 400 and balance 90 give 9000 / 400 =
        // 22, so the saved action is restored.
        if ( bet > 0 ) {
            int haveenough = 100 * balance;
            int entirety = haveenough / bet;
            if ( entirety <= 25 || balance <= table.getStakeUnit() ) {
                restoreSaved();
                return;
            }
        }
    }

    private void restoreSaved() {
        action = savedAction;
        roundStake = savedStake;

        // Unless the first status is 6, a stake of two thirds of the balance or more becomes the
        // whole balance. A full balance becomes action 5. Example: balance 300 and stake 210 reach
        // 200, so 300 goes in all-in.
        if ( statuses[0] != 6 && roundStake >= ( 2 * balance / 3 ) ) {
            roundStake = balance;
        }
        if ( roundStake >= balance ) {
            action = 5;
            roundStake = balance;
        }
    }

    private void setBid(int roundStake) {
        // The argument shadows the field. While the first status is 6 no bet is placed.
        if ( statuses[0] == 6 ) {
            restoreSaved();
            return;
        }

        int call = table.getMaxBet(); // needed to call
        int min = call - bet + table.getMaxRaise();
        // Action 0 follows a saved 2 and 1 follows anything else; on street 2 the big blind seat
        // always gets 0.
        action = savedAction == 2 ? (byte) 0 : (byte) 1;
        this.roundStake = roundStake;
        if ( table.getStreet() == 2 && table.bigBlindSlot == slot ) {
            action = 0;
        }
        // Stakes under the call plus the largest raise are lifted to it, then the same two-thirds
        // and all-in rules as restoreSaved apply.
        if ( this.roundStake < min ) {
            this.roundStake = min;
        }
        if ( this.roundStake >= ( 2 * balance / 3 ) ) {
            this.roundStake = balance;
        }
        if ( this.roundStake >= balance ) {
            action = 5;
            this.roundStake = balance;
        }
    }

    // bet rounding to the nearest stake floor
    private int roundToUnit(int a) {
        int u = table.getStakeFloor();
        int c = a / u;
        int b = a % u;
        int e = c * u;

        // Example: floor 20 and a = 55 give 40 with remainder 15, which is over 10, so the result
        // is 60. a = 50 leaves remainder 10, not over half, so the result is 40: exact halves
        // round down.
        if ( b > ( u / 2 ) ) {
            e += u;
        }
        return e;
    }

    private int tableLookup() {
        int jump = table.getPlayerCount() - 2;
        int what = table.getPosition(this);
        // A negative player index or position falls back to 3, which mayAct groups with entry 0.
        if ( jump >= 0 && what >= 0 ) {
            return winTable[jump][what];
        }
        return 3;
    }

    // share of the pot that has to be paid to call, in percent
    private int percentDone() {
        int size = table.getBet();
        int call = table.getMaxBet();
        int pay = call - bet;
        // Example: pot 300, maxBet 100 and own bet 40 give 60 * 100 / 300 = 20. An empty pot
        // counts as 0.
        if ( size == 0 ) {
            return 0;
        }
        return ( pay * 100 / size );
    }

    // share of the remaining chips that has to be paid to call, in percent
    private int remainingPercent() {
        int chips = getBalance();
        int call = table.getMaxBet();
        int pay = call - bet;

        // A call that takes the whole stack, or an empty stack, counts as 100. Example: a call of
        // 50 with 400 chips gives 12.
        if ( pay >= chips || chips == 0 ) {
            return 100;
        }
        return pay * 100 / chips;
    }

    // rank 13 and suit 4 match anything
    private static boolean isCompatible(Card hole, Card last) {
        boolean wildFace = ( hole.getRank() == 13 || last.getRank() == 13 );
        boolean wildSuit = ( hole.getSuit() == 4 || last.getSuit() == 4 );
        boolean haveFace = wildFace || hole.getRank() == last.getRank();
        boolean haveSuit = wildSuit || hole.getSuit() == last.getSuit();
        // Both rank and suit must match, and either side's wildcard passes that test.
        if ( haveFace && haveSuit ) {
            return true;
        }
        return false;
    }

    final boolean canBeat() {
        // Compares the hole cards with the two cards Table.bestCards holds for the highest hand
        // type set in Table.bestHands.
        Card c0 = hand[0];
        Card c1 = hand[1];

        // Test for top preflop hands
        if ( table.getStreet() == 2 ) {
            // On street 2 only two rank-12 hole cards can pass.
            if ( c0.getRank() != 12 ) {
                return false;
            }
            if ( c1.getRank() != 12 ) {
                return false;
            }
        }

        // Reorder for ease of processing
        byte f0 = c0.getRank() == 13 ? (byte) -1 : c0.getRank();
        // Rank 13 sorts below every rank, so c0 ends up as the higher card. Equal ranks are
        // ordered by suit, with suit 4 lowest.
        byte f1 = c1.getRank() == 13 ? (byte) -1 : c1.getRank();
        if ( f0 != f1 ) {
            Card t = f0 > f1 ? c0 : c1;
            c1 = f0 > f1 ? c1 : c0;
            c0 = t;
        } else {
            byte s0 = c0.getSuit() == 4 ? (byte) -1 : c0.getSuit();
            byte s1 = c1.getSuit() == 4 ? (byte) -1 : c1.getSuit();
            if ( s0 != s1 ) {
                Card t = s0 > s1 ? c0 : c1;
                c1 = s0 > s1 ? c1 : c0;
                c0 = t;
            }
        }

        // Look for the highest hand type on the board
        int result = 0;

        // result counts down from 10 to 0; if no bit is set, the loop ends with 0.
        for ( int i = 0; i < 11; ++i ) {
            result = 10 - i;

            if ( ( Table.bestHands & ( 1 << result ) ) != 0 ) {
                break;
            }
        }

        Card h0 = Table.bestCards[result][0];
        Card h1 = Table.bestCards[result][1];
        boolean pass0 = isCompatible(c0, h0);
        boolean pass1 = isCompatible(c1, h1);
        if ( pass0 && pass1 ) {
            return true;
        }
        return false;
    }

    final void analyzeHand() {
        int i;
        int j;
        int k;

        // Clears the previous draw results before recomputing, so each call reflects only the
        // current street.
        evalScore = 0;
        hasQuad = false;
        isSingle = false;
        isDouble = false;
        Card[] display = table.getCommunal();
        byte streetNumber = table.getStreet(); // flop == 3, river == 5
        byte f;
        byte s;

        int[] suitBits = new int[4];
        // The bound equals the street number, which is the count of board cards read: 3 on street
        // 3 up to 5 on street 5.
        for ( i = 0; i < 3 + ( streetNumber - 3 ); ++i ) {
            s = display[i].getSuit();
            f = display[i].getRank();
            // Bit r + 1 per rank, with rank 12 repeated at bit 0 so it can also end a low run.
            suitBits[s] |= 1 << ( f + 1 );
            if ( f == 12 ) {
                suitBits[s] |= 1;
            }
        }

        int[] heroSuits = new int[4];
        for ( i = 0; i < 2; ++i ) {
            s = hand[i].getSuit();
            f = hand[i].getRank();
            heroSuits[s] |= 1 << ( f + 1 );
            if ( f == 12 ) {
                heroSuits[s] |= 1;
            }
        }

        int hBit = suitBits[0] | suitBits[1] | suitBits[2] | suitBits[3];
        int uBit = heroSuits[0] | heroSuits[1] | heroSuits[2] | heroSuits[3];
        // Check for runs
        int run = 0;
        int pos = -1;

        // Slides a five-bit window from bits 9..13 down to bits 0..4. Windows where the hole cards
        // add nothing to the board are skipped, and a complete five-bit window stops the scan.
        for ( i = 9; i > -1; --i ) {
            int x = ( hBit >> i ) & 31;
            int y = ( uBit >> i ) & 31;
            if ( ( x & y ) == y ) {
                continue;
            }
            int test = x | y;
            if ( test == 31 ) {
                break;
            }

            // look for one missing card that would complete a run
            for ( j = 0; j < 5; ++j ) {
                // k2 is the window without bit j. When all of k2 is present, bit j is the one
                // missing card, and k turns it back into a rank, with bit 0 giving 12. pos only
                // stops the same rank being counted twice in a row.
                int k2 = ~( 1 << j ) & 31;
                if ( ( test & k2 ) != k2 ) {
                    continue;
                }

                k = i + j == 0 ? 12 : i + j - 1;
                if ( k != pos ) {
                    ++run;
                    pos = k;
                }
            }
        }

        // Example: hole ranks 5 and 6 with board ranks 7 and 8. Window 6 misses bit 10 (rank 9)
        // and window 5 misses bit 5 (rank 4), so run is 2 and evalScore gains 8.
        isSingle = ( run == 1 );
        isDouble = ( run == 2 );
        evalScore += ( run << 2 );

        // four cards of one suit
        int tot0;
        int thand;
        for ( i = 0; i < 4; ++i ) {
            tot0 = 0;
            thand = suitBits[i] | heroSuits[i];
            // Counts bits 1 to 13 only, so rank 12's copy at bit 0 is not counted twice. Exactly
            // four cards, not five or more, sets hasQuad.
            for ( j = 1; j < 14; ++j ) {
                if ( ( thand & ( 1 << j ) ) != 0 ) {
                    ++tot0;
                }
            }
            if ( tot0 == 4 ) {
                hasQuad = true;
                evalScore += 9;
            }
        }

        // Example: a four-card suit plus two completing ranks scores 9 + 8 - 2 = 15.
        if ( hasQuad && ( isSingle || isDouble ) ) {
            evalScore -= run;
        }
    }

    final boolean hasSingleRun() {
        return isSingle;
    }

    private boolean hasRun() {
        if ( !isSingle && !isDouble ) {
            return false;
        }
        return true;
    }

    private int ratingTier() {
        int tier;
        // Example: rating 620 gives tier 2.
        if ( rating >= 900 ) {
            tier = 4;
        } else if ( rating >= 750 ) {
            tier = 3;
        } else if ( rating >= 500 ) {
            tier = 2;
        } else if ( rating >= 350 ) {
            tier = 1;
        } else {
            tier = 0;
        }
        return tier;
    }

    private int stackInBlinds() {
        // Example: stake unit 20 and floor 10 make a unit of 30, so 350 chips count as 11.
        int unit = table.getStakeUnit() + table.getStakeFloor();
        return getBalance() / unit;
    }

    private int riskTier() {
        int stack = stackInBlinds();
        // One unit or less gives 4, up to 5 gives 3, up to 10 gives 2, under 20 gives 1, and 20 or
        // more gives 0.
        if ( stack <= 1 ) {
            return 4;
        }
        if ( stack <= 5 ) {
            return 3;
        }
        if ( stack <= 10 ) {
            return 2;
        }
        if ( stack < 20 ) {
            return 1;
        }
        return 0;
    }

    // live opponents with chips that have not acted yet
    final int countActivePeers() {
        int count = 0;
        int start = table.getTurn();
        // Walks every seat after the turn around to it, never visiting the turn seat itself.
        for ( int i = ( start + 1 ) % table.getSeatCount(); i != start; i = ( i + 1 ) % table.getSeatCount() ) {
            Player p = table.getSeat(i);
            if ( table.isLive(i) && !p.isBroke() && !p.acted ) {
                count++;
            }
        }
        return count;
    }

    private boolean isLocked() {
        if ( statuses[1] == 3 ) {
            return true;
        }
        return false;
    }

    private Player findFlagged() {
        // The seat itself is returned first when flagged. Otherwise the first live seat with chips
        // after the turn is returned, or null.
        if ( flagged[2] ) {
            return this;
        }
        int start = table.getTurn();
        for ( int i = ( start + 1 ) % table.getSeatCount(); i != start; i = ( i + 1 ) % table.getSeatCount() ) {
            Player p = table.getSeat(i);
            if ( table.isLive(i) && !p.isBroke() && p.flagged[2] ) {
                return p;
            }
        }
        return null;
    }

    private boolean flaggedActed() {
        Player p = findFlagged();
        if ( p == null ) {
            return false;
        }
        return p.acted;
    }

    private boolean anyPeerFolded() {
        // Reports whether any other live seat has no chips left. decideAction uses the result to
        // block raises and commitments.
        int start = table.getTurn();
        for ( int i = ( start + 1 ) % table.getSeatCount(); i != start; i = ( i + 1 ) % table.getSeatCount() ) {
            Player p = table.getSeat(i);
            if ( table.isLive(i) && p.isBroke() ) {
                return true;
            }
        }
        return false;
    }

    public final void updateRating() {
        // Only computer seats get a new rating; other seats only refresh shape, so their rating
        // keeps its last value.
        if ( isComputer() ) {
            rating = 0;
            computeRating();
            return;
        }
        shape = Table.evaluate(tileCounts, ranks, suits);
    }

    // weighs every unseen pair of hole cards an opponent could hold
    public final void computeRating() {
        // totals[0] collects pairs that count fully for this seat, totals[1] ties, and totals[2]
        // the rest.
        int[] totals = new int[4];
        int[] cards = new int[4];
        int[] bestRanks = new int[5];
        int[] bestSuits = new int[5];
        shape = Table.evaluate(tileCounts, ranks, suits);
        // cards starts as a copy of this seat's bits and loses the hole cards below, so each
        // candidate pair is evaluated with the board alone.
        for ( int i = 0; i < 4; i++ ) {
            cards[i] = tileCounts[i];
        }
        // leave only the board cards
        for ( int i = 0; i < hand.length; i++ ) {
            cards[hand[i].getSuit()] -= 1 << hand[i].getRank();
        }
        for ( int s1 = 0; s1 < 4; s1++ ) {
            for ( int r1 = 0; r1 < 13; r1++ ) {
                // Only cards absent from tileCounts are candidates.
                if ( ( tileCounts[s1] >> r1 & 1 ) == 0 ) {
                    for ( int s2 = s1; s2 < 4; s2++ ) {
                        for ( int r2 = 0; r2 < 13; r2++ ) {
                            // For the same suit, the assignment inside the condition restarts r2
                            // at r1 + 1, and r1 = 12 then gives 13 and skips. With s2 starting at
                            // s1, each unordered pair is visited once.
                            if ( ( s2 != s1 || r2 != 0 || ( r2 = r1 + 1 ) != 13 ) && ( tileCounts[s2] >> r2 & 1 ) == 0 ) {
                                cards[s1] |= 1 << r1;
                                cards[s2] |= 1 << r2;
                                int hi = r1;
                                int lo = r2;
                                // Suited pairs index pairWeights higher rank first and unsuited
                                // pairs lower rank first, so the two kinds use opposite halves of
                                // the table.
                                if ( s1 == s2 ) {
                                    if ( hi < lo ) {
                                        int t = hi;
                                        hi = lo;
                                        lo = t;
                                    }
                                } else if ( hi > lo ) {
                                    int t = hi;
                                    hi = lo;
                                    lo = t;
                                }
                                // Pairs weighted under 600 count fully for this seat without an
                                // evaluation. The pair's bits are cleared on both paths, so cards
                                // returns to the board alone.
                                if ( pairWeights[hi][lo] < 600 ) {
                                    totals[0] += pairWeights[hi][lo];
                                    cards[s1] &= ~( 1 << r1 );
                                    cards[s2] &= ~( 1 << r2 );
                                } else {
                                    byte other = Table.evaluate(cards, bestRanks, bestSuits);
                                    // A negative comparison goes to totals[0], a tie after kickers
                                    // to totals[1], and a positive one to totals[2].
                                    int cmp = Table.compareShapes(other, shape);
                                    if ( cmp == 0 ) {
                                        cmp = Table.compareKickers(bestRanks, ranks, other);
                                    }
                                    int outcome;
                                    if ( cmp < 0 ) {
                                        outcome = 0;
                                    } else if ( cmp > 0 ) {
                                        outcome = 2;
                                    } else {
                                        outcome = 1;
                                    }
                                    totals[outcome] += pairWeights[hi][lo];
                                    cards[s1] &= ~( 1 << r1 );
                                    cards[s2] &= ~( 1 << r2 );
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: totals 600, 200 and 200 give (600 + 100) * 1000 / 1000 = 700.
        ratingValue = ( totals[0] + ( totals[1] >> 1 ) ) * 1000 / ( totals[0] + totals[1] + totals[2] );
        rating = ratingValue;
    }

    public Player(byte type, Table table, int seat) {
        // Ignores all three arguments and builds a kind-9, variant-1 seat in slot 0, named from
        // Rng.getText.
        this(Rng.getText(128), (byte) 9, (byte) 1, table, 0);
    }

    public Player(String name, byte kind, byte variant, Table table, int slot) {
        this.kind = kind;
        this.name = name;
        this.variant = variant;
        // Kind 9 takes its palette and variant from the profile; other kinds start at -1 and 0.
        if ( kind == 9 ) {
            originX = Game.getProfile().x;
            originY = Game.getProfile().y;
        } else {
            originX = -1;
            originY = 0;
        }
        hand = new Card[2];
        tileCounts = new int[4];
        ranks = new int[5];
        suits = new int[5];
        // table must be set before setBalance, which reads table.versusMode for non-9 kinds.
        // statuses, typeCounts and flagged must exist before reset, and the mode 32 set afterwards
        // makes isJoining true.
        this.table = table;
        setBalance(1500);
        statuses = new byte[3];
        typeCounts = new int[6];
        flagged = new boolean[6];
        this.slot = slot;
        reset();
        mode = 32;
    }

    public final void initAnimation() {
        // Outside versus mode the sprite for this look is loaded once into Game.sprites. Looks of
        // 5 or more also get five palettes from entries ( look - 5 ) * 5 + 9 onward; looks under 5
        // set originX to -1.
        if ( !table.versusMode ) {
            byte look = kind != 9 ? kind : Game.getProfile().avatar;
            if ( look >= 0 ) {
                if ( Game.sprites[look] == null ) {
                    Rng.openPack("/10");
                    Game.sprites[look] = new Sprite();
                    Game.sprites[look].load(Rng.readEntry(look), 0);
                    if ( look < 5 ) {
                        originX = -1;
                    } else {
                        int first = ( look - 5 ) * 5;
                        for ( int i = 0; i < 5; i++ ) {
                            byte[] data = Rng.readEntry(first + 9 + i);
                            Game.sprites[look].setPalette(i, data);
                        }
                    }
                    Rng.closePack();
                }
                Sprite sprite = Game.sprites[look];
                // baseFrame and the animator flags come from this slot's pair in frameTable.
                baseFrame = frameTable[slot << 1];
                loadSprite();
                animator = new Animator();
                animator.setSprite(sprite);
                animator.play(frameTable[slot << 1], -1);
                animator.flags = 0;
                animator.flags |= frameTable[( slot << 1 ) + 1];
                return;
            }
        } else {
            // In versus mode kind 9 gets no animator, so draw and getFrame do nothing for it.
            if ( kind == 9 ) {
                return;
            }
            byte look = kind != 9 ? kind : Game.getProfile().avatar;
            if ( look >= 0 ) {
                Sprite sprite = Game.altSprites[look];
                baseFrame = 0;
                loadSprite();
                animator = new Animator();
                animator.setSprite(sprite);
                animator.play(0, -1);
                animator.flags = 0;
            }
        }
    }

    public final void loadSprite() {
        // Repeats the lazy load from initAnimation so it also works on its own, then selects
        // palette originX. Only kind 9 also loads the base frame for variant originY.
        if ( !table.versusMode ) {
            byte look = kind != 9 ? kind : Game.getProfile().avatar;
            if ( Game.sprites[look] == null ) {
                Rng.openPack("/10");
                Game.sprites[look] = new Sprite();
                Game.sprites[look].load(Rng.readEntry(look), 0);
                if ( look < 5 ) {
                    originX = -1;
                } else {
                    int first = ( look - 5 ) * 5;
                    for ( int i = 0; i < 5; i++ ) {
                        byte[] data = Rng.readEntry(first + 9 + i);
                        Game.sprites[look].setPalette(i, data);
                    }
                }
                Rng.closePack();
            }
            Sprite sprite = Game.sprites[look];
            sprite.selectPalette(originX);
            if ( kind == 9 ) {
                Game.loadFrame(sprite, baseFrame, originY);
            }
        }
    }

    public final void releaseSprite() {
        // The animator is dropped first, so draw stops at once. Nine frames from baseFrame are
        // then released, plus the last variant's base frame for sprites with more than one
        // variant.
        animator = null;
        if ( !table.versusMode ) {
            Sprite sprite = Game.sprites[kind != 9 ? kind : Game.getProfile().avatar];
            sprite.selectPalette(originX);
            for ( int i = 0; i < 9; i++ ) {
                Game.releaseFrame(sprite, baseFrame + i, originY);
            }
            if ( sprite.count > 1 ) {
                Game.releaseFrame(sprite, baseFrame, sprite.count - 1);
                return;
            }
        } else {
            if ( kind == 9 ) {
                return;
            }
            Sprite sprite = Game.altSprites[kind != 9 ? kind : Game.getProfile().avatar];
            Game.releaseAll(sprite, -1);
        }
    }

    public final void reset() {
        // Clears per-hand state, while balance, name, kind and slot survive. statuses of 6 keep
        // decideAction and setBid idle until setStatuses changes them, and action 6 makes
        // commitAction return false.
        for ( int i = 0; i < hand.length; i++ ) {
            hand[i] = null;
        }
        for ( int i = 0; i < tileCounts.length; i++ ) {
            tileCounts[i] = 0;
        }
        for ( int i = 0; i < 5; i++ ) {
            ranks[i] = -1;
            suits[i] = -1;
        }
        for ( int i = 0; i < 6; i++ ) {
            typeCounts[i] = 0;
            flagged[i] = false;
        }
        handSize = 0;
        shape = 0;
        ratingValue = 0;
        bet = 0;
        roundStake = 0;
        totalStake = 0;
        flags = 1;
        mode = 1;
        action = 6;
        for ( int i = 0; i < statuses.length; i++ ) {
            statuses[i] = 6;
        }
        rating = 0;
        committed = false;
        locked = false;
        acted = false;
        actionCount = 0;
    }

    public final byte[] getStatuses() {
        return statuses;
    }

    public final byte getStatus(int i) {
        return statuses[i];
    }

    public final void setStatuses(byte first, byte second, byte third) {
        statuses[0] = first;
        statuses[1] = second;
        statuses[2] = third;
    }

    public final byte getAction() {
        return action;
    }

    public final void setAction(byte action) {
        this.action = action;
    }

    public final boolean commitAction() {
        // acted and actionCount change even when the action is unknown and false is returned.
        acted = true;
        actionCount++;
        switch ( action ) {
        case 0:
        case 1:
            // Actions 0, 1 and 2 move roundStake from balance into bet and totalStake; action 3
            // moves nothing.
            bet += roundStake;
            addBalance(-roundStake);
            totalStake += roundStake;
            break;
        case 2:
            bet += roundStake;
            addBalance(-roundStake);
            totalStake += roundStake;
            break;
        case 3:
            break;
        case 4:
            // Folding sets mode 4, which hasFolded reads, and clears shape.
            mode = 4;
            roundStake = 0;
            shape = 0;
            break;
        case 5:
            // All-in stakes the whole balance whatever roundStake held, and sets mode 2.
            mode = 2;
            roundStake = balance;
            bet += balance;
            setBalance(0);
            totalStake += roundStake;
            break;
        default:
            return false;
        }
        return true;
    }

    public final int getBet() {
        return bet;
    }

    public final int getBalance() {
        // Negative balances read as 0, which isBroke and the bid sizing rely on.
        if ( balance < 0 ) {
            return 0;
        }
        return balance;
    }

    public final void setBalance(int balance) {
        // Mirrors the value into the profile: own chips for kind 9, rival chips for other kinds in
        // versus mode.
        if ( kind == 9 ) {
            Game.getProfile().setChips(balance);
        }
        if ( kind != 9 && table.versusMode ) {
            Game.getProfile().setRivalChips(balance);
        }
        this.balance = balance;
    }

    public final void addBalance(int amount) {
        // Unlike setBalance, this does not update the profile.
        balance += amount;
    }

    public final int getRoundStake() {
        return roundStake;
    }

    public final void addRoundStake(int amount) {
        roundStake += amount;
    }

    public final void setRoundStake(int amount) {
        roundStake = amount;
    }

    public final void assignRoundStake(int amount) {
        roundStake = amount;
    }

    public final int getTotalStake() {
        return totalStake;
    }

    public final void clearTotalStake() {
        totalStake = 0;
    }

    // pays a forced bet, limited to the chips left
    public final int postForced(int amount) {
        // Example: a forced 50 with 30 chips posts 30. bet, roundStake and totalStake are
        // overwritten rather than added to, so any stake held before this call is replaced.
        if ( amount > getBalance() ) {
            amount = getBalance();
        }
        totalStake = amount;
        roundStake = amount;
        addBalance(-amount);
        if ( kind == 9 ) {
            Game.getProfile().addStat(0, amount);
            Game.getProfile().addChips(-amount);
        }
        if ( kind != 9 && table.versusMode ) {
            Game.getProfile().addStat(14, amount);
            Game.getProfile().addRivalChips(-amount);
        }
        bet = amount;
        return amount;
    }

    public final byte getKind() {
        return kind;
    }

    public final String getName() {
        return name;
    }

    public final boolean isComputer() {
        // Variant 0 is a computer seat and 1 a user seat; any other variant is neither.
        if ( variant == 0 ) {
            return true;
        }
        return false;
    }

    public final boolean isUser() {
        if ( variant == 1 ) {
            return true;
        }
        return false;
    }

    public final boolean isMarked() {
        if ( ( flags & 0x10 ) != 0 ) {
            return true;
        }
        return false;
    }

    public final void mark(byte value) {
        flags |= 0x10;
    }

    public final boolean isBroke() {
        if ( getBalance() <= 0 ) {
            return true;
        }
        return false;
    }

    public final boolean isWaiting() {
        if ( ( mode & 8 ) != 0 ) {
            return true;
        }
        return false;
    }

    public final boolean hasFolded() {
        if ( ( mode & 4 ) != 0 ) {
            return true;
        }
        return false;
    }

    public final boolean isJoining() {
        if ( ( mode & 0x20 ) != 0 ) {
            return true;
        }
        return false;
    }

    public final boolean isLeaving() {
        if ( ( mode & 0x10 ) != 0 ) {
            return true;
        }
        return false;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final Card[] getHand() {
        return hand;
    }

    public final void addCard(Card card) {
        // Every card sets its bit in tileCounts, but only the first two are kept in hand. handSize
        // keeps counting past them, so later cards only affect the bit sets.
        tileCounts[card.getSuit()] |= 1 << card.getRank();
        if ( handSize < hand.length ) {
            hand[handSize] = card;
        }
        handSize++;
    }

    public final byte getShape() {
        return shape;
    }

    public final int[] getRanks() {
        return ranks;
    }

    public final int[] getSuits() {
        return suits;
    }

    public final boolean inBestHand(Card card) {
        byte rank = card.getRank();
        byte suit = card.getSuit();
        // Matches rank and suit against the five ranks and suits slots.
        for ( int i = 0; i < 5; i++ ) {
            if ( rank == ranks[i] && suit == suits[i] ) {
                return true;
            }
        }
        return false;
    }

    public final void playAnimation(int offset) {
        // User seats and seats without an animator are left alone.
        if ( animator != null && !isUser() ) {
            animator.play(-1, -1);
            animator.play(baseFrame + offset, 1);
            animFrame = 0;
            return;
        }
    }

    public final int getFrame() {
        if ( animator == null ) {
            return -1;
        }
        return animator.getFrame();
    }

    public final boolean isAnimating() {
        // Counts as animating while off the idle frame or while time has been summed toward the
        // next step.
        if ( animator != null && ( animator.getFrame() != baseFrame || animFrame != 0 ) ) {
            return true;
        }
        return false;
    }

    public final void draw(int x, int y, int elapsed, boolean flip) {
        if ( animator == null ) {
            return;
        }
        animator.getSprite().selectPalette(originX);
        // flip selects the sprite's last variant in place of originY.
        if ( flip ) {
            animator.getSprite().setVariant(animator.getSprite().count - 1);
        } else {
            animator.getSprite().setVariant(originY);
        }
        animator.setPosition(x, y);
        // Frames step only while animating and not paused, once getFrameCount() * 80 of elapsed
        // time has been summed.
        if ( isAnimating() && !Game.paused ) {
            animFrame += elapsed;
            if ( animFrame >= animator.getFrameCount() * 80 ) {
                animFrame = 0;
                animator.advance(1);
            }
        }
        animator.update();
        // When the animator finishes, non-user seats return to baseFrame, and the profile is
        // signalled in either case.
        if ( animator.isFinished() ) {
            // return to the idle frame
            if ( animator != null && !isUser() ) {
                animator.play(-1, -1);
                animator.play(baseFrame, -1);
                animFrame = 0;
            }
            Game.getProfile().signal(0);
        }
    }

    public static boolean isPlayable(int kind) {
        // Kinds 1 to 6 are always playable. Kind 9 is playable unless profile option 4 is 1 and
        // the top byte of the current record's first entry is non-zero. All other kinds are not
        // playable.
        if ( kind != 1 && kind != 3 && kind != 2 && kind != 4 && kind != 5 && kind != 6 && kind != 6
                && ( kind != 9 || Game.getProfile().options[4] == 1
                        && Game.getProfile().records[Game.getProfile().recordIndex][0] >> 24 != 0 ) ) {
            return false;
        }
        return true;
    }
}
