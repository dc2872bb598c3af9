/*
 * Builds policy or terms markup text from a raw resource chosen by region and policy type, using
 * chained setters called before buildContent. An account name set with setAccountInfo takes
 * precedence over the PolicyAccount's name, and one of the two must be present. Placeholders for
 * the account name and colours are filled in. When an email has been set, it replaces the default
 * contact address.
 */
package policy2

import android.content.Context
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.RawResourceReader
import com.ixtafen.policy.util.ZoomController

class PolicyTextBuilder(private val context: Context) {

    private var account: PolicyAccount? = null
    private var email: String? = null
    private var accountName: String? = null
    private var isMainlandChina: Boolean = false
    /**
     * A value of 1 selects the policy text, and any other value selects the terms text.
     */
    private var policyType = 1
    private var foreColor = 0x3d3d3d
    private var bgColor = -1

    fun buildContent(): String {
        // The explicit name wins; if neither name is configured, EwPolicyException is thrown
        // before any resource is read.
        val accountName = this.accountName ?: this.account?.accountName
        ?: throw EwPolicyException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体")
        // There are four cases: mainland with type 1 gives CN policy, mainland otherwise gives CN
        // terms, type 1 otherwise gives GP policy, and everything else gives GP terms. For
        // example, setPolicyAccount(MAINLAND_CHINA) with setPolicyType(2) gives CN terms. A
        // missing resource becomes an empty string.
        val content = (if (isMainlandChina && policyType == 1) {
            // The website placeholder gets a link fragment only when no explicit name was set, and
            // is removed otherwise. It is replaced before the name, because that fragment itself
            // contains the name placeholder.
            RawResourceReader.readRawResource(context, R.raw.ew_policy_cn_policy)?.orEmpty()
                .orEmpty().replace("[website]",
                    if (this.accountName == null) "（<a target=\"_blank\" href=\"https://www.company.example/\">[ixtafen]</a>）" else "",
                    false).replace("[ixtafen]", accountName, false)
        } else if (isMainlandChina) {
            RawResourceReader.readRawResource(context, R.raw.ew_policy_cn_terms)?.orEmpty()
                .orEmpty().replace("[ixtafen]", accountName, false)
        } else if (policyType == 1) {
            RawResourceReader.readRawResource(context, R.raw.ew_policy_gp_policy)?.orEmpty()
                .orEmpty().replace("[ixtafen]", accountName, false)
        } else {
            RawResourceReader.readRawResource(context, R.raw.ew_policy_gp_terms)?.orEmpty()
                .orEmpty().replace("[ixtafen]", accountName, false)
        }).replace("[ewForeColor]", ZoomController.toColorString(foreColor), false)
            .replace("[ewBgColor]", ZoomController.toColorString(bgColor), false)
        // An email is only set by setAccountInfo, so without that call the content is returned
        // unchanged.
        return email?.let {email->
            content.replace("privacy@company.example", email, false)
        } ?: content
    }

    /**
     * This also sets the region flag, which a later setPolicyAccount call overwrites.
     */
    fun setAccountInfo(accountName: String, email: String, isMainlandChina: Boolean): PolicyTextBuilder {
        this.accountName = accountName
        this.email = email
        this.isMainlandChina = isMainlandChina
        return this
    }

    fun setPolicyAccount(policyAccount: PolicyAccount): PolicyTextBuilder {
        this.account = policyAccount
        // The last of setAccountInfo or setPolicyAccount decides the region used by buildContent.
        isMainlandChina = (policyAccount == PolicyAccount.MAINLAND_CHINA)
        return this
    }

    fun setBgColor(color: Int): PolicyTextBuilder {
        bgColor = color
        return this
    }

    fun setPolicyType(type: Int): PolicyTextBuilder {
        policyType = type
        return this
    }

    fun setForeColor(color: Int): PolicyTextBuilder {
        foreColor = color
        return this
    }

    companion object
}
