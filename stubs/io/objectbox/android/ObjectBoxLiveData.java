package io.objectbox.android;

import android.arch.lifecycle.LiveData;

import java.util.List;

import io.objectbox.query.Query;
import io.objectbox.reactive.DataObserver;
import io.objectbox.reactive.DataSubscription;

/**
 * Stand-in for objectbox-android's ObjectBoxLiveData, which is served only for AndroidX: holds the
 * results of a query, found again after each change of its data while someone is observing.
 */
public class ObjectBoxLiveData<Value> extends LiveData<List<Value>>
        implements DataObserver<List<Value>> {
    private final Query<Value> query;
    private DataSubscription results;

    public ObjectBoxLiveData(Query<Value> query) {
        this.query = query;
    }

    @Override
    public void onData(List<Value> data) {
        postValue(data);
    }

    // LiveData calls these in pairs: the first when an observer becomes active, the second when
    // none is left.
    @Override
    protected void onActive() {
        results = query.subscribe().observer(this);
    }

    @Override
    protected void onInactive() {
        results.cancel();
    }
}
