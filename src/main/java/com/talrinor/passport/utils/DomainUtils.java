/*
 * Builds login redirect URLs and cuts a URL down to its scheme and host.
 */
package com.talrinor.passport.utils;

import org.apache.commons.lang3.StringUtils;

public class DomainUtils {

    public static String getReturnUrl(String passportUrl, String returnUrl, String encodeReturnUrl){
        if(StringUtils.isEmpty(returnUrl)){
            return passportUrl;
        }
        // The caller passes the return URL already encoded; it is appended unchanged.
        return passportUrl + "?ReturnUrl=" + encodeReturnUrl;
    }

    public static String getDomain(String url){
        if(StringUtils.isEmpty(url)){
            return null;
        }
        // skip the scheme part ("https://") before looking for the first path or query separator
        int firstStep = url.indexOf('/',8);
        int queryStep = url.indexOf('?',8);
        if(firstStep == -1 || (queryStep > -1 && queryStep < firstStep)){
            firstStep = queryStep;
        }

        String domain = url;
        if(firstStep > -1){
            domain = url.substring(0,firstStep);
        }
        return domain;
    }
}
