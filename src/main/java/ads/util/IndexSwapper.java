package ads.util;

/**
 * Told which bytes of a store changed (first byte and length), so that range can be uploaded.
 */
public interface IndexSwapper {
    void markDirtyRange(int start, int length);
}
