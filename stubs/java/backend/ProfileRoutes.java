/*
 * Part of the backend replacement (see Backend.java): the profile endpoints.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(Backend b) {
        // Seed suggestions, kept in Backend.suggestions as api/user/jianyi keeps a new one.
        for (Map.Entry<String, JsonElement> e : Backend.seedFile("standalone.json").getAsJsonObject("suggestions").entrySet()) {
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                JsonObject s = item.getAsJsonObject();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", b.suggestions.size() + 1);
                m.put("user_id", b.userByMobile(e.getKey()).user_id);
                m.put("mobile", e.getKey());
                m.put("memo", s.get("memo").getAsString());
                m.put("messagefiles", s.get("messagefiles").getAsString());
                m.put("status", s.get("status").getAsInt());
                m.put("reply", s.get("reply").getAsString());
                m.put("createtime", s.get("createtime").getAsLong());
                b.suggestions.add(m);
            }
        }

        // Every variant of the app's api/user/edit sends gender; the other fields only when they change.
        b.authed("api/user/edit", (p, u) -> {
            int gender = Backend.num(p, "gender", u.gender);
            Backend.need(gender >= 0 && gender <= 2, "性别不正确");
            Backend.need(!"".equals(p.get("nickname")), "昵称不能为空");
            Backend.need(!"".equals(p.get("school_name")), "学校名称不能为空");
            int grade = Backend.num(p, "grade_category_id", -1);
            Backend.need(grade < 0 || b.gradeName(grade) != null, "年级不存在");
            int provId = Backend.num(p, "prov_id", 0), cityId = Backend.num(p, "city_id", 0), areaId = Backend.num(p, "area_id", 0);
            u.gender = gender;
            if (p.containsKey("nickname")) u.nickname = p.get("nickname");
            if (p.containsKey("school_name")) u.school_name = p.get("school_name");
            if (p.containsKey("avatar")) u.avatar = p.get("avatar");
            if (grade >= 0) u.grade_category_id = grade;
            if (p.containsKey("prov")) {
                u.prov = p.get("prov");
                u.city = p.get("city");
                u.area = p.get("area");
                u.prov_id = provId;
                u.city_id = cityId;
                u.area_id = areaId;
            }
            return Backend.ok("修改成功", null);
        });

        // ReplySuggestionBean items of the user; pictures are full URLs or the names of stored files.
        b.authed("api/user/myjianyi", (p, u) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> s : b.suggestions) {
                if (!u.user_id.equals(s.get("user_id"))) continue;
                List<String> urls = new ArrayList<>();
                for (String f : ((String) s.get("messagefiles")).split(",")) {
                    if (!f.isEmpty()) urls.add(f.startsWith("http") ? f : b.fileUrl(f));
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("status", s.get("status"));
                m.put("memo", s.get("memo"));
                m.put("reply", s.get("reply"));
                m.put("messagefiles", String.join(",", urls));
                list.add(m);
            }
            return Backend.ok("获取成功", list);
        });
    }
}
