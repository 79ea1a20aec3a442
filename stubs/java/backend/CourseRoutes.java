/*
 * Part of the backend replacement (see Backend.java): the course endpoints.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CourseRoutes {
    private CourseRoutes() {
    }

    static void register(Backend b) {
        // Comments per course id: CourseDetail.CommentInfo items, oldest first.
        JsonObject comments = Backend.seedFile("standalone.json").getAsJsonObject("comments");

        // PageBean: {"data": the page's comments}.
        b.on("api/course/commentList", (p, u) -> {
            int page = Math.max(1, Backend.num(p, "page", 1)), size = Math.max(1, Backend.num(p, "page_size", 10));
            String course = String.valueOf(Backend.num(p, "course_id", 0));
            JsonArray all = comments.has(course) ? comments.getAsJsonArray(course) : new JsonArray();
            List<Object> items = new ArrayList<>();
            for (long i = (long) (page - 1) * size; i < Math.min(all.size(), (long) page * size); i++) {
                items.add(all.get((int) i));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("data", items);
            return Backend.ok("获取成功", data);
        });
    }
}
