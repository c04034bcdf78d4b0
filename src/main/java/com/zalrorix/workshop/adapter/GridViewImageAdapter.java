/*
 * Shows image files as square thumbnails in a grid, and opens a full-screen viewer when one is
 * tapped. Each getView call builds a new ImageView and decodes the file at that position through
 * ImageUtils at imageWidth by imageWidth. Each view gets an OnImageClickListener. On a tap it
 * starts FullScreenImageViewActivity with the file path, the directory's absolute path and the
 * position as extras.
 */
package com.zalrorix.workshop.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.activity.FullScreenImageViewActivity;
import com.zalrorix.workshop.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class GridViewImageAdapter extends BaseAdapter
{
	private Activity								_activity;
	/**
	 * The constructor replaces this initial list with the caller's list reference. Later changes
	 * the caller makes to that list show up in getCount and getView.
	 */
	private ArrayList<String>						_filePaths	= new ArrayList<String>();
	/**
	 * Used as the decode size and as both cell dimensions, so every cell is square; for example,
	 * 200 gives a 200 by 200 cell.
	 */
	private int										imageWidth;
	private File									imageDirectory;

	public GridViewImageAdapter(Activity activity, File imageDirectory, ArrayList<String> filePaths, int imageWidth)
	{
		this._activity = activity;
		this.imageDirectory = imageDirectory;
		this._filePaths = filePaths;
		this.imageWidth = imageWidth;
	}

	@Override
	public int getCount()
	{
		return this._filePaths.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this._filePaths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Paths carry no id of their own, so the position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView = new ImageView(this._activity);

		String filePath = this._filePaths.get(position);

		Bitmap image = ImageUtils.getBitmapFromFile(filePath, this.imageWidth, this.imageWidth);

		// FIT_XY stretches the bitmap to fill the square cell even when the decoded image has
		// another aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new AbsListView.LayoutParams(this.imageWidth, this.imageWidth));
		imageView.setImageBitmap(image);

		// image view click listener
		imageView.setOnClickListener(new OnImageClickListener(position, this.imageDirectory.getAbsolutePath(),
				_filePaths.get(position)));

		return imageView;
	}

	/**
	 * Holds the position and paths captured at bind time, so a tap reports the item that was shown
	 * when the view was built.
	 */
	class OnImageClickListener implements View.OnClickListener
	{
		int		_position;
		String	_imageDirectoryPath;
		String	_currentFilePath;

		// constructor
		public OnImageClickListener(int position, String imageDirectoryPath, String currentFilePath)
		{
			this._position = position;
			this._imageDirectoryPath = imageDirectoryPath;
			this._currentFilePath = currentFilePath;
		}

		@Override
		public void onClick(View v)
		{
			// on selecting grid view image
			// launch full screen activity
			Intent i = new Intent(GridViewImageAdapter.this._activity, FullScreenImageViewActivity.class);
			i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_FILE, this._currentFilePath);
			i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_DIRECTORY, this._imageDirectoryPath);
			i.putExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_INDEX, this._position);
			// The viewer is started from the adapter's activity, so it goes onto that activity's
			// task.
			GridViewImageAdapter.this._activity.startActivity(i);
		}

	}
}
