/*
 * Encoding hook supplied from outside and passed to the web service by Player.init.
 */
package com.jalrero.race2d.core.player;

public interface Base64Encoder {

    String encode(String s);

}
