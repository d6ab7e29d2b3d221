package melrirel.gui.controller;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.BettingAction;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;
import melrirel.gui.view.LiveReplayerView;

/**
 * Follows a match action by action for its window: the hand, dealer and big blind, each player's
 * stack and visible hole cards, the board and the pot. A named player sees only its own hole cards
 * until others show them; with no name every hand is open.
 */
public class LiveReplayerController {

	private final String myName;
	private final LiveReplayerView view;

	private int handId, bb, pot;
	private String dealerName, bigBlindName;
	private boolean matchOver;
	private final Map<String, Integer> stacks = Maps.newLinkedHashMap();
	/**
	 * What each player has put in on the current street; bets, calls and raises are street totals.
	 */
	private final Map<String, Integer> pips = Maps.newHashMap();
	private final Map<String, HoleCards> holeCards = Maps.newHashMap();
	private final List<Card> board = Lists.newArrayList();
	private final List<Action> handActions = Lists.newArrayList();

	public LiveReplayerController(String myName) throws IOException {
		this.myName = myName;
		this.view = new LiveReplayerView();
		show();
	}

	/**
	 * Starts a hand. A player first seen is taken to start with the dealer's stack.
	 */
	public void loadNewHand(int handId, String dealerName, String bigBlindName, int bb, int dealerStartStack) {
		this.handId = handId;
		this.dealerName = dealerName;
		this.bigBlindName = bigBlindName;
		this.bb = bb;
		this.pot = 0;
		stacks.put(dealerName, dealerStartStack);
		stacks.putIfAbsent(bigBlindName, dealerStartStack);
		pips.clear();
		holeCards.clear();
		board.clear();
		handActions.clear();
		show();
	}

	public void loadNewAction(Action action) {
		String name = action.getPlayer() == null ? null : action.getPlayer().getPlayerName();
		if (name != null) {
			stacks.putIfAbsent(name, stacks.getOrDefault(dealerName, 0));
		}
		if (action instanceof Post || action instanceof BettingAction) {
			int added = action.getAmount() - pips.getOrDefault(name, 0);
			pips.put(name, action.getAmount());
			stacks.put(name, stacks.get(name) - added);
			pot += added;
		} else if (action instanceof Refund || action instanceof Win || action instanceof Tie) {
			stacks.put(name, stacks.get(name) + action.getAmount());
			pot -= action.getAmount();
		} else if (action instanceof Deal) {
			board.addAll(((Deal) action).getCards());
			pips.clear();
		} else if (action instanceof DealHoleCards && (myName == null || myName.equals(name))) {
			holeCards.put(name, ((DealHoleCards) action).getHoleCards());
		} else if (action instanceof Show) {
			holeCards.put(name, ((Show) action).getHoleCards());
		}
		handActions.add(action);
		show();
	}

	public void handleEndOfMatch() {
		matchOver = true;
		show();
	}

	/**
	 * The table as the window shows it.
	 */
	public String getTableText() {
		StringBuilder text = new StringBuilder();
		text.append("Hand ").append(handId).append("   dealer ").append(dealerName)
				.append("   big blind ").append(bigBlindName).append(" (").append(bb).append(")\n");
		text.append("Board ").append(board).append("   pot ").append(pot).append('\n');
		for (Map.Entry<String, Integer> player : stacks.entrySet()) {
			HoleCards cards = holeCards.get(player.getKey());
			text.append(player.getKey()).append(": ").append(player.getValue())
					.append(cards == null ? "" : "  " + cards).append('\n');
		}
		if (matchOver) {
			text.append("The match is over.\n");
		}
		return text.toString();
	}

	private void show() {
		view.showTable(getTableText());
		StringBuilder lines = new StringBuilder();
		for (Action action : handActions) {
			// Other players' hole cards stay hidden until they are shown.
			boolean hidden = action instanceof DealHoleCards && !holeCards.containsKey(action.getPlayer().getPlayerName());
			lines.append(hidden ? action.getPlayer().getPlayerName() + " is dealt two cards" : action).append('\n');
		}
		view.showActions(lines.toString());
	}
}
