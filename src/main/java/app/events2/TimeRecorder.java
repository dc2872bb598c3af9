package app.events2;

/**
 * Measures elapsed time between onStart and onStop.
 */
public interface TimeRecorder {

    void onStart();//计时开始

    void onStop();//计时停止

    long getDuration();//获取时长
}
