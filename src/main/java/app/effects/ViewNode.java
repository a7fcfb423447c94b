/*
 * Map tile that carries public view settings: an offset, a scale, a step count, a maximum extent
 * and a kind. Scale and step count start at 1 and the extent starts at the largest float value.
 */
package app.effects;

import ads.request.MapTile;
import com.nornetor.jmes.math.vec.VecF3D;

public class ViewNode extends MapTile
{   
    public VecF3D offset;
    public float scale;
    public int stepCount;
    public float maxExtent;
    public int kind;
    
    public ViewNode(int address,int type,int parentIx,
            int kind,int scaleBase,int scaleScale)
    {
    	// kind is kept separately in the public field.
    	super(address,type,scaleBase,scaleScale);
        scale= 1;
        stepCount= 1;
        maxExtent= 340282350000000000000000000000000000000.0F;
        this.kind= kind;
    }

    /**
     * Always returns 1; the local variable shadows the scale field, which is not read here.
     */
    public float getScaleFactor()
    {
    	float scale;
    	scale=1.0f;
        
        return scale;
    }

    protected final DecorSet getOwnerView()
    {
        Object obj;
        obj= getShape();
        // Throws ClassCastException if the shape is not a DecorSet.
        return (DecorSet)obj;
    }

    public void onResize(float areaRatio)
    {
    }
}
