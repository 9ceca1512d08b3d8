/*
 * Runs a live wallpaper whose settings and screen size are kept in static fields shared with other
 * classes. When the service starts, it loads five integer settings from private shared preferences
 * into static fields of Settings, using the defaults for any key that is missing. It also stores
 * the display size in MyClassRenderer. Each engine it creates asks for an OpenGL ES 2.0 context,
 * attaches its own MyClassRenderer, draws continuously and passes touches to that renderer.
 */
package com.alex.picturesfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class LwpService extends GLWallpaperService {
	
	@Override
	public void onCreate() {
		super.onCreate();

        // The handle goes into the static Settings field, so this service and the Settings
        // activity use the same preference file.
        Settings.mSettings = getSharedPreferences(Settings.APP_PREFERENCES, Context.MODE_PRIVATE);
     
        // The defaults are set here as well, with the same values Settings.onCreate uses, because
        // that activity may not have run in this process.
        Settings.Image0=1;
        Settings.Speed0=13;
        Settings.Segment0=0;
        Settings.Touch0=5;
        Settings.Texture0=2;
		
        // A stored value, even 0, takes priority over the default; getInt's fallback of 0 is never
        // returned here because the key is known to exist.
        if (Settings.mSettings.contains(Settings.APP_PREFERENCES_IMAGE)) {
        	Settings.Image = Settings.mSettings.getInt(Settings.APP_PREFERENCES_IMAGE, 0);
        	} else{
        		Settings.Image=Settings.Image0;
        	};
        if (Settings.mSettings.contains(Settings.APP_PREFERENCES_SPEED)) {
        	Settings.Speed = Settings.mSettings.getInt(Settings.APP_PREFERENCES_SPEED, 0);
        	} else{
        		Settings.Speed=Settings.Speed0;
        	};
        if (Settings.mSettings.contains(Settings.APP_PREFERENCES_SEGMENT)) {
        	Settings.Segment = Settings.mSettings.getInt(Settings.APP_PREFERENCES_SEGMENT, 0);
        } else{
    		Settings.Segment=Settings.Segment0;
        };
        if (Settings.mSettings.contains(Settings.APP_PREFERENCES_TOUCH)) {
        	Settings.Touch = Settings.mSettings.getInt(Settings.APP_PREFERENCES_TOUCH, 0);
        } else{
    		Settings.Touch=Settings.Touch0;
        };
        if (Settings.mSettings.contains(Settings.APP_PREFERENCES_TEXTURE)) {
        	Settings.Texture = Settings.mSettings.getInt(Settings.APP_PREFERENCES_TEXTURE, 0);
        } else{
    		Settings.Texture=Settings.Texture0;
        };
        // The screen size in pixels is recorded only when the service is created.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        MyClassRenderer.width0=metrics.widthPixels;
        MyClassRenderer.height0=metrics.heightPixels;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new MyClassEngine();
	}
	

	class MyClassEngine extends GLEngine {
		private MyClassRenderer renderer;
		
		public MyClassEngine() {
			super();
			// Asks for an OpenGL ES 2.0 context before the renderer is attached.
			setEGLContextClientVersion(2);
			renderer = new MyClassRenderer(getApplicationContext());
			setRenderer(renderer);
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// The engine keeps no touch state of its own; every event goes straight to the
			// renderer.
			renderer.onTouchEvent(event);	
		}
		
	}
}
