/*
 * Supplies four fixed fragment pages to a ViewPager2 and can look up the live instance of a page
 * by its index.
 */
package app.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import app.chats.ChatListAdapters;
import app.chats.ChatsFragment;
import app.chats.HistoryFragment;
import app.chats.MessageFragment;

/**
 * Four fixed pages. The position mapping in createFragment and in findFragment must stay in
 * step.
 */
public final class MainPagerAdapter extends FragmentStateAdapter {
    private final FragmentManager fragmentManager;

    public MainPagerAdapter(AppCompatActivity activity) {
        super(activity);
        // Kept so that findFragment can scan the fragments currently attached to the activity.
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    @Override
    public final int getItemCount() {
        // Must equal the number of pages that createFragment builds.
        return 4;
    }

    @NonNull
    @Override
    public final Fragment createFragment(int position) {
        Fragment f;
        Bundle args;
        // Pages 1 and 3 get an empty argument Bundle while pages 0 and 2 get none; any position
        // other than 0 to 2, including 3, yields a MessageFragment.
        switch (position) {
            case 0:
                f = new HistoryFragment();
                break;
            case 1:
                f = new ChatsFragment();
                args = new Bundle();
                f.setArguments(args);
                break;
            case 2:
                f = new ChatListAdapters();
                break;
            default:
                f = new MessageFragment();
                args = new Bundle();
                f.setArguments(args);
                break;
        }
        return f;
    }

    /**
     * Matches by class rather than by tag and returns the first match. It returns null when that
     * page has not been created yet or when the index is outside 0 to 3.
     */
    public final Fragment findFragment(int index) {
        final List<Fragment> list = this.fragmentManager.getFragments();
        for (Fragment f : list) {
            if ((index == 0 && (f instanceof HistoryFragment)) ||
                    (index == 2 && f instanceof ChatListAdapters) ||
                    (index == 1 && f instanceof ChatsFragment) ||
                    (index == 3 && f instanceof MessageFragment)) {
                return f;
            }
        }
        return null;
    }
}
