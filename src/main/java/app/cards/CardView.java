/*
 * Builds a card sprite from a card index. The primary spec and clip size give a suit row, a rank
 * and a class. These choose a red or black back, a suit or MJ tile and a number tile; unless the
 * attachment is on layer 2, they also choose damage, mouth and eyes tiles. layoutCards puts them
 * in seven child slots: back 1, suit 2, damage 3, number 4, mouth 5, eyes 6, with slot 0 read as a
 * channel node. Scale and state callbacks later switch frames and transforms on those slots.
 */
package app.cards;

import ads.item.FrameSprite;
import ads.item.IndexedPainter;
import app.effects.DecorAttachment;
import app.effects.DecorFactory;
import app.effects.DecorTile;
import app.geom3d.BoundingBox;
import app.layout.ChannelNode;
import app.effects.AbstractEntityFactoryScene;
import app.effects.ScalableSprite;
import app.math.MathUtil;
import app.scene5.SceneNode;
import app.transform.Transform;
import game.cards.CardSpec;
import game.cards.RankedCardSpec;
import game.launcher.ClipPickup;
import game.launcher.ScriptedLevel;

public class CardView extends ScalableSprite {

	/**
	 * Maps a suit row from 0 to 3 to a SUIT tile frame, and the same value names the EYES_ tile:
	 * row 0 gives frame 3 and EYES_3, row 1 gives frame 0 and EYES_0.
	 */
	private static final int[] SUIT_FRAMES = { 3, 0, 2, 1 };

	public CardView(AbstractEntityFactoryScene adcontroller, int type, int subtype, DecorAttachment decorattachment) {
		super(adcontroller, type, subtype);
		buildCard(adcontroller, subtype, decorattachment);
	}

	public CardView(CardView cardview) {
		super(cardview);
	}

	/**
	 * Frame index for the NUMBER sprite, or -1 when the spec has no ranks.
	 */
	private static int pipCount(CardSpec cardspec, int groupidx, int numberidx) {
		// Groups at or past getFirstGroupCount all show the rank count itself, and rank 0 shows 0.
		// Face ranks count down from the rank count, other ranks from 13. With 13 ranks per suit,
		// a non-face rank 3 gives 10.
		if (cardspec instanceof RankedCardSpec) {
			int i = cardspec.getRanksPerSuit();
			if (groupidx - 0 >= cardspec.getFirstGroupCount())
				return i;
			if (numberidx == 0)
				return 0;
			if (((RankedCardSpec)cardspec).isFace(numberidx))
				return i - numberidx;
			else
				return 13 - numberidx;
		} else {
			return -1;
		}
	}

	/**
	 * A card in a group of two or more shows its face-up look.
	 */
	@Override
	public void onScaleChanged(int count) {
		setFaceUp(count > 1);
	}

	public void setFaceUp(boolean flag) {
		int i = flag ? 1 : 0;
		IndexedPainter indexedpainter = (IndexedPainter)childAt(5);
		if (indexedpainter != null)
			indexedpainter.setIndex(i);
		// Slot 6 holds its frames in two halves. At scale index 0 or 1 the second half is used, so
		// with 4 frames face-up picks 3 and face-down picks 2.
		indexedpainter = (IndexedPainter)childAt(6);
		if (indexedpainter != null)
			indexedpainter.setIndex(scaleIndex(4) >= 2 ? i : i + indexedpainter.getCount() / 2);
	}

	@Override
	public void setScaleFromRatio(float f, float f1, float f2) {
		super.setScaleFromRatio(f, f1, f2);
		int i = scaleIndex(4);
		// Scale indexes 0 to 2 put the back on frame 2. Indexes 0 and 1 also turn the card face
		// down, and index 0 sets the damage sprite's vector to a zero first component in place of
		// the 3.1415927 set in layoutCards.
		if (i < 3) {
			IndexedPainter indexedpainter = (IndexedPainter)childAt(1);
			// Frame 2 is set only when slot 1 does not already show it.
			if (indexedpainter.getCurrentFrame() != 2)
				indexedpainter.setIndex(2);
			if (i < 2) {
				setFaceUp(false);
				if (i == 0) {
					SceneNode scenenode = childAt(3);
					if (scenenode != null)
						scenenode.getTransformSynced().setVector4(0.0F, 0.0F, 1.0F, 0.0F);
				}
			}
		}
	}

	@Override
	public void onStateChanged(int i) {
		super.onStateChanged(i);
		ChannelNode channelnode = (ChannelNode)childAt(0);
		if (channelnode != null)
			if (i <= 1) {
				if (channelnode.containsAny(1024))
					channelnode.setEnabled(false);
			} else if (!channelnode.containsAny(1024)) {
				channelnode.setEnabled(true);
			}
	}

	/**
	 * Sprites go to slots 0, 1, 3, 2, 4, 5, 6 in argument order, so the third argument lands in
	 * slot 3 and the fourth in slot 2. The closing onStateChanged(0) applies the state-0 channel
	 * rule once the children are in place.
	 */
	protected void layoutCards(int i, FrameSprite framesprite, FrameSprite framesprite1, FrameSprite framesprite2, FrameSprite framesprite3, FrameSprite framesprite4, FrameSprite framesprite5, FrameSprite framesprite6) {
		initCapacity(7, false);
		setChildAt(0, framesprite);
		setChildAt(1, framesprite1);
		if (framesprite2 != null) {
			framesprite2.getTransformSynced().setVector4(3.1415927F, 0.0F, 1.0F, 0.0F);
			setChildAt(3, framesprite2);
		}
		setChildAt(2, framesprite3);
		setChildAt(4, framesprite4);
		setChildAt(5, framesprite5);
		setChildAt(6, framesprite6);
		onStateChanged(0);
	}

	protected void buildCard(AbstractEntityFactoryScene controller, int cardIndex, DecorAttachment attachment) {
		boolean creatureStyle;
		// Layer 2 gets a plain card. Any other layer also gets damage, eyes and mouth sprites, and
		// with MJ specs a raised suit tile scaled to 0.75 instead of 0.85.
		if ( attachment.layer == 2) {
			creatureStyle = false;
		} else {
			creatureStyle = true;
		}

		CardSpec cardSpec = ScriptedLevel.getPrimaryCache();
		int clipSize = ClipPickup.getClipSize(cardIndex);
		int row = cardSpec.groupOfCyclic(clipSize);
		int num = cardSpec.rankOfCyclic(clipSize);
		int groupIndex = cardSpec.classOfCyclic(clipSize);

		String faceName;
		if (groupIndex == 1 || groupIndex == -1) {
			faceName = "RED";
		} else {
			faceName = "BLACK";
		}

		DecorFactory factory = controller.getSceneView();
		DecorTile faceTile = factory.getDecorByName((new StringBuilder()).append("CARDBACK_").append(faceName).toString());

		FrameSprite suitFrame;
		int textIndex;
		if (cardSpec.hasName("MJ")) {
			DecorTile tileMj = factory.getDecorByName("SUIT_MJ");
			suitFrame = controller.createDrawable(tileMj);
			suitFrame.setIndex(0 + num);
			Transform transform = suitFrame.getTransformSynced();
			float scale;
			if (creatureStyle) {
				BoundingBox box = suitFrame.getBoundsNode();
				suitFrame.reset();
				transform.setTranslationY(box.getSizeY() * 0.05F);
				scale = 0.75F;
			} else {
				scale = 0.85F;
			}
			transform.setScaleXY(scale);
			textIndex = 0;
		} else {
			DecorTile tileSuit = factory.getDecorByName("SUIT");
			suitFrame = controller.createDrawable(tileSuit);
			suitFrame.setIndex( SUIT_FRAMES[row] );
			textIndex = SUIT_FRAMES[row];
		}

		DecorTile damageTile = null;
		DecorTile mouthTile = null;
		DecorTile eyeTile = null;
		if (creatureStyle) {
			damageTile = factory.getDecorByName((new StringBuilder()).append("DAMAGE_").append(MathUtil.nextInt(2)).toString());
			eyeTile = factory.getDecorByName((new StringBuilder()).append("EYES_").append(textIndex).toString());

			// Apart from the S52 face case, row 3 picks MOUTH_1, row 1 picks MOUTH_2, and rows 0
			// and 2 pick MOUTH_0.
			if (cardSpec.hasName("S52") && num == ((RankedCardSpec)cardSpec).faceIndex(1))
				mouthTile = factory.getDecorByName("MOUTH_Q");
			else
				mouthTile = factory.getDecorByName((new StringBuilder()).append("MOUTH_").append(row != 3 ? ((row == 1) ? 2 : 0) : 1).toString());

		}

		FrameSprite textSprite = null;
		int textVal = pipCount(cardSpec, row, num);
		if (textVal != -1) {
			DecorTile tileText = factory.getDecorByName("NUMBER");
			textSprite = controller.createDrawable(tileText);
			// Class 0 reads from the second block of frames: with 13 ranks per suit and a pip
			// value of 10, the frame is 23, while other classes use 10.
			int itexid = groupIndex != 0 ? textVal : textVal + cardSpec.getRanksPerSuit();
			textSprite.setIndex(itexid);
		}


		int cardSize = clipSize;
		FrameSprite faceframe = controller.createDrawable(faceTile);
		FrameSprite damageframe = damageTile == null ? null : controller.createDrawable(damageTile);
		FrameSprite suitframe = suitFrame;
		FrameSprite txtFrame = textSprite;
		FrameSprite mouthframe = mouthTile != null ? controller.createDrawable(mouthTile) : null;
		FrameSprite eyeframe = eyeTile != null ? controller.createDrawable(eyeTile) : null;
		// Slot 0 is passed as null, so onStateChanged finds no channel on cards built here.
		layoutCards(cardSize, null, faceframe, damageframe, suitframe, txtFrame, mouthframe, eyeframe);
		attachment.setShape(faceTile);
	}

	@Override
	public Object copy() {
		return new CardView(this);
	}

}
