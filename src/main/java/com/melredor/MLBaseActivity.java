/*
 * An Activity subclass that adds nothing to Activity.
 */
package com.melredor;

import android.app.Activity;

public class MLBaseActivity extends Activity {
}
