/*
 * Plays single scripted poker hands at a three-seat table and checks the action log each hand
 * produces. Most hands end before the board is dealt, and the all-in hands run out to a tied
 * showdown. Each test sets the three stacks, queues responses on the per-seat clients, builds a
 * Table from a fixed deck and the shared parameters, calls play, and compares viewActions with the
 * expected list. In the expected logs, two and three post the blinds (one posts instead when two
 * has no chips), hole cards go out in seat order, and one acts first. Scripted actions the table
 * rejects appear as folds.
 */
package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Refund;
import melrirel.engine.actions.Show;
import melrirel.engine.actions.Tie;
import melrirel.engine.actions.Win;

/**
 * The seats one, two and three, their clients, BB, handLogger and cardsToDeckList are inherited
 * from BasicTest, and each test sets stacks and queued responses before it builds its Table.
 */
public class FinishByPreflop extends BasicTest{

	/**
	 * Cards go out one per seat in turn, so the seats hold Kc As, Ad Ks and Ac Kd. The rest form
	 * the board Qh Qd Qc, then Qs, then Jh, which gives every hand four queens with an ace kicker,
	 * so any showdown is a tie.
	 */
	private final static Card[] cardSet1 = Card.fromStrings("Kc", "Ad", "Ac", "As", "Ks", "Kd", "Qh", "Qd", "Qc", "Qs", "Jh");
	/**
	 * Shared by every test and set once in the static block before any table is built, and each
	 * expected log covers a single hand.
	 */
	private static final Parameters parameters = new Parameters();
	static {
		parameters.numHands = 1;
	}
	/**
	 * One folds, then small blind two folds, so three wins both blinds, BB + BB/2, without acting.
	 */
	@Test
	public void smallBlindFold(){
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Fold(one));
		clientTwo.addActionResponses(new Fold(two));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one),
				new Fold(two),
				new Win(three, BB + BB/2));
		// The deck is rebuilt from cardSet1 in every test, so the same cards land on the same
		// seats each time.
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * Raise amounts are the total bet. One's raise to 2*BB plus both folded blinds gives 2*BB +
	 * BB/2 + BB = 3*BB + BB/2.
	 */
	@Test
	public void bigBlindFold(){
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one,2*BB));
		clientTwo.addActionResponses(new Fold(two));
		clientThree.addActionResponses(new Fold(three));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2*BB),
				new Fold(two),
				new Fold(three),
				new Win(one, 3*BB + BB/2));
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * Two re-raises to 3*BB, one BB over one's raise. When three and then one fold, two wins 3*BB
	 * + 2*BB + BB = 6*BB.
	 */
	@Test
	public void bigBlindReRaise(){
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one,2*BB));
		clientTwo.addActionResponses(new Raise(two, 3*BB));
		clientThree.addActionResponses(new Fold(three));
		// The Fold queued second for one answers one's second turn, after three has folded.
		clientOne.addActionResponses(new Fold(one));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2*BB),
				new Raise(two, 3*BB),
				new Fold(three),
				new Fold(one),
				new Win(two, 6*BB)
		);
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * Two's raise to 5*BB comes from its short stack of 10, and the pot it wins is 5*BB + 2*BB +
	 * BB = 8*BB.
	 */
	@Test
	public void allInFold(){
		one.setStack(200);
		two.setStack(10);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one,2*BB));
		clientTwo.addActionResponses(new Raise(two, 5*BB));
		clientThree.addActionResponses(new Fold(three));
		clientOne.addActionResponses(new Fold(one));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2*BB),
				new Raise(two, 5*BB),
				new Fold(three),
				new Fold(one),
				new Win(two, 8*BB)
		);
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * Two asks for 6*BB, one BB more than the 5*BB allInFold accepts from the same stack of 10.
	 * The log shows Fold(two) in its place, and one wins its 2*BB plus both blinds.
	 */
	@Test
	public void IllegalAllIn(){
		one.setStack(200);
		two.setStack(10);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one,2*BB));
		clientTwo.addActionResponses(new Raise(two, 6*BB));
		clientThree.addActionResponses(new Fold(three));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2*BB),
				new Fold(two),
				new Fold(three),
				new Win(one, 3*BB + BB/2));
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}


	/**
	 * Neither scripted raise appears in the expected log: one's 2*BB-1 and two's 3*BB+1 are both
	 * logged as folds, so three takes the blinds as in smallBlindFold.
	 */
	@Test
	public void illegalSmallBlindRaise(){
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one, 2*BB-1));
		clientTwo.addActionResponses(new Raise(two, 3*BB+1));

		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one),
				new Fold(two),
				new Win(three, BB + BB/2));
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * One faces a bet of BB, and the call of BB+1 is logged as Fold(one).
	 */
	@Test
	public void illegalCall(){
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Call(one, BB+1));
		clientTwo.addActionResponses(new Fold(two));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one),
				new Fold(two),
				new Win(three, BB + BB/2));
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * Three re-raises to 5*BB, two steps up to 17*BB after one folds, and three then folds.
	 */
	@Test
	public void reRaise(){
		one.setStack(200);
		two.setStack(200);
		three.setStack(200);

		clientOne.addActionResponses(new Raise(one,2*BB));
		clientTwo.addActionResponses(new Raise(two, 3*BB));
		clientThree.addActionResponses(new Raise(three, 5*BB));
		clientOne.addActionResponses(new Fold(one));
		// Final pot is two's 17*BB, three's 5*BB and one's 2*BB, which makes the 24*BB in the Win.
		clientTwo.addActionResponses(new Raise(two, 17*BB));
		clientThree.addActionResponses(new Fold(three));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2*BB),
				new Raise(two, 3*BB),
				new Raise(three,5*BB),
				new Fold(one),
				new Raise(two, 17*BB),
				new Fold(three),
				new Win(two, 24*BB)
		);
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * No responses are queued. One has no chips yet is still dealt cards, and it never shows.
	 */
	@Test
	public void AllIn(){
		one.setStack(0);
		two.setStack(1);
		three.setStack(10);
		// Three's BB is more than two's BB/2 can match, so the unmatched BB/2 is refunded. The
		// board is then dealt with no betting, and the tie gives two and three BB/2 each.
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Refund(three, BB/2),
				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 3*BB ),
				new Deal(Deal.Round.TURN, getCards("Qs"), 3*BB ),
				new Deal(Deal.Round.RIVER, getCards("Jh"), 3*BB ),
				new Show(two, new HoleCards("Ad", "Ks")),
				new Show(three, new HoleCards("Ac", "Kd")),
				new Tie(two, BB/2),
				new Tie(three, BB/2)
				);
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * Two completes its small blind with Call(two, BB), and no betting follows. The tied showdown
	 * then returns BB each to two and three.
	 */
	@Test
	public void AllIn2(){
		one.setStack(0);
		two.setStack(10);
		three.setStack(2);
		clientTwo.addActionResponses(new Call(two,BB));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Call(two, BB),
				new Deal(Deal.Round.FLOP, getCards("Qh", "Qd", "Qc"), 3*BB ),
				new Deal(Deal.Round.TURN, getCards("Qs"), 3*BB ),
				new Deal(Deal.Round.RIVER, getCards("Jh"), 3*BB ),
				new Show(two, new HoleCards("Ad", "Ks")),
				new Show(three, new HoleCards("Ac", "Kd")),
				new Tie(two, BB),
				new Tie(three, BB)
		);
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}

	/**
	 * Both short stacks hold 6 while three holds 589. One folds first, leaving two to move all in.
	 */
	@Test
	public void AllIn3(){
		one.setStack(6);
		two.setStack(6);
		three.setStack(589);
		clientOne.addActionResponses(new Fold(one));
		// 3*BB here is an all-in for two's stack of 6. Two wins its raise plus three's BB, which
		// makes 4*BB.
		clientTwo.addActionResponses(new Raise(two, 3*BB));
		// Three's fold ends the hand before any board is dealt, unlike AllIn and AllIn2.
		clientThree.addActionResponses(new Fold(three));
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(two, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Fold(one),
				new Raise(two, 3*BB),
				new Fold(three),
				new Win(two, 4*BB)
		);
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}


	/**
	 * Two's empty stack moves the small blind to one, so the log opens with Post(one, BB/2), yet
	 * two is still dealt hole cards in seat order.
	 */
	@Test
	public void AllIn4(){
		one.setStack(10);
		two.setStack(0);
		three.setStack(596);
		clientOne.addActionResponses(new Raise(one, 2*BB));
		// Three raises to 3*BB, one BB over one's 2*BB, and one's queued Fold then ends the hand.
		clientThree.addActionResponses(new Raise(three, 3*BB));
		clientOne.addActionResponses(new Fold(one));
		// Pot is one's 2*BB and three's 3*BB, which makes 5*BB.
		ArrayList<Action> expectedOutput = Lists.newArrayList(
				new Post(one, BB/2),
				new Post(three, BB),
				new DealHoleCards(one, new HoleCards("Kc", "As")),
				new DealHoleCards(two, new HoleCards("Ad", "Ks")),
				new DealHoleCards(three, new HoleCards("Ac", "Kd")),
				new Raise(one, 2*BB),
				new Raise(three, 3*BB),
				new Fold(one),
				new Win(three, 5*BB)
		);
		List deckList = cardsToDeckList(cardSet1);
		Table table = new Table(deckList, one, two, three, parameters, handLogger);
		table.play();
		Assert.assertEquals(table.viewActions(), expectedOutput);
	}
}
