/*
 * Realm-stored record of one picture of a film: three file paths (filtered, unfiltered original,
 * thumbnail) and three dates, all read through getters, with only lastModifyDate writable after
 * construction.
 */
package com.dravomex.camera.pro.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * A picture of a film: url is the filtered file shown, urlNoFilter the unfiltered original.
 */
public class Picture extends RealmObject {
    /**
     * Primary key; the tests look pictures up by it and addPicture names each picture's files
     * after it.
     */
    @PrimaryKey
    private Long id;
    private Long filmId;
    private String url;
    private String urlNoFilter;
    private String thumbnailUrl;
    private Date creationDate;
    private Date photoDate;
    /**
     * The constructor leaves this null; the tests poll it by reflection and take a non-null value
     * as the sign that a redevelopment finished.
     */
    private Date lastModifyDate;

    public Picture() {
    }

    public Picture(Long id, Long filmId, String url, String urlNoFilter, String thumbnailUrl, Date creationDate, Date photoDate) {
        this.id = id;
        this.filmId = filmId;
        this.url = url;
        this.urlNoFilter = urlNoFilter;
        this.thumbnailUrl = thumbnailUrl;
        this.creationDate = creationDate;
        this.photoDate = photoDate;
    }

    public Long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlNoFilter() {
        return urlNoFilter;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getPhotoDate() {
        return photoDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }
}
