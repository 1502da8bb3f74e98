package com.test.app.mb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class GridAdapter1 extends BaseAdapter {

		Context contxt;
		String[] namearray, imagearray;
		boolean flag;

	    public  GridAdapter1( String[] name,  String[] image, boolean flag1, Context context) {

	    	contxt=context;
	    	namearray=name;
	    	imagearray=image;
	    	flag=flag1;

	      }

		@Override
		public int getCount() {
			return namearray.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(final int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater)contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.grid_item_1, null);

			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(namearray[position]);

			if(position<imagearray.length)
				new ImageTask((ImageView) convertView.findViewById(R.id.list_image)).execute(imagearray[position]);

			return convertView;

		}

		// Downloads one poster off the UI thread and shows it in its row.
		class ImageTask extends AsyncTask<String, Void, Bitmap>
		{
			ImageView image;

			ImageTask(ImageView image1) {
				image=image1;
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				try
				{
					InputStream in = new URL(params[0]).openStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					return bmp;
				}
				catch(Exception e)
				{
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if(result!=null)
					image.setImageBitmap(result);
			}
		}
}
