package melrirel.engine.actions;

import com.google.common.collect.Lists;

import java.util.List;

import melrirel.engine.Card;

/**
 * The board cards of a street, with the pot as it stands when they come.
 */
public class Deal extends Action {
    /**
     * A street and how many cards it adds to the board.
     */
    public enum Round {
        FLOP(3), TURN(1), RIVER(1);

        private final int numCards;

        Round(int numCards) {
            this.numCards = numCards;
        }

        public int getNumCards() {
            return numCards;
        }
    }

    private final Round round;
    private final List<Card> cards;
    private final int pot;

    /**
     * Takes the board so far, or just the new cards; the last cards of the round are kept.
     */
    public Deal(Round round, List<Card> board, int pot) {
        super(null);
        this.round = round;
        this.cards = Lists.newArrayList(board.subList(board.size() - round.getNumCards(), board.size()));
        this.pot = pot;
    }

    public Round getRound() {
        return round;
    }

    /**
     * The cards this street adds.
     */
    public List<Card> getCards() {
        return Lists.newArrayList(cards);
    }

    @Override
    protected Object details() {
        return round + " " + cards;
    }

    @Override
    public String toString() {
        return "DEAL " + details() + " pot " + pot;
    }
}
