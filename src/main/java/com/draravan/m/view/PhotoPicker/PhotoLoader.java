/*
 * Loads the device's images and videos from MediaStore into shared static lists, groups them into
 * buckets, and makes square thumbnails for them, with a memory cache and a file cache. loadAll
 * queries images, then videos, then MediaStore thumbnail records. It sorts items newest first,
 * builds buckets, and stores them in photos and buckets, which the query, lookup and selection
 * methods then read. getBitmap and cacheThumb take thumbnail bytes from memory or from a .thumb
 * file, or else decode, centre-crop and JPEG-compress the image into thumbBytes. Items whose bytes
 * are made are queued for a single background thread that writes the files. cacheBytes and
 * cachedPhotos track memory use, evicting the oldest entries first once maxCacheBytes is passed.
 */
package com.draravan.m.view.PhotoPicker;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.draravan.m.model.Album;
import com.app.common.util.StorageUtils;
import com.calneno.common.util.image.BitmapUtil;
import com.draravan.feature.share.ShareImageDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PhotoLoader {
	/**
	 * Items whose thumbBytes are counted in cacheBytes, kept in the order they were added;
	 * eviction always takes index 0, so the entry added earliest goes first.
	 */
	private final static ArrayList<PhotoItem> cachedPhotos = new ArrayList<PhotoItem>();
	/**
	 * MediaStore thumbnail file paths keyed by image id. loadAll and queryBucket append to it on
	 * every call, and removeItem drops entries one at a time; findThumbPath uses the first record
	 * with a matching id.
	 */
	private final static ArrayList<ThumbnailRecord> thumbnails = new ArrayList<PhotoLoader.ThumbnailRecord>();
	/**
	 * Result of the last loadAll that found image rows, sorted newest first; null until then,
	 * which hasPhotos, countSelected and the lookups test for.
	 */
	private static ArrayList<PhotoItem> photos;
	/**
	 * Edge in pixels of the square thumbnail, also used as the divisor for sample sizes; a value
	 * of 0 or less turns off cropping and subsampling.
	 */
	private static int thumbSize = 150;
	private static ArrayList<PhotoBucket> buckets;
	/**
	 * A quarter of the heap limit, so a 256 MB heap gives 64 MB; eviction runs only while this is
	 * above 0, and setMaxCacheBytes never sets it below 512000.
	 */
	private static long maxCacheBytes = Runtime.getRuntime().maxMemory() / 4;
	/**
	 * Sum of thumbBytes lengths for the items in cachedPhotos; each method that adds or drops
	 * bytes adjusts it by the same length.
	 */
	private static long cacheBytes = 0;
	/**
	 * Directory of .thumb files; when null, the file cache is skipped by loadCachedBitmap,
	 * cacheThumb, writeThumbFile and deleteStaleThumbs.
	 */
	private static String cacheDir = StorageUtils.getCacheDir();
	private static int jpegQuality = 85;
	/**
	 * Set once a rotated photo's MediaStore thumbnail is found to be non-square; from then on
	 * rotated photos also use MediaStore thumbnails. No code here resets it.
	 */
	private static boolean thumbFallback = false;
	/**
	 * Set alongside thumbFallback when the thumbnail's height/width ratio differs from the photo's
	 * width/height ratio by more than 0.05; MediaStore thumbnails of rotated photos are then
	 * rotated by the EXIF angle.
	 */
	private static boolean ratioMismatch = false;
	/**
	 * True once loadAll has a list; while true, loadAll returns the stored list without querying.
	 * invalidateCache is the only place that clears it.
	 */
	private static boolean loaded = false;
	/**
	 * FIFO of items whose thumbBytes still need writing to disk; it is also the lock that guards
	 * saverRunning.
	 */
	private static final ArrayList<PhotoItem> pendingSaves = new ArrayList<PhotoItem>();
	/**
	 * Read and written only while holding pendingSaves (apart from the exit after an interrupt),
	 * so startSaver starts at most one thread while it is true.
	 */
	private static boolean saverRunning = false;
	/**
	 * Takes one item at a time under the lock and writes it outside the lock, so producers adding
	 * to the queue never wait on file I/O. The flag is cleared under the same lock that finds the
	 * queue empty, so an item added right then is either taken by this loop or starts a new
	 * thread.
	 */
	private static final Runnable saveTask = new Runnable() {
		@Override
		public void run() {
			while (true) {
				PhotoItem photo = null;
				synchronized (pendingSaves) {
					if (pendingSaves.size() == 0) {
						saverRunning = false;
						return;
					}
					photo = pendingSaves.get(0);
					pendingSaves.remove(0);
				}
				// An item may have lost its bytes to eviction or removeItem after being queued;
				// such items are skipped rather than written as empty files.
				if (photo != null && photo.thumbBytes != null) {
					writeThumbFile(photo);
				}
				// A 1 ms pause between writes; an interrupt ends the loop, and any items still
				// queued wait for the next startSaver.
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					break;
				}
			}
			saverRunning = false;
		}
	};

	/**
	 * Callback carrying a total count and a selected count.
	 */
	public static interface OnChangeListener {
		public void onChanged(int count, int selectedCount);
	}

	/**
	 * A group of items that share bucketName, built by loadAll and queryBucket. imageCount counts
	 * the non-private items and videoCount the private ones. latestDate comes from the bucket's
	 * first item, which is its newest because items are sorted before grouping.
	 */
	public static class PhotoBucket {
		public ArrayList<PhotoItem> photos;
		public String name;
		public int imageCount;
		public int videoCount;
		public long latestDate;

		public PhotoBucket() {
			photos = new ArrayList<PhotoItem>();
		}
	}

	/**
	 * Plain holder for extra media fields; the loaders in this class leave every field at its
	 * default.
	 */
	public static class PhotoExtra {
		public long size;
		public int orientation;
		public String title;
		public String displayName;
		public String mimeType;
		public String description;
	}

	/**
	 * Size rule used throughout: an item passes when fileSize > minSizeBytes or fileSize == 0, so
	 * an unknown size is kept. With minSizeBytes 10240, sizes 5000, 20000 and 0 give drop, keep,
	 * keep. A null names array filters the whole list; otherwise each bucket whose name equals one
	 * of the names adds its matching items, in bucket order.
	 */
	public static ArrayList<PhotoItem> queryPhotosBySelection(
			Context context, String[] names, boolean isPrivate, int minSizeBytes) {
		// With exactly one name the call goes to queryFiltered, which uses a minimum of 0, so
		// minSizeBytes has no effect on this path.
		if (names != null && names.length == 1) {
			return queryFiltered(context, names[0], isPrivate);
		}
		ArrayList<PhotoItem> all = loadAll(context);
		// Null when MediaStore gave no image rows or the query failed.
		if (all == null) return null;
		if (names == null) {
			if (isPrivate) {
				int sz = all.size();
				ArrayList<PhotoItem> out = new ArrayList<PhotoItem>();
				for (int i = 0; i < sz; i++) {
					PhotoItem item = all.get(i);
					if (item.isPrivate && (item.fileSize > minSizeBytes || item.fileSize == 0)) out.add(item);
				}
				return out;
			} else {
				int sz = all.size();
				ArrayList<PhotoItem> out = new ArrayList<PhotoItem>();
				for (int i = 0; i < sz; i++) {
					PhotoItem item = all.get(i);
					if (!item.isPrivate && (item.fileSize > minSizeBytes || item.fileSize == 0)) out.add(item);
				}
				return out;
			}
		}
		// buckets holds whatever the latest loadAll or queryBucket stored, so after a queryBucket
		// call the names are matched against that query's buckets.
		if (buckets == null) return null;
		ArrayList<PhotoItem> result = new ArrayList<PhotoItem>();
		int count = buckets.size();
		for (int i = 0; i < count; i++) {
			PhotoBucket b = buckets.get(i);
			if (b == null) continue;
			for (String name : names) {
				if (b.name.equals(name)) {
					if (!isPrivate) {
						int sz = b.photos.size();
						for (int j = 0; j < sz; j++) {
							PhotoItem item = b.photos.get(j);
							if (item == null || item.isPrivate) continue;
							if (item.fileSize > minSizeBytes || item.fileSize == 0)
								result.add(item);
						}
					} else {
						int sz = b.photos.size();
						for (int j = 0; j < sz; j++) {
							PhotoItem item = b.photos.get(j);
							if (item == null || !item.isPrivate) continue;
							if (item.fileSize > minSizeBytes || item.fileSize == 0)
								result.add(item);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Counts over the shared list; 0 before any load. Items are assumed non-null, which the
	 * loaders guarantee.
	 */
	public static int countSelected() {
		if (photos != null) {
			int count = 0;
			int size = photos.size();
			for (int i = 0; i < size; i++) {
				if (photos.get(i).selected)
					count++;
			}
			return count;
		}
		return 0;
	}

	/**
	 * One media row. mediaId is the MediaStore _ID from the image or the video table, and fileSize
	 * is the provider's size. thumbBytes holds the JPEG or file bytes counted by the cache. The
	 * loaders here set isVideo for video rows and otherwise leave the flags at their defaults.
	 */
	public static class PhotoItem {
		public static final int MODE_IMAGE = 0;
		public static final int MODE_VIDEO = 1;
		public int mediaId;
		public long dateModified;
		public int orientation;
		public double latitude;
		public double longitude;
		public long fileSize;
		public String path;
		public String bucketName;
		public String title;
		public String mimeType;
		public boolean selected;
		public byte[] thumbBytes;
		public int itemType = 0;
		public int sampleSize = 0;
		public boolean cached = false;
		public boolean isPrivate = false;
		public boolean isVideo = false;
		public boolean flagged = false;
		public PhotoExtra extra = new PhotoExtra();

		public PhotoItem() {
		}
	}

	/**
	 * Works on an array copy of the list; returns null rather than an empty array when nothing is
	 * selected.
	 */
	public static PhotoItem[] getSelectedPhotos() {
		ArrayList<PhotoItem> selected = new ArrayList<PhotoItem>();
		if (photos != null) {
			PhotoItem[] items = photos.toArray(new PhotoItem[photos.size()]);
			for (int i = 0; i < items.length; i++) {
				PhotoItem item = items[i];
				if (item.selected) {
					selected.add(item);
				}
			}
		}
		if (selected.size() > 0) {
			return selected.toArray(new PhotoItem[selected.size()]);
		}
		return null;
	}

	/**
	 * A MediaStore thumbnail file path and the image id it belongs to.
	 */
	private static class ThumbnailRecord {
		public String path;
		public int imageId;

		public ThumbnailRecord() {
		}
	}

	private static String findThumbPath(int imageId) {
		int loopCount = thumbnails.size();
		for (int i = 0; i < loopCount; i++) {
			ThumbnailRecord rec = thumbnails.get(i);
			if (rec.imageId == imageId)
				return rec.path;
		}
		return null;
	}

	/**
	 * May trigger a full load. Stops at the first item whose path is exactly equal: it returns
	 * that item's .thumb path only if the file exists, and otherwise returns null without looking
	 * further.
	 */
	public static String findExistingThumb(Context context, String imagePath) {
		ArrayList<PhotoItem> all = loadAll(context);
		if (all == null) return null;
		for (int i = 0; i < all.size(); i++) {
			PhotoItem item = all.get(i);
			if (item.path != null && item.path.equals(imagePath)) {
				String thumbPath = thumbPathOf(item);
				if (new File(thumbPath).exists()) {
					return thumbPath;
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * The cache name is the base name plus the size, so /sdcard/DCIM/Camera/IMG_1.jpg of 2048
	 * bytes maps to cacheDir/IMG_1_thumb_2048.thumb. A file whose byte count changes gets a new
	 * name. thumbSize is not part of the name, so files made at an older size are reused.
	 */
	public static String thumbPathOf(PhotoItem photo) {
		if (photo == null) return null;
		String base = fileBaseName(photo.path);
		if (base == null || base.length() <= 0) return null;
		return cacheDir + "/" + base + "_thumb_" + photo.fileSize + ".thumb";
	}

	/**
	 * Tries in order: bytes already in memory, then the .thumb file for non-private items, then a
	 * fresh decode. Bytes from the first two sources come back uncropped. The context is only
	 * checked for null before the decode step.
	 */
	public static Bitmap getBitmap(Context context, PhotoItem photo) {
		if (photo.thumbBytes != null) {
			// Byte arrays over 30720 bytes are decoded subsampled by longest edge / thumbSize; a
			// 600x400 image with thumbSize 150 gives 600 / 150 = 4. A result of 0 or 1 decodes at
			// full size.
			if (photo.thumbBytes.length > 30720) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(photo.thumbBytes, 0, photo.thumbBytes.length, opts);
				opts.inJustDecodeBounds = false;
				if (opts.outWidth > 0 && opts.outHeight > 0 && thumbSize > 0) {
					int size = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
					opts.inSampleSize = size / thumbSize;
				}
				return BitmapFactory.decodeByteArray(photo.thumbBytes, 0,
						photo.thumbBytes.length, opts);
			} else {
				return BitmapFactory.decodeByteArray(photo.thumbBytes, 0,
						photo.thumbBytes.length);
			}
		}

		// Private items never read the file cache, matching writeThumbFile, which never writes
		// them.
		Bitmap cached = photo.isPrivate ? null : loadCachedBitmap(photo);
		if (cached != null) return cached;

		if (context == null) return null;
		Bitmap decoded = decodeThumbnail(photo);
		if (thumbSize > 0 && decoded != null) {
			int w = decoded.getWidth();
			int h = decoded.getHeight();
			// Centre square crop of the shorter side: for 400x300, left = (400 - 300) / 2 = 50, so
			// the rectangle spans x 50..350 and y 0..300, then is drawn at min(thumbSize, 300) =
			// 150 pixels.
			Rect r = new Rect();
			if (w < h) {
				int top = (h - w) / 2;
				r.set(0, top, w, top + w);
			} else {
				int left = (w - h) / 2;
				r.set(left, 0, left + h, h);
			}
			int dstSize = thumbSize;
			if (dstSize > r.width()) dstSize = r.width();
			// RGB_565 drops alpha and uses 2 bytes per pixel.
			Bitmap cropped = Bitmap.createBitmap(dstSize, dstSize, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(cropped);
			// The filter flag smooths the downscale when the crop is drawn into the smaller
			// bitmap.
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(decoded, r, new Rect(0, 0, dstSize, dstSize), null);
			decoded = cropped;
		}
		if (decoded != null) {
			// Bytes are compressed and counted first, then the item is queued and the saver thread
			// is started directly. The bitmap returned is the cropped one, or the decoded one when
			// thumbSize is 0 or less.
			saveCacheEntry(decoded, photo);
			synchronized (pendingSaves) { pendingSaves.add(photo); }
			startSaver();
			return decoded;
		}
		return decoded;
	}

	/**
	 * Stays true after invalidateCache, which clears loaded but not photos.
	 */
	public static boolean hasPhotos() {
		return photos != null;
	}

	/**
	 * Reads the whole file and keeps the bytes in memory only if they decode. Unlike cacheThumb it
	 * adds them without evicting first; the next saveCacheEntry or cacheThumb call brings the
	 * total back under the limit. An empty file returns null, so getBitmap goes on to regenerate.
	 */
	private static Bitmap loadCachedBitmap(PhotoItem photo) {
		if (cacheDir == null) return null;
		String thumb = thumbPathOf(photo);
		if (thumb == null) return null;
		try {
			File f = new File(thumb);
			if (!f.exists()) return null;
			int len = (int) f.length();
			if (len > 0) {
				byte[] data = new byte[len];
				FileInputStream in = new FileInputStream(f);
				in.read(data);
				in.close();
				Bitmap bmp;
				if (data.length > 30720) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					opts.inJustDecodeBounds = false;
					if (opts.outWidth > 0 && opts.outHeight > 0 && thumbSize > 0) {
						int size = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
						opts.inSampleSize = size / thumbSize;
					}
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				} else {
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				if (bmp != null) {
					photo.thumbBytes = data;
					cacheBytes += len;
					synchronized (cachedPhotos) { cachedPhotos.add(photo); }
				}
				return bmp;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Prefetches thumbnail bytes into memory. An existing non-empty file is read as is. An
	 * existing empty file ends the call without regenerating. Otherwise the thumbnail is decoded,
	 * cropped, compressed and queued for saving. Private items, a null path and an item that
	 * already holds bytes are ignored.
	 */
	public static void cacheThumb(Context context, PhotoItem photo) {
		if (cacheDir == null || photo == null || photo.path == null || photo.isPrivate || photo.thumbBytes != null) return;

		String thumb = thumbPathOf(photo);
		if (thumb != null) {
			File f = new File(thumb);
			if (f.exists()) {
				int len = (int) f.length();
				if (len > 0) {
					// Evicts oldest entries until the total is at most the limit, before adding.
					// With limit 1000000, total 1020000 and an oldest entry of 30000, one eviction
					// leaves 990000. The total can therefore end above the limit by the size of
					// the new entry.
					if (maxCacheBytes > 0) {
						while (cacheBytes > maxCacheBytes) {
							synchronized (cachedPhotos) {
								PhotoItem old = cachedPhotos.get(0);
								if (old.thumbBytes != null) {
									cacheBytes -= old.thumbBytes.length;
									old.thumbBytes = null;
								}
								cachedPhotos.remove(0);
							}
						}
					}
					try {
						byte[] data = new byte[len];
						FileInputStream in = new FileInputStream(f);
						in.read(data);
						in.close();
						cacheBytes += len;
						photo.thumbBytes = data;
						synchronized (cachedPhotos) { cachedPhotos.add(photo); }
					} catch (Exception e) {
					}
					return;
				}
				return;
			}
		}

		if (context == null) return;
		Bitmap bmp = null;
		// The resolver is fetched only as a precondition check; the decode below does not use it.
		ContentResolver cr = context.getContentResolver();
		if (cr == null) return;
		bmp = decodeThumbnail(photo);
		Bitmap result = bmp;
		if (thumbSize > 0 && bmp != null) {
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			Rect r = new Rect();
			if (w < h) {
				int top = (h - w) / 2;
				r.set(0, top, w, top + w);
			} else {
				int left = (w - h) / 2;
				r.set(left, 0, left + h, h);
			}
			int dstSize = thumbSize;
			if (dstSize > r.width()) dstSize = r.width();
			Bitmap cropped = Bitmap.createBitmap(dstSize, dstSize, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(cropped);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(bmp, r, new Rect(0, 0, dstSize, dstSize), null);
			result = cropped;
		}
		if (result != null) {
			saveCacheEntry(result, photo);
			synchronized (pendingSaves) { pendingSaves.add(photo); }
			// Starting the saver is posted to the main looper, so the write begins only after the
			// main thread handles the message.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					restartSaver();
				}
			});
			// Only the compressed bytes are kept, so the bitmap is recycled; when no crop was
			// made, this is the decoded bitmap itself.
			result.recycle();
		}
	}

	public static boolean needsReload() {
		return !loaded;
	}

	/**
	 * Runs later on the saver thread, so the item is checked again; the file is overwritten with
	 * the current bytes.
	 */
	private static void writeThumbFile(PhotoItem photo) {
		if (photo.thumbBytes == null || photo.path == null || photo.isPrivate) return;
		if (cacheDir == null) return;
		String thumb = thumbPathOf(photo);
		if (thumb == null) return;
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			out.write(photo.thumbBytes);
		} catch (Exception e) {
			// A partly written file would be read back as a broken thumbnail.
			new File(thumb).delete();
		}
	}

	public static void setMaxCacheBytes(long bytes) {
		// Floors the limit at 512000 bytes, so 100000 becomes 512000; eviction cannot be turned
		// off through this setter.
		maxCacheBytes = bytes < 512000 ? 512000 : bytes;
	}

	public static void setJpegQuality(int quality) {
		// Applies to later compressions only; bytes already cached keep their quality.
		// Bitmap.compress takes values 0 to 100.
		jpegQuality = quality;
	}

	public static void setThumbSize(int size) {
		// Changes crop size, sampling and the EXIF thumbnail minimum for later decodes; existing
		// cached bytes and files are kept.
		thumbSize = size;
	}

	private static void startSaver() {
		// Check and set happen under one lock, so concurrent callers start at most one thread.
		synchronized (pendingSaves) {
			if (!saverRunning) {
				saverRunning = true;
				new Thread(saveTask).start();
			}
		}
	}

	/**
	 * Subtracts the bytes only if the item is registered in cachedPhotos, keeping cacheBytes equal
	 * to that list's sum. Deletes the .thumb file and the first thumbnail record with the same id;
	 * the item stays in photos and buckets.
	 */
	public static void removeItem(PhotoItem photo) {
		if (photo == null) return;
		synchronized (cachedPhotos) { if (photo.thumbBytes != null && cachedPhotos.contains(photo)) cacheBytes -= photo.thumbBytes.length; }
		photo.thumbBytes = null;
		synchronized (cachedPhotos) { cachedPhotos.remove(photo); }
		photo.thumbBytes = null;
		String thumb = thumbPathOf(photo);
		if (thumb != null) {
			File f = new File(thumb);
			if (f.exists()) f.delete();
		}
		int loopCount = thumbnails.size();
		for (int i = 0; i < loopCount; i++) {
			if (thumbnails.get(i).imageId == photo.mediaId) {
				thumbnails.remove(i);
				break;
			}
		}
	}

	/**
	 * Entry point the loaders run on a new thread after each successful scan.
	 */
	static void runCleanup() {
		deleteStaleThumbs();
	}

	static void restartSaver() {
		startSaver();
	}

	/**
	 * Needs buckets to be loaded first. It appends an empty bucket with zero counts when no bucket
	 * has an equal name.
	 */
	public static void addBucket(String name) {
		if (!hasBucket(name)) {
			PhotoBucket b = new PhotoBucket();
			b.name = name;
			buckets.add(b);
		}
	}

	/**
	 * Does nothing when the item already has bytes. Otherwise it evicts as cacheThumb does,
	 * compresses the bitmap to JPEG at jpegQuality, and registers the bytes. Any exception leaves
	 * the item without bytes.
	 */
	private static void saveCacheEntry(Bitmap result, PhotoItem photo) {
		if (result == null || photo.thumbBytes != null) return;
		try {
			if (maxCacheBytes > 0) {
				while (cacheBytes > maxCacheBytes) {
					synchronized (cachedPhotos) {
						PhotoItem old = cachedPhotos.get(0);
						if (old != null && old.thumbBytes != null) {
							cacheBytes -= old.thumbBytes.length;
							old.thumbBytes = null;
						}
						cachedPhotos.remove(0);
					}
				}
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			result.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
			photo.thumbBytes = baos.toByteArray();
			cacheBytes += photo.thumbBytes.length;
			baos.close();
			synchronized (cachedPhotos) { cachedPhotos.add(photo); }
		} catch (Exception e) {
		}
	}

	/**
	 * Drops bytes only for items in photos and always zeroes the counter; items registered from
	 * elsewhere, such as queryBucket results, keep their bytes but leave the list.
	 */
	public static void resetCache(boolean clearSelection) {
		if (photos != null) {
			int sz = photos.size();
			if (clearSelection) {
				for (int i = 0; i < sz; i++) {
					PhotoItem item = photos.get(i);
					if (item != null) {
						item.thumbBytes = null;
						item.selected = false;
					}
				}
			} else {
				for (int i = 0; i < sz; i++) {
					PhotoItem item = photos.get(i);
					if (item != null) {
						item.thumbBytes = null;
					}
				}
			}
		}
		cacheBytes = 0;
		synchronized (cachedPhotos) { cachedPhotos.clear(); }
	}

	/**
	 * The next loadAll queries again. Items keep their bytes, but with the list cleared those
	 * bytes are no longer counted or evicted.
	 */
	public static void invalidateCache() {
		loaded = false;
		cacheBytes = 0;
		synchronized (cachedPhotos) { cachedPhotos.clear(); }
	}

	public static void clearSelection() {
		if (photos != null) {
			int sz = photos.size();
			for (int i = 0; i < sz; i++) {
				PhotoItem item = photos.get(i);
				if (item != null)
					item.selected = false;
			}
		}
	}

	/**
	 * Runs only when the cache directory holds more files than photos has items, and deletes at
	 * most 30 files per run. With 100 items, 150 files and 50 unmatched files, one run deletes 30;
	 * the next run still sees 120 > 100 files and deletes the other 20.
	 */
	private static void deleteStaleThumbs() {
		final int DELETE_LIMIT = 30;
		ArrayList<PhotoItem> localPhotos = photos;
		String dir = cacheDir;
		if (dir == null || localPhotos == null)
			return;
		File cacheDir = new File(dir);
		File[] cacheFiles = cacheDir.listFiles();
		if (cacheFiles != null && localPhotos.size() < cacheFiles.length) {
			// Expected paths are joined with commas and each file's absolute path is looked up by
			// substring, so a match needs cacheDir to produce the same absolute form.
			StringBuffer sb = new StringBuffer();
			PhotoItem[] itemArray = localPhotos.toArray(new PhotoItem[localPhotos.size()]);

			for (int i = 0; i < itemArray.length; i++) {
				String thumbPath = thumbPathOf(itemArray[i]);
				if (thumbPath != null) {
					sb.append(thumbPath).append(",");
				}
			}

			int deleted = 0;
			for (int i = 0; i < cacheFiles.length; i++) {
				if (sb.indexOf(cacheFiles[i].getAbsolutePath()) == -1) {
					if (deleted < DELETE_LIMIT) {
						cacheFiles[i].delete();
						deleted++;
					}
				}
			}
		}
	}

	/**
	 * Decodes the source file subsampled, then rotates it. For 3000x4000 with thumbSize 150, the
	 * sample is 3000 / 150 = 20. For a 6000x1000 panorama (ratio 0.1667), the sample is 6000 /
	 * (0.1667 * 20) = 1800, then 1800 / 150 = 12. BitmapFactory rounds the sample down to a power
	 * of two, so 20 becomes 16 and 12 becomes 8. A thumbSize of 0 or less decodes at full size.
	 */
	private static Bitmap decodeWithRotation(PhotoItem photo, int rotation) {
		Bitmap result;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.path, opts);
		opts.inJustDecodeBounds = false;
		// Zero bounds mean the file could not be read as an image, so null is returned before a
		// full decode.
		if (opts.outWidth > 0 && opts.outHeight > 0) {
			int min = opts.outWidth > opts.outHeight ? opts.outHeight : opts.outWidth;
			opts.inSampleSize = min;

			float ratio = (float) opts.outWidth / opts.outHeight;
			if (ratio > 1.0) ratio = 1.0f / ratio;
			int max = opts.outWidth > opts.outHeight ? opts.outWidth : opts.outHeight;
			if (max > 1024 && ratio < 0.3) {
				int adaptive = (int) (max / (ratio * 20.0f));
				opts.inSampleSize = adaptive;
			}

			opts.inSampleSize = thumbSize > 0 ? opts.inSampleSize / thumbSize : 1;
			result = BitmapFactory.decodeFile(photo.path, opts);
		} else {
			return null;
		}

		// Turns by the full angle about the origin; createBitmap fits the rotated bitmap's bounds,
		// so a 90 degree turn swaps width and height.
		if (result != null && rotation % 360 != 0) {
			Matrix matrix = new Matrix();
			matrix.setRotate(rotation);
			result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, false);
		}

		return result;
	}

	/**
	 * Videos get a micro-size frame from ThumbnailUtils. Images try, in order, the EXIF thumbnail
	 * if it is large enough, then the MediaStore thumbnail, then a subsampled decode of the
	 * source.
	 */
	private static Bitmap decodeThumbnail(PhotoItem photo) {
		Bitmap result = null;

		if (photo.isVideo) {
			result = ThumbnailUtils.createVideoThumbnail(photo.path,
					MediaStore.Video.Thumbnails.MICRO_KIND);
		} else {
			result = exifThumbnail(photo);
			if (result != null) return result;

			String thumbPath = findThumbPath(photo.mediaId);
			// Degrees as returned by BitmapUtil; this code only tests whether the value is a
			// multiple of 360.
			int rotation = BitmapUtil.getExifRotation(photo.path);

			// One probe per rotated photo until fallback is on. A 512x384 thumbnail gives 384 /
			// 512 = 0.75, which is more than 0.05 from 1, so fallback turns on. With a 4000x3000
			// photo (1.333), the 0.583 gap also sets ratioMismatch. A square 96x96 thumbnail
			// leaves both flags off.
			if (thumbPath != null && !thumbFallback && rotation % 360 != 0) {
				BitmapFactory.Options photoOpts = new BitmapFactory.Options();
				photoOpts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photo.path, photoOpts);

				BitmapFactory.Options thumbOpts = new BitmapFactory.Options();
				thumbOpts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(thumbPath, thumbOpts);

				if (photoOpts.outWidth > 0 && photoOpts.outHeight > 0
						&& thumbOpts.outHeight > 0 && thumbOpts.outWidth > 0) {
					float photoRatio = (float) photoOpts.outWidth
							/ photoOpts.outHeight;
					float thumbRatio = (float) thumbOpts.outHeight
							/ thumbOpts.outWidth;
					if (Math.abs(thumbRatio - 1.0f) > 0.05f) {
						if (Math.abs(photoRatio - thumbRatio) > 0.05f) {
							ratioMismatch = true;
						}
						thumbFallback = true;
					}
				}
			}

			// MediaStore thumbnails are used for unrotated photos, or for rotated ones once
			// thumbFallback is on. The requested size is twice thumbSize, for example 300 with the
			// default of 150; a thumbSize of 0 or less decodes the thumbnail whole.
			if (thumbPath != null && (thumbFallback || rotation % 360 == 0)) {
				result = ShareImageDialog.decodeSampled(thumbPath, thumbSize > 0 ? thumbSize * 2 : Integer.MAX_VALUE);
				// Rotation is applied only when a mismatch was recorded; otherwise the thumbnail
				// is used as stored.
				if (result != null && ratioMismatch && rotation % 360 != 0) {
					Matrix m = new Matrix();
					m.setRotate(rotation);
					result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), m, false);
				}
			}

			// Reached when there is no thumbnail record, the thumbnail fails to decode, or a
			// rotated photo is met before fallback turns on.
			if (result == null) {
				result = decodeWithRotation(photo, rotation);
			}
		}

		return result;
	}

	/**
	 * Exact, case-sensitive name match; needs buckets to be loaded first.
	 */
	public static boolean hasBucket(String name) {
		int count = buckets.size();

		for (int i = 0; i < count; i++) {
			if (buckets.get(i).name.equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads the shared state of no other method. Image rows come sorted by DATE_MODIFIED ascending
	 * and only the first row per bucket id is kept, so albums appear in order of each bucket's
	 * oldest-modified image. Each new bucket costs one more query for its cover.
	 */
	public static List<Album> getAlbums(Context context) {
		List<String> bucketIds = new ArrayList<String>();
		List<Album> albums = new ArrayList<Album>();
		Cursor bucketsCursor = null;
		String[] bucketCols = new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		ContentResolver cr = null;
		try {
			cr = context.getContentResolver();
			if (cr != null) {
				bucketsCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, bucketCols, null, null, MediaStore.Images.Media.DATE_MODIFIED);
			}
		} catch (SQLiteException e) {
		}

		if (bucketsCursor != null && bucketsCursor.moveToFirst()) {
			do {
				Album album = new Album();
				String bucketId = bucketsCursor.getString(bucketsCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

				if (!bucketIds.contains(bucketId)) {
					bucketIds.add(bucketId);
					String bucketName = bucketsCursor.getString(bucketsCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					String coverPath = getBucketCover(cr, bucketId);
					album.setId(bucketId);
					album.setName(bucketName);
					album.setCoverPath(coverPath);
					albums.add(album);
				}
			} while (bucketsCursor.moveToNext());

			bucketsCursor.close();
		} else if (bucketsCursor != null) {
			bucketsCursor.close();
		}

		return albums;
	}

	/**
	 * Looks up one image row whose _data equals the path and copies 17 columns as strings into
	 * ContentValues. Returns null when there is no resolver, the query throws, or no row matches.
	 */
	public static ContentValues getMediaValues(Context context, PhotoItem photo) {
		ContentResolver cr = context.getContentResolver();
		ContentValues result = new ContentValues();
		int[] idx = new int[17];
		Cursor c = null;
		String selection = "_data=?";

		if (cr != null) {
			String[] cols = new String[] {
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.ImageColumns.ORIENTATION,
					MediaStore.Images.ImageColumns.SIZE,
					MediaStore.Images.ImageColumns.TITLE,
					MediaStore.Images.ImageColumns.BUCKET_ID,
					"isprivate",
					MediaStore.Images.ImageColumns.LATITUDE,
					MediaStore.Images.ImageColumns.LONGITUDE,
					MediaStore.Images.ImageColumns.MIME_TYPE,
					MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC,
					MediaStore.Images.ImageColumns.PICASA_ID,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.DATE_MODIFIED,
					MediaStore.Images.ImageColumns.DATE_ADDED,
					MediaStore.Images.ImageColumns.DATE_TAKEN,
					MediaStore.Images.ImageColumns.DESCRIPTION,
					MediaStore.Images.ImageColumns.DISPLAY_NAME};
			try {
				c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, selection, new String[]{ photo.path }, null);
			} catch (Exception e) {
			}

			if (c != null && c.moveToFirst()) {
				// idx follows cols in order, so idx[k] pairs with cols[k] in the puts below;
				// adding a column means growing idx to the same count.
				for (int i = 0; i < cols.length; i++) {
					idx[i] = c.getColumnIndex(cols[i]);
				}

				result.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, c.getString(idx[0]));
				result.put(MediaStore.Images.ImageColumns.ORIENTATION, c.getString(idx[1]));
				result.put(MediaStore.Images.ImageColumns.SIZE, c.getString(idx[2]));
				result.put(MediaStore.Images.ImageColumns.TITLE, c.getString(idx[3]));
				result.put(MediaStore.Images.ImageColumns.BUCKET_ID, c.getString(idx[4]));
				result.put("isprivate", c.getString(idx[5]));
				result.put(MediaStore.Images.ImageColumns.LATITUDE, c.getString(idx[6]));
				result.put(MediaStore.Images.ImageColumns.LONGITUDE, c.getString(idx[7]));
				result.put(MediaStore.Images.ImageColumns.MIME_TYPE, c.getString(idx[8]));
				result.put(MediaStore.Images.ImageColumns.MINI_THUMB_MAGIC, c.getString(idx[9]));
				result.put(MediaStore.Images.ImageColumns.PICASA_ID, c.getString(idx[10]));
				result.put(MediaStore.Images.ImageColumns.DATA, c.getString(idx[11]));
				result.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, c.getString(idx[12]));
				result.put(MediaStore.Images.ImageColumns.DATE_ADDED, c.getString(idx[13]));
				result.put(MediaStore.Images.ImageColumns.DATE_TAKEN, c.getString(idx[14]));
				result.put(MediaStore.Images.ImageColumns.DESCRIPTION, c.getString(idx[15]));
				result.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, c.getString(idx[16]));
				c.close();
				return result;
			}
			if (c != null) c.close();
		}

		return null;
	}

	/**
	 * Uses the thumbnail embedded in EXIF and rejects it if its shorter side is below thumbSize:
	 * 160x120 with thumbSize 150 gives 120 < 150, so null is returned. Only the 90, 180 and 270
	 * orientation tags rotate; other tag values, such as flips, leave the bitmap as is. Any
	 * exception returns null.
	 */
	private static Bitmap exifThumbnail(PhotoItem photo) {
		if (photo == null) return null;

		try {
			ExifInterface exif = new ExifInterface(photo.path);
			byte[] raw = exif.getThumbnail();
			if (raw != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(raw, 0, raw.length, opts);
				opts.inJustDecodeBounds = false;
				int w = opts.outWidth;
				int h = opts.outHeight;
				int size = w < h ? w : h;
				if (size < thumbSize) return null;

				Bitmap bmp = BitmapFactory.decodeByteArray(raw, 0, raw.length);
				if (bmp != null) {
					int degree = 0;
					switch (exif.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL)) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;
					}

					if (degree != 0) {
						Matrix matrix = new Matrix();
						matrix.setRotate(degree);
						bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
					}
					return bmp;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * "/a/b/IMG_1.jpg" gives "IMG_1"; a path with no slash or no dot is returned whole.
	 */
	private static String fileBaseName(String path) {
		int lastSep = path.lastIndexOf('/');
		int lastDot = path.lastIndexOf('.');
		if (lastSep == -1 || lastDot == -1) return path;
		return path.substring(lastSep + 1, lastDot);
	}

	/**
	 * May trigger a full load. It returns the shared list itself, so changes made by the caller
	 * change the loader's state.
	 */
	public static ArrayList<PhotoBucket> getBuckets(Context context) {
		ArrayList<PhotoItem> loaded = loadAll(context);

		if (loaded == null || buckets == null) {
			return null;
		}

		return buckets;
	}

	/**
	 * Returns the literal "empty" when no row matches or the query throws SQLiteException. Rows
	 * are sorted ascending by DATE_MODIFIED, so the cover is the bucket's oldest-modified image.
	 */
	public static String getBucketCover(ContentResolver cr, String bucketId) {
		String result = "empty";

		try {
			Cursor bucketCover = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{ bucketId }, MediaStore.Images.Media.DATE_MODIFIED);

			if (bucketCover != null && bucketCover.moveToFirst()) {
				result = bucketCover.getString(bucketCover.getColumnIndex(MediaStore.Images.Media.DATA));
				bucketCover.close();
			} else if (bucketCover != null) {
				bucketCover.close();
			}
		} catch (SQLiteException e) {
		}

		return result;
	}

	/**
	 * Linear search over the shared list; returns the first item with that id, image or video.
	 */
	public static PhotoItem findById(int id) {
		if (photos != null) {
			int loopCount = photos.size();

			for (int i = 0; i < loopCount; i++) {
				PhotoItem p = photos.get(i);

				if (p.mediaId == id) {
					return p;
				}
			}
		}

		return null;
	}

	/**
	 * Exact path equality; the loaders add only items with a non-null path, so p.path is never
	 * null here.
	 */
	public static PhotoItem findByPath(String path) {
		if (photos != null) {
			int loopCount = photos.size();

			for (int i = 0; i < loopCount; i++) {
				PhotoItem p = photos.get(i);

				if (p.path.equals(path)) {
					return p;
				}
			}
		}

		return null;
	}

	/**
	 * May trigger a full load; returns the first match in newest-first order. Matching is by plain
	 * suffix, so "IMG_1.jpg" also matches "/x/OLDIMG_1.jpg".
	 */
	public static PhotoItem findByPathSuffix(Context context, String suffix) {
		ArrayList<PhotoItem> all = loadAll(context);
		if (all == null) return null;
		for (int i = 0; i < all.size(); i++) {
			PhotoItem p = all.get(i);
			if (p.path != null && p.path.endsWith(suffix)) {
				return p;
			}
		}
		return null;
	}

	public static ArrayList<PhotoItem> loadAll(Context cx) {
		// Served from memory only while loaded is true; after invalidateCache the provider is
		// queried again even though photos is kept.
		if (photos != null && loaded) {
			return photos;
		}
		Cursor imagesCursor = null;
		Cursor videoCursor = null;
		Cursor thumbsCursor = null;
		ContentResolver cr = null;
		String[] mediaCols = new String[] { MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.ImageColumns.ORIENTATION,
				MediaStore.Images.ImageColumns.LATITUDE,
				MediaStore.Images.ImageColumns.LONGITUDE,
				MediaStore.Images.ImageColumns.SIZE,
				MediaStore.Images.ImageColumns._ID };

		try {
			cr = cx.getContentResolver();
			if (cr != null) {
				imagesCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaCols, null, null, null);
			}
		} catch (SQLiteException e) {
		}

		// With no cursor, nothing below replaces photos; the previous list, if any, is returned
		// and marked loaded.
		if (imagesCursor != null) {
			ArrayList<PhotoItem> photoList = new ArrayList<PhotoItem>();

			// With no image rows the cursor is closed, videos are not queried, and photos and
			// buckets keep their old values.
			if (imagesCursor.moveToFirst()) {
				int[] idx = new int[mediaCols.length];

				for (int i = 0; i < mediaCols.length; i++) {
					idx[i] = imagesCursor.getColumnIndex(mediaCols[i]);
				}

				int pathPos = idx[0];
				int bucketPos = idx[1];
				int datePos = idx[2];
				int orientPos = idx[3];
				int latPos = idx[4];
				int lngPos = idx[5];
				int sizePos = idx[6];
				int idPos = idx[7];

				do {
					PhotoItem photo = new PhotoItem();
					photo.path = imagesCursor.getString(pathPos);
					photo.bucketName = imagesCursor.getString(bucketPos);
					photo.dateModified = imagesCursor.getLong(datePos);
					photo.orientation = imagesCursor.getInt(orientPos);
					photo.latitude = imagesCursor.getDouble(latPos);
					photo.longitude = imagesCursor.getDouble(lngPos);
					photo.fileSize = imagesCursor.getLong(sizePos);
					photo.mediaId = imagesCursor.getInt(idPos);
					// With no bucket name, the parent folder is used: "/storage/DCIM/Trip/a.jpg"
					// gives "Trip". For "/a.jpg", lastIndexOf('/', -1) is -1, so no name is set
					// and the item is dropped below.
					if (photo.bucketName == null && photo.path != null) {
						int slashEnd = photo.path.lastIndexOf('/');
						int slashStart = -1;
						if (slashEnd != -1) {
							slashStart = photo.path.lastIndexOf('/', slashEnd - 1);
						}
						if (slashStart != -1 && slashEnd != -1 && slashStart < slashEnd) {
							photo.bucketName = photo.path.substring(slashStart + 1, slashEnd);
						}
					}
					// Items without a bucket name or path are dropped, as are paths ending in
					// ".webp" (case-sensitive).
					if (photo.bucketName != null && photo.path != null && !photo.path.endsWith(".webp")) {
						photoList.add(photo);
					}
				} while (imagesCursor.moveToNext());

				imagesCursor.close();
				// ALBUM sits at index 3 to keep the same layout as the image columns, but it is
				// never read, and videos get no orientation.
				String[] videoCols = new String[]{ MediaStore.Video.VideoColumns.DATA,
						MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
						MediaStore.Video.VideoColumns.DATE_MODIFIED,
						MediaStore.Video.VideoColumns.ALBUM,
						MediaStore.Video.VideoColumns.LATITUDE,
						MediaStore.Video.VideoColumns.LONGITUDE,
						MediaStore.Video.VideoColumns.SIZE,
						MediaStore.Video.VideoColumns._ID };
				try {
					if (cr != null) {
						videoCursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoCols, null, null, null);
					}
				} catch (SQLiteException e) {
				}

				if (videoCursor != null) {
					if (videoCursor.moveToFirst()) {
						int[] vidx = new int[videoCols.length];

						for (int i = 0; i < videoCols.length; i++) {
							vidx[i] = videoCursor.getColumnIndex(videoCols[i]);
						}

						do {
							PhotoItem photo = new PhotoItem();
							photo.isVideo = true;
							photo.path = videoCursor.getString(vidx[0]);
							photo.bucketName = videoCursor.getString(vidx[1]);
							photo.dateModified = videoCursor.getLong(vidx[2]);
							photo.latitude = videoCursor.getDouble(vidx[4]);
							photo.longitude = videoCursor.getDouble(vidx[5]);
							photo.fileSize = videoCursor.getLong(vidx[6]);
							photo.mediaId = videoCursor.getInt(vidx[7]);
							if (photo.bucketName == null && photo.path != null) {
								int slashEnd2 = photo.path.lastIndexOf('/');
								int slashStart2 = -1;
								if (slashEnd2 != -1) {
									slashStart2 = photo.path.lastIndexOf('/', slashEnd2 - 1);
								}
								if (slashStart2 != -1 && slashEnd2 != -1 && slashStart2 < slashEnd2) {
									photo.bucketName = photo.path.substring(slashStart2 + 1, slashEnd2);
								}
							}
							if (photo.bucketName != null && photo.path != null) {
								photoList.add(photo);
							}
						} while (videoCursor.moveToNext());
					}

					videoCursor.close();
				}

				PhotoItem[] photoArray = photoList.toArray(new PhotoItem[photoList.size()]);
				int photoCount = photoArray.length;
				// Newest first by dateModified; Arrays.sort on objects is stable, so items with
				// equal times keep their query order, images before videos.
				Arrays.sort(photoArray, new Comparator<PhotoItem>() {
					public int compare(PhotoItem o1, PhotoItem o2) {
						if (o1.dateModified == o2.dateModified)
							return 0;
						return o1.dateModified < o2.dateModified ? 1 : -1;
					}
				});
				photoList.clear();

				for (int i = 0; i < photoArray.length; i++) {
					photoList.add(photoArray[i]);
				}

				ArrayList<PhotoBucket> bucketList = new ArrayList<PhotoBucket>();
				HashMap<String, PhotoBucket> bucketMap = new HashMap<String, PhotoBucket>();
				PhotoBucket bucket = null;
				String prevBucket = null;
				int cameraPos = 0;

				// Items of one bucket are not contiguous after sorting by date, so the map reuses
				// buckets and prevBucket only skips the lookup within a run. Buckets end up
				// ordered by their newest item, each holding its items newest first.
				for (int i = 0; i < photoCount; i++) {
					PhotoItem photo = photoArray[i];

					if (prevBucket == null || !prevBucket.equals(photo.bucketName)) {
						bucket = bucketMap.get(photo.bucketName);

						if (bucket == null) {
							bucket = new PhotoBucket();
							bucket.name = photo.bucketName;
							bucket.videoCount = 0;
							bucket.imageCount = 0;
							bucket.latestDate = photo.dateModified;
							bucketMap.put(bucket.name, bucket);
							bucketList.add(bucket);
							if ("Camera".equals(bucket.name)) {
								cameraPos = bucketList.size() - 1;
							}
						}

						prevBucket = photo.bucketName;
					}

					if (!photo.isPrivate) {
						bucket.imageCount++;
					} else {
						bucket.videoCount++;
					}
					bucket.photos.add(photo);
				}

				// cameraPos 0 means no bucket is named "Camera" or it is already first; otherwise
				// it is moved to the front.
				if (cameraPos > 0) {
					PhotoBucket cb = bucketList.get(cameraPos);
					bucketList.remove(cameraPos);
					bucketList.add(0, cb);
				}

				// photos and buckets are replaced together, then a separate thread removes .thumb
				// files that no longer match any item.
				photos = photoList;
				buckets = bucketList;
				new Thread(new Runnable() {
					@Override
					public void run() {
						PhotoLoader.runCleanup();
					}
				}).start();
			} else {
				imagesCursor.close();
			}
		}

		// Runs even when the image query failed, appending records again each call.
		String[] thumbCols = new String[]{ MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };

		try {
			ContentResolver cr2 = cx.getContentResolver();
			if (cr2 != null) {
				thumbsCursor = cr2.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbCols, null, null, null);
			}
		} catch (SQLiteException e) {
		}

		if (thumbsCursor != null) {
			if (thumbsCursor.moveToFirst()) {
				int[] tidx = new int[thumbCols.length];

				for (int i = 0; i < thumbCols.length; i++) {
					tidx[i] = thumbsCursor.getColumnIndex(thumbCols[i]);
				}

				do {
					ThumbnailRecord rec = new ThumbnailRecord();
					rec.path = thumbsCursor.getString(tidx[0]);
					rec.imageId = thumbsCursor.getInt(tidx[1]);
					thumbnails.add(rec);
				} while (thumbsCursor.moveToNext());
			}

			thumbsCursor.close();
		}

		// The flag is set only when a list exists, so a failed first load is retried on the next
		// call.
		if (photos != null) {
			loaded = true;
		}
		return photos;
	}

	/**
	 * Queries one bucket by BUCKET_ID, or every image when bucket is null or empty. It builds
	 * items and buckets as loadAll does, but stores only the buckets, replacing the shared ones,
	 * and leaves photos unchanged. Returns null when there is no resolver, the query fails, or no
	 * rows come back.
	 */
	public static ArrayList<PhotoItem> queryBucket(Context cx, String bucket) {
		String[] mediaCols = new String[]{ MediaStore.Images.ImageColumns.DATA,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATE_MODIFIED,
				MediaStore.Images.ImageColumns.ORIENTATION,
				MediaStore.Images.ImageColumns.LATITUDE,
				MediaStore.Images.ImageColumns.LONGITUDE,
				MediaStore.Images.ImageColumns.SIZE,
				MediaStore.Images.ImageColumns._ID };
		Cursor c = null;
		try {
			ContentResolver cr = cx.getContentResolver();
			if (cr == null) return null;

			if (TextUtils.isEmpty(bucket)) {
				c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaCols, null, null, null);
			} else {
				c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaCols,
						MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucket}, MediaStore.Images.Media.DATE_MODIFIED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}

		ArrayList<PhotoItem> all = null;
		if (c != null) {
			all = new ArrayList<PhotoItem>();

			if (c.moveToFirst()) {
				int[] idx = new int[mediaCols.length];

				for (int i = 0; i < mediaCols.length; i++) {
					idx[i] = c.getColumnIndex(mediaCols[i]);
				}

				int pathPos = idx[0];
				int bucketPos = idx[1];
				int datePos = idx[2];
				int orientPos = idx[3];
				int latPos = idx[4];
				int lngPos = idx[5];
				int sizePos = idx[6];
				int idPos = idx[7];

				do {
					PhotoItem photo = new PhotoItem();
					photo.path = c.getString(pathPos);
					photo.bucketName = c.getString(bucketPos);
					photo.dateModified = c.getLong(datePos);
					photo.orientation = c.getInt(orientPos);
					photo.latitude = c.getDouble(latPos);
					photo.longitude = c.getDouble(lngPos);
					photo.fileSize = c.getLong(sizePos);
					photo.mediaId = c.getInt(idPos);
					photo.selected = false;
					if (photo.bucketName == null && photo.path != null) {
						int slashEnd = photo.path.lastIndexOf('/');
						int slashStart = -1;
						if (slashEnd != -1) {
							slashStart = photo.path.lastIndexOf('/', slashEnd - 1);
						}
						if (slashStart != -1 && slashEnd != -1 && slashStart < slashEnd) {
							photo.bucketName = photo.path.substring(slashStart + 1, slashEnd);
						}
					}
					if (photo.bucketName != null && photo.path != null && !photo.path.endsWith(".webp")) {
						all.add(photo);
					}
				} while (c.moveToNext());

				c.close();

				PhotoItem[] photoArray = all.toArray(new PhotoItem[all.size()]);
				int photoCount = photoArray.length;
				Arrays.sort(photoArray, new Comparator<PhotoItem>() {
					public int compare(PhotoItem o1, PhotoItem o2) {
						if (o1.dateModified == o2.dateModified)
							return 0;
						return o1.dateModified < o2.dateModified ? 1 : -1;
					}
				});
				all.clear();

				for (int i = 0; i < photoArray.length; i++) {
					all.add(photoArray[i]);
				}

				ArrayList<PhotoBucket> b2 = new ArrayList<PhotoBucket>();
				HashMap<String, PhotoBucket> bucketMap = new HashMap<String, PhotoBucket>();
				PhotoBucket bucket2 = null;
				String prevBucket = null;
				int cameraPos2 = 0;

				for (int i = 0; i < photoCount; i++) {
					PhotoItem photo = photoArray[i];

					// Same grouping as loadAll: the map reuses buckets across non-contiguous runs,
					// and bucket2 is always set before the first count.
					if (prevBucket == null || !prevBucket.equals(photo.bucketName)) {
						bucket2 = bucketMap.get(photo.bucketName);

						if (bucket2 == null) {
							bucket2 = new PhotoBucket();
							bucket2.name = photo.bucketName;
							bucket2.videoCount = 0;
							bucket2.imageCount = 0;
							bucket2.latestDate = photo.dateModified;
							bucketMap.put(bucket2.name, bucket2);
							b2.add(bucket2);
							if (bucket2.name.equals("Camera")) {
								cameraPos2 = b2.size() - 1;
							}
						}
						prevBucket = photo.bucketName;
					}

					if (!photo.isPrivate) {
						bucket2.imageCount++;
					} else {
						bucket2.videoCount++;
					}
					bucket2.photos.add(photo);
				}

				if (cameraPos2 > 0) {
					PhotoBucket cb2 = b2.get(cameraPos2);
					b2.remove(cameraPos2);
					b2.add(0, cb2);
				}

				// Later calls such as queryFilteredSized and getBuckets now see only this bucket's
				// groups, while the cleanup thread still compares files against photos.
				buckets = b2;
				new Thread(new Runnable() {
					@Override
					public void run() {
						PhotoLoader.runCleanup();
					}
				}).start();
			} else {
				// No rows gives null rather than an empty list.
				all = null;
				c.close();
			}
		}

		// c is reused for the thumbnail cursor; records are appended as in loadAll.
		String[] thumbCols = new String[]{ MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };
		try {
			ContentResolver cr = cx.getContentResolver();
			if (cr != null) {
				c = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbCols, null, null, null);
			}
		} catch (Exception e) {
			c = null;
		}

		if (c != null) {
			if (c.moveToFirst()) {
				int[] tidx = new int[thumbCols.length];

				for (int i = 0; i < thumbCols.length; i++) {
					tidx[i] = c.getColumnIndex(thumbCols[i]);
				}

				do {
					ThumbnailRecord rec = new ThumbnailRecord();
					rec.path = c.getString(tidx[0]);
					rec.imageId = c.getInt(tidx[1]);
					thumbnails.add(rec);
				} while (c.moveToNext());
			}

			c.close();
		}

		return all;
	}


	/**
	 * A minimum of 0 keeps every item whose size is 0 or more.
	 */
	public static ArrayList<PhotoItem> queryFiltered(Context cx, String name, boolean isPrivate) {
		return queryFilteredSized(cx, name, isPrivate, 0);
	}

	/**
	 * May trigger a full load. A non-null name selects the first bucket with that exact name and
	 * filters it by privacy and size, returning null if no bucket matches. A null name filters the
	 * whole list. Null is also returned when nothing is loaded.
	 */
	public static ArrayList<PhotoItem> queryFilteredSized(Context cx, String name, boolean isPrivate, int minSizeBytes) {
		ArrayList<PhotoItem> all = loadAll(cx);

		if (all == null || name != null) {
			if (all == null || buckets == null) return null;
			int count = buckets.size();

			for (int i = 0; i < count; i++) {
				PhotoBucket b = buckets.get(i);

				if (b != null && b.name.equals(name)) {
					if (!isPrivate) {
						ArrayList<PhotoItem> result = new ArrayList<PhotoItem>();
						int sz = b.photos.size();

						for (int j = 0; j < sz; j++) {
							PhotoItem item = b.photos.get(j);
							if (item == null || item.isPrivate) continue;
							if (item.fileSize > minSizeBytes || item.fileSize == 0)
								result.add(item);
						}
						return result;
					} else {
						ArrayList<PhotoItem> result = new ArrayList<PhotoItem>();
						int sz = b.photos.size();

						for (int j = 0; j < sz; j++) {
							PhotoItem item = b.photos.get(j);
							if (item == null || !item.isPrivate) continue;
							if (item.fileSize > minSizeBytes || item.fileSize == 0)
								result.add(item);
						}
						return result;
					}
				}
			}

			return null;
		} else {
			if (!isPrivate) {
				ArrayList<PhotoItem> result = new ArrayList<PhotoItem>();
				int sz = all.size();

				for (int i = 0; i < sz; i++) {
					PhotoItem item = all.get(i);
					if (item == null || item.isPrivate) continue;
					if (item.fileSize > minSizeBytes || item.fileSize == 0)
						result.add(item);
				}
				return result;
			}

			ArrayList<PhotoItem> result = new ArrayList<PhotoItem>();
			int sz = all.size();

			for (int i = 0; i < sz; i++) {
				PhotoItem item = all.get(i);
				if (item == null || !item.isPrivate) continue;
				if (item.fileSize > minSizeBytes || item.fileSize == 0)
					result.add(item);
			}
			return result;
		}
	}

	/**
	 * Same as queryPhotosBySelection with no size minimum.
	 */
	public static ArrayList<PhotoItem> queryPhotosByNames(Context context, String[] names, boolean isPrivate) {
		return queryPhotosBySelection(context, names, isPrivate, 0);
	}
}
