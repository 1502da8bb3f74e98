/*
 * Builds grid cells that show a movie title and a poster fetched from the web. Each getView call
 * inflates a new cell, sets the title from the inherited name array, and starts an ImageTask for
 * the URL at the same position. The task then sets the bitmap on that cell's image once it
 * arrives.
 */
package com.test.app.mb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

// GridAdapter's twin for the IMDb lists: the second array holds each movie's poster URL.
public class GridAdapter1 extends GridAdapter {

		boolean flag;

	    public  GridAdapter1( String[] name,  String[] image, boolean flag1, Context context) {

	    	super(name, image, context);
	    	flag=flag1;

	      }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater)contxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is always replaced with a fresh inflation, so every call starts its own
			// download, even for a row shown before.
			convertView = inflater.inflate(R.layout.grid_item_1, null);

			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(namearray[position]);

			new ImageTask((ImageView) convertView.findViewById(R.id.list_image)).execute(sizearray[position]);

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
					// Any exception, such as a bad URL or a network error, yields null.
					// decodeStream also returns null for data it cannot decode, and onPostExecute
					// skips both cases.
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
