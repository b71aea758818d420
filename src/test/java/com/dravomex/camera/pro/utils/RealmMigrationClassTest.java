/*
 * Writes a picture into a database at schema version 0, then opens it through RealmDB and checks
 * what the migration kept.
 */
package com.dravomex.camera.pro.utils;

import android.content.Context;

import com.dravomex.camera.pro.models.Picture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Apart from AppTest, whose set-up opens the database at the current version first. */
@RunWith(RobolectricTestRunner.class)
public class RealmMigrationClassTest {
    @Test
    public void openingAnOldDatabaseMigratesIt() {
        Context context = RuntimeEnvironment.getApplication();
        Realm.init(context);
        // Schema version 0 is opened directly with Realm, so the file holds an old database before
        // RealmDB sees it.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(0).build());
        old.beginTransaction();
        old.copyToRealm(new Picture(1L, 1L, "a.jpg", "b.jpg", "thumb.jpg", new Date(), new Date()));
        old.commitTransaction();
        old.close();

        RealmDB migrated = new RealmDB(context);
        Picture picture = migrated.getPicture(1L);
        assertEquals("a.jpg", picture.getUrl());
        // The thumbnail url and photo date were set at 414 but come back null after migration,
        // while the url is kept.
        assertNull(picture.getThumbnailUrl());
        assertNull(picture.getPhotoDate());
    }
}
