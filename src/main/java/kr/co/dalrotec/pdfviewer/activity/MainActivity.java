/*
 * Runs the main screen: a drawer menu that swaps fragments in one container via loadFrag, a
 * sliding panel for the chosen book, a second sliding panel holding a WebView for scanned links,
 * and a search mode that swaps the fragment for a result list. onCreate runs init, initBookView,
 * initSubContentsLayout and initSearchView before their views are used, and initSideMenu, run from
 * onResume, needs controlDrawable from init. Fragments drive the panels through broadcasts and
 * mHandler messages, which keep the chosen book in Constant.catharsisListModel for the favorite
 * button. showList backs the search adapter and is filled by the local filter or the server reply.
 */
package kr.co.dalrotec.pdfviewer.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.adapter.PdfListAdapter;
import kr.co.dalrotec.pdfviewer.adapter.SlideMenuAdapter;
import kr.co.dalrotec.pdfviewer.custom.CircleImageView;
import kr.co.dalrotec.pdfviewer.custom.SoftKeyboardVisiblityChecker;
import kr.co.dalrotec.pdfviewer.fragment.CategoryFragment;
import kr.co.dalrotec.pdfviewer.fragment.DownloadListFragment;
import kr.co.dalrotec.pdfviewer.fragment.FavoriteFragment;
import kr.co.dalrotec.pdfviewer.fragment.GuideFragment;
import kr.co.dalrotec.pdfviewer.fragment.MainListFragment;
import kr.co.dalrotec.pdfviewer.fragment.SettingFragment;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.ParentModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;
import kr.co.dalrotec.pdfviewer.volley.CommonJsonListener;
import kr.co.dalrotec.pdfviewer.volley.HttpConnect;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Log tag for the search request, taken from the runtime class so a subclass logs under its
     * own name.
     */
    private final String TAG = getClass().getSimpleName();
    private Intent changeTextIntent;
    private View decorView;
    /**
     * Bit set of system UI flags built in onCreate; each flag is added only on the API level that
     * defines it.
     */
    private int uiOption;
    /**
     * Starts true; onPause resets the search mode only while this is true.
     */
    private boolean isPortait = true;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout parentTopLayout;
    public LinearLayout listTypeLayout;
    public SlidingUpPanelLayout mLayout;
    /**
     * The fragment container's own RelativeLayout params, changed in place and set back so its
     * bottom margin follows the book panel's state; the cast needs the container's parent to be a
     * RelativeLayout.
     */
    private RelativeLayout.LayoutParams fragmentLayoutParam;
    private InputMethodManager imm;
    private IntentFilter earPhoneFilter;
    private SharedPreferences sharedPreferences;
    public ImageView listImage, gridImage, readingIndicatorView, backImage, controlDrawable, imgHome;
    public TextView fragmentTitle;
    private View customMainTab, customSearchTab;
    private RelativeLayout controlLayout, rel_bottombar_moreicon;


    private FrameLayout closeBtn, preBtn, nextBtn, shareBtn, browserBtn, fragment, removeView;
    private TextView textUrl;
    private LinearLayout topLayout, originalLayout;
    private EditText editUrl;
    private WebView webView;
    private String url;
	private LinearLayoutManager mLayoutManager;

    /**
     * Message code that tells mHandler to refresh the search list after a server reply has added
     * rows to showList.
     */
    private final int REFRESH_VIEW = 1001;

    private FragmentManager fm;
    public MainListFragment mainListFragment;
    private CategoryFragment categoryFragment;
    private GuideFragment guideFragment;
    private DownloadListFragment downloadListFragment;
    private FavoriteFragment favoriteFragment;

    //navagation drawer
    private DrawerLayout drawer;
    private NavigationView navigationView;
    /**
     * Drawer groups in display order; index 1 is the only group given children and the one
     * expanded, so reordering the list moves the submenu.
     */
    private List<ParentModel> parentList;
    private ExpandableListView mListView;
    /**
     * Maps a group's ParentModel to its list of child titles; groups with no entry have zero
     * children and act as plain menu items.
     */
    private HashMap mHashMap;
    private SlideMenuAdapter listAdapter;

    private SlidingUpPanelLayout subContentsLayout;
    private FrameLayout viewFragment;
    public LinearLayout slidePanel_expanded;
    private RecyclerView searchRecyclerView;
    private EditText search_movie;
    private ImageButton search_close, submitBtn;
    /**
     * Shared by reference with pdfListAdapter, so every clear or addAll here must be followed by
     * notifyDataSetChanged for the list to match.
     */
    public List<CatharsisListModel> showList;
    private PdfListAdapter pdfListAdapter;
    /**
     * Created on the first server search and then reused, so its listener is attached only once.
     */
    private HttpConnect httpConnect;
    private ImageView controlRecognize;

    //select layout
    private FrameLayout btnShare, btnFavorite;
    private View view_round;
    private ImageView imageView_Favorite, imageView_heart, imgArrow;
    private CircleImageView expandedImage;
    private TextView txtExpandedSubject, txtExpandedCredit;
    private ImageView imgState, imgSelect;
    private ProgressBar downloadProgressbar;

    /**
     * Builds the screen and then puts the home list in the container; on first launch the guide is
     * loaded over it half a second later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragments register their receivers in onResume and count on it coming right after
        // their view, as before fragment 1.3, whose new state manager holds it until the enter
        // animation ends.
        FragmentManager.enableNewStateManager(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_activity_main);

        //Immersive Mode and LandScape Reset
        decorView = getWindow().getDecorView();
        // Starts from the current flags and ORs in hide-navigation, fullscreen and sticky
        // immersive, so flags already set are kept.
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiOption);
        // Passes the system-wide configuration through this activity's configuration handler once
        // at start, since the system does not call it on creation.
        onConfigurationChanged(Resources.getSystem().getConfiguration());
        layoutParams = getWindow().getAttributes();
        // These fragments are built once and reused by the menu; home and settings are created
        // fresh on each menu tap instead.
        mainListFragment = new MainListFragment();
        categoryFragment = new CategoryFragment();
        guideFragment = new GuideFragment();
        downloadListFragment = new DownloadListFragment();
        favoriteFragment = new FavoriteFragment();

        changeTextIntent = new Intent("changeText");



        // Order matters: init finds the header views, initBookView the book panel,
        // initSubContentsLayout the web panel, initSearchView creates showList and the adapter
        // that the search listeners from init use later.
        init();
        initBookView();
        initSubContentsLayout();
        initSearchView();

        Constant.context = getApplicationContext();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        sharedPreferences = getSharedPreferences("Catharsis", MODE_PRIVATE);
        // Four filters share one receiver, so the single unregisterReceiver call in onDestroy
        // removes all four registrations.
        registerReceiver(broadcastReceiver, new IntentFilter("pdfReadingFinished"));
        registerReceiver(broadcastReceiver, new IntentFilter("barVisible"));
        registerReceiver(broadcastReceiver, new IntentFilter("setPDFView"));
        registerReceiver(broadcastReceiver, new IntentFilter("qrTaped"));

        // Read before the delayed check below; defaults to true when the preference has never been
        // written.
        Constant.isAppFirst = sharedPreferences.getBoolean("isAppFirst", true);
        // Home is committed as the root without a back stack entry, so a guide loaded after it is
        // added to the back stack and Back returns to this list.
        loadFrag(mainListFragment, getString(R.string.home));

        // 첫 실행시 설명서 화면을 표시한다.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable fires, not when it is posted, so the flag's value 500
                // ms after creation decides whether the guide appears.
                if (Constant.isAppFirst) {
                    loadFrag(guideFragment, getString(R.string.guide));
                }
            }
        }, 500);
    }

    /**
     * Rebuilds the drawer on each resume, re-reading the localized titles and re-attaching its
     * listeners, then clears the isChanged preference.
     */
    @Override
    public void onResume() {
    	super.onResume();
        initSideMenu();
        if (sharedPreferences.getBoolean("isChanged", false)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isChanged", false);
            // commit writes synchronously, so the flag is false on disk before onResume returns.
            editor.commit();
        }
    }

    /**
     * Leaves search mode when the activity loses focus: restores the normal bar and fragment and
     * empties the results.
     */
    @Override
    public void onPause() {
    	super.onPause();
        if(isPortait) {
            hideKeyboard();
            if(customMainTab.getVisibility() == View.GONE) {
                customMainTab.setVisibility(View.VISIBLE);
                customSearchTab.setVisibility(View.GONE);
                searchRecyclerView.setVisibility(View.GONE);
                viewFragment.setVisibility(View.VISIBLE);
                showList.clear();
            }
            // Setting empty text fires the TextWatcher, which calls search with an empty string
            // and clears showList again when local search is in use.
            search_movie.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // the call is wrapped to keep onDestroy from failing.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header for sub screens: the back arrow replaces the drawer and home icons and the title,
     * possibly HTML, is shown through Constant.getHtmlString.
     */
    public void setTopView(String title){
        backImage.setVisibility(View.VISIBLE);
        controlDrawable.setVisibility(View.GONE);
        imgHome.setVisibility(View.GONE);
        fragmentTitle.setVisibility(View.VISIBLE);
        fragmentTitle.setText(Constant.getHtmlString(title));
    }


    /**
     * Reverses setTopView, showing the drawer and home icons and hiding the back arrow and title.
     */
    public void setHome() {
        backImage.setVisibility(View.GONE);
        controlDrawable.setVisibility(View.VISIBLE);
        imgHome.setVisibility(View.VISIBLE);
        fragmentTitle.setVisibility(View.GONE);
    }

    /**
     * Builds the drawer's two-level menu and wires its taps to loadFrag; the groups and children
     * are matched by their localized titles, not by position.
     */
    public void initSideMenu(){
        //부모목록 String 입력
        parentList = new ArrayList<>();

        List child =  new ArrayList();

        mHashMap = new HashMap();
        parentList.clear();
        parentList.add(new ParentModel(R.mipmap.home, getString(R.string.home)));
        parentList.add(new ParentModel(R.mipmap.library, getString(R.string.docent)));
        parentList.add(new ParentModel(R.mipmap.guide, getString(R.string.guide)));
        parentList.add(new ParentModel(R.mipmap.setting, getString(R.string.title_setting)));
        parentList.add(new ParentModel(R.mipmap.privacy, getString(R.string.privacy)));

        child.add(getString(R.string.category));
        child.add(getString(R.string.fav));
        child.add(getString(R.string.down));

        // Only the second group gets children, so only it expands; the other groups have zero
        // children and are handled in onGroupClick.
        mHashMap.put(parentList.get(1),child);

        mListView = (ExpandableListView) findViewById(R.id.mListView);
        backImage = (ImageView) findViewById(R.id.backImage);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so the drawer cannot be swiped open; it opens only from controlDrawable,
        // and the listener below unlocks it while open so it can be swiped shut.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        controlDrawable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!drawer.isDrawerOpen(navigationView)) {
                    drawer.openDrawer(navigationView);
                    // Raises the drawer above sibling views in the layout so it draws over the
                    // panels.
                    drawer.bringToFront();
                }
            }
        });
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        listAdapter = new SlideMenuAdapter(this, parentList, mHashMap);
        mListView.setAdapter(listAdapter);
        // Keeps the submenu of group 1 open when the drawer first shows.
        mListView.expandGroup(1);

        // group onClick Listener
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A count of zero marks a leaf group that acts as a command; group 1 falls through
                // so the list only toggles its expansion and the drawer stays open.
                int count = parent.getExpandableListAdapter().getChildrenCount(groupPosition);

                Log.i("cheol", "groupPosition : " + groupPosition);
                if(count == 0) {
                    if (parentList.get(groupPosition).getTitle().equals(getString(R.string.home))) {
                        // A fresh home fragment is made here rather than reusing mainListFragment,
                        // so the home list restarts from its initial state.
                        MainListFragment homeFragment = new MainListFragment();
                        loadFrag(homeFragment, getString(R.string.home));
                    } else if (parentList.get(groupPosition).getTitle().equals(getString(R.string.guide))) {
                        loadFrag(guideFragment, getString(R.string.guide));
                    } else if (parentList.get(groupPosition).getTitle().equals(getString(R.string.title_setting))) {
                        SettingFragment settingFragment = new SettingFragment();
                        loadFrag(settingFragment, getString(R.string.title_setting));
                    } else if (parentList.get(groupPosition).getTitle().equals(getString(R.string.privacy))) {
                        openPrivacyDialog();
                    }
                    drawer.closeDrawer(Gravity.START);
                }
                // Returning false lets ExpandableListView run its default expand or collapse for
                // the tapped group.
                return false;
            }
        });

        listAdapter.setOnChildClickListener(new SlideMenuAdapter.OnChildItemClickListener() {
            @Override
            public void onChildClick(View view, Object item, int childPosition) {
                Log.i("ChildClick", "position : " + childPosition + " title : " + item.toString());

                // Children arrive as plain objects; their string form is compared with the
                // localized titles to pick the fragment, and the screen title differs from the
                // menu label.
                String title = String.valueOf(item);

                    if(title.equals(getString(R.string.category))) {
                        loadFrag(categoryFragment, getString(R.string.title_category));
                    } else if(title.equals(getString(R.string.down))) {
                        loadFrag(downloadListFragment, getString(R.string.title_down));
                    } else if(title.equals(getString(R.string.fav))) {
                        loadFrag(favoriteFragment, getString(R.string.title_fav));
                    }
                    drawer.closeDrawer(Gravity.START);
            }
        });
        backImage.setOnClickListener(this);
    }

    /**
     * Shows or removes the list/grid switch; GONE frees its space in the header.
     */
    public void visibleTypeView(boolean isVisible) {
        if (isVisible) {
            listTypeLayout.setVisibility(View.VISIBLE);
        } else {
            listTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the more-icon row when the book panel is expanded and the reading indicator otherwise,
     * the same choice setPDFView makes.
     */
    public void setPageCount(int page, int totalPage) {
        if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            rel_bottombar_moreicon.setVisibility(View.VISIBLE);
            readingIndicatorView.setVisibility(View.GONE);
        } else {
            rel_bottombar_moreicon.setVisibility(View.GONE);
            readingIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    // initialize layout
    public void init(){
        // Finds the header, container and search views and attaches the search key and text
        // listeners; must run before initSideMenu and the panel listeners use these fields.
        readingIndicatorView = (ImageView)findViewById(R.id.readingIndicatorView);
        backImage = (ImageView)findViewById(R.id.backImage);
        controlDrawable = (ImageView)findViewById(R.id.controlDrawable);
        parentTopLayout = (LinearLayout) findViewById(R.id.parentTopLayout);
        listTypeLayout = (LinearLayout) findViewById(R.id.listTypeLayout);
        gridImage = (ImageView) findViewById(R.id.gridImage);
        fm = getSupportFragmentManager();
        fragment = (FrameLayout) findViewById(R.id.fragment);
        // Kept as a live reference so the panel listener can change the margin and reapply it.
        fragmentLayoutParam = (RelativeLayout.LayoutParams) fragment.getLayoutParams();
        // Stored statically so the book fragment's container can be reached outside this activity;
        // removeBookView empties it.
        Constant.pdfFragment = (FrameLayout) findViewById(R.id.recogFragment);
        imgHome = (ImageView) findViewById(R.id.imgHome);
        // Same view as fragment; this name is the one toggled when search results replace the
        // container.
        viewFragment = (FrameLayout) findViewById(R.id.fragment);
        fragmentTitle = (TextView) findViewById(R.id.fragmentTitle);
        customMainTab = findViewById(R.id.customActionbar);
        customSearchTab = findViewById(R.id.customSearchbar);
        search_close = (ImageButton) findViewById(R.id.search_close);
        search_movie = (EditText) findViewById(R.id.search_movie);
        rel_bottombar_moreicon = (RelativeLayout) findViewById(R.id.rel_bottombar_moreicon);
        controlRecognize = (ImageView)findViewById(R.id.controlRecognize);
        controlRecognize.setOnClickListener(this);
        search_close.setOnClickListener(this);
        search_movie.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On a key-up that is not Delete while the keyboard is accepting input, only hides
                // the keyboard and consumes the event, so the checks below run on key-down or with
                // the keyboard closed.
                if (event.getAction() != KeyEvent.ACTION_DOWN){
                    if (keyCode != KeyEvent.KEYCODE_DEL) {
                        if (imm.isAcceptingText()) {
                            hideKeyboard();
                            return  true;
                        }
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("cheol", "keyboard is hidden and need to back");
                    onBackPressed();
                    return true;
                }
                // Enter clears the old results at once so they vanish while the server search
                // runs; the reply appends to showList and refreshes through mHandler.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    String strSearchWord = String.valueOf(search_movie.getText());
                    showList.clear();
                    pdfListAdapter.notifyDataSetChanged();
                    requestSearch(strSearchWord);
                }
                return false;
            }
        });
        search_movie.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i("search", s.toString());
                // Local filtering runs on every text change only when Constant.isDBType is false;
                // otherwise results come only from the server when Enter is pressed.
                if(!Constant.isDBType) {
                    search(s.toString());
                }
            }
        });

        new SoftKeyboardVisiblityChecker(this, new SoftKeyboardVisiblityChecker.OnKeyboardVisibility() {
            @Override
            public void onKeyboardShown(int height) {
                Log.i("keyboardListener", "shown");
            }

            @Override
            public void onKeyboardHidden() {
                Log.i("keyboardListener", "hidden");
            }
        }).desctructor();
        listTypeLayout.setOnClickListener(this);
    }

    /**
     * Sends the keyword to the server search endpoint; the reply is parsed into CatharsisListModel
     * rows appended to showList, and the list refresh is posted to mHandler.
     */
    public void requestSearch(final String keyword) {
        if(httpConnect == null) {
            httpConnect = new HttpConnect(getApplicationContext());
            httpConnect.setCommonJsonListener(new CommonJsonListener() {
                @Override
                public void onResponse(JSONObject jObj) {
                    Constant.setLog("searchWord", jObj.toString());

                    // getJsonKey is given the reply's key iterator and this string, and the key it
                    // returns names the array parsed below.
                    String jsonKey = getJsonKey(jObj.keys(), "READ812");

                    try {
                        JSONArray jsonArray = jObj.getJSONArray(jsonKey);

                        CatharsisListModel[] items = new Gson().fromJson(jsonArray.toString(), CatharsisListModel[].class);
                        // Appends rather than replaces, so results of two replies arriving before
                        // the next Enter both end up in the list.
                        showList.addAll(Arrays.asList(items));
                        // The callback may not run on the UI thread, so the adapter is notified
                        // through mHandler, created on the main thread.
                        mHandler.sendEmptyMessage(REFRESH_VIEW);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError() {

                }

                @Override
                public void onFailed(JSONObject obj) {

                }
            });
        }
        try {
            // The server takes the word percent-encoded in EUC-KR; for example "a b" becomes
            // "a+b", and Korean characters become two encoded bytes each.
            String encodedKeyword = URLEncoder.encode(keyword, "EUC-KR");
            Constant.setLog(TAG, "Encoded word : " + encodedKeyword);
            Map<String, Object> map = new HashMap<>();
            map.put("strSearchWord", encodedKeyword);
            // onError and onFailed do nothing, so a failed request leaves the list as the Enter
            // handler left it, empty.
            httpConnect.requestJson(Constant.CATHARSIS_SEARCH_WORD, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSearchView() {
        // Must run before any search call, since search and the key handler clear and refill this
        // list.
        showList = new ArrayList<>();
        fileList = new ArrayList<>();
        fileList.addAll(Constant.dbManager.getData("Files"));
        searchRecyclerView = (RecyclerView)findViewById(R.id.searchRecyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        searchRecyclerView.setLayoutManager(mLayoutManager);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchRecyclerView.setHasFixedSize(true);
        // The adapter holds showList itself, so later changes to the list only need
        // notifyDataSetChanged.
        pdfListAdapter = new PdfListAdapter(this, showList, Constant.enableLanguage, sqLiteDatabase, fileList);
        searchRecyclerView.setAdapter(pdfListAdapter);

        pdfListAdapter.setOnItemClickListener(new PdfListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, CatharsisListModel catharsisListModel, int position) {
                hideKeyboard();
                selectBook(catharsisListModel);
            }
        });
    }

    /**
     * Filters allList, loaded when search mode opens, by substring in the device language's
     * fields: subject1 and credit1 for Korean, subject2 and credit2 otherwise.
     */
    public void search(String strSearchWord){
        List<CatharsisListModel> searchedList = new ArrayList<>();
        String language = Locale.getDefault().getLanguage();
        // An empty word leaves searchedList empty, so clearing the box empties the results instead
        // of listing every item.
        if(strSearchWord.length() != 0){
            for(int i = 0;i<allList.size();i++){

                if(language.equals("ko")){
                    // contains is case-sensitive, so on a non-Korean device "art" does not match a
                    // subject2 of "Art"; the else-if adds an item matching both subject and credit
                    // only once.
                    if(allList.get(i).getStrSubject1().contains(strSearchWord)){
                        searchedList.add(allList.get(i));
                    } else if(allList.get(i).getStrCredit1().contains(strSearchWord)){
                        searchedList.add(allList.get(i));
                    }
                } else {
                    if(allList.get(i).getStrSubject2().contains(strSearchWord)){
                        searchedList.add(allList.get(i));
                    } else if(allList.get(i).getStrCredit2().contains(strSearchWord)){
                        searchedList.add(allList.get(i));
                    }
                }
            }
        }

        // Replaces the contents of the shared list rather than the reference, since the adapter
        // keeps the original list object.
        showList.clear();
        showList.addAll(searchedList);
        pdfListAdapter.notifyDataSetChanged();
    }

    /**
     * fragment play function
     *
     * @param f
     */
    public void loadFrag(Fragment f, String title) {
        // Puts a fragment in the container under the given title, which also serves as its tag;
        // home becomes the root, every other screen goes on a single back stack entry above it.
        if(fm == null){
            fm = getSupportFragmentManager();
        }
        // The title, not the fragment type, picks the branch, so a fragment loaded under the home
        // string is treated as the root.
        if(title.equals(getString(R.string.home))){
            // BackStackEntry Clear
            for(int i=0; i<fm.getBackStackEntryCount(); i++){
                fm.popBackStack();
            }
            imgHome.setVisibility(View.VISIBLE);
            fragmentTitle.setVisibility(View.GONE);
            FragmentTransaction tx = fm.beginTransaction();
            tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Home is replaced without addToBackStack, so with an empty stack Back reaches the
            // double-press exit in doExitApp.
            tx.replace(R.id.fragment, f, title);
            tx.commit();


        } else {
            // BackStackEntry Clear
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                int id = fm.getBackStackEntryAt(i).getId();
                fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            controlDrawable.setVisibility(View.GONE);
            backImage.setVisibility(View.VISIBLE);
            imgHome.setVisibility(View.GONE);
            fragmentTitle.setVisibility(View.VISIBLE);
            fragmentTitle.setText(Constant.getHtmlString(title));
            FragmentTransaction tx = fm.beginTransaction();
            tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tx.replace(R.id.fragment, f, title);
            // The unnamed back stack entry is what the next loadFrag pops and what a default Back
            // undoes.
            tx.addToBackStack(null);
            tx.commit();
        }
    }

    /**
     * Shows the privacy text from a raw resource in a dialog whose WebView is wrapped in a
     * dark-styled HTML page.
     */
    public void openPrivacyDialog() {
        final Dialog dialog;
        // The Material alert theme exists only on Lollipop and later; older devices fall back to
        // the default dialog theme.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(this);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.read_layout_privacy);
        // 레이아웃 설정
        ImageButton btnClose = (ImageButton)dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        WebView webView = (WebView)dialog.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        String addHeader = "<html><head><style> body{color: #ffffff; background-color:#1c1c1c; !important;text-align:justify;}</style></head><body>";
        String textInWebview = addHeader + readTxt() + "</body></html>";

        Log.i("privacy", readTxt());
        // The page is passed as base64 so the '#' in the CSS colors and any '%' in the text are
        // not read as URL syntax by loadData.
        webView.loadData(Base64.encodeToString(textInWebview.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        dialog.show();
        // Width is set after show so the dialog spans the screen width while its height follows
        // the content.
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Reads the privacy resource one byte at a time into a buffer and decodes it as UTF-8.
     */
    private String readTxt() {

        InputStream inputStream = getResources().openRawResource(R.raw.privacypolicy);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  // 스트림을 이용하여 데이터를 처리할 때는 따로 크기를 지정하지 않아도 된다.

        String text = null;
        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            // Decoding after all bytes are read keeps multi-byte UTF-8 characters from being
            // split.
            text = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            inputStream.close();
        } catch (IOException e) {
            // On a read error the text stays null, and the caller's string concatenation then puts
            // the word null into the page.
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Every Back press, including the header arrow, goes through doExitApp's ordered checks.
     */
    @Override
    public void onBackPressed() {
         doExitApp();
    }

    /**
     * Closes one layer per press in this order: open drawer, expanded book panel, search mode,
     * then the back stack; only with nothing stacked does it count toward exit.
     */
    public void doExitApp() {
        if (drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
        } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            Log.i("cheol", "currentFragment : " + fragment.getClass().getName());
            // Collapses rather than hides the panel, so the book stays reachable; the top controls
            // are slid back into view.
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            showParentTopview();
        } else if(customSearchTab.getVisibility() == View.VISIBLE) {
            setSearchClose();
        } else if(getSupportFragmentManager().getBackStackEntryCount() == 0){
            // Exit needs two presses within 2 seconds: a press at t shows the toast and stores t,
            // a second at t+1500 finishes, one at t+2500 shows the toast again; the initial 0
            // makes the first press always show it.
            if(System.currentTimeMillis() - exitTime > 2000l) {
                Toast.makeText(this, R.string.press_again_exit_app, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }else {
            super.onBackPressed();
        }
    }

    public void showKeyboard() {
        // Toggles rather than shows, so calling it with the keyboard already open may close it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideKeyboard(){
        // Any view in the window gives the token needed; the search box's is used.
        imm.hideSoftInputFromWindow(search_movie.getWindowToken(), 0);
    }

    /**
     * Leaves search mode: the normal bar and fragment return, the keyboard is hidden and the
     * results and search text are cleared.
     */
    public void setSearchClose() {
        customMainTab.setVisibility(View.VISIBLE);
        customSearchTab.setVisibility(View.GONE);
        hideKeyboard();
        showList.clear();
        search_movie.setText("");
        searchRecyclerView.setVisibility(View.GONE);
        viewFragment.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the book panel's views and wires its state listener, which switches the header icons,
     * accessibility focus and the container's bottom margin for each panel state.
     */
    public void initBookView() {
        imageView_Favorite = (ImageView)findViewById(R.id.imageView_Favorite);
        view_round = findViewById(R.id.vBgLike);
        imageView_heart = (ImageView)findViewById(R.id.ivLike);
        btnShare = (FrameLayout)findViewById(R.id.btnShare);
        btnFavorite = (FrameLayout)findViewById(R.id.btnFavorite);
        imgArrow = (ImageView)findViewById(R.id.imgArrow);
        controlLayout = (RelativeLayout) findViewById(R.id.controlLayout);
        imgSelect = (ImageView) findViewById(R.id.imgSelect);
        downloadProgressbar = (ProgressBar) findViewById(R.id.downloadProgressbar);
        expandedImage = (CircleImageView)findViewById(R.id.expandedImage);
        imgState = (ImageView)findViewById(R.id.imgState);
        txtExpandedSubject = (TextView)findViewById(R.id.txtExpandedSubject);
        txtExpandedCredit = (TextView)findViewById(R.id.txtExpandedCredit);

        mLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        // 처음에 슬라이딩 되지 않게끔 한다.
        mLayout.setTouchEnabled(false);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    // While a download is shown the icon row is left as setDownloadView set it,
                    // with both icons hidden.
                    if(downloadProgressbar.getVisibility() == View.VISIBLE) {

                    } else {
                        rel_bottombar_moreicon.setVisibility(View.VISIBLE);
                        readingIndicatorView.setVisibility(View.GONE);
                    }
                    // While expanded, the list underneath is hidden from accessibility services
                    // and focus moves to the book image, so a screen reader announces the panel
                    // instead of the list.
                    fragment.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    expandedImage.setFocusable(true);
                    expandedImage.requestFocus();
                    expandedImage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                    if (fragment != null) {
                        // Expanded, the margin is zero; collapsed it is 80 dp, so the collapsed
                        // panel bar does not cover the end of the list.
                        fragmentLayoutParam.bottomMargin = dp2px(getApplicationContext(), 0);
                        fragment.setLayoutParams(fragmentLayoutParam);
                    }
                    imgArrow.setVisibility(View.VISIBLE);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if(downloadProgressbar.getVisibility() == View.VISIBLE) {

                    } else {
                        rel_bottombar_moreicon.setVisibility(View.GONE);
                        readingIndicatorView.setVisibility(View.VISIBLE);
                    }
                    fragment.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    fragment.setFocusable(true);
                    fragment.requestFocus();
                    fragment.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

                    if (fragment != null) {
                        fragmentLayoutParam.bottomMargin = dp2px(getApplicationContext(), 80);
                        fragment.setLayoutParams(fragmentLayoutParam);
                    }
                } else {
                    // Hidden, anchored and dragging states all reset the margin to zero.
                    if (fragment != null) {
                        fragmentLayoutParam.bottomMargin = dp2px(getApplicationContext(), 0);
                        fragment.setLayoutParams(fragmentLayoutParam);
                    }
                }

                // The arrow shows only in the expanded state and is hidden on any other new state.
                if (newState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        imgArrow.setVisibility(View.GONE);
                }
            }
        });
        // 리딩뷰 숨긴다.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);

        slidePanel_expanded = (LinearLayout) findViewById(R.id.slidePanel_portrait);
        slidePanel_expanded.setVisibility(View.VISIBLE);
	    slidePanel_expanded.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// A tap toggles collapsed to expanded; any other state, including hidden, goes to
				// collapsed.
				if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
				} else {
					mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
				}
			}
		});
	    btnFavorite.setOnClickListener(this);
	    btnShare.setOnClickListener(this);
    }

    /**
     * Switches the panel to download progress: the bar restarts at 0, and both header icons stay
     * hidden while the bar is visible.
     */
    public void setDownloadView() {
        imgSelect.setVisibility(View.GONE);
        imgState.setVisibility(View.GONE);
        downloadProgressbar.setProgress(0);
        downloadProgressbar.setVisibility(View.VISIBLE);
        rel_bottombar_moreicon.setVisibility(View.GONE);
        readingIndicatorView.setVisibility(View.GONE);
    }

    /**
     * Ends the download view and shows the icon that matches the current panel state; called for
     * the setPDFView broadcast.
     */
    public void setPDFView() {
        imgSelect.setVisibility(View.GONE);
        imgState.setVisibility(View.GONE);
        downloadProgressbar.setVisibility(View.GONE);
        if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            rel_bottombar_moreicon.setVisibility(View.VISIBLE);
            readingIndicatorView.setVisibility(View.GONE);
        } else {
            rel_bottombar_moreicon.setVisibility(View.GONE);
            readingIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectView() {
    }

	/**
	 * Expanding the panel fires the state listener, which updates the icons, focus and margin.
	 */
	public void changeRecogView() {
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

	/**
	 * Removes the book fragment and empties its container, then hides the panel and returns to
	 * portrait; a fragment whose class name contains Download is left in place.
	 */
	public void removeBookView() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.recogFragment);
        if(!fragment.getClass().getName().contains("Download")) {
            FragmentTransaction tx = fm.beginTransaction();
            tx.remove(fragment);
            tx.commit();

            Constant.pdfFragment.removeAllViews();
            // From landscape, portrait is requested first and the panel hidden 500 ms later; in
            // portrait it is hidden at once.
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                }, 500);
            } else {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }

    /**
     * Slides the top controls down from 80 dp above into place over 200 ms and makes them visible
     * when the slide ends.
     */
    public void showParentTopview() {
        Animation animation = new TranslateAnimation(0, 0, dp2px(getApplicationContext(), -80), 0);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        controlLayout.startAnimation(animation);
    }

    /**
     * Slides the top controls up by their own height over 200 ms; INVISIBLE keeps their space so
     * the layout below does not jump.
     */
    public void hideParentTopView() {
        Animation animation = new TranslateAnimation(0, 0, 0, -controlLayout.getHeight());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                controlLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        controlLayout.startAnimation(animation);
    }

    /**
     * Sets up the web panel: it starts hidden with touch disabled and opens only through
     * setSubContentsLayout; its address bar can be swapped for an editable one.
     */
    public void initSubContentsLayout() {
        subContentsLayout = (SlidingUpPanelLayout)findViewById(R.id.subContentsLayout);
        subContentsLayout.setTouchEnabled(false);
        subContentsLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });
        subContentsLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	// 전체화면 설정
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);				// 소프트 키패드 설정

        closeBtn = (FrameLayout) findViewById(R.id.closeBtn);
        preBtn = (FrameLayout) findViewById(R.id.preBtn);
        nextBtn = (FrameLayout) findViewById(R.id.nextBtn);
        shareBtn = (FrameLayout) findViewById(R.id.shareBtn);
        browserBtn = (FrameLayout) findViewById(R.id.browserBtn);
        textUrl = (TextView) findViewById(R.id.textUrl);
        topLayout = (LinearLayout) findViewById(R.id.topLayout);
        originalLayout = (LinearLayout) findViewById(R.id.originalLayout);
        textUrl.setText(url);

        initWebView();
        closeBtn.setOnClickListener(this);
        preBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        browserBtn.setOnClickListener(this);

        textUrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch hides the fixed bar and inflates the edit bar into topLayout; editUrl
                // and removeView are found only after addView attaches that layout.
                originalLayout.setVisibility(View.GONE);  // 기존 상단 바를 닫아준다.
                final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final LinearLayout edittop_layout = (LinearLayout) inflater.inflate(R.layout.read_edittop_layout, null);
                topLayout.addView(edittop_layout);

                editUrl = (EditText) findViewById(R.id.editUrl);
                editUrl.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                // 편집 바를 눌렀을 때 편집 가능한 EditText Url창을 보여준다.
                editUrl.setText(webView.getUrl());
                // Places the cursor after the current address so typing continues it.
                editUrl.setSelection(webView.getUrl().length());

                editUrl.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Enter loads the typed text as it is, then hides the keyboard and
                        // restores the fixed bar; the key event is not consumed.
                        if (keyCode == KeyEvent.KEYCODE_ENTER) {
                            String urlString = editUrl.getText().toString();
                            webView.loadUrl(urlString);
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editUrl.getWindowToken(), 0);
                            topLayout.removeView(edittop_layout);
                            originalLayout.setVisibility(View.VISIBLE);
                        }
                        return false;
                    }
                });

                removeView = (FrameLayout) findViewById(R.id.removeView);
                // Closes the edit bar without loading anything.
                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editUrl.getWindowToken(), 0);
                        topLayout.removeView(edittop_layout);
                        originalLayout.setVisibility(View.VISIBLE);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Configures the panel WebView with JavaScript, pinch zoom and wide-viewport scaling, and
     * keeps the address text in sync as pages load.
     */
    public void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Uses view.getUrl() rather than the url argument, so the bar shows what the
                // WebView reports as its current address on start and finish.
                textUrl.setText(view.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                textUrl.setText(view.getUrl());

            }
        });
    }

    /**
     * Opens a web address in the panel and marks the panel as in use through Constant.isYoutube.
     */
    public void setSubContentsLayout(String url){
        Constant.isYoutube = true;

        if(webView != null){
            try{
                // WebView.onResume is called by reflection to undo the onPause the close button
                // does; the two must stay paired or the reopened page stays paused.
                Method method = Class.forName("android.webkit.WebView").getMethod("onResume");
                method.invoke(webView, (Object[]) null);
            } catch (Exception e){
                Log.i("Exception", e.getMessage());
            }
        }
        webView.loadUrl(url);

        subContentsLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backImage:
                onBackPressed();
                break;

            case  R.id.search_close:
                setSearchClose();
                break;

            case R.id.controlRecognize:
                // Search mode reloads allList from the database each time it opens, so the local
                // filter sees current data.
                if(allList == null) {
                    allList = new ArrayList<>();
                }
                allList = Constant.dbManager.getData("list");
                customMainTab.setVisibility(View.GONE);
                customSearchTab.setVisibility(View.VISIBLE);
                showKeyboard();
                searchRecyclerView.setVisibility(View.VISIBLE);
                viewFragment.setVisibility(View.GONE);
                break;

            case R.id.listTypeLayout:
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Intent typeIntent = new Intent("listType");
                // The icon shows the mode the tap switches to: with isGrid true the grid icon is
                // set and isGrid=false is broadcast, and the new value is then stored in Constant
                // and preferences.
                if (Constant.isGrid) {
                    gridImage.setImageResource(R.drawable.type_grid);
                    typeIntent.putExtra("isGrid", false);
                    sendBroadcast(typeIntent);
                } else {
                    gridImage.setImageResource(R.drawable.type_list);
                    typeIntent.putExtra("isGrid", true);
                    sendBroadcast(typeIntent);
                }
                Constant.isGrid = !Constant.isGrid;
                editor.putBoolean("isGrid", Constant.isGrid);
                editor.commit();
                break;
            // Pauses the WebView, clears the in-use flag and hides the panel; setSubContentsLayout
            // undoes the pause.
            case R.id.closeBtn:
                // 닫기 버튼을 누르면 Youtube 플래그를 False 로 변경하고, 패널을 숨긴다.
                Constant.isYoutube = false;
                if(webView != null) {
                    try{
                        Method method = Class.forName("android.webkit.WebView").getMethod("onPause");
                        method.invoke(webView, (Object[]) null);
                    } catch (Exception e) {
                        Log.i("Exception", e.getMessage());
                    }
                }
                subContentsLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
            case R.id.preBtn:
                if(webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case R.id.nextBtn:
                if(webView.canGoForward()) {
                    webView.goForward();
                }
                break;

            case R.id.browserBtn:
                // Hands the current page address to whichever app handles a view intent for it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                startActivity(intent);
                break;

            case R.id.shareBtn:
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, webView.getUrl());
                intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "공유"));
                break;

            case R.id.btnFavorite:
                // Uses the book set by the last EXPAND message; the icon shows the new state and
                // the like animation plays either way.
                if (checkFav(Constant.catharsisListModel.getStrFileCode())) {
                    deleteFav(Constant.catharsisListModel.getStrFileCode());
                    imageView_Favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
                } else {
                    insertFav(Constant.catharsisListModel);
                    imageView_Favorite.setImageDrawable(getResources().getDrawable(R.drawable.fav_hover));
                }
                animatePhotoLike(view_round, imageView_heart);
                break;

            case R.id.btnShare:
                Intent msg = new Intent(Intent.ACTION_SEND);
                msg.putExtra(Intent.EXTRA_SUBJECT, "Share App");
                msg.setType("text/plain");
                // The shared text is the store listing address built from this app's package name.
                msg.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(msg, "Share App"));
                break;
        }
    }

    /**
     * Handles the four actions registered in onCreate; the panel and indicator updates all run
     * here on the main thread.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // pdf reading finished
                case "pdfReadingFinished":
                    // A missing extra counts as false, so the loading image shows unless the
                    // sender says it has loaded.
                    if (intent.getBooleanExtra("isLoaded", false)) {
                        Log.i("cheol", "MainActivity broadcast received, isLoaded : true");
                        readingIndicatorView.setImageResource(R.drawable.pdf_loaded);
                    } else {
                        Log.i("cheol", "MainActivity broadcast received, isLoaded : false");
                        readingIndicatorView.setImageResource(R.drawable.pdf_loading);
                    }
                    break;
                // set pdf view
                case "setPDFView":
                    setPDFView();
                    break;

                // qr tapped
                case "qrTaped":
                    String qrUrl = intent.getStringExtra("qrContent");
                    // Only web addresses open in the web panel; other QR content is ignored.
                    if (isWebUrl(qrUrl)) {
                        setSubContentsLayout(qrUrl);
                    }
                    break;

                // top view visible or not
                case "barVisible":
                    // A missing extra counts as false, so the top controls hide.
                    if (intent.getBooleanExtra("visible", false)) showParentTopview();
                    else hideParentTopView();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Time of the last Back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;

    // +Variables Handler
    public Handler mHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs on the main thread; handles the server-search refresh and the messages that put
            // a chosen book into the panel and track its download.
            switch (msg.what) {
                case REFRESH_VIEW:
                    pdfListAdapter.notifyDataSetChanged();
                    break;

                case Constant.EXPAND_SELECT_BOOK:
                    // Stored statically so the favorite button can act on this book after the
                    // message is handled.
                    Constant.catharsisListModel = (CatharsisListModel) msg.obj;

                    // The subject language follows Constant.enableLanguage; "ko" selects subject1,
                    // anything else subject2.
                    if(Constant.enableLanguage.equals("ko")){
                        txtExpandedSubject.setText(Constant.getHtmlString(Constant.catharsisListModel.getStrSubject1()));
                        // A marquee scrolls only while its TextView is selected, so selection is
                        // set with the ellipsize mode.
                        txtExpandedSubject.setSelected(true);
                        txtExpandedSubject.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    } else {
                        txtExpandedSubject.setText(Constant.getHtmlString(Constant.catharsisListModel.getStrSubject2()));
                        txtExpandedSubject.setSelected(true);
                        txtExpandedSubject.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }
                    txtExpandedCredit.setText(Constant.getHtmlString(Constant.catharsisListModel.getStrCategory()));
                    txtExpandedCredit.setSelected(true);
                    txtExpandedCredit.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    Glide.with(getApplicationContext()).load(Constant.catharsisListModel.getStrImageLink())
                            .asBitmap().centerCrop().placeholder(R.drawable.catharsis_default).into(expandedImage);
                    setSelectView();
                    // The panel is expanded before the favorite icon is set; the icon shows
                    // whether this book's file code is already a favorite.
                    changeRecogView();

                    if (checkFav(Constant.catharsisListModel.getStrFileCode())) {
                        imageView_Favorite.setImageDrawable(getResources().getDrawable(R.drawable.fav_hover));
                    } else {
                        imageView_Favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
                    }
                    break;

                case Constant.EXPAND_DOWNLOAD_BOOK:
                    Constant.catharsisListModel = (CatharsisListModel) msg.obj;

                    if(Constant.enableLanguage.equals("ko")){
                        txtExpandedSubject.setText(Constant.getHtmlString(Constant.catharsisListModel.getStrSubject1()));
                        txtExpandedSubject.setSelected(true);
                        txtExpandedSubject.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    } else {
                        txtExpandedSubject.setText(Constant.getHtmlString(Constant.catharsisListModel.getStrSubject2()));
                        txtExpandedSubject.setSelected(true);
                        txtExpandedSubject.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }

                    txtExpandedCredit.setText(Constant.getHtmlString(Constant.catharsisListModel.getStrCategory()));
                    txtExpandedCredit.setSelected(true);
                    txtExpandedCredit.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    Glide.with(getApplicationContext()).load(Constant.catharsisListModel.getStrImageLink())
                            .asBitmap().centerCrop().placeholder(R.drawable.catharsis_default).into(expandedImage);

                    // setDownloadView runs after the expand, so the progress bar is visible with
                    // both header icons hidden, and the panel listener skips its icon switches
                    // while the bar shows.
                    changeRecogView();
                    setDownloadView();
                    break;

                case Constant.EXPAND_DOWNLOAD_PERCENT:
                    // arg1 holds the progress value and is set directly on the bar, with no
                    // scaling.
                    downloadProgressbar.setProgress(msg.arg1);
                    break;
            }
        }
    };

}
