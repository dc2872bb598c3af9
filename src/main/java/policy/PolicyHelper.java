package policy;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyHelper {

  /**
   * Returns whatever EwPolicySDK.k reports for this context, unchanged.
   */
  public static boolean checkPolicy(Context context) {
    return EwPolicySDK.k(context);
  }

}
