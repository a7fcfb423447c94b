package sqlite;

import androidx.room.h_2;

import database.SqlStatement;

/**
 * A convenience class to extend when you want to insert items in the database.
 * <p>
 * @param <T> The type of the entity to be inserted.
 *
 */
public abstract class InsertionAdapter<T> extends SharedStatement {
    /**
     * Creates an InsertionAdapter that can insert the entity type T into the given database.
     *
     * @param database The database to insert into.
     */
    public InsertionAdapter(h_2 database) {
        super(database);
    }

    /**
     * Bind the entity to the statement so that it can be inserted.
     * <p>
     * @param statement The SQLite statement that is prepared to save the entity.
     * @param entity The entity whose properties should be read.
     */
    protected abstract void bind(SqlStatement statement, T entity);

    /**
     * Inserts the value into the database.
     * <p>
     * @param entity the entity to be inserted in the database.
     */
    public final void insert(T entity) {
        // The statement is released in finally, so it goes back even when bind or executeInsert
        // throws.
        SqlStatement stmt = acquire();
        try {
            // Values must be bound before executeInsert runs. Subclasses fill the statement for
            // this one entity.
            bind(stmt, entity);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }
}
