/*
 * Reads and writes the UserMaster, UserActivities, ChallengeResponse, QuestionMaster and
 * ChallengeResponse_Policy tables over JDBC, and runs schema creation scripts. Each public method
 * gets a fresh connection from DBConnection, built on the host config's database settings, and
 * closes its result set, statement and connection in finally; private helpers that receive a
 * Connection leave closing it to their caller. Writes follow one pattern: an existence check picks
 * insert or update, a build method produces SQL text with placeholders, and a matching prepare
 * method binds values by index in the same order. Most query methods print and swallow
 * SQLException, so callers get an empty list, zero, false, null or an unchanged form instead of an
 * error, while write2DBUserDetails, write2DBUserCR, executeSQL and createDBSchema let SQL failures
 * reach the caller.
 */
package com.evsaro.dao;

import com.evsaro.config.HostConfig;
import com.evsaro.crypto.Encrypt;
import com.evsaro.form.ui.ChallengeResponseForm;
import com.evsaro.form.ui.ChallengeResponsePolicy;
import com.evsaro.form.ui.DbUserForm;
import com.evsaro.form.ui.UserActivitiesForm;
import com.evsaro.ldap.LDAPConstants;
import com.evsaro.util.ImagingUtil;
import com.ibatis.common.jdbc.ScriptRunner;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Scanner;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class DBOperations {

	/**
	 * Shared by all instances; used for the record-exists info messages and the image-type debug
	 * message below.
	 */
	protected static Logger logger = Logger.getLogger("dao");

	/**
	 * Form property name to UserMaster column name. It is static and shared, and stays empty until
	 * getUserColNamesMap fills it.
	 */
	private static final Map<String, String> userTblColNames = new HashMap<String, String>();
	/**
	 * Form property name to UserActivities column name; activityDate and actDate both map to
	 * activity_date, so eight keys cover seven columns.
	 */
	private static final Map<String, String> useractTblColNames = new HashMap<String, String>();
	/**
	 * Short activity code to the text that is stored in activity_type. passreset and passresetadm
	 * both store "Password Reset", so stored rows tell them apart only through activity_by_role.
	 */
	private static final Map<String, String> useractDesc = new ConcurrentHashMap<String, String>();

	/**
	 * Puts the eleven mappings into the shared static map on every call (same keys and values, so
	 * repeated calls leave it unchanged) and returns that map itself, so a caller's changes are
	 * seen by later callers.
	 */
	public static Map<String, String> getUserColNamesMap() {
		userTblColNames.put("givenName", "First_Name");
		userTblColNames.put("initials", "Middle_Name");
		userTblColNames.put("sn", "Last_Name");
		userTblColNames.put("sAMAccountName", "UserName");
		userTblColNames.put("mail", "Email_Address");
		
		userTblColNames.put("address", "Address");
		userTblColNames.put("city", "City");
		userTblColNames.put("state", "State");
		userTblColNames.put("zippostal", "Zip_code");
		userTblColNames.put("country", "Country");
		
		userTblColNames.put("mobile", "Mobile");

		return userTblColNames;
	} /* static method getUserColNamesMap closes */

	/**
	 * Same refill-and-return scheme as getUserColNamesMap, for the activity table's eight keys.
	 */
	public static Map<String, String> getUserActColNamesMap() {

		useractTblColNames.put("forUserID", "username");
		useractTblColNames.put("activityType", "activity_type");
		useractTblColNames.put("activityDate", "activity_date");
		useractTblColNames.put("actDate", "activity_date");
		useractTblColNames.put("reasonDesc", "activity_op_desc");
		useractTblColNames.put("fromIpAddr", "activity_from_ip");
		useractTblColNames.put("byUserID", "activity_by");
		useractTblColNames.put("byUserRole", "activity_by_role");

		return useractTblColNames;
	} /* static method getUserActColNamesMap closes */

	/**
	 * Refilled on each logEvent call; a code missing from this map yields null, which logEvent
	 * then stores as the activity type.
	 */
	private static Map<String, String> getUserActTypesMap() {

		useractDesc.put("passupd", "Password Update");
		useractDesc.put("passreset", "Password Reset");
		useractDesc.put("passresetadm", "Password Reset");
		useractDesc.put("loginsucc", "Login Success");
		useractDesc.put("loginfail", "Login Failure");
		useractDesc.put("crupdate", "ChallengeResponse Update");
		useractDesc.put("profupd", "Profile Update");
		useractDesc.put("reguser", "Register User");

		return useractDesc;
	} /* static method getUserActTypesMap closes */

	/*
	 * Method to get the current date & time as Timestamp object
	 */

	private static Timestamp getCurrentTimeStamp() {
		// Taken from the JVM clock, not the database clock; every activity insert and update binds
		// this value into activity_date.
		Date today = new Date();
		Timestamp theTimeStamp = new Timestamp(today.getTime());
		return theTimeStamp;
	} /* method getCurrentTimeStamp closes */

	/**
	 * Method to determine client IP
	 * 
	 * @param request
	 * @return
	 */

	private String getRemoteIp(HttpServletRequest request) {
		// The forwarding header is used whole when present; with a chain of proxies it holds the
		// comma-separated list of addresses, and that full text is what gets stored as
		// activity_from_ip.
		String ipAddress = request.getHeader("X-FORWARDED-FOR");
		// Only a missing header (null) falls back to the socket address; an empty header string is
		// kept as is.
		if (ipAddress == null) {
			ipAddress = request.getRemoteAddr();
		}
		return ipAddress;
	} /* method getRemoteIp closes */

	/*
	 * Method to assemble the User activity & call the log method
	 */
	public void logEvent(HostConfig hostcfg, DbUserForm usrdtls,
			HttpServletRequest request, String acttype, String reasonDesc,
			String byuserid, String foruserid) {

		// Translates the short code into its stored description, so an unknown acttype gives a
		// null activity type. Null foruserid or byuserid defaults to the account name in usrdtls,
		// which lets self-service events pass null for both.
		Map<String, String> useractDes = getUserActTypesMap();
		UserActivitiesForm useractform = new UserActivitiesForm();
		useractform.setForUserID(foruserid == null ? usrdtls.getsAMAccountName()
				: foruserid);
		useractform.setActivityType(useractDes.get(acttype));
		useractform.setReasonDesc(reasonDesc);
		useractform.setFromIpAddr(getRemoteIp(request));
		useractform.setByUserID(byuserid == null ? usrdtls.getsAMAccountName()
				: byuserid);

		// Only admin password resets record the caller's real role; ADMIN wins over HELPDESK, so
		// roles holding both give ROLE_ADMIN. Every other code is logged as ROLE_USER whatever the
		// caller's roles, and getMyroles must be non-null for passresetadm.
		if ("passresetadm".equals(acttype)) {
			if (usrdtls.getMyroles().contains("ROLE_ADMIN")) {
				useractform.setByUserRole("ROLE_ADMIN");
			} else if (usrdtls.getMyroles().contains("ROLE_HELPDESK")) {
				useractform.setByUserRole("ROLE_HELPDESK");
			} else {
				useractform.setByUserRole("ROLE_USER");
			}
		} else {
			useractform.setByUserRole("ROLE_USER");
		}

		// updateUserActivityLog catches its own query failures, so this catch only sees failures
		// from closing its statement or connection.
		try {
			updateUserActivityLog(hostcfg, useractform, usrdtls);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	} /* method logEvent closes */

	/**
	 * To format the timestamp value
	 * 
	 * @param st
	 * @return
	 */
	private String formatTimestampToString(Timestamp st, String format) {
		// A new formatter on each call, so no SimpleDateFormat instance is shared between threads;
		// it uses the JVM default time zone. For example the 5th day of the 3rd month gives 05/03/
		// plus the four-digit year under dd/MM/yyyy, and 03-05- plus year and time under
		// MM-dd-yyyy HH:mm:ss.
		Date actdate = new Date(st.getTime());
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		String formattedDate = formatter.format(actdate);

		return formattedDate;

	} /* method formatTimestampToString closes */

	/**
	 * Method to retrieve user activity records, numbered in result order
	 * 
	 * @param hostcfg
	 * @param sqlStr
	 * @return
	 */

	public List<UserActivitiesForm> getAllUserActivitiesList(HostConfig hostcfg,
			String sqlStr) throws SQLException {
		// Runs caller-built SQL unchanged; the result must carry the username, activity_type,
		// activity_op_desc, activity_from_ip, activity_by, activity_by_role and activity_date
		// columns. Unlike getAllUserActivities, ids come from a local counter and the date uses
		// the short day format.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rst = null;

		List<UserActivitiesForm> allUserActsForms = new ArrayList<UserActivitiesForm>();

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			stmt = conn.createStatement();
			rst = stmt.executeQuery(sqlStr);
			// Ids start at 1 and follow result order, so three rows get ids 1, 2 and 3 whatever
			// their keys in the table.
			int i = 0;
			while (rst.next()) {
				UserActivitiesForm useractForm = new UserActivitiesForm();
				i++;
				useractForm.setId(i);
				useractForm.setForUserID(rst.getString("username"));
				useractForm.setActivityType(rst.getString("activity_type"));
				useractForm.setReasonDesc(rst.getString("activity_op_desc"));
				useractForm.setFromIpAddr(rst.getString("activity_from_ip"));
				useractForm.setByUserID(rst.getString("activity_by"));
				useractForm.setByUserRole(rst.getString("activity_by_role"));

				// activity_date must be non-null, because getTime is called on it and only
				// SQLException is caught.
				Timestamp st = rst.getTimestamp("activity_date");
				useractForm.setActivityDate(new Date(st.getTime()));
				useractForm.setActDate(formatTimestampToString(st, "dd/MM/yyyy"));
				allUserActsForms.add(useractForm);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Resources are closed in the reverse order of opening; a close failure here is thrown
			// to the caller.
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return allUserActsForms;
	} /* method getAllUserActivitiesList closes */

	/**
	 * Method to retrieve all user activity records
	 * 
	 * @param hostcfg
	 * @param sqlStr
	 * @return
	 */

	public List<UserActivitiesForm> getAllUserActivities(HostConfig hostcfg,
			String sqlStr) throws SQLException {
		// Same mapping as getAllUserActivitiesList, but the id comes from an rnum column that the
		// query must supply, and the date keeps its time part.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rst = null;

		List<UserActivitiesForm> allUserActsForms = new ArrayList<UserActivitiesForm>();

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			stmt = conn.createStatement();
			rst = stmt.executeQuery(sqlStr);
			while (rst.next()) {
				UserActivitiesForm useractForm = new UserActivitiesForm();
				// rnum is read as text and parsed, so a non-numeric value throws
				// NumberFormatException, which the SQLException catch does not handle.
				useractForm.setId(Integer.valueOf(rst.getString("rnum")));
				useractForm.setForUserID(rst.getString("username"));
				useractForm.setActivityType(rst.getString("activity_type"));
				useractForm.setReasonDesc(rst.getString("activity_op_desc"));
				useractForm.setFromIpAddr(rst.getString("activity_from_ip"));
				useractForm.setByUserID(rst.getString("activity_by"));
				useractForm.setByUserRole(rst.getString("activity_by_role"));

				Timestamp st = rst.getTimestamp("activity_date");
				// Timestamp extends Date, so the value is stored without conversion.
				useractForm.setActivityDate(st);
				useractForm.setActDate(formatTimestampToString(st,
						"MM-dd-yyyy HH:mm:ss"));
				allUserActsForms.add(useractForm);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return allUserActsForms;
	} /* method getAllUserActivities closes */

	/**
	 * Log the given user action
	 * 
	 * @param hostcfg
	 * @param useractform
	 */

	public void updateUserActivityLog(HostConfig hostcfg,
			UserActivitiesForm useractform, DbUserForm userdtls)
			throws SQLException {
		// Decides between insert and update, then executes exactly one statement on this
		// connection.
		Connection conn = null;

		PreparedStatement pstmt = null;
		ResultSet rst = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();

			/*
			 * Login success and user registration events update an existing
			 * record of the same type if there is one, else a new record is
			 * inserted; all other events are always inserted
			 */
			if (!"Login Success".equals(useractform.getActivityType())
					&& !"Register User".equals(useractform.getActivityType())) {
				pstmt = conn.prepareStatement(useractInsertStmt(useractform));
				prepareValuesUseractInsert(pstmt, useractform, userdtls);
			} else {
				// The check opens its own second connection while this one is held. It matches
				// username, host, domain and activity type, so for Register User it also finds the
				// earlier registration row, and the update then rewrites every matching row.
				if (loginSuccessExists(hostcfg, useractform, userdtls)) {
					pstmt = conn.prepareStatement(useractUpdateStmt(useractform));
					prepareValuesUseractUpdate(pstmt, useractform, userdtls);
				} else {
					pstmt = conn.prepareStatement(useractInsertStmt(useractform));
					prepareValuesUseractInsert(pstmt, useractform, userdtls);
				}
			}

			// Any failure in preparing, binding or executing is printed by the catch below, so
			// callers are not told that the event was not logged.
			pstmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (pstmt != null) {
				pstmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

	} /* method updateUserActivityLog closes */

	/**
	 * Host and domain come from the user form, while username and type come from the activity
	 * form, the same split the insert and update bindings use.
	 */
	private boolean loginSuccessExists(HostConfig hostcfg,
			UserActivitiesForm useractform, DbUserForm userdtls)
			throws SQLException {

		// Stays false on an empty result and on a query failure, so a failed check leads the
		// caller to insert a new row.
		boolean retval = false;

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rst = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			pstmt = conn.prepareStatement("select * from UserActivities where username=?"
					+ " and epm_host_name=? and ldap_domain=? and activity_type=?");
			pstmt.setString(1, useractform.getForUserID());
			pstmt.setString(2, userdtls.getEpmhost());
			pstmt.setString(3, userdtls.getMydomain());
			pstmt.setString(4, useractform.getActivityType());

			rst = pstmt.executeQuery();
			// Any matching row sets true; further rows change nothing.
			while (rst.next()) {
				retval = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (pstmt != null) {
				pstmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return retval;
	} /* method loginSuccessExists closes */

	/**
	 * Prepare the insert statement for the particular action
	 * 
	 * @param useractform
	 * @return
	 */

	private String useractInsertStmt(UserActivitiesForm useractform) {
		// Nine columns and nine placeholders; the column order here fixes the indices 1 to 9 used
		// by prepareValuesUseractInsert, so both must change together.
		StringBuffer insertupd = new StringBuffer();

		insertupd.append("INSERT INTO UserActivities(");
		insertupd.append("  username");
		insertupd.append(", epm_host_name");
		insertupd.append(", ldap_domain");
		insertupd.append(", activity_type");
		insertupd.append(", activity_date");
		insertupd.append(", activity_op_desc");
		insertupd.append(", activity_from_ip");
		insertupd.append(", activity_by");
		insertupd.append(", activity_by_role");
		insertupd.append(") VALUES(?");
		insertupd.append(" ,?");
		insertupd.append(" ,?");
		insertupd.append(" ,?");
		insertupd.append(" ,?");
		insertupd.append(" ,?");
		insertupd.append(" ,?");
		insertupd.append(" ,?");
		insertupd.append(" ,?");
		insertupd.append(")");

		return insertupd.toString();
	} /* method useractInsertStmt closes */

	/**
	 * Prepare the statement with actual attributes' values for insertion
	 * 
	 * @param pst
	 * @param useractform
	 */

	private void prepareValuesUseractInsert(PreparedStatement pst,
			UserActivitiesForm useractform, DbUserForm userdtls)
			throws SQLException {
		// Indices follow useractInsertStmt's column order. A binding failure is printed and then
		// replaced by a new SQLException that carries no message or cause.
		try {
			pst.setString(1, useractform.getForUserID());
			pst.setString(2, userdtls.getEpmhost());
			pst.setString(3, userdtls.getMydomain());
			pst.setString(4, useractform.getActivityType());
			pst.setTimestamp(5, getCurrentTimeStamp());
			pst.setString(6, useractform.getReasonDesc());
			pst.setString(7, useractform.getFromIpAddr());
			pst.setString(8, useractform.getByUserID());
			pst.setString(9, useractform.getByUserRole());
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SQLException();
		}
	} /* method prepareValuesUseractInsert closes */

	/**
	 * Prepare the update statement for the particular action
	 * 
	 * @param useractform
	 * @return
	 */
	private String useractUpdateStmt(UserActivitiesForm useractform) {
		// Placeholders 1 to 5 belong to the SET list and 6 to 9 to the WHERE clause, in the order
		// host, domain, username, type, which prepareValuesUseractUpdate follows.
		StringBuffer insertupd = new StringBuffer();

		insertupd.append("UPDATE UserActivities SET ");
		insertupd.append("  activity_date = ?");
		insertupd.append(", activity_op_desc = ?");
		insertupd.append(", activity_from_ip = ?");
		insertupd.append(", activity_by = ?");
		insertupd.append(", activity_by_role = ?");

		insertupd
				.append(" where epm_host_name = ? and ldap_domain = ? and username = ? and activity_type = ?");

		return insertupd.toString();
	} /* method useractUpdateStmt closes */

	/**
	 * Set the parameter for the update statement
	 * 
	 * @param pst
	 * @param useractform
	 */
	private void prepareValuesUseractUpdate(PreparedStatement pst,
			UserActivitiesForm useractform, DbUserForm userdtls)
			throws SQLException {
		// SET values first, then the four WHERE keys; each update refreshes activity_date to the
		// current time.
		try {
			pst.setTimestamp(1, getCurrentTimeStamp());
			pst.setString(2, useractform.getReasonDesc());
			pst.setString(3, useractform.getFromIpAddr());
			pst.setString(4, useractform.getByUserID());
			pst.setString(5, useractform.getByUserRole());

			pst.setString(6, userdtls.getEpmhost());
			pst.setString(7, userdtls.getMydomain());

			pst.setString(8, useractform.getForUserID());
			pst.setString(9, useractform.getActivityType());

		} catch (SQLException e) {
			e.printStackTrace();
			throw new SQLException();
		}

	} /* method prepareValuesUseractUpdate closes */

	/**
	 * To get the user count returned by the given query
	 * 
	 * @param hostcfg
	 * @param sQuery
	 * @return
	 */

	public int getUsersCount(HostConfig hostcfg, String sQuery)
			throws SQLException {
		// Runs caller-built SQL with no parameters; the result must name its column count. With
		// several rows the last one wins, and no rows or a failure returns 0.
		int count = 0;
		Connection conn = null;

		PreparedStatement pstmt = null;
		ResultSet rst = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();

			pstmt = conn.prepareStatement(sQuery);

			rst = pstmt.executeQuery();
			while (rst.next()) {
				count = rst.getInt("count");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (pstmt != null) {
				pstmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return count;
	} /* method getUsersCount closes */

	/**
	 * Reads every policy row; with several rows the last one's values win, and an empty table or a
	 * failure returns the policy object as its constructor left it.
	 */
	public ChallengeResponsePolicy getCRPolicy(HostConfig hostcfg)
			throws SQLException {

		ChallengeResponsePolicy crPolicy = new ChallengeResponsePolicy();

		Connection conn = null;
		Statement stmt = null;
		ResultSet rst = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			stmt = conn.createStatement();
			String sQuery = "select * from ChallengeResponse_Policy";

			rst = stmt.executeQuery(sQuery);
			while (rst.next()) {
				crPolicy.setMaximum_no_questions(rst
						.getInt("Maximum_No_Questions"));
				crPolicy.setMinimum_no_questions(rst
						.getInt("Minimum_No_Questions"));
				crPolicy.setMinimum_no_correct(rst.getInt("Minimum_No_Correct"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return crPolicy;
	} /* method getCRPolicy closes */

	/**
	 * Returns every question with its number, in the order the database returns them; an empty
	 * table or a failure gives an empty list.
	 */
	public List<ChallengeResponseForm> getQuestionsFromMaster(HostConfig hostcfg,
			DbUserForm userdtls) throws SQLException {

		List<ChallengeResponseForm> challengeList = new ArrayList<ChallengeResponseForm>();

		Connection conn = null;
		Statement stmt = null;
		ResultSet rst = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			stmt = conn.createStatement();
			String sQuery = "select * from QuestionMaster";

			rst = stmt.executeQuery(sQuery);
			ChallengeResponseForm tempChallForm = null;
			while (rst.next()) {
				tempChallForm = new ChallengeResponseForm();
				tempChallForm.setQuestion_no(rst.getInt("Qno"));
				tempChallForm.setQuestion(rst.getString("Question"));
				challengeList.add(tempChallForm);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return challengeList;
	} /* method getQuestionsFromMaster closes */

	/**
	 * check if there is a DB record for user matching his email & return uid
	 * 
	 * @param userdtls
	 * @return
	 * @throws SQLException
	 */

	public String userRecordbyEmail(HostConfig hostcfg, DbUserForm userdtls)
			throws SQLException {

		// Looks up the user by host, domain and email and returns the UserName of the last
		// matching row, or null when none matches or the query fails.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;

		String userid = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			String sQuery = "select * from UserMaster where epm_host_name=?"
					+ " and ldap_domain=? and Email_Address=?";
			stmt = conn.prepareStatement(sQuery);
			stmt.setString(1, userdtls.getEpmhost());
			stmt.setString(2, userdtls.getMydomain());
			stmt.setString(3, userdtls.getMail());

			rst = stmt.executeQuery();
			// Names are copied only where the form has none, so values already set by the caller
			// survive, while the database id, address fields and mobile are always overwritten.
			// The display name is rebuilt from given name and surname, so null parts appear as the
			// text null.
			while (rst.next()) {
				userid = rst.getString("UserName");
				if (userdtls.getGivenName() == null
						|| "".equals(userdtls.getGivenName())) {
					userdtls.setGivenName(rst.getString("First_Name"));
				}

				if (userdtls.getInitials() == null
						|| "".equals(userdtls.getInitials())) {
					userdtls.setInitials(rst.getString("Middle_Name"));
				}

				if (userdtls.getSn() == null || "".equals(userdtls.getSn())) {
					userdtls.setSn(rst.getString("Last_Name"));
				}

				if (userdtls.getMail() == null || "".equals(userdtls.getMail())) {
					userdtls.setMail(rst.getString("Email_Address"));
				}

				userdtls.setDbUid(rst.getString("UserID"));

				userdtls.setAddress(rst.getString("Address"));
				userdtls.setCity(rst.getString("City"));
				userdtls.setState(rst.getString("State"));
				userdtls.setZippostal(rst.getString("Zip_code"));
				userdtls.setCountry(rst.getString("Country"));

				userdtls.setMobile(rst.getString("Mobile"));

				userdtls.setDisplayName(userdtls.getGivenName() + " "
						+ userdtls.getSn());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return userid;
	} /* method userRecordbyEmail closes */

	/**
	 * Method to retrieve user records from UserMaster
	 * 
	 * @param ldapconstants
	 * @param sqlStr
	 * @return
	 */
	public List<DbUserForm> getAllDbUserdetails(HostConfig hostcfg,
			LDAPConstants ldapconstants, String sqlStr) throws SQLException {

		// Runs caller-built SQL, which must supply an rnum column for the id plus the name, email,
		// account, address and mobile columns; host, domain and image are not set on the forms.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rst = null;

		List<DbUserForm> allDbUserdetailsForms = new ArrayList<DbUserForm>();

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			stmt = conn.createStatement();
			rst = stmt.executeQuery(sqlStr);
			while (rst.next()) {
				DbUserForm dbUserForm = new DbUserForm();
				// Parsed from text, so a non-numeric rnum throws NumberFormatException, which the
				// SQLException catch does not handle.
				dbUserForm.setId(Integer.valueOf(rst.getString("rnum")));
				dbUserForm.setGivenName(rst.getString("First_Name"));
				dbUserForm.setInitials(rst.getString("Middle_Name"));
				dbUserForm.setSn(rst.getString("Last_Name"));
				dbUserForm.setMail(rst.getString("Email_Address"));
				dbUserForm.setsAMAccountName(rst.getString("UserName"));
				
				dbUserForm.setAddress(rst.getString("Address"));
				dbUserForm.setCity(rst.getString("City"));
				dbUserForm.setState(rst.getString("State"));
				dbUserForm.setZippostal(rst.getString("Zip_code"));
				dbUserForm.setCountry(rst.getString("Country"));
				
				dbUserForm.setMobile(rst.getString("Mobile"));

				allDbUserdetailsForms.add(dbUserForm);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return allDbUserdetailsForms;
	} /* method getAllDbUserdetails closes */

	public void setUserDbAttr(HttpServletRequest request, HostConfig hostcfg,
			DbUserForm userdtls, String userAttr) throws Exception,
			SQLException {

		// getSession(false) returns null without an existing session, so an HTTP session must
		// already exist. The no_photo.jpg fallback is loaded as Base64 before any database work.
		String realPath = request.getSession(false).getServletContext()
				.getRealPath("")
				+ "/images/";
		String noimage = ImagingUtil.processImage2Base64(realPath + "no_photo.jpg",
				"jpg");

		// The form's host is overwritten with the config's host name before the lookup, and this
		// change stays even if the query fails.
		userdtls.setEpmhost(hostcfg.getHostname());

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			// Selects only the column named by userAttr. Only Email_Address and User_Image are
			// applied to the form; any other column name runs the query but changes nothing.
			stmt = conn.prepareStatement("select " + userAttr
					+ " from UserMaster where epm_host_name=?"
					+ " and ldap_domain=? and UserName=?");
			stmt.setString(1, userdtls.getEpmhost());
			stmt.setString(2, userdtls.getMydomain());
			stmt.setString(3, userdtls.getsAMAccountName());
			rst = stmt.executeQuery();
			while (rst.next()) {
				String attrvalue = rst.getString(userAttr);

				if ("Email_Address".equals(userAttr)) {
					// A null email becomes an empty string, so later blank checks treat it as
					// missing.
					userdtls.setMail(attrvalue == null ? "" : attrvalue);
				}

				if ("User_Image".equals(userAttr)) {
					noimage = attrvalue == null ? noimage : attrvalue;
				}
			}

			// Applied after the loop, so with no matching row or a null column the form still gets
			// the default image; for example, a user with no UserMaster row is shown no_photo.jpg.
			if ("User_Image".equals(userAttr)) {
				userdtls.setMyimage(noimage);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	} /* method setUserDbAttr closes */

	/**
	 * Method to verify whether user record exists & then populate them
	 * 
	 * @param userdtls
	 * @throws SQLException
	 */
	public void setUserDetails(HttpServletRequest request, HostConfig hostcfg,
			DbUserForm userdtls, LDAPConstants ldapconstants) throws Exception,
			SQLException {

		// Like setUserDbAttr but loads the whole row and uses the form's own host without
		// overwriting it. With no matching row the form is left unchanged, including its image.
		String realPath = request.getSession(false).getServletContext()
				.getRealPath("")
				+ "/images/";
		String noimage = ImagingUtil.processImage2Base64(realPath + "no_photo.jpg",
				"jpg");

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rst = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			stmt = conn.prepareStatement("select * from UserMaster where "
					+ "epm_host_name=? and ldap_domain=? and UserName=?");
			stmt.setString(1, userdtls.getEpmhost());
			stmt.setString(2, userdtls.getMydomain());
			stmt.setString(3, userdtls.getsAMAccountName());
			rst = stmt.executeQuery();
			while (rst.next()) {
				// Same rule as userRecordbyEmail: names and email are filled only where blank,
				// while the database id, address fields and mobile are always taken from the row.
				if (userdtls.getGivenName() == null
						|| "".equals(userdtls.getGivenName())) {
					userdtls.setGivenName(rst.getString("First_Name"));
				}

				if (userdtls.getInitials() == null
						|| "".equals(userdtls.getInitials())) {
					userdtls.setInitials(rst.getString("Middle_Name"));
				}

				if (userdtls.getSn() == null || "".equals(userdtls.getSn())) {
					userdtls.setSn(rst.getString("Last_Name"));
				}

				if (userdtls.getMail() == null || "".equals(userdtls.getMail())) {
					userdtls.setMail(rst.getString("Email_Address"));
				}

				userdtls.setDbUid(rst.getString("UserID"));

				userdtls.setAddress(rst.getString("Address"));
				userdtls.setCity(rst.getString("City"));
				userdtls.setState(rst.getString("State"));
				userdtls.setZippostal(rst.getString("Zip_code"));
				userdtls.setCountry(rst.getString("Country"));

				userdtls.setMobile(rst.getString("Mobile"));

				logger.debug("user image type == "
						+ rst.getString("image_type"));
				// An empty or null stored image falls back to the Base64 default with type jpg; a
				// stored image with a blank type is also labelled jpg.
				if (rst.getString("User_Image") == null
						|| "".equals(rst.getString("User_Image"))) {
					userdtls.setMyimage(noimage);
					userdtls.setImagetype("jpg");
				} else {
					userdtls.setMyimage(rst.getString("User_Image"));
					String myimagetype = rst.getString("image_type");
					if (myimagetype == null || "".equals(myimagetype)) {
						userdtls.setImagetype("jpg");
					} else {
						userdtls.setImagetype(myimagetype);
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	} /* method setUserDetails closes */

	/**
	 * Opens a connection only to call the private overload, then closes it; a failure returns
	 * false.
	 */
	public boolean userRecordExists(HostConfig hostcfg, DbUserForm userdtls)
			throws SQLException {

		Connection conn = null;
		boolean recExists = false;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			recExists = userRecordExists(conn, userdtls);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.close();
			}
		}

		return recExists;
	} /* method userRecordExists closes */

	/**
	 * to determine whether user record exists or not
	 * 
	 * @param conn
	 * @param userdtls
	 * @return
	 */
	private boolean userRecordExists(Connection conn, DbUserForm userdtls)
			throws SQLException {

		// Uses the caller's connection and leaves it open. The first row is enough, and a failed
		// query returns false.
		boolean recExists = false;

		PreparedStatement stmt = null;
		ResultSet rst = null;

		try {
			String sQuery = "select * from UserMaster where "
					+ "epm_host_name=? and ldap_domain=? and UserName=?";
			stmt = conn.prepareStatement(sQuery);
			stmt.setString(1, userdtls.getEpmhost());
			stmt.setString(2, userdtls.getMydomain());
			stmt.setString(3, userdtls.getsAMAccountName());
			rst = stmt.executeQuery();
			if (rst.next()) {
				recExists = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}

		logger.info("user record exists ? " + recExists);

		return recExists;
	} /* method userRecordExists closes */

	/**
	 * to determine whether user email address exists or not
	 * 
	 * @param conn
	 * @param userdtls
	 * @return
	 */
	private boolean userEmailExists(Connection conn, DbUserForm userdtls)
			throws SQLException {

		// Same check as userRecordExists but keyed on the email address within the same host and
		// domain.
		boolean recExists = false;

		PreparedStatement stmt = null;
		ResultSet rst = null;

		try {
			String sQuery = "select * from UserMaster where "
					+ "epm_host_name=? and ldap_domain=? and Email_Address=?";
			stmt = conn.prepareStatement(sQuery);
			stmt.setString(1, userdtls.getEpmhost());
			stmt.setString(2, userdtls.getMydomain());
			stmt.setString(3, userdtls.getMail());
			rst = stmt.executeQuery();
			if (rst.next()) {
				recExists = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}

		logger.info("user record exists ? " + recExists);

		return recExists;
	} /* method userEmailExists closes */

	/**
	 * insert or update the user record in UserMaster; returns "emailexists"
	 * when a new user's email address is already taken
	 * 
	 * @param usrdtls
	 * @throws SQLException
	 */
	public String write2DBUserDetails(HostConfig hostcfg,
			DbUserForm usrdtls, DbUserForm usrdtlscp) throws SQLException {
		// Returns OK after an insert or update, and emailexists when a new user's address is
		// already used, in which case nothing is written. An existing user is updated with no
		// email check, and because both checks return false on failure, a failed lookup leads to
		// an insert attempt.
		String retVal = "OK";

		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			// Both checks share this connection, and each closes its own statement before the
			// insert or update statement is prepared.
			if (!userRecordExists(conn, usrdtls)) {
				if (!userEmailExists(conn, usrdtls)) {
					pstmt = conn
							.prepareStatement(buildInsertStmt(usrdtls, usrdtlscp));
					prepareValuesForInsert(pstmt, usrdtls, usrdtlscp);
					pstmt.executeUpdate();
				} else {
					retVal = "emailexists";
				}
			} else {
				pstmt = conn.prepareStatement(buildUpdateStmt(usrdtls, usrdtlscp));
				prepareValuesForUpdate(pstmt, usrdtls, usrdtlscp);
				pstmt.executeUpdate();
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return retVal;
	} /* method write2DBUserDetails closes */

	/**
	 * Thirteen fixed columns, plus User_Image and image_type only when the two forms' images
	 * differ, giving 13 or 15 placeholders. prepareValuesForInsert repeats the same comparison, so
	 * both must see the same images to agree on the count.
	 */
	private String buildInsertStmt(DbUserForm userdtls, DbUserForm userdtlscp) {
		StringBuffer insertupd = new StringBuffer();

		insertupd.append("INSERT INTO UserMaster(");
		insertupd.append("  epm_host_name");
		insertupd.append(", ldap_domain");
		insertupd.append(", UserName");
		insertupd.append(", First_Name");
		insertupd.append(", Middle_Name");
		insertupd.append(", Last_Name");
		
		insertupd.append(", Address");
		insertupd.append(", City");
		insertupd.append(", State");
		insertupd.append(", Zip_code");
		insertupd.append(", Country");
		
		insertupd.append(", Email_Address");
		insertupd.append(", Mobile");
		
		try {
			// When the images are equal the image columns are left out, so a new row keeps the
			// table's defaults for them.
			if (!userdtls.getMyimage().equals(userdtlscp.getMyimage())) {
				insertupd.append(", User_Image");
				insertupd.append(", image_type");
			}

			insertupd.append(") VALUES(?");
			insertupd.append(" ,?");
			insertupd.append(" ,?");
			insertupd.append(" ,?");
			insertupd.append(" ,?");
			
			insertupd.append(" ,?");
			insertupd.append(" ,?");
			insertupd.append(" ,?");
			insertupd.append(" ,?");
			insertupd.append(" ,?");
			
			insertupd.append(" ,?");
			
			insertupd.append(" ,?");
			insertupd.append(" ,?");

			if (!userdtls.getMyimage().equals(userdtlscp.getMyimage())) {
				insertupd.append(",?");
				insertupd.append(",?");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		insertupd.append(")");

		return insertupd.toString();
	} /* method buildInsertStmt closes */

	/**
	 * Indices 1 to 13 follow buildInsertStmt's column order; 14 and 15 are bound only under the
	 * same image comparison that added those columns.
	 */
	private void prepareValuesForInsert(PreparedStatement pst,
			DbUserForm userdtls, DbUserForm userdtlscp) throws SQLException {
		try {
			pst.setString(1, userdtls.getEpmhost());
			pst.setString(2, userdtls.getMydomain());
			pst.setString(3, userdtls.getsAMAccountName());
			
			pst.setString(4, userdtls.getGivenName());
			pst.setString(5, userdtls.getInitials());
			pst.setString(6, userdtls.getSn());
					
			pst.setString(7, userdtls.getAddress());
			pst.setString(8, userdtls.getCity());
			pst.setString(9, userdtls.getState());
			pst.setString(10, userdtls.getZippostal());
			pst.setString(11, userdtls.getCountry());
			
			pst.setString(12, userdtls.getMail());
			
			pst.setString(13, userdtls.getMobile());

			if (!userdtls.getMyimage().equals(userdtlscp.getMyimage())) {
				pst.setString(14, userdtls.getMyimage());
				pst.setString(15, userdtls.getImagetype());
			}

		} catch (SQLException e) {
			e.printStackTrace();
			throw new SQLException();
		}

	} /* method prepareValuesForInsert closes */

	/**
	 * The SET list holds 13 or 15 columns, again depending on whether the images differ, followed
	 * by three WHERE keys, for 16 or 18 placeholders. Host, domain and UserName are written back
	 * with the same values they are matched on.
	 */
	private String buildUpdateStmt(DbUserForm userdtls, DbUserForm userdtlscp) {
		StringBuffer insertupd = new StringBuffer();

		insertupd.append("UPDATE UserMaster SET ");
		insertupd.append("  epm_host_name = ?");
		insertupd.append(", ldap_domain = ?");
		insertupd.append(", UserName = ?");
		
		insertupd.append(", First_Name = ?");
		insertupd.append(", Middle_Name = ?");
		insertupd.append(", Last_Name = ?");
		
		insertupd.append(", Address = ?");
		insertupd.append(", City = ?");
		insertupd.append(", State = ?");
		insertupd.append(", Zip_code = ?");
		insertupd.append(", Country = ?");
		
		insertupd.append(", Email_Address = ?");
		insertupd.append(", Mobile = ?");
		
		try {
			if (!userdtls.getMyimage().equals(userdtlscp.getMyimage())) {
				insertupd.append(", User_Image = ?");
				insertupd.append(", image_type = ?");
			}

			insertupd
					.append(" where epm_host_name = ? and ldap_domain = ? and UserName = ?");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return insertupd.toString();
	} /* method buildUpdateStmt closes */

	/**
	 * The WHERE keys shift with the image columns: with a changed image they take indices 16 to
	 * 18, otherwise 14 to 16. A binding failure is replaced by a new SQLException without
	 * printing.
	 */
	private void prepareValuesForUpdate(PreparedStatement pst,
			DbUserForm userdtls, DbUserForm userdtlscp) throws SQLException {
		try {
			pst.setString(1, userdtls.getEpmhost());
			pst.setString(2, userdtls.getMydomain());
			pst.setString(3, userdtls.getsAMAccountName());
			
			pst.setString(4, userdtls.getGivenName());
			pst.setString(5, userdtls.getInitials());
			pst.setString(6, userdtls.getSn());
					
			pst.setString(7, userdtls.getAddress());
			pst.setString(8, userdtls.getCity());
			pst.setString(9, userdtls.getState());
			pst.setString(10, userdtls.getZippostal());
			pst.setString(11, userdtls.getCountry());
			
			pst.setString(12, userdtls.getMail());
			
			pst.setString(13, userdtls.getMobile());

			if (!userdtls.getMyimage().equals(userdtlscp.getMyimage())) {
				pst.setString(14, userdtls.getMyimage());
				pst.setString(15, userdtls.getImagetype());

				pst.setString(16, userdtls.getEpmhost());
				pst.setString(17, userdtls.getMydomain());
				pst.setString(18, userdtls.getsAMAccountName());
			} else {
				pst.setString(14, userdtls.getEpmhost());
				pst.setString(15, userdtls.getMydomain());
				pst.setString(16, userdtls.getsAMAccountName());
			}

		} catch (SQLException e) {
			throw new SQLException();
		}
	} /* method prepareValuesForUpdate closes */

	/**
	 * to determine whether user challenge response record exists or not
	 * 
	 * @param conn
	 * @param userdtls
	 * @return
	 */
	private boolean userCRRecordExists(Connection conn, DbUserForm userdtls)
			throws SQLException {

		// UserID here is matched against the account name, not against UserMaster's UserID column.
		boolean recExists = false;

		PreparedStatement stmt = null;
		ResultSet rst = null;

		try {
			String sQuery = "select * from ChallengeResponse where "
					+ "epm_host_name=? and ldap_domain=? and UserID=?";
			stmt = conn.prepareStatement(sQuery);
			stmt.setString(1, userdtls.getEpmhost());
			stmt.setString(2, userdtls.getMydomain());
			stmt.setString(3, userdtls.getsAMAccountName());
			rst = stmt.executeQuery();
			if (rst.next()) {
				recExists = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}

		logger.info("user CR record exists ? " + recExists);

		return recExists;
	} /* method userCRRecordExists closes */

	/**
	 * insert or update the user challenge response record
	 * 
	 * @param usrdtls
	 * @throws SQLException
	 */
	public void write2DBUserCR(HostConfig hostcfg, DbUserForm usrdtls)
			throws SQLException {

		// Inserts the challenge-response row when none exists for host, domain and account,
		// otherwise overwrites it; both paths store the text from buildCRText, and failures are
		// printed and rethrown.
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			if (!userCRRecordExists(conn, usrdtls)) {
				pstmt = conn.prepareStatement(buildCRInsertStmt(usrdtls));
				prepareCRValuesForInsert(pstmt, usrdtls);
			} else {
				pstmt = conn.prepareStatement(buildCRUpdateStmt(usrdtls));
				prepareCRValuesForUpdate(pstmt, usrdtls);
			}
			pstmt.executeUpdate();
		} catch (SQLException e) {
			e.printStackTrace();
			throw e;
		} finally {

			if (pstmt != null) {
				pstmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	} /* method write2DBUserCR closes */

	/**
	 * Four columns and four placeholders, bound by prepareCRValuesForInsert in the same order.
	 */
	private String buildCRInsertStmt(DbUserForm userdtls) {
		StringBuffer insertupd = new StringBuffer();

		insertupd.append("INSERT INTO ChallengeResponse(");
		insertupd.append("  epm_host_name");
		insertupd.append(", ldap_domain");
		insertupd.append(", UserID");
		insertupd.append(", Challenge_Response");
		try {
			insertupd.append(") VALUES(?");
			insertupd.append(" ,?");
			insertupd.append(" ,?");
			insertupd.append(" ,?");
		} catch (Exception e) {
			e.printStackTrace();
		}
		insertupd.append(")");

		return insertupd.toString();
	} /* method buildCRInsertStmt closes */

	/**
	 * Any encryption failure from buildCRText is wrapped in an SQLException with its cause, so
	 * write2DBUserCR handles it on its SQL error path.
	 */
	private void prepareCRValuesForInsert(PreparedStatement pst,
			DbUserForm userdtls) throws SQLException {
		try {
			pst.setString(1, userdtls.getEpmhost());
			pst.setString(2, userdtls.getMydomain());
			pst.setString(3, userdtls.getsAMAccountName());

			pst.setString(4, buildCRText(userdtls));
		} catch (SQLException e) {
			e.printStackTrace();
			throw new SQLException();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}

	} /* method prepareCRValuesForInsert closes */

	/**
	 * Four SET placeholders and three WHERE placeholders, seven in total; the key columns are
	 * rewritten with the values they match.
	 */
	private String buildCRUpdateStmt(DbUserForm userdtls) {
		StringBuffer insertupd = new StringBuffer();

		insertupd.append("UPDATE ChallengeResponse SET ");
		insertupd.append("  epm_host_name = ?");
		insertupd.append(", ldap_domain = ?");
		insertupd.append(", UserID = ?");
		insertupd.append(", Challenge_Response = ?");
		try {
			insertupd
					.append(" where epm_host_name = ? and ldap_domain = ? and UserID = ?");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return insertupd.toString();
	} /* method buildCRUpdateStmt closes */

	/**
	 * Indices 1 to 4 fill the SET list and 5 to 7 repeat host, domain and account for the WHERE
	 * clause.
	 */
	private void prepareCRValuesForUpdate(PreparedStatement pst,
			DbUserForm userdtls) throws SQLException {
		try {
			pst.setString(1, userdtls.getEpmhost());
			pst.setString(2, userdtls.getMydomain());
			pst.setString(3, userdtls.getsAMAccountName());

			pst.setString(4, buildCRText(userdtls));

			pst.setString(5, userdtls.getEpmhost());
			pst.setString(6, userdtls.getMydomain());
			pst.setString(7, userdtls.getsAMAccountName());
		} catch (SQLException e) {
			throw new SQLException();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException(e);
		}

	} /* method prepareCRValuesForUpdate closes */

	/*
	 * Builds "qno::encryptedAnswer" pairs joined by ";;" for all answered
	 * questions
	 */
	private String buildCRText(DbUserForm userdtls)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException,
			UnsupportedEncodingException, InvalidKeySpecException {

		// Questions with a null or empty answer are skipped, and one Encrypt instance serves every
		// answer. For example, answers for questions 3 and 7 with 5 left blank give 3::E1;;7::E2,
		// where E1 and E2 are the encrypter's output.
		String crtext = "";

		Iterator<ChallengeResponseForm> crIt = userdtls.getChallengeresponses()
				.iterator();
		Encrypt encrypter = new Encrypt();
		while (crIt.hasNext()) {
			ChallengeResponseForm crForm = crIt.next();

			if (crForm.getAnswer() != null && !"".equals(crForm.getAnswer())) {
				crtext += crForm.getQuestion_no()
						+ "::"
						+ encrypter.encrypt(crForm.getAnswer())
						+ ";;";
			}
		}

		// Cuts the trailing separator, so at least one answer must be non-empty: an empty text has
		// length 0 and the substring end would be -2. setUserCRForms splits on the same
		// separators, so stored text parses back only if no encrypted answer contains either of
		// them.
		crtext = crtext.substring(0, crtext.length() - 2);

		return crtext;
	} /* method buildCRText closes */

	/**
	 * Reads by the config's host name, not the form's host, and rebuilds the question list from
	 * the stored text. Answers stay in their stored encrypted form, and the form's list is
	 * replaced even when nothing was read or the query failed.
	 */
	public void setUserCRForms(HostConfig hostcfg, DbUserForm userdtls)
			throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rst = null;
		Connection conn = null;
		List<ChallengeResponseForm> crformsLst = new ArrayList<ChallengeResponseForm>();

		try {
			conn = new DBConnection(hostcfg.getDatabaseconfig()).getDBConnection();
			String sQuery = "select Challenge_Response from ChallengeResponse where "
					+ "epm_host_name=? and ldap_domain=? and UserID=?";
			stmt = conn.prepareStatement(sQuery);
			stmt.setString(1, hostcfg.getHostname());
			stmt.setString(2, userdtls.getMydomain());
			stmt.setString(3, userdtls.getsAMAccountName());

			rst = stmt.executeQuery();

			while (rst.next()) {
				String crString = rst.getString("Challenge_Response");
				if (crString != null && !"".equals(crString)) {
					// A stored value made only of separators, such as ;;, splits into an empty
					// array and ends the row loop via the else branch.
					String[] crQA = crString.split(";;");

					if (crQA != null && crQA.length != 0) {
						for (int i = 0; i < crQA.length; i++) {
							ChallengeResponseForm crForm = new ChallengeResponseForm();
							// Each pair must have the form number::answer; the number is used both
							// to look up the question text and as the question number.
							String[] crStr = crQA[i].split("::");
							// The lookup reuses this connection; an unknown number gives a null
							// question.
							crForm.setQuestion(getQuestionFrmQId(conn, crStr[0]));
							crForm.setAnswer(crStr[1]);
							
							crForm.setQuestion_no(Integer.valueOf(crStr[0]));
							crformsLst.add(crForm);
						}
					} else {
						break;
					}
				}
			}
		} catch (SQLException sqe) {
			sqe.printStackTrace();
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		userdtls.setChallengeresponses(crformsLst);

	} /* method setUserCRForms closes */

	/**
	 * Binds the id as text against QNo and returns the text of the last matching row, or null when
	 * none matches or the query fails. The caller's connection stays open.
	 */
	private String getQuestionFrmQId(Connection conn, String id)
			throws SQLException {

		PreparedStatement stmt = null;
		ResultSet rst = null;
		String questionStr = null;

		String sQuery = "select * from QuestionMaster where QNo=?";
		try {
			stmt = conn.prepareStatement(sQuery);
			stmt.setString(1, id);
			rst = stmt.executeQuery();
			while (rst.next()) {
				questionStr = rst.getString("Question");
			}
		} catch (SQLException sqe) {
			return questionStr;
		} finally {
			if (rst != null) {
				rst.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}

		return questionStr;
	} /* method getQuestionFrmQId closes */

	public void executeSQL(Connection conn, InputStream in) throws SQLException {
		Scanner s = new Scanner(in);
		// Statements end at a semicolon followed by LF or CRLF, or at -- followed by LF; for
		// example CREATE TABLE a(x INT);\nDROP TABLE b;\n gives two statements without their
		// semicolons.
		s.useDelimiter("(;(\r)?\n)|(--\n)");
		Statement st = null;
		try {
			st = conn.createStatement();
			while (s.hasNext()) {
				String line = s.next();
				if (line.startsWith("/*!") && line.endsWith("*/")) {
					int i = line.indexOf(' ');
					line = line.substring(i + 1, line.length() - " */".length());
				}

				// Blank pieces, such as the remainder after the last delimiter, are skipped. A
				// failing statement stops the run with SQLException, and the statements before it
				// have already been executed.
				if (line.trim().length() > 0) {
					st.execute(line);
				}
			}
		} finally {
			if (st != null)
				st.close();
			// Closing the Scanner also closes the input stream it wraps.
			if (s != null)
				s.close();
		}
	} /* method executeSQL closes */

	public void createDBSchema(Connection conn, HttpServletRequest request)
			throws SQLException, IOException {

		FileReader createscript = null;
		// dbtype oracle selects configcreate_oracle.sql; any other value, including a missing
		// parameter, selects configcreate.sql, both under the webapp's conf directory. A session
		// must already exist.
		String configcreate = request.getSession(false).getServletContext()
				.getRealPath("conf")
				+ "/" + ("oracle".equals(request.getParameter("dbtype")) ? "configcreate_oracle.sql" : "configcreate.sql");
		// The iBATIS runner is created with auto-commit off and stop-on-error on, so the script
		// halts at its first failing statement.
		ScriptRunner scriptrun = new ScriptRunner(conn, false, true);
		try {
			createscript = new FileReader(configcreate);
			scriptrun.runScript(createscript);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			throw new IOException();
		} catch (SQLException e) {
			throw new SQLException();
		} finally {
			try {
				if (createscript != null) {
					createscript.close();
				}
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
	} /* method createDBSchema closes */
	
} /* class DBOperations closes */
