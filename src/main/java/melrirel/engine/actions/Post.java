/*
 * A blind that the player posts, with its chips as the amount.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * A blind posted.
 */
public class Post extends Action {
    public Post(Player player, int amount) {
        super(player, amount);
    }
}
