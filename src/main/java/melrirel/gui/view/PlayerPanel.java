/*
 * Swing panel with five action buttons, a slider for the amount and a label that echoes the slider
 * value. The panel listens to its own buttons and slider. A press is mapped by its source to the
 * matching controller callback, passing the current slider value for call, bet and raise. Slider
 * moves only update the label.
 */
package melrirel.gui.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import melrirel.engine.Card;
import melrirel.gui.controller.PlayerController;

public class PlayerPanel extends JPanel implements ActionListener, ChangeListener {

	private static final long serialVersionUID = 1L;

	private final JButton checkButton, callButton, betButton, raiseButton, foldButton;
	private JSlider slider;
	private Card card1, card2, card3;
	private final ImageLib imagelib;
	private final PlayerController controller;
	private final JLabel textbox;



	public PlayerPanel(ImageLib imageLib, PlayerController controller) {
		this.controller = controller;
		checkButton = new JButton("check");
		callButton = new JButton("call");
		betButton = new JButton("bet");
		raiseButton = new JButton("raise");
		foldButton = new JButton("fold");
		// Range is 0 to 0 until setSlider is called, so an amount read before then is 0.
		slider = new JSlider(0,0,0);
		textbox = new JLabel("---");
		imagelib = imageLib;
		add(checkButton);
		add(callButton);
		add(foldButton);
		add(betButton);
		add(raiseButton);
		add(textbox);
		add(slider);
		slider.addChangeListener(this);
		checkButton.addActionListener(this);
		raiseButton.addActionListener(this);
		betButton.addActionListener(this);
		foldButton.addActionListener(this);
		callButton.addActionListener(this);
	}

	public void enableCheck(boolean enable){
		checkButton.setEnabled(enable);
	}

	public void enableCall(boolean enable){
		callButton.setEnabled(enable);
	}

	public void enableFold(boolean enable){
		foldButton.setEnabled(enable);
	}

	public void enableBet(boolean enable){
		betButton.setEnabled(enable);
	}

	public void enableRaise(boolean enable){
		raiseButton.setEnabled(enable);
	}

	/**
	 * The value is reset to min on each new range, so the amount starts at the smallest legal size
	 * rather than keeping a value from the previous decision. For example, a 4 to 200 range starts
	 * at 4.
	 */
	public void setSlider(int min, int max){
		slider.setMinimum(min);
		slider.setMaximum(max);
		slider.setValue(min);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The source is compared with each button in turn; an event from any other source falls
		// through with no controller call.
		if(e.getSource().equals(checkButton)){
			controller.atCheckPressed();
			return;
		}
		if(e.getSource().equals(callButton)){
			// The slider value goes along, but GuiPlayer answers a call with the legal amount.
			controller.atCallPressed(slider.getValue());
			return;
		}
		if(e.getSource().equals(betButton)){
			controller.atBetPressed(slider.getValue());
			return;
		}
		if(e.getSource().equals(raiseButton)){
			controller.atRaisePressed(slider.getValue());
			return;
		}
		if(e.getSource().equals(foldButton)){
			controller.atFoldPressed();
			return;
		}
	}

	@Override
	public void stateChanged(ChangeEvent event) {
		if (event.getSource().equals(slider)) {
			// Shows the current slider value in the label, so the amount that a bet, raise or call
			// press will carry is visible before pressing.
			textbox.setText(Integer.toString(slider.getValue()));
		}
	}

}
