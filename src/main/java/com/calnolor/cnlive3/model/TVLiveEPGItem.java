package com.calnolor.cnlive3.model;

/**
 * One programme of a guide: its name, its start as "HH:mm:ss", and current: 0 past, 1 on now,
 * 2 upcoming.
 */
public class TVLiveEPGItem {
    private String name;
    private String time;
    private int current;

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
}
