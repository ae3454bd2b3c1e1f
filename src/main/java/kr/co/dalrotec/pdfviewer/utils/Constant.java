/*
 * Holds app-wide state as static fields: request addresses built from SERVER_ADDRESS, runtime
 * flags and folders, and small helpers for HTML text, timestamps and logging. Most fields are
 * mutable statics with no locking, so every reader sees whatever was last assigned. Values must be
 * set before code that reads them runs; for example, FtpConnect builds its download paths from
 * DATA_FOLDER, so that folder has to be set before any download starts.
 */
package kr.co.dalrotec.pdfviewer.utils;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.widget.FrameLayout;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.dalrotec.pdfviewer.database.DBManager;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;

public class Constant {

    public static final String URL_DALROTEC = "http://vendor.example";

    public static final String strLoginID = "sampleuser";

    // dbVersion
    public static final int DB_VERSION = 1;

    public static final boolean isCMF = true;

    public static int DIFFER_VALUE = 0;

    public static String strBoardID = "";

    public static String enableLanguage;

    public static FrameLayout pdfFragment;

    // The content server's base address, read once when the app starts (system property "pdfviewer.server").
    public static final String SERVER_ADDRESS = System.getProperty("pdfviewer.server", "http://read.vendor.example");

    /**
     * Format pattern with two %s slots, filled by String.format with the board id first and the
     * sequence second.
     */
    public static final String CATHARSIS_USE_COUNT = SERVER_ADDRESS + "/addon/99999999/FR-1001.asp?strBoardID=%s&intSeq=%s";

    // The search address before the board id, which SplashActivity appends on each start.
    public static final String CATHARSIS_SEARCH = SERVER_ADDRESS + "/addon/99999999/FR-0001.asp?strBoardID=";

    /**
     * Starts equal to CATHARSIS_SEARCH but is not final, so it can be reassigned without changing
     * CATHARSIS_SEARCH.
     */
    public static String CATHARSIS_SEARCH_WORD = CATHARSIS_SEARCH;

    /**
     * The login value is written into this string and not built from strLoginID, so changing one
     * does not change the other.
     */
    public static String CATHARSIS_FR_9999 = SERVER_ADDRESS + "/addon/99999999/FR-9999.asp?strLoginID=sampleuser";

    public static String CATHARSIS_FTPADDRESS = "";

    public static String CATHARSIS_FTP_ID = "";

    public static String FR_0001;

    public static String FR_0002;

    public static String FR_0003;
    public static CatharsisListModel catharsisListModel;
    public static float mScale = 1;
    /**
     * Parent folder for every file FtpConnect writes.
     */
    public static String DATA_FOLDER = "";
    public static String MEDIA_FOLER = "";
    public static boolean isNetwork = false;
    //is downloading
    public static boolean isDownloading = false;
    public static boolean isGrid = false;
    public static boolean isAppFirst = false;
    //Db
    public static DBManager dbManager;
    public static Context context;
    //is db Type
    public static boolean isDBType = false;
    // 확대 된 화면에서 책 선택
    public static final int EXPAND_SELECT_BOOK = 10000;
    // 확대 + 다운로드
    public static final int EXPAND_DOWNLOAD_BOOK = 10001;
    // 확대 + 다운로드 (퍼센트)
    public static final int EXPAND_DOWNLOAD_PERCENT = 10002;
    // 다운로드 + 이미지 변화
    public static final int CHANGE_DOWNLOAD = 1008;
    //youtube
    public static boolean isYoutube = false;

    public static int playerRepeat = 0;
    public static boolean isRepeat = false;
    public static boolean isRepeatAll = false;
    public static boolean isShuffle = false;
    public static boolean isTTS = false;

    /**
     * Parses the markup with Html.fromHtml and returns only its text, so tags are dropped and
     * entities become characters.
     */
    public static String getHtmlString(String strHtml) {
        return Html.fromHtml(strHtml).toString();
    }

    /**
     * Formats the current default-zone time to whole seconds and parses it back, so milliseconds
     * are lost; 12:00:05.678 becomes 12:00:05.0.
     */
    public static Timestamp getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar time = Calendar.getInstance();
        String timeText = sdf.format(time.getTime());
        Timestamp ts = Timestamp.valueOf(timeText);
        return ts;
    }

    /**
     * Writes at info level, with title used as the log tag.
     */
    public static void setLog(String title, String content) {
        Log.i(title, content);
    }

}
