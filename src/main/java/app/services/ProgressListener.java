/*
 * Callback that receives a boolean result together with an integer type.
 */
package app.services;

public interface ProgressListener{
        void onStateChanged(boolean result,int type);
    }
