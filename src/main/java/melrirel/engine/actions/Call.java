package melrirel.engine.actions;

import melrirel.engine.player.Player;

/**
 * Matches the street total to call; legal only at the amount offered.
 */
public class Call extends BettingAction {
    public Call(Player player, int amount) {
        super(player, amount);
    }

    @Override
    public boolean isLegal(Action legal) {
        return getAmount() == legal.getAmount();
    }
}
