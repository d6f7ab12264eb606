/*
 * Holds one video's detail record in protected fields, which subclasses such as MLiveDetail read
 * directly, and exposes each field through a getter and setter. Beyond storage, its only logic is
 * turning itself into a Program: toProgram copies the fields by position into Program's
 * twenty-argument constructor and renames several on the way, for example MAM_NodeID becoming cid
 * and MAM_CPNAME filling cpid. Most fields start as null; only vip_product_id, status and
 * retryFlag have explicit defaults, and freePlayLength starts at 0.
 */
package com.calnolor.cnlive3.model;

import com.calnolor.cnlive3.util.StringUtils;

/**
 * 点播直 详情
 */
public class MVodDetail extends ErrorMessage {
    protected String docID;
    protected String mediaId;
    protected String title;// 界面显示：节目名称
    protected String type;
    protected String MAM_NodeID;
    protected String MAM_NodeName;
    protected String MAM_CPNAME;// CP名称
    protected String MAM_VideoUrl;// 直播源
    protected String MAM_VideoFlashUrl;// 直播源Flash
    protected String pageUrl;// 点播跳转地址
    protected String CMSChannelName;//频道名
    /**
     * Starts as an empty string rather than null, so a record that never sets it still hands
     * Program an empty product ID.
     */
    protected String vip_product_id = "";//vip产品ID
    protected String MAM_SmallPosterUrl;
    protected String MAM_PosterUrl; // 界面显示：海报，按照优先级，竖版大于缩略图
    protected String docDescription;
    /**
     * Defaults to "1"; toProgram does not carry it over, and CMSChannelName is also dropped in
     * that conversion.
     */
    protected String status = "1";
    protected String MAM_ProducerID;//媒资提供商
    /**
     * Multiplied by 1000 in toProgram to become Program.vip_pay_time, so 30 arrives as 30000; a
     * value of 0 yields 0 rather than Program's 60000 default.
     */
    protected long freePlayLength;//免费试看时间
    protected String MAM_VideoEditor;//编辑人
    protected String MAM_TVColumMarkID;//电视台栏目ID
    protected String MAM_TVColumMarkName;//电视台栏目名
    protected boolean retryFlag = false;//许愿是否成功

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMAM_NodeID() {
        return MAM_NodeID;
    }

    public void setMAM_NodeID(String MAM_NodeID) {
        this.MAM_NodeID = MAM_NodeID;
    }

    public String getMAM_NodeName() {
        return MAM_NodeName;
    }

    public void setMAM_NodeName(String MAM_NodeName) {
        this.MAM_NodeName = MAM_NodeName;
    }

    public String getMAM_CPNAME() {
        return MAM_CPNAME;
    }

    public void setMAM_CPNAME(String MAM_CPNAME) {
        this.MAM_CPNAME = MAM_CPNAME;
    }

    public String getMAM_VideoUrl() {
        return MAM_VideoUrl;
    }

    public void setMAM_VideoUrl(String MAM_VideoUrl) {
        this.MAM_VideoUrl = MAM_VideoUrl;
    }

    public String getMAM_VideoFlashUrl() {
        return MAM_VideoFlashUrl;
    }

    public void setMAM_VideoFlashUrl(String MAM_VideoFlashUrl) {
        this.MAM_VideoFlashUrl = MAM_VideoFlashUrl;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getCMSChannelName() {
        return CMSChannelName;
    }

    public void setCMSChannelName(String CMSChannelName) {
        this.CMSChannelName = CMSChannelName;
    }

    public String getVip_product_id() {
        return vip_product_id;
    }

    public void setVip_product_id(String vip_product_id) {
        this.vip_product_id = vip_product_id;
    }

    public String getMAM_SmallPosterUrl() {
        // Falls back to the large poster when the small one is empty by StringUtils.isEmpty; e.g.
        // a small poster of "" and a poster of "p.jpg" returns "p.jpg". The stored field itself
        // stays unchanged.
        if (StringUtils.isEmpty(MAM_SmallPosterUrl)) {
            return MAM_PosterUrl;
        }
        return MAM_SmallPosterUrl;
    }

    public void setMAM_SmallPosterUrl(String MAM_SmallPosterUrl) {
        this.MAM_SmallPosterUrl = MAM_SmallPosterUrl;
    }

    public String getMAM_PosterUrl() {
        return MAM_PosterUrl;
    }

    public void setMAM_PosterUrl(String MAM_PosterUrl) {
        this.MAM_PosterUrl = MAM_PosterUrl;
    }

    public String getDocDescription() {
        return docDescription;
    }

    public void setDocDescription(String docDescription) {
        this.docDescription = docDescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMAM_ProducerID() {
        return MAM_ProducerID;
    }

    public void setMAM_ProducerID(String MAM_ProducerID) {
        this.MAM_ProducerID = MAM_ProducerID;
    }

    public long getFreePlayLength() {
        return freePlayLength;
    }

    public void setFreePlayLength(long freePlayLength) {
        this.freePlayLength = freePlayLength;
    }

    public String getMAM_VideoEditor() {
        return MAM_VideoEditor;
    }

    public void setMAM_VideoEditor(String MAM_VideoEditor) {
        this.MAM_VideoEditor = MAM_VideoEditor;
    }

    public String getMAM_TVColumMarkID() {
        return MAM_TVColumMarkID;
    }

    public void setMAM_TVColumMarkID(String MAM_TVColumMarkID) {
        this.MAM_TVColumMarkID = MAM_TVColumMarkID;
    }

    public String getMAM_TVColumMarkName() {
        return MAM_TVColumMarkName;
    }

    public void setMAM_TVColumMarkName(String MAM_TVColumMarkName) {
        this.MAM_TVColumMarkName = MAM_TVColumMarkName;
    }

    public boolean isRetryFlag() {
        return retryFlag;
    }

    public void setRetryFlag(boolean retryFlag) {
        this.retryFlag = retryFlag;
    }

    public Program toProgram() {
        // Reads the MAM_SmallPosterUrl field directly, so the getter's poster fallback does not
        // apply to the Program's img. MAM_CPNAME fills both the cpid and the MAM_CPNAME slots,
        // MAM_VideoUrl goes to m3u8, MAM_VideoFlashUrl to mp4 and docDescription to desc. Any null
        // field here overwrites the Program's empty-string default with null.
        return new Program(docID, MAM_CPNAME, MAM_SmallPosterUrl, type, MAM_VideoUrl, MAM_VideoFlashUrl, docDescription, freePlayLength * 1000l, vip_product_id, MAM_CPNAME, MAM_ProducerID, MAM_VideoEditor, pageUrl, mediaId, title, MAM_NodeID, MAM_NodeName, MAM_TVColumMarkID, MAM_TVColumMarkName, retryFlag);
    }
}
