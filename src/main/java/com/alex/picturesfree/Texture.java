/*
 * Creates one GL texture name, decodes the drawable into a bitmap, uploads it as level 0 and
 * derives the smaller mipmap levels from it, then frees the bitmap; getName returns the handle for
 * binding.
 */
package com.alex.picturesfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A drawable loaded into a GL texture with mipmaps, on the thread that owns the GL context.
 */
public class Texture {

	private int name;

	public Texture(Context context, int resourceId) {
		int[] names = new int[1];
		GLES20.glGenTextures(1, names, 0);
		name = names[0];

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Keeps the resource at its stored pixel size instead of scaling it for the screen
		// density.
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, options);

		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, name);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		bitmap.recycle();
	}

	public int getName() {
		return name;
	}
}
