/*
 * Serves one page of the signed-in principal's activity rows as JSON, with optional search and
 * sort, and keeps that page in memory so single rows can be read, replaced, added or removed by a
 * numeric id. A GET on the base path calls buildSrchString, which runs a count query and returns a
 * paged select built from request parameters. initUserActivityList then runs that select through
 * DBOperations and numbers the rows from 1. The other handlers touch only the session-scoped map
 * filled by the last list call, and create takes its ids from a counter that the list call resets.
 */
package com.evsaro.form.controllers;

import com.evsaro.config.HostConfig;
import com.evsaro.dao.DBOperations;
import com.evsaro.form.ui.Page;
import com.evsaro.form.ui.UserActivitiesForm;
import com.evsaro.ldap.LDAPConstants;

import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.util.UriTemplate;

/**
 * Handles requests for the activities of the logged-in user.
 */
@Controller
// the listed rows stay with the user who listed them
@Scope("session")
@RequestMapping("/myactivities")
public class MyActivitiesController {

	protected static Logger logger = Logger.getLogger("controller");
	
	
	/**
	 * Last id handed out by save. listUserActivities resets it to the number of listed rows, so
	 * with 10 listed rows the next created row gets id 11.
	 */
	private final AtomicInteger curId = new AtomicInteger();
	
	/**
	 * Rows of the last listed page, keyed by id and sorted by key. Each list call replaces the
	 * whole map, so ids from an earlier page stop resolving once a new page is listed.
	 */
	private Map<Integer, UserActivitiesForm> allUserActivitiesLs = new ConcurrentSkipListMap<>();
	
	
	/**
	 * Runs the select with the host config stored in the authentication details and keys the
	 * returned rows 1, 2, 3… in the order the iterator yields them. It uses a local counter, so
	 * the curId field is left for listUserActivities to set.
	 */
	private Map<Integer, UserActivitiesForm> initUserActivityList(Authentication auth, String sqlStr){
		
		@SuppressWarnings("unchecked")
		Map <String, Object> authDetails =	(Map<String, Object>) auth.getDetails();		
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		
		DBOperations dboper = new DBOperations();
		Map<Integer, UserActivitiesForm> allUserActivities = new ConcurrentSkipListMap<>();

		Iterator<UserActivitiesForm> activitiesIt =  null;
		
		try {
			activitiesIt = dboper.getAllUserActivities(hostcfg, sqlStr).iterator();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		AtomicInteger curId = new AtomicInteger();
		int id = curId.get();
		while(activitiesIt.hasNext()){
			UserActivitiesForm useractfrm  = activitiesIt.next();
			id = curId.incrementAndGet();
			allUserActivities.put(id, useractfrm);
		}
		
		return allUserActivities;
	}

	/**
	 * Looks up the id in the map filled by the last list or create call. An id that is not there
	 * yields null.
	 */
	@RequestMapping(value = "/{id}", method = RequestMethod.GET)
	@ResponseBody 
	public UserActivitiesForm read(@PathVariable("id") int id) {
		return this.allUserActivitiesLs.get(id);
	}
	
	/**
	 * Set by buildSrchString and read afterwards by listUserActivities to build the Page. Because
	 * they are fields, every request in the same session shares them.
	 */
	int rowcount = 0;
	int page = 0;
	int limit = 10;
	
	/**
	 * Builds the paged select for tableName. As side effects it runs the count query and sets
	 * rowcount, page and limit, so it must run before those fields are read.
	 */
	private String buildSrchString(HttpServletRequest request, Authentication auth, String tableName){
		@SuppressWarnings("unchecked")
		Map <String, Object> authDetails =	(Map<String, Object>) auth.getDetails();	
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");
		String dbtype = hostcfg.getDatabaseconfig().getDbtype();
		
		// Limits rows to the principal's user name, the configured host name and the LDAP domain.
		// Quotes in the principal are doubled so the name stays inside its literal.
		String WHERE1 = "where "
				+"username=" + "\'" + auth.getPrincipal().toString().replace("'", "''") + "\'" +" and "
				+"epm_host_name=" + "\'" +  hostcfg.getHostname() + "\'" +" and "	
				+"ldap_domain=" + "\'" +  ldapconsts.DOMAINNAME + "\'" +" ";
		
		String WHERE2 = "";
		String isSearch = request.getParameter("_search");
		
		// Search applies only when _search is exactly "true". searchField is turned into a column
		// name through DBOperations, and searchOper picks one of the comparisons below.
		if("true".equals(isSearch)){
			String searchField = request.getParameter("searchField");
			String searchOper = request.getParameter("searchOper");
			String searchString = request.getParameter("searchString");
			// escape quotes so the value stays inside its SQL literal
			if(searchString != null) searchString = searchString.replace("'", "''");
			
			Map<String, String> ops = new HashMap<String, String>();
			
	        ops.put("eq", "= '" + searchString + "'");	//equal
	        ops.put("ne", "<> '" + searchString + "'"); //not equal
	        ops.put("lt", "< '" + searchString + "'");	//less than
	        ops.put("le", "<= '" + searchString + "'");	//less or equal
	        ops.put("gt", "> '" + searchString + "'");	//greater than
	        ops.put("ge", ">= '" + searchString + "'");	//greater or equal 
	        ops.put("bw", "LIKE '" + searchString + "%'"); //begins with		
			ops.put("bn", "NOT LIKE '" + searchString + "%'"); //does not begin with
			ops.put("in", "LIKE '%" + searchString + "%'"); //is in
			ops.put("ni", "NOT LIKE '%" + searchString + "%'"); //is not in	        
			ops.put("ew", "LIKE '%" + searchString + "'"); //ends with
			ops.put("en", "NOT LIKE '%" + searchString + "'"); //does not end with
			ops.put("cn", "LIKE '%" + searchString + "%'"); //contains
			ops.put("nc", "NOT LIKE '%" + searchString + "%'"); //does not contain
			
			// With searchOper "bw" and searchString "ab", this appends "AND <column> LIKE 'ab%'".
			// The column comes from the map lookup on searchField.
			WHERE2 = "AND " + DBOperations.getUserActColNamesMap().get(searchField) +" "+ ops.get(searchOper) ;
		}
		
		// The count uses the same filters as the select but no paging, so rowcount is the total
		// across all pages.
		String sQueryCount = "SELECT COUNT(*) as count FROM "+tableName+" "+WHERE1 +" "+ WHERE2     +" ";
		
		DBOperations dboper = new DBOperations();

		try {
			rowcount = dboper.getUsersCount(hostcfg, sQueryCount);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// a request that names no page or size gets the first page of ten
		page = 0;
		limit = 10;
		String rows = request.getParameter("max");
		if(rows != null && !"".equals(rows)){
			limit = Integer.parseInt(rows);
		}
		
		String pageStr = request.getParameter("page");
		if(pageStr != null && !"".equals(pageStr)){
			page = Integer.parseInt(pageStr);
		}
		
		// Pages start at 1. With limit 10 and page 3, start is 20 and rows 21 to 30 are selected.
		// Page 0 and page 1 both clamp to start 0.
		int start = limit * page - limit;
		if(start < 0) start = 0;
		
		String sord = request.getParameter("sord");
		String sidx = request.getParameter("sidx");
		// only a sort direction may be appended to the query
		if(!"asc".equalsIgnoreCase(sord) && !"desc".equalsIgnoreCase(sord)) sord = "";
		
		// Sorting by id is skipped because ids are assigned only after fetching. Any other key is
		// mapped to a column, and the ORDER BY goes into the innermost select.
		if(sidx != null && !"id".equals(sidx) && !"".equals(sidx)) WHERE2 = WHERE2 + " ORDER BY "+DBOperations.getUserActColNamesMap().get(sidx)+" "+ sord;
		
			String sQuery = "SELECT * FROM ( " +
	   	 			"SELECT "
	   	 			+ "activity_id, username, epm_host_name, ldap_domain, activity_type,    "
	   	 			+ "activity_date, activity_op_desc, activity_from_ip, activity_by,   "
	   	 			+ "activity_by_role, " ;	   	 
	   	 	
			// SQL Server accepts ORDER BY in a subquery only together with TOP, so the inner
			// select takes TOP rowcount. ROW_NUMBER over a constant then numbers the rows in the
			// order they arrive.
			if ("mssql".equals(dbtype)){
				sQuery = sQuery + "ROW_NUMBER() OVER (ORDER BY (SELECT 1)) AS rnum FROM ( " +
	   	 				"SELECT TOP " + rowcount + " " +  
	   	 				"* from "+tableName+" "+ WHERE1 +" "+ WHERE2   +
	   	 				") A " + ") B  ";
			}
			if ("oracle".equals(dbtype)){
				sQuery = sQuery + "ROW_NUMBER() OVER (ORDER BY 1) AS rnum FROM ( " +
	   	 				"SELECT " + 
	   	 				"* from " + tableName + " " + WHERE1 + " " + WHERE2   +
	   	 				") A " + ") B  ";
			}
	   	 	// A limit of 0 or less drops the row-number filter and returns every matching row.
	   	 	if(limit>0) sQuery = sQuery + " WHERE rnum BETWEEN " + (start + 1) + " AND " + (start + limit);
		     	 				
		logger.debug("sQuery == "+ sQuery);

		return sQuery;
	}
	
	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody 
	public Page<UserActivitiesForm> listUserActivities(Authentication auth, HttpServletRequest request) {
		String sqlStr = buildSrchString(request, auth, "UserActivities");
		this.allUserActivitiesLs = this.initUserActivityList(auth, sqlStr);
		// a created row gets an id after the listed ones
		this.curId.set(this.allUserActivitiesLs.size());
		// The map is sorted by id, so its values keep the order the query returned them in.
		ArrayList<UserActivitiesForm> userActivitiesList = new ArrayList<>(this.allUserActivitiesLs.values());
		return new Page<UserActivitiesForm>(userActivitiesList, page, limit, rowcount);
	}

	@RequestMapping(value = "/{id}", method = RequestMethod.PUT)
	@ResponseStatus( HttpStatus.NO_CONTENT )
	public void updateUserActivity( @PathVariable("id") int id, @RequestBody UserActivitiesForm useractForm) {

		// Only an id already in the map is replaced. An unknown id is ignored but the response is
		// still 204.
		if (this.allUserActivitiesLs.containsKey(id)) {
			useractForm.setId(id);
			this.allUserActivitiesLs.put(id, useractForm);
		}
	}
	
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<String> createUserActivity(HttpServletRequest request, @RequestBody UserActivitiesForm useractForm) {

		int id = save(useractForm);

		// Appends the new id to the request URL, for example the collection URL followed by "/11".
		URI uri = new UriTemplate( "{requestUrl}/{id}" ).expand( request.getRequestURL().toString(), id );
		HttpHeaders headers = new HttpHeaders();
		headers.put( "Location", Collections.singletonList( uri.toASCIIString() ) );

		return new ResponseEntity<String>( headers, HttpStatus.CREATED );
	}

	private Integer save(UserActivitiesForm useractForm) {
		int id = this.curId.incrementAndGet();
		useractForm.setId(id);
		this.allUserActivitiesLs.put(id, useractForm);
		return id;
	}

	@RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
	@ResponseStatus( HttpStatus.NO_CONTENT )
	public void deleteUserActivity( @PathVariable("id") int id ) {
		// Removing an absent id does nothing. Ids are not reused until the next list call resets
		// curId.
		this.allUserActivitiesLs.remove(id);
	}	
}
