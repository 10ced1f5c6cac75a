/*
 * Creates one ImageView per page from a list of drawable resource ids and removes it when the
 * pager drops the page. The page view is also used as the page's key object, which is why
 * isViewFromObject only compares identity.
 */
package com.velbevex.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Help pages, one full-screen image each. A tap on the last page closes the help screen.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<Integer> mImages;
    private Activity mActivity;

    public ViewPagerAdapter(Context context, ArrayList<Integer> images, Activity activity) {
        mContext = context;
        mImages = images;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(mImages.get(position));
        // Only the last position gets a listener. With 3 images only position 2 closes the
        // activity, and with a single image page 0 closes it at once.
        if (position == mImages.size() - 1) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }
        // PagerAdapter leaves it to instantiateItem to add the page view to the container.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem, using the view that was returned as the key.
        container.removeView((View) object);
    }
}
