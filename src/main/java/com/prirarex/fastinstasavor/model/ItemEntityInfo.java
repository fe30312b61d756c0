/*
 * Describes the Item entity to the database runtime: its name, entity id 2, the ordered property
 * descriptors, the id getter and the cursor factory. The static Property fields also serve as
 * query handles. postRelation ties each item's post link to postIdProperty, so the Post an Item
 * belongs to can be resolved. instance is initialized before the Property fields that take it, and
 * Java runs static initializers in text order, so moving it below them would hand them null.
 */
package com.prirarex.fastinstasavor.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "Item". Can be used for QueryBuilder and for referencing DB names.
 */
public final class ItemEntityInfo implements EntityInfo<Item> {
    public final static Class<Item> entityClass = Item.class;
    @Override
    public java.lang.String getDbName() {
        return "Item";
    }
    @Override
    public int getEntityId() {
        return 2;
    }
    @Override
    public java.lang.String getEntityName() {
        return "Item";
    }
    public final static io.objectbox.internal.CursorFactory<Item> cursorFactory = new ItemCursor.ItemCursorFactory();
    @Internal
    static final ItemIdGetter idGetter = new ItemIdGetter();
    public final static ItemEntityInfo instance = new ItemEntityInfo();

    /**
     * Each descriptor takes its ordinal position in allProperties first and its model property id
     * second. The two differ for localFilename (ordinal 6, id 8) and postId (ordinal 7, id 7), so
     * they must not be swapped. The true flag here marks the primary key.
     */
    public static final Property<Item> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");
    public static final Property<Item> isVideoProperty = new Property<>(instance, 1, 2, boolean.class, "isVideo");
    public static final Property<Item> videoUrlProperty = new Property<>(instance, 2, 3, java.lang.String.class, "videoUrl");
    public static final Property<Item> displayUrlProperty = new Property<>(instance, 3, 4, java.lang.String.class, "displayUrl");
    public static final Property<Item> widthProperty = new Property<>(instance, 4, 5, int.class, "width");
    public static final Property<Item> heightProperty = new Property<>(instance, 5, 6, int.class, "height");
    public static final Property<Item> localFilenameProperty = new Property<>(instance, 6, 8, java.lang.String.class, "localFilename");
    /**
     * The trailing true marks postId as virtual, matching the VIRTUAL flag it has in
     * BoxStoreFactory's model.
     */
    public static final Property<Item> postIdProperty = new Property<>(instance, 7, 7, long.class, "postId", true);

    /**
     * Array order must follow the ordinals given above, 0 through 7.
     */
    public static final Property<Item>[] allProperties = new Property[]{
        idProperty,
        isVideoProperty,
        videoUrlProperty,
        displayUrlProperty,
        widthProperty,
        heightProperty,
        localFilenameProperty,
        postIdProperty
    };
    public static final Property<Item> primaryKeyProperty = idProperty;

    /**
     * The link is resolved through the post field of each Item, and the target Post's id is kept
     * in postIdProperty.
     */
    public static final RelationInfo<Item, Post> postRelation = new RelationInfo<>(instance, PostEntityInfo.instance, postIdProperty, new ToOneGetter<Item, Post>() {
        @Override
        public ToOne<Post> getToOne(Item entity) {
            return entity.post;
        }
    });


    @Override
    public Class<Item> getEntityClass() {
        return entityClass;
    }

    @Override
    public Property<Item>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<Item> getIdProperty() {
        return primaryKeyProperty;
    }

    @Override
    public IdGetter<Item> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<Item> getCursorFactory() {
        return cursorFactory;
    }

    @Internal
    static final class ItemIdGetter implements IdGetter<Item> {
        @Override
        public long getId(Item object) {
            return object.id;
        }
    }

}
