package melrirel.engine.player;

import java.util.List;
import java.util.Random;

import melrirel.engine.Board;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Raise;

/**
 * Answers with one of the legal actions picked at random, a bet or raise at a random legal amount.
 */
public class RandomPlayer extends Player {
    private final Random random = new Random();

    public RandomPlayer(String playerName, Parameters parameters) {
        super(playerName, parameters);
    }

    @Override
    public Action getResponse(Board board, List<Action> previousActions, int pot,
                              List<Integer> stackSizes, List<Boolean> activePlayers,
                              List<Action> legalActions) {
        Action legal = legalActions.get(random.nextInt(legalActions.size()));
        if (legal instanceof LegalBet) {
            LegalBet bet = (LegalBet) legal;
            return new Bet(this, pick(bet.getMinBet(), bet.getMaxBet()));
        } else if (legal instanceof LegalRaise) {
            LegalRaise raise = (LegalRaise) legal;
            return new Raise(this, pick(raise.getMinRaise(), raise.getMaxRaise()));
        }
        // A check, call or fold is offered as the action itself.
        return legal;
    }

    private int pick(int min, int max) {
        return min + random.nextInt(Math.max(max - min, 0) + 1);
    }
}
