/*
 * Implements a growable List over a plain Object array whose public items and size fields can be
 * read or written directly. Only the first size slots hold elements. Appends grow the backing
 * array by about 1.75 times, with a floor of 8. Removal by object and the iterator's remove move
 * the last element into the freed slot, so they do not keep order, while remove(int) and add(int)
 * shift elements as an ordinary list does. subList and toArray produce copies rather than views.
 */
package engine.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class InnerArray<DataType> implements List<DataType> {

    /**
     * Reads the array's live items and size on every call, so elements added or removed during
     * iteration are seen at once.
     */
    public static class InnerArrayIterator<DataType> implements Iterator<DataType> {

        public int cursor;
        public InnerArray<DataType> array;

        public InnerArrayIterator(InnerArray<DataType> array) {
            this.array = array;
            this.cursor = 0;
        }

        @Override
        public boolean hasNext() {
            return this.cursor < this.array.size;
        }

        @Override
        public DataType next() {
            int i = cursor;
            if (i >= array.size)
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound next operation.");
            DataType[] elements = array.items;
            cursor = i + 1;
            return elements[i];
        }

        @Override
        public void remove() {
            int i = cursor;
            int s = array.size;
            // A remove is only allowed after at least one next; cursor 0 means nothing has been
            // returned yet.
            if (i > s || i == 0)
                throw new NoSuchElementException("[InnerArrayIterator] : Out of bound delete operation.");
            // the last element takes the freed slot, order is not kept
            DataType[] elements = array.items;
            elements[i - 1] = elements[s - 1];
            array.size = s-1;
            // Stepping the cursor back makes the moved last element the next one returned: for [a,
            // b, c], next gives a, remove turns the list into [c, b], and next then gives c.
            this.cursor = i-1;
        }

    }

    /**
     * Backing storage; the slots from size to the end are spare capacity.
     */
    public DataType[] items;
    public int size;

    @SuppressWarnings("unchecked")
    public InnerArray() {
        this(16);
    }

    @SuppressWarnings("unchecked")
    public InnerArray(DataType item) {
        // Starts full at capacity 1, so the next add grows the array to 8.
        this.items = (DataType[]) new Object[] { item };
        this.size = 1;
    }

    @SuppressWarnings("unchecked")
    public InnerArray(int capacity) {
        this.items = (DataType[]) new Object[capacity];
    }


    /**
     * Throws unless from <= to and both are at most capacity; negative bounds are not tested here.
     */
    public static void checkRange(int capacity, int from, int to) {
        if (from > capacity || to > capacity || from > to) {
            throw new IndexOutOfBoundsException("[InnerArray] : elements are outside of the copied array capacity.");
        }
    }

    public void appendArray(DataType[] dataArray) {
        int length = dataArray.length;
        int capacity = dataArray.length;
        int min = 0;
        int max = min + length;
        checkRange(capacity, min, max);
        // Growing once to the exact final length means the add loop below never resizes again.
        if (this.size + length > this.items.length) {
            this.resize(this.size + length - min);
        }
        for (int i = min; i < max; i++) {
            this.add(dataArray[i]);
        }
    }

    @Override
    public boolean add(DataType element) {
        if (this.size == this.items.length) {
            // Growth example: a full array of 16 becomes 28, and sizes of 5 or less give 8, which
            // also covers a zero-capacity array.
            this.resize(Math.max(8, (int)(this.size * 1.75f)));
        }
        this.items[this.size++] = element;
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends DataType> collection) {
        // Any exception, including the explicit null check, is printed and turned into false;
        // elements added before the failure stay in the list.
        try {
            if (collection == null)
                throw new NullPointerException("addAll: collection must not be null!");
            for (DataType e : collection) {
                this.add(e);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void clear() {
        // Nulling the used slots drops their references so the old elements can be collected;
        // capacity is kept.
        for (int i = 0; i < this.size; i++) {
            this.items[i] = null;
        }
        this.size = 0;
    }

    @Override
    public boolean contains(Object o) {
        return (this.indexOf(o) != -1);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for (Object e : collection) {
            if (this.indexOf(e) == -1)
                return false;
        }
        return true;
    }

    @Override
    public DataType get(int index) {
        // Only the upper bound is checked; a negative index fails at the array access with
        // ArrayIndexOutOfBoundsException.
        if (index >= this.size) {
            throw new IndexOutOfBoundsException(
                "[InnerArray] : index : " + index + " is out of the array bound : " + this.size);
        }
        return this.items[index];
    }

    // Elements beyond the new capacity are dropped
    @SuppressWarnings("unchecked")
    public void resize(int newSize) {
        // Copies the first min(size, newSize) elements into a fresh array: shrinking 10 elements
        // to 6 keeps items 0 to 5 and sets size to 6.
        DataType[] copies = (DataType[]) new Object[newSize];
        for (int i = 0; i < Math.min(this.size, newSize); i++) {
            copies[i] = this.items[i];
        }
        this.items = copies;
        this.size = Math.min(size, newSize);
    }

    @Override
    public int indexOf(Object o) {
        // The argument's equals decides equality, and null is matched by identity, so null
        // elements can be found.
        if (o != null) {
            for (int i = 0; i < this.size; i++) {
                if (o.equals(this.items[i]))
                    return i;
            }
        } else {
            for (int i = 0; i < this.size; i++) {
                if (this.items[i] == null)
                    return i;
            }
        }
        return -1;
    }

    @Override
    public boolean isEmpty() {
        return this.size == 0;
    }

    @Override
    public Iterator<DataType> iterator() {
        return new InnerArrayIterator<>(this);
    }

    /**
     * Elements keep their index: items[i] is written to array[i], not to array[i - from].
     */
    public DataType[] copyTo(DataType[] array, int from, int to) {
        DataType[] copy = array;
        if (copy.length < to - from)
            throw new IndexOutOfBoundsException("[InnerArray] : Given array cannot contain InnerArray datas.");
        checkRange(this.size, from, to);
        for (int i = from; i < to; i++) {
            copy[i] = items[i];
        }
        return copy;
    }

    @Override
    public boolean remove(Object o) {
        int index = this.indexOf(o);
        if (index != -1) {
            // the last element takes the freed slot, order is not kept
            this.items[index] = this.items[this.size - 1];
            this.size--;
            return true;
        }
        return false;
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        int count = 0;
        int size = this.size;
        DataType[] dataArray = this.items;
        for (Object o : collection) {
            // remove(i) resolves to the index overload, which shifts later elements left, and the
            // local size shrinks to match; each element of the collection removes at most one
            // match.
            for (int i = 0; i < size; i++) {
                if (o.equals(dataArray[i])) {
                    this.remove(i);
                    ++count;
                    --size;
                    break;
                }
            }
        }
        return (count != 0);
    }

    @Override
    public DataType set(int index, DataType element) {
        if (index >= this.size) {
            throw new IndexOutOfBoundsException(
                "[InnerArray] : index : " + index + " is out of the array bound :" + this.size);
        }
        DataType previous = this.items[index];
        this.items[index] = element;
        return previous;
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    public List<DataType> subList(int fromIndex, int toIndex) {
        int i = fromIndex, j = toIndex;
        int l = this.size;
        int r = 0;
        if (i < 0) {
            throw new IndexOutOfBoundsException("fromIndex = " + i);
        }
        if (j > l) {
            throw new IndexOutOfBoundsException("toIndex = " + j);
        }
        if (i > j) {
            throw new IllegalArgumentException("fromIndex(" + i + ") > toIndex(" + j + ")");
        }
        r = j - i;
        // The result is a new, independent InnerArray with capacity toIndex - fromIndex, filled by
        // copying, so changes to it do not reach this list.
        InnerArray data = new InnerArray(r);
        int length = r;
        checkRange(this.size(), i, i + length);
        int max = data.size + length;
        if (max > data.items.length) {
            data.resize(max);
        }
        for (int k = i; k < i + length; k++) {
            data.add(this.get(k));
        }
        return data;
    }

    @Override
    public Object[] toArray() {
        Object[] arr = new Object[this.size];
        // The cast is unchecked at runtime because generics are erased, so an Object[] is accepted
        // as the target.
        this.copyTo((DataType[]) arr, 0, this.size);
        return arr;
    }

    @Override
    public <T> T[] toArray(T[] array) {
        // A given array shorter than size is replaced by a new array of the same type.
        if (array.length < this.size)
            return (T[]) Arrays.copyOf(this.items, this.size, array.getClass());
        // An array that is long enough receives the elements at its front and keeps its other
        // slots unchanged.
        this.copyTo((DataType[]) array, 0, this.size);
        return array;
    }

    @Override
    public String toString() {
        // Each element is followed by ", ", so [a, b] prints as "[ a, b,  ]". A null element
        // throws NullPointerException from toString.
        StringBuilder b = new StringBuilder("[ ");
        InnerArrayIterator<DataType> it = new InnerArrayIterator<>(this);
        while (it.hasNext()) {
            b.append(it.next().toString());
            b.append(", ");
        }
        b.append(" ]");
        return b.toString();
    }

    public InnerArray(List<? extends DataType> data) {
        // Sizes the array exactly to the source list, so the first add after construction grows
        // it.
        this(data.size());
        this.addAll(data);
    }

    @Override
    public void add(int index, DataType element) {
        // index == size appends; the arraycopy moves the tail one slot right before the new
        // element is written.
        if (index > this.size)
            throw new IndexOutOfBoundsException("index can't be > size: " + index + " > " + this.size);
        if (this.size == this.items.length) {
            this.resize(Math.max(8, (int)(this.size * 1.75f)) );
        }
        System.arraycopy(this.items, index, items, index + 1, this.size - index);
        this.size++;
        this.items[index] = element;
    }

    @Override
    public boolean addAll(int index, Collection<? extends DataType> c) {
        if (index > this.size || index < 0)
			throw new IndexOutOfBoundsException(
                "Index " + index + " is out of bounds [" + 0 + "," +  this.size + "]");
		Object[] a = c.toArray();
		int numNew = a.length;
		// Grows only to the exact length needed, not by the 1.75 factor.
		if (this.size + numNew > items.length)
			this.resize(this.size + numNew);
		// Make space for new elements
		int numMoved = this.size - index;
		if (numMoved > 0)
			System.arraycopy(this.items, index, items, index + numNew, numMoved);
		// copy new elements in
		System.arraycopy(a, 0, items, index, numNew);
		size += numNew;
		// Adding an empty collection returns false and leaves the list unchanged.
		return (numNew != 0);
    }

    @Override
    public DataType remove(int index) {
        if (index >= size)
            throw new IndexOutOfBoundsException("index can't be >= size: " + index + " >= " + this.size);
		DataType[] items = this.items;
		DataType item = items[index];
		this.size--;
		// Shifts the tail left over the removed slot and nulls the vacated last slot, keeping
		// order: removing index 1 from [a, b, c] leaves [a, c].
		System.arraycopy(items, index + 1, items, index, this.size - index);
		items[this.size] = null;
		return item;
    }

    @Override
    public ListIterator<DataType> listIterator() {
        return null;
    }

    @Override
    public ListIterator<DataType> listIterator(int index) {
        return null;
    }

    @Override
    public int lastIndexOf(Object o) {
        return 0;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return false;
    }
}
