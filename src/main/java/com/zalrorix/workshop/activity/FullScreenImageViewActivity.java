/*
 * Shows one image full screen and lets the user step through the other images in a folder with
 * next and previous buttons. onCreate reads the start file, folder and index from the Intent,
 * lists the folder's files, and shows the next and previous buttons only when there are two or
 * more. It then loads the start file into an ImageSwitcher; if that file gives no bitmap, a
 * message is shown and the activity closes. The button handlers move imageIndex with wraparound
 * and load that file. A flag set on each click and cleared by a Runnable posted one second later
 * ignores further clicks in between.
 */
package com.zalrorix.workshop.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.utils.BasicUtils;
import com.zalrorix.workshop.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;

public class FullScreenImageViewActivity extends BaseActivity {

	private ImageView imageView;
	private ImageSwitcher full_screen_image_switcher;
	private Button full_screen_next_btn;
	private Button full_screen_previous_btn;

	/**
	 * Stays empty unless a directory extra is given. Navigation indexes into this list.
	 */
	private ArrayList<String> imageFiles = new ArrayList<String>();
	
	/**
	 * Position in imageFiles, or -1 when the Intent has no index extra. It is not checked against
	 * the start file path.
	 */
	private int imageIndex;
	
	/**
	 * True from a handled click until _runnable_change_image runs, about one second later.
	 */
	private boolean _switching_image = false;
	private final Handler _handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image_view);

		full_screen_image_switcher = (ImageSwitcher) findViewById(R.id.full_screen_image_switcher);

		// Each view the switcher creates fills the whole frame.
		full_screen_image_switcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView myView = new ImageView(getApplicationContext());
				myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				return myView;
			}
		});

		Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in);
		Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.out);

		full_screen_next_btn = (Button) findViewById(R.id.full_screen_next_btn);
		full_screen_previous_btn = (Button) findViewById(R.id.full_screen_previous_btn);
		
		String imageFilePath = getIntent().getStringExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_FILE);
		String imageFileDirectory = getIntent().getStringExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_DIRECTORY);
		
		if( ! BasicUtils.isNullOrEmpty(imageFileDirectory) ) { 
			imageFiles = ImageUtils.getFilePaths(new File(imageFileDirectory));
		}
		
		if( imageFiles.size() > 1 ) {
			full_screen_next_btn.setVisibility(View.VISIBLE);
			full_screen_previous_btn.setVisibility(View.VISIBLE);
		}
		else {
			full_screen_next_btn.setVisibility(View.GONE);
			full_screen_previous_btn.setVisibility(View.GONE);
		}
		
		imageIndex = getIntent().getIntExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_INDEX,-1);
		
		// Only the start file path decides whether the activity stays open. The folder list plays
		// no part here.
		Bitmap _bitmap = ImageUtils.getBitmapFromFile(imageFilePath);
		if(_bitmap != null) {
			BitmapDrawable drawable = new BitmapDrawable(getResources(), _bitmap);
		 	full_screen_image_switcher.setImageDrawable(drawable);
			// The animations are attached after the first image is set, so the first image appears
			// without the in and out transition.
			full_screen_image_switcher.setInAnimation(in);
			full_screen_image_switcher.setOutAnimation(out);
		}
		else {
			displayUserMessage("File not found...", false); 
			finish();
		}
	}
	
	public void full_screen_next_btn_click(View v) {
		
		if( this._switching_image ) {
			return;
		}
		
		this._switching_image = true;
		
		// Next wraps from the last image to the first; with 3 files, index 2 becomes 0. An index
		// of -1 moves to 0.
		if( imageIndex == imageFiles.size() - 1 ) {
			imageIndex = 0;
		}
		else if(  imageIndex <= imageFiles.size() - 1 ) {
			imageIndex = imageIndex + 1;
		}
		
		showImageOfIndex();
		
		// Removing any pending reset before posting a new one keeps only one reset queued.
		_handler.removeCallbacks(_runnable_change_image);
		_handler.postDelayed(_runnable_change_image, 1000);			
	}

	public void full_screen_previous_btn_click(View v) {
		
		if( this._switching_image ) {
			return;
		}
		
		this._switching_image = true;
		
		// Wraps from the first image to the last; with 3 files, index 0 becomes 2. Without an
		// index extra (-1), the last image is shown.
		if( imageIndex <= 0 ) {
			imageIndex = imageFiles.size() - 1;
		}
		else if(  imageIndex <= imageFiles.size() - 1 ) {
			imageIndex = imageIndex - 1;
		}
		
		showImageOfIndex();
		
		_handler.removeCallbacks(_runnable_change_image);
		_handler.postDelayed(_runnable_change_image, 1000);			
	}
	
	public void full_screen_close_btn_click(View v) {
		finish();
	}
	
	/**
	 * Reads imageFiles at imageIndex, so imageIndex must be inside the list before this is called.
	 */
	private void showImageOfIndex() {
		 Bitmap _bitmap = ImageUtils.getBitmapFromFile(imageFiles.get(imageIndex));
		 BitmapDrawable drawable = new BitmapDrawable(getResources(), _bitmap);
		 full_screen_image_switcher.setImageDrawable(drawable);
	}
	
	// Re-enables image switching once the switch delay has passed
	private final Runnable _runnable_change_image = new Runnable() {

		public void run() {
			_switching_image = false;
		}
	};
	
	/**
	 * Left empty so the back key does not close the activity; the close button is the way out.
	 */
	@Override
	public void onBackPressed() {
	}	

	@Override
	protected void onActionBarBackButtonClicked() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private void hideButtons() {
		full_screen_next_btn.setVisibility(View.INVISIBLE);
		full_screen_previous_btn.setVisibility(View.INVISIBLE);
	}
	
	private void showButtons() {
		full_screen_next_btn.setVisibility(View.VISIBLE);
		full_screen_previous_btn.setVisibility(View.VISIBLE);
	}	
}
