package ads;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyHelper {

    /**
     * Runs the policy SDK's network check, which shows the network error dialog when offline.
     */
    public static void refreshPolicy(Context context){
        EwPolicySDK.newDialogHelperBuilder(context).isNetworkAvailable();
    }

}
