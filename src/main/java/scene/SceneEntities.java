package scene;

import collections.CollectionUtil;
import collections.ObjectList;

import shape.ShapeEntityFilter;
import shape.ShapeIdUtil;

import tree.TreeWalker;

import types.TypeCollector;
import types.TypeFilter;
import types.TypeList;

import visit.CollectingVisitor;
import visit.Visitor;

public abstract class SceneEntities {
    /**
     * One cursor is shared by every walk in this class.
     */
    public static final SceneEntityCursor CURSOR = new SceneEntityCursor();

    public static void collectShapeIds(SceneEntity root, ObjectList result) {
        ShapeEntityFilter filter = new ShapeEntityFilter();
        CollectingVisitor visitor = new CollectingVisitor();
        ObjectList found = new ObjectList(32, 64);
        visitor.setup(found, filter);
        walk(root, visitor);
        ShapeIdUtil.addShapeIds(found, result);
        // Sorts all of result, including entries that were in it before the call.
        CollectionUtil.sort(result, 0, result.size());
    }

    public static void collectTypes(SceneEntity root, TypeList types) {
        TypeCollector collector = new TypeCollector();
        collector.setTarget(types);
        walk(root, collector);
    }

    /**
     * Matches are added to result. The return value is the walker's result.
     */
    public static Object findByType(SceneEntity root, int type, int subType, ObjectList result) {
        TypeFilter filter = new TypeFilter();
        CollectingVisitor visitor = new CollectingVisitor();
        filter.set(type, subType);
        visitor.setup(result, filter);
        return walk(root, visitor);
    }

    public static Object walk(SceneEntity root, Visitor visitor) {
        Object result = TreeWalker.walk(visitor, CURSOR, root);
        // The visitor is reset after each walk so the same instance can be reused.
        visitor.reset();
        return result;
    }
}
