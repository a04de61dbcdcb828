/*
 * Backs a list of assignment sets (套题). Each row shows one Assign's name, rows alternate gray and
 * white, and the row whose name equals the name given to the constructor is drawn in blue. A
 * reused row keeps its holder in the view tag, so getView inflates only when there is no row to
 * reuse.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Assign;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 套题列表适配器
 *
 */
public class AssignAdapter extends BaseAdapter {

	private Context context;
	private List<Assign> assigns;
	private LayoutInflater inflater;
	private int padding = 10;
	/**
	 * This is compared by exact, case-sensitive equals against each Assign name, so a null here
	 * matches no row.
	 */
	private String currentAssignName;

	public AssignAdapter(Context context, List<Assign> assigns, String currentAssignName) {
		this.context = context;
		this.assigns = assigns;
		this.currentAssignName = currentAssignName;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return assigns.size();
	}

	@Override
	public Object getItem(int position) {
		return assigns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AssignViewHolder holder;
		if(null == convertView) {
			convertView = inflater.inflate(R.layout.item_assign, null);
			holder = new AssignViewHolder();
			ViewUtils.inject(holder, convertView);
			// The layout's own text colors are captured once per inflated row, before any blue is
			// applied, so a reused row that was highlighted can be restored to them.
			holder.defaultColors = holder.nameView.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (AssignViewHolder) convertView.getTag();
		}
		
		// Even positions get gray1 and odd positions get white, e.g. position 4 is gray and 5 is
		// white. It is set on every bind because a reused row keeps its old background.
		convertView.setBackgroundResource(((position & 1) == 0) ? R.color.gray1 : R.color.white);
		holder.nameView.setText(assigns.get(position).getAssign_name());
		
		if(assigns.get(position).getAssign_name().equals(currentAssignName)){
			holder.nameView.setTextColor(context.getResources().getColor(R.color.blue1));
		} else {
			holder.nameView.setTextColor(holder.defaultColors);
		}
		
		return convertView;
	}
	
	private class AssignViewHolder {
		@ViewInject(R.id.tv_assign_name) TextView nameView;
		ColorStateList defaultColors;
		
	}

}
