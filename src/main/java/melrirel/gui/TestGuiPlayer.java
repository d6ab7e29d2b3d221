/*
 * Starts a 200-hand, three-seat match. The first seat is played through the window and the other
 * two act randomly, with hands written to a file log and shown on a table window.
 */
package melrirel.gui;

import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.util.List;

import melrirel.engine.Card;
import melrirel.engine.Deck;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.Player;
import melrirel.engine.player.RandomPlayer;

public class TestGuiPlayer {

	public static void main(String[] args) throws FileNotFoundException {
		
		
		Parameters parameters = new Parameters();
		parameters.connectionTimeout = 30;
		parameters.numHands = 200;
		parameters.timingRestriction = 10.0;

		List<Card[]> decks = Lists.newArrayList();
		// One deck is drawn per hand in advance, each giving Table.CARDS_PER_HAND cards, so the
		// list holds numHands card arrays.
		for (int i = 0; i < parameters.numHands; ++i) {
			Deck deck = new Deck();
			decks.add(deck.drawCards(Table.CARDS_PER_HAND));
		}
		
		String heroName = "HERO";
		Player one = new GuiPlayer(heroName, parameters);
		Player two = new RandomPlayer("VILLAIN", parameters);
		Player three =  new RandomPlayer("VILLAIN2", parameters);
		// The same hero name goes to both the GuiPlayer and the TableGUI.
		Table table = new Table(decks, one, two, three, parameters, new FileHandLogger("handlogs.txt"), new TableGUI(parameters.bb,heroName));
		table.play(true);
	}
}
