/*
 * Maps keys to weakly held values, so a cached value can be garbage-collected and then reads as
 * null from get, remove and generateAll. Cleared references stay in the map until a periodic sweep
 * drops them.
 */
package com.bellenor.liban.base;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomCollections$CacheWeakRef<K,V> {

    private final HashMap<K,WeakReference<V>> cache = new HashMap<>();
    private int counter = 0;

    public void put(K key, V value) {
        WeakReference<V> ref = cache.put(key, new WeakReference<>(value));
        if (ref == null) {
            // Only new keys count; because the counter is checked before incrementing, the sweep
            // runs on the 101st such insertion, then the count restarts from zero.
            if (counter++ >= 100) {
                removeDeadReferences();
                counter = 0;
            }
        }
    }

    public V get(K key) {
        final WeakReference<V> ref = cache.get(key);
        return ref != null ? ref.get() : null;
    }

    public V remove(K key) {
        final WeakReference<V> ref = cache.remove(key);
        return ref != null ? ref.get() : null;
    }

    @SuppressWarnings("unchecked")
    public List<Map.Entry<K, V>> generateAll() {
        List<Map.Entry<K,V>> result = new ArrayList<>();
        // Collected values are skipped here, but their entries are left in the map.
        for (Map.Entry<K,WeakReference<V>> entry: cache.entrySet()) {
            V val = entry.getValue().get();
            if (val != null) {
                result.add(new CommonClasses$EntryImpl(entry.getKey(), val));
            }
        }
        return result;
    }

    void removeDeadReferences() {
        Iterator<Map.Entry<K,WeakReference<V>>> i = cache.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<K,WeakReference<V>> entry = i.next();
            WeakReference<V> ref = entry.getValue();
            if (ref.get() == null) {
                i.remove();
            }
        }
    }
}
