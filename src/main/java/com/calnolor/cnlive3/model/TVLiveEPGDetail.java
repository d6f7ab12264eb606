/*
 * Guide answer from the content API: the error status plus the list of programme entries.
 */
package com.calnolor.cnlive3.model;

import java.util.List;

/**
 * A channel's programme guide.
 */
public class TVLiveEPGDetail extends ErrorMessage {
    private List<TVLiveEPGItem> programDetails;

    public List<TVLiveEPGItem> getProgramDetails() {
        return programDetails;
    }
}
