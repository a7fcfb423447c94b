/*
 * Draws an account card: a background frame, a photo panel and an optional upper-case name label.
 * addResultCard registers the three fragments (frame, alternate, picture) as a track group.
 * createCardGroup picks one of them by second(), sizes the card and stores width, textX and the
 * text box in fields. drawPanel, onPictureReady and onBoundsChanged later read those fields, so
 * createCardGroup must run before them.
 */
package app.scene2;

import ads.auction.AbstractLevelScene;
import ads.item.GridFrame;
import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.request.BaseValue;
import ads.request.LevelSetManager;
import ads.request.ShapeId;
import app.account.AccountPhotoView;
import app.account.AccountProfile;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.transform.Transform;
import ads.loader.UiScene;

public class ResultPanel extends AccountPhotoView {
	/**
	 * Layout values set by createCardGroup; textWidth, textHeight and textY are set only when a
	 * name label is made.
	 */
	private float textX;
	private float textWidth;
	private float textY;
	private float textHeight;
	
	public ResultPanel(SceneLayerBase parent, int w1, int w2, AccountProfile profile) {
		super(parent, w1, w2, profile);
		
		initCapacity(1, false);
		setAt(2, 128);
	}
	
	/**
	 * The fragment order matters: createCardGroup reads part 0 or 1 as the background and part 2
	 * as the fallback photo.
	 */
	public static void addResultCard(AbstractLevelScene scene, String titleLabel, int itemIndex) {
		// -- Panel frame
		int frameBaseX = 840;
		int frameBaseY = 1739;
		int frameWidth = 75;
		int frameHeight = 92;
		int frameFullW = 85;
		int frameFullH = 100;
		int frameGridCols = 3;
		int frameGridRows = 3;
		int frameMode = 36;
		GridFrame frameBase = new GridFrame(frameBaseX, frameBaseY, frameWidth, frameHeight, frameFullW, frameFullH, frameGridCols, frameGridRows, frameMode);
		GridFrame frame = frameBase.scaleDown(itemIndex);

		// -- Picture frame
		int picBaseX = 1098;
		int picBaseY = 1735;
		int picW = 70;
		int picH = 70;
		int picMode = 36;
		GridFrame pictureBase = new GridFrame(picBaseX, picBaseY, picW, picH, 1, 1, picMode);
		GridFrame picture = pictureBase.scaleDown(itemIndex);

		// -- Alternate frame
		int textGridX = 1460;
		int textGridY = 1824;
		int textGridW = 75;
		int textGridH = 75;
		int textGridCols = 1;
		int textGridRows = 1;
		int textMode = 36;
		GridFrame textBase = new GridFrame(textGridX, textGridY, textGridW, textGridH, textGridCols, textGridRows, textMode);
		GridFrame textFrame = textBase.scaleDown(itemIndex);

		int[] prevButtonData = new int[] {601, -2};
		String[] labelValues = new String[] {titleLabel};
		ImageFragment frameFragment = new ImageFragment(frame, frameBase, 0, 8);
		ImageFragment textFragment = new ImageFragment(textFrame, textBase);
		ImageFragment pictureFragment = new ImageFragment(picture, pictureBase);
		ImageFragment[] items = new ImageFragment[] {frameFragment, textFragment, pictureFragment};

		TrackGroup resultCard = new TrackGroup(prevButtonData, labelValues, items);
		scene.addLayerIfAbsent(resultCard);
	}
	
	/**
	 * With no fragment, the whole source image is used as one cell. The rectangle is centred on X
	 * with half-width width/2 and spans textX to textX+width on the other axis.
	 */
	private void drawPanel(QuadSprite target, RasterImage sourceImg, ImageFragment fragment) {
		if (fragment == null) {
			fragment = new ImageFragment(new GridFrame(0, 0, sourceImg.getWidth(), sourceImg.getHeight(), 9), sourceImg.getWidth(), sourceImg.getHeight());
		}
		
		BoundingBox2 bounds = BoundingBox2.obtain();
		bounds.setBounds(-width / 2, textX, width / 2, textX + width);
		target.drawFragmentRect(sourceImg, fragment, bounds);

		// Releases the pooled bounds taken by obtain above; the box is not used after this point.
		BoundingBox2.clearPool();
	}
	
	@Override
	protected void onPictureReady(RasterImage image) {
		drawPanel((QuadSprite)getRootNode().childAt(1), image, null);
	}

	private float width;
	
	protected SceneNode createCardGroup() {
        UiScene scene = (UiScene)getGameContext();
        
		TrackGroup group = scene.pickLayerHit(first(), second());
		
		RasterImage baseImg = group.firstTypedValue();
		int role = 0;
		ImageFragment photoFragment = group.getPart(2);
		ImageFragment bgFragment;
		
		float cardSize;
		// second() 0 picks part 0 at 96 times the average scale; any other value picks part 1 at
		// 51 times scene scale 0.
		if (second() == 0) {
			bgFragment = group.getPart(0);
			cardSize = 96 * scene.getAverageScale();
		} else {
			bgFragment = group.getPart(1);
			cardSize = 51 * scene.getScale(0);
		}

		AccountProfile profile = getOwner2();
		RasterImage playerImg = profile.getPicture();
		QuadSprite cardSprite = scene.newLayerBuffer();
		QuadSprite panel = scene.newLayerBuffer();
		
		// A role index is looked up only when the background has more than one cell and the
		// highest level is a ShapeId other than -1; otherwise it stays 0.
		if (bgFragment.getCount() > 1) {
			BaseValue localPhoto = profile.getHighestLevel();
			if (localPhoto instanceof ShapeId) {
				int frameIndex = ((ShapeId)localPhoto).getValue();
				if (frameIndex != -1) {
					role = LevelSetManager.getLevelSetFactory().getY(frameIndex);
				}
			}
		}
		
		// For example, an average scale of 1 gives cardSize 96. If the aspect ratio is 1.25, cardH
		// is 120, panelWidth 86.4, margin 4.8, padding 33.6 and textX is -43.2 - 16.8 + 4.8 =
		// -55.2.
		float textTrack = bgFragment.getAspectRatio();
		float cardH = cardSize * textTrack;
		float panelWidth = cardSize * 0.9F;
		float margin = (cardSize - panelWidth) / 2.0F;
		float halfCardH = cardH / 2.0F;
		
		cardSprite.drawFragmentRect(baseImg, bgFragment, new BoundingBox2(-cardSize / 2.0F, -cardH / 2.0F, cardSize / 2.0F, halfCardH));
		cardSprite.setIndex(role);

		width = panelWidth;
		float padding = cardH - panelWidth;
		
		textX = -panelWidth / 2.0F - padding / 2.0F + margin;
		
		if (playerImg == null) {
			drawPanel(panel, baseImg, photoFragment);
		} else {
			drawPanel(panel, playerImg, null);
		}
		
		TextLabel textSprite = null;
		String userName = null;
		// A name is looked for only when the background aspect ratio is not exactly 1. NAME_FIRST
		// is tried first and NAME is the fallback.
		if (textTrack != 1.0F) {
			userName = profile.getPropertyBag().getString("NAME_FIRST");
			if (userName == null) {
				userName = profile.getPropertyBag().getString("NAME");
			}
		}
		// A null or empty name leaves textSprite null, so slot 2 of the group stays empty. With
		// the numbers above, textHeight is 33.6 - 9.6 = 24 and textY is 60 - 12 - 4.8 = 43.2.
		if (userName != null && userName.length() > 0) {
			userName = userName.toUpperCase();
			
			textSprite = scene.getText();
			TextLabel label = textSprite;
			label.attach(scene.createLiteral(userName), scene.getEntry(11), 36);
			
			textWidth = panelWidth;
			textHeight = padding - margin * 2.0F;
			textY = halfCardH - textHeight / 2.0F - margin;
		}
		

		SceneNode wrap = scene.createGroup(3);
		SceneNode wrapper = wrap;
		wrapper.setAt(2, 128);
		wrap.setChildAt(0, cardSprite);
		wrapper.setChildAt(1, panel);
		if (textSprite != null) {
			wrapper.setChildAt(2, textSprite);
		}
		
		return wrapper;
	}
	
	@Override
	protected void onBoundsChanged(BoundingBox bounds) {
		SceneNode container = getRootNode();
		SceneNode label = container.childAt(2);
		if (label == null) {
			return;
		}
		
		Transform t = label.getTransformSynced();
		t.setUniformScale(java.lang.Math.min(textWidth / label.getBoundsNode().getSizeX(), textHeight / label.getBoundsNode().getSizeY()));
		t.setTranslation(0, textY, 0);
	}
}
