/*
 * Runs a three-player poker match over a list of pre-shuffled decks, one deck per hand, and scores
 * the result into each player's bankroll. play loops over hands, and each playHand resets flags
 * and rotates seats, posts blinds and deals hole cards. It then runs preflop betting in a two- or
 * three-player form, deals flop, turn and river with betting only while enough players can still
 * act, and ends with a fold win or a showdown. Every betting step asks a player for a response
 * through getResponse and checks it with legalize against a list built by getLegalActions and the
 * min/max calculators; addAction records it and updateChips moves the chips. These methods share
 * the hand's action list, pot and sidePot, and per-player flags such as folded, allIn, postAllIn,
 * needAction, sidePotOnly and isButton. Many calculations read the last two to four recorded
 * actions, so the order of addAction and updateChips calls matters.
 */
package melrirel.engine;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.BettingAction;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;
import melrirel.engine.logging.HandLogger;
import melrirel.engine.player.Player;
import melrirel.gui.DefaultGUI;
import melrirel.gui.GUI;

public class Table {
    /**
     * Hole cards use deck positions 0 to 5, and the five board cards are taken from position 6
     * onward, giving eleven cards per deck.
     */
    public static final int CARDS_PER_HAND = 11;

    /**
     * Fixed player identities; reset rebuilds the seats array from these three each hand, so seat
     * indices change while these fields do not.
     */
    private Player player1, player2, player3;
    /**
     * The seats for the players in this game.
     */
    private Player[] seats = new Player[3];
    /**
     * The stack size at the start of the hand for the player at the
     * corresponding seat index.
     */
    private int[] stacks = new int[3];
    /**
     * sb is half of bb rounded down by integer division, e.g. bb 3 gives sb 1, and refunds use bb
     * - sb for short blinds.
     */
    private final int bb, sb;
    private final Parameters parameters;
    private final int numHands; // 总手数
    private final int startingStack; // 起始筹码量
    private final HandLogger handLogger;
    private final GUI gui;

    /**
     * Holds only the current hand's actions, cleared in reset; the raise, call and refund logic
     * reads its last few entries, so every action must go through addAction in the order it
     * happens.
     */
    protected List<Action> actions = Lists.newArrayList();
    /**
     * One deck per hand, read at index handID - 1.
     */
    private final List<Card[]> decks;
    private Board board;
    /**
     * sidePot holds the share an all-in player can still win; showdown pays it before pot, and
     * players flagged sidePotOnly are excluded from pot.
     */
    private int pot, sidePot;
    /**
     * Counts hands from 1 and survives across play calls, so a second call resumes where the first
     * stopped.
     */
    private int handID = 1;
    /**
     * Next deck position for board cards; dealHoleCards sets it to 6 and deal advances it by each
     * round's card count.
     */
    private int cardIndex;
    /**
     * Cleared by handleFold, which makes playHand skip every later street and the showdown.
     */
    private boolean ongoingHand;
    /**
     * Seat index of the button: 0 in three-handed hands, otherwise the seat of the player holding
     * the isButton flag.
     */
    private int button;

    /**
     * Counts folded players including bust players, whom reset marks folded, so a value of 1 at
     * the start of a hand means only two players take part.
     */
    private int foldedNum;

    public Table(List<Card[]> decks, Player player1, Player player2, Player player3,
                 Parameters parameters, HandLogger handLogger) {
        // Same as the full constructor but with a DefaultGUI.
        this(decks, player1, player2, player3, parameters, handLogger, new DefaultGUI());
    }

    public Table(List<Card[]> decks, Player player1, Player player2, Player player3,
                 Parameters parameters, HandLogger handLogger, GUI gui) {
        this.parameters = parameters;
        this.bb = parameters.bb;
        this.sb = this.bb / 2;
        this.decks = decks;
        this.player1 = player1;
        this.player2 = player2;
        this.player3 = player3;
        this.numHands = parameters.numHands;
        this.startingStack = parameters.startingStack;
        this.seats[0] = player1;
        this.seats[1] = player2;
        this.seats[2] = player3;
        this.handLogger = handLogger;
        this.gui = gui;
        // Both checks run only when the JVM has assertions enabled: one deck per hand, and the
        // first deck must hold exactly CARDS_PER_HAND cards.
        assert numHands == decks.size();
        assert decks.get(0).length == CARDS_PER_HAND;
    }

    public void play() {
        play(this.numHands, false);
    }

    public void play(boolean printActions) {
        play(this.numHands, printActions);
    }

    /**
     * Plays up to the given number of hands from the current handID, stopping early once only one
     * player has chips, then scores bankrolls for this call.
     */
    public void play(int hands, boolean printActions) {
        // Example: on a first call with hands 10 and numHands 1000, lastHand is 10; a later call
        // with hands 2000 is capped at 1000.
        int lastHand = Math.min(this.handID + hands - 1, this.numHands);
        // Clocks restart on every call, including one that resumes mid-game; stacks carry over.
        for (Player player : seats) {
            player.setTimeLeft(parameters.timingRestriction);
        }
        // New-game notices and key-value loading happen only on the call that starts at the first
        // hand.
        if (this.handID == 1) {
            newGame();
            loadKeyValues();
        }
        while (this.handID <= lastHand) {
            playHand(lastHand);
            this.handID++;
            if (printActions) {
                System.out.println(this.actions);
            }
            // A player emptied in this hand becomes inactive, and that drives the active count
            // below and the heads-up branches in the next playHand.
            for (Player player : this.seats) {
                if (player.getStack() == 0) {
                    player.active = false;
                }
            }
            if (getActivePlayers() == 1) {
                break;
            }
        }
        // Runs at the end of every play call, using the elimination records set in playHand during
        // that call.
        updateBankrolls();


        // Key values are stored only once the last scheduled hand has been played.
        if (this.handID > this.numHands) {
            storeKeyValues();
        }
        if (this.handID > this.numHands || getActivePlayers() == 1) {
            this.gui.handleEndOfMatch();
        }
        // Puts every player back to the not-eliminated marker 99999999 that playHand and
        // updateBankrolls test for, after the scores have been taken.
        for (Player player : this.seats) {
            player.setEliminatedRound(99999999);
        }
    }

    /**
     * Asks each seated player to fetch and store its key values.
     */
    private void storeKeyValues() {
        for (Player p : this.seats) {
            p.getAndStoreKeyValues();
        }
    }

    public Player getPlayer1() {
        return this.player1;
    }

    public Player getPlayer2() {
        return this.player2;
    }

    public Player getPlayer3() {
        return this.player3;
    }

    /**
     * Asks each seated player to load its key values; runs only before the first hand.
     */
    private void loadKeyValues() {
        for (Player p : this.seats) {
            p.loadKeyValues();
        }
    }

    /**
     * Each player is told its two opponents in next-seat order, along with the starting stack, big
     * blind and hand count.
     */
    private void newGame() {
        this.seats[0].handleNewGame(this.seats[1], this.seats[2],
                this.startingStack, bb, this.numHands);
        this.seats[1].handleNewGame(this.seats[2], this.seats[0],
                this.startingStack, bb, this.numHands);
        this.seats[2].handleNewGame(this.seats[0], this.seats[1],
                this.startingStack, bb, this.numHands);
        this.handLogger.handleStartGame(seats[0], seats[1], seats[2], startingStack, bb);
    }

    /**
     * False once a fold has ended the hand, which skips the remaining streets and the showdown.
     */
    private boolean isOngoingHand() {
        return this.ongoingHand;
    }

    /**
     * With exactly one all-in player and nobody folded, each of the three can match at most that
     * player's starting stack. Example: a starting stack of 20 moves 60 from pot into sidePot, and
     * that player can win only sidePot.
     */
    private void checkSidePot() {
        if (getAllInNum() == 1 && getFoldedNum() == 0) {
            this.sidePot = getAllInPlayer().preflopStack * 3;
            this.pot -= getAllInPlayer().preflopStack * 3;
            getAllInPlayer().sidePotOnly = true;
        }
    }

    /**
     * Plays one hand from reset to handOver; the stage methods communicate through ongoingHand,
     * foldedNum, the pots and the player flags.
     */
    private void playHand(int lastHand) {
        this.reset();
        // After reset, bust players are already folded, so this is 1 in a heads-up hand and 0 in a
        // three-handed one.
        this.foldedNum = getFoldedNum();

        // Stacks snapshotted at the start of the hand, by seat, are later recorded as elimination
        // stack sizes.
        for (int i = 0; i < 3; i++) {
            stacks[i] = this.seats[i].getStack();
        }
        // The GUI gets the big blind seat: the seat after the button when heads-up, otherwise seat
        // 2.
        int bigBlindSeat = getActivePlayers() == 2 ? nextSeat(button) : 2;
        this.gui.handleNewHand(this.handID, this.seats[button], stacks[button],
                this.seats[bigBlindSeat], stacks[bigBlindSeat]);

        boolean showHands = true; //尚未摊牌，摊牌时使用
        collectBlinds();
        dealHoleCards();

        // foldedNum 1 here means one player is bust, so the hand is heads-up.
        if (this.foldedNum == 1) { //一人已出局
            if (getPostAllInNum() == 1) { // 只有一个人一开始allin
                // A one-chip stack that is not the big blind: the opponent gets bb - sb of its post
                // back and the preflop betting is skipped.
                if (getPostAllInPlayer().preflopStack == 1 && !getPostAllInPlayer().bigBlind) {
                    Player p = this.seats[nextSeat(getSeat(getPostAllInPlayer()))];
                    // The refund goes to the seat after the short player, which also reduces pot
                    // so that the showdown pays only the matched chips.
                    this.addAction(new Refund(p, bb - sb));
                    p.addToStack(bb - sb);
                    this.pot -= bb - sb;
                } else {
                    preflopBettingTwo();
                }
            } else { // 有人都没all in过 那开局人直接选
                preflopBettingTwo();
            }
        } else if (this.foldedNum == 0) { //三人都在
            preflopBettingThree();
            checkSidePot();
        }


        // foldedNum now includes preflop folds, so a three-handed hand with one fold continues
        // with the heads-up betting round.
        if (isOngoingHand()) {
            this.resetAction();//重置三个player的Action
            pipReset();
            deal(Deal.Round.FLOP);

            // Betting runs only heads-up with nobody all in, or three-handed with at most one all
            // in; otherwise the cards are dealt with no betting.
            if (this.foldedNum == 1 && getAllInNum() == 0) {
                //只有一人fold
                postflopBettingRoundTwo();
            } else if (this.foldedNum == 0 && getAllInNum() != 3 && getAllInNum() != 2) {
                //0或1人all in
                postflopBettingRoundThree();
                // A side pot is created at most once, after the first street that leaves exactly
                // one player all in.
                if (this.sidePot == 0) {
                    this.checkSidePot();
                }
            }
        }
        if (isOngoingHand()) {
            this.resetAction();
            pipReset();
            deal(Deal.Round.TURN);
            if (this.foldedNum == 1 && getAllInNum() == 0) {
                postflopBettingRoundTwo();
            } else if (this.foldedNum == 0 && getAllInNum() != 3 && getAllInNum() != 2) {
                postflopBettingRoundThree();
                if (this.sidePot == 0) {
                    this.checkSidePot();
                }
            }
        }
        if (isOngoingHand()) {
            this.resetAction();
            pipReset();
            deal(Deal.Round.RIVER);
            if (this.foldedNum == 1 && getAllInNum() == 0) {
                postflopBettingRoundTwo();
            } else if (this.foldedNum == 0 && getAllInNum() != 3 && getAllInNum() != 2) {
                postflopBettingRoundThree();
                if (this.sidePot == 0) {
                    this.checkSidePot();
                }
            }
        }
        if (isOngoingHand()) {
            // The side pot is settled first and hands are shown then, so the main pot showdown
            // does not show them again.
            if (sidePot != 0) {
                showdown(sidePot, true, showHands);
                showHands = false;
            }
            showdown(pot, false, showHands);
        }

        for (Player player : seats) {
            // Players who went bust this hand.
            if (player.getStack() == 0 && player.getEliminatedRound() == 99999999) {
                // The recorded size is the stack held at the start of the hand in which the player
                // busted, which updateBankrolls uses to rank two players who bust in the same
                // hand.
                player.setEliminatedRound(this.handID);
                player.setEliminatedStackSize(stacks[getSeat(player)]);
            } else if (this.handID == lastHand) {
                player.setEliminatedStackSize(stacks[getSeat(player)]);
            }
        }

        this.handOver();
    }

    private void handOver() {
        // Each player receives the final board, stacks in player order and the actions since it
        // last acted.
        this.seats[0].handleHandOver(this.board, getStackSizes(),
                getLastActions(this.seats[0]));
        this.seats[1].handleHandOver(this.board, getStackSizes(),
                getLastActions(this.seats[1]));
        this.seats[2].handleHandOver(this.board, getStackSizes(),
                getLastActions(this.seats[2]));
        this.handLogger.handleHandOver();
    }

    /**
     * This method uses the eliminationRounds and eliminationStackSizes to
     * determine how much each player earned.
     */
    private void updateBankrolls() {
        // Players still carrying the 99999999 marker are still in; the others were eliminated, and
        // their elimination round and stack size decide the ranking.
        int donewithnum = 0;
        int notdonewithnum = 0;
        Player[] donewith = new Player[2];
        Player[] notdonewith = new Player[3];
        for (Player player : this.seats) {
            if (player.getEliminatedRound() == 99999999) {
                notdonewith[notdonewithnum] = player;
                notdonewithnum++;
            } else {
                donewith[donewithnum] = player;
                donewithnum++;
            }
        }

        // A null check: a second entry means two players are out. Every branch below awards
        // amounts that add up to zero, e.g. 100, -20 and -80.
        if (donewith[1] instanceof Player) {
            // two players eliminated
            notdonewith[0].addToBankroll(100);
            // The later bust ranks second with -20 and the earlier one takes -80.
            if (donewith[0].getEliminatedRound() > donewith[1].getEliminatedRound()) {
                donewith[0].addToBankroll(-20);
                donewith[1].addToBankroll(-80);
            } else if (donewith[0].getEliminatedRound() < donewith[1].getEliminatedRound()) {
                donewith[1].addToBankroll(-20);
                donewith[0].addToBankroll(-80);
            } else if (donewith[0].getEliminatedStackSize() > donewith[1].getEliminatedStackSize()) {
                donewith[0].addToBankroll(-20);
                donewith[1].addToBankroll(-80);
            } else if (donewith[0].getEliminatedStackSize() < donewith[1].getEliminatedStackSize()) {
                donewith[1].addToBankroll(-20);
                donewith[0].addToBankroll(-80);
            } else {
                donewith[0].addToBankroll(-50);
                donewith[1].addToBankroll(-50);
            }
        } else if (donewith[0] instanceof Player) {
            // one player eliminated
            donewith[0].addToBankroll(-80);
            // With one player out, the two survivors are ranked by current stack; equal stacks
            // share 40 each, balancing the -80.
            if (notdonewith[0].getStack() < notdonewith[1].getStack()) {
                notdonewith[1].addToBankroll(100);
                notdonewith[0].addToBankroll(-20);
            } else if (notdonewith[0].getStack() > notdonewith[1].getStack()) {
                notdonewith[0].addToBankroll(100);
                notdonewith[1].addToBankroll(-20);
            } else {
                notdonewith[0].addToBankroll(40);
                notdonewith[1].addToBankroll(40);
            }
        } else {
            // current results
            int maxStack = Math.max(notdonewith[0].getStack(), Math.max(notdonewith[1].getStack(), notdonewith[2].getStack()));
            int minStack = Math.min(notdonewith[0].getStack(), Math.min(notdonewith[1].getStack(), notdonewith[2].getStack()));
            int maxCount = getPlayerStackNum(maxStack);
            int minCount = getPlayerStackNum(minStack);
            for (Player player : this.seats) {
                if (player.getStack() == maxStack) {
                    if (maxCount == 1) {
                        player.addToBankroll(100);
                    } else if (maxCount == 2) {
                        player.addToBankroll(40);
                    } else if (maxCount == 3) {
                        player.addToBankroll(0);
                    }
                } else if (player.getStack() == minStack) {
                    if (minCount == 1) {
                        player.addToBankroll(-80);
                    } else if (minCount == 2) {
                        player.addToBankroll(-50);
                    } else if (minCount == 3) {
                        player.addToBankroll(0);
                    }
                } else {
                    // Neither largest nor smallest, so this is the middle stack of three distinct
                    // ones.
                    player.addToBankroll(-20);
                }
            }
        }
    }

    /**
     * Counts the seated players whose stack equals the given value, which is used to detect ties
     * for largest or smallest stack.
     */
    private int getPlayerStackNum(int stack) {
        int count = 0;
        for (Player p : this.seats) {
            if (p.getStack() == stack) {
                count++;
            }
        }
        return count;
    }

    /**
     * Evaluates the given player's hand and board.
     */
    private int handEval(Player p) {
        // The board must already hold five cards, so this is only valid at showdown; the five
        // board cards and two hole cards form the seven-card array, and a higher value is a better
        // hand.
        Card[] cards = new Card[7];
        List<Card> boardCards = this.board.getCards();
        List<Card> holeCards = p.getHoleCards().getCards();
        assert this.board.size() == 5;
        assert holeCards.size() == 2;
        for (int i = 0; i < this.board.size(); i++) {
            cards[i] = boardCards.get(i);
        }
        cards[5] = holeCards.get(0);
        cards[6] = holeCards.get(1);
        return HandEvaluator.value(cards);
    }

    /**
     * Pays the given amount to the best eligible hand, splitting ties; sidePot selects which pot
     * pay deducts from and whether sidePotOnly players may win.
     */
    private void showdown(int pot, boolean sidePot, boolean showHands) {
        int bestEval = 0;
        ArrayList<Player> bestPlayers = new ArrayList<Player>();
        Player[] folded = getFolded();
        for (Player p : this.seats) {
            // The main pot excludes players who can win only the side pot, while the side pot is
            // open to every player who has not folded.
            if (!p.folded && (sidePot || !p.sidePotOnly)) {
                // With two or more folded, the first eligible player takes the pot without hands
                // being evaluated or shown.
                if (folded.length >= 2) {
                    bestPlayers.add(p);
                    break;
                } else {
                    int handEval = handEval(p);
                    if (showHands) {
                        this.addAction(new Show(p, p.getHoleCards()));
                    }
                    // Ties at the best value gather in seat order, and that order decides who
                    // receives odd chips below.
                    if (handEval > bestEval) {
                        bestEval = handEval;
                        bestPlayers.clear();
                        bestPlayers.add(p);
                    } else if (handEval == bestEval) {
                        bestPlayers.add(p);
                    }
                }
            }
        }
        if (bestPlayers.size() == 1) {
            this.addAction(new Win(bestPlayers.get(0), pot));
            this.pay(bestPlayers.get(0), pot, sidePot);
        } else if (bestPlayers.size() == 2) {
            // The first winner gets the rounded half and the second the rest, e.g. pot 7 pays 4
            // then 3.
            int firstWin = Math.round(pot / 2.0f);
            this.addAction(new Tie(bestPlayers.get(0), firstWin));
            this.pay(bestPlayers.get(0), firstWin, sidePot);
            this.addAction(new Tie(bestPlayers.get(1), pot - firstWin));
            this.pay(bestPlayers.get(1), pot - firstWin, sidePot);
        } else if (bestPlayers.size() == 3) {
            // The first two winners each get the rounded third and the third gets the remainder,
            // e.g. pot 10 pays 3, 3, 4 and pot 11 pays 4, 4, 3.
            int firstWin = Math.round(pot / 3.0f);
            this.addAction(new Tie(bestPlayers.get(0), firstWin));
            this.pay(bestPlayers.get(0), firstWin, sidePot);
            this.addAction(new Tie(bestPlayers.get(1), firstWin));
            this.pay(bestPlayers.get(1), firstWin, sidePot);
            this.addAction(new Tie(bestPlayers.get(2), pot - 2 * firstWin));
            this.pay(bestPlayers.get(2), pot - 2 * firstWin, sidePot);

        }
    }

    private Action getResponse(Player p, Board board,
                               List<Action> previousActions, int pot,
                               List<Integer> stackSizes, List<Boolean> activePlayers, List<Action> legalActions) {
        // A player with no time left is not asked at all; the Check still goes through legalize,
        // which turns it into a Fold when checking is not allowed.
        if (parameters.enforceTimingRestriction && p.getTimeLeft() <= 0) {
            return new Check(p);
        }
        final long startTime = System.nanoTime();
        Action response = p.getResponse(board, previousActions, pot, stackSizes, activePlayers, legalActions);
        final long endTime = System.nanoTime();
        final long elapsedTime = endTime - startTime;
        // Elapsed wall time is charged to the player's clock in seconds, nanoseconds divided by
        // one billion.
        p.useTime(elapsedTime * 1.0 / 1000000000);
        return response;
    }

    /**
     * Street contributions start from zero on each street, which the call and raise amounts in
     * updateChips and the raise calculations depend on.
     */
    private void pipReset() {
        for (Player player : this.seats) {
            player.setPip(0);
        }
    }

    /**
     * Deals from the deck the number of cards given by the round and adds them to {@code board}.
     */
    private void deal(Deal.Round round) {
        // Cards come from this hand's deck starting at cardIndex, so dealHoleCards must have run
        // first.
        Card[] deck = this.decks.get(this.handID - 1);
        List<Card> cards = Lists.newArrayList();

        for (int i = 0; i < round.getNumCards(); i++) {
            cards.add(deck[this.cardIndex + i]);
        }

        this.board.addCards(cards);
        // The Deal action carries the whole board so far and the main pot only.
        this.addAction(new Deal(round, this.board.getCards(), pot));
        this.cardIndex += round.getNumCards();
    }

    /**
     * Resets the state of the {@link Table} in preparation to play the next hand.
     */
    private void reset() {
        // Button 0 holds for three-handed hands; heads-up hands overwrite it below.
        this.button = 0;
        this.ongoingHand = true;
        //to deal with if some players have gone bust

        for (Player player : this.seats) {
            player.preflopStack = player.getStack();
            player.bigBlind = false;
            player.folded = false;
            player.allIn = false;
            player.needAction = true;
            player.sidePotOnly = false;
            player.postAllIn = false;
            player.active = true;
            // Bust players sit out: inactive, folded and never asked to act, which is why
            // foldedNum starts at 1 in heads-up hands.
            if (player.getStack() == 0) {
                player.active = false;
                player.folded = true;
                player.needAction = false;
            }
        }
        this.board = new Board();
        this.pot = 0;
        this.sidePot = 0;
        // Hole cards and street contributions from the previous hand are cleared on the fixed
        // player fields, which cover all three players whatever their seats.
        this.player1.setHoleCards(null);
        this.player2.setHoleCards(null);
        this.player3.setHoleCards(null);
        this.player1.setPip(0);
        this.player2.setPip(0);
        this.player3.setPip(0);

        // calculate the order
        if (handID % 3 == 1) {
            this.seats[0] = this.player1;
            this.seats[1] = this.player2;
            this.seats[2] = this.player3;
        } else if (handID % 3 == 2) {
            this.seats[0] = this.player3;
            this.seats[1] = this.player1;
            this.seats[2] = this.player2;
        } else {
            this.seats[0] = this.player2;
            this.seats[1] = this.player3;
            this.seats[2] = this.player1;
        }
        // isButton persists on players between hands. With one seat inactive, only the first
        // matching case applies: a flag held by an active player moves to the other active player,
        // and a flag held by the inactive player goes to a fixed active seat.
        if (!this.seats[0].active && this.seats[1].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[2].isButton = true;
        } else if (!this.seats[0].active && this.seats[2].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[1].isButton = true;
        } else if (!this.seats[0].active && this.seats[0].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[1].isButton = true;
        } else if (!this.seats[1].active && this.seats[0].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[2].isButton = true;
        } else if (!this.seats[1].active && this.seats[1].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[2].isButton = true;
        } else if (!this.seats[1].active && this.seats[2].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[0].isButton = true;
        } else if (!this.seats[2].active && this.seats[0].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[1].isButton = true;
        } else if (!this.seats[2].active && this.seats[1].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[0].isButton = true;
        } else if (!this.seats[2].active && this.seats[2].isButton) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[0].isButton = true;
        }
        // Three active players always put the button flag on seat 0.
        if (getActivePlayers() == 3) {
            for (Player p : this.seats) {
                p.isButton = false;
            }
            this.seats[0].isButton = true;
        } else {
            // With no flag set yet, the button is the first active seat from seat 0.
            if (!(this.seats[0].isButton || this.seats[1].isButton || this.seats[2].isButton)) {
                this.seats[this.seats[0].active ? 0 : 1].isButton = true;
            }
            // The button field becomes the seat of the flagged player.
            for (Player p : this.seats) {
                if (p.isButton) {
                    this.button = getSeat(p);
                }
            }
        }
        // The history is cleared before the new hand is logged, so no earlier hand's actions reach
        // the calculations.
        this.actions.clear();

        List<Player> playerOrder = getPlayerOrder();
        this.handLogger.handleNewHand(this.handID,
                playerOrder.get(0), playerOrder.get(1), playerOrder.get(2));
    }

    /**
     * Collects blinds from each player depending on whose button it is.
     */
    private void collectBlinds() {
        // Posts the blinds; a player whose post empties or equals its stack is marked postAllIn
        // and needs no action, and the preflop and refund logic keys off that flag.
        int smallBlindSeat, bigBlindSeat;
        if (getActivePlayers() == 2) {
            // Heads-up, the button posts the small blind and the next seat posts the big blind.
            smallBlindSeat = button;
            bigBlindSeat = nextSeat(button);
            // The small blind is capped at the stack too: sb 2 against a stack of 1 posts 1.
            int smallBlind = Math.min(sb, this.seats[smallBlindSeat].getStack());
            collect(this.seats[smallBlindSeat], smallBlind);
            addAction(new Post(this.seats[smallBlindSeat], smallBlind));
            if (this.seats[smallBlindSeat].getStack() == 0) {
                this.seats[smallBlindSeat].allIn = true;
                this.seats[smallBlindSeat].postAllIn = true;
                this.seats[smallBlindSeat].needAction = false;
            }
            int bigBlind = Math.min(bb, this.seats[bigBlindSeat].getStack());
            // The test runs before the post, so a stack exactly equal to bb also counts as all in;
            // e.g. bb 2 with a stack of 2 posts 2 and never acts.
            if (this.seats[nextSeat(button)].getStack() <= bb) {
                this.seats[nextSeat(button)].postAllIn = true;
                this.seats[nextSeat(button)].needAction = false;
            }
            this.seats[nextSeat(button)].bigBlind = true;
            addAction(new Post(this.seats[bigBlindSeat], bigBlind));
            collect(this.seats[bigBlindSeat], bigBlind);
            // allIn is set only after collect, so nextSeat in the calls above still resolves to
            // this seat.
            if (this.seats[nextSeat(button)].postAllIn == true) {
                this.seats[nextSeat(button)].allIn = true;
            }
        } else {
            // Three-handed, seat 1 posts the small blind and seat 2 the big blind.
            smallBlindSeat = 1;
            bigBlindSeat = 2;
            int smallBlind = Math.min(sb, this.seats[smallBlindSeat].getStack());
            collect(this.seats[smallBlindSeat], smallBlind);
            addAction(new Post(this.seats[smallBlindSeat], smallBlind));
            if (this.seats[1].getStack() == 0) {
                this.seats[1].allIn = true;
                this.seats[1].postAllIn = true;
                this.seats[1].needAction = false;
            }
            int bigBlind = Math.min(bb, this.seats[bigBlindSeat].getStack());
            if (this.seats[2].getStack() <= bb) {
                this.seats[2].allIn = true;
                this.seats[2].postAllIn = true;
                this.seats[2].needAction = false;
            }
            this.seats[2].bigBlind = true;
            collect(this.seats[bigBlindSeat], bigBlind);
            addAction(new Post(this.seats[bigBlindSeat], bigBlind));
        }
    }

    /**
     * Collects money from the given player's stack and puts it into the pot.
     */
    private void collect(Player p, int amount) {
        // The only place chips move from a stack into pot, apart from the blind and betting paths
        // that call it.
        p.removeFromStack(amount);
        pot += amount;
    }

    /**
     * Moves money from the pot to the given player's stack.
     */
    private void pay(Player p, int amount, boolean sidePot) {
        // sidePot true deducts from sidePot, otherwise from pot, so showdown can settle each pot
        // separately.
        p.addToStack(amount);
        if (sidePot) {
            this.sidePot -= amount;
        } else {
            pot -= amount;
        }
    }

    /**
     * Every action is appended to the history, logged and passed to the GUI in that order.
     */
    private void addAction(Action action) {
        this.actions.add(action);
        this.handLogger.logAction(action);
        this.gui.handleAction(action);
    }

    /**
     * Deals hole cards to each player.
     */
    private void dealHoleCards() {
        // The deal alternates: seat i gets deck[i] and deck[i + 3], so seat 0 holds cards 0 and 3.
        List<Player> playerOrder = getPlayerOrder();
        Card[] deck = this.decks.get(this.handID - 1);
        HoleCards holeCards1 = new HoleCards(Lists.newArrayList(deck[0], deck[3]));
        this.seats[0].setHoleCards(holeCards1);
        this.addAction(new DealHoleCards(this.seats[0], holeCards1));
        // Each player is told its index in player order, which can differ from its seat index in
        // heads-up hands.
        this.seats[0].handleNewHand(this.handID, updatedSeat(playerOrder, this.seats[0]),
                holeCards1, getPreflopStackSizes(), playerOrder.get(0).getPlayerName(),
                playerOrder.get(1).getPlayerName(), playerOrder.get(2).getPlayerName(), getActivePlayersBool());

        HoleCards holeCards2 = new HoleCards(Lists.newArrayList(deck[1], deck[4]));
        this.seats[1].setHoleCards(holeCards2);
        this.seats[1].handleNewHand(this.handID, updatedSeat(playerOrder, this.seats[1]),
                holeCards2, getPreflopStackSizes(), playerOrder.get(0).getPlayerName(),
                playerOrder.get(1).getPlayerName(),
                playerOrder.get(2).getPlayerName(), getActivePlayersBool());
        this.addAction(new DealHoleCards(this.seats[1], holeCards2));
        HoleCards holeCards3 = new HoleCards(Lists.newArrayList(deck[2], deck[5]));
        this.seats[2].setHoleCards(holeCards3);
        this.seats[2].handleNewHand(this.handID, updatedSeat(playerOrder, this.seats[2]),
                holeCards3, getPreflopStackSizes(), playerOrder.get(0).getPlayerName(),
                playerOrder.get(1).getPlayerName(), playerOrder.get(2).getPlayerName(), getActivePlayersBool());
        this.addAction(new DealHoleCards(this.seats[2], holeCards3));
        // Six cards are used, so the flop starts at deck position 6.
        this.cardIndex = 6;

    }

    /**
     * Index of p in the given order, or -1 if it is absent.
     */
    private int updatedSeat(List<Player> playerOrder, Player p) {
        for (int i = 0; i < 3; i++) {
            if (p == playerOrder.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gets a list of stack sizes in player order.
     */
    private List<Integer> getStackSizes() {
        // Stacks in player order, the order handed to players in every response request.
        List<Integer> stackSizes = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            stackSizes.add(getPlayerOrder().get(i).getStack());
        }
        return stackSizes;
    }

    private List<Integer> getPreflopStackSizes() {
        List<Integer> stackSizes = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            stackSizes.add(getPlayerOrder().get(i).preflopStack);
        }
        return stackSizes;
    }

    /**
     * Three-handed order is seat order; heads-up it is the button, then the other active player,
     * then the bust player last.
     */
    private List<Player> getPlayerOrder() {
        List<Player> order = new ArrayList<Player>();
        if (getActivePlayers() == 3) {
            for (int i = 0; i < this.seats.length; i++) {
                order.add(this.seats[i]);
            }

        } else {
            for (Player p : this.seats) {
                if (p.isButton) {
                    order.add(p);
                }
            }
            for (Player p : this.seats) {
                if (!p.isButton && p.active) {
                    order.add(p);
                }
            }
            for (Player p : this.seats) {
                if (!p.active) {
                    order.add(p);
                }
            }
        }
        return order;

    }

    /**
     * Active flags in the same player order as the stack lists.
     */
    private List<Boolean> getActivePlayersBool() {
        List<Boolean> order = new ArrayList<Boolean>();
        for (int i = 0; i < 3; i++) {
            order.add(getPlayerOrder().get(i).active);
        }
        return order;
    }

    /**
     * Gets the number of active players
     */
    public int getActivePlayers() {
        // Counts players whose active flag is set; play and reset clear the flag for bust players.
        ArrayList<Player> temp = new ArrayList<Player>();
        for (int i = 0; i < this.seats.length; i++) {
            if (this.seats[i].active) {
                temp.add(this.seats[i]);
            }
        }
        return temp.size();
    }

    /**
     * Gets a list of active players
     */
    public Player[] getPostflopActive() {
        ArrayList<Player> temp = new ArrayList<Player>();
        // Walks seats 1, 2, 0, so the seat after the three-handed button comes first.
        for (int i = 1; i < this.seats.length + 1; i++) {
            if (seats[i % 3].active) {
                temp.add(this.seats[i % 3]);
            }
        }
        Player[] active = new Player[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            active[i] = temp.get(i);
        }
        return active;
    }

    /**
     * At the start of each street, every player still able to act (active, not folded, not all in)
     * must act again.
     */
    private void resetAction() {
        for (int i = 0; i < 3; i++) {
            if (this.seats[i].active == true && this.seats[i].folded == false
                    && this.seats[i].allIn == false) {
                this.seats[i].needAction = true;
            }
        }


    }

    /**
     * A bet or raise reopens action for both other seats that can still act; the actor is then
     * done, and the round ends when no seat needs action.
     */
    private void setActionNeeded(Action action, int i) {
        if (action instanceof Bet || action instanceof Raise) {
            for (int j = 1; j < 3; j++) {
                if (seats[(i + j) % 3].active == true && seats[(i + j) % 3].folded == false
                        && seats[(i + j) % 3].allIn == false) {
                    seats[(i + j) % 3].needAction = true;
                }
            }
        }
        this.seats[i].needAction = false;
    }


    private void preflopBettingTwo() {
        // Reached with this condition true only when the one-chip player posted the big blind all
        // in, so the button has nothing to decide.
        if (seats[button].getStack() >= bb && getPostAllInNum() == 1
                && getPostAllInPlayer().preflopStack == 1) {
            return;
        }


        // Example with bb 2, button 100 and opponent 5: call 2, or raise from 4 to 5, capped by
        // the smaller stack.
        List<Action> legalActions = Lists.newArrayList(
                new Call(seats[button], Math.min(bb, seats[button].preflopStack)),
                new Fold(seats[button]));

        // No raise is offered when a blind went all in by posting, since that opponent cannot
        // respond.
        if (seats[button].preflopStack >= bb && getPostAllInNum() != 1) {
            legalActions.add(
                    new LegalRaise(seats[button],
                            Math.min(Math.min(2 * bb, seats[button].preflopStack), seats[nextSeat(button)].preflopStack),
                            Math.min(Math.min(seats[button].preflopStack, 3 * bb), seats[nextSeat(button)].preflopStack)));
        }

        Action response = getResponse(this.seats[button], this.board,
                getLastActions(seats[button]), this.pot, getStackSizes(), getActivePlayersBool(), legalActions);
        Action action = legalize(response, legalActions);

        this.addAction(action);
        this.updateChips();

        //if the action is  a fold, handle win and return
        if (action instanceof Fold) {
            action.getPlayer().folded = true;
            this.handleFold();
            return;
        }

        // Turn passes to the seat after the button, skipping a folded or all-in seat.
        int i = nextSeat(this.button);
        while (true) {
            Player p = this.seats[i];
            // Nothing more can be matched once a blind is all in from posting, or once a call has
            // been made against the only all-in player.
            if (getPostAllInNum() == 1
                    || (getAllInNum() == 1 && action instanceof Call)) {
                break;
            }

            // After a call the next player may check, which is the big blind's option after the
            // button limps.
            legalActions = getLegalActions(p, action instanceof Call, true);

            response = getResponse(p, this.board, getLastActions(p),
                    this.pot, getStackSizes(), getActivePlayersBool(), legalActions);
            action = legalize(response, legalActions);
            i = nextSeat(i);
            this.addAction(action);
            this.updateChips();

            // A check, fold or call closes the round; only a raise passes the turn on.
            if (!(action instanceof BettingAction)) {
                break;
            } else if (action instanceof Call) {
                break;
            }
        }
        if (action instanceof Fold) {
            action.getPlayer().folded = true;
            this.handleFold();
        }
    }

    private void preflopBettingThree() {
        this.foldedNum = getFoldedNum();
        // The opening call is capped by the larger opponent's stack plus street contribution,
        // since no one can be called for more than that.
        List<Action> legalActions = Lists.newArrayList(
                new Call(seats[button],
                        Math.min(Math.min(bb, seats[button].getStack()), this.getLargerOpponentStack(seats[button]))),
                //可能出现一人筹码很少但其余两家都没allin的情况
                new Fold(seats[button]));

        // The three-handed opening raise runs from 2bb up to 3.5bb, truncated to an int, e.g. bb 3
        // allows up to 10.
        if (seats[button].getStack() >= bb) {
            legalActions.add(
                    new LegalRaise(seats[button],
                            Math.min(Math.min(2 * bb, seats[button].getStack()), this.getLargerOpponentStack(seats[button])),
                            Math.min(Math.min(seats[button].getStack(), (int) (3.5 * bb)),
                                    this.getLargerOpponentStack(seats[button]))));
        }

        Action response = getResponse(this.seats[button], this.board,
                getLastActions(seats[button]), this.pot, getStackSizes(), getActivePlayersBool(), legalActions);
        Action action = legalize(response, legalActions);

        this.addAction(action);
        // The button's raise makes both blinds need action again.
        this.setActionNeeded(action, this.button);
        this.updateChips();

        //if the action is a fold, mark the player as folded
        if (action instanceof Fold) {
            action.getPlayer().folded = true;
            this.foldedNum += 1;
        }

        Action lastAction, secondAction;
        int i = nextSeat(this.button);
        loop:
        while (true) {
            Player p = this.seats[i];
            // These are the two actions before the current player acts; the refund checks after
            // the loop use them.
            lastAction = this.actions.get(this.actions.size() - 1);
            secondAction = this.actions.get(this.actions.size() - 2);

            //case 1
            if (this.seats[0].folded && this.seats[1].postAllIn && this.seats[2].preflopStack != 1) {
                // Button folded and the small blind went all in on its post: the big blind gets
                // bb - sb back and the round ends.
                this.addAction(new Refund(this.seats[2], bb - sb));
                this.seats[2].addToStack(bb - sb);
                pot -= bb - sb;
                break loop;
            }

            //case 2 设置边池
            if ((!this.seats[0].folded) && this.seats[1].preflopStack == 1 && this.seats[2].preflopStack == 2) {
                // Example: when the button calls 2, the 5 chips split into a side pot of 3, one
                // chip from each player and the most the small blind can win, and a main pot of 2
                // from the other two.
                this.sidePot = 3;
                this.pot = 2;
                this.seats[1].sidePotOnly = true;
            }
            // With both blinds all in from posting, no one is left to bet against.
            if (getPostAllInNum() == 2) {
                break loop;
            }
            /*if previous actions are a call and a fold, or if there's only one player
            with a
            stack and thus
            infeasible to bet again, the current player just needs to either call or fold*/
            legalActions = getLegalActions(p,
                    (lastAction instanceof Call || lastAction instanceof Fold)
                            && (secondAction instanceof Call || secondAction instanceof Fold) ||
                            (getPostAllInNum() == 1 && seats[1].postAllIn), true);

            response = getResponse(p, this.board, getLastActions(p),
                    this.pot, getStackSizes(), getActivePlayersBool(), legalActions);
            action = legalize(response, legalActions);
            // needAction is updated before the turn advances, so the loop exit test below sees
            // this action.
            this.setActionNeeded(action, i);
            i = nextSeat(i);
            this.addAction(action);
            this.updateChips();
            if (action instanceof Fold) {
                action.getPlayer().folded = true;
                this.foldedNum += 1;
                // A second fold ends the hand with the remaining player taking the pot.
                if (this.foldedNum == 2) {
                    this.handleFold();
                    break loop;
                }
            }

            // The round ends when no seat still needs to act.
            if (!(this.seats[0].needAction || this.seats[1].needAction || this.seats[2].needAction)) {
                break loop;
            }
        }
        /*if an all in player just called a fold (opposing player is the one who
        bet) or called an all in player (opposing player is the one who started all
        in), refund  lower pip*/
        if (action instanceof Fold && lastAction instanceof Call &&
                lastAction.getPlayer().getStack() == 0) {

            // Example: A raises to 10, B calls all in for 6, C folds; A gets 4 back since only 6
            // could be matched.
            int diff = ((BettingAction) secondAction).getAmount() -
                    ((Call) lastAction).getAmount();
            if (diff > 0) {
                this.addAction(new Refund(secondAction.getPlayer(), diff));
                secondAction.getPlayer().addToStack(diff);
                pot -= diff;
            }
        }
        if (action instanceof Call && lastAction instanceof Fold &&
                action.getPlayer().getStack() == 0) {

            // Example: A raises to 10, B folds, C calls all in for 6; A gets 4 back.
            int diff = ((BettingAction) secondAction).getAmount() -
                    ((Call) action).getAmount();
            if (diff > 0) {
                this.addAction(new Refund(secondAction.getPlayer(), diff));
                secondAction.getPlayer().addToStack(diff);
                pot -= diff;
            }
        }
        // With one fold and a player all in from its blind, each opponent's last bet above that
        // post is returned. Example: the big blind posts all in for 1, the button raises to 6 and
        // the small blind folds, so the button gets 5 back.
        for (Player p1 : this.seats) {
            if (p1.postAllIn &&
                    this.foldedNum == 1) {
                for (Player p2 : this.seats) {
                    Action lastActionOfAll =
                            this.getLastPlayerActions(p2).get(this.getLastPlayerActions(p2).size() - 1);
                    if (lastActionOfAll instanceof BettingAction) {
                        // The post is the poster's second-to-last action, the one before its hole
                        // cards are dealt, because it takes no further action.
                        int dif = ((BettingAction) lastActionOfAll).getAmount() -
                                ((Post) this.getLastPlayerActions(p1).get(this.getLastPlayerActions(p1).size() - 2)).getAmount();
                        if (dif > 0) {
                            this.addAction(new Refund(p2, dif));
                            p2.addToStack(dif);
                            pot -= dif;
                        }
                    }
                }
            }
        }
    }

    /**
     * handles the case where someone folded which will result in the other player taking
     * the pot.
     */
    private void handleFold() {
        // The winner is the unfolded seat, found by scanning all seats; it takes the whole main
        // pot and the hand stops there.
        int winnerSeat = 0;
        for (Player p : this.seats) {
            if (!p.folded) {
                winnerSeat = getSeat(p);
            }
        }
        this.addAction(new Win(this.seats[winnerSeat], pot));
        this.seats[winnerSeat].addToStack(pot);
        this.ongoingHand = false;

    }

    /**
     * Moves chips for the action just added, so addAction must come first.
     */
    private void updateChips() {
        Action lastAction = this.actions.get(this.actions.size() - 1);
        Player p = lastAction.getPlayer();
        if (lastAction instanceof Bet) {
            this.collect(p, ((Bet) lastAction).getAmount());
        } else if (lastAction instanceof Check || lastAction instanceof Fold) {
            //no money changes hands for these types of actions
            if (lastAction instanceof Fold) {
                // getLegalActions marks a player offered no raise all in before it answers.
                p.allIn = false;
            }
            return;
        } else if (lastAction instanceof Raise) {
            // Raise and call amounts are street totals, so only the part above the street
            // contribution is collected, e.g. a player with 2 in raising to 6 puts in 4.
            this.collect(p, ((Raise) lastAction).getAmount() - p.getPip());
        } else if (lastAction instanceof Call) {
            this.collect(p, ((BettingAction) lastAction).getAmount() - p.getPip());
        } else {
            //should never happen
            throw new RuntimeException("Unexpected action type in updateChips: " + lastAction);
        }
        //update all in
        if (p.getStack() == 0) {
            // An emptied stack makes the player all in, which nextSeat and resetAction then skip.
            p.allIn = true;
        }
    }


    private void postflopBettingRoundTwo() {
        // Heads-up after the flop, the seat after the button acts first and may check or bet.
        Player p = this.seats[nextSeat(this.button)];

        List<Action> legalActions = getLegalActions(p, true, false);
        Action response = getResponse(p, this.board, getLastActions(p),
                this.pot, getStackSizes(), getActivePlayersBool(), legalActions);
        Action action = legalize(response, legalActions);
        this.addAction(action);
        this.updateChips();

        // Turns alternate from the first actor's next seat.
        int i = nextSeat(this.getSeat(p));

        /*both players would have to check for this round to end unless one of
         * them went all in or folded.*/
        while (true) {
            Player q = this.seats[i];
            // A check is offered only when the previous action was a check; otherwise the player
            // faces fold, call or raise.
            legalActions = getLegalActions(q, action instanceof Check, false);

            response = getResponse(q, this.board, getLastActions(q), this.pot,
                    getStackSizes(), getActivePlayersBool(), legalActions);
            action = legalize(response, legalActions);
            this.addAction(action);
            this.updateChips();
            // The round ends on a check after a check, a fold, or a call; a bet or raise continues
            // it.
            if (!(action instanceof BettingAction)) {
                break;
            } else if (action instanceof Call) {
                break;
            }
            i = nextSeat(i);
        }


        if (action instanceof Fold) {
            action.getPlayer().folded = true;
            this.handleFold();
        }
    }

    private void postflopBettingRoundThree() {
        // Three-handed, the first player after the button who can still act opens with check or
        // bet.
        Player p = this.seats[nextSeat(this.button)];

        List<Action> legalActions = getLegalActions(p, true, false);
        Action response = getResponse(p, this.board, getLastActions(p),
                this.pot, getStackSizes(), getActivePlayersBool(), legalActions);
        Action action = legalize(response, legalActions);
        this.addAction(action);
        // The first actor's seat is nextSeat(button), the same seat as p.
        this.setActionNeeded(action, nextSeat(this.button));
        this.updateChips();

        int i = nextSeat(this.getSeat(p));
        Action lastAction, secondAction;
        /*the round continues until no player still needs to act*/
        loop1:
        while (true) {
            Player q = this.seats[i];
            // The two actions before this turn are kept for the all-in refunds after the loop.
            lastAction = this.actions.get(this.actions.size() - 1);
            secondAction = this.actions.get(this.actions.size() - 2);

            // Only a preceding check allows this player to check; anything else means facing a
            // bet.
            legalActions = getLegalActions(q, lastAction instanceof Check, false);

            response = getResponse(q, this.board, getLastActions(q), this.pot,
                    getStackSizes(), getActivePlayersBool(), legalActions);
            action = legalize(response, legalActions);
            this.addAction(action);
            this.setActionNeeded(action, i);
            this.updateChips();
            // Folding ends this player's part; a second fold gives the hand to the last player.
            if (action instanceof Fold) {
                action.getPlayer().folded = true;
                action.getPlayer().needAction = false;
                this.foldedNum += 1;
                if (this.foldedNum == 2) {
                    this.handleFold();
                    break loop1;
                }
            }
            i = nextSeat(i);
            if (!(this.seats[0].needAction || this.seats[1].needAction || this.seats[2].needAction)) {
                break loop1;
            }
        }
        // Same refund rules as in three-handed preflop: a bettor matched only by an all-in call
        // gets back the difference.
        if (action instanceof Fold && lastAction instanceof Call &&
                lastAction.getPlayer().getStack() == 0) {

            int diff = ((BettingAction) secondAction).getAmount() -
                    ((Call) lastAction).getAmount();
            if (diff > 0) {
                this.addAction(new Refund(secondAction.getPlayer(), diff));
                secondAction.getPlayer().addToStack(diff);
                pot -= diff;
            }
        }
        if (action instanceof Call && lastAction instanceof Fold &&
                action.getPlayer().getStack() == 0) {

            int diff = ((BettingAction) secondAction).getAmount() -
                    ((Call) action).getAmount();
            if (diff > 0) {
                this.addAction(new Refund(secondAction.getPlayer(), diff));
                secondAction.getPlayer().addToStack(diff);
                pot -= diff;
            }
        }
    }


    /*generates necessary list of actions*/
    private List<Action> getLegalActions(Player p, boolean canCheck, boolean preflop) {
        // The player can commit at most its remaining stack plus what it already has in this
        // street.
        int maxCommitted = p.getStack() + p.getPip();
        int maxBet = 0, minCall = 0, minRaise, maxRaise;
        // With check allowed after the flop, the choice is check or a bet between calculateMinBet
        // and calculateMaxBet.
        if (canCheck && !preflop) {
            return Lists.newArrayList(
                    new Check(p),
                    new LegalBet(p, calculateMinBet(p),
                            calculateMaxBet(p)));
        } else if (canCheck && preflop) {
            // The preflop check option, the big blind after limps, pairs check with a raise from
            // 2bb up.
            return Lists.newArrayList(new Check(p), new LegalRaise(p,
                    Math.min(2 * bb, maxCommitted), calculateMaxRaise(p)));
        } else {
            // A fold is skipped once when finding the action to respond to, so the player responds
            // to the last real bet.
            Action last = this.actions.get(this.actions.size() - 1);
            Action secondLast = this.actions.get(this.actions.size() - 2);
            if (last instanceof Fold) {
                last = this.actions.get(this.actions.size() - 2);
            }
            // Nobody has acted voluntarily yet, so the player faces the big blind: call bb, raise
            // 2bb to 3.5bb, or 3bb with only two players.
            if (last instanceof DealHoleCards) {
                minCall = bb;
                minRaise = 2 * bb;
                maxRaise = (int) (3.5 * bb);
                if (getActivePlayers() == 2 || getFoldedNum() == 1) {
                    maxRaise = 3 * bb;
                }
            } else {
                //this is the player we are acting opposite to
                if (secondLast instanceof BettingAction) {
                    // The action before the last is taken as is, without skipping a fold, and
                    // gives the bet level the last action may not have matched.
                    maxBet = ((BettingAction) secondLast).getAmount();//max bet here is 2bb etc.
                }
                // The call matches the larger of the two, e.g. a bet of 10 followed by an all-in
                // call of 6 still requires 10.
                minCall = Math.max(((BettingAction) last).getAmount(), maxBet);
                minRaise = this.calculateMinRaise(p);
                maxRaise = this.calculateMaxRaise(p);
                // A call by a player who started with one chip does not set the level, so the call
                // is bb.
                if (last.getPlayer().preflopStack == 1 && last instanceof Call) {
                    minCall = bb;
                }
            }
            List<Action> legal = Lists.newArrayList(new Fold(p),
                    new Call(p, Math.min(minCall, maxCommitted)));
            // Raising is offered only when both bounds are positive and are not both equal to the
            // amount just put in; a -1 bound means the last bet already covers this player's
            // chips.
            if (minRaise > 0 && maxRaise > 0 && !(minRaise == maxRaise &&
                    minRaise == ((BettingAction) last).getAmount())) {
                legal.add(new LegalRaise(p, Math.min(minRaise, maxCommitted), Math.min(maxRaise, maxCommitted)));
            } else {
                // With no raise possible the player is flagged all in, so nextSeat and resetAction
                // skip it afterwards; updateChips clears the flag again if it folds.
                p.allIn = true;
            }
            return legal;
        }
    }

    /**
     * Collects, in order, everything since p's own last voluntary action, that action included,
     * and skips hole-card deals. Example: after A calls and B raises, A receives its call and B's
     * raise; a player who has not acted gets the whole hand.
     */
    private List<Action> getLastActions(Player p) {
        List<Action> lastActions = Lists.newArrayList();
        for (int i = this.actions.size() - 1; i >= 0; i--) {
            Action action = this.actions.get(i);
            if (!(action instanceof DealHoleCards)) {
                lastActions.add(action);
            }
            // Posts, shows, wins, ties and refunds do not count as the player acting, so the walk
            // continues past them.
            if (action.getPlayer() == p && !(action instanceof DealHoleCards) &&
                    !(action instanceof Post) && !(action instanceof Show) &&
                    !(action instanceof Tie) && !(action instanceof Win) &&
                    !(action instanceof Refund)) {
                break;
            }
        }
        Collections.reverse(lastActions);
        return lastActions;
    }

    /**
     * Every recorded action by p in this hand, in order; the posted all-in refund reads the post
     * from it.
     */
    private List<Action> getLastPlayerActions(Player p) {
        List<Action> lastPlayerActions = Lists.newArrayList();
        for (int i = this.actions.size() - 1; i >= 0; i--) {
            Action action = this.actions.get(i);
            if (action.getPlayer() == p) {
                lastPlayerActions.add(action);
            }
        }
        Collections.reverse(lastPlayerActions);
        return lastPlayerActions;
    }


    /**
     * Keeps the player's answer when it matches any legal option; otherwise replaces it with a
     * check if one is legal, else a fold.
     */
    private Action legalize(Action possibleAction, List<Action> legalActions) {
        Player p = possibleAction.getPlayer();
        for (Action action: legalActions) {
            if (possibleAction.supportsCheckLegal(action)
                    && possibleAction.isLegal(action)) {
                return possibleAction;
            }
        }
        if (parameters.displayIllegalActions) {
            handLogger.logComment("ILLEGAL ACTION: " + possibleAction);
        }

        // The fallbacks are matched by exact class and must pass the option's legality check, and
        // Check is tried first so that a free check is never turned into a fold.
        Action[] illegalDefaults = {new Check(p), new Fold(p)};
        for (int i = 0; i < illegalDefaults.length; i++) {
            Action defaultAction = illegalDefaults[i];
            for (Action action: legalActions) {
                if (defaultAction.getClass().equals(action.getClass())
                        && defaultAction.isLegal(action)) {
                    return defaultAction;
                }
            }
        }
        throw new RuntimeException("Cases in legalize possibleAction "
                + possibleAction + " and legal actions " + legalActions);
    }


    /**
     * The largest stack (including pip) among player p's opponents
     * that have not folded.
     */
    private int getLargerOpponentStack(Player p) {
        // Returns 0 when every opponent has folded, and the bet, call and raise caps then shrink
        // to 0.
        int bestStack = 0;
        for (Player opp : this.seats) {
            if (opp != p && !opp.folded &&
                    opp.getStack() + opp.getPip() > bestStack) {
                bestStack = opp.getStack() + opp.getPip();
            }
        }
        return bestStack;
    }

    /**
     * Calculates the minimum bet given by the player p.
     */
    private int calculateMinBet(Player p) {
        // The smallest bet is bb, or the whole stack when it is shorter.
        return Math.min(p.getStack() + p.getPip(), bb);
    }

    /**
     * Calculates the maximum bet given by the player p.
     **/
    //maxBet is the bet can you totally make,such case as you only have 200 bet but opponent have 1000
    private int calculateMaxBet(Player p) {


        // We can't bet the player's entire bankroll since the opponent is still
        // deciding their action.
        // The maximum amount is the size of the pot.

        int maxBet = Math.min(this.pot + this.sidePot, p.getPip() + p.getStack());
        // Example: pot 30, own stack 100, largest opponent 50 gives a maximum bet of 30.
        int largerOpponentStack = getLargerOpponentStack(p);
        return Math.min(maxBet, largerOpponentStack);
    }

    /**
     * Calculates the maximum raise given by the player p.
     */
    //maxRaise is the raise can you totally make,such case as you only have 200 call but opponent have 1000
    private int calculateMaxRaise(Player p) {
        // The cap counts both pots together, since everything in the middle counts toward the
        // pot-size limit.
        int raise = this.pot + this.sidePot;

        int total = p.getPip() + p.getStack();
        // A trailing fold is skipped once, as in getLegalActions.
        Action lastAction = this.actions.get(this.actions.size() - 1);
        if (lastAction instanceof Fold) {
            lastAction = this.actions.get(this.actions.size() - 2);
        }
        //上一个动作是Fold时取再前一个动作
        // You can raise for a total chunk of the pot.
        if (lastAction instanceof DealHoleCards) {
            // Before any voluntary action the cap is the pot or the player's chips, with no
            // opponent cap.
            return Math.min(raise, total);
        } else if (lastAction instanceof Check || lastAction instanceof Deal) {
            // Facing a check or a fresh street, the cap is the pot, further limited by the
            // player's chips and the largest opponent.
            return Math.min(raise, Math.min(total, this.getLargerOpponentStack(p)));
        } else if (lastAction instanceof Bet) {
            if (((Bet) lastAction).getAmount() >= total) {
                // This means you cannot raise this player, as
                // betting puts you all in dude!
                return -1;
            } else {
                // The pot-size raise is twice the bet plus the pot, which already holds the bet;
                // e.g. a bet of 10 into a pot of 20 allows up to 40.
                int newLast = ((Bet) lastAction).getAmount() * 2;
                return Math.min(newLast + raise, Math.min(total, this.getLargerOpponentStack(p)));
            }
        } else if (lastAction instanceof Raise) {
            int lastAmt = ((BettingAction) lastAction).getAmount();
            if (lastAmt >= total) {
                // This means you cannot raise this player, as
                // betting puts you all in dude!
                return -1;
            } else {
                int newLast = lastAmt * 2;
                // The player's street contribution is subtracted, e.g. a raise to 12 with pot 30
                // and 4 already in allows up to 24 + 30 - 4 = 50.
                int newRaise = newLast + raise - p.getPip();
                return Math.min(newRaise, Math.min(total, this.getLargerOpponentStack(p)));
            }
        } else if (lastAction instanceof Call) {
            // A short call is lifted to the bet it answered, so the cap is based on the full bet
            // level.
            int callAmount = ((Call) lastAction).getAmount();
            int max = 0;
            Action secondLast = this.actions.get(this.actions.size() - 2);
            if (secondLast instanceof BettingAction) {
                max = ((BettingAction) secondLast).getAmount();
            }
            // takes the max possible bet from 200->400 instead of assuming they
            // just called 400
            callAmount = Math.max(callAmount, max);
            int newCall = 2 * callAmount;
            return Math.min(newCall + raise - p.getPip(), Math.min(total, this.getLargerOpponentStack(p)));
        } else {
            throw new RuntimeException("Cases in calculate max raise failed for player " + p + " with action " + lastAction);
        }
    }

    /**
     * Calculates the minimum raise given by the player p.
     */
    private int calculateMinRaise(Player p) {
        // Minimum total to raise to: bb on a fresh street, double a bet, or the last raise plus
        // the size of its increment; -1 means the player cannot raise at all.
        int raiseSize = this.bb;
        int total = p.getPip() + p.getStack();
        int skipped = 0;
        Action lastAction, secondLast, thirdLast;
        // With no actions recorded the minimum is simply bb.
        if (this.actions.size() == 0) {
            return raiseSize;
        }
        lastAction = this.actions.get(this.actions.size() - 1);
        secondLast = this.actions.get(this.actions.size() - 2);
        // A trailing fold is skipped, and skipped makes the raise branch look one action further
        // back.
        if (lastAction instanceof Fold) {
            skipped = 1;
            lastAction = this.actions.get(this.actions.size() - 2);
        }
        // You can raise for anywhere from the bb to the pot size.
        if (lastAction instanceof DealHoleCards) {
            // The first voluntary preflop raise is at least 2bb.
            return Math.min(2 * bb, Math.min(total, this.getLargerOpponentStack(p)));
        } else if (lastAction instanceof Check || lastAction instanceof Deal) {
            return Math.min(bb, Math.min(total, this.getLargerOpponentStack(p)));
        } else if (lastAction instanceof Bet) {
            if (((Bet) lastAction).getAmount() >= total) {
                // This means you cannot raise this player, as
                // betting puts you all in dude!
                return -1;
            } else {
                // Raising a bet means at least doubling it, e.g. bet 10 gives a minimum of 20.
                return Math.min(2 * ((Bet) lastAction).getAmount(), Math.min(total, this.getLargerOpponentStack(p)));
            }
        } else if (lastAction instanceof Raise) {
            //secondLast、thirdLast 为raise之前的两个动作（跳过Fold）
            secondLast = this.actions.get(this.actions.size() - 2);
            // These are the two actions before the raise, moved back one step when a fold was
            // skipped.
            thirdLast = this.actions.get(this.actions.size() - 3);
            if (skipped == 1) {
                secondLast = this.actions.get(this.actions.size() - 3);
                thirdLast = this.actions.get(this.actions.size() - 4);
            }
            int lastAmt = ((BettingAction) lastAction).getAmount();
            if (lastAmt >= total) {
                // This means you cannot raise this player, as
                // betting puts you all in dude!
                return -1;
            } else if (secondLast instanceof DealHoleCards) {
                // A raise straight over the big blind repeats its increment, e.g. bb 2 and a raise
                // to 6 give a minimum of 6 + 4 = 10.
                return Math.min(lastAmt + (lastAmt - bb), Math.min(total, this.getLargerOpponentStack(p)));
            } else if (secondLast instanceof Call || secondLast instanceof Raise ||
                    secondLast instanceof Bet) {
                // The raise's increment over the previous level is added again, e.g. a call of 4
                // then a raise to 10 gives 16.
                return Math.min(lastAmt + (lastAmt - ((BettingAction) secondLast).getAmount()), Math.min(total, this.getLargerOpponentStack(p)));
            } else if (secondLast instanceof Fold) {
                if (thirdLast instanceof DealHoleCards) {
                    // A fold between the raise and the earlier bet is stepped over, and the level
                    // comes from the action before it.
                    return Math.min(lastAmt + (lastAmt - bb), Math.min(total, this.getLargerOpponentStack(p)));
                } else {
                    return Math.min(lastAmt + (lastAmt - ((BettingAction) thirdLast).getAmount()), Math.min(total, this.getLargerOpponentStack(p)));
                }
            }
        } else if (lastAction instanceof Call) {
            // When the last action is a call, the minimum is based on the bet or raise that call
            // answered.
            int callAmount = ((Call) lastAction).getAmount();
            thirdLast = this.actions.get(this.actions.size() - 3);
            int max = 0;
            if (secondLast instanceof BettingAction) {
                max = ((BettingAction) secondLast).getAmount();
                //so in the case there was a 200 bet and 400 call then the
                // maximum bet could have been 800.
            }
            // A short all-in call leaves the earlier amount as the real level.
            int actualMin = Math.max(max, callAmount);
            if (thirdLast instanceof DealHoleCards && actualMin > callAmount) {
                // Example with bb 2: a raise to 8 followed by an all-in call of 5 gives 2 × 8 - 2
                // = 14.
                return Math.min(2 * max - bb, Math.min(total, this.getLargerOpponentStack(p)));
            } else if (secondLast instanceof DealHoleCards) {
                // A call straight after the deal is a limp, so the minimum is 2bb.
                return Math.min(2 * bb, Math.min(total, this.getLargerOpponentStack(p)));
            } else if (secondLast instanceof Bet) {
                // A called bet must be at least doubled.
                return Math.min(2 * ((BettingAction) secondLast).getAmount(), Math.min(total, this.getLargerOpponentStack(p)));
            } else if (secondLast instanceof Raise) {
                int lastRaise = ((BettingAction) secondLast).getAmount();
                if (thirdLast instanceof DealHoleCards) {
                    // A called raise repeats its increment, with bb as the earlier level when the
                    // raise opened the betting, e.g. a raise to 8 gives 14 with bb 2.
                    return Math.min(2 * lastRaise - bb, Math.min(total, this.getLargerOpponentStack(p)));
                } else {
                    return Math.min(2 * lastRaise - ((BettingAction) thirdLast).getAmount(), Math.min(total, this.getLargerOpponentStack(p)));
                }
            }


        }
        throw new RuntimeException("Cases in calculate min raise failed for player " + p + " with action " + lastAction);
    }

    private int calculateRefund() {
        Action lastAction = this.actions.get(this.actions.size() - 1);
        assert (lastAction instanceof Fold);
        lastAction = this.actions.get(this.actions.size() - 2);
        if (!(lastAction instanceof BettingAction)) {
            return 0;
        } else if (lastAction instanceof Bet) {
            return ((Bet) lastAction).getAmount();
        } else {
            // Lastaction is a raise.
            assert (lastAction instanceof Raise);
            Action secondLast = this.actions.get(this.actions.size() - 3);
            if (secondLast instanceof BettingAction) {
                return ((Raise) lastAction).getAmount() -
                        ((BettingAction) secondLast).getAmount();
            } else {
                assert (secondLast instanceof DealHoleCards);
                return ((Raise) lastAction).getAmount() - this.bb;
            }
        }
    }

    /**
     * Moves one seat on and skips at most one folded or all-in seat; e.g. from seat 2 it tries
     * seat 0, then seat 1.
     */
    private int nextSeat(int seat) {
        int ret = (seat + 1) % 3;
        if (this.seats[ret].folded || this.seats[ret].allIn) {
            ret = (ret + 1) % 3;
        }
        return ret;
    }

    /**
     * Matches by identity; any player not in seats 0 or 1 is reported as seat 2.
     */
    private int getSeat(Player p) {
        if (this.seats[0] == p) {
            return 0;
        } else if (this.seats[1] == p) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Gets a list of folded players
     */
    private Player[] getFolded() {
        // Folded players in seat order; showdown uses the count to award the pot without
        // evaluating hands.
        ArrayList<Player> temp = new ArrayList<Player>();
        for (Player p : this.seats) {
            if (p.folded) {
                temp.add(p);
            }
        }
        Player[] folded = new Player[temp.size()];
        for (int i = 0; i < temp.size(); i++) {
            folded[i] = temp.get(i);
        }
        return folded;
    }

    /**
     * Gets the number of folded players
     */
    private int getFoldedNum() {
        // Counts folded seats, bust players included.
        ArrayList<Player> temp = new ArrayList<Player>();
        for (Player p : this.seats) {
            if (p.folded) {
                temp.add(p);
            }
        }
        return temp.size();
    }

    /**
     * Gets the number of all in players
     */
    private int getAllInNum() {
        // Counts players flagged all in, including those flagged by getLegalActions when no raise
        // was offered.
        ArrayList<Player> temp = new ArrayList<Player>();
        for (Player p : this.seats) {
            if (p.allIn) {
                temp.add(p);
            }
        }
        return temp.size();
    }

    /**
     * Gets the number of players that went all in by posting a blind
     */
    private int getPostAllInNum() {
        // Counts players who went all in by posting a blind, as marked in collectBlinds.
        ArrayList<Player> temp = new ArrayList<Player>();
        for (Player p : this.seats) {
            if (p.postAllIn) {
                temp.add(p);
            }
        }
        return temp.size();
    }

    /**
     * First player in seat order who posted all in, or null if none did.
     */
    private Player getPostAllInPlayer() {
        for (Player p : this.seats) {
            if (p.postAllIn) {
                return p;
            }
        }
        return null;
    }


    /**
     * First all-in player in seat order, or null if none; checkSidePot calls it only when exactly
     * one exists.
     */
    private Player getAllInPlayer() {
        for (Player p : this.seats) {
            if (p.allIn) {
                return p;
            }
        }
        return null;
    }

    /**
     * Returns a new list holding this hand's actions, so changes to the returned list do not
     * affect the table's history.
     */
    public List<Action> viewActions() {
        return Lists.newArrayList(this.actions);
    }

}
