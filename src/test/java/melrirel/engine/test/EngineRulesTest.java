package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.HandEvaluator;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Win;

/**
 * The rules a match rests on beyond the preflop endings: hand ranking, a side pot at showdown and
 * the bankroll scoring of a finished match.
 */
public class EngineRulesTest extends BasicTest {

	/** One gets Kc As, two Ad Ks, three Ac Kd; the board is Qh Qd Qc Qs Jh. */
	private static final Card[] queens = Card.fromStrings("Kc", "Ad", "Ac", "As", "Ks", "Kd", "Qh", "Qd", "Qc", "Qs", "Jh");
	private static final Parameters oneHand = new Parameters();
	static {
		oneHand.numHands = 1;
	}

	private static int value(String cards) {
		return HandEvaluator.value(Card.fromStrings(cards.split(" ")));
	}

	@Test
	public void handRanking() {
		// Weakest first: each hand beats the one before it.
		String[] hands = {
				"2c 3d 4h 5s 7c 8d 9h", // nine high
				"2c 3d 4h 5s 7c 8d Th", // ten high
				"2c 2d 4h 5s 7c 8d 9h", // pair of twos, 9-8-7 kickers
				"2c 2d 4h 5s 7c 8d Th", // pair of twos, better kicker
				"2c 2d 4h 4s 7c 8d 9h", // two pair
				"2c 2d 2h 5s 7c 8d 9h", // trips
				"Ac 2d 3h 4s 5c 9d Jh", // five-high straight
				"2c 3d 4h 5s 6c 9d Jh", // six-high straight
				"Tc Jd Qh Ks Ac 2d 3h", // ace-high straight
				"2c 4c 6c 8c Tc Jd Qh", // flush
				"2c 2d 2h 5s 5c 8d 9h", // full house
				"2c 2d 2h 2s 5c 8d 9h", // quads
				"Ac 2c 3c 4c 5c 9d Jh", // five-high straight flush
				"Tc Jc Qc Kc Ac 2d 3h"}; // royal flush
		for (int i = 1; i < hands.length; i++) {
			Assert.assertTrue(hands[i], value(hands[i]) > value(hands[i - 1]));
		}
		// Only the best five count: the sixth and seventh cards do not break a tie.
		Assert.assertEquals(value("Ac Ad Kh Qs Jc 3d 2h"), value("Ah As Kc Qd Jh 4c 2d"));
	}

	@Test
	public void sidePotAtShowdown() {
		// Three, short, holds aces and goes all in; one holds kings, two queens.
		Card[] deck = Card.fromStrings("Kc", "Qd", "Ac", "Kd", "Qh", "Ad", "2s", "7h", "9c", "3d", "4s");
		one.setStack(200);
		two.setStack(200);
		three.setStack(6);
		clientOne.addActionResponses(new Call(one, BB), new Call(one, 3 * BB), new Call(one, 10));
		clientTwo.addActionResponses(new Call(two, BB), new Call(two, 3 * BB), new Bet(two, 10));
		clientThree.addActionResponses(new Raise(three, 3 * BB));
		Table table = new Table(cardsToDeckList(deck), one, two, three, oneHand, handLogger);
		table.play();
		List<Action> actions = table.viewActions();
		// Three wins what each of the three put in up to its stack; the rest goes to one.
		Assert.assertEquals(Lists.newArrayList(new Win(three, 18), new Win(one, 20)),
				actions.subList(actions.size() - 2, actions.size()));
		Assert.assertEquals(Lists.newArrayList(204, 184, 18),
				Lists.newArrayList(one.getStack(), two.getStack(), three.getStack()));
	}

	@Test
	public void foldWithoutARaiseOfferLeavesTwoBetting() {
		// Two cannot cover one's raise, so it is offered no raise, and folds: one and three still
		// bet on the flop.
		two.setStack(4);
		clientOne.addActionResponses(new Raise(one, 2 * BB), new Fold(one));
		clientTwo.addActionResponses(new Fold(two));
		clientThree.addActionResponses(new Call(three, 2 * BB), new Bet(three, BB));
		Table table = new Table(cardsToDeckList(queens), one, two, three, oneHand, handLogger);
		table.play();
		List<Action> actions = table.viewActions();
		Assert.assertEquals(Lists.newArrayList(new Bet(three, BB), new Fold(one), new Win(three, 5 * BB + BB / 2)),
				actions.subList(actions.size() - 3, actions.size()));
	}

	@Test
	public void bankrollScoring() {
		// Nobody busts: the largest stack gets +100, the middle -20 and the smallest -80.
		clientOne.addActionResponses(new Fold(one));
		clientTwo.addActionResponses(new Fold(two));
		new Table(cardsToDeckList(queens), one, two, three, oneHand, handLogger).play();
		Assert.assertEquals(Lists.newArrayList(-20, -80, 100),
				Lists.newArrayList(one.getBankroll(), two.getBankroll(), three.getBankroll()));
	}

	@Test
	public void bankrollScoringWithABust() {
		// One is busted: -80, and the two left are ranked by stack.
		one.setStack(0);
		two.setStack(1);
		three.setStack(10);
		new Table(cardsToDeckList(queens), one, two, three, oneHand, handLogger).play();
		Assert.assertEquals(Lists.newArrayList(-80, -20, 100),
				Lists.newArrayList(one.getBankroll(), two.getBankroll(), three.getBankroll()));
	}
}
