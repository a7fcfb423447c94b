package platform;

import host.ActivityHost;

/**
 * The engine as the Play billing store sees it: the host whose Activity launches the purchase
 * flows.
 */
public interface BillingHost extends ActivityHost {
}
