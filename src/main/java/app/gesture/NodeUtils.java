/*
 * Static helpers that walk a scene tree with one shared FilteredSink and collect the nodes that
 * pass a filter into a list, plus a helper that sets the culled flag on the groups of listed
 * nodes. Each collect call first points the shared sink at its target list and filter, then runs
 * SceneNodes.execute, so two collections must not run at the same time.
 */
package app.gesture;

import ads.sort.FilteredSink;
import ads.util.ObjectBlockList;
import ads.view.Comparators;
import app.scene5.SceneNodes;

public abstract class NodeUtils {
	private static final InteractiveFilter selectFilter=new InteractiveFilter();
	private static final MovableFilter moveFilter=new MovableFilter();
	private static final PhysicalFilter hitFilter=new PhysicalFilter(); 
	
	/**
	 * Shared scratch list that collectChildren hands back; its contents last only until the next
	 * collectChildren call.
	 */
	private static final ObjectBlockList tmpChildren=new ObjectBlockList(8,16);
	
	public static void filterSelection(SceneNode root, ObjectBlockList selectBox) {
		// The comparator is a shared sink, and collectInto redirects it on each call.
		FilteredSink fl=Comparators.floatComparator;
		fl.collectInto(selectBox,selectFilter);
		SceneNodes.execute(root, fl);
	}
	
	/**
	 * Clears and refills the shared tmpChildren, so callers must use the returned list before
	 * calling again and must not keep it.
	 */
	static ObjectBlockList collectChildren(SceneNode root) {
		ObjectBlockList moveSet=tmpChildren;
		moveSet.clear();
		collectMovable(root,moveSet);
		return moveSet;
	}
	
	public static void collectMovable(SceneNode root, ObjectBlockList moveSet) {
		FilteredSink fl=Comparators.floatComparator;
		fl.collectInto(moveSet,NodeUtils.moveFilter);
		SceneNodes.execute(root, fl);
	}
	
	/**
	 * Stops once it has seen as many non-null entries as the list reports, so trailing empty slots
	 * are never read; with entries at slots 0 and 3 it reads slots 0 to 3 and then stops.
	 */
	public static void propagateMoving(ObjectBlockList liveChildren, boolean b) {
		int mc=liveChildren.getNonNullCount();
		for (int idx=0,val=0;val<mc;idx++) { // skip empty slots until every entry is visited
			app.scene5.SceneNode np=(app.scene5.SceneNode)liveChildren.get(idx);
			if (np!=null) {
				SceneNode sr=np.getGroup();
				if (sr!=null) sr.setCulled(b);
				val++;
			}
		}
	}
}
