package policy;

import android.content.Context;

import com.ixtafen.policy.EwPolicySDK;

public class PolicyHelper {

  /**
   * Returns whether the user has accepted the privacy policy in the policy SDK's dialog.
   */
  public static boolean checkPolicy(Context context) {
    return EwPolicySDK.isPolicyAccepted(context);
  }

}
