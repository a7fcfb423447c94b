/*
 * Pairs each node with the name at the same index. applySelection asks the editor for a copy of
 * each node, gives every copy a fresh unique name, and swaps all pairs in one swapNodePairs call.
 * When a clipboard key is set, only names of the same node type are processed, the clipboard node
 * becomes the base, and the key is cleared afterwards.
 */
package app.ui;

import app.scene5.SceneNode;

class SelectionUpdater {

    public final SceneNode[] nodes;
    public final String[] names;

    public SelectionUpdater(SceneNode[] objects, String[] m) {
        this.nodes = objects;
        this.names = m;
    }

    public void applySelection(AbstractSceneEditor state) {
        String uniqueName = state.nextUniqueName();
        final String source = state.getClipboardKey();
        final int sourceType;
        final SceneNode model;

        if (source == null) {
            sourceType = -1;
            model = null;
        }
        else {
            model = state.findNodeByName(source);
            sourceType = state.lookupNodeType(source);
        }

        int count = nodes.length;
        SceneNode[] m = new SceneNode[count];
        SceneNode[] prototypes = new SceneNode[count];
        SceneNode[] objectsCopy = new SceneNode[count];
        final String[] clipboardNames = names;

        for (int i = 0; i < count; i++) {
            final String clip = clipboardNames[i];
            // Without a clipboard key every entry is processed. With one, only entries whose type
            // matches the clipboard node's type are processed.
            if (source == null || state.lookupNodeType(clip) == sourceType) {
                SceneNode entry = state.findNodeByName(clip);
                // The clipboard node, when found, overrides each entry as the base passed to
                // pickChild.
                SceneNode base = (model != null) ? model : entry;
                SceneNode object = state.pickChild(entry, base, (SceneNode)nodes[i].copy());

                if (object != null) {
                    // Each created object gets its own name; the first uses the one fetched before the loop.
                    if (uniqueName == null) {
                        uniqueName = state.nextUniqueName();
                    }
                    object.setName(uniqueName);
                    uniqueName = null;

                    prototypes[i] = entry;
                    m[i] = object;
                    objectsCopy[i] = base;
                }
            }
        }        
        
        // Entries that were skipped or where pickChild returned null stay null in all three result
        // arrays.
        state.swapNodePairs(nodes, prototypes, m, objectsCopy);     
              
        if (source != null) {
            state.setClipboardKey(null);
        }
    }
}
