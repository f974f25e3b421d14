/*
 * Builds a FontLayout from a plain-text metrics file under the asset folder ROOT_DIR. The first
 * line must hold a float: the default character height. Each later line gives a character followed
 * by start x, end x and height, separated by single spaces. After the file is read, a space
 * character with fixed metrics is added last. A bad height on the first line and any I/O failure
 * both end the load with a RuntimeException.
 */
package com.jalrero.race2d.platform.loader;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalrero.race2d.core.game.content.fonts.FontLayout;
import com.jalrero.race2d.core.game.loader.FontLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AndroidFontLoader implements FontLoader {

    private Context context;

    public AndroidFontLoader(Context context) {
        this.context = context;
    }

    @Override
    public FontLayout loadLayout(String fontName) {
        AssetManager assets = context.getAssets();
        String fileName;
        InputStream inputStream;
        BufferedReader reader;
        String line;
        String[] words;
        char ch;
        float startX;
        float endX;
        final FontLayout layout;

        try {
            // The extension is optional: "arial" and "arial.txt" open the same file.
            fileName = fontName.endsWith(".txt") ? fontName : fontName + ".txt";
            inputStream = assets.open(ROOT_DIR + "/" + fileName);
            reader = new BufferedReader(new InputStreamReader(inputStream));

            layout = new FontLayout();

            line = reader.readLine();
            float charHeight;
            try {
                charHeight = Float.parseFloat(line);
                layout.setCharHeight(charHeight);
            } catch (NumberFormatException e) {
                throw new RuntimeException(String.format("Failed to read font char height in %s", fileName));
            }

            while ((line = reader.readLine()) != null) {
                words = line.split(" ");
                // Lines with fewer than four fields are skipped, and this includes blank lines,
                // which split into a single empty field; fields after the fourth are ignored.
                if (words.length >= 4) {
                    // Only the first character of the first field is used, so the row "A 0.1 0.2
                    // 1" maps 'A' to {0.1, 0.2, 1}.
                    ch = words[0].charAt(0);
                    try {
                        startX = Float.parseFloat(words[1]);
                        endX = Float.parseFloat(words[2]);
                        // The fourth field reuses charHeight, so each character carries its own
                        // height in the third slot of its array.
                        charHeight = Float.parseFloat(words[3]);
                    } catch (NumberFormatException e) {
                        // A row with a bad number is dropped silently.
                        continue;
                    }
                    layout.appendCharacter(ch,
                            new float[]{startX, endX, charHeight});
                }
            }

            // The space entry is added after all rows from the file, with fixed start 0.9, end 0
            // and height 1.
            layout.appendCharacter(' ',
                    new float[]{0.9f, 0, 1});

            reader.close();
            inputStream.close();

            return layout;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e.getMessage(), e);
        }
    }

}
