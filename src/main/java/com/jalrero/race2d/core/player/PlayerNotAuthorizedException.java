/*
 * Unchecked exception that Player throws for remote operations attempted without valid
 * credentials.
 */
package com.jalrero.race2d.core.player;

public class PlayerNotAuthorizedException extends RuntimeException {


}
