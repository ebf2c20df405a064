// Stand-in for the vendor cloud: what the app's device screens ask beyond device control (device
// location, the shoe box's custom schedule, the humidifier's plans and the mini's timers kept as
// config data) and the shoe catalogue service with its images.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Per device (of the caller's list, else 100022000): the location of the seed; the custom
 * schedule (pattern 1 keeps the daily row of week -1 as "days", pattern 2 the seven rows of weeks
 * 1..6 and 0 as "weeks", Monday first); the config data table of its product (seed "configTables":
 * numbered slots of fields, all 0 until set), answered as a JSON string and merged by
 * configurationData. The catalogue answers {"Act":"GetSortShoes","Lang":..} with the shoe names
 * of that language (else English), ErrCode "0"; any other Act gets ErrCode "1". State in
 * state.parts "appdev" (this object).
 */
public class AppDeviceRoutes {
    static final int NOT_EXIST = 100022000;
    static final int BAD_PARAM = 100010200;

    private final CloudState state;
    private final JsonObject seed;
    /** deviceId -> {"days","weeks","pattern"}. */
    private final Map<String, JsonObject> schedules = new ConcurrentHashMap<>();
    /** deviceId -> config data table. */
    private final Map<String, JsonObject> configData = new ConcurrentHashMap<>();
    /** The catalogue's requests (the JSON bodies), oldest first. */
    public final List<String> catalogueRequests = new CopyOnWriteArrayList<>();

    public AppDeviceRoutes(CloudServer s) {
        state = s.state;
        state.parts.put("appdev", this);
        seed = s.seed("appdev").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("configData").entrySet()) {
            configData.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
        }

        s.route("/v1/device/data/getLocation", r -> {
            mine(r);
            JsonElement location = seed.getAsJsonObject("locations").get(r.param("deviceId"));
            return location == null ? new JsonObject() : location;
        });
        s.route("/v1/app/customization/smartShoebox/getCustomConfig", r -> schedule(mine(r)));
        s.route("/v1/app/customization/smartShoebox/saveCustomConfig", this::saveSchedule);
        s.route("/v1/device/config/getConfigData", r -> table(mine(r)).toString());
        s.route("/v1/device/config/configurationData", r -> {
            JsonObject d = mine(r);
            JsonObject sent;
            try {
                sent = new JsonParser().parse(r.param("json")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new CloudError(BAD_PARAM, "json is not a JSON object");
            }
            JsonObject table = table(d);
            for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
                if (!e.getKey().equals("Reserved") && !table.has(e.getKey())) {
                    throw new CloudError(BAD_PARAM, "no field " + e.getKey() + " for this product");
                }
            }
            sent.remove("Reserved");
            for (Map.Entry<String, JsonElement> e : sent.entrySet()) table.add(e.getKey(), e.getValue());
            return null;
        });
        s.route("/wxSortDrying.ashx", r -> {
            catalogueRequests.add(r.body == null ? "" : r.body);
            return new Raw("application/json;charset=UTF-8", catalogue(r.body).toString().getBytes(StandardCharsets.UTF_8));
        });
        for (JsonElement sort : seed.getAsJsonArray("catalogue")) {
            for (JsonElement shoe : sort.getAsJsonObject().getAsJsonArray("shoeList")) {
                for (String key : new String[]{"shoeNomalImage", "shoeDryingImage", "shoeDetailImage"}) {
                    String path = URI.create(shoe.getAsJsonObject().get(key).getAsString()).getPath();
                    s.route(path, r -> new Raw("image/png", picture(path.hashCode(), 8, "png")));
                }
            }
        }
    }

    /** The stored config data of a device (its product's table), e.g. for tests. */
    public JsonObject configData(String deviceId) {
        return configData.get(deviceId);
    }

    /** The stored custom schedule of a device: {"days","weeks","pattern"} or null. */
    public JsonObject schedule(String deviceId) {
        return schedules.get(deviceId);
    }

    private JsonObject schedule(JsonObject d) {
        JsonObject sc = schedules.get(d.get("deviceId").getAsString());
        return sc == null ? new JsonObject() : sc;
    }

    private Object saveSchedule(Req r) throws CloudError {
        JsonObject d = mine(r);
        String pattern = r.param("pattern");
        JsonArray rows;
        try {
            rows = new JsonParser().parse(r.param("configList")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new CloudError(BAD_PARAM, "configList is not a JSON array");
        }
        JsonObject[] byWeek = new JsonObject[8];
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            int week = row.has("week") ? row.get("week").getAsInt() : -2;
            if (week < -1 || week > 6) throw new CloudError(BAD_PARAM, "week must be -1..6");
            for (int h = 0; h < 24; h++) {
                int mode = row.has("time" + h) ? row.get("time" + h).getAsInt() : 0;
                if (mode < 0 || mode > 4) throw new CloudError(BAD_PARAM, "time" + h + " must be 0..4");
            }
            byWeek[week + 1] = row;
        }
        JsonObject sc = schedule(d).deepCopy();
        if ("1".equals(pattern)) {
            if (byWeek[0] == null) throw new CloudError(BAD_PARAM, "a daily schedule needs the row of week -1");
            JsonObject days = byWeek[0].deepCopy();
            days.remove("week");
            sc.add("days", days);
        } else if ("2".equals(pattern)) {
            JsonArray weeks = new JsonArray();
            for (int w : new int[]{1, 2, 3, 4, 5, 6, 0}) {
                if (byWeek[w + 1] == null) throw new CloudError(BAD_PARAM, "a weekly schedule needs weeks 0..6");
                weeks.add(byWeek[w + 1]);
            }
            sc.add("weeks", weeks);
        } else {
            throw new CloudError(BAD_PARAM, "pattern must be 1 or 2");
        }
        sc.addProperty("pattern", Integer.parseInt(pattern));
        schedules.put(d.get("deviceId").getAsString(), sc);
        return null;
    }

    /** The device's config data, made on first use from its product's table (all 0). */
    private JsonObject table(JsonObject d) throws CloudError {
        JsonObject spec = seed.getAsJsonObject("configTables").getAsJsonObject(d.get("productId").getAsString());
        if (spec == null) throw new CloudError(BAD_PARAM, "no config data for this product");
        return configData.compute(d.get("deviceId").getAsString(), (id, old) -> {
            JsonObject t = new JsonObject();
            for (int n = 1; n <= spec.get("slots").getAsInt(); n++) {
                for (JsonElement f : spec.getAsJsonArray("fields")) {
                    String key = String.format(f.getAsString(), n);
                    t.add(key, old != null && old.has(key) ? old.get(key) : new JsonPrimitive(0));
                }
            }
            return t;
        });
    }

    private JsonObject catalogue(String body) {
        JsonObject out = new JsonObject();
        JsonObject req;
        try {
            req = new JsonParser().parse(body).getAsJsonObject();
        } catch (RuntimeException e) {
            req = new JsonObject();
        }
        if (!req.has("Act") || !"GetSortShoes".equals(req.get("Act").getAsString())) {
            out.addProperty("ErrCode", "1");
            out.addProperty("ErrMsg", "unknown Act");
            return out;
        }
        String lang = req.has("Lang") ? req.get("Lang").getAsString() : "";
        JsonArray sorts = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("catalogue")) {
            JsonObject sort = e.getAsJsonObject().deepCopy();
            sort.addProperty("SortName", text(sort.getAsJsonObject("SortName"), lang));
            for (JsonElement shoe : sort.getAsJsonArray("shoeList")) {
                JsonObject o = shoe.getAsJsonObject();
                o.addProperty("shoeName", text(o.getAsJsonObject("shoeName"), lang));
                o.addProperty("shoeTips", text(o.getAsJsonObject("shoeTips"), lang));
            }
            sorts.add(sort);
        }
        out.addProperty("ErrCode", "0");
        out.add("sortShoeList", sorts);
        return out;
    }

    /** The text of the language ("zh_CN" -> "zh"), else English. */
    private static String text(JsonObject texts, String lang) {
        String key = lang.split("_")[0];
        return (texts.has(key) ? texts.get(key) : texts.get("en")).getAsString();
    }

    /** A side x side picture of one colour, in ImageIO's format ("png", "jpg"). */
    static byte[] picture(int rgb, int side, String format) {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb & 0xFFFFFF));
        g.fillRect(0, 0, side, side);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The caller's record of the request's deviceId; 100022000 when it is not in the caller's list. */
    private JsonObject mine(Req r) throws CloudError {
        String id = r.param("deviceId");
        List<JsonObject> list = state.devices(r.userId());
        synchronized (list) {
            for (JsonObject d : list) {
                if (d.get("deviceId").getAsString().equals(id)) return d;
            }
        }
        throw new CloudError(NOT_EXIST, "device " + id + " does not exist");
    }
}
