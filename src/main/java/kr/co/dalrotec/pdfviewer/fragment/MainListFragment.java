/*
 * Shows a document list in a RecyclerView that switches between a one-column list and a
 * three-column grid, with both adapters built over the same showList. On each resume it reloads
 * showList from Constant.dbManager, rebuilds the views in init, and then either refreshes at once
 * or fetches page 1 through HttpConnect. That fetch happens only when Constant.isDBType is set and
 * nothing is stored. onResponse stores each fetched item in the database, appends the items to
 * showList and posts REFRESH_VIEW to mhandler, and scrolling to the last item asks for the next
 * page. A broadcast receiver, registered in onResume and removed in onPause, swaps the layout or
 * reloads the list.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.adapter.PDFGridAdapter;
import kr.co.dalrotec.pdfviewer.adapter.PdfListAdapter;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.CommonJsonListener;
import kr.co.dalrotec.pdfviewer.volley.HttpConnect;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainListFragment extends BaseFragment implements CommonJsonListener {

    private static final String FILTER = "changeText";
    private final String TAG = this.getClass().getSimpleName();
    private RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager mLayoutManager;
    private PdfListAdapter adapter;
    private PDFGridAdapter gridAdapter;
    private View view;
    private HttpConnect httpConnect;
    /**
     * Message code that mhandler handles by hiding the loading view and redrawing the active
     * adapter; code 0 is ignored.
     */
    private final int REFRESH_VIEW = 1001;
    private CatharsisListModel[] catharsisListModels;
    /**
     * Handed by reference to both adapters in init, so updates clear and refill it in place. A new
     * list is made only in onResume, just before init builds new adapters over it.
     */
    private List<CatharsisListModel> showList;
    public View view_round;
    private ImageView imageView_heart;
    /**
     * maxPageCount stays -1 until the first response sets it from "intPageCount", and onResume
     * does not reset it. currentPage is the 1-based page last asked for.
     */
    private int maxPageCount = -1, currentPage = 1;
    /**
     * Handles the two actions registered in onResume: "intReadChanged" reloads the rows from the
     * database, and any other action switches between list and grid.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("intReadChanged")) {

                // Refilled in place rather than replaced, because the adapters keep the list they
                // were built with.
                showList.clear();
                showList.addAll(Constant.dbManager.getData("list"));

                if(Constant.isGrid){
                    gridAdapter.notifyDataSetChanged();
                } else {
                    adapter.dataChanged(showList);
                }

            } else {
                // A broadcast without the "isGrid" extra falls back to list mode. The new value is
                // also stored in Constant, so the next init picks the same layout.
                Constant.isGrid = intent.getBooleanExtra("isGrid", false);
                if (Constant.isGrid) {
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(gridAdapter);
                } else {
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    mRecyclerView.setAdapter(adapter);
                }

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because init finds every child view through it on each resume.
        view = inflater.inflate(R.layout.read_fragment_main, container, false);
        ((MainActivity) getActivity()).setHome();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both actions go to one receiver. The single unregisterReceiver call in onPause removes
        // both registrations.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("listType"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("intReadChanged"));
        // Paging restarts at page 1, and both lists are rebuilt from the stored "list" and "Files"
        // rows before init hands them to new adapters.
        currentPage = 1;
        showList = new ArrayList<>();
        fileList = new ArrayList<>();
        showList.addAll(Constant.dbManager.getData("list"));
        fileList.addAll(Constant.dbManager.getData("Files"));
        init();

        // Example: with isDBType true and no stored rows, page 1 is requested with the loading
        // view shown. With stored rows, REFRESH_VIEW shows them and also hides the loading view.
        if(Constant.isDBType && showList.size() == 0)
            requestJson();
        else
            mhandler.sendEmptyMessage(REFRESH_VIEW);

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered, so that case is caught here instead of crashing the pause.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Builds both layout managers and both adapters on every call, then attaches the pair chosen
     * by Constant.isGrid. It must run after showList and fileList are set, because the adapters
     * take them.
     */
    public void init(){
        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgress);
        view_round = view.findViewById(R.id.vBgLike);
        imageView_heart = (ImageView) view.findViewById(R.id.ivLike);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setAutoMeasureEnabled(true);

        // Three columns. GridLayoutManager extends LinearLayoutManager, which lets the scroll
        // listener cast either manager to LinearLayoutManager.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setAutoMeasureEnabled(true);


        adapter = new PdfListAdapter(getActivity(), showList, Constant.enableLanguage, sqLiteDatabase, fileList);
        gridAdapter = new PDFGridAdapter(getActivity(), showList, Constant.enableLanguage, sqLiteDatabase, false);
        if(Constant.isGrid){
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(gridAdapter);
        } else {
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setAdapter(adapter);
        }

        // A tap in list or grid mode opens the tapped row's model through selectBook.
        adapter.setOnItemClickListener(new PdfListAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(final View view, final CatharsisListModel obj, int position) {
                selectBook(obj);
            }
        });

        adapter.setOnFavolriteClickListener(new PdfListAdapter.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(View view, CatharsisListModel obj, int position) {

                // Favorites are keyed on the file code: an existing entry is deleted, a missing
                // one is inserted. The heart animation then plays and the list is redrawn to show
                // the new state.
                if(Constant.dbManager.checkFav(obj.getStrFileCode())){
                    Constant.dbManager.deleteFav(obj.getStrFileCode());
                } else {
                    Constant.dbManager.insertFav(obj);
                }
                animatePhotoLike(view_round, imageView_heart);
                adapter.notifyDataSetChanged();
            }
        });

        gridAdapter.setOnItemClickListener(new PDFGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final CatharsisListModel obj, int position) {
                selectBook(obj);
            }
        });

        gridAdapter.setOnLongClickListener(new PDFGridAdapter.onItemLongClickListener(){

            @Override
            public void onItemLongClick(View view,final CatharsisListModel obj, int position) {

                // A long press opens an action sheet whose label and "isDelete" argument come from
                // the favorite state at the moment of the press.
                FragmentManager manager = getActivity().getFragmentManager();
                final ActionSheetFragment actionSheetFragment = new ActionSheetFragment();

                String strRead;
                final boolean isDelete;
                if(Constant.dbManager.checkFav(obj.getStrFileCode())){
                    strRead = getActivity().getString(R.string.delete_fav);
                    isDelete = true;
                } else {
                    strRead = getActivity().getString(R.string.add_fav);
                    isDelete = false;
                }

                actionSheetFragment.setOnActionClickListener(new ActionSheetFragment.onActionClickListener() {
                    @Override
                    public void actionClicked(String action) {

                        // The state is read again on click, so the toggle follows the database at
                        // that moment, not the label that was shown.
                        if(Constant.dbManager.checkFav(obj.getStrFileCode())){
                            Constant.dbManager.deleteFav(obj.getStrFileCode());
                        } else {
                            Constant.dbManager.insertFav(obj);
                        }
                        animatePhotoLike(view_round, imageView_heart);
                        gridAdapter.notifyDataSetChanged();
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", isDelete);
                actionSheetFragment.setArguments(bundle);
                actionSheetFragment.show(manager, strRead);
            }
        });


        // load the next page once the last item is fully visible. init runs on every resume with
        // the same view, so the listener of an earlier resume is dropped first.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(Constant.isDBType){
                        // While maxPageCount is still -1 (no response yet), this never matches,
                        // because currentPage starts at 1. A page still loading (its loading view
                        // shown) is not asked again.
                        if(currentPage == maxPageCount || loadingLayout.getVisibility() == View.VISIBLE)
                            return;

                        int pastVisiblesItems;
                        // This cast holds in both modes, since the grid manager is a
                        // LinearLayoutManager too.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        pastVisiblesItems = layoutManager.findLastCompletelyVisibleItemPosition();

                        // Example: with 20 items and position 19 fully visible, currentPage goes
                        // from 1 to 2 and page 2 is requested.
                        if((pastVisiblesItems) == (recyclerView.getAdapter().getItemCount() - 1)){
                            currentPage++;
                            requestJson();
                        }
                    }

            }
        });
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the fragment.
     * REFRESH_VIEW sent from a response is therefore handled there, not in the caller.
     */
    public Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    break;
                case REFRESH_VIEW :
                    manageLoadingView(loadingLayout, false);
                    if(Constant.isGrid){
                        gridAdapter.notifyDataSetChanged();
                    } else {
                        adapter.dataChanged(showList);
                    }
                    break;
            }
        }
    };

    public void requestJson(){
        // The loading view shown here is hidden again by REFRESH_VIEW, onFailed, onError or a
        // parse failure.
        manageLoadingView(loadingLayout, true);
        // Made once and reused for every page, with this fragment as the listener for its results.
        if(httpConnect == null){
            httpConnect = new HttpConnect(getActivity());
            httpConnect.setCommonJsonListener(this);
        }
        Log.i(TAG, "String.format(Constant.FR_0001 + \"&intPage=%d\", currentPage) : " + String.format(Constant.FR_0001 + "&intPage=%d", currentPage));
        // Example: for page 3 the request is Constant.FR_0001 followed by "&intPage=3".
        httpConnect.requestJson(String.format(Constant.FR_0001 + "&intPage=%d", currentPage), null);
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // The page count is taken only from the first response, so later responses cannot
            // change the limit.
            if(maxPageCount == -1)
                maxPageCount = response.getInt("intPageCount");

            Log.i(TAG, "onResponse, json : " + response.toString());
            // The array key is resolved by getJsonKey from the response's own keys, and the parser
            // also receives the current showList.
            JSONArray tempJSONArray = response.getJSONArray(getJsonKey(response.keys(), "READ812"));
            List<CatharsisListModel> tempList = parse0001List(tempJSONArray, showList);

            // Each item is stored before it is shown, so on a later resume getData("list") is not
            // empty and the network request is skipped.
            for(CatharsisListModel item : tempList){
                Constant.dbManager.insertData(item);
            }
            showList.addAll(tempList);

            mhandler.sendEmptyMessage(REFRESH_VIEW);
        } catch (Exception e){
            e.printStackTrace();
            // On a parse failure the loading view is still hidden, so the scroll listener is not
            // blocked for good.
            manageLoadingView(loadingLayout, false);
        }
    }

    @Override
    public void onFailed(JSONObject jsonObject) {
        Constant.setLog(TAG, jsonObject.toString());
        // The failed page is asked again at the next scroll to the end.
        if(currentPage > 1)
            currentPage--;
        manageLoadingView(loadingLayout, false);
    }

    @Override
    public void onError() {
        // Posted with runOnUiThread because the loading view may only be changed on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manageLoadingView(loadingLayout, false);
            }
        });

    }
}
