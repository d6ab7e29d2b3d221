/*
 * Checks a raise against the LegalRaise range it was offered.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * A raise to the given street total.
 */
public class Raise extends BettingAction {
    public Raise(Player player, int amount) {
        super(player, amount);
    }

    @Override
    public boolean supportsCheckLegal(Action legal) {
        return legal instanceof LegalRaise;
    }

    @Override
    public boolean isLegal(Action legal) {
        // The cast requires that supportsCheckLegal has already returned true. The bounds are
        // inclusive, so a range of 8 to 200 accepts both 8 and 200.
        LegalRaise range = (LegalRaise) legal;
        return getAmount() >= range.getMinRaise() && getAmount() <= range.getMaxRaise();
    }
}
