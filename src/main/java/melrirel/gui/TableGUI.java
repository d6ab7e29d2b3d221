/*
 * Feeds a running table's events to a LiveReplayerController for display. Each new hand is
 * forwarded with the dealer's and big blind's names, the stored big blind and the dealer's
 * starting stack. Every later action is passed on unchanged, in the order received. The main
 * method replays two scripted heads-up hands through the same calls as a manual check.
 */
package melrirel.gui;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Win;
import melrirel.engine.player.Player;
import melrirel.engine.player.TestPlayer;
import melrirel.gui.controller.LiveReplayerController;

public class TableGUI extends GUI {

	private int bb;
	/**
	 * In both constructors, a failure to create this exits the process with status 0.
	 */
	private LiveReplayerController controller;
	
	public TableGUI(int bb){
		this.bb = bb;
		try {
			controller = new LiveReplayerController(null);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	/**
	 * Same as the one-argument form, but hands a player name to the controller instead of null.
	 */
	public TableGUI(int bb, String myName){
		this.bb = bb;
		try {
			controller = new LiveReplayerController(myName);
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
	
	@Override
	public void handleEndOfMatch() {
		controller.handleEndOfMatch();
	}

	@Override
	public void handleAction(Action action) {
		controller.loadNewAction(action);
	}

	@Override
	public void handleNewHand(int handId, Player dealer, int dealerStartStack,
			Player bigBlind, int bbStartStack) {
		// Only the dealer's starting stack is forwarded; bbStartStack is not used here.
		controller.loadNewHand(handId, dealer.getPlayerName(), bigBlind.getPlayerName(), bb, dealerStartStack);
	}
	
	
	public static void main(String[] args){
		
		System.out.println("TEMP TEST");
		
		TableGUI t = new TableGUI(2);

		Player one = new TestPlayer("one", new Parameters());
		Player two = new TestPlayer("two", new Parameters());
		
		// Player two is the dealer and posts 1, and player one is the big blind and posts 2,
		// matching the bb of 2 given above.
		t.handleNewHand(1, two, 200, one, 200);
		
		t.handleAction(new Post(two, 1));
		t.handleAction(new Post(one, 2));
		
		t.handleAction(new DealHoleCards(two, new HoleCards("Ah", "4h")));
		t.handleAction(new DealHoleCards(one, new HoleCards("Qd", "6c")));
		
		// Amounts read as each player's total for the round. Both ending at 77 preflop makes the
		// flop pot 77 × 2 = 154.
		t.handleAction(new Call(two, 2));
		t.handleAction(new Raise(one, 77));
		t.handleAction(new Call(two, 77));
		
		List<Card> cards = Lists.newArrayList();
		cards.add(new Card("Ac"));
		cards.add(new Card("Js"));
		cards.add(new Card("Qh"));
		t.handleAction(new Deal(Deal.Round.FLOP, cards, 154));
		
		t.handleAction(new Check(one));
		t.handleAction(new Bet(two, 35));
		t.handleAction(new Call(one, 35));
		
		cards.add(new Card("7s"));
		// Flop bets of 35 each give 154 + 70 = 224. On the turn both end at 88, so the river pot
		// is 224 + 176 = 400, which is the amount two wins.
		t.handleAction(new Deal(Deal.Round.TURN, cards, 224));
		t.handleAction(new Bet(one, 42));
		t.handleAction(new Raise(two, 85));
		t.handleAction(new Raise(one, 88));
		t.handleAction(new Call(two, 88));
		
		cards.add(new Card("Td"));
		t.handleAction(new Deal(Deal.Round.RIVER, cards, 400));
		
		t.handleAction(new Show(two, new HoleCards("Ah", "4h")));
		t.handleAction(new Show(one, new HoleCards("Qd", "6c")));
		t.handleAction(new Win(two, 400));
		
		
		
		
		t.handleNewHand(2, one, 200, two, 200);
		
		t.handleAction(new Post(one, 1));
		t.handleAction(new Post(two, 2));
		
		t.handleAction(new DealHoleCards(one, new HoleCards("Ah", "4h")));
		t.handleAction(new DealHoleCards(two, new HoleCards("Qd", "6c")));
		
		t.handleAction(new Call(one, 2));
		t.handleAction(new Check(two));
		
		// A new list is needed because the previous one had grown to five cards.
		cards =  Lists.newArrayList();
		cards.add(new Card("3c"));
		cards.add(new Card("3s"));
		cards.add(new Card("3h"));
		t.handleAction(new Deal(Deal.Round.FLOP, cards, 4));
		
		t.handleAction(new Check(two));
		t.handleAction(new Bet(one, 72));
		t.handleAction(new Fold(two));
		// The uncalled 72 goes back to one, who then wins the 4 already in the pot from the
		// blinds.
		t.handleAction(new Refund(one, 72));
		t.handleAction(new Win(one, 4));
		
	}

}
