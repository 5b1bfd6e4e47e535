// Stands in for the Xsel upload server (Constants.SERVER_URL, xsel/service.php), which is not
// reachable here. It takes the POST that UploadLogThread sends and keeps the lines per file name.
package com.sylavel.xsel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A POST to /xsel/service.php with the query fileName, createDTS, lineNo, vehicleNumber and
 * accountName and the lines in the body: the lines are added, in order, to those held for the file
 * name and the answer is 200 with what was stored. Without a file name or lines the answer is 400.
 */
public class UploadServer {

    private static final String PATH = "/xsel/service.php";

    private final HttpServer httpServer;
    private final Map<String, List<String>> linesByFile = new HashMap<String, List<String>>();

    private UploadServer(HttpServer httpServer) {
        this.httpServer = httpServer;
    }

    /** Listens on 127.0.0.1 on a free port. */
    public static UploadServer start() throws IOException {
        final UploadServer server = new UploadServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.httpServer.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        server.httpServer.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort() + PATH;
    }

    public synchronized List<String> getLines(String fileName) {
        List<String> lines = linesByFile.get(fileName);
        return lines == null ? new ArrayList<String>() : new ArrayList<String>(lines);
    }

    public void stop() {
        httpServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "POST only");
            return;
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String fileName = query.get("fileName");
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        if (fileName == null || fileName.length() == 0 || body.length() == 0) {
            reply(exchange, 400, "no file name or lines");
            return;
        }

        // Each line ends with \n (or \r\n); a last line without one still counts.
        List<String> lines = new ArrayList<String>(Arrays.asList(body.split("\r?\n", -1)));
        if (body.endsWith("\n")) lines.remove(lines.size() - 1);
        synchronized (this) {
            List<String> held = linesByFile.get(fileName);
            if (held == null) {
                held = new ArrayList<String>();
                linesByFile.put(fileName, held);
            }
            held.addAll(lines);
        }
        reply(exchange, 200, "stored " + lines.size() + " lines of " + fileName + " from line " + query.get("lineNo")
                + " (started " + query.get("createDTS") + ", vehicle " + query.get("vehicleNumber")
                + ", account " + query.get("accountName") + ")");
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = is.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        is.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] data = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(code, data.length);
        OutputStream os = exchange.getResponseBody();
        os.write(data);
        os.close();
    }
}
