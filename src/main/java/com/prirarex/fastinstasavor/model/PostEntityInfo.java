/*
 * Describes the Post entity to the runtime: its name, entity id 1, nine property descriptors, the
 * id getter and a cursor factory that builds a PostCursor. itemsRelation is the reverse of Item's
 * post link. It finds a post's items through ItemEntityInfo.postIdProperty and supplies getters
 * for both the items list on Post and the post link on Item. PostPagedViewModel uses idProperty
 * for ordering and itemsRelation for eager loading.
 */
package com.prirarex.fastinstasavor.model;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToManyGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

import java.util.List;

/**
 * Properties for entity "Post". Can be used for QueryBuilder and for referencing DB names.
 */
public final class PostEntityInfo implements EntityInfo<Post> {
    public final static Class<Post> entityClass = Post.class;
    @Override
    public java.lang.String getDbName() {
        return "Post";
    }
    @Override
    public int getEntityId() {
        return 1;
    }
    @Override
    public java.lang.String getEntityName() {
        return "Post";
    }
    public final static io.objectbox.internal.CursorFactory<Post> cursorFactory = new PostCursor.PostCursorFactory();
    @Internal
    static final PostIdGetter idGetter = new PostIdGetter();
    /**
     * Declared before the Property fields so each of their constructors receives a non-null
     * instance, since Java runs static initializers in text order.
     */
    public final static PostEntityInfo instance = new PostEntityInfo();

    public static final Property<Post> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");
    public static final Property<Post> typeProperty = new Property<>(instance, 1, 2, java.lang.String.class, "type");
    public static final Property<Post> urlProperty = new Property<>(instance, 2, 3, java.lang.String.class, "url");
    public static final Property<Post> ownerIdProperty = new Property<>(instance, 3, 4, java.lang.String.class, "ownerId");
    public static final Property<Post> ownerUsernameProperty = new Property<>(instance, 4, 5, java.lang.String.class, "ownerUsername");
    public static final Property<Post> ownerAvatarUrlProperty = new Property<>(instance, 5, 6, java.lang.String.class, "ownerAvatarUrl");
    /**
     * Ordinals run 0 to 8 in array order, but model ids do not: likes is ordinal 6 with id 8,
     * timestamp is ordinal 7 with id 9, and description is ordinal 8 with id 7, matching
     * BoxStoreFactory. PostCursor writes by these ids, not by ordinals.
     */
    public static final Property<Post> likesProperty = new Property<>(instance, 6, 8, int.class, "likes");
    public static final Property<Post> timestampProperty = new Property<>(instance, 7, 9, long.class, "timestamp");
    public static final Property<Post> descriptionProperty = new Property<>(instance, 8, 7, java.lang.String.class, "description");

    /**
     * Array order must follow the ordinals, 0 through 8.
     */
    public static final Property<Post>[] allProperties = new Property[]{
        idProperty,
        typeProperty,
        urlProperty,
        ownerIdProperty,
        ownerUsernameProperty,
        ownerAvatarUrlProperty,
        likesProperty,
        timestampProperty,
        descriptionProperty
    };
    public static final Property<Post> primaryKeyProperty = idProperty;

    /**
     * The relation is defined from the Item side: a post's items are the Item rows whose postId
     * equals that post's id. The Post model stores no property for this list.
     */
    public static final RelationInfo<Post, Item> itemsRelation = new RelationInfo<Post, Item>(instance, ItemEntityInfo.instance, new ToManyGetter<Post, Item>() {
        @Override
        public List<Item> getToMany(Post entity) {
            return entity.items;
        }
    }, ItemEntityInfo.postIdProperty,
            new ToOneGetter<Item, Post>() {
        @Override
        public ToOne<Post> getToOne(Item entity) {
            return entity.post;
        }
    });


    @Override
    public Class<Post> getEntityClass() {
        return entityClass;
    }

    @Override
    public Property<Post>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public Property<Post> getIdProperty() {
        return primaryKeyProperty;
    }

    @Override
    public IdGetter<Post> getIdGetter() {
        return idGetter;
    }

    @Override
    public CursorFactory<Post> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Returns the raw field, which PostCursor passes as the id in its second write call.
     */
    @Internal
    static final class PostIdGetter implements IdGetter<Post> {
        @Override
        public long getId(Post object) {
            return object.id;
        }
    }

}
