/*
 * Shows the favorite documents stored in the database under "Favorite" in a RecyclerView that is
 * either a three-column grid or a vertical list, depending on Constant.isGrid. onResume registers
 * one receiver for the "listType" and "intReadChanged" broadcasts, reloads the favorites and calls
 * init. init builds both layout managers and both adapters over the same favoriteList, so a
 * broadcast can swap between grid and list without a reload. Tapping an item in either adapter
 * opens it through selectBook. Deleting an item removes it from the database and from the shared
 * list by file code, then refreshes the adapter that made the request.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.adapter.FavListAdapter;
import kr.co.dalrotec.pdfviewer.adapter.PDFGridAdapter;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

public class FavoriteFragment extends BaseFragment
{
    /**
     * Inflated layout, kept so that init, which runs later from onResume, can look up the
     * RecyclerView.
     */
    private View view;
    /**
     * The same list object backs both adapters, so it is changed in place rather than replaced
     * while they are attached.
     */
    private List<CatharsisListModel> favoriteList;
    private RecyclerView recyclerView_fav;
    public FavListAdapter favListAdapter;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private PDFGridAdapter gridAdapter;
    /**
     * Handles two kinds of broadcast: an action of "intReadChanged" reloads the favorites, and any
     * other action is treated as a switch between grid and list view.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the two actions registered in onResume arrive here, so "listType" is the one
            // that reaches the else branch.
            if (intent.getAction().equals("intReadChanged"))
            {
                // The list is refilled in place, so the grid adapter, which shares it, keeps it too.
                favoriteList.clear();
                favoriteList.addAll(Constant.dbManager.getData("Favorite"));
                favListAdapter.dataChanged(favoriteList);
            }
            else
            {
                // The choice is stored globally, so the next init starts in the same mode; a
                // broadcast without the extra falls back to list view.
                Constant.isGrid = intent.getBooleanExtra("isGrid", false);
                if (Constant.isGrid)
                {
                    recyclerView_fav.setLayoutManager(gridLayoutManager);
                    recyclerView_fav.setAdapter(gridAdapter);
                }
                else
                {
                    recyclerView_fav.setLayoutManager(linearLayoutManager);
                    recyclerView_fav.setAdapter(favListAdapter);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.read_fragment_down, container, false);
        ((MainActivity) getActivity()).setTopView(getString(R.string.title_fav));
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Both filters use the same receiver object, so the single unregisterReceiver call in
        // onDestroyView removes both registrations.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("listType"));
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("intReadChanged"));

        // A fresh list from the database replaces the reference, and init then builds new adapters
        // on it, so adapters from an earlier resume are no longer shown.
        favoriteList = Constant.dbManager.getData("Favorite");
        init();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    public void init()
    {
        // Relies on view from onCreateView, so init must not run before the view is created.
        recyclerView_fav = (RecyclerView) view.findViewById(R.id.recyclerView_fav);
        linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        gridLayoutManager.setAutoMeasureEnabled(true);

        // Both adapters receive the same favoriteList, so a removal made through one is seen by
        // the other once it is notified.
        favListAdapter = new FavListAdapter(getActivity(), favoriteList, Constant.enableLanguage, fileList);
        gridAdapter = new PDFGridAdapter(getActivity(), favoriteList, Constant.enableLanguage, sqLiteDatabase, true);

        // The starting mode comes from Constant.isGrid, and both branches differ only in the
        // layout manager and adapter they attach.
        if (Constant.isGrid)
        {
            recyclerView_fav.setLayoutManager(gridLayoutManager);
            recyclerView_fav.setItemAnimator(new DefaultItemAnimator());
            recyclerView_fav.setHasFixedSize(true);
            recyclerView_fav.setAdapter(gridAdapter);
        }
        else
        {
            recyclerView_fav.setLayoutManager(linearLayoutManager);
            recyclerView_fav.setItemAnimator(new DefaultItemAnimator());
            recyclerView_fav.setHasFixedSize(true);
            recyclerView_fav.setAdapter(favListAdapter);
        }

        favListAdapter.setOnDeleteClick(new FavListAdapter.ChatAdapterInterface()
        {
            @Override
            public void cellClicked(CatharsisListModel chatModel)
            {
                selectBook(chatModel);
            }

            @Override
            public void deleteClicked(CatharsisListModel chatModel)
            {
                // The database row is deleted first, and the list entry is then located by the
                // same file code, so the right row is removed even if list positions have shifted.
                Constant.dbManager.deleteFav(chatModel.getStrFileCode());
                favoriteList.remove(getPosition(chatModel));
                favListAdapter.notifyDataSetChanged();
            }
        });

        gridAdapter.setOnItemClickListener(new PDFGridAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, final CatharsisListModel obj, int pos)
            {
                selectBook(obj);
            }
        });

        gridAdapter.setOnLongClickListener(new PDFGridAdapter.onItemLongClickListener()
        {
            @Override
            public void onItemLongClick(View view, final CatharsisListModel obj, int pos)
            {
                // A long press in the grid opens an ActionSheetFragment in delete mode, and the
                // favorite is removed only when an action in that sheet is clicked, whatever its
                // message.
                FragmentManager fm = getActivity().getFragmentManager();
                ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
                String deleteString = getActivity().getString(R.string.delete);
                actionSheetFragment.setOnActionClickListener(new ActionSheetFragment.onActionClickListener()
                {
                    @Override
                public void actionClicked(String strMessage)
                {
                    Constant.dbManager.deleteFav(obj.getStrFileCode());
                    favoriteList.remove(getPosition(obj));
                    gridAdapter.notifyDataSetChanged();
                }
            });
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDelete", true);
            actionSheetFragment.setArguments(bundle);
            // The localized delete text is passed as the fragment tag.
            actionSheetFragment.show(fm, deleteString);
            }
        });
    }

    /**
     * Scans favoriteList in order and returns the index of the first entry whose file code
     * matches, or -1 if none does; for codes [A, B, C] and B it returns 1.
     */
    public int getPosition(CatharsisListModel chatModel)
    {
        for (int i = 0; i < favoriteList.size(); i++)
        {
            if (favoriteList.get(i).getStrFileCode().equals(chatModel.getStrFileCode()))
                return i;
        }
        return -1;
    }
}
