// Stand-in for the vendor cloud: the app's advertisements and news (list, reading, collect, like, share),
// the pictures they show, and the splash's boot picture.
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ads by id and news from seed/app.json. Each user's collected and liked news are kept here, and the
 * counts of a news item follow them (reads, collects, likes, shares). State in state.parts "app".
 * /self/App/<locale>.jpg (the locales the splash asks) is a JPEG of one colour, BOOT_COLOR.
 */
public class AppRoutes {
    static final int BAD_PARAM = 100010200;
    static final int NOT_FOUND = 100022404;
    /** The colour (RGB) of the splash's boot picture. */
    public static final int BOOT_COLOR = 0x2080c0;

    private final CloudServer s;
    /** newsId -> the news item, in list order (newest first). */
    private final Map<Integer, JsonObject> news = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> ads = new LinkedHashMap<>();
    /** userId -> collected newsIds, last collected first. */
    private final Map<String, List<Integer>> collects = new ConcurrentHashMap<>();
    /** userId -> liked newsIds. */
    private final Map<String, Set<Integer>> supports = new ConcurrentHashMap<>();

    public AppRoutes(CloudServer s) {
        this.s = s;
        s.state.parts.put("app", this);
        JsonObject seed = s.seed("app").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject n = e.getAsJsonObject();
            n.addProperty("viewsCount", 0);
            n.addProperty("collectCount", 0);
            n.addProperty("supportCount", 0);
            n.addProperty("shareCount", 0);
            news.put(n.get("newsId").getAsInt(), n);
        }
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            ads.put(e.getAsJsonObject().get("advId").getAsInt(), e.getAsJsonObject());
        }

        s.route("/v1/app/manage/common/adv/getAdvListByIds", this::advList);
        s.route("/v1/app/cms/news/getNewsList", r -> {
            List<JsonObject> all = new ArrayList<>(news.values());
            if (r.has("recommend")) {
                all.removeIf(n -> n.get("recommend").getAsInt() != Integer.parseInt(r.param("recommend")));
            }
            return page(all, r);
        });
        s.route("/v1/app/cms/news/isDoEvent", this::read);
        s.route("/v1/app/cms/news/ope", this::ope);
        s.route("/v1/app/cms/news/share", r -> {
            JsonObject n = news(r);
            synchronized (n) {
                n.addProperty("shareCount", n.get("shareCount").getAsInt() + 1);
            }
            return null;
        });
        s.route("/v1/app/cms/news/getCollectNewsList", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (Integer id : new ArrayList<>(collected(r.userId()))) {
                all.add(news.get(id));
            }
            return page(all, r);
        });
        s.route("/stub/app/img", r -> new Raw("image/png", png(r.param("id"))));
        for (String locale : new String[]{"zh_CN", "en_MY", "ko_KR", "en_US"}) {
            s.route("/self/App/" + locale + ".jpg", r -> new Raw("image/jpeg", AppDeviceRoutes.picture(BOOT_COLOR, 64, "jpg")));
        }
    }

    /** The ads of ids in the order asked, each with its picture and the news it opens. */
    private Object advList(Req r) throws CloudError {
        if (!r.has("ids")) throw new CloudError(BAD_PARAM, "ids is empty");
        JsonArray list = new JsonArray();
        for (String id : r.param("ids").split(",")) {
            JsonObject a = ads.get(Integer.parseInt(id.trim()));
            if (a == null) continue;
            JsonObject out = new JsonObject();
            out.addProperty("advId", a.get("advId").getAsInt());
            out.addProperty("imageUrl", img("adv" + id.trim()));
            JsonObject content = new JsonObject();
            content.addProperty("newsId", a.get("newsId").getAsInt());
            out.add("content", content);
            list.add(out);
        }
        JsonObject data = new JsonObject();
        data.add("advList", list);
        return data;
    }

    /** Reading a news item: its views count goes up; collected/liked are the caller's (0 when logged out). */
    private Object read(Req r) throws CloudError {
        JsonObject n = news(r);
        String uid = user(r);
        JsonObject out;
        synchronized (n) {
            n.addProperty("viewsCount", n.get("viewsCount").getAsInt() + 1);
            out = item(n);
        }
        out.addProperty("isCollect", uid != null && collected(uid).contains(n.get("newsId").getAsInt()) ? 1 : 0);
        out.addProperty("isSupport", uid != null && supported(uid).contains(n.get("newsId").getAsInt()) ? 1 : 0);
        return out;
    }

    /** opeType 1/-1 collects/uncollects, 3/-3 likes/unlikes. */
    private Object ope(Req r) throws CloudError {
        String uid = r.userId();
        JsonObject n = news(r);
        int id = n.get("newsId").getAsInt();
        String type = String.valueOf(r.param("opeType"));
        synchronized (n) {
            switch (type) {
                case "1":
                case "-1":
                    List<Integer> c = collected(uid);
                    boolean had = c.remove(Integer.valueOf(id));
                    if (type.equals("1")) c.add(0, id);
                    count(n, "collectCount", (type.equals("1") ? 1 : 0) - (had ? 1 : 0));
                    break;
                case "3":
                case "-3":
                    Set<Integer> sp = supported(uid);
                    boolean changed = type.equals("3") ? sp.add(id) : sp.remove(id);
                    if (changed) count(n, "supportCount", type.equals("3") ? 1 : -1);
                    break;
                default:
                    throw new CloudError(BAD_PARAM, "unknown opeType " + type);
            }
        }
        return null;
    }

    private static void count(JsonObject n, String key, int delta) {
        n.addProperty(key, n.get(key).getAsInt() + delta);
    }

    private JsonObject news(Req r) throws CloudError {
        JsonObject n = null;
        try {
            n = news.get(Integer.parseInt(r.param("newsId")));
        } catch (NumberFormatException e) {
            // answered below
        }
        if (n == null) throw new CloudError(NOT_FOUND, "no such news");
        return n;
    }

    /** The caller when its token is valid, else null (news can be read logged out). */
    private static String user(Req r) {
        try {
            return r.userId();
        } catch (CloudError e) {
            return null;
        }
    }

    private List<Integer> collected(String uid) {
        return collects.computeIfAbsent(uid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    private Set<Integer> supported(String uid) {
        return supports.computeIfAbsent(uid, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
    }

    /** A news item as the lists show it, its cover served here. */
    private JsonObject item(JsonObject n) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"newsId", "title", "summary", "collectCount", "viewsCount", "supportCount"}) {
            out.add(k, n.get(k));
        }
        out.addProperty("cover", img("news" + n.get("newsId").getAsInt()));
        return out;
    }

    private JsonObject page(List<JsonObject> all, Req r) {
        int index = r.has("pageIndex") ? Math.max(1, Integer.parseInt(r.param("pageIndex"))) : 1;
        int rows = r.has("pageRows") ? Math.max(1, Integer.parseInt(r.param("pageRows"))) : 10;
        int from = Math.min(all.size(), (index - 1) * rows);
        int to = Math.min(all.size(), from + rows);
        JsonArray list = new JsonArray();
        for (JsonObject n : all.subList(from, to)) {
            synchronized (n) {
                list.add(item(n));
            }
        }
        JsonObject pager = new JsonObject();
        pager.addProperty("pageIndex", index);
        pager.addProperty("pageRows", rows);
        pager.addProperty("totalRows", all.size());
        pager.addProperty("hasNextPage", to < all.size());
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.add("pager", pager);
        return out;
    }

    private String img(String id) {
        return s.url() + "/stub/app/img?id=" + id;
    }

    /** A 16x16 PNG of one colour, the colour taken from the id. */
    static byte[] png(String id) {
        return AppDeviceRoutes.picture(id == null ? 0 : id.hashCode(), 16, "png");
    }
}
