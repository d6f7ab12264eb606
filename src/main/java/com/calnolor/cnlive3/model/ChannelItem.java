package com.calnolor.cnlive3.model;

import java.util.List;

/**
 * One channel of a channel page: its id, title and programs.
 */
public class ChannelItem {
    private String cid;
    private String title;
    private List<Program> programs;

    public String getCid() {
        return cid;
    }

    public String getTitle() {
        return title;
    }

    public List<Program> getPrograms() {
        return programs;
    }
}
