/*
 * Performs one HTTP exchange synchronously for an HttpRequest and reports the result to the
 * callback. generateRequest turns the request into a GET or a url-encoded POST. execute then sets
 * the timeouts, adds a proxy on a WAP link without WiFi, sends the request and reads a 200 body,
 * unzipping it when it is gzip. It closes the stream and the client's connections before calling
 * taskFinished. NetworkTask.doInBackground runs it.
 */
package com.dallario.wifi.network;

import android.content.Context;
import android.util.Log;

import com.dallario.wifi.HandsetUtil;
import com.dallario.wifi.IConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

class NetworkCaller implements IConstants {
    /**
     * 20 seconds, applied both to connecting and to waiting for data.
     */
    protected static final int DEFAULT_TIMEOUT = 20 * 1000;
    /**
     * The buffer size for each read; a longer body is gathered over several reads.
     */
    protected static final int MAX_READ_SIZE = 4 * 1024;

    protected Context context;
    protected HttpRequest request;
    protected INetworkTaskCallback listener;

    NetworkCaller(Context ctx, HttpRequest req, INetworkTaskCallback callback) {
        context = ctx;
        request = req;
        listener = callback;
    }

    void execute() {
        HttpResponse response = new HttpResponse();
        HttpUriRequest execute = generateRequest();
        // A new client is created for each call and shut down in finally, so connections are not
        // reused between calls.
        DefaultHttpClient client = new DefaultHttpClient();

        // set timeout
        HttpConnectionParams.setConnectionTimeout(client.getParams(), DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(client.getParams(), DEFAULT_TIMEOUT);

        // 修改http client的代理设置
        if (HandsetUtil.isWapConnection(context)
                && !HandsetUtil.isWiFiConnected(context)) {
            String httpHostAndPort = HandsetUtil.getWapProxy(context);

            String[] hostAndPort = HandsetUtil.parseHostAndPort(httpHostAndPort);
            if (hostAndPort != null && hostAndPort.length == 2) {
                HttpHost proxy = new HttpHost(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                Log.d(LOG_TAG, "connecting using proxy" + httpHostAndPort);
            } else {
                Log.e(LOG_TAG, "wap proxy setting is wrong.");
            }
        }

        InputStream in = null;

        try {
            org.apache.http.HttpResponse httpResponse = client.execute(execute);
            StatusLine line = httpResponse.getStatusLine();
            int status = line.getStatusCode();

            // Every server status is recorded, but only 200 reads a body, so for any other status
            // getResponse stays null.
            response.setStatus(status);
            Log.d(LOG_TAG, "server response code " + status + "[request-" + request.getClass().getName());

            switch (status) {
                case HttpResponse.STATUS_OK:
                    in = httpResponse.getEntity().getContent();

                    Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
                    // The header is matched case-insensitively, and because every request asks for
                    // gzip, the body is unzipped only when the server says it used it.
                    boolean isGzip = contentEncoding != null && contentEncoding.getValue().toLowerCase().contains("gzip");
                    if (isGzip) {
                        in = new GZIPInputStream(in);
                    }

                    //从流中读取数据
                    int readNum;
                    byte[] buffer = new byte[MAX_READ_SIZE];
                    ByteArrayOutputStream output = new ByteArrayOutputStream();

                    // read returns -1 at end of stream, which ends the loop. Each read returns at
                    // most 4096 bytes, so a 9000-byte body takes at least three reads, each chunk
                    // appended in order.
                    while ((readNum = in.read(buffer)) > 0) {
                        output.write(buffer, 0, readNum);
                    }

                    byte[] responseRaw = output.toByteArray();
                    response.setResponse(responseRaw);
                    break;
            }
        } catch (Exception e) {
            // Any failure while sending or reading replaces the recorded status with 1000, even
            // after 200 was already set.
            response.setStatus(HttpResponse.STATUS_UNKNOWN_ERROR);
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closes the client's connections, whatever the answer.
            client.getConnectionManager().shutdown();
        }

        // Called after cleanup, on the same thread that ran execute.
        listener.taskFinished(request, response);
    }


    /**
     * Any request that is not an HttpGetRequest is cast to HttpPostRequest, so every request must
     * extend one of the two. A GET carries only its URL, because getParams is used only for POST
     * bodies.
     */
    private HttpUriRequest generateRequest() {
        String url = request.getUrl();
        HttpUriRequest httpRequest;

        if (request instanceof HttpGetRequest) {
            HttpGet getRequest = new HttpGet(url);
            getRequest.addHeader("Accept-Encoding", "gzip");
            httpRequest = getRequest;
        } else {
            HttpPostRequest pr = (HttpPostRequest) request;

            HttpPost postRequest = new HttpPost(url);
            postRequest.addHeader("Content-Type", pr.getContentType());
            postRequest.addHeader("Accept-Encoding", "gzip");

            try {
                // If the encoding were rejected, no entity is set and the POST is sent without a
                // body.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pr.getParams(), "UTF-8");
                postRequest.setEntity(entity);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            httpRequest = postRequest;
        }

        return httpRequest;
    }
}
