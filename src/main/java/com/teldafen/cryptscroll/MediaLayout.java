/*
 * Renders a preview of one file inside a RelativeLayout, picking audio, video, image, text or an
 * "open with" app list through separate show methods. Each show method compares the requested path
 * with filePath, tears down the previous preview (shared MyMediaPlayer.mediaController,
 * mediaPlayer, mVideoView, child views), builds new child views and then records filePath.
 * Bottom-left icon buttons post numeric messages to CryptScroll.myHandler, which acts on them.
 * Text goes through getTextString, which detects the encoding, recognizes an encrypted header and,
 * once a password is typed, decrypts through changePasswordToMidKey and DecryptStringToTextView.
 * The instance fields IS_ENCRYPTED, IS_DESCRYPT, AESStr and EncryptBOM, plus the static
 * usingPassword, carry state between those calls.
 */
package com.teldafen.cryptscroll;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.ads.AdView;
import com.teldafen.explorer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The only constructor takes an AttributeSet, which is the form layout inflation calls. Callers
 * switch previews by calling a show method with a new path, or reset with clearAllPreview or
 * showPreviewLabel.
 */
public class MediaLayout extends RelativeLayout {

	/**
	 * Path handed to mediaPlayer.setDataSource; set only by audioplayerAudioFile.
	 */
	private String audioFile;
	/**
	 * Null until the first audio preview. Every teardown call on it sits in its own try block, so
	 * the NullPointerException thrown before then is absorbed and later steps still run.
	 */
	private MyMediaPlayer mediaPlayer;
	/**
	 * Path of the preview now on screen. Each show method skips all work when asked for this same
	 * path, clearAllPreview resets it to null, and openIt reads it.
	 */
	public String filePath;
	private Handler handler = new Handler();
	AdView adView1 = null;

	/**
	 * Receives size changes from onSizeChanged; null means nobody is told.
	 */
	private OnResizeListener mListener;

	/**
	 * Callback carrying the new width and height followed by the previous ones, in pixels.
	 */
	public static interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	/**
	 * Fed every touch by the constructor's listener; its gesture callbacks return false or do
	 * nothing.
	 */
	GestureDetector myGestDetector;
	/**
	 * Replaced by a new VideoView on every video preview; the teardown steps pause the one
	 * referenced here.
	 */
	VideoView mVideoView;
	/**
	 * Controller for mVideoView, created per video preview with its own anchor view; also hidden
	 * by hideAllControl and clearAllPreview.
	 */
	MyMediaController mMediaController;

	public MediaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		// None of the overridden callbacks acts on a gesture: onDown and onScroll return false and
		// onLongPress is empty.
		myGestDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}
				});

		// Returning true consumes every touch on the layout. Audio and video previews later
		// replace this listener with their own.
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				myGestDetector.onTouchEvent(event);

				return true;
			}
		});

	}

	/**
	 * Super runs first so the view's size is updated before the listener is called with the new
	 * and old sizes.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null)
			mListener.OnResize(w, h, oldw, oldh);
	}

	/**
	 * Each controller is hidden in its own try block, so a null mediaPlayer or mMediaController
	 * does not stop the other from being hidden. The first block calls mediaPlayer.hideControl
	 * whether or not the shared controller reports itself showing.
	 */
	public void hideAllControl(Context tContext) {

		try {
			if (MyMediaPlayer.mediaController.isShowing()) {
				mediaPlayer.hideControl();
			} else {
				mediaPlayer.hideControl();
			}
		} catch (Exception e) {
		}

		try {

			mMediaController.hide();

		} catch (Exception e) {
		}

	}

	/**
	 * Full teardown: stop audio, pause video, hide both controllers, drop child views, release the
	 * player, destroy the web view, forget filePath and restore the beige background. Every step
	 * is wrapped separately so one failing or null object does not skip the rest.
	 */
	public void clearAllPreview() {

		try {
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}

		} catch (Exception e) {
		}

		try {

			if (mVideoView != null) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				}

			}

		} catch (Exception e) {
		}

		try {

			if (mMediaController != null) {
				if (mMediaController.isShowing()) {
					mMediaController.hide();

				}

			}

		} catch (Exception e) {
		}

		try {
			if (MyMediaPlayer.mediaController != null) {
				if (MyMediaPlayer.mediaController.isShowing()) {
					MyMediaPlayer.mediaController.hide();

				}

			}

		} catch (Exception e) {
		}

		// Child views are removed before the player is released and the web view destroyed.
		try {

			removeAllViews();

		} catch (Exception e) {
		}

		try {
			if (mediaPlayer != null)
				mediaPlayer.release();
		} catch (Exception e) {
		}

		// wv keeps its reference after destroy, so a second clearAllPreview calls removeAllViews
		// and destroy on it again inside these try blocks.
		try {
			if (wv != null)
				wv.removeAllViews();
		} catch (Exception e) {
		}

		try {
			if (wv != null)
				wv.destroy();
		} catch (Exception e) {

		}

		// With filePath null, the next show call rebuilds even if it is given the path that was
		// showing before.
		filePath = null;

		try {
			setBackgroundColor(0xffcbc093);
		} catch (Exception e) {
		}

	}

	/**
	 * Clears everything first, then shows one centered 24-size white label; its text depends on
	 * the static CryptScroll.isATTACH, not on any parameter.
	 */
	public void showPreviewLabel() {

		clearAllPreview();

		LayoutParams params0;
		TextView textView0;

		params0 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params0.addRule(CENTER_IN_PARENT);
		textView0 = new TextView(context);

		textView0.setLayoutParams(params0);
		textView0.setTextSize(24);
		if (CryptScroll.isATTACH) {
			textView0.setText(CryptScroll.baseContext.getResources().getString(
					R.string.str_Select_any_file));
		} else {
			textView0.setText(CryptScroll.baseContext.getResources().getString(
					R.string.str_Preview_Pane));
		}
		addView(textView0);
		textView0.setTextColor(0xffffffff);

	}

	/**
	 * Unlike clearAllPreview this keeps the views, filePath and player objects; it only stops
	 * audio and pauses video. A null player or video view throws inside its own try and is
	 * ignored.
	 */
	public void stopAllPlay() {

		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		} catch (Exception e) {
		}

		try {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Set once in the constructor and used for every child view and every startActivity call; the
	 * timer callbacks cast it to Activity, so it must be an Activity.
	 */
	private Context context;

	/**
	 * Preview for files with no built-in viewer. In attach mode it shows only an attach button
	 * over an empty panel; otherwise it lists the default ACTION_VIEW handler labelled "Default",
	 * followed by every other matching activity, each as a tappable icon that opens the file in
	 * that app.
	 */
	public void other(String filename, boolean isATTACH) {

		LayoutParams RparamsM11;
		LinearLayout.LayoutParams params0;
		TextView headerView;
		LinearLayout appsLayoutIn, appsLayout;

		HorizontalScrollView appsScrollView;
		ScrollView appsScrollView2;
		String appLabel;
		Drawable icon;
		String packageName;
		LinearLayout.LayoutParams paramsL1;
		LinearLayout itemLayout;
		TextView labelView;
		ImageView iconView;
		TextView nameView;
		String activityName;

		// A repeated call for the shown path leaves the existing views untouched.
		if (this.filePath == null || filePath.equals(filename) == false) {

			// Teardown of any earlier preview: each player step sits in its own try because
			// mediaPlayer and mVideoView may be null or already released.
			removeAllViews();
			setBackgroundColor(0xffcbc093);

			try {
				if (MyMediaPlayer.mediaController.isShowing()) {
					MyMediaPlayer.mediaController.hide();
				}
			} catch (Exception e) {
			}

			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (Exception e) {
			}

			try {

				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				}
			} catch (Exception e) {
			}
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}

			// The header is always added, but it gets the "Open with" text only when the static
			// CryptScroll.isATTACH is false; the isATTACH parameter decides the rest.
			params0 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			headerView = new TextView(context);
			headerView.setLayoutParams(params0);
			headerView.setTextSize(20);
			if (CryptScroll.isATTACH == false) {
				headerView.setText(this.getResources().getString(
						R.string.str_Open_With));
			}
			addView(headerView);
			headerView.setTextColor(0xff4d587b);

			// Outer container, centered in the layout; the scroll view and app list go inside it.
			appsLayout = new LinearLayout(context);

			RparamsM11 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				RparamsM11.addRule(CENTER_IN_PARENT);
			} else {
				RparamsM11.addRule(CENTER_IN_PARENT);
			}

			appsLayout.setLayoutParams(RparamsM11);
			addView(appsLayout);

			// appsLayoutIn is given the same LayoutParams object as appsLayout, so the portrait
			// leftMargin set later applies to both.
			appsLayoutIn = new LinearLayout(context);
			appsLayoutIn.setLayoutParams(RparamsM11);

			// Button strip anchored to the bottom-left corner with 10 px margins; every preview
			// type builds the same strip.
			LinearLayout buttonLayout = new LinearLayout(context);

			LayoutParams
			RparamsBLV = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			RparamsBLV.addRule(ALIGN_PARENT_BOTTOM);
			RparamsBLV.bottomMargin = 10;
			RparamsBLV.leftMargin = 10;
			buttonLayout
			.setLayoutParams(RparamsBLV);

			addView(buttonLayout);

			// filePath is recorded before the app list is built, so if the lookup below throws, a
			// repeat call for this path still does nothing.
			filePath = filename;

			if (isATTACH) {
				appsLayoutIn.setBackgroundResource(R.drawable.other_perview);
				appsLayout.addView(appsLayoutIn);

				ImageView attachIcon = new ImageView(context);

				attachIcon.setMaxHeight(96);
				attachIcon.setMinimumHeight(96);
				attachIcon.setMaxWidth(96);
				attachIcon.setMinimumWidth(96);
				attachIcon.setImageResource(R.drawable.ic_menu_attachment_preview);
				buttonLayout
				.addView(attachIcon);

				attachIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// Hides the shared audio controller and pauses any audio before posting
						// message 999, the same sequence the other attach buttons use.
						try {
							if (MyMediaPlayer.mediaController.isShowing()) {
								MyMediaPlayer.mediaController.hide();
							}
						} catch (Exception e) {
						}

						try {
							mediaPlayer.pause();
						} catch (Exception e) {
						}

						Message msg = new Message();
						msg.what = 999;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				// Runs 1000 ms and repeats 15 times, so the icon keeps animating for 16 runs,
				// about 16 seconds in all.
				AlphaAnimation animation = new AlphaAnimation(0.0f, 5.0f);
				animation.setDuration(1000);
				animation.setRepeatCount(15);
				attachIcon.startAnimation(animation);

			} else {

				// The icon shows the opposite pane size: PREVIEW_PANE "LARGE" picks a small icon
				// and "SMALL" a large one, each in a landscape or portrait form. Any other value
				// leaves the icon without an image.
				ImageView previewIcon = new ImageView(context);

				previewIcon.setMaxHeight(72);
				previewIcon.setMinimumHeight(72);
				previewIcon.setMaxWidth(72);
				previewIcon.setMinimumWidth(72);

				if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_preview);
					}
				} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_preview);
					}
				}

				buttonLayout
				.addView(previewIcon);

				// The click swaps the icon to the other size, judged by PREVIEW_PANE as it reads
				// now, then posts message 111. The pane value itself is not changed here.
				previewIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_preview);
							}
						} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_preview);
							}
						}

						Message msg = new Message();
						msg.what = 111;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				// Landscape stacks the apps vertically inside a ScrollView; portrait lays them out
				// in a row inside a HorizontalScrollView, shifted 100 px to the right. Scroll bars
				// are hidden in both.
				if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

					appsLayoutIn.setOrientation(LinearLayout.VERTICAL);

					appsScrollView2 = new ScrollView(context);
					appsScrollView2
					.setVerticalScrollBarEnabled(false);
					appsLayout.setLayoutParams(RparamsM11);
					appsLayout.addView(appsScrollView2);

					appsScrollView2
					.addView(appsLayoutIn);

				} else {

					appsScrollView = new HorizontalScrollView(context);
					appsScrollView.setHorizontalScrollBarEnabled(false);

					RparamsM11.leftMargin = 100;
					appsLayout.setLayoutParams(RparamsM11);
					appsLayout.addView(appsScrollView);

					appsScrollView
					.addView(appsLayoutIn);

				}

				// Any exception while resolving or building items is swallowed, which can leave
				// the list partly filled.
				try {
					PackageManager pm = context.getPackageManager();
					final Intent intent = new Intent();
					String FileType;

					if (filename.lastIndexOf(".") > 0) {
						String FileExt = new String(filename.substring(
								filename.lastIndexOf(".") + 1,
								filename.length()).toLowerCase());
						if (MimeTypeMap.getSingleton().getMimeTypeFromExtension(
								FileExt) == null) {
							FileType = new String("application/*");
						} else {
							FileType = new String(MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(FileExt));
						}
					} else {
						FileType = new String("application/*");
					}

					// The query intent uses the path as given; only the click handlers below
					// rewrite the storage prefix.
					intent.setDataAndType(
							Uri.fromFile(new File(filename)),
							FileType);

					intent.setAction(Intent.ACTION_VIEW);

					String match_packageName = "";
					// MATCH_DEFAULT_ONLY returns the default handler, or, when no single default
					// exists, the system chooser entry, which lives in the package "android" and
					// is filtered out below.
					ResolveInfo tinfo = pm.resolveActivity(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
					if (FileType.equals("application/*") == false) {
						if (tinfo != null) {

							// Kept so the loop below can skip this package and the default app is
							// not listed twice.
							match_packageName = new String(
									tinfo.activityInfo.packageName);

							if (match_packageName.toLowerCase().equals(
									"android") == false) {

								appLabel = tinfo.loadLabel(pm).toString();
								icon = tinfo.loadIcon(pm);
								packageName = tinfo.activityInfo.packageName;
								activityName = tinfo.activityInfo.name;
								paramsL1 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								itemLayout = new LinearLayout(
										context);

								itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
								itemLayout
								.setOrientation(LinearLayout.VERTICAL);
								paramsL1.gravity = Gravity.CENTER_HORIZONTAL;
								itemLayout.setLayoutParams(paramsL1);
								// Each item is fixed at 200 px wide; the label and name below are
								// capped at 150 px.
								itemLayout.getLayoutParams().width = 200;
								appsLayoutIn.addView(itemLayout);

								paramsL1 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								paramsL1.gravity = Gravity.CENTER_HORIZONTAL;

								TextView defaultTextView = new TextView(
										context);

								defaultTextView.setLayoutParams(paramsL1);
								defaultTextView
								.setGravity(Gravity.CENTER_HORIZONTAL);
								defaultTextView.setTextSize(14);
								defaultTextView.setMaxWidth(150);
								defaultTextView.setText("Default");
								defaultTextView.setVisibility(View.VISIBLE);
								itemLayout.addView(defaultTextView);
								defaultTextView.setTextColor(0xff6b464a);

								paramsL1 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								iconView = new ImageView(
										context);
								paramsL1.gravity = Gravity.CENTER_HORIZONTAL;
								iconView.setLayoutParams(paramsL1);
								iconView.setImageDrawable(icon);
								iconView.getLayoutParams().height = 100;
								iconView.getLayoutParams().width = 100;
								// The content description carries "package,activity" so the shared
								// click code can recover which app to launch from the tapped view
								// alone.
								iconView
								.setContentDescription(packageName
										+ "," + activityName);
								itemLayout.addView(iconView);

								paramsL1 = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);

								paramsL1.gravity = Gravity.CENTER_HORIZONTAL;

								nameView = new TextView(context);

								nameView.setLayoutParams(paramsL1);
								nameView.setGravity(Gravity.CENTER_HORIZONTAL);
								nameView.setTextSize(14);
								nameView.setMaxWidth(150);
								nameView.setText(appLabel);
								nameView.setVisibility(View.VISIBLE);
								itemLayout.addView(nameView);
								nameView.setTextColor(0xff000000);

								// The launch intent carries action and data only, with no MIME
								// type, and targets the exact activity stored on the tapped view.
								iconView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String packageName = v
												.getContentDescription().toString();
										File tmpFn = null;
										String store = Environment
												.getExternalStorageDirectory()
												.getPath();
										// Rewrites the path onto the real external storage root.
										// Example with root "/storage/emulated/0":
										// "/mnt/sdcard//Docs/a.pdf" becomes
										// "/mnt/sdcard/Docs/a.pdf", then marker + "Docs/a.pdf",
										// then "/storage/emulated/0/Docs/a.pdf". Going through a
										// marker keeps the "/sdcard/" replacement from also
										// matching inside an already rewritten "/mnt/sdcard/" or
										// inside a root that itself contains "/sdcard/".
										String tmpF = filename.replace("//",
												"/");
										tmpF = tmpF.replace("/mnt/sdcard/",
												"muycqoqw");
										tmpF = tmpF.replace("/sdcard/",
												"muycqoqw");
										tmpF = tmpF.replace("muycqoqw",
												store + "/");
										tmpFn = new File(tmpF);
										Intent intent = new Intent(
												android.content.Intent.ACTION_VIEW,
												Uri.fromFile(tmpFn));
										// Index 0 is the package and index 1 the activity name, as
										// written into the content description above.
										String[] packageAndActivityName = packageName
												.split(",");
										intent.setClassName(
												packageAndActivityName[0],
												packageAndActivityName[1]);
										context.startActivity(intent);
									}
								});
							}
						}
					}

					// Lists every activity that can view this data and type; the entries include
					// the default handler, which is skipped by package name.
					List<ResolveInfo> matches = pm.queryIntentActivities(
							intent,
							PackageManager.GET_SIGNATURES
							| PackageManager.GET_INTENT_FILTERS);

					for (final ResolveInfo info : matches) {
						if (info != null) {
							appLabel = info.loadLabel(pm).toString();
							icon = info.loadIcon(pm);
							packageName = info.activityInfo.packageName;
							activityName = info.activityInfo.name;

							// The skip is by package, so every activity of the default app's
							// package is left out, not just the default activity; the system
							// "android" package is also left out.
							if ((packageName.equals(match_packageName) == true)
									|| (packageName.toLowerCase()
											.equals("android"))) {
								continue;
							}

							paramsL1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							itemLayout = new LinearLayout(context);

							itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
							itemLayout.setOrientation(LinearLayout.VERTICAL);
							paramsL1.gravity = Gravity.CENTER_HORIZONTAL;
							itemLayout.setLayoutParams(paramsL1);
							itemLayout.getLayoutParams().width = 200;
							appsLayoutIn.addView(itemLayout);

							paramsL1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							paramsL1.gravity = Gravity.CENTER_HORIZONTAL;

							labelView = new TextView(context);

							labelView.setLayoutParams(paramsL1);
							labelView.setGravity(Gravity.CENTER_HORIZONTAL);
							labelView.setTextSize(14);
							labelView.setMaxWidth(150);
							// A blank label takes the row where the default item shows "Default",
							// so icons and names of all items line up.
							labelView.setText(" ");
							labelView.setVisibility(View.VISIBLE);
							itemLayout.addView(labelView);

							labelView.setTextColor(0xff6b464a);

							paramsL1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							iconView = new ImageView(context);
							paramsL1.gravity = Gravity.CENTER_HORIZONTAL;
							iconView.setLayoutParams(paramsL1);
							iconView.setImageDrawable(icon);
							iconView.getLayoutParams().height = 100;
							iconView.getLayoutParams().width = 100;
							iconView.setContentDescription(packageName + ","
									+ activityName);
							itemLayout.addView(iconView);

							paramsL1 = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);

							paramsL1.gravity = Gravity.CENTER_HORIZONTAL;

							nameView = new TextView(context);

							nameView.setLayoutParams(paramsL1);
							nameView.setGravity(Gravity.CENTER_HORIZONTAL);
							nameView.setTextSize(14);
							nameView.setMaxWidth(150);
							nameView.setText(appLabel);
							nameView.setVisibility(View.VISIBLE);
							itemLayout.addView(nameView);
							nameView.setTextColor(0xff000000);

							// Same launch logic as the default item: normalize the storage path,
							// split the stored "package,activity" and start that activity.
							iconView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									String packageName = v
											.getContentDescription().toString();
									File tmpFn = null;
									String store = Environment
											.getExternalStorageDirectory()
											.getPath();
									String tmpF = filename.replace("//", "/");
									tmpF = tmpF.replace("/mnt/sdcard/",
											"muycqoqw");
									tmpF = tmpF
											.replace("/sdcard/", "muycqoqw");
									tmpF = tmpF.replace("muycqoqw", store
											+ "/");
									tmpFn = new File(tmpF);
									Intent intent = new Intent(
											android.content.Intent.ACTION_VIEW,
											Uri.fromFile(tmpFn));
									String[] packageAndActivityName = packageName
											.split(",");
									intent.setClassName(
											packageAndActivityName[0],
											packageAndActivityName[1]);
									context.startActivity(intent);
								}
							});

						}
					}

				} catch (Exception e) {

				}

			}

		}
	}

	/**
	 * Audio preview: a large icon in the center, a MyMediaPlayer anchored for its controls, a
	 * touch listener that toggles play and pause, and the bottom button strip. tmpView must be a
	 * LinearLayout when the device is in landscape, because it is cast there.
	 */
	public void audioplayerAudioFile(String filename, boolean isATTACH,
			View tmpView) {

		LinearLayout anchorLayout;

		LayoutParams RparamsM11;

		// Nothing is rebuilt for the path already shown.
		if (this.filePath == null || filePath.equals(filename) == false) {
			removeAllViews();
			setBackgroundColor(0xff000000);

			try {
				if (MyMediaPlayer.mediaController.isShowing()) {
					MyMediaPlayer.mediaController.hide();
				}
			} catch (Exception e) {
			}

			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (Exception e) {
			}

			try {

				if (mVideoView.isPlaying()) {

					mVideoView.pause();

				}

			} catch (Exception e) {
			}

			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}

			LinearLayout iconLayout = new LinearLayout(context);

			RparamsM11 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			RparamsM11.addRule(CENTER_IN_PARENT);
			iconLayout.setLayoutParams(RparamsM11);

			addView(iconLayout);

			ImageView icon = new ImageView(context);
			icon.setMaxHeight(96);
			icon.setMinimumHeight(96);
			icon.setMaxWidth(96);
			icon.setMinimumWidth(96);
			// A case-insensitive ".amr" suffix picks the recording image; every other audio file
			// gets the music image.
			if (filename.toLowerCase().endsWith(".amr")) {
				icon.setImageResource(R.drawable.large_recording);
			} else {
				icon.setImageResource(R.drawable.large_music);
			}

			iconLayout.addView(icon);

			// Landscape anchors the controls to the caller's view; portrait adds a full-width
			// strip 1 px tall at the top of this layout.
			if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				anchorLayout = (LinearLayout) tmpView;
			} else {
				anchorLayout = new LinearLayout(context);

				RparamsM11 = new LayoutParams(
						LayoutParams.MATCH_PARENT, 1);
				RparamsM11.addRule(ALIGN_PARENT_TOP);
				anchorLayout.setLayoutParams(RparamsM11);
				addView(anchorLayout);
			}

			this.audioFile = filename;

			// A new player is created on every rebuild; the previous one was released in the
			// teardown above.
			mediaPlayer = new MyMediaPlayer(context, anchorLayout,
					MediaLayout.this);
			// play() is always called after prepare(); start() follows only when
			// CryptScroll.IS_PREVIEW_AUTOPLAY is true. Only IOException is caught here, so other
			// exceptions from these calls leave the method.
			try {
				mediaPlayer.setDataSource(audioFile);
				mediaPlayer.prepare();
				mediaPlayer.play();

				if (CryptScroll.IS_PREVIEW_AUTOPLAY == true) {
					mediaPlayer.start();
				}

			} catch (IOException e) {

			}

			// Replaces the constructor's listener: a touch shows the controls and flips between
			// pause and start, with failures ignored.
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						mediaPlayer.showControl();
						if (mediaPlayer.isPlaying()) {

							mediaPlayer.pause();
						} else {

							mediaPlayer.start();
						}
					} catch (Exception e) {
					}
					// Returning false leaves the touch unconsumed.
					return false;
				}
			});

			LinearLayout buttonLayout = new LinearLayout(context);

			LayoutParams
			RparamsBLV = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			RparamsBLV.addRule(ALIGN_PARENT_BOTTOM);
			RparamsBLV.bottomMargin = 10;
			RparamsBLV.leftMargin = 10;
			buttonLayout
			.setLayoutParams(RparamsBLV);

			addView(buttonLayout);

			this.filePath = filename;

			// Attach mode gets a 72 px attach button; otherwise the strip holds the pane-size
			// icon.
			if (isATTACH) {

				ImageView attachIcon = new ImageView(context);

				attachIcon.setMaxHeight(72);
				attachIcon.setMinimumHeight(72);
				attachIcon.setMaxWidth(72);
				attachIcon.setMinimumWidth(72);
				attachIcon.setImageResource(R.drawable.ic_menu_attachment_preview);
				buttonLayout
				.addView(attachIcon);

				attachIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							if (MyMediaPlayer.mediaController.isShowing()) {
								MyMediaPlayer.mediaController.hide();
							}
						} catch (Exception e) {
						}

						try {
							mediaPlayer.pause();
						} catch (Exception e) {
						}

						Message msg = new Message();
						msg.what = 999;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				AlphaAnimation animation = new AlphaAnimation(0.0f, 5.0f);
				animation.setDuration(1000);
				animation.setRepeatCount(15);
				attachIcon.startAnimation(animation);

			} else {

				ImageView previewIcon = new ImageView(context);

				previewIcon.setMaxHeight(72);
				previewIcon.setMinimumHeight(72);
				previewIcon.setMaxWidth(72);
				previewIcon.setMinimumWidth(72);

				// The menu image set in full-screen mode is overwritten right after whenever
				// PREVIEW_PANE is "LARGE" or "SMALL".
				if (CryptScroll.IS_FULL_SCREEN) {

					previewIcon.setImageResource(R.drawable.ic_menu_menu_preview);
				}

				if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_preview);
					}
				} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_preview);
					}
				}

				buttonLayout
				.addView(previewIcon);

				previewIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_preview);
							}
						} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_preview);
							}
						}

						Message msg = new Message();
						msg.what = 111;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

			}

		}
	}

	/**
	 * Video preview built on a VideoView with a MyMediaController. With autoplay on, playback
	 * starts after a short delay; otherwise a thumbnail and play icon cover the video until
	 * tapped. In normal mode the strip holds a full-screen toggle, the pane-size icon and a menu
	 * icon, of which only one of the last two is visible.
	 */
	public void videoviewVideoFile(String filename, boolean isATTACH,
			View tmpView) {

		LinearLayout anchorLayout;

		LayoutParams RparamsM11;
		RelativeLayout.LayoutParams params11;

		if (this.filePath == null || filePath.equals(filename) == false) {

			String store = Environment.getExternalStorageDirectory().getPath();
			String tmpF;

			File tmpFn = null;

			// Same prefix rewrite as the app list click handlers; tmpF is also the value matched
			// against MediaStore's DATA column.
			tmpF = filename.replace("//", "/");
			tmpF = tmpF.replace("/mnt/sdcard/", "muycqoqw");
			tmpF = tmpF.replace("/sdcard/", "muycqoqw");

			tmpF = tmpF.replace("muycqoqw", store + "/");

			tmpFn = new File(tmpF);
			String nfilename = Uri.fromFile(tmpFn).toString();

			Bitmap curThumb = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			Cursor cursor = null;
			// The thumbnail is only needed when the overlay is shown, so it is fetched under the
			// same condition that later builds the overlay.
			if ((CryptScroll.IS_PREVIEW_AUTOPLAY == false)
					&& (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)) {
				try {
					int kind = MediaStore.Video.Thumbnails.MINI_KIND;

					String[] projection = {
							MediaStore.Video.Thumbnails._ID,
							MediaStore.Video.Thumbnails.DATA };
					// Looks up the video's MediaStore id by its path, then asks for the MINI_KIND
					// thumbnail. When no row matches or the lookup throws, ThumbnailUtils decodes
					// a frame from the file itself; if that also fails, curThumb stays null.
					cursor = CryptScroll.baseContext.managedQuery(
							MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
							projection,
							MediaStore.Video.Thumbnails.DATA + " = ? ",
							new String[] { tmpF }, null);

					if (cursor.moveToNext()) {
						int columnIndex = cursor
								.getColumnIndexOrThrow(MediaStore.Video.Thumbnails._ID);
						int id = -1;
						try {
							options.inSampleSize = 1;
							id = cursor.getInt(columnIndex);
							curThumb = MediaStore.Video.Thumbnails.getThumbnail(
									CryptScroll.baseContext.getContentResolver(),
									id, kind, options);
						} catch (Exception e) {
							curThumb = ThumbnailUtils
									.createVideoThumbnail(tmpFn.getPath(),
											kind);
						}

					} else {

						curThumb = ThumbnailUtils.createVideoThumbnail(
								tmpFn.getPath(), kind);

					}

					// The cursor came from managedQuery, so it is detached from the activity
					// before closing, on the normal path and on the exception path.
					if (cursor != null && !cursor.isClosed()) {
						CryptScroll.baseContext.stopManagingCursor(cursor);
						cursor.close();
					}

				} catch (Exception e) {

					if (cursor != null && !cursor.isClosed()) {
						CryptScroll.baseContext.stopManagingCursor(cursor);
						cursor.close();
					}
				}

			}

			// The old preview is torn down only after the thumbnail work, so it stays on screen
			// while the thumbnail loads.
			removeAllViews();
			setBackgroundColor(0xff000000);

			try {
				if (MyMediaPlayer.mediaController.isShowing()) {
					MyMediaPlayer.mediaController.hide();
				}
			} catch (Exception e) {
			}

			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (Exception e) {
			}

			try {

				if (mVideoView.isPlaying()) {

					mVideoView.pause();

				}

			} catch (Exception e) {
			}

			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}

			// This one LayoutParams object fills the layout and is shared by the VideoView and the
			// thumbnail, so the thumbnail covers the video exactly.
			params11 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);

			params11.addRule(CENTER_IN_PARENT);

			mVideoView = new VideoView(context);
			mVideoView.setZOrderMediaOverlay(false);

			mVideoView.setVideoPath(nfilename);

			mVideoView.setLayoutParams(params11);
			addView(mVideoView);

			// The caller's view anchors the controller only in landscape outside full screen;
			// otherwise a zero-height full-width strip at the top of this layout is added and
			// used.
			if ((this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
					&& (CryptScroll.IS_FULL_SCREEN == false)) {
				anchorLayout = (LinearLayout) tmpView;

			} else {
				anchorLayout = new LinearLayout(context);

				RparamsM11 = new LayoutParams(
						LayoutParams.MATCH_PARENT, 0);
				RparamsM11.addRule(ALIGN_PARENT_TOP);
				anchorLayout.setLayoutParams(RparamsM11);
				addView(anchorLayout);
			}

			// The true argument enables the fast-forward and rewind buttons.
			mMediaController = new MyMediaController(
					context, true, anchorLayout);
			mVideoView.setMediaController(
					mMediaController);

			// Touching the video toggles between pause and start; returning false leaves the event
			// unconsumed.
			mVideoView
			.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					try {

						if (mVideoView.isPlaying()) {

							mVideoView.pause();
						} else {

							mVideoView
							.start();
						}

					} catch (Exception e) {

					}
					return false;
				}
			});

			// Replaces the constructor's consuming listener and any audio toggle with one that
			// handles nothing, so touches reach the video.
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					return false;
				}
			});

			if (CryptScroll.IS_PREVIEW_AUTOPLAY == true) {
				delayToAutoplayVideo(anchorLayout);
			}

			// Declared outside the condition and final so the thumbnail click can hide it.
			final LinearLayout playIconLayout = new LinearLayout(context);

			if ((CryptScroll.IS_PREVIEW_AUTOPLAY == false)
					&& (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)) {

				ImageView mImageView = new ImageView(context);

				// Added after the VideoView, so it draws on top of it. Tapping it hides the
				// thumbnail and play icon, attaches the controller and starts playback.
				Drawable drawable = new BitmapDrawable(curThumb);
				mImageView.setLayoutParams(params11);
				mImageView.setImageDrawable(drawable);
				addView(mImageView);

				// anchorLayout is not final, so this final copy is what the click listener
				// captures.
				final LinearLayout layout = anchorLayout;

				mImageView
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);

						playIconLayout
						.setVisibility(View.GONE);

						mMediaController.setMediaPlayer(mVideoView);
						mMediaController.setAnchorView(layout);

						mVideoView
						.start();
					}
				});

				RelativeLayout.LayoutParams RparamsRLPV = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				RparamsRLPV
				.addRule(RelativeLayout.CENTER_IN_PARENT);
				playIconLayout
				.setLayoutParams(RparamsRLPV);

				addView(playIconLayout);

				// 192 px play icon centered over the thumbnail.
				ImageView icon = new ImageView(context);
				icon.setMaxHeight(192);
				icon.setMinimumHeight(192);
				icon.setMaxWidth(192);
				icon.setMinimumWidth(192);
				icon.setImageResource(R.drawable.play_preview);

				playIconLayout.addView(icon);
			}

			// Final so the full-screen toggle can swap their visibility; only one of them is
			// visible at a time.
			final ImageView previewIcon = new ImageView(context);
			final ImageView menuIcon = new ImageView(context);

			LinearLayout buttonLayout = new LinearLayout(
					context);

			LayoutParams
			RparamsBLV = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			RparamsBLV.addRule(ALIGN_PARENT_BOTTOM);
			RparamsBLV.bottomMargin = 10;
			RparamsBLV.leftMargin = 10;
			buttonLayout
			.setLayoutParams(RparamsBLV);

			addView(buttonLayout);

			this.filePath = filename;

			if (isATTACH) {

				ImageView attachIcon = new ImageView(context);

				attachIcon.setMaxHeight(72);
				attachIcon.setMinimumHeight(72);
				attachIcon.setMaxWidth(72);
				attachIcon.setMinimumWidth(72);
				attachIcon.setImageResource(R.drawable.ic_menu_attachment_preview);
				buttonLayout
				.addView(attachIcon);

				attachIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// This attach button only posts 999; unlike the audio, image and text
						// previews it does not hide the audio controller or pause first.
						Message msg = new Message();
						msg.what = 999;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				AlphaAnimation animation = new AlphaAnimation(0.0f, 5.0f);
				animation.setDuration(1000);
				animation.setRepeatCount(15);
				attachIcon.startAnimation(animation);

			} else {

				// Outside attach mode this view is the full-screen toggle. Its image and the
				// visibility of previewIcon and menuIcon follow CryptScroll.IS_FULL_SCREEN when
				// built.
				ImageView attachIcon = new ImageView(
						context);

				attachIcon.setMaxHeight(72);
				attachIcon.setMinimumHeight(72);
				attachIcon.setMaxWidth(72);
				attachIcon.setMinimumWidth(72);
				if (CryptScroll.IS_FULL_SCREEN) {
					attachIcon.setImageResource(R.drawable.ic_menu_unfull_preview);
					previewIcon.setVisibility(View.GONE);
					menuIcon.setVisibility(View.VISIBLE);
				} else {
					attachIcon.setImageResource(R.drawable.ic_menu_full_preview);
					menuIcon.setVisibility(View.GONE);
					previewIcon.setVisibility(View.VISIBLE);
				}
				buttonLayout
				.addView(attachIcon);

				attachIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						// The click inverts the look based on the current IS_FULL_SCREEN, then
						// posts 666; the flag itself is not changed here.
						if (CryptScroll.IS_FULL_SCREEN == false) {

							((ImageView) v)
							.setImageResource(R.drawable.ic_menu_unfull_preview);
							previewIcon.setVisibility(View.GONE);
							menuIcon.setVisibility(View.VISIBLE);

						} else {

							((ImageView) v)
							.setImageResource(R.drawable.ic_menu_full_preview);
							menuIcon.setVisibility(View.GONE);
							previewIcon.setVisibility(View.VISIBLE);

						}

						Message msg = new Message();
						msg.what = 666;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				previewIcon.setMaxHeight(72);
				previewIcon.setMinimumHeight(72);
				previewIcon.setMaxWidth(72);
				previewIcon.setMinimumWidth(72);

				if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_preview);
					}
				} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_preview);
					}
				}

				buttonLayout
				.addView(previewIcon);

				previewIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_preview);
							}
						} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_preview);
							}
						}

						Message msg = new Message();
						msg.what = 111;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				// Visibility is set again after the view is added, repeating the choice made with
				// the toggle above.
				if (CryptScroll.IS_FULL_SCREEN) {
					previewIcon.setVisibility(View.GONE);
				}

				menuIcon.setMaxHeight(72);
				menuIcon.setMinimumHeight(72);
				menuIcon.setMaxWidth(72);
				menuIcon.setMinimumWidth(72);
				menuIcon
				.setImageResource(R.drawable.ic_menu_menu_preview);

				buttonLayout
				.addView(menuIcon);

				// Shown only in full-screen mode; posts message 222.
				menuIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Message msg = new Message();
						msg.what = 222;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				if (CryptScroll.IS_FULL_SCREEN == false) {
					menuIcon.setVisibility(View.GONE);
				}

			}

		}
	}

	/**
	 * Pending autoplay timer; replaced on each delayToAutoplayVideo call after the old one is
	 * cancelled.
	 */
	Timer timer_delayToAutoplayVideo;
	Timer timer_delayToShowMediaPlayerControl;

	/**
	 * Starts the current video 250 ms after the preview is built, on the UI thread.
	 */
	private void delayToAutoplayVideo(final View tmp) {

		int timerMillis = 250;

		// Cancelling the earlier timer means that, after quick file switches, only the latest
		// scheduled start runs.
		if (timer_delayToAutoplayVideo != null) {
			timer_delayToAutoplayVideo.cancel();
		}
		timer_delayToAutoplayVideo = new Timer("timer_delayToAutoplayVideo");

		// The task runs on the timer's own thread, so the view work is posted back with
		// runOnUiThread, which needs context to be an Activity.
		timer_delayToAutoplayVideo.schedule(new TimerTask() {
			@Override
			public void run() {

				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {

							// The fields are read when the task runs, so it attaches and starts
							// whichever video and controller are current at that moment; failures
							// are ignored.
							mMediaController.setMediaPlayer(mVideoView);
							mMediaController.setAnchorView(tmp);
							mVideoView
							.start();
						} catch (Exception e) {
						}
					}
				});

			}
		}, timerMillis);

	}

	private void delayToShowMediaPlayerControl(final Context tContext) {

		int timerMillis = 1000;

		timer_delayToShowMediaPlayerControl = new Timer(
				"timer_delayToShowMediaPlayerControl");

		timer_delayToShowMediaPlayerControl.schedule(new TimerTask() {
			@Override
			public void run() {

				((Activity) tContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (mediaPlayer.isPlaying()) {
								mediaPlayer.showControl();
							}
						} catch (Exception e) {
						}
					}
				});

			}
		}, timerMillis);

	}

	/**
	 * Web view of the latest image or text preview; clearAllPreview destroys it and the text
	 * search button and password handlers load into it.
	 */
	MyWebView wv;

	/**
	 * Image preview shown through a WebView as an img tag sized to fit the layout. force rebuilds
	 * even for the path already shown, which is the only way to refit the image, because the size
	 * limits are fixed into the HTML when it is built.
	 */
	public void webviewImageFile(String filename, boolean isATTACH,
			boolean force) {

		if (this.filePath == null || filePath.equals(filename) == false
				|| force) {

			// The new web view is created before the teardown and the previous wv is replaced
			// without being destroyed here.
			wv = new MyWebView(context);

			RelativeLayout.LayoutParams RparamsRLPV = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			RparamsRLPV.addRule(RelativeLayout.CENTER_IN_PARENT);

			wv.setLayoutParams(RparamsRLPV);

			// Returning true blocks every navigation, so the view only ever shows the generated
			// page.
			WebViewClient client = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return true;
				}
			};

			wv.setWebViewClient(client);

			wv.getSettings().setPluginsEnabled(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setAllowFileAccess(true);

			// Zoom is off on API levels from HONEYCOMB up to, but not including,
			// ICE_CREAM_SANDWICH, and on at every other level.
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				wv.getSettings().setBuiltInZoomControls(false);
				wv.getSettings().setSupportZoom(false);
			} else {
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setSupportZoom(true);
			}

			wv.setVerticalScrollBarEnabled(false);
			wv.setHorizontalScrollBarEnabled(false);

			String store = Environment.getExternalStorageDirectory().getPath();

			File tmpFn = null;

			String tmpF = filename.replace("//", "/");
			tmpF = tmpF.replace("/mnt/sdcard/", "muycqoqw");
			tmpF = tmpF.replace("/sdcard/", "muycqoqw");
			tmpF = tmpF.replace("muycqoqw", store + "/");

			tmpFn = new File(tmpF);

			String imagePath = Uri.fromFile(tmpFn).toString();

			// Limits are the layout size converted from pixels to dips. Example: 720 x 1080 px at
			// density 2.0 gives max-width 360px and max-height 540px. Before the layout has been
			// measured, getWidth and getHeight are 0 and the limits come out as 0px.
			String html = "<html><body style='margin:0; padding:0; vertical-align: middle; text-align: center; background-color: #000000;'>";
			html += "<img src=\"" + imagePath
					+ "\" style=\"max-width: " + px2dip(context, getWidth())
					+ "px; max-height: " + px2dip(context, getHeight())
					+ "px;\">";
			html += "</body></html>";

			// Old views and players are dropped only after the web view and HTML are ready.
			removeAllViews();
			setBackgroundColor(0xff000000);

			try {
				if (MyMediaPlayer.mediaController.isShowing()) {
					MyMediaPlayer.mediaController.hide();
				}
			} catch (Exception e) {
			}

			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (Exception e) {
			}

			try {

				if (mVideoView.isPlaying()) {

					mVideoView.pause();

				}
			} catch (Exception e) {
			}

			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}

			// A file: base URL is given together with the HTML, which has no base of its own.
			wv.loadDataWithBaseURL("file:///sdcard/data/data/com.teldafen.explorer/",
					html, "text/html", "utf-8", "");
			addView(wv);

			ImageView previewIcon = new ImageView(context);
			ImageView menuIcon = new ImageView(context);

			LinearLayout buttonLayout = new LinearLayout(
					context);

			LayoutParams
			RparamsBLV = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			RparamsBLV.addRule(ALIGN_PARENT_BOTTOM);
			RparamsBLV.bottomMargin = 10;
			RparamsBLV.leftMargin = 10;
			buttonLayout
			.setLayoutParams(RparamsBLV);

			addView(buttonLayout);
			// Recorded before the buttons are built.
			this.filePath = filename;

			if (isATTACH) {

				ImageView attachIcon = new ImageView(context);
				attachIcon
				.setImageResource(R.drawable.ic_menu_attachment_preview);

				attachIcon.setMaxHeight(72);
				attachIcon.setMinimumHeight(72);
				attachIcon.setMaxWidth(72);
				attachIcon.setMinimumWidth(72);
				buttonLayout
				.addView(attachIcon);

				attachIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							if (MyMediaPlayer.mediaController.isShowing()) {
								MyMediaPlayer.mediaController.hide();
							}
						} catch (Exception e) {
						}

						try {
							mediaPlayer.pause();
						} catch (Exception e) {
						}

						Message msg = new Message();
						msg.what = 999;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				AlphaAnimation animation = new AlphaAnimation(0.0f, 5.0f);
				animation.setDuration(1000);
				animation.setRepeatCount(15);
				attachIcon.startAnimation(animation);

			} else {

				// Outside attach mode this is the full-screen toggle, wired the same way as in the
				// video preview.
				ImageView attachIcon = new ImageView(context);
				attachIcon.setMaxHeight(72);
				attachIcon.setMinimumHeight(72);
				attachIcon.setMaxWidth(72);
				attachIcon.setMinimumWidth(72);
				if (CryptScroll.IS_FULL_SCREEN) {
					attachIcon
					.setImageResource(R.drawable.ic_menu_unfull_preview);
					previewIcon.setVisibility(View.GONE);
					menuIcon.setVisibility(View.VISIBLE);
				} else {
					attachIcon.setImageResource(R.drawable.ic_menu_full_preview);
					menuIcon.setVisibility(View.GONE);
					previewIcon.setVisibility(View.VISIBLE);
				}
				buttonLayout
				.addView(attachIcon);

				attachIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (CryptScroll.IS_FULL_SCREEN == false) {

							((ImageView) v)
							.setImageResource(R.drawable.ic_menu_unfull_preview);
							previewIcon.setVisibility(View.GONE);
							menuIcon.setVisibility(View.VISIBLE);

						} else {

							((ImageView) v)
							.setImageResource(R.drawable.ic_menu_full_preview);
							menuIcon.setVisibility(View.GONE);
							previewIcon.setVisibility(View.VISIBLE);

						}

						Message msg = new Message();
						msg.what = 666;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				previewIcon.setMaxHeight(72);
				previewIcon.setMinimumHeight(72);
				previewIcon.setMaxWidth(72);
				previewIcon.setMinimumWidth(72);

				if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_preview);
					}
				} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
					if (this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_preview);
					}
				}

				buttonLayout
				.addView(previewIcon);

				previewIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_preview);
							}
						} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_preview);
							}
						}

						Message msg = new Message();
						msg.what = 111;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				menuIcon.setMaxHeight(72);
				menuIcon.setMinimumHeight(72);
				menuIcon.setMaxWidth(72);
				menuIcon.setMinimumWidth(72);
				menuIcon
				.setImageResource(R.drawable.ic_menu_menu_preview);

				buttonLayout
				.addView(menuIcon);

				menuIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Message msg = new Message();
						msg.what = 222;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				if (CryptScroll.IS_FULL_SCREEN == false) {
					menuIcon.setVisibility(View.GONE);
				}

			}

		}
	}

	/**
	 * Text preview in a web view. A plain file is shown with links made clickable; an encrypted
	 * file first shows its raw content under an overlay with a password field and a lock icon,
	 * either of which triggers decryption. The button strip adds edit and, on newer API levels,
	 * search buttons.
	 */
	public void webviewTextFile(String filename, boolean isATTACH) {

		// This reset runs before the same-path check, so even a repeat call for the shown file
		// clears any typed password.
		usingPassword = new String("");
		if (this.filePath == null || filePath.equals(filename) == false) {

			removeAllViews();
			// Fully transparent background; the HTML sets its own white page color.
			setBackgroundColor(0x00ffffff);

			try {
				if (MyMediaPlayer.mediaController.isShowing()) {
					MyMediaPlayer.mediaController.hide();
				}

			} catch (Exception e) {
			}

			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (Exception e) {
			}

			try {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				}

			} catch (Exception e) {
			}

			try {
				mediaPlayer.release();
			} catch (Exception e) {
			}

			wv = new MyWebView(context);

			LinearLayout.LayoutParams
			RparamsRLPV = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			wv.setLayoutParams(RparamsRLPV);

			// A tapped link is opened outside via an ACTION_VIEW intent for its URL; returning
			// true keeps the web view on the current page.
			WebViewClient client = new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					Intent intent = new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse(url));
					context.startActivity(intent);

					return true;
				}
			};

			wv.setWebViewClient(client);

			wv.getSettings().setPluginsEnabled(true);

			wv.getSettings().setJavaScriptEnabled(true);

			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				wv.getSettings().setBuiltInZoomControls(false);
				wv.getSettings().setSupportZoom(false);
			} else {
				wv.getSettings().setBuiltInZoomControls(true);
				wv.getSettings().setSupportZoom(true);
			}

			try {
				// For a plain file this returns the decoded text. For an encrypted one it returns
				// the raw file content and sets IS_ENCRYPTED, which selects the branch below.
				String ts = getTextString(filename, false);

				if (IS_ENCRYPTED == false) {

					// Long text is cut to 20480 characters plus a "..(more)" tail. A
					// 30000-character file shows its first 20480 characters followed by
					// "..\n..(more)".
					if (ts.length() > 20480) {
						ts = ts.substring(0, 20480);
						ts += "..\n" + "..(more)";
					}

					// Linkify marks URLs, emails, phone numbers and addresses; Html.toHtml turns
					// those spans into anchors and escapes the rest of the text.
					Spannable sp = new SpannableString(ts);
					Linkify.addLinks(sp, Linkify.ALL);

					String html = "<body style='background-color: #FFFFFF;'>"
							+ Html.toHtml(sp) + "<br><br><br></body>";

					wv.loadDataWithBaseURL("about:blank", html, "text/html",
							"utf-8", null);

				} else {

					// Reset so the lock overlay below is built.
					IS_DESCRYPT = false;

					// Only in the over-length case is every "F3" and "8D" pair split by a line
					// break; shorter encrypted content is shown as read. No links are added here.
					if (ts.length() > 20480) {
						ts = ts.substring(0, 20480);
						ts = ts.replaceAll("F3", "F\n3");
						ts = ts.replaceAll("8D", "8\nD");

						ts += "..\n" + "..(more)";
					}

					Spannable sp = new SpannableString(ts);

					String html = "<body style='background-color: #FFFFFF;'>"
							+ Html.toHtml(sp) + "<br><br><br></body>";

					wv.loadDataWithBaseURL("about:blank", html, "text/html",
							"utf-8", null);

				}
			} catch (IOException e) {
			}

			addView(wv);

			// The overlay appears only while the file is encrypted and not yet decrypted. After a
			// successful decrypt it is hidden, not removed.
			if ((IS_ENCRYPTED == true) && (IS_DESCRYPT == false)) {

				final LinearLayout lockLayout = new LinearLayout(context);

				RelativeLayout.LayoutParams
				RparamsRLPV1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);

				RparamsRLPV1
				.addRule(RelativeLayout.CENTER_IN_PARENT);

				lockLayout
				.setLayoutParams(RparamsRLPV1);
				lockLayout
				.setBackgroundColor(0x99333333);

				lockLayout.setPadding(3, 3, 3, 3);

				addView(lockLayout);

				// Password input with a Done action; its handler and the lock icon's click run the
				// same decryption steps.
				final EditText passwordField = new EditText(context);

				LinearLayout.LayoutParams paramsPF1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				paramsPF1.gravity = Gravity.CENTER_VERTICAL;

				passwordField.setLayoutParams(paramsPF1);

				passwordField.setHint("Enter Password");
				passwordField.setTextSize(14);
				passwordField.setGravity(Gravity.CENTER_VERTICAL);
				passwordField.setHeight(40);
				passwordField.setMaxHeight(40);
				passwordField.setMinimumHeight(40);
				passwordField
				.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordField
				.setImeOptions(EditorInfo.IME_ACTION_DONE);
				passwordField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v,
							int actionId, KeyEvent event) {

						try {

							if (actionId == EditorInfo.IME_ACTION_DONE) {
								usingPassword = passwordField.getText()
										.toString();

								// Only passwords of 8 to 16 characters are tried; anything else
								// shows a toast with the length message.
								if ((usingPassword.length() >= 8)
										&& (usingPassword.length() <= 16)) {
									// usingPassword must be set before this call, because
									// getTextString reads it to derive the key and clears it
									// afterwards. The forced read loads the whole file, not the
									// 20490-byte preview chunk.
									String ts = getTextString(filePath,
											true);

									// On failure the overlay stays and getTextString has already
									// shown a key error toast. On success the decrypted text is
									// linkified, cut to the same 20480-character limit and loaded.
									if (ts.equals("DECRYPT_FAIL") == false) {
										lockLayout
										.setVisibility(View.GONE);

										if (ts.length() > 20480) {
											ts = ts.substring(0, 20480);
											ts += "..\n" + "..(more)";
										}

										Spannable sp = new SpannableString(
												ts);
										Linkify.addLinks(sp, Linkify.ALL);

										String html = "<body style='background-color: #FFFFFF;'>"
												+ Html.toHtml(sp)
												+ "<br><br><br></body>";

										wv.loadDataWithBaseURL(
												"about:blank", html,
												"text/html", "utf-8", null);

									}

								} else {

									Toast.makeText(
											CryptScroll.baseContext,
											getResources()
											.getString(
													R.string.str_The_Key_should_beooo)
													+ "!",
													3000).show();

								}

							}
						} catch (IOException e) {
						}

						// Returning false leaves the Done action unconsumed, so the keyboard's
						// default handling also runs.
						return false;
					}

				});

				lockLayout.addView(passwordField);

				ImageView lockIcon = new ImageView(context);
				lockIcon.setImageResource(R.drawable.preview_lock);
				// 40 dip in pixels; at density 1.5 this is (int)(60 + 0.5) = 60.
				int tmpHW = (int) dip2px(context, 40);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						tmpHW, tmpHW);
				params.gravity = Gravity.CENTER_VERTICAL;

				lockIcon.setLayoutParams(params);

				lockLayout.addView(lockIcon);

				// Same steps as the Done action, started by tapping the lock icon instead.
				lockIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							{
								usingPassword = passwordField.getText()
										.toString();

								if ((usingPassword.length() >= 8)
										&& (usingPassword.length() <= 16)) {
									String ts = getTextString(filePath,
											true);
									if (ts.equals("DECRYPT_FAIL") == false) {
										lockLayout
										.setVisibility(View.GONE);

										if (ts.length() > 20480) {
											ts = ts.substring(0, 20480);
											ts += "..\n" + "..(more)";
										}

										Spannable sp = new SpannableString(
												ts);
										Linkify.addLinks(sp, Linkify.ALL);

										String html = "<body style='background-color: #FFFFFF;'>"
												+ Html.toHtml(sp)
												+ "<br><br><br></body>";

										wv.loadDataWithBaseURL(
												"about:blank", html,
												"text/html", "utf-8", null);

									}

								} else {

									Toast.makeText(
											CryptScroll.baseContext,
											getResources()
											.getString(
													R.string.str_The_Key_should_beooo)
													+ "!",
													3000).show();

								}

							}
						} catch (IOException e) {
						}

					}
				});

			}

			final ImageView previewIcon = new ImageView(context);
			final ImageView menuIcon = new ImageView(context);

			final LinearLayout buttonLayout = new LinearLayout(context);

			LayoutParams
			RparamsBLV = new LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			RparamsBLV.addRule(ALIGN_PARENT_BOTTOM);
			RparamsBLV.bottomMargin = 10;
			RparamsBLV.leftMargin = 10;
			buttonLayout
			.setLayoutParams(RparamsBLV);

			addView(buttonLayout);

			this.filePath = filename;

			if (isATTACH) {

				ImageView attachIcon = new ImageView(context);

				attachIcon.setMaxHeight(72);
				attachIcon.setMinimumHeight(72);
				attachIcon.setMaxWidth(72);
				attachIcon.setMinimumWidth(72);
				attachIcon
				.setImageResource(R.drawable.ic_menu_attachment_preview);
				buttonLayout
				.addView(attachIcon);

				attachIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						try {
							if (MyMediaPlayer.mediaController.isShowing()) {
								MyMediaPlayer.mediaController.hide();
							}
						} catch (Exception e) {
						}

						try {
							mediaPlayer.pause();
						} catch (Exception e) {
						}

						Message msg = new Message();
						msg.what = 999;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				AlphaAnimation animation = new AlphaAnimation(0.0f, 5.0f);
				animation.setDuration(1000);
				animation.setRepeatCount(15);
				attachIcon.startAnimation(animation);

			} else {

				ImageView attachIcon = new ImageView(
						context);

				attachIcon.setMaxHeight(72);
				attachIcon.setMinimumHeight(72);
				attachIcon.setMaxWidth(72);
				attachIcon.setMinimumWidth(72);
				if (CryptScroll.IS_FULL_SCREEN) {
					attachIcon
					.setImageResource(R.drawable.ic_menu_unfull_preview);
					previewIcon.setVisibility(View.GONE);
					menuIcon.setVisibility(View.VISIBLE);
				} else {
					attachIcon
					.setImageResource(R.drawable.ic_menu_full_preview);
					menuIcon.setVisibility(View.GONE);
					previewIcon.setVisibility(View.VISIBLE);
				}
				buttonLayout
				.addView(attachIcon);

				attachIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (CryptScroll.IS_FULL_SCREEN == false) {

							((ImageView) v)
							.setImageResource(R.drawable.ic_menu_unfull_preview);
							previewIcon.setVisibility(View.GONE);
							menuIcon.setVisibility(View.VISIBLE);

						} else {

							((ImageView) v)
							.setImageResource(R.drawable.ic_menu_full_preview);
							menuIcon.setVisibility(View.GONE);
							previewIcon.setVisibility(View.VISIBLE);

						}

						Message msg = new Message();
						msg.what = 666;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				previewIcon.setMaxHeight(72);
				previewIcon.setMinimumHeight(72);
				previewIcon.setMaxWidth(72);
				previewIcon.setMinimumWidth(72);
				if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
					if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_small_preview);
					}
				} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
					if (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_land_preview);
					} else {
						previewIcon
						.setImageResource(R.drawable.ic_menu_large_preview);
					}
				}

				buttonLayout
				.addView(previewIcon);

				previewIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CryptScroll.PREVIEW_PANE.equals("LARGE")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_large_preview);
							}
						} else if (CryptScroll.PREVIEW_PANE.equals("SMALL")) {
							if (MediaLayout.this.getResources()
									.getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_land_preview);
							} else {
								((ImageView) v)
								.setImageResource(R.drawable.ic_menu_small_preview);
							}
						}

						Message msg = new Message();
						msg.what = 111;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				if (CryptScroll.IS_FULL_SCREEN) {
					previewIcon.setVisibility(View.GONE);
				}

				menuIcon.setMaxHeight(72);
				menuIcon.setMinimumHeight(72);
				menuIcon.setMaxWidth(72);
				menuIcon.setMinimumWidth(72);
				menuIcon
				.setImageResource(R.drawable.ic_menu_menu_preview);

				buttonLayout
				.addView(menuIcon);

				menuIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Message msg = new Message();
						msg.what = 222;
						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				if (CryptScroll.IS_FULL_SCREEN == false) {
					menuIcon.setVisibility(View.GONE);
				}

				// Edit button shown only outside attach mode; posts message 333.
				ImageView editIcon = new ImageView(context);

				editIcon.setMaxHeight(72);
				editIcon.setMinimumHeight(72);
				editIcon.setMaxWidth(72);
				editIcon.setMinimumWidth(72);
				editIcon.setImageResource(R.drawable.ic_menu_edit_preview);

				buttonLayout
				.addView(editIcon);

				editIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						Message msg = new Message();
						msg.what = 333;

						CryptScroll.myHandler.sendMessage(msg);

					}
				});

				// Search is added only above GINGERBREAD_MR1, that is from API 11.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {

					ImageView searchIcon = new ImageView(
							context);

					searchIcon.setMaxHeight(72);
					searchIcon.setMinimumHeight(72);
					searchIcon.setMaxWidth(72);
					searchIcon.setMinimumWidth(72);
					searchIcon
					.setImageResource(R.drawable.ic_menu_search_preview);

					buttonLayout
					.addView(searchIcon);

					searchIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							{
								// Opens the web view's built-in find bar with empty text; the
								// second argument asks it to show the keyboard.
								wv.showFindDialog("", true);
							}

						}
					});
				}

			}
		}

	}

	/**
	 * Opens filePath in an external viewer, choosing a preferred app from the matches by package
	 * name. When nothing scores, the intent goes out without a target so the system picks. Any
	 * exception, such as a null filePath or no matching activity, is swallowed.
	 */
	public void openIt() {
		try {
			{
				String filename = filePath;
				Intent intent = new Intent();
				String FileType;

				if (filename.lastIndexOf(".") > 0) {
					String FileExt = new String(filename.substring(
							filename.lastIndexOf(".") + 1, filename.length())
							.toLowerCase());
					if (MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							FileExt) == null) {
						FileType = new String("application/*");
					} else {
						FileType = new String(MimeTypeMap.getSingleton()
								.getMimeTypeFromExtension(FileExt));
					}
				} else {
					FileType = new String("application/*");
				}

				intent.setDataAndType(Uri
						.fromFile(new File(filename)), FileType);

				intent.setAction(Intent.ACTION_VIEW);

				List<ResolveInfo> matches = context.getPackageManager()
						.queryIntentActivities(intent, 0);
				ResolveInfo best = null;
				boolean exist_best = false;
				for (final ResolveInfo info : matches) {

					// Packages containing "com.android.vending" are never chosen.
					if (info.activityInfo.packageName.toLowerCase().contains(
							"com.android.vending")) {
						continue;
					}

					// A package containing both ".android." and ".google." always wins, even over
					// an earlier pick. Example: for "org.b.android.player" then
					// "org.c.google.android.docs", the first is picked by the ".android." rule
					// below and the second then replaces it.
					if (info.activityInfo.packageName.toLowerCase().contains(
							".android.")
							&& info.activityInfo.packageName.toLowerCase()
							.contains(".google.")) {
						best = info;
						exist_best = true;
						continue;
					}

					// The rules below only pick the first match: ".google." first, then
					// ".android.", then one of the listed vendor substrings. Packages matching
					// none are never picked.
					if (best == null) {

						if (info.activityInfo.packageName.toLowerCase()
								.contains(".google.")) {
							best = info;
							exist_best = true;
							continue;
						}

						if (info.activityInfo.packageName.toLowerCase()
								.contains(".android.")) {
							best = info;
							exist_best = true;
							continue;
						}


						if (info.activityInfo.packageName.toLowerCase()
								.contains(".adobe.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".samsung.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".motorola.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".htc.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".asus.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".acer.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".amazon.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".sony.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".toshiba.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".huawei.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains(".sonyericsson.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains("com.zte.")
								|| info.activityInfo.packageName.toLowerCase()
								.contains("com.lg.")) {
							best = info;
							exist_best = true;
							continue;
						}

					}

				}

				// With no pick, the implicit intent goes out unchanged.
				if (exist_best) {
					intent.setClassName(best.activityInfo.packageName,
							best.activityInfo.name);
				}

				context.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Where the encrypted header starts: "WITH_UTF8_BOM" for one leading character before the
	 * marker, "NO_UTF8_BOM" for none, empty for a plain file. getTextString sets it before calling
	 * DecryptStringToTextView and sets it to null afterwards.
	 */
	String EncryptBOM = new String("");
	/**
	 * Whole chunk read by getTextString, decoded with the platform default charset after any UTF-8
	 * BOM; DecryptStringToTextView takes the hex ciphertext from it.
	 */
	String AESStr = new String("");
	/**
	 * Set by getTextString when the header is found; webviewTextFile reads it right after that
	 * call.
	 */
	boolean IS_ENCRYPTED = false;
	/**
	 * True only after a successful forced decryption; reset by every failed or unforced read of an
	 * encrypted file.
	 */
	boolean IS_DESCRYPT = false;
	/**
	 * Charset used for files judged "ANSI"; UTF-8 whenever CryptScroll.DEFAULT_ANSI_CODE is null
	 * or empty.
	 */
	String this_DEFAULT_ANSI_CODE;
	String this_DEFAULT_ANSI_NAME;

	/**
	 * Reads a file and returns its text, the raw encrypted content, "DECRYPT_FAIL", or an empty
	 * string for a null name. force_decrypt false reads a bounded preview and never decrypts; true
	 * reads the whole file and, for encrypted files, decrypts with the key derived from
	 * usingPassword.
	 */
	private synchronized String getTextString(String filename,
			boolean force_decrypt) throws IOException {

		String DECRYPT_RESULT = "";

		String BOM;
		FileInputStream inputStream = null;

		IS_ENCRYPTED = false;

		if ((CryptScroll.DEFAULT_ANSI_CODE == null)
				|| (CryptScroll.DEFAULT_ANSI_CODE.equals(""))) {
			this_DEFAULT_ANSI_CODE = new String("UTF-8");
			this_DEFAULT_ANSI_NAME = new String("UTF-8");
		} else {
			this_DEFAULT_ANSI_CODE = CryptScroll.DEFAULT_ANSI_CODE;
			this_DEFAULT_ANSI_NAME = CryptScroll.DEFAULT_ANSI_NAME;
		}

		if (filename != null) {

			// available() is taken as the file length. Only the preview read is capped, at 20490
			// bytes, which is enough for the BOM and header checks.
			inputStream = new FileInputStream(filename);
			int available = inputStream.available();
			if (force_decrypt == false) {
				if (available > 20490) {
					available = 20490;
				}
			}

			byte[] chunk = new byte[available];
			inputStream.read(chunk, 0, available);

			inputStream.close();

			inputStream = null;
			// The BOM is looked for in the bytes read; only a UTF-8 BOM is skipped, by 3 bytes,
			// while UTF-16 and UTF-32 marks stay in the data handed to the decoder.
			BOM = new String(getBOM(chunk, available));
			int skipPos = 0;
			if (BOM.equals("UTF-8")) {
				skipPos = 3;
			} else if (BOM.equals("UTF-16 big endian") || BOM.equals("UTF-16")) {
				skipPos = 0;
			} else if (BOM.equals("UTF-32 big endian") || BOM.equals("UTF-32")) {
				skipPos = 0;
			}

			// No BOM: the first bytes are tested for valid UTF-8, giving "UTF-8" or "ANSI".
			if (BOM.equals("")) {
				BOM = getEncodeing(chunk, available);
			}

			AESStr = new String(chunk, skipPos, chunk.length - skipPos);

			EncryptBOM = "";
			String Head33 = new String("");
			String Head34 = new String("");

			// Header layout: an optional leading character, the 32-character marker, one separator
			// character, one code letter, then the hex ciphertext. With the leading character the
			// marker spans 1 to 32 and the code letter is at 34; the next check covers the layout
			// without it.
			if (EncryptBOM.equals("")) {
				if (AESStr.length() >= 35) {

					Head33 = AESStr.substring(1, 33);
					Head34 = AESStr.substring(34, 35);
					if (Head33.equals("<<< Encrypted by 'CryptRoll' >>>")) {
						EncryptBOM = "WITH_UTF8_BOM";
					}

				}
			}

			// Without the leading character the marker spans 0 to 31, the separator is at 32, the
			// code letter at 33 and the ciphertext starts at 34.
			if (EncryptBOM.equals("")) {
				if (AESStr.length() >= 34) {

					Head33 = AESStr.substring(0, 32);
					Head34 = AESStr.substring(33, 34);
					if (Head33.equals("<<< Encrypted by 'CryptRoll' >>>")) {
						EncryptBOM = "NO_UTF8_BOM";
					}

				}
			}

			if (EncryptBOM.equals("")) {
				Head33 = "";
				Head34 = "";
			}

			String FILE_KEY = new String("");
			boolean HAVE_ENCRYPT;
			String FILE_CODE;

			// The code letter picks the text encoding: "U" for UNICODE, "8" for UTF-8, anything
			// else the ANSI default; a plain file takes its encoding from the BOM label instead.
			if (!EncryptBOM.equals("")) {
				HAVE_ENCRYPT = true;
				if (Head34.equals("U")) {
					FILE_CODE = new String("UNICODE");
				} else {
					if (Head34.equals("8")) {
						FILE_CODE = new String("UTF-8");
					} else {
						FILE_CODE = new String(this_DEFAULT_ANSI_CODE);
					}
				}
			} else {

				HAVE_ENCRYPT = false;
				if (BOM.equals("ANSI")) {
					FILE_CODE = new String(this_DEFAULT_ANSI_CODE);
				} else if ((BOM.equals("UTF-16 big endian"))
						|| (BOM.equals("UTF-16"))) {
					FILE_CODE = "UNICODE";
				} else if ((BOM.equals("UTF-32 big endian"))
						|| (BOM.equals("UTF-32"))) {
					FILE_CODE = "UTF-32";
				} else {
					FILE_CODE = new String(BOM);
				}
			}

			if (HAVE_ENCRYPT == true) {
				IS_ENCRYPTED = true;
				// Unforced: the raw content goes back for display, and the password and decrypted
				// flag are cleared so the overlay is shown.
				if (force_decrypt == false) {

					{
						chunk = null;
						BOM = null;
						inputStream = null;
						FILE_KEY = null;
						EncryptBOM = null;
						usingPassword = "";
						IS_DESCRYPT = false;

						DECRYPT_RESULT = AESStr;

					}

				} else {

					// The typed password becomes a hex mid key, which DecryptStringToTextView
					// turns into the AES key and IV. Both success and failure clear usingPassword
					// afterwards.
					usingPassword = new String(
							changePasswordToMidKey(new String(usingPassword)));

					DECRYPT_RESULT = new String(DecryptStringToTextView(new String(
							usingPassword)));

					// Failure shows a key error toast here; the caller only needs to check for the
					// "DECRYPT_FAIL" string.
					if (DECRYPT_RESULT.equals("DECRYPT_FAIL")) {

						Toast.makeText(
								CryptScroll.baseContext,
								getResources()
								.getString(R.string.str_KEY_ERROR) + "!",
								3000).show();

						{
							chunk = null;
							BOM = null;
							inputStream = null;
							FILE_KEY = null;
							EncryptBOM = null;

							usingPassword = "";
							IS_DESCRYPT = false;
							DECRYPT_RESULT = "DECRYPT_FAIL";
						}

					} else {

						{
							chunk = null;
							BOM = null;
							inputStream = null;
							FILE_KEY = null;
							EncryptBOM = null;

							usingPassword = "";

							IS_DESCRYPT = true;

						}
					}
				}
			} else {

				// A plain file is opened again so the text can be decoded from a read of up to 4 ×
				// 20490 = 81960 bytes, independent of the smaller detection chunk.
				inputStream = new FileInputStream(filename);
				int bytesRead = inputStream.available();
				// Enough bytes for the 20480 chars shown, at up to 4 bytes a char
				if (force_decrypt == false) {
					if (bytesRead > 4 * 20490) {
						bytesRead = 4 * 20490;
					}
				}
				byte[] contentBytes = new byte[bytesRead];
				inputStream.read(contentBytes, 0, bytesRead);
				inputStream.close();

				// Decoding starts after any 3-byte UTF-8 BOM and uses the charset chosen above.
				String TXTFileEditor = new String(contentBytes, skipPos,
						contentBytes.length - skipPos, FILE_CODE);

				chunk = null;
				BOM = null;
				inputStream = null;
				FILE_KEY = null;
				AESStr = null;
				EncryptBOM = null;
				contentBytes = null;

				DECRYPT_RESULT = TXTFileEditor;

			}

		} else {

			DECRYPT_RESULT = "";

		}
		return DECRYPT_RESULT;

	}

	/**
	 * Returns a BOM label or an empty string. The comparisons use signed Java bytes, so a byte
	 * 0xEF is written as -17 and 0xFF as -1. Fewer than 2 bytes always gives an empty string.
	 */
	private synchronized String getBOM(
			byte[] aByteBufferFromFile, final int aLength) {
		String ETFEncoding = new String("");

		if (aLength < 2) {
			return ETFEncoding;
		}

		// The 3-byte UTF-8 mark is tested first and only when at least 3 bytes exist.
		if (aLength >= 3) {
			if ((aByteBufferFromFile[0] == -17)
					&& (aByteBufferFromFile[1] == -69)
					&& (aByteBufferFromFile[2] == -65)) {
				ETFEncoding = new String("UTF-8");
			}
		}

		if (ETFEncoding.equals("")) {
			// FF FE counts as "UTF-16", the little-endian label, only when it is not followed by
			// 00 00, so FF FE 00 00 can reach the "UTF-32" test: FF FE 41 00 gives "UTF-16" and FF
			// FE 00 00 gives "UTF-32".
			if ((aByteBufferFromFile[0] == -2)
					&& (aByteBufferFromFile[1] == -1)) {
				ETFEncoding = new String("UTF-16 big endian");
			} else if ((aByteBufferFromFile[0] == -1)
					&& (aByteBufferFromFile[1] == -2)
					&& !((aLength >= 4) && (aByteBufferFromFile[2] == 0)
							&& (aByteBufferFromFile[3] == 0))) {
				ETFEncoding = new String("UTF-16");
			} else if (aLength >= 4) {
				if ((aByteBufferFromFile[0] == 0)
						&& (aByteBufferFromFile[1] == 0)
						&& (aByteBufferFromFile[2] == -2)
						&& (aByteBufferFromFile[3] == -1)) {
					ETFEncoding = new String("UTF-32 big endian");
				} else if ((aByteBufferFromFile[3] == 0)
						&& (aByteBufferFromFile[2] == 0)
						&& (aByteBufferFromFile[1] == -2)
						&& (aByteBufferFromFile[0] == -1)) {
					ETFEncoding = new String("UTF-32");
				}
			}
		}
		aByteBufferFromFile = null;

		return ETFEncoding;
	}

	// Checks whether the first 100 bytes form valid UTF-8 sequences
	private synchronized String getEncodeing(
			byte[] aByteBufferFromFile, final int aLength) {
		// Only sequences that start before byte 100 are checked; a sequence starting at byte 99
		// may still read bytes past 100. An empty buffer is reported as UTF-8.
		int testCount = 100;

		boolean isUTF8 = true;
		int pos = 0;

		while (pos < aLength && (pos < testCount)) {

			// A continuation byte (0x80 to 0xBF) cannot start a sequence, so one found at a start
			// position ends the test as not UTF-8.
			int byte1 = aByteBufferFromFile[pos] & 0xff;
			if (byte1 >= 0x80 && byte1 <= 0xbf) {
				isUTF8 = false;
				break;
			}

			// Finds the sequence length from the lead byte by raising a threshold 0xC0, 0xE0,
			// 0xF0, 0xF8, 0xFC, 0xFE. Example: lead 0xE4 passes 0xC0 and 0xE0, stops below 0xF0
			// with a = 3, so two continuation bytes must follow; an ASCII byte stops at a = 1.
			int te = 0x80;
			int addNum = 0x40;
			int a = 1;
			for (; a < 7; a++) {
				te = te + addNum;
				if (byte1 < te)
					break;
				addNum = addNum / 2;
			}

			// A sequence cut off by the end of the buffer counts as not UTF-8.
			for (int k = 1; k <= a - 1; k++) {
				pos++;
				if (pos >= aLength) {
					isUTF8 = false;
					break;
				}
				// OR-ing with 0x3F gives 0xBF only when the top two bits are 10, the continuation
				// pattern: 0x85 passes, while 0x41 (giving 0x7F) and 0xC3 (giving 0xFF) fail.
				int b = (aByteBufferFromFile[pos] & 0xff) | 0x3f;
				if (b == 0xbf)
					continue;
				isUTF8 = false;
				break;
			}
			// pos ends on the last continuation byte, so one more step moves it to the next lead
			// byte.
			if (isUTF8 == true)
				pos++;
			else
				break;
		}

		aByteBufferFromFile = null;

		String ETFEncoding = new String("");
		if (isUTF8 == true) {
			ETFEncoding = "UTF-8";
		} else {
			ETFEncoding = "ANSI";
		}

		return ETFEncoding;
	}

	/**
	 * Rounds half up: 721 px at density 2.0 is (int)(360.5 + 0.5) = 361 dip.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * The result is rounded to a whole number but returned as a float; the caller casts it back to
	 * int.
	 */
	public float dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Static, so shared by every instance: it holds the typed password, is then overwritten by the
	 * mid key inside getTextString, and is cleared to "" once decryption has been tried.
	 */
	static String usingPassword = "";

	/**
	 * Decrypts the hex ciphertext in AESStr with a key and IV derived from the hex mid key.
	 * Returns the plaintext without its trailing "PASS" check, or "DECRYPT_FAIL" when the check is
	 * missing or any step throws.
	 */
	private synchronized String DecryptStringToTextView(
			final String FILE_KEY_) {

		String TXTFileEditor;
		String AESStr_;

		AESStr_ = null;
		// Ciphertext starts after the code letter: index 35 with a leading character, 34 without.
		// EncryptBOM must still hold its value from getTextString here.
		if (EncryptBOM.equals("WITH_UTF8_BOM")) {
			AESStr_ = new String(AESStr.substring(35, AESStr.length()));

		} else if (EncryptBOM.equals("NO_UTF8_BOM")) {
			AESStr_ = new String(AESStr.substring(34, AESStr.length()));
		}

		String passPhrase = FILE_KEY_;

		try {
			// The mid key is 64 hex characters, the AES output for 16 bytes of input padded to 32,
			// so this gives 32 bytes.
			byte[] bytePassPhrase = toByte(passPhrase);
			// Folds each negative byte into the 0 to 127 range so the bytes form a 7-bit ASCII
			// string; byte -56 (0xC8) becomes 72, the letter 'H'.
			for (int i = 0; i <= (bytePassPhrase.length - 1); i++) {
				if (bytePassPhrase[i] < 0) {
					bytePassPhrase[i] = (byte) (bytePassPhrase[i] + 128);
				}
			}

			passPhrase = new String(bytePassPhrase, "US-ASCII");

			int i = 0;
			String passPhrase_front = "";
			String passPhrase_end = "";
			String initVector = "";

			// The first 16 scrambled characters form the IV, the rest the key seed
			for (i = 0; i <= 31; i++) {
				// Picks characters through myRan2[myRan1[i]]; the 32 bytes from the mid key supply
				// exactly the 32 positions these lookups can reach.
				if (i <= 15) {
					initVector = new String(initVector
							+ passPhrase.substring(myRan2[myRan1[i]],
									myRan2[myRan1[i]] + 1));
				} else {
					passPhrase_front = new String(passPhrase_front
							+ passPhrase.substring(myRan2[myRan1[i]], myRan2[myRan1[i]] + 1));
				}
			}

			// This fixed text is 16 bytes long, so after padding its encryption is 32 bytes, which
			// toHex turns into 64 hex characters.
			String EncryptedText = "";
			EncryptedText = new String(EncryptedText + " (No Encryption)");

			// Encrypts the fixed text with the 16-character passPhrase_front as AES-128 key and
			// the 16-character initVector as IV; the hex result is the seed of the real key.
			passPhrase_end = Aes128Encrypt(passPhrase_front, initVector,
					EncryptedText);

			// toByte turns the 64-hex-character seed into 32 bytes, so the file is decrypted with
			// a 256-bit AES key and the same IV.
			passPhrase = decrypt(passPhrase_end, AESStr_, initVector);

			// Plaintext shorter than 4 characters makes this substring throw, which the catch
			// below turns into "DECRYPT_FAIL".
			String lastFour = passPhrase.substring(passPhrase.length()
					- 4, passPhrase.length());

			// The trailing "PASS" is the only check that the password was right; a bad key that
			// still unpads cleanly is rejected here.
			if (lastFour.equals("PASS") == false) {
				AESStr_ = null;
				TXTFileEditor = "DECRYPT_FAIL";
			} else {

				passPhrase = passPhrase.substring(0, passPhrase.length() - 4);

				TXTFileEditor = passPhrase;

				passPhrase = null;
				passPhrase_front = null;
				passPhrase_end = null;
				AESStr_ = null;

			}

		} catch (Exception e) {

			// Covers bad hex, padding errors from a wrong key and any cipher setup failure.
			AESStr_ = null;
			TXTFileEditor = "DECRYPT_FAIL";
		}

		return TXTFileEditor;

	}

	/**
	 * Each pair of hex digits becomes one byte; an odd trailing character is ignored.
	 */
	private synchronized byte[] toByte(final String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			// byteValue wraps values above 127, so "FF" becomes -1; a non-hex pair throws
			// NumberFormatException.
			bytes[i] = Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16)
					.byteValue();
		}
		return bytes;
	}

	/**
	 * String form: the cleartext's ASCII bytes are encrypted and the result comes back as
	 * uppercase hex, twice the byte length.
	 */
	private synchronized String Aes128Encrypt(final String seed,
			final String iv, final String cleartext) throws Exception {
		byte[] result = Aes128Encrypt(seed, iv, cleartext.getBytes("ASCII"));
		String rtn = toHex(result);
		return rtn;
	}

	/**
	 * Hex key and hex ciphertext in, plaintext out, decoded with the platform default charset.
	 */
	private synchronized String decrypt(final String seedHEX,
			final String encryptedHEX, String strIv) throws Exception {
		byte[] result = decrypt(toByte(seedHEX), toByte(encryptedHEX), strIv);
		return new String(result);
	}

	/**
	 * The key length follows the byte array, 16 bytes for AES-128 or 32 for AES-256; the IV's
	 * ASCII bytes must be exactly 16.
	 */
	private synchronized byte[] decrypt(final byte[] password,
			final byte[] encrypted, String strIv) throws Exception {
		SecretKey secret = new SecretKeySpec(password, "AES");

		Cipher decrypter = Cipher.getInstance("AES/CBC/PKCS7Padding");

		// Padding is PKCS7, so a wrong key usually fails in doFinal with a padding exception.
		IvParameterSpec iv = new IvParameterSpec(strIv.getBytes("ASCII"));
		decrypter.init(Cipher.DECRYPT_MODE, secret, iv);
		byte[] decrypted = decrypter.doFinal(encrypted);
		return decrypted;
	}

	private synchronized byte[] Aes128Encrypt(final String password,
			final String strIV, final byte[] clear) throws Exception {
		// The key is the password's ASCII bytes, so the password must be 16, 24 or 32 characters
		// long.
		byte[] raw = password.getBytes("ASCII");
		SecretKey secret = new SecretKeySpec(raw, "AES");

		Cipher encrypter = Cipher.getInstance("AES/CBC/PKCS7Padding");

		IvParameterSpec iv = new IvParameterSpec(strIV.getBytes("ASCII"));
		encrypter.init(Cipher.ENCRYPT_MODE, secret, iv);
		byte[] encrypted = encrypter.doFinal(clear);

		return encrypted;
	}

	/**
	 * Null gives an empty string; otherwise two uppercase hex digits per byte, so 32 bytes give 64
	 * characters.
	 */
	private synchronized String toHex(final byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private final static String HEX = "0123456789ABCDEF";

	private synchronized void appendHex(final StringBuffer sb,
			final byte b) {

		// Masking with 0x0f undoes the sign extension of the shift: byte -1 gives (-1 >> 4) & 0x0f
		// = 15, so it is written as "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));

	}

	// Index tables used to scramble the derived passphrase
	int[] myRan1 = { 10, 0, 7, 11, 8, 1, 20, 18, 2, 21, 14, 22, 9, 15, 23, 3,
			12, 4, 24, 29, 25, 5, 13, 26, 6, 16, 28, 17, 19, 31, 27, 30 };
	/**
	 * Read as myRan2[myRan1[i]] for i from 0 to 31, so every myRan1 entry must index within myRan2
	 * and every myRan2 entry must be below 32, the length of the passphrase.
	 */
	int[] myRan2 = { 16, 5, 10, 26, 17, 31, 12, 7, 25, 15, 9, 11, 24, 4, 27, 0,
			30, 14, 23, 1, 13, 6, 19, 28, 2, 22, 18, 8, 21, 3, 20, 29 };

	/**
	 * Turns a password into the hex mid key: three 16-character strings are cycled through
	 * randomString ten times, and the last tx is encrypted with pw as key and iv as IV. The output
	 * is 64 hex characters, or "fail" if the encryption throws.
	 */
	private String changePasswordToMidKey(final String oldPassword) {

		int i = 0;
		String iv = "0123456789abcdef";
		String tx = "0123456789abcdef";
		// Every randomString result is 16 printable characters, so pw and iv always have the 16
		// ASCII bytes a key and IV need.
		String pw = randomString(oldPassword);
		// Each round feeds the previous value forward: iv from pw, tx from iv, pw from tx, so the
		// final three differ from one another.
		for (i = 1; i <= 10; i++) {
			iv = randomString(pw);
			tx = randomString(iv);
			pw = randomString(tx);
		}

		String midKey = "fail";
		try {
			midKey = Aes128Encrypt(pw, iv, tx);
		} catch (Exception e) {
		}
		return midKey;
	}

	/**
	 * Maps any input of 8 or more characters to 16 printable characters in the range 33 to 126, by
	 * normalizing the length to 16 and then applying three position-dependent character shifts.
	 */
	private String randomString(final String oldPassword) {

		int i = 0;

		String FILE_KEY1 = oldPassword;

		// Inputs longer than 16 keep only their first 16 characters.
		if (FILE_KEY1.length() > 16) {
			FILE_KEY1 = new String(FILE_KEY1.substring(0, 16));
		}

		// A shorter input gets one extra character whose code is its length plus 65; a length of
		// 10 appends 'K' (75).
		if (FILE_KEY1.length() < 16) {
			byte[] b = { (byte) (FILE_KEY1.length() + 65) };
			String bb = new String(b);
			FILE_KEY1 = new String(FILE_KEY1 + bb);
		}

		// Fills the rest with the tail of the string itself, which needs at least 8 characters
		// here. Example: "abcdefgh" becomes "abcdefghI" (9 characters), then substring(2 × 9 − 16)
		// = "cdefghI" is appended, giving "abcdefghIcdefghI".
		if (FILE_KEY1.length() < 16) {
			FILE_KEY1 = new String(FILE_KEY1
					+ FILE_KEY1.substring(FILE_KEY1.length() - 16
							+ FILE_KEY1.length()));
		}

		String FILE_KEY2 = "";
		for (i = 1; i <= 16; i++) {
			int f = FILE_KEY1.charAt(i - 1);
			if (f < 0) {
				f += 128;
			}
			// Shift by position, kept inside 33 to 126: first character 'a' (97) gives (22 + 1 +
			// 97) % 94 + 33 = 59, which is ';'.
			f = (i * 22 + 1 + f) % 94 + 33;

			FILE_KEY2 = FILE_KEY2
					+ Character.toString(((char) f));
		}

		// The second pass uses a multiplier of 31 and an offset of 3 on the first pass's output,
		// under the same 33 to 126 bound.
		String FILE_KEY3 = "";
		for (i = 1; i <= 16; i++) {
			int f = FILE_KEY2.charAt(i - 1);
			if (f < 0) {
				f += 128;
			}
			f = (i * 31 + 3 + f) % 94 + 33;

			FILE_KEY3 = FILE_KEY3
					+ Character.toString(((char) f));
		}

		// The third pass uses 11 and 7; its output is what the method returns.
		String FILE_KEY4 = "";
		for (i = 1; i <= 16; i++) {
			int f = FILE_KEY3.charAt(i - 1);
			if (f < 0) {
				f += 128;
			}
			f = (i * 11 + 7 + f) % 94 + 33;

			FILE_KEY4 = FILE_KEY4
					+ Character.toString(((char) f));
		}

		return FILE_KEY4;

	}

	/**
	 * Controller used by the video preview; it keeps the anchor view to size its padding each time
	 * it is shown.
	 */
	public class MyMediaController extends MediaController {

		/**
		 * The anchor given at construction: the caller's view in landscape outside full screen,
		 * else the strip added at the top of the layout.
		 */
		View view;

		public MyMediaController(Context context, boolean useFastForward,
				View view) {
			super(context, useFastForward);

			this.view = view;

		}

		/**
		 * In landscape the right padding is the anchor width minus the layout width; an anchor
		 * 1200 px wide over an 800 px layout gives 400 px. It pads the field mMediaController,
		 * which is this controller when videoviewVideoFile created it.
		 */
		@Override
		public void show() {

			if (MediaLayout.this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
				MediaLayout.this.mMediaController.setPadding(0, 0,
						view.getWidth() - MediaLayout.this.getWidth(), 0);
			} else {
				MediaLayout.this.mMediaController.setPadding(0, 0, 0, 0);
			}

			// Shows the bar with a 1500 ms timeout, after which it hides itself.
			super.show(1500);
		}

		/**
		 * Hides with no extra steps; clearAllPreview and hideAllControl reach this through
		 * mMediaController.
		 */
		@Override
		public void hide() {
			super.hide();
		}
	}

}
