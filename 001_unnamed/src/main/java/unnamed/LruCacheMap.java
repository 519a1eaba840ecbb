/*
 * Least-recently-used cache built from a circular doubly linked list with a sentinel, plus a
 * HashMap from key to list node. The most recent entry sits at sentinel.next and the eldest at
 * sentinel.previous. get and put move the touched entry to the front. When put inserts a new key
 * and the subclass's shouldRemoveEldest returns true, the eldest entry is removed first. Every
 * public method except moveToFront is synchronized on the cache.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/* 
 * Fast cache using doubly-linked list and hashmap index
 */

public abstract class LruCacheMap {
	
	protected LruEntry sentinel;
	protected HashMap index;
	
	public LruCacheMap(final int capacity) {
		super();
		this.index = new HashMap(capacity);
		this.sentinel = new LruEntry(null, null, null, null);
		// An empty cache is the sentinel linked to itself in both directions, so linking code
		// never meets null and each walk ends when it returns to the sentinel.
		sentinel.previous = sentinel.next = sentinel;
	}
	
	public final synchronized Object get(String key) {
		LruEntry entry = findEntry(key);
		if (null == entry) {
			return null;
		}
		
		moveToFront(entry);
		return entry.getValue();
	}
	
	/**
	 * For an existing key, returns a new entry holding the old value. For a new key, returns the
	 * node evicted from sentinel.previous, or null when shouldRemoveEldest returned false.
	 */
	public final synchronized Map.Entry put(String key, Object value) {
		LruEntry entry = findEntry(key);
		
		if (null != entry) {
			Map.Entry oldvalue = new LruEntry(key, entry.getValue());
			entry.setValue(value);
			moveToFront(entry);
			return oldvalue;
		}
		
		LruNode eldestnode = null;
		if (shouldRemoveEldest()) {
			eldestnode = sentinel.previous;
			if (sentinel != eldestnode) {
				final String key_lru = (String)eldestnode.getKey();
				remove(key_lru);
			}
		}
		
		putInternal(key, value);
		return eldestnode;
	}
	
	public final synchronized Set snapshot() {
		HashSet oResult = new HashSet();
        LruEntry node = sentinel.next;
        while (node != sentinel) {
        	// Copies each node into a new entry, so callers never receive live list nodes.
        	LruNode entry = new LruEntry((String)node.getKey(), node.getValue());
        	oResult.add(entry);
        	node = node.next;
        }
		return oResult;
	}
	
	public final synchronized List entriesNewerThan(long time) {
		List oResult = new ArrayList(index.size());
        LruEntry node = sentinel.next;
        // Walks from the front and stops at the first entry older than time, so it returns only
        // the leading run of entries that meet the limit. Unlike snapshot, it returns the live
        // nodes.
        while (node != sentinel && node.getTimestamp() >= time) {
        	oResult.add(node);
        	node = node.next;
        }
		return oResult;
	}
	
	public final synchronized Object remove(String key) {
		LruEntry entry = findEntry(key);
		if (null == entry) {
			return null;
		}
		
		entry.unlink();
		index.remove(key);
		return entry.getValue();
	}

	public final synchronized void clear() {
		LruEntry node = sentinel.next;
		while (node != sentinel) {
			LruEntry tmp = node.next;
			// Unlinks every node so that references to old entries do not keep the rest of the
			// list reachable.
			node.previous = node.next = null;
			node = tmp;
		}
		sentinel.previous = sentinel.next = sentinel;
		index.clear();
	}
	
	public final synchronized int size() {
		return index.size();
	}
	
	private final void putInternal(String key, Object value) {
		LruEntry entry = findEntry(key);
		if (null == entry) {
			entry = new LruEntry(key, value);
			index.put(key, entry);
			moveToFront(entry);
		}
		else {
			entry.setValue(value);
			moveToFront(entry);
		}
	}
	
	private final LruEntry findEntry(String key) {
		LruEntry result = findInList(key);
		if (null != result) {
			return result;
		}
		
		result = (LruEntry)index.get(key);
		return result;
	}
	
	/**
	 * Scans at most the ten most recent nodes before findEntry falls back to the index, so keys
	 * that were just used are found without a hash lookup.
	 */
	private final LruEntry findInList(String key) {
		LruEntry current = sentinel.next;
		int count = 0;
		
		while (count < 10 && current != sentinel) {
            if (current.getKey().equals(key))
                return current;
            
            current = current.next;
            ++count;
		}
		
		return null;
	}

	public final void moveToFront(LruEntry entry) {
		if (null == entry) {
			return;
		}
		
		// An entry already at the front only has its timestamp refreshed, which avoids an unlink
		// and relink.
		if (entry == sentinel.next) {
			entry.refreshTimestamp();
			return;
		}
		
		entry.unlink();
		sentinel.linkFirst(entry);
	}

	
	/**
	 * put calls this only when inserting a new key, and each true result evicts one eldest entry.
	 */
	public abstract boolean shouldRemoveEldest();
	
}
