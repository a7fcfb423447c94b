/*
 * Callback that takes a pooled ScreenState, which pairs a social view with one of its users.
 */
package app.account;

public interface ScreenHandler {

    void handleState(ScreenState state);

}
