/*
 * Answers advert requests and loads advert resources for an AdPlacement. Entries are kept in
 * activeNodes and looked up by id. createNodeForType sends each request by adType to one of three
 * paths; each path calls the subclass's selectType and returns an entry, with a mode in
 * modeHolder[0]. The selection and picked paths clear pendingIds first, so the ids they use are
 * those queued, for example through releaseNode, while selectType runs. As a resource loader it
 * accepts only type 4, hands reading to the session bank's loader with itself as callback, and
 * stores the result when that loader reports state 0.
 */
package app.advert;

import ads.loader.UiScene;
import ads.placement.AdEntry;
import ads.placement.AdEntryGroup;
import ads.placement.AdInstance;
import ads.placement.AdPlacement;
import ads.placement.AdRequest;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.math.MathUtil;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.resource.Resource;
import app.resource.ResourceBank;
import app.resource.ResourceCallback;
import app.resource.ResourceInfo;
import app.resource.ResourceLoader;
import app.resource.ResourceUtil;
import app.store.PurchaseManager;
import app.store.StoreProduct;

import java.io.IOException;

public abstract class BasicAdvertSystem extends AdPlacement implements ResourceLoader, ResourceCallback {

    /**
     * String table taken from the UI scene on the first bank change; onSourceReady runs right
     * after it is set.
     */
    protected StringTable adSource;
    private ObjectBlockList activeNodes = new ObjectBlockList(8, 8);
    /**
     * Ids queued by releaseNode, emptied at the start of each picked or selection request.
     */
    private IntBlockList pendingIds = new IntBlockList(8, 8);
    final int kind;

    public BasicAdvertSystem(AdvertContext context, PurchaseManager purchases, int kind) {
        super("AdvertSystemBasic", context);
        this.kind = kind;
        setFlags(1);
    }

    private AdEntryGroup buildGroup(int kind, IntBlockList ids) {
        int size = ids.size();
        // With no queued ids there is no group, so the selection path returns a null entry while
        // its mode is still set.
        if (size == 0) {
            return null;
        }
        AdEntry[] nodes = new AdEntry[size];

        for (int i = 0; i < size; i++) {
            nodes[i] = getNode(ids.get(i));
        }
        // The group's position argument is 1 only for the banner format and 0 otherwise.
        AdEntryGroup group = new AdEntryGroup(this, getAd(1613), kind, 1654, (kind == BANNER_FORMAT) ? 1 : 0, nodes);
        return group;
    }

    @Override
    public void reload() {
    }

    protected void addNode(AdEntry node) {
        activeNodes.add(node);
    }

    @Override
    public void writeResource(Resource resource, Object arg1, ResourceInfo arg2) {
        resource.setState(2, Boolean.FALSE);
    }

    protected boolean addConfigNode(int id, AdInstance parent, int placementIndex, String productId) {
        PurchaseManager manager = getConfigTree();

        if (manager == null) {
            return false;
        }
        StoreProduct product = manager.getProducts().getProduct(productId);

        // The product must exist and carry flag 1024, otherwise no entry is added.
        if (product == null || product.containsAny(1024) == false) {
            return false;
        }
        ConfigNode node;
        int kind = parent.first();

        // A parent whose first() is 1613 gives a ConfigNode with 1652; all other parents give
        // 1655.
        node = new ConfigNode(this, parent, id, (kind == 1613) ? 1652 : 1655, placementIndex, product);
        addNode(node);
        return true;
    }

    protected void releaseNode(int id) {
        if (getNode(id) != null) {
            // Unknown ids are ignored, so only ids that had a registered entry reach pendingIds.
            pendingIds.add(id);
        }
    }

    protected void releaseNodeIfDone(int id) {
        AdEntry node = getNode(id);

        // Only ConfigNode entries whose product is not owned are queued; other entries and unknown
        // ids are skipped.
        if (node instanceof ConfigNode && !(((ConfigNode) node).getConfig().isOwned())) {
            releaseNode(id);
        }
    }

    @Override
    public void readResource(Resource res) throws IOException {
        int type = ResourceUtil.getResourceTypeFlag(res.getIndex());
        ResourceBank bank = getController().getSession();
        ResourceLoader loader = bank.getLoader(type);
        // Registering this object as the callback for the type lets onResult store what the bank's
        // loader produces.
        res.setCallback(type, this);
        loader.readResource(res);
    }

    @Override
    public boolean supportsType(int type) {
        return type == 4;
    }

    public AdEntry getNode(int id) {
        return (AdEntry) ResourceIds.findInList(activeNodes, id);
    }

    protected AdEntry findNode(AdInstance instance, String productId) {
        PurchaseManager manager = getConfigTree();
        if (manager != null) {
            StoreProduct product = manager.getProducts().getProduct(productId);
            if (product != null) {
                // A linear scan, where a match needs the same instance object and a ConfigNode
                // holding the very same product object returned by the product list.
                int l = activeNodes.size();
                for (int i = 0; i < l; i++) {
                    AdEntry node = (AdEntry) activeNodes.get(i);
                    if (node.getInstance() == instance) {
                        if (node instanceof ConfigNode) {
                            if (((ConfigNode) node).getConfig() == product) {
                                return node;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    final AdEntry createNodeForType(AdRequest request, int[] modeHolder) {
        AdEntry node = null;

        // Types other than 1610 to 1613 get a null entry and leave modeHolder untouched, which is
        // why ChoiceNode fills it with -1 beforehand.
        switch (request.adType) {
            case 1610:
            case 1611:
                node = createDirectNode(request, modeHolder);
                break;
            case 1612:
                node = createPickedNode(request, modeHolder);
                break;
            case 1613:
                node = createSelectionNode(request, modeHolder);
                break;
        }
        return node;
    }

    protected final AdEntry createSelectionNode(AdRequest request, int[] modeHolder) {
        AdEntry node;
        int mode;

        clearPending();
        int kind = selectType(request);
        if (kind != -1) {
            // For the interstitial video format the mode is 4 when MathUtil.nextInt(4) returns 0
            // and 1 otherwise. Interstitial and banner give 4, and any other kind is used as an
            // entry id with mode 5.
            if (kind == INTERSTITIAL_VIDEO_FORMAT) {
                node = buildGroup(kind, pendingIds);
                mode = (MathUtil.nextInt(4) == 0) ? 4 : 1;
            } else if ((kind == INTERSTITIAL_FORMAT) || (kind == BANNER_FORMAT)) {
                node = buildGroup(kind, pendingIds);
                mode = 4;
            } else {
                node = getNode(kind);
                mode = 5;
            }
        } else {
            node = null;
            mode = 0;
        }
        modeHolder[0] = mode;
        return node;
    }

    protected final AdEntry createPickedNode(AdRequest request, int[] modeHolder) {
        AdEntry node;
        int mode;

        clearPending();
        int kind = selectType(request);
        if (kind != -1) {
            int id;
            // Rewarded video takes a random queued id and then uses its instance's weight as the
            // mode; any other kind is itself the entry id, with mode 5.
            if (kind == REWARDED_VIDEO_FORMAT) {
                mode = 0;
                int l = pendingIds.size();
                // With nothing queued no entry is found, and the mode stays 0.
                if (l == 0) {
                    id = -1;
                } else {
                    // pick one of the pending ids at random
                    id = pendingIds.get(MathUtil.nextInt(l));
                }
            } else {
                id = kind;
                mode = 5;
            }
            if (id != -1) {
                node = getNode(id);
                if (mode == 0) {
                    mode = node.getInstance().getWeight();
                }
            } else {
                node = null;
            }
        } else {
            node = null;
            mode = 0;
        }
        modeHolder[0] = mode;
        return node;
    }

    protected final AdEntry createDirectNode(AdRequest request, int[] modeHolder) {
        AdEntry node;
        int mode;

        // Unlike the other two paths, this one does not clear pendingIds before selectType.
        int id = selectType(request);
        if (id != -1) {
            node = getNode(id);
            mode = 5;
        } else {
            node = null;
            mode = 0;
        }
        modeHolder[0] = mode;
        return node;
    }

    protected final PurchaseManager getConfigTree() {
        // Callers treat a null result as no store: addConfigNode returns false and findNode finds
        // nothing.
        return getSettings().getInputSystem();
    }

    public final String[] getNames() {
        return BaseAdvertNode.names;
    }

    protected void onSourceReady() {
    }

    protected abstract int selectType(AdRequest request);

    protected void clearPending() {
        pendingIds.clear();
    }

    @Override
    public void onBankChanged(ResourceBank ressource) {
        super.onBankChanged(ressource);
        // The string table is fetched once, and later bank changes keep the first one.
        if (adSource == null) {
            AdvertContext controller = (AdvertContext) getController();
            UiScene scene = controller.getUiScene();
            adSource = scene.getStringTable();
            onSourceReady();
        }
    }

    @Override
    public String getExtension(int flags) {
        String[] names = getTypeNames(flags);
        // The first type name serves as the extension, and unsupported types give null.
        return (names != null) ? names[0] : null;
    }

    @Override
    public String[] getTypeNames(int flags) {
        return (supportsType(flags) ? getNames() : null);
    }

    @Override
    public void onResult(Resource resource, int state, Object result) {
        // Only state 0 stores the result; other states are ignored.
        if (state == 0) {
            resource.setState(0, result);
        }
    }
}
