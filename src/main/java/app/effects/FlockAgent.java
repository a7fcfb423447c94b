package app.effects;

import ads.util.ObjectBlockList;
import ads.util.ArrayFactory;
import app.scene5.BaseSprite;
import com.nornetor.jmes.math.vec.VecF3D;
import game.cards.CardGroupState;
import game.cards.EvaluatorRegistry;
import game.cards.HandRank;
import game.cards.Indexed;

/**
 * Group behaviour that evaluates a set of neighbours against a card group
 * and marks the matching members' group sprites.
 */
public class FlockAgent extends SceneBehavior {

    /* Attributes */

    /** Value passed to setTimed when a member's group sprite is released. */
    private static int pickFlag = 0;

    /* Instance variables */

    /** Card group state used to evaluate the neighbours. */
    private final CardGroupState body;

    /** Minimum evaluated level for a match. */
    private final int layer;

    /** Minimum group size required for a match. */
    private final int minCount;

    /** Hand rank filled by the evaluation. */
    private final HandRank filter;

    /** Copy of the last evaluated neighbours. */
    private final ObjectBlockList neighbours;

    /** Members matched by the last evaluation. */
    private final ObjectBlockList buffer;

    /** Scratch list for evaluation. */
    private final ObjectBlockList tempNeighbours;

    private ObjectBlockList scratch;

    /** Average position of the members (computed in applySteering). */
    private final VecF3D steering;

    /** Whether the last evaluation matched. */
    private boolean active;

    /** Time accumulated while active. */
    private int accumulatedTime;

    /** Index of the matching group (-1 if none). */
    private int targetIndex;

    /** Group sprite id on the members; -1 disables the sprite updates. */
    private int groupId;

    /**
     * Active time after which the owner is notified; Integer.MIN_VALUE
     * disables it.
     */
    private int timeLimit;

    /** Whether hasEnoughNeighbours also checks the group with ObjectUtil. */
    private boolean useFilter;

    /* Constructors */

    public FlockAgent(BaseSpriteGroup owner, CardGroupState body,
                    HandRank filter, int layer, int minCount) {

        // Call superconstructor
        super(owner);

        // Initialize state
        this.body = body;
        this.layer = layer;
        this.groupId = -1;
        this.timeLimit = Integer.MIN_VALUE;
        this.steering = new VecF3D();
        scratch = new ObjectBlockList(5, 10);
        this.minCount = minCount;

        // Create scratch lists
        int size_0 = body.getSecondCount() * 2;
        ArrayFactory pool = ObjectUtil.getArrayFactory();
        this.filter = filter;
        // Neighbour lists hold twice the body capacity, for example 10 for capacity 5.
        this.neighbours = new ObjectBlockList(size_0, size_0, pool);
        this.buffer = new ObjectBlockList(size_0, size_0, pool);
        this.tempNeighbours = (ObjectBlockList) buffer.copy();
    }

    /** Sets the static release flag. */
    protected static void setPickFlag(int flag) {
        // The flag is static, so it applies to every agent.
        FlockAgent.pickFlag = flag;
    }

    /**
     * Orders agents by their filter.
     */
    @Override
    public int priorityOf(SceneBehavior x) {

        // Cast to agent
        FlockAgent other = (FlockAgent) x;
        // other must be a FlockAgent.
        return getFilter()
                        .compareTo(other.getFilter());
    }

    /**
     * Evaluates the given neighbours and sets the active state.
     *
     * @param world the game world used to select matching members, or null
     * @param set   the neighbours
     * @param coeff value passed to the world's selection
     * @param limit value passed to the world's selection
     * @param out   optional list passed to the world's selection
     */
    public void apply(ActorBase world, ObjectBlockList set,
                    float coeff, float limit,
                    ObjectBlockList out) {

        // Clear target index
        this.targetIndex = -1;

        // Copy neighbours
        neighbours.clear();
        neighbours.addAll(set);

        // Clear state
        this.buffer.clear();
        body.reset();
        filter.reset();

        boolean go = false;
        if (world != null) {

            // Add neighbour indexes
            if (set != null) {
                int n_count = set.size();
                // With too few neighbours, no indexes are added to body.
                if (hasEnoughNeighbours(set)) {
                    for (int i = 0; i < n_count; i++) {
                        Indexed c = (Indexed) set.get(i);
                        int raw = c.index();
                        body.addCard(raw);
                    }
                }
            }

            int len = body.getResultCount();
            if (len == 0) {
                this.body.applyDefault(filter);
            } else {

                // Evaluate all groups
                tempNeighbours.clear();
                for (int i = 0; i < len; i++) {
                    int pos = this.body.applyAt(i, filter);
                    // Groups with an invalid rank, or a rank below layer, are skipped.
                    if (CardGroupState.found(pos) && pos >= layer) {
                        int count = EvaluatorRegistry.copyMatching(set, filter.getCards(), tempNeighbours);
                        if (hasEnoughNeighbours(tempNeighbours)) {
                            world.linkBodies(
                                            tempNeighbours, 0, coeff, limit, buffer, out);
                            // A group matches only when the world's selection put exactly as many
                            // members into buffer as collect found. The first matching group wins.
                            if (this.buffer.size() == count) {

                                // Set index
                                this.targetIndex = i;
                                go = true;
                                // break skips the clearing below, so buffer keeps the matched
                                // members for update and resetTargets.
                                break;
                            }
                        }
                    }

                    // Clear buffers
                    this.buffer.clear();
                    // Both lists start empty for the next group.
                    tempNeighbours.clear();
                }
            }
        }

        // A matched group still leaves the agent inactive unless the filter level is a valid rank
        // above zero.
        setActive(isValidTarget(filter.getIndex()) ? go : false);
    }

    /**
     * Re-evaluates the stored neighbours without a world.
     */
    public void resetNeighbours() {

        // Create buffer copy
        tempNeighbours.clear();
        // apply clears neighbours before copying set, so the stored neighbours are passed through
        // tempNeighbours. Passing neighbours itself would empty it first.
        tempNeighbours.addAll(neighbours);

        // With no world, go stays false, so this always leaves the agent inactive with targetIndex
        // -1.
        apply(null, tempNeighbours, 0, 0, null);
    }

    /**
     * @return the container as a BaseSpriteGroup
     */
    protected final BaseSpriteGroup getGroupOwner() {
        return (BaseSpriteGroup) getOwner();
    }

    /* Accessor methods */

    public final CardGroupState getBody() {
        return this.body;
    }

    public final int getLayer() {
        return this.layer;
    }

    public final HandRank getFilter() {
        return this.filter;
    }

    /**
     * Adds the steering vector into the given vector.
     */
    public final void addSteeringTo(VecF3D dst) {
        dst.set(steering);
    }

    /**
     * Checks if the group has at least minCount members.
     */
    protected boolean hasEnoughNeighbours(ObjectBlockList group) {
        int count = group.size();
        boolean result = count >= minCount;
        if (result && useFilter) {
            result = ObjectUtil.containsType(group, 1);
        }
        return result;
    }

    /**
     * Checks if the level is a valid rank above zero.
     */
    protected boolean isValidTarget(int value) {
        return (CardGroupState.found(value) && value > 0);
    }

    /**
     * Called with the number of newly activated members.
     */
    protected void onNeighbourCount(int neighbourCount) {
    }

    /**
     * Activates the group sprite of matched members, releases the others
     * and computes the average member position.
     *
     * @param set       the members
     * @param evaluated the matched members
     * @param filter    the evaluated hand rank
     */
    protected void applySteering(ObjectBlockList set, ObjectBlockList evaluated, HandRank filter) {

        // Verify valid group ID
        if (groupId != -1) {
            int layer = filter.getIndex();
            int size = set.size();
            VecF3D a = VecF3D.getTemp();

            // Reset steering
            this.steering.setZero();

            int count = 0;
            for (int i = 0; i < size; i++) {

                // Get element and property
                PhysicsActor m = (PhysicsActor) set.get(i);
                BaseSprite em_prop = m.getObserver(groupId);
                // A member is activated only when the level reaches layer, the whole set has at
                // least minCount members and the member was matched.
                boolean done = (layer >= this.layer &&
                                size >= this.minCount &&
                                evaluated.contains(m));

                // Add position
                m.getLocalTransform()
                                .getTranslation(a);
                steering.add(a);

                if (done) {
                    if (!em_prop.isActive()) {
                        // count includes only members whose sprite was inactive before, so
                        // onNeighbourCount gets the number newly activated.
                        count++;
                    }
                    em_prop.setActive(true);
                }

                // Release
                else if (em_prop.isActive() &&
                                !em_prop.isPending(false)) {
                    // An active sprite is released only when it is not pending, using the pickFlag
                    // shared by all agents.
                    em_prop.setTimed(false, FlockAgent.pickFlag);
                }
            }
            VecF3D.popTemp();

            // Average position
            if (size > 1) {
                // Sizes 0 and 1 skip the 1/size factor. Four members give 0.25.
                this.steering.scaleLocal(1.0f / size);
            }

            if (count > 0) {
                onNeighbourCount(count);
            }
        }
    }

    /**
     * Releases the group sprites of all members.
     */
    protected void clearSteering(ObjectBlockList neighbours1) {
        if (groupId != -1) {
            int size = neighbours1.size();
            for (int i = 0; i < size; i++) {
                PhysicsActor m = (PhysicsActor) neighbours1.get(i);
                BaseSprite em_prop = m.getObserver(groupId);
                if (em_prop.isActive() &&
                                !em_prop.isPending(false)) {
                    em_prop.setTimed(false, FlockAgent.pickFlag);
                }
            }
        }
    }

    /**
     * Applies the result of the last evaluation and notifies the owner.
     */
    public void update() {
        BaseSpriteGroup parent = getGroupOwner();
        if (active) {
            // Re-evaluates the matched group so filter holds its result. active is true only after
            // apply set targetIndex.
            body.applyAt(targetIndex, filter);
            applySteering(neighbours, buffer, filter);
            parent.onGroupAdded(this);
        } else {
            clearSteering(neighbours);
            parent.onGroupRemoved(this);
        }
    }

    /**
     * Copies the evaluation state of another agent.
     */
    public void copyFrom(FlockAgent other) {

        // Copy structure
        this.body.copyFrom(other.body);
        this.filter.copyFrom(other.filter);

        // Copy lists
        this.neighbours.clear();
        this.neighbours.addAll(other.neighbours);
        this.buffer.clear();
        this.buffer.addAll(other.buffer);

        this.targetIndex = other.targetIndex;
        // groupId, timeLimit and accumulatedTime are not copied; this agent keeps its own.
        this.active = other.active;

        // Copy steering
        this.steering.set(other.steering);
    }

    /**
     * Sets the group sprite id used on the members.
     *
     * @param proxyId the group sprite id
     */
    public void setGroupId(int proxyId) {
        this.groupId = proxyId;
    }

    protected void setActive(boolean active1) {
        this.active = active1;
    }

    /* Utility methods */

    /**
     * Activates the group sprite of every matched member not in state 1.
     */
    public void resetTargets() {
        int count = buffer.size();
        for (int i = 0; i < count; i++) {
            PhysicsActor channel = (PhysicsActor) buffer.get(i);
            // Members in state 1 are skipped.
            if (channel.getMode() != 1) {
                channel.getObserver(groupId).setActive(true);
            }
        }
    }

    /**
     * Accumulates time while active and notifies the owner once the time
     * limit is exceeded; resets the time while inactive.
     */
    @Override
    public void onIntValue(int value) {
        super.onIntValue(value);
        if (active) {
            this.accumulatedTime += value;
            // Once past the limit, the owner is notified on every call until the agent turns
            // inactive, because the time is not reset here.
            if (this.timeLimit != Integer.MIN_VALUE &&
                            this.accumulatedTime > this.timeLimit) {
                BaseSpriteGroup owner = this.getGroupOwner();
                owner.onGroupChanged(this);
            }
        } else {
            // Any call while inactive restarts the count from zero.
            accumulatedTime = 0;
        }
    }
}
