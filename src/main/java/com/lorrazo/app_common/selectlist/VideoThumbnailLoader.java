/*
 * One shared loader: getInstance builds the pool and cache on its first call. loadImage tags the
 * view with the path and either serves the thumbnail from the cache at once or queues a job. The
 * job decodes on a pool thread, caches the result and posts it back to the main thread. The view
 * tag is the only link between a job and its view, so it is checked before decoding and again
 * before showing.
 */
package com.lorrazo.app_common.selectlist;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads video thumbnails on a few background threads, newest request first (LIFO) or in order
 * (FIFO), keeps them in a memory cache and puts each on its view unless the view has moved on to
 * another video.
 */
public class VideoThumbnailLoader {
	public enum Type {
		FIFO, LIFO
	}

	private static VideoThumbnailLoader instance;
	private ThreadPoolExecutor pool;
	private LruCache<String, Bitmap> cache;
	private Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * The first call fixes thread count and order; later calls get the same loader whatever they
	 * pass.
	 */
	public static synchronized VideoThumbnailLoader getInstance(int threadCount, Type type) {
		if (instance == null) {
			instance = new VideoThumbnailLoader(threadCount, type);
		}
		return instance;
	}

	private VideoThumbnailLoader(int threadCount, final Type type) {
		// ThreadPoolExecutor queues work with offer once all core threads are busy, and workers
		// take from the head, so putting new jobs at the head makes the latest request run first.
		LinkedBlockingDeque<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable r) {
				return type == Type.LIFO ? offerFirst(r) : offerLast(r);
			}
		};
		// Core size equals maximum size, so the keep-alive of 0 retires no thread.
		pool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
		// The budget is one eighth of the maximum heap in bytes, for example 32 MB for a 256 MB
		// heap; sizeOf also counts bytes, so the units match.
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public void loadImage(final String path, final ImageView imageView) {
		// Set first, so that any earlier pending job for this view sees that its path no longer
		// matches.
		imageView.setTag(path);
		Bitmap bm = cache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				// Skips the decode when the view was reused for another path while the job waited.
				if (!path.equals(imageView.getTag())) {
					return;
				}
				final Bitmap thumb = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
				// A failed decode caches nothing, so the next call for this path tries again.
				if (thumb == null) {
					return;
				}
				cache.put(path, thumb);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, since the view may have been reused
						// during the decode.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(thumb);
						}
					}
				});
			}
		});
	}
}
