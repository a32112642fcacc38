/*
 * Wraps an already-authenticated Authentication and adds directory-derived roles. The constructor
 * merges the original authorities with role names read from the adapter's "myldapgroups"
 * attribute, then marks the token authenticated. Principal and credentials are delegated to the
 * wrapped object, and a DirContext can be attached afterwards with setContext.
 */
package com.evsaro.ldap.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.GrantedAuthorityImpl;

/**
 * It is a representation of authenticated ldap user
 *
 */
public class LdapAuthenticationToken extends AbstractAuthenticationToken {
	protected static Logger logger = Logger.getLogger("controller");
	private static final long serialVersionUID = -5040340622950665401L;

    private Authentication auth;
    /**
     * Transient, so it is not serialized with the token; after deserialization getContext returns
     * null until setContext is called again.
     */
    private transient DirContext context;
    private Collection<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
	
	
	public LdapAuthenticationToken(Authentication auth, DirContextOperations authAdapter, Collection<GrantedAuthority> authorities) {
		super(authorities);
		// The caller's collection itself is kept and grown below, so the caller sees every added
		// authority; super received that same collection before any additions.
		this.authorities = authorities;
		this.auth = auth;
		// Starting with the authorities of the original authentication...
		if (auth.getAuthorities() != null) {
			this.authorities.addAll(auth.getAuthorities());
		}
		@SuppressWarnings("unchecked")
		List<String> myldapgroups = (List<String>) authAdapter.getObjectAttribute("myldapgroups");
		// The list is the one built by LdapAuthenticatorImpl.authenticate; e.g. [ROLE_USER,
		// ROLE_ADMIN] appends two authorities after those of auth.
		if (myldapgroups != null && !myldapgroups.isEmpty()) {
			for (int i=0; i<myldapgroups.size(); i++) {
				logger.debug("Adding to granted authorities... " + myldapgroups.get(i));
				this.authorities.add(new GrantedAuthorityImpl(myldapgroups.get(i)));
			}
		}
        super.setAuthenticated(true);
	}

	public LdapAuthenticationToken(Authentication auth, DirContextOperations authAdapter, String defaultAuthority, Collection<GrantedAuthority> authorities) {
		this(auth, authAdapter,authorities);
	}

    @Override
    public Collection<GrantedAuthority> getAuthorities() {
    	// Returns a fixed-size list over a fresh array copy, so callers cannot change the field
    	// through it, and later addAuthority calls do not show up in a list already returned.
    	GrantedAuthority[] authoritiesArray = authorities.toArray(new GrantedAuthority[0]);        
        return Arrays.asList(authoritiesArray);
    }
    public void addAuthority(GrantedAuthority authority) {
    	authorities.add(authority);
    }

	@Override
	public Object getCredentials() {
		// Principal and credentials always come from the wrapped Authentication, not from this
		// token.
		return auth.getCredentials();
	}
	@Override
	public Object getPrincipal() {
		return auth.getPrincipal();
	}
    public DirContext getContext() {
        return context;
    }

    public void setContext(DirContext context) {
        this.context = context;
    }

	
}
