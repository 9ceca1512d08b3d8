/*
 * Checks that starting the engine reads the stored settings into the statics of Settings, falls
 * back to defaults for keys not stored, and records the screen size. It also checks that the GL
 * view gets the engine's renderer, a GLES 2 context and continuous rendering.
 */
package com.alex.picturesfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LwpServiceTest {

	@Test
	public void startLoadsStoredSettingsWithDefaultsAndRendersContinuouslyWithGles2() {
		RuntimeEnvironment.getApplication().getSharedPreferences("mysettings", 0).edit()
				.putInt("image", 7).putInt("touch", 2).putInt("texture", 0).commit();
		// Speed is not stored, so the expected 13 shows that the start overwrites this 99 with the
		// default.
		Settings.Speed = 99;

		LwpService.MyClassEngine engine = WallpaperHost.startEngine();

		assertEquals(7, Settings.Image);
		assertEquals(13, Settings.Speed);
		assertEquals(0, Settings.Segment);
		assertEquals(2, Settings.Touch);
		assertEquals(0, Settings.Texture);
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, MyClassRenderer.width0);
		assertEquals(metrics.heightPixels, MyClassRenderer.height0);

		// Private fields are read by reflection to compare the view's renderer with the engine's
		// own.
		GLSurfaceView view = (GLSurfaceView) WallpaperHost.field(engine, "glSurfaceView");
		assertSame(WallpaperHost.field(engine, "renderer"), WallpaperHost.field(view, "mRenderer"));
		assertEquals(2, WallpaperHost.field(view, "mEGLContextClientVersion"));
		assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.getRenderMode());
	}
}
