/*
 * Lazily created, synchronized singleton that keeps the application context and a map from string
 * keys to soft references of bitmaps. getNoneBitmap decodes the default head image on every call,
 * so each caller gets a new bitmap. clearChachePortrait recycles every bitmap still reachable in
 * the map and then empties it.
 */
package com.garlero.yunhao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garlero.yh95013.R;
import com.garlero.yunhao.CCApplication;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class ContactPhotoLoader {

	private HashMap<String, SoftReference<Bitmap>> imageCache;

	private static ContactPhotoLoader instance;
	private Context ctx;

	private ContactPhotoLoader() {
		this.imageCache = new HashMap<String, SoftReference<Bitmap>>();
		ctx = CCApplication.getApplication();
	}

	public static synchronized ContactPhotoLoader getInstance() {
		if (instance == null) {
			instance = new ContactPhotoLoader();
		}
		return instance;
	}

	public synchronized Bitmap getNoneBitmap() {
		return BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.default_head);
	}

	public synchronized void clearChachePortrait() {
		if (imageCache != null) {
			Iterator<SoftReference<Bitmap>> cacheIter = imageCache.values()
					.iterator();
			while (cacheIter.hasNext()) {
				SoftReference<Bitmap> sr = cacheIter.next();
				if (sr != null && sr.get() != null) {
					sr.get().recycle();
				}
			}
			imageCache.clear();
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, Long id);
	}

}
