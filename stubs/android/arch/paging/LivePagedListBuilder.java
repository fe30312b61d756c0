package android.arch.paging;

import android.arch.lifecycle.LiveData;

/**
 * Stand-in for android.arch.paging's LivePagedListBuilder (not served for android.arch): its
 * LiveData holds a PagedList over a data source from the factory, and builds a fresh one from a
 * new source whenever the current source is invalidated.
 */
public final class LivePagedListBuilder<Key, Value> {
    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final int pageSize;

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        this.dataSourceFactory = dataSourceFactory;
        this.pageSize = pageSize;
    }

    public LiveData<PagedList<Value>> build() {
        return new LiveData<PagedList<Value>>() {
            private DataSource<Key, Value> dataSource;

            private final DataSource.InvalidatedCallback invalidatedCallback =
                    new DataSource.InvalidatedCallback() {
                        @Override
                        public void onInvalidated() {
                            load();
                        }
                    };

            @Override
            protected void onActive() {
                if (dataSource == null) {
                    load();
                }
            }

            private synchronized void load() {
                dataSource = dataSourceFactory.create();
                dataSource.addInvalidatedCallback(invalidatedCallback);
                postValue(new PagedList<>(dataSource, pageSize));
            }
        };
    }
}
