/*
 * Bridges the engine thread and the Swing window. The engine thread sets the buttons and slider,
 * then polls every 100 ms until a button handler on the event thread stores an action; it then
 * takes that action and clears it. The player passed to the wait is the one each handler's action
 * is built for.
 */
package melrirel.gui.controller;

import java.io.IOException;

import melrirel.engine.HoleCards;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Bet;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.Raise;
import melrirel.gui.GuiPlayer;
import melrirel.gui.view.PlayerView;

public class PlayerController {

	private final PlayerView view;
	/**
	 * Declared volatile so the polling thread sees a value written by the button handlers on
	 * another thread.
	 */
	private volatile Action userInput;
	private GuiPlayer player;
	
	private static final int DELAY_TIME = 100;
	
	public PlayerController() throws IOException {  
		view = new PlayerView(this);
		// All buttons start disabled until the first setLegalActions.
		view.enableButtons(false, false, false, false, false);
		userInput = null;
	}
	
	public void setHoleCards(HoleCards cards){
		view.paintHoleCards(cards);
	}
	
	public void setLegalActions(boolean isCheckLegal, boolean isCallLegal, boolean isFoldLegal, boolean isBetLegal, boolean isRaiseLegal, int sliderMin, int sliderMax){
		view.enableButtons(isCheckLegal, isCallLegal, isFoldLegal, isBetLegal, isRaiseLegal);
		view.setSlider(sliderMin, sliderMax);
	}

	public Action waitForUserInput(GuiPlayer player) {
		// Stored before polling so that handlers building actions during this wait attach them to
		// this player.
		this.player = player;
		// poll until a button handler sets userInput
		while(userInput == null){
			// An interrupt is printed and ignored, and the loop keeps polling.
			try {
				Thread.sleep(DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		Action returnAction = userInput;
		// Cleared so the next wait blocks for a fresh press instead of returning this action
		// again.
		userInput = null;
		return returnAction;
	}

	public void atCheckPressed() {
		System.out.println("CHECK PRESSED");
		userInput = new Check(player);
	}

	public void atCallPressed(int amount) {
		System.out.println("CALL PRESSED");
		userInput = new Call(player, amount);
	}

	public void atBetPressed(int amount) {
		System.out.println("BET PRESSED, amount: " + amount);
		userInput = new Bet(player, amount);
	}

	public void atRaisePressed(int amount) {
		System.out.println("RAISE PRESSED, amount: " + amount);
		userInput = new Raise(player, amount);
		
	}

	public void atFoldPressed() {
		System.out.println("FOLD PRESSED");
		userInput = new Fold(player);
	}

	public static void main(String[] args) {
		
		try {
			new PlayerController();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
