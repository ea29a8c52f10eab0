/*
 * Sends form-style GET and POST requests, multipart file uploads and file downloads through
 * NoHttp, and turns each answer into a Message for the caller's Handler. Each request method
 * creates one Message whose what equals the queue id, tags the request with the context as its
 * cancel sign and queues it through CallServer. On success the body goes to successDeal, which
 * puts the parsed JSON list into msg.obj. On failure msg.obj becomes a three-element Object array
 * of null, "-1" and a detail text, so a Handler must check which kind of obj it got. Downloads
 * skip the Handler and report through IProgressCallback.
 */
package com.oblania.lzEducationApp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.oblania.lzEducationApp.R;
import com.oblania.lzEducationApp.bean.UpFileBean;
import com.ueueo.log.UELog;
import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SyncHttp {

    /**
     * onILoading gets the progress, fileCount and speed values just as the download listener
     * reports them, and onIError gets the exception of a failed download.
     */
    public interface IProgressCallback {
        /**
         * 加载进度
         *
         * @param progress 下载进度
         */
        void onILoading(int progress, long fileCount, long speed);

        /**
         * 下载失败
         */
        void onIError(Exception exception);
    }

    /**
     * get方式请求
     */
    public static <T> void httpGet(final Context context, String url, Map<String, String> datas, final Class<T> entity, final int what, final Handler requestHandler) {
        // There is one Message per call, sent at most once, either by onFailed or through
        // successDeal.
        final Message msg = new Message();
        msg.what = what;
        SysPrintUtil.pt("访问的URL为===", url);
        // Parameters from datas are added to the request; a null map sends the bare URL with no
        // parameters.
        Request<String> stringRequest = NoHttp.createStringRequest(url,
                RequestMethod.GET);
        if (datas != null)
            stringRequest.add(datas);
        // Tags the request with the context so it can be cancelled by that sign together with the
        // context's other requests.
        stringRequest.setCancelSign(context);
        CallServer.getInstance().add(what, stringRequest,
                new OnResponseListener<String>() {
                    @Override
                    public void onStart(int what) {

                    }

                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        successDeal(response.get().toString(), context, msg, entity, requestHandler);
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        // A failed response may have no body. The detail then falls back to an
                        // empty string, so the Handler still gets the three-element failure array.
                        String detail = (response == null || response.get() == null) ? "" : response.get().toString();
                        SysPrintUtil.pt("获取到的服务器数据为=", detail);
                        Object[] obj={null,"-1",detail};
                        msg.obj = obj;
                        requestHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish(int what) {

                    }
                });
    }

    /**
     * post方式请求 进行json解析
     */
    public static <T> void httpPost(final Context context, String url, Map<String, String> datas, final Class<T> entity, final int what, final Handler requestHandler) {
        final Message msg = new Message();
        msg.what = what;
        SysPrintUtil.pt("访问的URL为===", url);
        Request<String> stringRequest = NoHttp.createStringRequest(url,
                RequestMethod.POST);
        if (datas != null)
            stringRequest.add(datas);
        // ms is used only for logging and rebuilds the URL with the parameters as a query string.
        // While ms still equals url the first pair is added with '?', and later pairs with '&'.
        // For parameters a=1 and b=2 on url U it becomes U?a=1&b=2, in the map's iteration order.
        String ms=url;
        if (datas != null) { //输出请求参数
            for (Map.Entry<String, String> entry : datas.entrySet()) {
                SysPrintUtil.pt("Post的数据为",entry.getKey()+"="+entry.getValue());
                if(ms.equals(url))
                {
                    ms+="?"+entry.getKey()+"="+entry.getValue();
                }else {
                    ms+="&"+entry.getKey()+"="+entry.getValue();
                }

            }
        }
        // Copied into a final local so that the anonymous listener can read it.
        final String finalMs = ms;
        stringRequest.setCancelSign(context);
        CallServer.getInstance().add(what, stringRequest,
                new OnResponseListener<String>() {
                    @Override
                    public void onStart(int what) {

                    }

                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        UELog.tag("SyncHttp").append("POST  "+finalMs);
                        UELog.tag("SyncHttp").append("返回结果");
                        UELog.tag("SyncHttp").json(response.get().toString());
                        SysPrintUtil.pt("获取的服务器数据为",response.get().toString());
                        successDeal(response.get().toString(), context, msg, entity, requestHandler);
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        // Both branches send the same kind of failure array. They differ only in
                        // the log tag and in whether a server body is included as the detail.
                        if(response==null||response.get()==null)
                        {
                            UELog.tag("SyncHttp").append("POST  "+finalMs);
                            UELog.tag("SyncHttp").append("返回结果onFailed");
                            UELog.tag("SyncHttp").append("");
                            Object[] obj={null,"-1",""};
                            msg.obj = obj;
                            requestHandler.sendMessage(msg);
                        }else {
                            UELog.tag("SyncHttp_Fail").append("POST  "+finalMs);
                            UELog.tag("SyncHttp_Fail").append("返回结果");
                            UELog.tag("SyncHttp_Fail").append(response.get().toString());
                            SysPrintUtil.pt("获取的服务器数据为",response.get().toString());
                            Object[] obj={null,"-1",response.get().toString()};
                            msg.obj = obj;
                            requestHandler.sendMessage(msg);

                        }
                    }

                    @Override
                    public void onFinish(int what) {

                    }
                });
    }

    /**
     * post方式请求 上传多个文件,key不同，单文件长传，多文件上传方式
     */
    public static <T> void httpPostManyKeyFile(final Context context, String url, Map<String, String> datas, List<UpFileBean> files, final Class<T> entity, final int what, final Handler requestHandler) {
        final Message msg = new Message();
        msg.what = what;
        SysPrintUtil.pt("访问的URL为===", url);
        Request<String> stringRequest = NoHttp.createStringRequest(url,
                RequestMethod.POST);
        if (datas != null)
            stringRequest.add(datas);
        // Each file goes under its own UpFileBean key. Entries that are null or have no file are
        // skipped, and a null or empty list sends only the text parameters.
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                UpFileBean b = files.get(i);
                if (b != null && b.file != null) {
                    SysPrintUtil.pt("添加上传的文件数据", i + "===" + b.file.getAbsoluteFile());
                    stringRequest.add(b.key, b.file);
                }
            }
        }
        stringRequest.setCancelSign(context);
        // Results are handled as in httpGet: success goes through successDeal, and failure yields
        // the failure array.
        CallServer.getInstance().add(what, stringRequest,
                new OnResponseListener<String>() {
                    @Override
                    public void onStart(int what) {

                    }

                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        successDeal(response.get().toString(), context, msg, entity, requestHandler);
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        String detail = (response == null || response.get() == null) ? "" : response.get().toString();
                        SysPrintUtil.pt("获取到的服务器数据为=", detail);
                        Object[] obj={null,"-1",detail};
                        msg.obj = obj;
                        requestHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish(int what) {

                    }
                });
    }

    /**
     * post方式请求 上传多个文件,key相同，多文件上传方式
     */
    public static <T> void httpPostSingleKeyFile(final Context context, String url, Map<String, String> datas, List<UpFileBean> files, final Class<T> entity, final int what, final Handler requestHandler) {
        final Message msg = new Message();
        msg.what = what;
        SysPrintUtil.pt("访问的URL为===", url);
        Request<String> stringRequest = NoHttp.createStringRequest(url,
                RequestMethod.POST);
        if (datas != null)
            stringRequest.add(datas);
        // All usable files are gathered into one Binary list and sent under a single form key.
        if (files != null && files.size() > 0) {
            List<Binary> fileList = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                UpFileBean b = files.get(i);
                if (b != null && b.file != null) {
                    SysPrintUtil.pt("添加上传的文件数据", i + "===" + b.file.getAbsoluteFile());
                    fileList.add(new FileBinary(b.file));
                }
            }
            // The key comes from the first list element even when that element's file was skipped,
            // so the first element must not be null.
            stringRequest.add(files.get(0).key, fileList);
        }
        stringRequest.setCancelSign(context);
        CallServer.getInstance().add(what, stringRequest,
                new OnResponseListener<String>() {
                    @Override
                    public void onStart(int what) {

                    }

                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        successDeal(response.get().toString(), context, msg, entity, requestHandler);
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        String detail = (response == null || response.get() == null) ? "" : response.get().toString();
                        SysPrintUtil.pt("获取到的服务器数据为=", detail);
                        Object[] obj={null,"-1",detail};
                        msg.obj = obj;
                        requestHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish(int what) {

                    }
                });
    }

    /**
     * @param url                请求路径
     * @param filePath           存储路径
     */
    public static <T> void downFile(final Context context, String url, String filePath, final int what, final IProgressCallback iProgressCallback) {
        // The message is built but never sent; progress and failure are reported only through the
        // callback.
        final Message msg = new Message();
        msg.what = what;
        SysPrintUtil.pt("访问的URL为===", url);
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url, RequestMethod.GET, filePath, false);
        downloadRequest.setCancelSign(context);
        // The download is queued on CallServer's separate download instance, not on the instance
        // used by the other requests.
        CallServer.getDownloadInstance().add(what, downloadRequest, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                // The callback may be null, and then progress and errors are dropped; start,
                // finish and cancel events are ignored in every case.
                if (iProgressCallback != null)
                    iProgressCallback.onIError(exception);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
                if (iProgressCallback != null)
                    iProgressCallback.onILoading(progress, fileCount, speed);
            }

            @Override
            public void onFinish(int what, String filePath) {

            }

            @Override
            public void onCancel(int what) {

            }
        });
    }

    /*
    业务 成功处理
     */
    private static <T> void successDeal(String result, Context context, Message msg, Class<T> entity, Handler requestHandler) {
        SysPrintUtil.pt("获取到的服务器数据为=", result.toString());
        //判断是否在其他设备进行登录
        if (result.contains("\"reCode\":\"302\"")) {
            UserInfoUtil.clearUserBean(context);
            ToastUtil.showToast(context, context.getResources().getString(R.string.remote_login), Toast.LENGTH_SHORT);
        } else {
            try {
                // A parsing exception turns the success into the same failure array that onFailed
                // sends, with the exception text as the detail.
                msg.obj = JsonUtils.getJsonList(result, entity);
            } catch (Exception e) {
                SysPrintUtil.pt("数据解析异常", e.toString());
                Object[] obj={null,"-1",e.toString()};
                msg.obj = obj;
            }
            // sendMessage queues the Message on the Handler's looper, so the caller's
            // handleMessage runs on that thread rather than inside the network callback.
            requestHandler.sendMessage(msg);
        }
    }
}
