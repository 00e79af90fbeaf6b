// Stand-in for the app's rates server, which can't be had here: a small HTTP server that serves
// the rates of a plain data file (stubs/rates.txt: abbreviation, title and rate a line, read anew
// on every request) as one line of JSON, [{"r":rate,"t":title,"a":abbreviation}, ...].
// It answers only a GET that carries the headers "version: 1.0" and "request: current-currency".
// Start: java stubs/RatesServer.java [port, default 9090] [data file, default stubs/rates.txt]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class RatesServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/rates.txt");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, data));
        server.start();
        System.out.println("Rates server on 127.0.0.1:" + port + ", serving " + data);
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        int status = 200;
        String body;
        if (!exchange.getRequestMethod().equals("GET")
                || !"1.0".equals(exchange.getRequestHeaders().getFirst("version"))
                || !"current-currency".equals(exchange.getRequestHeaders().getFirst("request"))) {
            status = 400;
            body = "expected a GET with the headers version: 1.0 and request: current-currency\n";
        } else {
            try {
                body = ratesJson(Files.readAllLines(data, StandardCharsets.UTF_8)) + "\n";
            } catch (IOException e) {
                status = 500;
                body = "can't read rates from " + data + ": " + e + "\n";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Each line of three words or more: abbreviation first, rate last, the title between them. */
    static String ratesJson(List<String> lines) {
        List<String> rates = new ArrayList<>();
        for (String line : lines) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 3) {
                continue;
            }
            String title = String.join(" ", List.of(words).subList(1, words.length - 1));
            rates.add("{\"r\":\"" + words[words.length - 1] + "\",\"t\":\"" + escape(title)
                    + "\",\"a\":\"" + escape(words[0]) + "\"}");
        }
        return "[" + String.join(",", rates) + "]";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
