/*
 * Ties the shared program-row DAO to the FAVORITE table. ProgramRowDao does all the reading and
 * writing. This class supplies only the table name, the column properties that query builders
 * filter on, and the factory that turns a row it has read into a Favorite.
 */
package com.calnolor.cnlive3.dao;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FAVORITE.
 */
public class FavoriteDao extends ProgramRowDao<Favorite> {

    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity Favorite.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property MediaId = new Property(1, String.class, "mediaId", false, "MEDIA_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Img = new Property(3, String.class, "img", false, "IMG");
        public final static Property Desc = new Property(4, String.class, "desc", false, "DESC");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
    }

    public FavoriteDao(DaoConfig config) {
        super(config);
    }

    /**
     * ProgramRowDao.readEntity calls this with the six column values in table order.
     */
    @Override
    protected Favorite newEntity(String id, String mediaId, String title, String img, String desc, String type) {
        return new Favorite(id, mediaId, title, img, desc, type);
    }
}
