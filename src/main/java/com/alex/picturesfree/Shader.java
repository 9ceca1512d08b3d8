package com.alex.picturesfree;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * The renderer's GL program. The constructor compiles and links it and makes it current, so the
 * buffers, texture and uniforms linked afterwards stay bound for every frame.
 */
public class Shader {

	private int program;

	public Shader(String vertexCode, String fragmentCode) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexCode));
		GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentCode));
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);
	}

	private static int compile(int type, String code) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, code);
		GLES20.glCompileShader(shader);
		return shader;
	}

	// GL keeps a pointer to each buffer, so what the renderer puts in it later is what is drawn.
	private void linkBuffer(String name, int size, FloatBuffer buffer) {
		int handle = GLES20.glGetAttribLocation(program, name);
		GLES20.glEnableVertexAttribArray(handle);
		GLES20.glVertexAttribPointer(handle, size, GLES20.GL_FLOAT, false, 0, buffer);
	}

	public void linkVertexBuffer(FloatBuffer vertexBuffer) {
		linkBuffer("a_vertex", 3, vertexBuffer);
	}

	public void linkNormalBuffer(FloatBuffer normalBuffer) {
		linkBuffer("a_normal", 3, normalBuffer);
	}

	public void linkColorBuffer(FloatBuffer colorBuffer) {
		linkBuffer("a_color", 4, colorBuffer);
	}

	// The fragment shader samples one texture, so a second one is not bound.
	public void linkTexture(Texture texture0, Texture texture1) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture0.getName());
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_texture0"), 0);
	}

	public void linkModelViewProjectionMatrix(float[] modelViewProjectionMatrix) {
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_modelViewProjectionMatrix"), 1, false, modelViewProjectionMatrix, 0);
	}

	public void linkCamera(float xCamera, float yCamera, float zCamera) {
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "u_camera"), xCamera, yCamera, zCamera);
	}

	public void linkLightSource(float xLightPosition, float yLightPosition, float zLightPosition) {
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "u_lightPosition"), xLightPosition, yLightPosition, zLightPosition);
	}
}
