package kr.co.dalrotec.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.activity.SplashActivity;
import kr.co.dalrotec.pdfviewer.database.DBManager;
import kr.co.dalrotec.pdfviewer.fragment.BaseFragment;
import kr.co.dalrotec.pdfviewer.fragment.MainListFragment;
import kr.co.dalrotec.pdfviewer.fragment.PDFViewerFragment;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 8 and 9: the home list, favourites from the lists, the read count and the search. */
public class HomeListTest extends AppTestBase {

    /** MainActivity on the home list, the first-start guide skipped. */
    private static MainActivity home(String mode) throws Exception {
        MainActivity main = startApp(mode);
        // The skip button leaves the first-start guide; the idle lets the home list appear before
        // the caller reads it.
        main.findViewById(R.id.imageSkip).performClick();
        idle(500);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.mRecyclerView);
    }

    /** The shown row of the book with this English title. */
    private static View row(RecyclerView list, String title) {
        // texts lays the list out before reading, so the child at index i is the row with the i-th
        // title. A title not shown gives index -1 and so a null row.
        List<String> titles = texts(list, R.id.title);
        return list.getChildAt(titles.indexOf(title));
    }

    /** The drawable resource an image shows. */
    private static int shown(View row, int id) {
        // Compares by the resource id that Robolectric records for where the drawable was created
        // from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Waits until the chosen book has come over FTP and the viewer shows its page, so no download outlives the test. */
    private static void opened(MainActivity main) {
        // The fragment alone is not enough; a filled page text shows the book has been loaded into
        // it. The idle afterwards lets the last posted work run.
        waitFor("the book in the viewer", () -> main.getSupportFragmentManager().findFragmentById(R.id.recogFragment) instanceof PDFViewerFragment
                && ((TextView) main.findViewById(R.id.pageTextView)).length() > 0);
        idle(1000);
    }

    @Test
    public void job4HomeListShowsBooksAndTheToggleSwitchesToARememberedGrid() throws Exception {
        MainActivity main = home("FILE");
        RecyclerView list = list(main);
        assertEquals(Arrays.asList("Damaged Notes", "A Cat's Day", "Building a Small Robot", "Nights of Stargazing",
                "Sea Notes", "Letters in Spring"), texts(list, R.id.title));
        View spring = row(list, "Letters in Spring");
        // The size shown is the byte size of the stub file on disk, after the "Size " prefix.
        long size = Files.size(Paths.get("stubs/server/data/files/spring_letters.pdf"));
        assertEquals(server("FILE").readCount(1) + " views", ((TextView) spring.findViewById(R.id.genre)).getText().toString());
        assertEquals("3 pages", ((TextView) spring.findViewById(R.id.pageCount)).getText().toString());
        assertEquals("Size " + size, ((TextView) spring.findViewById(R.id.sizeTxt)).getText().toString());
        // fav marks a book that is not yet a favourite; job5 checks that fav_hover replaces it
        // once it is.
        assertEquals(R.drawable.fav, shown(spring, R.id.imgFav));

        main.findViewById(R.id.listTypeLayout).performClick();
        idle(300);
        // One tap on the toggle switches to a grid of three columns and stores isGrid as true.
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Called only to lay the grid out, so its six cells exist as children.
        texts(list, R.id.title);
        assertEquals(6, list.getChildCount());
        assertNotNull(list.getChildAt(0).findViewById(R.id.gridImage));
        assertTrue(main.getSharedPreferences("Catharsis", 0).getBoolean("isGrid", false));

        main.findViewById(R.id.listTypeLayout).performClick();
        idle(300);
        assertEquals(6, texts(list, R.id.title).size());
        // Reading with a default of true proves that false was stored, not just missing.
        assertFalse(main.getSharedPreferences("Catharsis", 0).getBoolean("isGrid", true));
    }

    /**
     * Runs on a 300dp-high screen, so the list's end is reached only by scrolling.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void job4DbModeAsksTheNextPageWhenTheListIsScrolledToItsEnd() throws Exception {
        MainActivity main = home("DB");
        // Clearing the stored list makes the reloaded fragment fetch from page 1.
        Constant.dbManager.deleteData("list");
        main.loadFrag(new MainListFragment(), main.getString(R.string.home));
        idle(300);
        RecyclerView list = list(main);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 4);
        // After a pause the count is still four, so page 2 is not asked for until the end is
        // scrolled to.
        idle(1000);
        assertEquals(4, list.getAdapter().getItemCount());

        list.scrollToPosition(3);
        waitFor("page 2", () -> list.getAdapter().getItemCount() == 6);
        // Both pages are stored, six books in all, and the sixth row shows the last title.
        assertEquals(6, Constant.dbManager.getData("list").size());
        assertEquals("Letters in Spring", texts(list, R.id.title).get(5));
    }

    /** DB mode: a page is asked once however often the list is scrolled to its end meanwhile; a failed page hides the loading view and is asked again. */
    @Test
    @Config(qualifiers = "h300dp")
    public void job4DbModeAsksAPageOnceAndAgainAfterAFailure() throws Exception {
        MainActivity main = home("DB");
        Constant.dbManager.deleteData("list");
        // The proxy's thread appends while the test thread reads, hence a concurrent list.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer pages = pagesOfTwo(asked);
        // Constant.FR_0001 is static and used by later tests, so it is saved here and put back in
        // finally.
        String link = Constant.FR_0001;
        // The path and board id stay the same but the port is the proxy's, so the list's pages
        // come from pagesOfTwo.
        Constant.FR_0001 = "http://127.0.0.1:" + pages.getAddress().getPort() + "/addon/99999999/FR-0001.asp?strBoardID="
                + server("DB").boardId();
        try {
            main.loadFrag(new MainListFragment(), main.getString(R.string.home));
            idle(300);
            RecyclerView list = list(main);
            // The proxy answers with two books per page.
            waitFor("page 1", () -> list.getAdapter().getItemCount() == 2);
            idle(300);
            list.scrollToPosition(1);
            idle(100);
            // Each answer arrives a second late, so these scrolls at the end happen while page 2
            // is still out, and they must not ask for it again.
            for (int i = 0; i < 3; i++) {
                list.scrollBy(0, -5);
                list.scrollBy(0, 5);
            }
            // Two asks means page 1 and the failed first page 2. The proxy notes a page only after
            // answering, so the failure has already been sent.
            waitFor("page 2 to fail", () -> asked.size() == 2);
            idle(500);
            // After the failure the loading view is hidden.
            assertEquals(View.GONE, main.getSupportFragmentManager().findFragmentById(R.id.fragment).getView()
                    .findViewById(R.id.loadingLayout).getVisibility());
            // Scrolling at the end again asks for page 2 once more, and this time it succeeds.
            list.scrollBy(0, -5);
            list.scrollBy(0, 5);
            waitFor("page 2", () -> list.getAdapter().getItemCount() == 4);
            // Page 1, the failed page 2 and its retry, with no extra asks from the repeated
            // scrolls.
            assertEquals(Arrays.asList("1", "2", "2"), asked);
        } finally {
            Constant.FR_0001 = link;
            pages.stop(0);
        }
    }

    /**
     * A server in front of the DB-mode stand-in that serves the books in pages of two, each a
     * second late, fails the first ask of page 2, and then notes the page asked.
     */
    static HttpServer pagesOfTwo(List<String> asked) throws Exception {
        String real = server("DB").baseUrl();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The page is the text after intPage=, so intPage must be the last query parameter.
            int page = Integer.parseInt(query.replaceAll(".*intPage=", ""));
            URL books = new URL(real + exchange.getRequestURI().getPath() + "?" + query.replaceAll("&intPage=.*", ""));
            // EUC-KR is used both to read and to write the body, so the Korean texts pass through
            // unchanged.
            JsonObject answer = JsonParser.parseString(new String(books.openStream().readAllBytes(), "EUC-KR")).getAsJsonObject();
            JsonArray rows = answer.getAsJsonArray("READ812");
            JsonArray slice = new JsonArray();
            // Page p gets rows 2p-2 and 2p-1 when present: page 2 of six rows gives rows 2 and 3,
            // and page 3 of five rows gives row 4 only.
            for (int i = page * 2 - 2; i < Math.min(rows.size(), page * 2); i++) {
                slice.add(rows.get(i));
            }
            answer.add("READ812", slice);
            // Rounds up: five rows make (5 + 1) / 2 = 3 pages, and six rows also make 3.
            answer.addProperty("intPageCount", (rows.size() + 1) / 2);
            // asked gets "2" only after the first page-2 answer is sent, so only that first answer
            // carries this flag.
            if (page == 2 && !asked.contains("2")) {
                answer.addProperty("flag", "9999");
            }
            byte[] body = answer.toString().getBytes("EUC-KR");
            try {
                // The delay keeps each page pending long enough for the test's repeated scrolls.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            asked.add(String.valueOf(page));
        });
        pages.start();
        return pages;
    }

    @Test
    public void job5TappingTheCoverInAListRowAddsAndRemovesAFavourite() throws Exception {
        MainActivity main = home("FILE");
        RecyclerView list = list(main);
        row(list, "Sea Notes").findViewById(R.id.image).performClick();
        idle(700);
        assertTrue(Constant.dbManager.checkFav("B0002"));
        assertEquals(R.drawable.fav_hover, shown(row(list, "Sea Notes"), R.id.imgFav));
        // The favourite is stored with its Korean subject in strSubject1.
        assertEquals("바다 노트", ((CatharsisListModel) Constant.dbManager.getData("Favorite").get(0)).getStrSubject1());

        row(list, "Sea Notes").findViewById(R.id.image).performClick();
        idle(700);
        assertFalse(Constant.dbManager.checkFav("B0002"));
        assertEquals(R.drawable.fav, shown(row(list, "Sea Notes"), R.id.imgFav));
    }

    @Test
    public void job8ChoosingABookCountsTheReadingAndTheListShowsIt() throws Exception {
        MainActivity main = home("FILE");
        ContentServer server = server("FILE");
        int before = server.readCount(5);
        RecyclerView list = list(main);
        row(list, "A Cat's Day").performClick();
        // The list shows the new count only after the server has answered, so the test waits for
        // it.
        waitFor("the count in the list", () -> ((TextView) row(list, "A Cat's Day").findViewById(R.id.genre))
                .getText().toString().equals((before + 1) + " views"));
        assertEquals(before + 1, server.readCount(5));
        // The local database keeps the same count, and opened waits for the download so that none
        // outlives the test.
        assertEquals(before + 1, Constant.dbManager.getIntCount(5));
        opened(main);
    }

    @Test
    public void job9TypingInTheSearchBarFiltersStoredBooksAndAResultOpens() throws Exception {
        MainActivity main = home("FILE");
        // This control opens the search bar.
        main.findViewById(R.id.controlRecognize).performClick();
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.customSearchbar).getVisibility());
        ((EditText) main.findViewById(R.id.search_movie)).setText("Notes");
        idle(100);
        RecyclerView results = main.findViewById(R.id.searchRecyclerView);
        // In FILE mode the typed text filters the stored books without Enter; two titles contain
        // "Notes".
        assertEquals(Arrays.asList("Damaged Notes", "Sea Notes"), texts(results, R.id.title));

        // The second result is Sea Notes; it opens in the viewer, and the expanded panel shows its
        // title.
        results.getChildAt(1).performClick();
        opened(main);
        assertEquals("Sea Notes", ((TextView) main.findViewById(R.id.txtExpandedSubject)).getText().toString());
    }

    @Test
    public void job9ASearchThatMatchesNothingOrIsErasedListsNoBooks() throws Exception {
        MainActivity main = home("FILE");
        main.findViewById(R.id.controlRecognize).performClick();
        EditText search = main.findViewById(R.id.search_movie);
        RecyclerView results = main.findViewById(R.id.searchRecyclerView);
        search.setText("Notes");
        idle(100);
        assertEquals(2, results.getAdapter().getItemCount());
        search.setText("Notes of nobody");
        idle(100);
        // A text that matches nothing lists no books.
        assertEquals(0, results.getAdapter().getItemCount());
        search.setText("Notes");
        idle(100);
        search.setText("");
        idle(100);
        // Erasing the text empties the results rather than listing every book.
        assertEquals(0, results.getAdapter().getItemCount());
    }

    // Rules and branches the jobs rest on.

    // BaseActivity: the favourite check and the read-state refreshes close the cursors that they open.
    @Test
    public void favouriteAndReadStateChecksCloseTheirCursors() {
        List<Cursor> cursors = new ArrayList<>();
        // The cursor factory records every cursor the database opens, so the test can check that
        // each was closed.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication(), "cursors", (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        }, 1);
        // The activity is built but not created; the test gives it the database directly and calls
        // the checks on it.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).get();
        activity.sqLiteDatabase = db.getWritableDatabase();
        // A minimal book: only intSeq and strFileCode are set.
        CatharsisListModel book = new Gson().fromJson("{intSeq:3,strFileCode:'B3'}", CatharsisListModel.class);
        activity.insertFav(book);

        assertTrue(activity.checkFav("B3"));
        // Both a found and a missing favourite are checked, so the cursor is checked on each path.
        assertFalse(activity.checkFav("B4"));
        activity.checkFavIntRead(book);
        activity.checkDownloadIntRead(book);

        // Guards the loop below, which would pass on an empty list.
        assertFalse(cursors.isEmpty());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void parse0001ListDropsListedRowsKeepsOrderAndStopsAtABrokenRow() throws Exception {
        BaseFragment fragment = new BaseFragment();
        JSONArray rows = new JSONArray();
        for (int seq : new int[]{9, 3, 8}) {
            rows.put(book(seq));
        }
        // Book 7 lacks intCount, so parsing stops at it and book 6, which comes after it, is never
        // read.
        JSONObject broken = book(7);
        broken.remove("intCount");
        rows.put(broken).put(book(6));
        // Book 3 is already listed, so it is dropped, and 9 and 8 stay in their order.
        List<CatharsisListModel> listed = Arrays.asList(new Gson().fromJson(book(3).toString(), CatharsisListModel.class));

        List<?> kept = fragment.parse0001List(rows, listed);
        assertEquals(2, kept.size());
        assertEquals(9, ((CatharsisListModel) kept.get(0)).getIntSeq());
        assertEquals(8, ((CatharsisListModel) kept.get(1)).getIntSeq());
        // With nothing listed, 9, 3 and 8 are kept, and parsing still stops before 7.
        assertEquals(3, fragment.parse0001List(rows, new ArrayList<>()).size());
    }

    private static JSONObject book(int seq) throws Exception {
        // Sets every field a row needs; each text field holds its key plus the seq, such as
        // strFileCode3, so equal seqs give equal books.
        JSONObject row = new JSONObject().put("intSeq", seq).put("intCategory", 1).put("intFileCount", 1)
                .put("intImgCount", 0).put("intRead", 0).put("intCount", 1);
        for (String key : new String[]{"strBoardID", "strCategory", "strSubject1", "strSubject2", "strCredit1", "strCredit2",
                "strFileName", "strFileCode", "dateRegDate", "strImageLink", "strFileLink"}) {
            row.put(key, key + seq);
        }
        // strAddData1 to strAddData10 are present but empty.
        for (int i = 1; i <= 10; i++) {
            row.put("strAddData" + i, "");
        }
        return row;
    }

    /** Long-presses the first grid cell and returns the action sheet, found by its label. */
    private static View sheet(MainActivity main, RecyclerView grid, int label, int button) {
        // Lays the grid out so that its first cell exists.
        texts(grid, R.id.title);
        grid.getChildAt(0).findViewById(R.id.gridImage).performLongClick();
        idle(300);
        // The action sheet is a framework DialogFragment tagged with its label, add_fav or
        // delete_fav depending on whether the book is a favourite.
        DialogFragment sheet = (DialogFragment) main.getFragmentManager().findFragmentByTag(main.getString(label));
        return sheet.getDialog().findViewById(button);
    }

    @Test
    public void aLongPressOnAGridCellOffersToAddOrRemoveTheFavourite() throws Exception {
        MainActivity main = home("FILE");
        main.findViewById(R.id.listTypeLayout).performClick();
        idle(300);
        RecyclerView grid = list(main);
        sheet(main, grid, R.string.add_fav, R.id.actionText).performClick();
        idle(700);
        assertTrue(Constant.dbManager.checkFav("B0006"));
        texts(grid, R.id.title);
        // Once rebound after the change, the cell shows the favourite marker.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.imgFav).getVisibility());

        // Cancel closes the sheet and leaves the favourite in place.
        sheet(main, grid, R.string.delete_fav, R.id.cancelText).performClick();
        idle(300);
        assertTrue(Constant.dbManager.checkFav("B0006"));
        sheet(main, grid, R.string.delete_fav, R.id.actionText).performClick();
        idle(700);
        assertFalse(Constant.dbManager.checkFav("B0006"));
    }

    @Test
    public void theHeartInTheBookPanelTogglesTheFavourite() throws Exception {
        MainActivity main = home("FILE");
        // Tapping the row opens the book's panel, whose heart shows the favorite drawable while
        // the book is not a favourite.
        row(list(main), "Building a Small Robot").performClick();
        idle(300);
        ImageView heart = main.findViewById(R.id.imageView_Favorite);
        assertEquals(R.drawable.favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The heart button toggles the favourite, and the heart's drawable follows it.
        main.findViewById(R.id.btnFavorite).performClick();
        idle(700);
        assertTrue(Constant.dbManager.checkFav("B0004"));
        assertEquals(R.drawable.fav_hover, shadowOf(heart.getDrawable()).getCreatedFromResId());
        main.findViewById(R.id.btnFavorite).performClick();
        idle(700);
        assertFalse(Constant.dbManager.checkFav("B0004"));
        // The tap on the row also started the book's download, so the test waits for the viewer.
        opened(main);
    }

    @Test
    public void choosingABookOfflineSaysCheckTheNetworkAndOpensNothing() throws Exception {
        MainActivity main = home("FILE");
        // With no active network info, Robolectric reports the device as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(list(main), "Sea Notes").performClick();
        idle(1000);
        assertEquals(main.getString(R.string.check_network), ShadowToast.getTextOfLatestToast());
        // Only a toast shows; the viewer fragment never appears.
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.recogFragment));
    }

    @Test
    public void inKoreanTheListShowsKoreanTitlesAndTheSearchMatchesTheKoreanCredit() throws Exception {
        // Stored before the app starts, so the first list is already bound in Korean.
        RuntimeEnvironment.getApplication().getSharedPreferences("Catharsis", 0).edit().putString("enableLanguage", "ko").commit();
        MainActivity main = home("FILE");
        assertEquals("봄날의 편지", texts(list(main), R.id.title).get(5));
        main.findViewById(R.id.controlRecognize).performClick();
        ((EditText) main.findViewById(R.id.search_movie)).setText("김하늘");
        idle(100);
        // The search text is a Korean credit, and the Korean title of Letters in Spring comes
        // back.
        assertEquals(Arrays.asList("봄날의 편지"), texts(main.findViewById(R.id.searchRecyclerView), R.id.title));
    }

    @Test
    public void dbModeSearchAsksTheServerOnEnter() throws Exception {
        MainActivity main = home("DB");
        main.findViewById(R.id.controlRecognize).performClick();
        EditText search = main.findViewById(R.id.search_movie);
        search.setText("바다");
        idle(300);
        RecyclerView results = main.findViewById(R.id.searchRecyclerView);
        // In DB mode typing alone lists nothing; the search waits for Enter.
        assertEquals(0, results.getAdapter().getItemCount());
        // Enter sends the text to the server, and the results fill with its answer.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the server's answer", () -> results.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Sea Notes"), texts(results, R.id.title));
    }
}
