/*
 * Writes Item entities into ObjectBox storage through a native cursor, mapping each field to its
 * property id. put first stores the related Post when the relation needs it, so that a post id
 * exists to record. It then sends all item properties in one native collect call, writes the
 * assigned id back into the item and attaches the store to it. The factory lets the store create
 * these cursors inside transactions.
 */
package com.prirarex.fastinstasavor.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class ItemCursor extends Cursor<Item> {
    /**
     * Property ids are read from ItemEntityInfo once, so each put avoids looking them up.
     */
    private static final ItemEntityInfo.ItemIdGetter idGetter = ItemEntityInfo.idGetter;
    private static final int isVideoPropertyId = ItemEntityInfo.isVideoProperty.id;
    private static final int videoUrlPropertyId = ItemEntityInfo.videoUrlProperty.id;
    private static final int displayUrlPropertyId = ItemEntityInfo.displayUrlProperty.id;
    private static final int widthPropertyId = ItemEntityInfo.widthProperty.id;
    private static final int heightPropertyId = ItemEntityInfo.heightProperty.id;
    private static final int localFilenamePropertyId = ItemEntityInfo.localFilenameProperty.id;
    private static final int postIdPropertyId = ItemEntityInfo.postIdProperty.id;

    public ItemCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
        super(tx, cursor, ItemEntityInfo.instance, boxStoreForEntities);
    }

    @Override
    public final long getId(Item entity) {
        return idGetter.getId(entity);
    }

    @Override
    public final long put(Item entity) {
        // store the related post first if it has not been put yet
        ToOne<Post> postRelation = entity.post;
        // internalRequiresPutTarget is true when the linked Post has not been stored, e.g. one
        // freshly parsed by Post's constructor; putting it here gives getTargetId below a real id.
        if (postRelation != null && postRelation.internalRequiresPutTarget()) {
            Cursor<Post> targetCursor = getRelationTargetCursor(Post.class);
            try {
                postRelation.internalPutTarget(targetCursor);
            } finally {
                // The relation cursor is closed even when putting the post throws.
                targetCursor.close();
            }
        }

        String videoUrl = entity.videoUrl;
        // A property id of 0 marks a null string, so that slot is skipped and nothing is written
        // for the property.
        int __id1 = videoUrl != null ? videoUrlPropertyId : 0;
        String displayUrl = entity.displayUrl;
        int __id2 = displayUrl != null ? displayUrlPropertyId : 0;
        String localFilename = entity.localFilename;
        int __id3 = localFilename != null ? localFilenamePropertyId : 0;

        // FIRST together with COMPLETE means this single call carries the whole object; unused
        // slots are zeros or null. The returned id is also written to entity.id, so a new item
        // with id 0 receives its assigned id.
        long __assignedId = entity.id = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id1, videoUrl, __id2, displayUrl, __id3, localFilename, 0, null,
                postIdPropertyId, entity.post.getTargetId(), widthPropertyId, entity.width, heightPropertyId, entity.height,
                isVideoPropertyId, entity.isVideo ? 1 : 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);

        attachBoxStore(entity);
        return __assignedId;
    }

    private void attachBoxStore(Item entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Internal
    static final class ItemCursorFactory implements CursorFactory<Item> {
        @Override
        public Cursor<Item> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new ItemCursor(tx, cursor, boxStoreForEntities);
        }
    }
}
