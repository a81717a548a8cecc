/*
 * Pins down helper rules in DomainUtils and CookieUtil: building a return URL, cutting a URL to
 * scheme and host, the CRC32 cookie sign, and reading and deleting the member id cookie.
 */
package com.talrinor.passport.utils;

import static org.junit.Assert.assertEquals;

import java.util.zip.CRC32;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class HelpersTest {

    @Test
    public void domainAndCookieRules() {
        // With both extra arguments empty, the login URL comes back unchanged.
        assertEquals("http://sso.example.com/login", DomainUtils.getReturnUrl("http://sso.example.com/login", "", ""));
        assertEquals("https://www.example.com", DomainUtils.getDomain("https://www.example.com/orders?id=1"));
        assertEquals("http://www.example.com", DomainUtils.getDomain("http://www.example.com?ReturnUrl=http://a.com/x"));

        CRC32 crc32 = new CRC32();
        // The expected sign is the decimal CRC32 of the value followed by CookieUtil.SUFFIX.
        crc32.update(("42" + CookieUtil.SUFFIX).getBytes());
        assertEquals(String.valueOf(crc32.getValue()), CookieUtil.getSign("42"));

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(new Cookie("pin", "alice"), new Cookie(CookieUtil.MEMBER_ID, "42"));
        assertEquals("42", CookieUtil.getMemberId(request));

        MockHttpServletResponse response = new MockHttpServletResponse();
        // Deleting writes a cookie of the same name with an empty value on the given domain, as
        // the next assertions check.
        CookieUtil.delCookie(CookieUtil.MEMBER_ID, "example.com", response);
        Cookie deleted = response.getCookie(CookieUtil.MEMBER_ID);
        assertEquals("", deleted.getValue());
        assertEquals("example.com", deleted.getDomain());
    }
}
