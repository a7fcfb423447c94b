package x6;

import p7.b_2;

/**
 * Stand-in for the AdMob SDK's reward listener (named x6.o_2 by its callers), which no package
 * registry serves: told when the player has watched a rewarded advert to its end.
 */
public interface o_2 {

    void onUserEarnedReward(b_2 reward);
}
