/*
 * Fixed-size cache that evicts the least recently used entry; get and put both count as use,
 * through an access-ordered LinkedHashMap.
 */
package com.bellenor.liban.base;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomCollections$LRUCache<K,V> {

    private int cacheSize;
    private LinkedHashMap<K,V> map;

    public CustomCollections$LRUCache(int cacheSize) {
        this.cacheSize = cacheSize;
        // Sized so cacheSize entries fit without rehashing at load factor 0.75: cacheSize 3 gives
        // ceil(4.0)+1 = 5 buckets.
        int hashTableSize = (int)Math.ceil(cacheSize / 0.75f) + 1;
        map = new LinkedHashMap<K,V>(hashTableSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > CustomCollections$LRUCache.this.cacheSize;
            }
        };
    }

    public V get(K key) {
        return map.get(key);
    }

    public void put(K key, V value) {
        map.put(key, value);
    }

    public void clear() {
        map.clear();
    }

    public V remove(K key) {
        return map.remove(key);
    }

    public List<Map.Entry<K, V>> generateAll() {
        // Listed from least to most recently used.
        return new ArrayList<>(map.entrySet());
    }
}
