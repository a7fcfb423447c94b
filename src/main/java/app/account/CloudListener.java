package app.account;

import app.cloud.CloudHandler;

import app.resource.ResourceInfo;

/**
 * A listener for cloud data events.
 */
public interface CloudListener extends Activatable {

    /**
     * Handles data received from the cloud.
     * @param uri the URI that identifies the data received
     * @param data the data received
     * @param errorInfo resource information for the data
     */
    boolean onData(String uri, byte[] data, ResourceInfo errorInfo);

    boolean hasKey(String uri);

    /**
     * Called without arguments; AbstractSocialView routes it to processUpdate.
     */
    void onUpdate();

    /**
     * Sets the handler.
     *
     * @param listener the handler
     */
    void setHandler(CloudHandler listener);

}
