// Stand-in for the NTV news feed server (GET stories-data?timestamp=T), which can't be reached from here.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the stories of a data file on 127.0.0.1:
 * {@code java stubs/feedserver/FeedServer.java PORT DATAFILE}.
 * The data file has the feed's own form, {"nodes":[{"node":{...}}, ...]}. GET
 * /stories-data?timestamp=T answers, in that form, the nodes created after T (milliseconds; 0 gives
 * all). "created" is the server's time, GMT+3, as "Tue, 14 Mar 2017 10:00:00"; in the data file it
 * may instead be "-N", N minutes before this server started, so the stories stay recent.
 */
public class FeedServer {

    private static final Pattern CREATED = Pattern.compile("\"created\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String data = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        long start = System.currentTimeMillis();
        final List<String> nodes = new ArrayList<>();
        final List<Long> created = new ArrayList<>();
        for (String node : splitNodes(data)) {
            Matcher m = CREATED.matcher(node);
            if (!m.find()) throw new IllegalArgumentException("node without created: " + node);
            String value = m.group(1);
            if (value.matches("-\\d+")) {
                value = format().format(new Date(start + Long.parseLong(value) * 60 * 1000));
                node = node.substring(0, m.start(1)) + value + node.substring(m.end(1));
            }
            nodes.add(node);
            created.add(parse(value));
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stories-data", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                long timestamp = 0;
                String query = exchange.getRequestURI().getQuery();
                Matcher m = Pattern.compile("(?:^|&)timestamp=(\\d+)").matcher(query == null ? "" : query);
                if (m.find()) timestamp = Long.parseLong(m.group(1));

                StringBuilder answer = new StringBuilder("{\"nodes\":[");
                int count = 0;
                for (int i = 0; i < nodes.size(); i++) {
                    if (created.get(i) > timestamp) {
                        if (count++ > 0) answer.append(',');
                        answer.append(nodes.get(i));
                    }
                }
                answer.append("]}");
                System.out.println("GET " + exchange.getRequestURI() + " -> " + count + " stories");

                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        System.out.println("Feed stand-in at http://127.0.0.1:" + port + "/ serving " + nodes.size() + " stories");
    }

    // The server's time zone and the feed's "created" form.
    static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        return format;
    }

    static long parse(String created) throws ParseException {
        return format().parse(created).getTime();
    }

    /**
     * The elements of the "nodes" array, each as its JSON text (strings may hold brackets).
     */
    static List<String> splitNodes(String json) {
        List<String> nodes = new ArrayList<>();
        int i = json.indexOf('[', json.indexOf("\"nodes\""));
        int depth = 0, begin = -1;
        boolean inString = false;
        for (i = i + 1; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                if (depth++ == 0) begin = i;
            } else if (c == '}' || c == ']') {
                if (depth == 0) break;
                if (--depth == 0) nodes.add(json.substring(begin, i + 1));
            }
        }
        return nodes;
    }
}
