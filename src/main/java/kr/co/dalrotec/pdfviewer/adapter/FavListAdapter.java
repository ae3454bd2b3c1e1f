/*
 * Rows are bound from arrayList. The title language is picked by deviceLanguage, and the size is
 * looked up in fileList by file code. Each MyViewHolder keeps its bound model and its own slide
 * state. Its touch listener feeds a GestureDetectorCompat that turns drags into margin offsets and
 * taps into cell clicks. The click listeners report the bound model to the ChatAdapterInterface
 * given through setOnDeleteClick. dataChanged swaps arrayList and redraws every row, while
 * fileList stays as given to the constructor.
 */
package kr.co.dalrotec.pdfviewer.adapter;

import android.content.Context;
import android.transition.TransitionManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.custom.CircleImageView;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

/**
 * Lists the favorites in the rows of the download list. A tap on a row opens its item; dragging a
 * row left uncovers its delete button, which removes the favorite.
 */
public class FavListAdapter extends RecyclerView.Adapter<FavListAdapter.MyViewHolder> {

    /**
     * Both lists are kept as given, not copied; getItemCount reads arrayList and getFileSize reads
     * fileList on every call.
     */
    private List<CatharsisListModel> arrayList;
    private List<DownloadContentsModel> fileList;
    private Context mContext;
    /**
     * Compared with "ko" to choose strSubject1; any other value picks strSubject2.
     */
    private String deviceLanguage;
    /**
     * Null until setOnDeleteClick is called; taps and deletes before then do nothing beyond
     * closing the row.
     */
    ChatAdapterInterface listener;

    public FavListAdapter(Context context, List<CatharsisListModel> arrayList, String deviceLanguage, List<DownloadContentsModel> fileList) {
        this.mContext = context;
        this.arrayList = arrayList;
        this.deviceLanguage = deviceLanguage;
        this.fileList = fileList;
    }

    public void setOnDeleteClick(ChatAdapterInterface mOnItemClick) {
        this.listener = mOnItemClick;
    }

    /**
     * Both callbacks receive the model last bound to the row, not a position, so they stay right
     * after the list changes.
     */
    public interface ChatAdapterInterface {

        void deleteClicked(CatharsisListModel obj);

        void cellClicked(CatharsisListModel obj);
    }

    /**
     * Replaces only the favourites and redraws all rows; fileList, and so the sizes shown, stay as
     * they were.
     */
    public void dataChanged(List<CatharsisListModel> items) {
        this.arrayList = items;
        notifyDataSetChanged();
    }

    @Override
    public FavListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item_download, parent, false);
        return new FavListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavListAdapter.MyViewHolder holder, final int position) {
        try {
            final CatharsisListModel movie = arrayList.get(position);
            // The tap and delete callbacks read this field, so they act on the item now bound.
            holder.model = movie;
            // A recycled row that was left open comes back closed.
            if (holder.open) {
                holder.slide(false);
            }

            if (deviceLanguage.equals("ko")) {
                holder.title.setText(Constant.getHtmlString(movie.getStrSubject1()));
            } else {
                holder.title.setText(Constant.getHtmlString(movie.getStrSubject2()));
            }

            holder.credit.setText(Constant.getHtmlString(movie.getStrCategory()));
            holder.genre.setText(String.format(mContext.getString(R.string.view_count), movie.getIntRead()));
            holder.pageCount.setText(String.format(mContext.getString(R.string.book_page_count), movie.getIntCount()));
            // The size is empty when fileList has no PDF entry for this file code.
            holder.sizeTxt.setText(String.format(mContext.getString(R.string.file_size), getFileSize(movie.getStrFileCode())));
            Glide.with(mContext).load(movie.getStrImageLink())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.catharsis_default)
                    .into(holder.image);

            // Every row here is a favorite.
            holder.imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_hover));
            // The title is reused as the row's accessibility description, so this must follow the
            // title text being set.
            holder.cell.setContentDescription(holder.title.getText());
        } catch (Exception e) {
            // A failure anywhere in binding is printed and leaves the row partly bound, rather
            // than stopping the list.
            e.printStackTrace();
        }
    }

    /**
     * Size of the last PDF entry of fileList with this file code, or an empty string.
     */
    public String getFileSize(String fileCode) {
        String readSize = "";
        for (int i = 0; i < fileList.size(); i++) {
            DownloadContentsModel downloadContentsModel = fileList.get(i);
            // A name counts as a PDF if it contains ".pdf" or ".PDF" anywhere, and later matches
            // overwrite earlier ones: entries (C1, a.pdf, 10) then (C1, b.PDF, 20) give 20.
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

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set on each bind; the listeners below read it when the tap happens.
         */
        CatharsisListModel model;
        LinearLayout cell;
        RelativeLayout lyt_parent;
        Button btnDelete;
        CircleImageView image;
        ImageView imgFav;
        TextView title, credit, pageCount, genre, sizeTxt;
        /**
         * open is the row's settled state; totalx is the current drag offset in pixels, from 0 up
         * to the delete button's width.
         */
        boolean open;
        float totalx;
        private GestureDetectorCompat gestureDetector;

        public MyViewHolder(View view) {
            super(view);
            imgFav = view.findViewById(R.id.imgFav);
            cell = view.findViewById(R.id.chat_row_cell);
            title = view.findViewById(R.id.title);
            credit = view.findViewById(R.id.credit);
            genre = view.findViewById(R.id.genre);
            sizeTxt = view.findViewById(R.id.sizeTxt);
            pageCount = view.findViewById(R.id.pageCount);
            image = view.findViewById(R.id.image);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            btnDelete = view.findViewById(R.id.btnDelete);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is closed before the model is reported to the listener.
                    slide(false);
                    if (listener != null) {
                        listener.deleteClicked(model);
                    }
                }
            });

            // A tap on an open row only closes it.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (open) {
                        slide(false);
                    } else if (listener != null) {
                        listener.cellClicked(model);
                    }
                }
            });

            gestureDetector = new GestureDetectorCompat(mContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming ACTION_DOWN makes the detector return true for it, so the touch
                    // listener consumes the press and the detector sees the moves that follow.
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The touch listener consumes taps, so the view's own click handling does not
                    // run; performClick runs the cell's click listener instead.
                    return cell.performClick();
                }

                @Override
                public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
                    // distanceX is positive while the finger moves left, so the row follows it
                    // open, up to the width of the delete button.
                    totalx = Math.max(0, Math.min(btnDelete.getWidth(), totalx + distanceX));
                    // With a 200-pixel button and totalx 150, a move of 80 left gives min(200,
                    // 230) = 200. From 20, a move of 30 right gives max(0, -10) = 0.
                    setOffset((int) totalx);
                    return true;
                }
            });

            // The detector takes taps and drags; the ACTION_UP or ACTION_CANCEL that ends a drag
            // falls through and snaps the row open past half the button width, else closed.
            cell.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (gestureDetector.onTouchEvent(event)) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Animates the margin change that slide makes to the cell.
                        TransitionManager.beginDelayedTransition(lyt_parent);
                        // With a 200-pixel button, the row opens when the drag ended past 100
                        // pixels.
                        slide(totalx > btnDelete.getWidth() / 2f);
                    }
                    return false;
                }
            });
        }

        void slide(boolean toOpen) {
            // The drag offset is reset too, so the next drag starts from the settled position.
            open = toOpen;
            totalx = toOpen ? btnDelete.getWidth() : 0;
            setOffset((int) totalx);
        }

        /**
         * Shifts the cell left by offset pixels, uncovering that much of the delete button.
         */
        void setOffset(int offset) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
            // A negative left margin and an equal positive right margin move the cell without
            // changing its width; offset 120 gives margins (-120, 0, 120, 0).
            lp.setMargins(-offset, 0, offset, 0);
            cell.setLayoutParams(lp);
        }
    }
}
