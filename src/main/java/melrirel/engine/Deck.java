package melrirel.engine;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The 52 cards, shuffled by a random or a seeded source, dealt from the top.
 */
public class Deck {
    private final List<Card> cards = Lists.newArrayList();
    private final Random random;
    private int top;

    public Deck() {
        this(new Random());
    }

    /**
     * The same seed gives the same order of cards and shuffles.
     */
    public Deck(int seed) {
        this(new Random(seed));
    }

    private Deck(Random random) {
        this.random = random;
        for (char suit : Card.SUITS.toCharArray()) {
            for (char rank : Card.RANKS.toCharArray()) {
                cards.add(new Card("" + rank + suit));
            }
        }
        shuffle(true);
    }

    public Card[] drawCards(int num) {
        Card[] drawn = cards.subList(top, top + num).toArray(new Card[0]);
        top += num;
        return drawn;
    }

    /**
     * Shuffles the cards not yet drawn, or with {@code all} every card, the drawn ones put back.
     */
    public void shuffle(boolean all) {
        if (all) {
            top = 0;
        }
        Collections.shuffle(cards.subList(top, cards.size()), random);
    }
}
