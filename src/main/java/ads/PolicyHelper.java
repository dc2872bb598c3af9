package ads;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyHelper {

    public static void refreshPolicy(Context context){
        EwPolicySDK.m(context).o();
    }

}
