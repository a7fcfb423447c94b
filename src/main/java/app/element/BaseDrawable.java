/*
 * Base for drawable elements owned by a RenderContext. evaluate delegates to an optional curve
 * set, which a copy clones. detach/attach keep a signed count of detaches not yet matched by an
 * attach.
 */
package app.element;

import ads.sort.CloneUtil;
import ads.view.RefCountedElement;
import app.anim.CurveSet;
import app.anim.Evaluator;
import app.refs.ReferenceSink;

public abstract class BaseDrawable extends RefCountedElement implements Evaluator, ReferenceSink {
   private CurveSet sortKeyProvider;
   private short activeCount;

   protected BaseDrawable(BaseDrawable source) {
      super(source);
      // A copy starts its count at zero rather than taking the source's count.
      this.activeCount = 0;
      this.sortKeyProvider = (CurveSet)CloneUtil.cloneItem(source.sortKeyProvider);
   }

   protected BaseDrawable(RenderContext context, int type) {
      super(context, type);
   }

   @Override
   public boolean fill(int property, float[] values) {
      return false;
   }

   @Override
   public int evaluate(int channel) {
      // With no provider every channel yields Integer.MAX_VALUE; otherwise the provider evaluates
      // the channel against this element.
      return this.sortKeyProvider == null ? Integer.MAX_VALUE : this.sortKeyProvider.evaluate(this, channel);
   }

   protected final RenderContext getContext() {
      // Casts the owner, so an element whose owner is not a RenderContext throws
      // ClassCastException here and in getRenderer.
      return (RenderContext)this.getOwner();
   }

   protected final AbstractRenderer getRenderer() {
      return ((RenderContext)this.getOwner()).getContext3();
   }

   public boolean hasSortKeyProvider() {
      return this.sortKeyProvider != null;
   }

   @Override
   public final void detach(Object item) {
      // detach increments the count and attach decrements it, so the two calls must be
      // paired.
      ++this.activeCount;
   }

   @Override
   public final void attach(Object item) {

      --this.activeCount;
   }

   @Override
   public void destroy() {
      super.destroy();
   }
}
