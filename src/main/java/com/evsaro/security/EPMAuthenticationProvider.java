package com.evsaro.security;

import com.evsaro.ldap.auth.LdapAuthenticationToken;
import com.evsaro.ldap.auth.LdapAuthenticatorImpl;
import com.evsaro.servlet.ThreadLocalContextUtil;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;

/**
 * Logs a user in to the domain chosen on the login page: an LdapAuthenticatorImpl is made for
 * each login (it reads the current request and its session), and its result becomes an
 * LdapAuthenticationToken whose authorities are the user's groups and whose details are the
 * map the authenticator set on the login token.
 */
public class EPMAuthenticationProvider implements AuthenticationProvider {

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		((HttpServletRequest) ThreadLocalContextUtil.getTenantId()).getSession(true);
		LdapAuthenticatorImpl authenticator;
		try {
			authenticator = new LdapAuthenticatorImpl();
		} catch (IOException e) {
			throw new AuthenticationServiceException(e.getMessage(), e);
		}
		DirContextOperations authAdapter = authenticator.authenticate(authentication);
		LdapAuthenticationToken result = new LdapAuthenticationToken(authentication, authAdapter,
				new ArrayList<GrantedAuthority>());
		result.setDetails(authentication.getDetails());
		return result;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication);
	}
}
