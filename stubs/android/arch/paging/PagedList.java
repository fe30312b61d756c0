package android.arch.paging;

import java.util.AbstractList;
import java.util.List;

/**
 * Stand-in for android.arch.paging's PagedList (not served for android.arch): a read-only list of
 * a data source's items, loaded a page at a time when an item of that page is first read.
 */
public class PagedList<T> extends AbstractList<T> {
    private final DataSource<?, T> dataSource;
    private final int pageSize;
    private final int size;
    private final Object[] items;
    private final boolean[] loadedPages;

    PagedList(DataSource<?, T> dataSource, int pageSize) {
        this.dataSource = dataSource;
        this.pageSize = pageSize;
        this.size = dataSource.countItems();
        this.items = new Object[size];
        this.loadedPages = new boolean[(size + pageSize - 1) / pageSize];
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized T get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        final int page = index / pageSize;
        if (!loadedPages[page]) {
            final int start = page * pageSize;
            final List<T> loaded = dataSource.loadRange(start, Math.min(pageSize, size - start));
            for (int i = 0; i < loaded.size(); i++) {
                items[start + i] = loaded.get(i);
            }
            loadedPages[page] = true;
        }
        return (T) items[index];
    }

    @Override
    public int size() {
        return size;
    }
}
