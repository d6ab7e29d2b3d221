/*
 * Records a player's hole cards shown at showdown. The cards count in equality and hashing through
 * details, and toString shows them after the action name.
 */
package melrirel.engine.actions;

import melrirel.engine.HoleCards;
import melrirel.engine.player.Player;

/**
 * A player's hole cards shown at showdown.
 */
public class Show extends Action {
    private final HoleCards holeCards;

    public Show(Player player, HoleCards holeCards) {
        super(player);
        this.holeCards = holeCards;
    }

    public HoleCards getHoleCards() {
        return holeCards;
    }

    @Override
    protected Object details() {
        return holeCards;
    }
}
