/*
 * Finishes itself as soon as it is created, so launching it shows no screen.
 */
package com.teldafen.cryptscroll;

import android.app.Activity;
import android.os.Bundle;

public class empty extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
