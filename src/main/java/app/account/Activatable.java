package app.account;

/**
 * Interface for something that can be turned on and off.
 */
public interface Activatable {

    /**
     * @return the status flag
     */
    boolean isActive();

}
