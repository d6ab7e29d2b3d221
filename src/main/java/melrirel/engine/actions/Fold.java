/*
 * A fold by the given player; it names no chips, so its amount is 0.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * A fold.
 */
public class Fold extends Action {
    public Fold(Player player) {
        super(player);
    }
}
