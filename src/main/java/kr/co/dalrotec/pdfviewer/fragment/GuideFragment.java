/*
 * Shows a five-page guide in a ViewPager with a dot indicator, and marks the first-launch flag in
 * the "Catharsis" preferences as done the first time it is opened. The pages are built once in
 * onCreateView. onResume calls init, which looks up the views, attaches a new adapter and builds
 * the dots again each time. Swiping moves the selected dot, the next button advances one page, and
 * skip loads MainListFragment.
 */
package kr.co.dalrotec.pdfviewer.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.activity.MainActivity;
import kr.co.dalrotec.pdfviewer.adapter.GuideViewPagerAdapter;
import kr.co.dalrotec.pdfviewer.custom.CircleAnimIndicator;
import kr.co.dalrotec.pdfviewer.model.GuideModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

public class GuideFragment extends BaseFragment implements View.OnClickListener
{
    private View view;
    private ImageView imageNext, imageSkip;
    private ViewPager viewPager;
    private GuideViewPagerAdapter adapter;
    private CircleAnimIndicator circleAnimIndicator;
    private List<GuideModel> guideList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.read_fragment_guide, container, false);
        ((MainActivity) getActivity()).setTopView(getString(R.string.guide));

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Catharsis", Context.MODE_PRIVATE);
        // The flag defaults to true when it has never been stored, and Constant keeps the value
        // read here, so it stays true for the rest of the first session even though false is
        // written below.
        Constant.isAppFirst = sharedPreferences.getBoolean("isAppFirst", true);
        if (Constant.isAppFirst)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isAppFirst", false);
            // commit writes the change synchronously, so the next launch reads false.
            editor.commit();
        }

        // The order of these adds sets the page order, and the indicator takes its dot count from
        // the size of this list.
        guideList = new ArrayList<>();
        guideList.add(new GuideModel(R.drawable.read_app_guide1, getString(R.string.guide_title_1), getString(R.string.guide_content_1)));
        guideList.add(new GuideModel(R.drawable.read_app_guide2, getString(R.string.guide_title_2), getString(R.string.guide_content_2)));
        guideList.add(new GuideModel(R.drawable.read_app_guide3, getString(R.string.guide_title_3), getString(R.string.guide_content_3)));
        guideList.add(new GuideModel(R.drawable.read_app_guide4, getString(R.string.guide_title_4), getString(R.string.guide_content_4)));
        guideList.add(new GuideModel(R.drawable.read_app_guide5, getString(R.string.guide_title_5), getString(R.string.guide_content_5)));

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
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
    }

    public void init()
    {
        imageNext = (ImageView) view.findViewById(R.id.imageNext);
        imageSkip = (ImageView) view.findViewById(R.id.imageSkip);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        adapter = new GuideViewPagerAdapter(getActivity(), guideList);

        circleAnimIndicator = (CircleAnimIndicator) view.findViewById(R.id.circleAnimIndicator);
        // init runs on every onResume, so the indicator setup below is repeated each time the
        // fragment resumes.
        circleAnimIndicator.setClear();
        circleAnimIndicator.setItemMargin(15);
        circleAnimIndicator.setAnimDuration(300);
        // One dot per guide page, drawn with the unselected and selected drawables.
        circleAnimIndicator.createDotPanel(guideList.size(),
                R.drawable.guide_unselect, R.drawable.guide_select);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            public void onPageScrollStateChanged(int state)
            {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            // Page index and dot index match one to one, so the selected page's position is passed
            // straight to the indicator.
            public void onPageSelected(int position)
            {
                circleAnimIndicator.selectDot(position);
            }
        });

        imageNext.setOnClickListener(this);
        imageSkip.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imageSkip:
                ((MainActivity) getActivity()).loadFrag(new MainListFragment(), getString(R.string.home));
                break;
            case R.id.imageNext:
                // Moves forward one page from the current one; for example, from page 0 of 5 it
                // goes to page 1.
                if (viewPager.getCurrentItem() < guideList.size())
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            default:
                break;
        }
    }
}
