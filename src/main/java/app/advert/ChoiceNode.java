/*
 * An advert instance that, on each request, asks its BasicAdvertSystem for an entry. It keeps that
 * entry, the mode returned with it and a node built from the entry for the request's screen.
 * createRequest hands back the stored entry and mode, and resolveRequest attaches the node.
 * setState(1) drops all three, which is also what happens when no entry is found.
 */
package app.advert;

import ads.collections.IntPairSet;
import ads.config.AppScreen;
import ads.placement.AdEntry;
import ads.placement.AdInstance;
import ads.placement.AdNode;
import ads.placement.AdPlacement;
import ads.placement.AdRequest;
import app.resource.ResourceBank;

public abstract class ChoiceNode extends AdInstance {

    private AdEntry node;
    private int nodeIndex;
    private AdNode child;

    public ChoiceNode(AdPlacement placement, int defId, int kind, float weight) {
        super(placement, defId, kind, weight);
        set(4);
    }

    @Override
    public void onLoadObserved(ResourceBank bank, AppScreen screen) {
        super.onLoadObserved(bank, screen);
        // In state 2 the child gets flag 1048576, and a later bank change in state 2 turns that
        // flag into onReset(null).
        if (getState() == 2) {
            child.set(1048576);
        }
    }

    @Override
    protected void onSessionUpdate(AppScreen screen, IntPairSet params) {
        AdNode c = child;

        if (c != null) {
            c.onPrepare(screen, params);
        }
    }

    @Override
    protected AdNode resolveRequest(AppScreen screen, AdEntry selection) {
        AdNode c = child;

        if (c != null) {
            c.onAttach(screen);
        }
        return child;
    }

    @Override
    protected AdEntry createRequest(AdRequest query, int[] modeHolder, float[] priceHolder) {
        modeHolder[0] = nodeIndex;
        priceHolder[0] = getPrice();
        return node;
    }

    @Override
    public void onBankChanged(ResourceBank bank) {
        super.onBankChanged(bank);
        if (getState() == 2 && child.containsAny(1048576)) {
            onReset(null);
        }
    }

    @Override
    public void onRequest(AdRequest query) {
        BasicAdvertSystem system = (BasicAdvertSystem) getPlacement();
        // Starts at -1 because createNodeForType leaves it alone for unknown ad types.
        int[] modeHolder = new int[] {-1};
        AdEntry entry = system.createNodeForType(query, modeHolder);

        if (entry != null) {
            // The base request handling runs only when an entry was found.
            super.onRequest(query);
            node = entry;
            child = entry.createNode(query.getScreen());
            nodeIndex = modeHolder[0];
        } else {
            setState(1);
        }
    }

    @Override
    public void setState(int newState) {
        super.setState(newState);
        if (newState == 1) {
            node = null;
            nodeIndex = -1;
            child = null;
        }
    }
}
