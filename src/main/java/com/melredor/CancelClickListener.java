/*
 * Closes the given activity by calling finish on it when the view it listens to is clicked.
 */
package com.melredor;

import android.app.Activity;
import android.view.View;

public class CancelClickListener implements View.OnClickListener {
	private Activity activity;

	public CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
