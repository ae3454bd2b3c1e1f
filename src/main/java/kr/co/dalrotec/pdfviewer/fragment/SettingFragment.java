/*
 * Settings and about screen: it loads three switches from Constant and CustomSharedPreference and
 * fills in app information. Each switch change is written back both to the Constant flag and to
 * the stored preference, and the text-to-speech switch also sends a "ttsChanged" broadcast. Taps
 * open a mail app, an in-app web view, or LanguageFragment on the back stack.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.ActivityWebView;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.custom.CustomSharedPreference;
import kr.co.dalrotec.pdfviewer.utils.Constant;

public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private View view;
    private SwitchCompat switchType, switchNetwork, switchTextToSpeech;
    private TextView textView_appname, textView_email, textView_website, textView_contact, textView_version, textView_company;
    private ImageView imageView_logo;
    private LinearLayout ll_email, ll_website, ll_company, ll_contact, lyt_auto, lyt_audio, lyt_expand, lyt_foreign, lyt_text;
    private String appname, appcontact, appauthor, appversion, email, website, developedby, privacy, applogo, desc;
    private CustomSharedPreference customSharedPreference;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.read_fragment_setting, container, false);
        ((MainActivity) getActivity()).setTopView(getString(R.string.title_setting));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Created on each resume before init, which reads "isTTS" through it.
        customSharedPreference = new CustomSharedPreference(getActivity());
        init();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Runs on every resume and finds the views again from the inflated layout kept in view.
     */
    public void init(){
        switchType = view.findViewById(R.id.switchType);
        switchNetwork = view.findViewById(R.id.switchNetwork);
        switchTextToSpeech = view.findViewById(R.id.switchTextToSpeech);
        textView_appname = view.findViewById(R.id.textView_about_appname);
        textView_email = view.findViewById(R.id.textView_about_email);
        textView_website = view.findViewById(R.id.textView_about_site);
        textView_company = view.findViewById(R.id.textView_about_company);
        textView_contact = view.findViewById(R.id.textView_about_contact);
        textView_version = view.findViewById(R.id.textView_about_appversion);
        imageView_logo = view.findViewById(R.id.imageView_about_logo);
        ll_email = view.findViewById(R.id.ll_email);
        ll_website = view.findViewById(R.id.ll_website);
        ll_contact = view.findViewById(R.id.ll_contact);
        ll_company = view.findViewById(R.id.ll_company);

        // Text-to-speech is read back from preferences, defaulting to false. The network and grid
        // switches mirror the Constant values already in memory.
        Constant.isTTS = customSharedPreference.getBooleanValue("isTTS", false);
        switchTextToSpeech.setChecked(Constant.isTTS);
        Log.i("devlog", "SettingFragment, isNetwork : " + Constant.isNetwork);
        // The switches are set before this fragment becomes their listener below, so on the first
        // init these calls do not reach onCheckedChanged.
        switchNetwork.setChecked(Constant.isNetwork);
        switchType.setChecked(Constant.isGrid);
        textView_appname.setText(getString(R.string.app_name));
        textView_email.setText(getString(R.string.email));
        textView_version.setText(getVersionName());
        textView_company.setText(getString(R.string.dalrotec));
        textView_website.setText("http://company.example");
        textView_contact.setText(getString(R.string.contact));

        textView_email.setOnClickListener(this);
        textView_company.setOnClickListener(this);
        textView_website.setOnClickListener(this);

        switchNetwork.setOnCheckedChangeListener(this);
        switchType.setOnCheckedChangeListener(this);
        switchTextToSpeech.setOnCheckedChangeListener(this);

        ((TextView) view.findViewById(R.id.currentLanguage)).setText(Constant.enableLanguage.equals("ko") ? "한국어" : "English");

        // Replaces the R.id.fragment container with LanguageFragment and adds it to the back
        // stack, so Back returns here. The top bar is switched to title mode through
        // MainActivity's fields.
        view.findViewById(R.id.languageLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                LanguageFragment fragment = new LanguageFragment();
                fragment.setArguments(new Bundle());
                ((MainActivity) getActivity()).controlDrawable.setVisibility(View.GONE);
                ((MainActivity) getActivity()).backImage.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).imgHome.setVisibility(View.GONE);
                ((MainActivity) getActivity()).fragmentTitle.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).fragmentTitle.setText(Constant.getHtmlString(getString(R.string.enable_language)));
                // The title is set twice: first from Constant.getHtmlString, then from the plain
                // resource after commit. The later call is the text left showing.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.fragment, fragment, "");
                transaction.addToBackStack(null);
                transaction.commit();
                ((MainActivity) getActivity()).fragmentTitle.setText(R.string.enable_language);
            }
        });

    }

    /**
     * Falls back to an empty string if the package lookup throws, so the version field is blank
     * instead of crashing.
     */
    private String getVersionName(){
        String version = "";
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e){
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.textView_about_email :
                // ACTION_SENDTO with a "mailto:" URI is offered only to email apps. The recipient
                // is the address text shown on screen.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.setFlags(0);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{textView_email.getText().toString()});
                // Without a mail app nothing can take the intent; the address stays shown on screen.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
                break;
            case R.id.textView_about_site :
                // Opens the site inside ActivityWebView through its "url" extra rather than in an
                // external browser.
                Intent i = new Intent(getActivity(), ActivityWebView.class);
                i.putExtra("url", "http://company.example");
                startActivity(i);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){
            // Each case updates the in-memory Constant flag, which other screens read immediately,
            // and the stored preference, which keeps the value across restarts.
            case R.id.switchNetwork :
                Constant.isNetwork = isChecked;
                customSharedPreference.putValue("isNetwork", isChecked);
                break;
            case R.id.switchTextToSpeech:
                Constant.isTTS = isChecked;
                customSharedPreference.putValue("isTTS", isChecked);
                // Only text-to-speech changes are broadcast, as "ttsChanged" with the new value in
                // "isTTS".
                Intent intent = new Intent("ttsChanged");
                intent.putExtra("isTTS", isChecked);
                getActivity().sendBroadcast(intent);
                break;
            case R.id.switchType :
                // No broadcast is sent. MainListFragment picks its layout from Constant.isGrid
                // when init runs on its next resume.
                Constant.isGrid = isChecked;
                customSharedPreference.putValue("isGrid", isChecked);
                break;
        }
    }
}
