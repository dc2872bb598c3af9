/*
 * Receives time updates, subtitles with anchor position, mute state changes and stop notifications
 * from a player.
 */
package app.player;

public interface PlayerListener {
    void setTimeUpdate(int time);
    void onSubtitleChanged(CharSequence subtitle, int anchorHorizontal, int anchorVertical);
    void setSoundMute(boolean mute);
    void onStop();
}
