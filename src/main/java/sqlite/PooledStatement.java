/*
 * Records bound SQL arguments in arrays indexed by parameter position, then replays them onto
 * another SqlProgram through bindTo. Instances are reused through a static pool keyed by capacity.
 * obtain takes the smallest pooled statement whose capacity is at least the request, and release
 * puts it back and trims the pool.
 */
package sqlite;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import database.SqlProgram;
import database.SqlQuery;

public class PooledStatement implements SqlQuery, SqlProgram {
    /**
     * Guarded by synchronizing on itself. It holds one statement per capacity, so releasing a
     * statement whose capacity is already pooled replaces that entry.
     */
    static final TreeMap<Integer, PooledStatement> pool = new TreeMap<>();
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;
    final int capacity;
    /**
     * Type tags per position are 1 null, 2 long, 3 double, 4 string and 5 blob. Positions start at
     * 1, so every array has capacity + 1 slots and index 0 is unused.
     */
    private final int[] types;
    int argCount;
    private volatile String query;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        this.types = new int[capacity + 1];
        this.longs = new long[capacity + 1];
        this.doubles = new double[capacity + 1];
        this.strings = new String[capacity + 1];
        this.blobs = new byte[capacity + 1][];
    }

    public static PooledStatement obtain(String query, int capacity) {
        synchronized (pool) {
            // Example: with pooled capacities 2 and 8, a request for 5 takes the 8 entry and sets
            // argCount to 5, so bindTo replays positions 1 to 5 only.
            Map.Entry<Integer, PooledStatement> entry = pool.ceilingEntry(capacity);
            if (entry != null) {
                pool.remove(entry.getKey());
                PooledStatement stmt = entry.getValue();
                stmt.setQuery(query, capacity);
                return stmt;
            }
        }
        PooledStatement stmt = new PooledStatement(capacity);
        stmt.setQuery(query, capacity);
        return stmt;
    }

    private static void trimPool() {
        // Once more than 15 entries are pooled, the largest capacities are removed until 10
        // remain. For example, 16 entries lose their 6 largest. It runs only inside release's
        // lock.
        if (pool.size() > 15) {
            int toBeRemoved = pool.size() - 10;
            Iterator<Integer> iterator = pool.descendingKeySet().iterator();

            while(toBeRemoved-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = 4;
        strings[index] = value;
    }

    @Override
    public void bindNull(int index) {
        types[index] = 1;
    }

    @Override
    public void bindTo(SqlProgram listener) {
        // Each position is replayed by whatever tag its slot holds, and tag 0 from a never-bound
        // slot is skipped. Tags and values are kept across pool reuse, since setQuery clears
        // nothing.
        for (int i = 1; i <= argCount; i++) {
            switch (types[i]) {
                case 1:
                    listener.bindNull(i);
                    break;

                case 2:
                    listener.bindLong(i, longs[i]);
                    break;

                case 3:
                    listener.bindDouble(i, doubles[i]);
                    break;

                case 4:
                    listener.bindString(i, strings[i]);
                    break;

                case 5:
                    listener.bindBlob(i, blobs[i]);
                    break;
            }
        }
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubles[index] = value;
    }

    @Override
    public void close() {
        // do nothing
    }

    @Override
    public String getSql() {
        return query;
    }

    void setQuery(String key, int argumentCount) {
        this.query = key;
        this.argCount = argumentCount;
    }

    public void release() {
        synchronized (pool) {
            pool.put(capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobs[index] = value;
    }
}
