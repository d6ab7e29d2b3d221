package melrirel.engine.logging;

import melrirel.engine.actions.Action;
import melrirel.engine.player.Player;

/**
 * Records a game as it is played: its start, each hand and action, and comments.
 */
public interface HandLogger {
    void handleStartGame(Player player1, Player player2, Player player3, int startingStack, int bb);

    void handleNewHand(int handID, Player player1, Player player2, Player player3);

    void logAction(Action action);

    void logComment(String comment);

    void handleHandOver();
}
