package com.calsalio.basic.base.helper;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Request transformers: the call runs on the io scheduler, its result arrives on the main thread.
 */
public class RxSchedulers {

    public static <T> Observable.Transformer<T, T> io_main() {
        return observable -> observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * As io_main, and every failure arrives as an ApiException: transport errors mapped by
     * ApiException.handleException, and an ApiResult whose code is neither 0 nor one of the codes
     * callers handle themselves (ApiException.isOk) as ApiException(code, msg).
     */
    public static <T> Observable.Transformer<T, T> apply_io_main() {
        return observable -> observable
                .map(t -> {
                    if (t instanceof ApiResult && !ApiException.isOk(((ApiResult) t).getCode())) {
                        throw new ApiException(((ApiResult) t).getCode(), ((ApiResult) t).getMsg());
                    }
                    return t;
                })
                .onErrorResumeNext(e -> Observable.<T>error(ApiException.handleException(e)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unwraps data; a non-zero code arrives as ServerException(code, msg).
     */
    public static <T> Observable.Transformer<ApiResult<T>, T> _io_main() {
        return observable -> observable
                .map(result -> {
                    if (result.getCode() != 0) {
                        throw new ServerException(result.getCode(), result.getMsg());
                    }
                    return result.getData();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
