/*
 * Score counter laid out as up to six stacked rows, each made only when its layout is given.
 * Setting a target fills child 1 with the animated score digits, child 0 with the top label and
 * child 3 with the world's best score. It also fills child 2 with the middle label, child 5 with
 * the grade image and child 4 with the bottom label. AnimatedCounter drives child 1 through
 * createTargetView, and onBoundsChanged stacks the rows along y from 0.
 */
package app.scene4;

import ads.item.TextLabel;
import ads.loader.UiScene;
import ads.request.GameLevel;
import ads.request.GradedLevel;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import text.layout.TextLayout;

public class CardLayout extends AnimatedCounter {

	private FormatPart topLabel, middleLabel, bottomLabel;
	private final TextLayout suitImage, damageImage, numberImage, eyesImage, extraImage, lastImage;
	private int flags = 2;

	private float scale = 1f;

	public CardLayout(UiScene game, int width, int height, int rate, TextLayout suitFrame, TextLayout damageFrame, TextLayout numberFrame, TextLayout faceFrame) {
		this(game, width, height, rate, suitFrame, damageFrame, numberFrame, faceFrame, null, null);
	}

	public CardLayout(UiScene game, int width, int height, int rate, TextLayout suitFrame, TextLayout damageFrame, TextLayout numberFrame, TextLayout faceFrame, TextLayout gradeFrame,
			TextLayout lastLabelFrame) {
		super(game, width, height, rate);
		// Six slots match the child indexes 0 to 5 used below.
		initCapacity(6, false);
		setAt(2, 128);

		this.suitImage = suitFrame;
		this.damageImage = damageFrame;
		this.numberImage = numberFrame;
		this.eyesImage = faceFrame;
		this.extraImage = gradeFrame;
		this.lastImage = lastLabelFrame;

		// Labels are created here, and onTargetChanged reads them, so the setters take effect only
		// when called before a target is set.
		setTopFont(game.createFrameElement(1935896434));
		setMiddleFont(game.createFrameElement(1935894633));
		setBottomFont(game.createFrameElement(1935897697));
	}

	@Override
	protected TextLabel createTargetView() {
		// Child 1 is the digits row, so the inherited counter animates the score.
		return (TextLabel) childAt(1);
	}

	protected TextLabel addImageLayer(int frame, FormatPart labelStyle, TextLayout layout, int flags) {
		TextLabel labelControl = null;
		// A null layout leaves the slot untouched and returns null.
		if (layout != null) {
			labelControl = getGame().getText();
			labelControl.attach(labelStyle, layout, flags);
			setChildAt(frame, labelControl);
		}
		return labelControl;
	}

	/**
	 * Returns the game instance containing this control.
	 * @return game instance.
	 */
	protected final UiScene getGame() {
		return (UiScene)getOwner();
	}

	/**
	 * Associate the specified model with this control
	 * @param target model to associate with control
	 */
	@Override
	protected void onTargetChanged(GameLevel target) {
		super.onTargetChanged(target);

		UiScene game = getGame();

		// Bit 8 is added for every row, so with the default flags of 2 each label is attached with
		// 10.
		int operation = flags | 8;
		boolean highlevel = true;

		if (suitImage != null) {
			game.getText();
			final TextLabel aTextView2 = game.getText();
			aTextView2.ensureCapacity(20);
			aTextView2.attach(FormatPart.DIGITS, suitImage, operation);
			setChildAt(1, aTextView2);
			setValue(target.getScoreAt(0));
		}

		if (damageImage != null) {
			addImageLayer(0, topLabel, damageImage, operation);
		}

		final GradedLevel aLevelModel = (GradedLevel)target.getWorld();

		if (numberImage != null) {
			final TextLabel aTextView = game.getText();
			int rating = aLevelModel.getBestScore();
			// Integer.MIN_VALUE means no best score. The best-score row and the middle label are
			// then skipped, as they also are when numberImage is null.
			boolean valid = rating != Integer.MIN_VALUE;
			if (valid) {
				aTextView.attach(new LiteralPart(Integer.toString(rating)), numberImage, operation);
				setChildAt(3, aTextView);
			}
			highlevel = valid;
		} else {
			highlevel = false;
		}

		if (eyesImage != null && highlevel) {
			addImageLayer(2, middleLabel, eyesImage, operation);
		}

		if (extraImage != null) {
			// The grade row takes its text from the world's grade image, built from the game's
			// string table, instead of a stored label.
			FormatPart gradeImage = aLevelModel.createGradeImage(game.getStringTable(), 0);
			addImageLayer(5, gradeImage, extraImage, operation);
		}

		if (lastImage != null) {
			addImageLayer(4, bottomLabel, lastImage, operation);
		}
	}

	@Override
	protected void onBoundsChanged(BoundingBox bounds) {
		// stack the children vertically
		SceneNode child0 = childAt(0);
		SceneNode child1 = childAt(1);
		SceneNode child2 = childAt(2);
		SceneNode child3 = childAt(3);
		SceneNode child4 = childAt(4);
		SceneNode child5 = childAt(5);

		float startPos = 0f;

		// Rows 4, 0 and 2 advance by their height times scale, rows 5 and 1 by their plain height.
		// With row 4 at 10, row 5 at 8 and scale 0.5, row 5 sits at 5 and row 0 at 13.
		if (child4 != null) {
			child4.getTransformSynced().setTranslation(0f, 0f, 0);
			startPos += child4.getBoundsNode().getSizeY() * scale;
		}

		if (child5 != null) {
			child5.getTransformSynced().setTranslation(0f, startPos, 0);
			startPos += child5.getBoundsNode().getSizeY();
		}

		if (child0 != null) {
			child0.getTransformSynced().setTranslation(0f, startPos, 0);
			startPos += child0.getBoundsNode().getSizeY() * scale;
		}

		if (child1 != null) {
			child1.getTransformSynced().setTranslation(0f, startPos, 0);
			startPos += child1.getBoundsNode().getSizeY();
		}

		if (child2 != null) {
			child2.getTransformSynced().setTranslation(0f, startPos, 0);
			startPos += child2.getBoundsNode().getSizeY() * scale;
		}

		// The last row only gets a position; its height is not added.
		if (child3 != null) {
			child3.getTransformSynced().setTranslation(0f, startPos, 0);
		}

	}

	/**
	 * Set scaling to use for the card layout.
	 * @param scaleUnit scale applied to the heights of the scaled rows
	 */
	public void setScale(float scaleUnit) {
		// Takes effect at the next onBoundsChanged.
		this.scale = scaleUnit;
	}

	/**
	 * Set middle string for the layout.
	 * @param middleFont string to use for the middle label
	 */
	public void setMiddleFont(FormatPart middleFont) {
		this.middleLabel = middleFont;
	}

	/**
	 * Set the title string for the layout.
	 * @param titleFont string to use for the title label
	 */
	public void setTopFont(FormatPart titleFont) {
		this.topLabel = titleFont;
	}

	/**
	 * Set the bottom string for the layout.
	 * @param bottomFont string to use for the bottom label
	 */
	public void setBottomFont(FormatPart bottomFont) {
		this.bottomLabel = bottomFont;
	}

}
