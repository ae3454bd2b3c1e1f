/*
 * Base screen whose helpers open a book, track favorites and downloads in SQLite, and play a like
 * animation. onCreate opens one connection that every table method here uses, and onDestroy closes
 * it, so those methods only work between the two. selectBook is the main path: it may report a
 * read to the server through requestCount, then opens a local PDF in the viewer fragment if
 * isDownloaded finds one, or else fetches the content list through getContents and opens the
 * downloading fragment. In every case it then calls setExpand, which needs this activity to be a
 * MainActivity.
 */
package kr.co.dalrotec.pdfviewer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.database.DBManager;
import kr.co.dalrotec.pdfviewer.fragment.DownloadingFragment;
import kr.co.dalrotec.pdfviewer.fragment.PDFViewerFragment;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.HttpConnect;
import kr.co.dalrotec.pdfviewer.volley.HttpListener;
import kr.co.dalrotec.pdfviewer.volley.NetworkUtil;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * The decelerating interpolator drives the grow and fade steps and the accelerating one drives
     * the shrink steps in animatePhotoLike.
     */
    private final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

    /**
     * Both stay null until onCreate runs, and onDestroy closes them.
     */
    public DBManager dbManager;
    public SQLiteDatabase sqLiteDatabase;

    public List<DownloadContentsModel> fileList;
    public List<CatharsisListModel> allList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created with database name "Catharsis". The connection
        // opened here is shared by all query and write methods below.
        dbManager = new DBManager(BaseActivity.this, "Catharsis", null, Constant.DB_VERSION);
        // The same connection also serves the update, insert and delete calls below.
        // getReadableDatabase on a SQLiteOpenHelper normally returns a writable database, and it
        // falls back to read-only only when it cannot open one for writing.
        sqLiteDatabase = dbManager.getReadableDatabase();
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
        // The database is closed before its helper. Any query or write on sqLiteDatabase after
        // this point hits a closed connection.
        sqLiteDatabase.close();
        dbManager.close();
    }

    /**
     * applyDimension multiplies by the screen density and the cast truncates the result. For
     * example, 16 dp at density 2.75 gives 44, and 3 dp at density 2.625 gives 7.875, which
     * becomes 7.
     */
    public int dp2px(Context context, int size)
    {
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
    }

    // Returns the key whose upper-case form equals compareKey, or "" if none matches.
    public String getJsonKey(Iterator<String> iterator, String compareKey) {
        String key;
        while(iterator.hasNext()) {
            key = iterator.next();
            // Only the key is upper-cased, so compareKey must already be upper case to match. The
            // iterator is advanced up to the match and left partly consumed.
            if(key.toUpperCase().equals(compareKey))
                return key;
        }
        return "";
    }

    /**
     * Builds the request URL by formatting Constant.CATHARSIS_USE_COUNT with the board ID and
     * sequence number. No body is sent, and errors are ignored.
     */
    public void requestCount(Context context, final CatharsisListModel listModel) {
        new HttpConnect(context).requestJson(String.format(Constant.CATHARSIS_USE_COUNT, listModel.getStrBoardID(), String.valueOf(listModel.getIntSeq())), null, new HttpListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // Any flag other than "0000", or a missing key that throws, leaves the stored
                    // count unchanged.
                    if(jsonObject.getString("flag").equals("0000")) {
                        int intRead = jsonObject.getInt("intRead");
                        Log.i("영화선택카운트", jsonObject.toString());
                        int intSeq = listModel.getIntSeq();

                        // The server's count is written through the shared Constant.dbManager, not
                        // through this activity's own helper.
                        Constant.dbManager.setIntCount(intSeq, intRead);
                        // The no-argument Handler binds to the looper of the thread running
                        // onResult. After 500 ms it broadcasts "intReadChanged" with readChanged
                        // set to true, so that receivers can reload the count.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("intReadChanged");
                                intent.putExtra("readChanged", true);
                                sendBroadcast(intent);
                            }
                        },500);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, String errorBody) {

            }
        });
    }

    /**
     * Refreshes an existing Favorite row with the same intSeq from the model, including a new
     * currentTime. If no row exists, nothing is inserted. intCount is not among the rewritten
     * columns, so its stored value stays.
     */
    public void checkFavIntRead(CatharsisListModel listModel) {
        Cursor cursor = sqLiteDatabase.query("Favorite", new String[]{"intSeq"},"intSeq =?", new String[]{String.valueOf(listModel.getIntSeq())}, null, null, null);
        if(cursor != null && cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("intSeq", listModel.getIntSeq());
            values.put("strBoardID", listModel.getStrBoardID());
            values.put("intCategory", listModel.getIntCategory());
            values.put("strCategory", listModel.getStrCategory());
            values.put("strSubject1", listModel.getStrSubject1());
            values.put("strSubject2", listModel.getStrSubject2());
            values.put("strCredit1", listModel.getStrCredit1());
            values.put("strCredit2", listModel.getStrCredit2());
            values.put("strFileName", listModel.getStrFileName());
            values.put("strImageLink", listModel.getStrImageLink());
            values.put("strFileLink", listModel.getStrFileLink());
            values.put("strFileCode", listModel.getStrFileCode());
            values.put("intFileCount", listModel.getIntFileCount());
            values.put("intImgCount", listModel.getIntImgCount());
            values.put("intRead", listModel.getIntRead());
            values.put("dateRegDate", listModel.getDateRegDate());
            values.put("currentTime", String.valueOf(Constant.getCurrentTime()));
            sqLiteDatabase.update("Favorite", values, "intSeq =?", new String[]{String.valueOf(listModel.getIntSeq())});
        }
        if(cursor != null)
            cursor.close();
    }

    /**
     * Works like checkFavIntRead but on the Download table: it only updates an existing row with
     * this intSeq, rewrites the same columns and leaves intCount untouched.
     */
    public void checkDownloadIntRead(CatharsisListModel listModel) {
        Cursor cursor = sqLiteDatabase.query("Download", new String[]{"intSeq"},"intSeq =?", new String[]{String.valueOf(listModel.getIntSeq())}, null, null, null);
        if(cursor != null && cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("intSeq", listModel.getIntSeq());
            values.put("strBoardID", listModel.getStrBoardID());
            values.put("intCategory", listModel.getIntCategory());
            values.put("strCategory", listModel.getStrCategory());
            values.put("strSubject1", listModel.getStrSubject1());
            values.put("strSubject2", listModel.getStrSubject2());
            values.put("strCredit1", listModel.getStrCredit1());
            values.put("strCredit2", listModel.getStrCredit2());
            values.put("strFileName", listModel.getStrFileName());
            values.put("strImageLink", listModel.getStrImageLink());
            values.put("strFileLink", listModel.getStrFileLink());
            values.put("strFileCode", listModel.getStrFileCode());
            values.put("intFileCount", listModel.getIntFileCount());
            values.put("intImgCount", listModel.getIntImgCount());
            values.put("intRead", listModel.getIntRead());
            values.put("dateRegDate", listModel.getDateRegDate());
            values.put("currentTime", String.valueOf(Constant.getCurrentTime()));
            sqLiteDatabase.update("Download", values, "intSeq =?", new String[]{String.valueOf(listModel.getIntSeq())});
        }
        if(cursor != null)
            cursor.close();
    }

    /**
     * Reads one column from the Catharsis table where both strAddress and strModule match. The
     * loop overwrites returnValue on each row, so the last matching row wins, and null is returned
     * when no row matches.
     */
    public String getLocalJson(String columnName, String whereClause, String whereClause2) {
        String returnValue = null;
        Cursor cursor = sqLiteDatabase.query("Catharsis", new String[]{columnName}, "strAddress=? and strModule=?", new String[]{whereClause, whereClause2},null,null,null);
        while (cursor.moveToNext()) {
            returnValue = cursor.getString(cursor.getColumnIndex(columnName));
        }
        cursor.close();
        return returnValue;
    }

    /**
     * A file counts as present if its name merely contains both substrings, so code "12" with
     * format "pdf" also matches "112_book.pdf". The first such file ends the search.
     */
    public boolean isDownloaded(String strFileCode, String format) {
        File file = new File(Constant.DATA_FOLDER);
        File[] tempFile = file.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory, so the data
        // folder must exist before this runs.
        for(int i=0; i<tempFile.length; i++){
            if (tempFile[i].getName().contains(strFileCode) && tempFile[i].getName().contains(format)) {
                Log.i("isDownloaded", "fileSize : " + tempFile[i].length());
                return true;
            }
        }
        return false;
    }

    public void selectBook(CatharsisListModel listModel) {
        // The read count is only reported on Wi-Fi or when Constant.isNetwork is set. It is sent
        // before the book opens, and its reply arrives later.
        if(NetworkUtil.getConnectivityStatus(this) == NetworkUtil.TYPE_WIFI || Constant.isNetwork)
            requestCount(this, listModel);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        if (isDownloaded(listModel.getStrFileCode(), "pdf")) {
            File file = new File(Constant.DATA_FOLDER);
            File[] tempFile = file.listFiles();
            String filePath = null;
            // Unlike isDownloaded, which matches on the name and stops at the first hit, this loop
            // tests the full path and keeps the last match. If several files match, the viewer
            // gets the last one listed.
            for (int i = 0; i < tempFile.length; i++) {
                if(tempFile[i].getPath().contains(listModel.getStrFileCode()) && tempFile[i].getPath().contains("pdf")) {
                    filePath = tempFile[i].getPath();
                }
            }
            bundle.putString("filePath", filePath);
            bundle.putString("fileCode", listModel.getStrFileCode());
            bundle.putSerializable("catharsisListModel", listModel);
            PDFViewerFragment mainFragment = new PDFViewerFragment();
            mainFragment.setArguments(bundle);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // The fragment replaces whatever occupies R.id.recogFragment. getContents targets the
            // same container, so only one of the two fragments is shown at a time.
            transaction.replace(R.id.recogFragment, mainFragment);
            transaction.commit();
        } else {
            // A download starts only when a connection exists and it is either Wi-Fi or
            // Constant.isNetwork allows other networks. Otherwise the network toast is shown.
            if(NetworkUtil.getConnectivityStatus(BaseActivity.this) != NetworkUtil.TYPE_NOT_CONNECTED
                    && (NetworkUtil.getConnectivityStatus(BaseActivity.this) == NetworkUtil.TYPE_WIFI || Constant.isNetwork)) {
                getContents(listModel);
            } else
                Toast.makeText(BaseActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
        }
        // Runs in every branch, including the toast branch, and before any getContents reply
        // arrives.
        setExpand(listModel);
    }

    /**
     * Fetches JSON from the model's file link and turns its array into DownloadContentsModel
     * objects with Gson. It then opens DownloadingFragment with that array, the image link and the
     * model. A network error only shows the toast.
     */
    public void getContents(final CatharsisListModel listModel) {
        new HttpConnect(this).requestJson(listModel.getStrFileLink(), null, new HttpListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                try {
                    // The real key is looked up because its casing may vary. If no key upper-cases
                    // to "READ812", "" is passed, getJSONArray throws, the catch below says so in
                    // a toast and no fragment is opened.
                    String jsonArray = jsonObject.getJSONArray(getJsonKey(jsonObject.keys(), "READ812")).toString();
                    DownloadContentsModel[] downloadContentsModel = new Gson().fromJson(jsonArray, DownloadContentsModel[].class);
                    Bundle bundle = new Bundle();
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    bundle.putSerializable("downloadContents", downloadContentsModel);
                    bundle.putString("imageLink", listModel.getStrImageLink());
                    bundle.putSerializable("catharsisListModel", listModel);
                    DownloadingFragment downloadingFragment = new DownloadingFragment();
                    downloadingFragment.setArguments(bundle);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.recogFragment, downloadingFragment);
                    transaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(BaseActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(int errorCode, String errorBody) {
                Toast.makeText(BaseActivity.this, getString(R.string.check_network), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setExpand(CatharsisListModel listModel) {
        // The cast throws ClassCastException if this activity is not a MainActivity. The message
        // carries EXPAND_SELECT_BOOK and the model to MainActivity's handler.
        MainActivity mainActivity = ((MainActivity) this);
        Message msg = mainActivity.mHandler.obtainMessage();
        msg.what = Constant.EXPAND_SELECT_BOOK;
        msg.obj = listModel;
        mainActivity.mHandler.sendMessage(msg);
    }

    /**
     * Plays a pop effect over two views. From 0 to 200 ms the background grows from 10% to full
     * size. From 150 to 350 ms it fades out. From 0 to 300 ms the icon grows. From 300 to 600 ms
     * the icon shrinks to nothing. Both views are then hidden.
     */
    public void animatePhotoLike(final View vBgLike, final View ivLike) {
        vBgLike.setVisibility(View.VISIBLE);
        ivLike.setVisibility(View.VISIBLE);

        vBgLike.setScaleY(0.1f);
        vBgLike.setScaleX(0.1f);
        // Alpha is reset to 1 because the previous run left the background at alpha 0.
        vBgLike.setAlpha(1f);
        ivLike.setScaleY(0.1f);
        ivLike.setScaleX(0.1f);

        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(vBgLike, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(vBgLike, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(vBgLike, "alpha", 1f, 0f);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(DECCELERATE_INTERPOLATOR);

        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat(ivLike, "scaleY", 0.1f, 1f);
        imgScaleUpYAnim.setDuration(300);
        imgScaleUpYAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat(ivLike, "scaleX", 0.1f, 1f);
        imgScaleUpXAnim.setDuration(300);
        imgScaleUpXAnim.setInterpolator(DECCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat(ivLike, "scaleY", 1f, 0f);
        imgScaleDownYAnim.setDuration(300);
        imgScaleDownYAnim.setInterpolator(ACCELERATE_INTERPOLATOR);
        ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat(ivLike, "scaleX", 1f, 0f);
        imgScaleDownXAnim.setDuration(300);
        imgScaleDownXAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim);
        // after(imgScaleUpYAnim) starts the two shrink animators only when the icon's grow step
        // ends, which is at 300 ms.
        animatorSet.play(imgScaleDownYAnim).with(imgScaleDownXAnim).after(imgScaleUpYAnim);

        // Setting both views to INVISIBLE rather than GONE keeps their layout space, so nothing
        // around them moves when the effect ends.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                vBgLike.setVisibility(View.INVISIBLE);
                ivLike.setVisibility(View.INVISIBLE);
            }
        });

        animatorSet.start();
    }

    /**
     * Returns true when at least one Favorite row has this file code.
     */
    public boolean checkFav(String strFileCode) {
        Cursor favCursor = sqLiteDatabase.query("Favorite", new String[]{"strFileCode"}, "strFileCode =?", new String[]{strFileCode}, null, null, null);
        boolean isFav = favCursor != null && favCursor.getCount() > 0;
        if(favCursor != null)
            favCursor.close();
        return isFav;
    }

    /**
     * Writes every model field, including intCount, plus the current time. Nothing here checks for
     * an existing row; checkFav is the method that reports whether one exists.
     * SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, and that result
     * is ignored here.
     */
    public void insertFav(CatharsisListModel listModel) {
        ContentValues values = new ContentValues();

        values.put("intSeq", listModel.getIntSeq());
        values.put("strBoardID", listModel.getStrBoardID());
        values.put("intCategory", listModel.getIntCategory());
        values.put("strCategory", listModel.getStrCategory());
        values.put("strSubject1", listModel.getStrSubject1());
        values.put("strSubject2", listModel.getStrSubject2());
        values.put("strCredit1", listModel.getStrCredit1());
        values.put("strCredit2", listModel.getStrCredit2());
        values.put("strFileName", listModel.getStrFileName());
        values.put("strImageLink", listModel.getStrImageLink());
        values.put("strFileLink", listModel.getStrFileLink());
        values.put("strFileCode", listModel.getStrFileCode());
        values.put("intFileCount", listModel.getIntFileCount());
        values.put("intImgCount", listModel.getIntImgCount());
        values.put("intCount", listModel.getIntCount());
        values.put("intRead", listModel.getIntRead());
        values.put("dateRegDate", listModel.getDateRegDate());
        values.put("currentTime", String.valueOf(Constant.getCurrentTime()));

        sqLiteDatabase.insert("Favorite", null, values);
    }

    /**
     * Removes every Favorite row with this file code. A code with no rows deletes nothing.
     */
    public void deleteFav(String strFileCode) {
        sqLiteDatabase.delete("Favorite", "strFileCode =? ", new String[]{strFileCode});
    }

}
