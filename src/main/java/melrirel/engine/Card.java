/*
 * Parses a two-character string into a rank from 2 to 14 and a suit letter. It has value equality,
 * and toString gives back the same string.
 */
package melrirel.engine;

/**
 * A playing card written as rank then suit, such as "Ac" or "Td".
 */
public class Card {
    public static final String RANKS = "23456789TJQKA";
    public static final String SUITS = "cdhs";

    private final int rank;
    private final char suit;

    public Card(String card) {
        // For a character outside RANKS, indexOf gives -1, so the rank becomes 1 and fails the
        // check below. For example, 'T' is at index 8, which gives rank 10.
        this.rank = RANKS.indexOf(card.charAt(0)) + 2;
        this.suit = card.charAt(1);
        if (this.rank < 2 || SUITS.indexOf(this.suit) < 0 || card.length() != 2) {
            throw new IllegalArgumentException("Not a card: " + card);
        }
    }

    public static Card[] fromStrings(String... cards) {
        Card[] result = new Card[cards.length];
        for (int i = 0; i < cards.length; i++) {
            result[i] = new Card(cards[i]);
        }
        return result;
    }

    /**
     * 2 for a deuce up to 14 for an ace.
     */
    public int getRank() {
        return rank;
    }

    public char getSuit() {
        return suit;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Card && ((Card) o).rank == rank && ((Card) o).suit == suit;
    }

    @Override
    public int hashCode() {
        return rank * 31 + suit;
    }

    @Override
    public String toString() {
        return "" + RANKS.charAt(rank - 2) + suit;
    }
}
