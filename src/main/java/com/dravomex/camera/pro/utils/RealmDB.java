/*
 * Data access over Realm for films, pictures and picture settings. The Context constructor
 * initializes Realm with a lazily built configuration at schema version 8 using
 * RealmMigrationClass, then opens the default instance. Queries return live results and managed
 * objects tied to that instance. Writing methods open and commit their own transaction, except
 * removeFilmPicturesInTransaction, changeFilmCover and removeFilm, which change managed objects
 * directly and so must run inside update. close releases the instance, and isValid and reInit let
 * a caller detect a closed instance and reopen it.
 */
package com.dravomex.camera.pro.utils;

import android.content.Context;

import com.dravomex.camera.pro.main.fragments.PictureDetailsFragment;
import com.dravomex.camera.pro.models.Film;
import com.dravomex.camera.pro.models.Picture;
import com.dravomex.camera.pro.models.manual.PictureSettings;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Wraps one Realm instance. Realm instances are confined to the thread that opened them, so
 * another thread needs copyInstance.
 */
public class RealmDB {

    private Realm realm;
    private RealmConfiguration realmConfiguration;


    public RealmDB copyInstance() {
        return new RealmDB(Realm.getInstance(getConfiguration()));
    }


    /**
     * The configuration is built once per RealmDB and cached, so copyInstance opens its Realm with
     * the same settings as this one.
     */
    private RealmConfiguration getConfiguration() {
        if (realmConfiguration == null) {
            realmConfiguration = new RealmConfiguration.Builder()
                    .schemaVersion(8)
                    .migration(new RealmMigrationClass())
                    .build();
        }
        return realmConfiguration;
    }

    public RealmDB(Context context) {
        Realm.init(context);
        // Setting the default configuration before getDefaultInstance makes the first open run the
        // migration when the stored schema is older than version 8.
        Realm.setDefaultConfiguration(getConfiguration());

        realm  = Realm.getDefaultInstance();


    }

    public RealmDB(Realm realm) {
        this.realm = realm;
    }

    public Collection<? extends Film> getFilmList(int page) {
        return realm.where(Film.class).findAll();
    }


    public RealmResults<Picture> getPictureList() {
        return realm.where(Picture.class).findAllSorted("creationDate", Sort.DESCENDING);
    }

    public void close() {
        realm.close();
    }

    public void createPicture(Picture picture) {
        realm.beginTransaction();
        // Inserts the picture, or replaces the stored row that has the same primary key.
        realm.copyToRealmOrUpdate(picture);
        realm.commitTransaction();
    }

    public void createPictureSettings(PictureSettings pictureSettings) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(pictureSettings);
        realm.commitTransaction();
    }
    public Film getFilm(Long id) {
        return realm.where(Film.class).equalTo("id", id).findFirst();
    }

    public Film createFilm() {
        realm.beginTransaction();
        Film newFilm = new Film(new Date());
        // copyToRealm returns the managed copy, so callers must use result rather than newFilm to
        // see later changes.
        Film result = realm.copyToRealm(newFilm);
        realm.commitTransaction();
        return result;
    }


    // Runs the action inside a write transaction
    public void update(OnBaseAction action) {
        realm.beginTransaction();
        action.onAction();
        realm.commitTransaction();
    }

    public RealmResults<Film> getDevelopedFilms() {
        return realm.where(Film.class).equalTo("developed", true).findAllSorted("creationDate", Sort.DESCENDING);
    }

    public List<Film> getAllFilmsWithPictures() {
        return realm.where(Film.class).isNotNull("firstPictureUrl").findAllSorted("creationDate", Sort.DESCENDING);
    }

    public List<Film> getFilmListUnderAnyDevelopment() {
        List<Film> result = new ArrayList<Film>();
        try {
            // Matches finished films that are not yet developed and whose redeveloped flag is
            // false or unset. A query error is logged and the empty list is returned.
            result = realm.where(Film.class).equalTo("developed", false)
                    .equalTo("finished", true)
                    .beginGroup()
                        .equalTo("redeveloped", false)
                        .or()
                        .isNull("redeveloped")
                    .endGroup()
                    .findAll();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    // Gets film which is under develop
    public List<Film> getFilmListUnderDevelopment() {
        List<Film> result = new ArrayList<Film>();
        try {
            // Narrower than the method above: redeveloped must be unset, so films whose flag is
            // false are excluded.
            result = realm.where(Film.class).equalTo("developed", false)
                    .equalTo("finished", true)
                    .isNull("redeveloped")
                    .findAll();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;

    }

    public void removePicture(Long pictureId) {
        Picture pictureObject = realm.where(Picture.class).equalTo("id", pictureId).findFirst();
        if (pictureObject != null) {
            realm.beginTransaction();
            pictureObject.deleteFromRealm();
            realm.commitTransaction();
        }
    }

    /**
     * Deletes each picture's file and then its row; deleteFromRealm needs an open write
     * transaction, such as the one update provides.
     */
    public void removeFilmPicturesInTransaction(Long id) {
       List<Picture> items = realm.where(Picture.class).equalTo("filmId", id).findAll();

        for (Picture item: items) {

           PictureDetailsFragment.removeFileFromOS(item.getUrl());
           item.deleteFromRealm();
        }

    }

    public String changeFilmCover(Long filmId) {
        Film film = getFilm(filmId);
        // The newest picture by creationDate becomes the cover, and with no pictures the cover
        // becomes the empty string. The film must exist, and the setter needs an open transaction.
        List<Picture> pictures = realm.where(Picture.class).equalTo("filmId", filmId).findAllSorted("creationDate", Sort.DESCENDING);
        String newCover = "";
        if (pictures.size() > 0) {
            newCover = pictures.get(0).getUrl();
        }

        film.setFirstPictureUrl(newCover);
        return newCover;
    }

    public void removeFilm(Long filmId) {
        Film film = getFilm(filmId);
       if (film != null) film.deleteFromRealm();
    }



    // Gets the next available primary id for inserting new picture
    public synchronized Long getNextPictureId() {
        // Example: if the largest stored id is 1234567895, the next id is 1234567896; with no
        // pictures the fixed start 1234567890 is returned.
        Number pictureNumber = realm.where(Picture.class).max("id");
        return (pictureNumber == null) ? 1234567890:  pictureNumber.longValue() + 1;
    }

    // Indicates whether the current db context is valid
    public boolean isValid() {
        return !realm.isClosed();
    }

    // Reinitialize the Realm object with new instance
    public void reInit() {
        // Reads the field directly, so the configuration must already have been built, as the
        // Context constructor does.
        realm = Realm.getInstance(realmConfiguration);
    }

    // Returns the current context
    public Realm getRealm() {
        return this.realm;
    }

    public List<Film> getNotFinishedFilms() {
        return realm.where(Film.class).equalTo("finished", false).findAll();
    }

    public List<Film> getFilmsInRedevelopment() {
        // Matches only films whose redeveloped flag equals false; unset values do not match.
        return realm.where(Film.class).equalTo("redeveloped", false).findAll();
    }

    public Long getPictureCountByFilm(Long filmId) {
        return realm.where(Picture.class).equalTo("filmId", filmId).count();
    }

    public Picture getPicture(Long pictureId) {
        return realm.where(Picture.class).equalTo("id", pictureId).findFirst();
    }

    public PictureSettings getPictureSettings(Long pictureId) {
        return realm.where(PictureSettings.class).equalTo("id", pictureId).findFirst();
    }
}
