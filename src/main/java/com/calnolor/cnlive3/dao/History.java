/*
 * Row type for the HISTORY table; its six fields and getters all come from ProgramRow.
 */
package com.calnolor.cnlive3.dao;

/**
 * Entity mapped to table HISTORY.
 */
public class History extends ProgramRow {
    public History() {
    }

    public History(String id, String mediaId, String title, String img, String desc, String type) {
        super(id, mediaId, title, img, desc, type);
    }
}
