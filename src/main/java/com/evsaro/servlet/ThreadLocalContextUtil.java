package com.evsaro.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Keeps the current request for the code that runs during it without being
 * handed it (the login's authenticator). Mapped in web.xml before Spring Security.
 */
public class ThreadLocalContextUtil implements Filter {

	private static final ThreadLocal<Object> tenant = new ThreadLocal<Object>();

	public static Object getTenantId() {
		return tenant.get();
	}

	public static void setTenantId(Object request) {
		tenant.set(request);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		setTenantId(request);
		try {
			chain.doFilter(request, response);
		} finally {
			tenant.remove();
		}
	}

	@Override
	public void destroy() {
	}
}
