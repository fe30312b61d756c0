package io.objectbox.android;

import android.arch.paging.DataSource;

import java.util.List;

import io.objectbox.query.Query;
import io.objectbox.reactive.DataObserver;

/**
 * Stand-in for objectbox-android's ObjectBoxDataSource, which is served only for AndroidX: loads
 * ranges of a query's results; its Factory invalidates its latest source when the data changes.
 */
public class ObjectBoxDataSource<Value> extends DataSource<Integer, Value> {
    private final Query<Value> query;

    public ObjectBoxDataSource(Query<Value> query) {
        this.query = query;
    }

    @Override
    public int countItems() {
        return (int) query.count();
    }

    @Override
    public List<Value> loadRange(int startPosition, int loadCount) {
        return query.find(startPosition, loadCount);
    }

    public static class Factory<Value> extends DataSource.Factory<Integer, Value>
            implements DataObserver<List<Value>> {
        private final Query<Value> query;
        private volatile DataSource<Integer, Value> latest;

        public Factory(Query<Value> query) {
            this.query = query;
            // The factory here observes the query and invalidates only its latest source, whereas
            // in the library each source observes the query itself.
            query.subscribe().onlyChanges().weak().observer(this);
        }

        @Override
        public DataSource<Integer, Value> create() {
            latest = new ObjectBoxDataSource<>(query);
            return latest;
        }

        @Override
        public void onData(List<Value> data) {
            final DataSource<Integer, Value> source = latest;
            if (source != null) {
                source.invalidate();
            }
        }
    }
}
