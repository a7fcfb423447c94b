/*
 * One-slot node that plays a GameScene video and reports the play state to its entry's instance.
 * setVideoAttached acts only when the state changes: on attach it activates the video and calls
 * onHide, and on detach it updates the video and calls onClose. The node registers itself as a
 * component of the video when attached, and it stops when the video applies with data 0.
 */
package app.advert;

import ads.collections.IntPairSet;
import ads.config.AppScreen;
import ads.loader.GameScene;
import ads.placement.AdEntry;
import ads.placement.AdNode;
import ads.placement.AdObjectFactory;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;

public class VideoNode extends AdNode implements ApplyListener {

    private GameScene video;
    private boolean playing;
    /**
     * Screen from the last setVideoAttached call, reused by stop to detach.
     */
    private AppScreen currentContext;

    public VideoNode(AdObjectFactory context, int object, int depthSpec, AdEntry data) {
        super(context, object, depthSpec, data);
        initCapacity(1, false);
        setAt(2, 128);
    }

    private void stop(boolean fadeOut) {
        // Nothing happens until setVideoAttached has recorded a screen.
        if (currentContext != null) {
            setVideoAttached(currentContext, false);
        }
    }

    @Override
    public boolean canApply(ApplyTarget source, int arg1, int arg2) {
        return true;
    }

    @Override
    public void apply(ApplyTarget target, int msg, int data) {
        if (target == video && data == 0) {
            stop(false);
        }
    }

    @Override
    public void destroy() {
        // The video is stopped before it is destroyed, and the field is cleared so that a second
        // destroy skips this block.
        if (video != null) {
            stop(false);
            video.destroy();
            video = null;
        }
        super.destroy();
    }

    @Override
    public void onAttach(AppScreen screen) {
        super.onAttach(screen);
        if (video != null) {
            if (getChild(0) != video) {
                video.addComponent(this);
            }
        }
    }

    public void setVideo(GameScene video) {
        this.video = video;
        IntPairSet selection = new IntPairSet(32, 64);
        video.renderTree(selection);
        setParams(selection);
    }

    void setVideoAttached(AppScreen screen, boolean attach) {
        currentContext = screen;
        if (video != null) {
            boolean wasPlaying = playing;
            if (attach && wasPlaying == false) {
                screen.activate(video);
                getEntry().getInstance().onHide(null);
                playing = true;
            } else if (!attach && wasPlaying != false) {
                video.updateState();
                getEntry().getInstance().onClose(null);
                playing = false;
            }
        }
    }
}
