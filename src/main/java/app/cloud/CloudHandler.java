package app.cloud;

/**
 * The handler a cloud store is given through setHandler: the loader that reads and writes the
 * "cloud:" resources kept by that store.
 */
public interface CloudHandler
{
}
