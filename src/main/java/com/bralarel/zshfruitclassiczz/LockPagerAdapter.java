/*
 * Serves a fixed list of ready-made page views to a ViewPager. The view itself is the page key, so
 * instantiating attaches it to the container, destroying detaches it, and an identity check
 * matches keys to views. The list is raw and each element is cast to View.
 */
package com.bralarel.zshfruitclassiczz;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

final class LockPagerAdapter extends PagerAdapter {
    private final List pages;

    LockPagerAdapter(List pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = (View) pages.get(position);
        container.addView(page);
        return page;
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
