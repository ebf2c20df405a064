/*
 * Intercepts every HTTP call and rewrites the request path with its percent-escapes decoded and
 * double slashes collapsed, sends it, then inspects any text or JSON reply for an API result code.
 * Depending on the code it renews the access token, stores a server timestamp or re-signs, and
 * resends the request with fresh parameters, or it broadcasts a logout and clears the stored auth.
 * Each resend goes back through processResponse, so a retried reply is checked again, and
 * errorCount caps how deep such retries nest. Current tokens and the timestamp are read from the
 * TokenManager singleton, and signatures come from HetParamsMerge.
 */
package com.calsalio.basic.data.http.okhttp.interceptor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.AccessTokenExpiredListener;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.OkHttpManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.DateTimeUtils;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class HeTInterceptor implements Interceptor {

    /**
     * Default charset for reading a response body when the content type is missing or carries no
     * charset parameter.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Static, so it is shared by every instance: the wall-clock time in milliseconds of the last
     * successful token refresh, read by refreshToken.
     */
    private static long refreshTokenTime = 0;
    /**
     * When set, this listener supplies the renewed auth model in place of the built-in
     * refreshToken call.
     */
    private AccessTokenExpiredListener mAccessTokenExpiredListener;
    /**
     * Counts handled error codes across nested retries on this instance; it is reset to 0 when a
     * reply reaches the end of processResponse, or when it passes 5.
     */
    private int errorCount = 0;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // All work is delegated to process, which decodes the path before sending.
        return process(chain);
    }

    private boolean isText(MediaType mediaType) {
        if (mediaType == null) return false;
        if (mediaType.type() != null && mediaType.type().equals("text")) {
            return true;
        }
        if (mediaType.subtype() != null) {
            if (mediaType.subtype().equals("json")) {
                return true;
            }
        }
        return false;
    }

    public void setAccessTokenExpiredListener(AccessTokenExpiredListener accessTokenExpiredListener) {
        mAccessTokenExpiredListener = accessTokenExpiredListener;
    }


    /**
     * Reads the whole body, logs it, and for text replies maps known result codes to a retry, a
     * logout or a plain pass-through; the returned response may be the original or the response of
     * a resend.
     */
    private Response processResponse(Chain chain, Request request, Response originalResponse) throws IOException {
        ResponseBody responseBody = originalResponse.body();
        BufferedSource source = responseBody.source();
        // Buffering everything lets the body be read below through a clone while the source handed
        // back to the caller still holds all of its bytes.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();

        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            charset = contentType.charset(UTF8);
        }

        // Reading from a clone leaves the underlying buffer unconsumed, so the caller can still
        // read the original body.
        String bodyString = buffer.clone().readString(charset);

        boolean isText = isText(contentType);

        if (!TextUtils.isEmpty(bodyString)) {
            // Logging happens before the text check, so non-text bodies that decode to a non-empty
            // string are logged as well.
            Logc.e("uuok", HeTLoggerInterceptor.print(bodyString, originalResponse.request()));
        }
        if (!isText) {
            return originalResponse;
        }

        // With errorCount starting at 0, each nested retry raises it by one; the call that finds
        // it at 6 resets it and returns its reply unchanged, so at most six retries nest.
        if (errorCount > 5) {
            errorCount = 0;
            return originalResponse;
        }

        if (!TextUtils.isEmpty(bodyString)) {
            Gson gson = new Gson();
            ApiResult result = null;
            try {
                // Only the code field of ApiResult is used here; a text body that fails to parse
                // leaves result null and is returned as is.
                result = gson.fromJson(bodyString, ApiResult.class);
            } catch (JsonParseException e) {
                // A text body that is not an API result, such as an error page, is returned as is.
            }

            if (result != null) {
                // Codes not listed fall out of the switch, reset errorCount and return the
                // original reply.
                switch (result.getCode()) {
                    case 100010101:
                    case 802240104:
                        errorCount++;

                        Logc.i(HeTLoggerInterceptor.print(bodyString, originalResponse.request()));

                        AuthModel authModel = null;
                        // The listener is asked first; only when none is set does the interceptor
                        // refresh the token itself over the network.
                        if (mAccessTokenExpiredListener != null) {
                            authModel = mAccessTokenExpiredListener.accessTokenExpiredListener(true);
                        } else {
                            //自动刷新token
                            authModel = refreshToken();
                        }

                        // A resend happens only when a new auth model was obtained; the original
                        // response is closed first because its body will not be returned. A null
                        // model falls through and the original reply is returned.
                        if (authModel != null) {
                            originalResponse.close();
                            return processAccessTokenError(chain, request);
                        }
                        break;
                    // This code logs the user out and returns the original reply without a resend.
                    case 100010102:
                        errorCount++;
                        Logc.i(HeTLoggerInterceptor.print(bodyString, originalResponse.request()));
                        notifyLoginExit(result);
                        break;
                    case 100010104:
                    case 802140004:
                        errorCount++;
                        Logc.i(HeTLoggerInterceptor.print(bodyString, originalResponse.request()));

                        // The reply is parsed a second time with a Long data type; that value
                        // becomes the stored timestamp, which processTimestampError then writes
                        // into the resent request.
                        Type type = new TypeToken<ApiResult<Long>>() {
                        }.getType();
                        ApiResult apiResult = gson.fromJson(bodyString, type);
                        TokenManager.getInstance().setTimestamp((Long) apiResult.getData());
                        originalResponse.close();
                        return processTimestampError(chain, request);
                    // These codes log the user out without logging the body and return the
                    // original reply.
                    case 100021006:
                    case 802240106:
                        errorCount++;
                        notifyLoginExit(result);
                        break;
                    // The request is re-signed with the current tokens and timestamp and resent.
                    case 100010105:
                        errorCount++;
                        Logc.i(HeTLoggerInterceptor.print(bodyString, originalResponse.request()));
                        originalResponse.close();
                        return processSignError(chain, request);
                }
            }
        }

        // Any reply that reaches this point ends a retry chain, so the counter starts again from
        // zero.
        errorCount = 0;
        return originalResponse;
    }

    /**
     * Decodes the encoded path and replaces each "//" with "/": "/v1//a%20b" becomes "/v1/a b". A
     * null request gives null; if decoding throws, the still-encoded path is returned.
     */
    private String getPath(Request request) {
        if (request == null) return null;
        if (request.url() == null) return null;
        String path = request.url().encodedPath();
        try {
            path = URLDecoder.decode(path, "utf-8");
            path = path.replaceAll("//", "/");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Null is returned when the decoded path is empty, and process then sends the request
     * unchanged.
     */
    private Request changePathEncode(Request request) {
        String path = getPath(request);
        if (!TextUtils.isEmpty(path)) {
            // Only the path is decoded; the query keeps its encoding.
            return request.newBuilder().url(request.url().newBuilder().encodedPath(path).build()).build();
        }
        return null;
    }

    /**
     * The path rewrite is applied before the first send, and the rewritten request is the one any
     * later retry is built from.
     */
    private Response process(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = changePathEncode(request);
        if (newRequest != null) {
            request = newRequest;
        }
        Response response = chain.proceed(request);
        return processResponse(chain, request, response);
    }

    /**
     * Feeds every parameter except "sign" into a HetParamsMerge along with the path and the scheme
     * flag, and returns its signature; with no "sign" parameter it returns null and callers keep
     * whatever value was sent.
     */
    private String processSign(FormBody formBody, String path, boolean isHTTPS) {
        HetParamsMerge merge = new HetParamsMerge();
        merge.setPath(path);
        merge.isHttps(isHTTPS);
        boolean hasSign = false;
        String value;
        for (int i = 0; i < formBody.size(); i++) {
            String name = formBody.encodedName(i);
            value = formBody.encodedValue(i);

            try {
                // Values are decoded before signing, so the signature covers the plain text rather
                // than the percent-escaped form.
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The sign parameter is left out of its own signature input.
            if (name.equals("sign")) {
                hasSign = true;
                continue;
            }

            // The signature must match the values the resend will carry, so the stored
            // accessToken, refreshToken and timestamp replace the sent ones, with an empty string
            // when no auth model is stored.
            if (name.equals("accessToken")) {
                if (TokenManager.getInstance().getAuthModel() == null) {
                    value = "";
                } else {
                    value = TokenManager.getInstance().getAuthModel().getAccessToken();
                }
            } else if (name.equals("refreshToken")) {
                if (TokenManager.getInstance().getAuthModel() == null) {
                    value = "";
                } else {
                    value = TokenManager.getInstance().getAuthModel().getRefreshToken();
                }
            } else if (name != null && name.equals("timestamp")) {
                value = String.valueOf(TokenManager.getInstance().getTimestamp());
            }

            merge.add(name, value);
        }

        if (!hasSign) return null;

        return merge.sign();

    }

    /**
     * Rebuilds the parameters with a new sign, the stored timestamp and the current access token,
     * then resends.
     */
    private Response processSignError(Chain chain, Request request) throws IOException {
        String method = request.method();
        FormBody formBody = request.body() instanceof FormBody ? (FormBody) request.body() : null;
        // For a GET with no body, the parameters are rebuilt from the URL query. Any other method
        // without a form body (none, multipart or JSON) is sent again unchanged.
        if (formBody == null) {
            if (!request.method().equalsIgnoreCase("GET")) {
                return chain.proceed(request);
            }
            formBody = getRequestParams(request.url().query());
        }

        String path = getPath(request);
        boolean isHTTPS = request.url().url().toString().startsWith("https");

        // The sign is computed over the old parameters, but processSign substitutes the same
        // stored values that the loop below writes, so both agree.
        String sign = processSign(formBody, path, isHTTPS);

        FormBody.Builder newFormBody = new FormBody.Builder();

        String name;
        String value;

        for (int i = 0; i < formBody.size(); i++) {
            name = formBody.encodedName(i);
            value = formBody.encodedValue(i);

            if (!TextUtils.isEmpty(name) && name.equals("sign")) {
                // An empty or null sign keeps the sign value that was originally sent.
                if (!TextUtils.isEmpty(sign)) {
                    value = sign;
                }
            } else if ("timestamp".equals(name)) {
                // the sign covers the stored values, so those are sent
                value = String.valueOf(TokenManager.getInstance().getTimestamp());
            } else if ("accessToken".equals(name) && TokenManager.getInstance().getAuthModel() != null) {
                value = TokenManager.getInstance().getAuthModel().getAccessToken();
            }
            newFormBody.addEncoded(name, value);
        }

        Request newRequest = null;

        // For GET the rebuilt parameters replace the URL query; for any other method the rebuilt
        // form is sent as a POST body.
        if (method.equalsIgnoreCase("GET")) {
            String query = packageParams(newFormBody.build());

            HttpUrl newQuery = request.url().newBuilder().query(query).build();

            newRequest = request.newBuilder().url(newQuery).get().build();
        } else {
            String query = packageParams(newFormBody.build());

            newRequest = request.newBuilder().post(newFormBody.build()).build();
        }

        // The resend's reply is passed back through processResponse, so the errorCount limit
        // applies to it too.
        return processResponse(chain, newRequest, chain.proceed(newRequest));
    }

    /**
     * Resends the request with the stored refresh token, or an empty string when no auth model
     * exists.
     */
    private Response processRefreshTokenError(Chain chain, Request request) throws IOException {
        String refreshToken = TokenManager.getInstance().getAuthModel() == null ? "" : TokenManager.getInstance().getAuthModel().getRefreshToken();

        return processError(chain, request, "refreshToken", refreshToken);
    }

    /**
     * Used after a successful token renewal: the request is resent with the new access token from
     * TokenManager.
     */
    private Response processAccessTokenError(Chain chain, Request request) throws IOException {
        String accessToken = TokenManager.getInstance().getAuthModel() == null ? "" : TokenManager.getInstance().getAuthModel().getAccessToken();

        return processError(chain, request, "accessToken", accessToken);
    }

    /**
     * Used after a timestamp error: the request is resent with the timestamp just stored from the
     * server reply.
     */
    private Response processTimestampError(Chain chain, Request request) throws IOException {
        String timestamp = TokenManager.getInstance().getTimestamp() + "";
        return processError(chain, request, "timestamp", timestamp);
    }

    /**
     * Replaces the parameter named key with keyValue and refreshes the sign, timestamp and access
     * token. Form bodies, multipart bodies and anything else, meaning GET query parameters or a
     * pass-through, take three separate paths.
     */
    private Response processError(Chain chain, Request request, String key, String keyValue) throws IOException {
        String method = request.method();

        if (request.body() instanceof FormBody) {
            FormBody formBody = (FormBody) request.body();
            if (formBody == null) {
                if (!request.method().equalsIgnoreCase("GET")) {
                    return chain.proceed(request);
                }

                formBody = getRequestParams(request.url().query());
            }

            FormBody.Builder newFormBody = new FormBody.Builder();

            String name;
            String value;

            for (int i = 0; i < formBody.size(); i++) {
                name = formBody.encodedName(i);
                value = formBody.encodedValue(i);

                if (!TextUtils.isEmpty(name)) {
                    // The key override is applied first, but for sign, timestamp and accessToken
                    // the branches below then overwrite it with values from TokenManager.
                    if (name.equals(key)) {
                        value = keyValue;
                    }

                    if (name.equals("sign")) {
                        String path = getPath(request);
                        boolean isHTTPS = request.url().url().toString().startsWith("https");

                        // When getPath gives null or exactly "v1", the raw encoded path is decoded
                        // here instead, without collapsing double slashes.
                        if (path == null || path.equalsIgnoreCase("v1")) {
                            try {
                                path = URLDecoder.decode(request.url().encodedPath(), "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        // Signing uses the original form body; processSign substitutes the stored
                        // tokens and timestamp itself, so the sign matches the values written by
                        // this loop.
                        String sign = processSign(formBody, path, isHTTPS);
                        Logc.i("uuok.sign1.path:" + path + " sign:" + sign + " pathSegments:" + request.url().pathSegments().toString() + " url:" +
                                request.url() + " encodedPath:" + request.url().encodedPath());
                        if (!TextUtils.isEmpty(sign)) {
                            value = sign;
                        }
                    } else if (name.equals("timestamp")) {
                        value = String.valueOf(TokenManager.getInstance().getTimestamp());
                    } else if (name.equals("accessToken")) {
                        if (TokenManager.getInstance().getAuthModel() == null) {
                            value = "";
                        } else {
                            value = TokenManager.getInstance().getAuthModel().getAccessToken();
                        }
                    }
                }

                try {
                    // Every value is decoded before being added with addEncoded, so "a%20b" is
                    // passed on as "a b".
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                newFormBody.addEncoded(name, value);
            }

            Request newRequest = null;
            if (method.equalsIgnoreCase("GET")) {
                String query = packageParams(newFormBody.build());

                HttpUrl newQuery = request.url().newBuilder().query(query).build();

                newRequest = request.newBuilder().url(newQuery).get().build();
            } else {
                String query = packageParams(newFormBody.build());
                try {
                    String newQuery = URLDecoder.decode(query, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                newRequest = request.newBuilder().post(newFormBody.build()).build();
            }

            return processResponse(chain, newRequest, chain.proceed(newRequest));
        } else if (request.body() instanceof MultipartBody) {
            //上传文件
            MultipartBody multipartBody = (MultipartBody) request.body();
            // The rebuilt body keeps the original multipart type, such as form-data.
            MultipartBody.Builder newMultiPartBody = new MultipartBody.Builder().setType(multipartBody.type());

            for (int i = 0; i < multipartBody.size(); i++) {
                MultipartBody.Part part = multipartBody.part(i);
                //用反射获取 RequestBody  和 Headers
                Field[] fields = part.getClass().getDeclaredFields();
                RequestBody requestBody = null;
                Headers headers = null;
                for (int j = 0; j < fields.length; j++) {
                    Field field = fields[j];
                    field.setAccessible(true);//设置些属性是可以访问的
                    Object object = null;//得到此属性的值
                    try {
                        object = field.get(part);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    if (object instanceof Headers)//Headers属性的信息
                    {
                        headers = (Headers) object;
                    } else if (object instanceof RequestBody) {
                        requestBody = (RequestBody) object;
                    }
                }

                // Only the first header value is compared with exact form-data disposition
                // strings, and a part with no headers or an empty first value is not copied into
                // the new body.
                if (headers != null) {
                    String name = headers.value(0);
                    if (!TextUtils.isEmpty(name)) {
                        if (name.equalsIgnoreCase("form-data; name=\"appId\"")) {
                            // appId is replaced with AppConstant.APPID, accessToken and timestamp
                            // with the TokenManager values, and every other part is copied as it
                            // was.
                            newMultiPartBody.addPart(MultipartBody.Part.createFormData("appId", AppConstant.APPID));
                        } else if (name.equalsIgnoreCase("form-data; name=\"accessToken\"")) {
                            newMultiPartBody.addPart(MultipartBody.Part.createFormData("accessToken", TokenManager.getInstance().getAuthModel() == null ? "" : TokenManager.getInstance().getAuthModel().getAccessToken()));
                        } else if (name.equalsIgnoreCase("form-data; name=\"timestamp\"")) {
                            newMultiPartBody.addPart(MultipartBody.Part.createFormData("timestamp", String.valueOf(TokenManager.getInstance().getTimestamp())));
                        } else {
                            newMultiPartBody.addPart(part);
                        }
                    }
                }

            }
            // Multipart resends always go out as POST.
            Request newRequest = request.newBuilder().post(newMultiPartBody.build()).build();

            return processResponse(chain, newRequest, chain.proceed(newRequest));
        }

        // 无请求体时从查询参数重建
        FormBody formBody = request.body() instanceof FormBody ? (FormBody) request.body() : null;
        // A non-GET request without a form body (none, or a JSON or raw body) has nothing to
        // rewrite and is re-sent unchanged.
        if (formBody == null) {
            if (!method.equalsIgnoreCase("GET")) {
                return chain.proceed(request);
            }

            // For GET the parameters come from the URL query, with timestamp and accessToken
            // already replaced by getRequestParams.
            formBody = getRequestParams(request.url().query());
        }

        FormBody.Builder newFormBody = new FormBody.Builder();

        String name;
        String value;

        // Same rewrite as the form-body branch, without the "v1" path fallback or the sign
        // logging.
        for (int i = 0; i < formBody.size(); i++) {
            name = formBody.encodedName(i);
            value = formBody.encodedValue(i);

            if (!TextUtils.isEmpty(name)) {
                if (name.equals(key)) {
                    value = keyValue;
                }

                if (name.equals("sign")) {
                    String sign = processSign(formBody, getPath(request), request.url().url().toString().startsWith("https"));
                    if (!TextUtils.isEmpty(sign)) {
                        value = sign;
                    }
                } else if (name.equals("timestamp")) {
                    value = String.valueOf(TokenManager.getInstance().getTimestamp());
                } else if (name.equals("accessToken")) {
                    if (TokenManager.getInstance().getAuthModel() == null) {
                        value = "";
                    } else {
                        value = TokenManager.getInstance().getAuthModel().getAccessToken();
                    }
                }
            }

            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            newFormBody.addEncoded(name, value);
        }

        Request newRequest = null;
        if (method.equalsIgnoreCase("GET")) {
            String query = packageParams(newFormBody.build());

            HttpUrl newQuery = request.url().newBuilder().query(query).build();

            newRequest = request.newBuilder().url(newQuery).get().build();
        } else {
            String query = packageParams(newFormBody.build());
            try {
                String newQuery = URLDecoder.decode(query, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            newRequest = request.newBuilder().post(newFormBody.build()).build();
        }

        return processResponse(chain, newRequest, chain.proceed(newRequest));
    }

    /**
     * 作废
     * 执行加入公共参数的错误处理
     */
    private Response processErrorBak(Chain chain, Request request, String key, String keyValue) throws IOException {
        String method = request.method();
        FormBody formBody = null;
        // The body is cast straight to FormBody, and a null body sends a non-GET request again
        // unchanged.
        formBody = (FormBody) request.body();
        if (formBody == null) {
            if (!method.equalsIgnoreCase("GET")) {
                return chain.proceed(request);
            }

            formBody = getRequestParams(request.url().query());
        }

        FormBody.Builder newFormBody = new FormBody.Builder();

        String name;
        String value;

        for (int i = 0; i < formBody.size(); i++) {
            name = formBody.encodedName(i);
            value = formBody.encodedValue(i);

            if (!TextUtils.isEmpty(name)) {
                if (name.equals(key)) {
                    value = keyValue;
                }

                // Here only the key parameter and the sign are replaced; timestamp and accessToken
                // keep their sent values unless one of them is the key.
                if (name.equals("sign")) {
                    String sign = processSign(formBody, getPath(request), request.url().url().toString().startsWith("https"));
                    if (!TextUtils.isEmpty(sign)) {
                        value = sign;
                    }
                }
            }

            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            newFormBody.addEncoded(name, value);
        }

        Request newRequest = null;
        if (method.equalsIgnoreCase("GET")) {
            String query = packageParams(newFormBody.build());

            HttpUrl newQuery = request.url().newBuilder().query(query).build();

            newRequest = request.newBuilder().url(newQuery).get().build();
        } else {
            String query = packageParams(newFormBody.build());

            try {
                String newQuery = URLDecoder.decode(query, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            newRequest = request.newBuilder().post(newFormBody.build()).build();
        }

        return processResponse(chain, newRequest, chain.proceed(newRequest));
    }

    /**
     * Resends a form body with the stored accessToken, refreshToken and timestamp, each decoded,
     * as a POST; the sign keeps its original value.
     */
    private Response processHetException(Chain chain, Request request) throws IOException {
        FormBody formBody = (FormBody) request.body();

        FormBody.Builder newFormBody = new FormBody.Builder();

        String name;
        String value;
        for (int i = 0; i < formBody.size(); i++) {
            name = formBody.encodedName(i);
            value = formBody.encodedValue(i);

            if (!TextUtils.isEmpty(name)) {
                if (name.equals("accessToken")) {
                    if (TokenManager.getInstance().getAuthModel() == null) {
                        value = "";
                    } else {
                        value = TokenManager.getInstance().getAuthModel().getAccessToken();
                    }
                } else if (name.equals("refreshToken")) {
                    if (TokenManager.getInstance().getAuthModel() == null) {
                        value = "";
                    } else {
                        value = TokenManager.getInstance().getAuthModel().getRefreshToken();
                    }
                } else if (name != null && name.equals("timestamp")) {
                    value = String.valueOf(TokenManager.getInstance().getTimestamp());
                }
            }

            try {
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            newFormBody.addEncoded(name, value);
        }

        Request newRequest = request.newBuilder().post(newFormBody.build()).build();

        return processResponse(chain, newRequest, chain.proceed(newRequest));
    }


    private AuthModel reLogin() throws IOException {
        return null;
    }


    /**
     * Synchronized, so concurrent refreshes on this instance run one at a time. A refresh that
     * succeeded under 10 ms ago returns the stored model without a network call; otherwise the
     * refresh API is called synchronously on this thread.
     */
    private synchronized AuthModel refreshToken() throws IOException {
        if (System.currentTimeMillis() - refreshTokenTime < 10) {
            return TokenManager.getInstance().getAuthModel();
        }

        ApiResult<AuthModel> result = Api.getInstance().refreshTokenSync().execute().body();
        if (result != null) {
            // Code 0 with data stores the new model and its time and returns it; any other code
            // logs out; a null body or null data gives null, and no resend follows.
            if (result.getCode() == 0) {
                if (result.getData() != null) {
                    refreshTokenTime = System.currentTimeMillis();
                    TokenManager.getInstance().setAuthModel(result.getData());
                    return result.getData();
                }
            } else {
                notifyLoginExit(result);
            }
        }

        return null;
    }

    /**
     * The message is passed through DateTimeUtils.utc2BeiJingTime and posted as a "loginout"
     * event; then every call on the shared client's dispatcher is cancelled and the stored auth is
     * cleared.
     */
    private void notifyLoginExit(ApiResult result) {
        String msg = DateTimeUtils.utc2BeiJingTime(result.getMsg());
        Logc.e("notifyLoginExit ################## " + msg, false);

        RxBus.getInstance().post("loginout", msg);
        OkHttpManager.getClient().dispatcher().cancelAll();
        TokenManager.getInstance().clearAuth();
    }

    /**
     * 通过请求参数中获取对应FormBody进行
     */
    private FormBody getRequestParams(String query) {
        // Splits a query on "&" and then "=" into an encoded form body: "timestamp=1&x=2&flag"
        // keeps x=2, swaps in the stored timestamp and drops "flag", which has no value. For
        // "a=b=c" only "b" is kept. A null query gives null.
        if (query == null) return null;
        String[] params = query.split("&");
        if (params == null) return null;
        TreeMap<String, String> map = new TreeMap<>();

        FormBody.Builder newFormBody = new FormBody.Builder();

        for (String param : params) {
            String[] p = param.split("=");
            if (p.length >= 2) {
                if (p[0] != null && p[0].equals("timestamp")) {
                    p[1] = String.valueOf(TokenManager.getInstance().getTimestamp());
                } else if (p[0] != null && p[0].equals("accessToken")) {
                    p[1] = TokenManager.getInstance().getAuthModel() == null ? "" : TokenManager.getInstance().getAuthModel().getAccessToken();
                }
                map.put(p[0], p[1]);

                newFormBody.addEncoded(p[0], p[1]);
            }
        }

        return newFormBody.build();
    }

    /**
     * 重新包装加入固定参数
     */
    private String packageParams(FormBody formBody) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < formBody.size(); i++) {
            String name = formBody.encodedName(i);
            String value = formBody.encodedValue(i);

            if (!TextUtils.isEmpty(name)) {
                list.add(name);

                if (name.equals("timestamp")) {
                    value = String.valueOf(TokenManager.getInstance().getTimestamp());
                } else if (name.equals("accessToken")) {
                    value = TokenManager.getInstance().getAuthModel() == null ? "" : TokenManager.getInstance().getAuthModel().getAccessToken();
                }

                try {
                    value = URLDecoder.decode(value, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                list.add(value);
            }
        }

        StringBuilder builder = new StringBuilder();
        namesAndValuesToQueryString(builder, list);
        return builder.toString();
    }

    /**
     * Reads the list as name, value pairs at even and odd indexes, so it needs an even size, which
     * packageParams always supplies. A null value writes a bare name: ["a","1","b",null] gives
     * "a=1&b".
     */
    private void namesAndValuesToQueryString(StringBuilder result, List<String> mQueryNamesAndValues) {

        for (int i = 0, size = mQueryNamesAndValues.size(); i < size; i += 2) {
            String name = mQueryNamesAndValues.get(i);
            String value = mQueryNamesAndValues.get(i + 1);
            if (i > 0) result.append('&');
            result.append(name);
            if (value != null) {
                result.append('=');
                result.append(value);
            }
        }
    }

    public static void main(String args[]) {
    }

}
