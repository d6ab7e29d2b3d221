package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * A share of a split pot.
 */
public class Tie extends Action {
    public Tie(Player player, int amount) {
        super(player, amount);
    }
}
