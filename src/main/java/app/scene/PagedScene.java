package app.scene;

import app.scene4.BaseGameScene;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.render.WordFlags;
import ads.sort.Disposables;
import ads.util.ArrayOps;
import com.nornetor.jmes.math.vec.VecF3D;

/**
 * A scene that contains multiple items, but only one is shown at a time.
 * You can navigate between pages using Next and Previous buttons.
 */
public abstract class PagedScene extends BaseGameScene {
    /**
     * Button located at the scene's left edge for navigating to the previous page.
     */
    private SceneNode prevButton;
    /**
     * Button located at the scene's right edge for navigating to the next page.
     */
    private SceneNode nextButton;
    /**
     * Holds the scene content, a separate child per page.
     * Saved here before it's swapped in to the parent container.
     */
    private SceneNode[] pages;
    /**
     * If wrapAround is false, the prev/next buttons will be disabled at the ends of the page list.
     */
    private boolean wrapAround = false;
    /**
     * If finishEnabled is true, then the scene's close button will be hidden
     * unless you reach the last page.
     */
    private boolean finishEnabled = false;
    /**
     * The currently shown page index.
     */
    private int currentPage = 0;

    /**
     * Constructs a paged scene.
     */
    public PagedScene(MenuScreen owner, int width, int height, ItemRef source) {
        super(owner, width, height, source);
    }

    /**
     * Override to specify what to do when changing pages.
     *
     * @param pageActor the page that is being replaced
     */
    protected void onPageDetached(SceneNode pageActor) {
    }

    /**
     * Called once during initialization to create all pages.
     */
    protected void buildPages() {
        //initialize the pages
        int n = getPageCount();
        pages = new SceneNode[n];
        for (int i = 0; i < n; i++)
            pages[i] = createPage(i);
    }

    /**
     * Called to create the node of the given page.
     *
     * @param page -- index of page to be created
     * @return the page node
     */
    protected abstract SceneNode createPage(int page);

    /**
     * @return total number of pages.
     */
    protected abstract int getPageCount();

    /**
     * @return The current page index.
     */
    protected final int getCurrentPage() {
        return currentPage;
    }

    /**
     * @return The currently shown page node, or null.
     */
    protected final SceneNode getCurrentPageNode() {
        // A SlotHolder keeps the shown page as its alt item, and any other group keeps it at child
        // 0; setShownPage writes to the same place.
        SceneNode result = getParentGroup();
        if (result instanceof SlotHolder) return ((SlotHolder) result).getAltItem();
        if ((result == null) || (result.getChildrenCount() == 0))
            return null;
        return result.childAt(0);
    }

    /**
     * @param finishEnabled if true, the finish button is hidden on all pages except the last one.
     */
    public void setFinishEnabled(boolean finishEnabled) {
        this.finishEnabled = finishEnabled;
    }

    /**
     * Changes the current page. Called during initialization,
     * then whenever the user presses next or previous buttons.
     *
     * @param newPage -- new page index
     */
    protected void showPage(int newPage) {
        // This local shadows the field and starts as the node now shown. Cleanup runs only when a
        // node is shown and the index differs. Nulling the local forces the swap in step 2.
        SceneNode currentPage = getCurrentPageNode();
        //1: cleanup
        if ((currentPage != null) && (this.currentPage != newPage)) {
            onPageDetached(currentPage);
            currentPage = null;
        }

        //2: switch
        if (currentPage == null) {
            // newPage is not range-checked: it must lie in [0, pages.length) and buildPages must
            // have run. If the same index is asked again while its node is shown, nothing is
            // swapped and only the button state is refreshed.
            currentPage = pages[newPage];
            this.currentPage = newPage;
            setShownPage(currentPage);
        }

        //3: set button state
        boolean firstPage = (newPage == 0);
        // With a single page, index 0 is both first and last.
        boolean lastPage = (newPage == (getPageCount() - 1));
        // With wrapAround on, the buttons' enabled state is never changed here.
        if (!wrapAround) {
            if (prevButton != null)
                prevButton.setEnabled(!firstPage);
            if (nextButton != null)
                nextButton.setEnabled(!lastPage);
        }

        //if not showing the last page, then hide the footer
        if (finishEnabled) {
            // This node is enabled only on the last page; for example, with 3 pages only index 2
            // enables it.
            SceneNode footer = getHeaderActor();
            if (footer != null)
                footer.setEnabled(lastPage);
        }
    }

    protected final void setShownPage(SceneNode pageActor) {
        // In the non-SlotHolder branch the group must be non-null, and slot 0 must be the page
        // slot, not a button slot.
        SceneNode card = getParentGroup();
        if (card instanceof SlotHolder)
            ((SlotHolder) card).setAltItem(pageActor);
        else card.setChildAt(0, pageActor);
        releaseLayer(getPrimaryLayerSet());
    }

    /**
     * Enables wrapping when reaching the last page by pressing the Next button.
     *
     * @param wrapAround -- true if using wrapAround
     */
    public void setWrapAround(boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

    @Override
    public void onEnter() {
        super.onEnter();
        for (int i = 0; i < pages.length; i++)
            SceneNodes.sendMessage(pages[i]);
    }

    /**
     * Releases all pages. If the current page carries flag 4,
     * it is taken out of the page list first so that it is not released.
     */
    @Override
    public void destroy() {
        WordFlags savedState = pages[currentPage];
        super.destroy();
        if ((savedState != null) && (savedState.containsAny(4)))
            ArrayOps.replaceObjects(pages, savedState, null, 0, pages.length); //retain it
        // pages is null afterwards, so destroy may run only once.
        Disposables.releaseArray(pages, true);
        pages = null;
    }

    @Override
    protected SceneNode createExtraNode() {
        UiScene owner = getSceneContext();
        owner.createSprite(3);

        SceneNode result;
        // One page or none gets a one-slot container and no buttons, so prevButton and nextButton
        // stay null. Otherwise slots 1 and 2 hold the buttons and slot 0 is left for the page.
        if (getPageCount() <= 1) {
            result = owner.createSprite(1);
        } else {
            result = owner.createSprite(3);
            prevButton = createEffectWithArgs(25, owner.createFrameElement(1684632172), null);
            nextButton = createEffectWithArgs(26, owner.createFrameElement(1684632178), null);

            result.setChildAt(1, prevButton);
            result.setChildAt(2, nextButton);
        }

        //create all pages
        buildPages();
        return result;
    }

    @Override
    protected void onBeforeOpen() {
        super.onBeforeOpen();
        showPage(0);
    }

    @Override
    protected boolean shouldDismiss(SceneNode hit) {
        boolean result = super.shouldDismiss(hit);
        if (!result) {
            //navigation between pages
            if (hit == prevButton) {
                // On the first page, Prev jumps to the last page only with wrapAround. With 5
                // pages, index 0 goes to 4.
                int n = currentPage;
                if (n <= 0) { //this is first page
                    if (wrapAround) showPage(n = getPageCount() - 1);
                } else showPage(--n);
                // Any Prev or Next hit reports true, even when the page does not change.
                result = true;
            } else if (hit == nextButton) {
                int n = currentPage;
                // On the last page, Next returns to 0 only with wrapAround.
                if (n < (getPageCount() - 1)) { //not last page
                    showPage(++n);
                } else if (wrapAround) showPage(0);
                result = true;
            }
        }
        return result;
    }

    /**
     * Fix positions for the prev/next button
     */
    @Override
    protected void onBoundsChanged(BoundingBox bounds) {
        super.onBoundsChanged(bounds);
        if ((prevButton == null) && (nextButton == null)) return;
        Transform t0 = prevButton.getTransformSynced();
        Transform t1 = nextButton.getTransformSynced();
        Transform ref = t0.obtainScratch(1);

        // The temp vector must be released by popTemp at the end, so no return may come between
        // the two.
        VecF3D p = VecF3D.getTemp();

        //**********left edge (previous button)
        computeTransformTo(prevButton.getParent(), ref);
        float x = bounds.getMinX();
        float y = bounds.getCenterY();

        //match result to render coordinates
        p.set(x, y, 0);
        ref.transformVector(p, 1);
        // The point is shifted by half the button's min X. A min X of -10 moves it 5 to the right,
        // inward from the left edge.
        p.x -= prevButton.getBoundsNode().getMinX() * 0.5f;
        t0.setTranslation(p.x, p.y, p.z);

        //**********right edge (next button)
        computeTransformTo(prevButton.getParent(), ref);
        x = bounds.getMaxX();
        y = bounds.getCenterY();

        //match result to render coordinates
        p.set(x, y, 0);
        ref.transformVector(p, 1);
        // Half the max X is subtracted. A max X of 10 moves it 5 to the left, inward from the
        // right edge.
        p.x -= nextButton.getBoundsNode().getMaxX() * 0.5f;
        t1.setTranslation(p.x, p.y, p.z);

        t0.releaseScratch(1);
        VecF3D.popTemp();
    }
}
