/*
 * Session-scoped REST controller under /ldapusers over an in-memory list of LDAP users. A GET
 * without an id runs an LDAP search with the caller's authentication details, numbers the results
 * 1..n, caches them in allLdapUsersLs and returns one page. Read, update and delete by id work
 * only on that cached map, and POST adds entries to it with ids from curId. Nothing here writes
 * back to LDAP, and each list call rebuilds the cache, which discards earlier creates, updates and
 * deletes.
 */
package com.evsaro.form.controllers;

import com.evsaro.form.ui.LdapUserForm;
import com.evsaro.form.ui.Page;
import com.evsaro.ldap.LDAPConstants;
import com.evsaro.ldap.LDAPOperations;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriTemplate;

@Controller
// the listed users stay with the user who listed them
@Scope("session")
@RequestMapping("/ldapusers")
public class LdapUserListController {

	protected static Logger logger = Logger.getLogger("controller");

	/**
	 * Source of ids for created entries. listLdapUsers resets it to the cache size, so new ids
	 * follow the listed ones.
	 */
	private final AtomicInteger            curId         = new AtomicInteger();
    /**
     * A sorted map, so values() comes out in ascending id order, which is the order used for
     * paging.
     */
    private Map<Integer, LdapUserForm> allLdapUsersLs = new ConcurrentSkipListMap<Integer, LdapUserForm>();     

	// Escapes LDAP filter special characters (RFC 4515); null stays null
	private static String escapeLdapFilterValue(String value) {
		if (value == null) {
			return null;
		}
		// Each of \ * ( ) NUL is replaced by a backslash and its two hex digits, and other
		// characters are copied unchanged. For example, "a*(b" becomes "a\2a\28b".
		StringBuilder sb = new StringBuilder();
		for (char c : value.toCharArray()) {
			switch (c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds an LDAP filter from the search parameters. It returns null unless _search is "true",
	 * and also when searchOper matches none of the keys below. For example, field "cn", oper "bw"
	 * and string "Jo" give "(cn=Jo*)". The field name and the value are escaped before use.
	 */
	private String buildSrchString(HttpServletRequest request) {
		
		Map<String, String> ops = new HashMap<String, String>();

		String searchStr = null;
    	String isSearch = request.getParameter("_search");
    	if ("true".equals(isSearch)) {
        	
    		String searchField = escapeLdapFilterValue(request.getParameter("searchField"));
    		String searchOper = request.getParameter("searchOper");
    		String searchString = escapeLdapFilterValue(request.getParameter("searchString"));
    		
    		ops.put("eq", "(" + searchField + "=" + searchString + ")");
    		ops.put("ne", "(!(" + searchField + "=" + searchString + "))");
    		ops.put("lt", "(" + searchField + "<" + searchString + ")");
    		ops.put("le", "(" + searchField + "<=" + searchString + ")");
    		ops.put("gt", "(" + searchField + ">" + searchString + ")");
    		ops.put("ge", "(" + searchField + ">=" + searchString + ")");

    		ops.put("bw", "(" + searchField + "=" + searchString + "*)");
    		ops.put("bn", "(!(" + searchField + "=" + searchString + "*))");
    		// "in" builds the same contains-filter as "cn" below, and "ni" the same as "nc".
    		ops.put("in", "(" + searchField + "=*" + searchString + "*)");
    		ops.put("ni", "(!(" + searchField + "=*" + searchString + "*))");
    		ops.put("ew", "(" + searchField + "=*" + searchString + ")");
    		ops.put("en", "(!(" + searchField + "=*" + searchString + "))");
    		
    		ops.put("cn", "(" + searchField + "=*" + searchString + "*)");
    		ops.put("nc", "(!(" + searchField + "=*" + searchString + "*))");
    		
    		searchStr = ops.get(searchOper);
        }
        
		return searchStr;
	}
    
	/**
	 * The authentication details must be a Map holding an LDAPConstants under "ldapconsts". The
	 * search runs only if the principal and credentials pass isAuthenticated. A failed check or a
	 * NamingException leaves the iterator null, which yields an empty map.
	 */
	private Map<Integer, LdapUserForm> initLdapUserList(HttpServletRequest request, Authentication auth) {

		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");
		
		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);
        Map<Integer, LdapUserForm> allLdapUsers = new ConcurrentSkipListMap<Integer, LdapUserForm>();
        
    	Iterator<LdapUserForm> usersIt = null;

    	String[] retAttrs = new String[] {"distinguishedName", "cn", "givenName", "initials", "sn"
  	                                    ,"sAMAccountName", "mail", "isAccountLocked", "memberOf", "displayName"};

    	try {
			if (ldapoper.isAuthenticated(auth.getPrincipal().toString(), auth.getCredentials().toString())) {
				usersIt = ldapoper.getLdapUserFormList(buildSrchString(request), retAttrs).iterator();
			}
		} catch (NamingException e) {
			e.printStackTrace();
		}

    	// A local counter separate from the curId field. It starts at 0, so the first user gets id
    	// 1 and ids run 1..n with no gaps.
    	AtomicInteger curId = new AtomicInteger();
    	int id = curId.get();
		while(usersIt != null && usersIt.hasNext()){
			LdapUserForm ldapuserForm = usersIt.next();
			id = curId.incrementAndGet();
			ldapuserForm.setId(id);
			allLdapUsers.put(id, ldapuserForm);
		}

		return allLdapUsers;
	}

    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    @ResponseBody
    public LdapUserForm read(@PathVariable("id") int id) {
    	LdapUserForm ldapUserForm = allLdapUsersLs.get(id);
    	
        return ldapUserForm;
    }
    
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public Page<LdapUserForm> listLdapUsers(HttpServletRequest request, Authentication auth, 
    		@RequestParam(value="page", required=false, defaultValue="1") int page, 
    		@RequestParam(value="max", required=false, defaultValue="10") int max) {

		// The cache is replaced by a fresh search on every list call.
		allLdapUsersLs = initLdapUserList(request, auth);
		// a created user gets an id after the listed ones
		curId.set(allLdapUsersLs.size());
    	ArrayList<LdapUserForm> ldapUsersList = new ArrayList<LdapUserForm>(allLdapUsersLs.values());
    	// Page numbers below 1 are treated as 1, and a start past the end is clamped to the size,
    	// which gives an empty page. For example, 25 users, page 3 and max 10 give indices 20 to
    	// 25.
    	int startIdx = Math.min(Math.max(page - 1, 0) * max, allLdapUsersLs.size());
    	int endIdx = Math.min(startIdx + max, allLdapUsersLs.size());
    	List<LdapUserForm> pageLdapUsersList = ldapUsersList.subList(startIdx, endIdx);
    	// The Page carries the requested page and max along with the total count, not just the
    	// slice.
    	Page<LdapUserForm> ldapUsersPage = new Page<LdapUserForm>(pageLdapUsersList, page, max, allLdapUsersLs.size());
        
    	return ldapUsersPage;
    }
    
    @RequestMapping(value="/{id}", method = RequestMethod.PUT)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void updateLdapUser(@PathVariable("id") int id, @RequestBody LdapUserForm ldapUserForm) {
        // Unknown ids are ignored. The stored form always takes the id from the path, whatever id
        // the body carries.
        if(allLdapUsersLs.containsKey(id)) {
        	ldapUserForm.setId(id);
        	allLdapUsersLs.put(id, ldapUserForm);
        }
    }

    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity<String> createLdapUser(HttpServletRequest request, @RequestBody LdapUserForm ldapUserForm) {

    	int id = save(ldapUserForm);
        // The Location header is the request URL followed by "/" and the new id.
        URI uri = new UriTemplate("{requestUrl}/{id}").expand(request.getRequestURL().toString(), id);
        HttpHeaders headers = new HttpHeaders();
        headers.put("Location", Collections.singletonList(uri.toASCIIString()));
        
        return new ResponseEntity<String>(headers, HttpStatus.CREATED);
    }

    private Integer save(LdapUserForm ldapUserForm) {
    	// After a list of 25 users, curId is 25, so the first created entry gets 26. If no list
    	// has been loaded, ids start at 1.
    	int id = curId.incrementAndGet(); 
    	ldapUserForm.setId(id);
    	allLdapUsersLs.put(id, ldapUserForm);

        return id;
    }
    
    @RequestMapping(value="/{id}", method = RequestMethod.DELETE)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteLdapUser(@PathVariable("id") int id){
    
    	// Removing an id that is not in the cache changes nothing and still answers 204.
    	allLdapUsersLs.remove(id);
    }    
    

}
