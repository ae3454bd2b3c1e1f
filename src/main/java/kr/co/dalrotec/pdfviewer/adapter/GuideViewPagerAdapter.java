/*
 * Builds one ViewPager page per GuideModel, in list order.
 */
package kr.co.dalrotec.pdfviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.model.GuideModel;

/**
 * One guide page per GuideModel: its image, title and content.
 */
public class GuideViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<GuideModel> guideList;

    public GuideViewPagerAdapter(Context context, List<GuideModel> guideList) {
        this.mContext = context;
        this.guideList = guideList;
    }

    /**
     * Inflates the page without attaching it, fills it from the entry at position, then adds it to
     * the container itself. The view returned is the page's key, which isViewFromObject compares
     * by identity.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.read_item_guide, container, false);
        GuideModel guideModel = guideList.get(position);

        ImageView guideImage = view.findViewById(R.id.guideImage);
        TextView guideTitle = view.findViewById(R.id.guideTitle);
        TextView guideContent = view.findViewById(R.id.guideContent);
        guideImage.setImageResource(guideModel.getImageDrawable());
        guideTitle.setText(guideModel.getStrTitle());
        guideContent.setText(guideModel.getStrContent());

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the page view, so removing it undoes what instantiateItem added.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Read on each call, so the page count follows the list.
        return guideList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
