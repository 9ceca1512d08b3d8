/*
 * Opens the settings screen the way the wallpaper picker does and checks that its five seek bars
 * show stored values or defaults. Moving a bar updates the matching static and its label at once
 * and reaches a running renderer in its next frame. Save and default both store values and close
 * the screen, and ads are loaded and shown in a set order.
 */
package com.alex.picturesfree;

import static com.alex.picturesfree.WallpaperHost.field;
import static com.alex.picturesfree.WallpaperHost.label;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The preferences file that the settings screen writes and the engine reads; mode 0 is
	 * private.
	 */
	private static SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0);
	}

	private static int progress(Settings settings, int id) {
		return ((SeekBar) settings.findViewById(id)).getProgress();
	}

	/**
	 * Setting the progress in code reaches the bar's change listener, as a drag would.
	 */
	private static void move(Settings settings, int id, int progress) {
		((SeekBar) settings.findViewById(id)).setProgress(progress);
	}

	@Test
	public void screenOpensFromPickerWithStoredValuesDefaultsAndOneBasedLabels() throws Exception {
		// Speed and texture are left unstored, so their bars must show the defaults 13 and 2.
		stored().edit().putInt("image", 4).putInt("segment", 6).putInt("touch", 9).commit();

		Settings settings = WallpaperHost.openSettings();

		assertEquals(4, progress(settings, R.id.seekBar1));
		assertEquals(13, progress(settings, R.id.seekBar2));
		assertEquals(6, progress(settings, R.id.seekBar3));
		assertEquals(9, progress(settings, R.id.seekBar4));
		assertEquals(2, progress(settings, R.id.seekBar5));
		// Labels count from 1: progress 4, 6 and 2 read as 5, 7 and 3.
		assertEquals("Image 5", label(settings, R.id.textView1));
		assertEquals("Color Variant 7", label(settings, R.id.textView3));
		assertEquals("Texture 3", label(settings, R.id.textView5));
	}

	@Test
	public void movedBarsChangeStaticsLabelsAndTheRunningWallpaperInItsNextFrame() throws Exception {
		LwpService.MyClassEngine engine = WallpaperHost.startEngine();
		MyClassRenderer renderer = WallpaperHost.surface(engine);
		WallpaperHost.frames(renderer, 1);
		Settings settings = WallpaperHost.openSettings();

		move(settings, R.id.seekBar1, 12);
		move(settings, R.id.seekBar5, 9);
		move(settings, R.id.seekBar2, 0);
		// The statics change as soon as a bar moves, before any save.
		assertEquals(12, Settings.Image);
		assertEquals(9, Settings.Texture);
		assertEquals(0, Settings.Speed);
		assertEquals("Image 13", label(settings, R.id.textView1));
		assertEquals("Texture 10", label(settings, R.id.textView5));

		// The renderer copies the new image and texture settings into its own fields during this
		// frame.
		WallpaperHost.frames(renderer, 1);
		assertEquals(12, field(renderer, "ImageAlg"));
		assertEquals(9, field(renderer, "texture"));

		// Speed 0 holds the colour projection still, so only a new colour variant changes colours.
		float[] held = WallpaperHost.floats(renderer, "colorBuffer");
		WallpaperHost.frames(renderer, 1);
		assertArrayEquals(held, WallpaperHost.floats(renderer, "colorBuffer"), 0f);
		move(settings, R.id.seekBar3, 4);
		assertEquals(4, Settings.Segment);
		assertEquals("Color Variant 5", label(settings, R.id.textView3));
		WallpaperHost.frames(renderer, 1);
		// Only the first colour entry is compared, with a tolerance, as a sign that the new
		// variant was applied.
		assertNotEquals(held[0], WallpaperHost.floats(renderer, "colorBuffer")[0], 1e-4f);
	}

	@Test
	public void saveStoresTheBarsClosesAndTheNextWallpaperReadsThem() throws Exception {
		Settings settings = WallpaperHost.openSettings();
		move(settings, R.id.seekBar1, 20);
		move(settings, R.id.seekBar2, 7);
		move(settings, R.id.seekBar3, 14);
		move(settings, R.id.seekBar4, 1);
		move(settings, R.id.seekBar5, 11);

		settings.findViewById(R.id.button1).performClick();

		assertTrue(settings.isFinishing());
		// Save closes the screen and writes each bar's progress under its own key.
		assertEquals(20, stored().getInt("image", -1));
		assertEquals(7, stored().getInt("speed", -1));
		assertEquals(14, stored().getInt("segment", -1));
		assertEquals(1, stored().getInt("touch", -1));
		assertEquals(11, stored().getInt("texture", -1));
		// Clearing the statics to -1 makes the next asserts prove that the values came from
		// storage and not from memory.
		Settings.Image = Settings.Speed = Settings.Segment = Settings.Touch = Settings.Texture = -1;
		WallpaperHost.startEngine();
		assertEquals(20, Settings.Image);
		assertEquals(7, Settings.Speed);
		assertEquals(14, Settings.Segment);
		assertEquals(1, Settings.Touch);
		assertEquals(11, Settings.Texture);
	}

	@Test
	public void defaultOverridesEarlierMovesStoresTheDefaultsAndCloses() throws Exception {
		Settings settings = WallpaperHost.openSettings();
		move(settings, R.id.seekBar1, 20);
		move(settings, R.id.seekBar4, 1);

		settings.findViewById(R.id.button2).performClick();

		assertTrue(settings.isFinishing());
		// Expected defaults in the order image, speed, segment, touch, texture, matching the keys
		// below; the bars moved earlier are overridden.
		int[] defaults = { 1, 13, 0, 5, 2 };
		int[] statics = { Settings.Image, Settings.Speed, Settings.Segment, Settings.Touch, Settings.Texture };
		String[] keys = { "image", "speed", "segment", "touch", "texture" };
		for (int n = 0; n < keys.length; n++) {
			assertEquals(defaults[n], statics[n]);
			assertEquals(defaults[n], stored().getInt(keys[n], -1));
		}
	}

	@Test
	public void adIsAskedForOnOpenShownAfterAButtonAndAskedForAgainWhenClosed() throws Exception {
		Settings settings = WallpaperHost.openSettings();
		// Opening loads one ad without showing it, and the screen stays open.
		assertEquals(List.of("ad loaded"), adLog());
		assertFalse(settings.isFinishing());

		settings.findViewById(R.id.button1).performClick();

		// Save shows the loaded ad, and its closing callback loads the next one.
		assertEquals(List.of("ad loaded", "ad shown", "ad loaded"), adLog());
	}

	/**
	 * Messages logged under the tag Ads, in the order they were written.
	 */
	private static List<String> adLog() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
			messages.add(item.msg);
		return messages;
	}
}
