/*
 * Holds the six text columns that the favourites and history tables both store for a program, and
 * exposes them read-only. The fields are set only through the full constructor, which the DAO
 * reaches through newEntity when it reads a row.
 */
package com.calnolor.cnlive3.dao;

/**
 * Fields a stored program row keeps (favourites and history alike); the key is the docId.
 */
public abstract class ProgramRow {
    /**
     * Goes to the ID column, the NOT NULL primary key, so it must be set before an insert.
     */
    private String id;
    private String mediaId;
    private String title;
    private String img;
    private String desc;
    private String type;

    public ProgramRow() {
    }

    public ProgramRow(String id, String mediaId, String title, String img, String desc, String type) {
        this.id = id;
        this.mediaId = mediaId;
        this.title = title;
        this.img = img;
        this.desc = desc;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }
}
