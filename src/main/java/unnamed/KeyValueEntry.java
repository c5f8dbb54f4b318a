package unnamed;

import java.util.AbstractMap;

/**
 * A fixed key and value pair returned as a Map.Entry.
 */
public class KeyValueEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

    public KeyValueEntry(K key, V value) {
        // setValue throws UnsupportedOperationException, as in SimpleImmutableEntry.
        super(key, value);
    }
}
