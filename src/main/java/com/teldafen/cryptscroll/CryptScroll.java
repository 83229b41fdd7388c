/*
 * Previews the file named by the launching intent's data URI. The MIME type guessed from the
 * file's extension decides which MediaLayout method renders it. A GET_CONTENT launch turns the
 * screen into a picker that can hand the previewed file back. The pane's icons post Message codes
 * to the static myHandler, and onIconMessage dispatches each code. Pane size and full-screen state
 * live in static fields, so they carry over to the next instance, and setPaneSize applies them to
 * the layout. onCreate sets isATTACH and myHandler before the first preview call, which takes
 * isATTACH and whose resize listener posts to myHandler.
 */
package com.teldafen.cryptscroll;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldafen.explorer.R;

import java.io.File;

/**
 * The start activity: shows the preview pane and answers the messages that its icons send to
 * myHandler.
 */
public class CryptScroll extends Activity {

	public static boolean IS_NOTE_INSTALLED = true;
	public static boolean IS_TODO_INSTALLED = true;
	public static String FROM_WHERE = "";
	public static Activity baseContext;
	/**
	 * True only when the activity was launched with ACTION_GET_CONTENT; every preview call
	 * receives it, and the empty pane shows a different prompt for it.
	 */
	public static boolean isATTACH = false;
	public static Handler myHandler;
	/**
	 * setPaneSize gives weight 3 only for "LARGE", so any other value counts as small, and the
	 * toggle turns any value that is not "LARGE" into "LARGE".
	 */
	public static String PREVIEW_PANE = "LARGE";
	public static boolean IS_PREVIEW_AUTOPLAY = false;
	/**
	 * When true, setPaneSize hides LayoutTop so the pane can take the whole parent.
	 */
	public static boolean IS_FULL_SCREEN = false;
	/** Empty: the preview then reads ANSI text as UTF-8. */
	public static String DEFAULT_ANSI_CODE = "";
	public static String DEFAULT_ANSI_NAME = "";

	/**
	 * Managed dialog id: onCreateDialog builds the icon menu only for this id and leaves every
	 * other id to the base class.
	 */
	private static final int ICON_MENU_EXPLORER = 194;
	private static final int MENU_OPEN = 1;
	private static final int MENU_EDIT = 2;

	private LinearLayout LayoutTop;
	private MediaLayout previewLayout;

	public static boolean checkpackage(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		baseContext = this;
		isATTACH = Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());
		myHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onIconMessage(msg.what);
			}
		};

		LayoutTop = findViewById(R.id.LayoutTop);
		previewLayout = findViewById(R.id.previewLayout);
		previewLayout.setOnResizeListener(new MediaLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Re-fit a shown image to the pane's new size, after the layout pass
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						// filePath is null before any file is previewed, so nothing is redrawn
						// then, and only image previews are redrawn on a resize.
						String shown = previewLayout.filePath;
						if (shown != null && getFileType(shown).startsWith("image/"))
							previewLayout.webviewImageFile(shown, isATTACH, true);
					}
				});
			}
		});
		setPaneSize();

		Uri data = getIntent().getData();
		if (data == null) {
			previewLayout.showPreviewLabel();
			return;
		}
		String filename = data.getPath();
		((TextView) findViewById(R.id.myTitle)).setText(new File(filename).getName());
		// An unknown or missing extension gives "", which fails every prefix test and so lands in
		// other().
		String fileType = getFileType(filename);
		if (fileType.startsWith("text/")) {
			previewLayout.webviewTextFile(filename, isATTACH);
		} else if (fileType.startsWith("image/")) {
			previewLayout.webviewImageFile(filename, isATTACH, false);
		} else if (fileType.startsWith("audio/")) {
			previewLayout.audioplayerAudioFile(filename, isATTACH, LayoutTop);
		} else if (fileType.startsWith("video/")) {
			previewLayout.videoviewVideoFile(filename, isATTACH, LayoutTop);
		} else {
			previewLayout.other(filename, isATTACH);
		}
	}

	/**
	 * Takes everything after the last dot and lowercases it, so "Photo.JPG" gives "jpg". A name
	 * with no dot has lastIndexOf -1, so the whole name is looked up. A null MIME answer becomes
	 * "", so callers never get null.
	 */
	private static String getFileType(String filename) {
		String FileExt = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
		String FileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileExt);
		return FileType == null ? "" : FileType;
	}

	/**
	 * Codes other than the five below are ignored; both toggles re-run setPaneSize so the layout
	 * follows the flags at once.
	 */
	private void onIconMessage(int what) {
		switch (what) {
		case 999:
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(previewLayout.filePath))));
			finish();
			break;
		case 111:
			PREVIEW_PANE = PREVIEW_PANE.equals("LARGE") ? "SMALL" : "LARGE";
			setPaneSize();
			break;
		case 666:
			IS_FULL_SCREEN = !IS_FULL_SCREEN;
			setPaneSize();
			break;
		case 222:
			FROM_WHERE = "FROM_ICON";
			showDialog(ICON_MENU_EXPLORER);
			break;
		case 333:
			editFile();
			break;
		}
	}

	private void setPaneSize() {
		LayoutTop.setVisibility(IS_FULL_SCREEN ? View.GONE : View.VISIBLE);
		((LinearLayout.LayoutParams) previewLayout.getLayoutParams()).weight = PREVIEW_PANE.equals("LARGE") ? 3 : 1;
		previewLayout.requestLayout();
	}

	private void editFile() {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// Always offered as text/plain, whatever the file's real type.
		intent.setDataAndType(Uri.fromFile(new File(previewLayout.filePath)), "text/plain");
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != ICON_MENU_EXPLORER)
			return super.onCreateDialog(id);
		IconContextMenu menu = new IconContextMenu(this, ICON_MENU_EXPLORER);
		menu.addItem(getResources(), R.string.str_Open, R.drawable.ic_menu_view, MENU_OPEN);
		menu.addItem(getResources(), R.string.str_Notepad, R.drawable.ic_menu_edit, MENU_EDIT);
		menu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int menuId) {
				if (menuId == MENU_OPEN)
					previewLayout.openIt();
				else
					editFile();
			}
		});
		return menu.createMenu(getString(R.string.app_name));
	}

	@Override
	protected void onPause() {
		super.onPause();
		previewLayout.hideAllControl(this);
		previewLayout.stopAllPlay();
	}

	@Override
	protected void onDestroy() {
		previewLayout.clearAllPreview();
		super.onDestroy();
	}
}
