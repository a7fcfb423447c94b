package cards;

import ads.config.AppEngine;

import ads.request.GameManager;
import ads.request.GameScreenBase;

import app.scene3.CardGameBase;

import localization.LocalizedResources;

import poker.PokerGameManager;
import poker.PokerScreen;

public class CardsGame extends CardGameBase {
	public CardsGame(AppEngine eng) {
		super(eng);
		// Registers the four text keys on the engine's localized resources when the game is constructed.
		LocalizedResources text = eng.getLocalizedResources();
		text.addKey("Cards52");
		text.addKey("Poker");
		text.addKey("FlingPoker");
		text.addKey("Levels");
	}

	@Override
	public GameScreenBase createScreen(AppEngine eng) {
		return new PokerScreen(eng);
	}

	@Override
	public GameManager createManager(int requestId) {
		// The cast requires getView to return the PokerScreen built by createScreen. requestId
		// is not used.
		return PokerGameManager.create((PokerScreen) getView(), getSettings());
	}
}
