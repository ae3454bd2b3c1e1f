/*
 * Lists the books recorded in the local "Download" table and lets the user open, favorite or
 * delete them, as a list or as a three-column grid. onCreateView inflates the layout, then each
 * onResume reloads downList from the database and calls init. init finds the views, builds both
 * layout managers and both adapters over that one downList, and wires their click listeners. A
 * broadcast receiver either refills downList in place or swaps the layout manager and adapter to
 * follow the isGrid flag. Opening a book finds its PDF in Constant.DATA_FOLDER by file code and
 * puts a PDFViewerFragment in the recogFragment container; deleting removes the table row, the
 * matching files and the preview cache folder.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.adapter.DownloadListAdapter;
import kr.co.dalrotec.pdfviewer.adapter.PDFDownloadGridAdapter;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.NetworkUtil;

public class DownloadListFragment extends BaseFragment {
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private View view;
    /**
     * view_round and imageView_heart are the two views passed to animatePhotoLike after each
     * favorite toggle.
     */
    public View view_round;
    private ImageView imageView_heart;
    private RecyclerView recyclerView_fav;
    /**
     * downloadListAdapter and gridAdapter both wrap downList, but only one is attached to
     * recyclerView_fav at a time, chosen by Constant.isGrid.
     */
    public DownloadListAdapter downloadListAdapter;
    /**
     * Loaded from the Download table on each onResume; the delete handlers and the receiver's
     * refill change this same list object rather than replacing it.
     */
    private List<DownloadModel> downList;
    private PDFDownloadGridAdapter gridAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init looks up its children through it on every resume.
        view = inflater.inflate(R.layout.read_fragment_down, container, false);
        ((MainActivity) getActivity()).setTopView(getString(R.string.title_down));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // One receiver is registered under two actions, and onReceive tells them apart by
        // getAction.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("listType"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("intReadChanged"));
        // downList must be loaded before init, because init hands it to both adapters.
        downList = Constant.dbManager.getData("Download");
        // init runs on every resume, so the views are looked up again and the layout managers,
        // adapters and listeners are built anew each time the fragment returns to the foreground.
        init();
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
    }


    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "intReadChanged" reloads the list from the database. Any other action is taken as a
            // layout switch.
            if (intent.getAction().equals("intReadChanged")) {
                // clear and addAll keep the same list object that both adapters were given in
                // init, instead of assigning a new list.
                downList.clear();
                downList.addAll(Constant.dbManager.getData("Download"));
                downloadListAdapter.dataChanged(downList);
            } else {
                // A missing extra reads as false, which means list mode. The value is stored in
                // Constant.isGrid so the next init opens in the same mode.
                Constant.isGrid = intent.getBooleanExtra("isGrid", false);
                if (Constant.isGrid){
                    recyclerView_fav.setLayoutManager(gridLayoutManager);
                    recyclerView_fav.setAdapter(gridAdapter);
                }else {
                    recyclerView_fav.setLayoutManager(linearLayoutManager);
                    recyclerView_fav.setAdapter(downloadListAdapter);
                }
            }
        }
    };


    /**
     * Needs view from onCreateView and downList from onResume. The display mode is picked once
     * here from Constant.isGrid; after that only the receiver switches it.
     */
    public void init() {

        view_round = view.findViewById(R.id.vBgLike);
        imageView_heart = (ImageView) view.findViewById(R.id.ivLike);
        recyclerView_fav = (RecyclerView) view.findViewById(R.id.recyclerView_fav);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        // 3 is the column count in grid mode.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setAutoMeasureEnabled(true);

        downloadListAdapter = new DownloadListAdapter(getActivity(), downList, Constant.enableLanguage, fileList);
        gridAdapter = new PDFDownloadGridAdapter(getActivity(), downList, Constant.enableLanguage);
        if (Constant.isGrid){
            recyclerView_fav.setLayoutManager(gridLayoutManager);
            recyclerView_fav.setItemAnimator(new DefaultItemAnimator());
            recyclerView_fav.setHasFixedSize(true);
            recyclerView_fav.setAdapter(gridAdapter);
        }else {
            recyclerView_fav.setLayoutManager(linearLayoutManager);
            recyclerView_fav.setItemAnimator(new DefaultItemAnimator());
            recyclerView_fav.setHasFixedSize(true);
            recyclerView_fav.setAdapter(downloadListAdapter);
        }
        downloadListAdapter.setOnFavolriteClickListener(new DownloadListAdapter.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(View view, DownloadModel obj, int position) {
                // The favorites store takes a CatharsisListModel, so each DownloadModel field is
                // copied into one in constructor order.
                CatharsisListModel catharsisListModel = new CatharsisListModel(obj.getIntSeq(), obj.getStrBoardID(), obj.getIntCategory(), obj.getStrCategory(), obj.getStrSubject1(), obj.getStrSubject2(), obj.getStrCredit1(), obj.getStrCredit2(), obj.getStrFileName(), obj.getStrFileCode(), obj.getIntFileCount(), obj.getIntImgCount(), obj.getIntRead(), obj.getDateRegDate(), obj.getStrImageLink(), obj.getStrFileLink(), obj.getIntCount(), obj.getStrAddData1(), obj.getStrAddData2(), obj.getStrAddData3(), obj.getStrAddData4(), obj.getStrAddData5(), obj.getStrAddData6(), obj.getStrAddData7(), obj.getStrAddData8(), obj.getStrAddData9(), obj.getStrAddData10());

                // Toggles by file code: a code already among the favorites is removed, otherwise
                // the model is added, so a second tap undoes the first.
                if (Constant.dbManager.checkFav(catharsisListModel.getStrFileCode())) {
                    Constant.dbManager.deleteFav(catharsisListModel.getStrFileCode());
                } else {
                    Constant.dbManager.insertFav(catharsisListModel);
                }
                animatePhotoLike(view_round, imageView_heart);
                // Redraws the rows so each heart follows the new favorite state.
                downloadListAdapter.notifyDataSetChanged();
            }
        });
        downloadListAdapter.setOnItemClickListener(new DownloadListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, DownloadModel obj, int position) {
                Log.i("downloadFragment", "onItemClick");
            }
        });
        downloadListAdapter.setOnDeleteClick(new DownloadListAdapter.ChatAdapterInterface() {
            @Override
            public void cellClicked(DownloadModel obj) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                // Picks the last entry whose path contains both the file code and "pdf". With code
                // AB12 and files AB12.dna and AB12.pdf, filePath becomes the AB12.pdf path; with
                // no match it stays null and goes into the bundle as null.
                File[] files = new File(Constant.DATA_FOLDER).listFiles();
                String filePath = null;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getPath().contains(obj.getStrFileCode())) {
                        if (file.getPath().contains("pdf")) {
                            filePath = file.getPath();
                        }
                    }
                }
                CatharsisListModel catharsisListModel = new CatharsisListModel(obj.getIntSeq(), obj.getStrBoardID(), obj.getIntCategory(), obj.getStrCategory(), obj.getStrSubject1(), obj.getStrSubject2(), obj.getStrCredit1(), obj.getStrCredit2(), obj.getStrFileName(), obj.getStrFileCode(), obj.getIntFileCount(), obj.getIntImgCount(), obj.getIntRead(), obj.getDateRegDate(), obj.getStrImageLink(), obj.getStrFileLink(), obj.getIntCount(), obj.getStrAddData1(), obj.getStrAddData2(), obj.getStrAddData3(), obj.getStrAddData4(), obj.getStrAddData5(), obj.getStrAddData6(), obj.getStrAddData7(), obj.getStrAddData8(), obj.getStrAddData9(), obj.getStrAddData10());
                bundle.putString("filePath", filePath);
                bundle.putString("fileCode", obj.getStrFileCode());
                bundle.putSerializable("catharsisListModel", catharsisListModel);
                PDFViewerFragment pdfViewerFragment = new PDFViewerFragment();
                pdfViewerFragment.setArguments(bundle);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Replaces whatever is in the recogFragment container. No addToBackStack call is
                // made, so this transaction is not on the back stack.
                transaction.replace(R.id.recogFragment, pdfViewerFragment);
                transaction.commit();
                setExpand(catharsisListModel);
                // The read count request is sent only on Wi-Fi or when Constant.isNetwork is set;
                // the grid click path below opens the book without it.
                if (NetworkUtil.getConnectivityStatus(getActivity()) == NetworkUtil.TYPE_WIFI || Constant.isNetwork) {
                    requestCount(getActivity(), catharsisListModel);
                }

            }

            @Override
            public void deleteClicked(DownloadModel obj) {

                // The row goes first, then every file in DATA_FOLDER whose name contains the file
                // code (for AB12: AB12.pdf, AB12.dna and any others), then the preview cache
                // folder for that code.
                Constant.dbManager.deleteData("Download", obj);

                File[] files = new File(Constant.DATA_FOLDER).listFiles();

                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getName().contains(obj.getStrFileCode())) {
                        file.delete();
                    }
                }
                setDirEmpty(Constant.DATA_FOLDER + "/previewcache/" + obj.getStrFileCode());
                // The index is looked up by file code, because the adapter passes the model rather
                // than a position into downList.
                downList.remove(getPosition(obj));
                downloadListAdapter.notifyDataSetChanged();
            }
        });
        gridAdapter.setOnItemClickListener(new PDFDownloadGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, DownloadModel obj, int position) {
                // Same opening steps as cellClicked in the list adapter, without the read count
                // request.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                Bundle bundle = new Bundle();
                File[] files = new File(Constant.DATA_FOLDER).listFiles();

                String filePath = null;
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.getPath().contains(obj.getStrFileCode())) {
                        if (file.getPath().contains("pdf")) {
                            filePath = file.getPath();
                        }
                    }
                }
                CatharsisListModel catharsisListModel = new CatharsisListModel(obj.getIntSeq(), obj.getStrBoardID(), obj.getIntCategory(), obj.getStrCategory(), obj.getStrSubject1(), obj.getStrSubject2(), obj.getStrCredit1(), obj.getStrCredit2(), obj.getStrFileName(), obj.getStrFileCode(), obj.getIntFileCount(), obj.getIntImgCount(), obj.getIntRead(), obj.getDateRegDate(), obj.getStrImageLink(), obj.getStrFileLink(), obj.getIntCount(), obj.getStrAddData1(), obj.getStrAddData2(), obj.getStrAddData3(), obj.getStrAddData4(), obj.getStrAddData5(), obj.getStrAddData6(), obj.getStrAddData7(), obj.getStrAddData8(), obj.getStrAddData9(), obj.getStrAddData10());
                bundle.putString("filePath", filePath);
                bundle.putString("fileCode", obj.getStrFileCode());
                bundle.putSerializable("catharsisListModel", catharsisListModel);
                PDFViewerFragment pdfViewerFragment = new PDFViewerFragment();
                pdfViewerFragment.setArguments(bundle);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.recogFragment, pdfViewerFragment);
                transaction.commit();
                setExpand(catharsisListModel);
            }
        });
        gridAdapter.setOnLongClickListener(new PDFDownloadGridAdapter.onItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final DownloadModel obj, int position) {
                // The action sheet is shown with the activity's platform FragmentManager, not the
                // androidx transaction used to open the viewer.
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                ActionSheetFragment f = new ActionSheetFragment();
                final String title = getActivity().getString(R.string.delete);
                f.setOnActionClickListener(new ActionSheetFragment.onActionClickListener() {
                    @Override
                    public void actionClicked(String text) {
                        // The chosen action text is not read: any action runs the same deletion as
                        // deleteClicked, but refreshes gridAdapter because this handler serves
                        // grid mode.
                        Constant.dbManager.deleteData("Download", obj);

                        File[] files = new File(Constant.DATA_FOLDER).listFiles();

                        for (int i = 0; i < files.length; i++) {
                            File file = files[i];
                            if (file.getName().contains(obj.getStrFileCode())) {
                                file.delete();
                            }
                        }
                        setDirEmpty(Constant.DATA_FOLDER + "/previewcache/" + obj.getStrFileCode());
                        downList.remove(getPosition(obj));
                        gridAdapter.notifyDataSetChanged();
                    }
                });

                Bundle bundle = new Bundle();
                // The sheet gets isDelete=true in its arguments; the localized delete string is
                // passed to show only as the fragment tag.
                bundle.putBoolean("isDelete", true);
                f.setArguments(bundle);
                f.show(fragmentManager, title);
            }
        });
    }


    /**
     * Linear scan comparing file codes that returns the first matching index, or -1 if there is
     * none. It compares codes, not object identity, so a model built elsewhere with the same code
     * still matches.
     */
    public int getPosition(DownloadModel downloadModel) {
        int position = -1;
        for (int i = 0; i < downList.size(); i++) {
            if (downList.get(i).getStrFileCode().equals(downloadModel.getStrFileCode())) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Deletes a directory tree depth-first: plain files directly, subdirectories by recursion, and
     * then the emptied directory itself, since File.delete removes a directory only when it is
     * empty. A path that does not exist is left alone.
     */
    public void setDirEmpty(String dirName){
        File f = new File(dirName);
        File[] childFileList = f.listFiles();

        if(f.exists()){
            for(File childFile : childFileList){
                if(childFile.isDirectory()) {
                    setDirEmpty(childFile.getAbsolutePath());     //하위디렉토리 재귀 호출
                }
                else {
                    childFile.delete();    //하위 파일 삭제
                }
            }
            f.delete();    //root 삭제
        }
    }


}
