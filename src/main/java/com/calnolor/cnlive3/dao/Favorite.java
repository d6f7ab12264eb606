/*
 * Row type for the FAVORITE table; its six fields and getters all come from ProgramRow.
 */
package com.calnolor.cnlive3.dao;

/**
 * Entity mapped to table FAVORITE.
 */
public class Favorite extends ProgramRow {
    public Favorite() {
    }

    public Favorite(String id, String mediaId, String title, String img, String desc, String type) {
        super(id, mediaId, title, img, desc, type);
    }
}
