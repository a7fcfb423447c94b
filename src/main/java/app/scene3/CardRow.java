package app.scene3;

import ads.auction.AbstractLevelScene;
import ads.auction.SplitBar;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.property.PropertyBag;
import app.scene5.SceneNode;
import app.transform.Transform;
import game.launcher.ClipPickup;
import game.launcher.WorldScene;

// SplitBar showing up to two card sprites in child slot 4; they slide into
// place once the elapsed time passes the configured threshold.
public class CardRow extends SplitBar {

	private int threshold;              // elapsed time before card animation starts
	private final boolean isLarge;      // kind == 3 → large base (0.415); else small (0.1)

	public CardRow(AbstractLevelScene host, int mode, int kind,
			RasterImage image, ImageFragment left, ImageFragment mid, ImageFragment right) {
		super(host, mode, kind, image, left, mid, right);
		int delay = 200;
		// This initial value is overwritten by setThreshold(delay) at the end of the constructor.
		threshold = 200;    // default delay before animation kicks in
		// Reads two card-id values ("CARDID_L", "CARDID_R") from the property bag.
		PropertyBag props = host.getContext().getSettings();
		int leftCardId = props.getInt("CARDID_L");
		int rightCardId = props.getInt("CARDID_R");

		SceneNode container = host.createGroup(2);
		container.setAt(2, 16);
		this.isLarge = (kind == 3);

		// Kinds 3 and 8 → create left card sprite.
		if (kind == 3 || kind == 8) {
			SceneNode leftSprite = createCardSprite(leftCardId);
			leftSprite.setEnabled(false);   // hidden until layoutCards() activates it
			container.setChildAt(0, leftSprite);
		}

		setMode2(1);
		if (kind == 3 || kind == 8 || kind == 9) {
			SceneNode rightSprite = createCardSprite(rightCardId);
			rightSprite.setEnabled(false);  // hidden until layoutCards() activates it
			container.setChildAt(1, rightSprite);
			// kind 9 → longer delay before the animation starts.
			if (kind == 9) delay = 400;
		}

		// The delay is 200 unless the kind is 9, in which case it is 400.
		setThreshold(delay);
		// Put the card container into child slot 4.
		setChildAt(4, container);
	}

	// Creates a card sprite for the given card id and wraps it.
	private SceneNode createCardSprite(int cardId) {
		AbstractLevelScene host = (AbstractLevelScene)getGameContext();
		WorldScene world = (WorldScene)host.getSceneStates();
		int pack = ClipPickup.getClipBonus(cardId);
		SceneNode sprite = world.resolveSprite(20036, pack);
		host.renderElement(sprite, 4.0f);
		return host.wrapInGroup(sprite);
	}

	// Moves both card sprites relative to the given bounds once the elapsed time
	// passes the threshold; progress t = clamp((getElapsed() − threshold) / 500, 0, 1).
	// The left card is tilted by +0.157 rad, the right one by −0.157 rad.
	private void layoutCards(BoundingBox bounds) {
		SceneNode container = childAt(4);
		if (container == null) return;

		// Until the threshold passes, the sprites stay where they are and remain disabled.
		int elapsed = Math.max(0, getElapsed() - threshold);
		if (elapsed <= 0) return;

		// Either child may be null when its kind created no card in that position.
		SceneNode left = container.childAt(0);
		SceneNode right = container.childAt(1);

		// Base: large=0.415, small=0.1.
		float base = isLarge ? 0.415f : 0.1f;
		// t ranges 0→1 (clipped at 1.0).
		float t = Math.min(elapsed / 500.0f, 1.0f);
		// 0.1075 is the 0.15 target overshot by 5%: (0.15 − 1) × 1.05 + 1.
		float scaleX = MathUtil.piecewiseLerp(1.0f, 0.15f, 0.10750002f, 0.75f, t);
		// The same 5% overshoot gives 0.38575 for the large base and 0.055 for the small one.
		float bounce = (base - 1.0f) * 1.05f + 1.0f;
		float scaleY = MathUtil.piecewiseLerp(1.0f, base, bounce, 0.75f, t);

		// Left card: placed left of the bounds' min x.
		if (left != null) {
			if (!left.containsAny(1024)) {
				left.setEnabled(true);
			}
			BoundingBox sprBounds = left.getBoundsNode();
			Transform matrix = left.getTransformSynced();
			float halfW = sprBounds.getSizeX() * scaleX;
			float halfH = sprBounds.getSizeY() * scaleY;
			matrix.setTranslation(
				bounds.minX - sprBounds.minX - halfW,   // to the left of bounds origin
				bounds.maxY - sprBounds.maxY + halfH,     // top of bounds
				0.0f);
			matrix.setVector4(0.15707964f, 0.0f, 0.0f, 1.0f);  // ~9° rotation
		}

		// Right card: placed right of the bounds' max x.
		if (right != null) {
			if (!right.containsAnyAt(0, 1024)) {
				right.setEnabled(true);
			}
			BoundingBox sprBounds = right.getBoundsNode();
			Transform matrix = right.getTransformSynced();
			float halfW = sprBounds.getSizeX() * scaleX;
			float halfH = sprBounds.getSizeY() * scaleY;
			matrix.setTranslation(
				bounds.maxX - sprBounds.maxX + halfW,   // to the right of bounds origin
				bounds.maxY - sprBounds.maxY + halfH,     // top of bounds
				0.0f);
			matrix.setVector4(-0.15707964f, 0.0f, 0.0f, 1.0f);  // mirrored 9°
		}
	}

	@Override
	protected void onStateChanged(int newState) {
		super.onStateChanged(newState);
		BoundingBox bounds = getBoundsNode();
		// A node without bounds yet skips the layout on state changes.
		if (bounds != null) {
			layoutCards(bounds);
		}
	}

	// Sets the delay before card animation starts.
	public void setThreshold(int ms) {
		this.threshold = ms;
	}

	@Override
	protected void onBoundsChanged(BoundingBox bounds) {
		super.onBoundsChanged(bounds);
		layoutCards(bounds);
	}
}
