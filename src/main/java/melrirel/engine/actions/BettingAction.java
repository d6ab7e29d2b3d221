package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * A call, bet or raise: chips a player puts in, given as the street total.
 */
public abstract class BettingAction extends Action {
    protected BettingAction(Player player, int amount) {
        super(player, amount);
    }
}
