/*
 * A check by the given player; it names no chips, so its amount is 0.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * A check.
 */
public class Check extends Action {
    public Check(Player player) {
        super(player);
    }
}
