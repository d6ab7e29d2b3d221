/*
 * A pot awarded to the player, with the chips held as the action's amount.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * A pot won.
 */
public class Win extends Action {
    public Win(Player player, int amount) {
        super(player, amount);
    }
}
