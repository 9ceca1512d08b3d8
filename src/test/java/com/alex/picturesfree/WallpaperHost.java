package com.alex.picturesfree;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;

/** Does the host's part for tests: starts the service, and runs the engine's renderer as its GL thread would. */
class WallpaperHost {

	static LwpService.MyClassEngine startEngine() {
		return (LwpService.MyClassEngine) Robolectric.setupService(LwpService.class).onCreateEngine();
	}

	/** The engine's renderer after surface created and surface changed to the screen size. */
	static MyClassRenderer surface(LwpService.MyClassEngine engine) {
		MyClassRenderer renderer = (MyClassRenderer) field(engine, "renderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, MyClassRenderer.width0, MyClassRenderer.height0);
		return renderer;
	}

	static void frames(MyClassRenderer renderer, int count) {
		for (int n = 0; n < count; n++)
			renderer.onDrawFrame(null);
	}

	static void touch(LwpService.MyClassEngine engine, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		engine.onTouchEvent(event);
		event.recycle();
	}

	/** Opens the settings screen as the wallpaper picker does, from the wallpaper's settingsActivity. */
	static Settings openSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent service = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName());
		ResolveInfo resolved = context.getPackageManager().queryIntentServices(service, PackageManager.GET_META_DATA).get(0);
		WallpaperInfo info = new WallpaperInfo(context, resolved);
		Intent open = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		return Robolectric.buildActivity(Settings.class, open).setup().get();
	}

	static String label(Settings settings, int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	/** Everything in one of the renderer's float buffers. */
	static float[] floats(MyClassRenderer renderer, String name) {
		FloatBuffer buffer = ((FloatBuffer) field(renderer, name)).duplicate();
		buffer.position(0);
		float[] out = new float[buffer.capacity()];
		buffer.get(out);
		return out;
	}

	static Object field(Object object, String name) {
		for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
