/*
 * The human player's window: two card labels above a PlayerPanel that holds the controller. The
 * ImageLib made here draws the hole cards and is also handed to the panel. Every setter posts its
 * Swing change with invokeLater, so the game thread can call them without touching components
 * itself.
 */
package melrirel.gui.view;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import melrirel.engine.HoleCards;
import melrirel.gui.controller.PlayerController;

/**
 * The human player's window: the two hole cards above the buttons and slider of a PlayerPanel.
 */
public class PlayerView extends JFrame {

	private static final long serialVersionUID = 1L;

	private final ImageLib imageLib;
	private final PlayerPanel panel;
	private final JLabel card1 = new JLabel(), card2 = new JLabel();

	public PlayerView(PlayerController controller) throws IOException {
		super("Player");
		// Reads card.png; an IOException here leaves the constructor before any component is
		// built.
		imageLib = new ImageLib();
		// The panel gets the same ImageLib and the controller that this window was given.
		panel = new PlayerPanel(imageLib, controller);
		JPanel cards = new JPanel();
		cards.add(card1);
		cards.add(card2);
		add(cards, BorderLayout.CENTER);
		add(panel, BorderLayout.SOUTH);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// A fixed 600 by 220 size rather than pack, so the frame does not grow when card icons
		// arrive.
		setSize(600, 220);
		setVisible(true);
	}

	/**
	 * All five flags are set in one event-thread task, so the buttons change together and no
	 * repaint shows a mix of old and new states.
	 */
	public void enableButtons(boolean check, boolean call, boolean fold, boolean bet, boolean raise) {
		SwingUtilities.invokeLater(() -> {
			panel.enableCheck(check);
			panel.enableCall(call);
			panel.enableFold(fold);
			panel.enableBet(bet);
			panel.enableRaise(raise);
		});
	}

	public void setSlider(int min, int max) {
		// The bounds are passed as they come; the panel decides what a min above max means.
		SwingUtilities.invokeLater(() -> panel.setSlider(min, max));
	}

	/**
	 * Only the first two cards of the list are drawn; a list with fewer than two throws
	 * IndexOutOfBoundsException on the event thread, not in the caller.
	 */
	public void paintHoleCards(HoleCards cards) {
		SwingUtilities.invokeLater(() -> {
			card1.setIcon(new ImageIcon(imageLib.getCardImage(cards.getCards().get(0))));
			card2.setIcon(new ImageIcon(imageLib.getCardImage(cards.getCards().get(1))));
		});
	}
}
