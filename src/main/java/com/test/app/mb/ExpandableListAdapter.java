/*
 * Feeds an expandable list from a list of header strings and a map from each header to its child
 * strings, inflating one layout for group rows and another for child rows. Each group and child
 * lookup goes through the header at the given position, so a header with no map entry reads as a
 * group with zero children. Group and child IDs are their positions, which is why hasStableIds
 * reports false.
 */
package com.test.app.mb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	Context contxt;
	List<String> headers;
	/**
	 * Keyed by header text, so two equal headers share one child list.
	 */
	HashMap<String, List<String>> children;

	public ExpandableListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<String>> listDataChild) {
		contxt = context;
		headers = listDataHeader;
		children = listDataChild;
	}

	// Only "By Category" has children; every other group has none.
	List<String> childrenOf(int groupPosition) {
		return children.get(headers.get(groupPosition));
	}

	@Override
	public int getGroupCount() {
		return headers.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> list = childrenOf(groupPosition);
		// A header absent from the map gives null here, and reporting 0 stops the list from asking
		// that group for children.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return headers.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// There is no null check here, so this relies on the list asking only for indices below
		// getChildrenCount, which is 0 for childless groups.
		return childrenOf(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled row keeps its views, and only the label text is reset below.
		if (convertView == null)
			convertView = LayoutInflater.from(contxt).inflate(R.drawable.list_group, null);
		TextView header = (TextView) convertView.findViewById(R.id.lblListHeader);
		header.setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(contxt).inflate(R.drawable.list_item, null);
		TextView item = (TextView) convertView.findViewById(R.id.lblListItem);
		item.setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
