/*
 * Static helpers for OpenGL ES on Android: direct native-order buffers, color conversion to float
 * RGBA, texture creation for GL10 and GLES20, and shader compilation and program linking. They
 * also load raw resources as a Bitmap or a String. GL calls act on the context current on the
 * calling thread, so they belong on the GL thread. The texture methods recycle the Bitmap they
 * receive. saveFile, the one instance method, writes a string to external storage.
 */
package org.talbevan.android.shadylibcore.renderer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class GLUtils {

    /* FloatBuffer */

    public static FloatBuffer allocateFloatBuffer(int size) {
        // A float takes four bytes, so size 12 reserves 48 bytes; the buffer is direct and in
        // native byte order so native GL code reads the floats in the device's own layout.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer result = byteBuffer.asFloatBuffer();
        result.position(0);
        return result;
    }

    public static FloatBuffer allocateFloatBuffer(@NonNull float[] floatArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(floatArray.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer result = byteBuffer.asFloatBuffer();
        // put leaves the position after the data; resetting it to 0 makes GL read from the first
        // element.
        result.put(floatArray);
        result.position(0);
        return result;
    }

    /* ShortBuffer */

    public static ShortBuffer allocateShortBuffer(int size) {
        // Two bytes per short, so 6 indices take 12 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(size * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer result = byteBuffer.asShortBuffer();
        result.position(0);
        return result;
    }

    public static ShortBuffer allocateShortBuffer(@NonNull short[] shortArray) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(shortArray.length * 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        ShortBuffer result = byteBuffer.asShortBuffer();
        result.put(shortArray);
        result.position(0);
        return result;
    }

    /* Color from int to float[] */

    // 0.0 <= alpha <= 1.0
    public static float[] convertColorResourceToRGBA(int color, float alpha) {
        // Reads the low 24 bits as 0xRRGGBB and ignores any alpha byte; for example, 0x336699
        // gives red 0x33 = 51, 51/255 = 0.2, green 0.4 and blue 0.6, with alpha passed through
        // unchanged.
        float red = ((color & 0xff0000) >> 16) / 255.0f;
        float green = ((color & 0xff00) >> 8) / 255.0f;
        float blue = ((color & 0xff)) / 255.0f;

        return new float[] {red, green, blue, alpha};
    }

    /**
     * Components are expected in 0..255; values outside that range give unclamped results outside
     * 0..1.
     */
    public static float[] convertColorComponentsToRGBA(int red, int green, int blue, float alpha) {
        float fRed = red / 255.0f;
        float fGreen = green / 255.0f;
        float fBlue = blue / 255.0f;

        return new float[] {fRed, fGreen, fBlue, alpha};
    }

    /* Generate texture */

    public static int GL10_generateTexture2D(@NonNull GL10 gl, @NonNull Bitmap bitmap, int filtering) {
        int[] texHandle = new int[1];

        // Generates one texture name and binds it, so the parameter and upload calls that follow
        // apply to this texture.
        gl.glGenTextures(1, texHandle, 0);
        int id = texHandle[0];

        gl.glBindTexture(GL10.GL_TEXTURE_2D, id);

        // filtering is a GL filter constant such as GL_LINEAR or GL_NEAREST and is used for both
        // minification and magnification.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filtering);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filtering);

        // Uploads the bitmap as mipmap level 0, with the format taken from the bitmap and no
        // border.
        android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // Recycling frees the bitmap's pixels, so the caller must not use the bitmap after this
        // call.
        bitmap.recycle();
        return id;
    }

    public static int GL10_generateTextureCubeMap(@NonNull GL10 gl, @NonNull Bitmap bitmap, int filtering) {
        int[] texHandle = new int[1];

        gl.glGenTextures(1, texHandle, 0);
        int id = texHandle[0];

        gl.glBindTexture(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, id);

        gl.glTexParameterf(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, GL10.GL_TEXTURE_MIN_FILTER, filtering);
        gl.glTexParameterf(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP, GL10.GL_TEXTURE_MAG_FILTER, filtering);

        // Same bitmap on all six cube faces
        for (int i = 0; i < 6; i++) {
            // The six face targets are consecutive values starting at POSITIVE_X, so adding i
            // walks +X, -X, +Y, -Y, +Z, -Z.
            android.opengl.GLUtils.texImage2D(GL11ExtensionPack.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, bitmap, 0);
        }

        bitmap.recycle();
        return id;
    }

    /**
     * Padding with spaces stops prefix matches; for example, "GL_OES_foo" does not match inside
     * "GL_OES_foo_bar".
     */
    public static boolean GL10_isExtensionSupported(@NonNull GL10 gl, String extension) {
        // Whole-name test on the space-separated extension list.
        return (" " + gl.glGetString(GL10.GL_EXTENSIONS) + " ").contains(" " + extension + " ");
    }

    /**
     * Follows the same steps as the GL10 version through the GLES20 static bindings, for a 2D
     * target only.
     */
    public static int GL20_generateTexture2D(@NonNull Bitmap bitmap, int filtering) {
        int[] texHandle = new int[1];

        GLES20.glGenTextures(1, texHandle, 0);
        int id = texHandle[0];

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filtering);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filtering);

        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        bitmap.recycle();
        return id;
    }

    /* Create shaders */

    public static int GL20_createShaders(String vertexShaderSource, String fragmentShaderSource) {
        // Compiles the vertex shader first, then the fragment shader, and links both; a failure at
        // any step surfaces as an IllegalArgumentException carrying GL's message.
        int vertexShaderHandle = GL20_createShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        if (vertexShaderHandle == 0) {
            throw new IllegalArgumentException("Can't load vertex shader!");
        }

        int fragShaderHandle = GL20_createShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        if (fragShaderHandle == 0) {
            throw new IllegalArgumentException("Can't load fragment shader!");
        }

        return GL20_createShaderProgram(vertexShaderHandle, fragShaderHandle);
    }

    private static int GL20_createShader(int type, String shaderSource) {
        // Create a shader (vertex or fragment)
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            throw new IllegalArgumentException("Can't create shader! -> " + GLES20.glGetShaderInfoLog(shader));
        }

        // Add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderSource);
        GLES20.glCompileShader(shader);

        // Check for errors
        final int[] isCompiled = new int[1];
        // glCompileShader reports nothing itself, so the outcome is read back as
        // GL_COMPILE_STATUS.
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, isCompiled, 0);

        if (isCompiled[0] == GLES20.GL_FALSE) {
            String infoLog = GLES20.glGetShaderInfoLog(shader);
            // The info log is read before the shader is deleted, because the deleted handle can no
            // longer supply it.
            GLES20.glDeleteShader(shader);
            throw new IllegalArgumentException("Can't link shader! -> " + infoLog);
        }

        return shader;
    }

    /**
     * Returns the linked program handle; the two shaders stay attached and are not deleted here.
     */
    private static int GL20_createShaderProgram(int vertexShaderHandle, int fragmentShaderHandle) {
        // Create a program object and store the handle to it.
        int program = GLES20.glCreateProgram();

        if (program == 0) {
            throw new IllegalArgumentException("Can't create shader program! -> " + GLES20.glGetProgramInfoLog(program));
        }

        // Bind the vertex shader to the program object.
        GLES20.glAttachShader(program, vertexShaderHandle);
        // Bind the fragment shader to the program object.
        GLES20.glAttachShader(program, fragmentShaderHandle);
        // Link the two shaders together into a program
        GLES20.glLinkProgram(program);

        // Check for errors
        final int[] isLinked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, isLinked, 0);

        // GL_LINK_STATUS is GL_TRUE only on success; on failure the program is deleted before the
        // throw.
        if (isLinked[0] != GLES20.GL_TRUE) {
            String infoLog = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalArgumentException("Can't link shader program! -> " + infoLog);
        }

        return program;
    }

    /* Load raw shader/texture */

    public static Bitmap loadBitmap(@NonNull Context context, int textureId) {
        // Returns null when the app's own Resources cannot be obtained or the stream cannot be
        // decoded.
        InputStream is = null;
        Bitmap bitmap = null;
        PackageManager pm = context.getPackageManager();
        Resources resources = null;

        try {
            // Looks up this package's Resources through PackageManager; a NameNotFoundException is
            // printed and leaves resources null.
            resources = pm.getResourcesForApplication(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (resources != null) {
            is = resources.openRawResource(textureId);

            try {
                // decodeStream returns null for data it cannot decode rather than throwing.
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                try {
                    // The finally block closes the stream even when decoding throws; a failure to
                    // close is only printed.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Reads a raw resource fully into a String, such as shader source; returns null when the
     * package lookup fails or reading throws IOException.
     */
    public static String loadRaw(@NonNull Context context, int shaderId) {
        PackageManager pm = context.getPackageManager();
        Resources resources = null;

        try {
            resources = pm.getResourcesForApplication(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (resources != null) {
            InputStream inputStream = context.getResources().openRawResource(shaderId);

            try {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                int i;
                byte[] bytes = new byte[1024];

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream,
                // writing only the i bytes each read filled.
                while ((i = inputStream.read(bytes)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, i);
                }

                // toString decodes the collected bytes with the platform default charset.
                return byteArrayOutputStream.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /* Save file */

    public void saveFile(String data, String filename) {
        // The target is filename placed directly under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + filename);

        try {
            // createNewFile returns false when the file already exists, so an existing file is
            // left untouched and data is written only to a newly created one.
            boolean fileCreated = file.createNewFile();

            if (fileCreated) {
                FileOutputStream fos = new FileOutputStream(file);
                OutputStreamWriter oos = new OutputStreamWriter(fos);
                oos.append(data);
                // Closing the writer flushes its buffered characters into fos before the file
                // stream is closed.
                oos.close();
                fos.close();
            }

        } catch (Exception e) {
            // Any exception, such as an IO or permission error, is printed and swallowed, so the
            // caller gets no signal.
            e.printStackTrace();
        }
    }
}
