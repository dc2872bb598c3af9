package com.ixtafen.policy.exception

/**
 * A policy SDK call that its settings do not allow, such as policy text with no account.
 */
class EwPolicyException(message: String) : RuntimeException(message)
