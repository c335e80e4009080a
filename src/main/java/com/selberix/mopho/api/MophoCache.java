/*
 * Generic cache contract: read, store and drop one entry by key.
 */
package com.selberix.mopho.api;

public interface MophoCache<K,V> {
	public V get(K id);
	public void put(K id, V value);
	public void invalidate(K id);
}
