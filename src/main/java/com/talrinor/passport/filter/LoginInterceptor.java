/*
 * Spring MVC interceptor that guards handler calls with the local login check. preHandle lets the
 * request through when LoginUtil accepts it; otherwise it redirects to the login page and stops
 * the chain. The post and completion hooks do nothing.
 */
package com.talrinor.passport.filter;

import com.talrinor.passport.utils.LoginUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 登录拦截器
 * 
 *
 */
public class LoginInterceptor implements HandlerInterceptor {
	
	/**
	 * The logger.
	 */
	Logger logger = LoggerFactory.getLogger(LoginInterceptor.class);
	
	/** The login util. */
	@Autowired
	LoginUtil loginUtil;
	
	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.HandlerInterceptor#postHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, org.springframework.web.servlet.ModelAndView)
	 */
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
	}

	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.HandlerInterceptor#afterCompletion(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.Exception)
	 */
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
	}

	/* (non-Javadoc)
	 * @see org.springframework.web.servlet.HandlerInterceptor#preHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object)
	 */
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// Assumes the handler is a HandlerMethod; any other handler type fails this cast with a
		// ClassCastException.
		if (loginUtil.checkLoginLocal(request,response,(HandlerMethod)handler)){
			return true;
		}else{
			logger.error("登录验证不通过，做跳转处理");
            try
            {
                // Writes the redirect on the response; returning false afterwards tells Spring not
                // to invoke the controller.
                loginUtil.redirect2LoginPage(request, response);
                return false;
            }
            catch (IOException e)
            {
                // The request is still halted even if the redirect could not be written, so the
                // controller never runs without a login.
                logger.error("跳转登录页面异常：",e);
                return false;
            }
		}
	}

}
