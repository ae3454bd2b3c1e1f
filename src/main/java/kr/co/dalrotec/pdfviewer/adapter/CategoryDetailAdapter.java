/*
 * Binds a category's items into rows. Favorite state is read from the Favorite table of the shared
 * database on every bind, and a PDF's size is looked up in the download contents list by file
 * code. The title is subject1 when the device language is "ko" and subject2 otherwise, and the
 * title filter makes the same choice. Filter results replace the shown list, while dataChanged
 * resets both the shown list and the searched list. Taps on the cover image and taps on the row go
 * to two separate optional listeners.
 */
package kr.co.dalrotec.pdfviewer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.custom.CircleImageView;
import kr.co.dalrotec.pdfviewer.database.DBManager;
import kr.co.dalrotec.pdfviewer.model.CatharsisListModel;
import kr.co.dalrotec.pdfviewer.model.DownloadContentsModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

/**
 * Lists a category's items with favorite state, page count, view count and PDF size, and filters
 * them by title. arrayList is what is shown; filteredArrayList keeps the list last given to the
 * constructor or dataChanged, and every filter pass searches that list.
 */
public class CategoryDetailAdapter extends RecyclerView.Adapter<CategoryDetailAdapter.MyViewHolder> {


    private List<CatharsisListModel> arrayList;
    /**
     * This list is only read, by getFileSize, to find each item's PDF size.
     */
    private List<DownloadContentsModel> fileList;
    private List<CatharsisListModel> filteredArrayList;
    private OnItemClickListener mOnItemClickListener;
    private OnFavoriteClickListener mOnItemFavoriteListener;
    private Context mContext;
    private DBManager dbManager;
    private SQLiteDatabase sqLiteDatabase;

    /**
     * Created on the first getFilter call and reused after that.
     */
    private NameFilter filter;
    private String deviceLanguage;

    public void setOnItemClickListener(final CategoryDetailAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * The listener set here receives taps on the cover image (holder.image), as wired in
     * onBindViewHolder.
     */
    public void setOnFavolriteClickListener(final CategoryDetailAdapter.OnFavoriteClickListener onFavoriteClickListener) {
        this.mOnItemFavoriteListener = onFavoriteClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CatharsisListModel obj, int position);
    }

    public interface OnFavoriteClickListener {
        void onFavoriteClick(View view, CatharsisListModel obj, int position);
    }

    public CategoryDetailAdapter(Context context, List<CatharsisListModel> arrayList, String deviceLanguage,List<DownloadContentsModel> fileList) {

        this.mContext = context;
        this.arrayList = arrayList;
        this.filteredArrayList = arrayList;
        this.deviceLanguage = deviceLanguage;
        // checkFav queries the app's shared database on every bind.
        this.dbManager = Constant.dbManager;
        // The readable database is opened once, here, and kept for all later checkFav calls, so
        // Constant.dbManager must already be set when the adapter is built.
        this.sqLiteDatabase = dbManager.getReadableDatabase();
        this.fileList = fileList;
    }

    /**
     * Returns true when the Favorite table has at least one row whose strFileCode equals fileCode;
     * duplicate rows still count as a single favorite.
     */
    public boolean checkFav(String fileCode) {

        // fileCode is passed as a bound argument to the "?" placeholder, and only the strFileCode
        // column is selected because only the row count is used.
        Cursor cursor = sqLiteDatabase.query("Favorite", new String[]{"strFileCode"}, "strFileCode =?", new String[]{fileCode}, null, null, null);

        // A null cursor is treated as not a favorite.
        if (cursor == null) {
            return false;
        }
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public void dataChanged(List<CatharsisListModel> items) {

        // The filter searches the new list from now on.
        this.arrayList = items;
        this.filteredArrayList = items;
        // Rebinds every row, so favorite icons and sizes are read again for the new items.
        notifyDataSetChanged();
    }

    @Override
    public CategoryDetailAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item_movie, parent, false);
        return new CategoryDetailAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryDetailAdapter.MyViewHolder holder, final int position) {

        try {
            final CatharsisListModel movie = arrayList.get(position);

            // The favorite icon is recomputed from the database on every bind, so a favorite
            // changed elsewhere shows up when the row is next bound.
            if (checkFav(movie.getStrFileCode())) {
                holder.imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav_hover));
            } else {
                holder.imgFav.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fav));
            }

            // deviceLanguage must be non-null; otherwise the exception is caught below and the row
            // stays partly bound.
            if (deviceLanguage.equals("ko")) {
                holder.title.setText(Constant.getHtmlString(movie.getStrSubject1()));
            } else {
                holder.title.setText(Constant.getHtmlString(movie.getStrSubject2()));
            }
            holder.credit.setText(Constant.getHtmlString(movie.getStrCategory()));
            holder.genre.setText(String.format(mContext.getString(R.string.view_count), movie.getIntRead()));
            holder.pageCount.setText(String.format(mContext.getString(R.string.book_page_count), movie.getIntCount()));
            // The size text is whatever getFileSize returns, which is an empty string when no PDF
            // entry matches.
            holder.sizeTxt.setText(String.format(mContext.getString(R.string.file_size), getFileSize(movie.getStrFileCode())));
            Glide.with(mContext).load(movie.getStrImageLink())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.catharsis_default)
                    .into(holder.image);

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
     * Scans the whole fileList and keeps the size of the last entry that matches, so if several
     * PDF entries share a code, the later one wins.
     */
    public String getFileSize(String fileCode) {

        String readSize = "";

        for (int i = 0; i < fileList.size(); i++) {

            DownloadContentsModel downloadContentsModel = fileList.get(i);

            // An entry must have the same file code and a name containing ".pdf" or ".PDF". For
            // example, for code A1 with entries "a.pdf" and "a.zip", only the size of "a.pdf" is
            // used.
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
        public TextView title, credit, pageCount, genre, sizeTxt;
        public ImageView foreign, subtitle, audio, imgFav;
        public CircleImageView image;
        public LinearLayout lyt_parent;

        public MyViewHolder(View view) {
            super(view);
            imgFav = view.findViewById(R.id.imgFav);
            title = view.findViewById(R.id.title);
            credit = view.findViewById(R.id.credit);
            genre = view.findViewById(R.id.genre);
            pageCount = view.findViewById(R.id.pageCount);
            sizeTxt = view.findViewById(R.id.sizeTxt);
            image = view.findViewById(R.id.image);
            lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new NameFilter();
        }
        return filter;
    }

    /**
     * performFiltering runs on the Filter's worker thread and publishResults on the UI thread.
     */
    private class NameFilter extends Filter {

        /**
         * Lowercases the query and keeps the items whose shown subject contains it. For example,
         * "Ab" becomes "ab" and matches the title "My ABC Book".
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // We implement here the filter logic
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            // An empty query hands back the stored full list itself, not a copy.
            if (constraint == null || constraint.toString().length() <= 0) {
                // No filter implemented we return all the list
                synchronized (this) {
                    // An empty constraint restores the full list last given.
                    result.values = filteredArrayList;
                    result.count = filteredArrayList.size();
                }
            } else {
                // We perform filtering operation
                ArrayList<CatharsisListModel> filtered = new ArrayList<>();
                // The search always runs over filteredArrayList, so narrowing from "ab" to "abc"
                // searches the full list again, not the previous result.
                int length = filteredArrayList.size();
                for (int i = 0; i < length; i++) {
                    // Matching is a lowercase substring test on the subject shown as the title.
                    if ((deviceLanguage.equals("ko") ? filteredArrayList.get(i).getStrSubject1() : filteredArrayList.get(i).getStrSubject2()).toLowerCase().contains(constraint)) {
                        filtered.add(filteredArrayList.get(i));
                    }
                }
                // The result is a new list, so later edits to the full list do not change it.
                result.count = filtered.size();
                result.values = filtered;
            }
            return result;
        }

        /**
         * Only arrayList is replaced, so filteredArrayList stays the full list for the next search
         * until dataChanged is called.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Now we have to inform the adapter about the new list filtered
            arrayList = (ArrayList<CatharsisListModel>) results.values;
            notifyDataSetChanged();
        }

    }
}
