/*
 * Authenticates a login against the directory configured for the current request's host and
 * selected domain, then gathers the user's roles, profile and recent activity. The constructor
 * binds per-request state (request, session, host config, the session's "userdetails" form, LDAP
 * operations) into fields, so an instance serves one request. authenticate checks that the account
 * exists using the configured admin account, rejects blank or administrator-like names, binds as
 * the user, derives ROLE_ names from group membership, fills the session user form from directory
 * and database, stores a details map on the Authentication, and returns an adapter carrying the
 * context and role list. Failures after the existence check are logged to the database as
 * "loginfail" and raised as BadCredentialsException.
 */
package com.evsaro.ldap.auth;

import com.evsaro.config.HostConfig;
import com.evsaro.config.LdapHostConfig;
import com.evsaro.crypto.Encrypt;
import com.evsaro.dao.DBOperations;
import com.evsaro.form.ui.DbUserForm;
import com.evsaro.form.ui.UserActivitiesForm;
import com.evsaro.form.ui.UserActivitiesList;
import com.evsaro.ldap.LDAPConstants;
import com.evsaro.ldap.LDAPOperations;
import com.evsaro.servlet.EPMConfiguration;
import com.evsaro.servlet.ThreadLocalContextUtil;
import com.evsaro.util.ImagingUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.InitialLdapContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.security.ldap.authentication.LdapAuthenticator;

public class LdapAuthenticatorImpl implements LdapAuthenticator {

	protected static Logger logger = Logger.getLogger("dao");

	private DefaultSpringSecurityContextSource contextFactory;
	private String principalPrefix = "";
    /**
     * Set by authenticate after a successful user bind; while it is null, authenticate reports
     * host or domain not found.
     */
    private DirContext ldapContext = null;
    private LDAPOperations ldapoper = null;
    private String seldomain = null;
    private LDAPConstants ldapconsts = null;
    private HostConfig hostConfig = null;
	private HttpServletRequest currRequest = null;
	/**
	 * Same object as the session's "userdetails" attribute, so each setter call on it updates the
	 * session form; initLdapuserDetails also returns it.
	 */
	private DbUserForm userdtls = null;
	private DBOperations dboper = null;
	private HttpSession currSession = null;

    
	/**
	 * Must run on a thread where ThreadLocalContextUtil holds the current HttpServletRequest, and
	 * a session must already exist, since getSession(false) does not create one.
	 */
	public LdapAuthenticatorImpl() throws IOException, BadCredentialsException {

		/* Retrieve the host specific configuration */
		currRequest = (HttpServletRequest) ThreadLocalContextUtil.getTenantId();
		// Key for the host configuration, e.g. server name srv1 with context path /portal gives
		// "srv1#/portal".
		String hostkey = currRequest.getServerName() + "#" + currRequest.getContextPath();

		hostConfig = EPMConfiguration.getHostCfg(hostkey);
		currSession = currRequest.getSession(false);
    	userdtls = (DbUserForm) currSession.getAttribute("userdetails");
    	if (userdtls == null) {
        	userdtls = new DbUserForm();
        	currSession.setAttribute("userdetails", userdtls);
    	}
    	  
    	// The domain picked on the login form decides which directory settings LDAPConstants and
    	// LDAPOperations use.
    	seldomain = currRequest.getParameter("mydomain");
    	ldapconsts = new LDAPConstants(hostConfig, seldomain);
        ldapoper = new LDAPOperations(ldapconsts);
    	userdtls.setEpmhost(hostConfig.getHostname());
    	userdtls.setMydomain(seldomain);
    	dboper = new DBOperations();

    }
    
    
	public DirContext getLdapContext() {
		return ldapContext;
	}

	public void setLdapContext(InitialLdapContext ldapContext) {
		this.ldapContext = ldapContext;
	}
	
	@Override
	public DirContextOperations authenticate(Authentication authentication) throws BadCredentialsException {
		boolean retVal = false;
		
		/* Construct user principal with the configured prefix */
		String principal = this.principalPrefix + authentication.getName();
	    // The existence check runs with the admin account before the password is looked at; any
	    // bind or lookup failure there is reported as a missing user id, without a database log
	    // entry.
	    try {
			if (!ldapUserExists(principal)) {
				throw new BadCredentialsException("User Id does not exist. Please try again!!");
			}
		} catch (AuthenticationException e1) {
			e1.printStackTrace();
			throw new BadCredentialsException("User Id does not exist. Please try again!!");
		} catch (NamingException e1) {
			e1.printStackTrace();
			throw new BadCredentialsException("User Id does not exist. Please try again!!");
		}
	    // Recorded before the password checks so each later "loginfail" event is logged against
	    // the attempted name.
	    userdtls.setsAMAccountName(principal);
		String password = "";
		if (authentication.getCredentials() != null) {
			password = authentication.getCredentials().toString();        			
		}
		
		// Both values are trimmed only for this test; the untrimmed password is what is sent to
		// the bind.
		if (!"".equals(principal.trim()) && !"".equals(password.trim())) {

			try {
				// Directory administrator accounts are not allowed to log in
			    if (     
			    		(principal.toLowerCase().contains("Administrator".toLowerCase()) || 
			    		 principal.toLowerCase().contains("Directory".toLowerCase())     || 
			    		 principal.toLowerCase().contains("Manager".toLowerCase()))
			       ) {

			    	// The match is a case-insensitive substring test, so a name such as
			    	// "sitemanager1" is refused just like "Administrator".
			    	throw new BadCredentialsException("AD/LDAP Administrator/Directory Manager not allowed.");
			    }
			    else {
					// A false result leaves ldapContext as it was, null on a fresh instance, which
					// the check after the try turns into a "Host or Domain not found" failure.
					retVal = ldapoper.isAuthenticated(principal, password);
					if (retVal) {
						this.ldapContext = ldapoper.getLdapContext();
						logger.debug(principal + " is authenticated");
					}
			    }
			  } catch (AuthenticationException authexp) {
				    logger.debug("Invalid credentials, " + principal + " is not authenticated");		
					dboper.logEvent(hostConfig, userdtls, currRequest, "loginfail", "Authentication failed. Invalid credentials", null, null);
					throw new BadCredentialsException("Authentication failed. Invalid credentials!!");
				  } catch (NamingException nameexp) {
				    logger.debug("Invalid credentials, " + principal + " is not authenticated");		
					dboper.logEvent(hostConfig, userdtls, currRequest, "loginfail", "Naming exception. Domain not found!!", null, null);
					throw new BadCredentialsException("Naming exception. Domain not found!!");				    
				  }
			if (ldapContext == null) {
				dboper.logEvent(hostConfig, userdtls, currRequest, "loginfail", "Host or Domain not found!!", null, null);
				throw new BadCredentialsException("Host or Domain not found!!");
			}
			
			// For all authenticated users, When somebody logs in, normal user authority is mandatory, in addition to ROLE_ADMIN or ROLE_HELPDESK
			List<String> myldapgroups = new ArrayList<String>();
			myldapgroups.add("ROLE_USER");

			// find users privileged groups
			List<String> mygroups = null;
			// Any failure while reading groups is only printed; mygroups then stays null and is
			// still passed to the admin and helpdesk checks.
			try {
				mygroups = ldapoper.getUserGroups(principal);
			} catch (Throwable e) {
				e.printStackTrace();
			} 
			// A user in both kinds of group ends with [ROLE_USER, ROLE_ADMIN, ROLE_HELPDESK], in
			// that order.
			if (ldapoper.isUserAdmin(mygroups)) {
				myldapgroups.add("ROLE_ADMIN");
			}
			if (ldapoper.isUserHelpDesk(mygroups)) {
				myldapgroups.add("ROLE_HELPDESK");
			}

			// Initialize the user login display details from AD/LDAP : in form of userform object
			DbUserForm userdetails = null;
			try {
				userdetails = initLdapuserDetails(authentication, myldapgroups);
			} catch (Exception e) {
				e.printStackTrace();
				// ldapoper is finished on this failure path as well as after success below.
				ldapoper.finish();
				dboper.logEvent(hostConfig, userdtls, currRequest, "loginfail", "Error initializing user login details... ", null, null);
				throw new BadCredentialsException("Error initializing user login details... Please try again!!");
			}
			// Set my ldap properties in my created objects querying and retrieving from ldap...
			HashMap <String, Object> authDetails = new HashMap<String, Object>();
			authDetails.put("mydomain", seldomain);
			authDetails.put("ldapconsts", ldapconsts);
			authDetails.put("hostcfg", hostConfig);
			authDetails.put("userdtls", userdetails);
			// Add user activites retrieved from database
			setActivitiesList(authDetails);
			((AbstractAuthenticationToken)authentication).setDetails(authDetails);
			// Called only after all directory queries of this login (groups and user attributes)
			// have run.
			ldapoper.finish();
			
			// Add user groups and assign to spring authorities
			DirContextOperations authAdapter = new DirContextAdapter();
			authAdapter.addAttributeValue("ldapContext", this.ldapContext);
			authAdapter.addAttributeValue("myldapgroups", myldapgroups);
			
			// Needs the "mydomain" request parameter to have been present, because its value is
			// upper-cased here, e.g. "corp" is logged as CORP.
			dboper.logEvent(hostConfig, userdtls, currRequest, "loginsucc", "Logged in successfully to domain " + userdtls.getMydomain().toUpperCase(), null, null);

			return authAdapter;
		} else {
			dboper.logEvent(hostConfig, userdtls, currRequest, "loginfail", "Blank username and/or password!", null, null);
			throw new BadCredentialsException("Blank username and/or password!");
		}
	}


	/**
	 * Re-runs the whole authenticate flow with the token's principal and credentials, including
	 * its database logging and session updates, to get a new context, then keeps that context in
	 * the token's transient field.
	 */
	public static InitialLdapContext recreateLdapContext(LdapAuthenticator authenticator, LdapAuthenticationToken auth) {
		DirContextOperations authAdapter = authenticator.authenticate(auth);
        InitialLdapContext context = (InitialLdapContext) authAdapter.getObjectAttribute("ldapContext");
        // We are setting the context here...
        auth.setContext(context);
		return context;
	}
	
	public DefaultSpringSecurityContextSource getContextFactory() {
		return contextFactory;
	}


	public void setContextFactory(DefaultSpringSecurityContextSource contextFactory) {
		this.contextFactory = contextFactory;
	}


	public String getPrincipalPrefix() {
		return principalPrefix;
	}


	public void setPrincipalPrefix(String principalPrefix) {
		// A null prefix becomes "" because string concatenation would otherwise turn "jdoe" into
		// "nulljdoe".
		if (principalPrefix != null) {
			this.principalPrefix = principalPrefix;
		} else {
			this.principalPrefix = "";
		}
	}

	/* Checks whether the user exists in AD/LDAP, searching as the configured admin account */
	private boolean ldapUserExists(String userid) throws AuthenticationException, NamingException {
		String epmadmin = null;
		String epmadminpass = null;
		LdapHostConfig ldapcfg = null;
		LDAPOperations ldapopr = null;
		boolean retVal = false;
		String[] retAttrs = new String [] {"cn"};
		Map<String, List<String>> userattrs = null;

		// Without any directory host configuration the user is treated as nonexistent.
		Map <String, LdapHostConfig> ldapcfgMap = hostConfig.getLdaphostconfigMap();
		if (ldapcfgMap == null || ldapcfgMap.isEmpty()) {
			return retVal;
		}
		// Picks the configuration for the selected domain; an entry for it must exist, since
		// ldapcfg is used without a null check.
		ldapcfg = ldapcfgMap.get(ldapconsts.DOMAINNAME);
		Encrypt encrypter = new Encrypt();

		epmadmin = ldapcfg.getEpmadmin();
		try {
			// If decryption fails the error is only printed and the admin bind is tried with a
			// null password.
			epmadminpass = encrypter.decrypt(ldapcfg.getEpmadminpass());
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		ldapopr = new LDAPOperations(ldapconsts);
		// The user search runs only when the admin bind succeeds; otherwise userattrs stays null
		// and the result is false.
		if (ldapopr.isAuthenticated(epmadmin, epmadminpass)) {
			try {
				userattrs = ldapopr.searchUserAttr(userid, "samname", retAttrs);
			} catch (NamingException e) {
				e.printStackTrace();
			}
		}
		// Existence means the search returned a first cn value, e.g. {cn=[Jane Doe]} gives true.
		if ((userattrs != null) && (userattrs.get("cn") != null && userattrs.get("cn").get(0) != null)) {
			retVal = true;   // Meaning the user id exists in AD/LDAP and is valid
		}
		// A separate LDAPOperations instance does the admin bind and is finished here, leaving
		// ldapoper for the user's own bind.
		ldapopr.finish();

		return retVal;
	}
	
	// Initialize the user Display details
	private DbUserForm initLdapuserDetails(Authentication auth, List<String> myldapgroups) throws Exception {
				
		Map<String, List<String>> userattrs  = null;
    	// Searches by the raw principal without principalPrefix, and stores that name as
    	// sAMAccountName, replacing the prefixed value set in authenticate.
    	String username = auth.getPrincipal().toString();
    	String[] retAttrs = new String [] {
        		"cn",
        		"givenName",
        		"sn",
        		"initials",
        		"mail",
        		"distinguishedName",
        		"memberOf",
        		"displayName",
        		"sAMAccountName"
        	};
    	try {
    		// Uses the same "samname" search as ldapUserExists but asks for display attributes; a
    		// NamingException becomes a generic BadCredentialsException.
    		userattrs = ldapoper.searchUserAttr(username, "samname", retAttrs);
		} catch (NamingException e) {
			e.printStackTrace();
			logger.debug(e.getMessage() + "\n" + e.getCause() );
			throw new BadCredentialsException("AD/LDAP error. Check with your administrator");
		}
    	
    		userdtls.setsAMAccountName(username);
    		// Each single-valued attribute takes its first value, or null when missing or empty;
    		// memberOf keeps the whole list.
    		userdtls.setCn((userattrs.get("cn") != null && !userattrs.get("cn").isEmpty()) ? userattrs.get("cn").get(0) : null);
    		userdtls.setDisplayName((userattrs.get("displayName") != null && !userattrs.get("displayName").isEmpty()) ? userattrs.get("displayName").get(0) : null);
    		userdtls.setDistinguishedName((userattrs.get("distinguishedName") != null && !userattrs.get("distinguishedName").isEmpty()) ? userattrs.get("distinguishedName").get(0) : null);
    		userdtls.setGivenName((userattrs.get("givenName") != null && !userattrs.get("givenName").isEmpty()) ? userattrs.get("givenName").get(0) : null);
    		userdtls.setInitials((userattrs.get("initials") != null && !userattrs.get("initials").isEmpty()) ? userattrs.get("initials").get(0) : null);
    		userdtls.setMail((userattrs.get("mail") != null && !userattrs.get("mail").isEmpty()) ? userattrs.get("mail").get(0) : null);
    		userdtls.setSn((userattrs.get("sn") != null && !userattrs.get("sn").isEmpty()) ? userattrs.get("sn").get(0) : null);
    		userdtls.setMemberOf(userattrs.get("memberOf"));    
    		userdtls.setMyroles(myldapgroups);
    		// Runs after the name attributes are set because it combines them into the final
    		// display name.
    		setUserDisplayName(auth.getPrincipal().toString(), userdtls);

    		
    		//Default user image read from resources....
    	 	String realPath = currSession.getServletContext().getRealPath("") + "/images/";
    	 	String noimage = ImagingUtil.processImage2Base64(realPath + "no_photo.jpg", "jpg");
    	 	userdtls.setMyimage(noimage);
    		
    		try {
				// The session flag "userexists" records whether a database record for this user
				// was found; only then are stored details loaded into userdtls.
				if (dboper.userRecordExists(hostConfig, userdtls)) {
					dboper.setUserDetails(currRequest, hostConfig, userdtls, ldapconsts);
					currSession.setAttribute("userexists", "true");
				}else {
					currSession.setAttribute("userexists", "false");
				}
			} catch (SQLException e) {
				e.printStackTrace();
				// The original exception is printed but not chained, so callers see only the new
				// message.
				throw new SQLException("Database error occured while fetching user details. ");				
			} catch (Exception e) {
				e.printStackTrace();
				throw new Exception("General database error while fetching user details. " + 
											"Please contact your administrator.");
			}
    	return userdtls;
    }
    
	/**
	 * Loads the newest entry of four activity types, one query each; if a query throws
	 * SQLException, its list and those after it stay null while earlier results are kept.
	 */
	private void setActivitiesList(HashMap <String, Object> authDetails) {
		List <UserActivitiesForm> useractFormsLF = null;
		List <UserActivitiesForm> useractFormsLS = null;
		List <UserActivitiesForm> useractFormsPC = null;
		List <UserActivitiesForm> useractFormsPR = null;
		
		String dbtype = hostConfig.getDatabaseconfig().getDbtype();
		try {
			useractFormsLF = dboper.getAllUserActivities(hostConfig, buildSrchString(userdtls, "UserActivities", "Login Failure", dbtype));
			useractFormsLS = dboper.getAllUserActivities(hostConfig, buildSrchString(userdtls, "UserActivities", "Login Success", dbtype));
			useractFormsPC = dboper.getAllUserActivities(hostConfig, buildSrchString(userdtls, "UserActivities", "Password Update", dbtype));
			useractFormsPR = dboper.getAllUserActivities(hostConfig, buildSrchString(userdtls, "UserActivities", "Password Reset", dbtype));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		UserActivitiesList useractslst = new UserActivitiesList();
		useractslst.setUseractFormsLF(useractFormsLF);
		useractslst.setUseractFormsLS(useractFormsLS);
		useractslst.setUseractFormsPC(useractFormsPC);
		useractslst.setUseractFormsPR(useractFormsPR);
		
		authDetails.put("useractslist", useractslst);
	}
	
    private String buildSrchString(DbUserForm userdtls, String tableName, String useracttype, String dbtype) {
            // Values come from the session user form and are quote-escaped; tableName is inserted
            // as is, so it must be a fixed identifier such as "UserActivities".
            String WHERE = "where username='" + escapeSql(userdtls.getsAMAccountName()) + "' and ";
            WHERE += "epm_host_name='" + escapeSql(userdtls.getEpmhost()) +  "' and ";
            WHERE += "ldap_domain='" + escapeSql(userdtls.getMydomain()) + "' and " ;
            WHERE += "activity_type='" + escapeSql(useracttype) + "' ";

            String sQuery = "SELECT * " +
                        "FROM ( SELECT activity_id, username, epm_host_name, ldap_domain, activity_type, "+
                        "   activity_date, activity_op_desc, activity_from_ip, activity_by,  "+
                        " activity_by_role, ";

            	// Rows are numbered newest first by activity_date, and the outer rnum=1 keeps at
            	// most one row, the latest activity of the requested type.
            	if ("mssql".equals(dbtype)) {
                    sQuery += "ROW_NUMBER() OVER (ORDER BY activity_date DESC) AS rnum " ;
            	}
            	if ("oracle".equals(dbtype)) {
                    sQuery += "ROW_NUMBER() OVER (ORDER BY activity_date DESC) AS rnum " ;            		
            	}

                    sQuery += "FROM " +  tableName + " " +  WHERE + ") A " +
                        "where rnum=1 " +
                        " ORDER BY A.ACTIVITY_DATE DESC" ;

            logger.debug("sQuery == " + sQuery);
            return sQuery;
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
            // e.g. O'Brien becomes O''Brien; a null value stays null and is then concatenated by
            // the caller as the text null.
            return value == null ? null : value.replace("'", "''");
    }
    
	/*
	 * Function : setUserDisplayName : Args: username and the userdtls structure 
	 * Sets the display name after getting user details from AD/LDAP
	 * 
	 *  Priority : 1. display name, 2. given name + initials + surname, 3. username
	*/
	private void setUserDisplayName(String username, DbUserForm userdtls) {
		String displayName = username; // This is the default displayname - the default is that it will be the username

		if (userdtls != null) {
			// A display name made only of spaces counts as absent.
			if (userdtls.getDisplayName() != null && !"".equals(userdtls.getDisplayName().trim())) {
				displayName = userdtls.getDisplayName();
			} else {
				if ((userdtls.getGivenName() != null) || 
					(userdtls.getInitials() != null)  ||
					(userdtls.getSn() != null)) {
					// Missing parts become empty strings with the separating spaces kept, e.g.
					// given name "Ann", no initials and surname "Lee" give "Ann  Lee" with two
					// spaces.
					displayName = (userdtls.getGivenName() == null ? "" : userdtls.getGivenName()) + " "; 
					displayName += (userdtls.getInitials() == null ? "" : userdtls.getInitials()) + " ";
					displayName += (userdtls.getSn() == null ? "" : userdtls.getSn());
				}				
			}
		}
		
		userdtls.setDisplayName(displayName);
	}
	
}
