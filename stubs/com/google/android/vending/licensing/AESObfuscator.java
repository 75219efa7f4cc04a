/*
 * Stand-in for the License Verification Library's obfuscator of stored licence answers. The licence
 * server's stand-in refuses every check, so nothing is ever stored or obfuscated.
 */
package com.google.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
