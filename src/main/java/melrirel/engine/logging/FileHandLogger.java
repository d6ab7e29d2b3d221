/*
 * Writes a plain-text game record through one PrintWriter: a GAME line with names, starting stack
 * and big blind, then for each hand a blank line and a HAND line with every player's name and
 * stack, then each action's text and "# " comment lines. Output is flushed only after the GAME
 * line and in handleHandOver, so lines of a hand still in play may sit in the writer's buffer.
 */
package melrirel.engine.logging;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

import melrirel.engine.actions.Action;
import melrirel.engine.player.Player;

/**
 * Writes the hand log to a file, one line per event; each hand is on disk once it is over.
 */
public class FileHandLogger implements HandLogger {
    private final PrintWriter out;

    public FileHandLogger(String fileName) throws FileNotFoundException {
        // Creates the file or empties an existing one; FileNotFoundException comes from the
        // PrintWriter when the path cannot be opened.
        this.out = new PrintWriter(fileName);
    }

    @Override
    public void handleStartGame(Player player1, Player player2, Player player3, int startingStack,
                                int bb) {
        out.println("GAME " + player1.getPlayerName() + " " + player2.getPlayerName() + " "
                + player3.getPlayerName() + " stack " + startingStack + " bb " + bb);
        // Flushed here so the header reaches the file before the first hand ends.
        out.flush();
    }

    @Override
    public void handleNewHand(int handID, Player player1, Player player2, Player player3) {
        out.println();
        out.println("HAND " + handID + " " + player1.getPlayerName() + " " + player1.getStack()
                + " " + player2.getPlayerName() + " " + player2.getStack() + " "
                + player3.getPlayerName() + " " + player3.getStack());
    }

    @Override
    public void logAction(Action action) {
        // The line is whatever Action's toString gives.
        out.println(action);
    }

    @Override
    public void logComment(String comment) {
        out.println("# " + comment);
    }

    @Override
    public void handleHandOver() {
        out.flush();
    }
}
