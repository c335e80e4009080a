/*
 * Loads images by URL off the caller's thread and keeps their raw bytes in two access-ordered
 * memory maps, a 2-entry map for large images and a 50-entry map for thumbnails, plus one file per
 * URL in a directory on external storage. A lazy call tags the ImageView with the URL and tries
 * memory, then disk, then the network through a two-thread pool. A Handler then posts the Bitmap
 * back. Network fetches put the bytes in memory and queue a disk write. The static block builds
 * the maps, pool and digest, reads the HTTP client from MophoBaseActivity.getMopho() and starts a
 * one-off disk trim.
 */
package com.selberix.mopho.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.selberix.mopho.activities.MophoBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * URLImageLoader gets images in a non-blocking way and cache them based on a URL key,
 * in LRU memory caches and on disk.
 * 
 * Usage:
 * getBitmapLazy(url, stock, imageView); -> lazy loads the image into the imageView asynchronously. 
 *  
 */
public class URLImageLoader {
	private static Map<String, byte[]> imageCache;
	private static Map<String, byte[]> thumbCache;
	private static ExecutorService threadPool;
	private static DefaultHttpClient httpClient;
	/**
	 * Memory caps count entries, not bytes.
	 */
	private static final int imagesinmem=2;
	private static final int thumbsinmem=50;
	private static final int threads=2;
	/**
	 * A file count for the disk directory; trimCache deletes the oldest files above it.
	 */
	private static final int disksize=500;
	private static final String MOPHO_CACHE_DIR="/mopho/cache/";
	private static float hits = 0;
	private static int requests = 0;
	private static int errors = 0;
	/**
	 * Shared MD5 digest that names the disk files; getUrlHash serializes access to it.
	 */
	private static MessageDigest md;
	static{
		Log.d("URLImageLoader","init with LRU residentsizesmall = "+thumbsinmem);
		Log.d("URLImageLoader","init with LRU residentsizebig = "+imagesinmem);
		Log.d("URLImageLoader","init with threads = "+threads);
		
		// The third argument, true, makes iteration access-ordered. removeEldestEntry then evicts
		// the least recently read entry once size exceeds the cap. Reads reorder the map too, and
		// the UI thread and the pool both use it, so each map is synchronized.
		imageCache = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>(imagesinmem, (float) ((Math.ceil(imagesinmem / 0.75)) + 1), true){
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, byte[]> eldest) {
				return size() > imagesinmem;
			}        	
		});
		thumbCache = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>(thumbsinmem, (float) ((Math.ceil(thumbsinmem / 0.75)) + 1), true){
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, byte[]> eldest) {
				return size() > thumbsinmem;
			}        	
		});
		// With two workers, at most two disk reads, fetches or disk writes run at once.
		threadPool = Executors.newFixedThreadPool(threads);
		httpClient = MophoBaseActivity.getMopho().getHttpClient();
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The trim runs once per class load, on its own thread, so listing and deleting files
		// never block the thread that first touched the class.
		new Thread(){
			public void run(){
				trimCache();
			}
		}.start();
	}
	
	/**
	 * Lists the directory oldest first and deletes the surplus over disksize; with 520 files,
	 * overflow is 20 and the 20 oldest go.
	 */
	public static void trimCache(){
		File dir = new File(Environment.getExternalStorageDirectory()+MOPHO_CACHE_DIR);
		dir.mkdirs();
		long now = System.currentTimeMillis();
		File[] files = dirListByAscendingDate(dir);
		// Null means the path is still not a directory after mkdirs, so nothing is trimmed.
		if(files!=null && files.length>disksize){
			int overflow = files.length-disksize;
			for(int i=0; i<overflow; ++i){
				files[i].delete();
			}
			Log.d("URLImageLoader","cleaned "+overflow+" overflow entries from disk cache in "+(System.currentTimeMillis()-now));
		}
	}
	
	/*
	 * load a bitmap into an image view from the resident cache,
	 * otherwise from the disk cache or the network
	 * asynchronously when it becomes available (in the thread pool)
	 */
	private static void getBitmapLazy(final String url, final Bitmap stock, final ImageView iv, final Map<String, byte[]> imageCache){
		// A URL shorter than 8 characters leaves the view untouched, keeping whatever image it
		// had.
		if(url==null || url.length()<8)return; //don't do anything for empty or too short urls
		// The tag holds the latest URL requested for this view, so results that arrive later for
		// an earlier URL are ignored.
		iv.setTag(url);
		// Handler() binds to the calling thread's Looper, so this must be called from a Looper
		// thread, normally the UI thread, where setImageBitmap runs.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message message) {
				if(iv!=null){
					String url = (String)iv.getTag();
					// arg1 carries the hash of the URL that was loaded; it must match the view's
					// current tag.
					if(url.hashCode()==message.arg1){
						iv.setImageBitmap((Bitmap) message.obj);
					}
				}
			}
		};
		// On a memory hit the bytes are decoded here on the calling thread, but the view is still
		// set through the handler.
		final byte[] img = imageCache.get(url);
		if(img!=null){
			requests++;
			hits++;
			Message message = handler.obtainMessage(1, BitmapFactory.decodeByteArray(img,0,img.length));
			message.arg1=url.hashCode();
			handler.sendMessage(message);
		} else {
			// Disk files are named by the 32-character hex MD5 of the URL.
			File diskcache = new File(Environment.getExternalStorageDirectory()+MOPHO_CACHE_DIR+getUrlHash(url));
			if(diskcache.exists()){
				// Disk hits are decoded on the pool and are not copied back into the memory map.
				Runnable thread = new Runnable(){
					public void run() {
						Bitmap b = BitmapFactory.decodeFile(diskcache.getPath());
						Message message = handler.obtainMessage(1, b);
						message.arg1=url.hashCode();
						handler.sendMessage(message);
					}

				};
				threadPool.execute(thread);
			} else {
				Runnable thread = new Runnable(){
					public void run() {
						final Bitmap b = getBitmap(url, stock, imageCache);
						Message message = handler.obtainMessage(1, b);
						message.arg1=url.hashCode();
						handler.sendMessage(message);
					}
				};
				threadPool.execute(thread);
			}
		}
	}
	
	public static void getBitmapLazyLarge(final String url, final Bitmap stock, final ImageView iv){
		getBitmapLazy(url,stock,iv,imageCache);
	}
	public static void getBitmapLazy(final String url, final Bitmap stock, final ImageView iv){
		getBitmapLazy(url,stock,iv,thumbCache);
	}
	/**
	 * Runs on a pool thread. It downloads the whole body into memory and decodes it. Any Throwable
	 * yields stock, while a body that does not decode yields null.
	 */
	private static Bitmap getBitmap(final String url, final Bitmap stock, final Map<String, byte[]> imageCache){
		requests++;
		Log.d("URLImageLoader","fetching  "+url);
		BitmapFactory.Options options=new BitmapFactory.Options();
		options.inSampleSize=1;
		// Purgeable, input-shareable decoding lets Android drop the pixels and later decode them
		// again from the byte array.
		options.inPurgeable=true;
		options.inInputShareable=true;
		byte timg[] = null;
		Bitmap bmp = null;
		try{
			HttpGet imghttp = new HttpGet(url);
			HttpResponse resp = httpClient.execute(imghttp);
			ByteArrayOutputStream bab = new ByteArrayOutputStream();
			resp.getEntity().writeTo(bab);
			timg = bab.toByteArray(); 
			bmp = BitmapFactory.decodeByteArray(timg,0,timg.length,options);
		}catch(Throwable t){
			Log.d("URLImageLoader"," failed get for "+url+t.getMessage());
			errors++;
			bmp=stock;
		}finally{
			// Only a successful decode under 1024 pixels wide is cached: its bytes go into the map
			// now, and the file write is queued on the same pool.
			if(bmp!=null&&bmp!=stock&&bmp.getWidth()<1024){ //don't cache the stock or very wide bitmaps
				imageCache.put(url, timg);

				final byte[] timg2=timg;
				Runnable thread = new Runnable(){
					public void run() {
						try {
							File out = new File(Environment.getExternalStorageDirectory()+MOPHO_CACHE_DIR+getUrlHash(url));
							// createNewFile leaves an existing file alone; the stream then
							// overwrites its contents.
							out.createNewFile();
							FileOutputStream fos = new FileOutputStream(out);
							try {
								fos.write(timg2);
							} finally {
								fos.close();
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}

				};
				// Write failures are only printed, so an unwritten file just means a network fetch
				// next time.
				threadPool.submit(thread);

			}
		}
		return bmp;
	}
	/**
	 * Returns the folder's files sorted oldest first by lastModified, or null when the path is not
	 * a directory.
	 */
	private static File[] dirListByAscendingDate(File folder) {
		if ( folder.isDirectory() == false ) return null;
		File[] files = folder.listFiles();
		Arrays.sort( files, new Comparator () {
			public int compare(Object o1, Object o2) {

				return new Long(((File)o1).lastModified()).compareTo(new Long(((File)o2).lastModified()));
			}
		});
		return files;
	}
	
	// the shared digest is used from the UI thread and the pool threads
	private static synchronized String getUrlHash(String filename) {
		// A null name gives a null hash.
		if ( filename == null ) return null;

	
		md.reset();
		// getBytes uses the platform default charset, so names for non-ASCII URLs depend on it.
		md.update(filename.getBytes());
		return byteArrayToHexStr( md.digest());


	}
	
	
	
	/**
	 * Writes each byte as two uppercase hex digits, high nibble first. Masking with 0xF0 drops the
	 * sign extension, so -1 (0xFF) becomes FF, not a negative nibble.
	 */
	private static String byteArrayToHexStr(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i=0; i<data.length; i++) {
			byte current = data[i];
			int hi = (current & 0xF0) >> 4;
			int lo = current & 0x0F;
			chars[2*i] = (char)(hi < 10 ? ('0'+hi) : ('A'+hi-10));
			chars[2*i+1] = (char)(lo < 10 ? ('0'+lo) : ('A'+lo-10));
		}
		return new String(chars);
	}
	
	/**
	 * Empties only the two memory maps; files on disk remain, so later requests are served from
	 * disk.
	 */
	public static void clearCaches(){
		thumbCache.clear();
		imageCache.clear();
	}
}
