/*
 * Stand-in for the Fitbit Web API's food-log endpoint, which cannot be reached from here.
 * It answers GET /1/user/<user id>/foods/log/date/<yyyy-MM-dd>.json from a food-log data file,
 * read anew for each request:
 *   {"user_id": "...", "access_token": "...", "days": {"yyyy-MM-dd": [{"name": "...", "calories": 0, ...}]}}
 * with {"foods": [that day's entries], "summary": {each nutrient: its sum over them}}. Another user
 * id or a missing or wrong "Authorization: Bearer <token>" header gets 401. It binds to loopback on
 * a free port.
 */
package fitbit.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoodLogServer {

    private static final String[] NUTRIENTS = {"calories", "carbs", "fat", "fiber", "protein", "sodium", "water"};
    private static final Pattern FOOD_LOG = Pattern.compile("/1/user/([^/]+)/foods/log/date/(\\d{4}-\\d{2}-\\d{2})\\.json");

    private final Path dataFile;
    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    public FoodLogServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base address, to be stored as the app's API_URL. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** The paths asked for so far, in order. */
    public List<String> requests() {
        return requests;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        JsonObject log = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        Matcher matcher = FOOD_LOG.matcher(path);
        String bearer = "Bearer " + log.get("access_token").getAsString();
        JsonObject body = new JsonObject();
        int code;
        if (!"GET".equals(exchange.getRequestMethod()) || !matcher.matches()) {
            code = 404;
            body.addProperty("error", "not_found");
        } else if (!matcher.group(1).equals(log.get("user_id").getAsString())
                || !bearer.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            code = 401;
            body.addProperty("error", "invalid_token");
        } else {
            code = 200;
            JsonObject days = log.getAsJsonObject("days");
            JsonArray foods = days.has(matcher.group(2)) ? days.getAsJsonArray(matcher.group(2)) : new JsonArray();
            JsonObject summary = new JsonObject();
            for (String nutrient : NUTRIENTS) {
                double sum = 0;
                for (JsonElement food : foods) {
                    JsonElement value = food.getAsJsonObject().get(nutrient);
                    sum += value == null ? 0 : value.getAsDouble();
                }
                summary.addProperty(nutrient, sum);
            }
            body.add("foods", foods);
            body.add("summary", summary);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
