/*
 * Part of the backend replacement (see Backend.java): the questionbank endpoints.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class QuestionBankRoutes {
    private QuestionBankRoutes() {
    }

    static void register(Backend b) {
        // The question-bank files (kejian): their bytes are stored files, downloaded from /files/<name>.
        JsonObject seed = Backend.seedFile("standalone.json");
        b.putFiles(seed.getAsJsonArray("files"));
        List<JsonObject> kejian = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("kejian")) kejian.add(e.getAsJsonObject());
        // The question-bank categories (kejian_category_id) per "type", the same under every subject.
        JsonObject categories = Backend.seedFile("center.json").getAsJsonObject("categories");

        // TiKuCategoryBean items of "type" ("kejian"); an unknown type has none.
        b.authed("api/common/categorylist", (p, u) -> {
            String type = p.getOrDefault("type", "");
            return Backend.ok("获取成功", categories.has(type) ? categories.get(type) : new JsonArray());
        });

        // TiKuBean items of one category: category_id (a class, as the question-bank tab sends it, or
        // its subject) and kejian_category_id.
        b.authed("api/user/kejianlist", (p, u) -> {
            int category = Backend.num(p, "category_id", 0), kejianCategory = Backend.num(p, "kejian_category_id", 0);
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject k : kejian) {
                boolean under = k.get("category_id").getAsInt() == category || k.get("class_category_id").getAsInt() == category;
                if (under && k.get("kejian_category_id").getAsInt() == kejianCategory) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", k.get("id").getAsInt());
                    m.put("ptitle", k.get("ptitle").getAsString());
                    m.put("title", k.get("title").getAsString());
                    m.put("downfile", b.fileUrl(k.get("file").getAsString()));
                    list.add(m);
                }
            }
            return Backend.ok("获取成功", list);
        });

        // Records a download as a TiKuRecordBean of the user.
        b.authed("api/user/downlog", (p, u) -> {
            int id = Backend.num(p, "kejian_id", 0);
            JsonObject k = kejian.stream().filter(x -> x.get("id").getAsInt() == id).findFirst().orElse(null);
            Backend.need(k != null, "课件不存在");
            Map<String, Object> log = new LinkedHashMap<>();
            log.put("kejian_id", id);
            log.put("ptitle", k.get("ptitle").getAsString());
            log.put("title", k.get("title").getAsString());
            log.put("downtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            u.downlogs.add(0, log);
            return Backend.ok("记录成功", null);
        });

        // TikuRecordInfo: {"data": a page of the user's downloads, newest first}.
        b.authed("api/user/mydownlog", (p, u) -> {
            int page = Math.max(1, Backend.num(p, "page", 1)), limit = Math.max(1, Backend.num(p, "limit", 10));
            List<Map<String, Object>> items = new ArrayList<>();
            for (long i = (long) (page - 1) * limit; i < Math.min(u.downlogs.size(), (long) page * limit); i++) {
                items.add(u.downlogs.get((int) i));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", items);
            return Backend.ok("获取成功", data);
        });
    }
}
