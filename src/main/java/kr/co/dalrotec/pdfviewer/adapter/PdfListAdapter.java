/*
 * Binds document rows, each showing a subject in the device language, the category, read count,
 * page count, PDF file size, a cover image and a favorite icon. Taps go to two listeners set by
 * the caller: the cover image goes to OnFavoriteClickListener and the whole row goes to
 * OnItemClickListener. Every bind queries the SQLite Favorite table through checkFav and scans
 * fileList through getFileSize. A search through getFilter narrows modelList while
 * filteredArrayList keeps the full set, and dataChanged resets both and rebinds. The database must
 * be open whenever rows are bound.
 */
package kr.co.dalrotec.pdfviewer.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

public class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.ViewHolder> {

    /**
     * Simple class name, used as the tag for Constant.setLog in onBindViewHolder.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Read by checkFav on every bind; this class never opens or closes it.
     */
    public SQLiteDatabase sqLiteDatabase;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView credit;
        public TextView genre;
        public TextView sizeTxt, pageCount;
        public ImageView image;
        public ImageView foreign;
        public ImageView audio;
        public ImageView subtitle;
        public LinearLayout lyt_parent;
        public ImageView imgFav;

        public ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            credit = v.findViewById(R.id.credit);
            genre = v.findViewById(R.id.genre);
            pageCount = v.findViewById(R.id.pageCount);
            sizeTxt = v.findViewById(R.id.sizeTxt);
            image = v.findViewById(R.id.image);
            imgFav = v.findViewById(R.id.imgFav);
            lyt_parent = v.findViewById(R.id.lyt_parent);
        }
    }

    /**
     * modelList is what the list shows and what filter results replace. filteredArrayList keeps
     * the list last given to the constructor or dataChanged, and every search runs over it.
     */
    private List<CatharsisListModel> modelList;
    private List<CatharsisListModel> filteredArrayList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private OnFavoriteClickListener mOnItemFavoriteListener;
    /**
     * Highest position already animated by animateHeartButton; it starts at -1, so a first call
     * with position 0 runs.
     */
    private int lastPosition = -1;
    private final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * A tension of 4 makes the scale pass beyond 1 before settling, which gives the bounce in
     * animateHeartButton.
     */
    private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    private NameFilter filter;
    /**
     * Download records that getFileSize scans by file code to fill each row's size text.
     */
    private List<DownloadContentsModel> fileList;
    /**
     * Selects the subject field for both display and search: "ko" uses getStrSubject1, and
     * anything else uses getStrSubject2.
     */
    private String deviceLanguage;

    /**
     * The same list becomes both modelList and filteredArrayList, so the first search scans
     * everything passed in here.
     */
    public PdfListAdapter(Context c, List<CatharsisListModel> data, String deviceLanguage, SQLiteDatabase sqLiteDatabase, List<DownloadContentsModel> fileList) {
        this.mContext = c;
        this.modelList = data;
        this.filteredArrayList = data;
        this.deviceLanguage = deviceLanguage;
        this.sqLiteDatabase = sqLiteDatabase;
        this.fileList = fileList;
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick(View view, CatharsisListModel obj, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CatharsisListModel obj, int position);
    }

    /**
     * Stores the listener that receives taps on a row's cover image.
     */
    public void setOnFavolriteClickListener(final OnFavoriteClickListener mItemFavoriteListener) {
        this.mOnItemFavoriteListener = mItemFavoriteListener;
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public PdfListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item_main, parent, false);
        return new PdfListAdapter.ViewHolder(view);
    }

    /**
     * Converts dp to whole pixels using the screen density, truncating any fraction: at density
     * 2.0, 8 dp gives 16 px.
     */
    public int dp2px(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Replaces the shown list and the list that later searches run over.
     */
    public void dataChanged(List<CatharsisListModel> data) {

        this.modelList = data;
        this.filteredArrayList = data;
        // Rebinds every row, because the whole list may differ from the old one.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final PdfListAdapter.ViewHolder holder, final int position) {

        try {
            // The position indexes modelList, which after a search is the narrowed list.
            final CatharsisListModel model = modelList.get(position);

            // "ko" shows getStrSubject1, and any other language shows getStrSubject2. The filter
            // matches the same field.
            if (deviceLanguage.equals("ko")) {
                holder.title.setText(Constant.getHtmlString(model.getStrSubject1()));
            } else {
                holder.title.setText(Constant.getHtmlString(model.getStrSubject2()));
            }
            holder.credit.setText(Constant.getHtmlString(model.getStrCategory()));
            // String.format fills the view_count string resource with the read count; the resource
            // supplies the wording around the number.
            holder.genre.setText(String.format(mContext.getString(R.string.view_count),
                    model.getIntRead()));
            holder.pageCount.setText(String.format(mContext.getString(R.string.book_page_count),
                    model.getIntCount()));
            Constant.setLog(TAG, "this.getFileSize(model.getStrFileCode()) : " + this.getFileSize(model.getStrFileCode()));
            // getFileSize returns an empty string when no PDF entry matches, and the size text is
            // then formatted with that empty value.
            holder.sizeTxt.setText(String.format(mContext.getString(R.string.file_size), this.getFileSize(model.getStrFileCode())));

            Glide.with(mContext)
                    .load(model.getStrImageLink())
                    .placeholder(R.drawable.catharsis_default)
                    .into(holder.image);

            // Accessibility text: the row reads out its title, and the cover image reads the
            // talk_fav text built from the same title.
            holder.lyt_parent.setContentDescription(holder.title.getText());
            holder.image.setContentDescription(String.format(mContext.getString(R.string.talk_fav),
                    holder.title.getText()));

            // Both branches set a drawable because a recycled holder keeps the previous row's
            // icon; fav_hover marks an item found in the Favorite table.
            if (checkFav(model.getStrFileCode())) {
                holder.imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_hover));
            } else {
                holder.imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav));
            }

            // Taps on the cover image go to the favorite listener rather than the item listener.
            // Both callbacks receive the model and the position captured at bind time.
            holder.image.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnItemFavoriteListener != null) {
                                mOnItemFavoriteListener.onFavoriteClick(view, model, position);
                            }
                        }
                    }

            );

            holder.lyt_parent.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mOnItemClickListener != null) {
                                mOnItemClickListener.onItemClick(view, model, position);
                            }
                        }
                    }
            );
        } catch (Exception ex) {
            // A failure in any step is printed, and the remaining steps for this row are skipped.
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the Favorite table has at least one row whose strFileCode equals fileCode.
     * The code is passed as a bound argument, and the cursor is closed before returning.
     */
    public boolean checkFav(String fileCode) {
        boolean isFav = false;
        String[] user_columns = new String[]{"strFileCode"};
        String whereClause = "strFileCode =?";
        String[] whereArgs = new String[]{fileCode};

        Cursor cursor = sqLiteDatabase.query("Favorite", user_columns, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            isFav = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return isFav;
    }

    /**
     * Animates only when maxPosition exceeds the last animated position, then records it, so calls
     * with 3 and then 2 animate once. A 300 ms spin from 0 to 360 degrees runs first. Then scaleX
     * and scaleY grow together from 0.2 to 1 over another 300 ms.
     */
    public void animateHeartButton(final View view, int maxPosition) {

        //If the bound view wasn't previously displayed on screen, it's animated
        if (maxPosition > lastPosition) {

            AnimatorSet animatorSet = new AnimatorSet();

            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f);
            rotationAnim.setDuration(300);
            rotationAnim.setInterpolator(ACCELERATE_INTERPOLATOR);

            ObjectAnimator bounceScaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", 0.2f, 1f);
            bounceScaleXAnim.setDuration(300);
            bounceScaleXAnim.setInterpolator(OVERSHOOT_INTERPOLATOR);

            ObjectAnimator bounceScaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1f);
            bounceScaleYAnim.setDuration(300);
            bounceScaleYAnim.setInterpolator(OVERSHOOT_INTERPOLATOR);
            bounceScaleYAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });

            animatorSet.play(bounceScaleXAnim).with(bounceScaleYAnim).after(rotationAnim);
            animatorSet.start();

            lastPosition = maxPosition;
        }
    }

    @Override
    public int getItemCount() {
        // Counts modelList, so while a search is active the list shrinks to the number of matches.
        return this.modelList.size();
    }

    /**
     * Scans every entry and keeps the size of the last one whose code matches and whose name
     * contains ".pdf" or ".PDF"; a name such as "a.Pdf" does not count. For entries (A1, a.zip,
     * 3MB) and (A1, a.pdf, 1MB), code A1 gives 1MB. Returns "" when nothing matches.
     */
    public String getFileSize(String fileCode) {
        String size = "";
        for (int i = 0; i < fileList.size(); i++) {
            DownloadContentsModel file = fileList.get(i);
            if (file.getStrFileCode().equals(fileCode) && (file.getStrFileName().contains(".pdf") || file.getStrFileName().contains(".PDF"))) {
                size = file.getIntFileSize();
            }
        }
        return size;
    }

    /**
     * Creates one NameFilter on first use and returns that same instance on every later call.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    private class NameFilter extends Filter {
        /**
         * Android runs this off the main thread. A non-empty constraint keeps the items whose
         * shown subject contains the text, so "Ab" keeps "The ABC". An empty constraint returns
         * filteredArrayList itself, with its full size.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercases with the default locale, so the match on the shown subject ignores case.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<CatharsisListModel> nlist = new ArrayList<>();
                for (int i = 0, l = filteredArrayList.size(); i < l; i++) {
                    if ((deviceLanguage.equals("ko") ? filteredArrayList.get(i).getStrSubject1() : filteredArrayList.get(i).getStrSubject2()).toLowerCase().contains(constraint))
                        nlist.add(filteredArrayList.get(i));
                }
                result.count = nlist.size();
                result.values = nlist;
            } else {
                synchronized (this) {
                    result.values = filteredArrayList;
                    result.count = filteredArrayList.size();

                }
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // filteredArrayList is left untouched, so clearing the search brings back the full
            // list.
            modelList = (ArrayList<CatharsisListModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
