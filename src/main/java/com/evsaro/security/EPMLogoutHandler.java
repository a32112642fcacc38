/*
 * Spring Security logout hook that only writes a debug log entry.
 */
package com.evsaro.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.logout.LogoutHandler;

public class EPMLogoutHandler implements LogoutHandler {
	protected static Logger logger = Logger.getLogger("controller");
	
	/**
	 * Request, response and authentication go unused; nothing is changed.
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response,
            Authentication auth) {
        logger.debug("Logouthandler");        
    }
	
}
