/*
 * Unit-tests LoginUtil without a Spring context. It covers issuing and verifying the signed ticket
 * cookies, tampering with each part, exemption by NoNeedLogin, and the choice between a redirect
 * and an AJAX message for an unauthenticated request.
 */
package com.talrinor.passport.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrinor.passport.annotation.NoNeedLogin;
import com.talrinor.passport.domain.AuthTicket;

import java.util.zip.CRC32;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.method.HandlerMethod;

public class LoginUtilTest {

    /**
     * JUnit creates a new test instance per test method, so setAjaxModel in one test does not
     * reach the others.
     */
    private final LoginUtil loginUtil = new LoginUtil();

    /**
     * The two methods differ only in NoNeedLogin, so any difference in the local check comes from
     * the annotation.
     */
    public static class Pages {
        @NoNeedLogin
        public void open() {
        }

        public void guarded() {
        }
    }

    /**
     * Copies the array so the caller's cookies stay untouched, and swaps in a cookie of the same
     * name with the new value.
     */
    static MockHttpServletRequest withCookie(Cookie[] cookies, int index, String value) {
        Cookie[] copy = cookies.clone();
        copy[index] = new Cookie(cookies[index].getName(), value);
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(copy);
        return request;
    }

    @Test
    public void issuedTicketPassesAndTamperedOneFails() {
        AuthTicket ticket = new AuthTicket();
        ticket.setUserpin("alice");
        ticket.setOauth("token-a");
        ticket.setTenantId("shop");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Four cookies come out in fixed order, each on the given domain with path "/" and a max
        // age of 24 * 3600 = 86400 seconds, one day.
        loginUtil.setLoginCookies(response, ticket, "example.com");
        Cookie[] issued = response.getCookies();
        String[] names = {"pin", "loginoauth", "tenantId", "validateticket"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], issued[i].getName());
            assertEquals("example.com", issued[i].getDomain());
            assertEquals("/", issued[i].getPath());
            assertEquals(24 * 3600, issued[i].getMaxAge());
        }

        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(issued);
        // A passing check also copies pin and tenantId onto the request as attributes.
        assertTrue(loginUtil.checkLoginCookie(request, new MockHttpServletResponse()));
        assertEquals("alice", request.getAttribute("pin"));
        assertEquals("shop", request.getAttribute("tenantId"));

        MockHttpServletRequest otherPin = withCookie(issued, 0, "mallory");
        assertFalse(loginUtil.checkLoginCookie(otherPin, new MockHttpServletResponse()));
        // A failed check sets no pin attribute, so a handler cannot read a tampered pin.
        assertNull(otherPin.getAttribute("pin"));
        MockHttpServletRequest otherSign = withCookie(issued, 3, "12345");
        assertFalse(loginUtil.checkLoginCookie(otherSign, new MockHttpServletResponse()));

        // This CRC32 covers only the plain field text with no key. Its rejection, and otherKey's
        // rejection of genuine cookies, show the sign depends on LoginUtil's key.
        CRC32 crc32 = new CRC32();
        crc32.update("oauth=token-a,userpin=mallory,tenantId=shop,".getBytes());
        MockHttpServletRequest forged = withCookie(otherPin.getCookies(), 3, String.valueOf(crc32.getValue()));
        assertFalse(loginUtil.checkLoginCookie(forged, new MockHttpServletResponse()));
        LoginUtil otherKey = new LoginUtil();
        otherKey.setKey("another-key");
        assertFalse(otherKey.checkLoginCookie(request, new MockHttpServletResponse()));
    }

    @Test
    public void noNeedLoginOpensAHandlerMethod() throws Exception {
        Pages pages = new Pages();
        HandlerMethod open = new HandlerMethod(pages, Pages.class.getMethod("open"));
        HandlerMethod guarded = new HandlerMethod(pages, Pages.class.getMethod("guarded"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        // With no cookies at all, open passes on its annotation while guarded fails.
        assertTrue(loginUtil.checkLoginLocal(request, new MockHttpServletResponse(), open));
        assertFalse(loginUtil.checkLoginLocal(request, new MockHttpServletResponse(), guarded));
    }

    @Test
    public void pageRequestIsRedirectedAndAjaxRequestIsAnswered() throws Exception {
        loginUtil.setLoginUrl("http://localhost:8080/login");
        MockHttpServletRequest page = new MockHttpServletRequest("GET", "/orders");
        page.setServerPort(8080);
        page.setQueryString("item=%D6%D0");
        // Any X-Requested-With value other than XMLHttpRequest counts as a page request.
        page.addHeader("X-Requested-With", "other");
        MockHttpServletResponse redirected = new MockHttpServletResponse();
        loginUtil.redirect2LoginPage(page, redirected);
        assertEquals("http://localhost:8080/login?ReturnUrl=http%3A%2F%2Flocalhost%3A8080%2Forders%3Fitem%3D%D6%D0",
                redirected.getRedirectedUrl());
        // The redirect also carries no-cache headers and Expires 0, so the redirect response is
        // not cached.
        assertEquals("No-cache", redirected.getHeader("Pragma"));
        assertEquals("no-cache", redirected.getHeader("Cache-Control"));
        assertEquals(0, redirected.getDateHeader("Expires"));

        MockHttpServletRequest ajax = new MockHttpServletRequest("GET", "/orders");
        ajax.addHeader("X-Requested-With", "XMLHttpRequest");
        MockHttpServletResponse answered = new MockHttpServletResponse();
        loginUtil.redirect2LoginPage(ajax, answered);
        assertEquals(ContextConst.AJAX_NOT_LOGIN_MESSAGE, answered.getContentAsString());
        // An AJAX request gets the message body and no redirect.
        assertNull(answered.getRedirectedUrl());

        // With ajaxModel "true", even the page request from above gets the message instead of a
        // redirect.
        loginUtil.setAjaxModel("true");
        MockHttpServletResponse anyHeader = new MockHttpServletResponse();
        loginUtil.redirect2LoginPage(page, anyHeader);
        assertEquals(ContextConst.AJAX_NOT_LOGIN_MESSAGE, anyHeader.getContentAsString());
        assertNull(anyHeader.getRedirectedUrl());
    }
}
