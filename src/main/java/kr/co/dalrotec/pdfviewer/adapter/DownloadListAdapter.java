/*
 * Binds downloaded items into rows showing title, category, view count, page count, PDF size, a
 * cover image and a favorite icon from Constant.dbManager.checkFav. A GestureDetector feeds
 * horizontal drag distance into freescroll. When the finger lifts or the gesture is cancelled,
 * handleScrollFinished compares the drag with the delete button's width and snaps the cell open
 * with slideLeft or closed with slideRight. Taps on a closed cell and presses of the delete button
 * go to the ChatAdapterInterface listener. A Filter narrows the shown list by file name.
 */
package kr.co.dalrotec.pdfviewer.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.custom.CircleImageView;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.model.DownloadModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

/**
 * Lists downloaded items; each row can be swiped left to reveal a delete button. isScrolling and
 * mLastClickTime are adapter fields shared by all rows, while the open state and the drag distance
 * totalx belong to each holder.
 */
public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.MyViewHolder> {

    /**
     * Set by any row's onScroll and cleared by the row that next sees ACTION_UP or ACTION_CANCEL.
     */
    public boolean isScrolling = false;
    private List<DownloadModel> arrayList;
    private List<DownloadModel> filteredArrayList;
    private List<DownloadContentsModel> fileList;
    private OnItemClickListener mOnItemClickListener;
    private OnFavoriteClickListener mOnItemFavoriteListener;
    private Context mContext;
    private NameFilter filter;
    private String deviceLanguage;
    /**
     * Used without a null check by the delete button and by taps on a closed cell, so it must be
     * set through setOnDeleteClick before rows are touched.
     */
    ChatAdapterInterface listener;
    /**
     * Uptime of the last tap seen by any row; it starts at 0, so the first tap is accepted once
     * the device has been up more than 600 ms.
     */
    private long mLastClickTime;
    /**
     * Taps that come within this many milliseconds of the previous tap are ignored.
     */
    private final static long MIN_CLICK_INTERVAL = 600;

    public DownloadListAdapter(Context context, List<DownloadModel> arrayList, String deviceLanguage,List<DownloadContentsModel> fileList) {

        this.mContext = context;
        this.arrayList = arrayList;
        this.filteredArrayList = arrayList;
        this.deviceLanguage = deviceLanguage;
        this.fileList = fileList;
    }

    /**
     * The listener set here receives taps on the cover image (holder.image), as wired in
     * onBindViewHolder.
     */
    public void setOnFavolriteClickListener(final DownloadListAdapter.OnFavoriteClickListener onFavoriteClickListener) {
        this.mOnItemFavoriteListener = onFavoriteClickListener;
    }

    public void setOnDeleteClick(ChatAdapterInterface mOnItemClick) {

        this.listener = mOnItemClick;
    }

    public void setOnItemClickListener(final DownloadListAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick(View view, DownloadModel obj, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, DownloadModel obj, int position);
    }

    public interface ChatAdapterInterface {

        void deleteClicked(DownloadModel obj);

        void cellClicked(DownloadModel obj);
    }

    /**
     * Resets both lists, so later filtering searches the new items.
     */
    public void dataChanged(List<DownloadModel> items) {

        this.arrayList = items;
        this.filteredArrayList = items;
        notifyDataSetChanged();
    }

    @Override
    public DownloadListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item_download, parent, false);
        return new DownloadListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DownloadListAdapter.MyViewHolder holder, final int position) {
        try {
            final DownloadModel movie = arrayList.get(position);
            // The holder keeps the bound model because the delete button and the tap handling are
            // wired once in the constructor and must act on the current item.
            holder.downloadModel = movie;
            // A recycled row that was left open comes back closed.
            if (holder.open) {
                holder.slideRight();
            }

            if (deviceLanguage.equals("ko")) {
                holder.title.setText(Constant.getHtmlString(movie.getStrSubject1()));
            } else {
                holder.title.setText(Constant.getHtmlString(movie.getStrSubject2()));
            }

            holder.credit.setText(Constant.getHtmlString(movie.getStrCategory()));
            holder.genre.setText(String.format(mContext.getString(R.string.view_count), movie.getIntRead()));
            holder.pageCount.setText(String.format(mContext.getString(R.string.book_page_count), movie.getIntCount()));
            holder.sizeTxt.setText(String.format(mContext.getString(R.string.file_size), getFileSize(movie.getStrFileCode())));
            Glide.with(mContext).load(movie.getStrImageLink())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.catharsis_default)
                    .into(holder.image);

            // Constant.dbManager is used at every bind, so it must be set before rows are shown.
            if (Constant.dbManager.checkFav(movie.getStrFileCode())) {
                holder.imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_hover));
            } else {
                holder.imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav));
            }

            // A tap on the cover image goes to the favorite listener, not to the item listener.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mOnItemFavoriteListener != null) {
                        mOnItemFavoriteListener.onFavoriteClick(view, movie, position);
                    }
                }
            });

            holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, movie, position);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole fileList and keeps the size of the last entry that matches; it returns an
     * empty string when none match.
     */
    public String getFileSize(String fileCode){

        String readSize = "";

        for (int i = 0; i < fileList.size(); i++) {

            DownloadContentsModel downloadContentsModel = fileList.get(i);
            // An entry must have the same file code and a name containing ".pdf" or ".PDF". For
            // example, for code A1 with "a.pdf" and "a.zip", only the size of "a.pdf" is used.
            if (downloadContentsModel.getStrFileCode().equals(fileCode) && (downloadContentsModel.getStrFileName().contains(".pdf") || downloadContentsModel.getStrFileName().contains(".PDF"))) {

                readSize = downloadContentsModel.getIntFileSize();
            }
        }
        return readSize;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after filtering or dataChanged the same id can refer to a
        // different item.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Read again after every layout pass and 0 until the first one. While it is 0, freescroll
         * changes nothing and handleScrollFinished opens the row on any positive drag.
         */
        float buttonTotalWidth;
        DownloadModel downloadModel;
        LinearLayout cell;
        /**
         * Sum of the horizontal scroll distances of the current drag; it is set to the button
         * width when the row opens and to 0 when it closes.
         */
        float totalx;
        /**
         * True after slideLeft and false after slideRight; it decides which threshold
         * handleScrollFinished uses and what a tap does.
         */
        boolean open;
        RelativeLayout lyt_parent;
        Button btnDelete;
        CircleImageView image;
        private GestureDetectorCompat gestureDetector;
        public TextView title, credit, pageCount, genre, sizeTxt;
        public ImageView foreign, subtitle, audio, imgFav;

        public MyViewHolder(View view) {
            super(view);
            imgFav = view.findViewById(R.id.imgFav);
            cell = (LinearLayout) view.findViewById(R.id.chat_row_cell);
            title = view.findViewById(R.id.title);
            credit = view.findViewById(R.id.credit);
            genre = view.findViewById(R.id.genre);
            sizeTxt = view.findViewById(R.id.sizeTxt);
            pageCount = view.findViewById(R.id.pageCount);
            image = view.findViewById(R.id.image);
            lyt_parent = (RelativeLayout) view.findViewById(R.id.lyt_parent);
            btnDelete = (Button) view.findViewById(R.id.btnDelete);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Hands the bound model to the delete listener and then closes the row, which
                    // also resets totalx.
                    listener.deleteClicked(downloadModel);
                    slideRight();
                }
            });

            lyt_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The button width is captured here, once it has been laid out, because before
                    // layout it reads as 0.
                    buttonTotalWidth = btnDelete.getWidth();
                }
            });
            gestureDetector = new GestureDetectorCompat(mContext, new ChatRowGesture());

            // Touches on the cell go first to the gesture detector; when the detector does not
            // consume an event, an up or cancel ends a drag.
            cell.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector consumes the down event (see onDown), and it consumes move
                    // events once onScroll runs, which keeps the rest of the gesture coming to
                    // this cell.
                    if (gestureDetector.onTouchEvent(event)) {
                        return true;
                    } else {
                        Log.i("DownloadAdapter", String.valueOf(event.getAction()));
                        // Both up and cancel end the drag, so a gesture taken over by the parent
                        // still snaps the row open or closed.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (isScrolling) {
                                isScrolling = false;
                                handleScrollFinished();
                            }
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (isScrolling) {
                                isScrolling = false;
                                handleScrollFinished();
                            }
                        }
                    }
                    // Events the detector did not consume are returned as unhandled.
                    return false;
                }
            });
        }

        public class ChatRowGesture extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {

                long currentTimestamp = SystemClock.uptimeMillis();
                long elapsed = currentTimestamp - mLastClickTime;
                // mLastClickTime is updated even when a tap is ignored, and it is shared across
                // rows. For example, taps at 10000, 10500 and 11000 ms are each within 600 ms of
                // the one before, so only the first is acted on, even if the later taps land on
                // other rows.
                mLastClickTime = currentTimestamp;

                // Ignore taps that follow the previous one too quickly
                if (elapsed <= MIN_CLICK_INTERVAL) {
                    return false;
                }

                // On a closed row the tap is a click; on an open row it only closes the row.
                if (!open) {
                    listener.cellClicked(downloadModel);
                } else {
                    slideRight();
                }
                return true;
            }

            /**
             * distanceX is the previous x minus the current x, so a drag to the left adds positive
             * amounts. For example, moving 30 px left over several events raises totalx by 30.
             * Vertical movement is ignored.
             */
            @Override
            public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
                isScrolling = true;
                totalx += distanceX;
                freescroll(totalx);
                return true;
            }

            /**
             * Returning true for the down event makes the touch listener claim the gesture;
             * without it, onScroll and onSingleTapUp would not be reached for this cell.
             */
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return true;
            }

        }

        /**
         * An open row uses a higher threshold than a closed one. With a 240 px button, a closed
         * row opens when totalx is over 80. An open row starts at totalx 240 and closes once it
         * has been dragged right by 80 px or more, which leaves totalx at 160 or less.
         */
        void handleScrollFinished() {
            if (open) {
                if (totalx > (buttonTotalWidth * 2) / 3) {
                    slideLeft();
                    totalx = buttonTotalWidth;
                } else {
                    slideRight();
                    totalx = 0;
                }
            } else {
                if (totalx > (buttonTotalWidth / 3)) {
                    slideLeft();
                    totalx = buttonTotalWidth;
                } else {
                    slideRight();
                    totalx = 0;
                }
            }
        }

        /**
         * Clears both margins with an animated transition, marks the row closed and resets totalx.
         */
        void slideRight() {
            TransitionManager.beginDelayedTransition(lyt_parent);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            cell.setLayoutParams(lp);
            open = false;
            totalx = 0;
        }

        /**
         * A left margin of minus the button width and a right margin of the button width shift the
         * cell left by exactly the button's width, animated by the transition.
         */
        void slideLeft() {
            TransitionManager.beginDelayedTransition(lyt_parent);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
            lp.setMargins((int) (buttonTotalWidth * -1), 0, (int) buttonTotalWidth, 0);
            cell.setLayoutParams(lp);
            open = true;
        }

        /**
         * Keeps the current left margin and sets the right margin to the drag distance. Values at
         * or below 0, or at or above the button width, leave the last margin in place until the
         * snap.
         */
        void freescroll(float totalX) {
            if ((totalX < buttonTotalWidth) && (totalX > 0)) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
                lp.setMargins(lp.leftMargin, 0, (int) totalX, 0);
                cell.setLayoutParams(lp);
            }
        }

    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    private class NameFilter extends Filter {

        /**
         * Lowercases the query and keeps the items whose file name, not title, contains it. An
         * empty query hands back the stored full list itself.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // We implement here the filter logic
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty constraint restores the full list last given.
            if (constraint == null || constraint.toString().length() <= 0) {
                // No filter implemented we return all the list
                synchronized (this) {
                    result.values = filteredArrayList;
                    result.count = filteredArrayList.size();
                }
            } else {
                // We perform filtering operation
                ArrayList<DownloadModel> filtered = new ArrayList<>();
                // The search always runs over filteredArrayList, so each new query starts again
                // from the full list.
                int length = filteredArrayList.size();
                for (int i = 0; i < length; i++) {
                    if (filteredArrayList.get(i).getStrFileName().toLowerCase().contains(constraint)) {
                        filtered.add(filteredArrayList.get(i));
                    }
                }
                result.count = filtered.size();
                result.values = filtered;
            }
            return result;
        }

        /**
         * Runs on the UI thread; only arrayList is replaced, so filteredArrayList stays the full
         * list until dataChanged is called.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            arrayList = (ArrayList<DownloadModel>) results.values;
            notifyDataSetChanged();
        }

    }
}
