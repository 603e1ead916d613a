/*
 * Holds state that the app's screens share for the life of the process: one worker thread for
 * network calls, the media picked for the advanced editor with their scaled bitmaps, and the
 * published post list and the post being edited. Media and bitmaps sit in two maps keyed by the
 * same integer id, which getNextAdvId issues. Removing an item, or calling resetAdv, keeps the two
 * maps in step and recycles the bitmaps. After resetAdv both maps are null until a getter
 * recreates them.
 */
package and.blogger.paid;

import and.blogger.paid.model.BlogPost;
import and.blogger.paid.model.MediaType;
import and.blogger.paid.model.PublishedBlogPosts;
import and.blogger.paid.model.SelectedMedia;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BloggerDroidApplication extends Application {

	/**
	 * Static with a single thread, so every task submitted from any screen runs one at a time, in
	 * submission order. It is shut down only in onTerminate.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(1);
	
	/**
	 * Insertion-ordered maps keyed by media id; getSelectedMedia counts positions in this
	 * insertion order.
	 */
	private Map<Integer, SelectedMedia> advSelectedPics = new LinkedHashMap<Integer, SelectedMedia>();
	private Map<Integer, Bitmap> advScaledBitmaps = new LinkedHashMap<Integer, Bitmap>();	
	
	/**
	 * Next id to hand out. setAdvSelectedPics sets it past the largest key, and resetAdv sets it
	 * back to 0.
	 */
	private int advId = 0; 

	private PublishedBlogPosts publishedBlogPosts;
	private BlogPost selectedPublishedBlogPost;
	private boolean inShareMode = false;
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		pool.shutdown();
	}
	
	public ExecutorService getCommunicatorThreadPool() {
		return pool;
	}
	
	public boolean hasVideo() {
		return hasMediaType(MediaType.Video);
	}

	public boolean hasPicture() {
		return hasMediaType(MediaType.Picture);
	}


	private boolean hasMediaType(MediaType mediaType) {
		if (advSelectedPics != null && !advSelectedPics.isEmpty()) {
			for (SelectedMedia sm : advSelectedPics.values()) {
				if (sm.getMediaType() == mediaType) {
					return true;
				}
			}
		}
		return false;
	}
	
	public Map<Integer, SelectedMedia> getAdvSelectedPics() {
		if (advSelectedPics == null) {
			advSelectedPics = new LinkedHashMap<Integer, SelectedMedia>();
		}
		return advSelectedPics;
	}

	public List<SelectedMedia> getAdvSelectedPicsAsList() {
		List<SelectedMedia> lst = new ArrayList<SelectedMedia>(getAdvSelectedPics().values());
		if (!lst.isEmpty()) { 
			Collections.sort(lst, new Comparator<SelectedMedia>() {
				@Override
				public int compare(SelectedMedia object1, SelectedMedia object2) {
					return object1.getId().compareTo(object2.getId());
				}
			});
		}
		return lst;
	}
	
	public SelectedMedia getSelectedMedia(int position) {
		SelectedMedia sm = null;		
		int counter = 0;
		for (SelectedMedia pic : advSelectedPics.values()) {
			if (counter == position) {
				sm = pic;
				break;
			}
			counter++;
		}		
		return sm;
	}

	public void rotate(int position) {
		SelectedMedia selectedMedia = getSelectedMedia(position);
		if (selectedMedia != null) {
			selectedMedia.rotate();
		}
	}
	
	/**
	 * Position indexes the list sorted by id: for ids {0, 2, 5}, position 1 removes id 2 and
	 * returns 2. Removing the last item calls resetAdv, which nulls both maps and sets the next id
	 * back to 0.
	 */
	public int removeAdvSelectedPic(int position) {
		int key = getAdvSelectedPicsAsList().get(position).getId();
		advSelectedPics.remove(key);
		if (advScaledBitmaps != null && !advScaledBitmaps.isEmpty()) {
			Bitmap bitmap = advScaledBitmaps.get(key);
			if (bitmap != null) {				
				bitmap.recycle();
				advScaledBitmaps.remove(key);
			}
		}
		if (advSelectedPics.isEmpty()) {
			resetAdv();
		}
		return key;		
	}	
	
	/**
	 * The next id becomes the largest key plus one: keys {0, 3, 1} give 4. A null or empty map
	 * leaves the next id unchanged.
	 */
	public void setAdvSelectedPics(Map<Integer, SelectedMedia> advSelectedPics) {
		this.advSelectedPics = advSelectedPics;
		if (this.advSelectedPics != null && !this.advSelectedPics.isEmpty()) {
			int _id = 0;
			for (int key : this.advSelectedPics.keySet()) {
				if (key > _id) {
					_id = key;
				}
			}
			this.advId = _id + 1;
		}
	}
	
	public Map<Integer, Bitmap> getAdvScaledBitmaps() {
		if (advScaledBitmaps == null) {
			advScaledBitmaps = new LinkedHashMap<Integer, Bitmap>();
		}
		return advScaledBitmaps;
	}

	public PublishedBlogPosts getPublishedBlogPosts() {
		return publishedBlogPosts;
	}
	
	public void setPublishedBlogPosts(PublishedBlogPosts publishedBlogPosts) {
		this.publishedBlogPosts = publishedBlogPosts;
	}
	
	public void reset() {
		publishedBlogPosts = null;
		selectedPublishedBlogPost = null;
	}

	public void setSelectedPublishedBlogPost(BlogPost selectedPublishedBlogPost) {
		this.selectedPublishedBlogPost = selectedPublishedBlogPost;
	}

	public BlogPost getSelectedPublishedBlogPost() {
		return selectedPublishedBlogPost;
	}
	
	/**
	 * Post-increment returns the current value, so the first call after resetAdv returns 0.
	 */
	public int getNextAdvId() {
		return advId++;
	}

	/**
	 * Each bitmap is recycled before the maps are dropped, so its pixel memory is freed at once
	 * rather than left to the garbage collector.
	 */
	public void resetAdv() {
		advId = 0;
		
		if (advScaledBitmaps != null) {
			for (Bitmap bm : advScaledBitmaps.values()) {
				bm.recycle();
			}
			advScaledBitmaps.clear();
			advScaledBitmaps = null;			
		}  

		if (advSelectedPics != null) { 
			advSelectedPics.clear();
			advSelectedPics = null;
		}
		System.gc();
	}

	public boolean isInShareMode() {
		return inShareMode;
	}

	public void setInShareMode(boolean inShareMode) {
		this.inShareMode = inShareMode;
	}

}
