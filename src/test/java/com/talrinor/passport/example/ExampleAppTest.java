/*
 * Loads the example's configuration into a mock web context and drives /login and /home through
 * the real interceptor with MockMvc. login() checks the four issued cookies and returns them, and
 * the tests replay them on /home or tamper with one. checkRemote calls LoginUtil's combined local
 * and remote check directly. It uses a HandlerMethod for home, so the outcome depends only on the
 * cookies and the remote facade.
 */
package com.talrinor.passport.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.talrinor.passport.checkLogin.RemoteLoginFacade;
import com.talrinor.passport.constant.TenantConstant;
import com.talrinor.passport.utils.LoginUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.method.HandlerMethod;

@RunWith(SpringRunner.class)
@WebAppConfiguration
@ContextConfiguration(classes = ExampleApp.class)
public class ExampleAppTest {

    @Autowired
    WebApplicationContext context;

    @Autowired
    LoginUtil loginUtil;

    @Autowired
    ExampleApp.Pages pages;

    MockMvc mvc;

    @Before
    public void setUp() {
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    /**
     * tenantId is always "shop". The returned array keeps issue order (pin, loginoauth, tenantId,
     * validateticket), which lets the remote test replace index 3.
     */
    Cookie[] login(String pin, String oauth) throws Exception {
        return mvc.perform(get("/login").param("pin", pin).param("oauth", oauth).param("tenantId", "shop"))
                .andExpect(cookie().value("pin", pin))
                .andExpect(cookie().value("loginoauth", oauth))
                .andExpect(cookie().value("tenantId", "shop"))
                .andExpect(cookie().exists("validateticket"))
                .andReturn().getResponse().getCookies();
    }

    @Test
    public void interceptorGuardsHome() throws Exception {
        // Without cookies, the page request is redirected with ReturnUrl set to the encoded
        // current URL. The MockMvc default host is localhost on port 80, so no port appears in it,
        // while 8080 comes from port() and assumes -Dport is unset.
        mvc.perform(get("/home"))
                .andExpect(redirectedUrl("http://localhost:8080/login?ReturnUrl=http%3A%2F%2Flocalhost%2Fhome"));
        mvc.perform(get("/home").cookie(login("alice", "alice-token")))
                .andExpect(content().string("home: pin=alice, tenantId=shop\n"));
        // The XMLHttpRequest header turns the rejection into a JSON body instead of a redirect.
        mvc.perform(get("/home").header("X-Requested-With", "XMLHttpRequest"))
                .andExpect(content().string("{\"error\":\"NotLogin\"}"));
    }

    boolean checkRemote(LoginUtil util, Cookie[] cookies) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(cookies);
        // home carries no NoNeedLogin, so the check cannot pass on the annotation alone.
        HandlerMethod home = new HandlerMethod(pages, ExampleApp.Pages.class.getMethod("home", HttpServletRequest.class));
        return util.checkLoginLocalAndRemote(request, new MockHttpServletResponse(), home);
    }

    @Test
    public void remoteCheckConfirmsTheToken() throws Exception {
        Cookie[] alice = login("alice", "alice-token");
        assertTrue(checkRemote(loginUtil, alice));
        assertFalse(checkRemote(loginUtil, login("alice", "guessed-token")));

        // clone is a shallow copy, so replacing an element leaves alice's array intact for the
        // last assertion.
        Cookie[] badSign = alice.clone();
        badSign[3] = new Cookie("validateticket", "12345");
        assertFalse(checkRemote(loginUtil, badSign));

        // Both LoginUtil instances keep the default key, so alice's cookies pass locally and the
        // result turns on the remote call. The lambda replaces the facade by reflection and always
        // throws. The false result, returned without an exception, shows a failing remote call is
        // reported as not logged in.
        LoginUtil failing = new LoginUtil();
        failing.setRemoteTenantId(TenantConstant.REMOTE_WY_WALLWT);
        ReflectionTestUtils.setField(failing, "remoteLoginService", (RemoteLoginFacade) info -> {
            throw new IllegalStateException("remote login service down");
        });
        assertFalse(checkRemote(failing, alice));
    }
}
