/*
 * Scene group node that counts its children with alpha below 255 and collects Arc nodes from its
 * subtree, passing each Arc up through every DepthSortedNode ancestor. setChildAt and detachChild
 * keep both in step and set bit 512 in slot 3. That bit makes the next paint reorder the children
 * with sortLights before anything else. In sortMode 1, paint also enables at most one child,
 * picked by comparing each child's alpha2 with the node's distance from the origin, and disables
 * all the others.
 */
package app.element;

import ads.util.AbstractBlockList;
import ads.util.ObjectBlockList;
import app.layout.ChannelNode;
import app.layout.Graphics;
import app.layout.PaintCallback;
import app.scene5.SceneLayerBase;
import app.scene5.SceneNode;
import app.scene5.SceneNodes;
import app.transform.Transform;
import com.nornetor.jmes.math.vec.VecF3D;

public class DepthSortedNode extends BaseElement implements PaintCallback {

	/**
	 * Static scratch vector, shared by every instance's paint.
	 */
	private static final VecF3D tmpVector = new VecF3D();

	/**
	 * 0 leaves children untagged. Any other value makes setChildAt set bit 8 in slot 2 of each
	 * added child, and 1 turns on distance selection in paint.
	 */
	private short	sortMode;
	/**
	 * Array index of the child enabled by the last distance selection, or -1 when none qualified.
	 */
	private short	nearestIndex;
	/**
	 * Arc nodes in this subtree, including those from nested DepthSortedNodes. It is null rather
	 * than empty when there are none.
	 */
	private ObjectBlockList lightList;
	/**
	 * Number of direct children with alpha below 255, adjusted by setChildAt, detachChild and
	 * onChildChanged.
	 */
	private short	lightCount;

	public DepthSortedNode(SceneLayerBase layer) {
		this(layer, 13);
	}

	protected DepthSortedNode(SceneLayerBase layer, int properties) {
		super(layer, properties);
		setAt(2, 128);
		setSortMode(0);
	}

	public DepthSortedNode(DepthSortedNode original) {
		super(original);
		AbstractBlockList models = original.lightList;
		if (models == null) {
			this.lightList = null;
		} else {
			// A fresh list, sized like the original's, is handed to SceneNodes.queryAt with the
			// copy, so the two nodes do not share one list.
			SceneNodes.queryAt(this, 403, -2,
					this.lightList = new ObjectBlockList(models.size()));
		}
		this.lightCount = original.lightCount;
		this.sortMode = original.sortMode;
	}

	/**
	 * Adds the light here and then recursively to each DepthSortedNode ancestor, stopping at the
	 * first parent of another type.
	 */
	private void addLight(Arc light) {
		if (this.lightList == null) {
			this.lightList = new ObjectBlockList(2, 2);
		}
		this.lightList.add(light);
		SceneNode parent = this.parent;
		if (parent instanceof DepthSortedNode) {
			((DepthSortedNode) parent).addLight(light);
		}
	}

	private void addLights(ObjectBlockList list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			addLight((Arc) list.get(i));
		}
	}

	private void decrementLights() {
		this.lightCount--;
		// Bit 512 in slot 3 defers reordering to the next paint.
		setAt(3, 512);
	}

	/**
	 * Searches start..end inclusive and returns the first non-null slot whose alpha equals key, or
	 * -1.
	 */
	private static int findIndexOfKey(SceneNode[] nodes, int start, int end,
			int key) {
		for (int i = start; i <= end; i++) {
			if (nodes[i] != null && ((BaseElement) nodes[i]).getAlpha() == key) {
				return i;
			}
		}
		return -1;
	}

	private void incrementLights() {
		this.lightCount++;
		setAt(3, 512);
	}

	private void removeLight(Arc light) {
		this.lightList.remove(light);
		// The list is dropped once it is empty, so getLightList returns null. Removal then walks
		// up the ancestors as addLight does.
		if (this.lightList.size() == 0) {
			this.lightList = null;
		}
		SceneNode parent = this.parent;
		if (parent instanceof DepthSortedNode) {
			((DepthSortedNode) parent).removeLight(light);
		}
	}

	private void removeLights(ObjectBlockList list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			removeLight((Arc) list.get(i));
		}
	}

	/**
	 * Clears the pending bit, then scans the first (non-null count minus lightCount) children.
	 * Each child with alpha below 255 is swapped with the next alpha-255 child, so opaque children
	 * come first. Example: alphas [100,255,255] with lightCount 1 give end 2; the first pass gives
	 * [255,100,255], the second gives [255,255,100].
	 */
	private void sortLights() {
		clearAt(3, 512);
		if (this.lightCount > 0) {
			SceneNode[] nodes = (SceneNode[]) this.children.getData();
			int prevNulls = this.children.getNonNullCount();
			int end = prevNulls - this.lightCount;
			for (int i = 0, seen = 0; seen < end; i++) {
				SceneNode node = (BaseElement) nodes[i];
				if (node == null) {
					continue;
				}
				seen++;
				if (node.getAlpha() < 255) {
					int index = findIndexOfKey(nodes, i + 1, nodes.length - 1, 255);
					nodes[i] = nodes[index];
					nodes[index] = node;
				}
			}
		}
	}

	/**
	 * Code 0 decrements and code 1 increments lightCount; other codes are ignored.
	 */
	protected void onChildChanged(BaseElement child, int code) {
		switch (code) {
		case 0:
			decrementLights();
			return;

		case 1:
			incrementLights();
			return;

		}
	}

	@Override
	public SceneNode detachChild(int index, boolean fromEnv) {
		SceneNode node = super.detachChild(index, fromEnv);
		// Undoes setChildAt's bookkeeping for the detached node: its count, the Arc itself, and
		// any lights its subtree carried.
		if (node != null) {
			SceneNode child = (SceneNode) (ChannelNode) node;
			if (child.getAlpha() < 255) {
				decrementLights();
			}
			if (child instanceof Arc) {
				removeLight((Arc) child);
			}
			if (child instanceof DepthSortedNode) {
				ObjectBlockList models = ((DepthSortedNode) child).lightList;
				if (models != null) {
					removeLights(models);
				}
			}
		}
		return node;
	}

	public final ObjectBlockList getLightList() {
		return this.lightList;
	}

	public void setSortMode(int mode) {
		this.sortMode = (short) mode;
	}

	@Override
	public SceneNode setChildAt(int index, SceneNode node) {
		SceneNode prevNode = super.setChildAt(index, node);
		// For a non-null node: tags it when sorting is on, counts it when alpha is below 255, and
		// registers its Arc and its subtree's lights here and in the ancestors.
		if (node != null) {
			if (this.sortMode != 0) {
				node.setAt(2, 8);
			}
			SceneNode child = (SceneNode) (ChannelNode) node;
			if (child.getAlpha() < 255) {
				incrementLights();
			}
			if (child instanceof Arc) {
				addLight((Arc) child);
			}
			if (child instanceof DepthSortedNode) {
				ObjectBlockList models = ((DepthSortedNode) child).lightList;
				if (models != null) {
					addLights(models);
				}
			}
		}
		return prevNode;
	}

	@Override
	public void paint(Graphics painter, Transform transform, int flags) {
		BaseElement node;
		VecF3D translation;
		if (containsAnyAt(3, 512)) {
			sortLights();
		}
		if (this.sortMode == 1) {
			int validNodes = this.children.getNonNullCount();
			if (validNodes > 0) {
				// Builds the child-space transform in scratch slot 1 of the painter's aux stack
				// and reads its translation, then releases the slot. The painter must be a
				// Renderer3D.
				Transform nodeTransform = ((Renderer3D)painter).getAuxStack();
				Transform  nodeSpace = nodeTransform.obtainScratch(1);
				nodeSpace.applyTransform(nodeTransform);
				nodeSpace.composeWith(0, transform);
				translation = tmpVector;
				nodeSpace.getTranslation(translation);
				nodeTransform.releaseScratch(1);
				float distSq = translation.lengthSquared();
				SceneNode[] nodes = (SceneNode[]) this.children.getData();
				int index	 = -1;
				int seen	 = 0;
				// Disables every child and keeps the last one in array order whose alpha2 squared
				// is at least distSq. Example: distSq 25 with alpha2 values 10, 6, 4 selects the
				// second child, since 36 ≥ 25 but 16 < 25.
				for (int i = 0; seen < validNodes; i++) {
					node = (BaseElement) nodes[i];
					if (node != null) {
						if (node.alpha2 * node.alpha2 >= distSq) {
							index = i;
						}
						node.setEnabled(false);
						seen++;
					}
				}
				if (index != -1) {
					nodes[index].setEnabled(true);
				}
				this.nearestIndex = (short) index;
			}
		}
	}

	@Override
	public boolean isMasked() {
		return true;
	}

	@Override
	public Object copy() {
		return new DepthSortedNode(this);
	}
}
