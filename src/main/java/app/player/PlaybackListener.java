/*
 * Receives playback time updates and a completion signal from a player.
 */
package app.player;

public interface PlaybackListener {
    void setTimeUpdate(int time);
    void onComplete();
}
