/*
 * Binds two parallel arrays by position into grid_item views, with names in the title field and
 * sizes in the artist field. The count comes from the name array, so the size array must be at
 * least as long.
 */
package com.test.app.mb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class GridAdapter extends BaseAdapter {
	
		Context contxt;
		String[] namearray, sizearray;
	     
		
	    public  GridAdapter( String[] name,  String[] size, Context context) {
	    	 
	    	contxt=context;
	    	namearray=name;
	    	sizearray=size;
	
	      }

		@Override
		public int getCount() {
			return namearray.length;
		}

		@Override
		public Object getItem(int arg0) {
			// No item objects or ids are exposed; callers index the arrays by position.
			return null;
		}

		@Override
		public long getItemId(final int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new view is inflated on every call instead of reusing convertView. On any
			// exception, whatever view convertView holds at that point is returned.
			try
			{
				LayoutInflater inflater = (LayoutInflater)contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        

				convertView = new View(contxt);
				convertView = inflater.inflate(R.layout.grid_item, null);
				
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(namearray[position]);
			
			
			TextView artist = (TextView) convertView.findViewById(R.id.artist);
			artist.setText(sizearray[position]);
			
			}				        
			catch(Exception e)
			{
				
			}
			
			return convertView;
			
		}

	
}
