/*
 * Collects community cards in the order they are added as the streets are dealt. getCards returns
 * a copy, so callers cannot change the board.
 */
package melrirel.engine;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * The community cards dealt so far in a hand.
 */
public class Board {
    private final List<Card> cards = Lists.newArrayList();

    public void addCards(List<Card> newCards) {
        cards.addAll(newCards);
    }

    public List<Card> getCards() {
        return Lists.newArrayList(cards);
    }

    public int size() {
        return cards.size();
    }

    @Override
    public String toString() {
        return cards.toString();
    }
}
