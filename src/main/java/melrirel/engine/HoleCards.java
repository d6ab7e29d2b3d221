/*
 * Keeps a player's two private cards in its own copied list, so neither the caller's list nor the
 * list that getCards returns can change them. Equality follows card order: the same two cards in
 * swapped order are not equal.
 */
package melrirel.engine;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A player's two private cards.
 */
public class HoleCards {
    private final List<Card> cards;

    public HoleCards(List<Card> cards) {
        this.cards = Lists.newArrayList(cards);
    }

    public HoleCards(String card1, String card2) {
        this(Lists.newArrayList(new Card(card1), new Card(card2)));
    }

    public List<Card> getCards() {
        return Lists.newArrayList(cards);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HoleCards && ((HoleCards) o).cards.equals(cards);
    }

    @Override
    public int hashCode() {
        return cards.hashCode();
    }

    @Override
    public String toString() {
        return cards.toString();
    }
}
