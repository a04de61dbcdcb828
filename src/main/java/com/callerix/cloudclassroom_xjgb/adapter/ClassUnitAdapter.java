/*
 * Shows class units in item_class_unit rows, each with a name and a hint line. Both the colours
 * and the hint text depend on whether the unit's is_available flag equals 1, and setUnits swaps
 * the list and redraws.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.ClassUnitBean.ClazzUnitBean;

import java.util.List;

public class ClassUnitAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<ClazzUnitBean> units;

    public ClassUnitAdapter(Context context, List<ClazzUnitBean> units) {
        this.context = context;
        this.units = units;
        // Inflater taken from the context's system service and reused for every new row.
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty until setUnits supplies one.
        if (units != null) {
            return units.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return units.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UnitViewHolder holder;
        if (convertView == null) {
            // A holder is built only on first inflation; recycled rows read it back from the tag.
            convertView = inflater.inflate(R.layout.item_class_unit, null);

            holder = new UnitViewHolder();

            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_unit);
            holder.hintView = (TextView) convertView
                    .findViewById(R.id.tv_hint);

            convertView.setTag(holder);
        } else {
            holder = (UnitViewHolder) convertView.getTag();
        }
        ClazzUnitBean unit = units.get(position);
        holder.nameView.setText(units.get(position)
                .getUnit_name());
        // Only is_available == 1 counts as available. Any other value, such as 0 or 2, gets the
        // muted colours. Colours come from MyApplication.getRawContext() rather than the stored
        // context.
        holder.nameView.setTextColor(unit.getIs_available() == 1 ?
                MyApplication.getRawContext().getResources().getColor(R.color.blue) :
                MyApplication.getRawContext().getResources().getColor(R.color.single_nocheck));

        holder.hintView.setTextColor(unit.getIs_available() == 1 ?
                MyApplication.getRawContext().getResources().getColor(R.color.barblue) :
                MyApplication.getRawContext().getResources().getColor(R.color.post));
        // Available units get the "can study" text; any other unit gets the text asking the user
        // to finish the previous unit first.
        holder.hintView.setText(unit.getIs_available() == 1 ? "可学习" : "请先学完上一单元");

        return convertView;
    }

    class UnitViewHolder {
        TextView nameView;
        TextView hintView;
    }

    /**
     * Replaces the list reference and redraws; the list passed in is used directly.
     */
    public void setUnits(List<ClazzUnitBean> units) {
        this.units = units;
        notifyDataSetChanged();
    }
}
