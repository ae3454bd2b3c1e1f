/*
 * Binds each LanguageSelectModel to a read_item_language row. Taps on the row's parent layout go
 * to the listener set through setOnItemClickListener.
 */
package kr.co.dalrotec.pdfviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.model.LanguageSelectModel;

/**
 * One row per language, with its flag, its own name and its Korean name, and passes taps to an
 * OnItemClickListener. The list is kept as given, so entries the caller adds show on the next
 * notify.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

    private List<LanguageSelectModel> modelList;
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public LanguageAdapter(Context context, List<LanguageSelectModel> modelList) {
        this.mContext = context;
        this.modelList = modelList;
    }

    /**
     * Taps are ignored until a listener is set. It is read when the tap happens, so it can be set
     * after rows are bound.
     */
    public void setOnItemClickListener(final LanguageAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public LanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LanguageAdapter.ViewHolder holder, final int position) {
        final LanguageSelectModel languageSelectModel = modelList.get(position);
        holder.imgFlag.setImageResource(languageSelectModel.getIntDrawable());
        holder.txtTitle.setText(languageSelectModel.getStrTitle());
        holder.txtKorean.setText(languageSelectModel.getStrKoreanLanguage());

        // The click listener is replaced on every bind and captures that bind's model and
        // position, so a recycled row reports its current item. The position is the one at bind
        // time and is not refreshed if items move without a rebind.
        holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, languageSelectModel, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    /**
     * Receives the tapped view, its model and the adapter position it was bound at.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, LanguageSelectModel obj, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgFlag;
        TextView txtTitle, txtKorean;
        public LinearLayout lyt_parent;

        /**
         * Views are looked up once per row and reused across binds.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imgFlag = itemView.findViewById(R.id.imgFlag);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtKorean = itemView.findViewById(R.id.txtKorean);
            lyt_parent = itemView.findViewById(R.id.lyt_parent);
        }
    }
}
