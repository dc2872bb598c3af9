/*
 * Each method is a Kotlin suspend function seen from Java: it takes a Continuation and returns
 * either its result or a suspension marker.
 */
package sdk.bridge;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

public interface ConsentDataSource {
    public abstract Object hasConsent(Continuation<? super Boolean> continuation);
    public abstract Object fetchConsentConfig(Continuation<? super Unit> continuation);
    public abstract Object saveConsent(String consent, Continuation<? super Boolean> continuation);
    public abstract Object getSdkUserId(Continuation<? super String> continuation);
}
