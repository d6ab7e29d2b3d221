package melrirel.engine;

import java.util.Arrays;

/**
 * Values hold'em hands: the larger value is the stronger hand, and equal hands have equal values.
 */
public class HandEvaluator {
    private static final int HIGH_CARD = 0, PAIR = 1, TWO_PAIR = 2, TRIPS = 3, STRAIGHT = 4,
            FLUSH = 5, FULL_HOUSE = 6, QUADS = 7, STRAIGHT_FLUSH = 8;

    /**
     * The value of the best five of the given cards.
     */
    public static int value(Card[] cards) {
        int best = 0;
        int n = cards.length;
        for (int skip1 = 0; skip1 < n; skip1++) {
            for (int skip2 = skip1 + 1; skip2 < n; skip2++) {
                Card[] five = new Card[n - 2];
                int k = 0;
                for (int i = 0; i < n; i++) {
                    if (i != skip1 && i != skip2) {
                        five[k++] = cards[i];
                    }
                }
                best = Math.max(best, valueOfFive(five));
            }
        }
        return best;
    }

    /**
     * The category in the top bits, then the five ranks that break ties, most telling first.
     */
    private static int valueOfFive(Card[] five) {
        int[] counts = new int[15];
        boolean flush = true;
        for (Card card : five) {
            counts[card.getRank()]++;
            flush &= card.getSuit() == five[0].getSuit();
        }
        // Ranks ordered by how often they appear, then by rank.
        Integer[] ranks = new Integer[5];
        for (int i = 0; i < 5; i++) {
            ranks[i] = five[i].getRank();
        }
        Arrays.sort(ranks, (a, b) -> counts[a] != counts[b] ? counts[b] - counts[a] : b - a);
        boolean distinct = counts[ranks[0]] == 1;
        boolean straight = distinct && ranks[0] - ranks[4] == 4;
        if (distinct && ranks[0] == 14 && ranks[1] == 5) {
            // The wheel, A-2-3-4-5, is a five-high straight.
            straight = true;
            ranks = new Integer[] {5, 4, 3, 2, 1};
        }
        int category;
        if (straight && flush) {
            category = STRAIGHT_FLUSH;
        } else if (counts[ranks[0]] == 4) {
            category = QUADS;
        } else if (counts[ranks[0]] == 3 && counts[ranks[3]] == 2) {
            category = FULL_HOUSE;
        } else if (flush) {
            category = FLUSH;
        } else if (straight) {
            category = STRAIGHT;
        } else if (counts[ranks[0]] == 3) {
            category = TRIPS;
        } else if (counts[ranks[0]] == 2 && counts[ranks[2]] == 2) {
            category = TWO_PAIR;
        } else if (counts[ranks[0]] == 2) {
            category = PAIR;
        } else {
            category = HIGH_CARD;
        }
        int value = category;
        for (int rank : ranks) {
            value = value * 16 + rank;
        }
        return value;
    }
}
