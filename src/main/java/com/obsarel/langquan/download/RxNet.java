/*
 * Downloads a URL to a file path and reports through DownloadCallback. The request runs on an io
 * thread, and flatMap hands the streamed body to writeFile, which copies it to disk and emits
 * {total, written} pairs. Every event then moves to the main thread. Disposing the Disposable
 * passed to onStart stops the copy and deletes the partial file, with no onFinish or onError.
 */
package com.obsarel.langquan.download;

import com.obsarel.langquan.download.callback.DownloadCallback;
import com.obsarel.langquan.download.core.RetrofitFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 把一个地址的文件下载到本地路径，进度和结果通过 DownloadCallback 在主线程回调
 */
public class RxNet {

    interface DownloadApi {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    /**
     * @param url      下载地址
     * @param filePath 保存的完整路径，已有文件会被覆盖
     * @param callback 回调：onStart -> onProgress... -> onFinish 或 onError
     */
    public static void download(String url, final String filePath, final DownloadCallback callback) {
        // Each call makes a proxy from the shared Retrofit in RetrofitFactory; @Url takes the full
        // address, so the placeholder base URL is not used.
        RetrofitFactory.create(DownloadApi.class)
                .download(url)
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<ResponseBody, ObservableSource<long[]>>() {
                    @Override
                    public ObservableSource<long[]> apply(final ResponseBody body) throws Exception {
                        // Observable.create lets writeFile emit many progress values and check for
                        // disposal through the emitter.
                        return Observable.create(new ObservableOnSubscribe<long[]>() {
                            @Override
                            public void subscribe(ObservableEmitter<long[]> emitter) throws Exception {
                                writeFile(body, new File(filePath), emitter);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<long[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        callback.onStart(d);
                    }

                    @Override
                    public void onNext(long[] totalAndProgress) {
                        long total = totalAndProgress[0];
                        long progress = totalAndProgress[1];
                        // For example, total 2000 and progress 500 give 25, and an unknown length
                        // of -1 gives 0. The multiplication is done in long, so large files do not
                        // overflow.
                        int percent = total > 0 ? (int) (progress * 100 / total) : 0;
                        callback.onProgress(total, progress, percent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        callback.onFinish(new File(filePath));
                    }
                });
    }

    /**
     * 把响应体写入文件，每当百分比变化（总长度未知时每读一块）发出一次 {总长度, 已写字节数}。
     * 下载被取消时（取消会关闭连接，读流会因此出错）停止写入并删除未写完的文件，不再报错
     */
    private static void writeFile(ResponseBody body, File file, ObservableEmitter<long[]> emitter) throws Exception {
        // Missing parent directories are created first; if mkdirs fails, FileOutputStream then
        // throws.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long total = body.contentLength();
        long progress = 0;
        int lastPercent = -1;
        InputStream is = body.byteStream();
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while (!emitter.isDisposed() && (len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
                progress += len;
                // A value of -1 marks an unknown length and makes every chunk emit. Otherwise a
                // pair is emitted only when the whole percent changes, so there are at most 101
                // updates, from 0 through 100.
                int percent = total > 0 ? (int) (progress * 100 / total) : -1;
                if (percent < 0 || percent != lastPercent) {
                    lastPercent = percent;
                    emitter.onNext(new long[]{total, progress});
                }
            }
            os.flush();
        } catch (Exception e) {
            // After disposal, the closed connection makes the read throw. That is expected, so it
            // is swallowed; only a live download rethrows.
            if (!emitter.isDisposed()) {
                throw e;
            }
        } finally {
            if (os != null) {
                os.close();
            }
            body.close();
        }
        // Only a download that ran to the end completes; a disposed download leaves no partial
        // file.
        if (emitter.isDisposed()) {
            file.delete();
        } else {
            emitter.onComplete();
        }
    }
}
