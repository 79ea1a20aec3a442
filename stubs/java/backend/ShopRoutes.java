/*
 * Part of the backend replacement (see Backend.java): the shop endpoints ("addons/unishop/...").
 *
 * Catalogue (products, categories with children, delivery options) and the starting per-user
 * state (cart lines, addresses, orders) come from /backend/shop.json, area names from the area
 * picker's list in /backend/start.json; images are stored as files and replied as their URLs. Per
 * user: cart lines with a number and a choose flag, addresses with exactly one default while there
 * are any, orders made from submitted products with their state (have_paid, status 1 open / 0
 * cancelled, delivered, received, refund). Payment calls answer with the parameters a pay SDK
 * takes, but nothing pays here: orders stay unpaid.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static backend.Backend.need;
import static backend.Backend.ok;
import static backend.Backend.refuse;

final class ShopRoutes {

    // ------------------------------------------------------------------------------ seed shapes

    static final class Product {
        String product_id, title, sales_price, image;
        int category_id;
        List<String> images = new ArrayList<>();
        boolean recommend;
    }

    static final class Category {
        int id;
        String name;
        List<Child> child = new ArrayList<>();
    }

    static final class Child {
        int id, pid;
        String name, image;
    }

    static final class Delivery {
        int id, first_num;
        String name, first_price, rest_price;
        List<Integer> cities = new ArrayList<>();
    }

    static final class Address {
        int user_id, id, province_id, city_id, area_id, is_default;
        String name, mobile, address;
    }

    static final class CartLine {
        int user_id, cart_id, number, choose;
        String product_id;
    }

    static final class OrderLine {
        int order_product_id, number;
        String product_id, title, image, price;
    }

    static final class Order {
        int user_id, address_id, delivery_id, have_paid, status, have_delivered, have_received, refund_status;
        String order_id, out_trade_no, remark, express_name = "", express_number = "", refund_amount;
        List<OrderLine> products = new ArrayList<>();
        BigDecimal goods_price, freight, total_price;
        /** The address as it was when the order was made. */
        Address ship_to;
    }

    static final class Seed {
        JsonObject settings;
        List<JsonObject> images;
        List<Category> categories;
        List<Product> products;
        List<Delivery> deliveries;
        List<Address> addresses;
        List<CartLine> carts;
        List<Order> orders;
    }

    // ------------------------------------------------------------------------------------ state

    private final Backend b;
    private final Seed seed;
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<Integer, Integer> parentOf = new HashMap<>();
    private final Map<Integer, String> areaNames = new HashMap<>();
    private final Map<Integer, List<Address>> addresses = new HashMap<>();
    private final Map<Integer, List<CartLine>> carts = new HashMap<>();
    private final Map<Integer, List<Order>> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextAddressId, nextCartId, nextOrderId, nextOrderProductId;

    private ShopRoutes(Backend b) {
        this.b = b;
        try (InputStream in = ShopRoutes.class.getResourceAsStream("/backend/shop.json")) {
            if (in == null) throw new IllegalStateException("/backend/shop.json is not on the classpath");
            seed = Backend.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonObject f : seed.images) {
            b.putFile(f.get("name").getAsString(), Base64.getDecoder().decode(f.get("base64").getAsString()),
                    f.has("type") ? f.get("type").getAsString() : null);
        }
        for (Product p : seed.products) products.put(p.product_id, p);
        for (Category c : seed.categories) {
            parentOf.put(c.id, 0);
            for (Child ch : c.child) parentOf.put(ch.id, c.id);
        }
        try (InputStream in = ShopRoutes.class.getResourceAsStream("/backend/start.json")) {
            // The area picker's list (StartRoutes) names the areas of addresses.
            JsonObject start = Backend.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            for (JsonElement prov : start.getAsJsonArray("provinces")) {
                areaName(prov);
                for (JsonElement city : prov.getAsJsonObject().getAsJsonArray("cities")) {
                    areaName(city);
                    for (JsonElement area : city.getAsJsonObject().getAsJsonArray("areas")) areaName(area);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Address a : seed.addresses) {
            addressesOf(a.user_id).add(a);
            nextAddressId = Math.max(nextAddressId, a.id);
        }
        for (CartLine c : seed.carts) {
            cartOf(c.user_id).add(c);
            nextCartId = Math.max(nextCartId, c.cart_id);
        }
        for (Order o : seed.orders) {
            for (OrderLine l : o.products) nextOrderProductId = Math.max(nextOrderProductId, l.order_product_id);
        }
        for (Order o : seed.orders) {
            // The seed names products and the address by id; the order keeps copies, as a new one does.
            Address a = addressById(o.user_id, o.address_id);
            o.ship_to = copy(a);
            int number = 0;
            o.goods_price = BigDecimal.ZERO;
            for (OrderLine l : o.products) {
                Product p = products.get(l.product_id);
                l.title = p.title;
                l.image = p.image;
                l.price = p.sales_price;
                o.goods_price = o.goods_price.add(new BigDecimal(p.sales_price).multiply(BigDecimal.valueOf(l.number)));
                number += l.number;
            }
            o.freight = freight(delivery(o.delivery_id), number);
            o.total_price = o.goods_price.add(o.freight);
            ordersOf(o.user_id).add(o);
            nextOrderId = Math.max(nextOrderId, Integer.parseInt(o.order_id));
        }
    }

    private void areaName(JsonElement e) {
        areaNames.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject().get("name").getAsString());
    }

    static void register(Backend b) {
        new ShopRoutes(b).routes();
    }

    // -------------------------------------------------------------------------------- endpoints

    private void routes() {
        // Catalogue: open, no login needed.
        b.on("addons/unishop/product/index", (p, u) -> {
            int page = intParam(p, "page", 1), size = intParam(p, "pagesize", pageSize());
            return ok("获取成功", page(productList(new ArrayList<>(products.values())), page, size));
        });
        b.on("addons/unishop/category/all", (p, u) -> {
            List<Object> list = new ArrayList<>();
            for (Category c : seed.categories) {
                List<Object> children = new ArrayList<>();
                for (Child ch : c.child) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", String.valueOf(ch.id));
                    m.put("pid", String.valueOf(ch.pid));
                    m.put("name", ch.name);
                    m.put("image", b.fileUrl(ch.image));
                    children.add(m);
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", c.name);
                m.put("child", children);
                list.add(m);
            }
            return ok("获取成功", list);
        });
        b.on("addons/unishop/cart/recommend", (p, u) -> {
            List<Product> list = new ArrayList<>();
            for (Product pr : products.values()) if (pr.recommend) list.add(pr);
            return ok("获取成功", productList(list));
        });
        b.on("addons/unishop/product/lists", (p, u) -> {
            // fid is a top category, sid one of its children (all of them when absent).
            String fid = p.getOrDefault("fid", ""), sid = p.getOrDefault("sid", "");
            List<Product> list = new ArrayList<>();
            for (Product pr : products.values()) {
                boolean inFid = fid.isEmpty() || String.valueOf(pr.category_id).equals(fid)
                        || String.valueOf(parentOf.getOrDefault(pr.category_id, 0)).equals(fid);
                boolean inSid = sid.isEmpty() || String.valueOf(pr.category_id).equals(sid);
                if (inFid && inSid) list.add(pr);
            }
            return ok("获取成功", page(productList(list), intParam(p, "page", 1), pageSize()));
        });
        b.on("addons/unishop/product/search", (p, u) -> {
            String search = p.getOrDefault("search", "").trim().toLowerCase();
            List<Product> list = new ArrayList<>();
            for (Product pr : products.values()) if (pr.title.toLowerCase().contains(search)) list.add(pr);
            return ok("获取成功", productList(list));
        });
        b.on("addons/unishop/product/detail", (p, u) -> {
            Product pr = products.get(p.getOrDefault("id", ""));
            need(pr != null, "商品不存在");
            Map<String, Object> m = product(pr);
            List<String> images = new ArrayList<>();
            for (String name : pr.images) images.add(b.fileUrl(name));
            m.put("images_text", images);
            return ok("获取成功", m);
        });

        // Cart.
        b.authed("addons/unishop/cart/add", (p, u) -> {
            Product pr = products.get(p.getOrDefault("id", ""));
            need(pr != null, "商品不存在");
            for (CartLine c : cartOf(u.user_id)) {
                if (c.product_id.equals(pr.product_id)) {
                    c.number++;
                    c.choose = 1;
                    return ok("添加成功", String.valueOf(c.number));
                }
            }
            CartLine c = new CartLine();
            c.user_id = u.user_id;
            c.cart_id = ++nextCartId;
            c.product_id = pr.product_id;
            c.number = 1;
            c.choose = 1;
            cartOf(u.user_id).add(c);
            return ok("添加成功", "1");
        });
        b.authed("addons/unishop/cart/index", (p, u) -> {
            List<Object> list = new ArrayList<>();
            for (CartLine c : cartOf(u.user_id)) {
                Product pr = products.get(c.product_id);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("cart_id", c.cart_id);
                m.put("product_id", pr.product_id);
                m.put("title", pr.title);
                m.put("image", b.fileUrl(pr.image));
                m.put("sales_price", new BigDecimal(pr.sales_price));
                m.put("number", c.number);
                m.put("choose", c.choose);
                list.add(m);
            }
            return ok("获取成功", list);
        });
        b.authed("addons/unishop/cart/number_change", (p, u) -> {
            CartLine c = cartLine(u, p.getOrDefault("id", ""));
            int number = intParam(p, "number", 0);
            need(number >= 1, "数量不能小于1");
            c.number = number;
            return ok("修改成功", String.valueOf(c.number));
        });
        b.authed("addons/unishop/cart/choose_change", (p, u) -> {
            // Both are comma-joined cart ids, a trailing comma allowed; all are checked first.
            List<CartLine> chosen = new ArrayList<>(), unchosen = new ArrayList<>();
            for (String id : ids(p.get("trueArr"))) chosen.add(cartLine(u, id));
            for (String id : ids(p.get("falseArr"))) unchosen.add(cartLine(u, id));
            for (CartLine c : chosen) c.choose = 1;
            for (CartLine c : unchosen) c.choose = 0;
            return ok("修改成功", null);
        });
        b.authed("addons/unishop/cart/delete", (p, u) -> {
            List<String> ids = ids(p.get("id"));
            need(!ids.isEmpty(), "请选择商品");
            List<CartLine> gone = new ArrayList<>();
            for (String id : ids) gone.add(cartLine(u, id));
            cartOf(u.user_id).removeAll(gone);
            return ok("删除成功", null);
        });

        // Addresses.
        b.authed("addons/unishop/address/all", (p, u) -> {
            List<Object> list = new ArrayList<>();
            for (Address a : addressesOf(u.user_id)) if (a.is_default == 1) list.add(address(a));
            for (Address a : addressesOf(u.user_id)) if (a.is_default != 1) list.add(address(a));
            return ok("获取成功", list);
        });
        b.authed("addons/unishop/address/add", (p, u) -> {
            Address a = new Address();
            fillAddress(a, p);
            a.user_id = u.user_id;
            a.id = ++nextAddressId;
            List<Address> list = addressesOf(u.user_id);
            list.add(a);
            keepOneDefault(list, a.is_default == 1 ? a : null);
            return ok("添加成功", null);
        });
        b.authed("addons/unishop/address/edit", (p, u) -> {
            Address a = addressById(u.user_id, intParam(p, "id", 0));
            need(a != null, "地址不存在");
            fillAddress(a, p);
            keepOneDefault(addressesOf(u.user_id), a.is_default == 1 ? a : null);
            return ok("修改成功", null);
        });
        b.authed("addons/unishop/address/delete", (p, u) -> {
            Address a = addressById(u.user_id, intParam(p, "id", 0));
            need(a != null, "地址不存在");
            List<Address> list = addressesOf(u.user_id);
            list.remove(a);
            keepOneDefault(list, null);
            return ok("删除成功", null);
        });

        // Delivery and freight.
        b.authed("addons/unishop/order/getDelivery", (p, u) -> {
            int city = intParam(p, "city_id", 0);
            need(city != 0, "请选择收货地址");
            List<Object> list = new ArrayList<>();
            for (Delivery d : seed.deliveries) {
                if (serves(d, city)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", d.id);
                    m.put("name", d.name);
                    list.add(m);
                }
            }
            return ok("获取成功", list);
        });
        b.authed("addons/unishop/order/getDeliveryPrice", (p, u) -> {
            Delivery d = delivery(intParam(p, "delivery_id", 0));
            need(d != null && serves(d, intParam(p, "city_id", 0)), "该地区不支持此配送方式");
            int number = intParam(p, "total_number", 0);
            need(number >= 1, "商品数量不能小于1");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("price", freight(d, number));
            return ok("获取成功", m);
        });

        // Orders.
        b.authed("addons/unishop/order/submit", (p, u) -> {
            List<String> ids = ids(p.get("product_id")), numbers = ids(p.get("number"));
            need(!ids.isEmpty(), "请选择商品");
            need(ids.size() == numbers.size(), "商品数量不匹配");
            Address a = addressById(u.user_id, intParam(p, "address_id", 0));
            need(a != null, "请选择收货地址");
            need(intParam(p, "city_id", 0) == a.city_id, "收货地址的城市不符");
            Delivery d = delivery(intParam(p, "delivery_id", 0));
            need(d != null && serves(d, a.city_id), "请选择配送方式");
            Order o = new Order();
            o.goods_price = BigDecimal.ZERO;
            int total = 0;
            for (int i = 0; i < ids.size(); i++) {
                Product pr = products.get(ids.get(i));
                need(pr != null, "商品不存在");
                int number;
                try {
                    number = Integer.parseInt(numbers.get(i));
                } catch (NumberFormatException e) {
                    throw refuse("商品数量不正确");
                }
                need(number >= 1, "商品数量不正确");
                OrderLine l = new OrderLine();
                l.order_product_id = ++nextOrderProductId;
                l.product_id = pr.product_id;
                l.title = pr.title;
                l.image = pr.image;
                l.price = pr.sales_price;
                l.number = number;
                o.products.add(l);
                o.goods_price = o.goods_price.add(new BigDecimal(pr.sales_price).multiply(BigDecimal.valueOf(number)));
                total += number;
            }
            o.user_id = u.user_id;
            o.order_id = String.valueOf(++nextOrderId);
            o.out_trade_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", nextOrderId % 1000);
            o.address_id = a.id;
            o.ship_to = copy(a);
            o.delivery_id = d.id;
            o.remark = p.getOrDefault("remark", "");
            o.freight = freight(d, total);
            o.total_price = o.goods_price.add(o.freight);
            o.status = 1;
            ordersOf(u.user_id).add(o);
            // Ordered products leave the cart when they were chosen there.
            Set<String> ordered = new HashSet<>(ids);
            cartOf(u.user_id).removeIf(c -> c.choose == 1 && ordered.contains(c.product_id));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("order_id", o.order_id);
            return ok("下单成功", m);
        });
        b.authed("addons/unishop/order/getOrders", (p, u) -> {
            int type = intParam(p, "type", 0);
            need(type >= 0 && type <= 3, "订单类型不正确");
            List<Object> list = new ArrayList<>();
            List<Order> mine = ordersOf(u.user_id);
            for (int i = mine.size() - 1; i >= 0; i--) { // newest first
                Order o = mine.get(i);
                boolean open = o.status == 1;
                boolean in = type == 0
                        || type == 1 && open && o.have_paid == 0
                        || type == 2 && open && o.have_paid == 1 && o.have_delivered == 0
                        || type == 3 && open && o.have_paid == 1 && o.have_delivered == 1 && o.have_received == 0;
                if (in) list.add(orderInfo(o));
            }
            return ok("获取成功", page(list, intParam(p, "page", 1), intParam(p, "pagesize", pageSize())));
        });
        b.authed("addons/unishop/order/cancel", (p, u) -> {
            Order o = order(u, p.get("order_id"));
            need(o.status == 1, "订单已取消");
            need(o.have_paid == 0, "订单已支付，不能取消");
            o.status = 0;
            return ok("取消订单成功", null);
        });
        b.authed("addons/unishop/order/refund", (p, u) -> {
            Order o = order(u, p.get("order_id"));
            need(o.status == 1 && o.have_paid == 1, "订单未支付，不能退款");
            need(o.refund_status == 0, "已申请退款");
            boolean line = false;
            for (OrderLine l : o.products) line |= String.valueOf(l.order_product_id).equals(p.get("order_product_id"));
            need(line, "订单商品不存在");
            BigDecimal amount;
            try {
                amount = new BigDecimal(p.getOrDefault("amount", ""));
            } catch (NumberFormatException e) {
                throw refuse("退款金额不正确");
            }
            need(amount.signum() > 0 && amount.compareTo(o.total_price) <= 0, "退款金额不正确");
            o.refund_status = 1;
            o.refund_amount = money(amount);
            return ok("申请退款成功，等待审核", null);
        });

        // Payment: the parameters for the pay SDKs; the order stays unpaid.
        b.authed("addons/unishop/pay/unify", (p, u) -> {
            Order o = payable(u, p.get("order_id"));
            Map<String, String> req = new TreeMap<>();
            req.put("appid", setting("wx_appid"));
            req.put("partnerid", setting("wx_mch_id"));
            // Here the prepayid is built locally from the date, random hex and the order id. In
            // the real app-pay flow it comes back from the pay service's unified-order call, so no
            // payment exists behind it.
            req.put("prepayid", "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + hex(12) + o.order_id);
            req.put("package", "Sign=WXPay");
            req.put("noncestr", hex(16));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder s = new StringBuilder();
            for (Map.Entry<String, String> e : req.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
            s.append("key=").append(setting("wx_key"));
            Map<String, Object> m = new LinkedHashMap<>(req);
            m.put("sign", md5(s.toString()).toUpperCase());
            return ok("获取成功", m);
        });
    }

    // ---------------------------------------------------------------------------------- replies

    /** ProductEntity. */
    private Map<String, Object> product(Product pr) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("product_id", pr.product_id);
        m.put("title", pr.title);
        m.put("image", b.fileUrl(pr.image));
        m.put("sales_price", pr.sales_price);
        return m;
    }

    private List<Object> productList(List<Product> list) {
        List<Object> out = new ArrayList<>();
        for (Product pr : list) out.add(product(pr));
        return out;
    }

    /** ReceiptAddressInfo, with the area names. */
    private Map<String, Object> address(Address a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("name", a.name);
        m.put("mobile", a.mobile);
        m.put("province_id", a.province_id);
        m.put("city_id", a.city_id);
        m.put("area_id", a.area_id);
        m.put("province_name", areaNames.getOrDefault(a.province_id, ""));
        m.put("city_name", areaNames.getOrDefault(a.city_id, ""));
        m.put("area_name", areaNames.getOrDefault(a.area_id, ""));
        m.put("address", a.address);
        m.put("is_default", a.is_default);
        return m;
    }

    /**
     * OrderInfo: OrderBottomBean's fields and the product rows (ProductBean). order_product_id is
     * the first line's (the one a refund names); deliver_mobile and phone are the last four digits
     * of the seller's and the receiver's numbers, as the express query takes them.
     */
    private Map<String, Object> orderInfo(Order o) {
        Map<String, Object> m = new LinkedHashMap<>();
        int number = 0;
        List<Object> rows = new ArrayList<>();
        for (OrderLine l : o.products) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("id", Integer.parseInt(l.product_id));
            r.put("title", l.title);
            r.put("image", b.fileUrl(l.image));
            r.put("price", l.price);
            r.put("number", l.number);
            rows.add(r);
            number += l.number;
        }
        m.put("order_id", o.order_id);
        m.put("out_trade_no", o.out_trade_no);
        m.put("total_price", money(o.total_price));
        m.put("total_num", number);
        m.put("have_paid", o.have_paid);
        m.put("status", o.status);
        m.put("refund_status_text", o.refund_status == 1 ? "退款申请中" : "无退款");
        m.put("order_product_id", o.products.get(0).order_product_id);
        m.put("express_name", o.express_name);
        m.put("express_number", o.express_number);
        m.put("deliver_mobile", tail(setting("seller_mobile")));
        m.put("phone", tail(o.ship_to.mobile));
        m.put("products", rows);
        return m;
    }

    // ---------------------------------------------------------------------------------- helpers

    private List<Address> addressesOf(int user) {
        return addresses.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private List<CartLine> cartOf(int user) {
        return carts.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private List<Order> ordersOf(int user) {
        return orders.computeIfAbsent(user, k -> new ArrayList<>());
    }

    private Address addressById(int user, int id) {
        for (Address a : addressesOf(user)) if (a.id == id) return a;
        return null;
    }

    private CartLine cartLine(Backend.User u, String id) {
        for (CartLine c : cartOf(u.user_id)) if (String.valueOf(c.cart_id).equals(id.trim())) return c;
        throw refuse("购物车中没有该商品");
    }

    private Order order(Backend.User u, String id) {
        for (Order o : ordersOf(u.user_id)) if (o.order_id.equals(id)) return o;
        throw refuse("订单不存在");
    }

    private Order payable(Backend.User u, String id) {
        Order o = order(u, id);
        need(o.status == 1, "订单已取消");
        need(o.have_paid == 0, "订单已支付");
        return o;
    }

    private Delivery delivery(int id) {
        for (Delivery d : seed.deliveries) if (d.id == id) return d;
        return null;
    }

    /** An option with no cities serves them all. */
    private static boolean serves(Delivery d, int city) {
        return d.cities.isEmpty() || d.cities.contains(city);
    }

    /** The first first_num items cost first_price, each further one rest_price. */
    private static BigDecimal freight(Delivery d, int number) {
        BigDecimal rest = new BigDecimal(d.rest_price).multiply(BigDecimal.valueOf(Math.max(0, number - d.first_num)));
        return new BigDecimal(d.first_price).add(rest).setScale(2, RoundingMode.HALF_UP);
    }

    private void fillAddress(Address a, Map<String, String> p) {
        String name = p.getOrDefault("name", "").trim(), mobile = p.getOrDefault("mobile", "").trim();
        String address = p.getOrDefault("address", "").trim();
        need(!name.isEmpty(), "请填写收货人");
        need(!mobile.isEmpty(), "请填写手机号");
        need(!address.isEmpty(), "请填写详细地址");
        int province = intParam(p, "province_id", 0), city = intParam(p, "city_id", 0), area = intParam(p, "area_id", 0);
        need(province != 0 && city != 0 && area != 0, "请选择所在地区");
        a.name = name;
        a.mobile = mobile;
        a.address = address;
        a.province_id = province;
        a.city_id = city;
        a.area_id = area;
        a.is_default = intParam(p, "is_default", 0) == 1 ? 1 : 0;
    }

    /** Makes the given address the only default, or keeps exactly one default (the first when none). */
    private static void keepOneDefault(List<Address> list, Address chosen) {
        if (chosen != null) {
            for (Address a : list) a.is_default = a == chosen ? 1 : 0;
            return;
        }
        Address first = null;
        for (Address a : list) {
            if (a.is_default == 1) {
                if (first == null) first = a;
                else a.is_default = 0;
            }
        }
        if (first == null && !list.isEmpty()) list.get(0).is_default = 1;
    }

    private static Address copy(Address a) {
        Address c = new Address();
        c.user_id = a.user_id;
        c.id = a.id;
        c.name = a.name;
        c.mobile = a.mobile;
        c.address = a.address;
        c.province_id = a.province_id;
        c.city_id = a.city_id;
        c.area_id = a.area_id;
        return c;
    }

    /** Comma-joined values, blanks skipped ("3,7," gives 3 and 7). */
    private static List<String> ids(String joined) {
        List<String> out = new ArrayList<>();
        if (joined == null) return out;
        for (String s : joined.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private static int intParam(Map<String, String> p, String key, int absent) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) return absent;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw refuse("参数" + key + "不正确");
        }
    }

    private static List<Object> page(List<Object> list, int page, int size) {
        need(page >= 1 && size >= 1, "分页参数不正确");
        long from = (long) (page - 1) * size;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + size)));
    }

    private int pageSize() {
        return seed.settings.get("page_size").getAsInt();
    }

    private String setting(String key) {
        return seed.settings.get(key).getAsString();
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The last four digits of a phone number, as an int (0 when there are none). */
    private static int tail(String mobile) {
        String digits = mobile == null ? "" : mobile.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits.substring(Math.max(0, digits.length() - 4)));
    }

    private String hex(int chars) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chars; i++) s.append(Character.forDigit(random.nextInt(16), 16));
        return s.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                out.append(String.format("%02x", x));
            }
            return out.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
