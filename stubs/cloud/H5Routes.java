// Stand-in for the vendor cloud: the H5 packages, i.e. an app sign's common H5 SDK (upgrade/get with
// appType 6, answered by VersionRoutes) and each product's device page plug (getLatestVersion), with
// their zips.
package cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Records in state.parts "upgrade" (shared with VersionRoutes): "6:" + appSign for the common SDK,
 * "5:" + productId for a plug. A package's zip holds one top folder (the record's "folder"): a plug's
 * has page/index.html, the common one js/bridge.js; both name the record's mainVersion, and its
 * fileMd5 is the zip's MD5, so a changed record downloads as a new package.
 */
public class H5Routes {
    /** getLatestVersion: the product has no plug. */
    static final int NO_PLUG = 100022707;
    private final Map<String, JsonObject> packages;

    @SuppressWarnings("unchecked")
    public H5Routes(CloudServer s) {
        packages = (Map<String, JsonObject>) s.state.parts.computeIfAbsent("upgrade", k -> new ConcurrentHashMap<>());
        JsonObject seed = s.seed("h5").getAsJsonObject();
        JsonObject common = seed.getAsJsonObject("common").deepCopy();
        String key = "6:" + common.get("appSign").getAsString();
        common.addProperty("url", s.url() + "/stub/h5/common.zip?package=" + key);
        common.addProperty("fileMd5", md5(zip(common)));
        packages.put(key, common);
        for (JsonElement e : seed.getAsJsonArray("plugs")) {
            JsonObject plug = e.getAsJsonObject().deepCopy();
            String k = "5:" + plug.get("productId").getAsString();
            plug.addProperty("url", s.url() + "/stub/h5/plug.zip?package=" + k);
            packages.put(k, plug);
        }

        s.route("/v1/app/cms/app/upgrade/getLatestVersion", r -> {
            JsonObject plug = packages.get("5:" + r.param("productId"));
            if (plug == null) throw new CloudError(NO_PLUG, "no h5 page for product " + r.param("productId"));
            JsonObject out = plug.deepCopy();
            out.addProperty("fileMd5", md5(zip(plug)));
            return out;
        });
        s.route("/stub/h5/plug.zip", this::download);
        s.route("/stub/h5/common.zip", this::download);
    }

    /** A product's plug record (mutable), e.g. to publish a new mainVersion. */
    @SuppressWarnings("unchecked")
    public static JsonObject plug(CloudServer s, String productId) {
        return ((Map<String, JsonObject>) s.state.parts.get("upgrade")).get("5:" + productId);
    }

    private Object download(Req r) throws CloudError {
        JsonObject p = packages.get(r.param("package"));
        if (p == null || !p.has("folder")) throw new CloudError(100022006, "no such package");
        return new Raw("application/zip", zip(p));
    }

    private static byte[] zip(JsonObject p) {
        String folder = p.get("folder").getAsString();
        String version = p.get("mainVersion").getAsString();
        boolean plug = p.has("productId");
        String name = plug ? folder + "/page/index.html" : folder + "/js/bridge.js";
        String text = plug
                ? "<html><head><title>" + folder + " " + version + "</title></head><body data-product=\""
                + p.get("productId").getAsString() + "\" data-version=\"" + version + "\"></body></html>\n"
                : "/* common h5 sdk " + version + " */\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry(name);
            e.setTime(0);
            zip.putNextEntry(e);
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] b) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
