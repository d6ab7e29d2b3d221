package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Chips given back from the pot.
 */
public class Refund extends Action {
    public Refund(Player player, int amount) {
        super(player, amount);
    }
}
