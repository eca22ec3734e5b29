/*
 * Stand-in for the stocktaking server that the stocktaking screen (util.PDNetWork) talks to at the
 * page's baseUrl: a small working replacement, not the real server, on loopback only. It keeps each
 * document's (djh) codes in memory and checks scanned codes against the goods list below.
 * Every answer is UTF-8 JSON in parentheses: ({"ResponseData":[{...},...]}).
 *   /getExecCode?djh            one row a code: returnstr1 code, returnstr2 description,
 *                               returnstr3 "1" submitted, "0" refused at submit, "" pending
 *   /exec?djh&code&wddm&type&ckbm   a listed code new to djh is kept pending: 验证成功 and its description
 *   /delete?djh&code            removes the code from djh
 *   /submit?djh&wddm&type&ckbm  submits the pending codes: those of warehouse ckbm are accepted, the
 *                               others refused; one row a code of djh accepted so far (ok, code),
 *                               led by a row that tells of the refused ones
 * Run alone: java stubs/server/stocktaking/StocktakingServer.java PORT
 */
package stocktaking;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StocktakingServer {
    /** barcode, unique-code description, warehouse code */
    private static final String[][] GOODS = {
            {"6901234567892", "耐火砖 230x114x65 批次A01", "CK01"},
            {"6901234567908", "耐火砖 230x114x65 批次A02", "CK01"},
            {"6901234567915", "保温棉 1200x600 批次B11", "CK01"},
            {"6901234567922", "匣钵 320x320 批次C07", "CK02"},
            {"6901234567939", "测温环 PTCR-STH 批次D03", "CK02"},
    };

    private final HttpServer server;
    private final Map<String, Map<String, String>> documents = new HashMap<>();

    public StocktakingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String answer = answer(exchange.getRequestURI().getPath(), query);
                byte[] body = (answer == null ? "unknown call" : answer).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The answer to one call, null for an unknown path. */
    public synchronized String answer(String path, Map<String, String> query) {
        Map<String, String> codes = documents.computeIfAbsent(String.valueOf(query.get("djh")), k -> new LinkedHashMap<>());
        String code = query.get("code");
        List<String[]> rows = new ArrayList<>();
        switch (path) {
            case "/getExecCode":
                for (Map.Entry<String, String> e : codes.entrySet()) {
                    rows.add(new String[]{e.getKey(), goods(e.getKey())[1], e.getValue()});
                }
                break;
            case "/exec":
                String[] item = goods(code);
                if (item == null) {
                    rows.add(new String[]{"条码" + code + "不在商品资料中", ""});
                } else if (codes.containsKey(code)) {
                    rows.add(new String[]{"条码" + code + "已在单据中", item[1]});
                } else {
                    codes.put(code, "");
                    rows.add(new String[]{"验证成功", item[1]});
                }
                break;
            case "/delete":
                rows.add(new String[]{codes.remove(code) != null ? "删除成功" : "单据中没有条码" + code});
                break;
            case "/submit":
                int pending = 0;
                int refused = 0;
                for (Map.Entry<String, String> e : codes.entrySet()) {
                    if (e.getValue().isEmpty()) {
                        pending++;
                        boolean inWarehouse = goods(e.getKey())[2].equals(query.get("ckbm"));
                        e.setValue(inWarehouse ? "1" : "0");
                        refused += inWarehouse ? 0 : 1;
                    }
                }
                if (pending == 0) {
                    rows.add(new String[]{"没有待提交的条码", ""});
                } else if (refused > 0) {
                    rows.add(new String[]{refused + "条条码不属于仓库" + query.get("ckbm"), ""});
                }
                for (Map.Entry<String, String> e : codes.entrySet()) {
                    if (e.getValue().equals("1")) {
                        rows.add(new String[]{"ok", e.getKey()});
                    }
                }
                break;
            default:
                return null;
        }
        StringBuilder json = new StringBuilder("({\"ResponseData\":[");
        for (int i = 0; i < rows.size(); i++) {
            json.append(i == 0 ? "{" : ",{");
            for (int j = 0; j < rows.get(i).length; j++) {
                json.append(j == 0 ? "" : ",").append("\"returnstr").append(j + 1).append("\":\"")
                        .append(rows.get(i)[j].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
            json.append('}');
        }
        return json.append("]})").toString();
    }

    private static String[] goods(String code) {
        for (String[] item : GOODS) {
            if (item[0].equals(code)) {
                return item;
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        StocktakingServer server = new StocktakingServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("stocktaking server on http://127.0.0.1:" + server.getPort());
    }
}
