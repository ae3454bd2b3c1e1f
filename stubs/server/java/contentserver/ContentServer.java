// Stand-in for the content server: the app's library calls over HTTP and its book files over FTP,
// answered on 127.0.0.1 from the sample data in stubs/server/data (library.json and files/).
package contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs by hand with {@link #main}; tests start it in-process with {@link #start(String)} and point
 * the app at {@link #baseUrl()} (system property "pdfviewer.server"). The mode ("FILE" or "DB") is
 * what the configuration call answers as strDBType. Read counts start from the data and grow with
 * each FR-1001 call while the server runs.
 */
public class ContentServer {

    public static final String HOST = "127.0.0.1";
    private static final String PATH = "/addon/99999999/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final String mode;
    private final Path filesDir;
    private final JsonObject library;
    private final String boardId;
    private final Map<Integer, Integer> readCounts = new ConcurrentHashMap<>();
    private HttpServer http;
    private FtpServer ftp;
    private String baseUrl;

    private ContentServer(String mode, Path dataDir) throws IOException {
        this.mode = mode;
        this.filesDir = dataDir.resolve("files").toAbsolutePath();
        this.library = JsonParser.parseString(Files.readString(dataDir.resolve("library.json"))).getAsJsonObject();
        this.boardId = library.get("strBoardID").getAsString();
        for (JsonElement book : library.getAsJsonArray("books")) {
            JsonObject b = book.getAsJsonObject();
            readCounts.put(b.get("intSeq").getAsInt(), b.get("intRead").getAsInt());
        }
    }

    /** Starts HTTP on a free port and FTP on port 21, with the data in stubs/server/data. */
    public static ContentServer start(String mode) throws IOException {
        return start(mode, 0);
    }

    public static ContentServer start(String mode, int httpPort) throws IOException {
        ContentServer server = new ContentServer(mode, Paths.get(System.getProperty("contentserver.data", "stubs/server/data")));
        server.startServers(httpPort);
        return server;
    }

    public static void main(String[] args) throws Exception {
        String mode = args.length > 0 ? args[0] : System.getProperty("contentserver.mode", "FILE");
        ContentServer server = start(mode, Integer.getInteger("contentserver.port", 8080));
        System.out.println("Content server stand-in (" + mode + ") at " + server.baseUrl() + ", FTP on " + HOST
                + ":21 (user and password " + server.boardId + "). Run the app with -Dpdfviewer.server=" + server.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String boardId() {
        return boardId;
    }

    public int readCount(int intSeq) {
        return readCounts.get(intSeq);
    }

    public void stop() {
        http.stop(0);
        ftp.stop();
    }

    private void startServers(int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://" + HOST + ":" + http.getAddress().getPort();
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress(HOST);
            listener.setPort(21);
            factory.addListener("default", listener.createListener());
            UserManager users = new PropertiesUserManagerFactory().createUserManager();
            BaseUser user = new BaseUser();
            user.setName(boardId);
            user.setPassword(boardId);
            user.setHomeDirectory(filesDir.toString());
            users.save(user);
            factory.setUserManager(users);
            ftp = factory.createServer();
            ftp.start();
        } catch (FtpException e) {
            http.stop(0);
            throw new IOException("FTP server did not start", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII)));
        JsonObject answer = null;
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            if (name.endsWith(".png") && bookOfFile(name) != null) {
                send(exchange, "image/png", Files.readAllBytes(filesDir.resolve(name)));
                return;
            }
        } else if (path.equals(PATH + "FR-9999.asp")) {
            answer = configuration();
        } else if (path.equals(PATH + "FR-0001.asp")) {
            answer = params.containsKey("strSearchWord") ? search(URLDecoder.decode(params.get("strSearchWord"), "EUC-KR")) : books(params);
        } else if (path.equals(PATH + "FR-0002.asp")) {
            answer = files(params.get("strFileCode"));
        } else if (path.equals(PATH + "FR-0003.asp")) {
            answer = categories();
        } else if (path.equals(PATH + "FR-1001.asp")) {
            answer = count(params.get("strBoardID"), params.get("intSeq"));
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json; charset=EUC-KR", GSON.toJson(answer).getBytes("EUC-KR"));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    // FR-9999: the server's settings and the links of the board's three lists.
    private JsonObject configuration() {
        String query = "?strBoardID=" + boardId;
        JsonObject board = new JsonObject();
        board.addProperty("strBoardID", boardId);
        board.addProperty("strJsonLink1", baseUrl + PATH + "FR-0001.asp" + query);
        board.addProperty("strJsonLink2", baseUrl + PATH + "FR-0002.asp" + query);
        board.addProperty("strJsonLink3", baseUrl + PATH + "FR-0003.asp" + query);
        JsonArray rows = new JsonArray();
        rows.add(board);
        JsonObject answer = ok(rows);
        answer.addProperty("strDBType", mode);
        answer.addProperty("strGroupType", library.get("strGroupType").getAsString());
        answer.addProperty("strAndroid", library.get("strAndroid").getAsString());
        answer.addProperty("strID", library.get("strLoginID").getAsString());
        answer.addProperty("strFTP", HOST);
        answer.addProperty("RecordCount", String.valueOf(rows.size()));
        return answer;
    }

    // FR-0001: the books above intSeq, of intCategory (0 is all), on page intPage when it is given.
    private JsonObject books(Map<String, String> params) {
        int seq = Integer.parseInt(params.getOrDefault("intSeq", "0"));
        int category = Integer.parseInt(params.getOrDefault("intCategory", "0"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : booksNewestFirst()) {
            if (book.get("intSeq").getAsInt() > seq && (category == 0 || book.get("intCategory").getAsInt() == category)) {
                found.add(book);
            }
        }
        int pageSize = library.get("intPageSize").getAsInt();
        int pageCount = Math.max(1, (found.size() + pageSize - 1) / pageSize);
        if (params.containsKey("intPage")) {
            int page = Math.max(1, Integer.parseInt(params.get("intPage")));
            found = found.subList(Math.min(found.size(), (page - 1) * pageSize), Math.min(found.size(), page * pageSize));
        }
        JsonObject answer = ok(rows(found));
        answer.addProperty("intPageCount", pageCount);
        return answer;
    }

    // FR-0001 with strSearchWord: the books whose title or credit, in either language, holds the word.
    private JsonObject search(String word) {
        String needle = word.toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject book : booksNewestFirst()) {
            for (String field : new String[]{"strSubject1", "strSubject2", "strCredit1", "strCredit2"}) {
                if (book.get(field).getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                    found.add(book);
                    break;
                }
            }
        }
        return ok(rows(found));
    }

    // FR-0002: the files of every book, or of the book with strFileCode.
    private JsonObject files(String fileCode) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement element : library.getAsJsonArray("books")) {
            JsonObject book = element.getAsJsonObject();
            if (fileCode != null && !fileCode.equals(book.get("strFileCode").getAsString())) {
                continue;
            }
            for (JsonElement name : book.getAsJsonArray("files")) {
                JsonObject file = new JsonObject();
                file.addProperty("intNum", rows.size() + 1);
                file.addProperty("strBoardID", boardId);
                file.addProperty("strFileCode", book.get("strFileCode").getAsString());
                file.addProperty("strFileName", name.getAsString());
                file.addProperty("strImageLink", imageLink(book));
                file.addProperty("intFileSize", String.valueOf(Files.size(filesDir.resolve(name.getAsString()))));
                rows.add(file);
            }
        }
        return ok(rows);
    }

    // FR-0003: "all" first, then each category, with its number of books.
    private JsonObject categories() {
        JsonArray rows = new JsonArray();
        rows.add(category(0, library.get("allCategory").getAsString(), 1));
        for (JsonElement element : library.getAsJsonArray("categories")) {
            JsonObject c = element.getAsJsonObject();
            rows.add(category(c.get("intCategory").getAsInt(), c.get("strCategory").getAsString(), rows.size() + 1));
        }
        return ok(rows);
    }

    private JsonObject category(int intCategory, String name, int intNum) {
        int count = 0;
        for (JsonElement book : library.getAsJsonArray("books")) {
            if (intCategory == 0 || book.getAsJsonObject().get("intCategory").getAsInt() == intCategory) {
                count++;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("intNum", intNum);
        row.addProperty("strBoardID", boardId);
        row.addProperty("intCategory", intCategory);
        row.addProperty("strCategory", name);
        row.addProperty("intCategoryCount", count);
        return row;
    }

    // FR-1001: one more reading of the book.
    private JsonObject count(String board, String seq) {
        JsonObject answer = new JsonObject();
        if (!boardId.equals(board) || seq == null || !readCounts.containsKey(Integer.valueOf(seq))) {
            answer.addProperty("flag", "9999");
            answer.addProperty("message", "No such book");
            return answer;
        }
        answer.addProperty("flag", "0000");
        answer.addProperty("intRead", readCounts.merge(Integer.valueOf(seq), 1, Integer::sum));
        return answer;
    }

    private List<JsonObject> booksNewestFirst() {
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement book : library.getAsJsonArray("books")) {
            books.add(book.getAsJsonObject());
        }
        books.sort(Comparator.comparingInt((JsonObject b) -> b.get("intSeq").getAsInt()).reversed());
        return books;
    }

    // A book row with every field that the app reads.
    private JsonArray rows(List<JsonObject> books) {
        JsonArray rows = new JsonArray();
        for (JsonObject book : books) {
            int seq = book.get("intSeq").getAsInt();
            JsonArray files = book.getAsJsonArray("files");
            int images = 0;
            for (JsonElement name : files) {
                images += name.getAsString().endsWith(".png") ? 1 : 0;
            }
            JsonObject row = new JsonObject();
            row.addProperty("intSeq", seq);
            row.addProperty("strBoardID", boardId);
            row.addProperty("intCategory", book.get("intCategory").getAsInt());
            row.addProperty("strCategory", categoryName(book.get("intCategory").getAsInt()));
            for (String field : new String[]{"strSubject1", "strSubject2", "strCredit1", "strCredit2"}) {
                row.addProperty(field, book.get(field).getAsString());
            }
            row.addProperty("strFileName", files.get(0).getAsString());
            row.addProperty("strFileCode", book.get("strFileCode").getAsString());
            row.addProperty("intFileCount", files.size());
            row.addProperty("intImgCount", images);
            row.addProperty("intRead", readCounts.get(seq));
            row.addProperty("dateRegDate", book.get("dateRegDate").getAsString());
            row.addProperty("strImageLink", imageLink(book));
            row.addProperty("strFileLink", baseUrl + PATH + "FR-0002.asp?strBoardID=" + boardId + "&strFileCode=" + book.get("strFileCode").getAsString());
            row.addProperty("intCount", book.get("intCount").getAsInt());
            for (int i = 1; i <= 10; i++) {
                row.addProperty("strAddData" + i, "");
            }
            rows.add(row);
        }
        return rows;
    }

    private String categoryName(int intCategory) {
        for (JsonElement c : library.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("intCategory").getAsInt() == intCategory) {
                return c.getAsJsonObject().get("strCategory").getAsString();
            }
        }
        return "";
    }

    private String imageLink(JsonObject book) {
        for (JsonElement name : book.getAsJsonArray("files")) {
            if (name.getAsString().endsWith(".png")) {
                return baseUrl + "/files/" + name.getAsString();
            }
        }
        return "";
    }

    private JsonObject bookOfFile(String name) {
        for (JsonElement book : library.getAsJsonArray("books")) {
            for (JsonElement file : book.getAsJsonObject().getAsJsonArray("files")) {
                if (file.getAsString().equals(name)) {
                    return book.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject ok(JsonArray rows) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", "0000");
        answer.addProperty("message", "Success");
        answer.addProperty("RecordCount", rows.size());
        answer.add("READ812", rows);
        return answer;
    }
}
