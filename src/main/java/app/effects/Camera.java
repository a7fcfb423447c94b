/*
 * Holds the viewing parameters for a perspective view over a 2D body box: field-of-view angle,
 * aspect ratio, and distances derived from them. The constructor derives focalHeight, the distance
 * at which the body's full width fills the field of view. It starts zoom at that value and depth
 * at the given distance. fillBounds and fillBoundsAt turn depth or zoom into a centered rectangle.
 * clampToBounds keeps a 3D location horizontally inside the body and, in z, between depth and
 * focalHeight above centerY.
 */
package app.effects;

import app.element.PerspectiveCamera;
import app.geom3d.BoundingBox2;
import app.math.MathUtil;
import com.nornetor.jmes.math.vec.VecF3D;

public class Camera
{
   private BoundingBox2 body;
   private final float span;
   private final float centerY;
   private final float fovAngle;
   private final float focalHeight;
   private float zoom;
   private float depth;
   private float offsetX;
   private float offsetY;
   private final float distance;
   private float widthToHeight;
   private float far;

   public Camera(BoundingBox2 body,float span,float distance)
   {
      // The short form uses centerY 0, a field of view of π/2 (90 degrees) and a 4:3 aspect ratio.
      this(body,span,0,distance,(float)(Math.PI / 2.0f),4.0f / 3.0f,
           2.1653333f);
   }
   
   public Camera(BoundingBox2 body,float span,float centerY,float distance,
                 float fovAngle,float widthToHeight,float far)
   {
      this.body = body;
      this.span = span;
      this.centerY = centerY;
      this.fovAngle = fovAngle;
      this.widthToHeight = widthToHeight;
      this.far = far;
      // fovAngle must already be assigned here because distanceFor reads it. With a field of view
      // of π/2, tan(π/4) is 1, so a body width of 10 gives a focalHeight of 5.
      this.focalHeight = distanceFor(body.getWidth());
      setZoom(focalHeight);
      // The distance also becomes the initial depth.
      this.distance = distance;
      setDepth(distance);
   }
   
   public final float toScreenY(float y)
   {
      // Flips y about the top of the span: with centerY 0 and a half span of 5, y 0 maps to 5 and
      // y 5 maps to 0.
      return centerY + getHalfSpan() - y;
   }

   public final float getWidthToHeight()
   {
      return widthToHeight; 
   }

   public final float getFar()
   {
      return far;
   }

   public float getVerticalSpan(){ return 2.0f * getHalfSpan();}
   public final float getZoom(){ return zoom;}
   public final float getFocalHeight(){ return focalHeight;}
   protected float distanceFor(float groundHeight)
   {
      // Distance at which groundHeight exactly fills the field of view: half the height divided by
      // the tangent of half the angle.
      return 0.5f * groundHeight / (float)Math.tan(fovAngle / 2.0f);
   }
   public final float getDistance(){ return distance;}
   public final float getDepth(){ return depth;}
   public float getFovAngle(){ return fovAngle;}
   public final float scaleToWidth(float zoomLevel)
   { 
      // Width grows linearly with zoomLevel; passing focalHeight returns span itself.
      return (span / focalHeight) * zoomLevel;
   }
   public final float getOffsetX(){ return offsetX;}
   public final float getOffsetY(){ return offsetY;}
   /**
    * Positive when offsetY lies above the body's minY, negative when below.
    */
   public final float getOverflow(){ return offsetY - body.minY;}
   
   /**
    * widthToHeight divides width into height here. With the default 4/3, a width of 8 gives a height of 6.
    */
   public final void fillBounds(BoundingBox2 b)
   {
      // Width follows the current depth: with span 8, focalHeight 5 and depth 5 the width is 8,
      // and the height is then 6 at 4/3.
      float width = scaleToWidth(getDepth());
      float height = width / getWidthToHeight();
      b.setBounds(-width / 2.0f,-height / 2.0f,width / 2.0f,height / 2.0f);

   }
   /**
    * Computed with distanceFor(span), so it is exactly half of span only when the field of view is
    * π/2.
    */
   public final float getHalfSpan(){ return distanceFor(span);}
   public final float getCenterY(){ return centerY;}
   
   public final BoundingBox2 getBody(){ return body;}

   public void fillBoundsAt(float zoom,float distance,BoundingBox2 b)
   {
      float scaleZ = getFocalHeight(); 
      // Scales the body width by zoom relative to focalHeight; the height then divides by the
      // distance argument instead of by widthToHeight.
      float focusWidth = body.getWidth() * zoom / scaleZ;
      float focusHeight = focusWidth / distance;

      b.setBounds(-focusWidth * 0.5f,-focusHeight * 0.5f,focusWidth * 0.5f,
                  focusHeight * 0.5f);
   }

   public final float toWorldUnits(float screenValue)
   {
      // A screen value equal to the half span maps to 1.
      return screenValue / getHalfSpan();
   }

   public final float fromCenter(float y)
   {
      return y - centerY;
   }

   public void setZoom(float zoom){ this.zoom = zoom;}
   public void setDepth(float range){ this.depth = range;}
   public void setOffsetX(float offset){ this.offsetX = offset;}
   public void setOffsetY(float controlOffset){ this.offsetY = controlOffset;}
   public void clampToBounds(VecF3D location)
   {
      float centerZ = getCenterY();
      // The offset of z from centerY is the distance at which the visible width is measured.
      float planeY = location.z - centerZ;
      float planeX = location.x;

      // keep the visible width at this distance inside the body
      float width = PerspectiveCamera.computeExtent(planeY,getFovAngle());
      float halfWidth = 0.5f * width;
      float minX = body.minX + halfWidth;
      float maxX = body.maxX - halfWidth;

      // Depth sets the lower z limit and focalHeight the upper one, both measured from centerY.
      float minZ = depth + centerZ;
      float maxZ = centerZ + focalHeight;

      location.x = MathUtil.clampFloat(planeX,minX,maxX);
      location.z = MathUtil.clampFloat(location.z,minZ,maxZ);

   }
}
