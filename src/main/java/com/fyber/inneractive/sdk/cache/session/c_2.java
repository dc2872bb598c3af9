/*
 * Runnable that records one session event and then persists the state. Holding the lock object
 * c.c, it either replaces c.a for NEW_SESSION or raises one counter of the e_2 stored under key b.
 * It then turns the d_2 into JSON, writes it to session_details.json and reports the outcome to an
 * optional listener.
 */
package com.fyber.inneractive.sdk.cache.session;

import com.fyber.inneractive.sdk.util.n_2;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class c_2 implements Runnable {

    public final d_2 c;
    public final com.fyber.inneractive.sdk.cache.session.enums.a_2 a;
    public final com.fyber.inneractive.sdk.cache.session.enums.b_2 b;

    public c_2(d_2 manager, com.fyber.inneractive.sdk.cache.session.enums.a_2 type,
            com.fyber.inneractive.sdk.cache.session.enums.b_2 key) {
        this.c = manager;
        this.a = type;
        this.b = key;
    }

    @Override
    public void run() {
        boolean success;
        // The update, the serialization, the write and the listener call all sit inside this one
        // lock, so two runnables sharing c cannot interleave these steps.
        synchronized (this.c.c) {
            if (this.a != com.fyber.inneractive.sdk.cache.session.enums.a_2.NEW_SESSION) {
                e_2 counter = this.c.a.a.get(this.b);
                // A key with no counter skips the increment, but the file is still rewritten and
                // the listener still called.
                if (counter != null) {
                    // Increments the counter matching the event type's position
                    switch (this.a.ordinal()) {
                        case 0:
                            counter.a++;
                            break;
                        case 1:
                            counter.b++;
                            break;
                        case 2:
                            counter.c++;
                            break;
                    }
                }
            } else {
                // NEW_SESSION increments nothing; it swaps in a new f_2 before the state is saved.
                this.c.a = new f_2();
            }
            JSONObject json = d_2.a(this.c);
            try {
                success = n_2.a("session_details.json", n_2.a, json.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is reported as an unsuccessful write instead of being
                // thrown, so the listener still hears about it.
                success = false;
            }
            // The listener receives the same JSON object that was written to the file.
            d_2.a_2 listener = this.c.e;
            if (listener != null) {
                listener.a(this.c, success, json);
            }
        }
    }
}
