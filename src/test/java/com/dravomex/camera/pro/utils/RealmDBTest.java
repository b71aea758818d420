/*
 * Tests the RealmDB wrapper's queries, picture numbering, cover selection, removal of pictures
 * with their files, and use from another thread.
 */
package com.dravomex.camera.pro.utils;

import com.dravomex.camera.pro.AppTest;
import com.dravomex.camera.pro.models.Film;
import com.dravomex.camera.pro.models.Picture;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RealmDBTest extends AppTest {

    /**
     * The ids are gathered into a set, so the checks ignore the order in which queries return
     * films.
     */
    private static HashSet<Long> ids(List<Film> films) {
        HashSet<Long> ids = new HashSet<>();
        for (Film film : films) ids.add(film.getId());
        return ids;
    }

    @Test
    public void filmQueriesTellFilmsApart() {
        // Four films in different states: 1 is only finished; 2 is finished and awaiting
        // redevelopment; 3 is untouched; 4 is finished, developed, redeveloped and has a cover.
        final Film developing = addFilm(1), redeveloping = addFilm(2), open = addFilm(3), done = addFilm(4);
        realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                developing.finish();
                redeveloping.finish();
                redeveloping.setRedeveloped(false);
                done.finish();
                done.develop();
                done.setRedeveloped(true);
                done.setFirstPictureUrl("cover.jpg");
            }
        });
        assertEquals(new HashSet<>(Arrays.asList(1L)), ids(realm.getFilmListUnderDevelopment()));
        // "Any development" covers both a first development (1) and a redevelopment (2).
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), ids(realm.getFilmListUnderAnyDevelopment()));
        assertEquals(new HashSet<>(Arrays.asList(2L)), ids(realm.getFilmsInRedevelopment()));
        assertEquals(new HashSet<>(Arrays.asList(3L)), ids(realm.getNotFinishedFilms()));
        // Only film 4 has a cover url set, and it is the only one returned here.
        assertEquals(new HashSet<>(Arrays.asList(4L)), ids(realm.getAllFilmsWithPictures()));
        assertEquals(new HashSet<>(Arrays.asList(4L)), ids(realm.getDevelopedFilms()));
    }

    @Test
    public void picturesAreNumberedListedNewestFirstAndRemoved() {
        // An empty database gives 1234567890; once ids 7 and 5 exist the next id is 8, one more
        // than the highest.
        assertEquals(Long.valueOf(1234567890L), realm.getNextPictureId());
        addPicture(7, 1, 100);
        addPicture(5, 1, 200);
        assertEquals(Long.valueOf(8), realm.getNextPictureId());
        // Picture 5 was added with 200 against 100 for picture 7 and is listed first, so the order
        // follows that value rather than the id.
        assertEquals(Long.valueOf(5), realm.getPictureList().get(0).getId());
        assertEquals(Long.valueOf(2), realm.getPictureCountByFilm(1L));

        // Removing an id that does not exist changes nothing.
        realm.removePicture(99L);
        assertEquals(2, realm.getPictureList().size());
        realm.removePicture(7L);
        assertNull(realm.getPicture(7L));
    }

    @Test
    public void changeFilmCoverTakesTheNewestPictureOrNone() {
        addFilm(1);
        addFilm(2);
        addPicture(10, 1, 100);
        final Picture newest = addPicture(11, 1, 200);
        final List<String> covers = new ArrayList<>();
        realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                // For film 1 the newest picture's url is returned, and for film 2, which has no
                // pictures, an empty string.
                covers.add(realm.changeFilmCover(1L));
                covers.add(realm.changeFilmCover(2L));
            }
        });
        assertEquals(Arrays.asList(newest.getUrl(), ""), covers);
    }

    @Test
    public void removeFilmPicturesRemovesRecordsAndFiles() {
        final Picture gone = addPicture(10, 1, 100);
        Picture kept = addPicture(11, 2, 100);
        realm.update(new OnBaseAction() {
            @Override
            public void onAction() {
                // The method's name shows it expects an open transaction, so it is called inside
                // update.
                realm.removeFilmPicturesInTransaction(1L);
            }
        });
        assertNull(realm.getPicture(10L));
        assertFalse(new File(gone.getUrl()).exists());
        assertNotNull(realm.getPicture(11L));
        assertTrue(new File(kept.getUrl()).exists());
    }

    @Test
    public void copyOnAnotherThreadSharesTheData() throws Exception {
        addPicture(10, 1, 100);
        // The array carries the result out of the worker thread; join makes that result visible
        // before the assertions.
        final Object[] seen = new Object[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                RealmDB copy = realm.copyInstance();
                seen[0] = copy.getPicture(10L);
                copy.createPicture(new Picture(20L, 1L, "a.jpg", "b.jpg", null, new Date(), null));
                copy.close();
            }
        });
        thread.start();
        thread.join();
        assertNotNull(seen[0]);
        assertNotNull(realm.getPicture(20L));
        // Closing the copy leaves the test's own instance usable.
        assertTrue(realm.isValid());
    }
}
