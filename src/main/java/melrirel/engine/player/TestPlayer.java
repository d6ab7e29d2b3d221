/*
 * A scripted player for tests: actions queued with addActionResponses come back one per
 * getResponse call, first queued first, whatever board, pot or legal actions the table passes in.
 */
package melrirel.engine.player;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Check;

/**
 * Answers with the responses queued for it, in order; with none left it checks.
 */
public class TestPlayer extends Player {
    /**
     * Index 0 holds the next answer; the list is the player's only state.
     */
    private final List<Action> responses = Lists.newArrayList();

    public TestPlayer(String playerName, Parameters parameters) {
        super(playerName, parameters);
    }

    public void addActionResponses(Action... actions) {
        Collections.addAll(responses, actions);
    }

    @Override
    public Action getResponse(Board board, List<Action> previousActions, int pot,
                              List<Integer> stackSizes, List<Boolean> activePlayers,
                              List<Action> legalActions) {
        // A queued action is returned as queued, even if it is not among legalActions; the
        // fallback Check is new on each call.
        return responses.isEmpty() ? new Check(this) : responses.remove(0);
    }
}
