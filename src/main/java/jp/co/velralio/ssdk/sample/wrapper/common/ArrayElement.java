/*
 * Lets callers index and iterate a list of JSON-object maps as typed items. Each get or next calls
 * the subclass's createElement again, so two reads of one item give two separate objects.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Typed view over a JSON array of objects; each item is wrapped by createElement when read.
 */
public abstract class ArrayElement<T> implements Iterable<T> {

    protected List<Map<String, Object>> list;

    protected ArrayElement(List<Map<String, Object>> list) {
        // A null list becomes an empty one, so size is 0 and iteration ends at once instead of
        // failing.
        this.list = list == null ? Utils.createElementList() : list;
    }

    protected abstract T createElement(Map<String, Object> values);

    public int size() {
        return list.size();
    }

    public T get(int index) {
        return createElement(list.get(index));
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<Map<String, Object>> iterator = list.iterator();
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                return createElement(iterator.next());
            }

            @Override
            public void remove() {
                // Deletes the map from the underlying list itself, not from a copy.
                iterator.remove();
            }
        };
    }
}
