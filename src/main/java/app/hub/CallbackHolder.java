/*
 * Holds one process-wide EventSink that any code can register and fetch later. The holder is
 * created lazily, using double-checked locking on a volatile field.
 */
package app.hub;

public class CallbackHolder {
    private static volatile CallbackHolder instance;
    public static CallbackHolder getInstance(){
        if (instance == null){
            synchronized (CallbackHolder.class){
                if (instance == null){
                 instance = new CallbackHolder();
                }
            }
        }
        return instance;
    }
   private CallbackHolder(){

   }
    /**
     * Null until setCallback runs. Each call replaces the previous sink, and volatile makes the
     * latest sink visible to other threads.
     */
    private volatile EventSink callback;

    public void setCallback(EventSink callback) {
        this.callback = callback;
    }

    public EventSink getCallback() {
        return callback;
    }
}
