/*
 * Supplies ViewPager2 with fragments that callers register up front: addFragment appends to the
 * public list, and createFragment and getItemCount read that list, so page i is the i-th fragment
 * added.
 */
package shop.app.base.core.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager2 pages of the orders screen: one fragment per order status, in the order added.
 */
public class OrdersPagerAdapter extends FragmentStateAdapter {

    public List<Fragment> fragments = new ArrayList<>();

    public OrdersPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance, not a new one; a position outside the list throws
        // IndexOutOfBoundsException.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
