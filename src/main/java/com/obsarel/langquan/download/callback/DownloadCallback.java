package com.obsarel.langquan.download.callback;

import io.reactivex.disposables.Disposable;

import java.io.File;

/**
 * RxNet.download 的回调，全部在主线程调用
 */
public interface DownloadCallback {

    /**
     * 下载开始，d 可交给 RetrofitFactory.cancel 取消下载
     */
    void onStart(Disposable d);

    /**
     * @param total    文件总字节数，服务器未给出长度时为-1
     * @param progress 已下载字节数
     * @param percent  已下载百分比 0~100，总长度未知时为0
     */
    void onProgress(long total, long progress, int percent);

    /**
     * 下载完成，file 是完整的文件
     */
    void onFinish(File file);

    /**
     * Receives Throwable.getMessage(), which can be null. Not called after a cancel.
     */
    void onError(String errorMsg);
}
