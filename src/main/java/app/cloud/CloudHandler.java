package app.cloud;

/**
 * The handler a cloud store is given through setHandler: the loader that reads and writes the
 * "cloud:" resources kept by that store.
 */
public interface CloudHandler
{
	/**
	 * Hands the data the store holds for an id, which the store reported through hasKey, to the
	 * read waiting for it.
	 *
	 * @param storeId the store's id of the data
	 * @param data the data kept under that id
	 */
	void onCloudData(String storeId, byte[] data);
}
