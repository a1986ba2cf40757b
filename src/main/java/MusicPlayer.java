/*
 * Keeps at most one MMAPI Player. play closes any current player before it creates, prefetches,
 * realizes and starts a new one from a resource stream, and stop closes the player without
 * starting another.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer {
    private Player player;

    /**
     * The previous player is closed even when enabled is false, so a false call silences the
     * music. Every exception is caught and printed, and the caller gets no failure signal.
     */
    public void play(String resource, String type, int loopCount, boolean enabled) {
        try {
            if (player != null) {
                // 确保上一个播放器完全关闭
                Thread.sleep(100);
                player.stop();
                player.close();
                player = null;
            }

            if (!enabled) {
                return;
            }

            player = Manager.createPlayer(getClass().getResourceAsStream(resource), type);
            player.prefetch();
            player.realize();
            player.setLoopCount(loopCount);
            player.start();
        } catch (IOException e) {
            System.out.println("\u5824\u73cb1:" + e.getMessage() + " \u7951\u90fd");
        } catch (MediaException e) {
            System.out.println("\u5824\u73cb2:" + e.getMessage() + " \u7951\u90fd");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }

            player.close();
            player = null;
        }
    }
}
