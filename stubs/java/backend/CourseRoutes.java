/*
 * Part of the backend replacement (see Backend.java): the course centre, course detail (video, pre-roll
 * ads, verification codes, comments, watch records, share picture), banners and live lessons. Their
 * seed is /backend/course.json; teachers come from start.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CourseRoutes {
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private CourseRoutes() {
    }

    static void register(Backend b) {
        JsonObject seed = Backend.seedFile("course.json");
        b.putFiles(seed.getAsJsonArray("files"));
        JsonArray courses = seed.getAsJsonArray("courses");
        JsonArray teachers = Backend.seedFile("start.json").getAsJsonArray("teachers");

        // State. Comments per course id: CourseDetail.CommentInfo items, oldest first, each with its
        // ReplyBean items in reply_list; comment and reply ids share one sequence.
        JsonObject comments = seed.getAsJsonObject("comments");
        int[] nextCommentId = {1};
        for (Map.Entry<String, JsonElement> e : comments.entrySet()) {
            for (JsonElement c : e.getValue().getAsJsonArray()) {
                nextCommentId[0] = Math.max(nextCommentId[0], c.getAsJsonObject().get("id").getAsInt() + 1);
            }
        }
        // Per user: watch records by course id, least recent first; verified category ids.
        Map<Integer, LinkedHashMap<Integer, JsonObject>> records = new HashMap<>();
        Map<Integer, Set<String>> verified = new HashMap<>();
        // Verification codes in use: code -> the user it is bound to.
        Map<String, Integer> used = new HashMap<>();

        // Live lessons, placed in time from the seed's hour offsets at start (the live one stays live for at least an hour).
        ZonedDateTime hour = ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.HOURS);
        List<JsonObject> lessons = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("live")) {
            JsonObject lesson = e.getAsJsonObject().deepCopy();
            ZonedDateTime start = hour.plusHours(lesson.get("starts_in_hours").getAsLong());
            lesson.addProperty("start", start.toInstant().toEpochMilli());
            lesson.addProperty("end", start.plusHours(lesson.get("hours").getAsLong()).toInstant().toEpochMilli());
            lessons.add(lesson);
        }
        lessons.sort((x, y) -> Long.compare(x.get("start").getAsLong(), y.get("start").getAsLong()));

        // Banner list of "type": 1 course centre and question bank, 2 subject and question-bank
        // category pages, 3 shop; other types have none.
        b.on("api/index/getBannerList", (p, u) -> {
            JsonObject banners = seed.getAsJsonObject("banners");
            String type = String.valueOf(Backend.num(p, "type", 0));
            List<Map<String, Object>> list = new ArrayList<>();
            if (banners.has(type)) {
                for (JsonElement e : banners.getAsJsonArray(type)) {
                    String url = e.getAsJsonObject().get("ad_url").getAsString();
                    Map<String, Object> banner = new LinkedHashMap<>();
                    banner.put("ad_image", b.fileUrl(e.getAsJsonObject().get("ad_image").getAsString()));
                    banner.put("ad_url", url.isEmpty() || url.startsWith("http") ? url : b.fileUrl(url));
                    list.add(banner);
                }
            }
            return Backend.ok("获取成功", list);
        });

        // CourseBean list: the groups of the user's grade (every group when the user has none).
        b.authed("api/course/index", (p, u) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (u.grade_category_id != null && g.get("grade_category_id").getAsInt() != u.grade_category_id) continue;
                List<Object> subjects = new ArrayList<>();
                for (JsonElement id : g.getAsJsonArray("list")) {
                    subjects.add(byId(seed.getAsJsonArray("subjects"), id.getAsInt()));
                }
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("subject_category_id", g.get("subject_category_id").getAsInt());
                group.put("name", g.get("name").getAsString());
                group.put("list", subjects);
                list.add(group);
            }
            return Backend.ok("获取成功", list);
        });

        // Subject list: the classes of the subject, each with its first four courses (SubjectBean1).
        b.authed("api/course/class", (p, u) -> {
            int subject = Backend.num(p, "subject_category_id", 0);
            Backend.need(byId(seed.getAsJsonArray("subjects"), subject) != null, "科目不存在");
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("classes")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("parent").getAsInt() != subject) continue;
                List<Object> page = new ArrayList<>();
                for (JsonObject course : coursesIn(courses, c.get("subject_category_id").getAsInt(), 0)) {
                    if (page.size() < 4) page.add(courseItem(course, false));
                }
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("subject_category_id", c.get("subject_category_id").getAsInt());
                group.put("name", c.get("name").getAsString());
                group.put("list", Collections.singletonMap("data", page));
                list.add(group);
            }
            return Backend.ok("获取成功", list);
        });

        // PageBean of SubjectMore: the courses under category "subject_category_id" (a subject or a
        // class), narrowed to class "class_category_id" unless it is 0.
        b.authed("api/course/classMore", (p, u) -> {
            List<Object> all = new ArrayList<>();
            for (JsonObject course : coursesIn(courses, Backend.num(p, "subject_category_id", 0), Backend.num(p, "class_category_id", 0))) {
                all.add(courseItem(course, true));
            }
            return Backend.ok("获取成功", Collections.singletonMap("data", page(all, p, "page_size")));
        });

        // CourseSearch list: the courses whose title or summary holds "search".
        b.authed("api/course/search", (p, u) -> {
            String word = p.getOrDefault("search", "").trim();
            Backend.need(!word.isEmpty(), "请输入课程名称");
            List<Object> list = new ArrayList<>();
            for (JsonElement e : courses) {
                JsonObject course = e.getAsJsonObject();
                if (course.get("title").getAsString().contains(word) || course.get("summary").getAsString().contains(word)) {
                    list.add(courseItem(course, true));
                }
            }
            return Backend.ok("获取成功", list);
        });

        // CourseDetail: the course for this user (status "1" and its video once bought, "0" and no
        // video until then, "2" and no video without a login), its teacher and the other courses
        // of its class.
        b.on("api/course/info", (p, u) -> {
            JsonObject course = course(courses, p.get("course_id"));
            Backend.need(course != null, "课程不存在");
            JsonObject teacher = null;
            for (JsonElement e : teachers) {
                if (e.getAsJsonObject().get("id").getAsString().equals(course.get("teacher_id").getAsString())) teacher = e.getAsJsonObject();
            }
            Map<String, Object> teacherInfo = new LinkedHashMap<>();
            teacherInfo.put("id", teacher.get("id").getAsString());
            teacherInfo.put("name", teacher.get("name").getAsString());
            teacherInfo.put("teacheravatar", teacher.get("teacheravatar").getAsString());
            List<Object> recommend = new ArrayList<>();
            for (JsonObject other : coursesIn(courses, course.get("class_category_id").getAsInt(), 0)) {
                if (other != course && recommend.size() < 4) {
                    Map<String, Object> r = new LinkedHashMap<>();
                    r.put("id", other.get("id").getAsInt());
                    r.put("title", other.get("title").getAsString());
                    r.put("summary", other.get("summary").getAsString());
                    recommend.add(r);
                }
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("course_info", courseInfo(b, course, u, records, verified));
            detail.put("teacher_info", teacherInfo);
            detail.put("recommend_info", recommend);
            return Backend.ok("获取成功", detail);
        });

        // Pre-roll ads (AdsBean) for the user's city: those of that city and those of every city.
        b.on("api/user/getvideoads", (p, u) -> {
            String city = p.getOrDefault("city", "");
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("ads")) {
                JsonObject ad = e.getAsJsonObject();
                String adCity = ad.get("city").getAsString();
                if (!adCity.isEmpty() && !adCity.equals(city)) continue;
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("title", ad.get("title").getAsString());
                item.put("video_file", b.fileUrl(ad.get("video_file").getAsString()));
                item.put("status", ad.get("status").getAsInt());
                list.add(item);
            }
            return Backend.ok("获取成功", list);
        });

        // ShareInfo: the share picture (a poster with the app's download code).
        b.authed("api/user/getpic", (p, u) -> Backend.ok("获取成功",
                Collections.singletonMap("share_pic", b.fileUrl(seed.getAsJsonObject("settings").get("share_pic").getAsString()))));
        // The address of the computer version: this server.
        b.on("api/user/getwebsite", (p, u) -> Backend.ok("获取成功", b.baseUrl()));

        // Verification of a category for the user: isyanzheng answers whether it is done; yanzheng
        // checks a code issued for the category ("hexiaoma", see Backend.issueCode) and binds it to the user.
        b.authed("api/index/isyanzheng", (p, u) -> {
            Backend.need(verified.getOrDefault(u.user_id, Collections.emptySet()).contains(p.getOrDefault("category_id", "")), "未验证");
            return Backend.ok("已验证", null);
        });
        b.authed("api/index/yanzheng", (p, u) -> {
            String category = p.getOrDefault("category_id", ""), code = p.getOrDefault("hexiaoma", "").trim();
            Backend.need(!code.isEmpty(), "核销码不能为空");
            Backend.need(String.valueOf(b.codes.get(code)).equals(category), "核销码不正确");
            Integer holder = used.get(code);
            Backend.need(holder == null || holder.equals(u.user_id), "核销码已被使用");
            used.put(code, u.user_id);
            verified.computeIfAbsent(u.user_id, k -> new HashSet<>()).add(category);
            return Backend.ok("验证成功", null);
        });

        // Watch records: saveRecord keeps the user's position in the course; getRecord pages the
        // courses watched (CourseDetail.CourseInfo), most recent first.
        b.authed("api/course/saveRecord", (p, u) -> {
            JsonObject course = course(courses, p.get("course_id"));
            Backend.need(course != null, "课程不存在");
            JsonObject record = new JsonObject();
            record.addProperty("kanleshichang", Backend.num(p, "kanleshichang", 0));
            record.addProperty("kandaoshichang", Backend.num(p, "kandaoshichang", 0));
            record.addProperty("guankanjindu", p.getOrDefault("guankanjindu", ""));
            LinkedHashMap<Integer, JsonObject> mine = records.computeIfAbsent(u.user_id, k -> new LinkedHashMap<>());
            mine.remove(course.get("id").getAsInt());
            mine.put(course.get("id").getAsInt(), record);
            return Backend.ok("保存成功", null);
        });
        b.authed("api/course/getRecord", (p, u) -> {
            List<Object> list = new ArrayList<>();
            for (Integer id : records.getOrDefault(u.user_id, new LinkedHashMap<>()).keySet()) {
                list.add(0, courseInfo(b, course(courses, String.valueOf(id)), u, records, verified));
            }
            return Backend.ok("获取成功", page(list, p, "limit"));
        });

        // Comments. commentList pages a course's comments (PageBean); comment adds a comment, or a
        // reply to comment "pid" addressed to "reply_user_id"; delcomment removes the user's own
        // comment (with its replies) or reply.
        b.on("api/course/commentList", (p, u) -> {
            String course = String.valueOf(Backend.num(p, "course_id", 0));
            List<Object> all = new ArrayList<>();
            if (comments.has(course)) comments.getAsJsonArray(course).forEach(all::add);
            return Backend.ok("获取成功", Collections.singletonMap("data", page(all, p, "page_size")));
        });
        b.authed("api/course/comment", (p, u) -> {
            JsonObject course = course(courses, p.get("course_id"));
            Backend.need(course != null, "课程不存在");
            String content = p.getOrDefault("content", "").trim();
            Backend.need(!content.isEmpty(), "请输入评论内容");
            String key = course.get("id").getAsString();
            if (!comments.has(key)) comments.add(key, new JsonArray());
            JsonArray list = comments.getAsJsonArray(key);
            int pid = Backend.num(p, "pid", 0);
            ZonedDateTime now = ZonedDateTime.now(ZONE);
            if (pid == 0) {
                JsonObject c = new JsonObject();
                c.addProperty("id", nextCommentId[0]++);
                c.addProperty("pid", 0);
                c.addProperty("user_id", u.user_id);
                c.addProperty("user_name", u.nickname);
                c.addProperty("avatar", u.avatar);
                c.addProperty("content", content);
                c.addProperty("tags", p.getOrDefault("tags", ""));
                c.addProperty("comment_time", now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                c.add("reply_list", new JsonArray());
                list.add(c);
                return Backend.ok("评论成功", null);
            }
            JsonObject parent = null;
            for (JsonElement e : list) if (e.getAsJsonObject().get("id").getAsInt() == pid) parent = e.getAsJsonObject();
            Backend.need(parent != null, "评论不存在");
            // The name of the one answered: the comment's author or one who replied in its thread.
            int to = Backend.num(p, "reply_user_id", parent.get("user_id").getAsInt());
            String toName = parent.get("user_id").getAsInt() == to ? parent.get("user_name").getAsString() : null;
            for (JsonElement e : parent.getAsJsonArray("reply_list")) {
                if (toName == null && e.getAsJsonObject().get("user_id").getAsInt() == to) toName = e.getAsJsonObject().get("username").getAsString();
            }
            Backend.need(toName != null, "回复的用户不存在");
            JsonObject r = new JsonObject();
            r.addProperty("id", nextCommentId[0]++);
            r.addProperty("user_id", u.user_id);
            r.addProperty("username", u.nickname);
            r.addProperty("useravatar", u.avatar);
            r.addProperty("reply_username", toName);
            r.addProperty("content", content);
            r.addProperty("tags", p.getOrDefault("tags", ""));
            r.addProperty("createtime", now.toEpochSecond());
            parent.getAsJsonArray("reply_list").add(r);
            return Backend.ok("回复成功", null);
        });
        b.authed("api/course/delcomment", (p, u) -> {
            int id = Backend.num(p, "id", 0);
            for (Map.Entry<String, JsonElement> e : comments.entrySet()) {
                JsonArray list = e.getValue().getAsJsonArray();
                for (int i = 0; i < list.size(); i++) {
                    JsonObject c = list.get(i).getAsJsonObject();
                    JsonArray replies = c.getAsJsonArray("reply_list");
                    for (int j = 0; j < replies.size(); j++) {
                        if (replies.get(j).getAsJsonObject().get("id").getAsInt() == id) {
                            Backend.need(replies.get(j).getAsJsonObject().get("user_id").getAsInt() == u.user_id, "只能删除自己的回复");
                            replies.remove(j);
                            return Backend.ok("删除成功", null);
                        }
                    }
                    if (c.get("id").getAsInt() == id) {
                        Backend.need(c.get("user_id").getAsInt() == u.user_id, "只能删除自己的评论");
                        list.remove(i);
                        return Backend.ok("删除成功", null);
                    }
                }
            }
            throw Backend.refuse("评论不存在");
        });

        // Live lessons: the categories (CourseCategoryEntity) and a category's lessons (CourseList),
        // by start time; status "1" live now (pull_url), "2" not started, "3" over (live_file_url).
        b.on("api/live/getCategory", (p, u) -> Backend.ok("获取成功", seed.getAsJsonArray("live_categories")));
        b.on("api/live/getList", (p, u) -> {
            int categoryId = Backend.num(p, "live_category_id", 0);
            JsonObject category = null;
            for (JsonElement e : seed.getAsJsonArray("live_categories")) {
                if (e.getAsJsonObject().get("live_category_id").getAsInt() == categoryId) category = e.getAsJsonObject();
            }
            Backend.need(category != null, "分类不存在");
            long now = System.currentTimeMillis();
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonObject lesson : lessons) {
                if (lesson.get("live_category_id").getAsInt() != categoryId) continue;
                ZonedDateTime start = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(lesson.get("start").getAsLong()), ZONE);
                ZonedDateTime end = ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(lesson.get("end").getAsLong()), ZONE);
                String status = now < lesson.get("start").getAsLong() ? "2" : now < lesson.get("end").getAsLong() ? "1" : "3";
                JsonObject teacher = null;
                for (JsonElement e : teachers) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(lesson.get("teacher_id").getAsString())) teacher = e.getAsJsonObject();
                }
                String video = b.fileUrl(lesson.get("video").getAsString());
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("date", start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                item.put("week", WEEK[start.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue()]);
                item.put("title", lesson.get("title").getAsString());
                item.put("start_time", start.format(DateTimeFormatter.ofPattern("HH:mm")));
                item.put("end_time", end.format(DateTimeFormatter.ofPattern("HH:mm")));
                item.put("teacher_name", teacher.get("name").getAsString());
                item.put("teacher_avatar", teacher.get("teacheravatar").getAsString());
                item.put("live_category_name", category.get("live_category_name").getAsString());
                item.put("status", status);
                item.put("status_text", status.equals("1") ? "直播中" : status.equals("2") ? "未开始" : "看回放");
                item.put("pull_url", status.equals("1") ? video : "");
                item.put("live_file_url", status.equals("3") ? video : "");
                list.add(item);
            }
            return Backend.ok("获取成功", Collections.singletonMap("data", list));
        });
    }

    /** CourseDetail.CourseInfo of the course for this user (null when not logged in). */
    private static Map<String, Object> courseInfo(Backend b, JsonObject course, Backend.User u,
                                                  Map<Integer, LinkedHashMap<Integer, JsonObject>> records,
                                                  Map<Integer, Set<String>> verified) {
        Map<String, Object> info = courseItem(course, true);
        info.put("kecheng_image", b.fileUrl(course.get("kecheng_image").getAsString()));
        boolean bought = u != null && b.bought.getOrDefault(u.user_id, Collections.emptySet()).contains(course.get("id").getAsInt());
        info.put("video_file", bought ? b.fileUrl(course.get("video_file").getAsString()) : "");
        info.put("course_code", course.get("course_code").getAsString());
        info.put("status", u == null ? "2" : bought ? "1" : "0");
        info.put("is_writeOff", u != null && verified.getOrDefault(u.user_id, Collections.emptySet())
                .contains(course.get("subject_category_id").getAsString()) ? 1 : 0);
        JsonObject record = u == null ? null : records.getOrDefault(u.user_id, new LinkedHashMap<>()).get(course.get("id").getAsInt());
        info.put("kandaoshichang", record == null ? null : record.get("kandaoshichang").getAsInt());
        return info;
    }

    /** A course's id, title, summary and category ids, the ids as text or as numbers. */
    private static Map<String, Object> courseItem(JsonObject course, boolean idsAsText) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", course.get("id").getAsInt());
        item.put("title", course.get("title").getAsString());
        item.put("summary", course.get("summary").getAsString());
        for (String key : new String[]{"grade_category_id", "subject_category_id", "class_category_id"}) {
            item.put(key, idsAsText ? course.get(key).getAsString() : (Object) course.get(key).getAsInt());
        }
        return item;
    }

    /** The courses under a subject or class, narrowed to a class unless classId is 0. */
    private static List<JsonObject> coursesIn(JsonArray courses, int categoryId, int classId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : courses) {
            JsonObject c = e.getAsJsonObject();
            boolean under = c.get("subject_category_id").getAsInt() == categoryId || c.get("class_category_id").getAsInt() == categoryId;
            if (under && (classId == 0 || c.get("class_category_id").getAsInt() == classId)) list.add(c);
        }
        return list;
    }

    private static JsonObject course(JsonArray courses, String id) {
        if (id == null) return null;
        for (JsonElement e : courses) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject byId(JsonArray entries, int id) {
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get("subject_category_id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** The page "page" (from 1) of "sizeKey" items (10 when not sent). */
    private static List<Object> page(List<Object> all, Map<String, String> p, String sizeKey) {
        int page = Math.max(1, Backend.num(p, "page", 1)), size = Math.max(1, Backend.num(p, sizeKey, 10));
        List<Object> items = new ArrayList<>();
        for (long i = (long) (page - 1) * size; i < Math.min(all.size(), (long) page * size); i++) {
            items.add(all.get((int) i));
        }
        return items;
    }
}
