package io.objectbox.android;

import android.arch.paging.DataSource;

import java.util.List;

import io.objectbox.query.Query;
import io.objectbox.reactive.DataObserver;
import io.objectbox.reactive.DataSubscription;

/**
 * Stand-in for objectbox-android's ObjectBoxDataSource, which is served only for AndroidX: loads
 * ranges of a query's results and invalidates itself when the query's data changes.
 */
public class ObjectBoxDataSource<T> extends DataSource<Integer, T> {
    private final Query<T> query;
    private final DataSubscription subscription;

    private final DataObserver<List<T>> observer = new DataObserver<List<T>>() {
        @Override
        public void onData(List<T> data) {
            subscription.cancel();
            invalidate();
        }
    };

    public ObjectBoxDataSource(Query<T> query) {
        this.query = query;
        subscription = query.subscribe().onlyChanges().weak().observer(observer);
    }

    @Override
    public int countItems() {
        return (int) query.count();
    }

    @Override
    public List<T> loadRange(int startPosition, int loadCount) {
        return query.find(startPosition, loadCount);
    }

    public static class Factory<Item> extends DataSource.Factory<Integer, Item> {
        private final Query<Item> query;

        public Factory(Query<Item> query) {
            this.query = query;
        }

        @Override
        public DataSource<Integer, Item> create() {
            return new ObjectBoxDataSource<>(query);
        }
    }
}
