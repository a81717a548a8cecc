/*
 * Guards Spring MVC handler calls with a cookie-based login check. parseTicketFromCookie gathers
 * four named cookies into an AuthTicket, and checkTicketLocal recomputes an HmacSHA256 signature
 * over the ticket's unsigned string and compares it with the sign cookie. checkTicket follows a
 * passing local check with a remote check through RemoteLoginFacade. Handlers annotated with
 * NoNeedLogin skip every check. On success the user pin and tenant id are copied into request
 * attributes, and setLoginCookies writes the same four cookies with a matching signature, so
 * writer and checker must share cookie names and key.
 */
package com.talrinor.passport.utils;

import com.talrinor.passport.annotation.NoNeedLogin;
import com.talrinor.passport.checkLogin.RemoteLoginFacade;
import com.talrinor.passport.domain.AuthTicket;
import com.talrinor.passport.domain.CertifiDTO;
import com.talrinor.passport.domain.UserClientInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.method.HandlerMethod;

public class LoginUtil {
    private final static Log log = LogFactory.getLog(LoginUtil.class);
    /**
     * Used only by dealRemote; on an instance built with new, as in main, this stays null, and the
     * resulting exception is caught there and turns into a failed remote check.
     */
    @Autowired
    RemoteLoginFacade remoteLoginService;
    //ticket
    protected String signName = "validateticket";
    /**
     * Cookie names read by parseTicketFromCookie and written by setLoginCookies; userpinName and
     * localTenantIdName also name the request attributes set by setLoginRequest.
     */
    protected String oauthName = "loginoauth";
    protected String userpinName = "pin";
    /**
     * HMAC secret for md5; changing it makes every sign cookie issued under the old value fail
     * checkTicketLocal.
     */
    protected String key = "<login-check-key>";
    protected String localTenantIdName = "tenantId";
    /**
     * Login page base handed to DomainUtils.getReturnUrl; stays null unless setLoginUrl is called.
     */
    protected String loginUrl;
    /**
     * Sent as the remote tenant id with every remote check in dealRemote.
     */
    protected String remoteTenantId;
    /**
     * When non-null, isAjaxRequest treats any X-Requested-With header as ajax, whatever its value.
     */
    protected String ajaxModel;
    /**
     * charsetName encodes the return URL; URIEncoding is passed to RequestUtils.getCurrentUrl when
     * rebuilding the current URL.
     */
    protected String charsetName = "gbk";
    protected String URIEncoding = "gbk";
    /**
     * Durations in seconds, e.g. ONE_DAY_24 = 24 * 3600 = 86400, the cookie age used by
     * setLoginCookies.
     */
    public final static int ONE_SECOND = 1;
    public final static int ONE_MINUTE = 60;
    public final static int ONE_HOUR = 3600;
    public final static int ONE_DAY_12 = 12 * ONE_HOUR;
    public final static int ONE_DAY_24 = 24 * ONE_HOUR;


    /**
     * 判断是否需要登录对注解@NoNeedLogin注解方法进行拦截
     *
     * @param handler
     * @return @true=需要登录，@false=不需要登录
     */
    public boolean needLogin(HandlerMethod handler) {
        // Only the handler method's own annotation is consulted; null means the method is not
        // marked, so a login is required.
        NoNeedLogin noNeedLogin = handler.getMethodAnnotation(NoNeedLogin.class);
        if (noNeedLogin == null) {
            log.info("登录验证：LoginUtil：needLogin：需要登录验证");
            return true;
        }
        return false;
    }

    /**
     * 只校验本地的登录（cookie），调用本地登录验证
     *
     * @param request
     * @param response
     * @return
     */
    public boolean checkLoginCookie(HttpServletRequest request, HttpServletResponse response) {
        boolean isLogin = false;
        AuthTicket ticket = null;
        // Like checkLoginLocal but without the annotation check; any exception from parsing or
        // checking is logged and yields false instead of propagating.
        try {
            ticket = parseTicketFromCookie(request);
            isLogin = checkTicketLocal(request, response, ticket);
        } catch (Exception e) {
            log.error("登录验证：LoginUtil：checkLoginLocal：验票失败：ticket为空", e);
            return false;
        }
        // Attributes are set only after the signature matched, so code reading them later sees
        // values that came from a signed cookie set.
        if (isLogin && ticket != null) {
            setLoginRequest(request, ticket);
        }
        return isLogin;
    }


    /**
     * 验证是否需要登录对注解@NoNeedLogin注解方法进行拦截
     * 只进行本地登录验证（即cookie验证）
     *
     * @param request
     * @param response
     * @param handler
     * @return @true：登录验证通过，@false：登录验证失败
     */
    public boolean checkLoginLocal(HttpServletRequest request, HttpServletResponse response, HandlerMethod handler) {
        //1.判断是否需要登录验证，若不需要直接并放行
        if (!needLogin(handler)) {
            // Annotated handlers pass without reading cookies, and no request attributes are set
            // for them.
            return true;
        }
        boolean isLogin = false;
        AuthTicket ticket = null;
        try {
            ticket = parseTicketFromCookie(request);
            isLogin = checkTicketLocal(request, response, ticket);
        } catch (Exception e) {
            log.error("登录验证：LoginUtil：checkLoginLocal：验票失败：ticket为空", e);
            return false;
        }
        if (isLogin && ticket != null) {
            this.setLoginRequest(request, ticket);
        }
        return isLogin;
    }

    /**
     * Called after a successful check; being public, callers can also populate the attributes for
     * a ticket they built themselves.
     */
    public void setLoginRequest(HttpServletRequest request, AuthTicket ticket) {
        log.info("登录验证：LoginUtil：setLoginRequest：request插入：" + userpinName + "=" + ticket.getUserpin() + ","
                + localTenantIdName + "=" + ticket.getTenantId());
        request.setAttribute(userpinName, ticket.getUserpin());
        request.setAttribute(localTenantIdName, ticket.getTenantId());
    }


    /**
     * 验证是否需要登录对注解@NoNeedLogin注解方法进行拦截
     * 进行本地登录和远程登录验证
     *
     * @param request
     * @param response
     * @param handler
     * @return @true：登录验证通过，@false：登录验证失败
     */
    public boolean checkLoginLocalAndRemote(HttpServletRequest request, HttpServletResponse response,
                                            HandlerMethod handler) {
        //1.是否需要登录验证
        if (!needLogin(handler)) {
            return true;
        }
        boolean isLogin = false;
        AuthTicket ticket = null;
        try {
            ticket = parseTicketFromCookie(request);
            // checkTicket runs the local signature check first, so the remote service is only
            // called for a correctly signed cookie set.
            isLogin = checkTicket(request, response, ticket);
        } catch (Exception e) {
            log.error("--passport-check-login error--", e);
            return false;
        }
        if (isLogin && ticket != null) {
            this.setLoginRequest(request, ticket);
        }
        return isLogin;
    }


    /**
     * 跳转至登录页
     *
     * @param request
     * @param response
     * @throws IOException
     */
    public void redirect2LoginPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Ajax clients get a JSON body instead of a redirect they could not follow.
        if (isAjaxRequest(request)) {
            ajaxResponse(response);
            return;
        }
        String currentUrl = RequestUtils.getCurrentUrl(request, URIEncoding);
        String encodeCurrentUrl = "";
        // If encoding fails, encodeCurrentUrl stays empty and the redirect is still sent.
        try {
            encodeCurrentUrl = RequestUtils.encode(currentUrl, charsetName);
        } catch (Exception e) {
            log.error("RequestUtils.encodeCurrentUrl error!!" + currentUrl + ":" + charsetName, e);
        }
        String redirectUrl = DomainUtils.getReturnUrl(loginUrl, currentUrl, encodeCurrentUrl);
        // No-cache headers and a past expiry stop the redirect from being cached, so a later visit
        // after login is not sent back to the login page.
        response.setHeader("Pragma", "No-cache");
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);
        response.sendRedirect(redirectUrl);
    }

    /**
     * Both checks must pass; a local failure returns false without contacting the remote service.
     */
    private boolean checkTicket(HttpServletRequest request, HttpServletResponse response, AuthTicket ticket) {
        //1.本地验证
        if (checkTicketLocal(request, response, ticket)) {
            log.info("登录验证：LoginUtil：checkTicket：本地验票通过");
            //2.远程验证
            return dealRemote(request, response, ticket);
        }
        return false;
    }

    /**
     * 远程验票
     * @param request
     * @param response
     * @param ticket
     * @return
     */
    public boolean dealRemote(HttpServletRequest request, HttpServletResponse response, AuthTicket ticket) {
        //2.远程验证
        if (ticket != null) {
            log.info("登录验证：LoginUtil：dealRemote：开始远端验票：userpin=" + ticket.getUserpin() + ",tenantId=" + ticket.getTenantId());
            try {
                // The remote request combines the cookie values with the configured
                // remoteTenantId.
                UserClientInfo clientInfo = new UserClientInfo();
                clientInfo.setOauth(ticket.getOauth());
                clientInfo.setLocalPin(ticket.getUserpin());
                clientInfo.setLocalTenantId(ticket.getTenantId());
                clientInfo.setRemoteTenantId(remoteTenantId);
                CertifiDTO certifi = remoteLoginService.remoteLogin(clientInfo);
                // A null result, isSucc false and any exception all count as failure, so an
                // unreachable remote service denies the login.
                if (certifi != null && certifi.isSucc()) {
                    log.info("登录验证：LoginUtil：dealRemote：远端验票通过");
                    return true;
                } else {
                    log.info("登录验证：LoginUtil：dealRemote：远端验票失败" + (certifi == null ? "null" : certifi.toString()));
                    return false;
                }
            } catch (Exception e) {
                log.error("登录验证：LoginUtil：dealRemote：远端验票失败，异常", e);
                return false;
            }
        } else {
            log.info("登录验证：LoginUtil：dealRemote：远端验票失败，ticket为null");
            return false;
        }

    }

    /**
     * 本地票验证
     * @param request
     * @param response
     * @param ticket
     * @return
     */
    private boolean checkTicketLocal(HttpServletRequest request, HttpServletResponse response, AuthTicket ticket) {
        if (ticket != null) {
            // A blank sign or blank unsigned string is rejected before any signature is computed.
            String str = ticket.toStringNoSign();
            if (StringUtils.isBlank(ticket.getSign()) || StringUtils.isBlank(str)) {
                log.info("登录验证：LoginUtil：checkTicketLocal：验票失败：空票：userpin=" + ticket.getUserpin());
                return false;
            }
            String cookieSign = ticket.getSign();
            // md5 yields exactly 64 lowercase hex characters, so a cookie such as sign="abc" can
            // never match and the check returns false.
            String serverSign = md5(ticket.toStringNoSign());
            if (cookieSign != null && serverSign.equals(cookieSign)) {
                log.info("checkTicketLocal|succ|userpin:" + ticket.getUserpin());
                return true;
            } else {

                log.info("登录验证：LoginUtil：checkTicketLocal：验票失败：userpin=" + ticket.getUserpin());
                return false;
            }
        } else {
            log.info("登录验证：LoginUtil：checkTicketLocal：验票失败：ticket为空");
            return false;
        }
    }

    /**
     * 从Cookie中获取票数据
     * @param request
     * @return
     */
    private AuthTicket parseTicketFromCookie(HttpServletRequest request) {
        // Always returns a non-null ticket; fields whose cookie is absent are simply left unset,
        // which checkTicketLocal later rejects if the sign or unsigned string ends up blank.
        AuthTicket ticket = new AuthTicket();
        Cookie signCookie = null;
        Cookie oauthCookie = null;
        Cookie userpinCookie = null;
        Cookie tenantIdCookie = null;
        Cookie[] cookies = request.getCookies();
        // getCookies returns null when the request carries no cookies.
        if (cookies != null && cookies.length > 0) {
            for (Cookie cookie : cookies) {
                String cookieName = cookie.getName();
                // The first cookie with a matching name wins; later cookies with the same name are
                // ignored.
                if (signCookie == null && cookieName.equals(signName)) {
                    signCookie = cookie;
                    ticket.setSign(signCookie.getValue());
                    log.info("getCookie|" + signName);
                }
                if (oauthCookie == null && cookieName.equals(oauthName)) {
                    oauthCookie = cookie;
                    ticket.setOauth(oauthCookie.getValue());
                    log.info("getCookie|" + oauthName);
                }
                if (userpinCookie == null && cookieName.equals(userpinName)) {
                    userpinCookie = cookie;
                    ticket.setUserpin(userpinCookie.getValue());
                    log.info("getCookie|" + userpinName + ":" + userpinCookie.getValue());
                }
                if (tenantIdCookie == null && cookieName.equals(localTenantIdName)) {
                    tenantIdCookie = cookie;
                    ticket.setTenantId(tenantIdCookie.getValue());
                    log.info("getCookie|" + localTenantIdName + ":" + tenantIdCookie.getValue());
                }
            }
        }
        return ticket;
    }

    /**
     * 设置Cookie
     * @param response
     * @param ticket
     * @param domain
     */
    public void setLoginCookies(HttpServletResponse response, AuthTicket ticket, String domain) {

        // The check recomputes this signature over the ticket rebuilt from these cookies, so it
        // passes only if toStringNoSign yields the same string for the values read back.
        String sign = md5(ticket.toStringNoSign());
        try {
            CookieUtil.addCookie(userpinName, ticket.getUserpin(), domain, "/", LoginUtil.ONE_DAY_24, response);
            CookieUtil.addCookie(oauthName, ticket.getOauth(), domain, "/", LoginUtil.ONE_DAY_24, response);
            CookieUtil.addCookie(localTenantIdName, ticket.getTenantId(), domain, "/", LoginUtil.ONE_DAY_24, response);
            CookieUtil.addCookie(signName, sign, domain, "/", LoginUtil.ONE_DAY_24, response);
        } catch (Exception e) {
            // A failure is printed and not rethrown; cookies added before it remain on the
            // response.
            e.printStackTrace();
        }
    }

    /**
     * 判断是不是ajax请求
     * @param request
     * @return
     */
    protected boolean isAjaxRequest(HttpServletRequest request) {
        //凡符合AJAX规则的请求，都会带上这个hearder参数
        boolean isAjaxReuest = false;
        // By default the header must equal XMLHttpRequest exactly; a missing header is not ajax in
        // either mode.
        if (ajaxModel == null) {
            if (request.getHeader("X-Requested-With") != null && "XMLHttpRequest".equals(request
                    .getHeader("X-Requested-With"))) {
                isAjaxReuest = true;
            }
        } else {
            isAjaxReuest = request.getHeader("X-Requested-With") != null;
        }
        return isAjaxReuest;
    }

    protected void ajaxResponse(HttpServletResponse response) {
        PrintWriter writer = null;
        try {
            // The response status is left as is; only the JSON body marks the missing login.
            writer = response.getWriter();
            writer.write("{\"error\":\"NotLogin\"}");
        } catch (Exception e) {
            log.error("--ajaxResponse error--", e);
        } finally {
            // The writer is closed in finally, and a failing close is logged rather than thrown;
            // if getWriter failed, nothing was written.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {

                    log.error("--ajaxResponse close writer error--", e);
                }
            }
        }
    }


    /**
     * 取得ticket服务器端签名（以key为密钥的HmacSHA256）
     * @param ticket
     * @return
     */
    public String getSign(AuthTicket ticket) {
        // Returns null for a null ticket or blank unsigned string, the same cases checkTicketLocal
        // rejects.
        if (ticket != null && !StringUtils.isBlank(ticket.toStringNoSign())) {
            return this.md5(ticket.toStringNoSign());
        } else {
            return null;
        }
    }

    /**
     * 以key为密钥对源串生成HmacSHA256（十六进制字符串）作为签名
     * @param src
     * @return String
     */
    public String md5(String src) {
        try {
            // A new Mac per call, so no Mac state is shared between concurrent requests.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));
            // BigInteger(1, ...) reads the 32-byte digest as positive, and %064x pads to 64
            // digits, so a digest starting with bytes 00 1f renders as "001f..." rather than
            // losing the leading zeros.
            String result = String.format("%064x", new BigInteger(1, mac.doFinal(src.getBytes())));
            log.info("md5|sign computed");
            return result;
        } catch (GeneralSecurityException e) {
            // Wraps the checked exception so callers such as checkTicketLocal need no handling; it
            // propagates out of them instead of returning false.
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        // Prints the signature of a fixed sample string under the default key; it runs outside
        // Spring, so remoteLoginService stays null.
        LoginUtil loginUtil = new LoginUtil();
        String s = loginUtil.md5("1234546");
        System.out.println(s);
    }

    public String getSignName() {
        return signName;
    }

    public String getOauthName() {
        return oauthName;
    }

    public String getUserpinName() {
        return userpinName;
    }

    public String getKey() {
        return key;
    }

    /**
     * Renaming a cookie here must be matched by whatever wrote the cookies, otherwise
     * parseTicketFromCookie finds no value under the new name.
     */
    public void setSignName(String signName) {
        this.signName = signName;
    }

    public void setOauthName(String oauthName) {
        this.oauthName = oauthName;
    }

    public void setUserpinName(String userpinName) {
        this.userpinName = userpinName;
    }

    /**
     * Takes effect on the next md5 call; sign cookies issued under the previous key stop matching.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getAjaxModel() {
        return ajaxModel;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public String getURIEncoding() {
        return URIEncoding;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setAjaxModel(String ajaxModel) {
        this.ajaxModel = ajaxModel;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public void setURIEncoding(String URIEncoding) {
        this.URIEncoding = URIEncoding;
    }

    public String getRemoteTenantId() {
        return remoteTenantId;
    }

    /**
     * Read on every dealRemote call, so a change applies to the next remote check.
     */
    public void setRemoteTenantId(String remoteTenantId) {
        this.remoteTenantId = remoteTenantId;
    }

}
