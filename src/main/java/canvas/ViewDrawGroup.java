/*
 * A layout Component holding the views a renderer draws into. Its constructor wraps each view in a
 * ViewHolder and links any RenderSurface back to this group, prepare asks the first view to draw a
 * frame, and ordinals 0 and 1 read or replace the holders.
 */
package canvas;

import android.view.View;

import app.layout.Component;
import app.layout.RenderDelegate;
import app.layout.Renderable;

import display.RenderSurface;
import surface.ViewHolder;

import ads.sort.Disposables;

public class ViewDrawGroup extends Component {
    private ViewHolder[] viewHolders;

    public ViewDrawGroup(RenderDelegate delegate, View view) {
        this(delegate, new View[]{view});
    }

    public ViewDrawGroup(RenderDelegate delegate, View[] views) {
        super(delegate);
        // Two slots, so the constructor takes at most two views; the one-view constructor leaves
        // slot 1 null.
        this.viewHolders = new ViewHolder[2];
        set(16);
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            if (view instanceof RenderSurface) {
                ((RenderSurface) view).setDrawSurface(this);
            }
            this.viewHolders[i] = new ViewHolder(view);
        }
    }

    @Override
    public void prepare() {
        View view = this.viewHolders[0].getView();
        if (view instanceof RenderSurface) {
            ((RenderSurface) view).drawFrame();
        }
    }

    @Override
    public Object getValue(int ordinal) {
        ViewHolder[] viewHolderArr = this.viewHolders;
        // Ordinals past the two slots read as null.
        if (ordinal < viewHolderArr.length) {
            return viewHolderArr[ordinal];
        }
        return null;
    }

    @Override
    public void destroy() {
        Disposables.destroyArray(this.viewHolders, true);
    }

    @Override
    public void setValue(int ordinal, Object value) {
        this.viewHolders[ordinal] = (ViewHolder) value;
    }

    public Renderable getListener2() {
        // Only slot 0's view is asked; null when it isn't a RenderSurface.
        View view = this.viewHolders[0].getView();
        if (view instanceof RenderSurface) {
            return ((RenderSurface) view).getListener();
        }
        return null;
    }

    public void onSurfaceChanged(int width, int height) {
    }

    public void onSurfaceDestroyed() {
    }
}
