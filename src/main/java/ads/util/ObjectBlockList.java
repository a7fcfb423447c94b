package ads.util;

import ads.sort.Copyable;

/**
 * Growable list of object references. The backing array comes from an ArrayFactory, so getData()
 * can be cast to the factory's array type. Slots may hold null: getNonNullCount() counts the
 * non-null ones, and walks that stop after that many entries skip the holes.
 */
public class ObjectBlockList<T> extends AbstractBlockList implements Copyable {
    private final ArrayFactory factory;
    private Object[] data;

    public ObjectBlockList() {
        this(10, 0);
    }

    public ObjectBlockList(int initialCapacity) {
        this(initialCapacity, 0);
    }

    public ObjectBlockList(int initialCapacity, int increment) {
        this(initialCapacity, increment, DefaultArrayFactory.instance());
    }

    public ObjectBlockList(int initialCapacity, int increment, ArrayFactory factory) {
        super(increment, 1);
        this.factory = factory;
        this.data = factory.newArray(initialCapacity);
    }

    /**
     * A list that starts with a copy of the given elements.
     */
    public ObjectBlockList(Object[] elements) {
        this(elements.length, 0);
        addAll(elements);
    }

    /**
     * Returns a copy of the list, or null for a null list.
     */
    public static ObjectBlockList copyOf(ObjectBlockList list) {
        return list == null ? null : (ObjectBlockList) list.copy();
    }

    @Override
    public final int capacity() {
        return data.length;
    }

    @Override
    protected final void reallocate(int newCapacity) {
        Object[] newData = factory.newArray(newCapacity);
        System.arraycopy(data, 0, newData, 0, count);
        data = newData;
    }

    @Override
    protected final void clearRange(int start, int end) {
        for (int i = start; i < end; i++) {
            data[i] = null;
        }
    }

    /**
     * The backing array. It may be longer than size(), and it is replaced when the list grows.
     */
    public final Object[] getData() {
        return data;
    }

    /**
     * Same as getIncrement(): 0 means the list was built not to grow by a fixed step.
     */
    public final int getGrowth() {
        return increment;
    }

    /** Same as size(). */
    public final int getCount() {
        return count;
    }

    @SuppressWarnings("unchecked")
    public final T get(int index) {
        return (T) data[index];
    }

    /** Same as get(int). */
    public final T elementAt(int index) {
        return get(index);
    }

    public final T firstElement() {
        return get(0);
    }

    /** Same as firstElement(). */
    public final T first() {
        return firstElement();
    }

    public final T lastElement() {
        return get(count - 1);
    }

    /**
     * Stores element at index, which must be below size(), and returns the element it replaces.
     */
    public final T set(T element, int index) {
        T previous = get(index);
        data[index] = element;
        return previous;
    }

    public final void add(T element) {
        ensureCapacity(count + 1);
        data[count++] = element;
    }

    public final void addIfNotNull(T element) {
        if (element != null) {
            add(element);
        }
    }

    /**
     * Appends n null slots.
     */
    public final void addNulls(int n) {
        setSize(count + n);
    }

    /**
     * Stores element in the first null slot, or appends it when there is none, and returns its
     * index.
     */
    public final int addIntoGap(T element) {
        int index = indexOfFrom(null, 0);
        if (index == -1) {
            index = count;
            add(element);
        } else {
            data[index] = element;
        }
        return index;
    }

    public final void addAll(Object[] elements) {
        addArray(elements, 0, elements.length, 0);
    }

    public final void addAll(ObjectBlockList list) {
        addArray(list.data, 0, list.count, 0);
    }

    /**
     * Appends count elements of source from start. With mode 2 an element the list already holds
     * is skipped; any other mode appends every element.
     */
    public final void addArray(Object[] source, int start, int count, int mode) {
        ensureCapacity(this.count + count);
        int end = start + count;
        for (int i = start; i < end; i++) {
            Object element = source[i];
            if (mode != 2 || indexOfFrom(element, 0) == -1) {
                data[this.count++] = element;
            }
        }
    }

    /**
     * Appends each element of list that this list does not hold yet.
     */
    public final void addAllDistinct(ObjectBlockList list) {
        addArray(list.data, 0, list.count, 2);
    }

    /**
     * Inserts element at index and shifts the later elements up by one.
     */
    public final void insertAt(T element, int index) {
        ensureCapacity(count + 1);
        System.arraycopy(data, index, data, index + 1, count - index);
        data[index] = element;
        count++;
    }

    /**
     * Removes the element at index, shifts the later elements down, and returns the element.
     */
    public final T removeAt(int index) {
        T removed = get(index);
        count--;
        System.arraycopy(data, index + 1, data, index, count - index);
        data[count] = null;
        return removed;
    }

    /** Same as removeAt(int). */
    public final T removeAt2(int index) {
        return removeAt(index);
    }

    /**
     * Removes the first element equal to the given one. Returns false when there is none.
     */
    public final boolean remove(Object element) {
        int index = indexOfFrom(element, 0);
        if (index == -1) {
            return false;
        }
        removeAt(index);
        return true;
    }

    /**
     * Removes every element that the given list contains.
     */
    public final void removeAll(ObjectBlockList list) {
        for (int i = count - 1; i >= 0; i--) {
            if (list.contains(data[i])) {
                removeAt(i);
            }
        }
    }

    /**
     * Keeps only the first of equal elements.
     */
    public final void removeDuplicates() {
        ArrayOps.removeRepeats(this, 0, count);
    }

    /**
     * Index of the first element equal to the given one (null finds the first null slot), or -1.
     */
    public final int indexOf(Object element) {
        return indexOfFrom(element, 0);
    }

    /**
     * Same as indexOf(Object), starting the search at start.
     */
    public final int indexOfFrom(Object element, int start) {
        for (int i = start; i < count; i++) {
            Object current = data[i];
            if (element == null ? current == null : element.equals(current)) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(Object element) {
        return indexOfFrom(element, 0) != -1;
    }

    /**
     * Like contains, but compares references rather than using equals.
     */
    public final boolean containsIdentical(Object element) {
        return ArrayOps.identityIndexOfRange(data, element, 0, count) != -1;
    }

    /**
     * The number of non-null elements.
     */
    public final int getNonNullCount() {
        return ArrayOps.countNonNull(data, 0, count);
    }

    /** Same as getNonNullCount(). */
    public final int getElementCount() {
        return getNonNullCount();
    }

    /** Same as getNonNullCount(). */
    public final int countUsed() {
        return getNonNullCount();
    }

    /**
     * Moves the element at from to position to, shifting the elements between by one.
     */
    public final void relocate(int from, int to) {
        ArrayOps.moveElement(data, from, to);
    }

    public final void swap(int i, int j) {
        Object temp = data[i];
        data[i] = data[j];
        data[j] = temp;
    }

    public final void reverse() {
        for (int i = 0, j = count - 1; i < j; i++, j--) {
            swap(i, j);
        }
    }

    /**
     * Sets every slot to null and keeps the size, so elements can be stored back by index.
     */
    public final void clearReferences() {
        clearRange(0, count);
    }

    /**
     * Copies the elements into target, which must hold at least size() elements.
     */
    public final void copyTo(Object[] target) {
        System.arraycopy(data, 0, target, 0, count);
    }

    /** Same as copyTo(Object[]). */
    public final void copyInto(Object[] target) {
        copyTo(target);
    }

    /**
     * A new array of the factory's type holding exactly the elements.
     */
    public final Object[] toArray() {
        Object[] array = factory.newArray(count);
        copyTo(array);
        return array;
    }

    /**
     * A list with the same elements, capacity, increment and array factory.
     */
    @Override
    public Object copy() {
        ObjectBlockList list = new ObjectBlockList(data.length, increment, factory);
        System.arraycopy(data, 0, list.data, 0, count);
        list.count = count;
        return list;
    }

    /** Same as copy(). */
    public final Object copy2() {
        return copy();
    }
}
