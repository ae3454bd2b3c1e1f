/*
 * Lists Korean and English, with the current Constant.enableLanguage first, and applies whichever
 * one is tapped. A choice is saved to preferences and to Constant.enableLanguage, becomes the
 * default Locale and the resource configuration, and then MainActivity is started with
 * FLAG_ACTIVITY_SINGLE_TOP before a delayed back press. onResume calls init before
 * initLanguageList, because initLanguageList fills the list that the adapter built in init already
 * holds.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.adapter.LanguageAdapter;
import kr.co.dalrotec.pdfviewer.model.LanguageSelectModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

public class LanguageFragment extends BaseFragment
{
    private View view;
    private SharedPreferences sharedPreferences;
    private List<LanguageSelectModel> languageList;
    private LanguageAdapter adapter;
    private RecyclerView languageRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((MainActivity) getActivity()).setTopView(getString(R.string.enable_language));

        view = inflater.inflate(R.layout.read_fragment_language, container, false);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        init();
        initLanguageList();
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
    }

    public void init()
    {
        // The language is saved in the "Catharsis" preference file that SplashActivity reads.
        sharedPreferences = getActivity().getSharedPreferences("Catharsis", Context.MODE_PRIVATE);

        // A new empty list is made on every init, so resuming again does not duplicate entries,
        // and the adapter below is given this same list.
        languageList = new ArrayList<>();

        languageRecycler = (RecyclerView) view.findViewById(R.id.languageRecycler);
        languageRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        languageRecycler.setItemAnimator(new DefaultItemAnimator());
        languageRecycler.setHasFixedSize(true);
        adapter = new LanguageAdapter(getActivity(), languageList);
        languageRecycler.setAdapter(adapter);

        adapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, LanguageSelectModel obj, int pos)
            {
                // The chosen code is written to the global constant and to preferences, so the
                // current session and later launches use it.
                Constant.enableLanguage = obj.getStrDeviceLanguage();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("enableLanguage", obj.getStrDeviceLanguage());
                // Stores true under "isChanged" in the same commit as the language.
                editor.putBoolean("isChanged", true);
                editor.commit();

                Configuration config = new Configuration();
                // Locale.setDefault changes the default for the whole process, and
                // updateConfiguration applies the new locale to this fragment's resources.
                Locale locale = new Locale(obj.getStrDeviceLanguage());
                Locale.setDefault(locale);
                config.locale = locale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());

                Intent intent = new Intent(getActivity(), MainActivity.class);
                // With SINGLE_TOP, if MainActivity is already on top of its task the existing
                // instance receives the intent instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // After 500 ms this triggers a back press, which leaves the language screen, unless
                // the screen was already left (the fragment then has no activity).
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (getActivity() != null)
                        {
                            ((MainActivity) getActivity()).onBackPressed();
                        }
                    }
                }, 500);
            }
        });
    }

    public void initLanguageList()
    {
        // The current language goes first; any value other than "ko" puts English first, so "en"
        // gives English then Korean.
        if (Constant.enableLanguage.equals("ko"))
        {
            languageList.add(new LanguageSelectModel("한국어", "ko", R.drawable.lang_ko, "한국어"));
            languageList.add(new LanguageSelectModel("English", "en", R.drawable.lang_en, "영어"));
        }
        else
        {
            languageList.add(new LanguageSelectModel("English", "en", R.drawable.lang_en, "영어"));
            languageList.add(new LanguageSelectModel("한국어", "ko", R.drawable.lang_ko, "한국어"));
        }
        // The entries are added after the adapter was attached in init, so the adapter has to be
        // told to redraw.
        adapter.notifyDataSetChanged();
    }
}
