/*
 * Supplies the pages of a ViewPager that shows premium features. Each page is inflated from one
 * layout and filled with the icon and text at the same index of the PremiumDetails arrays. The
 * page view itself serves as the pager's key object. The page count comes from the titles array,
 * so the icons array must be at least as long.
 */
package com.ixvofen.pinreel.ui.premiumold.premium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.PremiumDetails;
import com.ixvofen.pinreel.R;

public class PremiumPagerAdapter extends PagerAdapter {
    private Context context;
    ClickListener clickListener;

    public PremiumPagerAdapter(Context context, ClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // inflate the layout of a slide
        View slide = LayoutInflater.from(context).inflate(R.layout.slide_premium_feature, null);
        // show the feature icon
        ImageView imageView = slide.findViewById(R.id.imageView);
        Glide.with(context).load(PremiumDetails.PREMIUM_PAGE_ICONS[position]).into(imageView);

        // set the title and subtitle
        TextView title = slide.findViewById(R.id.title);
        title.setText(PremiumDetails.PREMIUM_PAGE_TITLES[position]);

        TextView subtitle = slide.findViewById(R.id.subtitle);
        subtitle.setText(PremiumDetails.PREMIUM_PAGE_TITLES[position]);

        // add this inflated slide to the container
        container.addView(slide);
        // Returning the slide itself as the key lets isViewFromObject compare by identity and lets
        // destroyItem cast the key back to a View.
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return PremiumDetails.PREMIUM_PAGE_TITLES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    public interface ClickListener {
        void onItemClick(int pos, View view);
    }

    View.OnClickListener onClickFeature = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked view's tag must hold an Integer position, because the unboxing cast
            // fails on any other tag or on null.
            int position = (int) view.getTag();
            clickListener.onItemClick(position, view);
        }
    };

}
