/*
 * Stand-in for the License Verification Library's server-managed policy. The licence server's
 * stand-in refuses every check, so this policy keeps nothing.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
