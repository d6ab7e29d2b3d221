/*
 * Drives real Swing windows from test code. A recursive walk of the component tree finds enabled
 * buttons by label or gathers text-area text. To press a button, the test starts the GuiPlayer's
 * blocking getResponse on another thread, polls every open window until the button appears, clicks
 * it on the event thread, then takes the returned action. The second test plays one all-fold hand
 * through a TableGUI and reads the "Live replayer" frame.
 */
package melrirel.gui;

import com.google.common.collect.Lists;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.Deck;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.Table;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Raise;
import melrirel.engine.logging.FileHandLogger;
import melrirel.engine.player.TestPlayer;

/**
 * The windows need a display (Xvfb in CI).
 */
public class GuiTest {

	/**
	 * Every component inside the container, at any depth.
	 */
	private static List<Component> components(Container container) {
		// Depth first, each component is added before its children; Swing components are
		// themselves Containers, so the walk reaches every nested one.
		List<Component> all = Lists.newArrayList();
		for (Component component : container.getComponents()) {
			all.add(component);
			if (component instanceof Container) {
				all.addAll(components((Container) component));
			}
		}
		return all;
	}

	private static JButton findButton(Container container, String text) {
		for (Component component : components(container)) {
			// Disabled buttons are skipped, so a same-labelled button that cannot be pressed yet
			// is not returned.
			if (component instanceof JButton && ((JButton) component).getText().equals(text) && component.isEnabled()) {
				return (JButton) component;
			}
		}
		return null;
	}

	/**
	 * Asks the human for an action and presses the named button in its window.
	 */
	private static Action press(GuiPlayer hero, String buttonText) throws Exception {
		// Fold, a call of 4, and raises from 8 up to 20 are offered on every press.
		List<Action> legal = Lists.newArrayList(new Fold(hero), new Call(hero, 4), new LegalRaise(hero, 8, 20));
		// getResponse blocks until a button is pressed, so it runs off this thread while this
		// thread finds and clicks the button.
		CompletableFuture<Action> answer = CompletableFuture.supplyAsync(
				() -> hero.getResponse(null, null, 0, null, null, legal));
		JButton button = null;
		// Up to 100 polls 50 ms apart, about five seconds; if no button shows up, pressed is null
		// and the click throws, failing the test.
		for (int tries = 0; button == null && tries < 100; tries++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				// Once found, the first match is kept and later windows are not searched.
				button = button != null ? button : findButton(window, buttonText);
			}
		}
		JButton pressed = button;
		// The click runs on the event dispatch thread; answer.get then waits for getResponse to
		// return the resulting action.
		SwingUtilities.invokeAndWait(() -> pressed.doClick());
		return answer.get();
	}

	@Test
	public void pressesBecomeActions() throws Exception {
		GuiPlayer hero = new GuiPlayer("HERO", new Parameters());
		hero.setHoleCards(new HoleCards("Ah", "Kd"));
		// The slider rests at the smallest raise, 8; a call is still the legal call of 4.
		Assert.assertEquals(new Call(hero, 4), press(hero, "call"));
		Assert.assertEquals(new Raise(hero, 8), press(hero, "raise"));
		Assert.assertEquals(new Fold(hero), press(hero, "fold"));
	}

	/**
	 * All the text of a window's text areas.
	 */
	private static String text(Container container) {
		StringBuilder text = new StringBuilder();
		for (Component component : components(container)) {
			if (component instanceof JTextArea) {
				text.append(((JTextArea) component).getText()).append('\n');
			}
		}
		return text.toString();
	}

	@Test
	public void tableShowsItsMatchInTheReplayer() throws Exception {
		Parameters parameters = new Parameters();
		parameters.numHands = 1;
		TestPlayer one = new TestPlayer("one", parameters);
		TestPlayer two = new TestPlayer("two", parameters);
		one.addActionResponses(new Fold(one));
		two.addActionResponses(new Fold(two));
		List<Card[]> decks = Lists.newArrayList();
		decks.add(new Deck().drawCards(Table.CARDS_PER_HAND));
		File log = File.createTempFile("handlog", ".txt");
		log.deleteOnExit();
		new Table(decks, one, two, new TestPlayer("three", parameters), parameters, new FileHandLogger(log.getPath()),
				new TableGUI(parameters.bb, "one")).play();
		// An empty task queued on the event thread runs only after the replayer updates already
		// queued, so the text read below is complete.
		SwingUtilities.invokeAndWait(() -> { });
		String shown = "";
		for (Window window : Window.getWindows()) {
			// Only frames titled "Live replayer" add their text.
			shown += window instanceof Frame && ((Frame) window).getTitle().equals("Live replayer") ? text(window) : "";
		}
		Assert.assertTrue(shown, shown.contains("Hand 1   dealer one   big blind three (2)"));
		Assert.assertTrue(shown, shown.contains("one FOLD\ntwo FOLD\nthree WIN 3"));
		Assert.assertTrue(shown, shown.contains("The match is over."));
	}
}
