/*
 * Writes Post objects into the store through a native cursor, one of which PostEntityInfo's
 * factory creates for each transaction and cursor handle. put hands the entity to writePost, which
 * sends its fields in two native collect calls keyed by property ids cached at class load.
 * writePost then copies the returned id back onto the entity, attaches the store and applies the
 * items list.
 */
package com.prirarex.fastinstasavor.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for "Post".
 */
public final class PostCursor extends Cursor<Post> {
    /**
     * Shared with PostEntityInfo, so id lookups through the cursor and through the entity info
     * read the same field.
     */
    private final static PostEntityInfo.PostIdGetter idGetter = PostEntityInfo.idGetter;

    // Property IDs used when writing a Post
    private final static int typeId = PostEntityInfo.typeProperty.id;
    private final static int urlId = PostEntityInfo.urlProperty.id;
    private final static int ownerIdId = PostEntityInfo.ownerIdProperty.id;
    private final static int ownerUsernameId = PostEntityInfo.ownerUsernameProperty.id;
    private final static int ownerAvatarUrlId = PostEntityInfo.ownerAvatarUrlProperty.id;
    private final static int likesId = PostEntityInfo.likesProperty.id;
    private final static int timestampId = PostEntityInfo.timestampProperty.id;
    private final static int descriptionId = PostEntityInfo.descriptionProperty.id;

    public PostCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, PostEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(Post entity) {
        return getPostId(entity);
    }

    @Override
    public long put(Post entity) {
        return writePost(entity);
    }

    @Internal
    static final class PostCursorFactory implements CursorFactory<Post> {
        @Override
        public Cursor<Post> createCursor(Transaction tx, long cursorHandle,
                BoxStore boxStoreForEntities) {
            return new PostCursor(tx, cursorHandle, boxStoreForEntities);
        }
    }

    /**
     * Goes through the shared getter, the same path getId takes.
     */
    public final long getPostId(Post entity) {
        return idGetter.getId(entity);
    }

    /**
     * Writes the post in two calls. The first (id 0, PUT_FLAG_FIRST) opens the record with four
     * strings, and the second (PUT_FLAG_COMPLETE) adds the rest and returns the id. A null string
     * gets property id 0, so it is left out rather than written as a value.
     */
    public final long writePost(Post entity) {
        String type = entity.type;
        int __id2 = type != null ? typeId : 0;
        String url = entity.url;
        int __id3 = url != null ? urlId : 0;
        String ownerId = entity.ownerId;
        int __id4 = ownerId != null ? ownerIdId : 0;
        String ownerUsername = entity.ownerUsername;
        int __id5 = ownerUsername != null ? ownerUsernameId : 0;
        // These four strings fill the first call's four string slots; the remaining fields wait
        // for the second call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, type, __id3, url, __id4, ownerId, __id5,
                ownerUsername);
        String ownerAvatarUrl = entity.ownerAvatarUrl;
        int __id6 = ownerAvatarUrl != null ? ownerAvatarUrlId : 0;
        String description = entity.description;
        int __id7 = description != null ? descriptionId : 0;
        // Unused slots are passed as property id 0 with null or zero values. timestamp and likes
        // are always written with their ids because their primitive fields cannot be null.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, __id6, ownerAvatarUrl, __id7,
                description, 0, null, 0, null, timestampId, entity.timestamp, likesId, entity.likes,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0f, 0, 0);
        entity.id = __assignedId;
        attachStore(entity);

        // This runs only after the id is assigned, since pending changes to the items list need
        // this post's id to link items to it.
        checkApplyToManyToDb(entity.items, Item.class);
        return __assignedId;
    }

    /**
     * Stores this cursor's boxStoreForEntities on the entity, so the entity carries a reference to
     * the store it was written to.
     */
    private void attachStore(Post entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
