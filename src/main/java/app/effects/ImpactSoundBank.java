package app.effects;

import ads.collections.IntPairSet;
import ads.request.ContextualAction;
import ads.request.ShapeMapLayer;
import ads.request.Sprite;
import ads.request.GameLevel2;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.resid.Named;
import app.resid.NamedLookup;
import app.slot.SoundMixer;
import app.slot.SpriteManager;

/**
 * Sound action holding impact and destroy sounds per sprite of the scene,
 * and the currency pickup sound.
 */
public class ImpactSoundBank extends ContextualAction {

    /** Sound slots, one per sprite. */
    private ObjectBlockList   soundSlots = new ObjectBlockList(16, 16);

    /** Currency pickup sound. */
    protected FormatPart currencySound;

    private StringBuffer nameBuffer = new StringBuffer();

    /**
     * @param driver the sound mixer
     * @param engine the game world
     */
    public ImpactSoundBank(SoundMixer driver, ActorBase engine) {

        // Initialize instance
        super(driver, "/Audio/", engine);
        this.currencySound = SpriteManager.createSequence("Pickup_Currency", 1);
    }

    /**
     * Dispatches to the superclass, then loads the slots' sounds.
     */
    @Override
    public void dispatch(IntPairSet keys, GameLevel2 tick) {
        super.dispatch(keys, tick);

        // Slots load only after the superclass has dispatched.
        int count = soundSlots.size();
        for (int i = 0; i < count; i++) {
            ((ImpactSoundSlot) soundSlots.get(i)).ensureLoaded();
        }
    }

    /**
     * Adds a sound slot for a sprite.
     *
     * @param shape the sprite
     */
    public void addSoundFor(Sprite shape) {
        this.soundSlots.add(new ImpactSoundSlot(shape));
    }

    /**
     * Returns the sound index for the sprite with the given name.
     *
     * @param key the sprite name
     * @param event the priority row (0, 1 or 2)
     * @return the sound index, or -1 if none was loaded
     */
    public int getSoundIndexFor(String key, int event) {
        // The slot is found by sprite name, which is what getName returns.
        return ((ImpactSoundSlot) NamedLookup.findNamed(soundSlots, key, 0)).getSoundIndex(event);
    }

    /* Overrides */

    /**
     * Adds a sound slot for every sprite of the context's scene.
     */
    @Override
    public void refresh() {
        super.refresh();

        // The context's scene must be a ShapeMapLayer. One slot is added per sprite.
        ShapeMapLayer flare = (ShapeMapLayer) this.getContext().getGameContext();
        int count = flare.getTileCount();
        for (int i = 0; i < count; i++) {
            Sprite p = flare.tileAt(i);
            this.addSoundFor(p);
        }
    }

    /**
     * Binds the currency sound.
     */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        // 20005 matches the currency pickup type of AbstractEntityFactoryScene.
        addEntryWith(
                        2,
                        0,
                        new IntPairSet(
                                        new int[] {
                                                        20005,
                                                        -2}),
                        currencySound);
    }

    /**
     * Sound slot for a single sprite.
     */
    class ImpactSoundSlot implements Named {

        /** Whether loading is done. */
        private boolean loaded;

        /**
         * Rows 0 to 2 look up names such as Impact_<label>_0, Destroy_<label>_s_0 and
         * Destroy_<label>_m_0. The sprite label is used in place of its name when set.
         */
        private String[] soundNames = new String[] {"Impact_", "Destroy_", "Destroy_"};

        /** Name suffixes per sound row. */
        private String[] suffixes = new String[] {"_", "_s_", "_m_"};

        /**
         * Priority order of the sound rows for each event.
         */
        public int[][] priorityOrder =
                        new int[][] {{0, 1, 2}, {1, 2, 0}, {2, 1, 0}};

        /** The sprite that this slot holds sounds for. */
        public Sprite resource;

        /** Sound ids per row. */
        public int[][] variantIds;

        /**
         * Creates a sound slot for a sprite.
         *
         * @param shape the sprite
         */
        public ImpactSoundSlot(Sprite shape) {
            this.resource = shape;
            this.variantIds = new int[3][];
            for (int i = 0; i < variantIds.length; i++) {
                variantIds[i] = new int[1];
            }
            // Rows start at -1, which findFirstValid treats as no sound until loaded.
            ArrayOps.fillInnerInts(variantIds, -1, 0, variantIds.length);
        }

        private int findFirstValid(int[][] idArray, int[] indexArray) {
            for (int i = 0; i < indexArray.length; i++) {
                // Each row holds one id, so only index 0 is checked, and -1 means no sound.
                int id = idArray[indexArray[i]][0];
                if (id != -1) {
                    return id;
                }
            }
            return -1;
        }

        /**
         * Looks up the sounds prefix + sprite label (or name) + suffix + index.
         *
         * @return true if any sound was found
         */
        private boolean loadVariants(int[] ids, String soundPrefix,
                        String suffix) {
            boolean success = false;
            for (int i = 0; i < ids.length; i++) {

                // Create name
                nameBuffer.setLength(0);
                // The buffer is shared by all slots and rebuilt from empty for each name.
                nameBuffer.append(soundPrefix);
                nameBuffer.append(
                                resource.label != null
                                                ? resource.label
                                                : resource.name);
                nameBuffer.append(suffix);
                nameBuffer.append(i);

                // Find resource
                ids[i] = findSlotId(
                                2,
                                nameBuffer.toString());
                // Any found id makes the row a success.
                success = success || ids[i] != -1;
            }
            return success;
        }

        /**
         * Returns the first found sound in the event's priority order.
         *
         * @param a the event (0, 1 or 2)
         * @return the sound index, or -1 if none was found
         */
        public final int getSoundIndex(int a) {
            // a must be 0, 1 or 2. Event 1 tries the _s_ row, then _m_, then the impact row. -1
            // means none was found.
            return findFirstValid(variantIds, priorityOrder[a]);
        }

        /**
         * Looks up the sounds of all rows unless done. Loading is marked
         * done when no sound was found.
         */
        public void ensureLoaded() {
            if (!loaded) {
                boolean success = false;
                for (int i = 0; i < variantIds.length; i++) {
                    if (variantIds[i] == null) {
                        variantIds[i] = new int[1];
                    }
                    boolean result = loadVariants(variantIds[i],
                                    soundNames[i],
                                    suffixes[i]);
                    success = success || result;
                }
                if (!success) {
                    loaded = true;
                }
            }
        }

        /**
         * @return the sprite name
         */
        @Override
        public String getName() {
            return resource.name;
        }
    }
}
