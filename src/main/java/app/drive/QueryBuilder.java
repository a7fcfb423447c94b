/*
 * Generic builder of filters of type F: zzx-operator compounds, negation, field comparisons and
 * matches, collection equality, text search, field presence, and all/none.
 */
package app.drive;

import com.google.android.gms.drive.query.internal.zzx;

import java.util.List;

import metadata.CollectionFieldKey;
import metadata.FieldKey;

public interface QueryBuilder<F> {
    F compound(final zzx op, final List<F> filters);

    F not(final F filter);

    <T> F compare(zzx op, final FieldKey<T> field, final T value);

    <T> F equalTo(final CollectionFieldKey<T> filter, final T value);

    <T> F matches(final FieldKey<T> field, final T value);

    F text(final String filter);

    F has(final FieldKey<?> field);

    F all();

    F none();
}
