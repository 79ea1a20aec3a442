/*
 * Part of the backend replacement (see Backend.java): the personal centre's endpoints (reply
 * count, invites, avatar upload). Their seed is /backend/center.json.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CenterRoutes {
    private CenterRoutes() {
    }

    static void register(Backend b) {
        // ShareRecordBean items per inviting account's mobile: the accounts it invited.
        JsonObject invites = Backend.seedFile("center.json").getAsJsonObject("invites");
        int[] avatars = {0};

        // The number of the user's suggestions that have a reply (status 2).
        b.authed("api/user/gethuifu", (p, u) -> Backend.ok("获取成功",
                (int) b.suggestions.stream().filter(s -> u.user_id.equals(s.get("user_id")) && Integer.valueOf(2).equals(s.get("status"))).count()));

        b.authed("api/user/myinvite", (p, u) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            if (invites.has(u.mobile)) {
                for (JsonElement e : invites.getAsJsonArray(u.mobile)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    for (String key : new String[]{"nickname", "avatar", "jointime_text"}) {
                        m.put(key, e.getAsJsonObject().get(key).getAsString());
                    }
                    list.add(m);
                }
            }
            return Backend.ok("获取成功", list);
        });

        // UploadImageUrl: "base64_img" is a data URI (or bare Base64) of a PNG, JPEG, GIF or WebP
        // picture; it is stored as a file and its URL replied.
        b.authed("api/upload/uploadBase64", (p, u) -> {
            String data = p.getOrDefault("base64_img", "");
            byte[] bytes;
            try {
                bytes = Base64.getDecoder().decode(data.substring(data.indexOf(',') + 1));
            } catch (IllegalArgumentException e) {
                throw Backend.refuse("图片格式不正确");
            }
            String ext = imageType(bytes);
            Backend.need(ext != null, "图片格式不正确");
            String name = "avatar-" + u.user_id + "-" + (++avatars[0]) + "." + ext;
            Map<String, Object> url = new LinkedHashMap<>();
            url.put("url", b.putFile(name, bytes, "image/" + (ext.equals("jpg") ? "jpeg" : ext)));
            return Backend.ok("上传成功", url);
        });
    }

    /** The picture's file extension from its first bytes, or null when they start no known picture. */
    private static String imageType(byte[] b) {
        if (starts(b, 0x89, 'P', 'N', 'G')) return "png";
        if (starts(b, 0xFF, 0xD8, 0xFF)) return "jpg";
        if (starts(b, 'G', 'I', 'F', '8')) return "gif";
        if (starts(b, 'R', 'I', 'F', 'F') && b.length >= 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "webp";
        return null;
    }

    private static boolean starts(byte[] b, int... head) {
        if (b.length < head.length) return false;
        for (int i = 0; i < head.length; i++) if ((b[i] & 0xFF) != head[i]) return false;
        return true;
    }
}
