/*
 * Compound view that shows an image fetched from a URL by a background task, with a progress bar
 * while it loads. startDisplay starts a download only the first time it is called. reloadDisplay
 * always replaces the current image, from either a URL or a resource, and freeMemory recycles the
 * held bitmap. DownloadFilesTask decodes the stream in the background. Then, on the UI thread, it
 * stores and shows the bitmap, hides the progress bar and notifies the listener if one is set.
 * These methods and the task share _bitmap, _loaded and the progress bar.
 */
package com.milavia.library.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.milavia.library.R;

import java.io.InputStream;
import java.net.URL;

public class ImageViewDelayLoad extends RelativeLayout {

	private static final String TAG ="ImageViewDelayLoad";

	Bitmap _bitmap;
	ImageView _imageView;
	ProgressBar _loadingProgress;
	/**
	 * The first startDisplay sets this to true and nothing sets it back, so later startDisplay
	 * calls do nothing; only reloadDisplay starts another load.
	 */
	boolean _loaded = false;
	
	/**
	 * Called on the UI thread after a successful download; it is not called when the image comes
	 * from a resource.
	 */
	public  interface ImageViewDelayLoadListener {
		void        onImageLoaded(Bitmap bitmap);
	}

	ImageViewDelayLoadListener    _listener = null;
	
	public ImageViewDelayLoad(Context context) {
		super(context);
		init();
	}

	public ImageViewDelayLoad(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageViewDelayLoad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.image_view_delay_load, this);
		_imageView = (ImageView) findViewById(R.id.image_view_delay_load_image);
		_loadingProgress = (ProgressBar) findViewById(R.id.image_view_delay_load_progresss);
		_loadingProgress.setVisibility(View.GONE);
	}
	
	public void setImageListener(ImageViewDelayLoadListener listener) {
		_listener = listener;
	}
	
	public Bitmap getBitmap() {
		return _bitmap;
	}
	
	/**
	 * Keeps the bitmap so that getBitmap and freeMemory can reach it.
	 */
	public void setImageBitmap(Bitmap bm) {
		_imageView.setImageBitmap(bm);
		_bitmap = bm;
	}

	public void freeMemory() {
		if (_bitmap != null) {
			// recycle frees the pixel memory, and after that the bitmap must not be drawn. A view
			// still showing it must therefore be cleared first, as reloadDisplay does.
			_bitmap.recycle();
			_bitmap = null;
		}
		_loadingProgress.setVisibility(View.GONE);
	}
	
	public void startDisplay(String url) {		
		if (!_loaded) {
			_loaded = true;
		   	_loadingProgress.setVisibility(View.VISIBLE);
		   	new DownloadFilesTask().execute(url);
		}
	}
	
	public void reloadDisplay(String url) {		
	    // The view is cleared before freeMemory recycles the bitmap, so it never holds a recycled
	    // bitmap. The progress bar is shown after freeMemory, which hides it.
	    _imageView.setImageBitmap(null);
		freeMemory();
	   	_loadingProgress.setVisibility(View.VISIBLE);
		_loaded = true;
	    new DownloadFilesTask().execute(url);
	}

	public void reloadDisplay(int imageResource) {		
	   	// freeMemory below hides this progress bar again. The resource image is set without going
	   	// through _bitmap, so getBitmap returns null afterwards.
	   	_loadingProgress.setVisibility(View.VISIBLE);
	    _imageView.setImageBitmap(null);
		freeMemory();
		_loaded = true;
	    _imageView.setImageResource(imageResource);
	}
	
	 private class DownloadFilesTask extends AsyncTask<String, Integer, Bitmap> {
		    @Override
		    protected Bitmap doInBackground(String... data) {
		       Bitmap bitmap = null;
		       try {
		         String uri = data[0];
		         InputStream is = new URL(uri).openStream();
		         // This runs off the UI thread, so _bitmap is set on the UI thread in
		         // onPostExecute. If opening or decoding throws, the task returns null.
		         bitmap = BitmapFactory.decodeStream(is);
		         is.close();
		         
		       } catch (Exception e) {
		    
		       } 
		       return bitmap;
		    }                    

		    @Override
		    protected void onProgressUpdate(Integer... progress) {
		    }

		    @Override
		    protected void onPostExecute(Bitmap  result) {
		        // A null result, from a failed open or decode, leaves the view and the listener
		        // untouched.
		        if (result != null) {
		        	_bitmap = result;
		        	_imageView.setImageBitmap(result);	  
		        	_loadingProgress.setVisibility(View.GONE);
					
		    	    if (_listener != null) {
		        		_listener.onImageLoaded(result);
		        	}
		        }
		    }
	 }   
}
