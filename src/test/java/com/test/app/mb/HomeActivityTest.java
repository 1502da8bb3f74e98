package com.test.app.mb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithItsGroupsAndCategoryExpandsToGenres() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.expandableListView1);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			shown.add(text(list.getChildAt(i), R.id.lblListHeader));
		assertEquals(Arrays.asList("New Movies", "Search Movies", "By Category", "By Year", "IMDB Top 250",
				"Rate App", "Report Error", "Exit"), shown);

		list.performItemClick(list.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isGroupExpanded(2));
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> genres = new ArrayList<String>();
		for (int i = 0; i < adapter.getChildrenCount(2); i++)
			genres.add(text(adapter.getChildView(2, i, false, null, list), R.id.lblListItem));
		assertEquals(20, genres.size());
		assertEquals("Action", genres.get(0));
		assertEquals("Sci-Fi", genres.get(15));
		assertEquals("Western", genres.get(19));
		List<String> visible = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.lblListItem) != null)
				visible.add(text(list.getChildAt(i), R.id.lblListItem));
		assertTrue(visible.contains("Comedy"));
		assertEquals(genres.subList(genres.indexOf(visible.get(0)), genres.indexOf(visible.get(0)) + visible.size()), visible);
	}
}
