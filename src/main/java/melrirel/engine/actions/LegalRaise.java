package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Offers a player a raise of any street total from the minimum to the maximum.
 */
public class LegalRaise extends Action {
    private final int min, max;

    public LegalRaise(Player player, int min, int max) {
        super(player);
        this.min = min;
        this.max = max;
    }

    public int getMinRaise() {
        return min;
    }

    public int getMaxRaise() {
        return max;
    }

    @Override
    protected Object details() {
        return min + ".." + max;
    }
}
