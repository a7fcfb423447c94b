/*
 * Turns pointer, wheel-style and keyboard input into movement of the target GameLevel's
 * CameraView. onEvent only records up to two pointers per tick in the pointers slots and
 * accumulates their deltas. onStateChanged then calls flushPointers once per tick: two pointers
 * become a pinch zoom, one pointer goes to the handle if one is set, and otherwise it pans. Depth
 * changes from pinches, events 2048/4096 and keys 65536/65537 all go through applyForce, which
 * smooths them with a timestamped ring. setTarget must supply a GameLevel before input arrives,
 * because getCamera casts the target.
 */
package app.ui;

import ads.loader.OverlayLayer;
import ads.loader.UiScene;
import ads.request.GameLevel;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.element.CameraView;
import app.element.PerspectiveCamera;
import app.input.InputManager;
import app.input.PositionListener;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.math.MathUtil;
import app.pool.PooledItem;
import app.ring.TimedValueRing;
import app.scene5.SceneEntity;
import com.nornetor.jmes.math.vec.VecF2Util;
import com.nornetor.jmes.math.vec.VecF3D;

public abstract class DragController extends OverlayLayer {

    /**
     * When non-null, a lone dragged pointer is reported here as a position instead of panning the
     * camera.
     */
    private PositionListener handle;    

    /**
     * Two fixed slots reused every tick. dragIndex counts how many are filled, and flushPointers
     * resets it to 0, so a third simultaneous pointer is ignored.
     */
    private ColorMaskState[] pointers;
    private boolean enabled;
    private int dragIndex;
    
    /**
     * Parallel lists keyed by pointer start time: the index found in history is the index of that
     * pointer's vector in velocities.
     */
    private IntBlockList history = new IntBlockList(2, 2);
    private ObjectBlockList velocities = new ObjectBlockList(
        history.size(), history.getIncrement());
    
    /**
     * minDrag is the keyboard pan rate per second, maxSpeed caps the pinch amount, friction scales
     * pinch speed, rotateStep scales keyboard depth speed, and epsilon scales events 2048/4096.
     */
    private float minDrag = 0.29999998f, maxSpeed = 10, 
                  friction = 0.9f, rotateStep = 0.29999998f,
                  epsilon = 0.001f; 

    /**
     * The stamp of the most recent event seen by onEvent. applyForce averages only ring entries
     * from this time on.
     */
    private long lastTime = Long.MIN_VALUE;
    /**
     * Holds up to 10 stamped depth forces so that successive inputs are averaged rather than
     * applied raw.
     */
    private TimedValueRing filter = new TimedValueRing(10);
    /**
     * Reused two-float buffer for touch-to-world conversion and for the pointer deltas in onEvent.
     */
    private final float[] scratch = new float[2];
    private final boolean transformTouches;
    
    private SceneEntity target5;
    
    public DragController(UiScene sim, int nodeIndex, int duration,
                          boolean transformTouches) {
        super(sim, nodeIndex, duration);
        this.transformTouches = transformTouches;
        pointers = new ColorMaskState[2];
        for (int i = 0; i < pointers.length; i++)
            pointers[i] = new ColorMaskState();
        setEnabled3(true);
    }
    
    /**
     * Stores the force with its stamp, then replaces it with the ring's recent average and applies
     * that along negative z, so a positive force yields a negative z offset.
     */
    private void applyForce(float force, long t) {
        filter.addStamped(force, t);
        force = filter.averageRecent(lastTime);
        getCamera().queueWorldOffset(0, 0, -force);
    }
    
    /**
     * Looks up the slot for a start time. When it is absent, both lists grow by one and the new
     * slot gets a fresh vector. For example, with history [100] and start time 250, the method
     * returns 1 and both lists reach size 2.
     */
    private int findPointerIndex(int startTime) {
        int i = history.indexOf(startTime);
        if (i == -1) {
            i = history.size();
            history.ensureCapacity(i + 1);
            history.setSize(i + 1);
            history.setAt(startTime, i);
            velocities.ensureCapacity(i + 1);
            velocities.setSize(i + 1);
            velocities.set(new VecF3D(), i);
        }

        return i;    
    }
        
    private VecF3D getVelocity(Pointer p) {
        int index = findPointerIndex(p.getStartTime());
        return (VecF3D)velocities.get(index);
    }
    
    /**
     * Runs only if the world delta is non-zero. It scales the accumulated screen delta to world
     * units at the camera's effective depth: screenDx, negated, feeds the first offset component
     * and screenDy the second. The pointer is then flagged moved unless it already is or is still
     * in range.
     */
    private void panPointer(ColorMaskState pointer) {
        if (pointer.dx != 0 || pointer.dy != 0) {
            CameraView camera = getCamera();
            PerspectiveCamera p = camera.getCamera();
            float depth = camera.getEffectiveDepth();
            float dx = -p.toWorldY(pointer.screenDx, depth),
                  dy = p.toWorldX(pointer.screenDy, depth);
            camera.queueWorldOffset(dx, dy, 0);
            if (!pointer.pointer.isMoved() && 
                !pointer.pointer.isInRange())
                pointer.pointer.markMoved();
        }
    }

    /**
     * Resolves the pointers gathered since the last tick by their count. It resets dragIndex so
     * that the next tick re-registers pointers with zeroed deltas.
     */
    private void flushPointers(int dt) {
        if (dragIndex > 0) {
            PositionListener h;        
            if (dragIndex == 2)
                applyPinch(dt, pointers[0], pointers[1]);
            else if (dragIndex == 1 && (h = getHandle()) != null) {
                ColorMaskState p = pointers[0];
                h.onPosition(p.x, p.y);
            }
            else
                panPointer(pointers[0]);
            dragIndex = 0;
        }
    }

    public void copyVelocity(Pointer p, VecF3D scratch) {
        VecF3D target = getVelocity(p);
        target.set(scratch);
    }
    
    /**
     * Returns the stored vector itself, so writes to it change the value kept for that pointer.
     */
    public final VecF3D getPointVelocity(Pointer pointer) {
        return getVelocity(pointer);
    }

    public void setEnabled3(boolean on) { this.enabled = on; }
    protected boolean isEnabled() { return enabled; }
    
    /**
     * Key 65538 sets vx to -1; key 65539 sets it to 1 only when 65538 is up. Key 65536 sets vy to
     * 1, and 65537 sets it to -1 only when 65536 is up.
     */
    protected void applyKeyboardMove(int dt) {
        InputManager in = getGameContext().getContext().getInputManager();
        int vx = 0, vy = 0;

        boolean left = in.isPressed(65538);
        if (left)
            vx = -1;
        else {
            boolean right = in.isPressed(65539);
            if (right)
                vx = 1;            
        }
        final CameraView camera = getCamera();
        
        if (vx != 0) {
            PerspectiveCamera p = camera.getCamera();
            float platformUnitsPerMs = minDrag,
                  panOffsetX = vx == 1 ? platformUnitsPerMs : 
                                         -platformUnitsPerMs,
                  panOffsetY = 0;
            
            // Converts the per-second rate into this tick's share: 0.3 units at dt 16 gives
            // 0.0048. panOffsetY stays 0, so keys only pan sideways.
            panOffsetX = dt * panOffsetX / 1000;
            panOffsetY = dt * panOffsetY / 1000;
            float depth = camera.getEffectiveDepth();
            float dx = p.toWorldY(panOffsetX, depth),
                  dy = p.toWorldX(panOffsetY, depth);
            camera.queueWorldOffset(dx, dy, 0);
        }
        boolean up = in.isPressed(65536);
        if (up)
            vy = 1;
        else {
            boolean down = in.isPressed(65537);
            if (down)
                vy = -1;
        }
        if (vy != 0) {
            // Depth speed is proportional to the far plane: with a far plane of 100 and dt 16,
            // this is 100 * 0.3 * 0.016 = 0.48 per press tick.
            float velocity = vy * (camera.getCameraFarPlane() * rotateStep *
                                   dt / 1000);
            applyForce(velocity, in.now());
        }
    }

    /**
     * Zooms only when the two pointers move roughly apart or together along the line joining them.
     * The zoom speed is scaled by how far they moved, relative to the owner's aspect ratio.
     */
    private void applyPinch(int dt, 
                            ColorMaskState a, 
                            ColorMaskState b) {
        float dxScreen = a.dx, dyScreen = a.dy,
              dxScreenS = b.dx, dyScreenS = b.dy;
        
        float lenm = (dxScreen == 0 && dyScreen == 0) ?
				     0 :
                      VecF2Util.length(dxScreen, dyScreen), 
              lens = (dxScreenS == 0 && dyScreenS == 0) ?
                     0 :
                     VecF2Util.length(dxScreenS, dyScreenS);
        if (lenm > 0 || lens > 0) {
            // This is the cosine between the two deltas. If only one pointer moved, it is forced
            // to -0.4 so that the opposite-direction test passes.
            float normDot = (lenm == 0 || lens == 0) ?
                                -0.4f :
                                (dxScreen * dxScreenS + 
                                 dyScreen * dyScreenS) / 
                                 lenm / lens;
            // Requires the deltas to point more than about 113 degrees apart. For example, (1,0)
            // and (-1,0) give -1.
            if (normDot <= -0.4f) {       
                // dirDot projects the larger delta onto the a-to-b vector; b's projection is
                // negated. With a at (0,0) and b at (10,0), spreading (a moves -1, b moves +1)
                // gives -1, and squeezing gives +1.
                float dxWorld = b.x - a.x, dyWorld = b.y - a.y;
                //magnitude of direction dot with movement vector
                float dirDot = lenm > lens ?
                                (dxScreen * dxWorld + dyScreen * dyWorld) / 
                                lenm :
                                -(dxScreenS * dxWorld + dyScreenS * dyWorld) /
                                 lens;
                float dist = VecF2Util.length(dxWorld, dyWorld);
                dirDot /= dist;
		// Rejects motion that is mostly sideways to the line joining the pointers, below 0.4 of
		// the unit projection.
		if (Math.abs(dirDot) >= 0.4f) {
                    // For example, delta lengths 3 and 3 with aspect ratio 1.5 give an amount of
                    // 4. With a far plane of 100 and dt 16, the speed is 100 * 0.9 * 0.016 * 4 /
                    // 10 = 0.576.
                    float amount = (Math.abs(lenm) + Math.abs(lens)) /
                                    a.pointer.getOwner().getAspectRatio();
                    amount = MathUtil.clampFloat(amount, 0, maxSpeed);
                    float speed = getCamera().getCameraFarPlane() * 
                                  friction *
                                  dt / 1000 * amount / maxSpeed;
		    if (dirDot < 0)
                        speed = -speed;
                    // The force is stamped with the later of the two pointers' last move times.
                    long timeStamp = a.time >= b.time ? a.time : b.time;
                    applyForce(speed, timeStamp);                    
                    if (!a.pointer.isMoved())
                        a.pointer.markMoved();
                    if (!b.pointer.isMoved())
                        b.pointer.markMoved();
                }
            }
        }
    }
    
    protected final PositionListener getHandle() { return handle; }    
    public void setHandle(PositionListener h) { this.handle = h; }
    
    protected final CameraView getCamera() {
        return getDragTarget().getCameraView();
    }

    protected final SceneEntity getNode() { return target5; }    
    protected final GameLevel getDragTarget() {
        return (GameLevel)target5;        
    }
    
    public void setTarget(SceneEntity board) {
        this.target5 = board;
    }
    
    /**
     * Maps the pointer's position into world space and then into the camera's corner offset, and
     * stores the result as that pointer's velocity. getTemp and popTemp must stay paired.
     */
    protected void transformTouch(Pointer p) {
        VecF3D v = VecF3D.getTemp();
        float[] out = scratch;
        out[0] = p.getX();
        out[1] = p.getY();
        p.toWorld(out);
        v.x = out[0];
        v.y = out[1];
        v.z = 0;
        getCamera().toCornerOffset(v, v);
        copyVelocity(p, v);
        VecF3D.popTemp();        
    }    

    /**
     * Tracks up to two pointers for panning and pinching, and applies
     * pinch events directly as a zoom force.
     *
     * @param event the event to be processed
     */
    @Override
    public void onEvent(PooledItem event) {
        super.onEvent(event);
        
        // Recorded for every event, including freed ones, before the type is checked.
        lastTime = event.stamp;
        if (!event.free && event instanceof QueuedEvent) {
            QueuedEvent p = (QueuedEvent)event;
            Pointer pointer = p.getPointer();
            
            if (transformTouches)
                transformTouch(pointer);
            
            switch (event.index) {
                case 16:
                case 128:
                case 512:
                    int i = 0;
                    ColorMaskState pi = null;
                    for (int temp = dragIndex; i < temp; i++)
                        if (pointers[i].pointer == pointer)
                            break;
                    // The pointer is not registered yet this tick. It takes the next free slot
                    // with zeroed deltas, or it is dropped when both slots are taken.
                    if (i == dragIndex) {
                        if (i < pointers.length) {                        
                            pi = pointers[dragIndex];
                            dragIndex++;
                            pi.pointer = pointer;
                            pi.dx = 0;
                            pi.dy = 0;
                            pi.screenDx = 0;
                            pi.screenDy = 0;
                        }
                    }
                    else
                        pi = pointers[i];
                    if (pi != null) {                        
                        pi.x = pointer.getX();
                        pi.y = pointer.getY();
                        // Only event 128 accumulates motion. Here scratch first holds the delta in
                        // pointer space, and toScreen then converts it in place to screen units.
                        if (event.index == 128) {
                            if (pointer.fillDelta(scratch)) {
                                pi.dx += scratch[0];
                                pi.dy += scratch[1];
                                pointer.toScreen(scratch);
                                pi.screenDx += scratch[0];
                                pi.screenDy += scratch[1];
                                pi.time = p.stamp;
                            }
                        }
                        else
                        if (event.index == 16) {
                            pointer.setTracked(true);
                        }
                    }
                    p.setPayload(this);
                    break;
                    
                case 2048:
                case 4096:
                    // For example, an extra of 2 with a far plane of 100 gives a force of 100 *
                    // 0.001 * 2 = 0.2.
                    float accel = p.getExtra() * (getCamera().getCameraFarPlane() * 
                                  epsilon);
                    applyForce(accel, p.stamp);
                    event.setPayload(this);
                    break;
            }
        }
    }

    @Override
    protected int initialSize() {
        return 3;
    }

    @Override
    protected void onStateChanged(int dt) {
        // Pointer and keyboard work is skipped until setTarget provides a node.
        super.onStateChanged(dt);
        
        if (getNode() != null) {
            flushPointers(dt);
            if (isEnabled())
                applyKeyboardMove(dt);
        }
    }
}
