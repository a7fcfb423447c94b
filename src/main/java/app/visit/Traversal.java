/*
 * Walks a tree through a Cursor depth first, calling compute on each node before its children. The
 * whole walk stops at the first non-zero result. evaluate sets the Sink first and returns its
 * value.
 */
package app.visit;

import ads.sort.Sink;

import ads.util.ObjectBlockList;

public class Traversal {

    private final static ObjectBlockList cache = new ObjectBlockList(32, 32);

    protected static int traverse(Cursor cursor) {
        int flags = cursor.compute();

        // shortcut
        if (flags != 0) {
            return flags;
        }

        // branch
        final int count = cursor.childCount();
        if (count > 0) {
            // The flags test ends the sibling loop once a subtree reports, and each ascend
            // restores the cursor.
            for (int childIndex = 0; childIndex < count && flags == 0; childIndex++) {
                cursor.descend(childIndex);
                flags = traverse(cursor);
                cursor.ascend();
            }
        }
        return flags;
    }

    public final static boolean isFlagOne(int flags) {
        return (flags & 1) != 0;
    }

    public final static boolean isFlagTwo(int flags) {
        return (flags & 2) != 0;
    }

    public static Object evaluate(Sink matchTarget, Cursor cursor, Object target) {
        cursor.setContext(matchTarget);
        cursor.setInput(target);
        traverse(cursor);
        cursor.setValue(null);
        return matchTarget.getValue();
    }
}
