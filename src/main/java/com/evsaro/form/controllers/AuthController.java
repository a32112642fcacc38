package com.evsaro.form.controllers;

import com.evsaro.config.HostConfig;
import com.evsaro.config.LdapHostConfig;
import com.evsaro.crypto.AESFileEncryter;
import com.evsaro.crypto.Encrypt;
import com.evsaro.dao.DBOperations;
import com.evsaro.form.ui.ChallengeResponseForm;
import com.evsaro.form.ui.DbUserForm;
import com.evsaro.form.ui.LoginForm;
import com.evsaro.form.ui.LogoForm;
import com.evsaro.ldap.LDAPConstants;
import com.evsaro.ldap.LDAPOperations;
import com.evsaro.mail.BuildMailText;
import com.evsaro.mail.SendMailSSL;
import com.evsaro.servlet.EPMConfiguration;
import com.evsaro.util.ImagingUtil;
import com.evsaro.util.PasswordUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;

@Controller
@RequestMapping("/auth")
@SessionAttributes({"sessionstart", "userdetails"})
public class AuthController {

	
	@Autowired
	ServletContext servContext;

	protected static Logger logger = Logger.getLogger("controller");

	// ---------------------------------------------START OF GET AND PUT SESSION ATTRIBUTE METHODS----------------------------------------------------------------------------------
	/**
	 * Override {@link SessionAttributes} timeout {@link ModelAttribute}
	 */
	@ModelAttribute("sessionstart")
	public Date getSessionBegin() {

		return new Date();
	}
	
	/**
	 * Get {@link LogoForm} {@link ModelAttribute}
	 */
	@ModelAttribute("logoForm")
	public LogoForm getLogoForm(HttpServletRequest request) 
	{
		String hostkey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostkey);

		LogoForm logoForm = null;

		if(hostcfg != null)
			logoForm = hostcfg.getLogoform();

		if(logoForm == null)
			logoForm = new LogoForm();

		if(logoForm.getImageLogo() == null)
		{
			String realPath = servContext.getRealPath("") + "/images/";
			String yourcomplogo = ImagingUtil.processImage2Base64(realPath + "yourlogo.png", "png");
			logoForm.setImageLogo(yourcomplogo);
			logoForm.setImageType("png");
		}

		return logoForm;
	}

	/**
	 * Override {@link SessionAttributes} user details {@link ModelAttribute}
	 * @throws SQLException 
	 */
	@ModelAttribute("userdetails")
	public DbUserForm initUserDtls() throws SQLException {

		return new DbUserForm();
	}

	/**
	 * The stored answers that the typed ones are checked against come from the database, never from a form
	 */
	@InitBinder("userdetails")
	public void initUserDtlsBinder(WebDataBinder binder) {
		binder.setDisallowedFields("challengeresponsesBkp*");
	}

	/* the account and domain whose answers are asked, or were answered, in this session */
	private static String crAccount(DbUserForm userdtls) {
		return userdtls.getsAMAccountName() + "@" + userdtls.getMydomain();
	}
	// ---------------------------------------------END OF GET AND PUT SESSION ATTRIBUTE METHODS----------------------------------------------------------------------------------

	private ArrayList<String> getRegisteredDomainNames(HostConfig hostcfg)
	{
		ArrayList<String> domains = new ArrayList<String>();

		Map<String, LdapHostConfig> lhcMap = hostcfg.getLdaphostconfigMap();

		Iterator<String> lhcIt = null;
		Set<String> lhcKeySet = null;

		if(lhcMap != null)
		{
			lhcKeySet = lhcMap.keySet();
			lhcIt = lhcKeySet.iterator();

			while(lhcIt.hasNext())
				domains.add(lhcIt.next());
		}
		return domains;	
	}

	/**
	 * Build list of domains
	 * @param hostcfg
	 */
	private Map<String, String> buildDomainsMap(HostConfig hostcfg)
	{
		ArrayList<String> domainsregistered = new ArrayList<String>();

		Map<String, String> registereddoms = new HashMap<String, String>();
		try 
		{
			domainsregistered = getRegisteredDomainNames(hostcfg);

			//Domains should have -- select domain -- as the first element
			registereddoms.put("", "-- Select Domain --");
			String currDomain = "";

			int domainsNum = domainsregistered.size();

			for(int i = 0; i < domainsNum; i++)
			{
				currDomain = domainsregistered.get(i);
				registereddoms.put(currDomain, currDomain.toUpperCase());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return registereddoms;
	}


	//***********************************************START OF MVC MAPPINGS*****************************************************************************************************

	/*
	 * This method shows the login page. 
	 * @param error - boolean value from URL; true represents error was encountered in an earlier attempt. 
	 * @param userdtls - {@link DbUserForm} form object (not mapped to any form) but user details stored/pulled from DB and Email
	 */
	@RequestMapping(value = "/login", method = RequestMethod.GET)
	public String getLoginPage(@RequestParam(value="error", required=false) boolean error, 
			@ModelAttribute("userdetails") DbUserForm userdtls, HttpServletRequest request, 
			HttpServletResponse response, ModelMap model) throws Throwable {

		logger.debug("Received request to show LOGIN page GET");

		response.addHeader("Pragma", "no-cache");
		response.addHeader("Cache-Control", "no-cache, no-store");
		response.setDateHeader("Expires", 0); 


		userdtls.setsAMAccountName("");
		userdtls.setMydomain("");
		userdtls.setMail("");

		String hostkey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostkey);

		if(hostcfg == null)
		{
			logger.debug("hostcfg is " + hostcfg + " redirecting to CONFIGURE page");
			return "redirect:/forms/admin/configure";
		}


		if (error == true) {
			// Assign an error message if error encountered
			model.addAttribute("errormessage", "Your login attempt failed with errors ");
		}
		else
			model.addAttribute("errormessage", "");


		model.addAttribute("domainList", buildDomainsMap(hostcfg));

		String realPath = servContext.getRealPath("") + "/images/login/";
		String usericon = "icon-user.png";
		String passicon = "icon-pass.png";
		String domnicon = "icon-domain.png";
		File imgUser = new File(realPath + usericon);
		File imgPass = new File(realPath + passicon);
		File imgDomn = new File(realPath + domnicon);

		model.addAttribute("userImg", ImagingUtil.processImage2Base64(imgUser, "png"));
		model.addAttribute("passImg", ImagingUtil.processImage2Base64(imgPass, "png"));
		model.addAttribute("domnImg", ImagingUtil.processImage2Base64(imgDomn, "png"));
		model.addAttribute("loginForm", new LoginForm());

		model.addAttribute("myOrgName", hostcfg.getCompname());
	
		return "login";
	}
	
	/*
	 * This method shows the logout page. 
	 * @param auth - {@link Authentication} passed from Spring Security Context
	 * @param request - {@link HttpServletRequest}
	 * @param response - {@link HttpServletResponse}
	 * @param model - {@link ModelMap}
	 */
	@RequestMapping(value = "/logout", method = RequestMethod.GET)
	public String getLogoutPage(Authentication auth, @RequestParam(value="sesstimeout", required=false) boolean sesstimeout,
			HttpServletRequest request, HttpServletResponse response, ModelMap model) {

		logger.debug("Received request to show logout page GET");

		// Redirect to login page if not already authenticated
		if(auth == null)
			return "redirect:/forms/auth/login";

		// Add logout message
		if(sesstimeout)
			model.addAttribute("sesstimeoutmsg", "Session has timed out.");
		else
			model.addAttribute("sesstimeoutmsg", "");
		model.addAttribute("logoutmsg", "Your are being logged out. Please wait... ");

		return "logout";
	}
	
	/*
	 * This method shows the logout page for POST on logout page. 
	 * @param response - {@link HttpServletResponse}
	 * @param request - {@link HttpServletRequest}
	 * @param auth - {@link Authentication} passed from Spring Security Context
	 */
	@RequestMapping(value = "/logout", method = RequestMethod.POST)
	public @ResponseBody String doLogout(HttpServletResponse response, HttpServletRequest request, Authentication auth) {

		logger.debug("Received request to show logout page POST");

		auth.setAuthenticated(false);
		request.getSession().invalidate();

		return "OK";
	}
	
	/*
	 * This method shows the session-error page. 
	 * @param auth - {@link Authentication} passed from Spring Security Context
	 * @param request - {@link HttpServletRequest}
	 * @param response - {@link HttpServletResponse}
	 * @param model - {@link ModelMap}
	 */
	@RequestMapping(value = "/sessionerror", method = RequestMethod.GET)
	public String getSessionErrorPage(Authentication auth, HttpServletRequest request, HttpServletResponse response, ModelMap model) {

		model.addAttribute("sessionerrmsg", "Your login session is already active in another browser or another tab.");
		return "sessionerror";
	}
	
	/*
	 * This method shows the session timeout page. 
	 * @param request - {@link HttpServletRequest}
	 * @param auth - {@link Authentication} passed from Spring Security Context
	 */
	@RequestMapping(value = "/sessiontimeout", method = RequestMethod.GET)
	public String sessionTimeout(HttpServletRequest request, Authentication auth)
	{
		logger.debug("Received request to show session timeout page");

		request.setAttribute("sesstimeout", "true");
		if (auth != null)
			auth.setAuthenticated(false);
		return "sessiontimeout";
	}
	
	/*
	 * This method shows the HTTP Error 403 page.
	 */
	@RequestMapping(value = "/403", method = RequestMethod.GET)
	public String get403()
	{
		logger.debug("Received request to show 403 [Access Denied] page");

		return "403";
	}
	
	/*
	 * This method shows the HTTP Error 404 page.
	 */
	@RequestMapping(value = "/404", method = RequestMethod.GET)
	public String get404()
	{
		logger.debug("Received request to show 404 [Page not found] page");

		return "404";
	}
	
	/*
	 * This method shows the HTTP Error 500 page.
	 */
	@RequestMapping(value = "/500", method = RequestMethod.GET)
	public String get500()
	{
		logger.debug("Received request to show 500 [Server Error] page");

		return "500";
	}

	//++++++++++++++++++++++++++++++++++START OF FORGOT USER ID FUNCTIONALITY+++++++++++++++++++++++++++++++++++++++++++++++
	
	/*
	 * Method to get Forgot User ID form
	 * @param request - {@link HttpServletRequest}
	 * @param userdtls - {@link DbUserForm} form object (not mapped to any form) but user details stored/pulled from DB and Email
	 * @param model - {@link ModelMap}
	 */
	@RequestMapping(value = "/forgotuserid", method = RequestMethod.GET)
	public String getForgotUserId(HttpServletRequest request, @ModelAttribute("userdetails") DbUserForm userdtls, ModelMap model)
	{
		String hostcfgKey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostcfgKey);

		if(hostcfg == null)
			return "redirect:/forms/auth/login";
		
		userdtls.setEpmhost(request.getServerName());
		
		userdtls.setMail("");
		userdtls.setMydomain("");
		
		model.addAttribute("domainList", buildDomainsMap(hostcfg));
		model.addAttribute("myOrgName", hostcfg.getCompname());
		return "forgotuserid";
	}
	
	/*
	 * Method to process Forgot User ID form
	 * @param request - {@link HttpServletRequest}
	 * @param logoForm - {@link LogoForm} form object (not mapped to any form) but logo content pulled from DB
	 * @param userdtls - {@link DbUserForm} form object (not mapped to any form) but user details stored/pulled from DB and Email
	 * @throws AuthenticationException, NamingException, SQLException
	 */
	@RequestMapping(value = "/forgotuserid", method = RequestMethod.POST)
	public @ResponseBody String processForgotUserId(HttpServletRequest request, @ModelAttribute("logoForm") LogoForm logoForm,
			@ModelAttribute("userdetails") DbUserForm userdtls) 
					throws SQLException, AuthenticationException, NamingException
	{
		String hostcfgKey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostcfgKey);

		DBOperations dboper = new DBOperations();
		
		// First check email exists in the Database
		String userid = dboper.userRecordbyEmail(hostcfg, userdtls);
		
		// If EMAIL does not exist then return to UI
		if(userid == null)
			return "emailnf";
		
		logger.info("User ID == " + userid);

		// Initialize LDAP details
		LDAPConstants ldapconsts = new LDAPConstants(hostcfg, userdtls.getMydomain());

		// Get LDAP Configuration details based on Domain
		LdapHostConfig ldapcfg = null;
		Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();

		// If no LDAP hosts configured then return error from this method
		if(ldapcfgMap == null || ldapcfgMap.isEmpty())
			return "ldaphost";

		// Get specific host config details from configured hosts for the specific domain selected in UI
		ldapcfg = ldapcfgMap.get(userdtls.getMydomain());
		if(ldapcfg == null)
			return "ldaphost";

		Encrypt encrypter = new Encrypt();
		String epmadmin = ldapcfg.getEpmadmin();
		String epmadminpass = null;
		try {
			epmadminpass = encrypter.decrypt(ldapcfg.getEpmadminpass());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);
		String ldapusername = userid;
		Map<String, List<String>> userattrs = null;

		// Get user attributes from AD/LDAP from user name and return back to UI
		String[] retAttrs = new String[]{"cn",
				"givenName",
				"sn",
				"initials",
				"distinguishedName",
				"memberOf",
				"displayName", 
				"sAMAccountName"};

		// Bind as an administrator (epmadmin user) and refer-on user name to search for users
		if(ldapoper.isAuthenticated(epmadmin, epmadminpass))
		{
			try {
				userattrs = ldapoper.searchUserAttr(ldapusername, "samname", retAttrs);
				userdtls.setsAMAccountName(ldapusername);
				userdtls.setCn(userattrs.get("cn") != null && !userattrs.get("cn").isEmpty() ? userattrs.get("cn").get(0) : null);
				userdtls.setDisplayName(userattrs.get("displayName") != null && !userattrs.get("displayName").isEmpty() ? userattrs.get("displayName").get(0) : null);
				userdtls.setDistinguishedName(userattrs.get("distinguishedName") != null && !userattrs.get("distinguishedName").isEmpty() ? 
						userattrs.get("distinguishedName").get(0) : null);
				userdtls.setGivenName(userattrs.get("givenName") != null && !userattrs.get("givenName").isEmpty() ? userattrs.get("givenName").get(0) : null);
				userdtls.setInitials(userattrs.get("initials") != null && !userattrs.get("initials").isEmpty() ? userattrs.get("initials").get(0) : null);
				userdtls.setSn(userattrs.get("sn") != null && !userattrs.get("sn").isEmpty() ? userattrs.get("sn").get(0) : null);

				//Set Array List data for member of
				userdtls.setMemberOf(userattrs.get("memberOf"));

				setUserDisplayName(ldapusername, userdtls);

			} catch (NamingException e) {
				logger.debug("Forgot User Id : Error in search user attribute from AD/LDAP.");
				e.printStackTrace();
			}
		}
		ldapoper.finish();

		logger.debug("userattrs >> " + userattrs);
		logger.debug("userdtls.getMail() >> " + userdtls.getMail());
		logger.debug("userdtls.getDisplayName() >> " + userdtls.getDisplayName());
		
		
		try {
			SendMailSSL sslmail = new SendMailSSL(hostcfg, userdtls.getMydomain());
			sslmail.sendMailMessage(userdtls.getMail(),
					BuildMailText.getReplacedSubject(userdtls, "Forgot User Id message for mailid {mailid}, domain {mydomain}"),
					BuildMailText.getForgotUserMail(request, hostcfg, userdtls, logoForm));
		}
		catch (Exception e) {
			e.printStackTrace();
			return "error";
		}

		return "OK";
	}
	//++++++++++++++++++++++++++++++++++END OF FORGOT USER ID FUNCTIONALITY+++++++++++++++++++++++++++++++++++++++++++++++++++++
	
	/*
	 * Method to get Reset Password form
	 * @param request - {@link HttpServletRequest}, userdtls - {@link DbUserForm} form object (not mapped to any form) but user details stored/pulled from DB and Email
	 * @param model - {@link ModelMap}
	 */
	@RequestMapping(value = "/resetpasswd", method = RequestMethod.GET)
	public String getResetPasswd(HttpServletRequest request, @ModelAttribute("userdetails") DbUserForm userdtls, ModelMap model)
	{
		String hostConfigKey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostConfig = EPMConfiguration.getHostCfg(hostConfigKey);

		model.addAttribute("domainList", buildDomainsMap(hostConfig));
		return "resetpasswd";
	}
	

	/*
	 * Method to process Reset Password form
	 * @param request - {@link HttpServletRequest}
	 * @param logoForm - {@link LogoForm} form object (not mapped to any form) but logo content pulled from DB
	 * @param userdtls - {@link DbUserForm} form object (not mapped to any form) but user details stored/pulled from DB and Email
	 * @throws Exception
	 */
	@RequestMapping(value = "/resetpasswd", method = RequestMethod.POST)
	public @ResponseBody String processUserResetPasswd(HttpServletRequest request, @ModelAttribute("logoForm") LogoForm logoForm,
			@ModelAttribute("userdetails") DbUserForm userdtls) throws Exception{

		// Initial value for changed password is false
		String chPass = "false";

		String hostConfigKey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostConfigKey);
		// only the account whose answers were validated in this session
		if(!crAccount(userdtls).equals(request.getSession().getAttribute("crvalidated")))
			return chPass;

		LDAPConstants ldapconsts = new LDAPConstants(hostcfg, userdtls.getMydomain());

		LdapHostConfig ldapcfg = null;

		Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();

		// If no LDAP hosts configured then return error from this method
		if(ldapcfgMap == null || ldapcfgMap.isEmpty())
			return "ldaphost";

		// Get specific host config details from configured hosts for the domain held by the LDAP constants
		ldapcfg = ldapcfgMap.get(ldapconsts.DOMAINNAME);
		if(ldapcfg == null)
			return "ldaphost";
		
		String newpasswd = null;
		String cnfpasswd = null;

		if("genpass".equals(userdtls.getPasswdResetType()))
		{
			newpasswd = PasswordUtil.getRandomPassword();
			logger.info("Generated password for reset");
		}
		else
		{
			newpasswd = userdtls.getNewPasswd();
			cnfpasswd = userdtls.getCnfPasswd();

			// If new password and confirm password DO NOT match then return error from this method
			if(!newpasswd.equals(cnfpasswd))
				return "passnoteq";
		}


		Encrypt encrypter = new Encrypt();
		String epmadmin = ldapcfg.getEpmadmin();
		String epmadminpass = null;
		try {
			epmadminpass = encrypter.decrypt(ldapcfg.getEpmadminpass());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);
		String username = userdtls.getsAMAccountName();

		DBOperations dboper = new DBOperations();

		try {
			if(ldapoper.isAuthenticated(epmadmin, epmadminpass))
			{
				if(ldapoper.updatePassword(username, newpasswd))
				{
					logger.debug("Reset Password successful for user :: " + username);

					dboper.logEvent(hostcfg, userdtls, request, "passreset", "Reset Password successful for user : " + username, username, username);
					
					userdtls.setNewPasswd(newpasswd);
					SendMailSSL sslmail = new SendMailSSL(hostcfg, userdtls.getMydomain());
					try
					{
						sslmail.sendMailMessage(userdtls.getMail(),
								BuildMailText.getReplacedSubject(userdtls, "Reset Password message for user {userid}, domain {mydomain}"),
								BuildMailText.getResetPassMail(request, hostcfg, userdtls, logoForm));
						chPass = "true";
					}
					catch(Exception me)
					{
						ldapoper.finish();
						return "sendmailfail";
					}
				}
				else
				{
					logger.debug("Reset Password not successful for user :: " + username);
					chPass = "false";
				}
					
			}
		} catch (AuthenticationException e) {
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
		}
		ldapoper.finish();
		
		// the stored password follows only a change that the directory made
		if(epmadmin.equals(username) && "true".equals(chPass))
		{

			// Update the epmadmin password in the in-memory and the file-system instances

			// First piece of code is to get the current server-name and context-path from HttpServletRequest to identify document root
			String serverhostname = request.getServerName();
			String serverapplctx = request.getContextPath();

			// Construct key for the MAP (in-memory instance)
			String hostcfgKey = serverhostname + "#" + serverapplctx;

			// Search configuration map for EPM configuration for the current context-path
			Map<String, HostConfig> hostcfgMp = EPMConfiguration.getHostConfigMap();

			if (!hostcfgMp.isEmpty() && hostcfgMp.containsKey(hostcfgKey))
				hostcfgMp.remove(hostcfgKey);
			
			hostcfg.getLdaphostconfigMap().get(userdtls.getMydomain()).setEpmadminpass(encrypter.encrypt(newpasswd));
			
			// Put new instance into Map
			hostcfgMp.put(hostcfgKey, hostcfg);
			
			
			// Re-encrypt and write file upon epmadmin password reset 
			String configFilePathEpm = EPMConfiguration.realPath + "/" + "epmconfig.epm";
			File configFileEpm = new File(configFilePathEpm);

			// Encrypt and write into file (file-system instance)
			String passkey = EPMConfiguration.getPasskey();
			byte[] passkeyBytes = passkey.getBytes("UTF-8");
			byte[] encfilebytes = new AESFileEncryter().encryptedBytes(hostcfgMp, passkeyBytes);
			FileUtils.writeByteArrayToFile(configFileEpm, encfilebytes);

		}

		return chPass;
	}

	//=====================================================================================================================
	//++++++++++++++++++++++++++++++++++START OF FORGOT PASSWORD FUNCTIONALITY++++++++++++++++++++++++++++++++++++++++++++
	
	/*
	* Method to get Validate CR form
	 * @param request - {@link HttpServletRequest}
	 * @param userdtls - {@link DbUserForm}
	 * @param model - {@link ModelMap}
	*/
	@RequestMapping(value = "/validatecr", method = RequestMethod.GET)
	public String getValidateCR(HttpServletRequest request, @ModelAttribute("userdetails") DbUserForm userdtls, ModelMap model)
	{
		String hostConfigKey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostConfig = EPMConfiguration.getHostCfg(hostConfigKey);

		model.addAttribute("domainList", buildDomainsMap(hostConfig));
		DBOperations dboper = new DBOperations(); 
		try
		{
			dboper.setUserCRForms(hostConfig, userdtls);
		}
		catch(SQLException se)
		{
			se.printStackTrace();
		}
		
		// Backing-up for validation
		List<ChallengeResponseForm> crFormsLstBkp = new ArrayList<ChallengeResponseForm>();
		Iterator<ChallengeResponseForm> crIt = userdtls.getChallengeresponses().iterator();
		while(crIt.hasNext())
		{
			ChallengeResponseForm crForm = crIt.next();
			ChallengeResponseForm crFormBkp = new ChallengeResponseForm();
			crFormBkp.setQuestion_no(crForm.getQuestion_no());
			crFormBkp.setQuestion(crForm.getQuestion());
			crFormBkp.setAnswer(crForm.getAnswer());
			
			crFormsLstBkp.add(crFormBkp);
		}
		
		userdtls.setChallengeresponsesBkp(crFormsLstBkp);
		request.getSession().setAttribute("craccount", crAccount(userdtls));
		return "validatecr";
	}
	
	/*
	* Method to validate Challenge-Response form
	 * @param userdtls - {@link DbUserForm} form object mapped with the validate CR form
	 * @throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, 
	 * IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException, InvalidKeySpecException
	*/
	private boolean validateCRVals(DbUserForm userdtls)
			throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException,
			InvalidKeySpecException {
		
		List<ChallengeResponseForm> userCRList = userdtls.getChallengeresponses(); //answer - Current entries (not encrypted)
		List<ChallengeResponseForm> userCRListBkp = userdtls.getChallengeresponsesBkp(); //Reference - DB Answer (encrypted)

		String currentAns = "";
		String originalAns = "";

		int countCorrect = 0;
		int countInCorrect = 0;
		int countBlank = 0;
		
		Encrypt encrypter = new Encrypt();
		
		for (int i = 0; i < userCRList.size(); i++) {
			currentAns = userCRList.get(i).getAnswer(); // Non-encrypted value
			originalAns = userCRListBkp.get(i).getAnswer(); // Already encrypted value
			
			// If current enter value is non-blank then check with the original value from DB (encrypt current with AES encryption)
			if (currentAns != null && !"".equals(currentAns))
			{
				if (originalAns.equals(encrypter.encrypt(currentAns)))
					countCorrect++;
				else
					countInCorrect++;
			}
			else 
			{
				// Else count the number of blank entries
				countBlank++;
			}
		}

		// Three or two values correct with none incorrect, or two correct and one blank
			if ((countCorrect == 3 && countInCorrect == 0)
					|| (countCorrect == 2 && countInCorrect == 0))
			return true;
			
		else if (countCorrect == 2 && countBlank == 1)
			return true;
		else if (countCorrect == 2 && countBlank == 0 && countInCorrect == 1)
			return false;
		else
			return false;
	}

	/*
	* Method to process Validate CR form
	 * @param request - {@link HttpServletRequest}
	 * @param userdtls - {@link DbUserForm} form object mapped with the validate CR form
	*/
	@RequestMapping(value = "/validatecr", method = RequestMethod.POST)
	public @ResponseBody String processValidateCR(HttpServletRequest request, @ModelAttribute("userdetails") DbUserForm userdtls, Authentication auth)
	{

		try
		{
			if (!validateCRVals(userdtls) || !crAccount(userdtls).equals(request.getSession().getAttribute("craccount")))
				return "crincorrect";
		}
		catch(Exception se)
		{
			se.printStackTrace();
			return "crincorrect";
		}

		logger.debug("CR values correct.... generate new password");
		request.getSession().setAttribute("crvalidated", crAccount(userdtls));
		return "OK";
	}

	/*
	* Method to view Forgot Passwd form
	 * @param request - {@link HttpServletRequest}
	 * @param userdtls - {@link DbUserForm} form object mapped with the forgot password form
	*/
	@RequestMapping(value = "/forgotpasswd", method = RequestMethod.GET)
	public String getForgotPasswdInit(HttpServletRequest request, @ModelAttribute("userdetails") DbUserForm userdtls, ModelMap model)
	{
		String hostcfgKey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostcfgKey);

		if(hostcfg == null)
			return "redirect:/forms/auth/login";
		
		model.addAttribute("domainList", buildDomainsMap(hostcfg));
		model.addAttribute("myOrgName", hostcfg.getCompname());
		return "forgotpasswd";
	}
	/*
	* Method to process login from Forgot Password form and show the Validate CR form
	 * @param userdtls - {@link DbUserForm} form object mapped with the forgot password form
	 * @param request - {@link HttpServletRequest}
	 * @param response - {@link HttpServletResponse}
	 * @throws NamingException
	*/
	@RequestMapping(value = "/forgotpasswd", method = RequestMethod.POST)
	public @ResponseBody String processForgotPasswd(@ModelAttribute("userdetails") DbUserForm userdtls,
			HttpServletRequest request, HttpServletResponse response) throws NamingException
	{
		
		// Disable caching of the response
		response.addHeader("Pragma", "no-cache");
		response.addHeader("Cache-Control", "no-cache, no-store");
		response.setDateHeader("Expires", 0);
		
		// Initial value for authentication is false
		String  isAuth = "false";
		
		// Get EPM bootstrapped configuration using HttpServletRequest from browser 

		// First piece of code is to get the current server-name and context-path from HttpServletRequest to identify document root
		String hostConfigKey = request.getServerName() + "#" + request.getContextPath();

		// Get defined / deployed configuration
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostConfigKey);
		
		// Initialize LDAP details
		LDAPConstants ldapconsts = new LDAPConstants(hostcfg, userdtls.getMydomain());
		
		// Get LDAP Configuration details based on Domain
		LdapHostConfig ldapcfg = null;
		Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();
		
		// If no LDAP hosts configured then return error from this method
		if(ldapcfgMap == null || ldapcfgMap.isEmpty())
			return "ldaphost";
		
		// Get specific host config details from configured hosts for the specific domain selected in UI
		ldapcfg = ldapcfgMap.get(userdtls.getMydomain());
		if(ldapcfg == null)
			return "ldaphost";
		
		// Decrypt epmadmin password retrieved from the LDAP configuration
		Encrypt encrypter = new Encrypt();
		String epmadmin = ldapcfg.getEpmadmin();
		String epmadminpass = null;
		try {
			epmadminpass = encrypter.decrypt(ldapcfg.getEpmadminpass());

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);
		String ldapusername = userdtls.getsAMAccountName();
		String srchUser = null;
		Map<String, List<String>> userattrs = null;

		// Get user attributes from AD/LDAP from user name and return back to UI
		String[] retAttrs = new String[]{"cn",
				"givenName",
				"sn",
				"initials",
				"mail",
				"distinguishedName",
				"memberOf",
				"displayName", 
				"sAMAccountName"};
		
		// Bind as an administrator (epmadmin user) and refer-on user name to search for users
		if(ldapoper.isAuthenticated(epmadmin, epmadminpass))
		{
			try {
				userattrs = ldapoper.searchUserAttr(ldapusername, "samname", retAttrs);
				userdtls.setsAMAccountName(ldapusername);
				userdtls.setCn(userattrs.get("cn") != null && !userattrs.get("cn").isEmpty() ? userattrs.get("cn").get(0) : null);
				userdtls.setDisplayName(userattrs.get("displayName") != null && !userattrs.get("displayName").isEmpty() ? userattrs.get("displayName").get(0) : null);
				userdtls.setDistinguishedName(userattrs.get("distinguishedName") != null && !userattrs.get("distinguishedName").isEmpty() ? 
						userattrs.get("distinguishedName").get(0) : null);
				userdtls.setGivenName(userattrs.get("givenName") != null && !userattrs.get("givenName").isEmpty() ? userattrs.get("givenName").get(0) : null);
				userdtls.setInitials(userattrs.get("initials") != null && !userattrs.get("initials").isEmpty() ? userattrs.get("initials").get(0) : null);
				userdtls.setMail(userattrs.get("mail") != null && !userattrs.get("mail").isEmpty() ? userattrs.get("mail").get(0) : null);
				userdtls.setSn(userattrs.get("sn") != null && !userattrs.get("sn").isEmpty() ? userattrs.get("sn").get(0) : null);
				
				//Set Array List data for member of
				userdtls.setMemberOf(userattrs.get("memberOf"));
				
				setUserDisplayName(ldapusername, userdtls);
				
				if(userattrs != null && !userattrs.isEmpty())
					srchUser = userattrs.get("cn").get(0);
				else
					isAuth = "usernf";
				
			} catch (NamingException e) {
				logger.debug("Forgot Password : Error in search user attribute from AD/LDAP.");
				isAuth = "usernf";
				e.printStackTrace();
			}
			logger.debug("srchUser == " + srchUser);	
			if(srchUser != null && !"".equals(srchUser))
				isAuth = "true";
		}
		ldapoper.finish();
		
		// Pull user attributes from database for the specific user (who is attempting forgot-password)
		DBOperations dboper = new DBOperations();
		try{
			dboper.setUserDbAttr(request, hostcfg, userdtls, "Email_Address");
		}catch(SQLException se)
		{
			se.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return isAuth;
	}
	
	private void setUserDisplayName(String username, DbUserForm userdtls)
	{
		String displayName = username;
		
		if(userdtls != null)
		{
			if(userdtls.getDisplayName() != null && !"".equals(userdtls.getDisplayName().trim()))
				displayName = userdtls.getDisplayName();
			else
			{
				if(!(userdtls.getGivenName() == null && userdtls.getInitials() == null && userdtls.getSn() == null))
				{
					displayName = (userdtls.getGivenName() == null ? "" : userdtls.getGivenName()) + " ";
					displayName += (userdtls.getInitials() == null ? "" : userdtls.getInitials()) + " ";
					displayName += (userdtls.getSn() == null ? "" : userdtls.getSn());
				}
			}
		}
		userdtls.setDisplayName(displayName);
	}
	

	/*
	 * Set is keep-alive value from EPM Javascript to session
	 * @param request
	 * @return
	 */

	 @RequestMapping(value = "/keepalive", method = RequestMethod.POST)
		public @ResponseBody String setKeepAlive(HttpServletRequest request)
		{
			logger.info("Setting keep-alive value in session");
			request.getSession().setAttribute("keepalive", "true");
			return "OK";
		}
	 
	// ---------------------------------------------END OF MVC MAPPINGS----------------------------------------------------------------------------------
}
