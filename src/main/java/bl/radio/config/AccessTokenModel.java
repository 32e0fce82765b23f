/*
 * Maps the accessToken element and its three required child elements. The constructor parameters
 * carry the same @Element names, so Simple XML builds the object through the constructor. Only the
 * token and its secret are read back; userId has no getter.
 */
package bl.radio.config;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Twitter access token, stored as XML at accessTokenPath.
 */
@Root(name = "accessToken")
public class AccessTokenModel {

    @Element(name = "userId")
    private long userId;

    @Element(name = "token")
    private String token;

    @Element(name = "tokenSecret")
    private String tokenSecret;

    public AccessTokenModel(@Element(name = "userId") long userId,
            @Element(name = "token") String token,
            @Element(name = "tokenSecret") String tokenSecret) {
        this.userId = userId;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
