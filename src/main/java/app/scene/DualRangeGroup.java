/*
 * Lays out a pair of text labels, the minimum label in root slot 1 and the maximum label in slot
 * 2, with an optional image in slot 0, as one wrapped scene node. buildRangeGroup creates a
 * three-slot sprite in that same slot layout, and the label getters read those slots back from the
 * root node. Once setRange has stored two finite values, onLayout places each label at its value
 * along the Y axis of the given bounding box. Until then, the labels sit either in a pair layout
 * at the set offset or stacked around the centre. When a base child is present in slot 0, it also
 * supplies the group's bounds.
 */
package app.scene;

import app.format.FormatPart;
import app.geom3d.BoundingBox;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.scene5.WrapperNode;
import ads.item.ImageFragment;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.loader.UiScene;
import text.layout.TextLayout;
import ui.layout.LayoutUtils;

public class DualRangeGroup
  extends WrapperNode
{
  /**
   * Negative infinity means "not set". While either bound still holds it, or when setRange is
   * given it, onLayout uses the fallback placement instead of the box.
   */
  private float minValue = Float.NEGATIVE_INFINITY;
  private float maxValue = Float.NEGATIVE_INFINITY;
  /**
   * A zero offset chooses the stacked fallback in onLayout, and any other value chooses
   * LayoutUtils.placePair.
   */
  private float offset = 0.0F;
  
  public DualRangeGroup(SceneLayerBase paramSceneLayerBase, int paramInt1, int paramInt2)
  {
    super(paramSceneLayerBase, paramInt1, paramInt2);
    initCapacity(1, false);
    
    setAt(2, 128);
  }
  
  /**
   * Bounds come only from the base child in slot 0 when it exists; otherwise the default combining is used.
   */
  protected BoundingBox combineBounds(BoundingBox paramBoundingBox1, BoundingBox paramBoundingBox2)
  {
    SceneNode localSceneNode = getBaseChild();
    if (localSceneNode == null) {
      return super.combineBounds(paramBoundingBox1, paramBoundingBox2);
    }
    return localSceneNode.getBoundsNode();
  }
  
  public final SceneNode createRangeGroup(FormatPart paramFormatPart, TextLayout paramTextLayout1, TextLayout paramTextLayout2)
  {
    return buildRangeGroup(paramFormatPart, paramTextLayout1, paramTextLayout2, null, null);
  }
  
  public SceneNode buildRangeGroup(FormatPart paramFormatPart, TextLayout paramTextLayout1, TextLayout paramTextLayout2, RasterImage paramRasterImage, ImageFragment paramImageFragment)
  {
    // The owner must be a UiScene; the cast throws for any other owner.
    UiScene localUiScene = (UiScene)getOwner();
    SceneNode localSceneNode = localUiScene.createSpriteSized(3, false);
    
    localSceneNode.setAt(2, 128);
    TextLabel localTextLabel1 = localUiScene.getText();
    TextLabel localTextLabel2 = localUiScene.getText();
    
    localTextLabel1.attach(paramFormatPart, paramTextLayout1, 36);
    // The maximum label starts out with the literal "0", while the minimum label gets the caller's
    // format part.
    localTextLabel2.attach(localUiScene.createLiteral("0"), paramTextLayout2, 36);
    
    localSceneNode.setChildAt(1, localTextLabel1);
    localSceneNode.setChildAt(2, localTextLabel2);
    // The image buffer goes into slot 0 only when both the image and the fragment are given, so
    // createRangeGroup always leaves slot 0 empty.
    if ((paramRasterImage != null) && (paramImageFragment != null))
    {
      localSceneNode.setChildAt(0, localUiScene.newBuffer(paramRasterImage, paramImageFragment, localUiScene.getScale(1)));
    }
    return localSceneNode;
  }
  
  protected SceneNode getBaseChild()
  {
    return getRootNode().childAt(0);
  }
  
  public TextLabel getMinLabel()
  {
    return (TextLabel)getRootNode().childAt(1);
  }
  
  public TextLabel getMaxLabel()
  {
    return (TextLabel)getRootNode().childAt(2);
  }
  
  public void setOffset(float paramFloat)
  {
    this.offset = paramFloat;
  }
  
  public void setRange(float paramFloat1, float paramFloat2)
  {
    this.minValue = paramFloat1;
    this.maxValue = paramFloat2;
    // The flag is set only when a base child exists, which is the case where combineBounds takes
    // its bounds from that child.
    if (getBaseChild() != null) {
      setAt(2, 4);
    }
  }
  
  protected void onLayout(BoundingBox paramBoundingBox)
  {
    SceneNode localSceneNode1 = getMinLabel();
    SceneNode localSceneNode2 = getMaxLabel();
    if ((this.minValue == Float.NEGATIVE_INFINITY) || (this.maxValue == Float.NEGATIVE_INFINITY) || (paramBoundingBox == null))
    {
      if (this.offset != 0.0F)
      {
        LayoutUtils.placePair(localSceneNode1, localSceneNode2, 0.0F, 0.0F, this.offset);
      }
      else
      {
        // Stacks the labels by their heights. With a minimum height of 20 and a maximum height of
        // 10, f9 is 5 and f10 is 0.5. That gives the minimum label y -4.5 and the maximum label y
        // 9.5. The gap between them is half the summed heights less a tenth of the maximum height:
        // 15 - 1 = 14.
        float f7 = localSceneNode1.getBoundsNode().getSizeY();
        float f8 = localSceneNode2.getBoundsNode().getSizeY();
        float f9 = (f7 - f8) / 2.0F;
        float f10 = 0.1F * f8 * 0.5F;
        
        localSceneNode1.getTransformSynced().setTranslation(0.0F, f9 + f10 - f7 / 2.0F, 0.0F);
        localSceneNode2.getTransformSynced().setTranslation(0.0F, f9 - f10 + f8 / 2.0F, 0.0F);
      }
    }
    else
    {
      // lerpY maps each stored value into the box's Y extent, so the box must be non-null here,
      // which the branch above guarantees.
      localSceneNode1.getTransformSynced().setTranslation(0.0F, paramBoundingBox.lerpY(this.minValue), 0.0F);
      localSceneNode2.getTransformSynced().setTranslation(0.0F, paramBoundingBox.lerpY(this.maxValue), 0.0F);
    }
  }
}
