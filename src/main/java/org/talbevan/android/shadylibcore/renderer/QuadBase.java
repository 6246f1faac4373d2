/*
 * Renders a fragment shader in two passes per frame: first into an offscreen texture of reduced
 * size, then stretched over the target framebuffer with a copy shader. The constructor only works
 * out sizes and takes no GL calls, so it can run anywhere, but init must run once on the GL thread
 * before any draw. init compiles both programs, looks up their attribute and uniform handles and
 * creates the texture and its framebuffer; draw binds them in turn and reuses the same quad
 * buffers through drawQuad. Both init and draw leave the target framebuffer bound when they
 * return.
 */
package org.talbevan.android.shadylibcore.renderer;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Full-screen quad. The fragment shader is drawn into an offscreen texture of width/resolution by
 * height/resolution pixels, which is then stretched over width by height of the given framebuffer.
 * Needs a current GLES 2 context from init on.
 */
public class QuadBase {

    /**
     * Maps clip-space corners to texture coordinates: (-1, -1) gives uv (0, 0) and (1, 1) gives
     * (1, 1), so the copy pass samples the whole texture.
     */
    private final static String VERTEX_SHADER =
            "attribute vec2 vertex;" +
            "varying vec2 uv;" +

            "void main() {" +
            "    uv = vertex * 0.5 + 0.5;" +
            "    gl_Position = vec4(vertex, 0.0, 1.0);" +
            "}";

    // Copies the offscreen texture to the target framebuffer.
    private final static String TEXTURE_SHADER =
            "precision mediump float;" +
            "uniform sampler2D frame;" +
            "varying vec2 uv;" +

            "void main() {" +
            "    gl_FragColor = texture2D(frame, uv);" +
            "}";

    // Two triangles covering clip space
    private final static float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Triangles 0-1-2 and 2-1-3 share the diagonal from (1, -1) to (-1, 1); GL_UNSIGNED_SHORT in
     * drawQuad matches this short type.
     */
    private final static short[] INDICES = {0, 1, 2, 2, 1, 3};

    /**
     * Client-side arrays handed straight to glVertexAttribPointer and glDrawElements, so no GL
     * buffer objects are created or freed.
     */
    private final FloatBuffer vertexBuffer = GLUtils.allocateFloatBuffer(VERTICES);
    private final ShortBuffer indexBuffer = GLUtils.allocateShortBuffer(INDICES);

    private int width;
    private int height;
    private int offscreenWidth;
    private int offscreenHeight;
    /**
     * The framebuffer to show the result in; init and draw bind it again before returning.
     */
    private int framebuffer;

    private int program;
    private int vertexHandle;
    /**
     * Handles for the time, swipe, position and resolution uniforms; a uniform the shader lacks
     * gets -1, and GLES ignores glUniform calls on -1.
     */
    private int timeHandle;
    private int swipeHandle;
    private int positionHandle;
    private int resolutionHandle;

    private int textureProgram;
    private int textureVertexHandle;
    private int frameHandle;

    private int offscreenTexture;
    private int offscreenFramebuffer;

    /**
     * resolution is the size of one offscreen pixel in screen pixels, e.g. 4 with 1080 by 1920
     * gives 270 by 480.
     */
    public QuadBase(Context context, int width, int height, int resolution, int framebuffer) {
        this.width = width;
        this.height = height;
        // Integer division floors the size, and max keeps at least one pixel: width 3 at
        // resolution 4 gives 0, raised to 1. A resolution of 0 throws ArithmeticException here.
        this.offscreenWidth = Math.max(1, width / resolution);
        this.offscreenHeight = Math.max(1, height / resolution);
        this.framebuffer = framebuffer;
    }

    /**
     * The fragment shader is compiled against VERTEX_SHADER, so it receives the varying uv.
     */
    public void init(String fragmentShader) {
        program = GLUtils.GL20_createShaders(VERTEX_SHADER, fragmentShader);
        vertexHandle = GLES20.glGetAttribLocation(program, "vertex");
        timeHandle = GLES20.glGetUniformLocation(program, "time");
        swipeHandle = GLES20.glGetUniformLocation(program, "swipe");
        positionHandle = GLES20.glGetUniformLocation(program, "position");
        resolutionHandle = GLES20.glGetUniformLocation(program, "resolution");

        textureProgram = GLUtils.GL20_createShaders(VERTEX_SHADER, TEXTURE_SHADER);
        textureVertexHandle = GLES20.glGetAttribLocation(textureProgram, "vertex");
        frameHandle = GLES20.glGetUniformLocation(textureProgram, "frame");

        // Offscreen texture, smoothed when stretched; edges clamped as GLES 2 needs for sizes that
        // are not powers of two
        int[] handles = new int[1];
        GLES20.glGenTextures(1, handles, 0);
        offscreenTexture = handles[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offscreenTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Null data allocates the storage without uploading pixels; the first draw fills it.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, offscreenWidth, offscreenHeight,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        // Offscreen framebuffer drawing into that texture
        GLES20.glGenFramebuffers(1, handles, 0);
        offscreenFramebuffer = handles[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, offscreenFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, offscreenTexture, 0);
        // An incomplete framebuffer throws here rather than letting draw render into nothing.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new IllegalStateException("Can't create offscreen framebuffer!");
        }
        // Restores the target so anything drawn after init lands on it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
    }

    /**
     * time in seconds, swipe the swipe angle, (x, y) the position uniform.
     */
    public void draw(float time, float swipe, float x, float y) {
        // Fragment shader into the offscreen texture
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, offscreenFramebuffer);
        // The viewport must match the texture, or the shader would cover only part of it or run
        // past its edges.
        GLES20.glViewport(0, 0, offscreenWidth, offscreenHeight);
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(timeHandle, time);
        GLES20.glUniform1f(swipeHandle, swipe);
        GLES20.glUniform2f(positionHandle, x, y);
        // The shader gets the offscreen size, not the screen size: 270 by 480 for a 1080 by 1920
        // surface at resolution 4.
        GLES20.glUniform2f(resolutionHandle, offscreenWidth, offscreenHeight);
        drawQuad(vertexHandle);

        // The texture stretched over the target framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(textureProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offscreenTexture);
        // Sampler 0 matches GL_TEXTURE0 activated just above.
        GLES20.glUniform1i(frameHandle, 0);
        drawQuad(textureVertexHandle);
    }

    /**
     * Draws the quad with the program in use, whose vertex attribute is attributeHandle.
     */
    private void drawQuad(int attributeHandle) {
        // The attribute is enabled for this draw only and disabled after, since the two programs
        // have separate attribute handles.
        GLES20.glEnableVertexAttribArray(attributeHandle);
        GLES20.glVertexAttribPointer(attributeHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisableVertexAttribArray(attributeHandle);
    }
}
