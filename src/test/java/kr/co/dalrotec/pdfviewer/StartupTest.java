/*
 * Drives the app's startup under Robolectric and checks what it leaves behind. Each test starts
 * the splash in FILE or DB mode, or with the network cut, then reads the stored rows through
 * Constant.dbManager, the home list's RecyclerView, the latest dialog or the next started
 * activity. Tests with a second start run a first one, change the stored rows, then start again,
 * so the later asserts show which rows the app kept, fetched or wiped. Other tests call DBManager
 * and HttpConnect directly, record each listener callback as a string and wait for the list to
 * grow before comparing it.
 */
package kr.co.dalrotec.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.activity.SplashActivity;
import kr.co.dalrotec.pdfviewer.database.DBManager;
import kr.co.dalrotec.pdfviewer.fragment.BaseFragment;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.CommonJsonListener;
import kr.co.dalrotec.pdfviewer.volley.HttpConnect;
import kr.co.dalrotec.pdfviewer.volley.HttpListener;
import kr.co.dalrotec.pdfviewer.volley.JsonListener;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 3 (first start, later start, first start offline) and the rules that they rest on. */
public class StartupTest extends AppTestBase {

    /**
     * Titles in the order the home list shows them; comparing the whole list checks both the books
     * and their order.
     */
    private static final List<String> ALL_TITLES = Arrays.asList("Damaged Notes", "A Cat's Day",
            "Building a Small Robot", "Nights of Stargazing", "Sea Notes", "Letters in Spring");

    // Job 1, FILE mode: configuration, books, files and categories are stored and the books listed.
    @Test
    public void firstStartInFileModeStoresTheLibraryAndListsTheBooks() throws Exception {
        MainActivity main = startApp("FILE");
        // Clicks imageSkip, then idles so the home list is filled before its titles are read.
        main.findViewById(R.id.imageSkip).performClick();
        idle(500);

        assertEquals(ALL_TITLES, texts((RecyclerView) main.findViewById(R.id.mRecyclerView), R.id.title));
        // The configuration's DB type is kept in the catharsis table, so this shows that the FILE
        // answer was stored.
        assertEquals("FILE", Constant.dbManager.selectData("catharsis", DBManager.KEY_CATHARSIS_DB_TYPE));
        // Row counts come straight from SQLite through rows, independent of what the screen lists.
        assertEquals(6, rows("list"));
        assertEquals(12, rows("Files"));
        assertEquals(3, rows("category"));
    }

    // Job 1, DB mode: configuration, files, then the books above the (empty) stored maximum; no categories.
    @Test
    public void firstStartInDbModeStoresFilesAndTheBooksAboveTheStoredSeq() throws Exception {
        // The DB-mode test goes no further than startApp: it reads only the stored rows, not the
        // screen.
        startApp("DB");

        assertEquals("DB", Constant.dbManager.selectData("catharsis", DBManager.KEY_CATHARSIS_DB_TYPE));
        // The stored maximum seq of an empty list is 0, so all six books are fetched, and
        // storedSeqs reads them back newest first.
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1), storedSeqs());
        assertEquals(12, rows("Files"));
        // DB mode stores no categories, unlike FILE mode's three.
        assertEquals(0, rows("category"));
    }

    // Job 2: a later start asks only for the books above the stored maximum and keeps the stored rows.
    @Test
    public void laterStartFetchesOnlyTheNewerBooks() throws Exception {
        MainActivity first = startApp("FILE");
        first.findViewById(R.id.imageSkip).performClick();
        idle(500);
        // As if books 5 and 6 came to the server after the first start; book 1's count was changed here.
        Constant.dbManager.getWritableDatabase().delete("list", "intSeq > ?", new String[]{"4"});
        // A count changed on stored book 1 shows whether the later start rewrote old rows: it must
        // still read 77.
        Constant.dbManager.setIntCount(1, 77);

        MainActivity later = startApp("FILE");

        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1), storedSeqs());
        assertEquals(77, Constant.dbManager.getIntCount(1));
        // Book 6 was fetched again, so its count equals the server's current read count.
        assertEquals(server("FILE").readCount(6), Constant.dbManager.getIntCount(6));
        // Six items: the four kept books plus the two fetched ones.
        assertEquals(6, ((RecyclerView) later.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    // Job 2 offline: a later start without a network opens the stored library after 2 s.
    @Test
    public void laterStartWithoutNetworkOpensTheStoredLibrary() throws Exception {
        MainActivity first = startApp("FILE");
        first.findViewById(R.id.imageSkip).performClick();
        idle(500);
        // With book 6 removed, the stored library has five books, so the list count tells stored
        // rows from a fresh download.
        Constant.dbManager.getWritableDatabase().delete("list", "intSeq = ?", new String[]{"6"});
        // Cuts the network only after the first start, so this start is a later start that finds
        // no network.
        noNetwork();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 1.5 s nothing has been started; after another 0.6 s (2.1 s in all) MainActivity has
        // been, which pins the 2 s delay between the two checks.
        idle(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(600);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not launch the started activity itself, so MainActivity is built from
        // the captured intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(700);
        // Five items, exactly the stored books, since nothing could be fetched.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
    }

    // Job 3: no network on the first start: the "check network" dialog, whose button closes the app.
    @Test
    public void firstStartWithoutNetworkAsksToCheckItAndCloses() {
        // The network is cut before the splash is built, so its very first check already sees
        // none.
        noNetwork();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(1100);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog, splash.getString(R.string.check_network)));
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(splash.getString(R.string.check_update_ok), ok.getText().toString());
        // The splash stays open while the dialog shows; only the positive button finishes it, and
        // it starts no activity.
        assertFalse(splash.isFinishing());
        ok.performClick();
        idle(100);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // SplashActivity: a configuration without its board row, or a book list that does not parse, ends
    // in the exit dialog, and the stored books stay.
    @Test
    public void aBadConfigurationOrBookListShowsTheExitDialogAndKeepsTheStoredBooks() throws Exception {
        MainActivity first = startApp("FILE");
        first.findViewById(R.id.imageSkip).performClick();
        idle(500);
        Constant.dbManager.getWritableDatabase().delete("category", null, null);
        // strAndroid repeats the stored value; the board rows are put in at %s each time the
        // server answers, so changing boardRows[0] between starts changes the answer.
        String config = "{\"strDBType\":\"FILE\",\"strGroupType\":\"G\",\"strAndroid\":\""
                + Constant.dbManager.selectData("catharsis", DBManager.KEY_CATHARSIS_ANDROID)
                + "\",\"strID\":\"id\",\"strFTP\":\"127.0.0.1\",\"RecordCount\":\"6\",\"READ812\":%s}";
        // A one-element array lets the server's lambda read a value that the test replaces later.
        String[] boardRows = {"[]"};
        // Only /9999 gets the configuration; every other path, the book list included, gets a bare
        // object holding only flag 0000.
        HttpServer http = answering(path -> path.equals("/9999") ? String.format(config, boardRows[0]) : "{\"flag\":\"0000\"}");
        String local = "http://127.0.0.1:" + http.getAddress().getPort();
        // CATHARSIS_FR_9999 is a static field, so its value is saved here and put back in finally;
        // otherwise later tests would ask this stopped server.
        String configUrl = Constant.CATHARSIS_FR_9999;
        try {
            Constant.CATHARSIS_FR_9999 = local + "/9999?strLoginID=sampleuser";
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The exit dialog follows a real HTTP answer, so the test polls for it instead of
            // idling a fixed time.
            waitFor("the exit dialog", () -> ShadowDialog.getLatestDialog() != null);
            // First case: an empty board row list ends in the same check_network dialog as having
            // no network.
            assertTrue(shows(ShadowDialog.getLatestDialog(), splash.getString(R.string.check_network)));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(100);
            assertTrue(splash.isFinishing());

            // The first start's dialog is kept so that the wait below can tell a new dialog from
            // the old one.
            Dialog before = ShadowDialog.getLatestDialog();
            // Second case: one board row whose three links point at this server, which answers
            // them with only the flag, so the book list does not parse.
            boardRows[0] = "[{\"strBoardID\":\"B\",\"strJsonLink1\":\"" + local + "/list?a=1\",\"strJsonLink2\":\""
                    + local + "/files?a=1\",\"strJsonLink3\":\"" + local + "/category?a=1\"}]";
            SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor("the exit dialog", () -> ShadowDialog.getLatestDialog() != before);
            assertTrue(shows(ShadowDialog.getLatestDialog(), later.getString(R.string.check_network)));
            assertNull(shadowOf(later).getNextStartedActivity());
            // The six books stored by the first start survive both failed starts.
            assertEquals(6, rows("list"));
        } finally {
            Constant.CATHARSIS_FR_9999 = configUrl;
            http.stop(0);
        }
    }

    // SplashActivity: left while its exit dialog or the main screen waits, it shows and opens nothing.
    @Test
    public void leavingTheSplashDropsItsPendingExitAndMainMessages() {
        noNetwork();
        // The splash is destroyed before its delayed work runs; after the same 1.1 s that showed
        // the dialog in the offline first start, no dialog exists.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        idle(1100);
        assertNull(ShadowDialog.getLatestDialog());

        // Writing isAppFirst false in the Catharsis preferences makes this a later start without
        // running a first one; 2.1 s outlasts the 2 s delay seen in the offline later start.
        RuntimeEnvironment.getApplication().getSharedPreferences("Catharsis", 0).edit().putBoolean("isAppFirst", false).commit();
        ActivityController<SplashActivity> later = Robolectric.buildActivity(SplashActivity.class).setup();
        later.pause().stop().destroy();
        idle(2100);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(later.get()).getNextStartedActivity());
    }

    // SplashActivity's cache reset: a start in DB mode after one in FILE mode wipes the stored library and refills it.
    @Test
    public void changedDbTypeWipesAndRefillsTheCache() throws Exception {
        MainActivity first = startApp("FILE");
        first.findViewById(R.id.imageSkip).performClick();
        idle(500);
        // A changed count on book 1 that must not survive: after the reset, book 1's count equals
        // the server's again.
        Constant.dbManager.setIntCount(1, 77);

        startApp("DB");

        // One catharsis row: the reset replaced the configuration row rather than adding a second.
        assertEquals(1, rows("catharsis"));
        assertEquals("DB", Constant.dbManager.selectData("catharsis", DBManager.KEY_CATHARSIS_DB_TYPE));
        assertEquals(0, rows("category"));
        assertEquals(12, rows("Files"));
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1), storedSeqs());
        assertEquals(server("DB").readCount(1), Constant.dbManager.getIntCount(1));
    }

    // DBManager: every table exists and starts empty, maxSeq of an empty list is 0, and a batch of
    // newer books is stored in front of the books stored before.
    @Test
    public void newDatabaseHasEmptyTablesAndNewerBatchesGoFirst() {
        // A separate database named fresh, at version 1, apart from Constant.dbManager, so its
        // tables start empty.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication(), "fresh", null, 1);
        for (String table : new String[]{"list", "Favorite", "Download", "catharsis", "category", "Files"}) {
            // The table name is the failure message, so a failing assert names the table.
            assertFalse(table, db.isList(table));
        }
        // maxSeq of an empty list is 0, the value above which a first start asks for books.
        assertEquals(0, db.maxSeq());
        // With no configuration row, selectData gives null.
        assertNull(db.selectData("catharsis", DBManager.KEY_CATHARSIS_ANDROID));

        // Gson fills only intSeq. Batch 3,2,1 is stored first, then 5,4; getData returning
        // 5,4,3,2,1 shows the newer batch goes in front, not after.
        db.insertData(Arrays.asList(new Gson().fromJson("[{intSeq:3},{intSeq:2},{intSeq:1}]", CatharsisListModel[].class)));
        db.insertData(Arrays.asList(new Gson().fromJson("[{intSeq:5},{intSeq:4}]", CatharsisListModel[].class)));
        List<Integer> seqs = new ArrayList<>();
        for (CatharsisListModel book : (List<CatharsisListModel>) db.getData("list")) {
            seqs.add(book.getIntSeq());
        }
        assertEquals(Arrays.asList(5, 4, 3, 2, 1), seqs);
        assertEquals(5, db.maxSeq());
    }

    // getJsonKey (activities and fragments): the key whose upper case matches, "" when none does.
    @Test
    public void jsonKeyMatchesWhateverTheCaseAndIsEmptyWhenAbsent() throws Exception {
        JSONObject json = new JSONObject("{\"flag\":\"0000\",\"Read812\":[]}");
        // getJsonKey needs no running activity, so the activity is only built, not set up.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        BaseFragment fragment = new BaseFragment();

        // Matched by upper case: READ812 finds the key Read812, which comes back spelled as in the
        // JSON.
        assertEquals("Read812", activity.getJsonKey(json.keys(), "READ812"));
        assertEquals("", activity.getJsonKey(json.keys(), "READ813"));
        assertEquals("Read812", fragment.getJsonKey(json.keys(), "READ812"));
        assertEquals("", fragment.getJsonKey(json.keys(), "READ813"));
    }

    // HttpConnect: flag 0000 goes to onResponse, another flag to onFailed, a body that is not JSON to onError.
    @Test
    public void commonRequestsSplitIntoResponseFailedAndError() throws Exception {
        ContentServer server = server("FILE");
        List<String> calls = new ArrayList<>();
        HttpConnect http = new HttpConnect(RuntimeEnvironment.getApplication());
        http.setCommonJsonListener(new CommonJsonListener() {
            @Override
            public void onResponse(JSONObject response) {
                calls.add("response " + response.optInt("intRead"));
            }

            @Override
            public void onFailed(JSONObject response) {
                calls.add("failed " + response.optString("flag"));
            }

            @Override
            public void onError() {
                calls.add("error");
            }
        });
        // Book 2's read count before the request, so the expected intRead in the answer is before
        // + 1.
        int before = server.readCount(2);

        // Seq 2 exists, so the answer carries flag 0000 and reaches onResponse with the raised
        // count.
        http.requestJson(String.format(Constant.CATHARSIS_USE_COUNT, server.boardId(), "2"), null);
        // Answers arrive asynchronously; each waitFor holds the test until the next call is
        // recorded, which keeps the list in request order.
        waitFor("onResponse", () -> calls.size() == 1);
        // Seq 99 gets flag 9999 from the server, which HttpConnect sends to onFailed.
        http.requestJson(String.format(Constant.CATHARSIS_USE_COUNT, server.boardId(), "99"), null);
        waitFor("onFailed", () -> calls.size() == 2);
        // A PNG body does not parse as JSON, so HttpConnect calls onError.
        http.requestJson(server.baseUrl() + "/files/sea_notes.png", null);
        waitFor("onError", () -> calls.size() == 3);

        assertEquals(Arrays.asList("response " + (before + 1), "failed 9999", "error"), calls);
    }

    // DBManager: a database already at version 2 opens at a later version and keeps its rows.
    @Test
    public void aDatabaseAtVersionTwoUpgradesAndKeepsItsRows() {
        DBManager old = new DBManager(RuntimeEnvironment.getApplication(), "upgrade", null, 2);
        old.insertFav(new Gson().fromJson("{intSeq:1,strFileCode:B0001}", CatharsisListModel.class));
        old.close();

        // Reopening the same file at version 3 runs the upgrade from version 2; the favourite
        // inserted at version 2 must still be found.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication(), "upgrade", null, 3);
        assertTrue(db.checkFav("B0001"));
    }

    // HttpConnect: a redirect is followed to its Location once, by each kind of request, and a named
    // request's answer still reaches its JsonListener.
    @Test
    public void redirectedRequestsFollowTheLocationOnce() throws Exception {
        startApp("FILE");
        // The redirect target is the use-count request for book 2, which answers with flag 0000.
        String target = String.format(Constant.CATHARSIS_USE_COUNT, server("FILE").boardId(), "2");
        AtomicInteger hits = new AtomicInteger();
        HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // Each hit is counted and answered with 302, a Location pointing at the target and no body
        // (-1).
        moved.createContext("/", exchange -> {
            hits.incrementAndGet();
            exchange.getResponseHeaders().set("Location", target);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        moved.start();
        try {
            String url = "http://127.0.0.1:" + moved.getAddress().getPort() + "/moved";
            List<String> calls = new ArrayList<>();
            HttpConnect http = connect(calls);
            http.requestJson(url, null);
            waitFor("the common answer", () -> calls.size() == 1);
            // A named request: its answer reaches JsonListener.onResponse with the name COUNT.
            http.requestJson("COUNT", url, null);
            waitFor("the named answer", () -> calls.size() == 2);
            // This request carries its own HttpListener, which gets the answer instead of the
            // common listener.
            http.requestJson(url, null, listener(calls));
            waitFor("the listener's answer", () -> calls.size() == 3);

            assertEquals(Arrays.asList("common 0000", "COUNT 0000", "listener 0000"), calls);
            // Three hits for three requests: each redirect is followed once, and the redirecting
            // server is not asked again.
            assertEquals(3, hits.get());
        } finally {
            moved.stop(0);
        }
    }

    // HttpConnect: a request that fails (here with 404) reaches onError; a named one, whose listener
    // has no error callback, is dropped and the next request is answered.
    @Test
    public void failedRequestsReachOnErrorAndStopNothing() throws Exception {
        ContentServer server = server("FILE");
        // Nothing is served at /missing, so the server answers 404.
        String missing = server.baseUrl() + "/missing";
        List<String> calls = new ArrayList<>();
        HttpConnect http = connect(calls);
        http.requestJson(missing, null);
        waitFor("the common error", () -> calls.size() == 1);
        // The HttpListener's onError gets -1 as errCode.
        http.requestJson(missing, null, listener(calls));
        waitFor("the listener's error", () -> calls.size() == 2);
        // The named request to /missing records nothing, so the count reaches 3 only when the next
        // named request is answered, showing that the failure did not block it.
        http.requestJson("COUNT", missing, null);
        http.requestJson("COUNT", String.format(Constant.CATHARSIS_USE_COUNT, server.boardId(), "2"), null);
        waitFor("the named answer", () -> calls.size() == 3);

        assertEquals(Arrays.asList("common error", "listener error -1", "COUNT 0000"), calls);
    }

    /** An HttpConnect whose common and named listeners note each call in calls. */
    private static HttpConnect connect(List<String> calls) {
        // The common onResponse and onFailed both record the flag, so a test sees the flag either
        // way; the numbered JsonListener callbacks record fixed names, none of which the expected
        // lists contain.
        HttpConnect http = new HttpConnect(RuntimeEnvironment.getApplication());
        http.setCommonJsonListener(new CommonJsonListener() {
            @Override
            public void onResponse(JSONObject response) {
                calls.add("common " + response.optString("flag"));
            }

            @Override
            public void onFailed(JSONObject response) {
                calls.add("common " + response.optString("flag"));
            }

            @Override
            public void onError() {
                calls.add("common error");
            }
        });
        http.setJsonListener(new JsonListener() {
            @Override
            public void onResponse(String name, JSONObject response) {
                calls.add(name + " " + response.optString("flag"));
            }

            @Override
            public void onResponse9999(JSONObject response) {
                calls.add("FR_9999");
            }

            @Override
            public void onResponse0001(JSONObject response) {
                calls.add("FR_0001");
            }

            @Override
            public void onResponse0002(JSONObject response) {
                calls.add("FR_0002");
            }

            @Override
            public void onResponse0003(JSONObject response) {
                calls.add("FR_0003");
            }

            @Override
            public void onResponseSeq(JSONObject response) {
                calls.add("SEQ");
            }
        });
        return http;
    }

    /** An HttpListener that notes each call in calls. */
    private static HttpListener listener(List<String> calls) {
        return new HttpListener() {
            @Override
            public void onResult(JSONObject json) {
                calls.add("listener " + json.optString("flag"));
            }

            @Override
            public void onError(int errCode, String msg) {
                // Only errCode is recorded; msg is not.
                calls.add("listener error " + errCode);
            }
        };
    }

    /** A server on this machine that answers each path with what answer gives for it. */
    private static HttpServer answering(Function<String, String> answer) throws IOException {
        // Port 0 lets the system pick a free port; tests read it back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The body is encoded as EUC-KR, and its exact byte length is sent as the content
            // length.
            byte[] body = answer.apply(exchange.getRequestURI().getPath()).getBytes("EUC-KR");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    private static void noNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info on the Robolectric shadow is what the app sees as no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static long rows(String table) {
        // Counts rows directly in SQLite through the app's shared Constant.dbManager.
        return DatabaseUtils.queryNumEntries(Constant.dbManager.getReadableDatabase(), table);
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> storedSeqs() {
        // Seqs of the list table in the order getData returns them, which the tests expect newest
        // first.
        List<Integer> seqs = new ArrayList<>();
        for (CatharsisListModel book : (List<CatharsisListModel>) Constant.dbManager.getData("list")) {
            seqs.add(book.getIntSeq());
        }
        return seqs;
    }

    private static boolean shows(Dialog dialog, String text) {
        // Breadth-first search of the dialog's view tree for a TextView whose text equals text
        // exactly; the index loop also visits the children added to the list during the walk.
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return true;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    views.add(((ViewGroup) view).getChildAt(c));
                }
            }
        }
        return false;
    }
}
