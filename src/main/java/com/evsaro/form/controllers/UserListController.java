/*
 * Serves a paged, searchable JSON list of user records from UserMaster for the configured host and
 * LDAP domain, and keeps the last listing in a session-scoped map keyed by sequential ids.
 * listDbUsers calls buildSrchString, which counts the matches, stores rowcount, page and limit in
 * fields and returns a paged SQL query for SQL Server or Oracle. initDbUserList runs that query
 * and numbers the rows from 1, and listDbUsers then reads the fields into the Page. Read, update,
 * create and delete by id touch only that map, and created rows take ids after the last listed
 * one.
 */
package com.evsaro.form.controllers;

import com.evsaro.config.HostConfig;
import com.evsaro.dao.DBOperations;
import com.evsaro.form.ui.DbUserForm;
import com.evsaro.form.ui.Page;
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
 * One instance per HTTP session, so the fields below hold that session's last user listing and
 * paging state, shared by any overlapping requests in the session.
 */
@Controller
// the listed rows stay with the user who listed them
@Scope("session")
@RequestMapping(value = "/users")
public class UserListController  {

    protected static Logger logger = Logger.getLogger("controller");

    /**
     * Counter behind save; listDbUsers resets it to the listed row count, so after listing 25
     * users the next create gets 26.
     */
    private final AtomicInteger curId = new AtomicInteger();

    /**
     * Users of the last listing keyed 1..n; each listing swaps in a new map, so earlier in-memory
     * creates, edits and deletes are gone.
     */
    private Map<Integer, DbUserForm> allDbUsersLs = new ConcurrentSkipListMap<Integer, DbUserForm>();

    /**
     * Runs the built query with the host and LDAP settings from the authentication details and
     * keys each returned user by position, starting at 1.
     */
    private Map<Integer, DbUserForm> initDbUserList(Authentication auth,String sqlStr) {

        Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
        HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
        LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");
        DBOperations dboper = new DBOperations();

        Map<Integer, DbUserForm> allDbUsers = new ConcurrentSkipListMap<Integer, DbUserForm>();
        Iterator<DbUserForm> usersIt = null;
        try {
            usersIt = dboper.getAllDbUserdetails(hostcfg, ldapconsts, sqlStr).iterator();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Local counter hiding the field, so numbering restarts at 1 per listing without moving
        // the create counter.
        AtomicInteger curId = new AtomicInteger();
        int id = curId.get();
        while (usersIt.hasNext())  {
            DbUserForm dbuserForm = usersIt.next();
            id = curId.incrementAndGet();
            allDbUsers.put(id, dbuserForm);
        }
        return allDbUsers;
    }

    /**
     * Returns the user with this key, or null when the current map has no such key.
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.GET)
    public @ResponseBody
    DbUserForm read(@PathVariable("id") int id) {
        return allDbUsersLs.get(id);
    }

    /**
     * Written by buildSrchString and read afterwards by listDbUsers; the listing must build its
     * query before building the Page.
     */
    int rowcount = 0;
    int page =0, limit = 10;


    /**
     * Builds the paged user query from the search, paging and sort parameters, storing the total
     * match count and paging values in fields on the way.
     */
    private  String buildSrchString(HttpServletRequest request,Authentication auth, String tableName ) {

        Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
        HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
        LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");

        String dbtype = hostcfg.getDatabaseconfig().getDbtype();

        // Base filter for user rows: this host and LDAP domain only, with no further restriction
        // before a search.
        String WHERE1 = "where epm_host_name='" + hostcfg.getHostname()+"' and "+
        "ldap_domain='" + ldapconsts.DOMAINNAME + "' ";
        String WHERE2 = "";

        String isSearch = request.getParameter("_search");
        // With _search equal to true, one condition is added, e.g. searchOper ew with searchString
        // son gives AND <mapped column> LIKE '%son'; column names come from the user column map in
        // DBOperations.
        if ("true".equals(isSearch)) {
            String searchField = request.getParameter("searchField");
            String searchOper = request.getParameter("searchOper");
            String searchString = request.getParameter("searchString");
            // quotes are doubled so the value stays inside its SQL literal
            if (searchString != null)
                searchString = searchString.replace("'", "''");
            // search operator code to SQL condition
            Map<String, String> ops = new HashMap();
            ops.put("eq", "= '" + searchString + "'");
            ops.put("ne", "<> '" + searchString + "'");
            ops.put("lt", "< '" + searchString + "'");
            ops.put("le", "<= '" + searchString + "'");
            ops.put("gt", "> '" + searchString + "'");
            ops.put("ge", ">= '" + searchString + "'");
            ops.put("bw", "LIKE '" + searchString + "%'");
            ops.put("bn", "NOT LIKE '" + searchString + "%'");
            ops.put("in", "LIKE '%" + searchString + "%'");
            ops.put("ni", "NOT LIKE '%" + searchString + "%'");
            ops.put("ew", "LIKE '%" + searchString + "'");
            ops.put("en", "NOT LIKE '%" + searchString + "'");
            ops.put("cn", "LIKE '%" + searchString + "%'");
            ops.put("nc", "NOT LIKE '%" + searchString + "%'");
            WHERE2 = "AND " + DBOperations.getUserColNamesMap().get(searchField)+ " " + ops.get(searchOper);
        }
        
        // The count uses the search filter but no ORDER BY, which is only appended below, so
        // rowcount is the total across all pages.
        String sQueryCount = "SELECT COUNT(*) as count FROM "+tableName+" "+WHERE1+WHERE2 +"";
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
        if (rows!=null && !"".equals(rows))
        	limit = Integer.parseInt(rows);
        String pageStr = request.getParameter("page");
        if (pageStr!=null && !"".equals(pageStr))
        	page = Integer.parseInt(pageStr);
        
        // 1-based pages: page 2 with limit 25 gives start 25 and rows 26 to 50; page 0 would give
        // -25, clamped to 0.
        int start = limit * page - limit;
        if(start <0)start = 0;
        String sord = request.getParameter("sord");
        String sidx = request.getParameter("sidx");
        // Sorts on the mapped column unless the key is empty or id; any sord other than desc,
        // ignoring case, sorts ascending.
        if (sidx !=null && !"id".equals(sidx) && !"".equals(sidx)) {
        	WHERE2 += " ORDER BY "+ DBOperations.getUserColNamesMap().get(sidx) + " " + ("desc".equalsIgnoreCase(sord) ? "desc" : "asc");
        }
        String sQuery = "SELECT * FROM ( " +
        		"SELECT userid, username, first_name, last_name, middle_name, email_address, mobile, address, " +
        		"city, state, zip_code, country, user_image, image_type, epm_host_name, " +
        		"ldap_domain, ";
       // SQL Server needs TOP to accept ORDER BY in a derived table, so the ordered rows are
       // capped at rowcount, the full match count, before ROW_NUMBER assigns rnum.
       if ("mssql".equals(dbtype)) 
    	     sQuery +="ROW_NUMBER() OVER (ORDER BY (SELECT 1)) AS rnum FROM ( SELECT TOP " +
    		rowcount + " * from " + tableName + " " + WHERE1 + " " +
			WHERE2 + ") A " + ") B  ";
       if ("oracle".equals(dbtype))
    	     sQuery +="ROW_NUMBER() OVER (ORDER BY 1) AS rnum FROM ( SELECT * from " +
			tableName + " " + WHERE1 + " " + WHERE2+ ") A " + ") B  ";

        // Without a positive limit every matching row is returned; otherwise only rnum start+1 to
        // start+limit are kept.
        if (limit >0)
        	sQuery += " WHERE rnum BETWEEN " + (start + 1) + " AND " + (start + limit);

        logger.debug("sQuery == "+sQuery);
        return sQuery;
    }

   
    /**
     * Lists one page of users: query build (which sets the paging fields), numbered load into the
     * session map, then a Page of the map's values in key order.
     */
    @RequestMapping(method = RequestMethod.GET)
    public @ResponseBody
    Page<DbUserForm> listDbUsers(Authentication auth,HttpServletRequest request) {

        String sqlStr = buildSrchString(request, auth,"UserMaster");
        allDbUsersLs = initDbUserList(auth,sqlStr);
        // a created row gets an id after the listed ones
        curId.set(allDbUsersLs.size());
        ArrayList<DbUserForm> dbUsersList = new ArrayList<DbUserForm>(allDbUsersLs.values());
        return new Page<DbUserForm>(dbUsersList, page, limit, rowcount);
    }

   
   
    /**
     * Replaces a listed user in memory only, keeping its key; an id not in the map is ignored and
     * still answers 204.
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.PUT)
    public @ResponseStatus(HttpStatus.NO_CONTENT)
    void updateDbUser(@PathVariable("id") int id, @RequestBody DbUserForm dbUserForm) {
        if (allDbUsersLs.containsKey(id)) {
            dbUserForm.setId(id);
            allDbUsersLs.put(id, dbUserForm);
        }
    }

    /**
     * Answers 201 with a Location header pointing at the new user's key under the request URL.
     */
    @RequestMapping(method = RequestMethod.POST)
    public ResponseEntity<String> createDbUser(HttpServletRequest request, @RequestBody DbUserForm dbUserForm) {
        int id = save(dbUserForm);
        URI uri = new UriTemplate("{requestUrl}/{id}")
        				.expand(request.getRequestURL().toString(), id);
        HttpHeaders headers = new HttpHeaders();
        headers.put("Location", Collections.singletonList(uri.toASCIIString()));
        return new ResponseEntity<String>(headers, HttpStatus.CREATED);
    }

    /**
     * Next counter value becomes both the map key and the form's id.
     */
    private Integer save(DbUserForm dbUserForm) {
        int id = curId.incrementAndGet();
        dbUserForm.setId(id);
        allDbUsersLs.put(id, dbUserForm);
        return id;
    }

    /**
     * Drops the key from the session map only; removing an absent key is a no-op and still returns
     * 204.
     */
    @RequestMapping(value = "/{id}", method = RequestMethod.DELETE)
    public @ResponseStatus(HttpStatus.NO_CONTENT)
    void deleteDbUser(@PathVariable("id") int id) {
        allDbUsersLs.remove(id);
    }

}
