// Stands in for the platform's server: the shop/* endpoints of the app's ShopApi.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

/** One registration per ShopApi method; dates yyyy-MM-dd, list pages numbered from 1, 20 rows. */
final class ShopEndpoints {
    /** OrderStatusEnum descriptions, in the code order of the app's enum. */
    static final String[] ORDER_STATUS = {"已取消", "待支付", "支付确认中", "待接单", "已接单", "待配送员接单", "待取货",
            "配送中", "已送达", "待确认收货", "已完成", "申请退款中", "退款审核中", "已同意退款", "退款处理中", "已退款", "拒绝退款",
            "商家已拒单", "新订单", "商家已接单", "配送员已接单", "超时取消", "已关闭"};
    static final int FINISHED = 10, REFUNDED = 15, SHOP_REFUSED = 17, NEW = 18, SHOP_ACCEPTED = 19;
    /** states that bring no money */
    static final List<Integer> DEAD = Arrays.asList(0, 1, 2, 15, 17, 21, 22);
    static final int ROWS = 20;
    /** settlement step states: 1 submitted, 2 in progress, 3 rejected, 4 completed */
    static final int STEP_SUBMITTED = 1, STEP_REJECTED = 3;

    private ShopEndpoints() {
    }

    static void register(final ShopServer s) {
        // ---- account
        s.post("shop/login", false, r -> {
            JsonObject shop = shopOfPhone(s, r.need("phone"), r.p("shopId"));
            if (!r.need("pwd").equalsIgnoreCase(s(shop, "pwdMd5"))) throw new Fail("手机号或密码错误");
            if (shop.has("weakPwd") && shop.get("weakPwd").getAsBoolean()) throw new Fail(EASY_PWD, "您的密码过于简单，请找回密码设置新密码后再登录");
            r.login(shop);
            r.message = "登录成功";
            return null;
        });
        s.post("shop/logout", false, r -> {
            r.logout();
            r.message = "已退出登录";
            return null;
        });
        s.get("shop/show", true, r -> pick(r.shop, "id", "name", "phone", "address", "siteId", "cooperation",
                "accountName", "accountNo", "iconServerUrl", "iconPathUrl"));
        s.get("shop/listByPhone", false, r -> {
            String phone = r.need("phone");
            List<JsonObject> shops = s.where("shops", o -> phone.equals(s(o, "phone")));
            if (shops.isEmpty()) throw new Fail("该手机号未注册店铺");
            JsonArray out = new JsonArray();
            for (JsonObject o : shops) out.add(pick(o, "id", "name"));
            return out;
        });
        s.post("shop/modPwd", true, r -> {
            if (!r.need("oldPwd").equalsIgnoreCase(s(r.shop, "pwdMd5"))) throw new Fail("原密码不正确");
            if (!r.need("newPwd").equals(r.need("reNewPwd"))) throw new Fail("两次输入的新密码不一致");
            setPwd(r.shop, r.p("newPwd"));
            r.message = "修改密码成功";
            return null;
        });
        s.post("shop/phoneValidateCode", false, r -> {
            checkKey(r, "phone", "code", "imageValidateCode");
            String phone = r.need("phone");
            if (s.where("shops", o -> phone.equals(s(o, "phone"))).isEmpty()) throw new Fail("该手机号未注册店铺");
            sendSms(s, r, phone, r.need("code"));
            return null;
        });
        s.post("shop/findBackPwd", false, r -> {
            String phone = r.need("phone");
            JsonObject shop = shopOfPhone(s, phone, r.p("shopId"));
            checkSms(s, phone, r.need("codeType"), r.need("code"));
            setPwd(shop, r.need("newPwd"));
            r.message = "修改密码成功";
            return null;
        });
        s.post("shop/bindCid", true, r -> {
            String cid = r.need("cid");
            JsonArray cids = cids(r.shop);
            if (!cids.contains(new JsonPrimitive(cid))) cids.add(cid);
            r.message = "绑定成功";
            return null;
        });
        s.post("shop/unBindCid", false, r -> {
            String cid = r.p("cid");
            for (JsonObject shop : s.all("shops")) cids(shop).remove(new JsonPrimitive(cid == null ? "" : cid));
            r.message = "解绑成功";
            return null;
        });
        s.post("shop/system", false, r -> {
            String terminalId = r.need("terminalId");
            JsonObject device = s.find("devices", "terminalId", terminalId);
            if (device == null) s.arr("devices").add(device = new JsonObject());
            for (String k : new String[]{"terminalId", "phoneType", "phoneSystem", "appType", "userId", "appVersion", "terminalType", "cid"}) {
                device.addProperty(k, r.p(k));
            }
            device.addProperty("updateDate", now());
            r.message = "上传成功";
            return null;
        });
        s.get("shop/update", false, r -> {
            JsonObject v = s.find("versions", "appType", r.need("appType"));
            if (v == null) throw new Fail("没有该应用的版本信息");
            return pick(v, "updateVersion", "updateLink", "updateMode");
        });

        // ---- open a shop
        s.get("shop/sites", false, r -> {
            final double lat = r.pDouble("lat"), lng = r.pDouble("lng");
            List<JsonObject> sites = s.all("sites");
            sites.sort(Comparator.comparingDouble(o -> Math.pow(d(o, "lat") - lat, 2) + Math.pow(d(o, "lng") - lng, 2)));
            JsonArray out = new JsonArray();
            for (JsonObject o : sites) out.add(pick(o, "id", "fullName"));
            return out;
        });
        s.post("shop/approvalPhoneCode", false, r -> {
            checkKey(r, "phone");
            sendSms(s, r, r.need("phone"), "shopApproval");
            return null;
        });
        s.post("shop/approval", false, r -> {
            String phone = r.need("phone");
            if (s.find("sites", "id", r.need("siteId")) == null) throw new Fail("站点不存在");
            int type = r.pInt("type", -1);
            if (type < 0 || type > 2) throw new Fail("请选择业务类型");
            for (JsonObject a : s.where("applications", o -> phone.equals(s(o, "phone")))) {
                if (i(a, "status") == 0) throw new Fail("该手机号的入驻申请正在审核中");
            }
            checkSms(s, phone, "shopApproval", r.need("code"));
            JsonObject a = new JsonObject();
            a.addProperty("id", s.nextId("ap"));
            for (String k : new String[]{"siteId", "shopName", "phone", "shopAddress", "mapAddress"}) a.addProperty(k, r.need(k));
            a.addProperty("lat", r.pDouble("lat"));
            a.addProperty("lng", r.pDouble("lng"));
            a.addProperty("type", type);
            a.addProperty("status", 0);
            a.addProperty("addDate", now());
            s.arr("applications").add(a);
            r.message = "提交成功，请等待审核";
            return null;
        });

        // ---- takeaway orders
        s.get("shop/orders", true, r -> {
            final int status = r.pInt("status", 0);
            final String date = r.p("date");
            List<JsonObject> list = newestFirst(s.where("orders", o -> r.shopId().equals(s(o, "shopId"))
                    && (empty(date) || inRange(s(o, "addDate"), date, date)) && statusMatches(status, i(o, "status"))), "addDate");
            JsonObject out = orderStat(list);
            JsonArray rows = new JsonArray();
            for (JsonObject o : page(list, r.pInt("page", 1), r.pInt("rows", ROWS), 1)) {
                rows.add(orderRow(o));
            }
            out.add("orderList", rows);
            return out;
        });
        s.get("shop/order", true, r -> orderDet(s, findOrder(s, r, r.p("id"), r.p("orderNum"))));
        s.post("shop/dealOrder", true, r -> {
            JsonObject o = findOrder(s, r, r.need("id"), null);
            if (i(o, "status") != NEW) throw new Fail("该订单已处理，当前状态：" + ORDER_STATUS[i(o, "status")]);
            int deal = r.pInt("deal", -1);
            if (deal == 1) {
                o.addProperty("status", SHOP_ACCEPTED);
                o.addProperty("acceptDate", now());
                r.message = "接单成功";
            } else if (deal == 0) {
                o.addProperty("status", SHOP_REFUSED);
                o.addProperty("rejectReason", r.need("rejectReason"));
                r.message = "已拒单";
            } else {
                throw new Fail("参数deal错误");
            }
            return null;
        });
        s.get("shop/orderFavors", true, r -> {
            JsonObject o = findOrder(s, r, r.need("orderId"), null);
            JsonArray out = new JsonArray();
            if (o.has("favors")) {
                for (JsonElement name : o.getAsJsonArray("favors")) {
                    JsonObject f = new JsonObject();
                    f.add("name", name);
                    out.add(f);
                }
            }
            return out;
        });
        s.get("shop/orderCount", true, r -> {
            final String type = r.need("type"), from = r.p("beginDate"), to = r.p("endDate");
            if (type.equals("6")) {
                return orderStat(s.where("orders", o -> r.shopId().equals(s(o, "shopId")) && i(o, "status") == NEW
                        && inRange(s(o, "addDate"), from, to)));
            }
            if (type.equals("8")) return quickStat(quickPays(s, r, from, to, "2"));
            throw new Fail("不支持的统计类型：" + type);
        });

        // ---- quick-pay orders
        s.get("shop/quickPayStat", true, r -> quickStat(quickPays(s, r, r.p("beginDate"), r.p("endDate"), r.p("status"))));
        s.get("shop/quickPayOrders", true, r -> {
            JsonArray out = new JsonArray();
            for (JsonObject q : page(quickPays(s, r, r.p("beginDate"), r.p("endDate"), r.p("status")), r.pInt("page", 1), ROWS, 1)) {
                out.add(quickRow(q));
            }
            return out;
        });
        s.get("shop/quickPayByNum", true, r -> {
            JsonObject q = s.mine(r, "quickPays", "orderNum", r.need("orderNum"), "订单");
            return pick(quickRow(q), "quickPayOrderId", "createDate", "quickPayOrderType", "income", "realPayPrice");
        });
        s.get("shop/quickPayOrder", true, r -> {
            JsonObject q = empty(r.p("quickPayOrderId")) ? s.mine(r, "quickPays", "orderId", r.need("orderId"), "订单")
                    : s.mine(r, "quickPays", "quickPayOrderId", r.p("quickPayOrderId"), "订单");
            JsonObject out = pick(quickRow(q), "createDate", "quickPayOrderType", "income", "realPayPrice", "useBonuspoint");
            out.addProperty("payReduce", d(q, "reduce") > 0 ? "满减优惠 -¥" + money(d(q, "reduce")) : "");
            out.addProperty("payInfo", s(q, "payInfo"));
            out.addProperty("dailyIndex", s(q, "dailyIndex"));
            return out;
        });

        // ---- finance
        s.get("shop/info", true, r -> {
            if (!empty(r.p("id")) && !r.p("id").equals(r.shopId())) throw new Fail("店铺不存在");
            JsonObject out = pick(r.shop, "id", "name", "phone", "address", "accountName", "accountNo", "notice");
            out.addProperty("openStatus", i(r.shop, "openStatus"));
            return out;
        });
        s.post("shop/applySettle", true, r -> {
            int type = settleType(r.pInt("type", 0));
            String from = day(r.need("fromDate")), to = day(r.need("toDate"));
            List<JsonObject> items = unsettled(s, settleItems(s, r, type, from, to));
            if (items.isEmpty()) throw new Fail("该时间段没有待结算的订单");
            JsonObject st = new JsonObject();
            String id = s.nextId("st");
            st.addProperty("id", id);
            st.addProperty("shopId", r.shopId());
            st.addProperty("type", type);
            st.addProperty("beginDate", from);
            st.addProperty("endDate", to);
            JsonArray steps = new JsonArray();
            JsonObject step = new JsonObject();
            step.addProperty("addDate", now());
            step.addProperty("status", STEP_SUBMITTED);
            steps.add(step);
            st.add("steps", steps);
            s.arr("settlements").add(st);
            for (JsonObject o : items) o.addProperty("settleId", id);
            r.message = "申请结算成功";
            return null;
        });
        s.get("shop/settleCount", true, r -> settleMessages(s, r).size());
        s.get("shop/settle", true, r -> {
            JsonObject st = s.mine(r, "settlements", "id", r.need("id"), "结算单");
            JsonObject out = pick(st, "beginDate", "endDate", "type");
            List<JsonObject> items = settledItems(s, st);
            out.addProperty("shopIncome", Double.parseDouble(money(incomeOf(s, i(st, "type"), items))));
            out.addProperty("orderCnt", items.size());
            return out;
        });
        s.get("shop/settleCycle", true, r -> {
            JsonObject st = s.mine(r, "settlements", "id", r.need("settleId"), "结算单");
            JsonArray out = new JsonArray();
            for (JsonElement step : st.getAsJsonArray("steps")) out.add(settleMessage(s, st, step.getAsJsonObject()));
            return out;
        });
        s.get("shop/settleCycles", true, r -> toArray(page(settleMessages(s, r), r.pInt("page", 1), ROWS, 1)));
        s.get("shop/unsettleOrders", true, r -> {
            String orderType = r.p("orderType");
            int type = empty(orderType) ? 1 : orderType.equals("5") ? 3 : 0;
            if (type == 0) throw new Fail("不支持的订单类型：" + orderType);
            return unsettleRows(s, r, type);
        });
        s.get("shop/unsettleCoupons", true, r -> unsettleRows(s, r, 2));
        s.get("shop/unsettleStat", true, r -> {
            JsonArray out = new JsonArray();
            for (int type = 1; type <= 3; type++) {
                List<JsonObject> items = unsettled(s, settleItems(s, r, type, null, null));
                if (items.isEmpty()) continue;
                String first = null, last = null;
                for (JsonObject o : items) {
                    String d = day(itemDate(type, o));
                    if (first == null || d.compareTo(first) < 0) first = d;
                    if (last == null || d.compareTo(last) > 0) last = d;
                }
                JsonObject row = new JsonObject();
                row.addProperty("beginDate", first);
                row.addProperty("endDate", last);
                row.addProperty("type", type);
                row.addProperty("shopIncome", Double.parseDouble(money(incomeOf(s, type, items))));
                row.addProperty("orderCnt", items.size());
                out.add(row);
            }
            return out;
        });
        s.get("shop/coupon", true, r -> {
            JsonObject c = myCoupon(s, r, r.need("couponCode"));
            JsonObject out = pick(c, "createDate", "updateDate");
            out.add("grouponBean", pick(grouponOf(s, c), "title", "price"));
            return out;
        });

        // ---- goods
        s.get("shop/goodCates", true, r -> cateList(s, r));
        s.get("shop/goods", true, r -> {
            // every good with its category and its one spec (the good's own stock and prices)
            JsonArray goods = new JsonArray();
            for (JsonObject c : cates(s, r)) {
                for (JsonObject g : goodsOf(s, s(c, "id"))) {
                    JsonObject good = pick(g, "id", "name", "cateId");
                    good.add("cateName", c.get("name"));
                    JsonArray specs = new JsonArray();
                    specs.add(pick(g, "id", "name", "allCount", "price", "priceDiscount", "limitCount"));
                    good.add("been", specs);
                    goods.add(good);
                }
            }
            JsonObject out = new JsonObject();
            out.add("been", goods);
            return out;
        });
        s.post("shop/goods/sort", true, r -> {
            JsonObject cate = s.mine(r, "goodCates", "id", r.need("cateId"), "分类");
            List<JsonObject> goods = new ArrayList<>();
            for (String id : r.list("id")) {
                JsonObject g = s.find("goods", "id", id);
                if (g == null || !s(cate, "id").equals(s(g, "cateId"))) throw new Fail("商品不存在");
                goods.add(g);
            }
            for (int k = 0; k < goods.size(); k++) goods.get(k).addProperty("sort", k + 1);
            r.message = "排序成功";
            return null;
        });
        s.post("shop/good/add", true, r -> {
            final JsonObject cate = s.mine(r, "goodCates", "id", r.need("cateId"), "分类");
            final String name = r.need("name");
            List<JsonObject> goods = goodsOf(s, s(cate, "id"));
            for (JsonObject g : goods) if (name.equals(s(g, "name"))) throw new Fail("该分类下已有同名商品");
            double price = r.pDouble("price"), allCount = r.pDouble("allCount");
            if (price < 0) throw new Fail("请填写正确的价格");
            if (allCount < -1 || allCount != Math.floor(allCount)) throw new Fail("库存应为整数，无限库存填-1");
            JsonObject g = new JsonObject();
            g.addProperty("id", s.nextId("g"));
            g.addProperty("shopId", r.shopId());
            g.addProperty("cateId", s(cate, "id"));
            g.addProperty("name", name);
            g.addProperty("allCount", String.valueOf((long) allCount));
            g.addProperty("price", money(price));
            g.addProperty("priceDiscount", money(price));
            g.addProperty("limitCount", "0");
            g.addProperty("sort", goods.size() + 1);
            s.arr("goods").add(g);
            r.message = "添加成功";
            return null;
        });
        s.post("shop/goodCates/sort", true, r -> {
            JsonArray order = r.json().getAsJsonArray();
            List<JsonObject> cates = new ArrayList<>();
            for (JsonElement e : order) cates.add(s.mine(r, "goodCates", "id", s(e.getAsJsonObject(), "id"), "分类"));
            for (int k = 0; k < cates.size(); k++) cates.get(k).addProperty("sort", k + 1);
            r.message = "排序成功";
            return cateList(s, r);
        });
        s.post("shop/goodCate/add", true, r -> {
            String name = cateName(s, r, r.json().getAsJsonObject(), null);
            JsonObject cate = new JsonObject();
            cate.addProperty("id", s.nextId("cate"));
            cate.addProperty("shopId", r.shopId());
            cate.addProperty("name", name);
            cate.addProperty("sort", s.where("goodCates", o -> r.shopId().equals(s(o, "shopId"))).size() + 1);
            s.arr("goodCates").add(cate);
            r.message = "添加成功";
            return null;
        });
        s.post("shop/goodCate/edit", true, r -> {
            JsonObject cate = s.mine(r, "goodCates", "id", r.need("id"), "分类");
            cate.addProperty("name", cateName(s, r, r.json().getAsJsonObject(), s(cate, "id")));
            r.message = "修改成功";
            return null;
        });
        s.post("shop/goodCate/delete", true, r -> {
            JsonObject cate = s.mine(r, "goodCates", "id", r.need("id"), "分类");
            if (s.find("goods", "cateId", s(cate, "id")) != null) throw new Fail("该分类下还有商品，不能删除");
            s.arr("goodCates").remove(cate);
            r.message = "删除成功";
            return null;
        });
        s.post("shop/goodInfo", true, r -> {
            JsonObject spec = s.mine(r, "goods", "id", r.need("id"), "商品");
            double allCount = r.pDouble("allCount"), price = r.pDouble("price"), discount = r.pDouble("priceDiscount"), limit = r.pDouble("limitCount");
            if (allCount < -1 || allCount != Math.floor(allCount)) throw new Fail("库存应为整数，无限库存填-1");
            if (limit < 0 || limit != Math.floor(limit)) throw new Fail("限购数量应为不小于0的整数");
            if (price < 0 || discount < 0 || discount > price) throw new Fail("优惠价应小于等于原价");
            spec.addProperty("allCount", String.valueOf((long) allCount));
            spec.addProperty("price", money(price));
            spec.addProperty("priceDiscount", money(discount));
            spec.addProperty("limitCount", String.valueOf((long) limit));
            r.message = "修改成功";
            return null;
        });

        s.post("shop/info/edit", true, r -> {
            String type = r.need("type"), value = r.p("value") == null ? "" : r.p("value").trim();
            if (type.equals("phone")) {
                if (!value.matches("[\\d-]{5,20}")) throw new Fail("联系电话格式不正确");
            } else if (type.equals("address")) {
                if (value.isEmpty()) throw new Fail("店铺地址不能为空");
            } else if (!type.equals("notice")) {
                throw new Fail("不支持修改的信息：" + type);
            }
            r.shop.addProperty(type, value);
            r.message = "修改成功";
            return null;
        });
        s.post("shop/openStatus", true, r -> {
            int status = r.pInt("openStatus", -1);
            if (status != 0 && status != 1) throw new Fail("营业状态错误");
            r.shop.addProperty("openStatus", status);
            r.message = status == 1 ? "已开店" : "已关店";
            return null;
        });

        // ---- group-buy coupons
        s.get("shop/groupons", true, r -> {
            final int expireType = r.pInt("expireType", 0);
            final String today = today();
            List<JsonObject> list = s.where("groupons", o -> r.shopId().equals(s(o, "shopId"))
                    && (expireType == 2 ? day(s(o, "endDate")).compareTo(today) >= 0 : expireType != 4 || day(s(o, "endDate")).compareTo(today) < 0));
            JsonArray out = new JsonArray();
            for (JsonObject g : page(newestFirst(list, "beginDate"), r.pInt("page", 1), ROWS, 1)) {
                out.add(pick(g, "grouponInfoId", "title", "price", "beginDate", "endDate"));
            }
            return out;
        });
        s.get("shop/grouponByCode", true, r -> {
            String code = r.need("code");
            JsonArray out = new JsonArray();
            for (JsonObject c : s.where("coupons", o -> code.equals(s(o, "num")))) {
                if (r.shopId().equals(s(grouponOf(s, c), "shopId"))) out.add(couponRow(s, c));
            }
            return out;
        });
        s.get("shop/grouponCoupons", true, r -> {
            final JsonObject g = s.mine(r, "groupons", "grouponInfoId", r.need("grouponInfoId"), "团购");
            final int status = r.pInt("status", 0);
            List<JsonObject> list = s.where("coupons", c -> s(g, "grouponInfoId").equals(s(c, "grouponInfoId")) && (status == 0 || i(c, "status") == status));
            JsonArray out = new JsonArray();
            for (JsonObject c : page(newestFirst(list, "createDate"), r.pInt("page", 1), ROWS, 1)) out.add(couponRow(s, c));
            return out;
        });

        // ---- announcements, feedback, errands
        s.get("shop/annos", false, r -> {
            final String siteId = r.p("siteId");
            final int type = r.pInt("type", 0);
            List<JsonObject> list = s.where("annos", o -> (empty(siteId) || siteId.equals(s(o, "siteId"))) && (type == 0 || i(o, "type") == type));
            JsonArray out = new JsonArray();
            for (JsonObject a : page(newestFirst(list, "addDate"), r.pInt("page", 1), ROWS, 1)) out.add(pick(a, "id", "tittle", "addDate"));
            return out;
        });
        s.get("shop/anno", false, r -> {
            JsonObject a = s.find("annos", "id", r.need("id"));
            if (a == null) throw new Fail("公告不存在");
            return pick(a, "tittle", "addDate", "announcement");
        });
        s.post("shop/complaint", true, r -> {
            JsonObject body = r.json().getAsJsonObject();
            if (empty(s(body, "content"))) throw new Fail("反馈意见不能为空");
            if (empty(s(body, "link"))) throw new Fail("联系方式不能为空");
            if (i(body, "type") != 1 && i(body, "type") != 2) throw new Fail("反馈类型错误");
            JsonObject c = pick(body, "type", "link", "content", "userType");
            c.addProperty("id", s.nextId("cp"));
            c.addProperty("shopId", r.shopId());
            c.addProperty("addDate", now());
            s.arr("complaints").add(c);
            r.message = "提交反馈成功";
            return null;
        });
        s.get("shop/runOrder", true, r -> runOrderOut(s, s.mine(r, "runOrders", "id", r.need("orderId"), "订单")));
        s.get("shop/runOrders", true, r -> {
            JsonArray out = new JsonArray();
            List<JsonObject> list = newestFirst(s.where("runOrders", o -> r.shopId().equals(s(o, "shopId"))), "addDate");
            for (JsonObject o : page(list, r.pInt("page", 1), r.pInt("rows", ROWS), 1)) out.add(runOrderOut(s, o));
            return out;
        });
        s.post("shop/runOrder/add", true, r -> {
            String toAddress = r.need("toAddress");
            int payMethod = r.pInt("payMethod", 0);
            if (payMethod != 1 && payMethod != 2) throw new Fail("请选择支付方式");
            List<String> images = r.list("image");
            if (images.isEmpty() || images.size() > 2) throw new Fail("请上传1-2张物品照片");
            String id = s.nextId("ro");
            JsonArray stored = new JsonArray();
            StringBuilder paths = new StringBuilder();
            for (int k = 0; k < images.size(); k++) {
                try {
                    Base64.getDecoder().decode(images.get(k));
                } catch (IllegalArgumentException e) {
                    throw new Fail("照片格式错误");
                }
                stored.add(images.get(k));
                paths.append(k == 0 ? "" : "?").append("run/").append(id).append('-').append(k + 1).append(".jpg");
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("num", "3" + System.currentTimeMillis());
            o.addProperty("shopId", r.shopId());
            o.addProperty("addDate", now());
            o.addProperty("status", 1);
            o.addProperty("payMethod", payMethod);
            o.addProperty("priceSend", d(s.config(), "runPriceSend"));
            o.addProperty("priceGoods", 0);
            o.add("goodOwnName", r.shop.get("name"));
            o.add("goodOwnPhone", r.shop.get("phone"));
            o.add("goodOwnAddress", r.shop.get("address"));
            o.addProperty("toAddress", toAddress);
            o.addProperty("remark", r.p("remark") == null ? "" : r.p("remark"));
            JsonArray goods = new JsonArray();
            JsonObject good = new JsonObject();
            good.addProperty("goodPathUrl", paths.toString());
            goods.add(good);
            o.add("goods", goods);
            o.add("images", stored);
            s.arr("runOrders").add(o);
            r.message = "下单成功";
            return id;
        });
    }

    // ---- account helpers

    /** The shop of this phone with this id; with no id the phone's only shop. */
    static JsonObject shopOfPhone(ShopServer s, final String phone, String shopId) {
        List<JsonObject> shops = s.where("shops", o -> phone.equals(s(o, "phone")));
        if (shops.isEmpty()) throw new Fail("该手机号未注册店铺");
        if (empty(shopId)) {
            if (shops.size() > 1) throw new Fail("请选择店铺");
            return shops.get(0);
        }
        for (JsonObject o : shops) if (shopId.equals(s(o, "id"))) return o;
        throw new Fail("店铺不存在");
    }

    static void setPwd(JsonObject shop, String md5) {
        shop.addProperty("pwdMd5", md5.toLowerCase());
        shop.addProperty("weakPwd", false); // the app only sends new passwords that pass its own rule
    }

    static JsonArray cids(JsonObject shop) {
        if (!shop.has("cids")) shop.add("cids", new JsonArray());
        return shop.getAsJsonArray("cids");
    }

    /** sKey = md5 of the named parameters sorted by name, "k=v&...&now=<now>", now within 10 minutes. */
    static void checkKey(Req r, String... names) {
        long now;
        try {
            now = Long.parseLong(r.need("now"));
        } catch (NumberFormatException e) {
            throw new Fail("参数now格式错误");
        }
        if (Math.abs(System.currentTimeMillis() - now) > 600000) throw new Fail("请求已过期，请重试");
        Map<String, String> sorted = new TreeMap<>();
        for (String n : names) sorted.put(n, r.p(n) == null ? "" : r.p(n));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        if (!md5(sb.append("now=").append(now).toString()).equalsIgnoreCase(r.need("sKey"))) throw new Fail("签名错误");
    }

    static void sendSms(ShopServer s, Req r, String phone, String type) {
        if (!phone.matches("1[3-9]\\d{9}")) throw new Fail("手机号格式不正确");
        String code = String.format("%06d", s.random.nextInt(1000000));
        // No SMS is sent by this stub. The six-digit code is stored under type:phone and printed
        // to standard output, and checkSms compares the submitted code against it and then removes
        // it.
        s.smsCodes.put(type + ":" + phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        r.message = "验证码已发送";
    }

    static void checkSms(ShopServer s, String phone, String type, String code) {
        if (!code.equals(s.smsCodes.get(type + ":" + phone))) throw new Fail("验证码错误");
        s.smsCodes.remove(type + ":" + phone);
    }

    // ---- order helpers

    static List<JsonObject> newestFirst(List<JsonObject> list, final String dateKey) {
        list.sort(Collections.reverseOrder(Comparator.comparing((JsonObject o) -> String.valueOf(s(o, dateKey)))));
        return list;
    }

    /** status filter of the order list: 0 all, 1 finished, 2 refunded, 3 in progress, 4 waiting for the shop, 5 accepted and under way */
    static boolean statusMatches(int filter, int status) {
        switch (filter) {
            case 1:
                return status == FINISHED;
            case 2:
                return status == REFUNDED;
            case 3:
                return (status >= 3 && status <= 9) || (status >= 11 && status <= 14) || (status >= NEW && status <= 20);
            case 4:
                return status == 3 || status == NEW;
            case 5:
                return (status >= 4 && status <= 9) || status == SHOP_ACCEPTED || status == 20;
            default:
                return true;
        }
    }

    static double goodsTotal(JsonObject o) {
        double sum = 0;
        if (o.has("goods")) for (JsonElement g : o.getAsJsonArray("goods")) sum += d(g.getAsJsonObject(), "goodCount") * d(g.getAsJsonObject(), "goodPrice");
        return sum;
    }

    /** what the customer pays */
    static double priceActual(JsonObject o) {
        return Math.max(0, goodsTotal(o) + d(o, "pricePackage") + d(o, "priceSend") - d(o, "priceFavor") - d(o, "priceCoupon") - d(o, "useBonuspoint") / 100.0);
    }

    /** what the shop gets: goods and boxes less its own discount */
    static double orderIncome(JsonObject o) {
        return goodsTotal(o) + d(o, "pricePackage") - d(o, "priceFavor");
    }

    /** cnt of the orders; totalPrice and income summed over those that bring money */
    static JsonObject orderStat(List<JsonObject> orders) {
        double total = 0, income = 0;
        for (JsonObject o : orders) {
            if (DEAD.contains(i(o, "status"))) continue;
            total += priceActual(o);
            income += orderIncome(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("cnt", orders.size());
        out.addProperty("totalPrice", money(total));
        out.addProperty("income", money(income));
        return out;
    }

    static JsonObject orderRow(JsonObject o) {
        JsonObject row = pick(o, "id", "num", "status");
        row.add("strAddDate", o.get("addDate"));
        row.addProperty("strStatus", ORDER_STATUS[i(o, "status")]);
        row.addProperty("income", money(orderIncome(o)));
        return row;
    }

    static JsonObject findOrder(ShopServer s, Req r, String id, String num) {
        JsonObject o = !empty(id) ? s.find("orders", "id", id) : s.find("orders", "num", num);
        if (o == null || !r.shopId().equals(s(o, "shopId"))) throw new Fail("订单不存在");
        return o;
    }

    static JsonObject orderDet(ShopServer s, JsonObject o) {
        JsonObject out = pick(o, "id", "num", "addDate", "status", "dailyIndex", "toName", "toPhone", "toAddress", "invoiceTitle",
                "appointmentSendTime", "diningCount", "remark", "payMethod", "favorType", "priceFavor", "priceSend", "pricePackage",
                "priceCoupon", "useBonuspoint", "blame", "refundReason", "senderName", "senderPhone", "goods");
        out.add("strAddDate", o.get("addDate"));
        out.addProperty("strStatus", ORDER_STATUS[i(o, "status")]);
        out.addProperty("strPayMethod", i(o, "payMethod") == 2 ? "货到付款" : "在线支付");
        out.addProperty("income", money(orderIncome(o)));
        out.addProperty("priceActual", Double.parseDouble(money(priceActual(o))));
        return out;
    }

    // ---- quick-pay helpers

    static List<JsonObject> quickPays(ShopServer s, Req r, String from, String to, String status) {
        return newestFirst(s.where("quickPays", q -> r.shopId().equals(s(q, "shopId")) && inRange(s(q, "createDate"), from, to)
                && (empty(status) || status.equals(s(q, "quickPayOrderType")))), "createDate");
    }

    /** income = bill less the shop's reduction (yuan); realPayPrice = that less the points (fen) */
    static JsonObject quickRow(JsonObject q) {
        JsonObject row = pick(q, "quickPayOrderId", "orderNum", "createDate", "quickPayOrderType", "useBonuspoint");
        double income = d(q, "price") - d(q, "reduce");
        row.addProperty("income", money(income));
        row.addProperty("realPayPrice", String.valueOf(Math.max(0, Math.round(income * 100) - i(q, "useBonuspoint"))));
        return row;
    }

    static JsonObject quickStat(List<JsonObject> list) {
        double total = 0, income = 0;
        for (JsonObject q : list) {
            if (i(q, "quickPayOrderType") != 2) continue;
            total += d(q, "price");
            income += d(q, "price") - d(q, "reduce");
        }
        JsonObject out = new JsonObject();
        out.addProperty("cnt", list.size());
        out.addProperty("totalPrice", money(total));
        out.addProperty("income", money(income));
        return out;
    }

    // ---- settlement helpers: type 1 takeaway orders, 2 used group-buy coupons, 3 paid quick-pay orders

    static int settleType(int type) {
        if (type < 1 || type > 3) throw new Fail("结算类型错误");
        return type;
    }

    static String itemDate(int type, JsonObject o) {
        return s(o, type == 1 ? "addDate" : type == 2 ? "updateDate" : "createDate");
    }

    /** the shop's finished items of the type whose date lies in [from, to] */
    static List<JsonObject> settleItems(ShopServer s, Req r, final int type, final String from, final String to) {
        List<JsonObject> list;
        if (type == 1) list = s.where("orders", o -> r.shopId().equals(s(o, "shopId")) && i(o, "status") == FINISHED);
        else if (type == 3) list = s.where("quickPays", o -> r.shopId().equals(s(o, "shopId")) && i(o, "quickPayOrderType") == 2);
        else list = s.where("coupons", o -> i(o, "status") == 2 && r.shopId().equals(s(grouponOf(s, o), "shopId")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) if (inRange(itemDate(type, o), from, to)) out.add(o);
        return out;
    }

    static List<JsonObject> settledItems(ShopServer s, JsonObject st) {
        String name = i(st, "type") == 1 ? "orders" : i(st, "type") == 2 ? "coupons" : "quickPays";
        return s.where(name, o -> s(st, "id").equals(s(o, "settleId")));
    }

    /** the items never settled or whose settlement was rejected */
    static List<JsonObject> unsettled(ShopServer s, List<JsonObject> items) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            JsonObject st = s.find("settlements", "id", s(o, "settleId"));
            if (st == null || rejected(st)) out.add(o);
        }
        return out;
    }

    static boolean rejected(JsonObject st) {
        JsonArray steps = st.getAsJsonArray("steps");
        return i(steps.get(steps.size() - 1).getAsJsonObject(), "status") == STEP_REJECTED;
    }

    static double itemIncome(ShopServer s, int type, JsonObject o) {
        if (type == 1) return orderIncome(o);
        if (type == 2) return d(grouponOf(s, o), "price") / 100.0;
        return d(o, "price") - d(o, "reduce");
    }

    static double incomeOf(ShopServer s, int type, List<JsonObject> items) {
        double sum = 0;
        for (JsonObject o : items) sum += itemIncome(s, type, o);
        return sum;
    }

    /** The items behind the settlement of exactly this period and type, else the unsettled items of the period. */
    static JsonArray unsettleRows(ShopServer s, Req r, final int type) {
        final String from = day(r.p("fromDate")), to = day(r.p("toDate"));
        List<JsonObject> items = null;
        for (JsonObject st : s.where("settlements", o -> r.shopId().equals(s(o, "shopId")) && i(o, "type") == type && !rejected(o)
                && from != null && from.equals(day(s(o, "beginDate"))) && to != null && to.equals(day(s(o, "endDate"))))) {
            items = settledItems(s, st);
        }
        if (items == null) items = unsettled(s, settleItems(s, r, type, from, to));
        newestFirst(items, type == 1 ? "addDate" : type == 2 ? "updateDate" : "createDate");
        JsonArray out = new JsonArray();
        for (JsonObject o : page(items, r.pInt("page", 1), ROWS, 1)) {
            JsonObject row = new JsonObject();
            row.addProperty("id", s(o, type == 3 ? "orderId" : "id"));
            row.addProperty("num", s(o, type == 3 ? "orderNum" : "num"));
            row.addProperty("strAddDate", itemDate(type, o));
            row.addProperty("income", money(itemIncome(s, type, o)));
            out.add(row);
        }
        return out;
    }

    /** every step of every settlement of the shop, newest first */
    static List<JsonObject> settleMessages(ShopServer s, Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : s.where("settlements", o -> r.shopId().equals(s(o, "shopId")))) {
            for (JsonElement step : st.getAsJsonArray("steps")) out.add(settleMessage(s, st, step.getAsJsonObject()));
        }
        return newestFirst(out, "addDate");
    }

    static JsonObject settleMessage(ShopServer s, JsonObject st, JsonObject step) {
        JsonObject m = pick(st, "type", "beginDate", "endDate");
        m.add("settleId", st.get("id"));
        m.add("addDate", step.get("addDate"));
        m.add("status", step.get("status"));
        m.addProperty("shopIncome", Double.parseDouble(money(incomeOf(s, i(st, "type"), settledItems(s, st)))));
        return m;
    }

    // ---- group-buy helpers

    static JsonObject grouponOf(ShopServer s, JsonObject coupon) {
        JsonObject g = s.find("groupons", "grouponInfoId", s(coupon, "grouponInfoId"));
        return g == null ? new JsonObject() : g;
    }

    static JsonObject couponRow(ShopServer s, JsonObject c) {
        JsonObject g = grouponOf(s, c);
        JsonObject row = pick(c, "id", "num", "status", "createDate", "updateDate");
        row.add("title", g.get("title"));
        row.add("price", g.get("price"));
        return row;
    }

    static JsonObject myCoupon(ShopServer s, Req r, String num) {
        JsonObject c = s.find("coupons", "num", num);
        if (c == null || !r.shopId().equals(s(grouponOf(s, c), "shopId"))) throw new Fail("团购券不存在");
        return c;
    }

    // ---- goods helpers

    static List<JsonObject> cates(ShopServer s, Req r) {
        List<JsonObject> cates = s.where("goodCates", o -> r.shopId().equals(s(o, "shopId")));
        cates.sort(Comparator.comparingInt(o -> i(o, "sort")));
        return cates;
    }

    static JsonArray cateList(ShopServer s, Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : cates(s, r)) out.add(pick(c, "id", "name"));
        return out;
    }

    static List<JsonObject> goodsOf(ShopServer s, final String cateId) {
        List<JsonObject> goods = s.where("goods", g -> cateId.equals(s(g, "cateId")));
        goods.sort(Comparator.comparingInt(g -> i(g, "sort")));
        return goods;
    }

    static String cateName(ShopServer s, Req r, JsonObject body, String selfId) {
        final String name = s(body, "name") == null ? "" : s(body, "name").trim();
        if (name.isEmpty()) throw new Fail("请填写分类名称");
        for (JsonObject o : s.where("goodCates", c -> r.shopId().equals(s(c, "shopId")) && name.equals(s(c, "name")))) {
            if (!s(o, "id").equals(selfId)) throw new Fail("分类名称已存在");
        }
        return name;
    }

    // ---- errand helpers

    static JsonObject runOrderOut(ShopServer s, JsonObject o) {
        JsonObject out = pick(o, "id", "num", "goodOwnName", "goodOwnPhone", "goodOwnAddress", "toAddress", "senderId", "senderPhone",
                "payMethod", "remark", "status");
        JsonArray goods = new JsonArray();
        if (o.has("goods")) {
            for (JsonElement g : o.getAsJsonArray("goods")) {
                JsonObject row = pick(g.getAsJsonObject(), "goodPathUrl");
                row.addProperty("goodServerUrl", s(s.config(), "imageServerUrl"));
                goods.add(row);
            }
        }
        out.add("goods", goods);
        out.addProperty("strPayMethod", i(o, "payMethod") == 1 ? "在线支付" : "货到付款");
        out.addProperty("priceSend", money(d(o, "priceSend")));
        out.addProperty("priceActual", money(runPrice(o)));
        out.addProperty("strStatus", ORDER_STATUS[i(o, "status")]);
        out.add("strAddDate", o.get("addDate"));
        out.addProperty("remainSecond", (int) Math.min(900, Math.max(0, (System.currentTimeMillis() - millis(s(o, "addDate"))) / 1000)));
        return out;
    }

    /** errand price: delivery fee plus the goods bought on the way */
    static double runPrice(JsonObject o) {
        return d(o, "priceSend") + d(o, "priceGoods");
    }
}
