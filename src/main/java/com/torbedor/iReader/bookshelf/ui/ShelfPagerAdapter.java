/*
 * Keeps the ordered list of page fragments for the shelf's pager and rebuilds it when the
 * short-play gate may have changed. buildPages reuses the existing instance of each page class
 * through find, so a rebuild keeps the pages' state and only adds or drops the drama page. Item
 * ids come from the page class, and pages no longer listed report POSITION_NONE, so after
 * notifyDataSetChanged the pager removes them and keeps the rest. setPrimaryItem records the page
 * on show.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.coldread.ShortPlayUtil;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.ui.extension.view.ZYViewPager;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the bookshelf: the shelf, the history and, while the short-play gate is on, the saved dramas.
 */
public class ShelfPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> mPages = new ArrayList<>();
    private BaseFragment mCurFragment;

    public ShelfPagerAdapter(BKShelfContainerFragment container, ZYViewPager viewPager) {
        // Only the current page is resumed; the other pages are held at STARTED.
        super(container.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        buildPages();
    }

    private void buildPages() {
        // The new list is built while mPages still holds the old pages, so find can return them;
        // only after that is mPages replaced.
        List<BaseFragment> pages = new ArrayList<>();
        pages.add(find(BookShelfFragment.class));
        pages.add(find(ReadHistoryFragment.class));
        if (ShortPlayUtil.INSTANCE.isShowShortPlay()) {
            pages.add(find(SerialFAVFragment.class));
        }
        mPages.clear();
        mPages.addAll(pages);
    }

    /** The page of this class that the pager already has, or a new one. */
    private BaseFragment find(Class<? extends BaseFragment> cls) {
        for (BaseFragment page : mPages) {
            if (page.getClass() == cls) {
                return page;
            }
        }
        try {
            // Needs a public no-argument constructor; any failure is rethrown as an unchecked
            // exception.
            return cls.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rebuilds the pages after the short-play gate changed. */
    public void refreshPages(ZYViewPager viewPager) {
        buildPages();
        notifyDataSetChanged();
    }

    public void replaceFragment(BaseFragment oldF, BaseFragment newF) {
        // If the old fragment is not in the list, the pages stay unchanged.
        int index = mPages.indexOf(oldF);
        if (index >= 0) {
            mPages.set(index, newF);
            notifyDataSetChanged();
        }
    }

    public BaseFragment getCurFragment() {
        return mCurFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return mPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are fixed per page class, so the shelf and history pages keep their ids when the
        // drama page is added or removed.
        return mPages.get(position).getClass().getName().hashCode();
    }

    @Override
    public int getItemPosition(Object object) {
        int index = mPages.indexOf(object);
        // A listed page reports its current index; anything else gets POSITION_NONE, so the pager
        // drops it.
        return index >= 0 ? index : POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        BaseFragment page = mPages.get(position);
        if (page instanceof BookShelfFragment) {
            return APP.getString(R.string.bookshelf_tab_shelf);
        }
        // Any page that is neither the shelf nor the history is titled as the drama tab.
        return APP.getString(page instanceof ReadHistoryFragment ? R.string.bookshelf_tab_history : R.string.bookshelf_tab_drama);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated on each primary change; null until the pager first shows a page.
        mCurFragment = (BaseFragment) object;
    }
}
