package melrirel.engine.test;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Before;

import melrirel.engine.Card;
import melrirel.engine.Parameters;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.logging.HandLogger;
import melrirel.engine.player.TestPlayer;

/**
 * Fresh test players and a hand logger for each test; each player's queued responses are added
 * through its client.
 */
public abstract class BasicTest {
	protected static final int BB = new Parameters().bb;

	protected TestPlayer one, two, three;
	protected TestPlayer clientOne, clientTwo, clientThree;
	protected HandLogger handLogger;

	@Before
	public void setUpPlayers() throws IOException {
		Parameters parameters = new Parameters();
		one = clientOne = new TestPlayer("one", parameters);
		two = clientTwo = new TestPlayer("two", parameters);
		three = clientThree = new TestPlayer("three", parameters);
		File log = File.createTempFile("handlog", ".txt");
		log.deleteOnExit();
		handLogger = new FileHandLogger(log.getPath());
	}

	/**
	 * One deck for each hand, all in the given order.
	 */
	protected static List<Card[]> cardsToDeckList(Card[] cards) {
		List<Card[]> decks = Lists.newArrayList();
		decks.add(cards);
		return decks;
	}

	protected static List<Card> getCards(String... cards) {
		return Lists.newArrayList(Card.fromStrings(cards));
	}
}
