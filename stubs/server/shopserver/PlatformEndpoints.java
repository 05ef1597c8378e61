// Stands in for the platform's server: the jiaoji/* (JiaojiApi) and comment/* (CommentApi) endpoints.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import shopserver.ShopServer.Req;

import static shopserver.ShopServer.*;

/** Errand orders and their payment (the shop as a platform user), and the shop's comments. */
final class PlatformEndpoints {
    static final int COMMENT_ROWS = 10;
    static final int UNPAID = 1, CANCELED = 0, FINISHED = 10, REFUND_APPLIED = 11;
    /** errand states in which the goods can be confirmed as received */
    static final List<Integer> RECEIVABLE = Arrays.asList(3, 4, 5, 6, 7, 9, 18, 19, 20);

    private PlatformEndpoints() {
    }

    static void register(final ShopServer s) {
        // ---- platform
        s.get("jiaoji/serverTime", false, r -> System.currentTimeMillis());
        s.post("jiaoji/shopLogin", true, r -> {
            if (!r.need("userId").equals(r.shopId())) throw new Fail(NO_LOGIN, "用户与登录店铺不符，请重新登录");
            r.message = "登录成功";
            return r.shopId();
        });
        s.post("jiaoji/aliPay", true, r -> {
            JsonObject o = payable(s, r, 1);
            JsonObject trade = trade(s, r, o);
            JsonObject out = new JsonObject();
            out.add("orderTradeNo", trade.get("orderTradeNo"));
            // Alipay's app-pay order string also carries sign_type and a sign made with the
            // merchant's private key. This stub builds param without either.
            out.addProperty("param", "app_id=" + s(s.config(), "alipayAppId") + "&method=alipay.trade.app.pay&charset=utf-8"
                    + "&biz_content={\"out_trade_no\":\"" + s(trade, "orderTradeNo") + "\",\"total_amount\":\"" + s(trade, "amount")
                    + "\",\"subject\":\"跑腿订单" + s(o, "num") + "\",\"timeout_express\":\"15m\"}&timestamp=" + s(trade, "addDate"));
            return out;
        });
        s.post("jiaoji/wxPay", true, r -> {
            JsonObject o = payable(s, r, 2);
            JsonObject trade = trade(s, r, o);
            JsonObject p = new JsonObject();
            p.addProperty("appid", s(s.config(), "wxAppId"));
            p.addProperty("noncestr", Long.toHexString(s.random.nextLong()));
            p.addProperty("package", "Sign=WXPay");
            p.addProperty("partnerid", s(s.config(), "wxPartnerId"));
            // The prepay id is made up from the trade number here. A WeChat Pay server gets
            // prepay_id from WeChat's unified order call before the app can pay.
            p.addProperty("prepayid", "wx" + s(trade, "orderTradeNo"));
            p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder sign = new StringBuilder();
            for (String k : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
                sign.append(k).append('=').append(s(p, k)).append('&');
            }
            // Here the sign is the uppercase MD5 of the six fields joined in key order and nothing
            // more. WeChat Pay's MD5 signature appends &key= and the merchant API key to that
            // string before hashing.
            p.addProperty("sign", md5(sign.substring(0, sign.length() - 1)).toUpperCase());
            JsonObject out = new JsonObject();
            out.add("orderTradeNo", trade.get("orderTradeNo"));
            out.add("param", p);
            return out;
        });
        // No pay notice ever reaches the stand-in, so a trade stays unpaid and so does its order.
        s.post("jiaoji/payUpdate", true, r -> {
            JsonObject o = s.mine(r, "runOrders", "id", r.need("orderId"), "订单");
            String no = r.need("orderTradeNo");
            for (JsonElement t : trades(o)) {
                if (no.equals(s(t.getAsJsonObject(), "orderTradeNo"))) throw new Fail("未查询到支付结果，订单仍为待支付");
            }
            throw new Fail("交易不存在");
        });
        s.post("jiaoji/applyRefund", true, r -> {
            JsonObject o = s.mine(r, "runOrders", "id", r.need("id"), "订单");
            int reason = r.pInt("refundReason", 0);
            if (reason < 2 || reason > 4) throw new Fail("请选择退款原因");
            if (i(o, "status") != FINISHED || i(o, "payMethod") != 1 || ShopEndpoints.runPrice(o) <= 0) throw new Fail("该订单不能申请退款");
            o.addProperty("status", REFUND_APPLIED);
            o.addProperty("refundReason", reason);
            r.message = "退款申请已提交";
            return null;
        });
        s.post("jiaoji/cancelOrder", true, r -> {
            JsonObject o = s.mine(r, "runOrders", "id", r.need("id"), "订单");
            if (i(o, "status") != UNPAID) throw new Fail("该订单不能取消");
            o.addProperty("status", CANCELED);
            o.addProperty("cancelReason", r.need("cancelReason"));
            r.message = "订单已取消";
            return null;
        });
        s.post("jiaoji/confirmReceive", true, r -> {
            JsonObject o = s.mine(r, "runOrders", "id", r.need("id"), "订单");
            int status = i(o, "status");
            if (!RECEIVABLE.contains(status) && !(status == UNPAID && i(o, "payMethod") != 1)) throw new Fail("该订单不能确认收货");
            o.addProperty("status", FINISHED);
            r.message = "已确认收货";
            return null;
        });

        // ---- comments
        s.get("comment/list", true, r -> {
            final String merchant = merchant(r);
            final int score = r.pInt("scoreFilter", 0), imageOnly = r.pInt("imageOnly", 0), type = r.pInt("commentType", 0);
            List<JsonObject> list = ShopEndpoints.newestFirst(s.where("comments", c -> merchant.equals(s(c, "shopId"))
                    && (score == 0 || level(c) == score) && (imageOnly == 0 || images(c).size() > 0) && (type == 0 || i(c, "type") == type)), "date");
            JsonArray rows = new JsonArray();
            for (JsonObject c : page(list, r.pInt("page", 0), COMMENT_ROWS, 0)) rows.add(commentOut(s, c));
            JsonObject out = new JsonObject();
            out.add("commentList", rows);
            return out;
        });
        s.get("comment/count", true, r -> {
            final String merchant = merchant(r);
            List<JsonObject> list = s.where("comments", c -> merchant.equals(s(c, "shopId")));
            int[] levels = new int[4];
            double sum = 0;
            for (JsonObject c : list) {
                levels[level(c)]++;
                sum += d(c, "score");
            }
            JsonObject out = new JsonObject();
            out.addProperty("allCount", String.valueOf(list.size()));
            out.addProperty("goodCount", String.valueOf(levels[1]));
            out.addProperty("midCount", String.valueOf(levels[2]));
            out.addProperty("badCount", String.valueOf(levels[3]));
            out.addProperty("avgCount", String.format(Locale.US, "%.1f", list.isEmpty() ? 0 : sum / list.size()));
            return out;
        });
        s.post("comment/report", true, r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject c = s.mine(r, "comments", "id", s(body, "orderCommentId"), "评价");
            if (empty(s(body, "reason"))) throw new Fail("请选择举报原因");
            if (!c.has("reports")) c.add("reports", new JsonArray());
            JsonObject report = pick(body, "reason", "content");
            report.addProperty("addDate", now());
            c.getAsJsonArray("reports").add(report);
            r.message = "举报成功";
            return null;
        });
        s.post("comment/reply", true, r -> {
            JsonObject body = r.json().getAsJsonObject();
            JsonObject c = s.mine(r, "comments", "id", s(body, "commentId"), "评价");
            if (empty(s(body, "content"))) throw new Fail("请输入回复内容");
            JsonObject reply = pick(body, "content", "userName", "userType", "userNum", "userAvatar");
            String id = s.nextId("rp");
            reply.addProperty("id", id);
            reply.addProperty("userId", r.shopId());
            reply.addProperty("time", now());
            if (!c.has("replies")) c.add("replies", new JsonArray());
            c.getAsJsonArray("replies").add(reply);
            r.message = "回复成功";
            return id;
        });
        s.get("comment/replyInfo", true, r -> {
            String id = r.need("id");
            for (JsonObject c : s.all("comments")) {
                for (JsonElement e : replies(c)) if (id.equals(s(e.getAsJsonObject(), "id"))) return replyOut(e.getAsJsonObject());
            }
            throw new Fail("回复不存在");
        });
    }

    // ---- errand helpers

    /** The session shop's unpaid online errand order, paid with the right amount through the channel. */
    static JsonObject payable(ShopServer s, Req r, int channel) {
        JsonObject o = s.mine(r, "runOrders", "id", r.need("orderId"), "订单");
        if (r.pInt("payChannel", 0) != channel) throw new Fail("支付方式错误");
        if (i(o, "status") != UNPAID || i(o, "payMethod") != 1) throw new Fail("该订单不需要在线支付");
        if (System.currentTimeMillis() - millis(s(o, "addDate")) > 900000) throw new Fail("订单已超时，请重新下单");
        if (Math.abs(r.pDouble("priceActual") - ShopEndpoints.runPrice(o)) > 0.005) throw new Fail("支付金额与订单不符");
        return o;
    }

    static JsonArray trades(JsonObject o) {
        if (!o.has("trades")) o.add("trades", new JsonArray());
        return o.getAsJsonArray("trades");
    }

    /** A new trade waiting for payment, recorded on the order. */
    static JsonObject trade(ShopServer s, Req r, JsonObject o) {
        JsonObject t = new JsonObject();
        t.addProperty("orderTradeNo", "T" + System.currentTimeMillis() + s.nextId(""));
        t.addProperty("payChannel", r.pInt("payChannel", 0));
        t.addProperty("isWithAccountMoney", r.pInt("isWithAccountMoney", 0));
        t.addProperty("amount", money(ShopEndpoints.runPrice(o)));
        t.addProperty("state", "WAIT_PAY");
        t.addProperty("addDate", now());
        trades(o).add(t);
        return t;
    }

    // ---- comment helpers

    static String merchant(Req r) {
        return empty(r.p("merchantId")) ? r.shopId() : r.p("merchantId").trim();
    }

    /** 10-point score: 1 good (8-10), 2 mid (6-7), 3 bad (below 6) */
    static int level(JsonObject c) {
        int score = i(c, "score");
        return score >= 8 ? 1 : score >= 6 ? 2 : 3;
    }

    static JsonArray images(JsonObject c) {
        return c.has("images") ? c.getAsJsonArray("images") : new JsonArray();
    }

    static JsonArray replies(JsonObject c) {
        return c.has("replies") ? c.getAsJsonArray("replies") : new JsonArray();
    }

    static JsonObject commentOut(ShopServer s, JsonObject c) {
        JsonObject out = pick(c, "id", "userId", "score", "content", "date", "tags");
        JsonObject user = s.find("users", "id", s(c, "userId"));
        String imageServerUrl = s(s.config(), "imageServerUrl");
        out.addProperty("userName", s(user, "name"));
        out.addProperty("userAvatar", empty(s(user, "avatar")) ? "" : imageServerUrl + s(user, "avatar"));
        JsonArray images = new JsonArray();
        for (JsonElement path : images(c)) images.add(imageServerUrl + path.getAsString());
        out.add("images", images);
        JsonArray replies = new JsonArray();
        for (JsonElement e : replies(c)) replies.add(replyOut(e.getAsJsonObject()));
        out.add("replies", replies);
        return out;
    }

    static JsonObject replyOut(JsonObject reply) {
        JsonObject out = pick(reply, "content", "userName", "userType", "userNum", "userId", "userAvatar", "time");
        String time = s(reply, "time");
        out.addProperty("dateFormat", time == null || time.length() < 16 ? time : time.substring(5, 16));
        return out;
    }
}
