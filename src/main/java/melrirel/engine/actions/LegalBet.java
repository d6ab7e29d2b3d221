package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Offers a player a bet of any street total from the minimum to the maximum.
 */
public class LegalBet extends Action {
    private final int min, max;

    public LegalBet(Player player, int min, int max) {
        super(player);
        this.min = min;
        this.max = max;
    }

    public int getMinBet() {
        return min;
    }

    public int getMaxBet() {
        return max;
    }

    @Override
    protected Object details() {
        return min + ".." + max;
    }
}
