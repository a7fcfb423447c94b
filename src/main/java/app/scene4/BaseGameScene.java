package app.scene4;

import ads.loader.ItemRef;
import ads.request.GameLevel;
import ads.request.GameManager;
import ads.trajectory.GameState;
import app.scene.ContainerScene;
import app.scene.MenuScreen;
import app.scene5.SceneNode;

public abstract class BaseGameScene extends ContainerScene {

	private final GameManager model;

	public BaseGameScene(MenuScreen appCanvas, int nativeId, int flags, ItemRef layoutRef) {
		super(appCanvas, nativeId, flags, layoutRef);
		// Flags and state are set before the model lookup, which needs the engine's analytics to
		// be a GameState.
		setAt(3, 0x4004);
		clearSecondaryIds();
		resetState();

		// discover scene manager
		model = ((GameState)appCanvas.getContext().getController().getCurrentPage()).getCurrentLevel();
	}

	/**
	 * Retrieve the model associated with this user interface.
	 * @return game manager
	 */
	public final GameManager getModel() {
		return model;
	}

	/**
	 * Returns the sub-model associated with this user interface.
	 * @return game instance model
	 */
	protected final GameLevel getModelScene() {
		// This is read on each call, so it reflects the current session rather than one captured
		// at construction.
		return model.getSession();
	}
	
    public void setInteractive(boolean flag) {
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The session is a SceneNode, and this UI registers itself on it in onPrepare; a scene
		// made before the game mode loaded has no model.
		SceneNode scenenode = model == null ? null : getModelScene();
		if (scenenode != null)
			scenenode.removeComponent(this);
	}

	/**
	 * Associate this UI with the current game instance.
	 */
	@Override
	public void onPrepare() {
		// addComponentIfAbsent keeps repeated prepares from registering twice. Registration
		// happens before super.onPrepare. Before the main menu loads the game mode there is no
		// model, and outside a level no session.
		GameLevel session = model == null ? null : getModelScene();
		if (session != null)
			session.addComponentIfAbsent(this);
		super.onPrepare();
	}
}
