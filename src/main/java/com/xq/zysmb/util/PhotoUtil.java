/*
 * Provides bitmap helpers: rounded-corner and circle masks, saving bitmaps as randomly named JPEG
 * or PNG files on external storage, sampled decoding from files, resources and streams, per-pixel
 * colour filters, a colour-matrix adjuster and a border assembled from eight asset pieces. Every
 * method is static, and only loadBitmapImage and createLocalBitmap share state: mImageCache, a map
 * of soft references keyed by resource id text or by file path. The save methods check that
 * external storage is mounted, create the target folder when missing and name each file with a
 * random UUID. The decoders read the image bounds first, derive inSampleSize from them, then
 * decode a second time. The filters copy all pixels into an int array, transform each one and
 * write the array into a new bitmap.
 */
package com.xq.zysmb.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

/**
 * 图片处理类
 * 
 */
public class PhotoUtil {
      // 赋值图片的本地url  
    public static final String IMG_FILE_PATH = Environments.getSDPath() + "/Images/";  
 // 本地图片的缓存 避免OOM 多次创建bitmap
	public static HashMap<String, SoftReference<Bitmap>> mImageCache
    = new HashMap<String, SoftReference<Bitmap>>();
  /*
     *  获得圆角图片的方法
    */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
	        // Draws an opaque rounded rectangle, then draws the source with SRC_IN, which keeps
	        // source pixels only where the rectangle covered the canvas, so the area outside the
	        // corner radius stays transparent; pixels is that radius and the output matches the
	        // input size.
	        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(target);
	 
	        // Only the alpha of this paint colour matters, because under SRC_IN the rectangle's
	        // colour is replaced by the source's, so any opaque colour gives the same result.
	        int color = 0xff424242;
	        Paint paint = new Paint();
	        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	        RectF rectF = new RectF(rect);
	        float roundPx = pixels;
	 
	        paint.setAntiAlias(true);
	        // Clears the new ARGB_8888 canvas to fully transparent, so everything outside the
	        // rounded shape ends with zero alpha.
	        canvas.drawARGB(0, 0, 0, 0);
	        paint.setColor(color);
	 
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	 
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	 
	        // Source and destination rectangles have the same size, so the bitmap is copied one to
	        // one, not scaled.
	        canvas.drawBitmap(bitmap, src, rect, paint);
	        return target;
	    }
	/**
	 * 将图片变成圆角
	 * @param bitmap 原图片
	 * @return    圆角处理图片
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        try
        {
            // Same masking as toRoundCorner, with the corner radius fixed at 14 pixels instead of
            // passed in.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            final float roundPx = 14;
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // SRC_IN keeps the source only inside the rounded rect. Any exception returns the input
            // unchanged.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap,new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            return output;
        }
        catch (Exception e)
        {
            return bitmap;
        }
           
    }
	/**
	 * 创建圆形bitmap
	 * @param source 原始bitmap
	 * @param min    圆形宽长
	 * @return       圆形bitmap
	 */
	public static Bitmap createCircleImage(Bitmap source, int min) {  
	    final Paint paint = new Paint();  
	    paint.setAntiAlias(true);  
	    // The output is min by min. The source is drawn at its origin without scaling, so only its
	    // top-left min by min region can show, and any part of the circle that a smaller source
	    // does not reach stays transparent.
	    Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);  
	    /** 
	     * 产生一个同样大小的画布 
	     */  
	    Canvas canvas = new Canvas(target);  
	    /** 
	     * 首先绘制圆形 
	     */  
	    canvas.drawCircle(min / 2, min / 2, min / 2, paint);
	    /** 
	     * 使用SRC_IN 
	     */  
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
	    /** 
	     * 绘制图片 
	     */  
	    canvas.drawBitmap(source, 0, 0, paint);  
	    return target;  
	}  
    /**
     * 将bitmap 保存到SD卡中
     * @param bm 图片
     * @return  保存成功  true
     */
    public static boolean saveToSDCard(Bitmap bm){    	
		// 判断SD卡是否挂载
		String storage = Environment.getExternalStorageState();
		// Only the mounted state counts; any other storage state returns false before anything is
		// written. Callers learn success or failure but never the generated file name.
		if (storage.equals(Environment.MEDIA_MOUNTED)) {
			// 存储图片
			File dirFile = new File(IMG_FILE_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			
			// A random UUID name makes a clash with an existing file practically impossible, so
			// the exists check below almost always passes.
			String fileName = UUID.randomUUID().toString() + ".jpg";
			String picUrl = IMG_FILE_PATH + fileName;
			File file = new File(picUrl);
			if (!file.exists()) {
				FileOutputStream fos = null;
				try {
					file.createNewFile();
					fos = new FileOutputStream(picUrl);
					// Quality 100 asks the JPEG encoder for its highest quality; JPEG has no alpha
					// channel, so transparent areas are not kept.
					bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} catch (IOException e) {					
				   return false;
				} finally {
					// The stream is flushed and closed on every path; an IOException while closing
					// returns false, and a return inside finally replaces whatever outcome the try
					// block had.
					try {
						if (fos != null) {
							fos.flush();
							fos.close();
						}
					} catch (IOException e) {
						return false;
					}
				}
			}
		} else {
			return false;
		}
    
	   // Reached after a successful write, and also when the generated path already existed, in
	   // which case nothing was written.
	   return true;
	}
    /**
     * 将图片存贮在本地
     * @param bm bitmap
     * @return 保存成功返回本地图地址
     */
    public static String saveImagePath(Bitmap bm){
    	// 判断SD卡是否挂载
		String storage = Environment.getExternalStorageState();
		// Same steps as saveToSDCard, but failure gives null and success gives the path of the new
		// file.
		if (!storage.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
    
		File dirFile = new File(IMG_FILE_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		
		String fileName = UUID.randomUUID().toString() + ".jpg";
		String picUrl = IMG_FILE_PATH + fileName;
		File file = new File(picUrl);
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(picUrl);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (IOException e) {					
			   return null;
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					return null;
				}
			}
		}
    
	   // The result is IMG_FILE_PATH followed by the UUID and .jpg, the same string used to open
	   // the stream.
	   return picUrl;
    	
    }
    /**
     * 保存图片到本地中
     * @param bm  bitmap 
     * @return 保存成功返回本地图地址
     */
    public static String saveToLocal(Bitmap bm){    	
		// 判断SD卡是否挂载
		String storage = Environment.getExternalStorageState();
		// Behaves like saveImagePath: null when storage is not mounted or an IOException occurs,
		// otherwise the path of the new JPEG under IMG_FILE_PATH.
		if (!storage.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		
		File dirFile = new File(IMG_FILE_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		//图片名称
		String fileName = UUID.randomUUID().toString() + ".jpg";
		String picUrl = IMG_FILE_PATH + fileName;
		File file = new File(picUrl);
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(picUrl);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (IOException e) {					
			   return null;
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					return null;
				}
			}
		}
    
	   return picUrl;
	}
    /**
     * 将bitmap根据指定的文件目录dirPath保存到本地中
     * @param bm bitmap
     * @param dirPath 保存的路径
     * @return 返回路径
     */
    public static String saveToLocal(Bitmap bm , String dirPath){    	
		// 判断SD卡是否挂载
		String storage = Environment.getExternalStorageState();
		// Like the single-argument version, but writes into the caller's dirPath, creating it with
		// mkdirs when it is missing.
		if (!storage.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		
		String fileName = UUID.randomUUID().toString() + ".jpg";
		// dirPath is joined to the file name with no separator, so it must end in '/'.
		String picUrl = dirPath + fileName;
		File file = new File(picUrl);
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(picUrl);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} catch (IOException e) {					
			   return null;
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					return null;
				}
			}
		}
    
	   return picUrl;
	}
    /**
     * 将bitmap保存在本地中png
     * @param bm bitmap
     * @return 保存地址
     */
    public static String saveToLocalPNG(Bitmap bm){    	
		// 判断SD卡是否挂载
		String storage = Environment.getExternalStorageState();
		// Same flow as saveToLocal but encodes PNG, which is lossless and keeps the alpha channel,
		// so rounded or circular results keep their transparent corners; PNG ignores the quality
		// argument of 100.
		if (!storage.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		
		File dirFile = new File(IMG_FILE_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		
		String fileName = UUID.randomUUID().toString() + ".png";
		String picUrl = IMG_FILE_PATH + fileName;
		File file = new File(picUrl);
		if (!file.exists()) {
			FileOutputStream fos = null;
			try {
				file.createNewFile();
				fos = new FileOutputStream(picUrl);
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (IOException e) {					
			   return null;
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					return null;
				}
			}
		}
    
	   return picUrl;
	}
    
	
	/**
	 * 根据文件路径获取bitwidth和heigth的图片.
	 * @param filePath 文件路径
	 * @param width 宽度
	 * @param height 高度
	 * @return 缩略图
	 */
	public static Bitmap getImageThumbnail(String filePath, int width, int height) {
		// 获取图片的宽度和高度
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass with inJustDecodeBounds only fills outWidth and outHeight without
		// allocating pixels; the second decode below does the real work.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int outHeight = opts.outHeight;
		int outWidth = opts.outWidth;

		// 设置宽度和高度
		opts.inJustDecodeBounds = false;
		// Integer ratios of source to target size; the smaller one is used so the decoded image
		// stays at least as large as the target. Example: 3000x2000 into 300x300 gives rateX 10
		// and rateY 6, so inSampleSize is 6, which the decoder rounds down to 4, giving 750x500. A
		// ratio of 0, from a source smaller than the target, becomes 1.
		int rateX = outWidth / width;
		int rateY = outHeight / height;
		if (rateX < rateY)
			opts.inSampleSize = rateX > 0 ? rateX : 1;
		else
			opts.inSampleSize = rateY > 0 ? rateY : 1;

		// 获取缩略图
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
		// extractThumbnail scales and centre-crops to exactly width by height, and
		// OPTIONS_RECYCLE_INPUT recycles the intermediate decoded bitmap, so only the returned
		// thumbnail should be used afterwards.
		Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return thumbnailBitmap;
	}
	/**
	 * 将content://media/external/images/media/無的形式变成文件路径
	 * @param context 上下文
	 * @param data  拍照返回数据
	 * @return            帮顶图片path
	 */
	public static String selectImage(Context context , Uri data){
		String[] proj = {Images.Media.DATA };
	    // Asks the content resolver for the DATA column of the picked image Uri, which holds its
	    // file path; a null cursor, an empty result or a failed move all lead to null.
	    Cursor cursor = context.getContentResolver().query(data, proj, null, null, null);
	    if(cursor != null){
	    	int column_index = cursor.getColumnIndexOrThrow(Images.Media.DATA);
	    	if(cursor.getCount()>0 && cursor.moveToFirst()){
	    		String path =  cursor.getString(column_index);
	    		// The cursor is closed before the early return; the close below covers the paths
	    		// that fall through.
	    		cursor.close();
	    		return path;
		    	}   	
	    }
	    if(cursor  != null) cursor.close();  
	    return null;
	
	}
	 /**
     * 加载图片
     * @param drawableId 图片资源id
     * @param inSample 采样率
     * @param context 上下文
     * @return 图片, 内存不足时为null
     */
      public static Bitmap loadBitmapImage( int drawableId, int inSample , Context context){
        // The cache key is the resource id as decimal text; a live soft reference returns the
        // cached bitmap without decoding, so inSample has no effect on a hit.
        String imageKey = String.valueOf(drawableId);
        Bitmap bitmap  = null;
          if(mImageCache.containsKey(imageKey)) {
          SoftReference<Bitmap> reference = mImageCache.get(imageKey);
          // get() returns null once the garbage collector has cleared the soft reference, which
          // falls through to a fresh decode that replaces the entry.
          bitmap = reference.get();
          if(bitmap != null) 
              return bitmap;
              }
          // 设置图片参数, 加载图片
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inSampleSize = inSample ;
          // ARGB_4444 uses two bytes per pixel instead of four, trading colour depth for memory.
          options.inPreferredConfig = Bitmap.Config.ARGB_4444;
          try {
              bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
              // A null decode result is stored too; its empty reference reads as a miss on the
              // next lookup.
              mImageCache.put(imageKey, new SoftReference<Bitmap>(bitmap));
          } catch (OutOfMemoryError e) {
              // On OutOfMemoryError nothing is cached and null is returned; System.gc only
              // requests a collection.
              System.gc(); 
              bitmap = null;
          }   
          return bitmap;
      }
      /**
       * 将bitmap生成文件,文件名是一串唯一码
       * @param bm bitmap
       * @return file
       */
	public static File createFileFromBitmap(Bitmap bm){
	  // Unlike the save methods, this skips the storage-state check and recomputes the folder from
	  // Environments.getSDPath() on each call instead of using IMG_FILE_PATH; any IOException
	  // gives null.
	  String fileName = UUID.randomUUID().toString() + ".jpg";
	  //获得sdcard路径
	  String pathPre = Environments.getSDPath() + "/Images/";
	  File dirFile = new File(pathPre);
	  try {
		if(!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(pathPre + fileName);
		FileOutputStream fos = new FileOutputStream(pathPre + fileName);
		bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
		return file;
	} catch (IOException e) {
		return null;
	}
     }
	/**
	 * 将bitmap保存为文件,文件名为name加上.jpg后缀
	 * @param bm bitmap
	 * @param name 文件名(不含后缀)
	 * @return file
	 */
	public static File createFileFromBitmap(Bitmap bm , String name){	 
	  // The caller's name fixes the file, so repeated calls with the same name overwrite the same
	  // JPEG, since FileOutputStream truncates an existing file.
	  String fileName = name +".jpg";
	//获得sdcard路径
	  String pathPre = IMG_FILE_PATH;
	  try {
		// mkdirs runs every time; it just returns false when the folder already exists.
		new File(pathPre).mkdirs();
		File file = new File(pathPre + fileName);
		if(!file.exists()) file.createNewFile();
		FileOutputStream fos = new FileOutputStream(pathPre + fileName);
		bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.close();
		return file;
	} catch (IOException e) {
		return null;
	}
   }
    
	/**
	 * 根据bitwidth和heigth的图片.
	 * @param filePath 文件路径
	 * @param width 宽度
	 * @param height 高度
	 * @return 图片, 失败时为null
	 */
	public static Bitmap createBitmap(String filePath, int width, int height) {
		// 获取图片的宽度和高度
		BitmapFactory.Options opts = new BitmapFactory.Options();
		try {
			opts.inJustDecodeBounds = true; 
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeFile(filePath, opts); 
			int outHeight = opts.outHeight; 
			int outWidth = opts.outWidth;
            // 设置宽度和高度
			opts.inJustDecodeBounds = false; 
			double sample = 0;
		
				// 原始图片小于设定的数值时不缩放
				if(outWidth >= width && outHeight >= height) {
					if(outWidth > outHeight){
					   sample = outWidth * 1.0 / width;
					   outHeight = (int)(outHeight / sample);
					   outWidth = width;
					}else{
					  sample = outHeight * 1.0 / height;
					  outWidth = (int)(outWidth / sample);
					  outHeight = height;
					}
				}
			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			opts.inSampleSize = (int) sample + 1;
			opts.inJustDecodeBounds = false;
			// The decode writes its own dimensions into outWidth and outHeight, so the output size
			// follows inSampleSize rather than the values computed above.
			opts.outHeight = outHeight;
			opts.outWidth = outWidth;
			// 获取缩略图

			return BitmapFactory.decodeFile(filePath, opts);
		} catch (Exception e) {
			// Any exception, such as a failed bounds read, yields null; an OutOfMemoryError is an
			// Error and is not caught here.
			return null;
		}
	}
	
	
	/**
	 * Decodes the file at src with the same proportional sampling as createBitmap and caches the
	 * result in mImageCache under the path. The key ignores width and height, so while the soft
	 * reference is alive a later call for the same path returns the first bitmap whatever size is
	 * asked for. Both catch blocks return bitmap, which is still null on a cache miss whose decode
	 * did not finish; other exceptions are logged through TagUtil.
	 */
	public static  Bitmap createLocalBitmap(String src , int width , int height){
		// 缓存键
		String key = String.valueOf(src);
		Bitmap bitmap = null;
        if(mImageCache.containsKey(key)) {
        SoftReference<Bitmap> reference = mImageCache.get(key);
        bitmap = reference.get();
        if(bitmap != null)  return bitmap;       
		}
		double sample = 0;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true; 
			BitmapFactory.decodeFile(src, opts);
			/*	 计算图片的缩放值
			*	 根据宽高进行等比例缩放
			* */
			int outWidth = opts.outWidth; //原始宽度
			int outHeight = opts.outHeight; //原始高度
			if(outWidth >= width && outHeight >= height) { // 如果原始图片小于设定的数值 则不缩放
				if(outWidth > outHeight){//缩放原宽度
				 sample = outWidth*1.0/ width; //缩放的倍数
				 outWidth = width;//缩放后的宽度
				 outHeight= (int) (outHeight/sample); //缩放后的高度
				}else{//缩放高度
					sample = outHeight*1.0/height;
					outHeight = height;
					outWidth  = (int) (outWidth/sample);
				} 
			}
			opts.inSampleSize = (int) sample + 1; // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可         
			opts.inJustDecodeBounds = false;
			opts.outHeight = outHeight; // 设置bitmap的高度
			opts.outWidth = outWidth; // 设置bitmap的宽度	
			  // 加载图片
            bitmap = BitmapFactory.decodeFile(src, opts);	
            // The entry is replaced even when decodeFile returned null; that empty reference reads
            // as a miss next time.
            mImageCache.put(key, new SoftReference<Bitmap>(bitmap));
		} catch (OutOfMemoryError e) {
			// OOM
			System.gc();  
			return bitmap;
		} catch (Exception e2) {
			TagUtil.TagError(e2.toString());
			return bitmap;
		}
		return bitmap;
	}
	
	
	/**
	 * 从inputstream中获取bitmap图
	 * @param in  输入流
	 * @param width 设置图片的宽度
	 * @param height  设置图片的高度
	 * @return    返回bitmap图片
	 */
	public static Bitmap getBitmapByInputStream(InputStream in , int width ,int height){
	    double sample = 0;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true; 	
			// The stream is read once into memory, so both the bounds pass and the real decode see
			// the whole image.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the stream to its end in 4 KB chunks; the stream itself is left open for the
			// caller.
			for (int len; (len = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, len);
			}
			byte[] data = bytes.toByteArray();
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			/* 计算图片的缩放值
			*	 根据宽高进行等比例缩放
			* */
			int outWidth = opts.outWidth; //原始宽度
			int outHeight = opts.outHeight; //原始高度
			// Same proportional sampling as createBitmap: a 2000x3000 image with a 500x500 target
			// takes the height branch, sample 6.0, inSampleSize 7, and decodes at a quarter as
			// 500x750.
			if(outWidth >= width && outHeight >= height) { // 如果原始图片小于设定的数值 则不缩放

				if(outWidth > outHeight){//缩放原宽度
				 sample = outWidth*1.0/ width; //缩放的倍数
				 outWidth = width;//缩放后的宽度
				 outHeight= (int) (outHeight/sample); //缩放后的高度
				}else{//缩放高度

					sample = outHeight*1.0/height;
					outHeight = height;
					outWidth  = (int) (outWidth/sample);
				} 
			}
			opts.inSampleSize = (int) sample + 1; // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可       
			opts.inJustDecodeBounds = false;
			opts.outHeight = outHeight; // 设置bitmap的高度
			opts.outWidth = outWidth; // 设置bitmap的宽度	
			  // 加载图片
			return  BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			
		} catch (Exception e2) {
			// Exceptions, including a failed stream read or a bounds failure, are logged with a
			// prefix and give null.
			TagUtil.TagError("photoUtil---"  +e2.toString());
			return null;
		}

	}
    
    /**
     * LOMO效果
     * @param img 原图
     * @return 处理后的图片
     */
    public static Bitmap lomoFilter(Bitmap img) {
        int width = img.getWidth();  
        int height = img.getHeight();  
          
        // All pixels are read into one row-major array, so pixel (k, i) sits at i * width + k.
        int []pix = new int[width*height];  
        img.getPixels(pix, 0, width,0, 0, width, height);  
  
        // 短边与长边之比, 定点数(放大2^15)
        int ratio;
        // Short-to-long side ratio in fixed point with 15 fraction bits: 400x300 gives 32768 * 300
        // / 400 = 24576, meaning 0.75. Shrinking offsets along the longer axis stretches the
        // vignette to follow the picture's shape.
        if (width > height) {
            ratio = 32768 * height / width;
        } else {
            ratio = 32768 * width / height;
        }
  
        int pos = 0;  
        int pixColor = 0;  
          
        int newR = 0;  
        int newG = 0;  
        int newB = 0;  
          
        int centerX = width >>1;  
        int centerY = height>>1;  
        // radius is the squared distance from the centre to a corner; pixR, about a fifth of it,
        // is the squared distance inside which nothing is darkened, and newRadius is the span over
        // which darkening grows. For 400x300, radius is 62500, pixR about 12500 and newRadius
        // about 50000.
        int radius = (centerX * centerX + centerY * centerY);  
        int pixR = (int)(radius*0.19999999f);  
        int newRadius = radius - pixR;  
          
        for (int i = 0; i < height; i++)  
        {  
            for (int k = 0; k < width; k++) {  
                pos = i * width + k;  
  
                pixColor = pix[pos];  
                int red = Color.red(pixColor);   
                int green = Color.green(pixColor);   
                int blue = Color.blue(pixColor);   
                // 怀旧
                int tmpR = (red < 128) ? red : 256 - red;
                newR = tmpR * tmpR * tmpR / 64 / 256;
                if (red >= 128) {
                    newR = 255 - newR;
                }
                // Green uses a softer square curve: 64 becomes 32 and 192 becomes 223.
                int tmpG = (green < 128) ? green : 256 - green;
                newG = tmpG * tmpG / 128;
                if (green >= 128) {
                    newG = 255 - newG;
                }
                // Blue is halved and lifted by 0x25, keeping it between 37 and 164 before
                // vignetting.
                newB = blue/2 +0x25;   
                // -------------图像渐晕------------------  
                int pixX = centerX - k;  
                int pixY = centerY - i;  
                if (width > height) {
                    pixX = pixX * ratio >> 15;
                } else {
                    pixY = pixY * ratio >> 15;
                }
                int ran = (pixX*pixX + pixY*pixY);  
                // Beyond pixR the factor is ((radius - ran) << 8) / newRadius, squared and shifted
                // right by 16: exactly 1.0 at the pixR boundary, falling toward 0 as ran
                // approaches radius. For 400x300 a corner has scaled offsets 150 and 150, ran
                // 45000, newA 89, and channels are multiplied by 7921 / 65536, about 0.12.
                if(ran >pixR){  
                    int newA = ((radius - ran )<<8)/newRadius;  
                    newA = newA * newA;  
                      
                    newR = (newR * newA)>>16;  
                    // Clamping keeps each channel in 0..255 before Color.rgb packs it.
                    newR = newR > 255 ? 255 : newR;  
                    newR = newR < 0   ?   0 : newR;  
                      
                    newG = (newG * newA)>>16;  
                    newG = newG > 255 ? 255 : newG;  
                    newG = newG < 0   ?   0 : newG;  
                      
                    newB = (newB * newA)>>16;  
                    newB = newB > 255 ? 255 : newB;  
                    newB = newB < 0   ?   0 : newB;  
                }  
                  
                  
                pixColor = Color.rgb(newR, newG, newB);  
                pix[pos] = pixColor;  
            }  
              
        }  
          
        // RGB_565 has no alpha and stores 5, 6 and 5 bits per channel, so the result is opaque and
        // slightly coarser in colour.
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);  
        newBitmap.setPixels(pix, 0, width, 0, 0, width, height);  
          
        return newBitmap;   
          
    }  
    
    
    /**
     * 怀旧效果
     * @param bmp 原图
     * @return 处理后的图片
     */
    public static Bitmap oldTimeFilter(Bitmap bmp) {
        int width, height;  
        height = bmp.getHeight();  
        width = bmp.getWidth();  
  
        Bitmap bmpReturn = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);  
  
        int color = 0;  
        int r, g, b;  
  
        int[] oldPx = new int[width * height];  
        bmp.getPixels(oldPx, 0, width, 0, 0, width, height);  
        int[] newPx = new int[width * height];  
        for (int i = 0; i < height; i++) {  
            for (int j = 0; j < width; j++) {  
                color = oldPx[i * width + j];  
                
                r = Color.red(color);    
                g = Color.green(color);    
                b = Color.blue(color);  
  
                // Sepia weights: a white pixel gives 344, 306 and 238 before clamping, so whites
                // become 255, 255, 238, a light cream.
                int r1 = (int) (0.393 * r + 0.769 * g + 0.189 * b);  
                int g1 = (int) (0.349 * r + 0.686 * g + 0.168 * b);  
                int b1 = (int) (0.272 * r + 0.534 * g + 0.131 * b);  
  
                // Only an upper clamp is needed because every weight is positive and inputs are
                // 0..255.
                if (r1 > 255) {  
                    r1 = 255;  
                }  
  
                if (g1 > 255) {  
                    g1 = 255;  
                }  
  
                if (b1 > 255) {  
                    b1 = 255;  
                }  
  
                // Alpha is forced to 255, matching the RGB_565 output, which has no alpha channel.
                newPx[i * width + j] = Color.argb(255, r1, g1, b1);  
            }  
        }  
  
        bmpReturn.setPixels(newPx, 0, width, 0, 0, width, height);  
  
        return bmpReturn;  
    }  
       
    /**
     * 暖化效果
     * @param bmp 原图
     * @param centerX 光照中心x
     * @param centerY 光照中心y
     * @return 处理后的图片
     */
    public static Bitmap warmthFilter(Bitmap bmp, int centerX, int centerY) {
        final int width = bmp.getWidth();
        final int height = bmp.getHeight();
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.RGB_565);

        // The light radius is the smaller of centerX and centerY, so a centre of (100, 80) lights
        // a circle of radius 80; a centre on the left or top edge gives 0 and no pixel is
        // brightened.
        final int maxDistance = Math.min(centerX, centerY);

        int[] colors = new int[width * height];
        bmp.getPixels(colors, 0, width, 0, 0, width, height);

        // The loops skip the outermost row and column on every side; those array entries keep
        // their original colours and are written back unchanged by setPixels.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                final int currentPosition = y * width + x;
                final int currentColor = colors[currentPosition];

                int r = Color.red(currentColor);
                int g = Color.green(currentColor);
                int b = Color.blue(currentColor);

                // distance is the squared distance from the centre, truncated to int and compared
                // with maxDistance squared, so the square root is taken only for pixels inside the
                // circle.
                final int distance = (int) (Math.pow((centerY - y), 2)
                        + Math.pow((centerX - x), 2));
                if (distance < maxDistance * maxDistance) {
                    // 离中心越近, 提亮越多
                    int result = (int) ((1.0 - Math.sqrt(distance)
                            / maxDistance) * 150.0);

                    // The same amount goes to all three channels: at half the radius, 40 of 80,
                    // result is (1 - 0.5) * 150 = 75, and at the centre it is 150.
                    r += result;
                    g += result;
                    b += result;

                }

                // Clamps after the boost, so a channel at 200 plus 75 saturates at 255.
                r = Math.min(255, Math.max(0, r));
                g = Math.min(255, Math.max(0, g));
                b = Math.min(255, Math.max(0, b));

                colors[currentPosition] = Color.argb(255, r, g, b);
            }
        }

        bitmap.setPixels(colors, 0, width, 0, 0, width, height);
        return bitmap;
    }
        
    /**
     * 处理图像颜色分量
     * @param bm 原图
     * @param hue --饱和度
     * @param scale --亮度
     * @param star -- 色调
     * @return 处理后的图片
     */
    public static Bitmap handleImage(Bitmap bm, int hue,int scale,int star)  
    {  
    	
        Bitmap bmp = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bmp);  
        Paint paint = new Paint();  
        paint.setAntiAlias(true);  
        ColorMatrix hueMatrix = new ColorMatrix();  
        ColorMatrix saturationMatrix = new ColorMatrix();  
        ColorMatrix lumMatrix = new ColorMatrix();
        ColorMatrix imageMatrix = new ColorMatrix();
        
        // hue drives saturation and scale drives brightness, each divided by 127, so 127 leaves
        // the image unchanged, 0 removes the colour or the light, and 254 doubles it.
        final float value = hue * 1.0f / 127f;//饱和度
        final float valueLum = scale * 1.0f / 127f;//亮度
        // star becomes a rotation angle in degrees: 127 gives 0, 254 gives 180 and 0 gives -180.
        float bbt = (star - 127) * 1.0f / 127f * 180f;  
          
        lumMatrix.reset();
        // Scales red, green and blue by valueLum and leaves alpha multiplied by 1.
        lumMatrix.setScale(valueLum, valueLum, valueLum, 1);
        
        saturationMatrix.reset();  
        saturationMatrix.setSaturation(value);  
        
        hueMatrix.reset();  
        hueMatrix.setRotate(0, bbt);  
        hueMatrix.setRotate(1, bbt);  
        hueMatrix.setRotate(2, bbt);  

        imageMatrix.reset();
        // postConcat applies the matrices in sequence: brightness scale, then saturation, then hue
        // rotation.
        imageMatrix.postConcat(lumMatrix); 	
        imageMatrix.postConcat(saturationMatrix);  
        
        imageMatrix.postConcat(hueMatrix);  
       
        paint.setColorFilter(new ColorMatrixColorFilter(imageMatrix));  
          
        // Drawing through the colour filter writes the adjusted pixels into the new ARGB_8888
        // bitmap, leaving bm unchanged.
        canvas.drawBitmap(bm, 0,0, paint);  
        
        return bmp;  
    }  
	
	/**
	 * 拼接图片加边框
	 * @param original 原图
	 * @param frameName 边框名称
	 * @return 加边框后的图片
	 */
	public static Bitmap combinateFrame(Context context,Bitmap original,String frameName){
		//源图
		int ow=original.getWidth();
		int oh=original.getHeight();

		 	Bitmap newBitmap=null;
		 	Canvas canvas;
		 
			// Loads the eight border pieces for frameName from assets; the numbers follow
			// decodeBitmap's switch, and every piece is used for the sizes below.
			Bitmap leftup=decodeBitmap(context,frameName,0);
			Bitmap leftdown=decodeBitmap(context,frameName,2);
			Bitmap rightdown=decodeBitmap(context,frameName,4);
			Bitmap rightup=decodeBitmap(context,frameName,6);
			Bitmap up=decodeBitmap(context,frameName,7);
			Bitmap down=decodeBitmap(context,frameName,3);
			Bitmap left=decodeBitmap(context,frameName,1);
			Bitmap right=decodeBitmap(context,frameName,5);

			int framewidth=0;
			int frameheight=0;

			// framewidth and frameheight are the frame's natural size: corners plus one edge tile,
			// or for frame7 five tiles each way, and for frame10 five across and ten down.
			if ("frame7".equals(frameName)) {
				framewidth=leftup.getWidth()+rightup.getWidth()+up.getWidth()*5;
				frameheight=leftup.getHeight()+leftdown.getHeight()+left.getHeight()*5;
			}else if("frame10".equals(frameName)){
				framewidth=leftup.getWidth()+rightup.getWidth()+up.getWidth()*5;
				frameheight=leftup.getHeight()+leftdown.getHeight()+left.getHeight()*10;
			}else{
				framewidth=leftup.getWidth()+rightup.getWidth()+up.getWidth();
				frameheight=leftup.getHeight()+leftdown.getHeight()+left.getHeight();
			}

			// A picture larger than this on both axes keeps its size and the border is tiled over
			// its edges; otherwise the picture is scaled into a canvas of the frame's natural
			// size.
			if (ow>framewidth  && oh>frameheight) {

				newBitmap = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
				canvas=new Canvas(newBitmap);
				Paint p = new Paint();
				int i=0;
				canvas.drawBitmap(original, 0,0,p);//拼接原图 

				// The ceiling makes tiles cover the whole gap between corners: with ow 400,
				// corners 40 wide and a 30-pixel tile, 320 / 30 rounds up to 11, and the last tile
				// runs under the right corner.
				int upRepeatCount=(int)Math.ceil((ow-leftup.getWidth()-rightup.getWidth())*1.0f/(up.getWidth()));
				for ( i= 0; i <upRepeatCount; i++) {
                                       //拼接上边框
					canvas.drawBitmap(up, leftup.getWidth()+(up.getWidth())* i, 0, p);
				}

				int downRepeatCount=(int)Math.ceil((ow-leftdown.getWidth()-rightdown.getWidth())*1.0f/(down.getWidth()));
				for (i = 0; i <downRepeatCount; i++) { //拼接下边框
					canvas.drawBitmap(down, leftdown.getWidth() + (down.getWidth())* i, oh - down.getHeight(), p);
				}


				int leftRepeatCount = (int)Math.ceil((oh-leftup.getHeight()-leftdown.getHeight())*1.0f/(left.getHeight()));
				for ( i= 0; i <leftRepeatCount; i++) {//拼接左边框	
					canvas.drawBitmap(left, 0, leftup.getHeight()+ (left.getHeight())* i, p);
				}

				int rightRepeatCount=(int)Math.ceil((oh-rightup.getHeight()-rightdown.getHeight())*1.0f/(right.getHeight()));
				for ( i = 0; i <rightRepeatCount; i++) {
                                 	//右边框
					canvas.drawBitmap(right, ow-right.getWidth(), rightup.getHeight()+ (right.getHeight())* i, p);
				}
				//4个角
				canvas.drawBitmap(leftup, 0, 0	, p);
				// Corners are drawn after the edges, so they hide the parts of the last tiles that
				// overrun the gaps.
				canvas.drawBitmap(leftdown, 0, oh-leftdown.getHeight(), p);
				canvas.drawBitmap(rightdown, ow-rightdown.getWidth(), oh-rightdown.getHeight(), p);
				canvas.drawBitmap(rightup, ow-rightup.getWidth(), 0	,p);

			} else{//原图小于边框, 按边框尺寸缩放原图
				int sw=0;
				int sh=0;
				
				if ("frame7".equals(frameName)) {
					sw = leftup.getWidth() + up.getWidth() * 5 + rightup.getWidth();
					sh = leftup.getHeight() + left.getHeight() * 5+ leftdown.getHeight();
				}else if("frame10".equals(frameName)){
					sw = leftup.getWidth() + up.getWidth() * 5 + rightup.getWidth();
					sh = leftup.getHeight() + left.getHeight() * 10+ leftdown.getHeight();
				}else{
					sw = leftup.getWidth() + up.getWidth()+ rightup.getWidth();
					sh = leftup.getHeight() +
							left.getHeight() +leftdown.getHeight();
				}
				// The canvas takes the frame's natural size; sw and sh repeat the framewidth and
				// frameheight formulas above.
				newBitmap = Bitmap.createBitmap(sw, sh, Bitmap.Config.ARGB_8888);
				canvas=new Canvas(newBitmap);
				Paint paint=new Paint();

				// The picture is scaled to the space between the edge pieces plus 5 pixels each
				// way, so it runs under the right and bottom edges drawn next and leaves no gap
				// there.
				Bitmap temp = Bitmap.createScaledBitmap(original, sw-left.getWidth()-right.getWidth()+5, sh-up.getHeight()-down.getHeight()+5, true);
				canvas.drawBitmap(temp ,left.getWidth() , up.getHeight() , paint);
				int i=0;
				if ("frame7".equals(frameName)) {
					// Tile counts here are the same fixed numbers that built sw and sh, so the
					// pieces fill the canvas exactly.
					for (i = 0; i <5; i++) {
						canvas.drawBitmap(up, leftup.getWidth()+(up.getWidth())* i, 0,paint);
					}

					for ( i= 0; i <5; i++) {//拼接左边框	
						canvas.drawBitmap(left,0,leftup.getHeight()+(left.getHeight())* i,paint);
					}

					for (i = 0; i <5; i++) {//拼接右	
						canvas.drawBitmap(right,sw-right.getWidth(),rightup.getHeight()+(right.getHeight())* i,paint);
					}

					for (i = 0; i <5; i++) {//下
						canvas.drawBitmap(down,leftdown.getWidth()+(down.getWidth())* i,sh-down.getHeight(),paint);
					}
					//4个角
					
					canvas.drawBitmap(leftup, 0, 0,paint);
					// Corners are placed by summing piece sizes rather than by measuring from the
					// canvas edges.
					canvas.drawBitmap(rightup,leftup.getWidth()+up.getWidth()*5,0,paint);	
					canvas.drawBitmap(leftdown,0,leftup.getHeight()+left.getHeight()*5,paint);
					canvas.drawBitmap(rightdown,sw-rightdown.getWidth(),rightup.getHeight()+right.getHeight()*5,paint);
					
				}else if("frame10".equals(frameName)){
					for (i = 0; i <5; i++) {
						canvas.drawBitmap(up, leftup.getWidth()+(up.getWidth())* i, 0,paint);
					}

					for ( i= 0; i <10; i++) {//拼接左边框	
						canvas.drawBitmap(left,0,leftup.getHeight()+(left.getHeight())* i,paint);
					}

					for (i = 0; i <10; i++) {//拼接右	
						canvas.drawBitmap(right,sw-right.getWidth(),rightup.getHeight()+(right.getHeight())* i,paint);
					}

					for (i = 0; i <5; i++) {//下
						canvas.drawBitmap(down,leftdown.getWidth()+(down.getWidth())* i,sh-down.getHeight(),paint);
					}
					
					//4个角
					canvas.drawBitmap(leftup, 0, 0,paint);
					canvas.drawBitmap(rightup,leftup.getWidth()+up.getWidth()*5,0,paint);	
					canvas.drawBitmap(leftdown,0,leftup.getHeight()+left.getHeight()*10,paint);
					canvas.drawBitmap(rightdown,sw-rightdown.getWidth(),rightup.getHeight()+right.getHeight()*10,paint);
					
				} else {
					//4个角和4条边
					canvas.drawBitmap(leftup, 0, 0,paint);
					// Default frames have a single tile per edge, placed right after the corner
					// before it.
					canvas.drawBitmap(up, leftup.getWidth(),0,paint);
					canvas.drawBitmap(rightup,leftup.getWidth()+up.getWidth(),0,paint);
					
					canvas.drawBitmap(left,0,leftup.getHeight(),paint);
					canvas.drawBitmap(leftdown,0,leftup.getHeight()+left.getHeight(),paint);
					canvas.drawBitmap(right,sw-right.getWidth(),rightup.getHeight(),paint);
					canvas.drawBitmap(rightdown,sw-rightdown.getWidth(),rightup.getHeight()+right.getHeight(),paint);
					canvas.drawBitmap(down,leftdown.getWidth(),sh-down.getHeight(),paint);

				}

			}
			
			//释放资源
			leftup.recycle();
			// All eight pieces are drawn into newBitmap by now and are recycled to free their
			// pixel memory; none may be used after this.
			leftdown.recycle();
			rightdown.recycle();
			rightup.recycle();
			up.recycle();
			down.recycle();
			left.recycle();
			right.recycle();
			
			
            //保存canvas
             canvas.save();
             canvas.restore();
            
			return newBitmap;
		 
	}
    
	/**
	 * 
	 * @param position 0：leftup 1：left 2:leftdown 3:down 
	 *                         4:rightdown 5:right 6:rightup 7:up
	 * @return 边框图片, 读取失败时为null
	 */
	private static Bitmap decodeBitmap(Context context ,String frameName,int position){
		// The cases differ only in the file name opened under frames/<frameName>/ in the app's
		// assets; an IOException is printed and falls through to the null return, as does any
		// position outside 0..7.
		switch(position){
		case 0:
                        try {
				return   BitmapFactory.
						decodeStream(context.getAssets().open("frames/"+frameName+"/leftup.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				return   BitmapFactory.
						decodeStream(context.getAssets().open("frames/"+frameName+"/left.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				return   BitmapFactory.
						decodeStream(context.getAssets().open("frames/"+frameName+"/leftdown.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				return   BitmapFactory.
						decodeStream(context.getAssets().open("frames/"+frameName+"/down.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				return   BitmapFactory.
						decodeStream(context.getAssets().open("frames/"+frameName+"/rightdown.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 5:
			try {
				return   BitmapFactory.
						decodeStream(context.getAssets().open("frames/"+frameName+"/right.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 6:
			try {
				return   BitmapFactory.
						decodeStream(context.getAssets().open("frames/"+frameName+"/rightup.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				return   BitmapFactory.
						decodeStream(context.getAssets().open("frames/"+frameName+"/up.png"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		
		}
		return null;
	}
	
	/**
	 * 背景大于图片
	 * @param gridBit  原图
	 * @param frame    背景图
	 * @return          叠加背景后的图片
	 */
	public static Bitmap addBigFrame(Bitmap gridBit  , Bitmap frame){
		// The output keeps gridBit's size; the frame is stretched to the same size and drawn on
		// top, so the picture shows only where the frame is transparent.
		Bitmap output = Bitmap.createBitmap(gridBit.getWidth(), gridBit.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();	
		canvas.drawBitmap(gridBit ,0,0 ,paint);
		//拼接背景边框
		Bitmap temp = Bitmap.createScaledBitmap(frame,gridBit.getWidth(),gridBit.getHeight(), true);
		canvas.drawBitmap(temp ,0 , 0, paint);
		
		  //保存canvas
        canvas.save();
        canvas.restore();
		return output;
	}
	
}
