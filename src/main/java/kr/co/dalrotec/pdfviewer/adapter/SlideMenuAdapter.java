/*
 * Supplies an expandable menu in which each group row shows a ParentModel's image and title. The
 * child rows of a group are the entries that the child map holds for that same ParentModel. Child
 * text comes from each entry's toString, passed through Constant.getHtmlString. Taps on a child
 * row go to OnChildItemClickListener with the row view, the child object and its position within
 * its group.
 */
package kr.co.dalrotec.pdfviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import kr.co.dalrotec.pdfviewer.R;
import kr.co.dalrotec.pdfviewer.model.ParentModel;
import kr.co.dalrotec.pdfviewer.utils.Constant;

public class SlideMenuAdapter extends BaseExpandableListAdapter {

    private List<ParentModel> parentList;
    /**
     * Maps each group's ParentModel to its child entries. Lookups use the map's key equality, so
     * the models in parentList must match its keys. The constructor replaces this initial empty
     * map.
     */
    private HashMap<ParentModel, List<String>> mHashmap = new HashMap<ParentModel, List<String>>();
    private Context mContext;
    public OnChildItemClickListener mOnItemClickListener;
    public OnParentItemClickListener mOnParentClickListener;

    public interface OnChildItemClickListener {
        void onChildClick(View view, Object obj, int position);
    }

    public interface OnParentItemClickListener {
        void onParentClick(View view, ParentModel obj, int position);
    }

    /**
     * The raw map is stored as given, and each of its values is read as a list of child entries.
     */
    public SlideMenuAdapter(Context c, List<ParentModel> parent, HashMap child) {
        this.mContext = c;
        this.parentList = parent;
        this.mHashmap = child;
    }

    public void setOnChildClickListener(final OnChildItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnParentClickListener(final OnParentItemClickListener mParentClickListener) {
        this.mOnParentClickListener = mParentClickListener;
    }

    @Override
    public int getGroupCount() {
        return parentList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group that is missing from the map, or whose list is empty, reports 0 children.
        if (mHashmap.get(parentList.get(groupPosition)) == null || mHashmap.get(parentList.get(groupPosition)).size() <= 0) {
            return 0;
        } else {
            return mHashmap.get(parentList.get(groupPosition)).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Expects the group to have a list in the map and childPosition to fall within that list.
        return mHashmap.get(parentList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, and hasStableIds returns false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        final ParentModel parentModel = (ParentModel) getGroup(groupPosition);
        ViewHolder holder = new ViewHolder();
        // A recycled convertView is reused and only inflated when null; the image and title are
        // set on every call so that a reused row shows the right group.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.read_row_parent, null);
        }
        holder.parentView = convertView.findViewById(R.id.parentView);
        holder.image = convertView.findViewById(R.id.image);
        holder.image.setImageResource(parentModel.getImageResource());
        holder.txtMenu = convertView.findViewById(R.id.txtMenu);
        holder.txtMenu.setText(Constant.getHtmlString(parentModel.getTitle()));


        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        final Object subMenuModel = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.read_row_child, null);
        }

        // Final copy so the click listener can hand the whole row view to the callback.
        final View finalConvertView = convertView;
        holder.parentView = convertView.findViewById(R.id.parentView);
        holder.txtMenu = convertView.findViewById(R.id.txtMenu);
        holder.txtMenu.setText(Constant.getHtmlString(subMenuModel.toString()));
        holder.parentView.setContentDescription(holder.txtMenu.getText());

        // Sub menu item click
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Passes only the position inside the group, so a caller that needs the group
                    // must tell it from the child object.
                    mOnItemClickListener.onChildClick(finalConvertView, subMenuModel, childPosition);
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report that they are not selectable; taps on them reach callers through the
        // listener set in getChildView.
        return false;
    }

    /**
     * Holds the views looked up during one getGroupView or getChildView call; a new one is made on
     * each call and is not stored on the row.
     */
    private class ViewHolder {
        LinearLayout parentView;
        TextView txtMenu, boardCount;
        ImageView image;
    }
}
