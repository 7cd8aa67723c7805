package cordova.plugin.iminpos;

import android.app.Activity;
import android.os.Bundle;

import capacitor.android.plugins.R;

/**
 * The customer display screen that UpdateCDSView draws on.
 */
public class CDSActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cds);
    }
}
