/*
 * Plays one sound resource at a time through a single static MediaPlayer shared by all callers.
 * Each call releases the previous player before creating one for the new resource, so starting a
 * sound cuts off the one before it.
 */
package com.vellara.scan;

import android.content.Context;
import android.media.MediaPlayer;

class MediaPlayerUtil {
    private static MediaPlayer player = null;

    /**
     * 播放音频
     */
    static void playSound(Context contex, int res) {
        try {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(contex, res);
            //播放媒体错误时释放播放器
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mp != null) {
                        mp.release();
                    }
                    return false;
                }
            });
            player.start();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (player != null) {
                player.release();
            }
        }
    }
}
