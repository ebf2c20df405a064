// Stand-in for the vendor cloud: the latest app package (upgrade/get) and its download.
package cloud;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packages by appType + ":" + appSign in state.parts "upgrade" (the app is appType 1; other
 * modules may add theirs). The download is a generated zip of the record's fileSize.
 */
public class VersionRoutes {
    private final Map<String, JsonObject> packages;

    @SuppressWarnings("unchecked")
    public VersionRoutes(CloudServer s) {
        packages = (Map<String, JsonObject>) s.state.parts.computeIfAbsent("upgrade", k -> new ConcurrentHashMap<>());
        JsonObject app = s.seed("message").getAsJsonObject().getAsJsonObject("appVersion").deepCopy();
        String key = app.get("appType").getAsString() + ":" + app.get("appSign").getAsString();
        app.addProperty("url", s.url() + "/v1/app/cms/app/upgrade/download?package=" + key);
        packages.put(key, app);
        // data null: no package of that sign and type
        s.route("/v1/app/cms/app/upgrade/get", r -> packages.get(r.param("appType") + ":" + r.param("appSign")));
        s.route("/v1/app/cms/app/upgrade/download", r -> {
            JsonObject p = packages.get(r.param("package"));
            if (p == null) throw new CloudError(100022006, "no such package");
            return new Raw("application/vnd.android.package-archive", apk(p.get("fileSize").getAsInt()));
        });
    }

    /** The app's package record (mutable), e.g. to change its mainVersion. */
    @SuppressWarnings("unchecked")
    public static JsonObject appVersion(CloudServer s, String appSign) {
        return ((Map<String, JsonObject>) s.state.parts.get("upgrade")).get("1:" + appSign);
    }

    /** A zip of about size bytes (one stored entry of random bytes). */
    private static byte[] apk(int size) {
        byte[] dex = new byte[Math.max(0, size - 200)];
        new Random(size).nextBytes(dex);
        CRC32 crc = new CRC32();
        crc.update(dex);
        ZipEntry e = new ZipEntry("classes.dex");
        e.setMethod(ZipEntry.STORED);
        e.setSize(dex.length);
        e.setCrc(crc.getValue());
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(e);
            zip.write(dex);
            zip.closeEntry();
        } catch (IOException x) {
            throw new IllegalStateException(x);
        }
        return out.toByteArray();
    }
}
