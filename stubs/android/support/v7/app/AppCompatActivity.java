/*
 * Replaces the support library's AppCompatActivity here (com.android.support:appcompat-v7 is served
 * by no registry this project reaches): only what MainActivity calls, on the framework's Activity.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    /** Makes the toolbar this activity's action bar, so the options menu lands on it. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
