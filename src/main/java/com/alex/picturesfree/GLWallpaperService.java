package com.alex.picturesfree;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A wallpaper service whose engines draw with GLSurfaceView's GL thread on the wallpaper's own
 * surface.
 */
public abstract class GLWallpaperService extends WallpaperService {

	public class GLEngine extends Engine {

		/**
		 * The view hands the engine's surface holder to the GL thread. Its callbacks are added to
		 * that holder, so the surface's created, changed and destroyed reach the GL thread.
		 */
		class WallpaperGLSurfaceView extends GLSurfaceView {

			WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				return getSurfaceHolder();
			}

			void onDestroy() {
				super.onDetachedFromWindow();
			}
		}

		private WallpaperGLSurfaceView glSurfaceView;

		public GLEngine() {
			glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// A wallpaper gets no touch events unless it asks for them.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible) {
				glSurfaceView.onResume();
			} else {
				glSurfaceView.onPause();
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			glSurfaceView.onDestroy();
		}

		protected void setEGLContextClientVersion(int version) {
			glSurfaceView.setEGLContextClientVersion(version);
		}

		protected void setRenderer(GLSurfaceView.Renderer renderer) {
			glSurfaceView.setRenderer(renderer);
		}

		protected void setRenderMode(int renderMode) {
			glSurfaceView.setRenderMode(renderMode);
		}
	}
}
