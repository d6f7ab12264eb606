/*
 * Holds the three lists of a channel page (banner programs, channel entries and live programs) as
 * a bean that setters fill and getters read back.
 */
package com.calnolor.cnlive3.model;

import java.util.List;

/**
 * 频道页面源数据
 */
public class ChannelPage extends ErrorMessage {
    private List<Program> banner;
    private List<ChannelItem> channels;
    private List<Program> live;

    public List<Program> getBanner() {
        return banner;
    }

    public void setBanner(List<Program> banner) {
        this.banner = banner;
    }

    public List<ChannelItem> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelItem> channels) {
        this.channels = channels;
    }

    public List<Program> getLive() {
        return live;
    }

    public void setLive(List<Program> live) {
        this.live = live;
    }

    @Override
    public String toString() {
        // A list that was never set prints as "null" here, because string concatenation turns a
        // null reference into that text.
        return "ChannelPage{" +
                "banner=" + banner +
                ", channels=" + channels +
                ", live=" + live +
                '}';
    }
}
