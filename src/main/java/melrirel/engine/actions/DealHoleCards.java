/*
 * Records the hole cards dealt to a player. The cards count in equality and hashing through
 * details, and toString shows them after the action name.
 */
package melrirel.engine.actions;

import melrirel.engine.HoleCards;
import melrirel.engine.player.Player;

/**
 * The hole cards dealt to a player.
 */
public class DealHoleCards extends Action {
    private final HoleCards holeCards;

    public DealHoleCards(Player player, HoleCards holeCards) {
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
