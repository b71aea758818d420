package com.dravomex.camera.pro.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * A film: finished when its last picture is taken, developed DEVELOPMENT_TIME after its end date.
 * redeveloped is unset for a film never redeveloped, false while a redevelopment runs and true
 * after it.
 */
public class Film extends RealmObject {
    public static final long DEVELOPMENT_TIME = TimeUnit.DAYS.toMillis(1);

    @PrimaryKey
    private Long id;
    private Date creationDate;
    private Date endDate;
    private String firstPictureUrl;
    private boolean finished;
    private boolean developed;
    private Boolean redeveloped;
    private Date redevelopmentInitDate;
    private Date redevelopmentDate;

    public Film() {
    }

    /** The creation time in milliseconds is the film's id. */
    public Film(Date creationDate) {
        this.id = creationDate.getTime();
        this.creationDate = creationDate;
    }

    public Long getId() {
        return id;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setFirstPictureUrl(String firstPictureUrl) {
        this.firstPictureUrl = firstPictureUrl;
    }

    public void finish() {
        finished = true;
    }

    public void develop() {
        developed = true;
    }

    public boolean isDeveloped() {
        return developed;
    }

    public void setDeveloped(boolean developed) {
        this.developed = developed;
    }

    public Date getDevelopmentDate() {
        return new Date(endDate.getTime() + DEVELOPMENT_TIME);
    }

    /** True once the development date has come. */
    public boolean isValidDevelopmentTime() {
        return !getDevelopmentDate().after(new Date());
    }

    public void setRedeveloped(Boolean redeveloped) {
        this.redeveloped = redeveloped;
    }

    public Date getRedevelopmentInitDate() {
        return redevelopmentInitDate;
    }

    public void setRedevelopmentDate(Date redevelopmentDate) {
        this.redevelopmentDate = redevelopmentDate;
    }
}
