/*
 * Renders an animated, coloured height-field mesh with OpenGL ES 2.0, and touches raise ripples on
 * it. The constructor builds a staggered vertex grid, a triangle-strip index buffer and direct
 * buffers, and Mosaic0 fills a per-vertex source vector field chosen by Settings.Image. On each
 * frame, onDrawFrame runs Mosaic, which rotates that field through three bouncing Euler angles to
 * colour the vertices, steps a damped ripple and lifts the surface by colour magnitude plus
 * ripple. getNormal then derives normals and copies positions, normals and colours into the
 * buffers before a single indexed draw. The fragment shader lights the colours and multiplies them
 * by a texture sampled along a refracted view ray.
 */
package com.alex.picturesfree;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls onSurfaceCreated, then onSurfaceChanged, then onDrawFrame repeatedly, all on
 * its rendering thread. The constructor makes no GL calls, so it can run earlier. mShader exists
 * only after onSurfaceCreated, and both ScreenChanged and onSurfaceChanged need it. onTouchEvent
 * only writes xdown, ydown and moveFlag, which Mosaic reads on the next frame.
 */
public class MyClassRenderer implements GLSurfaceView.Renderer {

	/**
	 * Index of the image formula that Mosaic0 last applied. It starts at 100, which matches no
	 * branch, and the constructor's Mosaic0 call replaces it with Settings.Image. Mosaic reruns
	 * Mosaic0 whenever the two values differ.
	 */
	private int ImageAlg = 100;
	/**
	 * Screen size in pixels, held in static fields. The constructor sizes the grid from these
	 * values, and Mosaic and Mosaic0 take the aspect ratio and touch scaling from them, so both
	 * must be positive before a renderer is built; integer division by a zero height throws.
	 */
	public static int width0;
	public static int height0;
	/**
	 * Hash code of the thread that ran onSurfaceCreated. onDrawFrame issues its GL clear and draw
	 * only when its own thread hashes to the same value.
	 */
	private int threadH = 0;
	/**
	 * Wall-clock time in milliseconds at which the previous frame started, used to cap the frame
	 * rate. It is 0 until the first frame.
	 */
	private long fps1 = 0;
	/**
	 * Index of the texture currently linked to the shader. Mosaic compares it with
	 * Settings.Texture on every frame.
	 */
	private int texture = 0;

	private Context context;
	private Shader mShader;
	private Texture mTexture0;

	/**
	 * Light position, passed once to the shader. With the mesh near z = 0, the light sits 100
	 * units in front of the surface on the view axis.
	 */
	private float xLightPosition, yLightPosition, zLightPosition;
	/**
	 * Camera position, used both for the look-at matrix and as the shader's u_camera, so the two
	 * stay consistent only if both are changed together.
	 */
	private float xCamera, yCamera, zCamera;
	/**
	 * modelViewMatrix is fixed in the constructor and projectionMatrix is rebuilt by
	 * onSurfaceChanged. modelViewProjectionMatrix is their product, projection times model-view,
	 * and is handed to the shader.
	 */
	private float[] modelViewMatrix;
	private float[] projectionMatrix;
	private float[] modelViewProjectionMatrix;

	private FloatBuffer vertexBuffer;
	private ShortBuffer indexBuffer;
	private FloatBuffer normalBuffer;
	private FloatBuffer colorBuffer;
	/**
	 * Three angles in radians. Mosaic advances them each frame and keeps them roughly within 0 to
	 * 6.28 by reversing the sign of their speeds.
	 */
	private float rotationL, rotationS, rotationJ;
	/**
	 * Per-frame angle increments, applied after scaling by Settings.Speed / 10. Each one is reset
	 * to a random value of the opposite sign when its angle leaves the range.
	 */
	private float rotationSpeedL, rotationSpeedS, rotationSpeedJ;

	/**
	 * Grid cell counts. The vertex grid is (rowMax + 1) × (colMax + 1); row i counts down from the
	 * top edge and column j counts from the left.
	 */
	private int rowMax, colMax;
	/**
	 * Raw colour of each vertex from the current palette formula, indexed [row][column].
	 */
	private float paletteR[][], paletteG[][], paletteB[][];
	/**
	 * The colours that reach the colour buffer. Border vertices copy the palette value directly,
	 * and interior vertices take a weighted average with their six neighbours.
	 */
	private float smoothR[][], smoothG[][], smoothB[][];

	/**
	 * Vertex positions of the mesh. gridX and gridY are fixed after construction. Mosaic rewrites
	 * gridZ each frame, but only for interior vertices, so the border stays at z = 0. tempZ holds
	 * the ripple height that Mosaic adds to gridZ.
	 */
	private float gridX[][], gridY[][], gridZ[][], tempZ[][];
	/**
	 * Unnormalised normals of the two triangles in each cell. Triangle t of cell (i, j) is stored
	 * at column 2j + t, so each row needs 2·colMax entries.
	 */
	private float faceNormalX[][], faceNormalY[][], faceNormalZ[][];
	/**
	 * Per-vertex sums of the surrounding face normals, rebuilt by getNormal on every frame.
	 */
	private float vertexNormalX[][], vertexNormalY[][], vertexNormalZ[][];
	/**
	 * The two height buffers of the ripple simulation. heightZ holds the current height and
	 * previousZ the height before it; Mosaic swaps them every frame.
	 */
	private float previousZ[][], heightZ[][];
	/**
	 * Vector field computed once per image choice by Mosaic0, with one entry per vertex at k =
	 * i·(colMax + 1) + j. Mosaic rotates it on every frame to produce colours.
	 */
	private float[] sourceX, sourceY, sourceZ;
	/**
	 * Flat staging arrays in row-major vertex order: three floats per vertex for position and
	 * normal, and four (RGBA) for colour. They are copied into the direct buffers.
	 */
	private float[] vertex, color, normal;
	/**
	 * Last touch position in view pixels, plus a flag (1 or 0) that tells Mosaic to deposit height
	 * there on the next frame.
	 */
	private float xdown, ydown, moveFlag;
	/**
	 * Number of vertices, (rowMax + 1)·(colMax + 1). The palette loops and the source loops run k
	 * over this range.
	 */
	private int gridSize;
	/**
	 * Count of indices passed to glDrawElements. It is first used as the capacity of the index
	 * array, then set to the number of indices actually written.
	 */
	private int sizeindex;

	/**
	 * Builds the fixed parts of the scene without any GL calls: the view matrix, random start
	 * speeds, grid geometry, strip indices and direct buffers. It then computes the first source
	 * field through Mosaic0, which reads Settings.Image.
	 */
	public MyClassRenderer(Context context) {
		this.context = context;

		xLightPosition = 0f;
		yLightPosition = 0f;
		zLightPosition = 100f;

		float[] m1;
		float[] m2;
		m1 = new float[16];
		m2 = new float[16];
		modelViewMatrix = new float[16];
		projectionMatrix = new float[16];
		modelViewProjectionMatrix = new float[16];

		// The model matrix is identity and the camera sits at z = 1 looking at the origin with +y
		// up, so the model-view matrix is the look-at alone. Mesh coordinates are therefore world
		// coordinates, the space in which the shaders compare a_vertex with the camera and light.
		Matrix.setIdentityM(m1, 0); 
		xCamera = 0f;
		yCamera = 0f;
		zCamera = 1f; 
		Matrix.setLookAtM(m2, 0, xCamera, yCamera, zCamera, 0f, 0f, 0f, 0f, 1f, 0f);
		Matrix.multiplyMM(modelViewMatrix, 0, m2, 0, m1, 0);

		Random rnd = new Random();
		// Start speeds are random multiples of small steps. rotationSpeedL is 0.00125 plus 0 to 9
		// further steps of 0.00125, giving 0.00125 to 0.0125 radians per frame before the
		// Settings.Speed / 10 factor.
		rotationSpeedL = 0.00125f + 0.00125f * rnd.nextInt(10);
		rotationSpeedS = 0.00117f + 0.00127f * rnd.nextInt(11);
		rotationSpeedJ = 0.00118f + 0.00117f * rnd.nextInt(12);

		// Screen aspect ratio. gridX is multiplied by it so the grid spans the screen width in the
		// same units as its height of 1.
		float ratio = 1f * width0 / height0;

		// Both statics must be assigned before construction. The shorter side gets 80 cells and
		// the longer side scales with the aspect ratio; a square screen gets 80 each way. The
		// division is integer, so 1920 × 1080 gives colMax = 80·1920/1080 = 142.
		if (width0 > height0) {
			rowMax = 80;
			colMax = rowMax * width0 / height0;
		}
		if (width0 <= height0) {
			colMax = 80;
			rowMax = colMax * height0 / width0;
		}

		// Each per-vertex 2D array is indexed [row][column], with bounds 0..rowMax and 0..colMax
		// inclusive.
		paletteR = new float[rowMax + 1][colMax + 1];
		paletteG = new float[rowMax + 1][colMax + 1];
		paletteB = new float[rowMax + 1][colMax + 1];
		smoothR = new float[rowMax + 1][colMax + 1];
		smoothG = new float[rowMax + 1][colMax + 1];
		smoothB = new float[rowMax + 1][colMax + 1];
		gridX = new float[rowMax + 1][colMax + 1];
		gridY = new float[rowMax + 1][colMax + 1];
		gridZ = new float[rowMax + 1][colMax + 1];
		tempZ = new float[rowMax + 1][colMax + 1];
		// The second dimension holds two triangles per cell, hence 2·colMax + 1 entries.
		faceNormalX = new float[rowMax + 1][2 * colMax + 1];
		faceNormalY = new float[rowMax + 1][2 * colMax + 1];
		faceNormalZ = new float[rowMax + 1][2 * colMax + 1];
		vertexNormalX = new float[rowMax + 1][colMax + 1];
		vertexNormalY = new float[rowMax + 1][colMax + 1];
		vertexNormalZ = new float[rowMax + 1][colMax + 1];
		previousZ = new float[rowMax + 1][colMax + 1];
		heightZ = new float[rowMax + 1][colMax + 1];
		// Flat per-vertex arrays use index k = i·(colMax + 1) + j, the same order as the vertex
		// buffer and the strip indices.
		sourceX = new float[(rowMax + 1) * (colMax + 1)];
		sourceY = new float[(rowMax + 1) * (colMax + 1)];
		sourceZ = new float[(rowMax + 1) * (colMax + 1)];
		vertex = new float[3 * (rowMax + 1) * (colMax + 1)];
		color = new float[4 * (rowMax + 1) * (colMax + 1)];
		normal = new float[3 * (rowMax + 1) * (colMax + 1)];

		gridSize = (rowMax + 1) * (colMax + 1);

		// Lays out vertices from x = -0.5·ratio to +0.5·ratio and from y = +0.5 down to -0.5. This
		// is exactly the area that the frustum set in onSurfaceChanged shows at z = 0.
		for (int i = 0; i <= rowMax; i++) {
			for (int j = 0; j <= colMax; j++) {

				// Interior vertices shift right by a quarter cell on even rows and left by a
				// quarter cell on odd rows, so adjacent rows are offset by half a cell. The end
				// columns stay put, which keeps the left and right edges straight. With colMax =
				// 80 and ratio 1, column 1 sits at -0.4875 + 0.003125 = -0.484375 on even rows and
				// at -0.490625 on odd rows.
				if (i % 2 == 0) {
					if (j == 0 || j == colMax)
						gridX[i][j] = (-0.5f + 1f * j / colMax) * ratio;
					if (j > 0 && j < colMax)
						gridX[i][j] = (-0.5f + 1f * j / colMax + 0.25f / colMax) * ratio;
				}
				if (i % 2 != 0) {
					if (j == 0 || j == colMax)
						gridX[i][j] = (-0.5f + 1f * j / colMax) * ratio;
					if (j > 0 && j < colMax)
						gridX[i][j] = (-0.5f + 1f * j / colMax - 0.25f / colMax) * ratio;
				}
				// Row 0 is the top edge at y = 0.5, and row rowMax is the bottom edge at -0.5.
				gridY[i][j] = 0.5f - 1f * i / rowMax;
				gridZ[i][j] = 0f;
			}
		}

		int j = 0;
		int k = 0;
		// Capacity for the strip: two indices per vertex for every row pair, plus room for extra
		// end indices. The loop below writes fewer than this, and only the written ones are drawn.
		sizeindex = (rowMax + 1) * (colMax + 1) + rowMax;
		sizeindex = 2 * sizeindex + 1;
		short coordinateIndex[] = new short[sizeindex];
		// Builds one GL_TRIANGLE_STRIP over all rows. Vertex (i, j) has index colMax·i + j + i =
		// i·(colMax + 1) + j. Each pass pairs row i with row i + 1 column by column. Even rows
		// emit the lower vertex first and odd rows the upper one, so the strip's triangles are the
		// same ones getNormal computes normals for. For colMax = 2, even row 0 emits 3, 3, 0, 4,
		// 1, 5, 2, 2 and odd row 1 emits 3, 6, 4, 7, 5, 8.
		for (int i = 0; i < rowMax; i++) {
			for (j = 0; j <= colMax; j++) {

				if (i % 2 == 0) {
					if (j == 0) {
						// The first index of each even row is repeated, and so is its last index.
						// Any strip triangle that contains both copies has zero area, so nothing
						// is rasterised for it.
						coordinateIndex[k++] = (short) (colMax * (i + 1) + j + i + 1);
					}
					coordinateIndex[k++] = (short) (colMax * (i + 1) + j + i + 1);
					coordinateIndex[k++] = (short) (colMax * i + j + i);
					if (j == colMax) {
						coordinateIndex[k++] = (short) (colMax * i + j + i);
					}
				}

				// Odd rows add no repeated indices and start directly at their upper-left vertex.
				if (i % 2 != 0) {
					coordinateIndex[k++] = (short) (colMax * i + j + i);
					coordinateIndex[k++] = (short) (colMax * (i + 1) + j + i + 1);
				}
			}
		}

		// Two bytes per index, in native byte order because GL reads these bytes directly. Indices
		// are cast to short and drawn as GL_UNSIGNED_SHORT, so the grid must stay within 65536
		// vertices; a 1920 × 1080 screen gives 81 × 143 = 11583.
		ByteBuffer indexByteBuffer = ByteBuffer.allocateDirect(sizeindex * 2);
		indexByteBuffer.order(ByteOrder.nativeOrder());
		indexBuffer = indexByteBuffer.asShortBuffer();
		indexBuffer.put(coordinateIndex);
		indexBuffer.position(0);
		// only the filled part of the index array is drawn
		sizeindex = k;

		// Initialize the buffers.
		ByteBuffer vBuffer = ByteBuffer.allocateDirect(3 * (rowMax + 1) * (colMax + 1) * 4);
		// Four bytes per float, in native order for the same reason as the index buffer.
		vBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = vBuffer.asFloatBuffer();
		vertexBuffer.position(0);

		ByteBuffer nBuffer = ByteBuffer.allocateDirect(3 * (rowMax + 1) * (colMax + 1) * 4);
		nBuffer.order(ByteOrder.nativeOrder());
		normalBuffer = nBuffer.asFloatBuffer();
		normalBuffer.position(0);

		ByteBuffer cBuffer = ByteBuffer.allocateDirect(4 * (rowMax + 1) * (colMax + 1) * 4);
		cBuffer.order(ByteOrder.nativeOrder());
		// colorBuffer's position is left at 0 here. Every getNormal call refills all three buffers
		// from position 0 and rewinds them afterwards.
		colorBuffer = cBuffer.asFloatBuffer();

		// With moveFlag at 1 and the touch point still at (0, 0), the first frame deposits a
		// ripple at the top-left corner whenever Settings.Touch is positive.
		moveFlag = 1f;
		// Computes the source field now, so the first frame has something to colour. It also
		// records Settings.Image in ImageAlg.
		Mosaic0();
	}

	/**
	 * Loads the texture that Settings.Texture selects, with 0 to 11 mapping to texture1 to
	 * texture12, and links it to the shader. Any other value keeps the previous mTexture0 but
	 * still relinks it. It needs mShader, so it works only after onSurfaceCreated; its two callers
	 * run from onSurfaceCreated and from onDrawFrame through Mosaic.
	 */
	void ScreenChanged() {
		texture = Settings.Texture;

		if (texture == 0) {
			mTexture0 = new Texture(context, R.drawable.texture1);
		}
		if (texture == 1) {
			mTexture0 = new Texture(context, R.drawable.texture2);
		}
		if (texture == 2) {
			mTexture0 = new Texture(context, R.drawable.texture3);
		}
		if (texture == 3) {
			mTexture0 = new Texture(context, R.drawable.texture4);
		}
		if (texture == 4) {
			mTexture0 = new Texture(context, R.drawable.texture5);
		}
		if (texture == 5) {
			mTexture0 = new Texture(context, R.drawable.texture6);
		}
		if (texture == 6) {
			mTexture0 = new Texture(context, R.drawable.texture7);
		}
		if (texture == 7) {
			mTexture0 = new Texture(context, R.drawable.texture8);
		}
		if (texture == 8) {
			mTexture0 = new Texture(context, R.drawable.texture9);
		}
		if (texture == 9) {
			mTexture0 = new Texture(context, R.drawable.texture10);
		}
		if (texture == 10) {
			mTexture0 = new Texture(context, R.drawable.texture11);
		}
		if (texture == 11) {
			mTexture0 = new Texture(context, R.drawable.texture12);
		}

		mShader.linkTexture(mTexture0, null);
	}

	/**
	 * Recomputes per-vertex normals for the current gridZ, then packs positions, normals and
	 * colours into the direct buffers. It must run after Mosaic on each frame because it reads
	 * gridZ and smoothR/G/B as Mosaic left them. Each cell is split along the same diagonal the
	 * strip uses. Face normals are cross products of two edges, and each vertex normal is a sum of
	 * the faces around the vertex.
	 */
	private void getNormal() {

		for (int i = 0; i < rowMax; i++) {
			for (int j = 0; j < colMax; j++) {
				float x01, x02, x03;
				float y01, y02, y03;
				float z01, z02, z03;
				float a0, a1, a2, b0, b1, b2;

				// Even-row cells use the diagonal from (i, j) to (i + 1, j + 1). Triangle 0 is (i,
				// j), (i + 1, j), (i + 1, j + 1), and triangle 1 is (i, j), (i + 1, j + 1), (i, j
				// + 1). On a flat grid this corner order gives z = a0·b1 - a1·b0 > 0, so normals
				// face +z, toward the camera.
				if (i % 2 == 0) {
					x01 = gridX[i + 0][j + 0];
					x02 = gridX[i + 1][j + 0];
					x03 = gridX[i + 1][j + 1];
					y01 = gridY[i + 0][j + 0];
					y02 = gridY[i + 1][j + 0];
					y03 = gridY[i + 1][j + 1];
					z03 = gridZ[i + 1][j + 1];
					z01 = gridZ[i + 0][j + 0];
					z02 = gridZ[i + 1][j + 0];

					a0 = x02 - x01;
					a1 = y02 - y01;
					a2 = z02 - z01;
					b0 = x03 - x01;
					b1 = y03 - y01;
					b2 = z03 - z01;

					// The cross product a × b is left unnormalised, so its length is twice the
					// triangle's area, and larger triangles weigh more when vertex normals sum
					// them.
					faceNormalX[i][j * 2 + 0] = a1 * b2 - a2 * b1;
					faceNormalY[i][j * 2 + 0] = a2 * b0 - a0 * b2;
					faceNormalZ[i][j * 2 + 0] = a0 * b1 - a1 * b0;

					x01 = gridX[i + 0][j + 0];
					x02 = gridX[i + 1][j + 1];
					x03 = gridX[i + 0][j + 1];
					y01 = gridY[i + 0][j + 0];
					y02 = gridY[i + 1][j + 1];
					y03 = gridY[i + 0][j + 1];
					z01 = gridZ[i + 0][j + 0];
					z02 = gridZ[i + 1][j + 1];
					z03 = gridZ[i + 0][j + 1];

					a0 = x02 - x01;
					a1 = y02 - y01;
					a2 = z02 - z01;
					b0 = x03 - x01;
					b1 = y03 - y01;
					b2 = z03 - z01;

					faceNormalX[i][j * 2 + 1] = a1 * b2 - a2 * b1;
					faceNormalY[i][j * 2 + 1] = a2 * b0 - a0 * b2;
					faceNormalZ[i][j * 2 + 1] = a0 * b1 - a1 * b0;
				}

				// Odd-row cells use the other diagonal, from (i + 1, j) to (i, j + 1), matching
				// the strip's odd-row order. Triangle 0 is (i, j), (i + 1, j), (i, j + 1), and
				// triangle 1 is (i + 1, j), (i + 1, j + 1), (i, j + 1).
				if (i % 2 != 0) {
					x01 = gridX[i + 0][j + 0];
					x02 = gridX[i + 1][j + 0];
					x03 = gridX[i + 0][j + 1];
					y01 = gridY[i + 0][j + 0];
					y02 = gridY[i + 1][j + 0];
					y03 = gridY[i + 0][j + 1];
					z01 = gridZ[i + 0][j + 0];
					z02 = gridZ[i + 1][j + 0];
					z03 = gridZ[i + 0][j + 1];

					a0 = x02 - x01;
					a1 = y02 - y01;
					a2 = z02 - z01;
					b0 = x03 - x01;
					b1 = y03 - y01;
					b2 = z03 - z01;

					faceNormalX[i][j * 2 + 0] = a1 * b2 - a2 * b1;
					faceNormalY[i][j * 2 + 0] = a2 * b0 - a0 * b2;
					faceNormalZ[i][j * 2 + 0] = a0 * b1 - a1 * b0;

					x01 = gridX[i + 1][j + 0];
					x02 = gridX[i + 1][j + 1];
					x03 = gridX[i + 0][j + 1];
					y01 = gridY[i + 1][j + 0];
					y02 = gridY[i + 1][j + 1];
					y03 = gridY[i + 0][j + 1];
					z03 = gridZ[i + 0][j + 1];
					z01 = gridZ[i + 1][j + 0];
					z02 = gridZ[i + 1][j + 1];

					a0 = x02 - x01;
					a1 = y02 - y01;
					a2 = z02 - z01;
					b0 = x03 - x01;
					b1 = y03 - y01;
					b2 = z03 - z01;

					faceNormalX[i][j * 2 + 1] = a1 * b2 - a2 * b1;
					faceNormalY[i][j * 2 + 1] = a2 * b0 - a0 * b2;
					faceNormalZ[i][j * 2 + 1] = a0 * b1 - a1 * b0;
				}
			}
		}

		// Border sums are scaled to six face-equivalents to match the six faces summed at interior
		// vertices: two faces × 3, one × 6, three × 2, four × 1.5. The vertex shader normalises
		// a_normal, so this scaling changes only the length, not the lit direction. The top-left
		// corner uses both triangles of cell (0, 0).
		vertexNormalX[0][0] = 3f * (faceNormalX[0][0] + faceNormalX[0][1]);
		vertexNormalY[0][0] = 3f * (faceNormalY[0][0] + faceNormalY[0][1]);
		vertexNormalZ[0][0] = 3f * (faceNormalZ[0][0] + faceNormalZ[0][1]);
		// The top-right corner takes only the second triangle of the last cell in row 0, at index
		// 2·colMax - 1.
		vertexNormalX[0][colMax] = 6f * faceNormalX[0][2 * colMax - 1];
		vertexNormalY[0][colMax] = 6f * faceNormalY[0][2 * colMax - 1];
		vertexNormalZ[0][colMax] = 6f * faceNormalZ[0][2 * colMax - 1];
		// Top-edge vertex (0, j) touches triangle 1 of cell j - 1 and both triangles of cell j.
		for (int j = 1; j < colMax; j++) {
			vertexNormalX[0][j] = 2f * (faceNormalX[0][2 * (j - 1) + 1] + faceNormalX[0][2 * (j - 0) + 0] + faceNormalX[0][2 * j + 1]);
			vertexNormalY[0][j] = 2f * (faceNormalY[0][2 * (j - 1) + 1] + faceNormalY[0][2 * (j - 0) + 0] + faceNormalY[0][2 * j + 1]);
			vertexNormalZ[0][j] = 2f * (faceNormalZ[0][2 * (j - 1) + 1] + faceNormalZ[0][2 * (j - 0) + 0] + faceNormalZ[0][2 * j + 1]);
		}

		// Right edge. On even rows the vertex lies on the second triangle of the last cell in the
		// row above and in the row below. On odd rows it lies on both triangles of the last cell
		// in each of those rows.
		for (int i = 1; i < rowMax; i++) {
			if (i % 2 == 0) {
				vertexNormalX[i][colMax] = 3f * (faceNormalX[i - 1][2 * (colMax - 1) + 1] + faceNormalX[i][2 * (colMax - 1) + 1]);
				vertexNormalY[i][colMax] = 3f * (faceNormalY[i - 1][2 * (colMax - 1) + 1] + faceNormalY[i][2 * (colMax - 1) + 1]);
				vertexNormalZ[i][colMax] = 3f * (faceNormalZ[i - 1][2 * (colMax - 1) + 1] + faceNormalZ[i][2 * (colMax - 1) + 1]);
			}
			if (i % 2 != 0) {
				vertexNormalX[i][colMax] = 1.5f * (faceNormalX[i - 1][2 * (colMax - 1) + 0] + faceNormalX[i - 1][2 * (colMax - 1) + 1]
						+ faceNormalX[i][2 * (colMax - 1) + 0] + faceNormalX[i][2 * (colMax - 1) + 1]);
				vertexNormalY[i][colMax] = 1.5f * (faceNormalY[i - 1][2 * (colMax - 1) + 0] + faceNormalY[i - 1][2 * (colMax - 1) + 1]
						+ faceNormalY[i][2 * (colMax - 1) + 0] + faceNormalY[i][2 * (colMax - 1) + 1]);
				vertexNormalZ[i][colMax] = 1.5f * (faceNormalZ[i - 1][2 * (colMax - 1) + 0] + faceNormalZ[i - 1][2 * (colMax - 1) + 1]
						+ faceNormalZ[i][2 * (colMax - 1) + 0] + faceNormalZ[i][2 * (colMax - 1) + 1]);
			}
		}

		// The left edge mirrors this. Even rows take both triangles of the first cell above and
		// below, and odd rows take only triangle 0 of each.
		for (int i = 1; i < rowMax; i++) {
			if (i % 2 == 0) {
				vertexNormalX[i][0] = 1.5f * (faceNormalX[i - 1][2 * (0) + 0] + faceNormalX[i - 1][2 * (0) + 1] + faceNormalX[i][2 * (0) + 0]
						+ faceNormalX[i][2 * 0 + 1]);
				vertexNormalY[i][0] = 1.5f * (faceNormalY[i - 1][2 * (0) + 0] + faceNormalY[i - 1][2 * (0) + 1] + faceNormalY[i][2 * (0) + 0]
						+ faceNormalY[i][2 * 0 + 1]);
				vertexNormalZ[i][0] = 1.5f * (faceNormalZ[i - 1][2 * (0) + 0] + faceNormalZ[i - 1][2 * (0) + 1] + faceNormalZ[i][2 * (0) + 0]
						+ faceNormalZ[i][2 * 0 + 1]);
			}
			if (i % 2 != 0) {
				vertexNormalX[i][0] = 3f * (faceNormalX[i - 1][2 * 0] + faceNormalX[i][2 * 0]);
				vertexNormalY[i][0] = 3f * (faceNormalY[i - 1][2 * 0] + faceNormalY[i][2 * 0]);
				vertexNormalZ[i][0] = 3f * (faceNormalZ[i - 1][2 * 0] + faceNormalZ[i][2 * 0]);
			}
		}

		// When rowMax is odd the last cell row is even, and the three faces that touch a bottom
		// vertex sit one index lower than in an odd row.
		int last = rowMax % 2;
		for (int j = 1; j < colMax; j++) {
			vertexNormalX[rowMax][j] = 2f * (faceNormalX[rowMax - 1][2 * (j - 1) + 1 - last] + faceNormalX[rowMax - 1][2 * (j - 0) + 0 - last] + faceNormalX[rowMax - 1][2 * j + 1 - last]);
			vertexNormalY[rowMax][j] = 2f * (faceNormalY[rowMax - 1][2 * (j - 1) + 1 - last] + faceNormalY[rowMax - 1][2 * (j - 0) + 0 - last] + faceNormalY[rowMax - 1][2 * j + 1 - last]);
			vertexNormalZ[rowMax][j] = 2f * (faceNormalZ[rowMax - 1][2 * (j - 1) + 1 - last] + faceNormalZ[rowMax - 1][2 * (j - 0) + 0 - last] + faceNormalZ[rowMax - 1][2 * j + 1 - last]);
		}

		// The bottom corners each take one face from the last cell row, scaled × 6: triangle 0 of
		// the first cell and triangle 1 of the last cell.
		vertexNormalX[rowMax][0] = 6f * faceNormalX[rowMax - 1][0];
		vertexNormalY[rowMax][0] = 6f * faceNormalY[rowMax - 1][0];
		vertexNormalZ[rowMax][0] = 6f * faceNormalZ[rowMax - 1][0];
		vertexNormalX[rowMax][colMax] = 6f * faceNormalX[rowMax - 1][2 * colMax - 1];
		vertexNormalY[rowMax][colMax] = 6f * faceNormalY[rowMax - 1][2 * colMax - 1];
		vertexNormalZ[rowMax][colMax] = 6f * faceNormalZ[rowMax - 1][2 * colMax - 1];

		// Interior vertices sum six triangles, three from the cell row above and three from the
		// row below. Which three depends on row parity, because the diagonals alternate between
		// rows.
		for (int i = 1; i < rowMax; i++) {
			for (int j = 1; j < colMax; j++) {

				if (i % 2 == 0) {
					vertexNormalX[i][j] = faceNormalX[i - 1][2 * (j - 1) + 1] + faceNormalX[i - 1][2 * (j - 0) + 0] + faceNormalX[i - 1][2 * j + 1]

					+ faceNormalX[i][2 * (j - 1) + 1] + faceNormalX[i][2 * j + 0] + faceNormalX[i][2 * j + 1];

					vertexNormalY[i][j] = faceNormalY[i - 1][2 * (j - 1) + 1] + faceNormalY[i - 1][2 * (j - 0) + 0] + faceNormalY[i - 1][2 * j + 1]

					+ faceNormalY[i][2 * (j - 1) + 1] + faceNormalY[i][2 * j + 0] + faceNormalY[i][2 * j + 1];

					vertexNormalZ[i][j] = faceNormalZ[i - 1][2 * (j - 1) + 1] + faceNormalZ[i - 1][2 * (j - 0) + 0] + faceNormalZ[i - 1][2 * j + 1]

					+ faceNormalZ[i][2 * (j - 1) + 1] + faceNormalZ[i][2 * j + 0] + faceNormalZ[i][2 * j + 1];
				}

				if (i % 2 != 0) {
					vertexNormalX[i][j] = faceNormalX[i - 1][2 * (j - 1) + 0] + faceNormalX[i - 1][2 * (j - 1) + 1] + faceNormalX[i - 1][2 * j + 0]

					+ faceNormalX[i][2 * (j - 1) + 0] + faceNormalX[i][2 * (j - 1) + 1] + faceNormalX[i][2 * (j - 0) + 0];

					vertexNormalY[i][j] = faceNormalY[i - 1][2 * (j - 1) + 0] + faceNormalY[i - 1][2 * (j - 1) + 1] + faceNormalY[i - 1][2 * j + 0]

					+ faceNormalY[i][2 * (j - 1) + 0] + faceNormalY[i][2 * (j - 1) + 1] + faceNormalY[i][2 * (j - 0) + 0];

					vertexNormalZ[i][j] = faceNormalZ[i - 1][2 * (j - 1) + 0] + faceNormalZ[i - 1][2 * (j - 1) + 1] + faceNormalZ[i - 1][2 * j + 0]

					+ faceNormalZ[i][2 * (j - 1) + 0] + faceNormalZ[i][2 * (j - 1) + 1] + faceNormalZ[i][2 * (j - 0) + 0];

				}

			}
		}

		// Packs everything in row-major vertex order, the order the strip indices assume. k, l and
		// m advance by 3, 3 and 4 per vertex, and alpha is always 1.
		int k = 0;
		int l = 0;
		int m = 0;
		for (int i = 0; i <= rowMax; i++) {
			for (int j = 0; j <= colMax; j++) {

				normal[k++] = vertexNormalX[i][j];
				normal[k++] = vertexNormalY[i][j];
				normal[k++] = vertexNormalZ[i][j];
				vertex[l++] = gridX[i][j];
				vertex[l++] = gridY[i][j];
				vertex[l++] = gridZ[i][j];
				color[m++] = smoothR[i][j];
				color[m++] = smoothG[i][j];
				color[m++] = smoothB[i][j];
				color[m++] = 1f;
			}
		}
		// Each put copies a whole staging array starting at the buffer's position. The rewind to 0
		// lets the next frame's put start from the beginning instead of overflowing.
		normalBuffer.put(normal);
		normalBuffer.position(0);
		vertexBuffer.put(vertex);
		vertexBuffer.position(0);
		colorBuffer.put(color);
		colorBuffer.position(0);
	}

	/**
	 * Records where the finger is and arms a height deposit for the next frame, in view pixels
	 * with y growing downward. ACTION_UP disarms the deposit. Mosaic also clears the flag after
	 * every frame, so a resting finger deposits again only when another DOWN or MOVE event
	 * arrives. Other action values change nothing.
	 */
	public void onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				xdown = event.getX();
				ydown = event.getY();
				moveFlag = 1f;
				break;
			case MotionEvent.ACTION_MOVE:
				xdown = event.getX();
				ydown = event.getY();
				moveFlag = 1f;
				break;
			case MotionEvent.ACTION_UP:
				moveFlag = 0f;
				break;
		}
	}

	/**
	 * Sets the viewport and a perspective projection, and needs mShader from onSurfaceCreated. The
	 * camera is 1 unit from z = 0 and the near plane is 0.1 away with half-height 0.05, so at z =
	 * 0 the view spans ±0.5 vertically and ±0.5·ratio horizontally. The grid fills the view
	 * exactly when width / height here equals width0 / height0.
	 */
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
		float ratio = (float) width / height;
		float radius = 0.05f;
		float left = -radius * ratio;
		float right = radius * ratio;
		float bottom = -radius;
		float top = radius;
		float near = 0.1f;
		float far = 10f;
		Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, near, far);
		// The product is recombined and resent whenever the projection changes; the model-view
		// part stays fixed.
		Matrix.multiplyMM(modelViewProjectionMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
		mShader.linkModelViewProjectionMatrix(modelViewProjectionMatrix);
	}

	/**
	 * Runs once per GL context. It records the GL thread, sets culling, compiles the shaders and
	 * links the geometry buffers, texture, matrix, camera and light to them. It finishes by
	 * letting ScreenChanged load the texture that Settings.Texture selects.
	 */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {

		threadH = Thread.currentThread().hashCode();
		// GL's default front face is counter-clockwise screen winding, so strip triangles that
		// appear clockwise from the camera are discarded.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_NICEST);

		// Vertex shader. It transforms positions by the model-view-projection matrix, but passes
		// the untransformed position, the unit normal and the colour on. Lighting therefore works
		// in mesh coordinates, the same space as u_camera and u_lightPosition.
		String vertexShaderCode1 = 
				"uniform mat4 u_modelViewProjectionMatrix;" + 
				"attribute vec3 a_vertex;" + 
				"attribute vec3 a_normal;" + 
				"attribute vec4 a_color;" + 
				"varying vec3 v_vertex;" + 
				"varying vec3 v_normal;" + 
				"varying vec4 v_color;" + 
				"void main() {" + 
				"v_vertex=a_vertex;" + 
				"vec3 n_normal=normalize(a_normal);" + 
				"v_normal=n_normal;" + 
				"v_color=a_color;" + 
				"gl_Position = u_modelViewProjectionMatrix * vec4(a_vertex,1.0);" + 
				"}";

		// Lights the vertex colour Phong-style (ambient 0.1, diffuse 0.7, specular 0.3 with
		// exponent 40) and multiplies it by a texture sample. myrefract bends the view ray by
		// factor 1.2. For a ray straight down onto a +z normal, nv = -1 and knormal = (sqrt(0.44 +
		// 1) - 1)·(-1) = -0.2, so OUT = (0, 0, -1.2). The bent ray is followed to the plane z = 0,
		// whose x and y give the texture coordinates; y is flipped so the top edge samples t = 0.
		// A flat spot at z = 0 samples (0.5 + x, 0.5 - y).
		String fragmentShaderCode1 = 
				"precision mediump float;" + 
				"uniform vec3 u_camera;" + 
				"uniform vec3 u_lightPosition;" + 
				"uniform sampler2D u_texture0;" + 
				"uniform float u_ratio;" + 
				"varying vec3 v_vertex;" + 
				"varying vec3 v_normal;" + 
				"varying vec4 v_color;" + 
				
				"vec3 myrefract(vec3 IN, vec3 NORMAL, float k)" + 
				"{" + 
				"float nv=dot(NORMAL,IN);" + "float v2 = dot(IN,IN);" + 
				"float knormal=(sqrt(((k*k-1.0)*v2)/(nv*nv)+1.0)-1.0)* nv;" + 
				"vec3 OUT = IN + (knormal * NORMAL);" + 
				"return OUT;" + 
				"}" +

				"void main() {" + 
				"vec3 n_normal=normalize(v_normal);" + 
				"vec3 lightvector = normalize(u_lightPosition - v_vertex);" + 
				"vec3 lookvector = normalize(u_camera - v_vertex);" + 
				"float ambient=0.1;" + 
				"float k_diffuse=0.7;" + 
				"float k_specular=0.3;" + "float diffuse = k_diffuse * max(dot(n_normal, lightvector), 0.0);" + 
				"vec3 reflectvector = reflect(-lightvector, n_normal);" + 
				"float specular = k_specular * pow( max(dot(lookvector,reflectvector),0.0), 40.0 );" + 
				"vec4 lightColors=(ambient+diffuse+specular)*v_color;" + 
				
				"vec3 OUT=myrefract(-lookvector, n_normal, 1.2);" + 
				"float zs=0.0;" + 
				"float xs=0.5+v_vertex.x+OUT.x*(zs-v_vertex.z)/OUT.z;" + 
				"float ys=0.5-v_vertex.y-OUT.y*(zs-v_vertex.z)/OUT.z;" + 
				"vec2 texCoords = vec2(xs,ys);" + 
				"vec4 textureColors=texture2D(u_texture0, texCoords);" + 
				"gl_FragColor=lightColors*textureColors;" + 
				"}";

		// A texture is loaded here so the shader has one linked. ScreenChanged at the end then
		// loads the one Settings.Texture picks, even when that is the same image.
		mTexture0 = new Texture(context, R.drawable.texture2);
		mShader = new Shader(vertexShaderCode1, fragmentShaderCode1);
		// getNormal rewrites the contents of these same buffer objects on every frame rather than
		// creating new ones.
		mShader.linkVertexBuffer(vertexBuffer);
		mShader.linkNormalBuffer(normalBuffer);
		mShader.linkColorBuffer(colorBuffer);
		mShader.linkTexture(mTexture0, null);
		mShader.linkModelViewProjectionMatrix(modelViewProjectionMatrix);
		mShader.linkCamera(xCamera, yCamera, zCamera);
		mShader.linkLightSource(xLightPosition, yLightPosition, zLightPosition);

		// ScreenChanged also sets the texture field, so Mosaic sees no texture change on the first
		// frame unless the setting moves.
		ScreenChanged();
	}

	/**
	 * Each frame throttles, updates colours, ripple and heights in Mosaic, rebuilds normals and
	 * buffers in getNormal, then clears and draws the whole strip with one indexed call.
	 */
	@Override
	public void onDrawFrame(GL10 unused) {

		// Frame starts are held at least 40 ms apart, which allows at most about 25 frames per
		// second; if 15 ms have passed, the frame sleeps 25 ms. There is no sleep on the first
		// frame, where fps1 is 0 and the gap is the whole clock value, or when the gap is 0 ms. An
		// interrupt just cuts the sleep short.
		long fps2 = (System.currentTimeMillis() - fps1);
		if (fps2 < 40 && fps2 > 0) {
			try {
				Thread.sleep(40 - fps2);
			} catch (InterruptedException e) {
			}
		}
		fps1 = System.currentTimeMillis();

		Mosaic();
		getNormal();

		// Drawing is skipped when the calling thread's hash code differs from the one recorded in
		// onSurfaceCreated. Mosaic and getNormal have already run either way.
		if (Thread.currentThread().hashCode() == threadH) {

			synchronized (Thread.currentThread()) {
				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

				// Draws all sizeindex written indices from the client-side index buffer, using the
				// attribute arrays linked in onSurfaceCreated.
				GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, sizeindex, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
			}
		}
	}

	/**
	 * Updates everything that getNormal reads. It applies setting changes, advances the three
	 * angles, adds touch deposits and steps the ripple. It then colours every vertex with the
	 * palette that Settings.Segment picks from the rotated source field, smooths interior colours
	 * and sets interior gridZ. A Segment value outside 0 to 14 leaves the palette arrays as they
	 * were.
	 */
	private void Mosaic() {
		int i, j;
		// Setting changes take effect on the next frame: the texture is reloaded and relinked, and
		// a new image choice recomputes the source field in a full pass over the grid.
		if (texture != Settings.Texture) {
			texture = Settings.Texture;
			ScreenChanged();
		}
		if (ImageAlg != Settings.Image) {
			ImageAlg = Settings.Image;
			Mosaic0();
		}

		Random rnd = new Random();

		// Each angle bounces between 0 and 6.28. Past the top, its speed becomes a random negative
		// value; below 0, a random positive one. The test runs before this frame's increment, so
		// an angle can overshoot by up to one step before turning. For L, new speeds range from
		// -0.00117 to -0.01277 and from 0.00113 to 0.01477.
		if (rotationL > 6.28f)
			rotationSpeedL = -0.00117f - 0.00116f * rnd.nextInt(11);
		if (rotationL < 0f)
			rotationSpeedL = 0.00113f + 0.00124f * rnd.nextInt(12);

		if (rotationS > 6.28f)
			rotationSpeedS = -0.00115f - 0.00122f * rnd.nextInt(13);
		if (rotationS < 0f)
			rotationSpeedS = 0.00113f + 0.00126f * rnd.nextInt(11);

		if (rotationJ > 6.28f)
			rotationSpeedJ = -0.00117f - 0.00118f * rnd.nextInt(14);
		if (rotationJ < 0f)
			rotationSpeedJ = 0.00114f + 0.00117f * rnd.nextInt(12);

		// The rows (l1, m1, n1), (l2, m2, n2) and (l3, m3, n3) form the z-x-z Euler rotation
		// matrix for angles L, S and J, so they are orthonormal. Dotting a source vector with each
		// row gives its rotated components f1, f2 and f3. The matrix uses the angles from before
		// this frame's advance.
		float l1 = (float) (Math.cos(rotationL) * Math.cos(rotationJ) - Math.cos(rotationS) * Math.sin(rotationL) * Math.sin(rotationJ));
		float m1 = (float) (Math.sin(rotationL) * Math.cos(rotationJ) + Math.cos(rotationS) * Math.cos(rotationL) * Math.sin(rotationJ));
		float n1 = (float) (Math.sin(rotationS) * Math.sin(rotationJ));
		float l2 = (float) (-Math.cos(rotationL) * Math.sin(rotationJ) - Math.cos(rotationS) * Math.sin(rotationL) * Math.cos(rotationJ));
		float m2 = (float) (-Math.sin(rotationL) * Math.sin(rotationJ) + Math.cos(rotationS) * Math.cos(rotationL) * Math.cos(rotationJ));
		float n2 = (float) (Math.sin(rotationS) * Math.cos(rotationJ));
		float l3 = (float) (Math.sin(rotationS) * Math.sin(rotationL));
		float m3 = (float) (-Math.sin(rotationS) * Math.cos(rotationL));
		float n3 = (float) Math.cos(rotationS);

		// With Settings.Speed = 10 the speeds apply unchanged, and with 0 the rotation stops.
		rotationL = rotationL + Settings.Speed * rotationSpeedL / 10f;
		rotationS = rotationS + Settings.Speed * rotationSpeedS / 10f;
		rotationJ = rotationJ + Settings.Speed * rotationSpeedJ / 10f;

		// Touch pixels map into the grid's frame measured from its top-left corner: xTouch runs 0
		// to ratio across the width and yTouch 0 to 1 down the height. A touch at the screen
		// centre lands on (ratio / 2, 0.5), the grid's centre.
		float ratio = 1f * width0 / height0;
		float xTouch = xdown * ratio / width0;
		float yTouch = 1f * ydown / height0;

		// Settings.Touch scales both the deposit rate and the height cap. With Touch = 1, rain =
		// 0.3, so the touched point gains up to 0.3 × 0.025 = 0.0075 and maxHeight is 0.5 × 0.025
		// × 0.3 = 0.00375.
		float rain = 0.3f * Settings.Touch;
		float touchRadius = 0.025f;
		float maxHeight = 0.5f * touchRadius * rain;
		float damping = 0.95f;

		// The cap applies to every vertex in this pass, not only those under the finger, so while
		// the flag is set no height stays above maxHeight. Negative heights are not clamped.
		if (moveFlag == 1f) {
			for (i = 0; i <= rowMax; i++) {
				for (j = 0; j <= colMax; j++) {
					// Distance in grid units between this vertex and the touch point, measured in
					// the same top-left frame.
					float distance01 = xTouch - (gridX[i][j] + 0.5f * ratio);
					float distance02 = yTouch - (0.5f - gridY[i][j]);
					float distance0 = (float) Math.hypot(distance01, distance02);
					// The deposit is a cone of radius 0.025 around the touch point. A vertex 0.01
					// away gains rain × 0.015, and a vertex beyond 0.025 gains nothing.
					float deposit = rain * (touchRadius - distance0);
					if (deposit < 0f)
						deposit = 0f;

					heightZ[i][j] += deposit;
					if (heightZ[i][j] > maxHeight)
						heightZ[i][j] = maxHeight;
				}
			}
		}
		moveFlag = 0f;

		// wave propagation with damping
		for (i = 1; i < rowMax; i++) {
			for (j = 1; j < colMax; j++) {

				// previousZ holds the height from the previous step. This line
				// writes the next height into it: half the four-neighbour sum minus that previous
				// height, a two-buffer ripple update. Only interior cells are stepped, so border
				// cells never get the stencil.
				previousZ[i][j] = 0.5f * (heightZ[i - 1][j] + heightZ[i + 1][j] + heightZ[i][j - 1] + heightZ[i][j + 1]) - previousZ[i][j];

			}
		}

		for (i = 0; i <= rowMax; i++) {
			for (j = 0; j <= colMax; j++) {
				tempZ[i][j] = heightZ[i][j];
				// This swap makes the new height current, damped by 0.95 each frame, and moves the
				// pre-step height into previousZ for the next frame. tempZ keeps that pre-step
				// height, and that is what the gridZ line at the end of Mosaic adds to the
				// surface.
				heightZ[i][j] = previousZ[i][j] * damping;
				previousZ[i][j] = tempZ[i][j];
			}
		}

		i = 0;
		j = 0;
		// Settings.Segment picks one of fifteen palette formulas, 0 to 14. Each branch walks k
		// over all vertices in row-major order while i and j track the same vertex, rotates source
		// vector k into f1, f2, f3 and maps them to three channels. Border vertices also write
		// their result straight into smooth*, because the smoothing pass covers interior vertices
		// only.
		int palette = Settings.Segment;

		if (palette == 0) {
			for (int k = 0; k < gridSize; k++) {
				// Palette 0 takes the square root of each absolute component, then folds it
				// repeatedly: a value above 5, 4, 3, 2 and then 1 is mirrored about that bound in
				// turn. For c = 2.5, the fold about 2 gives 1.5 and the fold about 1 gives 0.5.
				float c1 = (float) Math.sqrt(Math.abs(sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1));
				float c2 = (float) Math.sqrt(Math.abs(sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2));
				float c3 = (float) Math.sqrt(Math.abs(sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3));

				if (c1 > 5f)
					c1 = 10f - c1;
				if (c2 > 5f)
					c2 = 10f - c2;
				if (c3 > 5f)
					c3 = 10f - c3;
				if (c1 > 4f)
					c1 = 8f - c1;
				if (c2 > 4f)
					c2 = 8f - c2;
				if (c3 > 4f)
					c3 = 8f - c3;
				if (c1 > 3f)
					c1 = 6f - c1;
				if (c2 > 3f)
					c2 = 6f - c2;
				if (c3 > 3f)
					c3 = 6f - c3;
				if (c1 > 2f)
					c1 = 4f - c1;
				if (c2 > 2f)
					c2 = 4f - c2;
				if (c3 > 2f)
					c3 = 4f - c3;
				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;
				if (c1 > 1f)
					c1 = 1f;
				if (c2 > 1f)
					c2 = 1f;
				if (c3 > 1f)
					c3 = 1f;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				// i and j advance with k. After column colMax the walk wraps to the start of the
				// next row.
				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 1 adds to each channel the square of the other two components' sum. Values that
		// are not above 0 become 1e-6 so the square root stays real, and results fold about 2 and
		// then 1.
		if (palette == 1) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = (float) (f1 + Math.pow((f2 + f3), 2));
				float c2 = (float) (f2 + Math.pow((f3 + f1), 2));
				float c3 = (float) (f3 + Math.pow((f1 + f2), 2));

				if (c1 <= 0f)
					c1 = 1e-06f;
				if (c2 <= 0f)
					c2 = 1e-06f;
				if (c3 <= 0f)
					c3 = 1e-06f;
				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 2f)
					c1 = 4f - c1;
				if (c2 > 2f)
					c2 = 4f - c2;
				if (c3 > 2f)
					c3 = 4f - c3;
				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 2 squashes each |f| into [0, 1) with 1 - 1/(10f + 1), so f = 0.1 gives 0.5. Each
		// channel is then divided by 1 plus a product of two d terms, where d = 1 - f·f' lies in
		// (0, 1]. The result stays in [0, 1) without folding.
		if (palette == 2) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = Math.abs(sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = Math.abs(sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = Math.abs(sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				f1 = 1f - 1f / (10f * f1 + 1f);
				f2 = 1f - 1f / (10f * f2 + 1f);
				f3 = 1f - 1f / (10f * f3 + 1f);

				float d1 = 1f * (1f - f1 * f3);
				float d2 = 1f * (1f - f2 * f1);
				float d3 = 1f * (1f - f3 * f2);

				float c1 = f1 * 1f / (d1 * d2 + 1f);
				float c2 = f2 * 1f / (d2 * d3 + 1f);
				float c3 = f3 * 1f / (d3 * d1 + 1f);

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}
				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 3 adds to each component the absolute sum of the other two. Values are clipped
		// below at 1e-5 before the square root, then folded about 2 and 1.
		if (palette == 3) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = f1 + Math.abs(f2 + f3);
				float c2 = f2 + Math.abs(f3 + f1);
				float c3 = f3 + Math.abs(f1 + f2);

				if (c1 <= 0f)	c1 = 1e-05f;
				if (c2 <= 0f)	c2 = 1e-05f;
				if (c3 <= 0f)	c3 = 1e-05f;
				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 2f)
					c1 = 4f - c1;
				if (c2 > 2f)
					c2 = 4f - c2;
				if (c3 > 2f)
					c3 = 4f - c3;
				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}
				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 4 works like palette 3 but uses the absolute product of the other two
		// components. It clips at 1e-6 and folds about 1 only.
		if (palette == 4) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = f1 + Math.abs(f2 * f3);
				float c2 = f2 + Math.abs(f3 * f1);
				float c3 = f3 + Math.abs(f1 * f2);

				if (c1 <= 0f)
					c1 = 1e-06f;
				if (c2 <= 0f)
					c2 = 1e-06f;
				if (c3 <= 0f)
					c3 = 1e-06f;

				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
					if (i == rowMax + 1)
						i = 0;
				}
			}
		}

		// Palette 5 multiplies (1 + f) for two components. A non-positive product is clipped to
		// 1e-6 before the square root, and the result folds about 1.
		if (palette == 5) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = (1f + f1) * (1f + f2);
				float c2 = (1f + f2) * (1f + f3);
				float c3 = (1f + f3) * (1f + f1);

				if (c1 <= 0f)
					c1 = 1e-06f;
				if (c2 <= 0f)
					c2 = 1e-06f;
				if (c3 <= 0f)
					c3 = 1e-06f;
				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 1f)	c1 = 2f - c1;
				if (c2 > 1f)	c2 = 2f - c2;
				if (c3 > 1f)	c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 6 multiplies palette 5's product by the third component. A negative third
		// component with positive factors drives the channel to the 1e-6 floor, which becomes
		// 0.001 after the square root.
		if (palette == 6) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = (1f + f1) * (1f + f2) * f3;
				float c2 = (1f + f2) * (1f + f3) * f1;
				float c3 = (1f + f3) * (1f + f1) * f2;

				if (c1 <= 0f)	c1 = 1e-06f;
				if (c2 <= 0f)	c2 = 1e-06f;
				if (c3 <= 0f)	c3 = 1e-06f;

				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 1f)	c1 = 2f - c1;
				if (c2 > 1f)	c2 = 2f - c2;
				if (c3 > 1f)	c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
					if (i == rowMax + 1)
						i = 0;
				}
			}
		}

		// Palette 7 uses (1 + f) times (1 + the sum of the other two), clipped at 1e-6 and folded
		// about 1. Palette 12 builds the same products but treats negative values differently.
		if (palette == 7) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = (1f + f1) * (1f + f2 + f3);
				float c2 = (1f + f2) * (1f + f3 + f1);
				float c3 = (1f + f3) * (1f + f1 + f2);

				if (c1 <= 0f)
					c1 = 1e-06f;
				if (c2 <= 0f)
					c2 = 1e-06f;
				if (c3 <= 0f)
					c3 = 1e-06f;

				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 8 uses (1 + f) times (1 - f·f') with another component, clipped at 1e-5 and
		// folded about 1.
		if (palette == 8) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = (1f + f1) * (1f - f3 * f1);
				float c2 = (1f + f2) * (1f - f1 * f2);
				float c3 = (1f + f3) * (1f - f2 * f3);

				if (c1 <= 0f)
					c1 = 1e-05f;
				if (c2 <= 0f)
					c2 = 1e-05f;
				if (c3 <= 0f)
					c3 = 1e-05f;

				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 9 uses the rotated components themselves with no square root: values are clipped
		// below at 1e-6 and folded once about 1. Negative components therefore all give near-zero
		// channels.
		if (palette == 9) {
			for (int k = 0; k < gridSize; k++) {

				float c1 = sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1;
				float c2 = sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2;
				float c3 = sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3;

				if (c1 <= 0f)	c1 = 1e-06f;
				if (c2 <= 0f)	c2 = 1e-06f;
				if (c3 <= 0f)	c3 = 1e-06f;

				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 10 sums two bells per channel, each d = 0.1 / (f² + 0.1), which is 1 at f = 0
		// and 0.5 at |f| ≈ 0.316. The sum is at most 2 and folds about 1, so it stays within 0 to
		// 1.
		if (palette == 10) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				f1 = Math.abs(f1);
				f2 = Math.abs(f2);
				f3 = Math.abs(f3);

				float d1 = 0.1f / (f1 * f1 + 0.1f);
				float d2 = 0.1f / (f2 * f2 + 0.1f);
				float d3 = 0.1f / (f3 * f3 + 0.1f);

				float c1 = (d1 + d2);
				float c2 = (d2 + d3);
				float c3 = (d3 + d1);

				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 11 folds the absolute components about 2 and then 1. Unlike the other palettes,
		// it writes f1, f2 and f3 directly without mixing channels.
		if (palette == 11) {
			for (int k = 0; k < gridSize; k++) {
				float f1 = sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1;
				float f2 = sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2;
				float f3 = sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3;

				f1 = Math.abs(f1);
				f2 = Math.abs(f2);
				f3 = Math.abs(f3);

				if (f1 > 2)
					f1 = 4f - f1;
				if (f2 > 2)
					f2 = 4f - f2;
				if (f3 > 2)
					f3 = 4f - f3;

				if (f1 > 1)
					f1 = 2f - f1;
				if (f2 > 1)
					f2 = 2f - f2;
				if (f3 > 1)
					f3 = 2f - f3;

				paletteR[i][j] = f1;
				paletteG[i][j] = f2;
				paletteB[i][j] = f3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = f1;
					smoothG[i][j] = f2;
					smoothB[i][j] = f3;
				}
				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 12 uses the same products as palette 7, but multiplies a non-positive value by
		// -0.25 instead of clipping it. So -4 becomes 1, and the square root still receives a
		// non-negative number.
		if (palette == 12) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = (1f + f1) * (1f + f2 + f3);
				float c2 = (1f + f2) * (1f + f3 + f1);
				float c3 = (1f + f3) * (1f + f1 + f2);

				if (c1 <= 0f)	c1 *= -0.25f;
				if (c2 <= 0f)	c2 *= -0.25f;
				if (c3 <= 0f)	c3 *= -0.25f;

				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 13 uses the same sums as palette 3, but a non-positive c becomes 0.25·c², so -2
		// maps to 1 before the square root.
		if (palette == 13) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = f1 + Math.abs(f2 + f3);
				float c2 = f2 + Math.abs(f3 + f1);
				float c3 = f3 + Math.abs(f1 + f2);

				if (c1 <= 0f)	c1 *= 0.25f * c1;
				if (c2 <= 0f)	c2 *= 0.25f * c2;
				if (c3 <= 0f)	c3 *= 0.25f * c3;

				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 2f)
					c1 = 4f - c1;
				if (c2 > 2f)
					c2 = 4f - c2;
				if (c3 > 2f)
					c3 = 4f - c3;
				if (c1 > 1f)
					c1 = 2f - c1;
				if (c2 > 1f)
					c2 = 2f - c2;
				if (c3 > 1f)
					c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

		// Palette 14 combines palette 5's products with palette 13's 0.25·c² treatment of negative
		// values. Roots above 3 are rooted again, so 16 gives 4, then 2, which the fold about 1
		// turns into 0.
		if (palette == 14) {
			for (int k = 0; k < gridSize; k++) {

				float f1 = (sourceX[k] * l1 + sourceY[k] * m1 + sourceZ[k] * n1);
				float f2 = (sourceX[k] * l2 + sourceY[k] * m2 + sourceZ[k] * n2);
				float f3 = (sourceX[k] * l3 + sourceY[k] * m3 + sourceZ[k] * n3);

				float c1 = (1f + f1) * (1f + f2);
				float c2 = (1f + f2) * (1f + f3);
				float c3 = (1f + f3) * (1f + f1);

				if (c1 <= 0f)	c1 *= 0.25f * c1;
				if (c2 <= 0f)	c2 *= 0.25f * c2;
				if (c3 <= 0f)	c3 *= 0.25f * c3;
				c1 = (float) Math.sqrt(c1);
				c2 = (float) Math.sqrt(c2);
				c3 = (float) Math.sqrt(c3);

				if (c1 > 3f)	c1 = (float) Math.sqrt(c1);
				if (c2 > 3f)	c2 = (float) Math.sqrt(c2);
				if (c3 > 3f)	c3 = (float) Math.sqrt(c3);

				if (c1 > 2f)	c1 = 4f - c1;
				if (c2 > 2f)	c2 = 4f - c2;
				if (c3 > 2f)	c3 = 4f - c3;
				if (c1 > 1f)	c1 = 2f - c1;
				if (c2 > 1f)	c2 = 2f - c2;
				if (c3 > 1f)	c3 = 2f - c3;

				paletteR[i][j] = c1;
				paletteG[i][j] = c2;
				paletteB[i][j] = c3;

				if ((j == 0) || (j == colMax) || (i == 0) || (i == rowMax)) {
					smoothR[i][j] = c1;
					smoothG[i][j] = c2;
					smoothB[i][j] = c3;
				}

				j++;
				if (j == colMax + 1) {
					i++;
					j = 0;
				}
			}
		}

// Smooth colors
		float scale = 5f / colMax;
		// Each interior vertex keeps half its own colour and takes 1/12 from each of its six
		// neighbours. The weights sum to 1, so an area of uniform colour keeps that colour.
		float factor1 = 0.5f;
		float factor2 = (1f - factor1) / 6f;

		// Smoothing reads neighbours from palette* and writes to smooth*, two separate arrays, so
		// the result does not depend on visiting order. palette* must be fully written first,
		// which the separate loops above guarantee.
		for (i = 1; i < rowMax; i++) {
			for (j = 1; j < colMax; j++) {
				// Even rows are shifted right of their neighbours, so their six neighbours are
				// left, right, and the vertices at j and j + 1 in the rows above and below. Odd
				// rows are shifted left and use j - 1 and j instead.
				if (i % 2 == 0) {
					smoothR[i][j] = paletteR[i][j] * factor1 + (paletteR[i][j - 1] + paletteR[i - 1][j] + paletteR[i - 1][j + 1] + paletteR[i][j + 1]
							+ paletteR[i + 1][j + 1] + paletteR[i + 1][j]) * factor2;

					smoothG[i][j] = paletteG[i][j] * factor1 + (paletteG[i][j - 1] + paletteG[i - 1][j] + paletteG[i - 1][j + 1] + paletteG[i][j + 1]
							+ paletteG[i + 1][j + 1] + paletteG[i + 1][j]) * factor2;

					smoothB[i][j] = paletteB[i][j] * factor1 + (paletteB[i][j - 1] + paletteB[i - 1][j] + paletteB[i - 1][j + 1] + paletteB[i][j + 1]
							+ paletteB[i + 1][j + 1] + paletteB[i + 1][j]) * factor2;
				}
				if (i % 2 != 0) {
					smoothR[i][j] = paletteR[i][j] * factor1 + (paletteR[i][j - 1] + paletteR[i - 1][j - 1] + paletteR[i - 1][j] + paletteR[i][j + 1]
							+ paletteR[i + 1][j] + paletteR[i + 1][j - 1]) * factor2;

					smoothG[i][j] = paletteG[i][j] * factor1 + (paletteG[i][j - 1] + paletteG[i - 1][j - 1] + paletteG[i - 1][j] + paletteG[i][j + 1]
							+ paletteG[i + 1][j] + paletteG[i + 1][j - 1]) * factor2;

					smoothB[i][j] = paletteB[i][j] * factor1 + (paletteB[i][j - 1] + paletteB[i - 1][j - 1] + paletteB[i - 1][j] + paletteB[i][j + 1]
							+ paletteB[i + 1][j] + paletteB[i + 1][j - 1]) * factor2;
				}

				// Height is the length of the smoothed colour times scale = 5 / colMax, plus the
				// ripple height from tempZ. With colMax = 80 the scale is 0.0625, so white (1, 1,
				// 1), whose length is about 1.732, rises by about 0.108. Only interior vertices
				// are set, leaving the border at 0.
				gridZ[i][j] = (float) (scale * Math.sqrt((smoothR[i][j] * smoothR[i][j] + smoothG[i][j] * smoothG[i][j] + smoothB[i][j] * smoothB[i][j]))
						+ tempZ[i][j]);

			}
		}
	}

	/**
	 * Fills sourceX/Y/Z with one 3-vector per vertex, using the formula Settings.Image selects (0
	 * to 29), and records that choice in ImageAlg. The result depends only on vertex x and y, so
	 * it is computed once per choice, not every frame. An unmatched choice leaves the arrays as
	 * they were, which is all zeros on the first run.
	 */
	private void Mosaic0() {

		int i = 0;
		int j = 0;
		ImageAlg = Settings.Image;
		float ratio = 1f * width0 / height0;
		for (int k = 0; k < gridSize; k++) {
			// x is divided by ratio so both axes span -1 to 1, and r runs from 0 at the centre to
			// about √2 at the corners. auxil = acos(2y / r) is the angle from straight up, 0 to π,
			// and is the same on both sides of the vertical axis. Where r is 0, auxil keeps 1.57.
			// A point at y = 0.5, x = 0 gives r = 1 and auxil = 0.
			float r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + (Math.pow(2f * gridX[i][j] / ratio, 2)));
			float auxil = 1.57f;

			if (r != 0)
				auxil = (float) Math.acos(2f * gridY[i][j] / r);

			// radius combines angle and distance. At that top-centre point it is sqrt(0 + 1 +
			// 0.01) / 1.42 ≈ 0.708.
			float radius = (float) (Math.sqrt(auxil * auxil + r * r + 0.01f) / 1.42f);

			// ImageAlg 0 mixes cosines and sines of π·auxil and π·r, then adds smaller ripples
			// from 2π·auxil, 2π·r and 10π·radius.
			if (ImageAlg == 0) {
				sourceX[k] = (float) (Math.cos(Math.PI * auxil) * Math.sin(Math.PI * r) + Math.sin(2 * Math.PI * auxil) / 4.0);

				sourceY[k] = (float) (Math.sin(Math.PI * r) * Math.sin(Math.PI * auxil) + Math.sin(2 * Math.PI * r) / 4.0);

				sourceZ[k] = (float) (Math.cos(Math.PI * r) + Math.sin(10 * Math.PI * radius) / 4.0);

			}

			// ImageAlg 1 uses shifted Cartesian coordinates c1 and c2 and a distance c3 instead of
			// r and auxil.
			if (ImageAlg == 1) {
				float c1 = 1.628f + 2f * gridX[i][j] / ratio;
				float c2 = 1.314f - 2f * gridY[i][j];

				float c3 = (float) (1.7f + Math.sqrt((c1 * c1) + (c2 * c2) + 0.0001f));
				sourceX[k] = (float) (Math.sin(Math.PI / 2 * c1) + 0.1f * Math.cos(5 * Math.PI * c3));
				sourceY[k] = (float) (Math.sin(Math.PI / 2 * c2) + 0.1f * Math.sin(5 * Math.PI * sourceX[k]));
				sourceZ[k] = (float) (Math.sin(Math.PI / 2 * c3) + 0.1f * Math.sin(5 * Math.PI * (sourceY[k] + c1)));
				// sourceX is computed twice. The first value only seeds sourceY, sourceY seeds
				// sourceZ, and the final sourceX is rebuilt from sourceZ, so reordering these
				// statements changes the image.
				sourceX[k] = (float) (Math.sin(Math.PI / 2 * c1) + 0.1f * Math.cos(5 * Math.PI * sourceZ[k]));
			}

			if (ImageAlg == 2) {
				sourceX[k] = (float) Math.sin(Math.cos(Math.PI * auxil) + Math.sin(8 * Math.PI * r) / 5.0);

				sourceY[k] = (float) Math.sin(Math.sin(Math.PI * auxil) + Math.sin(6 * Math.PI * r) / 5.0);

				sourceZ[k] = (float) Math.sin(Math.cos(2 * Math.PI * r) + Math.sin(5 * Math.PI * auxil) / 5.0);

			}

			if (ImageAlg == 3) {
				sourceX[k] = (float) Math.sin(Math.cos(auxil) + Math.sin(5 * Math.PI * r) / 15.0);

				sourceY[k] = (float) Math.sin(Math.sin(auxil) + Math.sin(5 * Math.PI * r) / 15.0);

				sourceZ[k] = (float) Math.sin(Math.cos(r) + Math.sin(5 * Math.PI * auxil) / 15.0);
			}

			if (ImageAlg == 4) {
				sourceX[k] = (float) Math.sin(Math.cos(Math.PI * auxil) + Math.cos(8 * Math.PI * r) / 5.0);

				sourceY[k] = (float) Math.sin(Math.sin(Math.PI * auxil) + Math.sin(8 * Math.PI * r) / 5.0);

				sourceZ[k] = (float) Math.sin(Math.cos(2 * Math.PI * r) + Math.sin(8 * Math.PI * auxil) / 5.0);
			}

			// ImageAlg 5, 8, 14 and 26 recompute r and auxil. On the right half of the screen they
			// replace auxil with 6.28 - auxil, so the angle runs about 0 to 6.28 all the way round
			// the centre instead of mirroring.
			if (ImageAlg == 5) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				float position = 0.5f + gridX[i][j] / ratio;
				auxil = 0f;
				if (r != 0)
					auxil = (float) Math.acos(2f * gridY[i][j] / r);
				if (position > 0.5f)
					auxil = 6.28f - auxil;
				// Each of these three statements reads values that the previous one just
				// overwrote: r's formula uses the new auxil, which is now a sine value, and radius
				// uses both new values.
				auxil = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.abs(Math.sin(4f * auxil + 6f * r)));
				r = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.abs(Math.sin(4f * auxil + 8f * r)));
				radius = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.abs(Math.sin(4f * auxil - 10f * r)));
				auxil = Math.abs(auxil);
				r = Math.abs(r);
				radius = Math.abs(radius);

				float factor = 10f;
				// Each value a in [0, 1] becomes 5·a / (1 + (1 - a)·10)³, a sharp peak near a = 1.
				// So a = 1 gives 5, and a = 0.5 gives 5 × 0.5 / 216 ≈ 0.0116.
				float denom1 = 1f + (1f - auxil) * factor;
				float denom2 = 1f + (1f - r) * factor;
				float denom3 = 1f + (1f - radius) * factor;
				factor = 5f;

				sourceX[k] = factor * auxil / (denom1 * denom1 * denom1);
				sourceY[k] = factor * r / (denom2 * denom2 * denom2);
				sourceZ[k] = factor * radius / (denom3 * denom3 * denom3);
			}

			if (ImageAlg == 6) {
				auxil = (float) Math.sin(Math.PI * Math.abs(auxil));
				r = (float) Math.sin(Math.PI * r);
				radius = (float) Math.sin(Math.PI * radius);
				sourceX[k] = (float) (auxil + (Math.cos(2 * Math.PI * radius) + Math.sin(r)) / 3.0);
				sourceY[k] = (float) (r + (Math.cos(2 * Math.PI * auxil) + Math.sin(radius)) / 3.0);
				sourceZ[k] = (float) (radius + (Math.cos(2 * Math.PI * r) + Math.sin(auxil)) / 3.0);
			}

			if (ImageAlg == 7) {
				sourceX[k] = (float) (Math.cos(Math.PI * auxil) * Math.sin(2 * Math.PI * r) + Math.sin(4 * Math.PI * radius) / 2.0);
				sourceY[k] = (float) (Math.sin(Math.PI * r) * Math.sin(2 * Math.PI * auxil) + Math.sin(4 * Math.PI * auxil) / 2.0);
				sourceZ[k] = (float) (Math.cos(Math.PI * r) + Math.sin(4 * Math.PI * r) / 2.0);
			}

			// ImageAlg 8 follows the same construction as 5 without the abs inside, and all three
			// waves read the original r and auxil. Its peak is gentler, using 5 in the denominator
			// and 2 in the numerator, so a = 0.5 gives 2 × 0.5 / 3.5³ ≈ 0.0233.
			if (ImageAlg == 8) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				float position = 0.5f + gridX[i][j] / ratio;
				auxil = 0f;
				if (r != 0)
					auxil = (float) Math.acos(2f * gridY[i][j] / r);
				if (position > 0.5f)
					auxil = 6.28f - auxil;

				float wave1 = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.sin(4f * auxil + 6f * r));
				float wave2 = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.sin(4f * auxil + 8f * r));
				float wave3 = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.sin(4f * auxil - 10f * r));
				auxil = Math.abs(wave1);
				r = Math.abs(wave2);
				radius = Math.abs(wave3);

				float factor = 5f;
				float denom1 = 1f + (1f - auxil) * factor;
				float denom2 = 1f + (1f - r) * factor;
				float denom3 = 1f + (1f - radius) * factor;
				factor = 2f;

				sourceX[k] = factor * auxil / (denom1 * denom1 * denom1);
				sourceY[k] = factor * r / (denom2 * denom2 * denom2);
				sourceZ[k] = factor * radius / (denom3 * denom3 * denom3);
			}

			// ImageAlg 9 uses π·auxil as a longitude and sin(π·r) as the horizontal length, while
			// z follows radius alone.
			if (ImageAlg == 9) {
				sourceX[k] = (float) (Math.cos(Math.PI * auxil) * Math.sin(Math.PI * r));
				sourceY[k] = (float) (Math.sin(Math.PI * auxil) * Math.sin(Math.PI * r));
				sourceZ[k] = (float) (Math.cos(Math.PI * radius));
			}

			// ImageAlg 10 halves auxil and scales r by 0.75 before applying its formulas.
			if (ImageAlg == 10) {
				auxil *= 0.5f;
				r *= 0.75f;
				radius *= 1f;
				sourceX[k] = (float) (Math.cos(2 * Math.PI * auxil) + Math.sin(2 * Math.PI * r));
				sourceY[k] = (float) (Math.sin(2 * Math.PI * auxil) + Math.sin(2 * Math.PI * r));
				sourceZ[k] = (float) Math.cos(2 * Math.PI * radius);
			}

			if (ImageAlg == 11) {
				sourceX[k] = (float) (Math.cos(2 * Math.PI * auxil) * Math.sin(2 * Math.PI * r));
				sourceY[k] = (float) (Math.sin(2 * Math.PI * auxil) * Math.sin(2 * Math.PI * r));
				sourceZ[k] = (float) (Math.cos(2 * Math.PI * radius));
			}

			if (ImageAlg == 12) {
				sourceX[k] = (float) (Math.sin(Math.abs(4f * auxil) / Math.sqrt(Math.abs(radius) + 0.1f)));
				sourceY[k] = (float) (Math.sin(Math.abs(4f * r) / Math.sqrt(Math.abs(auxil) + 0.1f)));
				sourceZ[k] = (float) (Math.sin(Math.abs(4f * radius) / Math.sqrt(Math.abs(r) + 0.1f)));
			}

			// ImageAlg 13 scales x and y by r, so both shrink toward 0 at the centre.
			if (ImageAlg == 13) {
				sourceX[k] = (float) (r * (Math.cos(Math.PI * auxil)));
				sourceY[k] = (float) (r * (Math.sin(Math.PI * auxil)));
				sourceZ[k] = (float) (radius * Math.sin(2 * Math.PI * r));
			}

			if (ImageAlg == 14) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				float position = 0.5f + gridX[i][j] / ratio;
				auxil = 0f;
				if (r != 0)
					auxil = (float) Math.acos(2f * gridY[i][j] / r);
				if (position > 0.5f)
					auxil = 6.28f - auxil;

				float wave1 = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.sin(4f * auxil + 6f * r));
				float wave2 = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.sin(4f * auxil + 8f * r));
				float wave3 = (float) Math.sin(0.5f * r + 1.57f + 0.25f * r * Math.sin(4f * auxil + 10f * r));
				auxil = Math.abs(wave1);
				r = Math.abs(wave2);
				radius = Math.abs(wave3);

				float factor = 5f;
				float denom1 = 1f + (1f - auxil) * factor;
				float denom2 = 1f + (1f - r) * factor;
				float denom3 = 1f + (1f - radius) * factor;
				factor = 2f;

				sourceX[k] = factor * auxil / (denom1 * denom1 * denom1);
				sourceY[k] = factor * r / (denom2 * denom2 * denom2);
				sourceZ[k] = factor * radius / (denom3 * denom3 * denom3);
			}

			// ImageAlg 15, 16, 23, 24 and 27 iterate a map. Each starts from a point built from
			// angle and distance and applies a small sine-based step up to 61 or 101 times, taking
			// absolute values each time. It stops once the squared length measured before a step
			// exceeds 10. The output mixes the final point, that squared length and the number of
			// steps taken.
			if (ImageAlg == 15) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				auxil = (float) Math.acos(2f * gridY[i][j] / r);

				double a_real = 0.95f * Math.abs(auxil);
				double a_imag = r;
				double a_mod_2 = 0.0;
				double shiftReal = -0.2f;
				double shiftImag = 0.2f;
				double shiftScale = 0.01;
				double logScale = 2.0;
				double frequency = 5.0;
				double step = 0.0025;
				int iteration;

				// If the loop never breaks, iteration ends at 61, which adds 0.61 to each
				// component. A break at step 20 adds 0.2.
				for (iteration = 0; iteration <= 60; iteration++) {
					a_mod_2 = a_real * a_real + a_imag * a_imag;

					double a_real_i = Math.sin(Math.tan(frequency * a_imag) + Math.log(Math.abs(a_imag) * logScale)) * step + a_real + shiftScale * shiftReal;
					double a_imag_i = Math.sin(Math.tan(1.5 * frequency * a_real) + Math.log(Math.abs(a_real) * logScale)) * step + a_imag + shiftScale * shiftImag;

					a_real = Math.abs(a_real_i);
					a_imag = Math.abs(a_imag_i);

					// a_mod_2 was measured before this step's update, so after a break the kept
					// a_real and a_imag are one step ahead of the squared length.
					if (a_mod_2 > 10.0) {
						break;
					}
				}

				sourceX[k] = (float) (0.5 * a_real) + 0.01f * iteration;
				sourceY[k] = (float) (0.5 * a_imag) + 0.01f * iteration;
				sourceZ[k] = (float) (0.5 * a_mod_2) + 0.01f * iteration;

			}

			// ImageAlg 16 uses the same scheme with r² as the start. It subtracts the sine step,
			// places an exponential inside the sine and allows up to 101 steps.
			if (ImageAlg == 16) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				auxil = (float) Math.acos(2f * gridY[i][j] / r);

				double a_real = 0.95 * auxil;
				double a_imag = r * r + 0.0;
				double a_mod_2 = 0.0;
				double shiftReal = -0.2f;
				double shiftImag = 0.2f;
				double shiftScale = 0.01;
				double expScale = 0.2;
				double frequency = 8.0;
				double step = 0.005;
				int iteration;

				for (iteration = 0; iteration <= 100; iteration++) {
					a_mod_2 = a_real * a_real + a_imag * a_imag;

					double a_real_i = a_real - Math.sin(frequency * a_imag + Math.exp(Math.abs(a_imag) * expScale)) * step + shiftScale * shiftReal;
					double a_imag_i = a_imag - Math.sin(frequency * a_real + Math.exp(Math.abs(a_real) * expScale)) * step + shiftScale * shiftImag;

					a_real = Math.abs(a_real_i);
					a_imag = Math.abs(a_imag_i);

					if (a_mod_2 > 10.0) {
						break;
					}

				}

				sourceX[k] = (float) (0.5 * a_real + 0.01f * iteration);
				sourceY[k] = (float) (0.5 * a_imag + 0.01f * iteration);
				sourceZ[k] = (float) (0.5 * a_mod_2 + 0.01f * iteration);

			}

			// ImageAlg 17 works in plain coordinates: c1 runs from 0 to 1 left to right, and c2 is
			// the y coordinate, from 0.5 at the top to -0.5 at the bottom.
			if (ImageAlg == 17) {

				float c1 = 0.5f + gridX[i][j] / ratio;
				float c2 = gridY[i][j];
				float c3 = (float) (Math.sqrt((c1 * c1) + (c2 * c2) + 1e-06f) / 1.42f);
				sourceX[k] = (float) (Math.sin(Math.PI * c1 + Math.PI / 2) + 0.2f * Math.cos(3 * Math.PI * c3));

				sourceY[k] = (float) (Math.sin(Math.PI * c2 + 2 * Math.PI / 3) + 0.2f * Math.cos(5 * Math.PI * c1));

				sourceZ[k] = (float) (Math.sin(Math.PI * c3 + Math.PI / 3) + 0.2f * Math.cos(8 * Math.PI * c2));

			}

			// ImageAlg 18 maps x to c1, from π + 2 at the left to π - 2 at the right. It maps y to
			// c2, from -π + 1 at the top to -π - 1 at the bottom.
			if (ImageAlg == 18) {
				float c1 = (float) (Math.PI + 2f * (-2f * gridX[i][j] / ratio));
				float c2 = (float) (-Math.PI + 2f * gridY[i][j]);
				float c3 = (float) Math.sqrt(Math.pow(Math.sin(c1), 2) + Math.pow(Math.sin(c2), 2) + 1e-04f);
				
				sourceX[k] = (float) Math.sin(Math.cos(c1) + 0.4f * Math.sin(Math.PI * Math.sin(c1 * c2)));

				sourceY[k] = (float) Math.sin(Math.sin(c1) + 0.4f * Math.sin(Math.PI * Math.sin(c2 * c3 * sourceX[k])));

				sourceZ[k] = (float) Math.sin(Math.cos(c2) + 0.4f * Math.sin(Math.PI * Math.sin(sourceY[k] * sourceX[k])));

				// As in ImageAlg 1, the first sourceX only seeds the chain and is then replaced
				// using sourceY and sourceZ.
				sourceX[k] = (float) Math.sin(Math.cos(c1) + 0.4f * Math.sin(Math.PI * Math.sin(sourceY[k] * sourceZ[k])));
			}

			if (ImageAlg == 19) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				auxil = (float) Math.acos(2f * gridY[i][j] / r);

				sourceX[k] = (float) (Math.cos(auxil) + Math.cos(5 * Math.PI * Math.sin(r * auxil)) / 15.0);
				sourceY[k] = (float) (Math.sin(auxil) + Math.sin(5 * Math.PI * Math.sin(r * auxil)) / 15.0);
				sourceZ[k] = (float) (Math.cos(r) + Math.sin(5 * Math.PI * Math.sin(auxil * r)) / 15.0);

			}

			if (ImageAlg == 20) {

				float c1 = (float) (Math.PI * (2f * gridX[i][j] / ratio));

				float c2 = (float) (Math.PI * (0.5f - gridY[i][j]));
								
				sourceX[k] = (float) (Math.cos(c1) + Math.cos(5 * Math.PI * Math.sin(c2 * c1)) / 15.0);

				sourceY[k] = (float) (Math.sin(c1) + Math.sin(5 * Math.PI * Math.sin(c2 * c1)) / 15.0);

				sourceZ[k] = (float) (Math.cos(c2) + Math.sin(5 * Math.PI * Math.sin(c1 * c2)) / 15.0);

			}

			if (ImageAlg == 21) {
				sourceX[k] = (float) Math.sin(Math.cos(auxil) + Math.sin(5 * Math.PI * r) / 15.0);

				sourceY[k] = (float) Math.sin(Math.sin(auxil) + Math.sin(5 * Math.PI * r) / 15.0);

				sourceZ[k] = (float) Math.sin(Math.cos(r) + Math.sin(5 * Math.PI * auxil) / 15.0);
			}

			if (ImageAlg == 22) {
				float c1 = (float) (Math.PI * (-2f * gridX[i][j] / ratio));
				float c2 = (float) (2 * Math.PI * gridY[i][j]);

				sourceX[k] = (float) Math.sin(Math.cos(c1) + Math.sin(5 * Math.PI * c2) / 15.0);

				sourceY[k] = (float) Math.sin(Math.sin(c1) + Math.sin(5 * Math.PI * c2) / 15.0);

				sourceZ[k] = (float) Math.sin(Math.cos(c2) + Math.sin(5 * Math.PI * c1) / 15.0);
			}

			// ImageAlg 23 and 27 differ in frequency (8 against 5) and step size (0.005 against
			// 0.01). Both output the signed, pre-abs values nextReal and nextImag scaled by 0.75,
			// plus 0.005 per step.
			if (ImageAlg == 23) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				auxil = (float) Math.acos(2f * gridY[i][j] / r);
				double a_real = 0.95f * Math.abs(auxil);
				double a_imag = r;
				double nextReal = 0.0;
				double nextImag = 0.0;
				double a_mod_2 = 0.0;
				double logScale = 2.0;
				double frequency = 8.0;
				double step = 0.005;
				int iteration;

				for (iteration = 0; iteration <= 60; iteration++) {
					a_mod_2 = a_real * a_real + a_imag * a_imag;

					nextReal = a_real + Math.sin(frequency * a_imag + Math.log(Math.abs(a_imag) * logScale)) * step;
					nextImag = a_imag + Math.sin(frequency * a_real + Math.log(Math.abs(a_real) * logScale)) * step;

					a_real = Math.abs(nextReal);
					a_imag = Math.abs(nextImag);

					if (a_mod_2 > 10.0) {
						break;
					}
				}

				sourceX[k] = (float) (0.75 * nextReal + 0.005f * iteration);
				sourceY[k] = (float) (0.75 * nextImag + 0.005f * iteration);
				sourceZ[k] = (float) (0.75 * a_mod_2 + 0.005f * iteration);

			}

			// ImageAlg 24 adds a cross term, 0.005 times the other coordinate, to each step. It
			// also uses a larger step of 0.05 and allows up to 101 steps.
			if (ImageAlg == 24) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				auxil = (float) Math.acos(2f * gridY[i][j] / r);
				double a_real = 0.95 * Math.abs(auxil);
				double a_imag = Math.abs(r);
				double nextReal = 0.0;
				double nextImag = 0.0;
				double a_mod_2 = 0.0;
				double crossScale = 0.005;
				double logScale = 2.0;
				double frequency = 5.0;
				double step = 0.05;
				int iteration;

				for (iteration = 0; iteration <= 100; iteration++) {
					a_mod_2 = a_real * a_real + a_imag * a_imag;

					nextReal = Math.sin(frequency * a_imag + Math.log(Math.abs(a_imag) * logScale)) * step + a_real + crossScale * a_imag;
					nextImag = Math.sin(frequency * a_real + Math.log(Math.abs(a_real) * logScale)) * step + a_imag + crossScale * a_real;

					a_real = Math.abs(nextReal);
					a_imag = Math.abs(nextImag);

					if (a_mod_2 > 10.0) {
						break;
					}
				}

				sourceX[k] = (float) (0.5 * nextReal + 0.01f * iteration);
				sourceY[k] = (float) (0.5 * nextImag + 0.01f * iteration);
				sourceZ[k] = (float) (0.5 * a_mod_2 + 0.01f * iteration);
			}

			// ImageAlg 25 chains its components: sourceY reads sourceX and sourceZ reads sourceY,
			// so they must be computed in this order.
			if (ImageAlg == 25) {
				r = (float) Math.sqrt((Math.pow(2f * gridY[i][j], 2) + (Math.pow(2f * gridX[i][j] / ratio, 2))));
				auxil = (float) Math.acos(2f * gridY[i][j] / r);
				sourceX[k] = (float) Math.sin(Math.cos(auxil) + 0.1f * Math.sin(5 * Math.PI * r));

				sourceY[k] = (float) Math.sin(Math.sin(sourceX[k] + auxil) + 0.1f * Math.sin(5 * Math.PI * r));

				sourceZ[k] = (float) Math.sin(Math.cos(sourceY[k] + r) + 0.1f * Math.sin(5 * Math.PI * auxil));

			}

			// ImageAlg 26 uses the full-turn angle of ImageAlg 5 with gentler waves (0.15·r,
			// angular frequency 2) and a numerator factor of 3.
			if (ImageAlg == 26) {
				r = (float) Math.sqrt((Math.pow(2f * gridY[i][j], 2) + (Math.pow(2f * gridX[i][j] / ratio, 2))));
				float position = 0.5f + gridX[i][j] / ratio;
				auxil = 0f;
				if (r != 0)
					auxil = (float) Math.acos(2f * gridY[i][j] / r);
				if (position > 0.5f)
					auxil = 6.28f - auxil;

				float wave1 = (float) Math.sin(0.5f * r + 1.57f + 0.15f * r * Math.sin(2f * auxil + 6f * r));
				float wave2 = (float) Math.sin(0.5f * r + 1.57f + 0.15f * r * Math.sin(2f * auxil + 8f * r));
				float wave3 = (float) Math.sin(0.5f * r + 1.57f + 0.15f * r * Math.sin(2f * auxil + 10f * r));
				auxil = Math.abs(wave1);
				r = Math.abs(wave2);
				radius = Math.abs(wave3);

				float factor = 5f;
				float denom1 = 1f + (1f - auxil) * factor;
				float denom2 = 1f + (1f - r) * factor;
				float denom3 = 1f + (1f - radius) * factor;
				factor = 3f;

				sourceX[k] = factor * auxil / (denom1 * denom1 * denom1);
				sourceY[k] = factor * r / (denom2 * denom2 * denom2);
				sourceZ[k] = factor * radius / (denom3 * denom3 * denom3);

			}

			if (ImageAlg == 27) {
				r = (float) Math.sqrt(Math.pow(2f * gridY[i][j], 2) + Math.pow(2f * gridX[i][j] / ratio, 2) + 1e-07f);
				auxil = (float) Math.acos(2f * gridY[i][j] / r);

				double a_real = 0.95f * Math.abs(auxil);
				double a_imag = 1f * Math.abs(r);
				double nextReal = 0.0;
				double nextImag = 0.0;
				double a_mod_2 = 0.0;
				double logScale = 2.0;
				double frequency = 5.0;
				double step = 0.01;
				int iteration;

				for (iteration = 0; iteration <= 60; iteration++) {
					a_mod_2 = a_real * a_real + a_imag * a_imag;

					nextReal = a_real + Math.sin(frequency * a_imag + Math.log(Math.abs(a_imag) * logScale)) * step;
					nextImag = a_imag + Math.sin(frequency * a_real + Math.log(Math.abs(a_real) * logScale)) * step;

					a_real = Math.abs(nextReal);
					a_imag = Math.abs(nextImag);

					if (a_mod_2 > 10.0) {
						break;
					}
				}

				sourceX[k] = (float) (0.75 * nextReal + 0.005f * iteration);
				sourceY[k] = (float) (0.75 * nextImag + 0.005f * iteration);
				sourceZ[k] = (float) (0.75 * a_mod_2 + 0.005f * iteration);
				
			}

			// ImageAlg 28 and 29 offset each component by a squared sine of another value inside
			// an outer sine, so each lies in -1 to 1. Their x formulas match. For y and z, 29
			// scales r and radius by π instead of adding π.
			if (ImageAlg == 28) {
				r = (float) Math.sqrt((Math.pow(2f * gridY[i][j], 2) + (Math.pow(2f * gridX[i][j] / ratio, 2))));
				auxil = 0f;
				if (r != 0)
					auxil = (float) Math.acos(2f * gridY[i][j] / r);

				radius = (float) (Math.sqrt(auxil * auxil + r * r + 1e-05f) / 1.42f);

				sourceX[k] = (float) Math.sin(Math.PI + auxil + 0.5 * Math.pow(Math.sin(2 * Math.PI * radius), 2.0));
				sourceY[k] = (float) Math.sin(Math.PI + r + 0.5 * Math.pow(Math.sin(2.3f * Math.PI * auxil), 2.0));
				sourceZ[k] = (float) Math.sin(Math.PI + radius + 0.5 * Math.pow(Math.sin(2.7f * Math.PI * r), 2.0));

			}

			if (ImageAlg == 29) {
				r = (float) Math.sqrt((Math.pow(2f * gridY[i][j], 2) + (Math.pow(2f * gridX[i][j] / ratio, 2))));
				auxil = 0f;
				if (r != 0)
					auxil = (float) Math.acos(2f * gridY[i][j] / r);

				radius = (float) (Math.sqrt(auxil * auxil + r * r + 1e-05f) / 1.42f);

				sourceX[k] = (float) Math.sin(Math.PI + auxil + 0.5 * Math.pow(Math.sin(2 * Math.PI * radius), 2.0));
				sourceY[k] = (float) Math.sin(Math.PI * r + 0.5 * Math.pow(Math.sin(2.3f * Math.PI * auxil), 2.0));
				sourceZ[k] = (float) Math.sin(Math.PI * radius + 0.5 * Math.pow(Math.sin(2.7f * Math.PI * r), 2.0));
			}

			// Advances i and j in step with k, the same row-major walk Mosaic uses, so sourceX[k]
			// belongs to vertex (i, j).
			j++;
			if (j == colMax + 1) {
				i++;
				j = 0;
			}
		}
	}
}
