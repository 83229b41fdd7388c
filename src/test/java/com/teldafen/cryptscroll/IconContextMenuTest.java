/*
 * Builds IconContextMenu dialogs on a live CryptScroll and inspects their rows through the list
 * adapter. Rows for missing apps are dimmed, an empty label becomes a thin separator, and a click
 * reports the id given to addItem. It also checks that cancelling the managed icon menu lets the
 * next showDialog build a new dialog.
 */
package com.teldafen.cryptscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.teldafen.explorer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IconContextMenuTest {

	private static final int SETTINGS_MENU = 32;

	@Test
	public void settingsMenuGreysRowsOfMissingAppsDrawsSeparatorsAndReportsTheTappedTag() {
		CryptScroll activity = Robolectric.buildActivity(CryptScroll.class).setup().get();
		AlertDialog menu = settingsMenu(activity, new int[1]);
		assertEquals(0x99062EC1, row(menu, 0).getCurrentTextColor());
		assertEquals(0x99062EC1, row(menu, 1).getCurrentTextColor());
		assertEquals(Color.BLACK, row(menu, 3).getCurrentTextColor());

		TextView separator = row(menu, 2);
		assertEquals(0x33062EC1, ((ColorDrawable) separator.getBackground()).getColor());
		assertTrue(separator.getMaxHeight() < row(menu, 3).getMaxHeight());

		// Installing the notes package brings only the Notepad row back to black; a new menu is
		// built to see the change.
		PackageInfo notes = new PackageInfo();
		notes.packageName = "com.teldafen.notes";
		shadowOf(activity.getPackageManager()).installPackage(notes);
		int[] tapped = new int[1];
		menu = settingsMenu(activity, tapped);
		assertEquals(Color.BLACK, row(menu, 0).getCurrentTextColor());
		assertEquals(0x99062EC1, row(menu, 1).getCurrentTextColor());

		// Position 3 reports 9, the id passed to addItem, not its position.
		shadowOf(menu).clickOnItem(3);
		assertEquals(9, tapped[0]);
	}

	@Test
	public void cancelReleasesTheManagedDialogSoTheNextOneIsNew() {
		CryptScroll activity = Robolectric.buildActivity(CryptScroll.class).setup().get();
		// 194 is CryptScroll's ICON_MENU_EXPLORER; the idle lets the cancel's follow-up run before
		// the dialog is asked for again.
		activity.showDialog(194);
		Dialog first = ShadowDialog.getLatestDialog();
		first.cancel();
		ShadowLooper.idleMainLooper();
		activity.showDialog(194);
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	private static AlertDialog settingsMenu(CryptScroll activity, final int[] tapped) {
		Resources res = activity.getResources();
		IconContextMenu menu = new IconContextMenu(activity, SETTINGS_MENU);
		menu.addItem(res, R.string.str_Notepad, -1, 7);
		menu.addItem(res, R.string.str_Todo_List, -1, 8);
		// An empty label with id 0 yields the separator row at position 2.
		menu.addItem(res, "", -1, 0);
		menu.addItem(res, R.string.str_Open, R.drawable.ic_menu_view, 9);
		menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				tapped[0] = menuId;
			}
		});
		AlertDialog dialog = (AlertDialog) menu.createMenu("Settings");
		dialog.show();
		return dialog;
	}

	private static TextView row(AlertDialog menu, int position) {
		return (TextView) menu.getListView().getAdapter().getView(position, null, menu.getListView());
	}
}
