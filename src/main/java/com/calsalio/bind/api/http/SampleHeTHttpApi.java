/*
 * Adapts the binding server calls that BindHttpApi exposes as RxJava observables to the
 * IHttpCallback style, and inherits the generic HTTP helpers from SampleHttpApi. Every public
 * method subscribes once with three actions. The next action unwraps the ApiResult, the error
 * action maps the throwable to onFailed, and the completion action calls onComplete. A result code
 * of 0 means success and sends the payload, or a field of it, to onResponse. A null response gives
 * failure code 1, a non-zero server code is passed through with the server message, and a
 * throwable gives -1 (2 in getBindState). No state is kept between calls.
 */
package com.calsalio.bind.api.http;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.bean.BindSucessBean;
import com.calsalio.module.bean.ServerInfoBean;
import com.calsalio.module.util.Logc;

import rx.functions.Action0;
import rx.functions.Action1;

public class SampleHeTHttpApi extends SampleHttpApi {

    private String parseVersionFromString(String string) {

        int version = 0;
        try {
            try {
                String substr = string;
                if (string.length() > 6) {
                    substr = string.substring(0, 6);
                }
                substr = substr.replaceAll("\\.", "").replace("V", "");
                version = Integer.parseInt(substr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } finally {
            return String.valueOf(version);
        }
    }


    @Override
    public void setBleVersion(String Mac, int prodId, String vst, int flag, final IHttpCallback httpCallback) {
        // The arguments go through unchanged, and the raw ApiResult is not unwrapped further, so
        // on code 0 whatever getData returns is handed on, including null.
        BindHttpApi.getInstance().setBleVersion(Mac, prodId, vst, flag).subscribe(new Action1<ApiResult>() {
            @Override
            public void call(ApiResult o) {
                // Code 1 keeps a missing response apart from the -1 that the error action uses for
                // transport failures.
                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }
                if (o.getCode() == 0) {
                    httpCallback.onResponse(o.getData());
                } else {
                    // The server's own code and message reach the caller, so callers see codes
                    // beyond 1 and -1.
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Under RxJava's contract an error is terminal and the completion action does not
                // run afterwards, so cleanup that sits only in onComplete is skipped when onFailed
                // comes from here.
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                // Runs after the next action when the observable completes normally, so onComplete
                // follows both onResponse and a server-code onFailed.
                httpCallback.onComplete();
            }
        });
    }

    @Override
    public void getHetValueForKey(String key, final IHttpCallback httpCallback) {
        // Only the value string of the returned ParamValueBean is passed on, not the bean.
        BindHttpApi.getInstance().getValueForKey(key).subscribe(new Action1<ApiResult<ParamValueBean>>() {
            @Override
            public void call(ApiResult<ParamValueBean> o) {
                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }
                if (o.getCode() == 0) {
                    ParamValueBean paramValueBean = o.getData();
                    // Unlike the bind methods, a missing bean on code 0 is not treated as a
                    // failure. For example, a reply with code 0 and no data calls onResponse(null)
                    // and then onComplete.
                    if (paramValueBean == null) {
                        httpCallback.onResponse(null);
                        return;
                    }
                    String value = paramValueBean.getValue();
                    httpCallback.onResponse(value);
                } else {
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    @Override
    public void bindForBindCode(String bindCode, String lanIp, String vstName, final IHttpCallback httpCallback) {
        // The reply carries a BindSucessBean, but only its device id is forwarded.
        BindHttpApi.getInstance().bindForBindCode(bindCode, lanIp, vstName).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> o) {

                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }
                if (o.getCode() == 0) {
                    BindSucessBean bindSucessBean = o.getData();
                    // On code 0, absent data is reported as failure 1, the same code as a missing
                    // response, so the caller cannot tell the two apart.
                    if (bindSucessBean == null) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(bindSucessBean.getDeviceId());
                } else {
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    @Override
    public void getBindState(String id, final IHttpCallback httpCallback) {
        // On success the whole DeviceBean is forwarded. This is the only method here whose
        // transport error uses a code other than -1.
        BindHttpApi.getInstance().getBindState(id).subscribe(new Action1<ApiResult<DeviceBean>>() {
            @Override
            public void call(ApiResult<DeviceBean> o) {

                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if (o.getCode() == 0) {
                    DeviceBean deviceBean = o.getData();
                    if (deviceBean == null) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(deviceBean);
                } else {
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.i("getBindState.Throwable");
                // Code 2 rather than -1 marks a throwable from the bind-state query. For example,
                // a timeout gives onFailed(2, e) after the log line, and onComplete does not
                // follow.
                httpCallback.onFailed(2, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    @Override
    public void bind(String bindCode, int type, final IHttpCallback httpCallback) {
        // The int type becomes its decimal string, for example 3 becomes "3", and it goes before
        // bindCode, the reverse of this method's parameter order.
        BindHttpApi.getInstance().bind(String.valueOf(type), bindCode).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> o) {
                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if (o.getCode() == 0) {
                    BindSucessBean sucessBean = o.getData();
                    if (sucessBean == null) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    // The caller receives the whole BindSucessBean, not just the device id as in
                    // bindForBindCode.
                    httpCallback.onResponse(sucessBean);
                } else {
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    @Override
    public void bind(int type, String deviceToken, String hetToken, final IHttpCallback httpCallback) {
        // This overload takes the two tokens and passes the type as an int. Its result handling is
        // the same as the code-based bind.
        BindHttpApi.getInstance().bind(type, deviceToken, hetToken).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> o) {
                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }
                if (o.getCode() == 0) {
                    BindSucessBean sucessBean = o.getData();
                    if (sucessBean == null) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(sucessBean);
                } else {
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    @Override
    public void bind(int type, String code, int sequence, int week, int time, int prodId, String mac,
                     final IHttpCallback httpCallback) {
        // All seven values are forwarded in the order they are declared. None of them is checked
        // or converted here.
        BindHttpApi.getInstance().bind(type, code, sequence, week, time, prodId, mac).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> o) {
                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }
                if (o.getCode() == 0) {
                    BindSucessBean sucessBean = o.getData();
                    if (sucessBean == null) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(sucessBean);
                } else {
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    @Override
    public void bindForCLink(String lanIp, String bleVersion, String vst, final IHttpCallback httpCallback) {
        // The LAN address, BLE version and vst name go through as given, and the whole
        // BindSucessBean is forwarded on success.
        BindHttpApi.getInstance().bindForCLink(lanIp, bleVersion, vst).subscribe(new Action1<ApiResult<BindSucessBean>>() {
            @Override
            public void call(ApiResult<BindSucessBean> o) {

                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }

                if (o.getCode() == 0) {
                    BindSucessBean sucessBean = o.getData();
                    if (sucessBean == null) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(sucessBean);
                } else {
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }

    @Override
    public void getBindConfig(final IHttpCallback httpCallback) {
        // Takes no arguments. On code 0 a non-null ServerInfoBean is forwarded, and null data
        // fails with code 1.
        BindHttpApi.getInstance().getBindConfig().subscribe(new Action1<ApiResult<ServerInfoBean>>() {
            @Override
            public void call(ApiResult<ServerInfoBean> o) {
                if (o == null) {
                    httpCallback.onFailed(1, new Exception("response is null"));
                    return;
                }
                if (o.getCode() == 0) {
                    ServerInfoBean sucessBean = o.getData();
                    if (sucessBean == null) {
                        httpCallback.onFailed(1, new Exception("response is null"));
                        return;
                    }
                    httpCallback.onResponse(sucessBean);
                } else {
                    httpCallback.onFailed(o.getCode(), new Exception(o.getMsg()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                httpCallback.onFailed(-1, throwable);
            }
        }, new Action0() {
            @Override
            public void call() {
                httpCallback.onComplete();
            }
        });
    }


}
