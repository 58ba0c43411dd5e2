/*
 * Map-backed cache that loads a missing value through load, which by default calls the Loader, and
 * reports every get to onAccess.
 */
package com.zero.support.core.task;

import java.util.LinkedHashMap;
import java.util.Map;

public class ValueCache<K, V>
{
    public interface Loader<K, V>
    {
        public V load(K key);
    }
    protected Loader<K, V> loader;
    private final Map<K, V> map = new LinkedHashMap<K, V>();

    public ValueCache()
    {

    }

    public ValueCache(Loader<K, V> loader)
    {
        this.loader = loader;
    }

    public V get(K key)
    {
        V v;
        synchronized (map)
        {
            v = map.get(key);
            // Null values are not stored, so a key whose loader returns null is loaded again on
            // each get.
            if (v == null)
            {
                v = load(key);
                if (v != null)
                {
                    map.put(key, v);
                }
            }
            // Runs inside the map lock and also receives a null value, so subclass work here
            // blocks other gets and removes.
            onAccess(v, null);
            return v;
        }
    }
    protected V load(K key)
    {
        if (loader != null)
        {
            return loader.load(key);
        }
        return null;
    }

    public V remove(K key)
    {
        synchronized (map)
        {
            return map.remove(key);
        }
    }

    protected void onAccess(V v, Object out)
    {

    }

}
