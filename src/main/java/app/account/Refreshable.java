package app.account;

/**
 * Interface for something that can refresh content or data.
 */
public interface Refreshable extends Activatable {

    /**
     * AbstractSocialView implements this as a no-op.
     */
    void refresh();

}
