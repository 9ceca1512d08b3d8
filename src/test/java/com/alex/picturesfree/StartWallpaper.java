/*
 * Runs the wallpaper through one pass of its life in a fixed order, since each step needs the one
 * before. The engine start loads the settings, the surface sizes the grid, frames and a centre
 * touch make ripples, and then the settings screen opens and saves.
 */
package com.alex.picturesfree;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: does the host's part (Android starts the wallpaper service, its GL thread
 * draws, the wallpaper picker opens the settings screen) and prints what each step read back.
 * Run it with: mvn -B test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

	@Test
	public void start() throws Exception {
		LwpService.MyClassEngine engine = WallpaperHost.startEngine();
		System.out.println("wallpaper started: image " + Settings.Image + ", speed " + Settings.Speed + ", segment " + Settings.Segment
				+ ", touch " + Settings.Touch + ", texture " + Settings.Texture + ", screen " + MyClassRenderer.width0 + "x" + MyClassRenderer.height0);

		MyClassRenderer renderer = WallpaperHost.surface(engine);
		System.out.println("surface created and changed to " + MyClassRenderer.width0 + "x" + MyClassRenderer.height0);

		int rowMax = (Integer) WallpaperHost.field(renderer, "rowMax");
		int colMax = (Integer) WallpaperHost.field(renderer, "colMax");
		// The ripple array is taken before drawing and read afterwards, because the renderer
		// writes its heights into this same array.
		float[][] ripple = (float[][]) WallpaperHost.field(renderer, "tempZ");
		WallpaperHost.frames(renderer, 50);
		// The touch lands at the screen's pixel centre, near the grid's middle cell that is read
		// below.
		WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, MyClassRenderer.width0 / 2f, MyClassRenderer.height0 / 2f);
		WallpaperHost.frames(renderer, 1);
		System.out.println("touched the centre: ripple height there " + ripple[rowMax / 2][colMax / 2]);
		WallpaperHost.touch(engine, MotionEvent.ACTION_UP, MyClassRenderer.width0 / 2f, MyClassRenderer.height0 / 2f);
		// 50 frames before the touch, 1 with it and these 49 make up the 100 reported below.
		WallpaperHost.frames(renderer, 49);
		System.out.println("100 frames drawn: " + WallpaperHost.field(renderer, "sizeindex") + " strip indices over "
				+ (rowMax + 1) * (colMax + 1) + " vertices; ripple height 10 cells from the touch " + ripple[rowMax / 2][colMax / 2 + 10]);

		Settings settings = WallpaperHost.openSettings();
		System.out.println("settings opened: " + WallpaperHost.label(settings, R.id.textView1) + ", " + WallpaperHost.label(settings, R.id.textView3) + ", "
				+ WallpaperHost.label(settings, R.id.textView5));
		settings.findViewById(R.id.button1).performClick();
		// getAll prints every key stored by the save.
		System.out.println("saved: " + RuntimeEnvironment.getApplication().getSharedPreferences(Settings.APP_PREFERENCES, 0).getAll());
	}
}
