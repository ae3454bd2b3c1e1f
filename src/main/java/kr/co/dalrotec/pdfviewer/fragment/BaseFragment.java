/*
 * Base class for the content screens. It opens a local SQLite database for the fragment's lifetime
 * and offers shared helpers: parsing server JSON lists into models while dropping entries already
 * known by intSeq, filtering by category, checking for downloaded files on disk and animating a
 * like icon. selectBook ties these together. It tells MainActivity to expand its menu, requests a
 * view-count increment, and then either opens a downloaded PDF in PDFViewerFragment or fetches a
 * download manifest and shows DownloadingFragment; both screens replace the R.id.recogFragment
 * container. sqLiteDatabase is opened in onCreate and closed in onDestroy, so getLocalJson and the
 * Favorite/Download update helpers only work between those two callbacks.
 */
package kr.co.dalrotec.pdfviewer.fragment;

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
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.database.DBManager;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.HttpConnect;
import kr.co.dalrotec.pdfviewer.volley.HttpListener;
import kr.co.dalrotec.pdfviewer.volley.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

    /**
     * Owned by this fragment and closed in onDestroy; it is separate from the shared
     * Constant.dbManager, which the list loading and count updates use.
     */
    public DBManager dbManager;
    /**
     * Database handle for the query and update helpers below; it is valid from onCreate until
     * onDestroy.
     */
    public SQLiteDatabase sqLiteDatabase;

    // Custom interpolators
    private final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator( 4 );

    public ProgressBar loadingProgress;
    public RelativeLayout loadingLayout;

    /**
     * Snapshots taken once in onCreate from the shared manager's "list" and "Files" data; nothing
     * shown here refreshes them afterwards.
     */
    public List<CatharsisListModel> allList;
    public List<DownloadContentsModel> fileList;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // 로컬DB 생성
        dbManager = new DBManager( getActivity(), "Catharsis", null, Constant.DB_VERSION );
        // 읽고 쓸 수 있도록 DB open
        sqLiteDatabase = dbManager.getReadableDatabase();
        // Reads through the shared Constant.dbManager, not the dbManager created above.
        allList = Constant.dbManager.getData( "list" );
        fileList = Constant.dbManager.getData( "Files" );
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Closes the handle first and then its manager; any helper that touches sqLiteDatabase
        // after this point fails.
        super.onDestroy();
        // DB close
        sqLiteDatabase.close();
        // 로컬DB 닫기
        dbManager.close();
    }

    /**
     * 각 서브 프래그먼트에서 중복되는 작업
     *
     * @param data
     * @param dataList
     *
     * @return
     */
    public List parse0001List( JSONArray data, List<CatharsisListModel> dataList ) {
        List mTempList = new ArrayList();
        try {
            for( int i = 0; i < data.length(); i++ ) {
                JSONObject jo = data.getJSONObject( i );
                int intSeq = jo.getInt( "intSeq" );
                String strBoardID = jo.getString( "strBoardID" );
                int intCategory = jo.getInt( "intCategory" );
                String strCategory = jo.getString( "strCategory" );
                String strSubject1 = jo.getString( "strSubject1" );
                String strSubject2 = jo.getString( "strSubject2" );
                String strCredit1 = jo.getString( "strCredit1" );
                String strCredit2 = jo.getString( "strCredit2" );
                String strFileName = jo.getString( "strFileName" );
                String strFileCode = jo.getString( "strFileCode" );
                int intFileCount = jo.getInt( "intFileCount" );
                int intImgCount = jo.getInt( "intImgCount" );
                int intRead = jo.getInt( "intRead" );
                String dateRegDate = jo.getString( "dateRegDate" );
                String strImageLink = jo.getString( "strImageLink" );
                String strFileLink = jo.getString( "strFileLink" );
                int intCount = jo.getInt( "intCount" );
                String strAddData1 = jo.getString( "strAddData1" );
                String strAddData2 = jo.getString( "strAddData2" );
                String strAddData3 = jo.getString( "strAddData3" );
                String strAddData4 = jo.getString( "strAddData4" );
                String strAddData5 = jo.getString( "strAddData5" );
                String strAddData6 = jo.getString( "strAddData6" );
                String strAddData7 = jo.getString( "strAddData7" );
                String strAddData8 = jo.getString( "strAddData8" );
                String strAddData9 = jo.getString( "strAddData9" );
                String strAddData10 = jo.getString( "strAddData10" );

                // The constructor arguments are positional, so their order must match the
                // CatharsisListModel constructor exactly; a swapped pair of strings would compile
                // silently.
                CatharsisListModel model = new CatharsisListModel( intSeq, strBoardID, intCategory, strCategory, strSubject1, strSubject2, strCredit1, strCredit2, strFileName,
                                                                   strFileCode, intFileCount, intImgCount, intRead, dateRegDate, strImageLink, strFileLink, intCount, strAddData1,
                                                                   strAddData2, strAddData3, strAddData4, strAddData5, strAddData6, strAddData7, strAddData8, strAddData9, strAddData10 );
                mTempList.add( model );
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }

        List mResultList = new ArrayList();

        // An empty dataList returns everything parsed; otherwise each parsed model costs a linear
        // scan of dataList.
        if( dataList.size() == 0 ) {
            return mTempList;
        } else {
            for( Object model : mTempList ) {
                if( !isContainsList( dataList, (CatharsisListModel) model )) {
                    mResultList.add( model );
                }
            }
        }

        return mResultList;
    }

    /**
     * Matches on intSeq alone; every other field is ignored, so a changed entry with a known seq
     * still counts as contained.
     */
    public boolean isContainsList( List<CatharsisListModel> model, CatharsisListModel mModel ) {
        for( int i = 0; i < model.size(); i++ ) {
            if( mModel.getIntSeq() == model.get( i ).getIntSeq() ) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares each key upper-cased against key as given, so key must be passed in upper case; for
     * example "READ812" matches "read812". The iterator is consumed up to the match, or exhausted,
     * and "" is returned when nothing matches.
     */
    public String getJsonKey( Iterator<String> iterator, String key ) {
        String curentKey;
        while( iterator.hasNext() ) {
            curentKey = iterator.next();

            // Check key
            if( curentKey.toUpperCase().equals( key ) ) {
                return curentKey;
            }
        }
        return "";
    }

    /**
     * Keeps the original order and uses exact equality on intCategory.
     */
    public List initCategoryList( List<CatharsisListModel> model, int category ) {
        List result = new ArrayList();

        for( int i = 0; i < model.size(); i++ ) {
            if( model.get( i ).getIntCategory() == category ) {
                result.add( model.get( i ) );
            }
        }
        return result;
    }

    /**
     * 로딩(Loading) 창 시작과 중지
     *
     * @param parentView
     * @param enabled
     */
    public void manageLoadingView( RelativeLayout parentView, boolean enabled ) {
        // GONE rather than INVISIBLE, so a hidden loading layout takes no space in the layout.
        if( enabled )
            parentView.setVisibility( View.VISIBLE );
        else
            parentView.setVisibility( View.GONE );
    }

    /**
     * 좋아요 버튼 애니메이션 효과
     *
     * @param bgViewGroup
     * @param ivLike
     */
    public void animatePhotoLike( final View bgViewGroup, final View ivLike ) {
        bgViewGroup.setVisibility( View.VISIBLE );
        ivLike.setVisibility( View.VISIBLE );

        // 제로(zero) 시점
        bgViewGroup.setScaleY( 0.1f );
        bgViewGroup.setScaleX( 0.1f );
        bgViewGroup.setAlpha( 1f );
        ivLike.setScaleY( 0.1f );
        ivLike.setScaleX( 0.1f );

        // 애니메이션을 동시에 실행되도록 구성
        AnimatorSet animatorSet = new AnimatorSet();

        // 배경 애니메이션
        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat( bgViewGroup, "scaleY", 0.1f, 1f );
        bgScaleYAnim.setDuration( 200 );
        bgScaleYAnim.setInterpolator( DECCELERATE_INTERPOLATOR );
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat( bgViewGroup, "scaleX", 0.1f, 1f );
        bgScaleXAnim.setDuration( 200 );
        bgScaleXAnim.setInterpolator( DECCELERATE_INTERPOLATOR );
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat( bgViewGroup, "alpha", 1f, 0f );
        bgAlphaAnim.setDuration( 200 );
        bgAlphaAnim.setStartDelay( 150 );
        bgAlphaAnim.setInterpolator( DECCELERATE_INTERPOLATOR );

        // 좋아요 이미지 애니메이션
        ObjectAnimator imgScaleUpYAnim = ObjectAnimator.ofFloat( ivLike, "scaleY", 0.1f, 1f );
        imgScaleUpYAnim.setDuration( 300 );
        imgScaleUpYAnim.setInterpolator( DECCELERATE_INTERPOLATOR );
        ObjectAnimator imgScaleUpXAnim = ObjectAnimator.ofFloat( ivLike, "scaleX", 0.1f, 1f );
        imgScaleUpXAnim.setDuration( 300 );
        imgScaleUpXAnim.setInterpolator( DECCELERATE_INTERPOLATOR );
        ObjectAnimator imgScaleDownYAnim = ObjectAnimator.ofFloat( ivLike, "scaleY", 1f, 0f );
        imgScaleDownYAnim.setDuration( 300 );
        imgScaleDownYAnim.setInterpolator( ACCELERATE_INTERPOLATOR );
        ObjectAnimator imgScaleDownXAnim = ObjectAnimator.ofFloat( ivLike, "scaleX", 1f, 0f );
        imgScaleDownXAnim.setDuration( 300 );
        imgScaleDownXAnim.setInterpolator( ACCELERATE_INTERPOLATOR );

        // Timeline: the background grows over 0–200 ms and fades out over 150–350 ms, while the
        // icon grows over 0–300 ms.
        animatorSet.playTogether( bgScaleYAnim, bgScaleXAnim, bgAlphaAnim, imgScaleUpYAnim, imgScaleUpXAnim );
        // The shrink pair is chained after the icon's Y grow, so the icon shrinks over 300–600 ms.
        animatorSet.play( imgScaleDownYAnim ).with( imgScaleDownXAnim ).after( imgScaleUpYAnim );
        // Fires when the whole set ends, at about 600 ms; INVISIBLE keeps the views' layout space
        // for the next run.
        animatorSet.addListener( new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd( Animator animation ) {
                bgViewGroup.setVisibility( View.INVISIBLE );
                ivLike.setVisibility( View.INVISIBLE );
            }
        } );

        animatorSet.start();
    }

    /**
     * pdf파일이 다운로드 되었는지 확인
     *
     * @param fileCode
     * @param type
     *
     * @return
     */
    public boolean isDownloaded( String fileCode, String type ) {
        boolean exist = false;
        File[] files = new File( Constant.DATA_FOLDER ).listFiles();

        for( int i = 0; i < files.length; i++ ) {
            if( files[i].getName().contains( fileCode ) && files[i].getName().contains( type ) ) {
                Log.i( "isDownloaded", "fileSize : " + files[i].length() );
                exist = true;
                break;
            }
        }

        return exist;
    }

    /**
     * 콘텐츠 선택
     *
     * @param model
     */
    public void selectBook( final CatharsisListModel model ) {
        // detailMenu 펼침
        setExpand( model );
        // 다운로드 중이면 선택한 파일을 알린다
        if(Constant.isDownloading) {
            // Receivers get the selected file code under the extra name "fileName".
            Intent receiverIntent = new Intent( "didSelectBook" );
            receiverIntent.putExtra( "fileName", model.getStrFileCode() );
            getActivity().sendBroadcast( receiverIntent );
        }

        // 조회수 가져오기 & 증가시키기
        if( NetworkUtil.getConnectivityStatus( getActivity() ) == NetworkUtil.TYPE_WIFI || Constant.isNetwork ) {
            requestCount( getActivity(), model );
        }
        // 선택한 PDF 저장된 파일 가져오기
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        final Bundle bundle = new Bundle();
        // A local PDF opens the viewer after a 500 ms delay; otherwise the download path needs a
        // connection that is either Wi-Fi or allowed by Constant.isNetwork.
        if( isDownloaded( model.getStrFileCode(), "pdf" ) ) {
            // 500ms 후에 화면 전환
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    String path = null;
                    File[] files = new File( Constant.DATA_FOLDER ).listFiles();
                    // Keeps the last matching path rather than the first, and path stays null if
                    // no file matches when the delayed task runs.
                    for( int i = 0; i < files.length; i++ ) {
                        File file = files[i];

                        if( file.getPath().contains( model.getStrFileCode() ) && file.getPath().contains( "pdf" ) ) {
                            path = file.getPath();
                        }
                    }
                    // file path
                    bundle.putString( "filePath", path );
                    bundle.putString( "fileCode", model.getStrFileCode() );
                    bundle.putSerializable( "catharsisListModel", model );
                    PDFViewerFragment pdfViewerFragment = new PDFViewerFragment();
                    pdfViewerFragment.setArguments( bundle );
                    ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
                    ft.replace( R.id.recogFragment, pdfViewerFragment );
                    // The app may have gone to the background within the 500 ms.
                    ft.commitAllowingStateLoss();
                }
            }, 500 );
        } else if( NetworkUtil.getConnectivityStatus( getActivity() ) != NetworkUtil.TYPE_NOT_CONNECTED
                && ( NetworkUtil.getConnectivityStatus( getActivity() ) == NetworkUtil.TYPE_WIFI || Constant.isNetwork ) ) {
            getContents( model );
        } else {
            Toast.makeText( getActivity(), getString( R.string.check_network ), Toast.LENGTH_SHORT ).show();
        }
    }

    /**
     * PDF파일을 다운로드 받을 수 있도록 Contents 구성
     *
     * @param model
     */
    public void getContents( final CatharsisListModel model ) {
        new HttpConnect( getActivity() ).requestJson( model.getStrFileLink(), null, new HttpListener() {
            @Override
            public void onResult( JSONObject result ) {
                try {
                    String pdfURL = result.getJSONArray( "READ812" ).toString();
                    DownloadContentsModel[] downloadContentsModel = new Gson().fromJson( pdfURL, DownloadContentsModel[].class );
                    Bundle bundle = new Bundle();
                    FragmentTransaction ft = getFragmentManager().beginTransaction();

                    bundle.putSerializable( "downloadContents", downloadContentsModel );
                    bundle.putString( "imageLink", model.getStrImageLink() );
                    bundle.putSerializable( "catharsisListModel", model );
                    // 다운로드 화면 구성
                    DownloadingFragment dFragment = new DownloadingFragment();
                    dFragment.setArguments( bundle );
                    ft.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_OPEN );
                    // 다운로드 화면 붙이기
                    ft.replace( R.id.recogFragment, dFragment );
                    // The reply may come while the app is in the background; the download starts all the same.
                    ft.commitAllowingStateLoss();
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError( int status, String error ) {

            }
        } );
    }

    /**
     * 메뉴 확장(detailMenu)
     *
     * @param model
     */
    public void setExpand( CatharsisListModel model ) {
        // 메뉴 확장(detailMenu)
        Message msg = ((MainActivity) getActivity()).mHandler.obtainMessage();
        msg.what = Constant.EXPAND_SELECT_BOOK;
        msg.obj = model;
        ((MainActivity) getActivity()).mHandler.sendMessage( msg );
    }

    /**
     * 조회수 증가 시키기
     *
     * @param context
     * @param model
     */
    public void requestCount( final Context context, final CatharsisListModel model ) {
        // The URL comes from Constant.CATHARSIS_USE_COUNT filled with the board ID and then the
        // sequence number as a string.
        new HttpConnect( context ).requestJson( String.format( Constant.CATHARSIS_USE_COUNT, model.getStrBoardID(), String.valueOf( model.getIntSeq() ) ), null, new HttpListener() {
            @Override
            public void onResult( JSONObject result ) {
                try {
                    String flag = result.getString( "flag" );
                    // Only the flag "0000" counts as success; any other flag is ignored without
                    // storing or broadcasting anything.
                    if( flag.equals( "0000" ) ) {
                        // The server's "intRead" value becomes the stored count for this intSeq.
                        int intCount = result.getInt( "intRead" );
                        Log.i( "영화선택카운트", result.toString() );

                        int intSeq = model.getIntSeq();
                        // response 조회수 읽음
                        Constant.dbManager.setIntCount( intSeq, intCount );
                        // 약간 딜레이 준다
                        new Handler().postDelayed( new Runnable() {
                            // 조회수 바뀜
                            @Override
                            public void run() {
                                // Sent 500 ms after the new count is stored locally; receivers get
                                // readChanged set to true. Sent through the given context, which
                                // stays valid after this fragment has left the screen.
                                Intent broadReceiverIntent = new Intent( "intReadChanged" );
                                broadReceiverIntent.putExtra( "readChanged", true );
                                context.sendBroadcast( broadReceiverIntent );
                            }
                        }, 500 );
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError( int status, String error ) {

            }
        } );
    }

    /**
     * Local DB favorite Table의 조회수 갱신하기
     *
     * @param model
     */
    public void checkFavIntRead( CatharsisListModel model ) {
        Cursor cursor = sqLiteDatabase.query( "Favorite", new String[]{"intSeq"}, "intSeq =?", new String[]{String.valueOf( model.getIntSeq() )}, null, null, null );

        // 해당 항목이 있으면 갱신
        if( cursor != null && cursor.getCount() > 0 ) {
            ContentValues contentValues = new ContentValues();
            contentValues.put( "intSeq", model.getIntSeq() );
            contentValues.put( "strBoardID", model.getStrBoardID() );
            contentValues.put( "intCategory", model.getIntCategory() );
            contentValues.put( "strCategory", model.getStrCategory() );
            contentValues.put( "strSubject1", model.getStrSubject1() );
            contentValues.put( "strSubject2", model.getStrSubject2() );
            contentValues.put( "strCredit1", model.getStrCredit1() );
            contentValues.put( "strCredit2", model.getStrCredit2() );
            contentValues.put( "strFileName", model.getStrFileName() );
            contentValues.put( "strImageLink", model.getStrImageLink() );
            contentValues.put( "strFileLink", model.getStrFileLink() );
            contentValues.put( "strFileCode", model.getStrFileCode() );
            contentValues.put( "intFileCount", model.getIntFileCount() );
            contentValues.put( "intImgCount", model.getIntImgCount() );
            contentValues.put( "intRead", model.getIntRead() );
            contentValues.put( "dateRegDate", model.getDateRegDate() );
            contentValues.put( "currentTime", String.valueOf( Constant.getCurrentTime() ) );
            sqLiteDatabase.update( "Favorite", contentValues, "intSeq =?", new String[]{String.valueOf( model.getIntSeq() )} );
        }
        cursor.close();
    }

    /**
     * Local DB download Table의 조회수 갱신하기
     *
     * @param model
     */
    public void checkDownloadIntRead( CatharsisListModel model ) {
        Cursor cursor = sqLiteDatabase.query( "Download", new String[]{"intSeq"}, "intSeq =?", new String[]{String.valueOf( model.getIntSeq() )}, null, null, null );

        // 해당 항목이 있으면 갱신
        if( cursor != null && cursor.getCount() > 0 ) {
            ContentValues contentValues = new ContentValues();
            contentValues.put( "intSeq", model.getIntSeq() );
            contentValues.put( "strBoardID", model.getStrBoardID() );
            contentValues.put( "intCategory", model.getIntCategory() );
            contentValues.put( "strCategory", model.getStrCategory() );
            contentValues.put( "strSubject1", model.getStrSubject1() );
            contentValues.put( "strSubject2", model.getStrSubject2() );
            contentValues.put( "strCredit1", model.getStrCredit1() );
            contentValues.put( "strCredit2", model.getStrCredit2() );
            contentValues.put( "strFileName", model.getStrFileName() );
            contentValues.put( "strImageLink", model.getStrImageLink() );
            contentValues.put( "strFileLink", model.getStrFileLink() );
            contentValues.put( "strFileCode", model.getStrFileCode() );
            contentValues.put( "intFileCount", model.getIntFileCount() );
            contentValues.put( "intImgCount", model.getIntImgCount() );
            contentValues.put( "intRead", model.getIntRead() );
            contentValues.put( "dateRegDate", model.getDateRegDate() );
            contentValues.put( "currentTime", String.valueOf( Constant.getCurrentTime() ) );
            sqLiteDatabase.update( "Download", contentValues, "intSeq =?", new String[]{String.valueOf( model.getIntSeq() )} );
        }
        cursor.close();
    }

    /**
     * 로컬 DB(Local DB)에서 데이터 얻기
     *
     * @param json
     * @param address
     * @param module
     *
     * @return
     */
    public String getLocalJson( String json, String address, String module ) {
        Cursor cursor = sqLiteDatabase.query( "Catharsis", new String[]{json}, "strAddress=? and strModule=?", new String[]{address, module}, null, null, null );
        String string = null;

        while( cursor.moveToNext() ) {
            string = cursor.getString( cursor.getColumnIndex( json ) );
        }
        cursor.close();

        return string;
    }



}
