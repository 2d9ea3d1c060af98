/*
 * Supplies ViewPager pages from a list of ImageItems. It inflates one ImageView per position the
 * pager asks for and removes it when the pager releases it. The view itself serves as the page
 * key, which is why isViewFromObject compares identity. getImageId maps a page back to its media
 * key.
 */
package com.welrazo.Fromis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * One page a photo for the viewer's ViewPager, loaded as GalleryAdapter loads a thumbnail.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    Context context;
    List<ImageItem> items;

    public PhotoPagerAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The root of pager_item must be an ImageView, or the cast throws. attachToRoot is false
        // because addView below attaches the page.
        ImageView page = (ImageView) LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);
        ImageItem item = items.get(position);
        // Tries the server folder named by the first six date characters, e.g. 261210, then the
        // public media url if that load fails. The date must hold at least six characters.
        Glide.with(context)
                .load("http://images.example/FROMIS/" + item.date.substring(0, 6) + "/" + item.fromis_media + ".jpg")
                .error(Glide.with(context).load("https://pbs.twimg.com/media/" + item.fromis_media + ".jpg"))
                .into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes exactly the view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    /** The media key of the photo at position. */
    public String getImageId(int position) {
        return items.get(position).fromis_media;
    }
}
