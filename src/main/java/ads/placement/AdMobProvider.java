package ads.placement;

import ads.config.AppEngine;
import app.geom3d.BoundingBox;
import app.transform.MatrixStack;

/**
 * Node factory of the placements that show the adverts of an outside network (AdMob, and the
 * mediation adapters). An advert's node stands for it in its screen's slot. An advert with a size
 * of its own on the screen (a banner) gets a node of that size, so the screen lays the node out
 * like its other items, and each layout of the node goes to the advert, whose native view
 * follows it.
 */
public class AdMobProvider extends AdObjectFactory {

    public AdMobProvider(AppEngine engine) {
        super(engine);
    }

    @Override
    protected AdNode createNodeFor(AdCreateArgs args) {
        AdInstance ad = args.getEntry().getInstance();
        if (ad.getWidth() > 0 && ad.getHeight() > 0) {
            AdNode node = new ViewNode(this, args);
            node.initCapacity(0, true);
            return node;
        }
        return super.createNodeFor(args);
    }

    /**
     * The node of an advert shown in a native view: its bounds are the advert's size, from the
     * node's origin.
     */
    private static final class ViewNode extends AdNode {

        ViewNode(AdMobProvider factory, AdCreateArgs args) {
            super(factory, args.getKind(), args.getDepth(), args.getEntry());
            // Word-2 flag 4 takes the bounds from combineBounds.
            setAt(2, 4);
        }

        @Override
        protected BoundingBox combineBounds(BoundingBox bounds, BoundingBox out) {
            AdInstance ad = getEntry().getInstance();
            out.setFromRect2D(0, 0, ad.getWidth(), ad.getHeight());
            return out;
        }

        /**
         * A forced walk means the node was moved, so the advert lays its view out again.
         */
        @Override
        public void updateTransforms(MatrixStack stack, boolean force) {
            super.updateTransforms(stack, force);
            if (force) {
                getEntry().getInstance().applyLayout(this);
            }
        }
    }
}
