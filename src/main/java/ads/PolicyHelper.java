package ads;

import android.content.Context;

import com.ixtafen.lib.log.IxtafenLog;

import util.ClassFinder;

public class PolicyHelper {

    /**
     * Runs the policy SDK's network check, which shows the network error dialog when offline. The
     * policy SDK is an optional module, so it is looked up by name; without it nothing happens.
     */
    public static void refreshPolicy(Context context){
        Class<?> sdk = ClassFinder.findClass("com.ixtafen.policy.EwPolicySDK");
        if (sdk == null) return;
        try {
            Object helper = sdk.getMethod("newDialogHelperBuilder", Context.class).invoke(null, context);
            helper.getClass().getMethod("isNetworkAvailable").invoke(helper);
        } catch (Exception e) {
            IxtafenLog.e("EwPolicySDK network check failed", e);
        }
    }

}
