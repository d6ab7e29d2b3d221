package melrirel.engine.player;

import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;

/**
 * A seat's player: its chips, its state in the hand that the table keeps, and the decisions it
 * makes when the table asks.
 */
public abstract class Player {
    // The hand state that the table sets and reads.
    public boolean active = true;
    public boolean folded, allIn, needAction, sidePotOnly, postAllIn, bigBlind, isButton;
    public int preflopStack;

    protected final String playerName;
    protected final Parameters parameters;
    protected HoleCards holecards;
    private int stack;
    /**
     * The chips put in on the current street.
     */
    private int pip;
    private int bankroll;
    private double timeLeft;
    /**
     * 99999999 until the player is eliminated.
     */
    private int eliminatedRound = 99999999;
    private int eliminatedStackSize;

    public Player(String playerName, Parameters parameters) {
        this.playerName = playerName;
        this.parameters = parameters;
        this.stack = parameters.startingStack;
    }

    public abstract Action getResponse(Board board, List<Action> previousActions, int pot,
                                       List<Integer> stackSizes, List<Boolean> activePlayers,
                                       List<Action> legalActions);

    // The table tells the player what happens through the methods below; by default they do
    // nothing.

    public void handleNewGame(Player opponent1, Player opponent2, int myStack, int bigBlind,
                              int numHands) {
    }

    public void handleNewHand(int handID, int indexToActFirst, HoleCards holecards,
                              List<Integer> initialStacks, String playerName1, String playerName2,
                              String playerName3, List<Boolean> activePlayers) {
    }

    public void handleHandOver(Board board, List<Integer> stackSizes, List<Action> showdownActions) {
    }

    /**
     * Hands the player its memory at the start of a game.
     */
    public void loadKeyValues() {
    }

    /**
     * Takes the player's memory at the end of a game and keeps it.
     */
    public void getAndStoreKeyValues() {
    }

    /**
     * Ends whatever the player holds open.
     */
    public void shutdown() {
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getStack() {
        return stack;
    }

    public void setStack(int stack) {
        this.stack = stack;
    }

    public void addToStack(int amount) {
        stack += amount;
    }

    /**
     * Takes chips from the stack into the pot; they count toward this street's pip.
     */
    public void removeFromStack(int amount) {
        stack -= amount;
        pip += amount;
    }

    public int getPip() {
        return pip;
    }

    public void setPip(int pip) {
        this.pip = pip;
    }

    public int getBankroll() {
        return bankroll;
    }

    public void addToBankroll(int amount) {
        bankroll += amount;
    }

    public double getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(double timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void useTime(double seconds) {
        timeLeft -= seconds;
    }

    public HoleCards getHoleCards() {
        return holecards;
    }

    public void setHoleCards(HoleCards holecards) {
        this.holecards = holecards;
    }

    public int getEliminatedRound() {
        return eliminatedRound;
    }

    public void setEliminatedRound(int eliminatedRound) {
        this.eliminatedRound = eliminatedRound;
    }

    public int getEliminatedStackSize() {
        return eliminatedStackSize;
    }

    public void setEliminatedStackSize(int eliminatedStackSize) {
        this.eliminatedStackSize = eliminatedStackSize;
    }

    @Override
    public String toString() {
        return playerName;
    }
}
