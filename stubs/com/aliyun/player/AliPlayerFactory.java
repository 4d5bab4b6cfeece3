/*
 * Stand-in for the Aliyun player SDK's AliPlayerFactory (not served): creates a player that plays
 * through the host's android.media.MediaPlayer.
 */
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new MediaAliPlayer();
    }
}
