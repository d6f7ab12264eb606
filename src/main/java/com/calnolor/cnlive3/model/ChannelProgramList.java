package com.calnolor.cnlive3.model;

import java.util.List;

/**
 * One page of a channel's programmes; next_cursor is the next page, 0 when there is none.
 */
public class ChannelProgramList extends ErrorMessage {
    private List<Program> programs;
    private int next_cursor;

    public List<Program> getPrograms() {
        return programs;
    }

    public int getNext_cursor() {
        return next_cursor;
    }
}
