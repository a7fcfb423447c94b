/*
 * One-dimensional scroll animation between a min and a max position. Callers set the range with
 * setBounds or configureRange and start motion with setVelocity, animateTo or onFlingReleased.
 * advance is then called each frame, moving position by frameDelta*velocity/1000 and reducing
 * speed by frameDelta*deceleration/1000. Motion ends either when position passes the limit, which
 * snaps to it and calls onSettled, or when deceleration would take speed past zero.
 */
package app.layout;

import ads.sort.Animatable;

public class FlingScroller implements Animatable {

    private float maxVelocity;
    private float deceleration;
    /**
     * Negative infinity means no explicit target; advance then uses the bound in the direction of
     * travel.
     */
    private float target;
    private float minPosition;
    private float maxPosition;
    /**
     * Its sign decides which bound limits motion in each direction.
     */
    private float range;
    private float velocity;
    private float position;
    /**
     * Set only by configureRange and read by settleIntoBounds.
     */
    private float contentLength;
    private float viewLength;

    @Override
    public final boolean isActive() {
        return velocity != 0.0F;
    }

    /**
     * Example: velocity 500, deceleration 400 and frameDelta 16 move position by 8 and leave
     * velocity at 500-6.4 = 493.6.
     */
    public void advance(int frameDelta) {
        if (velocity != 0.0F) {
            float delta = frameDelta * velocity;
            position += delta / 1000.0F;
            float limit = target;
            if (limit == Float.NEGATIVE_INFINITY) {
                // When motion and range have the same sign, the limit is maxPosition: with min 0
                // and max 100, velocity -50 heads for 0.
                if ((velocity < 0.0F && range < 0.0F)
                        || (velocity > 0.0F && range > 0.0F)) {
                    limit = maxPosition;
                } else {
                    limit = minPosition;
                }
            }
            if (isTargetReached(limit, position, velocity)) {
                stopAt(limit);
                onSettled();
            } else {
                float speed = frameDelta * deceleration;
                speed /= 1000.0F;
                if (speed > Math.abs(velocity)) {
                    // Stops without snapping to a bound and without calling onSettled.
                    setVelocity(0.0F, 0.0F);
                } else if (velocity > 0.0F) {
                    setVelocity(velocity - speed, deceleration);
                } else {
                    setVelocity(velocity + speed, deceleration);
                }
            }
        }
    }

    protected void onSettled() {
    }

    /**
     * Resets position to 0 and clears motion and target, whether or not 0 lies inside the new
     * range.
     */
    public void setBounds(float first, float last, float maxSpeed) {
        minPosition = first;
        maxPosition = last;
        target = Float.NEGATIVE_INFINITY;
        maxVelocity = maxSpeed;
        range = last - first;
        position = 0.0F;
        velocity = 0.0F;
    }

    public void stopAt(float position) {
        this.position = position;
        velocity = 0.0F;
        deceleration = 0.0F;
        target = Float.NEGATIVE_INFINITY;
    }

    /**
     * Moves at constant speed because deceleration is 0. An equal position clears the target but
     * leaves the current velocity unchanged. The speed is clamped, so a maxVelocity of 0 gives
     * velocity 0.
     */
    public void animateTo(float position, float speed) {
        if (position == this.position) {
            target = Float.NEGATIVE_INFINITY;
        } else if (position < this.position) {
            target = position;
            setVelocity(-speed, 0.0F);
        } else {
            target = position;
            setVelocity(speed, 0.0F);
        }
    }

    /**
     * Clamps to plus or minus maxVelocity: with max 300, -500 becomes -300.
     */
    public void setVelocity(float speed, float decel) {
        if (speed < 0.0F) {
            if (speed < -maxVelocity) {
                speed = -maxVelocity;
            }
        } else if (speed > 0.0F && speed > maxVelocity) {
            speed = maxVelocity;
        }
        velocity = speed;
        deceleration = decel;
    }

    /**
     * Content 300 with view 100 collapses the bounds to 0..0 with speed 0 and returns 100. Content
     * 100 with view 300 sets the bounds to 0..-200 and returns 0. Both paths reset position to 0.
     */
    public float configureRange(float contentLength, float viewLength, float speed) {
        this.contentLength = contentLength;
        this.viewLength = viewLength;
        float first = 0.0F;
        float last;
        float range = contentLength - viewLength;
        if (viewLength <= contentLength) {
            last = 0.0F;
            setBounds(first, last, 0.0F);
            first = range / 2.0F;
        } else {
            first = 0.0F;
            last = range;
            setBounds(first, last, speed);
        }
        return first;
    }

    /**
     * With content 100 and view 300, a position of 30 picks 0, 260 picks 200, and 120 picks 70.
     * The scroller then animates to the negated value.
     */
    public void settleIntoBounds(float position, float speed) {
        float first = 0.0F;
        if (viewLength <= contentLength) {
            animateTo(first, 0.0F);
        } else {
            if (position < contentLength / 2.0F) {
                first = 0.0F;
            } else if (position >= viewLength - contentLength / 2.0F) {
                first = viewLength - contentLength;
            } else {
                first = position - contentLength / 2.0F;
            }
            animateTo(-first, speed);
        }
    }

    public final float getContentLength() {
        return contentLength;
    }

    public final float getViewLength() {
        return viewLength;
    }

    public final boolean canScroll() {
        boolean min;
        // False when the range has collapsed to one point.
        min = minPosition != maxPosition;
        return min;
    }

    public final float getPosition() {
        return position;
    }

    public final float getMaxPosition() {
        return maxPosition;
    }

    public final float getMinPosition() {
        return minPosition;
    }

    /**
     * Zero velocity never counts as reached, and overshooting past the target counts as reached.
     */
    protected boolean isTargetReached(float target, float position, float velocity) {
        if (velocity < 0.0F) {
            if (position <= target) {
                return true;
            }
        } else if (velocity > 0.0F && position >= target) {
            return true;
        }
        return false;
    }

    public final float getDeceleration() {
        return deceleration;
    }

    public final float getMaxVelocity() {
        return maxVelocity;
    }

    public final float getVelocity() {
        return velocity;
    }

    /**
     * Ignores both deltas and starts at maxVelocity, after clamping, with deceleration 400.
     */
    public void onFlingReleased(float positionDelta, float dragDelta, float maxVelocity) {
        setVelocity(maxVelocity, 400.0F);
    }

}
