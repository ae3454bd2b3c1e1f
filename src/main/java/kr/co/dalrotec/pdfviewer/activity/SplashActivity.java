/*
 * Runs the launch screen: it hides the system bars, creates the content and media folders, opens
 * the shared database and applies the saved or device language. It then uses connectivity and
 * saved preferences to choose between exiting, opening MainActivity, or syncing with the server.
 * Syncing starts with a configuration request whose reply fills static fields in Constant and
 * chooses a chain of list, file, category or incremental sequence requests. Each reply posts a
 * code to mHandler, which sends the next request, opens MainActivity after a delay, or shows a
 * closing dialog when any step throws.
 */
package kr.co.dalrotec.pdfviewer.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.barteksc.pdfviewer.util.Constants;
import com.google.gson.Gson;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.database.DBManager;
import kr.co.dalrotec.pdfviewer.model.CatharsisCategoryModel;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.HttpConnect;
import kr.co.dalrotec.pdfviewer.volley.JsonListener;
import kr.co.dalrotec.pdfviewer.volley.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 스플래시 화면 처리 부분
 */
public class SplashActivity extends BaseActivity implements JsonListener {

    /**
     * Message code that shows the network dialog which ends the app; all codes here must stay
     * distinct because mHandler switches on them.
     */
    private final int APP_EXIT              = 100;
    private static final int GO_MAIN        = 1000;

    private final String TAG                = getClass().getSimpleName();
    /**
     * Message codes that make mHandler send the matching FR_0001, FR_0002 or FR_0003 request.
     */
    private final int FR_0001               = 1001;
    private final int FR_0002               = 1002;
    private final int FR_0003               = 1003;

    // 버튼 숨기기
    private View decorView;
    private int uiOption;

    private ProgressBar loadingProgress;
    private TextView loadingText;

    private HttpConnect httpConnect;
    private ProgressDialog progressDialog;
    private TextView contentCount;
    private TextView txtStatus;
    private RelativeLayout parentLayout;
    private ProgressBar downloadBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 하단바 숨기기
        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();

        // 안드로이드 버전 별로 조건을 걸어 적용하는 식으로 진행
        // 현재 14, 16, 19 까지 작업함
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The combined flags are applied before the layout is set; on KitKat and later all three
        // are set, so the bars stay hidden until the user swipes.
        decorView.setSystemUiVisibility(uiOption);

        setContentView(R.layout.read_activity_intro);

        init();

        // 콘텐트 폴더 생성
        Constant.DATA_FOLDER = getFilesDir().getAbsolutePath() + "/content";

        File folder = new File(Constant.DATA_FOLDER);
        if (folder.isDirectory() == false) {
            folder.mkdirs();
        }

        // 미디어(동영상) 폴더 생성
        Constant.MEDIA_FOLER = getFilesDir().getAbsolutePath() + "/media";

        folder = new File(Constant.MEDIA_FOLER);
        if (folder.isDirectory() == false) {
            folder.mkdirs();
        }

        // DB매니저 초기화
        Constant.dbManager = new DBManager(getApplicationContext(), "Catharsis", null, Constant.DB_VERSION);

        // 네트워크 처리부분
        httpConnect = new HttpConnect(this);
        httpConnect.setJsonListener(this);

        // 언어 처리부분 (기본 : 한국어 / 언어를 바꿨을시 : 다른언어)
        SharedPreferences sp = getSharedPreferences("Catharsis", MODE_PRIVATE);

        // When nothing is saved, isNetwork defaults to true, which allows syncing over mobile
        // data.
        Constant.isNetwork = sp.getBoolean("isNetwork", true);
        Constant.isGrid = sp.getBoolean("isGrid", true);

        // Null means no language was ever saved, which sends control to the device-locale branch
        // below.
        Constant.enableLanguage = sp.getString("enableLanguage", null);

        // A saved language overrides the device locale for this process through Locale.setDefault
        // and the resources.
        if (Constant.enableLanguage != null) {
            Configuration conf = new Configuration();
            Locale locale = new Locale(Constant.enableLanguage);
            Locale.setDefault(locale);
            conf.locale = locale;
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        } else {
            // A Korean device locale is kept as it is; any other device language is overridden
            // with English.
            if (Locale.getDefault().getLanguage().equals("ko")) {
                Constant.enableLanguage = "ko";
            } else {
                // 언어를 지정하지 않을시 디폴트 값 : 영어
                Constant.enableLanguage = "en";

                Configuration conf = new Configuration();
                Locale locale = new Locale(Constant.enableLanguage);
                Locale.setDefault(locale);
                conf.locale = locale;
                getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
            }
        }

        // isAppFirst defaults to true, so a device with no saved preferences takes the
        // first-launch path.
        Constant.isAppFirst = sp.getBoolean("isAppFirst", true);
        SharedPreferences.Editor editor = sp.edit();

        //초기화면 그리도형식으로
        if(Constant.isAppFirst){
            // 처음일 경우
            Constant.isGrid = false;
            editor.putBoolean("isGrid", false);
            editor.commit();
        }else {
            //처음 아닐 경우
            editor.putBoolean("isGrid", true);
            editor.commit();
        }

        // Re-reading the value just committed makes isGrid false on first launch and true
        // otherwise, replacing what was read earlier.
        Constant.isGrid = sp.getBoolean("isGrid", true);

        // 최초 실행
        if (sp.getBoolean("isAppFirst", true)) {
            // On first launch a connection is required; Wi-Fi always allows the sync, and other
            // connection types allow it only when isNetwork is true.
            if (NetworkUtil.getConnectivityStatus(this) != NetworkUtil.TYPE_NOT_CONNECTED) {
                if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_WIFI || Constant.isNetwork) {
                    showLoadingView();
                    httpConnect.requestJson("FR_9999", Constant.CATHARSIS_FR_9999, null);
                } else {
                    // Connected, but not on Wi-Fi, while isNetwork is false: the app exits after
                    // one second.
                    mHandler.sendEmptyMessageDelayed(APP_EXIT, 1000);
                }
            } else {
                mHandler.sendEmptyMessageDelayed(APP_EXIT, 1000);
            }
        } else {
            if (NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_NOT_CONNECTED) {
                // Offline with no stored categories and mobile data turned off leaves nothing to
                // show, so the app exits; in every other offline case it opens the main screen
                // from local data.
                if (!Constant.dbManager.isList("category") && !Constant.isNetwork) {
                    mHandler.sendEmptyMessageDelayed(APP_EXIT, 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(GO_MAIN, 2000);
                }
            } else {
                // Any connection on a later launch syncs, whatever isNetwork says.
                showLoadingView();
                httpConnect.requestJson("FR_9999", Constant.CATHARSIS_FR_9999, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed messages, such as GO_MAIN, so they do not start MainActivity or
        // show a dialog after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The dialog cannot be cancelled, so its single button, which finishes the activity, is the
     * only way out.
     */
    public void createDialogToFinish() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle(getString(R.string.check_network));

        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.check_update_subtitle)).setCancelable(false).
                setPositiveButton(getString(R.string.check_update_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.cancel();
                        finish();
                    }
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * 각각 뷰 초기화
     */
    public void init() {

        downloadBar = (ProgressBar) findViewById(R.id.downloadBar);
        downloadBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        contentCount = (TextView) findViewById(R.id.contentCount);

        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);

        // post runs the block after layout, once the splash image has its measured size; the size
        // is stored in the PDF library's static Constants.
        final ImageView imgSplash = (ImageView) findViewById(R.id.imgSplash);
        imgSplash.post(new Runnable() {
            @Override
            public void run() {
                Constants.VIEW_HEIGHT = imgSplash.getHeight();
                Constants.VIEW_WIDTH = imgSplash.getWidth();
            }
        });
    }

    /**
     * 로딩중 화면 보여주기
     */
    public void showLoadingView() {
        loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
        loadingText = (TextView) findViewById(R.id.loadingText);
        // Only the status text changes; the downloaded progress widgets are left as they are.
        loadingText.setText(getString(R.string.check_contens));
    }

    @Override
    public void onResponse(String key, JSONObject jsonObject) {
    }

    @Override
    public void onResponse9999(JSONObject jsonObject) {
        try {
            String dbType = jsonObject.getString("strDBType");
            String groupType = jsonObject.getString("strGroupType");
            String android = jsonObject.getString("strAndroid");
            String id = jsonObject.getString("strID");
            String ftp = jsonObject.getString("strFTP");
            // getString throws when a key is missing, and the catch block below turns that into
            // the exit dialog.
            String recordCount = jsonObject.getString("RecordCount");

            // JSON 에서 키값을 가져와 파싱 처리
            String READ812 = getJsonKey(jsonObject.keys(), "READ812");

            JSONArray jsonArray = jsonObject.getJSONArray(READ812);

            // Only the first array element is read. An empty array throws, is caught, and the
            // exit dialog is shown.
            JSONObject obj = jsonArray.getJSONObject(0);

            // These static fields hold the server addresses that the later requests in the chain
            // use.
            Constant.CATHARSIS_FTPADDRESS = jsonObject.getString("strFTP");
            Constant.CATHARSIS_FTP_ID = obj.getString("strBoardID");
            Constant.CATHARSIS_SEARCH_WORD = Constant.CATHARSIS_SEARCH + obj.getString("strBoardID");

            Constant.FR_0001 = obj.getString("strJsonLink1");    // 콘텐츠 리스트
            Constant.FR_0002 = obj.getString("strJsonLink2");
            Constant.FR_0003 = obj.getString("strJsonLink3");

            // The FILE type marks isDBType false, which later selects the full
            // list/files/categories chain; any other type selects the files-then-sequence chain.
            if (dbType.equals("FILE")) {
                Constant.dbManager.isList("category");
                Constant.isDBType = false;
            } else {
                Constant.dbManager.isList("catharsis");
                Constant.isDBType = true;
            }

            String localAndroid = Constant.dbManager.selectData("catharsis", DBManager.KEY_CATHARSIS_ANDROID);
            String localDbType = Constant.dbManager.selectData("catharsis", DBManager.KEY_CATHARSIS_DB_TYPE);

            // 앱 버전 확인
            if (localAndroid == null || localDbType == null || !localAndroid.equals(android) || !localDbType.equals(dbType)) {
                Constant.dbManager.deleteData("catharsis");
                Constant.dbManager.deleteData("list");
                Constant.dbManager.deleteData("category");
                Constant.dbManager.deleteData("Files");

                ContentValues values = new ContentValues();
                SQLiteDatabase sqLiteDatabase = Constant.dbManager.getReadableDatabase();
                values.put(DBManager.KEY_CATHARSIS_DB_TYPE, dbType);
                values.put(DBManager.KEY_CATHARSIS_GROUP_TYPE, groupType);
                values.put(DBManager.KEY_CATHARSIS_ANDROID, android);
                values.put(DBManager.KEY_CATHARSIS_ID, id);
                values.put(DBManager.KEY_CATHARSIS_FTP, ftp);
                values.put(DBManager.KEY_CATHARSIS_RECORD_COUNT, recordCount);
                sqLiteDatabase.insert("catharsis", null, values);

                // After a wipe, FILE type fetches the list first (FR_0001, then FR_0002, then
                // FR_0003); other types start at FR_0002.
                if (Constant.isDBType == false) {
                    mHandler.sendEmptyMessage(FR_0001);
                } else {
                    mHandler.sendEmptyMessage(FR_0002);
                }
            } else {
                // An unchanged version fetches only list entries after the highest stored
                // sequence, unless a FILE-type install has no categories yet and needs the full
                // chain.
                if (Constant.isDBType) {

                    int maxSeq = Constant.dbManager.maxSeq();
                    // The parameter is appended with "&", so the configured link must already
                    // carry a query string; for example, "list?id=a" with a max sequence of 42
                    // becomes "list?id=a&intSeq=42".
                    String url = Constant.FR_0001 + "&intSeq=" + maxSeq;
                    httpConnect.requestJson("SEQ", url, null);
                } else {
                    if (Constant.dbManager.isList("category")) {
                        int maxSeq = Constant.dbManager.maxSeq();
                        String url = Constant.FR_0001 + "&intSeq=" + maxSeq;
                        httpConnect.requestJson("SEQ", url, null);
                    } else {
                        mHandler.sendEmptyMessage(FR_0001);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(APP_EXIT);
        }
    }

    @Override
    public void onResponse0001(JSONObject jsonObject) {
        try {
            // The table is cleared once the response has parsed, so the response replaces it
            // entirely. If parsing throws, the stored rows stay and the exit dialog is shown.

            // JSON 에서 키값을 가져와 파싱 처리
            String READ812 = getJsonKey(jsonObject.keys(), "READ812");

            JSONArray jsonArray = jsonObject.getJSONArray(READ812);
            // An empty array gives an empty list, so the table ends up cleared with no rows.
            List<CatharsisListModel> list = Arrays.asList(new Gson().fromJson(jsonArray.toString(), CatharsisListModel[].class));
            Constant.dbManager.deleteData("list");

            for (int i = 0; i < list.size(); i++) {
                Constant.dbManager.insertData(list.get(i));
            }

            mHandler.sendEmptyMessage(FR_0002);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(APP_EXIT);
        }
    }

    @Override
    public void onResponse0002(JSONObject jsonObject) {
        try {

            // JSON 에서 키값을 가져와 파싱 처리
            String READ812 = getJsonKey(jsonObject.keys(), "READ812");

            JSONArray jsonArray = jsonObject.getJSONArray(READ812);
            List<DownloadContentsModel> list = Arrays.asList(new Gson().fromJson(jsonArray.toString(), DownloadContentsModel[].class));
            // The Files table is replaced with this response; Gson builds the models from the
            // array elements.
            Constant.dbManager.deleteData("Files");

            for (DownloadContentsModel model : list) {
                Constant.dbManager.insertData(model);
            }

            // Database-type installs finish with the incremental sequence request; FILE-type
            // installs continue to the categories.
            if (Constant.isDBType) {
                int maxSeq = Constant.dbManager.maxSeq();
                String url = Constant.FR_0001 + "&intSeq=" + maxSeq;
                httpConnect.requestJson("SEQ", url, null);
            } else {
                mHandler.sendEmptyMessage(FR_0003);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(APP_EXIT);
        }
    }

    @Override
    public void onResponse0003(JSONObject jsonObject) {
        try {

            // JSON 에서 키값을 가져와 파싱 처리
            String READ812 = getJsonKey(jsonObject.keys(), "READ812");

            JSONArray jsonArray = jsonObject.getJSONArray(READ812);
            List<CatharsisCategoryModel> list = Arrays.asList(new Gson().fromJson(jsonArray.toString(), CatharsisCategoryModel[].class));
            Constant.dbManager.deleteData("category");

            for (int i = 0; i < list.size(); i++) {
                Constant.dbManager.insertData(list.get(i));
            }

            // Categories are the last step of the FILE chain; the two-second delay keeps the
            // splash visible before the main screen opens.
            mHandler.sendEmptyMessageDelayed(GO_MAIN, 2000);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(APP_EXIT);
        }
    }

    @Override
    public void onResponseSeq(JSONObject jsonObject) {
        try {
            // A missing "message" key throws and leads to the exit dialog. A message other than
            // "Success" skips the insert but still opens the main screen.
            String message = jsonObject.getString("message");

            if (message.equals("Success")) {

                // JSON 에서 키값을 가져와 파싱 처리
                String READ812 = getJsonKey(jsonObject.keys(), "READ812");

                JSONArray jsonArray = jsonObject.getJSONArray(READ812);
                List<CatharsisListModel> list = Arrays.asList(new Gson().fromJson(jsonArray.toString(), CatharsisListModel[].class));

                // New rows are added to the stored list without clearing it first, unlike
                // onResponse0001, which replaces the list.
                Constant.dbManager.insertData(list);
            }

            Log.i("intro", "여기까지 왔냐구");

            mHandler.sendEmptyMessageDelayed(GO_MAIN, 2000);
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(APP_EXIT);
        }
    }

    /**
     * Every step of the chain is routed through this handler, so requests, navigation and the
     * dialog are all started from the handler's looper.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GO_MAIN: {
                    // finish is called after starting MainActivity, which removes the splash from
                    // the back stack.
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
                case APP_EXIT:
                    createDialogToFinish();
                    break;
                case FR_0001:
                    // Each request key here has a matching onResponse method above that moves the
                    // chain to its next step.
                    httpConnect.requestJson("FR_0001", Constant.FR_0001, null);
                    break;
                case FR_0002:
                    httpConnect.requestJson("FR_0002", Constant.FR_0002, null);
                    break;
                case FR_0003:
                    httpConnect.requestJson("FR_0003", Constant.FR_0003, null);
                    break;
            }
        }
    };
}
