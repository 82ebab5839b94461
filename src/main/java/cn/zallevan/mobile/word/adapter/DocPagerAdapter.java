/*
 * Serves a ViewPager2 with a fixed list of fragments from the caller; the page count is the list
 * size and each position returns the fragment at that index.
 */
package cn.zallevan.mobile.word.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * 文档页的云端/本地两页
 */
public class DocPagerAdapter extends FragmentStateAdapter {
    public List<Fragment> fragments;

    public DocPagerAdapter(FragmentActivity activity, List<Fragment> fragments) {
        super(activity);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
