/*
 * Implemented by objects that can be given an InteractionListener.
 */
package app.gesture;

public interface Interactive {
    void setListener( InteractionListener listener );
}
