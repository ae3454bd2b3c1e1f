package kr.co.dalrotec.pdfviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.model.DownloadModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

/**
 * Grid of downloaded items: each cell shows the cover image and, when the item is a favorite, the
 * favorite marker. A tap opens the item and a long press asks to delete it.
 */
public class PDFDownloadGridAdapter extends RecyclerView.Adapter<PDFDownloadGridAdapter.ViewHolder> {

    private List<DownloadModel> modelList;
    private Context mContext;
    private String deviceLanguage;
    private OnItemClickListener mOnItemClickListener;
    private onItemLongClickListener mOnItemLongClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView gridImage;
        public ImageView imgFav;

        public ViewHolder(View v) {
            super(v);
            gridImage = v.findViewById(R.id.gridImage);
            imgFav = v.findViewById(R.id.imgFav);
        }
    }

    /**
     * The list is kept as given, so entries the caller removes from it disappear on the next
     * notify.
     */
    public PDFDownloadGridAdapter(Context c, List<DownloadModel> data, String deviceLanguage) {
        this.mContext = c;
        this.modelList = data;
        this.deviceLanguage = deviceLanguage;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, DownloadModel obj, int position);
    }

    public interface onItemLongClickListener {
        void onItemLongClick(View view, DownloadModel obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLongClickListener(final onItemLongClickListener mOnLongClickListener) {
        this.mOnItemLongClickListener = mOnLongClickListener;
    }

    @Override
    public PDFDownloadGridAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_item_grid, parent, false);
        return new PDFDownloadGridAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PDFDownloadGridAdapter.ViewHolder holder, final int position) {

        try {
            final DownloadModel model = modelList.get(position);

            Glide.with(mContext)
                    .load(model.getStrImageLink())
                    .placeholder(R.drawable.catharsis_default)
                    .into(holder.gridImage);

            // Both branches set the visibility, so a recycled cell never keeps the previous state.
            if (Constant.dbManager.checkFav(model.getStrFileCode())) {
                holder.imgFav.setVisibility(View.VISIBLE);
            } else {
                holder.imgFav.setVisibility(View.GONE);
            }

            // Returning true consumes the long press, so the click listener does not fire as well.
            holder.gridImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mOnItemLongClickListener != null) {
                        mOnItemLongClickListener.onItemLongClick(v, model, position);
                    }
                    return true;
                }
            });

            holder.gridImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, model, position);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return this.modelList.size();
    }
}
