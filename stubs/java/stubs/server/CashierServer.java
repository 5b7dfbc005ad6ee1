package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cashier's server (stubs/): the far end of com.alipay.android.app.AlixService,
 * on 127.0.0.1 (port 0 picks a free one). POST /order takes an order string
 * "subject=...&amount=..." and answers the first screen; POST /submit takes a screen's reply and
 * answers the next screen, a dialog, or the end. Every answer carries "prefix" (the order's key,
 * which replies bring back), "CurRequestRespType", "AlixPayExit" and "resultStatus".
 *
 * Steps: pay form (0101: card number, password, every kind of cell) -> SMS code screen (0102)
 * -> a six-digit code gets the confirm dialog (0901), another one a notice that resends the code
 * -> "confirm" ends (0900) with resultStatus "9000" only if markPaid was called for that order
 * string, else "4000" (unpaid).
 */
public class CashierServer
{

    private final HttpServer http;
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final AtomicInteger count = new AtomicInteger();
    private volatile String lastReply;

    public CashierServer(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/order", ex -> handle(ex, true));
        http.createContext("/submit", ex -> handle(ex, false));
        http.start();
    }

    /** Base URL, the value of AlixService's setting. */
    public String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Marks the order with this order string paid: its end reports "9000". */
    public void markPaid(String order)
    {
        paid.add(order);
    }

    /** The last reply a screen sent. */
    public String lastReply()
    {
        return lastReply;
    }

    public void stop()
    {
        http.stop(0);
    }

    private void handle(HttpExchange ex, boolean isOrder) throws IOException
    {
        try
        {
            if(isOrder)
                order(ex);
            else
                submit(ex);
        }
        catch(JSONException e)
        {
            throw new IOException(e);
        }
    }

    private void order(HttpExchange ex) throws IOException, JSONException
    {
        String text = body(ex);
        Map<String, String> order = new ConcurrentHashMap<>();
        for(String pair : text.split("&"))
        {
            int i = pair.indexOf('=');
            if(i > 0)
                order.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim().replace("\"", ""));
        }
        order.put("order", text);
        String key = "T" + count.incrementAndGet();
        orders.put(key, order);
        answer(ex, 200, payForm(key, order));
    }

    private void submit(HttpExchange ex) throws IOException, JSONException
    {
        String text = body(ex);
        lastReply = text;
        JSONObject reply = new JSONObject(text);
        String key = reply.optString("prefix");
        Map<String, String> order = orders.get(key);
        if(order == null)
        {
            answer(ex, 404, new JSONObject().put("error", "no order " + key));
            return;
        }
        String code = reply.optString("code");
        JSONObject out;
        if(code.equals("confirm"))
            out = end(key, order);
        else
        if(code.equals("resend"))
            out = smsForm(key, order);
        else
        if(reply.optString("CurRequestRespType").equals("0101"))
        {
            order.put("cardNo", reply.optString("cardNo"));
            order.put("channel", reply.optString("channel", "card"));
            out = smsForm(key, order);
        } else
        if(reply.optString("smsCode").matches("\\d{6}"))
            out = head(key, "0901").put("ALIXDIALOG", o("title", "确认付款",
                "text", "用" + order.get("channel") + "向「" + order.get("subject") + "」付款 " + order.get("amount") + " 元？",
                "dialogIcon", o("iconName", "question", "iconSize", "large"),
                "buttons", a(o("label", "付款", "action", "Submit", "code", "confirm", "id", "confirm", "value", "yes"),
                    o("label", "再看看"), o("label", "放弃", "action", "exit"))));
        else
            out = head(key, "0102").put("ALIXDIALOGEXT", o("title", "验证码有误", "text", "验证码为6位数字，点确定重新发送",
                "dialogIcon", o("iconName", "warning", "iconSize", "small"), "code", "resend"));
        answer(ex, 200, out);
    }

    private JSONObject payForm(String key, Map<String, String> order) throws IOException, JSONException
    {
        JSONArray list = a(
            o("type", "label", "labelType", "title", "text", order.getOrDefault("subject", ""), "size", "large",
                "labelIcon", o("iconName", "info", "iconSize", "small")),
            o("type", "label", "labelType", "content", "text", "金额：" + order.getOrDefault("amount", "0") + " 元", "size", "medium",
                "style", o("align", "right", "color", "#ff6600")),
            o("type", "Textfield", "id", "cardNo", "name", "卡号", "notNull", "true", "digital", "true"),
            o("type", "Password", "id", "pwd", "name", "支付密码", "notNull", "true"),
            o("type", "Combox", "id", "cardType", "name", "卡类型", "options", a(
                o("label", "储蓄卡", "value", "debit", "style", o("text_style_list", a(o("color", "#0000ff", "index", "0-1")))),
                o("label", "信用卡", "value", "credit"))),
            o("type", "Combox", "id", "term", "name", "分期", "options", a(o("label", "不分期", "value", "1"), o("label", "3期", "value", "3"))),
            o("type", "Checkbox", "id", "agree", "title", "同意付款协议", "value", "yes", "checked", "true", "style", o("align", "left", "color", "#333333")),
            o("type", "Checkbox", "id", "remember", "title", "记住卡号", "value", "yes", "style", o("align", "right", "background", "img(flat)", "color", "#333333")),
            o("type", "component", "layout", "box", "style", o("background", "img(gray)"), "subScrCells", a(
                o("type", "label", "text", "单笔限额", "size", "small"), o("type", "label", "text", "5000 元", "size", "small"))),
            o("type", "component", "subScrCells", a(o("type", "LocalImage", "imageName", "card", "style", o("align", "left")),
                o("type", "label", "text", "支持储蓄卡和信用卡", "size", "small"))),
            o("type", "Toast", "text", "请填写卡号和支付密码", "style", o("valign", "top")),
            o("type", "Gap"),
            o("type", "Img", "data", png()),
            o("type", "LocalImage", "imageName", "shield"),
            o("type", "Panel", "expand", "true", "expandScrCells", a(o("type", "label", "text", "付款说明：输入卡号和密码后验证短信", "size", "small")),
                "subScrCells", a(o("type", "label", "text", "付款说明", "size", "small"))),
            o("type", "Link", "label", "付款帮助", "url", url() + "/help", "code", "help", "id", "link", "value", "help"),
            o("type", "MutiLabelSubmit", "describeLabel", "已开通快捷付款", "label", "快捷付款", "code", "pay", "id", "channel", "value", "quick"),
            o("type", "Submit", "label", "下一步", "code", "pay", "id", "channel", "value", "card", "style", o("align", "center")),
            o("type", "Submit", "label", "余额付款", "code", "pay", "id", "channel", "value", "balance",
                "style", o("background", "img(white)", "text_style_list", a(o("color", "#ff0000", "index", "0-1")))),
            o("type", "Submit", "label", "红包付款", "code", "pay", "id", "channel", "value", "coupon", "style", o("background", "img(flat)", "align", "right")));
        return head(key, "0101").put("ALIXSCREEN", o("title", "付款", "allowBack", "false", "backText", "确定放弃本次付款吗？", "list", list,
            "confirm", o("type", "confirm", "label", "确认付款")));
    }

    private JSONObject smsForm(String key, Map<String, String> order) throws JSONException
    {
        String card = order.getOrDefault("cardNo", "");
        return head(key, "0102").put("ALIXSCREEN", o("title", "短信验证", "allowBack", "", "list", a(
            o("type", "label", "text", "验证码已发送至尾号 " + card.substring(Math.max(0, card.length() - 4)) + " 的卡所绑手机", "size", "medium"),
            o("type", "Textfield", "id", "smsCode", "name", "短信验证码", "notNull", "true", "digital", "true")),
            "confirm", o("type", "confirm", "label", "确认")));
    }

    private JSONObject end(String key, Map<String, String> order) throws JSONException
    {
        boolean ok = paid.contains(order.get("order"));
        return head(key, "0900").put("AlixPayExit", "true").put("resultStatus", ok ? "9000" : "4000")
            .put("ALIXSCREEN", o("title", "付款结果", "allowBack", "forbidden", "list", a(
                o("type", "label", "labelType", "title", "text", ok ? "付款成功" : "付款未完成", "size", "large",
                    "labelIcon", o("iconName", ok ? "success" : "error", "iconSize", "small")),
                o("type", "Submit", "label", "完成", "code", "done"))));
    }

    private static JSONObject head(String key, String type) throws JSONException
    {
        return o("prefix", key, "CurRequestRespType", type, "AlixPayExit", "false", "resultStatus", "");
    }

    /** A small blue square as base64 PNG, for the Img cell. */
    private static String png() throws IOException
    {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for(int i = 0; i < 256; i++)
            image.setRGB(i % 16, i / 16, 0x1a5fb4);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static JSONObject o(Object... kv) throws JSONException
    {
        JSONObject json = new JSONObject();
        for(int i = 0; i < kv.length; i += 2)
            json.put((String)kv[i], kv[i + 1]);
        return json;
    }

    private static JSONArray a(Object... items)
    {
        JSONArray array = new JSONArray();
        for(Object item : items)
            array.put(item);
        return array;
    }

    private static String body(HttpExchange ex) throws IOException
    {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange ex, int status, JSONObject json) throws IOException
    {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try(OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }
}
