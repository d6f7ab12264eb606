/*
 * Builds request URLs for the portal and statistics endpoints and hands each one to a GsonRequest,
 * which parses the response into the given model class and reports to the listener. Content
 * requests (channel pages, program lists, live details, program guides) turn on the request cache
 * before executing. The two probe requests do not, and they pass a bare RequestItemListener, so
 * nothing here uses their response. Results arrive only through the listener.
 */
package com.calnolor.cnlive3.util;

import android.content.Context;

import com.calnolor.cnlive3.application.VideoChinaApp;
import com.calnolor.cnlive3.model.ChannelPage;
import com.calnolor.cnlive3.model.ChannelProgramList;
import com.calnolor.cnlive3.model.MLiveDetail;
import com.calnolor.cnlive3.model.Program;
import com.calnolor.cnlive3.model.TVLiveEPGDetail;
import com.calnolor.cnlive3.util.volley.GsonRequest;
import com.calnolor.cnlive3.util.volley.RequestItemListener;

import java.util.Date;

/**
 *
 * 本类主要负责Http请求①创建request对象 ②将请求加入volley的请求队列中
 */

public class HttpRequest {

    /**
	 * 根据tab id请求channelpage
     */
    public static void requestChannelPage(Context context, final RequestItemListener<ChannelPage> listener, String tabId) {



        // tabId is followed by a fixed "a" before ".json", so tabId "t1" requests
        // appindex/t1a.json.
        String url = String.format("%s/appindex/%s%s.json?from=spzg", "http://intertv.portal.example/intertv/api_v1", tabId, "a");
        LogUtils.logDebug("test url", " " + url);

        GsonRequest<ChannelPage> request = new GsonRequest<ChannelPage>(url, ChannelPage.class, listener);
        request.enableCache();
        request.execute(context);
    }
    
    /**
	 * 请求手机首页内容
     */
    public static void requestChannelPageWithTimestamp(Context context, final RequestItemListener<ChannelPage> listener, String tabId) {
        // Math.random() is in [0,1), so this is a whole number from 0 to 9: 0.73 becomes 7.3 and
        // truncates to 7. The URL therefore takes one of ten forms.
        int timestamp = (int)(10 * Math.random());

        String url = String.format("%s/appindex/%s%s.json?ts=%s&from=spzg", "http://intertv.portal.example/intertv/api_v1", tabId, "a", timestamp);
        LogUtils.logDebug("test url", " " + url);

        GsonRequest<ChannelPage> request = new GsonRequest<ChannelPage>(url, ChannelPage.class, listener);

        request.enableCache();
        request.execute(context);
    }

    /**
     * 获取节目列表 按某个标准
     */
    public static void requestProgramList(Context context, RequestItemListener<ChannelProgramList> listener,
                                          String cid, String order_by, int page) {

        // Arguments go in unencoded, so cid and order_by must already be valid query text; page is
        // written as a decimal, so 2 becomes page=2.
        String url = String.format("%s/programlist.do?cid=%s&order_by=%s&page=%s&from=spzg", "http://intertv.portal.example/intertv/api_v1", cid, order_by, page);
        LogUtils.logDebug("test url", url);

        GsonRequest<ChannelProgramList> request = new GsonRequest<ChannelProgramList>(url, ChannelProgramList.class, listener);

        request.enableCache();
        request.execute(context);
    }
    
    /**
     * 请求手机直播详情页
     */
    public static void requestMLiveDetail(Context context, final RequestItemListener<MLiveDetail> listener, String live_id) {
        // live_id goes into the path without encoding.
        String url = String.format("%s/epg/live/%s/metainfo.json?from=spzg", "http://data.portal.example", live_id);

        GsonRequest<MLiveDetail> request = new GsonRequest<MLiveDetail>(url, MLiveDetail.class, listener);

        request.enableCache();
        request.execute(context);
    }

    /**
     *  发送打点请求点击播放事件
     * @param context
     * @param item
     * @param pos
     */
    public static void sendPlayProbe(Context context, Program item, String pos) {
        // A null item sends nothing.
        if (item != null) {
            String url = Probe.buildPlayUrl(context, "EXOPLAYER_V1", item.getMediaId(),
                    item.getTitle(), item.getCid(), item.getCname(), item.getMAM_TVColumMarkID(),
                    item.getMAM_TVColumMarkName(), item.getType(), String.valueOf(VideoChinaApp.launchCount),
                    item.getCpid(), item.getMAM_ProducerID(), item.getMAM_VideoEditor(), pos);

            LogUtils.logDebug("probe url", "url " + url);

            // No enableCache here, unlike the content requests.
            GsonRequest<String> request = new GsonRequest<String>(url, String.class, new RequestItemListener<String>());
            request.execute(context);
        }

    }

    /**
     * 发送探针打点
     * @param context
     * @param eventId
     * @param uri
     */
    public static void sendAppProbe(Context context,  String eventId, String uri) {
        // The app launch count is sent as the sid field.
        String url = Probe.buildAppEventUrl(context, eventId, uri, String.valueOf(VideoChinaApp.launchCount));

        LogUtils.logDebug("probe url", "url " + url);

        GsonRequest<String> request = new GsonRequest<String>(url, String.class, new RequestItemListener<String>());
        request.execute(context);
    }
    
    
    /**
     * 请求频道今日节目单
     * @param context
     * @param listener
     * @param c_id
     */
    public static void requestTodayEpg(Context context, final RequestItemListener<TVLiveEPGDetail> listener, String c_id) {
    	// Today's date comes from the device clock as yyyyMMdd, so the requested guide follows the
    	// device's own date.
    	String date = StringUtils.formatDate(new Date(), "yyyyMMdd");
        String url = String.format("%s/epg/live/%s/%s.json",  "http://data.portal.example" ,c_id, date);
        LogUtils.logDebug("test url", url);

        GsonRequest<TVLiveEPGDetail> request = new GsonRequest<TVLiveEPGDetail>(url, TVLiveEPGDetail.class, listener);
        request.enableCache();
        request.execute(context);
    }

    /**
     * 请求频道全部节目单
     * @param context
     * @param listener
     * @param c_id
     */
    public static void requestEpgAll(Context context, final RequestItemListener<TVLiveEPGDetail> listener, String c_id) {
    	// A fixed eight-character segment replaces today's date; otherwise the URL matches
    	// requestTodayEpg.
    	String date = "00000000";

        String url = String.format("%s/epg/live/%s/%s.json", "http://data.portal.example", c_id, date);
        LogUtils.logDebug("test url", url);

        GsonRequest<TVLiveEPGDetail> request = new GsonRequest<TVLiveEPGDetail>(url, TVLiveEPGDetail.class, listener);
        request.enableCache();
        request.execute(context);
    }
}
