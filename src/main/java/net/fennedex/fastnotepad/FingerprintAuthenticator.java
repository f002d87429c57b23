/*
 * Checks for a sensor with enrolled fingers, then starts a fingerprint scan and turns its outcome
 * into an in-app broadcast. startAuthentication must come before callback.a(), because it creates
 * the Listener and its CancellationSignal. A finger that does not match sends nothing, and the
 * scan goes on.
 */
package net.fennedex.fastnotepad;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * Listens for a finger on the sensor and reports the result as the broadcast
 * net.fennedex.fastnotepad.Fingerprint, extra status "OK" on success or "ERROR".
 */
class FingerprintAuthenticator {
    /**
     * The latest Listener; each start replaces it.
     */
    Listener callback;

    static boolean isFingerprintAvailable(Context context) {
        try {
            FingerprintManager manager = context.getSystemService(FingerprintManager.class);
            // Any Throwable, such as a missing service, counts as no fingerprint.
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (Throwable t) {
            return false;
        }
    }

    void startAuthentication(Context context) {
        callback = new Listener(context);
        // With no crypto object and a null handler, the callbacks arrive on the main thread.
        context.getSystemService(FingerprintManager.class).authenticate(null, callback.cancellation, 0, callback, null);
    }

    static class Listener extends FingerprintManager.AuthenticationCallback {
        final Context context;
        final CancellationSignal cancellation = new CancellationSignal();

        Listener(Context context) {
            this.context = context;
        }

        /**
         * Stops listening.
         */
        void a() {
            cancellation.cancel();
        }

        void report(String status) {
            context.sendBroadcast(new Intent("net.fennedex.fastnotepad.Fingerprint")
                    .setPackage(context.getPackageName()).putExtra("status", status));
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            report("OK");
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            report("ERROR");
        }
    }
}
