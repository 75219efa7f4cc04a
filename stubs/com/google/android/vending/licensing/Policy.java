/*
 * Stand-in for the License Verification Library's policy: the reasons a licence check answers with.
 */
package com.google.android.vending.licensing;

public interface Policy {

    /** The server says the user holds no licence. */
    int NOT_LICENSED = 1;

    /** No answer could be had; the check may be retried. */
    int RETRY = 2;
}
