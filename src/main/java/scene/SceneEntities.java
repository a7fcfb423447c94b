/*
 * Static helpers that walk a SceneEntity tree through Traversal.evaluate, moving with the shared
 * CURSOR and passing nodes to a Sink. collectShapeIds, collectTypes and findByType each set up a
 * new visitor with its own collection, run walk, and keep what the visitor gathered.
 */
package scene;

import ads.collections.IntPairSet;
import ads.collections.PairMatcher;
import ads.collections.PairSetAccumulator;
import ads.sort.FilteredSink;
import ads.sort.Sink;
import ads.util.ObjectBlockList;

import app.visit.Traversal;

import collections.CollectionUtil;

import shape.ShapeEntityFilter;
import shape.ShapeIdUtil;

public abstract class SceneEntities {
    /**
     * One static cursor for all walks; its current node changes as each walk moves.
     */
    public static final SceneEntityCursor CURSOR = new SceneEntityCursor();

    public static void collectShapeIds(SceneEntity root, ObjectBlockList result) {
        ShapeEntityFilter filter = new ShapeEntityFilter();
        FilteredSink visitor = new FilteredSink();
        ObjectBlockList found = new ObjectBlockList(32, 64);
        visitor.collectInto(found, filter);
        walk(root, visitor);
        ShapeIdUtil.addShapeIds(found, result);
        // The whole result list is sorted, including entries it held before the call.
        CollectionUtil.sort(result, 0, result.size());
    }

    public static void collectTypes(SceneEntity root, IntPairSet types) {
        PairSetAccumulator collector = new PairSetAccumulator();
        collector.attach(types);
        walk(root, collector);
    }

    public static Object findByType(SceneEntity root, int type, int subType, ObjectBlockList result) {
        PairMatcher filter = new PairMatcher();
        FilteredSink visitor = new FilteredSink();
        // Only entities whose type and subType equal these keys are collected into result.
        filter.setKeys(type, subType);
        visitor.collectInto(result, filter);
        return walk(root, visitor);
    }

    public static Object walk(SceneEntity root, Sink visitor) {
        Object result = Traversal.evaluate(visitor, CURSOR, root);
        // The visitor is reset only after the result has been taken from the walk.
        visitor.reset();
        return result;
    }
}
