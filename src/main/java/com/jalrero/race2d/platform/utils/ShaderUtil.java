/*
 * Builds an OpenGL ES 2.0 program from two raw shader resources. Each source is read as text,
 * compiled and checked. The two shaders are then attached, linked and checked, and their ids are
 * returned together with the program's id. A lazily created private instance serves only the text
 * loading. Compile or link failure throws a RuntimeException, and the GL calls need a current GL
 * context on the calling thread.
 */
package com.jalrero.race2d.platform.utils;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtil {
    private static ShaderUtil instance;

    private ShaderUtil() {
        /* forbid instances */
    }

    /**
     * Reads in a vertex/fragment shader pair, creates a GL program.
     * Upon success, returns the program together with its shader ids.
     */
    public static ShaderProgram setupShaders(Context context, int vertexId, int fragmentId) {
        // Lazy creation gives the static method an object on which to call the private loadShader.
        if (instance == null) {
            instance = new ShaderUtil();
        }

        // This one-element array receives each status query in turn, and a value of zero means the
        // compile or link failed.
        int[] status = new int[1];

        // vertex shader

        final String vertexContent = instance.loadShader(context, vertexId);
        final int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);

        GLES20.glShaderSource(vertexShader, vertexContent);
        GLES20.glCompileShader(vertexShader);

        GLES20.glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(vertexShader);
            throw new RuntimeException("Failed to compile vertex shader.");
        }

        // fragment shader

        final String fragmentContent = instance.loadShader(context, fragmentId);
        final int fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);

        GLES20.glShaderSource(fragmentShader, fragmentContent);
        GLES20.glCompileShader(fragmentShader);

        GLES20.glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            // The vertex shader, which has already compiled, is deleted as well, so neither shader
            // object remains after this failure.
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(fragmentShader);
            throw new RuntimeException("Failed to compile fragment shader.");
        }

        // program

        final int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Validation runs right after linking, but only the link status is queried and checked
        // below.
        GLES20.glValidateProgram(program);

        // check if link successful

        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Failed to link shader program.");
        }

        // The shader ids are returned with the program, so the caller holds all three GL names.
        return new ShaderProgram(program, vertexShader, fragmentShader);
    }

    /**
     * Reads a raw resource line by line and ends each line with CRLF. Returns null if the resource
     * is not found or reading throws an IOException.
     */
    private String loadShader(Context context, int shaderId) {
        StringBuilder shader = new StringBuilder();
        try {
            BufferedReader stream;
            String nextLine;

            InputStream inputStream = context.getResources().openRawResource(shaderId);
            stream = new BufferedReader(new InputStreamReader(inputStream));

            while ((nextLine = stream.readLine()) != null) {
                shader.append(nextLine).append("\r\n");
            }
            stream.close();
        } catch (IOException | Resources.NotFoundException e) {
            return null;
        }
        return shader.toString();
    }

    public static class ShaderProgram {
        public final int program, vertex, fragment;

        ShaderProgram(int program, int vertex, int fragment) {
            this.program = program;
            this.vertex = vertex;
            this.fragment = fragment;
        }
    }
}
