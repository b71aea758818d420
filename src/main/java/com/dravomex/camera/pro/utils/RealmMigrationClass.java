/*
 * Realm migration that upgrades stored data one schema version at a time, up to version 8. Each
 * block checks oldVersion, applies its changes and increments it, so the blocks fall through in
 * order; a database at version 3 runs the blocks for versions 3 through 7 in turn. Fields are
 * added with boxed types such as Integer.class, which Realm makes nullable, so rows that already
 * existed get null.
 */
package com.dravomex.camera.pro.utils;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class RealmMigrationClass implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            RealmObjectSchema objectSchema = schema.get("Picture");

            // The transform visits each existing Picture and sets the new field to null.
            objectSchema.addField("thumbnailUrl", String.class).transform(new RealmObjectSchema.Function(){
                @Override
                public void apply(DynamicRealmObject obj) {
                    obj.set("thumbnailUrl", null);
                }
            });
            oldVersion++;
        }

        if (oldVersion == 1) {
            // PictureSettings starts with an Integer primary key named id, and later blocks add
            // fields to it.
            schema.create("PictureSettings")
                    .addField("id", Integer.class, FieldAttribute.PRIMARY_KEY)
                    .addField("cropTop", Integer.class)
                    .addField("cropBottom", Integer.class)
                    .addField("cropRight", Integer.class)
                    .addField("cropLeft", Integer.class)
                    .addField("filterIndex", Integer.class)
                    .addField("filterAlpha", Integer.class)
                    .addField("grainIndex", Integer.class)
                    .addField("grainAlpha", Integer.class)
                    .addField("colorFilterIndex", Integer.class)
                    .addField("colorFilterAlpha", Integer.class)
                    .addField("dateStampIndex", Integer.class)
                    .addField("dateStampAtBottom", Boolean.class);

                    oldVersion++;
        }

        if (oldVersion == 2) {
            RealmObjectSchema objectSchema = schema.get("PictureSettings");
            objectSchema
                    .addField("brightnessValue", Integer.class)
                    .addField("contrastValue", Integer.class)
                    .addField("saturationValue", Integer.class)
                    .addField("shadowsValue", Integer.class)
                    .addField("highlightsValues", Integer.class)
                    .addField("noiseValues", Integer.class)
                    .addField("vignetteValues", Integer.class)
                    .addField("effect3d", Integer.class);

                    oldVersion++;
        }

        if (oldVersion == 3) {
            RealmObjectSchema objectSchema = schema.get("PictureSettings");
            objectSchema
                    .addField("dateStampRotation", Integer.class)
                    .addField("dateStampScale", Float.class);
            oldVersion++;
        }

        if (oldVersion == 4) {
            RealmObjectSchema objectSchema = schema.get("PictureSettings");
            objectSchema
                    .addField("filterId", String.class)
                    .addField("grainId", String.class);
            oldVersion++;
        }


        if (oldVersion == 5) {
            RealmObjectSchema objectSchema = schema.get("Picture");
            // At this step Picture gains photoDate; PictureSettings is unchanged.
            objectSchema
                    .addField("photoDate", Date.class);
            oldVersion++;
        }


        if (oldVersion == 6) {
            RealmObjectSchema objectSchema = schema.get("PictureSettings");
            objectSchema
                    .addField("customDateStamp", Long.class);
            oldVersion++;
        }

        // This last step brings the schema to version 8, the version RealmDB configures. Adding a
        // new field needs a new block here and a higher schemaVersion there.
        if (oldVersion == 7) {
            RealmObjectSchema objectSchema = schema.get("PictureSettings");
            objectSchema
                    .addField("actualCropX", Integer.class)
                    .addField("actualCropY", Integer.class)
                    .addField("actualCropHeight", Integer.class)
                    .addField("actualCropWidth", Integer.class);

            oldVersion++;
        }
    }

    /**
     * Every instance is equal and all share one hash. Configurations built by separate RealmDB
     * objects, each holding its own migration object, therefore compare equal when Realm opens a
     * file that is already open under another configuration.
     */
    @Override
    public int hashCode() {
        return 37;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmMigrationClass;
    }
}
