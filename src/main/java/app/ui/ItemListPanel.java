/*
 * Lists model nodes by name, one row per name, each row a name label followed by two toggle
 * labels. setModel must run before onPrepare, which sizes three parallel widget arrays from the
 * names; every lookup resolves the node by name through the model again. applyStates either copies
 * node state into the toggles or pushes toggle state into the nodes, depending on the dirty flag,
 * and clicks change one node at a time.
 */
package app.ui;

import app.scene.MenuScreen;

import app.scene5.SceneEntity;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;

import app.gesture.NodeUtils;

import app.format.IntPart;
import app.format.LiteralPart;
import app.format.StringChoicePart;

import app.resid.StringTable;

import ads.loader.ListItemWidget;
import ads.loader.UiScene;

import ads.render.WordFlags;

import ads.util.ArrayOps;
import ads.util.ObjectBlockList;

import ui.layout.ListLayout;

import text.layout.TextLayout;

/**
 * Panel that lists named nodes of a model. Each row holds a label and two
 * toggles; the toggles are either applied to the nodes or refreshed from
 * them when the panel opens.
 */
public class ItemListPanel extends BasePanel {

    public ItemListPanel(MenuScreen state, int w, int h, ViewContext expl) {
        super(state, w, h, expl);
    }

    private SceneEntity model;

    private String[] names;

    /**
     * nodes, checkBoxes and markBoxes share indexes with names; all stay null until onPrepare.
     */
    private ListItemWidget[] nodes;

    private ListItemWidget[] checkBoxes;

    private ListItemWidget[] markBoxes;

    /**
     * Set by onPrepare so the next applyStates reads from the nodes instead of writing to them.
     */
    private boolean dirty;
    private boolean autoApply = true;

    public void setModel(SceneEntity r, String[] names) {
        model = r;
        this.names = names;
    }


    private SceneNode nodeAt(int i) {
        // Returns the first node with that name, searched in the model on each call.
        return findNode(names[i]);
    }

    private SceneNode findNode(String name) {
        return SceneNodes.findFirstByName(model, name);
    }

    /**
     * Checks flag 1024 on the node's group, or else on the group of its first
     * child; a node without a group and without children counts as on.
     */
    private boolean isInitiallyOn(SceneNode n) {
        boolean b = false;
        WordFlags grp = n.getGroup();
        if (grp != null) {
            b = grp.containsAny(1024);
        } else {
            if (n.getChildrenCount() == 0) {
                b = true;
            } else {
                grp = n.getNthChild(0).getGroup();
                if (grp != null) {
                    b = grp.containsAny(1024);
                }
            }
        }
        return b;
    }

    /**
     * Returns whether the node itself has flag 1024 set.
     */
    private boolean isMarked(SceneNode n) {
        return n.containsAny(1024);
    }

    /**
     * Sets the culled state on the group, or else propagates to the children; with neither,
     * nothing changes.
     */
    private void setMarkedState(SceneNode n, boolean v) {
        app.gesture.SceneNode grp = n.getGroup();
        if (grp != null) {
            grp.setCulled(v);
        } else {
            ObjectBlockList childs = n.getChildren();
            if (childs != null) {
                NodeUtils.propagateMoving(childs, v);
            }
        }
    }

    private void setChecked(SceneNode n, boolean v) {
        n.setEnabled(v);
    }

    protected final String nameAt(int i) {
        return names[i];
    }

    public void applyStates() {
        if (nodes != null) {
            // Writes toggles to nodes only when autoApply is on and no rebuild is pending.
            // Example: right after onPrepare dirty is true, so the boxes are filled from the
            // nodes; later calls then write the boxes back.
            boolean batched = autoApply && !dirty;
            for (int i = 0, l = names.length; i < l; i++) {
                SceneNode n = nodeAt(i);
                boolean mark = isMarked(n);
                boolean vis = isInitiallyOn(n);
                if (batched) {
                    setChecked(n, checkBoxes[i].hasSelection());
                    setMarkedState(n, markBoxes[i].hasSelection());
                } else {
                    // checkBoxes take the isMarked result and markBoxes take the isInitiallyOn
                    // result.
                    checkBoxes[i].setValue(mark ? 1 : 0);
                    markBoxes[i].setValue(vis ? 1 : 0);
                }
            }
            // Cleared after either branch, so only one refresh happens per rebuild.
            dirty = false;
        }
    }

    @Override
    protected void onBeforeOpen() {
        super.onBeforeOpen();
        applyStates();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        UiScene scene = getSceneContext();
        applyTitlePaint(new IntPart(scene.getStringTable(), 1735552353));

        StringChoicePart fmt;
        StringChoicePart fmt2;

        int n = names.length;
        nodes = new ListItemWidget[n];
        checkBoxes = new ListItemWidget[n];
        markBoxes = new ListItemWidget[n];

        StringTable R = scene.getStringTable();

        // The two choice formats are shared by the toggles of every row.
        fmt = new StringChoicePart(new String[]{R.getString(1768846963), R.getString(1986622313)});
        fmt2 = new StringChoicePart(new String[]{R.getString(1819239275), R.getString(1970170991)});

        for (int i = 0; i < n; i++) {
            String labelText = names[i];
            ListItemWidget key = createLabelItem(new LiteralPart(labelText));
            ListItemWidget keyLabel = createLabelItem(fmt);
            ListItemWidget keyLabel2 = createLabelItem(fmt2);

            ListLayout layout = (ListLayout) scene.newObject(23);
            layout.assign(3, false);

            TextLayout tl = keyLabel.getHost();
            // Row gap is half the toggle's line height, so a 20-unit line gives 10.
            float space = tl.getLineHeight() / 2.0F;
            layout.setListAxis(0, space, 36);
            layout.addChild(key);
            layout.addChild(keyLabel);
            layout.addChild(keyLabel2);
            appendChild(layout);

            nodes[i] = key;
            checkBoxes[i] = keyLabel;
            markBoxes[i] = keyLabel2;

            // Left unchanged when names is empty.
            dirty = true;
        }
    }

    @Override
    protected boolean shouldDismiss(SceneNode n) {
        boolean result = super.shouldDismiss(n);
        if (!result) {
            // Identity search across the three arrays finds which row and which column was
            // clicked.
            int k = ArrayOps.indexOfIdentity(nodes, n);
            if (k != -1) {
                SceneNode r = nodeAt(k);
                String name = nameAt(k);
                AbstractSceneEditor E = getState();
                // Clicking a name stores its node type as the saved mode and its name as the
                // clipboard key, then closes the panel.
                setSavedMode(E.lookupNodeType(name));
                E.setClipboardKey(name);
                dismiss();
            } else {
                k = ArrayOps.indexOfIdentity(checkBoxes, n);
                if (k != -1) {
                    ListItemWidget box = (ListItemWidget) n;
                    SceneNode s = nodeAt(k);
                    // Toggle clicks apply at once and leave the panel open.
                    setChecked(s, box.hasSelection());
                } else {
                    k = ArrayOps.indexOfIdentity(markBoxes, n);
                    if (k != -1) {
                        ListItemWidget box = (ListItemWidget) n;
                        SceneNode s = nodeAt(k);
                        setMarkedState(s, box.hasSelection());
                    }

                }
            }

        }
        return result;
    }
}
