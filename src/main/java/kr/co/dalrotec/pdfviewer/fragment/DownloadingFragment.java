/*
 * Runs one book's FTP download behind a progress screen, and when it ends records the book in the
 * Download table and opens it in a PDFViewerFragment. onCreateView reads the content list, cover
 * link and CatharsisListModel from the arguments, tells MainActivity that the download has
 * started, binds the views and then calls downloadPDF, whose worker thread drives FtpConnect.
 * FtpConnect posts progress to mHandler, which updates the counter, percentage and progress bar,
 * forwards percentages to MainActivity, and on completion calls insertDB and replaces this
 * fragment. Constant.isDownloading stays true from onCreateView until onDestroyView, and a
 * "didSelectBook" broadcast stops a running transfer and deletes its partial PDF.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.custom.CircleImageView;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.FtpConnect;

public class DownloadingFragment extends BaseFragment {
    /**
     * File names reported in message 3, in the order they arrive.
     */
    private List<String> fileNaemList;
    /**
     * Full paths under DATA_FOLDER of the last received names that contain "dna" and "ina".
     */
    private String dnaFile, inaFile;
    private ImageView poster_cover;
    private CircleImageView poster_img;
    private String imageFileLink, imagePath;
    private ProgressBar progressbar;
    private Thread ftpThread;
    /**
     * Created on the worker thread inside downloadPDF, so it is null until that thread runs; the
     * receiver and onDestroyView both check for null first.
     */
    private FtpConnect ftpConnect;
    private TextView file_count, percent;
    private List<DownloadContentsModel> contentsModelList;
    private View view;
    DownloadContentsModel[] downloadContentsModels;
    /**
     * Name of the file currently being transferred, set from message 1.
     */
    private String currentFileName;
    private String title, version, type;
    private CatharsisListModel catharsisListModel;
    private TextView search_txt;
    private TextView down_txt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.read_fragment_download, container, false);

        Constant.isDownloading = true;
        Bundle bundle = getArguments();
        // The argument must be a DownloadContentsModel array; the cast fails on any other type.
        downloadContentsModels = (DownloadContentsModel[]) bundle.get("downloadContents");
        imageFileLink = bundle.getString("imageLink");
        catharsisListModel = (CatharsisListModel) bundle.get("catharsisListModel");
        // EXPAND_DOWNLOAD_BOOK hands the model to MainActivity's handler as the download starts.
        Message message = ((MainActivity)getActivity()).mHandler.obtainMessage();
        message.what = Constant.EXPAND_DOWNLOAD_BOOK;
        message.obj = catharsisListModel;
        ((MainActivity)getActivity()).mHandler.sendMessage(message);
        fileNaemList = new ArrayList<>();
        // init binds the views before downloadPDF starts the thread, so the views exist before the
        // first progress message.
        init();
        // Arrays.asList gives a fixed-size list backed by the array, which is handed to FtpConnect
        // as the contents to fetch.
        contentsModelList = Arrays.asList(downloadContentsModels);
        downloadPDF();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, and onPause unregisters it, so a selection made while
        // paused does not cancel the download.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("didSelectBook"));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ftpConnect != null && ftpConnect.isRun) {
                intent.getStringExtra("fileName");
                ftpConnect.stopDownload();
                ftpConnect.ftpAbort();
                // Only the PDF named after the file code is removed; other received files, such as
                // the dna and ina files, stay.
                File file = new File(Constant.DATA_FOLDER, catharsisListModel.getStrFileCode() + ".pdf");
                if (file.exists()){
                    file.delete();
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stop and abort calls run on a background task, which keeps FTP work off the main
        // thread. Before the thread has made the client there is nothing to stop; the thread then
        // finds the fragment gone after login and fetches nothing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (ftpConnect != null) {
                    ftpConnect.stopDownload();
                    ftpConnect.ftpAbort();
                }
                return null;
            }
        }.execute();

        // Cleared here, paired with the true set in onCreateView.
        Constant.isDownloading = false;
    }

    public void init() {
        search_txt = (TextView) view.findViewById(R.id.search_txt);
        poster_img = (CircleImageView) view.findViewById(R.id.poster_img);
        poster_cover = (ImageView) view.findViewById(R.id.poster_cover);
        // The cover image is loaded from the link passed in the arguments.
        Glide.with(getActivity()).load(imageFileLink).asBitmap().into(poster_img);
        progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressbar.setProgress(0);
        file_count = (TextView) view.findViewById(R.id.file_count);
        percent = (TextView) view.findViewById(R.id.percent);
        down_txt = (TextView) view.findViewById(R.id.down_txt);

        progressbar.setRotation(-90);

    }

    public void downloadPDF() {
        // Connect, login and fetch all run on a new thread. The file list is requested only if
        // login succeeds and the fragment is still added. FtpConnect reports back through
        // mHandler, so views are updated on the main thread.
        ftpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ftpConnect = new FtpConnect(getActivity(), Constant.CATHARSIS_FTPADDRESS, Constant.CATHARSIS_FTP_ID, Constant.CATHARSIS_FTP_ID, mHandler);
                ftpConnect.ftpConnect();
                if (ftpConnect.ftpLogin() && isAdded()) {
                    ftpConnect.getDownloadList(contentsModelList, catharsisListModel.getStrFileCode());
                }
            }
        });
        ftpThread.start();
    }

    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            File[] files;
            // The data folder is listed again on every message, but only case 4 uses it, to find
            // the downloaded PDF.
            files = new File(Constant.DATA_FOLDER).listFiles();
            Bundle bundle = new Bundle();
            switch (msg.what) {
                //현재읽는파일 이름
                case 1:
                    currentFileName = String.valueOf(msg.obj);
                    // arg2 is a zero-based file index and arg1 the total: arg2 = 0 and arg1 = 3
                    // show "1/3".
                    file_count.setText((msg.arg2+1) + "/" + msg.arg1);
                    break;
                case 13:
                    // DRM decoding reuses the counter text and the progress bar to show its own
                    // percentage from arg1.
                    file_count.setText("DRM Decoding");
                    percent.setText(msg.arg1 + "%");
                    progressbar.setProgress(msg.arg1);
                    break;
                //다운로드(파일)
                case 3:
                    fileNaemList.add(msg.obj.toString());
                    // A name that contains "dna" sets dnaFile even if it also contains "ina",
                    // because that test comes first.
                    if (msg.obj.toString().contains("dna")) {
                        dnaFile = Constant.DATA_FOLDER + "/" + (msg.obj);
                    } else if (msg.obj.toString().contains("ina")) {
                        inaFile = Constant.DATA_FOLDER + "/" + (msg.obj);
                    }
                    System.out.println("받은파일 경로 : " + Constant.DATA_FOLDER + "/" + (msg.obj));
                    break;
                //다운로드(%)
                case 2:
                        try {
                            // Forwarded so MainActivity can show the same percentage. Any
                            // exception here, including getActivity() returning null after detach,
                            // is caught and only printed.
                            Message message = ((MainActivity) getActivity()).mHandler.obtainMessage();
                            message.what = Constant.EXPAND_DOWNLOAD_PERCENT;
                            message.arg1 = msg.arg1;
                            ((MainActivity) getActivity()).mHandler.sendMessage(message);
                            percent.setText(msg.arg1 + "%");
                            progressbar.setProgress(msg.arg1);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    break;
                //다운로드(완료)
                case 4:
                    // The Download row is written first. The PDF path is then found the same way
                    // as in the list screen: the last entry whose path holds both the file code
                    // and "pdf", or null.
                    insertDB();
                    String filePath = null;
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        if (file.getPath().contains(catharsisListModel.getStrFileCode())) {
                            if (file.getPath().contains("pdf")) {
                                filePath = file.getPath();
                            }
                        }
                    }

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    bundle.putString("filePath", filePath);
                    bundle.putString("fileCode", catharsisListModel.getStrFileCode());
                    bundle.putSerializable("catharsisListModel", catharsisListModel);
                    PDFViewerFragment pdfViewerFragment = new PDFViewerFragment();
                    pdfViewerFragment.setArguments(bundle);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.recogFragment, pdfViewerFragment);
                    // The download may end while the app is in the background, after its state
                    // was saved; the book is recorded already, so the viewer is shown on return.
                    transaction.commitAllowingStateLoss();
                        break;

            }
        }
    };

    /**
     * Builds one Download row from catharsisListModel, with currentTime stored as the string form
     * of Constant.getCurrentTime(). The strAddData fields are not part of the row.
     */
    public void insertDB(){
        ContentValues values = new ContentValues();
        values.put("intSeq", catharsisListModel.getIntSeq());
        values.put("strBoardID", catharsisListModel.getStrBoardID());
        values.put("intCategory", catharsisListModel.getIntCategory());
        values.put("strCategory", catharsisListModel.getStrCategory());
        values.put("strSubject1", catharsisListModel.getStrSubject1());
        values.put("strSubject2", catharsisListModel.getStrSubject2());
        values.put("strCredit1", catharsisListModel.getStrCredit1());
        values.put("strCredit2", catharsisListModel.getStrCredit2());
        values.put("strFileName", catharsisListModel.getStrFileName());
        values.put("strImageLink", catharsisListModel.getStrImageLink());
        values.put("strFileLink", catharsisListModel.getStrFileLink());
        values.put("strFileCode", catharsisListModel.getStrFileCode());
        values.put("intFileCount", catharsisListModel.getIntFileCount());
        values.put("intImgCount", catharsisListModel.getIntImgCount());
        values.put("intCount", catharsisListModel.getIntCount());
        values.put("intRead", catharsisListModel.getIntRead());
        values.put("dateRegDate", catharsisListModel.getDateRegDate());
        values.put("currentTime", String.valueOf(Constant.getCurrentTime()));
        sqLiteDatabase.insert("Download", null, values);
        Log.i("cheol", "insertDB inserted");
    }

}
