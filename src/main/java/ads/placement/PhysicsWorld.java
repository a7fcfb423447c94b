package ads.placement;

/**
 * The engine's view of its ad coordinator: started once the engine is set up, then asked whether
 * it is ready and whether ads are enabled.
 */
public interface PhysicsWorld {
    void start();

    boolean isReady();

    boolean isEnabled();
}
