/*
 * Two-child node with an optional header text in slot 0 and a body sprite in slot 1. On each int
 * tick, the two can sway sideways in opposite directions along a sine wave.
 */
package app.scene2;

import ads.item.QuadSprite;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import app.geom3d.BoundingBox;
import app.geom3d.Rect2D;
import app.math.MathUtil;
import app.scene5.SceneNode;
import ui.layout.LayoutUtils;

public class WobblingPair extends SceneNode {
	private int period;
	private float amplitude;
	
    public WobblingPair(TutorialScene scene, int w1, int w2, TrackGroup data) {
        super(scene, w1, w2);
        
        initCapacity(2, false);
        setAt(2, 128);
        
        TrackGroup nodeTemplate = data;
        float dp = scene.getAverageScale();
        SceneNode header = scene.createOverlayIfActive();
        SceneNode body;
        
        if (header == null) {
            body = scene.newBufferFor(nodeTemplate, dp);
        } else {
        	// With a header, the body shrinks to 40%. It is moved so its top edge sits at y = 0,
        	// and the header is raised by 57.5% of its lower extent.
        	body = scene.newBufferFor(nodeTemplate, dp * 0.4F); 
            body.reset();
            header.reset();
            
            BoundingBox az = body.getBoundsNode(), hz = header.getBoundsNode();
            body.getTransformSynced().setTranslationY(-az.maxY);
            header.getTransformSynced().setTranslationY(-hz.minY * 0.575F);
        }
        
        setChildAt(0, header);
        setChildAt(1, body);
    }
    
    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
    	super.onBoundsChanged(bounds);
    	
        // The header is kept within 90% of the viewport width.
        TextLabel sprite = (TextLabel)childAt(0);
        
        if (sprite != null) {
        	Rect2D rectangle = Rect2D.obtain();
        	getGameContext().getContext().getController().copyViewportTo(rectangle);
        	
        	LayoutUtils.limitWidth(sprite, rectangle.width * 0.9F);
        	Rect2D.recycle();
        }
    }
    
    @Override
    public void onIntValue(int value) {
    	super.onIntValue(value);
    	// The period > 0 check keeps the modulo below from dividing by zero.
    	if (period > 0 && amplitude != 0) {
    		int end = period;
    		int elapsedMs = getElapsed();
    		// For example, period 1000 and 2250 ms elapsed give 250 / 1000 = 0.25, so sin of a
    		// quarter turn is 1 and the offset equals the amplitude. The body moves +offset and
    		// the label -offset.
    		float proportion = MathUtil.wrapValue((float)(elapsedMs % end) / period, 0, 1.0F);
    		float offset = (float)java.lang.Math.sin(proportion * 6.2831855F) * amplitude;
             
             QuadSprite body = (QuadSprite)childAt(1);
             if (body != null) {
            	 body.getTransformSynced().setVector4(offset, 0, 0, 1);
             }
             
             TextLabel label = (TextLabel)childAt(0);
             if (label != null) {
            	 label.getTransformSynced().setVector4(-offset, 0, 0, 1);
             }
     	}
    }
}
