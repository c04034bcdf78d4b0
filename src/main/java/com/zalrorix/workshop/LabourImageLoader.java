/*
 * Builds a GridViewImageAdapter for a set of image files on a background thread and hands it to a
 * listener on the main thread. A caller gets the single LabourImageLoader from getInstance and
 * calls LoadImages, which starts a new AsyncTask for each call. In that task, doInBackground
 * creates the adapter and onPostExecute passes it to the listener's success callback.
 */
package com.zalrorix.workshop;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.GridView;

import com.zalrorix.workshop.adapter.GridViewImageAdapter;
import com.zalrorix.workshop.listener.LoadLabourImageListener;

import java.io.File;
import java.util.ArrayList;

public class LabourImageLoader {

    private static LabourImageLoader instance;

    /**
     * Holds the arguments of one LoadImages request. An AsyncTask instance can run only once, so
     * every request builds its own task.
     */
    private class LabourImageLoaderTask extends AsyncTask<Void, Void, Boolean>{

        private LoadLabourImageListener listener;
        private File imageDirectory;
        private ArrayList<String> filePaths;
        private int imageWidth;
        private GridViewImageAdapter gridViewImageAdapter;
        private Activity activity;
        private GridView gridView;

        private LabourImageLoaderTask(Activity activity, File imageDirectory,
                                      ArrayList<String> filePaths, int imageWidth,
                                      GridView gridView, LoadLabourImageListener listener){
            super();
            this.listener = listener;
            this.activity = activity;
            this.imageDirectory = imageDirectory;
            this.filePaths = filePaths;
            this.imageWidth = imageWidth;
            this.gridView = gridView;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The adapter is built off the main thread after a 100 ms pause. If the sleep is
            // interrupted the adapter is never built and stays null, yet true is still returned.
            try {
                Thread.sleep(100);
                gridViewImageAdapter = new GridViewImageAdapter(activity, imageDirectory, filePaths, imageWidth);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean completed) {
            // Runs on the main thread; with a null listener the adapter is simply dropped.
            if (listener != null){
                if (completed) {
                    listener.onLoadLabourImageSuccess(gridViewImageAdapter);
                } else {
                    listener.onLoadLabourImageFailure();
                }
            }
        }
    }

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public synchronized static LabourImageLoader getInstance(){
        if(instance == null){
            instance = new LabourImageLoader();
        }
        return instance;
    }

    private LabourImageLoader(){}

    public void LoadImages(Activity activity, File imageDirectory,
                           ArrayList<String> filePaths, int imageWidth,
                           GridView gridView, LoadLabourImageListener listener){
        LabourImageLoaderTask task = new LabourImageLoaderTask(activity,
                imageDirectory, filePaths, imageWidth, gridView, listener);
        task.execute((Void) null);
    }
}
