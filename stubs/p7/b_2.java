package p7;

/**
 * Stand-in for the AdMob SDK's reward item (named p7.b_2 by its callers), which no package
 * registry serves. It marks a rewarded advert watched to its end; what the reward is worth is
 * set by the game's own store, so the item carries nothing more.
 */
public final class b_2 {

    b_2() {
    }
}
