/*
 * Holds static session state: init first sets up Player with the recorder and encoder, then builds
 * the one ContentManager from the loader, which contentManager() hands out.
 */
package com.jalrero.race2d.core.session;

import com.jalrero.race2d.core.game.content.ContentManager;
import com.jalrero.race2d.core.game.loader.Loader;
import com.jalrero.race2d.core.player.Base64Encoder;
import com.jalrero.race2d.core.player.Player;
import com.jalrero.race2d.core.player.Recorder;

public class Session {

    private static ContentManager contentManager;

    private Session() { }

    public static void init(Loader loader, Recorder recorder, Base64Encoder base64Encoder) {
        Player.init(recorder, base64Encoder);
        contentManager = new ContentManager(loader);
    }

    /**
     * Returns null until init has run.
     */
    public static ContentManager contentManager() {
        return contentManager;
    }
}
