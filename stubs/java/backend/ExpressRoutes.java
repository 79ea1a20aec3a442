/*
 * Part of the backend replacement (see Backend.java): the express endpoints.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

final class ExpressRoutes {
    private ExpressRoutes() {
    }

    static void register(Backend b) {
        // The parcels the replacement knows, by company code and number, with their traces.
        Map<String, JsonObject> parcels = new LinkedHashMap<>();
        for (JsonElement e : Backend.seedFile("standalone.json").getAsJsonArray("parcels")) {
            JsonObject parcel = e.getAsJsonObject();
            parcels.put(parcel.get("com").getAsString() + "|" + parcel.get("no").getAsString(), parcel);
        }

        // The express-tracking service: its reply is LogisticsInfoBean itself, not wrapped in BaseResult2.
        b.on("exp/index", (p, u) -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            JsonObject parcel = parcels.get(p.getOrDefault("com", "") + "|" + p.getOrDefault("no", ""));
            if (p.getOrDefault("key", "").isEmpty()) {
                reply.put("resultcode", "101");
                reply.put("reason", "错误的请求KEY");
            } else if (p.getOrDefault("com", "").isEmpty() || p.getOrDefault("no", "").isEmpty()) {
                reply.put("resultcode", "201");
                reply.put("reason", "快递公司编号或运单号不能为空");
            } else if (parcel == null) {
                reply.put("resultcode", "204");
                reply.put("reason", "未查询到该运单的物流信息");
            } else {
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("company", parcel.get("company").getAsString());
                result.put("no", parcel.get("no").getAsString());
                result.put("status_detail", parcel.get("status_detail").getAsString());
                result.put("list", parcel.get("list"));
                reply.put("resultcode", "200");
                reply.put("reason", "查询物流信息成功");
                reply.put("result", result);
            }
            return Backend.raw(reply);
        });
    }
}
