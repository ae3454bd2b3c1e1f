/*
 * Stores and reads the viewer's content lists in a local SQLite database through Android's
 * SQLiteOpenHelper. The constructor opens one connection, which runs onCreate or onUpgrade as the
 * helper requires, and every later query, insert, update and delete goes through that same shared
 * connection. The list, Favorite and Download tables share the column set built by
 * get0001ContentsTable and are read back into CatharsisListModel or DownloadModel objects, while
 * the catharsis, category and Files tables have their own columns. Writers copy each model getter
 * into ContentValues under the KEY_ column names, and getData does the reverse, choosing the model
 * type by table name.
 */
package kr.co.dalrotec.pdfviewer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.model.CatharsisCategoryModel;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.model.DownloadModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

public class DBManager extends SQLiteOpenHelper {
    /**
     * Built from the runtime class name and passed to Constant.setLog by the upgrade loops; the
     * entry logs in onCreate and onUpgrade use the fixed tag docentDatabase instead.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Opened once in the constructor and never reassigned, so every method of an instance works on
     * this one connection; getSqLiteDatabase hands out the same object.
     */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * These names double as the case labels in deleteData and getData, so they must stay
     * compile-time constants and must match the names that onCreate creates.
     */
    public static final String TABLE_LIST = "list";
    public static final String TABLE_FAVORITE = "Favorite";
    public static final String TABLE_DOWNLOAD = "Download";
    public static final String TABLE_CATHARSIS = "catharsis";
    public static final String TABLE_CATEGORY = "category";
    public static final String TABLE_FILES = "Files";

    /**
     * Primary key of the three shared tables. The sortID overload of insertData writes it
     * explicitly to set row positions, while the other inserts let AUTOINCREMENT choose it.
     */
    public final String KEY_ID = "_ID";
    /**
     * Columns of the catharsis table. No method here maps that table to a model, so only the
     * generic isList, selectData and deleteData(String) can reach it, by passing its name.
     */
    public static String KEY_CATHARSIS_DB_TYPE = "strDBType";
    public static String KEY_CATHARSIS_GROUP_TYPE = "strGroupType";
    public static String KEY_CATHARSIS_ANDROID = "strAndroid";
    public static String KEY_CATHARSIS_FILE_SIZE = "intFileSize";
    public static String KEY_CATHARSIS_ID = "strID";
    public static String KEY_CATHARSIS_FTP = "strFTP";
    public static String KEY_CATHARSIS_RECORD_COUNT = "RecordCount";

    /**
     * Column names of the category table. Several of these strings, such as strBoardID,
     * intCategory and strCategory, equal the list table's names, so a constant from either group
     * names the same column text.
     */
    public static String KEY_CATEGORY_NUM = "intNum";
    public static String KEY_CATEGORY_BOARD_ID = "strBoardID";
    public static String KEY_CATEGORY_INT_CATEGORY = "intCategory";
    public static String KEY_CATEGORY_STR_CATEGORY = "strCategory";
    public static String KEY_CATEGORY_COUNT = "intCategoryCount";

    /**
     * Columns shared by list, Favorite and Download, emitted in this order by
     * get0001ContentsTable. The insert and read code looks each one up by name, never by position.
     */
    public static String KEY_LIST_SEQ = "intSeq";
    public static String KEY_LIST_BOARD_ID = "strBoardID";
    public static String KEY_LIST_INT_CATEGORY = "intCategory";
    public static String KEY_LIST_STR_CATEGORY = "strCategory";
    public static String KEY_LIST_SUBJECT1 = "strSubject1";
    public static String KEY_LIST_SUBJECT2 = "strSubject2";
    public static String KEY_LIST_CREDIT1 = "strCredit1";
    public static String KEY_LIST_CREDIT2 = "strCredit2";
    public static String KEY_LIST_FILE_NAME = "strFileName";
    public static String KEY_LIST_FILE_CODE = "strFileCode";
    public static String KEY_LIST_FILE_COUNT = "intFileCount";
    public static String KEY_LIST_IMG_COUNT = "intImgCount";
    public static String KEY_LIST_READ = "intRead";
    public static String KEY_LIST_DATEREGDATE = "dateRegDate";
    public static String KEY_LIST_IMAGE_LINK = "strImageLink";
    public static String KEY_LIST_FILE_LINK = "strFileLink";
    public static String KEY_LIST_COUNT = "intCount";
    public static String KEY_LIST_ADD_DATA1 = "strAddData1";
    public static String KEY_LIST_ADD_DATA2 = "strAddData2";
    public static String KEY_LIST_ADD_DATA3 = "strAddData3";
    public static String KEY_LIST_ADD_DATA4 = "strAddData4";
    public static String KEY_LIST_ADD_DATA5 = "strAddData5";
    public static String KEY_LIST_ADD_DATA6 = "strAddData6";
    public static String KEY_LIST_ADD_DATA7 = "strAddData7";
    public static String KEY_LIST_ADD_DATA8 = "strAddData8";
    public static String KEY_LIST_ADD_DATA9 = "strAddData9";
    public static String KEY_LIST_ADD_DATA10 = "strAddData10";
    public static String KEY_CURRENT_TIME = "currentTime";

    /**
     * Columns of the Files table. intFileSize is declared text there and is read back with
     * getString.
     */
    public static String KEY_FILE_INT_NUM = "intNum";
    public static String KEY_FILE_BOARD_ID = "strBoardID";
    public static String KEY_FILE_FILE_CODE = "strFileCode";
    public static String KEY_FILE_FILE_NAME = "strFileName";
    public static String KEY_FILE_IMAGE_LINK = "strImageLink";
    public static String KEY_FILE_FILE_SIZE = "intFileSize";

    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory cursorfactory, int version) {
        super(context, name, cursorfactory, version);
        // Opening the file here means onCreate or onUpgrade runs inside the constructor. The
        // helper normally hands back its writable connection from this call, which is what lets
        // the write methods use this handle; it opens read-only only when the file cannot be
        // opened for writing.
        sqLiteDatabase = getReadableDatabase();
    }

    /**
     * Runs when the helper finds no database file, and again at the end of onUpgrade. Every
     * statement is CREATE TABLE IF NOT EXISTS, so a repeat run adds only the missing tables and
     * leaves existing tables and their rows alone.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i("docentDatabase", "onCreate");

        // get0001ContentsTable leaves the column list open, so each shared table's statement must
        // append its extra columns and the closing parenthesis here.
        String list = get0001ContentsTable(TABLE_LIST);
        sqLiteDatabase.execSQL(list + ", " + KEY_CURRENT_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")");

        String favorite = get0001ContentsTable(TABLE_FAVORITE);
        sqLiteDatabase.execSQL(favorite + ", " + KEY_CURRENT_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP" + ")");

        String download = get0001ContentsTable(TABLE_DOWNLOAD);
        // Only Download gets intLocalCount; getData does not read it back into DownloadModel.
        sqLiteDatabase.execSQL(download + ", " + KEY_CURRENT_TIME + " DATETIME DEFAULT CURRENT_TIMESTAMP " + ", intLocalCount INTEGER" + ")");

        // The lower-case types text and int give TEXT and INTEGER affinity in SQLite, so these
        // columns behave like the upper-case types used in the shared tables.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CATHARSIS + "(" +
                KEY_CATHARSIS_DB_TYPE + " text," +
                KEY_CATHARSIS_GROUP_TYPE + " text," +
                KEY_CATHARSIS_ANDROID + " text," +
                KEY_CATHARSIS_FILE_SIZE + " int," +
                KEY_CATHARSIS_ID + " text," +
                KEY_CATHARSIS_FTP + " text," +
                KEY_CATHARSIS_RECORD_COUNT + " int)");

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CATEGORY + "(" +
                KEY_CATEGORY_NUM + " int," +
                KEY_CATEGORY_BOARD_ID + " text," +
                KEY_CATEGORY_INT_CATEGORY + " int," +
                KEY_CATEGORY_STR_CATEGORY + " text," +
                KEY_CATEGORY_COUNT + " int)");

        // intFileSize is text here, although the catharsis column with the same name is int; this
        // matches the String that getData passes to DownloadContentsModel.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FILES + "(" +
                KEY_FILE_INT_NUM + " int," +
                KEY_FILE_BOARD_ID + " text," +
                KEY_FILE_FILE_CODE + " text," +
                KEY_FILE_FILE_NAME + " text," +
                KEY_FILE_IMAGE_LINK + " text, " +
                KEY_FILE_FILE_SIZE + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i("docentDatabase", "onUpgrade");

        // The upgrade runs only from version 1; a database at version 2 or later already has this
        // layout. Each statement throws if it cannot run, and the failure surfaces from the
        // constructor's database open. So Synchro must exist, and Favorite and Download must not
        // yet have any strAddData column.
        if(oldVersion < 2){
            String strSql1 = "DROP TABLE Synchro";
            sqLiteDatabase.execSQL(strSql1);

            // i runs from 1 to 10, giving strAddData1 through strAddData10, the same names as
            // KEY_LIST_ADD_DATA1 to KEY_LIST_ADD_DATA10. SQLite's ALTER TABLE adds one column per
            // statement, so each column needs its own call.
            for(int i = 1; i < 11; i++) {
                Constant.setLog(TAG, "onUpgrade, i : " + i);
                String strSql2 = "ALTER TABLE Favorite add column strAddData" + String.valueOf(i) +" text";
                sqLiteDatabase.execSQL(strSql2);
            }

            for(int i = 1; i < 11; i++) {
                Constant.setLog(TAG, "onUpgrade, i : " + i);
                String strSql2 = "ALTER TABLE Download add column strAddData" + String.valueOf(i) +" text";
                sqLiteDatabase.execSQL(strSql2);
            }

            // Favorite and Download already exist at this point with the new columns, so IF NOT
            // EXISTS skips them; this call creates whichever of the other tables the old file
            // lacks, using the current layout.
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * Returns an unfinished CREATE TABLE statement: the open parenthesis, _ID as the autoincrement
     * key, then the shared columns up to strAddData10, with no closing parenthesis. For example,
     * the call for Favorite begins CREATE TABLE IF NOT EXISTS Favorite(_ID INTEGER PRIMARY KEY
     * AUTOINCREMENT, intSeq INTEGER, and ends with strAddData10 TEXT followed by a space, which
     * the caller then completes.
     */
    private String get0001ContentsTable(String table) {
        return "CREATE TABLE IF NOT EXISTS " +
                table + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_LIST_SEQ + " INTEGER, " +
                KEY_LIST_BOARD_ID + " TEXT, " +
                KEY_LIST_STR_CATEGORY + " TEXT, " +
                KEY_LIST_INT_CATEGORY + " INTEGER, " +
                KEY_LIST_SUBJECT1 + " TEXT, " +
                KEY_LIST_SUBJECT2 + " TEXT, " +
                KEY_LIST_CREDIT1 + " TEXT, " +
                KEY_LIST_CREDIT2 + " TEXT, " +
                KEY_LIST_FILE_NAME + " TEXT, " +
                KEY_LIST_FILE_CODE + " TEXT, " +
                KEY_LIST_FILE_COUNT + " INTEGER, " +
                KEY_LIST_IMG_COUNT + " INTEGER, " +
                KEY_LIST_READ + " INTEGER, " +
                KEY_LIST_DATEREGDATE + " DATETIME DEFAULT CURRENT_TIMESTAMP, " +
                KEY_LIST_IMAGE_LINK + " TEXT, " +
                KEY_LIST_FILE_LINK + " TEXT, " +
                KEY_LIST_COUNT + " INTEGER, " +
                KEY_LIST_ADD_DATA1 + " TEXT, " +
                KEY_LIST_ADD_DATA2 + " TEXT, " +
                KEY_LIST_ADD_DATA3 + " TEXT, " +
                KEY_LIST_ADD_DATA4 + " TEXT, " +
                KEY_LIST_ADD_DATA5 + " TEXT, " +
                KEY_LIST_ADD_DATA6 + " TEXT, " +
                KEY_LIST_ADD_DATA7 + " TEXT, " +
                KEY_LIST_ADD_DATA8 + " TEXT, " +
                KEY_LIST_ADD_DATA9 + " TEXT, " +
                KEY_LIST_ADD_DATA10 + " TEXT ";
    }

    /**
     * Reads every row of the named table only to count them. It returns true when the table holds
     * at least one row and false when it is empty. The name goes straight into the query, so the
     * query throws if no such table exists.
     */
    public boolean isList(String list) {
        boolean tRet = false;
        Cursor cursor = sqLiteDatabase.query(list, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) tRet = true;
        cursor.close();
        return tRet;
    }

    /**
     * Returns the named column from the first row the query yields, or null when the table is
     * empty. The loop body returns at once, so the cursor never moves past one row, and with no
     * ORDER BY SQLite decides which row comes first. The finally block closes the cursor on both
     * return paths and also when getColumnIndex or getString throws.
     */
    public String selectData(String table, String column) {
        Cursor cursor = sqLiteDatabase.query(table, new String[]{column}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) return cursor.getString(cursor.getColumnIndex(column));
            return null;
        } finally {
            cursor.close();
        }
    }

    public void deleteData(String table) {
        // A null where clause deletes every row but keeps the table itself.
        sqLiteDatabase.delete(table, null, null);
    }

    /**
     * Deletes by strFileCode rather than _ID, so every row with that code is removed, not just
     * one. Only list and Download are handled; any other table name falls through the switch and
     * nothing is deleted. model must be a CatharsisListModel for list and a DownloadModel for
     * Download, or the cast throws ClassCastException.
     */
    public void deleteData(String table, Object model) {
        switch (table) {
            case TABLE_LIST:
                CatharsisListModel tModel = (CatharsisListModel) model;
                sqLiteDatabase.delete(table, KEY_LIST_FILE_CODE + "=?", new String[]{tModel.getStrFileCode()});
                break;
            case TABLE_DOWNLOAD:
                DownloadModel dModel = (DownloadModel) model;
                sqLiteDatabase.delete(table, KEY_LIST_FILE_CODE + "=?", new String[]{dModel.getStrFileCode()});
                break;
        }
    }

    /**
     * MAX still returns one row when the table is empty, holding NULL, and getInt reads that NULL
     * as 0, so an empty list gives 0.
     */
    public int maxSeq() {
        int nRet = 0;
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT " + "MAX(" + KEY_LIST_SEQ + ")" + " FROM " + TABLE_LIST, null);
        while (cursor.moveToNext())
            nRet = cursor.getInt(cursor.getColumnIndex("MAX(" + KEY_LIST_SEQ + ")"));
        cursor.close();
        return nRet;
    }

    // INSERT
    public void insertData(List<CatharsisListModel> listModels) {
        // The stored rows move up by the batch's size, through negative ids because SQLite checks
        // the key row by row. Each model's position in the list then becomes its _ID, starting at 0.
        sqLiteDatabase.execSQL("UPDATE " + TABLE_LIST + " SET _ID = -(_ID + ?)", new Object[]{listModels.size()});
        // Example: stored ids 0, 1 and 2 with a batch of two. The first update gives -2, -3 and
        // -4, this one gives 2, 3 and 4, and the loop then writes the new models at 0 and 1. An
        // empty list shifts by 0, so the two negations leave the ids unchanged.
        sqLiteDatabase.execSQL("UPDATE " + TABLE_LIST + " SET _ID = -_ID");
        // Index i becomes sortID, so the models keep their list order in _ID.
        for (int i = 0; i < listModels.size(); i++) {
            insertData(listModels.get(i), i);
        }
    }

    /**
     * Copies every shared column and sets _ID to sortID, leaving currentTime to its default.
     * SQLiteDatabase.insert returns -1 instead of throwing when it cannot store a row, for example
     * when the _ID is already taken, and this method returns nothing in either case.
     */
    public void insertData(CatharsisListModel listModel, int sortID) {
        ContentValues insValue = new ContentValues();
        insValue.put(KEY_LIST_SEQ, listModel.getIntSeq());
        insValue.put(KEY_LIST_BOARD_ID, listModel.getStrBoardID());
        insValue.put(KEY_LIST_INT_CATEGORY, listModel.getIntCategory());
        insValue.put(KEY_LIST_STR_CATEGORY, listModel.getStrCategory());
        insValue.put(KEY_LIST_SUBJECT1, listModel.getStrSubject1());
        insValue.put(KEY_LIST_SUBJECT2, listModel.getStrSubject2());
        insValue.put(KEY_LIST_CREDIT1, listModel.getStrCredit1());
        insValue.put(KEY_LIST_CREDIT2, listModel.getStrCredit2());
        insValue.put(KEY_LIST_FILE_NAME, listModel.getStrFileName());
        insValue.put(KEY_LIST_FILE_CODE, listModel.getStrFileCode());
        insValue.put(KEY_LIST_FILE_COUNT, listModel.getIntFileCount());
        insValue.put(KEY_LIST_IMG_COUNT, listModel.getIntImgCount());
        insValue.put(KEY_LIST_READ, listModel.getIntRead());
        insValue.put(KEY_LIST_DATEREGDATE, listModel.getDateRegDate());
        insValue.put(KEY_LIST_IMAGE_LINK, listModel.getStrImageLink());
        insValue.put(KEY_LIST_FILE_LINK, listModel.getStrFileLink());
        insValue.put(KEY_LIST_COUNT, listModel.getIntCount());
        insValue.put(KEY_LIST_ADD_DATA1, listModel.getStrAddData1());
        insValue.put(KEY_LIST_ADD_DATA2, listModel.getStrAddData2());
        insValue.put(KEY_LIST_ADD_DATA3, listModel.getStrAddData3());
        insValue.put(KEY_LIST_ADD_DATA4, listModel.getStrAddData4());
        insValue.put(KEY_LIST_ADD_DATA5, listModel.getStrAddData5());
        insValue.put(KEY_LIST_ADD_DATA6, listModel.getStrAddData6());
        insValue.put(KEY_LIST_ADD_DATA7, listModel.getStrAddData7());
        insValue.put(KEY_LIST_ADD_DATA8, listModel.getStrAddData8());
        insValue.put(KEY_LIST_ADD_DATA9, listModel.getStrAddData9());
        insValue.put(KEY_LIST_ADD_DATA10, listModel.getStrAddData10());
        // The explicit key is what places the row. It is free only after insertData(List) has
        // moved the old rows up, so a direct caller must pick an unused value itself.
        insValue.put(KEY_ID, sortID);
        sqLiteDatabase.insert(TABLE_LIST, null, insValue);
    }

    /**
     * Performs the same copy as the sortID overload but leaves out _ID, so AUTOINCREMENT assigns
     * an id above any the table has used. The row therefore takes no sort position.
     */
    public void insertData(CatharsisListModel listModel) {
        ContentValues insValue = new ContentValues();
        insValue.put(KEY_LIST_SEQ, listModel.getIntSeq());
        insValue.put(KEY_LIST_BOARD_ID, listModel.getStrBoardID());
        insValue.put(KEY_LIST_INT_CATEGORY, listModel.getIntCategory());
        insValue.put(KEY_LIST_STR_CATEGORY, listModel.getStrCategory());
        insValue.put(KEY_LIST_SUBJECT1, listModel.getStrSubject1());
        insValue.put(KEY_LIST_SUBJECT2, listModel.getStrSubject2());
        insValue.put(KEY_LIST_CREDIT1, listModel.getStrCredit1());
        insValue.put(KEY_LIST_CREDIT2, listModel.getStrCredit2());
        insValue.put(KEY_LIST_FILE_NAME, listModel.getStrFileName());
        insValue.put(KEY_LIST_FILE_CODE, listModel.getStrFileCode());
        insValue.put(KEY_LIST_FILE_COUNT, listModel.getIntFileCount());
        insValue.put(KEY_LIST_IMG_COUNT, listModel.getIntImgCount());
        insValue.put(KEY_LIST_READ, listModel.getIntRead());
        insValue.put(KEY_LIST_DATEREGDATE, listModel.getDateRegDate());
        insValue.put(KEY_LIST_IMAGE_LINK, listModel.getStrImageLink());
        insValue.put(KEY_LIST_FILE_LINK, listModel.getStrFileLink());
        insValue.put(KEY_LIST_COUNT, listModel.getIntCount());
        insValue.put(KEY_LIST_ADD_DATA1, listModel.getStrAddData1());
        insValue.put(KEY_LIST_ADD_DATA2, listModel.getStrAddData2());
        insValue.put(KEY_LIST_ADD_DATA3, listModel.getStrAddData3());
        insValue.put(KEY_LIST_ADD_DATA4, listModel.getStrAddData4());
        insValue.put(KEY_LIST_ADD_DATA5, listModel.getStrAddData5());
        insValue.put(KEY_LIST_ADD_DATA6, listModel.getStrAddData6());
        insValue.put(KEY_LIST_ADD_DATA7, listModel.getStrAddData7());
        insValue.put(KEY_LIST_ADD_DATA8, listModel.getStrAddData8());
        insValue.put(KEY_LIST_ADD_DATA9, listModel.getStrAddData9());
        insValue.put(KEY_LIST_ADD_DATA10, listModel.getStrAddData10());
        sqLiteDatabase.insert(TABLE_LIST, null, insValue);
    }

    // INSERT
    public void insertData(CatharsisCategoryModel categoryModel) {
        ContentValues insValue = new ContentValues();
        insValue.put(KEY_CATEGORY_NUM, categoryModel.getIntNum());
        insValue.put(KEY_CATEGORY_BOARD_ID, categoryModel.getStrBoardID());
        insValue.put(KEY_CATEGORY_INT_CATEGORY, categoryModel.getIntCategory());
        insValue.put(KEY_CATEGORY_STR_CATEGORY, categoryModel.getStrCategory());
        insValue.put(KEY_CATEGORY_COUNT, categoryModel.getIntCategoryCount());
        sqLiteDatabase.insert(TABLE_CATEGORY, null, insValue);
    }

    // INSERT
    public void insertData(DownloadContentsModel model) {
        ContentValues insValue = new ContentValues();
        insValue.put(KEY_FILE_INT_NUM, model.getIntNum());
        insValue.put(KEY_FILE_BOARD_ID, model.getStrBoardID());
        insValue.put(KEY_FILE_FILE_CODE, model.getStrFileCode());
        insValue.put(KEY_FILE_FILE_NAME, model.getStrFileName());
        insValue.put(KEY_FILE_IMAGE_LINK, model.getStrImageLink());
        insValue.put(KEY_FILE_FILE_SIZE, model.getIntFileSize());
        sqLiteDatabase.insert(TABLE_FILES, null, insValue);
    }

    // SELECT
    public int getIntCount(int nSeq) {
        int nRet = -1;
        Cursor cursor = sqLiteDatabase.query(TABLE_LIST, new String[]{KEY_LIST_READ},
                KEY_LIST_SEQ + " =?", new String[]{String.valueOf(nSeq)}, null, null, null);
        while (cursor.moveToNext()) nRet = cursor.getInt(cursor.getColumnIndex(KEY_LIST_READ));
        cursor.close();
        return nRet;
    }

    // UPDATE
    public void setIntCount(int nSeq, int nVal) {
        ContentValues values = new ContentValues();
        values.put(KEY_LIST_READ, nVal);
        sqLiteDatabase.update(TABLE_LIST, values, KEY_LIST_SEQ + " =?", new String[]{String.valueOf(nSeq)});
        sqLiteDatabase.update(TABLE_DOWNLOAD, values, KEY_LIST_SEQ + " =?", new String[]{String.valueOf(nSeq)});
        sqLiteDatabase.update(TABLE_FAVORITE, values, KEY_LIST_SEQ + " =?", new String[]{String.valueOf(nSeq)});
    }

    // SELECT
    public List getData(String table) {
        switch (table) {
            case TABLE_LIST: {
                List<CatharsisListModel> listModels = new ArrayList<>();
                // No ORDER BY is given here, and _ID, which carries the batch position, is not
                // read into the model.
                Cursor cursor = sqLiteDatabase.query(TABLE_LIST, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int intSeq = cursor.getInt(cursor.getColumnIndex(KEY_LIST_SEQ));
                    String strBoardID = cursor.getString(cursor.getColumnIndex(KEY_LIST_BOARD_ID));
                    int intCategory = cursor.getInt(cursor.getColumnIndex(KEY_LIST_INT_CATEGORY));
                    String strCategory = cursor.getString(cursor.getColumnIndex(KEY_LIST_STR_CATEGORY));
                    String strSubject1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_SUBJECT1));
                    String strSubject2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_SUBJECT2));
                    String strCredit1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_CREDIT1));
                    String strCredit2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_CREDIT2));
                    String strFileName = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_NAME));
                    String strFileCode = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_CODE));
                    int intFileCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_FILE_COUNT));
                    int intImgCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_IMG_COUNT));
                    int intRead = cursor.getInt(cursor.getColumnIndex(KEY_LIST_READ));
                    // dateRegDate is read as text whatever form it was stored in, and the model
                    // receives that string.
                    String DateRegDate = cursor.getString(cursor.getColumnIndex(KEY_LIST_DATEREGDATE));
                    String strImageLink = cursor.getString(cursor.getColumnIndex(KEY_LIST_IMAGE_LINK));
                    String strFileLink = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_LINK));
                    int intCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_COUNT));
                    String strAddData1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA1));
                    String strAddData2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA2));
                    String strAddData3 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA3));
                    String strAddData4 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA4));
                    String strAddData5 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA5));
                    String strAddData6 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA6));
                    String strAddData7 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA7));
                    String strAddData8 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA8));
                    String strAddData9 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA9));
                    String strAddData10 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA10));
                    listModels.add(new CatharsisListModel(intSeq, strBoardID, intCategory, strCategory, strSubject1, strSubject2, strCredit1, strCredit2, strFileName, strFileCode, intFileCount, intImgCount, intRead, DateRegDate, strImageLink, strFileLink, intCount, strAddData1, strAddData2, strAddData3, strAddData4, strAddData5, strAddData6, strAddData7, strAddData8, strAddData9, strAddData10));
                }
                cursor.close();
                return listModels;
            }

            case TABLE_FAVORITE: {
                List<CatharsisListModel> listModels = new ArrayList<>();
                // Newest currentTime comes first. insertFav writes this column explicitly, so the
                // order follows the values it stored.
                Cursor cursor = sqLiteDatabase.query(TABLE_FAVORITE, null, null, null, null, null, "currentTime" + " DESC");
                while (cursor.moveToNext()) {
                    int intSeq = cursor.getInt(cursor.getColumnIndex(KEY_LIST_SEQ));
                    String strBoardID = cursor.getString(cursor.getColumnIndex(KEY_LIST_BOARD_ID));
                    int intCategory = cursor.getInt(cursor.getColumnIndex(KEY_LIST_INT_CATEGORY));
                    String strCategory = cursor.getString(cursor.getColumnIndex(KEY_LIST_STR_CATEGORY));
                    String strSubject1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_SUBJECT1));
                    String strSubject2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_SUBJECT2));
                    String strCredit1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_CREDIT1));
                    String strCredit2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_CREDIT2));
                    String strFileName = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_NAME));
                    String strFileCode = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_CODE));
                    int intFileCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_FILE_COUNT));
                    int intImgCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_IMG_COUNT));
                    int intRead = cursor.getInt(cursor.getColumnIndex(KEY_LIST_READ));
                    String DateRegDate = cursor.getString(cursor.getColumnIndex(KEY_LIST_DATEREGDATE));
                    String strImageLink = cursor.getString(cursor.getColumnIndex(KEY_LIST_IMAGE_LINK));
                    String strFileLink = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_LINK));
                    int intCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_COUNT));
                    String strAddData1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA1));
                    String strAddData2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA2));
                    String strAddData3 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA3));
                    String strAddData4 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA4));
                    String strAddData5 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA5));
                    String strAddData6 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA6));
                    String strAddData7 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA7));
                    String strAddData8 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA8));
                    String strAddData9 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA9));
                    String strAddData10 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA10));
                    listModels.add(new CatharsisListModel(intSeq, strBoardID, intCategory, strCategory, strSubject1, strSubject2, strCredit1, strCredit2, strFileName, strFileCode, intFileCount, intImgCount, intRead, DateRegDate, strImageLink, strFileLink, intCount, strAddData1, strAddData2, strAddData3, strAddData4, strAddData5, strAddData6, strAddData7, strAddData8, strAddData9, strAddData10));
                }
                cursor.close();
                return listModels;
            }

            case TABLE_DOWNLOAD: {
                List<DownloadModel> listModels = new ArrayList<>();
                // Sorted on currentTime in descending order, like Favorite. Any row inserted
                // without currentTime holds the CURRENT_TIMESTAMP text from onCreate's default.
                Cursor cursor = sqLiteDatabase.query(TABLE_DOWNLOAD, null, null, null, null, null, "currentTime" + " DESC");
                while (cursor.moveToNext()) {
                    int intSeq = cursor.getInt(cursor.getColumnIndex(KEY_LIST_SEQ));
                    String strBoardID = cursor.getString(cursor.getColumnIndex(KEY_LIST_BOARD_ID));
                    int intCategory = cursor.getInt(cursor.getColumnIndex(KEY_LIST_INT_CATEGORY));
                    String strCategory = cursor.getString(cursor.getColumnIndex(KEY_LIST_STR_CATEGORY));
                    String strSubject1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_SUBJECT1));
                    String strSubject2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_SUBJECT2));
                    String strCredit1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_CREDIT1));
                    String strCredit2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_CREDIT2));
                    String strFileName = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_NAME));
                    String strFileCode = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_CODE));
                    int intFileCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_FILE_COUNT));
                    int intImgCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_IMG_COUNT));
                    int intRead = cursor.getInt(cursor.getColumnIndex(KEY_LIST_READ));
                    String DateRegDate = cursor.getString(cursor.getColumnIndex(KEY_LIST_DATEREGDATE));
                    String strImageLink = cursor.getString(cursor.getColumnIndex(KEY_LIST_IMAGE_LINK));
                    String strFileLink = cursor.getString(cursor.getColumnIndex(KEY_LIST_FILE_LINK));
                    int intCount = cursor.getInt(cursor.getColumnIndex(KEY_LIST_COUNT));
                    String strAddData1 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA1));
                    String strAddData2 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA2));
                    String strAddData3 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA3));
                    String strAddData4 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA4));
                    String strAddData5 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA5));
                    String strAddData6 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA6));
                    String strAddData7 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA7));
                    String strAddData8 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA8));
                    String strAddData9 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA9));
                    String strAddData10 = cursor.getString(cursor.getColumnIndex(KEY_LIST_ADD_DATA10));
                    // DownloadModel takes the same 27 values in the same order as
                    // CatharsisListModel in the cases above.
                    listModels.add(new DownloadModel(intSeq, strBoardID, intCategory, strCategory, strSubject1, strSubject2, strCredit1, strCredit2, strFileName, strFileCode, intFileCount, intImgCount, intRead, DateRegDate, strImageLink, strFileLink, intCount, strAddData1, strAddData2, strAddData3, strAddData4, strAddData5, strAddData6, strAddData7, strAddData8, strAddData9, strAddData10));
                }
                cursor.close();
                return listModels;
            }

            case TABLE_CATEGORY: {
                List<CatharsisCategoryModel> categoryModels = new ArrayList<>();
                // Read in table order with no sort, and each category row becomes one model.
                Cursor cursor = sqLiteDatabase.query(TABLE_CATEGORY, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int intNumber = cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY_NUM));
                    String strBoardID = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_BOARD_ID));
                    int intCategory = cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY_INT_CATEGORY));
                    String strCategory = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_STR_CATEGORY));
                    int intCategoryCount = cursor.getInt(cursor.getColumnIndex(KEY_CATEGORY_COUNT));
                    categoryModels.add(new CatharsisCategoryModel(intNumber, strBoardID, intCategory, strCategory, intCategoryCount));
                }
                cursor.close();
                return categoryModels;
            }

            case TABLE_FILES: {
                List<DownloadContentsModel> downloadContentsModels = new ArrayList<>();
                Cursor cursor = sqLiteDatabase.query(TABLE_FILES, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    int intNum = cursor.getInt(cursor.getColumnIndex(KEY_FILE_INT_NUM));
                    String strBoardID = cursor.getString(cursor.getColumnIndex(KEY_FILE_BOARD_ID));
                    String strFileCode = cursor.getString(cursor.getColumnIndex(KEY_FILE_FILE_CODE));
                    String strFileName = cursor.getString(cursor.getColumnIndex(KEY_FILE_FILE_NAME));
                    String strImageLink = cursor.getString(cursor.getColumnIndex(KEY_FILE_IMAGE_LINK));
                    // Read with getString because the column is text; the variable's int prefix
                    // does not make it a number.
                    String intFileSize = cursor.getString(cursor.getColumnIndex(KEY_FILE_FILE_SIZE));
                    downloadContentsModels.add(new DownloadContentsModel(intNum, strBoardID, strFileCode, strFileName, strImageLink, intFileSize));
                }
                cursor.close();
                return downloadContentsModels;
            }
        }
        // Reached only for table names that no case matches.
        return null;
    }

    /**
     * True when at least one Favorite row has this strFileCode. Only that one column is fetched,
     * because only the row count is used.
     */
    public boolean checkFav(String FileCode) {
        boolean tRet = false;
        Cursor cursor = sqLiteDatabase.query(TABLE_FAVORITE, new String[]{KEY_LIST_FILE_CODE},
                KEY_LIST_FILE_CODE + " =?", new String[]{FileCode}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) tRet = true;
        cursor.close();
        return tRet;
    }

    // DELETE
    public void deleteFav(String FileCode) {
        sqLiteDatabase.delete(TABLE_FAVORITE, KEY_LIST_FILE_CODE + " =? ", new String[]{FileCode});
    }

    // INSERT
    public void insertFav(CatharsisListModel listModel) {
        ContentValues insValue = new ContentValues();
        insValue.put(KEY_LIST_SEQ, listModel.getIntSeq());
        insValue.put(KEY_LIST_BOARD_ID, listModel.getStrBoardID());
        insValue.put(KEY_LIST_INT_CATEGORY, listModel.getIntCategory());
        insValue.put(KEY_LIST_STR_CATEGORY, listModel.getStrCategory());
        insValue.put(KEY_LIST_SUBJECT1, listModel.getStrSubject1());
        insValue.put(KEY_LIST_SUBJECT2, listModel.getStrSubject2());
        insValue.put(KEY_LIST_CREDIT1, listModel.getStrCredit1());
        insValue.put(KEY_LIST_CREDIT2, listModel.getStrCredit2());
        insValue.put(KEY_LIST_FILE_NAME, listModel.getStrFileName());
        insValue.put(KEY_LIST_FILE_CODE, listModel.getStrFileCode());
        insValue.put(KEY_LIST_FILE_COUNT, listModel.getIntFileCount());
        insValue.put(KEY_LIST_IMG_COUNT, listModel.getIntImgCount());
        insValue.put(KEY_LIST_READ, listModel.getIntRead());
        insValue.put(KEY_LIST_DATEREGDATE, listModel.getDateRegDate());
        insValue.put(KEY_LIST_IMAGE_LINK, listModel.getStrImageLink());
        insValue.put(KEY_LIST_FILE_LINK, listModel.getStrFileLink());
        insValue.put(KEY_LIST_COUNT, listModel.getIntCount());
        insValue.put(KEY_LIST_ADD_DATA1, listModel.getStrAddData1());
        insValue.put(KEY_LIST_ADD_DATA2, listModel.getStrAddData2());
        insValue.put(KEY_LIST_ADD_DATA3, listModel.getStrAddData3());
        insValue.put(KEY_LIST_ADD_DATA4, listModel.getStrAddData4());
        insValue.put(KEY_LIST_ADD_DATA5, listModel.getStrAddData5());
        insValue.put(KEY_LIST_ADD_DATA6, listModel.getStrAddData6());
        insValue.put(KEY_LIST_ADD_DATA7, listModel.getStrAddData7());
        insValue.put(KEY_LIST_ADD_DATA8, listModel.getStrAddData8());
        insValue.put(KEY_LIST_ADD_DATA9, listModel.getStrAddData9());
        insValue.put(KEY_LIST_ADD_DATA10, listModel.getStrAddData10());
        // Stores the String form of Constant.getCurrentTime, which replaces the column's
        // CURRENT_TIMESTAMP default.
        insValue.put(KEY_CURRENT_TIME, String.valueOf(Constant.getCurrentTime()));
        sqLiteDatabase.insert(TABLE_FAVORITE, null, insValue);
    }

    /**
     * Returns the shared connection itself, so anything done to it, including closing it, affects
     * every method of this instance.
     */
    public SQLiteDatabase getSqLiteDatabase() {
        return sqLiteDatabase;
    }
}
