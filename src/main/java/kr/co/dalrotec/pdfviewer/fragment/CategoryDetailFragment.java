/*
 * Shows the books of one category, taken from the intCategory argument, in a RecyclerView that
 * switches between a list adapter and a three-column grid adapter. Both adapters share one backing
 * list. On each resume the list is rebuilt. In DB mode it is filled page by page from the server
 * through requestJson and onResponse, and the scroll listener asks for the next page once the end
 * of the list is reached. Otherwise it is filtered from locally stored books. Refreshes go through
 * mHandler. A broadcast receiver, registered between onResume and onPause, reloads the list when
 * read state changes or swaps the layout on listType broadcasts.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.adapter.CategoryDetailAdapter;
import kr.co.dalrotec.pdfviewer.adapter.PDFGridAdapter;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.CommonJsonListener;
import kr.co.dalrotec.pdfviewer.volley.HttpConnect;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 카테고리 서브 화면
 */

public class CategoryDetailFragment extends BaseFragment implements CommonJsonListener {

    private final String TAG = getClass().getSimpleName();

    private View view;
    private RecyclerView mRecyclerView;
    /**
     * This view and imageView_heart are handed to animatePhotoLike after each favorite toggle.
     */
    public View view_round;
    private ImageView imageView_heart;
    private CategoryDetailAdapter adapter;
    private PDFGridAdapter gridAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    /* 카테고리 */
    private int intCategory;
    /* 카테고리 리스트 */
    private List<CatharsisListModel> categoryDetailList;

    /**
     * Made on the first request and kept for later pages, with this fragment as its JSON listener.
     */
    private HttpConnect httpConnect;

    /**
     * Number of the last page asked of the server, starting at 1. The scroll listener raises it
     * and onFailed lowers it.
     */
    private int currentPage = 1;
    /**
     * -1 means the page count is not known yet. onResponse stores intPageCount from the first
     * reply after each resume, and paging stops once currentPage reaches it.
     */
    private int maxPageCount = -1;

    /**
     * The message code mHandler treats as a refresh.
     */
    private final int REFERESH_VIEW = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.read_fragment_category_detail, container, false);
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("listType"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("intReadChanged"));
        // A missing argument gives 0, which is handled as the all-categories case.
        intCategory = getArguments().getInt("intCategory", 0);

        // A new list is made on every resume, and init() hands this same instance to both
        // adapters. Paged server results are appended to it, starting again from page 1.
        categoryDetailList = new ArrayList<>(); //카테고리 디테일 리스트
        currentPage = 1;
        maxPageCount = -1;
        // Read before init; only the local branch below uses these books.
        List<CatharsisListModel> listData = Constant.dbManager.getData("list");

        // Must run after the list is made, because the adapters it builds take this list instance.
        // It must also run before requestJson, which uses the loadingLayout that init looks up.
        init();

        if (Constant.isDBType) {
            requestJson();
        } else {
            // Category 0 takes every stored book. Any other id keeps only the books whose category
            // equals it.
            if (intCategory == 0) { //카테고리가 전체일 경우
                categoryDetailList.addAll(listData);
            } else {
                for (CatharsisListModel item : listData) {
                    if (item.getIntCategory() == intCategory) {
                        categoryDetailList.add(item);
                    }
                }
            }
            // Refresh through mHandler, which also hides the loading view.
            mHandler.sendEmptyMessage(REFERESH_VIEW);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers the receiver again.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs on every resume, so both adapters and all listeners are built again each time over the
     * current categoryDetailList.
     */
    public void init() {

        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingProgress = view.findViewById(R.id.loadingProgress);
        view_round = view.findViewById(R.id.vBgLike);
        imageView_heart = view.findViewById(R.id.ivLike);
        mRecyclerView = view.findViewById(R.id.recyclerView_songbycat);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setAutoMeasureEnabled(true);
        // Three columns in grid mode. The broadcast receiver reuses this manager when the layout
        // is switched.
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setAutoMeasureEnabled(true);

        // Both adapters hold the same list object, so appends to categoryDetailList show in
        // whichever adapter is attached once it is notified.
        adapter = new CategoryDetailAdapter(getActivity(), categoryDetailList, Constant.enableLanguage, fileList);
        gridAdapter = new PDFGridAdapter(getActivity(), categoryDetailList, Constant.enableLanguage, sqLiteDatabase, false);

        if (Constant.isGrid) {
            mRecyclerView.setLayoutManager(gridLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(false);
            mRecyclerView.setAdapter(gridAdapter);
        } else {
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(false);
            mRecyclerView.setAdapter(adapter);
        }

        adapter.setOnItemClickListener(new CategoryDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CatharsisListModel data, int position) {
                selectBook(data);
            }
        });

        //좋아요 단일
        adapter.setOnFavolriteClickListener(new CategoryDetailAdapter.OnFavoriteClickListener() {
            @Override
            public void onFavoriteClick(View view, CatharsisListModel data, int position) {

                // Toggles the favorite, keyed by file code: a stored favorite is removed,
                // otherwise the book is added.
                if (Constant.dbManager.checkFav(data.getStrFileCode())) { // 좋아요 목록에 데이터가 있을경우
                    Constant.dbManager.deleteFav(data.getStrFileCode());
                } else { // 좋아요 목록에 데이터가 없을경우
                    Constant.dbManager.insertFav(data);
                }

                animatePhotoLike(view_round, imageView_heart);
                // Only the list adapter is notified, since this listener belongs to it.
                adapter.notifyDataSetChanged();
            }
        });

        gridAdapter.setOnItemClickListener(new PDFGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CatharsisListModel data, int position) {
                selectBook(data);
            }
        });

        //롱클릭 액션시트
        gridAdapter.setOnLongClickListener(new PDFGridAdapter.onItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, CatharsisListModel data, int position) {

                FragmentManager fm = getActivity().getFragmentManager();
                ActionSheetFragment actionSheetFragment = new ActionSheetFragment();

                String deleteText;
                boolean isDelete;

                // The sheet's title text and the isDelete flag follow the favorite state at the
                // moment of the long press.
                if (Constant.dbManager.checkFav(data.getStrFileCode())) {
                    deleteText = getActivity().getString(R.string.delete_fav);
                    isDelete = true;
                } else {
                    deleteText = getActivity().getString(R.string.add_fav);
                    isDelete = false;
                }

                actionSheetFragment.setOnActionClickListener(new ActionSheetFragment.onActionClickListener() {
                    @Override
                    public void actionClicked(String text) {
                        // The state is checked again here instead of reusing isDelete, so the
                        // toggle follows the state at click time.
                        if (Constant.dbManager.checkFav(data.getStrFileCode())) {
                            Constant.dbManager.deleteFav(data.getStrFileCode());
                        } else {
                            Constant.dbManager.insertFav(data);
                        }

                        animatePhotoLike(view_round, imageView_heart);
                        gridAdapter.notifyDataSetChanged();
                    }
                });

                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", isDelete);

                actionSheetFragment.setArguments(bundle);
                // deleteText goes in as the tag argument of show().
                actionSheetFragment.show(fm, deleteText);
            }
        });

        //리스트 스크롤 관련
        // init() runs on every resume with the same view, so the listener of an earlier resume
        // is dropped first.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging only applies in DB mode. Local data is loaded all at once in onResume.
                // While a page is loading, its loading view is shown and no page is asked.
                if (Constant.isDBType) { // DB타입
                    // Example: with maxPageCount 3 and currentPage 3, nothing more is asked.
                    // Before the first reply maxPageCount is -1, so only the visible loading view
                    // blocks a second request.
                    if (currentPage == maxPageCount || loadingLayout.getVisibility() == View.VISIBLE) { // 최대 페이지인 경우 return
                        return;
                    }

                    // The cast holds in both modes because GridLayoutManager extends
                    // LinearLayoutManager. A page is requested when the last item is fully
                    // visible; with 20 items, that is position 19.
                    if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition() == recyclerView.getAdapter().getItemCount() - 1) {
                        currentPage++;
                        requestJson();
                    }
                }

            }
        });

    }

    /**
     * 단일 json 요청 (0001)
     */
    private void requestJson() {

        // Showing the loading view also blocks scroll paging until a reply hides it.
        manageLoadingView(loadingLayout, true);

        if (httpConnect == null) {
            httpConnect = new HttpConnect(getActivity());
            httpConnect.setCommonJsonListener(this);
        }

        String url = "";
        if (intCategory == 0 ) { // 전체카테고리 url
            // Example: page 2 of all categories appends &intPage=2 to FR_0001. Category 5, page 2
            // appends &intCategory=5&intPage=2.
            url = String.format(Constant.FR_0001 + "&intPage=%d", currentPage);
        } else { // 일반카테고리 url
            url = String.format(Constant.FR_0001 + "&intCategory=%d&intPage=%d", intCategory, currentPage);
        }
        httpConnect.requestJson(url, null);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        Constant.setLog(TAG, "onResponse, jsonObject.toString : " + jsonObject.toString());
        String key = getJsonKey(jsonObject.keys(), "READ812");

        JSONArray jsonArray = null;
        try {
            // Only the first reply after a resume sets the page count.
            if (maxPageCount == -1) { //최대 페이지 수 담음
                maxPageCount = jsonObject.getInt("intPageCount");
            }

            jsonArray = jsonObject.getJSONArray(key);
            // The parsed page is appended rather than replacing the list, so pages build up in
            // order of arrival. The current list is also passed to the parser.
            List<CatharsisListModel> parsedList = parse0001List(jsonArray, categoryDetailList);
            categoryDetailList.addAll(parsedList);
            mHandler.sendEmptyMessage(REFERESH_VIEW);
        } catch (Exception e) {
            e.printStackTrace();
            manageLoadingView(loadingLayout, false);
        }

    }

    @Override
    public void onFailed(JSONObject jsonObject) {
        Constant.setLog(TAG, TAG + " httpConnect onFailed : " + jsonObject.toString());
        // The failed page is asked again at the next scroll to the end.
        if (currentPage > 1) {
            currentPage--;
        }
        manageLoadingView(loadingLayout, false);
    }

    @Override
    public void onError() {
        //로딩창 삭제
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                manageLoadingView(loadingLayout, false);
            }
        });
    }

    /**
     * Handler bound to the looper of the thread that creates the fragment. A REFERESH_VIEW message
     * hides the loading view and notifies whichever adapter Constant.isGrid selects.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            if (message.what == REFERESH_VIEW) {
                manageLoadingView(loadingLayout, false);
                if (Constant.isGrid) {
                    gridAdapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // On a read-state change the list is rebuilt from the stored books, which hold the new
            // count, for the current category (all of them for category 0, as in onResume).
            if (intent.getAction().equals("intReadChanged")) { // 읽음 여부 변경 되었을 경우 갱신
                allList = Constant.dbManager.getData("list");
                categoryDetailList.clear();
                categoryDetailList.addAll(intCategory == 0 ? allList : initCategoryList(allList, intCategory));
                if (Constant.isGrid) {
                    gridAdapter.notifyDataSetChanged();
                } else {
                    // The list adapter receives the list through dataChanged; the grid adapter
                    // gets a plain notify.
                    adapter.dataChanged(categoryDetailList);
                }
            } else {
                // Any other action, here listType, carries isGrid (default false). The value is
                // stored globally, and the matching manager and adapter are attached over the same
                // list.
                Constant.isGrid = intent.getBooleanExtra("isGrid", false);
                if (Constant.isGrid) {
                    mRecyclerView.setLayoutManager(gridLayoutManager);
                    mRecyclerView.setAdapter(gridAdapter);
                } else {
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setAdapter(adapter);
                }
            }
        }
    };

}
