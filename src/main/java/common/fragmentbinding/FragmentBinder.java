/*
 * Abstract step over BaseFragmentBinder that passes the fragment and bind key straight upward.
 */
package common.fragmentbinding;

import androidx.fragment.app.Fragment;

public abstract class FragmentBinder extends BaseFragmentBinder {
    public FragmentBinder(Fragment fragment, String bindKey) {
        super(fragment, bindKey);
    }

}
