/*
 * Starts requests on an AsyncTask worker, running a dependent request first when one is declared.
 * The static execute either wraps the request directly in a NetworkCaller or wraps the dependent
 * request with a callback. That callback starts the main request in a second task only if the
 * dependent step succeeded. The caller's callback always receives the main request; when the
 * dependent step fails, the response status is STATUS_DEPENDENT_REQUEST_FAIL.
 */
package com.dallario.wifi.network;

import android.content.Context;
import android.os.AsyncTask;

import com.dallario.wifi.StateCache;

/**
 * 封装,代理实际的http请求
 *
 * 通常只需要构建好Request去实例化一个Caller,使能Caller不可控的异步缓慢IO另一线程Task执行
 */
public class NetworkTask extends AsyncTask<NetworkCaller, Void, Void> {
    /**
     * 私有化构造函数,强制只能通过execute方法进行
     */
    private NetworkTask() {
    }

    public static void execute(final Context context, final HttpRequest request, final INetworkTaskCallback callback) {
        NetworkCaller mainCaller;
        HttpRequest dependentRequest = request.getDependentRequest();

        if (dependentRequest == null) {
            // 没有中间请求,则正常执行之
            mainCaller = new NetworkCaller(context, request, callback);
        } else {
            // 存在中间请求,先执行之.如果响应正常,再执行主请求;否则将依赖失败通过回调暴露给上一层
            mainCaller = new NetworkCaller(context, dependentRequest, new INetworkTaskCallback() {
                @Override
                public void taskFinished(HttpRequest dependentRequest, HttpResponse dependentResponse) {
                    switch (dependentResponse.getStatus()) {
                        case HttpResponse.STATUS_OK:
                            DKFResponse dkfResponse;
                            // For an activation request, the body must also parse with code 0000
                            // and a termCode, which is cached for the main request to use; any
                            // other dependent request needs only HTTP 200.
                            if(dependentRequest instanceof DKFActivationRequest) {
                                StateCache cache = dependentRequest.cache;
                                dkfResponse = new DKFResponse(dependentResponse.getResponseString(), cache);
                                if (dkfResponse.isSuccess() && dkfResponse.getTermCode() != null) {
                                    // 如果能得到正确的返回结果,则termCode为一定有正确的
                                    cache.setTermCode(dkfResponse.getTermCode());
                                } else {
                                    // 某种原因得到了错误的结果
                                    HttpResponse failureResponse = new HttpResponse();
                                    failureResponse.setStatus(HttpResponse.STATUS_DEPENDENT_REQUEST_FAIL);
                                    callback.taskFinished(request, failureResponse);
                                    return;
                                }
                            }
                            // 执行主请求
                            NetworkCaller mainCaller = new NetworkCaller(context, request, callback);
                            NetworkTask networkTask = new NetworkTask();
                            networkTask.execute(mainCaller);
                            break;
                        // Any non-200 status, including the local 1000, becomes 1001 and is
                        // reported against the main request, not the dependent one.
                        default:
                            HttpResponse failureResponse = new HttpResponse();
                            failureResponse.setStatus(HttpResponse.STATUS_DEPENDENT_REQUEST_FAIL);
                            callback.taskFinished(request, failureResponse);
                            break;
                    }
                }
            });
        }

        // 统一执行依赖请求或者请求
        NetworkTask networkTask = new NetworkTask();
        // This resolves to AsyncTask's instance execute(Params...), not to this static method,
        // because the arguments differ.
        networkTask.execute(mainCaller);
    }

    @Override
    protected Void doInBackground(NetworkCaller... params) {
        // Callers run one after another, though execute always passes only one.
        for (NetworkCaller caller : params) {
            caller.execute();
        }

        return null;
    }

}
