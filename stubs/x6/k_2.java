package x6;

/**
 * Stand-in for the AdMob SDK's load error (named x6.k_2 by its callers), which no package registry
 * serves: the error a failed advert load reports.
 */
public final class k_2 extends a_2 {

    public k_2(int code) {
        super(code);
    }
}
