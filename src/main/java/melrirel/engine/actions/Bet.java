/*
 * Checks a bet against the LegalBet range it was offered.
 */
package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * A bet to the given street total.
 */
public class Bet extends BettingAction {
    public Bet(Player player, int amount) {
        super(player, amount);
    }

    @Override
    public boolean supportsCheckLegal(Action legal) {
        return legal instanceof LegalBet;
    }

    @Override
    public boolean isLegal(Action legal) {
        // The cast requires that supportsCheckLegal has already returned true. The bounds are
        // inclusive, so a range of 4 to 200 accepts both 4 and 200.
        LegalBet range = (LegalBet) legal;
        return getAmount() >= range.getMinBet() && getAmount() <= range.getMaxBet();
    }
}
