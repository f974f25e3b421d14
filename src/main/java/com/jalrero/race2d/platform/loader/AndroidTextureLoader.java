/*
 * Uploads PNG assets as OpenGL ES 2.0 textures. loadTextures reserves one GL texture name for each
 * entry, then loadTexture decodes each file and binds and fills the name at the same index.
 * Because it calls GLES20 directly, it must run on a thread that has a current GL context. The
 * returned array is the instance's textureIds field, which loadTexture reads, so each call
 * replaces the ids from the previous call.
 */
package com.jalrero.race2d.platform.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.jalrero.race2d.core.game.loader.TextureLoader;

import java.io.InputStream;

import static android.opengl.GLES20.GL_NEAREST;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameteri;

public class AndroidTextureLoader implements TextureLoader {

    private static final String EXTENSION = ".png";

    private Context context;
    private int[] textureIds;

    public AndroidTextureLoader(Context context) {
        this.context = context;
    }

    @Override
    public int[] loadTextures(String[] textures, String path) {
        // An empty or null list is rejected before any GL names are generated.
        if (textures == null || textures.length == 0) {
            throw new RuntimeException("There is no textures in game.");
        }

        textureIds = new int[textures.length];
        // All names are generated up front so that loadTexture can bind textureIds[i] for the i-th
        // file.
        glGenTextures(textureIds.length, textureIds, 0);

        String textureName;
        for (int i = 0; i < textures.length; i++) {
            textureName = textures[i];
            if (textureName == null || textureName.isEmpty()) {
                throw new RuntimeException("Texture has empty file name.");
            }

            // The extension is optional: "grass" becomes "grass.png" and is opened as
            // path/grass.png.
            if (!textureName.endsWith(EXTENSION)) {
                textureName += EXTENSION;
            }

            try {
                loadTexture(textureName, path, i);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        return textureIds;
    }

    private void loadTexture(String textureName, String path, int i) throws Exception {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning off density scaling keeps the bitmap at the file's own pixel size.
        options.inScaled = false;

        InputStream is = context.getAssets().open(path + "/" + textureName);
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);

        glBindTexture(GL_TEXTURE_2D, textureIds[i]);
        // Nearest filtering for both shrinking and enlarging gives hard pixel edges and needs no
        // mipmaps.
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
        // Uploads the bitmap as mipmap level 0, and GLUtils picks the format and type from the
        // bitmap itself.
        GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);

        // GL already holds a copy of the pixels, so the Java bitmap can be freed right away.
        if (bitmap != null) {
            bitmap.recycle();
        }

        is.close();
    }

}
