/*
 * Records the client app's package name and accepts it only if it equals one of three fixed names
 * or contains a fourth string.
 */
package verification;

import com.pririto.sdk.engine.verification.ClientVerificationManager;

import timber.log.Timber;

public final class ClientPackageVerifier implements ClientVerificationManager {

    public String packageName;

    @Override
    public void feedClientPackage(String packageName) {
        this.packageName = packageName;
        Timber.v("Got app package name: %s", packageName);
    }

    @Override
    public boolean isVerified() {
        boolean verified = false;
        if (packageName == null) {
            Timber.v("Unable to verify as the package name isn't ready");
        }
        else {
            // The last test is a substring match, so a name that merely includes that string
            // passes; a null name gives false.
            verified = packageName.equals("com.pririto.mixhaloclient")
                    || packageName.equals("com.pririto.mixhaloclient.debug")
                    || packageName.equals("com.pririto.sample")
                    || packageName.contains("com.pririto.samplesoundproject");
        }

        return verified;
    }
}
