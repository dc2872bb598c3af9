// Replacement for the tjbaobao framework's BaseApplication (not served), written from the
// project's calls: MyApplication hands its Application to init(), and the DAOs and renderers read
// it back through getContext().
package com.tjbaobao.framework.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication {
    private static Application application;

    public static void init(Application app) {
        application = app;
    }

    public static Context getContext() {
        return application;
    }
}
