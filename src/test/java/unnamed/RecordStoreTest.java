/*
 * Exercises a keyed record store kept in a .sft data file and an .idx index. Entries are created
 * under keys, found by key or iterated in full, removed, filed under further keys, flushed,
 * cleared, and the store reopened; a second test files a copy of a tree entry under another key
 * and checks that the stored entry is left unchanged.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordStoreTest
{
	@TempDir
	File dir;

	@Test
	void storeIsCreatedSearchedUpdatedEmptiedAndReopened() throws Exception
	{
		RecordStore store = new RecordStore(dir, "Tree");
		store.open();
		assertTrue(store.isEmpty());

		FileTableEntry a = store.createEntry("ROOT", "a");
		FileTableEntry b = store.createEntry("ROOT", "b");
		store.createEntry("/home", "c");
		assertEquals(list("a", "b"), texts(store.find("ROOT")));
		assertEquals(list("c"), texts(store.keyIterator("/home")));
		assertEquals(list("a", "b", "c"), texts(store.iterator()));

		store.removeEntry(a);
		// updateEntry files b under /home as well; it stays under ROOT, so the full iterator
		// yields it twice.
		store.updateEntry("/home", b);
		assertEquals(list("b"), texts(store.find("ROOT")));
		assertEquals(list("c", "b"), texts(store.find("/home")));
		assertEquals(list("b", "c", "b"), texts(store.iterator()));
		store.flush();
		// After flush the data file holds more than 16 bytes and the index file exists.
		assertTrue(new File(dir, "Tree.sft").length() > 16);
		assertTrue(new File(dir, "Tree.idx").exists());

		store.clear();
		assertTrue(store.isEmpty());
		assertTrue(store.find("/home").isEmpty());

		store.close();
		// The cleared state must persist: after reopening no ROOT entries remain, yet new entries
		// can still be created.
		store.open();
		assertFalse(store.keyIterator("ROOT").hasNext());
		store.createEntry("ROOT", "d");
		assertEquals(list("d"), texts(store.find("ROOT")));
		store.close();
	}

	@Test
	void aCopyOfAnEntryIsFiledWithoutChangingTheStoredOne() throws Exception
	{
		RestoreTree tree = new RestoreTree(dir, "RemoteTree", new FileItem2(), 14);
		tree.updateEntry("/home", new FileItem2(new File(dir, "RemoteTree.sft"), "/home/a.txt"));
		BackupFileInfo copy = ((BackupFileInfo) tree.find("/home").iterator().next()).getParent();
		copy.setType("OS=LIN;MODE=600");
		// Only the copy carries the new type; the entry already filed under /home must keep its
		// empty one.
		tree.updateEntry("/moved", copy);
		assertEquals("", ((FileItem2) tree.find("/home").iterator().next()).getType());
		assertEquals("OS=LIN;MODE=600", ((FileItem2) tree.find("/moved").iterator().next()).getType());
		tree.close();
	}

	private static List list(String a)
	{
		List l = new ArrayList();
		l.add(a);
		return l;
	}

	private static List list(String a, String b)
	{
		List l = list(a);
		l.add(b);
		return l;
	}

	private static List list(String a, String b, String c)
	{
		List l = list(a, b);
		l.add(c);
		return l;
	}

	private static List texts(Collection c)
	{
		return texts(c.iterator());
	}

	/**
	 * Entries are compared through their toString, which yields the text they were created with.
	 */
	private static List texts(Iterator i)
	{
		List l = new ArrayList();
		while (i.hasNext())
			l.add(i.next().toString());
		return l;
	}
}
