// Stand-in for the Facebook SDK (facebook-core): sign-in services are not rebuilt; the stand-in LoginManager delivers its result through here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
