package com.calnolor.cnlive3.dao;

import java.util.Date;

/**
 * Entity mapped to table LIVE_ALERT: a reminder for one programme slot; date holds the slot's
 * guide time and alert_time the moment to remind.
 */
public class LiveAlert {
    private Long id;
    private String docId;
    private String mediaId;
    private String date;
    private String title;
    private String name;
    private Date alert_time;

    public LiveAlert() {
    }

    public LiveAlert(Long id, String docId, String mediaId, String date, String title, String name, Date alert_time) {
        this.id = id;
        this.docId = docId;
        this.mediaId = mediaId;
        this.date = date;
        this.title = title;
        this.name = name;
        this.alert_time = alert_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDocId() {
        return docId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public Date getAlert_time() {
        return alert_time;
    }
}
