package com.evsaro.ldap;

import com.evsaro.config.HostConfig;
import com.evsaro.config.LdapHostConfig;
import com.evsaro.form.ui.LdapUserForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;

import org.apache.log4j.Logger;

//LDAPOperations is similar to use a service layer and used to control the various ldap operations
public class LDAPOperations {
	
	// logger is shared by all instances of the class
	static protected Logger logger = Logger.getLogger("dao");
		
	private DirContext ldapContext = null; // Use DirContext in JNDI LDAP
		
	// getters and setters for DirContext
	public DirContext getLdapContext() {
		return ldapContext;
	}

	public void setLdapContext(LdapContext ldapContext) {
		this.ldapContext = ldapContext;
	}

	private LDAPConnection ldapconn = null;
	
	// The LDAP search controls to be used for a search operation
	private SearchControls searchCtls = null;
		
	// Specify the attributes you're looking for
	private String[] userreturnAttributes = { "sAMAccountName", "givenName",
											  "cn", "sn", "initials", "mail",
											  "distinguishedName", "memberOf", "displayName"};

	// Specify the Filter
	private String userbaseFilter = "(&(&(objectCategory=Person)(objectClass=User))";
	
	private String[] groupreturnAttributes = { "distinguishedName" };
	
	private String groupbaseFilter = "(&(objectCategory=Group)";
	
	private LDAPConstants ldapconstants;
	
	
	// Specify the user flags
	int UF_ACCOUNTDISABLE = 0x0002; // user account is disabled
	int UF_PASSWD_NOTREQD = 0x0020; // password is not required
	int UF_NORMAL_ACCOUNT = 0x0200; // typical user flag
	int UF_PASSWORD_EXPIRED = 0x800000; // password has expired
	
	public LDAPOperations()
	{
		this.ldapconstants = null;
		this.ldapconn = new LDAPConnection(this.ldapconstants);
	}
	
	public LDAPOperations(LDAPConstants ldapconstants)
	{
		this.ldapconstants = ldapconstants;
		this.ldapconn = new LDAPConnection(this.ldapconstants);
	}
	
	public LDAPConnection getLdapConnection(){
		return this.ldapconn;
	}
	
	// binds with the given login and password and keeps the resulting context
	public boolean isAuthenticated(String username, String password) 
			throws AuthenticationException, NamingException {
		
		this.ldapconn.ldapFastBind( username, password);
		this.ldapContext = this.ldapconn.getDirContext();
		if (this.ldapContext!=null){
			logger.debug(username + " is authenticated");
			return true;		
		}
		else{
			logger.debug(username + " is not authenticated");
			return false;
		}
	}
	
	public void finish(){
		try {
			if (this.ldapContext!=null){
				//Closes this Context or Context reference.
				this.ldapContext.close(); 
				logger.debug("LdapOperations : Context is closed");
			}
		} catch(NamingException e){
			logger.debug("LdapOperations : Context close failure " + e);
		}
		this.ldapconn.finish();
	}

	/**
	 * Generate unicodePwd stream by encoding per Password in Byte format
	 * 
	 * @param quotedPassword
	 *            Password enclosed within double quotes
	 * @return password as byte stream
	 */
	public byte[] getByteArray(String quotedPassword) {
		char unicodePwd[] = quotedPassword.toCharArray();
		byte pwdArray[] = new byte[unicodePwd.length * 2];
		for (int i = 0; i < unicodePwd.length; i++) {
			pwdArray[i * 2 + 1] = (byte) (unicodePwd[i] >>> 8);
			pwdArray[i * 2 + 0] = (byte) (unicodePwd[i] & 0xff);
		}
		return pwdArray;
	}
	
	public boolean updateSelfPassword (String username, String newPassword, String oldPassword){
		String userDN = null;
		
		try {
			userDN = searchUserAttr(username, "samname", "distinguishedname").get(0);
			logger.debug("updating password...\n");
			String newQuotedPassword = "\"" + newPassword + "\"";
			byte[] newUnicodePassword = getByteArray(newQuotedPassword);
			logger.debug("newUnicodePassword :: " + newUnicodePassword);
			
			String oldQuotedPassword = "\"" + oldPassword + "\"";
			byte[] oldUnicodePassword = getByteArray(oldQuotedPassword);
			logger.debug("oldUnicodePassword :: " + oldUnicodePassword);
			// perform the update; the account flags stay as they are
			ModificationItem[] paswdMods = new ModificationItem[2];
			
			paswdMods[0] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute("unicodepwd", oldUnicodePassword));
			paswdMods[1] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("unicodepwd", newUnicodePassword));
			
			ldapContext.modifyAttributes(userDN, paswdMods);
		
		} catch (NamingException e) {
			logger.debug("update password error: " + e);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("update password error: " + e);
			return false;
		}
		return true;
	}
	
	/**
	 * Update current password
	 *
	 * @param username Username
	 * @param newPassword New Password
	 */
	public boolean updatePassword(String username, String newPassword) {
		String userDN = null;
		
		try {
			userDN = searchUserAttr(username, "samname", "distinguishedname").get(0);
			logger.debug("updating password...\n");
			
			String quotedPassword = "\"" + newPassword + "\"";
			byte[] newUnicodePassword = getByteArray(quotedPassword);
			
			// perform the update; the account flags stay as they are
			ModificationItem[] paswdMods = new ModificationItem[1];
			
			paswdMods[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("unicodepwd", newUnicodePassword));
			
			ldapContext.modifyAttributes(userDN, paswdMods);
			
		} catch (Exception e) { 
			logger.debug("update password error: " + e);
			return false;
		}
		
		return true;
	}
	
	private int getUserAccountControl(LdapUserDetails user) {
		int userAccountControl = LDAPConstants.USER_CONTROL_NORMAL_USER;
		if (!user.isExpirePasswd()){
			
		
			userAccountControl = userAccountControl | LDAPConstants.ADS_UF_DONT_EXPIRE_PASSWD;
		}
		
		user.setUserAccountControl(userAccountControl+"");
		return userAccountControl;
	}

	public void createADUser(LdapUserDetails ldapuser) throws Throwable
	{
		try
		{
			String distinguishedName = "cn=" + ldapuser.getUserName() + "," + ldapconstants.getUSERSUFFIX();
			
			ldapuser.setDistinguishedName(distinguishedName);
		
			Attributes newAttributes = new BasicAttributes(true);
		
			// Object classes of the new user entry
			Attribute oc = new BasicAttribute("objectclass");
			oc.add("top");
			oc.add("person");
			oc.add("organizationalperson");
			oc.add("user");
			newAttributes.put(oc);
		
			// This is the user ID
			newAttributes.put(new BasicAttribute("sAMAccountName", ldapuser.getUserName()));
			newAttributes.put(new BasicAttribute("userPrincipalName", ldapuser.getUserName() + "@" + ldapconstants.getDOMAINNAME()));
			newAttributes.put(new BasicAttribute("userAccountControl", ""+getUserAccountControl(ldapuser)));
			
			newAttributes.put(new BasicAttribute("cn", ldapuser.getUserName()));
			newAttributes.put(new BasicAttribute("sn", ldapuser.getLastName()));
			newAttributes.put(new BasicAttribute("givenName", ldapuser.getGivenName()));
			newAttributes.put(new BasicAttribute("displayName", ldapuser.getDisplayName()));
			newAttributes.put(new BasicAttribute("description", ldapuser.getDescription()));
			
			String quotedPassword = "\"" + ldapuser.getUnicodePwd() + "\"";
			byte[] quotedUnicodePassword = getByteArray(quotedPassword);
			newAttributes.put(new BasicAttribute("unicodePwd", quotedUnicodePassword ));
			
			ldapContext.createSubcontext(distinguishedName, newAttributes);
		}
		catch (NameAlreadyBoundException e)
		{
			throw new NameAlreadyBoundException("User:["+ldapuser.getUserName()+"] allready exists in AD."+e);
		}
		catch (OperationNotSupportedException e){
			throw new OperationNotSupportedException("Password of user:["+ldapuser.getUserName()+"] does not pass the strength password validation."+e);
		}
		catch (Throwable e)
		{
			logger.debug("create error: " + e);
			throw new Throwable("Problems creating user.",e);
			
		}
	}
	
	public void createADUserClone(
		String username, String surname, String givenName, String modelUsername) throws Exception {

		try {

			//--------------------------------------------
			// Find an existing user that we can use as a model
			// to help fill in the blanks. The fetch method called here
			// returns null if the model user can't be read.
			//--------------------------------------------
			Attributes modelAttributes = fetch(modelUsername);

			//--------------------------------------------
			// Create the name
			//--------------------------------------------
			String distinguishedName = "cn=" + username + "," + ldapconstants.getUSERSUFFIX();

			//--------------------------------------------
			// Do the primary attributes. NOTE: the BasicAttributes object
			// presumes that the keys are case insensitive.
			//--------------------------------------------
			Attributes newAttributes = new BasicAttributes(true);
			newAttributes.put(modelAttributes.get("objectclass"));
			newAttributes.put(modelAttributes.get("userAccountControl"));
			newAttributes.put(new BasicAttribute("sAMAccountName", username));
			newAttributes.put(new BasicAttribute("userPrincipalName", username + "@" + ldapconstants.getDOMAINNAME()));
			newAttributes.put(new BasicAttribute("cn", username));
			newAttributes.put(new BasicAttribute("sn", surname));
			newAttributes.put(new BasicAttribute("givenName", givenName));
			newAttributes.put(new BasicAttribute("displayName", 
				givenName + " " + surname));

			//--------------------------------------------
			// Now attempt to create the new user
			//--------------------------------------------
			logger.debug("distinguishedName: " + distinguishedName +
				" Attributes: " + newAttributes);
			ldapContext.createSubcontext(distinguishedName, newAttributes);

		// Something went bad with creating the new user
		} catch (Exception e) {
			logger.debug("create clone error: " + e);
			e.printStackTrace();
			throw e;
		}
	}
	
	// Search a user with a given samlName or e-mail 
	// and return an attribute of that user
	public List<String> searchUserAttr(String searchValue, String searchBy, String retAttr) 
	        throws NamingException{
		
		NamingEnumeration<SearchResult> ne = searchUser (searchValue, searchBy);
		
		NamingEnumeration<?> attrValues = null;
		while (ne.hasMoreElements()) {
			SearchResult sr = ne.next();		
			Attributes attrs = sr.getAttributes(); // requested attrs
			Attribute attr = attrs.get(retAttr); // requested attr
			
			if (attr != null){
				// The attribute may of may not contain multiple values
				// example of memberOf attribute which normally has multiple values
				attrValues = attr.getAll();
				break;
			}

		}
		
		List<String> attributeValues = new ArrayList<String>();
		if (attrValues!=null){
			while (attrValues.hasMoreElements()) {
				attributeValues.add(attrValues.next().toString());
			}
		}
		
		return attributeValues;
	}
	
	// Search a user with a given samlName or e-mail
	public NamingEnumeration<SearchResult> searchUser(String searchValue, String searchBy) 
			throws NamingException{
		
		this.searchCtls = new SearchControls();
		this.searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		
		//If this specified as null then all attributes are returned
		this.searchCtls.setReturningAttributes(this.userreturnAttributes);
		
		String filter = getUserFilter (searchValue, searchBy);
		
		try {
            //Search for objects using the filter
			NamingEnumeration<SearchResult> ne =
			 this.ldapContext.search(ldapconstants.getBASESUFFIX(), filter, this.searchCtls);
			return ne;
		} catch (NamingException e) {
			e.printStackTrace();
			throw new NamingException();
		}
		
	}
	
	// Search a user with a given samlName or e-mail 
	// and return the requested attributes of that user
	public Map<String, List<String>> searchUserAttr(String searchValue, String searchBy, String[] retAttr) 
	        throws NamingException{
		
		NamingEnumeration<SearchResult> ne = searchUser (searchValue, searchBy, retAttr);
		Map<String, List<String>> attrValuesList = new HashMap<String, List<String>>();
		while (ne.hasMoreElements()) {
			SearchResult sr = ne.next();		
			Attributes attrs = sr.getAttributes(); // requested attrs
			
			for (int i=0; i<retAttr.length; i++){
				
				Attribute attr = attrs.get(retAttr[i]); // requested attr
				List<String> attributeValues = new ArrayList<String>();
				
				if (attr != null){
					// The attribute may of may not contain multiple values
					// example of memberOf attribute which normally has multiple values
					for (int j=0; j<attr.size(); j++){
						attributeValues.add((String) attr.get(j));
					}
				}
				
				attrValuesList.put(retAttr[i], attributeValues);
			}

		}
		
		return attrValuesList;
	}
	
	// Search a user with a given samlName or e-mail
	public NamingEnumeration<SearchResult> searchUser(String searchValue, String searchBy, String[] retAttrs) 
			throws NamingException{
		
		this.searchCtls = new SearchControls();
		this.searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		
		//If this specified as null then all attributes are returned
		this.searchCtls.setReturningAttributes(retAttrs);
		
		String filter = getUserFilter (searchValue, searchBy);
		
		try {
            //Search for objects using the filter
			NamingEnumeration<SearchResult> ne =
			 this.ldapContext.search(ldapconstants.getBASESUFFIX(), filter, this.searchCtls);
			return ne;
		} catch (NamingException e) {
			e.printStackTrace();
			throw new NamingException();
		}
		
	}
	
	private String getUserFilter (String searchValue, String searchBy){
		String filter = this.userbaseFilter ;
		if (searchBy.equals("email")){
			filter = filter + "(mail=" + escapeFilterValue(searchValue) + "))";
		}
		else if (searchBy.equals("samname")){
			filter = filter + "(sAMAccountName=" + escapeFilterValue(searchValue) + "))";
		}
		return filter;
	}
	
	// Escapes the characters that have a special meaning in an LDAP search filter value
	private String escapeFilterValue(String value){
		if (value == null){
			return null;
		}
		StringBuilder escaped = new StringBuilder();
		for (char c : value.toCharArray()){
			switch (c){
			case '\\':
				escaped.append("\\5c");
				break;
			case '*':
				escaped.append("\\2a");
				break;
			case '(':
				escaped.append("\\28");
				break;
			case ')':
				escaped.append("\\29");
				break;
			case '\0':
				escaped.append("\\00");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	private NamingEnumeration<SearchResult> getAllUsersEnu(String[] retAttrs, String searchCriteria) 
			throws NamingException{
		this.searchCtls = new SearchControls();
		this.searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		
		//If this specified as null then all attributes are returned
		this.searchCtls.setReturningAttributes(retAttrs);
		String filter = "";	
		if (searchCriteria==null){
			filter = "(&(objectCategory=Person)(objectClass=User)(!(isCriticalSystemObject=TRUE)))";
		}
		else{
			filter = "(&(objectCategory=Person)(objectClass=User)(!(isCriticalSystemObject=TRUE))" + searchCriteria + ")";
			
		}
		
		try {
            //Search for objects using the filter
			NamingEnumeration<SearchResult> ne =
			 this.ldapContext.search(ldapconstants.getBASESUFFIX(), filter, this.searchCtls);
			return ne;
		} catch (NamingException e) {
			e.printStackTrace();
			throw new NamingException();
		}
		
	}
	
	public Map<String,SearchResult> getAllUsers(String[] retAttrs, String searchCriteria) throws NamingException{
		
		Map<String,SearchResult> usersSearchResultList= new HashMap<String,SearchResult>();
		NamingEnumeration<SearchResult> ne = getAllUsersEnu(retAttrs, searchCriteria);
		
		while (ne.hasMoreElements()) {
			SearchResult sr = ne.next();		
			Attributes attrs = sr.getAttributes(); // requested attrs
			if (attrs.size()>0){
				Attribute attr = attrs.get(retAttrs[0]); // requested attr, first one is distinguishedName
				
				if (attr != null){
					String dN = attr.get(0).toString();
					usersSearchResultList.put(dN, sr);
				}
			}
		}
		return usersSearchResultList;
	}
	
	public List<LdapUserForm> getLdapUserFormList(String searchCriteria, String[] retAttrs) throws NamingException{
		Map<String,SearchResult> usersSearchResultList= null;

		try {
			usersSearchResultList = getAllUsers(retAttrs, searchCriteria);
		} catch (NamingException e) {
			e.printStackTrace();
			throw new NamingException(e.toString());			
		}
		
		List<LdapUserForm> ldapUsersList = new ArrayList<LdapUserForm>();
		SearchResult sr = null;
		LdapUserForm ldapuserfrm;
		
		Set<String> userKeySet = usersSearchResultList.keySet();
		Iterator<String> userkeysetIt = userKeySet.iterator();
		while(userkeysetIt.hasNext()){
			String currentDN = userkeysetIt.next();
			ldapuserfrm = new LdapUserForm();
			sr = usersSearchResultList.get(currentDN);
			ldapuserfrm.setDistinguishedName(currentDN);
			Attributes attrs = sr.getAttributes(); // requested attrs
			if (attrs.size()>0){
				ldapuserfrm.setCn(attrs.get(retAttrs[1])==null?"":attrs.get(retAttrs[1]).get(0).toString());
				ldapuserfrm.setGivenName(attrs.get(retAttrs[2])==null?"":attrs.get(retAttrs[2]).get(0).toString());
				ldapuserfrm.setInitials(attrs.get(retAttrs[3])==null?"":attrs.get(retAttrs[3]).get(0).toString());
				ldapuserfrm.setSn(attrs.get(retAttrs[4])==null?"":attrs.get(retAttrs[4]).get(0).toString());
				ldapuserfrm.setsAMAccountName(attrs.get(retAttrs[5])==null?"":attrs.get(retAttrs[5]).get(0).toString());
				ldapuserfrm.setMail(attrs.get(retAttrs[6])==null?"":attrs.get(retAttrs[6]).get(0).toString());
				ldapuserfrm.setIsAcLocked(attrs.get(retAttrs[7])==null?"":attrs.get(retAttrs[7]).get(0).toString());
			}
			ldapUsersList.add(ldapuserfrm);
		}
		
		return ldapUsersList;
	}
	
	/**
	 * Check if the group is available this is done by searching for the
	 * distinguishedName using the groupName
	 * 
	 * @param groupName
	 * @return isGroupExist flag
	 */
	public boolean groupExists(String groupName) throws Throwable{
		String groupDName = null;
		try
		{
			groupDName = searchGroupAttr(groupName, "samname", "distinguishedname");
		}
		catch (Throwable e)
		{
			throw new Throwable("Group "+groupName+" doesnot exist."+e);
		}
		if ((groupDName == null) || ("".equals(groupDName)))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * use can be added to this group by search user and group base on group
	 * name and user ldapname then manipulate them to modify attribute by add member to group
	 * 
	 * @param userName
	 * @param groupName
	 *            group name to add this user to
	 */
	public void addUserToGroup (String userName, String groupName) throws Throwable{
		String groupDName = null;
		String userDN = null;
		
		ModificationItem[] grpMods = new ModificationItem[1];
		try {
			groupDName = searchGroupAttr(groupName, "samname", "distinguishedname");
			userDN = searchUserAttr (userName, "samname", "distinguishedname").get(0);
			grpMods[0] = new ModificationItem(DirContext.ADD_ATTRIBUTE, new BasicAttribute("member", userDN));
			ldapContext.modifyAttributes (groupDName, grpMods);
		}
		catch (Throwable e){
			throw new Throwable("Problem adding user:["+userName+"] to Group:["+groupName+"]"+e);
		}
		
		

	}
	
	/**
	 * Gets this user groups and checks if user has the required group if so it
	 * return a true
	 * 
	 * @param userName
	 * @param groupName
	 * @return user status of the requested group
	 */
	public boolean isUserMember(String userName, String groupName) {
		List<String> userGroups = null;
		try
		{
			userGroups = getUserGroups(userName);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			return false;
		}
		String currgrp = "";
		if (!userGroups.isEmpty()){
			for (int i = 0; i < userGroups.size(); i++)
			{
			
				currgrp = userGroups.get(i);
			
				if (currgrp.contains(groupName))
				{
					return true;
				}
			}
		}
		return false;

	}
	
	/**
	 * @param userName
	 * @return All the user groups
	 */
	public List<String> getUserGroups(String userName) throws Throwable
	{
		List<String> memberof = null;
		try
		{
			memberof = searchUserAttr(userName, "samname", "memberOf");
		}
		catch (NamingException e)
		{
			e.printStackTrace();
			throw new Throwable(""+e);
		}

		return memberof;
	}

	// Search a group with a given samlName.
	// and return an attribute of that group
	public String searchGroupAttr(String searchValue, String searchBy, String retAttr) throws NamingException {

		NamingEnumeration<SearchResult> ne = searchGroup(searchValue, searchBy);

		String attrValue = "";
		while (ne.hasMoreElements())
		{
			SearchResult sr = ne.next();
			Attributes attrs = sr.getAttributes(); // requested attributes
			Attribute attr = attrs.get(retAttr); // requested attribute
			attrValue = attr.get(0).toString(); // first value
			// Only the first value of the last result is kept
		}

		return attrValue;
	}

	// Search a group with a given samlName.
	public NamingEnumeration<SearchResult> searchGroup(String searchValue, String searchBy)
			throws NamingException
	{
		this.searchCtls = new SearchControls();
		this.searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);

		// If this specified as null then all attributes are returned
		this.searchCtls.setReturningAttributes(this.groupreturnAttributes);

		String filter = getGroupFilter(searchValue, searchBy);

		try
		{
			// Search for objects using the filter
			NamingEnumeration<SearchResult> ne = this.ldapContext.search(ldapconstants.getBASESUFFIX(),
					filter, this.searchCtls);
			return ne;
		}
		catch (NamingException e)
		{
			e.printStackTrace();
			throw new NamingException();
		}

	}

	private String getGroupFilter(String searchValue, String searchBy)
	{
		String filter = this.groupbaseFilter;
		if (searchBy.equals("samname"))
		{
			filter = filter + "(sAMAccountName=" + escapeFilterValue(searchValue) + "))";
		}
		return filter;
	}

	/**
	 * Check if the useradmin groups is part of the user aka adminuser group
	 * memberships
	 * 
	 * @param adminuser
	 * @return
	 */
	public boolean isUserAdmin(String adminuser)
	{
		List<String> mygroups = null;
		try
		{
			mygroups = getUserGroups(adminuser);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		if (mygroups!=null && !mygroups.isEmpty()) {
			//Initialize the host configuration required to get the details
			HostConfig hostcfg = ldapconstants.getHostcfg();
			LdapHostConfig ldapcfg=null;
			Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();
			if (ldapcfgMap != null && !ldapcfgMap.isEmpty())
			{
				ldapcfg = ldapcfgMap.get(this.ldapconstants.DOMAINNAME);  // GET THE CONFIG FOR OUR DOMAIN
				for (int i = 0; i < mygroups.size(); i++)
				{
					if (mygroups.get(i).toLowerCase().contains("Domain Admins".toLowerCase()) ||
							mygroups.get(i).toLowerCase().contains(ldapcfg.getEpmadmgrp().toLowerCase()))
					{
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Check if the help desk group is part of the user group
	 * memberships
	 * 
	 * @param helpdeskuser
	 * @return
	 */
	public boolean isUserHelpDesk(String helpdeskuser)
	{
		List<String> mygroups = null;
		try
		{
			mygroups = getUserGroups(helpdeskuser);
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		
		if (mygroups!=null && !mygroups.isEmpty()) {
			//Initialize the host configuration required to get the details
			HostConfig hostcfg = ldapconstants.getHostcfg();
			LdapHostConfig ldapcfg=null;
			Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();
			if (ldapcfgMap != null && !ldapcfgMap.isEmpty())
			{
				ldapcfg = ldapcfgMap.get(this.ldapconstants.DOMAINNAME);  // GET THE CONFIG FOR OUR DOMAIN
				for (int i = 0; i < mygroups.size(); i++)
				{
					if (mygroups.get(i).toLowerCase().contains(ldapcfg.getHlpdeskgrp().toLowerCase()))
					{
						return true;
					}
				}
			}
		}
		return false;

	}
	
	/**
	 * Check if an admin group is part of the given group
	 * memberships
	 * 
	 * @param mygroups
	 * @return
	 */
	public boolean isUserAdmin(List<String> mygroups)
	{
		
		if (mygroups!=null && !mygroups.isEmpty()) {
			//Initialize the host configuration required to get the details
			HostConfig hostcfg = ldapconstants.getHostcfg();
			LdapHostConfig ldapcfg=null;
			Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();
			if (ldapcfgMap != null && !ldapcfgMap.isEmpty())
			{
				ldapcfg = ldapcfgMap.get(this.ldapconstants.DOMAINNAME);  // GET THE CONFIG FOR OUR DOMAIN
				for (int i = 0; i < mygroups.size(); i++)
				{
					if (mygroups.get(i).toLowerCase().contains("Domain Admins".toLowerCase())||
							mygroups.get(i).toLowerCase().contains(ldapcfg.getEpmadmgrp().toLowerCase()))
					{
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Check if a help desk group is part of the given group
	 * memberships
	 * 
	 * @param mygroups
	 * @return
	 */
	public boolean isUserHelpDesk(List<String> mygroups)
	{
		
		if (mygroups!=null && !mygroups.isEmpty()) {
			//Initialize the host configuration required to get the details
			HostConfig hostcfg = ldapconstants.getHostcfg();
			LdapHostConfig ldapcfg=null;
			Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();
			if (ldapcfgMap != null && !ldapcfgMap.isEmpty())
			{
				ldapcfg = ldapcfgMap.get(this.ldapconstants.DOMAINNAME);  // GET THE CONFIG FOR OUR DOMAIN
				for (int i = 0; i < mygroups.size(); i++)
				{
					if (mygroups.get(i).toLowerCase().contains("HelpServices".toLowerCase())||
							mygroups.get(i).toLowerCase().contains(ldapcfg.getHlpdeskgrp().toLowerCase()))
					{
						return true;
					}
				}
			}
		}
		return false;

	}

	/**
	 * Fetch the given user and write the attributes to the debug log
	 * 
	 * @param userCN
	 * @return the user's attributes, or null if the lookup failed
	 */
	@SuppressWarnings("rawtypes")
	public Attributes fetch(String userCN) {
		Attributes attributes = null;
		
		try {
				logger.debug("fetching userCN : " + userCN);
	
				DirContext userContext =
				 (DirContext) ldapContext.lookup("cn="+userCN + ldapconstants.getUSERSUFFIX());
				logger.debug("search done\n");
	
				attributes = userContext.getAttributes("");
				NamingEnumeration ae = attributes.getAll();
				while (ae.hasMoreElements()) {
					Attribute attr = (Attribute) ae.next();
					String attrId = attr.getID();
					NamingEnumeration vals = attr.getAll();
					while (vals.hasMore()){
						String value = vals.next().toString();
						logger.debug(attrId + ": " + value);
					}
				}
	
				// We caught an exception while doing the lookup.
			} catch (Exception e) {
				logger.debug(" fetch error: " + e);
			}
		return attributes;
	}
	
}
