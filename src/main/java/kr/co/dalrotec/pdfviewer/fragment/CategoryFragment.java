/*
 * Shows the category list with a cover image for each category, plus a book count in local mode,
 * and opens CategoryDetailFragment for a tapped category. Each resume rebuilds categoryList. In DB
 * mode it asks the server for the categories through requestJson and onResponse. Otherwise it
 * loads the stored categories and derives their images and counts from all stored books. The item
 * at index 0 is treated as the all-books entry. Refreshes go through mHandler, which hides the
 * loading view and notifies the adapter.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.adapter.CategoryAdapter;
import kr.co.dalrotec.pdfviewer.model.CategoryCountModel;
import kr.co.dalrotec.pdfviewer.model.CatharsisCategoryModel;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.CommonJsonListener;
import kr.co.dalrotec.pdfviewer.volley.HttpConnect;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 카테고리 메인 화면
 */
public class CategoryFragment extends BaseFragment implements CommonJsonListener {

    private final String TAG = getClass().getSimpleName();

    private View view;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    /* 카테고리 리스트 */
    private List<CatharsisCategoryModel> categoryList;
    private List<CategoryCountModel> categoryCountList;
    private List<CatharsisListModel> categoryLastList;

    private HttpConnect httpConnect;

    /**
     * The message code mHandler treats as a refresh.
     */
    private final int REFRESH_VIEW = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.read_fragment_category, container, false);

        ((MainActivity) getActivity()).setTopView(getString(R.string.title_category));
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        categoryList = new ArrayList<>(); //책대목록
        categoryCountList = new ArrayList<>(); //카테고리 내 데이터 개수 리스트(임시)
        // Re-read from storage on every resume; initImageUrl and initCategoryCount both walk this
        // list.
        allList = Constant.dbManager.getData("list"); //모든 책 목록 데이터

        // init builds the adapter over the new categoryList, so it runs after the list is made and
        // before the list is filled.
        init();

        if (Constant.isDBType) {
            requestJson();
        } else {
            //초기 데이터를 세팅
            categoryList.addAll(Constant.dbManager.getData("category"));
            // Index 0 of categoryList is treated as the "all" entry. categoryList must be
            // non-empty, or get(0) throws.
            initImageUrl(); //전체 카테고리 이미지 url 넣기
            initCategoryCount(); //카테고리 별 데이터 개수 초기화
            // The refresh goes through mHandler, as the network path does.
            mHandler.sendEmptyMessage(REFRESH_VIEW);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void init() {
        loadingLayout = view.findViewById(R.id.loadingLayout);
        loadingProgress = view.findViewById(R.id.loadingProgress);
        recyclerView = view.findViewById(R.id.recyclerView_cat);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed size is set here, unlike the detail screen, whose grid and list layouts can be
        // swapped.
        recyclerView.setHasFixedSize(true);

        adapter = new CategoryAdapter(getActivity(), categoryList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new CategoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, CatharsisCategoryModel model, int postion) {
                // The detail screen gets the category id as intCategory. It replaces the content
                // of R.id.fragment, tagged with the category name, and is added to the back stack
                // so Back returns here.
                FragmentManager fm = getFragmentManager();
                CategoryDetailFragment fc = new CategoryDetailFragment();

                Bundle bundle = new Bundle();
                bundle.putInt("intCategory", model.getIntCategory());
                fc.setArguments(bundle);

                ((MainActivity) getActivity()).controlDrawable.setVisibility(View.GONE);
                ((MainActivity) getActivity()).backImage.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).imgHome.setVisibility(View.GONE);
                ((MainActivity) getActivity()).fragmentTitle.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).fragmentTitle.setText(Constant.getHtmlString(model.getStrCategory()));

                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.fragment, fc, model.getStrCategory());
                ft.addToBackStack(null);
                ft.commit();
                ((MainActivity) getActivity()).fragmentTitle.setText(Constant.getHtmlString(model.getStrCategory()));

            }
        });

    }

    /**
     * 전체, 카테고리 별 이미지 설정
     */
    private void initImageUrl() {
        // The "all" entry shows the first book's image, when a book is stored.
        if (allList.size() > 0) {
            categoryList.get(0).setStrImageUrl(allList.get(0).getStrImageLink()); // 카테고리 - 전체 이미지 설정
        }

        //전체를 제외하고 카테고리 별 이미지 초기화
        for (CatharsisCategoryModel cat : categoryList) { //카테고리 돌림
            // Each category keeps the image of the first book found in it, because the null check
            // stops later matches from overwriting it. Example: books in category 2 with links a
            // then b give category 2 image a. An entry that already has an image is left
            // unchanged.
            for (CatharsisListModel data : allList) { // 리스트 돌림
                if (cat.getIntCategory() == data.getIntCategory() && cat.getStrImageUrl() == null) {
                    //카테고리가 데이터객체와 같고 null 값이라면
                    cat.setStrImageUrl(data.getStrImageLink());
                }
            }
        }
    }

    /**
     * 카테고리 별 데이터 개수 리스트 초기화
     */
    private void initCategoryCount() {
        // 카테고리 객체 카테고리 개수 초기화
        for (CatharsisCategoryModel cat : categoryList) { //카테고리 돌림
            // Counts are zeroed first, so each one starts from zero whatever the model held
            // before.
            cat.setIntCategoryCount(0);
        }

        // Each book adds one to every category whose id equals its own, so the work grows with
        // books times categories.
        for (CatharsisListModel data : allList) { //전체 리스트 돌림
            for (CatharsisCategoryModel cat : categoryList) { //카테고리 리스트 돌림
                if (data.getIntCategory() == cat.getIntCategory()) {
                    //카테고리가 데이터객체와 같으면 개수증가
                    cat.setIntCategoryCount(cat.getIntCategoryCount() + 1);
                }
            }
        }

        // Index 0 is overwritten with the total, so 12 stored books give 12 whatever matched its
        // id above. An empty categoryList makes get(0) throw.
        categoryList.get(0).setIntCategoryCount(allList.size()); // 카테고리 - 전체의 개수 설정

    }

    /**
     * 단일 json 요청 (0003)
     */
    private void requestJson() {
        manageLoadingView(loadingLayout, true);

        if (httpConnect == null) {
            httpConnect = new HttpConnect(getActivity());
            httpConnect.setCommonJsonListener(this);
        }

        // FR_0003 is sent as is, with no page parameters, so all categories come in one reply.
        httpConnect.requestJson(Constant.FR_0003, null);
    }

    @Override
    public void onResponse(JSONObject jsonObject) {

        String key = getJsonKey(jsonObject.keys(), "READ812");

        JSONArray jsonArray = null;
        try {
            jsonArray = jsonObject.getJSONArray(key);
            // Gson maps the array straight to models. In this mode no counts are computed; only
            // the images are derived from stored books.
            CatharsisCategoryModel[] categoryModels = new Gson().fromJson(jsonArray.toString(), CatharsisCategoryModel[].class);
            Constant.setLog(TAG, "categoryModels.length : " + categoryModels.length);
            // Appended to the empty list made in onResume, which the adapter already holds.
            categoryList.addAll(Arrays.asList(categoryModels));
            Constant.setLog(TAG, "categoryList.size : " + categoryList.size());
            initImageUrl(); //전체 카테고리 이미지 url 넣기
            mHandler.sendEmptyMessage(REFRESH_VIEW);
        } catch (Exception e) {
            e.printStackTrace();
            manageLoadingView(loadingLayout, false);
        }

    }

    @Override
    public void onFailed(JSONObject jsonObject) {
        Log.i(TAG, TAG + " onFailed : " + jsonObject.toString());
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
     * Handler bound to the looper of the thread that creates the fragment, so refreshes posted
     * from onResume and onResponse run there.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (message.what == REFRESH_VIEW) { // 메세지 타입 확인
                manageLoadingView(loadingLayout, false);
                adapter.notifyDataSetChanged();
            }
        }
    };

}
