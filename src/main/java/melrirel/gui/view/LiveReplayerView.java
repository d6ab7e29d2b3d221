/*
 * A Swing window with two read-only text areas, a monospaced table summary on top and a scrolling
 * action list below. showTable and showActions each replace a whole area's text, posting the
 * change to the event dispatch thread so any thread may call them.
 */
package melrirel.gui.view;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The live replayer's window: the table as it stands above the actions of the hand.
 */
public class LiveReplayerView extends JFrame {

	private static final long serialVersionUID = 1L;

	private final JTextArea table = new JTextArea(7, 40);
	private final JTextArea actions = new JTextArea(16, 40);

	public LiveReplayerView() {
		super("Live replayer");
		table.setEditable(false);
		actions.setEditable(false);
		table.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
		add(table, BorderLayout.NORTH);
		add(new JScrollPane(actions), BorderLayout.CENTER);
		// Closing this window ends the whole JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pack();
		// pack sizes the frame from the areas' 7 and 16 rows of 40 columns before it is placed at
		// x 620 on the top edge.
		setLocation(620, 0);
		setVisible(true);
	}

	public void showTable(String text) {
		// Each call replaces all the text, so when updates queue up the last one posted is what
		// stays shown.
		SwingUtilities.invokeLater(() -> table.setText(text));
	}

	public void showActions(String text) {
		SwingUtilities.invokeLater(() -> actions.setText(text));
	}
}
