/*
 * Supplies a FragmentPagerAdapter with up to five pages, one per listed Screen value, each of
 * which can be switched on or off at run time. Each PageEntry holds its screen, whether it is
 * shown, its current pager position and the fragment last instantiated for it. setPageEnabled
 * renumbers the enabled entries in list order, recomputes count and notifies the pager; getItem,
 * getItemId, getItemPosition and instantiateItem then look entries up by that position. Fragments
 * are created in getItem, recorded in instantiateItem and forgotten in destroyItem.
 */
package welvorix.sboxapp;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.device2.Screen;

import java.util.ArrayList;

class MainPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Static accessors take the entry explicitly; position is meaningful only while the entry is
     * enabled.
     */
    private static class PageEntry {
        private Screen page;
        private int position;
        private boolean enabled;
        private Fragment fragment;

        static boolean isEnabled(PageEntry entry) {
            return entry.enabled;
        }

        static Fragment getFragment(PageEntry entry) {
            return entry.fragment;
        }

        static Screen getPage(PageEntry entry) {
            return entry.page;
        }

        static int getPosition(PageEntry entry) {
            return entry.position;
        }

        static void setEnabled(PageEntry entry, boolean enabled) {
            entry.enabled = enabled;
        }

        static void setFragment(PageEntry entry, Fragment fragment) {
            entry.fragment = fragment;
        }

        static void setPage(PageEntry entry, Screen page) {
            entry.page = page;
        }

        static void setPosition(PageEntry entry, int position) {
            entry.position = position;
        }
    }

    /**
     * Raw list in constructor order; every loop indexes it up to Screen.values().length, so it
     * needs at least that many entries.
     */
    private final ArrayList entries;
    /**
     * Number of enabled pages; zero until the first setPageEnabled call, so the pager starts
     * empty.
     */
    private int count;

    public MainPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
        // Every entry starts disabled with position 0, so lookups skip it until it is enabled.
        entries = new ArrayList(Screen.values().length);
        PageEntry entry = new PageEntry(); PageEntry.setPage(entry, Screen.MAIN_FRAGMENT); entries.add(entry);
        entry = new PageEntry(); PageEntry.setPage(entry, Screen.INFO_FRAGMENT); entries.add(entry);
        entry = new PageEntry(); PageEntry.setPage(entry, Screen.DRIVER_FRAGMENT); entries.add(entry);
        entry = new PageEntry(); PageEntry.setPage(entry, Screen.PAYMENT_FRAGMENT); entries.add(entry);
        entry = new PageEntry(); PageEntry.setPage(entry, Screen.VOUCHER_FRAGMENT); entries.add(entry);
    }

    /**
     * Ids are the screen ordinal plus 1000, so an id stays tied to its screen while positions
     * shift; a screen with ordinal 2 shown at position 1 gets 1002.
     */
    @Override
    public long getItemId(int position)
    {
        PageEntry entry = null;
        for (int i = 0; i < Screen.values().length; i++) {
            entry = (PageEntry)entries.get(i);
            if (PageEntry.isEnabled(entry) && PageEntry.getPosition(entry) == position) {
                break;
            }
        }
        if (entry != null) {
            long id = PageEntry.getPage(entry).ordinal() + 1000;
            Log.d("PagerAdapter", "getItemId " + position + ": " + id);
            return id;
        } else {
            Log.d("PagerAdapter", "getItemId " + position + ": not found (0)");
            return 0;
        }
    }

    /**
     * c counts the enabled entries before the changed one; either branch then numbers every
     * enabled entry after it consecutively from c. With A, C, E enabled at 0, 1, 2, enabling B
     * gives B 1, C 2, E 3; disabling C instead reaches C with c = 1, so E becomes 1. A disabled
     * entry keeps its stale position, which lookups ignore. Asking for the current state returns
     * early without notifying.
     */
    public void setPageEnabled(Screen which, boolean enabled)
    {
        int i, c = 0;
        for(i = 0; i < Screen.values().length; i++) {
            PageEntry entry = (PageEntry)entries.get(i);
            if (PageEntry.getPage(entry) == which) {
                if (enabled == PageEntry.isEnabled(entry)) return;
                PageEntry.setEnabled(entry, enabled);
                // Reset count and set position of enabled pages following which
                if (enabled) {
                    PageEntry.setPosition(entry, c);
                    c++;
                    for(i++; i < Screen.values().length; i++) {
                        entry = (PageEntry)entries.get(i);
                        if (PageEntry.isEnabled(entry)) {
                            PageEntry.setPosition(entry, c);
                            c++;
                        }
                    }
                    break;
                }
                for(i++; i < Screen.values().length; i++) {
                    entry = (PageEntry)entries.get(i);
                    if (PageEntry.isEnabled(entry)) {
                        PageEntry.setPosition(entry, c);
                        c++;
                    }
                }
                break;
            }
            // Count enabled pages before the changed one
            if (PageEntry.isEnabled(entry)) c++;
        }
        // Update count
        c = 0;
        for(i = 0; i < Screen.values().length; i++) {
            PageEntry entry = (PageEntry)entries.get(i);
            if (PageEntry.isEnabled(entry)) c++;
        }
        count = c;
        notifyDataSetChanged();
    }

    /**
     * Null for a disabled page, or one whose fragment was never instantiated or has been
     * destroyed.
     */
    public Fragment getFragment(Screen s)
    {
        PageEntry entry;
        for(int i = 0; i < Screen.values().length; i++) {
            entry = (PageEntry)entries.get(i);
            if (PageEntry.getPage(entry) == s && PageEntry.isEnabled(entry)) {
                return PageEntry.getFragment(entry);
            }
        }
        return null;
    }

    /**
     * Clears every entry holding this fragment, so getFragment and getItemPosition stop returning
     * it.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
        Log.d("PagerAdapter", "destroyItem " + position + " " + object);
        for(int i = 0; i < Screen.values().length; i++) {
            PageEntry entry = (PageEntry)entries.get(i);
            if (PageEntry.getFragment(entry) == object) {
                Log.d("PagerAdapter", "destroyItem remove Fragment " + PageEntry.getFragment(entry));
                PageEntry.setFragment(entry, null);
            }
        }
    }

    /**
     * The argument is compared with pager positions; null when no enabled entry sits there.
     */
    public Screen getPageType(int id)
    {
        for(int i = 0; i < Screen.values().length; i++) {
            PageEntry entry = (PageEntry)entries.get(i);
            if (PageEntry.getPosition(entry) == id && PageEntry.isEnabled(entry)) {
                return PageEntry.getPage(entry);
            }
        }
        return null;
    }

    /**
     * Stops at the first entry for the screen and gives -1 when that screen is disabled.
     */
    public int getPosition(Screen s)
    {
        for(int i = 0; i < Screen.values().length; i++) {
            PageEntry entry = (PageEntry)entries.get(i);
            if (PageEntry.getPage(entry) == s) {
                if (PageEntry.isEnabled(entry)) {
                    return PageEntry.getPosition(entry);
                }
                break;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * FragmentPagerAdapter calls this only when it holds no fragment tagged with the item id;
     * builds a new fragment for the enabled entry at this position and throws for a position no
     * enabled entry holds.
     */
    @Override
    public Fragment getItem(int position)
    {
        Log.d("PagerAdapter", "getItem " + position);
        for(int i = 0; i < Screen.values().length; i++) {
            PageEntry entry = (PageEntry)entries.get(i);
            if (PageEntry.isEnabled(entry) && PageEntry.getPosition(entry) == position) {
                Log.d("PagerAdapter", "New fragment " + PageEntry.getPage(entry));
                Fragment frag = null;
                switch (PageEntry.getPage(entry)) {
                case MAIN_FRAGMENT:
                    frag = new MainFragment();
                    break;
                case INFO_FRAGMENT:
                    frag = new InfoFragment();
                    break;
                case DRIVER_FRAGMENT:
                    frag = DriverFragment.newInstance();
                    break;
                case PAYMENT_FRAGMENT:
                    frag = PaymentFragment.newInstance();
                    break;
                case VOUCHER_FRAGMENT:
                    frag = VoucherFragment.newInstance();
                    break;
                }
                return frag;
            }
        }
        throw new IndexOutOfBoundsException("PagerAdapter getItem invalid index");
    }

    /**
     * Returning the current position lets the pager move a kept fragment after renumbering; a
     * fragment of a disabled page, or one not recorded here, gets POSITION_NONE so the pager
     * removes it.
     */
    @Override
    public int getItemPosition(Object object)
    {
        for(int i = 0; i < Screen.values().length; i++) {
            PageEntry entry = (PageEntry)entries.get(i);
            if (PageEntry.getFragment(entry) == object && PageEntry.isEnabled(entry)) {
                Log.d("PagerAdapter", "getItemPosition " + PageEntry.getPosition(entry));
                return PageEntry.getPosition(entry);
            }
        }
        Log.d("PagerAdapter", "getItemPosition POSITION_NONE");
        return POSITION_NONE;
    }

    /**
     * super may hand back a fragment the FragmentManager still holds instead of a new one from
     * getItem; either way it is recorded on the entry now at this position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        Log.d("PagerAdapter", "instantiateItem " + position);
        Fragment fragment = (Fragment)super.instantiateItem(container, position);
        for(int i = 0; i < Screen.values().length; i++) {
            PageEntry entry = (PageEntry)entries.get(i);
            if (PageEntry.isEnabled(entry) && PageEntry.getPosition(entry) == position) {
                Log.d("PagerAdapter", "instantiateItem set Fragment " + fragment);
                PageEntry.setFragment(entry, fragment);
                break;
            }
        }
        return fragment;
    }
}
