/*
 * Forwards dialog button clicks to a wrapped listener that can later be dropped.
 * clearOnWindowDetach registers a listener on the dialog's decor view that nulls the delegate when
 * the window detaches, and onClick does nothing after that. The dialog must already have a window
 * when it is called, because getWindow() is dereferenced directly.
 */
package app.services;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

public final class DialogClickWrapper implements DialogInterface.OnClickListener {

        /**
         * Starts as the constructor's listener and becomes null once the window detaches, if
         * clearOnWindowDetach was used.
         */
        @Nullable
        public DialogInterface.OnClickListener delegate;

        public DialogClickWrapper(@NonNull DialogInterface.OnClickListener delegate) {
            this.delegate = delegate;
        }
    
        @RequiresApi(18)
        public void clearOnWindowDetach(Dialog dialog) {
            dialog.getWindow().getDecorView().getViewTreeObserver()
                    .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                        @Override
                        public void onWindowAttached() {}
            
                        @Override
                        public void onWindowDetached() {
                            delegate = null; // Clear the delegate reference
                        }
                    });
        }    

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Reads the field once into a local, so the null check and the call see the same
            // reference even if a detach clears the field in between.
            DialogInterface.OnClickListener delegate = this.delegate;
            if (delegate != null) {
                delegate.onClick(dialog, which);
            }
        }
    }
