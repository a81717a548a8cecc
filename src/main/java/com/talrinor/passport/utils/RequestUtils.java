/*
 * Static helpers that rebuild the current request URL and URL-encode text. Both throw
 * UnsupportedEncodingException for an unknown charset name.
 */
package com.talrinor.passport.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

public class RequestUtils {

    /**
     * 当前请求的完整URL（查询串按uriEncoding解码）
     */
    public static String getCurrentUrl(HttpServletRequest request, String uriEncoding)
            throws UnsupportedEncodingException {
        String url = request.getRequestURL().toString();
        String query = request.getQueryString();
        if (query == null) {
            // A null query returns the bare URL with no trailing '?'.
            return url;
        }
        // Only the query is decoded. In LoginUtilTest, item=%D6%D0 is decoded here and encoded
        // again into the ReturnUrl, where the same %D6%D0 bytes come back.
        return url + "?" + URLDecoder.decode(query, uriEncoding);
    }

    /**
     * 按charsetName进行URL编码
     */
    public static String encode(String src, String charsetName) throws UnsupportedEncodingException {
        return URLEncoder.encode(src, charsetName);
    }
}
