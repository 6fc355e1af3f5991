/*
 * Renders program detail entries either as a section row, with a type icon and a name, or as a
 * plain item row. In editing mode every row also shows add and delete buttons. Editing is switched
 * on and off through setIsEdting, which also redraws the list. Button clicks are passed, with the
 * row position, to a listener registered through setOnProgramInfoButtonClickListener. The adapter
 * never changes its own list, so any change to the data is left to that listener.
 */
package com.tortenix.zrqdoctor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.bean.ProgramBean;

import java.util.List;

 /*************************************************************:
 * 方案详情 适配器
 *************************************************************/
public class ProgremInfoAdapter extends ArrayAdapter<ProgramBean> {
    /**
     * Used only to get a LayoutInflater for new rows.
     */
    private Context ctx;
    /**
     * Starts false, so the add and delete buttons stay hidden until setIsEdting(true) is called.
     */
    private boolean isEditing = false;
    /**
     * Indexed by section type minus one, so type 1 selects the first icon and type 5 the last.
     * Types 2 and 4 share the same check icon. Section types must lie between 1 and 5 to stay
     * within the array bounds.
     */
    private int[] drawRess = { R.mipmap.icon_pro_drug,
            R.mipmap.icon_pro_check, R.mipmap.icon_pro_recheck,
            R.mipmap.icon_pro_check, R.mipmap.icon_pro_other };
    /**
     * May be null, and button clicks are ignored while it is.
     */
    private OnProgramInfoButtonClickListener listener;
    class ViewHolder {
        LinearLayout ll_section;
        LinearLayout ll_item;
        ImageView iv_pro_type;
        TextView tv_section_name;
        ImageButton ibtn_add_item;
        ImageButton ibtn_delete;
        TextView tv_item_name;
        ImageView iv_arrow;
    }

    /**
     * Both callbacks receive the adapter position of the clicked row, not an id. The list must
     * therefore still match that position when the callback handles it.
     */
    public interface OnProgramInfoButtonClickListener {
        public void onAddButtonClick(int posion);
        public void onDeleteButtonClick(int posion);
    }

    public ProgremInfoAdapter(Context context, int resource,
                              List<ProgramBean> objects) {
        super(context, resource, objects);
        this.ctx = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // When no row can be recycled, a new one is inflated and its holder is stored as the tag.
        // Otherwise the stored holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.row_program_info, null);
            holder.ll_section = (LinearLayout) convertView
                    .findViewById(R.id.ll_section);
            holder.ll_item = (LinearLayout) convertView
                    .findViewById(R.id.ll_item);
            holder.iv_pro_type = (ImageView) convertView
                    .findViewById(R.id.iv_pro_type);
            holder.tv_section_name = (TextView) convertView
                    .findViewById(R.id.tv_section_name);
            holder.ibtn_add_item = (ImageButton) convertView
                    .findViewById(R.id.ibtn_add_item);
            holder.ibtn_delete = (ImageButton) convertView
                    .findViewById(R.id.ibtn_delete);
            holder.tv_item_name = (TextView) convertView
                    .findViewById(R.id.tv_item_name);
            holder.iv_arrow = (ImageView) convertView
                    .findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Only section rows set the icon and name. Item rows hide the whole section layout, so an
        // icon left from a recycled row stays out of view.
        if(getItem(position).isSection()){
            holder.ll_section.setVisibility(View.VISIBLE);
            holder.ll_item.setVisibility(View.GONE);
            holder.tv_section_name.setText(getItem(position).getName());
            // For example, a section with type 3 reads drawRess[2], which is the recheck icon.
            holder.iv_pro_type.setImageResource(drawRess[getItem(position).getType()-1]);
        }else{
            holder.ll_section.setVisibility(View.GONE);
            holder.ll_item.setVisibility(View.VISIBLE);
            holder.tv_item_name.setText(getItem(position).getName());
        }

        // In edit mode, new listeners are attached on every bind so they carry the current
        // position. Outside edit mode, both buttons are hidden instead.
        if(isEditing){
            holder.ibtn_add_item.setVisibility(View.VISIBLE);
            holder.ibtn_delete.setVisibility(View.VISIBLE);
            holder.ibtn_add_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onAddButtonClick(position);
                    }
                }
            });
            holder.ibtn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onDeleteButtonClick(position);
                    }
                }
            });
        }else{
            holder.ibtn_add_item.setVisibility(View.GONE);
            // The delete button becomes INVISIBLE and keeps its layout space, while the add button
            // becomes GONE and releases its space.
            holder.ibtn_delete.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /*************************************************************:
     * 设置 编辑状态
     *************************************************************/
    public void setIsEdting(boolean b){
        // notifyDataSetChanged makes the list rebind its visible rows, so the buttons appear or
        // disappear straight away.
        isEditing = b;
        notifyDataSetChanged();
    }

    /*************************************************************:
     *  setOnProgramInfoButtonClickListener  方案按钮点击监听
     *************************************************************/
    public void setOnProgramInfoButtonClickListener(OnProgramInfoButtonClickListener listener) {
        // Replaces any earlier listener. Passing null turns later button clicks into no-ops.
        this.listener = listener;
    }
}
