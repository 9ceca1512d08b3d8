/*
 * Drives the renderer frame by frame and checks its buffers against values recomputed here: mesh
 * extent and strip, pattern colours, smoothed colours and heights, normals, grid size, touch
 * ripples, and rebuilds after a setting changes. Each test starts the engine, creates the surface,
 * draws frames, then reads private fields and buffers through WallpaperHost.
 */
package com.alex.picturesfree;

import static com.alex.picturesfree.WallpaperHost.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ShortBuffer;

@RunWith(RobolectricTestRunner.class)
public class MyClassRendererTest {

	private static final float EPS = 1e-5f;

	// Colour variant 0 of a source value: the root of its size, folded back into 0..1.
	private static float variant0(float source) {
		// The root is folded down by mirroring at each whole number from 5 to 1: for source 2.25,
		// c is 1.5, which mirrors at 1 to 0.5.
		float c = (float) Math.sqrt(Math.abs(source));
		for (int n = 5; n >= 1; n--)
			if (c > n)
				c = 2 * n - c;
		return Math.min(c, 1f);
	}

	/**
	 * Length of the RGB part of colour k; the stride is 4 because each colour also carries alpha.
	 */
	private static float length(float[] c, int k) {
		return (float) Math.sqrt(c[4 * k] * c[4 * k] + c[4 * k + 1] * c[4 * k + 1] + c[4 * k + 2] * c[4 * k + 2]);
	}

	@Test
	public void frameBuildsMeshColoursHeightsAndNormalsFromPatternAndVariant() {
		LwpService.MyClassEngine engine = WallpaperHost.startEngine();
		MyClassRenderer renderer = WallpaperHost.surface(engine);
		WallpaperHost.frames(renderer, 1);

		int rowMax = (Integer) field(renderer, "rowMax");
		int colMax = (Integer) field(renderer, "colMax");
		int count = (rowMax + 1) * (colMax + 1);
		float ratio = 1f * MyClassRenderer.width0 / MyClassRenderer.height0;
		float[] vertex = WallpaperHost.floats(renderer, "vertexBuffer");
		float[] color = WallpaperHost.floats(renderer, "colorBuffer");
		float[] normal = WallpaperHost.floats(renderer, "normalBuffer");

		// The mesh spans the screen: x over ±ratio/2, y from 0.5 at the top row to -0.5.
		assertEquals(-0.5f * ratio, vertex[0], EPS);
		assertEquals(0.5f, vertex[1], EPS);
		assertEquals(0.5f * ratio, vertex[3 * count - 3], EPS);
		assertEquals(-0.5f, vertex[3 * count - 2], EPS);

		// One strip over every row: even rows repeat their first and last index.
		ShortBuffer strip = (ShortBuffer) field(renderer, "indexBuffer");
		int size = (Integer) field(renderer, "sizeindex");
		// For rowMax 2 and colMax 3 this gives 2*2*4 + 2*1 = 18 indices.
		assertEquals(2 * rowMax * (colMax + 1) + 2 * ((rowMax + 1) / 2), size);
		// The strip opens by doubling row 1's first vertex, then zigzags between row 0 and row 1:
		// with colMax 3 it reads 4, 4, 0, 5.
		assertEquals(colMax + 1, strip.get(0));
		assertEquals(colMax + 1, strip.get(1));
		assertEquals(0, strip.get(2));
		assertEquals(colMax + 2, strip.get(3));
		int largest = 0;
		for (int n = 0; n < size; n++)
			largest = Math.max(largest, strip.get(n));
		// The highest index is the last vertex, so the strip covers the mesh without pointing past
		// the buffer.
		assertEquals(count - 1, largest);

		// In the first frame the colour projection is still the identity, so a border vertex of
		// variant 0 shows the chosen pattern's own values.
		float[] sourceX = (float[]) field(renderer, "sourceX");
		float[] sourceY = (float[]) field(renderer, "sourceY");
		float[] sourceZ = (float[]) field(renderer, "sourceZ");
		// Indices 1 to colMax lie in row 0, the top border; stepping by 13 samples some of them.
		for (int k = 1; k <= colMax; k += 13) {
			assertEquals(variant0(sourceX[k]), color[4 * k], EPS);
			assertEquals(variant0(sourceY[k]), color[4 * k + 1], EPS);
			assertEquals(variant0(sourceZ[k]), color[4 * k + 2], EPS);
			assertEquals(1f, color[4 * k + 3], 0f);
		}

		// An interior vertex is smoothed over the six neighbours of its offset row, and its
		// height is the smoothed colour's length scaled by 5/colMax.
		float[][] paletteR = (float[][]) field(renderer, "paletteR");
		// Two neighbouring rows, one even and one odd, so both offset directions are checked: even
		// rows take diagonal neighbours at j + 1, odd rows at j - 1.
		for (int i = rowMax / 2; i <= rowMax / 2 + 1; i++) {
			int j = colMax / 2;
			int side = i % 2 == 0 ? 1 : -1;
			float neighbours = paletteR[i][j - 1] + paletteR[i][j + 1] + paletteR[i - 1][j] + paletteR[i + 1][j]
					+ paletteR[i - 1][j + side] + paletteR[i + 1][j + side];
			int k = i * (colMax + 1) + j;
			// The vertex's own value weighs 0.5 and each of the six neighbours 1/12, so the
			// weights add up to 1.
			assertEquals(0.5f * paletteR[i][j] + neighbours / 12f, color[4 * k], EPS);
			// With colMax 80 the scale is 5/80, so a colour of length 0.8 gives height 0.05.
			assertEquals(5f / colMax * length(color, k), vertex[3 * k + 2], EPS);
		}

		// Every normal faces the camera.
		for (int k = 0; k < count; k++)
			assertTrue(normal[3 * k + 2] > 0f);
	}

	@Test
	@Config(qualifiers = "w400dp-h400dp")
	public void squareScreenGetsEightyCellsEachWayAndDraws() {
		LwpService.MyClassEngine engine = WallpaperHost.startEngine();
		MyClassRenderer renderer = WallpaperHost.surface(engine);
		WallpaperHost.frames(renderer, 1);

		assertEquals(MyClassRenderer.width0, MyClassRenderer.height0);
		// A 1:1 screen gives 80 rows and 80 columns of cells, so 81 by 81 vertices.
		assertEquals(80, field(renderer, "rowMax"));
		assertEquals(80, field(renderer, "colMax"));
		float[] vertex = WallpaperHost.floats(renderer, "vertexBuffer");
		float[] normal = WallpaperHost.floats(renderer, "normalBuffer");
		assertEquals(0.5f, vertex[3 * 81 * 81 - 3], EPS);
		for (int k = 0; k < 81 * 81; k++)
			assertTrue(normal[3 * k + 2] > 0f);
	}

	@Test
	public void touchThroughEngineRaisesSurfaceNearItAndSpreadsAsDampedWaves() {
		LwpService.MyClassEngine engine = WallpaperHost.startEngine();
		// The host creates the engine's window as touchable only when the engine asks for touches.
		engine.onCreate(engine.getSurfaceHolder());
		// Zero under the FLAG_NOT_TOUCHABLE mask means the window accepts touches.
		assertEquals(0, (Integer) field(engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		MyClassRenderer renderer = WallpaperHost.surface(engine);
		WallpaperHost.frames(renderer, 2);
		int rowMax = (Integer) field(renderer, "rowMax");
		int colMax = (Integer) field(renderer, "colMax");
		int i = rowMax / 2;
		int j = colMax / 2;
		float[][] gridX = (float[][]) field(renderer, "gridX");
		float[][] gridY = (float[][]) field(renderer, "gridY");
		float ratio = 1f * MyClassRenderer.width0 / MyClassRenderer.height0;
		// Grid x runs over ±ratio/2 and grid y from 0.5 at the top downwards, so these invert that
		// mapping to pixels; grid y 0.5 gives pixel y 0.
		float x = (gridX[i][j] / ratio + 0.5f) * MyClassRenderer.width0;
		float y = (0.5f - gridY[i][j]) * MyClassRenderer.height0;
		float[][] ripple = (float[][]) field(renderer, "tempZ");
		// Peak height of one touch; a touch setting of 5 gives 0.5 * 0.025 * 0.3 * 5 = 0.01875.
		float cap = 0.5f * 0.025f * 0.3f * Settings.Touch;

		WallpaperHost.touch(engine, MotionEvent.ACTION_DOWN, x, y);
		WallpaperHost.frames(renderer, 1);

		// The touched vertex is raised to the cap, and the surface there by as much.
		assertEquals(cap, ripple[i][j], EPS);
		int k = i * (colMax + 1) + j;
		float[] vertex = WallpaperHost.floats(renderer, "vertexBuffer");
		float[] color = WallpaperHost.floats(renderer, "colorBuffer");
		assertEquals(5f / colMax * length(color, k) + cap, vertex[3 * k + 2], EPS);
		assertEquals(0f, ripple[i][j + 8], 0f);

		WallpaperHost.touch(engine, MotionEvent.ACTION_UP, x, y);
		// Eight more frames after release, enough for the raise to reach the cell that was still
		// zero above.
		WallpaperHost.frames(renderer, 8);

		// The raise has spread eight cells away and no new deposit has renewed the centre.
		assertNotEquals(0f, ripple[i][j + 8], 0f);
		float highest = 0f;
		for (int di = -8; di <= 8; di++)
			for (int dj = -8; dj <= 8; dj++)
				highest = Math.max(highest, Math.abs(ripple[i + di][j + dj]));
		// Every height within eight cells stays below the cap once the centre is no longer
		// renewed.
		assertTrue(highest < cap);
	}

	@Test
	public void changedImageRebuildsPatternAndChangedTextureReloadsTextureInNextFrame() {
		LwpService.MyClassEngine engine = WallpaperHost.startEngine();
		MyClassRenderer renderer = WallpaperHost.surface(engine);
		WallpaperHost.frames(renderer, 1);
		// Cloned, since later frames could write into the live array, and a plain reference would
		// then always match.
		float[] before = ((float[]) field(renderer, "sourceX")).clone();
		Object texture = field(renderer, "mTexture0");

		WallpaperHost.frames(renderer, 1);
		assertArrayEquals(before, (float[]) field(renderer, "sourceX"), 0f);
		assertSame(texture, field(renderer, "mTexture0"));

		Settings.Image = 9;
		Settings.Texture = 7;
		WallpaperHost.frames(renderer, 1);

		float[] sourceX = (float[]) field(renderer, "sourceX");
		float[] sourceY = (float[]) field(renderer, "sourceY");
		float[][] gridX = (float[][]) field(renderer, "gridX");
		float[][] gridY = (float[][]) field(renderer, "gridY");
		float ratio = 1f * MyClassRenderer.width0 / MyClassRenderer.height0;
		// One vertex of pattern 9, from its polar coordinates.
		int colMax = (Integer) field(renderer, "colMax");
		// Row 3, column 5 lies away from the centre, so r is not zero and the division inside acos
		// is defined.
		int k = 3 * (colMax + 1) + 5;
		float gx = gridX[3][5], gy = gridY[3][5];
		// A point straight above the centre with gx 0 and gy 0.25 has r 0.5 and angle 0, so
		// sourceX is sin(pi/2) = 1 and sourceY is 0.
		float r = (float) Math.sqrt(Math.pow(2f * gy, 2) + Math.pow(2f * gx / ratio, 2));
		float auxil = (float) Math.acos(2f * gy / r);
		assertEquals(Math.cos(Math.PI * auxil) * Math.sin(Math.PI * r), sourceX[k], 1e-4);
		assertEquals(Math.sin(Math.PI * auxil) * Math.sin(Math.PI * r), sourceY[k], 1e-4);
		assertEquals(7, field(renderer, "texture"));
		assertNotSame(texture, field(renderer, "mTexture0"));
	}
}
