/*
 * Reads, writes and deletes servlet cookies, and derives a CRC32 check value for a member id.
 * Deletion reuses addCookie with an empty value, and getMemberId reuses getCookie with the member
 * cookie name.
 */
package com.talrinor.passport.utils;

import java.util.zip.CRC32;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CookieUtil {

    /**
     * 摘要后缀
     */
    public static final String SUFFIX = "SIGN_SUFFIX_PLACEHOLDER";

    public static final String SIGN = "sign";
    public static final String MEMBER_ID = "member";

    static Logger logger = LoggerFactory.getLogger(CookieUtil.class);

    /**
     * get sign
     */
    public static String getSign(String memberId) {
        // The checksum covers the id plus the fixed suffix, using the platform default charset; a
        // null id becomes the text null.
        String sign = memberId + SUFFIX;
        CRC32 crc32 = new CRC32();
        crc32.update(sign.getBytes());
        // getValue is the unsigned 32-bit checksum, so the result is a decimal string from 0 to
        // 4294967295.
        return String.valueOf(crc32.getValue());
    }

    /**
     * cookie 存取
     */
    public static void addCookie(String name, String value, String domain, String path, int expire,
                                 HttpServletResponse response) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath(path);
        // Without a domain the cookie stays with the host that set it.
        if (StringUtils.isNotBlank(domain)) {
            cookie.setDomain(domain);
        }
        // Given in seconds, per the servlet API: 0 deletes the cookie at once, and a negative
        // value keeps it for the browser session.
        cookie.setMaxAge(expire);
        response.addCookie(cookie);
        // cookie values may carry credentials, so they are not logged
        logger.info("addCookie|path=>" + path + "|domain:" + domain + "|"
				+ "expire=>" + expire + "|" + "name=>" + name);
    }


    /**
     * get cookies
     */
    public static Cookie[] getCookies(HttpServletRequest request) {
        return request.getCookies();
    }

    /**
     * 按名称获取cookie的值
     */
    public static String getCookie(String name, HttpServletRequest request) {
        Cookie[] cookies = getCookies(request);
        if (cookies != null && cookies.length > 0) {
            for (Cookie c : cookies) {
                // The first cookie with this name wins; a null name throws here when cookies
                // exist.
                if (name.equals(c.getName())) {
                    return c.getValue();
                }

            }
        }
        return null;
    }

    /**
     * 获取memberId
     */
    public static String getMemberId(HttpServletRequest request) {
        return getCookie(MEMBER_ID, request);
    }

    public static void delCookie(String name, String domain, HttpServletResponse response) {
        try {
            addCookie(name, "", domain, "/", LoginUtil.ONE_SECOND, response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
