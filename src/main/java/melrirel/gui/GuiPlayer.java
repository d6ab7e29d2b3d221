/*
 * Lets a person play a seat through a window. The engine's decision callback is turned into
 * enabled buttons and a slider range on a PlayerController, and the calling thread then waits
 * until a button press yields an action. The other lifecycle callbacks are empty overrides, so
 * nothing is kept between hands. One controller is created per player and reused for every
 * decision.
 */
package melrirel.gui;

import java.io.IOException;
import java.util.List;

import melrirel.engine.Board;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.actions.Call;
import melrirel.engine.actions.Check;
import melrirel.engine.actions.Fold;
import melrirel.engine.actions.LegalBet;
import melrirel.engine.actions.LegalRaise;
import melrirel.engine.player.Player;
import melrirel.gui.controller.PlayerController;

public class GuiPlayer extends Player {
	
	/**
	 * Created once in the constructor. If creation throws, the process exits with status 0, so the
	 * field is set whenever construction returns.
	 */
	private PlayerController controller;

	public GuiPlayer(String playerName, Parameters parameters) {
		super(playerName, parameters);
		try {
			controller = new PlayerController();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(0);
		}
		
	}

	@Override
	public void getAndStoreKeyValues() {
		
		//do nothing
	}

	@Override
	public void loadKeyValues() {
		
		//do nothing

	}

	@Override
	public void handleNewGame(Player opponent1, Player opponent2, int myStack, int bigBlind, int numHands) {
		
		//do nothing
	}

	@Override
	public void handleNewHand(int handID, int indexToActFirst,
			HoleCards holecards, List<Integer> initialStacks, String playerName1,
			String playerName2, String playerName3, List<Boolean> activePlayers) {
		
		//do nothing
	}

	@Override
	public void handleHandOver(Board board, List<Integer> stackSizes,
			List<Action> showdownActions) {
		
		//do nothing
	}

	@Override
	public Action getResponse(Board board, List<Action> previousActions,
			int pot, List<Integer> stackSizes,
			List<Boolean> activePlayers, List<Action> legalActions) {
		
		
		// One pass over legalActions sets a flag for each kind present. Kinds that are absent stay
		// false, so their buttons end up disabled.
		boolean isCheckLegal = false, isCallLegal = false, isFoldLegal = false, isBetLegal = false, isRaiseLegal = false; 
		int sliderMin = 0, sliderMax = 0;
		Action legalCall = null;
		for(Action action : legalActions){
			if(action instanceof Check){
				isCheckLegal = true;
			}else if(action instanceof Call){
				isCallLegal = true;
				legalCall = action;
			}else if(action instanceof Fold){
				isFoldLegal = true;
			}else if(action instanceof LegalBet){
				sliderMin = ((LegalBet) action).getMinBet();
				sliderMax = ((LegalBet) action).getMaxBet();
				isBetLegal = true;
			}else if(action instanceof LegalRaise){
				sliderMin = ((LegalRaise) action).getMinRaise();
				sliderMax = ((LegalRaise) action).getMaxRaise();
				isRaiseLegal = true;
			}
		}
		
		controller.setLegalActions(isCheckLegal, isCallLegal, isFoldLegal, isBetLegal, isRaiseLegal, sliderMin, sliderMax);
		controller.setHoleCards(holecards);
		// Blocks the calling thread until a button is pressed in the window. A call is the legal
		// call, whatever amount the press carried.
		Action input = controller.waitForUserInput(this);
		return input instanceof Call ? legalCall : input;
	}

}
