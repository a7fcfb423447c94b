/*
 * Fling scroller that snaps between pageCount evenly spaced positions. A release while snappable
 * moves one page and animates there at max velocity. animateTo clears snappable and onSettled
 * restores it, so further releases are ignored until the move finishes. New bounds jump straight
 * to the current page.
 */
package app.layout;

public class PagedScroller extends FlingScroller {

    private int pageCount;
    private int currentPage = 0;
    private boolean snappable = true;

    private float pageOffset(int index) {
        // With min 0, max 300 and 4 pages, the offsets are 0, 100, 200 and 300; a single page sits
        // at 0 rather than dividing by zero.
        if (pageCount == 1) {
            return 0.0F;
        }
        float min = getMinPosition();
        return min + (getMaxPosition() - min) / (pageCount - 1) * index;
    }

    @Override
    protected void onSettled() {
        snappable = true;
    }

    @Override
    public void setBounds(float min, float max, float maxVelocity) {
        super.setBounds(min, max, maxVelocity);
        jumpToPage(currentPage);
    }

    @Override
    public void animateTo(float position, float speed) {
        super.animateTo(position, speed);
        snappable = false;
    }

    @Override
    public void onFlingReleased(float positionDelta, float dragDelta, float maxVelocity) {
        if (!snappable) {
            return;
        }
        // Positive velocity moves back a page and negative moves forward, each only if such a page
        // exists; zero does nothing.
        if (currentPage <= 0 || !(maxVelocity > 0.0F)) {
            if (currentPage < pageCount - 1 && maxVelocity < 0.0F) {
                currentPage++;
                animateTo(pageOffset(currentPage), getMaxVelocity());
            }
        } else {
            currentPage--;
            animateTo(pageOffset(currentPage), getMaxVelocity());
        }
    }

    public void setPageCount(int index) {
        pageCount = index;
        currentPage = 0;
        snappable = true;
    }

    public void jumpToPage(int index) {
        currentPage = index;
        stopAt(pageOffset(index));
    }

}
