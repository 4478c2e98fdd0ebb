/*
 * A FragmentBinder that adds nothing, passing the fragment and key straight to its superclass.
 */
package common.fragmentbinding;

import androidx.fragment.app.Fragment;

public final class FragmentArgBinder extends FragmentBinder {
    public FragmentArgBinder(Fragment fragment, String key) {
        super(fragment, key);
    }

}
