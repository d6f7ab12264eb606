/*
 * Adds one extra playback address to the on-demand detail and overrides toProgram, so a converted
 * Program plays that address instead of the inherited MAM_VideoUrl.
 */
package com.calnolor.cnlive3.model;

/**
 *
 * 直播详情
 */
public class MLiveDetail extends MVodDetail {
    private String MAM_VideoUrl_a;//回看的播放地址

    public String getMAM_VideoUrl_a() {
        return MAM_VideoUrl_a;
    }

    public void setMAM_VideoUrl_a(String MAM_VideoUrl_a) {
        this.MAM_VideoUrl_a = MAM_VideoUrl_a;
    }

    @Override
    public String toString() {
        // The image goes through the inherited getter, so an empty small poster falls back to
        // MAM_PosterUrl; livePath shows MAM_VideoUrl, not MAM_VideoUrl_a.
        return "MLiveDetail{" +
                "title='" + this.getTitle() + '\'' +
                ", description='" + this.getDocDescription() + '\'' +
                ", image='" + this.getMAM_SmallPosterUrl() + '\'' +
                ", livePath='" + this.getMAM_VideoUrl() + '\'' +
                '}';
    }

    @Override
    public Program toProgram() {
        // Same argument list as MVodDetail.toProgram except the m3u8 slot, which gets
        // MAM_VideoUrl_a; if that field was never set, the Program's m3u8 becomes null.
        return new Program(docID, MAM_CPNAME, MAM_SmallPosterUrl, type, MAM_VideoUrl_a, MAM_VideoFlashUrl, docDescription, freePlayLength * 1000l, vip_product_id, MAM_CPNAME, MAM_ProducerID, MAM_VideoEditor, pageUrl, mediaId, title, MAM_NodeID, MAM_NodeName, MAM_TVColumMarkID, MAM_TVColumMarkName, retryFlag);
    }
}
