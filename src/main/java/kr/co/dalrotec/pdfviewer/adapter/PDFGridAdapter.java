/*
 * Binds a grid of cover images and forwards taps and long presses on each image to listeners set
 * by the caller. Each image also gets a favorite marker, decided by a lookup in the SQLite
 * Favorite table. The list given to the constructor is held twice: modelList is what getItemCount
 * and onBindViewHolder read, while filteredArrayList stays as the base that every search scans.
 * NameFilter builds a new list from filteredArrayList, swaps it into modelList and rebinds all
 * rows. The database must be open whenever rows are bound, because each bind runs one query.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;

/**
 * Grid adapter that shows each item's cover image and a favorite marker. It can narrow the visible
 * items by a case-insensitive search on the subject of the chosen language, as the lists show it.
 */
public class PDFGridAdapter extends RecyclerView.Adapter<PDFGridAdapter.ViewHolder> {

    /**
     * Queried by checkFav on every bind; this adapter never opens or closes it.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Picks the searched subject: "ko" uses getStrSubject1, and any other value uses
     * getStrSubject2.
     */
    private String deviceLanguage;
    private NameFilter filter;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView gridImage;
        public ImageView imgFav;

        public ViewHolder(View v) {
            super(v);
            gridImage = v.findViewById(R.id.gridImage);
            imgFav = v.findViewById(R.id.imgFav);
        }
    }

    private List<CatharsisListModel> modelList;
    /**
     * Set once in the constructor to the same list as modelList. Every search starts from it, so
     * typing "ab" and then "abc" scans the full list both times rather than narrowing the previous
     * result.
     */
    private List<CatharsisListModel> filteredArrayList;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private onItemLongClickListener mOnItemLongClickListener;
    /**
     * Highest position already animated by animateHeartButton; -1 means none yet, so a first call
     * with position 0 still runs.
     */
    private int lastPosition = -1;
    private boolean isGrid = false;
    private final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * A tension of 4 makes the scale pass beyond 1 before settling, which gives animateHeartButton
     * its bounce.
     */
    private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
    /**
     * When true, the favorite marker is hidden on every row, whatever the Favorite table holds.
     */
    private boolean isFav;

    public PDFGridAdapter(Context c, List<CatharsisListModel> data, String deviceLanguage, SQLiteDatabase sqLiteDatabase, boolean isFav) {
        this.mContext = c;
        this.modelList = data;
        this.filteredArrayList = data;
        this.deviceLanguage = deviceLanguage;
        this.sqLiteDatabase = sqLiteDatabase;
        this.isFav = isFav;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CatharsisListModel obj, int position);
    }

    public interface onItemLongClickListener {
        void onItemLongClick(View view, CatharsisListModel obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLongClickListener(final onItemLongClickListener mOnLongClickListener) {
        this.mOnItemLongClickListener = mOnLongClickListener;
    }

    /**
     * Stores the flag and forces every row to rebind.
     */
    public void setChangeLayoutManager(boolean isGrid) {
        this.isGrid = isGrid;
        notifyDataSetChanged();
    }

    @Override
    public PDFGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item_grid, parent, false);
        return new PDFGridAdapter.ViewHolder(view);
    }

    /**
     * Converts dp to whole pixels using the screen density and truncates the fraction: at density
     * 1.5, 5 dp is 7.5 and becomes 7.
     */
    public int dp2px(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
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

    @Override
    public void onBindViewHolder(final PDFGridAdapter.ViewHolder holder, final int position) {

        try {
            // The position indexes modelList, so while a search is active it refers to the
            // narrowed list.
            final CatharsisListModel model = modelList.get(position);

            Glide.with(mContext)
                    .load(model.getStrImageLink())
                    .placeholder(R.drawable.catharsis_default)
                    .into(holder.gridImage);

            // The marker shows only for a favorite when isFav is false; a favorite with isFav true
            // still gets GONE. Both branches set visibility because a recycled holder keeps the
            // previous row's state.
            if (checkFav(model.getStrFileCode()) && !isFav) {
                holder.imgFav.setVisibility(View.VISIBLE);
            } else {
                holder.imgFav.setVisibility(View.GONE);
            }

            // Returning true consumes the long press, so the click listener below does not also
            // fire for it.
            holder.gridImage.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(v, model, position);
                    }
                    return true;
                }
            });

            // The callback receives the model and the position captured when this row was bound.
            holder.gridImage.setOnClickListener(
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
     * Animates only when maxPosition exceeds the last animated position, then records it, so calls
     * with 3 and then 2 animate once. The view first spins from 0 to 360 degrees over 300 ms. Then
     * scaleX and scaleY grow together from 0.2 to 1 over another 300 ms, for 600 ms in all.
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
        // Counts modelList, so while a search is active the grid shrinks to the number of matches.
        return this.modelList.size();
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
         * chosen subject, lowercased, contains it; "Ab" becomes "ab" and matches "The ABC". An
         * empty constraint returns filteredArrayList itself, with its full size.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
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
            // Runs on the main thread. It swaps the result into modelList and rebinds, leaving
            // filteredArrayList as the base for the next search.
            modelList = (ArrayList<CatharsisListModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
