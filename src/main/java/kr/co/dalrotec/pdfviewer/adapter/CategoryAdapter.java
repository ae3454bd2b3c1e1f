/*
 * Shows one RecyclerView row per category. Each row has the category name, a count line and a
 * circular image that Glide loads with a placeholder. A tap on a row goes to the listener given to
 * setOnItemClickListener, along with the row's model and its position; with no listener set, taps
 * do nothing.
 */
package kr.co.dalrotec.pdfviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.custom.CircleImageView;
import kr.co.dalrotec.pdfviewer.model.CatharsisCategoryModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's later edits to this list appear only once the
     * caller notifies the adapter.
     */
    private List<CatharsisCategoryModel> modelList;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public CategoryAdapter(Context context, List<CatharsisCategoryModel> modelList) {
        this.mContext = context;
        this.modelList = modelList;
    }

    public void setOnItemClickListener(final CategoryAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's own layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoryAdapter.ViewHolder holder, final int position) {

        // Any exception while binding is printed and swallowed, so the row keeps whatever the
        // steps before the failure had set.
        try {
            final CatharsisCategoryModel catharsisCategoryModel = modelList.get(position);
            holder.textView_song.setText(Constant.getHtmlString(catharsisCategoryModel.getStrCategory()));
            // The resource text and the count are joined with nothing between them, so a count of
            // 12 is appended straight after the prefix text.
            holder.textView_catname.setText(mContext.getResources().getString(R.string.category_count) + Constant.getHtmlString(String.valueOf(catharsisCategoryModel.getIntCategoryCount())));
            Glide.with(mContext).load(catharsisCategoryModel.getStrImageUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.catharsis_default)
                    .into(holder.imageView);

            // The model and position are captured when the row is bound, and those are the values
            // the listener receives on a tap.
            holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is checked at click time, so one set after binding still gets
                    // taps.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, catharsisCategoryModel, position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CatharsisCategoryModel obj, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageView;
        TextView textView_song, textView_duration,textView_catname;
        public LinearLayout lyt_parent;

        /**
         * Each view is looked up once here so that binding does not repeat findViewById for every
         * row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.categoryImage);
            textView_song = itemView.findViewById(R.id.textView_songname);
            textView_catname = itemView.findViewById(R.id.textView_catname);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
        }
    }

}
