// Stand-in for the TapTap SDK's AccessToken (not the real TapTap SDK): the token fields.
package com.taptap.sdk;

public class AccessToken {
    public String kid;
    public String access_token;
    public String mac_key;
    public String token_type;
}
