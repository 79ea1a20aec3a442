/*
 * Part of the backend replacement (see Backend.java): the start endpoints (agreement texts, areas,
 * grades, teacher, upload, suggestion, coupons). Their seed is /backend/start.json; grades come
 * from seed.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StartRoutes {
    private StartRoutes() {
    }

    static void register(Backend b) {
        JsonObject seed = load();
        JsonObject texts = seed.getAsJsonObject("texts");
        JsonArray provinces = seed.getAsJsonArray("provinces");
        JsonArray teachers = seed.getAsJsonArray("teachers");

        // The agreement texts: data is the HTML itself.
        b.on("api/index/getPrivacy", (p, u) -> Backend.ok("获取成功", texts.get("privacy").getAsString()));
        b.on("api/index/getUserAgreement", (p, u) -> Backend.ok("获取成功", texts.get("user_agreement").getAsString()));
        b.on("api/index/getDeclaration", (p, u) -> Backend.ok("获取成功", texts.get("declaration").getAsString()));

        // Areas, one level per call: LqProvinceBean lists. Every caller sends the login's token and
        // sends the user to login on a 401.
        b.authed("api/area/getProvList", (p, u) -> Backend.ok("获取成功", places(provinces)));
        b.authed("api/area/getCityByProvId", (p, u) -> {
            JsonObject province = byId(provinces, p.get("prov_id"));
            Backend.need(province != null, "省份不存在");
            return Backend.ok("获取成功", places(province.getAsJsonArray("cities")));
        });
        b.authed("api/area/getAreaByCityId", (p, u) -> {
            JsonObject city = null;
            for (JsonElement e : provinces) {
                JsonObject found = byId(e.getAsJsonObject().getAsJsonArray("cities"), p.get("city_id"));
                if (found != null) city = found;
            }
            Backend.need(city != null, "城市不存在");
            return Backend.ok("获取成功", places(city.getAsJsonArray("areas")));
        });

        // GradeInfo list, from seed.json.
        b.on("api/category/getGrade", (p, u) -> Backend.ok("获取成功", places(b.seed.getAsJsonArray("grades"))));

        // CourseDetail.TeacherInfo of "teacher_id".
        b.on("api/teacher/info", (p, u) -> {
            JsonObject teacher = byId(teachers, p.get("teacher_id"));
            Backend.need(teacher != null, "老师不存在");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", teacher.get("id").getAsString());
            info.put("name", teacher.get("name").getAsString());
            info.put("teacheravatar", teacher.get("teacheravatar").getAsString());
            return Backend.ok("获取成功", info);
        });
        // Tags: those of the teacher whose id is "param", else every teacher's.
        b.on("api/course/getTags", (p, u) -> {
            JsonObject teacher = byId(teachers, p.get("param"));
            Set<String> tags = new LinkedHashSet<>();
            for (JsonElement e : teacher != null ? single(teacher) : teachers) {
                for (JsonElement tag : e.getAsJsonObject().getAsJsonArray("tags")) tags.add(tag.getAsString());
            }
            return Backend.ok("获取成功", new ArrayList<>(tags));
        });

        // UploadFileBean: the stored file part "file" (Backend stores file parts itself).
        b.authed("api/common/upload", (p, u) -> {
            String name = p.get("file");
            Backend.need(name != null && b.file(name) != null, "请选择文件");
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("url", b.fileUrl(name));
            return Backend.ok("上传成功", file);
        });

        // A suggestion of the user, kept in Backend.suggestions with ReplySuggestionBean's fields
        // (status 1 = waiting for a reply, 2 = answered) plus user_id, mobile and createtime.
        b.authed("api/user/jianyi", (p, u) -> {
            String memo = p.getOrDefault("memo", "").trim();
            Backend.need(!memo.isEmpty(), "请输入投诉与建议内容");
            Map<String, Object> suggestion = new LinkedHashMap<>();
            suggestion.put("id", b.suggestions.size() + 1);
            suggestion.put("user_id", u.user_id);
            suggestion.put("mobile", p.getOrDefault("mobile", ""));
            suggestion.put("memo", memo);
            suggestion.put("messagefiles", p.getOrDefault("messagefiles", ""));
            suggestion.put("status", 1);
            suggestion.put("reply", "");
            suggestion.put("createtime", System.currentTimeMillis() / 1000);
            b.suggestions.add(suggestion);
            return Backend.ok("提交成功", null);
        });

        // CouponBean list of "type" (1 unused, 2 used, 3 expired; empty = all): the user's seed
        // coupons (a new account has none).
        b.authed("api/user/couponList", (p, u) -> {
            String type = p.getOrDefault("type", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("coupons")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("user_id").getAsInt() != u.user_id) continue;
                if (!type.isEmpty() && !type.equals(c.get("type").getAsString())) continue;
                Map<String, Object> coupon = new LinkedHashMap<>();
                for (String key : new String[]{"name", "money", "full_money", "end_time"}) {
                    coupon.put(key, c.get(key).getAsString());
                }
                list.add(coupon);
            }
            return Backend.ok("获取成功", list);
        });
    }

    private static JsonObject load() {
        try (InputStream in = StartRoutes.class.getResourceAsStream("/backend/start.json")) {
            if (in == null) throw new IllegalStateException("/backend/start.json is not on the classpath");
            return Backend.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** {id, name} of each entry. */
    private static List<Map<String, Object>> places(JsonArray entries) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : entries) {
            Map<String, Object> place = new LinkedHashMap<>();
            place.put("id", e.getAsJsonObject().get("id").getAsInt());
            place.put("name", e.getAsJsonObject().get("name").getAsString());
            list.add(place);
        }
        return list;
    }

    /** The entry whose id reads as this value, or null. */
    private static JsonObject byId(JsonArray entries, String id) {
        if (id == null) return null;
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray single(JsonObject entry) {
        JsonArray array = new JsonArray();
        array.add(entry);
        return array;
    }
}
