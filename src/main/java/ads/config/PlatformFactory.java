/*
 * Abstract factory through which an engine obtains its platform-specific parts: scene, audio
 * mixer, stereo renderer, placements, purchases, UI root, loaders and analytics, plus a version
 * code and initialize and shutdown hooks. Most creators take the owning AppEngine;
 * createGraphicsContext, createPhysicsManager and createLoader take nothing, and createEffects
 * takes a ResourceBank.
 */
package ads.config;

import ads.item.Renderer;
import ads.loader.UiScene;
import ads.placement.PlacementManager;
import app.analytics2.AnalyticsSession;
import app.account.AbstractSocialView;
import app.element.AbstractRenderer;
import app.layout.Pane;
import app.physics.joint.PhysicsFactory;
import app.resource.ResourceBank;
import app.slot.SoundMixer;
import app.store.PurchaseManager;

public interface PlatformFactory {
    AbstractSocialView createAssetLoader(AppEngine engine, String launchData);
    BaseScene createScene(AppEngine engine);
    PlacementManager createAdvertising(AppEngine engine);
    int getVersionCode();
    SoundMixer createAudioManager(AppEngine engine);
    AbstractRenderer createStereoManager(AppEngine engine);
    void initialize(AppEngine engine);
    UiScene createRootNode(AppEngine engine);
    Pane createGraphicsContext();
    PhysicsFactory createPhysicsManager();
    PurchaseManager createSceneListener(AppEngine engine);
    ItemLookup createLoader();
    void shutdown();
    Renderer createPresentationLayer(AppEngine engine);
    AnalyticsSession createEffects(ResourceBank taskQueue);
}
