package melrirel.gui;

import melrirel.engine.actions.Action;
import melrirel.engine.player.Player;

/**
 * Shown what happens at a table: each new hand, each action and the end of the match. Does
 * nothing unless a subclass shows it.
 */
public abstract class GUI {
	public void handleNewHand(int handId, Player dealer, int dealerStartStack, Player bigBlind,
			int bbStartStack) {
	}

	public void handleAction(Action action) {
	}

	public void handleEndOfMatch() {
	}
}
