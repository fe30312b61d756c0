/*
 * Describes the database schema for the Post and Item entities and returns a store builder bound
 * to it. buildModel encodes each entity, each property, both indexes and the Item-to-Post link
 * into bytes, giving each a local id and a long uid. createStoreBuilder passes those bytes to
 * BoxStoreBuilder and registers each entity's info singleton. These ids must agree with the ones
 * in PostEntityInfo and ItemEntityInfo, because the cursors write fields by property id.
 */
package com.prirarex.fastinstasavor.model;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.EntityFlags;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

public class BoxStoreFactory {

    public static BoxStoreBuilder createStoreBuilder() {
        BoxStoreBuilder storeBuilder = new BoxStoreBuilder(buildModel());

        storeBuilder.entity(PostEntityInfo.instance);
        storeBuilder.entity(ItemEntityInfo.instance);

        return storeBuilder;
    }

    private static byte[] buildModel() {
        ModelBuilder mb = new ModelBuilder();

        // The last-id markers name the highest entity id and index id in use, 2 each, so any new
        // entity or index must take a higher id. There are no standalone relations, so that marker
        // is 0.
        mb.lastEntityId(2, 211205205220569619L);
        mb.lastIndexId(2, 168494894845823123L);
        mb.lastRelationId(0, 0L);

        // Post
        ModelBuilder.EntityBuilder eb = mb.entity("Post");
        // lastPropertyId is 9 because timestamp holds id 9. Description is declared last but has
        // id 7, so property ids need not follow declaration order.
        eb.id(1, 7021513058289239151L).lastPropertyId(9, 4379977655315301336L);
        eb.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        eb.property("id", PropertyType.Long)
            .id(1, 5707647694317581164L)
            .flags(PropertyFlags.ID);
        eb.property("type", PropertyType.String)
            .id(2, 1067610441748315344L);
        eb.property("url", PropertyType.String)
            .id(3, 4973063686400661844L)
            .flags(PropertyFlags.INDEX_HASH)
            .indexId(1, 9111122563293706782L);
        eb.property("ownerId", PropertyType.String)
            .id(4, 8637650739398605072L);
        eb.property("ownerUsername", PropertyType.String)
            .id(5, 6422550090146971456L);
        eb.property("ownerAvatarUrl", PropertyType.String)
            .id(6, 8741175576400463874L);
        // likes and timestamp map to primitive int and long fields, so they are flagged NOT_NULL
        // and always hold a value.
        eb.property("likes", PropertyType.Int)
            .id(8, 4562184299914424438L)
            .flags(PropertyFlags.NOT_NULL);
        eb.property("timestamp", PropertyType.Long)
            .id(9, 4379977655315301336L)
            .flags(PropertyFlags.NOT_NULL);
        eb.property("description", PropertyType.String)
            .id(7, 3245386432791414568L);
        eb.entityDone();

        // Item
        eb = mb.entity("Item");
        eb.id(2, 211205205220569619L).lastPropertyId(8, 6364060755215980258L);
        eb.flags(EntityFlags.USE_NO_ARG_CONSTRUCTOR);
        eb.property("id", PropertyType.Long)
            .id(1, 4988102246348740124L)
            .flags(PropertyFlags.ID);
        eb.property("isVideo", PropertyType.Bool)
            .id(2, 3731608814368333032L)
            .flags(PropertyFlags.NOT_NULL);
        eb.property("videoUrl", PropertyType.String)
            .id(3, 7478522884338774713L);
        eb.property("displayUrl", PropertyType.String)
            .id(4, 9110961444235073269L);
        eb.property("width", PropertyType.Int)
            .id(5, 7877625152735568859L)
            .flags(PropertyFlags.NOT_NULL);
        eb.property("height", PropertyType.Int)
            .id(6, 4983796530445425119L)
            .flags(PropertyFlags.NOT_NULL);
        eb.property("localFilename", PropertyType.String)
            .id(8, 6364060755215980258L);
        // The link to Post is kept as the virtual property postId on Item. It is indexed under
        // index id 2, and zero values are left out of that index.
        eb.property("postId", "Post", "post", PropertyType.Relation)
            .id(7, 6318395150103156045L)
            .flags(PropertyFlags.NOT_NULL | PropertyFlags.INDEXED | PropertyFlags.INDEX_PARTIAL_SKIP_ZERO
                    | PropertyFlags.VIRTUAL)
            .indexId(2, 168494894845823123L);
        eb.entityDone();

        return mb.build();
    }
}
