/*
 * Shows a grid or list of image thumbnails from a list of file paths. Missing files show a
 * placeholder. Tapping a thumbnail whose file still exists opens FullScreenImageViewActivity with
 * the file path, the directory path and the tapped index. If the file has gone, the activity, cast
 * to BaseActivity, shows an error message ending in the path.
 */
package com.zalrorix.workshop.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrorix.workshop.PdaApp;
import com.zalrorix.workshop.PdaAppConstant;
import com.zalrorix.workshop.R;
import com.zalrorix.workshop.activity.BaseActivity;
import com.zalrorix.workshop.activity.FullScreenImageViewActivity;
import com.zalrorix.workshop.utils.ImageUtils;

import java.io.File;
import java.util.List;

public class LabourImageThumbNailCardAdapter extends RecyclerView.Adapter<LabourImageThumbNailCardAdapter.ViewHolder>{

    /**
     * Each entry is used directly as a file path, both for the existence check and for loading the
     * image.
     */
    private List<String> fileNames ;
    /**
     * This is not used for thumbnails; it is only passed to the full-screen viewer.
     */
    private String _imageDirectoryPath;
    private Activity _activity;

    private LayoutInflater inflater;

    public LabourImageThumbNailCardAdapter(Activity activity,String imageDirectoryPath,List<String> fileNames){
        this.inflater = LayoutInflater.from(PdaApp.context);
        _activity = activity;
        this._imageDirectoryPath = imageDirectoryPath;
        this.fileNames = fileNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.labour_image_thum_nail_card, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final String current = fileNames.get(position);
        // Existence is checked at bind time only; the click handler checks again in case the file
        // disappears later.
        final File _file = new File(current);
        if(_file.exists()){
            // show thumbnail
            Bitmap image = ImageUtils.getBitmapFromFile(fileNames.get(position),
                    PdaAppConstant.THUMBNAIL_IMAGE_WIDTH_PX, PdaAppConstant.THUMBNAIL_IMAGE_WIDTH_PX);

            // The bitmap is requested at the same constant for width and height, and FIT_XY then
            // stretches it to fill the view regardless of aspect ratio.
            holder.labour_image_view.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.labour_image_view.setImageBitmap(image);
        }
        else{
            // file missing, show placeholder image
            holder.labour_image_view.setImageResource(R.drawable.no_image);
        }

        // The position captured here is the one the click handler uses for the path and the index
        // extra.
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView labour_image_view;

        public ViewHolder(View itemView) {
            super(itemView);
            labour_image_view = itemView.findViewById(R.id.labour_image_view);
        }

        public void bind(final int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This re-checks the file, since it may have been deleted after the thumbnail
                    // was bound.
                    File _imageFile = new File(fileNames.get(position));
                    if (_imageFile.exists()) {
                        Intent intent = new Intent(_activity, FullScreenImageViewActivity.class);
                        intent.putExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_FILE,fileNames.get(position));
                        intent.putExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_DIRECTORY,_imageDirectoryPath);
                        intent.putExtra(PdaAppConstant.ACTIVITY_EXTRA_FULL_SCREEN_IMAGE_INDEX, position);
                        _activity.startActivity(intent);
                    } else {
                        ((BaseActivity) _activity).displayUserMessage(_activity.getString(R.string.file_not_found) + fileNames.get(position), true);
                    }

                }
            });
        }
    }
}
