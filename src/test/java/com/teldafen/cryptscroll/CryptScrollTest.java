/*
 * Drives CryptScroll under Robolectric with intents that point at files in a temporary folder. It
 * checks what the preview pane shows by walking the pane's view tree and reading the HTML last
 * loaded into its MyWebView. Icons are found by the drawable resource they were created from, then
 * clicked, after which the main looper is idled so that messages posted to CryptScroll.myHandler
 * run. The static settings are reset before each test because CryptScroll keeps them across
 * activities. encrypt rebuilds the encrypted-text format so the key prompt can be tested end to
 * end.
 */
package com.teldafen.cryptscroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldafen.explorer.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CryptScrollTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept from the latest start so that tests can drive pause, stop and destroy on the same
	 * activity.
	 */
	private ActivityController<CryptScroll> controller;

	@Before
	public void resetSettings() {
		CryptScroll.PREVIEW_PANE = "LARGE";
		CryptScroll.IS_FULL_SCREEN = false;
		CryptScroll.IS_PREVIEW_AUTOPLAY = false;
		CryptScroll.FROM_WHERE = "";
	}

	@Test
	public void startShowsPreviewLabelOrAttachPromptOrTheFile() throws Exception {
		// The empty pane's label depends on the action: a GET_CONTENT launch asks the user to pick
		// a file instead.
		assertEquals("Preview Pane", texts(pane(start(null, null))).get(0));
		assertEquals("Select any file", texts(pane(start(Intent.ACTION_GET_CONTENT, null))).get(0));

		CryptScroll activity = start(null, file("notes.txt", "hello".getBytes()));
		assertEquals("notes.txt", ((TextView) activity.findViewById(R.id.myTitle)).getText().toString());
		assertTrue(html(pane(activity)).contains("hello"));
	}

	@Test
	public void textPreviewDetectsEncodingCutsLongTextAndLinksUrls() throws Exception {
		// Builds a text of over 100000 characters. The preview cuts it and appends "..(more)", so
		// the end marker must be missing, while the URL near the start becomes a link.
		StringBuilder longText = new StringBuilder("see http://example.org now ");
		while (longText.length() < 100000)
			longText.append("abcdefghij");
		longText.append("END-OF-TEXT");
		String html = html(pane(start(null, file("long.txt", longText.toString().getBytes()))));
		assertTrue(html.contains("<a href=\"http://example.org\">"));
		assertTrue(html.contains("..(more)"));
		assertFalse(html.contains("END-OF-TEXT"));

		// A UTF-8 BOM selects UTF-8: the accented letter arrives as a numeric HTML entity, and the
		// BOM itself is not rendered.
		byte[] utf8Bom = concat(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, "h\u00e9llo".getBytes(StandardCharsets.UTF_8));
		html = html(pane(start(null, file("bom8.txt", utf8Bom))));
		assertTrue(html, html.contains("h&#233;llo") && !html.contains("&#65279;"));

		// A big-endian UTF-16 BOM must switch decoding to UTF-16BE, or the umlaut would not come
		// out as its entity.
		byte[] utf16Bom = concat(new byte[] { (byte) 0xFE, (byte) 0xFF }, "w\u00f6rld".getBytes(StandardCharsets.UTF_16BE));
		html = html(pane(start(null, file("bom16.txt", utf16Bom))));
		assertTrue(html, html.contains("w&#246;rld"));

		// Not UTF-8 and no BOM: ANSI, read with the default ANSI code, which is UTF-8 when unset
		byte[] ansi = "caf\u00e9 au lait".getBytes(StandardCharsets.ISO_8859_1);
		// The single ISO-8859-1 byte of the accented letter is not valid UTF-8, so it decodes to
		// the replacement character.
		assertTrue(html(pane(start(null, file("ansi.txt", ansi)))).contains("caf&#65533; au lait"));
	}

	@Test
	public void encryptedTextAsksForKeyAndDecryptsWithTheRightOne() throws Exception {
		String key = "secret-key-42";
		MediaLayout pane = pane(start(null, file("locked.txt", encrypt(key, "The plain text").getBytes(StandardCharsets.US_ASCII))));
		assertTrue(html(pane).contains("&lt;&lt;&lt; Encrypted by 'CryptRoll' &gt;&gt;&gt;"));
		EditText keyField = views(pane, EditText.class).get(0);
		// The lock button is the second child of the row that holds the key field.
		View lock = ((ViewGroup) keyField.getParent()).getChildAt(1);

		keyField.setText("1234567");
		lock.performClick();
		assertEquals("The Key should be 8 to 16 characters!", ShadowToast.getTextOfLatestToast());

		keyField.setText("wrong-key-42");
		lock.performClick();
		assertEquals("KEY ERROR!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, ((View) keyField.getParent()).getVisibility());

		keyField.setText(key);
		lock.performClick();
		assertTrue(html(pane).contains("The plain text"));
		assertEquals(View.GONE, ((View) keyField.getParent()).getVisibility());
	}

	@Test
	public void imagePreviewFitsThePaneAndRefitsWhenItIsResized() throws Exception {
		CryptScroll activity = start(null, file("photo.jpg", new byte[] { 1 }));
		MediaLayout pane = pane(activity);
		// The first style caps both width and height at the pane's size in dip, so a later resize
		// must replace it.
		String fitted = "max-width: " + MediaLayout.px2dip(activity, pane.getWidth()) + "px; max-height: "
				+ MediaLayout.px2dip(activity, pane.getHeight()) + "px;";
		assertTrue(pane.getHeight() > 0);
		assertTrue(html(pane), html(pane).contains("<img src=\"" + Uri.fromFile(new File(pane.filePath)) + "\" style=\"" + fitted));

		// The small-pane tap shrinks the pane, OnResize posts a refit, and the idle inside tap
		// runs it, so the style now carries the new height.
		tap(pane, R.drawable.ic_menu_small_preview);
		String refitted = "max-height: " + MediaLayout.px2dip(activity, pane.getHeight()) + "px;";
		assertFalse(html(pane).contains(fitted));
		assertTrue(html(pane).contains(refitted));
	}

	@Test
	public void audioPreviewAutoplaysAndTapTogglesPlayAndPause() throws Exception {
		MediaLayout pane = playSong();
		MyMediaPlayer player = player(pane);
		assertTrue(player.isPlaying());
		assertTrue(MyMediaPlayer.mediaController.isShowing());
		assertEquals(1, views(pane, ImageView.class).stream().filter(v -> drawableOf(v) == R.drawable.large_music).count());

		// Each single touch-down toggles between pause and play.
		touch(pane);
		assertFalse(player.isPlaying());
		touch(pane);
		assertTrue(player.isPlaying());
	}

	@Test
	public void videoPreviewShowsPlayIconAndPlaysOnTapOrByItself() throws Exception {
		File clip = file("clip.mp4", new byte[] { 1 });
		MediaLayout pane = pane(start(null, clip));
		assertEquals(Uri.fromFile(clip).toString(), shadowOf(pane.mVideoView).getVideoPath());
		ImageView playIcon = icon(pane, R.drawable.play_preview);
		assertFalse(pane.mVideoView.isPlaying());
		// The thumbnail is the sibling just before the play icon's container; tapping it starts
		// the video and hides that container.
		ImageView thumbnail = (ImageView) pane.getChildAt(pane.indexOfChild((View) playIcon.getParent()) - 1);
		thumbnail.performClick();
		assertTrue(pane.mVideoView.isPlaying());
		assertEquals(View.GONE, ((View) playIcon.getParent()).getVisibility());

		CryptScroll.IS_PREVIEW_AUTOPLAY = true;
		MediaLayout autoPane = pane(start(null, file("clip2.mp4", new byte[] { 1 })));
		// With autoplay the start is not immediate, so the test waits up to 50 rounds of 20 ms,
		// running the main looper each round, about one second in all.
		for (int i = 0; i < 50 && !autoPane.mVideoView.isPlaying(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(autoPane.mVideoView.isPlaying());
	}

	@Test
	public void openWithPaneListsTheViewersAndStartsTheTappedOne() throws Exception {
		// Two viewers registered for PDF make the Open With list show Default plus each
		// component's class name.
		addViewer("com.example.reader", "application/pdf");
		addViewer("com.example.pdf", "application/pdf");
		File pdf = file("paper.pdf", new byte[] { 1 });
		CryptScroll activity = start(null, pdf);
		MediaLayout pane = pane(activity);
		List<String> texts = texts(pane);
		assertEquals("Open With", texts.get(0));
		assertTrue(texts.toString(), texts.contains("Default") && texts.contains("com.example.reader.Viewer") && texts.contains("com.example.pdf.Viewer"));

		List<ImageView> apps = new ArrayList<>();
		// Only app icons carry a content description, which holds "package,class" of the component
		// they start, as the last assert checks.
		for (ImageView v : views(pane, ImageView.class))
			if (v.getContentDescription() != null)
				apps.add(v);
		assertEquals(2, apps.size());
		apps.get(1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(pdf), started.getData());
		assertEquals(apps.get(1).getContentDescription().toString(),
				started.getComponent().getPackageName() + "," + started.getComponent().getClassName());

		// The pane that showed the list shows a text file previewed before it again
		File memo = file("memo.txt", "memo".getBytes());
		MediaLayout textPane = pane(start(null, memo));
		// other() replaces the pane's content with the list; webviewTextFile must then restore the
		// web view and show the text again.
		textPane.other(pdf.getPath(), false);
		textPane.webviewTextFile(memo.getPath(), false);
		assertTrue(html(textPane).contains("memo"));
	}

	@Test
	public void menuOpenPrefersGoogleAndroidViewerOverOthersAndSkipsTheStore() throws Exception {
		addViewer("com.android.vending", "text/plain");
		addViewer("com.example.reader", "text/plain");
		addViewer("com.google.android.apps.docs", "text/plain");
		File text = file("memo.txt", "memo".getBytes());
		CryptScroll activity = start(null, text);
		tap(pane(activity), R.drawable.ic_menu_full_preview);
		tap(pane(activity), R.drawable.ic_menu_menu_preview);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("com.google.android.apps.docs", started.getComponent().getPackageName());
		assertEquals(Uri.fromFile(text), started.getData());
	}

	@Test
	public void paneButtonsResizeGoFullScreenShowMenuAndEdit() throws Exception {
		File text = file("memo.txt", "memo".getBytes());
		CryptScroll activity = start(null, text);
		MediaLayout pane = pane(activity);
		View top = activity.findViewById(R.id.LayoutTop);

		tap(pane, R.drawable.ic_menu_small_preview);
		assertEquals("SMALL", CryptScroll.PREVIEW_PANE);
		assertEquals(1f, ((LinearLayout.LayoutParams) pane.getLayoutParams()).weight, 0f);
		// With the small setting the pane weighs the same as the top layout, so both get the same
		// height.
		assertEquals(top.getHeight(), pane.getHeight());
		tap(pane, R.drawable.ic_menu_large_preview);
		assertEquals(3f, ((LinearLayout.LayoutParams) pane.getLayoutParams()).weight, 0f);

		tap(pane, R.drawable.ic_menu_edit_preview);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(Uri.fromFile(text), edit.getData());
		assertEquals("text/plain", edit.getType());

		tap(pane, R.drawable.ic_menu_full_preview);
		assertTrue(CryptScroll.IS_FULL_SCREEN);
		assertEquals(View.GONE, top.getVisibility());
		// In full screen the top layout is gone and the pane fills its parent.
		assertEquals(((View) pane.getParent()).getHeight(), pane.getHeight());

		tap(pane, R.drawable.ic_menu_menu_preview);
		assertEquals("FROM_ICON", CryptScroll.FROM_WHERE);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertEquals("Open", ((TextView) menu.getListView().getAdapter().getView(0, null, menu.getListView())).getText().toString());
		assertEquals("Notepad", ((TextView) menu.getListView().getAdapter().getView(1, null, menu.getListView())).getText().toString());
		shadowOf(menu).clickOnItem(1);
		assertEquals(Intent.ACTION_EDIT, shadowOf(activity).getNextStartedActivity().getAction());

		tap(pane, R.drawable.ic_menu_unfull_preview);
		assertEquals(View.VISIBLE, top.getVisibility());
	}

	@Test
	public void attachIconReturnsThePreviewedFileToTheCaller() throws Exception {
		File image = file("pick.png", new byte[] { 1 });
		// A GET_CONTENT launch makes the attach icon finish the activity with RESULT_OK and the
		// previewed file's URI.
		CryptScroll activity = start(Intent.ACTION_GET_CONTENT, image);
		tap(pane(activity), R.drawable.ic_menu_attachment_preview);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(image), shadowOf(activity).getResultIntent().getData());
	}

	@Test
	public void pauseStopsPlayDestroyClearsThePaneAndPlayerIsShared() throws Exception {
		MediaLayout pane = playSong();
		MyMediaPlayer player = player(pane);
		// Pause alone must stop playback. Destroy then empties the pane, forgets its file and
		// leaves the player in the END state.
		controller.pause();
		assertFalse(player.isPlaying());
		controller.stop().destroy();
		assertEquals(0, pane.getChildCount());
		assertNull(pane.filePath);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		assertSame(MyMediaPlayer.getInstance(null), MyMediaPlayer.getInstance(null));
	}

	/**
	 * An Intent with a null action is a plain launch. setup runs the activity through resume, and
	 * the idle lets posted refits run before any assert.
	 */
	private CryptScroll start(String action, File file) {
		Intent intent = new Intent(action);
		if (file != null)
			intent.setData(Uri.fromFile(file));
		controller = Robolectric.buildActivity(CryptScroll.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	// Previews a song with autoplay on. The host's part: media info for the file, and a player that
	// refuses calls in the wrong state as a device's does
	private MediaLayout playSong() throws Exception {
		File song = file("song.mp3", new byte[] { 1 });
		// Gives the shadow player a 60000 ms duration and zero preparation delay for this file,
		// which it needs to accept the data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		CryptScroll.IS_PREVIEW_AUTOPLAY = true;
		return pane(start(null, song));
	}

	private File file(String name, byte[] data) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * Registers pkg.Viewer as an activity whose VIEW filter in the default category matches the
	 * MIME type, so the package manager offers it as a viewer.
	 */
	private static void addViewer(String pkg, String type) throws Exception {
		ComponentName viewer = new ComponentName(pkg, pkg + ".Viewer");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	private static MediaLayout pane(Activity activity) {
		return activity.findViewById(R.id.previewLayout);
	}

	/**
	 * The pane's player is a private field, so it is read by reflection.
	 */
	private static MyMediaPlayer player(MediaLayout pane) throws Exception {
		java.lang.reflect.Field field = MediaLayout.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MyMediaPlayer) field.get(pane);
	}

	/**
	 * Sees only the latest loadDataWithBaseURL of the first MyWebView; earlier loads are gone.
	 */
	private static String html(MediaLayout pane) {
		return shadowOf(views(pane, MyWebView.class).get(0)).getLastLoadDataWithBaseURL().data;
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<>();
		for (TextView v : views(root, TextView.class))
			texts.add(v.getText().toString());
		return texts;
	}

	/**
	 * Returns 0 when there is no drawable or it reports a negative intrinsic width, so only
	 * drawables with a size are matched to a resource id.
	 */
	private static int drawableOf(ImageView v) {
		return v.getDrawable() == null || v.getDrawable().getIntrinsicWidth() < 0 ? 0 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns the first visible match in tree order and skips hidden icons; finding none fails the
	 * test with the resource id.
	 */
	private static ImageView icon(View root, int drawable) {
		for (ImageView v : views(root, ImageView.class))
			if (drawableOf(v) == drawable && v.getVisibility() == View.VISIBLE)
				return v;
		throw new AssertionError("no icon " + drawable);
	}

	private static void tap(View root, int drawable) {
		icon(root, drawable).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sends only ACTION_DOWN at (1,1), which is enough for the pane to toggle playback.
	 */
	private static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/**
	 * Depth-first, root first. MyWebView is a ViewGroup, but its children are not descended into.
	 */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup && !(root instanceof MyWebView))
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	// Encrypted-text file as MediaLayout reads it: header, separator, code character, then the hex
	// of AES/CBC over text + "PASS", with key and IV derived from the key as MediaLayout does.
	private static final int[] RAN1 = { 10, 0, 7, 11, 8, 1, 20, 18, 2, 21, 14, 22, 9, 15, 23, 3,
			12, 4, 24, 29, 25, 5, 13, 26, 6, 16, 28, 17, 19, 31, 27, 30 };
	private static final int[] RAN2 = { 16, 5, 10, 26, 17, 31, 12, 7, 25, 15, 9, 11, 24, 4, 27, 0,
			30, 14, 23, 1, 13, 6, 19, 28, 2, 22, 18, 8, 21, 3, 20, 29 };

	/**
	 * Scrambles the key, then runs ten rounds of pw to iv to tx to pw, each of 16 printable
	 * characters. AES-128 with pw as key and iv as IV over the 16 bytes of tx yields 32 bytes,
	 * padding included. Picking all 32 through RAN2[RAN1[i]] gives a 16-character IV and a
	 * 16-character front key. Encrypting a fixed 16-byte text with those gives a 32-byte key, so
	 * the file is AES-256 over text plus "PASS", written as uppercase hex after the header.
	 */
	static String encrypt(String key, String text) throws Exception {
		String pw = scramble(key), iv = "", tx = "";
		for (int i = 0; i < 10; i++) {
			iv = scramble(pw);
			tx = scramble(iv);
			pw = scramble(tx);
		}
		byte[] midKey = aes(ascii(pw), ascii(iv), ascii(tx));
		StringBuilder initVector = new StringBuilder(), front = new StringBuilder();
		for (int i = 0; i < 32; i++)
			(i < 16 ? initVector : front).append((char) (midKey[RAN2[RAN1[i]]] & 0x7f));
		byte[] fileKey = aes(ascii(front.toString()), ascii(initVector.toString()), ascii(" (No Encryption)"));
		byte[] cipher = aes(fileKey, ascii(initVector.toString()), (text + "PASS").getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder("<<< Encrypted by 'CryptRoll' >>> 8");
		for (byte b : cipher)
			hex.append(String.format("%02X", b));
		return hex.toString();
	}

	/**
	 * Makes a 16-character key. Longer keys are cut; shorter ones get one char of code length+65
	 * and then their own tail. For example, "secret-key-42" (13) gets 'N' to reach 14, then
	 * substring(12) adds "2N" for 16. A key under 7 characters makes that index negative and
	 * throws. Three passes then map char i to (i*a + b + c) % 94 + 33, always 33 to 126; 's' at
	 * i=1 with (22,1) gives 138 % 94 + 33 = 77, 'M'.
	 */
	private static String scramble(String key) {
		if (key.length() > 16)
			key = key.substring(0, 16);
		if (key.length() < 16)
			key += (char) (key.length() + 65);
		if (key.length() < 16)
			key += key.substring(2 * key.length() - 16);
		for (int[] step : new int[][] { { 22, 1 }, { 31, 3 }, { 11, 7 } }) {
			StringBuilder next = new StringBuilder();
			for (int i = 1; i <= 16; i++)
				next.append((char) ((i * step[0] + step[1] + key.charAt(i - 1)) % 94 + 33));
			key = next.toString();
		}
		return key;
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Key length picks the AES size: 16 bytes for the middle step and 32 for the file key. PKCS5
	 * always adds 1 to 16 bytes, so 16 bytes in give 32 out.
	 */
	private static byte[] aes(byte[] key, byte[] iv, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return cipher.doFinal(data);
	}
}
