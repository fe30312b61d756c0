/*
 * Supplies the UI with a live, paged list of posts, newest id first. The list is built on the
 * first call and reused on later calls, so the Box passed in later is ignored.
 */
package com.prirarex.fastinstasavor.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.paging.LivePagedListBuilder;
import android.arch.paging.PagedList;

import io.objectbox.Box;
import io.objectbox.android.ObjectBoxDataSource;
import io.objectbox.query.Query;

public class PostPagedViewModel extends ViewModel {
    private LiveData<PagedList<Post>> mPagedList;

    public LiveData<PagedList<Post>> getPagedPosts(Box<Post> postBox) {

        // Each page holds 10 posts. Eager loading fetches each post's items together with the
        // page.
        if (mPagedList == null) {
            Query<Post> query = postBox.query()
                    .orderDesc(PostEntityInfo.idProperty)
                    .eager(PostEntityInfo.itemsRelation)
                    .build();

            mPagedList = new LivePagedListBuilder<>(new ObjectBoxDataSource.Factory<Post>(query),
                    10).build();
        }
        return mPagedList;
    }
}
