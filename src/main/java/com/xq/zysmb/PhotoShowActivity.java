/*
 * Shows a swipeable full-screen gallery of image URLs passed as one comma-separated "imgs" extra,
 * opening at the page given by the "index" extra. Each page loads its image through ImageLoader
 * with a percentage progress wheel, and tapping an image closes the activity. The page listener
 * keeps a one-based counter and indexNum in step with the visible page. The save button reads
 * indexNum to find that image's file in the loader's disk cache, then hands it to savePhoto to
 * copy into the gallery.
 */
package com.xq.zysmb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.xq.zysmb.util.PhotoUtil;
import com.xq.zysmb.util.TagUtil;
import com.xq.zysmb.view.AnimateFirstDisplayListener;
import com.xq.zysmb.view.HackyViewPager;
import com.xq.zysmb.view.PhotoView;
import com.xq.zysmb.view.PhotoViewAttacher;
import com.xq.zysmb.view.ProgressWheel;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PhotoShowActivity extends Activity {
    private HackyViewPager mViewPager;
    private TextView text, tv_save;
    private DisplayImageOptions options;
    private int total = 0;
    /**
     * Zero-based index of the visible page; set from the intent, then by onPageSelected, and read
     * by the save button.
     */
    private int indexNum = -1;
    private AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int defaultImg = R.drawable.img_fail;

        setContentView(R.layout.show_picture_layout);

        // Empty or failed URIs show the fallback drawable, and RGB_565 uses two bytes per pixel
        // instead of four. Disk caching is what lets the save button find a loaded image's file.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultImg)
                .showImageOnFail(defaultImg).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).build();

        mViewPager = findViewById(R.id.show_viewpage);
        mViewPager.setBackgroundColor(Color.parseColor("#000000"));
        text = findViewById(R.id.index_title);

        indexNum = getIntent().getIntExtra("index", 0);
        String imgString = getIntent().getStringExtra("imgs");

        // Splitting yields one page per URL, e.g. "a.jpg,b.jpg,c.jpg" gives three pages and a
        // total of 3; the extra must be present.
        final String[] array = imgString.split(",");
        total = array.length;
        // The counter is one-based: index 0 of 3 shows 1/3.
        text.setText(indexNum + 1 + "/" + total);
        mViewPager.setAdapter(new SamplePagerAdapter(array, this));

        mViewPager.setCurrentItem(indexNum);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                text.setText(position + 1 + "/" + total);
                indexNum = position;
            }

        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is keyed by the same URL string passed to displayImage, so the lookup
                // succeeds once that page's image has been written to disk.
                String imgUrl = array[indexNum];
                File file = ImageLoader.getInstance().getDiskCache().get(imgUrl);
                // the image may not be in the disk cache yet
                if (file == null) {
                    TagUtil.showToast("获取图片失败.");
                    return;
                }
                String localUrl = file.getPath();
                savePhoto(localUrl);
            }
        });
    }

    /**
     * Decodes the cached file scaled to the screen's pixel size and saves the bitmap through
     * PhotoUtil. It then broadcasts a media scan of the returned path so the gallery lists it.
     */
    private void savePhoto(String localUrl) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Bitmap bitmap = PhotoUtil.createLocalBitmap(localUrl, dm.widthPixels, dm.heightPixels);
        if (bitmap == null) {
            TagUtil.showToast("获取图片失败.");
            return;
        }
        String url = PhotoUtil.saveToLocal(bitmap);
        // saveToLocal returns a plain path, so the file scheme is prepended to form the URI the
        // scanner expects.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ url)));

        TagUtil.showToast("已保存到图库");
    }

    /**
     * Each page view is inflated on demand and is itself the key object, which is why
     * isViewFromObject compares by identity and destroyItem casts the object back to a View.
     */
    class SamplePagerAdapter extends PagerAdapter {
        String[] imageList;
        private Context context;

        public SamplePagerAdapter(String[] lists, Context con) {
            imageList = lists;
            context = con;
        }

        @Override
        public int getCount() {
            return imageList.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.photoview_item, null, false);
            final PhotoView photoView = view.findViewById(R.id.photo_img);
            photoView.setClickChange(new PhotoViewAttacher.OnClicklisten() {

                @Override
                public void onClick(Context clickContext) {
                    // A tap anywhere on the photo closes the whole viewer.
                    finish();
                }
            });
            final ProgressWheel spinner = view.findViewById(R.id.photo_progress);
            ImageLoadingProgressListener progresslistener = new ImageLoadingProgressListener() {

                @Override
                public void onProgressUpdate(String imageUri, View progressView, int current, int size) {
                    // The ratio is rounded to two decimals, with a '.' whatever the device's locale,
                    // e.g. 512 of 1024 bytes gives 0.50, shown as 50% and a 180 degree arc; a size
                    // of zero or less gives no usable ratio.
                    double percent = Double.parseDouble(new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)).format((double) current / (double) size));
                    // A ratio of 1.00 or more means the download is done, so the wheel is hidden.
                    if (percent >= 1) {
                        spinner.setVisibility(View.GONE);
                    } else {
                        int result = (int) (percent * 100);
                        spinner.setText(result + "%");
                        // The wheel spans 360 degrees over 100 percent, so each percent is 3.6
                        // degrees.
                        spinner.setProgress((int) (result * 3.6f));
                        spinner.setVisibility(View.VISIBLE);
                    }
                }
            };

            ImageLoader.getInstance().displayImage(imageList[position], photoView, options, listener, progresslistener);
            // The page must be attached to the container before it is returned, as PagerAdapter
            // requires.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
