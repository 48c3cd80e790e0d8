/*
 * Shows a swipeable, zoomable viewer for the image URLs passed in the intent, starting at a given
 * index, with a "current/total" counter. startPicPreview builds that intent. The pager adapter
 * inflates one PhotoView page per URL and loads it through xUtils. The load callback enlarges
 * images that are narrower than the view so they fill its width, and it rescales the zoom limits
 * to match.
 */
package com.cyvotix.ydcheckinginsystem.ui.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotix.ydcheckinginsystem.R;
import com.cyvotix.ydcheckinginsystem.ui.view.PhotoViewPager;
import com.cyvotix.ydcheckinginsystem.util.SimpleCommonCallback;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;

/**
    多图浏览
 */
@ContentView(R.layout.activity_pic_preview)
public class PicPreviewActivity extends BaseActivity {

    /**
     * The intent extras key for the URL list; the start position travels under "index".
     */
    public static final String PIC_URL_LIST = "PIC_URL_LIST";

    @ViewInject(R.id.indexTv)
    private TextView indexTv;
    @ViewInject(R.id.picsVp)
    private PhotoViewPager picsVp;

    private ArrayList<String> picUrls;

    private ImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps two pages on each side loaded, so nearby images are not reloaded on every swipe.
        picsVp.setOffscreenPageLimit(2);
        picsVp.setPageMargin(0);
        picUrls = getIntent().getExtras().getStringArrayList(PIC_URL_LIST);
        int index = getIntent().getExtras().getInt("index",0);

        // Images are fitted inside the view, show loading and failure drawables, and skip the
        // memory cache.
        options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_INSIDE).setFailureDrawableId(R.drawable.jzsb).setLoadingDrawableId(R.drawable.jzz).setUseMemCache(false).build();
        // The position is zero-based but the counter is one-based; for example, index 0 of 5 URLs
        // shows "1/5".
        indexTv.setText(index + 1 + "/" + picUrls.size());
        picsVp.setAdapter(new PicsPagerAdapter());
        picsVp.setCurrentItem(index);

        picsVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indexTv.setText(position + 1 + "/" + picUrls.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public static void startPicPreview(BaseActivity baseActivity,ArrayList<String> picUrls,int index){
        Intent intent = new Intent(baseActivity,PicPreviewActivity.class);
        intent.putStringArrayListExtra(PicPreviewActivity.PIC_URL_LIST,picUrls);
        intent.putExtra("index",index);
        baseActivity.animStartActivity(intent);
    }

    /**
     * Each page is a freshly inflated view that is removed on destroy. The view itself is returned
     * as the page key, so isViewFromObject compares by identity.
     */
    private class PicsPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return picUrls.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(PicPreviewActivity.this,R.layout.viewpager_pics_preview_layout,null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.picPv);
            imageView.setBackgroundResource(R.color.bg_black);
            x.image().bind(imageView,picUrls.get(position),options,new ImageLoadCallback(imageView));
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * After a load, if the drawn image is narrower than the view, the scale is the view width
     * divided by the drawn width; for example, 1080 / 540 = 2. The maximum and medium zoom levels
     * are multiplied by it. The minimum becomes that scale, so the image cannot be zoomed out
     * below full width. The image is scaled about the top centre without animation.
     */
    private class ImageLoadCallback extends SimpleCommonCallback<Drawable>{

        private PhotoView picPv;

        public ImageLoadCallback(PhotoView picPv){
            this.picPv = picPv;
        }

        @Override
        public void onSuccess(Drawable drawable) {
            super.onSuccess(drawable);
            RectF rectf = picPv.getDisplayRect();
            if(rectf.width() < picPv.getWidth()){
                float scale = picPv.getWidth()/rectf.width();
                picPv.setMaximumScale(picPv.getMaximumScale() * scale);
                picPv.setMediumScale(picPv.getMediumScale() * scale);
                picPv.setMinimumScale(scale);
                picPv.setScale(scale,picPv.getWidth()/2f,0,false);
            }
        }
    }
}
