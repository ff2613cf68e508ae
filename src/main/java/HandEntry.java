/**
 * One seat's hand as the showdown ranks it: the seat, the hand's type and its ranks, best first.
 */
public final class HandEntry {

    byte ownerSeat;
    byte handType;
    int[] ranks;
}
