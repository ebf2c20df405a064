package com.calsalio.basic.data.api.token;

import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.okhttp.listener.UploadProgressListener;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Builds the parameters of a cloud request: the caller's fields plus appId, accessToken,
 * timestamp and sign as asked.
 * <p>
 * sign = lower-case hex MD5 (UTF-8) of
 * {@code ("https"|"http") + path + "k1=v1&k2=v2..." + "&" + APP_SECRET}, the fields sorted by name,
 * without "sign" and without empty values (HeTInterceptor.processSign recomputes it the same way).
 */
public class HetParamsMerge {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final TreeMap<String, String> params = new TreeMap<>();
    private final List<MultipartBody.Part> fileParts = new ArrayList<>();
    private String host;
    private String path;
    private boolean https;
    private boolean sign;
    private boolean accessToken;
    private boolean timeStamp;
    private boolean needAppId = true;

    public HetParamsMerge() {
    }

    /**
     * @param host base URL (or whole URL) of the request; its path is signed when setPath isn't called
     */
    public HetParamsMerge(String host) {
        this.host = host;
    }

    /**
     * A null value leaves the field out.
     */
    public HetParamsMerge add(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return this;
    }

    /**
     * Values are sent as text (H5 maps may hold numbers).
     */
    public HetParamsMerge addMap(Map<?, ?> map) {
        if (map != null) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                add(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
        }
        return this;
    }

    public HetParamsMerge addFile(String key, File file, UploadProgressListener listener) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
        fileParts.add(MultipartBody.Part.createFormData(key, file.getName(), body));
        return this;
    }

    public HetParamsMerge setPath(String path) {
        this.path = path;
        return this;
    }

    public HetParamsMerge isHttps(boolean https) {
        this.https = https;
        return this;
    }

    public HetParamsMerge sign(boolean sign) {
        this.sign = sign;
        return this;
    }

    /**
     * Sign flag of a GET request (signed the same way).
     */
    public HetParamsMerge signget(boolean sign) {
        return sign(sign);
    }

    public HetParamsMerge accessToken(boolean accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public HetParamsMerge timeStamp(boolean timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }

    public HetParamsMerge needAppId(boolean needAppId) {
        this.needAppId = needAppId;
        return this;
    }

    /**
     * The fields to send, sorted by name.
     */
    public TreeMap<String, String> getParams() {
        if (needAppId && !params.containsKey("appId")) {
            params.put("appId", AppConstant.APPID);
        }
        if (accessToken) {
            AuthModel auth = TokenManager.getInstance().getAuthModel();
            params.put("accessToken", auth == null || auth.getAccessToken() == null ? "" : auth.getAccessToken());
        }
        if (timeStamp) {
            params.put("timestamp", String.valueOf(TokenManager.getInstance().getTimestamp()));
        }
        if (sign) {
            params.put("sign", sign());
        }
        return params;
    }

    /**
     * The fields as multipart text parts, followed by the added files.
     */
    public List<MultipartBody.Part> buildParts() {
        List<MultipartBody.Part> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : getParams().entrySet()) {
            parts.add(MultipartBody.Part.createFormData(e.getKey(), e.getValue()));
        }
        parts.addAll(fileParts);
        return parts;
    }

    /**
     * The sign of the fields added so far.
     */
    public String sign() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey()) && !e.getValue().isEmpty()) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.insert(0, (https ? "https" : "http") + signPath()).append('&').append(AppConstant.APP_SECRET);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(UTF8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String signPath() {
        if (path != null) {
            return path;
        }
        HttpUrl url = host == null ? null : HttpUrl.parse(host);
        return url == null ? "" : url.encodedPath();
    }
}
