/*
 * Abstract transform holding an angle and an enabled flag, with four vectors and a rotation stored
 * by the subclass. fill maps codes 100, 102, 110 and 103 to vectors 0, 1, 2 and 3, code 109 to the
 * angle and code 19 to the rotation. setChannel unpacks a packed int into a shared buffer and
 * passes it to setVectorFromArray. That method writes the vector, and for vector 1 only also the
 * rotation.
 */
package app.scene7;

import ads.sort.Orderable;

import app.element.BaseDrawable;
import app.element.RenderContext;
import app.layout.ChannelAccess;
import app.layout.ColorUtil;

public abstract class TransformNode extends BaseDrawable implements ChannelAccess, Orderable {

   protected static final float[] COLOR_BUFFER = ColorUtil.newFloatBuffer(1);

   protected float angle;
   protected boolean enabled;


   protected TransformNode(RenderContext renderContext)
   {
      // No defaults are set here; subclasses such as MatrixTransform call resetDefaults
      // themselves.
      super(renderContext, 411);
      set(32);
   }


   protected TransformNode(TransformNode item)
   {
      super(item);
      angle = item.angle;
      enabled = item.enabled;
   }


   @Override
   public boolean fill(int paramType, float[] params)
   {
      // Codes the superclass handles are not matched here, and unknown codes return false. The
      // vector cases read params[0] to params[2].
      boolean res = super.fill(paramType, params);
      if (!res) {
         res = true;
         switch (paramType)
         {
            case 100 :
               setVector(0, params[0], params[1], params[2]);
               break;

            case 102 :
               setVector(1, params[0], params[1], params[2]);
               break;

            case 110 :
               setVector(2, params[0], params[1], params[2]);
               break;

            case 103 :
               setVector(3, params[0], params[1], params[2]);
               break;

            case 109 :
               setAngle(params[0]);
               break;

            case 19 :
               setRotation(params[0]);
               break;

            default:
               res = false;
         }
      }
      return res;
   }


   public final boolean isEnabled()
   {
      return enabled;
   }


   public boolean sameAs(TransformNode src)
   {
      // Only the angle and the enabled flag are compared; subclasses extend this to their stored
      // vectors.
      if (angle != src.angle) return false;
      if (enabled != src.enabled) return false;
      return true;
   }


   public abstract void setRotation(float value);


   public abstract void setVector(int index, float x, float y, float w);


   @Override
   public final void setChannel(int index, int colr)
   {
      // One static buffer serves every instance, so its contents last only until the next
      // setChannel.
      float[] fa = COLOR_BUFFER;
      // This relies on ColorUtil.readFloats filling at least four buffer entries, because
      // setVectorFromArray reads arr[0] to arr[3].
      ColorUtil.readFloats(colr, 1, fa, 0);
      setVectorFromArray(index, fa);
   }


   public final void setVectorFromArray(int index, float[] arr)
   {
      // arr[1] to arr[3] become x, y and w. arr[0] is used only for vector 1, where it becomes the
      // rotation, and is ignored for the others.
      setVector(index, arr[1], arr[2], arr[3]);
      if (index == 1) setRotation(arr[0]);
   }


   public void setEnabled(boolean flag)
   {
      enabled = flag;
   }


   public void resetDefaults()
   {
      // Defaults: disabled, angle 0, and the four channels set from packed ints. The value for
      // channel 1 also sets the rotation through setVectorFromArray.
      setEnabled(false);
      setAngle(0);
      setChannel(0, 0x333333);
      setChannel(1, 0xffcccccc);
      setChannel(3, 0);
      setChannel(2, 0);
   }


   public void setAngle(float value)
   {
      angle = value;
   }


   @Override
   public abstract int getChannel(int index);


   // Orderable:

   @Override
   public int compareTo(Object other)
   {
      // Equality only: 0 when sameAs holds for another TransformNode, -1 in every other case.
      if (other instanceof TransformNode && sameAs((TransformNode) other)) return 0;
      return -1;
   }
}
