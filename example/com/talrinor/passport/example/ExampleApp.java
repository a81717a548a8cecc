package com.talrinor.passport.example;

import com.talrinor.passport.annotation.NoNeedLogin;
import com.talrinor.passport.checkLogin.RemoteLoginFacade;
import com.talrinor.passport.constant.TenantConstant;
import com.talrinor.passport.domain.AuthTicket;
import com.talrinor.passport.filter.LoginInterceptor;
import com.talrinor.passport.stubs.RemoteLoginStandIn;
import com.talrinor.passport.utils.LoginUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Example Spring MVC app: LoginInterceptor guards /home, /login issues the ticket.
 * Port 8080 unless -Dport says otherwise.
 */
@Configuration
@EnableWebMvc
@Import(ExampleApp.Pages.class)
public class ExampleApp implements WebMvcConfigurer {

    /**
     * Integer.getInteger reads the system property "port" and falls back to 8080 when it is absent
     * or not a number, so -Dport=9090 gives 9090.
     */
    static int port() {
        return Integer.getInteger("port", 8080);
    }

    @Bean
    public LoginUtil loginUtil() {
        LoginUtil loginUtil = new LoginUtil();
        loginUtil.setLoginUrl("http://localhost:" + port() + "/login");
        loginUtil.setRemoteTenantId(TenantConstant.REMOTE_WY_WALLWT);
        return loginUtil;
    }

    @Bean
    public RemoteLoginFacade remoteLoginFacade() {
        Map<String, String> accounts = new HashMap<>();
        accounts.put("alice", "alice-token");
        accounts.put("bob", "bob-token");
        return new RemoteLoginStandIn(TenantConstant.REMOTE_WY_WALLWT, accounts);
    }

    @Bean
    public LoginInterceptor loginInterceptor() {
        return new LoginInterceptor();
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the interceptor runs before every handler, /login
        // included, which gets through only by its NoNeedLogin annotation; inside a Configuration
        // class this call returns the container's singleton bean.
        registry.addInterceptor(loginInterceptor());
    }

    @RestController
    public static class Pages {
        @Autowired
        LoginUtil loginUtil;

        @NoNeedLogin
        @GetMapping("/login")
        public String login(@RequestParam String pin, @RequestParam String oauth, @RequestParam String tenantId,
                            HttpServletResponse response) {
            AuthTicket ticket = new AuthTicket();
            ticket.setUserpin(pin);
            ticket.setOauth(oauth);
            ticket.setTenantId(tenantId);
            loginUtil.setLoginCookies(response, ticket, null);
            return "logged in: pin=" + pin + ", tenantId=" + tenantId + "\n";
        }

        @GetMapping("/home")
        public String home(HttpServletRequest request) {
            // getAttribute returns null for an attribute that was never set, which would print as
            // "null".
            return "home: pin=" + request.getAttribute("pin") + ", tenantId=" + request.getAttribute("tenantId") + "\n";
        }
    }

    public static void main(String[] args) throws Exception {
        // The configuration must be registered before the DispatcherServlet initialises, because
        // that is when the context is refreshed.
        AnnotationConfigWebApplicationContext web = new AnnotationConfigWebApplicationContext();
        web.register(ExampleApp.class);
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir("target/tomcat");
        tomcat.setPort(port());
        // getConnector creates the default connector on the set port; without one, Tomcat would
        // start but accept no requests.
        tomcat.getConnector();
        Context context = tomcat.addContext("", null);
        // loadOnStartup 1 initialises the dispatcher, and so the Spring context, during
        // tomcat.start() instead of on the first request.
        Tomcat.addServlet(context, "dispatcher", new DispatcherServlet(web)).setLoadOnStartup(1);
        context.addServletMappingDecoded("/", "dispatcher");
        tomcat.start();
        // Blocks the main thread until the server is shut down, keeping the process alive.
        tomcat.getServer().await();
    }
}
