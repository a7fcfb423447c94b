/*
 * Draws two textured track strips from a turret's barrel anchor to two fixed end points, on top of
 * the aiming behaviour it inherits. The left strip lives in the leftTrack field and is drawn in
 * the background pass. The right strip sits in the extra child slot 2 and is drawn in the
 * foreground pass. Turret calls updateTrackMarks on every aiming preview, which clears both strips
 * and rebuilds one quad per strip through addTrackQuad. It skips the rebuild when the offset is
 * Float.MAX_VALUE, which Turret passes when the barrel is removed.
 */
package game.launcher;

import ads.item.GridFrame;
import ads.item.ProgressBar;
import ads.item.RasterImage;
import ads.util.ObjectBlockList;
import app.effects.DecorTile;
import app.effects.DecorAttachment;
import app.effects.PhysicsActor;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.layout.LayoutUtils;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF2Util;
import com.nornetor.jmes.math.vec.VecF3D;

public class TrackedTurret extends Turret
{
   /**
    * Extra distance pushed beyond the barrel's box edge in the clipped-ray case; zero leaves the
    * anchor on the edge.
    */
   private float minRadius;
   private float startX,startY,endX,endY;
   private float trackWidth,trackHeight;
   private float trackSpacing;

   private ProgressBar leftTrack;

   public TrackedTurret(final TrackedTurret m)
   {
      super(m);
      startX = m.startX;
      startY = m.startY;
      endX = m.endX;
      endY = m.endY;
      trackWidth = m.trackWidth;
      trackHeight = m.trackHeight;
      trackSpacing = m.trackSpacing;
      minRadius = m.minRadius;
      leftTrack = (ProgressBar)m.leftTrack.copy();
   }

   public TrackedTurret(final WorldScene worldScene,DecorAttachment d,float x1,float y1,float x2,float y2,float trackWidth,float trackHeight,float s,DecorTile l,DecorTile r)
   {
      super(worldScene,d);
      startX = x1;
      startY = y1;
      endX = x2;
      endY = y2;
      this.trackWidth = trackWidth;
      this.trackHeight = trackHeight;
      this.trackSpacing = s;

      // Strips are built only when a left tile is given, and r's pivot is then read too. Both
      // strips share the image named by the left tile's variant.
      if (l != null)
      {
         RasterImage rs = worldScene.findImage(l.getVariantName());
         ProgressBar leftTrack = worldScene.getTriangle2D(520);
         ProgressBar rightTrack = worldScene.getTriangle2D(520);
         leftTrack.setImageRegion(rs,l.getDecorData().getPivot());
         rightTrack.setImageRegion(rs,r.getDecorData().getPivot());
         leftTrack.setLevel(2);
         rightTrack.setLevel(4);
         this.leftTrack = leftTrack;

         // Only the right strip becomes a child; the left one is handed over separately in
         // renderExtras.
         setChildAt(2,rightTrack);
      }
   }

   @Override
   protected void drawBackground(ObjectBlockList r)
   {
      super.drawBackground(r);
      if (leftTrack != null)
         LayoutUtils.resolveTarget(leftTrack,r);
   }

   @Override
   protected void drawForeground(ObjectBlockList r)
   {
      super.drawForeground(r);
      ProgressBar c = (ProgressBar)childAt(2);
      if (c != null)
         LayoutUtils.resolveTarget(c,r);
   }

   @Override
   protected int getChildCount4()
   {
      // One slot more than the base turret, so slot 2 can hold the right strip.
      return 3;
   }

   @Override
   protected void updateTrackMarks(final VecF3D off,final VecF3D aim,final float offset)
   {
      ProgressBar left = leftTrack;
      ProgressBar right = (ProgressBar)childAt(2);
      // Clearing first means a sentinel offset or a missing barrel leaves both strips empty.
      left.onFinish();
      right.onFinish();
      if (offset == Float.MAX_VALUE)
         return;

      PhysicsActor bp = (PhysicsActor)childAt(1);
      if (bp != null)
      {
         BoundingBox bb = bp.getBoundsNode();
         float x,y;
         float offsetX,offsetY;
         float ax,ay;
         float bx,by;
         float m,im;
         float nx,ny;

         x = off.x;
         y = off.y;

         ScalableBody sbp = (ScalableBody)bp.getSpriteInfo();
         // A range of 1E06F takes the clipped-ray branch. Otherwise the anchor is pulled back
         // along the aim by the length of the box extents taken at minus that angle.
         if (sbp.range != 1E06F)
         {
            float range = -sbp.range;
            float c = (float)Math.cos(range);
            float s = (float)Math.sin(range);
            float len = VecF2Util.length(bb.extentX(c),bb.extentY(s));

            offsetX = x - aim.x*len;
            offsetY = y - aim.y*len;
         }
         else
         {
            BoundingBox2 bb2 = BoundingBox2.fromBounds(bb);
            VecF3D inset = VecF3D.getTemp();
            // The anchor is where a ray from the box centre, opposite to the aim, leaves the box.
            // For example, an inset of length 4 with minRadius 2 is scaled by 1.5 to length 6.
            bb2.clipRay(0f,0f,-aim.x,-aim.y,inset);
            if (minRadius != 0f)
            {
               float len = inset.length2D();
               inset.scaleLocal((minRadius+len)/len);
            }
            offsetX = x + inset.x;
            offsetY = y + inset.y;
            VecF3D.popTemp();
            BoundingBox2.clearPool();
         }

         Transform t = getLocalTransform();
         float px = t.getAxis(0);
         float py = t.getAxis(1);

         float rx = startX - offsetX;
         float ry = startY - offsetY;
         float sx = endX - offsetX;
         float sy = endY - offsetY;
         // Despite the names, startAngle and endAngle hold inverse lengths that normalise the
         // anchor-to-end vectors.
         m = VecF2Util.inverseLength(ry,rx);
         float startAngle = m;
         m = VecF2Util.inverseLength(sy,sx);
         float endAngle = m;

         // Unit normal of the mean direction towards both track ends
         nx = (rx+sx)/2f;
         ny = (ry+sy)/2f;
         // For example, a mean direction of (3,4) gives m 0.2 and a normal of (-0.8,0.6), which is
         // then scaled by trackHeight.
         m = VecF2Util.inverseLength(ny,nx);
         im = nx;
         nx = -ny*m;
         ny = im*m;

         // (-ry,rx) times the inverse length is the unit perpendicular of the anchor-to-start
         // line. It is passed as (ay,ax) so addTrackQuad's offsets lie along it, spanning
         // trackWidth at the far end.
         ay = -ry*startAngle;
         ax = rx*startAngle;
         m = trackHeight; nx *= m;
         m = trackHeight; ny *= m;
         m = trackWidth; ay *= m;
         m = trackWidth; ax *= m;

         // The left strip's points are shifted by the transform's first two axis values; the right
         // strip's are not.
         addTrackQuad(left,px+offsetX,py+offsetY,nx/2f,ny/2f,startX+px,py+startY,ay/2f,ax/2f);

         by = -sy*endAngle;
         bx = sx*endAngle;

         m = trackWidth; by *= m;
         m = trackWidth; bx *= m;
         addTrackQuad(right,offsetX,offsetY,nx/2f,ny/2f,endX,endY,by/2f,bx/2f);
      }
   }

   @Override
   protected void setEnabledState(boolean b)
   {
      super.setEnabledState(b);
      if (!b)
      {
         ProgressBar left = leftTrack;
         ProgressBar right = (ProgressBar)childAt(2);
         left.onFinish();
         right.onFinish();
      }
   }

   @Override
   protected void renderExtras(AmmoLauncher r)
   {
      super.renderExtras(r);
      // The launcher has no node of its own in slot 0; the left track is drawn there.
      r.setFirstChild(leftTrack);
   }

   /**
    * Appends one quad as two triangles. The near edge runs from (x4-nx,y4-ny) to (x4+nx,y4+ny) and
    * the far edge from (du-u0,dv-v0) to (du+u0,dv+v0). Texture u runs from the region's first cell
    * at the near edge to its far side, so the image stretches along the strip.
    */
   protected void addTrackQuad(ProgressBar b,float x4,float y4,float nx,float ny,float du,float dv,float u0,float v0)
   {
      GridFrame fa = b.getRegion();
      float u1 = fa.cellX(0),v1 = fa.cellY(0);
      float u2 = u1+fa.cellWidth,v2 = fa.cellHeight+v1;
      float x1 = du - u0,y1 = dv - v0;
      float x2 = x4 + nx,y2 = y4 + ny;

      b.addTriangle(x2,y2,u1,v2, x1,y1,u2,v1, du+u0,dv+v0,u2,v2);
      b.addTriangle(x2,y2,u1,v2, x4-nx,y4-ny,u1,v1, x1,y1,u2,v1);
   }

   public void setMinRadius(float minRadius)
   {
      this.minRadius = minRadius;
   }

   @Override
   public Object copy()
   {
      return new TrackedTurret(this);
   }
}
