/*
 * Callback base for an OkHttp call: subclasses must handle response and failure, while progress
 * reporting is optional and ignored by default.
 */
package app.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class TaskCallback {

    public abstract void onResponse(Call call, Response response);

    public abstract void onFailure(Call call, IOException e);

    public void onProgress(Call call, long total, long sofar) {
    }

}
