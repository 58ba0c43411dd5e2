package com.galtenor.kxqp.bean;

/**
 * The image-translation access token handed out by the server.
 */
public class BaiduImgCipher {
    private TokenInfo tokenInfo;

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public static class TokenInfo {
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }

    @Override
    public String toString() {
        return "BaiduImgCipher{tokenInfo=" + (tokenInfo == null ? null : tokenInfo.accessToken) + "}";
    }
}
