/*
 * Streams the rows of a BaseStore whose given column holds a given string, using an index on that
 * column to find candidate row ids. The constructor picks the first owner index built over the
 * column and opens an IndexValueIterator on it for the value. hasNext walks those ids, loads each
 * row from the store's row table, re-checks it and parks a match in pendingRow, which next hands
 * out and clears.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;

public class FileTableRowIterator implements Iterator {
    private final BaseStore owner;
    private String value;
    private Index column;
    private CacheOwner matchingIndex;
    private IndexValueIterator rowIdIterator;
    private AbstractResponse pendingRow;
    private long lastRowId;

    public FileTableRowIterator(BaseStore owner, Index column, String value) {
        this.owner = owner;
        this.pendingRow = null;
        this.column = column;
        this.value = value;

        // The index array is fetched again for each test. A null array, or no index over the
        // column, leaves matchingIndex and rowIdIterator unset.
        for (int i = 0; BaseStore.getIndexes(owner) != null && i < BaseStore.getIndexes(owner).length; i++) {
            if (BaseStore.getIndexes(owner)[i].getColumn().equals(
                    column)) {
                matchingIndex = BaseStore.getIndexes(owner)[i];
                rowIdIterator = new IndexValueIterator(
                        matchingIndex, value);
                break;
            }
        }
    }

    public final synchronized boolean hasNext() {
        // A parked row is returned as it is, so repeated hasNext calls consume no ids.
        if (pendingRow != null) {
            return true;
        }

        if (lastRowId == -1L) {
            return false;
        }
        if (owner.getRowCount() <= lastRowId) {
            return false;
        }

        try {
            int columnIndex = column.getColumnIndex();
            while (rowIdIterator.hasNext()) {
                long rowId = (Long) rowIdIterator.next();
                AbstractResponse row = (AbstractResponse) BaseStore.getRowTable(owner).get(rowId);

                String rowValue = (String) row.getValueAt(columnIndex);
                // Each index hit is checked against the row itself: a null value, a different
                // value or a deleted row is skipped, and the loop moves on to the next id.
                if (rowValue != null && rowValue.equals(value) && !row.isDeleted()) {
                    pendingRow = row;
                    return true;
                }
            }
        } catch (IOException ex) {
            // Iterator.hasNext cannot throw checked exceptions, so the IOException is rethrown
            // unchecked, keeping only its message.
            throw new RuntimeException(ex.getMessage());
        }
        return false;
    }

    /**
     * When no row is left this returns null rather than throwing NoSuchElementException.
     */
    public final synchronized Object next() {
        if (hasNext()) {
            AbstractResponse row = pendingRow;
            pendingRow = null;
            return row;
        }
        return null;
    }

    public final void remove() {
    }

    /**
     * Runs when the collector reclaims the iterator: with debug on it logs the value, then drops
     * the references and closes the index iterator.
     */
    public final void finalize() throws Throwable {
        if (DebugFlags.debug) {
            System.out.println(new StringBuffer().append(DateUtil.getLogPrefix()).append(
                    "[AbstractFileTable.RowIterator.finalize] Finalize ").append(value).toString());
        }

        column = null;
        value = null;
        rowIdIterator.close();
        super.finalize();
    }
}
