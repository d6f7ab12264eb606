/*
 * Represents one playable item (a channel, program, ad or FM entry, per its field notes), carrying
 * IDs, display text, stream addresses, VIP data and column info. Instances come from four
 * constructors, from the getLocalProgram helper, or from setters after the no-argument
 * constructor; MVodDetail and MLiveDetail call the largest constructor through toProgram. Most
 * string fields default to an empty string, so unset values read as "" unless a constructor or
 * setter passes null. The reading logic is small: getDesc falls back to docDescription, isLive
 * classifies the type string, and toString and toJsonString render subsets of the fields.
 */
package com.calnolor.cnlive3.model;

import com.calnolor.cnlive3.util.StringUtils;

/**
 * 直播节目
 * <p/>
 */
public class Program extends ErrorMessage {
    /**
     * Defaults to "n/a" rather than the empty string the other fields use, so an unset ID reads
     * differently from a blank one.
     */
    protected String docID = "n/a";//直播 或点播 节目Id----------------------直播或点播;
    protected String mediaId = "";//直播 或点播 节目Id----------------------直播或点播;
    protected String title = "";//频道名 、 节目名 、广告名、FM名
    protected String img = "";//频道、 节目、广告、FM 图片地址
    protected String desc = "";//频道、 节目、广告、FM描述
    protected String docDescription = "";//描述
    protected String type = "";//节目类型live(普通直播)
    protected String cid = "";//节目栏目Id或节目Id ----------------------直播或点播，和拼接落地页使用
    protected String cname = "";//节目栏目名称或节目名称----------------------点播----和拼接落地页使用
    protected String cpid = "";//CP
    protected String MAM_CPNAME = "";//CP
    protected String MAM_ProducerID = "";//创作团队
    protected String MAM_VideoEditor = "";//编辑人
    protected String m3u8 = "";
    protected String mp4 = "";
    protected String url = "";//直播 或点播 地址---------------------直播或点播
    protected String request_login = "";//是否需要登录----------------------直播或点播
    protected String award = "";//是否有边角料---
    protected String roomId = "";//频道 房间 Id----------------屏显和弹幕，聊天室使用
    protected String show = "";//频道 是否显示
    protected String vip_product_id = "";//vip产品ID
    /**
     * The 60000 default holds only when no constructor overrides it; the twenty-argument
     * constructor always replaces it with the caller's value.
     */
    protected long vip_pay_time = 60000;//vip可播放时间
    protected String MAM_TVColumMarkID = "";//电视台栏目ID
    protected String MAM_TVColumMarkName = "";//电视台栏目名
    protected String pos = "";
    /**
     * pageUrl and retryFlag are private, unlike the other fields, so subclasses reach them only
     * through their accessors.
     */
    private String pageUrl = "";
    private boolean retryFlag = false;//许愿是否成功

    public Program() {

    }

    public Program(String docID, String mediaId, String title, String type) {
        this.docID = docID;
        this.mediaId = mediaId;
        this.title = title;
        this.type = type;
    }

    /**
     * The argument order differs from the four-argument constructor: url sits third and title
     * moves to the end, e.g. (id, media, url, "live", name).
     */
    public Program(String docID, String mediaId, String url, String type, String title) {
        this.docID = docID;
        this.mediaId = mediaId;
        this.url = url;
        this.type = type;
        this.title = title;
    }

    /**
     * Parameters are positional and most are String, so callers must match this exact order.
     * MAM_NodeID and MAM_NodeName land in cid and cname, docDescription stays at its empty
     * default, and roomId, url, show and the other fields not listed keep their defaults.
     */
    public Program(String docID, String cpid, String img, String type, String m3u8, String mp4, String desc, long vip_pay_time, String vip_product_id, String MAM_CPNAME, String MAM_ProducerID, String MAM_VideoEditor, String pageUrl, String mediaId, String title, String MAM_NodeID, String MAM_NodeName, String MAM_TVColumMarkID, String MAM_TVColumMarkName, boolean retryFlag) {
        this.docID = docID;//直播 或点播 节目Id----------------------直播或点播;
        this.mediaId = mediaId;//直播 或点播 节目Id----------------------直播或点播;
        this.title = title;//频道名 、 节目名 、广告名、FM名
        this.cid = MAM_NodeID;//节目栏目Id或节目Id ----------------------直播或点播，和拼接落地页使用
        this.cname = MAM_NodeName;//节目栏目名称或节目名称----------------------点播----和拼接落地页使用
        this.cpid = cpid;//CP
        this.img = img;//频道、 节目、广告、FM 图片地址
        this.desc = desc;//频道、 节目、广告、FM描述
        this.type = type;//节目类型live(普通直播)
        this.m3u8 = m3u8;
        this.mp4 = mp4;
        this.desc = desc;
        this.vip_pay_time = vip_pay_time;
        this.vip_product_id = vip_product_id;
        this.MAM_ProducerID = MAM_ProducerID;//创作团队
        this.MAM_VideoEditor = MAM_VideoEditor;//编辑人
        this.MAM_CPNAME = MAM_CPNAME;
        this.pageUrl = pageUrl;//拼接
        this.MAM_TVColumMarkID = MAM_TVColumMarkID;
        this.MAM_TVColumMarkName = MAM_TVColumMarkName;
        this.retryFlag = retryFlag;
    }

    public Program getLocalProgram(String docID, String mediaId, String title, String type, String url) {
        // Ignores the receiving instance and returns a fresh Program whose m3u8 and mp4 both hold
        // the given url; the url field itself stays empty.
        Program program = new Program(docID, mediaId, title, type);
        program.setM3u8(url);
        program.setMp4(url);
        return program;
    }

    public String getVip_product_id() {
        return vip_product_id;
    }

    public void setVip_product_id(String vip_product_id) {
        this.vip_product_id = vip_product_id;
    }

    public long getVip_pay_time() {
        return vip_pay_time;
    }

    public void setVip_pay_time(long vip_pay_time) {
        this.vip_pay_time = vip_pay_time;
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getDesc() {
        // Prefers desc, but when desc is empty by StringUtils.isEmpty and docDescription is not,
        // it returns docDescription; e.g. desc "" with docDescription "intro" gives "intro".
        if (StringUtils.isEmpty(desc) && !StringUtils.isEmpty(docDescription)) {
            return docDescription;
        }
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns this so calls can chain, e.g. new Program().setType("live").setPos("1").
     */
    public Program setType(String type) {
        this.type = type;
        return this;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequest_login() {
        return request_login;
    }

    public void setRequest_login(String request_login) {
        this.request_login = request_login;
    }

    public String getAward() {
        return award;
    }

    public void setAward(String award) {
        this.award = award;
    }

    public boolean isLive() {
        // Uses an exact, case-sensitive match on three type values, so both "LIVE" and a null type
        // give false.
        return type != null && (type.equals("live") || type.equals("itvon") || type.equals("iliveon"));
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getM3u8() {
        return m3u8;
    }

    public void setM3u8(String m3u8) {
        this.m3u8 = m3u8;
    }

    public String getMp4() {
        return mp4;
    }

    public void setMp4(String mp4) {
        this.mp4 = mp4;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCpid() {
        return cpid;
    }

    public void setCpid(String cpid) {
        this.cpid = cpid;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getMAM_TVColumMarkID() {
        return MAM_TVColumMarkID;
    }

    public void setMAM_TVColumMarkID(String MAM_TVColumMarkID) {
        this.MAM_TVColumMarkID = MAM_TVColumMarkID;
    }

    public String getMAM_VideoEditor() {
        return MAM_VideoEditor;
    }

    public void setMAM_VideoEditor(String MAM_VideoEditor) {
        this.MAM_VideoEditor = MAM_VideoEditor;
    }

    public String getMAM_ProducerID() {
        return MAM_ProducerID;
    }

    public void setMAM_ProducerID(String MAM_ProducerID) {
        this.MAM_ProducerID = MAM_ProducerID;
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

    public String getPos() {
        return pos;
    }

    /**
     * 统计打点时使用，使用后不保存
     *
     * @param pos
     */
    public Program setPos(String pos) {
        // Also returns this, so a position can be attached inline while passing the program on.
        this.pos = pos;
        return this;
    }

    @Override
    public String toString() {
        // Prints cpid through its getter and leaves out the VIP, room, column and page fields.
        return "Program{" +
                "docID='" + docID + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", title='" + title + '\'' +
                ", img='" + img + '\'' +
                ", desc='" + desc + '\'' +
                ", type='" + type + '\'' +
                ", cid='" + cid + '\'' +
                ", cname='" + cname + '\'' +
                ", cpid='" + getCpid() + '\'' +
                ", m3u8='" + m3u8 + '\'' +
                ", mp4='" + mp4 + '\'' +
                ", url='" + url + '\'' +
                ", request_login='" + request_login + '\'' +
                ", award='" + award + '\'' +
                '}';
    }

    public String toJsonString() {
        // Emits only the two IDs, title and type: keys are bare and values are concatenated as
        // they are inside single quotes, matching toString's format.
        return "{" +
                "docID='" + docID + '\'' +
                ", mediaId='" + mediaId + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
