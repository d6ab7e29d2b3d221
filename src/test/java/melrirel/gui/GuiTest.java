package melrirel.gui;

import com.google.common.collect.Lists;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assert;
import org.junit.Test;

import melrirel.engine.Card;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Deal;
import melrirel.engine.actions.DealHoleCards;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.actions.Post;
import melrirel.engine.actions.Raise;
import melrirel.engine.actions.Show;
import melrirel.engine.player.Player;
import melrirel.engine.player.TestPlayer;
import melrirel.gui.controller.LiveReplayerController;

/**
 * The windows need a display (Xvfb in CI).
 */
public class GuiTest {

	private static JButton findButton(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton && ((JButton) component).getText().equals(text) && component.isEnabled()) {
				return (JButton) component;
			} else if (component instanceof Container) {
				JButton button = findButton((Container) component, text);
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}

	/**
	 * Asks the human for an action and presses the named button in its window.
	 */
	private static Action press(GuiPlayer hero, String buttonText) throws Exception {
		List<Action> legal = Lists.newArrayList(new Fold(hero), new Call(hero, 4), new LegalRaise(hero, 8, 20));
		CompletableFuture<Action> answer = CompletableFuture.supplyAsync(
				() -> hero.getResponse(null, null, 0, null, null, legal));
		JButton button = null;
		for (int tries = 0; button == null && tries < 100; tries++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				button = button != null ? button : findButton(window, buttonText);
			}
		}
		JButton pressed = button;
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

	@Test
	public void replayerFollowsTheHand() throws Exception {
		Parameters parameters = new Parameters();
		Player hero = new TestPlayer("HERO", parameters);
		Player v1 = new TestPlayer("V1", parameters);
		Player v2 = new TestPlayer("V2", parameters);
		LiveReplayerController replayer = new LiveReplayerController("HERO");
		replayer.loadNewHand(1, "HERO", "V2", 2, 200);
		for (Action action : new Action[] {new Post(v1, 1), new Post(v2, 2),
				new DealHoleCards(hero, new HoleCards("Ah", "Kd")), new DealHoleCards(v1, new HoleCards("2c", "2d")),
				new DealHoleCards(v2, new HoleCards("9s", "8s")), new Raise(hero, 6), new Fold(v1), new Call(v2, 6),
				new Deal(Deal.Round.FLOP, Lists.newArrayList(Card.fromStrings("Qh", "Jh", "2s")), 13),
				new Show(v2, new HoleCards("9s", "8s"))}) {
			replayer.loadNewAction(action);
		}
		String table = replayer.getTableText();
		Assert.assertTrue(table, table.contains("Hand 1   dealer HERO   big blind V2 (2)"));
		Assert.assertTrue(table, table.contains("Board [Qh, Jh, 2s]   pot 13"));
		// Own cards from the start, the others' only once shown.
		Assert.assertTrue(table, table.contains("HERO: 194  [Ah, Kd]\nV2: 194  [9s, 8s]\nV1: 199"));
		replayer.handleEndOfMatch();
		Assert.assertTrue(replayer.getTableText().endsWith("The match is over.\n"));
	}
}
