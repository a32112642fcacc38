/*
 * Serves the signed-in pages under /main: the home and menu views, profile editing and photo
 * upload, password change and admin reset against an LDAP/AD directory, and challenge/response
 * setup. Most handlers read the HostConfig, LDAPConstants, DbUserForm and activity lists from the
 * map stored as the Authentication details, so they depend on a login that filled that map. The
 * user form is kept in the HTTP session as "userdetails", with an image-only copy as
 * "userdetailscp". An uploaded photo or a set of picked questions therefore lasts between requests
 * until a POST writes it to the database through DBOperations. Password handlers check with a
 * directory bind, change the password through the epmadmin account, log the event and mail the
 * user.
 */
package com.evsaro.form.controllers;

import com.evsaro.config.HostConfig;
import com.evsaro.config.LdapHostConfig;
import com.evsaro.crypto.AESFileEncryter;
import com.evsaro.crypto.Encrypt;
import com.evsaro.dao.DBOperations;
import com.evsaro.form.ui.ChallengeResponseForm;
import com.evsaro.form.ui.ChangePasswordForm;
import com.evsaro.form.ui.DbUserForm;
import com.evsaro.form.ui.LogoForm;
import com.evsaro.form.ui.UserActivitiesForm;
import com.evsaro.form.ui.UserActivitiesList;
import com.evsaro.ldap.LDAPConstants;
import com.evsaro.ldap.LDAPOperations;
import com.evsaro.mail.BuildMailText;
import com.evsaro.mail.SendMailSSL;
import com.evsaro.servlet.EPMConfiguration;
import com.evsaro.util.ImagingUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;

/**
 *  The Class MainController.
 */
@Controller
@RequestMapping("/main")
@SessionAttributes({ "sessionstart", "userdetails", "userdetailscp" })
public class MainController {

	// Used for getRealPath, which maps the app's /images folder to a disk path for the default
	// logo and for the temporary upload files.
	@Autowired
	ServletContext servContext;


	/** The logger. */
	protected static Logger logger = Logger.getLogger("controller");

	/**
	 * Gets the session begin.
	 *
	 * @return the session begin
	 */
	@ModelAttribute("sessionstart")
	public Date getSessionBegin() {
		// Because the name is listed in @SessionAttributes, Spring keeps this date in the session
		// instead of it being a per-request value.
		return new Date();
	}


	/**
	 * Gets the logo form.
	 *
	 * @param request the request
	 * @return the logo form
	 */
	@ModelAttribute("logoForm")
	public LogoForm getLogoForm(HttpServletRequest request) {
		// Host configs are keyed by server name and context path joined with '#': a request to
		// host intranet under /app looks up "intranet#/app", the same key processChangePassword
		// rebuilds.
		String hostkey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostkey);
		LogoForm logoForm = null;
		if (hostcfg != null) {
			logoForm = hostcfg.getLogoform();
		}
		if (logoForm == null) {
			logoForm = new LogoForm();
		}
		// The LogoForm from the host config is the shared object, so setting the default image
		// below also stores it in that config for later requests.
		if (logoForm.getImageLogo() == null) {
			// Falls back to images/yourlogo.png in the deployed app, encoded to Base64 so the view
			// can show it inline.
			String realPath = servContext.getRealPath("") + "/images/";
			String yourcomplogo = ImagingUtil.processImage2Base64(realPath + "yourlogo.png", "png");
			logoForm.setImageLogo(yourcomplogo);
			logoForm.setImageType("png");
		}
		return logoForm;
	}

	/**
	 * Inits the user dtls.
	 *
	 * @param request the request
	 * @param auth the auth
	 * @param model the model
	 * @return the db user form
	 * @throws Exception the exception
	 */
	@ModelAttribute("userdetails")
	public DbUserForm initUserDtls(HttpServletRequest request,
			Authentication auth, ModelMap model) throws Exception {

		// The details map is filled at login; its "userdtls" entry becomes the session's
		// "userdetails" attribute, the object later handlers bind request fields into.
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		DbUserForm userdtls = (DbUserForm) authDetails.get("userdtls");
		return userdtls;
	}

	/**
	 * The user id of the logged-in user stays his own; the one a reset form posts is the chngPwdForm's.
	 *
	 * @param binder the binder of the user details
	 */
	@InitBinder("userdetails")
	public void initUserDtlsBinder(WebDataBinder binder) {
		// Without this, a posted sAMAccountName would overwrite the session user's id, which
		// processUpdateProfile and processChallengeResponse use as the user whose data they write.
		binder.setDisallowedFields("sAMAccountName");
	}

	// Session copy of the user that carries only the image; processUpdateProfile passes it to the
	// database write next to the edited form and brings it up to date after a successful save.
	@ModelAttribute("userdetailscp")
	public DbUserForm initUserDtlsCp(Authentication auth) throws SQLException {

		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		DbUserForm userdtls = (DbUserForm) authDetails.get("userdtls");
		return getUserDetailClone(userdtls);
	}

	// Only the image reference is copied into a new form; every other field keeps the DbUserForm
	// defaults.
	private DbUserForm getUserDetailClone(DbUserForm userdtls) {
		DbUserForm userdtlscp = new DbUserForm();
		userdtlscp.setMyimage(userdtls.getMyimage());
		return userdtlscp;
	}

	// Looks up the LDAP config of the domain the user signed in with; a domain with no entry
	// counts as not primary.
	private boolean isLoggedinDomainPrimary(HostConfig hostcfg, String domain) {
		boolean isPrimary = false;
		LdapHostConfig ldapcfg = hostcfg.getLdaphostconfigMap().get(domain);
		if (ldapcfg != null) {
			isPrimary = ldapcfg.isIsdomprimary();
		}
		return isPrimary;
	}
	/**
	 * Gets the home page.
	 *
	 * @param auth the authentication
	 * @param request the request
	 * @param userdtls the DBUserForm
	 * @param response the response
	 * @param model the model
	 * @return the home page
	 */
	@RequestMapping(value = "/home", method = RequestMethod.GET)
	public String getHomePage(Authentication auth,
			HttpServletRequest request, @ModelAttribute("userdetails") DbUserForm userdtls,
			HttpServletResponse response, ModelMap model) {
		// The session attribute is compared as the text "false", so a missing attribute or any
		// other value lets the home page show.
		if ("false".equals(request.getSession().getAttribute("userexists")))
			return "redirect:/forms/userops/registeruser";

		// These headers tell browsers and proxies not to keep a copy of the page; an Expires date
		// of 0 lies in the past.
		response.addHeader("Pragma", "no-cache");
		response.addHeader("Cache-Control", "no-cache, no-store");
		response.setDateHeader("Expires", 0);

		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");
		// The view gets whether the sign-in domain is flagged primary, the company name and the
		// domain name in upper case.
		model.addAttribute("isLoggedInDomPrimary", isLoggedinDomainPrimary(hostcfg, ldapconsts.DOMAINNAME));
		model.addAttribute("myOrgName", hostcfg.getCompname());
		model.addAttribute("signedinDomain", ldapconsts.DOMAINNAME.toUpperCase());

		return "home";
	}

	@RequestMapping(value = "/menuhome", method = RequestMethod.GET)
	public String getMenuHome(HttpServletRequest request, Authentication auth, ModelMap model) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		// The activity lists come from the login details; for each of the four kinds only the
		// first entry goes into the model, and an empty list adds no attribute, so the view must
		// cope with it being absent.
		UserActivitiesList useractslst = (UserActivitiesList) authDetails.get("useractslist");
		List<UserActivitiesForm> useractFormsLF = useractslst.getUseractFormsLF();
		List<UserActivitiesForm> useractFormsLS = useractslst.getUseractFormsLS();
		List<UserActivitiesForm> useractFormsPC = useractslst.getUseractFormsPC();
		List<UserActivitiesForm> useractFormsPR = useractslst.getUseractFormsPR();
		if (!useractFormsLF.isEmpty())
			model.addAttribute("useractFormLF", useractFormsLF.get(0));
		if (!useractFormsLS.isEmpty())
			model.addAttribute("useractFormLS", useractFormsLS.get(0));
		if (!useractFormsPC.isEmpty())
			model.addAttribute("useractFormPC", useractFormsPC.get(0));
		if (!useractFormsPR.isEmpty())
			model.addAttribute("useractFormPR", useractFormsPR.get(0));
		return "menuhome";
	}

	@RequestMapping(value = "/alluserstable", method = RequestMethod.GET)
	public String getUsersTable(HttpServletRequest request) {
		return "alluserstable";
	}


	/**
	 * Upload image.
	 *
	 * @param userdtls the userdetails form bean
	 * @param result the Binding Result
	 * @param request the request
	 * @param response the response
	 * @param session the session
	 * @return the string
	 */
	@RequestMapping(value = "/uploadimg", method = RequestMethod.POST)
	@ResponseBody
	public String uploadImage(@ModelAttribute("userdetails") DbUserForm userdtls,
			BindingResult result, HttpServletRequest request, HttpServletResponse response,
			HttpSession session) {
		// Binding errors on the session user form end the request with the plain body "error"
		// before any file is touched.
		if (result.hasErrors()) {
			for (ObjectError error : result.getAllErrors()) {
				System.err.println("Error: " + error.getCode() +  " - " + error.getDefaultMessage());
				logger.debug("Error: " + error.getCode() +  " - " + error.getDefaultMessage());
			}
			return "error";
		}

		String realPath = servContext.getRealPath("") + "/images/";
	
		PrintWriter writer = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			// The JSON answer is printed straight to the response writer, which is why the method
			// returns null.
			writer = response.getWriter();
		} catch (IOException ioex) {
			logger.debug(this + "has thrown an exception: " + ioex.getMessage());
		}
		// The upload arrives as the raw request body, not as multipart, and the client names it in
		// the X-File-Name header; only that name decides the image type.
		String filename = request.getHeader("X-File-Name");
		String ext = null;
		File imgFile = null;
		try {
			// validate image
			if (ImagingUtil.validate(filename)) {

				// The three checks run in order and a later match wins, so ext ends as the last of
				// jpg, png and bmp that the name passes.
				if(ImagingUtil.validateType(filename, "jpg")) {
					ext = "jpg";
				}	
				if(ImagingUtil.validateType(filename, "png")) {
					ext = "png";
				}	
				if(ImagingUtil.validateType(filename, "bmp")) {
					ext = "bmp";
				}	
				// a file of its own, so the upload replaces no image of the site whatever its name
				imgFile = File.createTempFile("photo", "." + ext, new File(realPath));

			} else {
				// A name that fails validation gets status 500 and {"success": false}, with
				// nothing written to disk.
				response.setStatus(500);
				writer.print("{\"success\": false}");
				logger.debug("Filename validation error. Filename provided is not a JPG or PNG or BMP image.");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// copy data from upload stream
			is = request.getInputStream();
			// The whole body is copied into the temp file under /images, then read back as Base64
			// into the session user form, so /refreshimg can show it before /updateprof saves it.
			fos = new FileOutputStream(imgFile);
			IOUtils.copy(is, fos);

			// encode uploaded file
			userdtls.setMyimage(ImagingUtil.processImage2Base64(imgFile, ext));
			userdtls.setImagetype(ext);

			response.setStatus(200);
			// return JSON response
			writer.print("{\"success\": true}");

		} catch (FileNotFoundException ex) {
			// A missing file or a read or write failure answers 500 with {"success": false}, and
			// the session keeps its previous image.
			response.setStatus(500);
			writer.print("{\"success\": false}");
			logger.debug(this + "has thrown an exception: " + ex.getMessage());
		} catch (IOException ex) {
			response.setStatus(500);
			writer.print("{\"success\": false}");
			logger.debug(this + "has thrown an exception: " + ex.getMessage());
		} finally{
			// The streams are closed and the temp file is removed whether or not the copy worked;
			// the image survives only as Base64 text in the session form.
			try{
				if(fos != null)
					fos.close();
				if(is != null)
					is.close();
				if(imgFile != null && imgFile.exists())
					imgFile.delete();
			}catch(IOException e){
			}

		}
		// Flushed and closed here after either the success text or the failure text.
		writer.flush();
		writer.close();
		// the answer went through the writer
		return null;
	}

	/**
	 * Gets the my activities.
	 *
	 * @return the my activities
	 */
	@RequestMapping(value = "/myactivities", method = RequestMethod.GET)
	public String getMyActivities() {

		return "myactivities";
	}

	@RequestMapping(value = "/viewprofile", method = RequestMethod.GET)
	public String getViewProfile(@ModelAttribute("userdetails") DbUserForm userdtls, ModelMap model) {
		// Both profile pages render from the session user form; the parameter only makes Spring
		// put it in the model.
		return "viewprofile";
	}

	@RequestMapping(value = "/editprofile", method = RequestMethod.GET)
	public String getEditProfile(@ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
		return "editprofile";
	}

	@RequestMapping(value = "/testmail", method = RequestMethod.GET)
	public String getTestmail() {
		return "testmail";
	}

	/**
	 * Update user profile from edit_profile form.
	 * @param logoForm the logo form
	 *
	 * @param userdtls the user form bean
	 * @param usrdtlscp the usrdtlscp
	 * @param auth the auth
	 * @param request the request
	 * @return the string
	 */
	@RequestMapping(value = "/updateprof", method = RequestMethod.POST)
	@ResponseBody
	public String processUpdateProfile(@ModelAttribute("logoForm") LogoForm logoForm, 
			@ModelAttribute("userdetails") DbUserForm userdtls, 
			@ModelAttribute("userdetailscp") DbUserForm usrdtlscp, Authentication auth, HttpServletRequest request) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		// The config comes from the login details, not from the request host, so the save goes to
		// the configuration the user signed in under.
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		DBOperations dboper = new DBOperations();
		String username = userdtls.getsAMAccountName();
		try {
			// The edited form and the image-only copy both go to the database write; after it
			// succeeds the copy takes the new image, so a second save starts from it.
			dboper.write2DBUserDetails(hostcfg, userdtls, usrdtlscp);
			usrdtlscp.setMyimage(userdtls.getMyimage());
			// The user is recorded both as the one who acted and as the subject of the event.
			dboper.logEvent(hostcfg, userdtls, request, "profupd", "Profile updation successful for user : "
					+ username, username, username);
			// Mail goes to the address in the edited form; only an SQLException turns the answer
			// into "KO", and in that case no mail is sent.
			SendMailSSL sslmail = new SendMailSSL(hostcfg, userdtls.getMydomain());
			sslmail.sendMailMessage(userdtls.getMail(),
					BuildMailText.getReplacedSubject(userdtls, "Profile Updation message for user {userid}, domain {mydomain}"),
					BuildMailText.getProfUpdateMail(request, hostcfg, userdtls, logoForm));
			return "OK";
		} catch (SQLException e) {
			e.printStackTrace();
			logger.debug("Exception occurred while updating profile for " + username + 
					" with this message : " + e.getLocalizedMessage());
		}
		return "KO";
	}

	// Builds the name used in mails. A non-blank displayName wins; otherwise given name, initials
	// and surname are joined with single spaces, a missing part as empty text, so Ann, null, Lee
	// gives "Ann  Lee" with two spaces. With none of these set, it stays the user id.
	private void setUserDisplayName(String username, DbUserForm userdtls) {
		String displayName = username;
		if (userdtls != null) {
			if (userdtls.getDisplayName() != null && !("".equals(userdtls.getDisplayName().trim())))
				displayName = userdtls.getDisplayName();
			else if (userdtls.getGivenName() != null || userdtls.getInitials() != null || userdtls.getSn() != null) {
				displayName = (userdtls.getGivenName() == null ? "" : userdtls.getGivenName()) + " ";
				displayName += (userdtls.getInitials() == null ? "" : userdtls.getInitials()) + " ";
				displayName += (userdtls.getSn() == null ? "" : userdtls.getSn());
			}
		}
		userdtls.setDisplayName(displayName);
	}

	/**
	 * Gets the change password.
	 *
	 * @param auth the auth
	 * @param userdtls the userdtls
	 * @param model the model
	 * @return the change password
	 */
	@RequestMapping(value = "/changepasswd", method = RequestMethod.GET)
	public String getChangePassword(Authentication auth, @ModelAttribute("userdetails") DbUserForm userdtls,  
			ModelMap model) {
		logger.debug("Received request to show CHANGEPASSWD page GET");
		// A fresh empty form each time; the POST to the same path reads it back as chngPwdForm.
		ChangePasswordForm chpassfrm = new ChangePasswordForm();
		model.addAttribute("chngPwdForm", chpassfrm);
		return "changepasswd";
	}

	@RequestMapping(value = "/admchngldapusrpass", method = RequestMethod.GET)
	public String getAdminLdapUserChangePassword(Authentication auth, HttpServletRequest request,
                                                 @RequestParam(value = "userid", required = false) String seluserid,
                                                 ModelMap model) {
		logger.debug("Received request to show ADMINCHANGEPASSWD LDAP page GET");
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		DbUserForm userdtls = (DbUserForm) authDetails.get("userdtls");
		DBOperations dboper = new DBOperations();
		// A throwaway form for the selected user, placed in the admin's own host and domain so the
		// database lookup finds that user's row; the admin's session form is left unchanged.
		DbUserForm curruser = new DbUserForm();
		curruser.setEpmhost(userdtls.getEpmhost());
		curruser.setMydomain(userdtls.getMydomain());
		curruser.setsAMAccountName(seluserid);
		try {
			// Only the User_Image attribute is loaded; any failure is printed and the page still
			// opens without the picture.
			dboper.setUserDbAttr(request, hostcfg, curruser, "User_Image");
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChangePasswordForm chngpassfrm = new ChangePasswordForm();
		// The selected id goes into the form, so the POST to /changepasswd treats the request as a
		// reset of that user.
		chngpassfrm.setsAMAccountName(curruser.getsAMAccountName());
		// Concatenating with "" turns a missing image into the text "null".
		chngpassfrm.setMyimage(curruser.getMyimage() + "");
		model.addAttribute("chngPwdForm", chngpassfrm);
		return "admchngldapusrpass";
	}

	@RequestMapping(value = "/admchngregusrpass", method = RequestMethod.GET)
	public String getAdminRegUserChangePassword(Authentication auth, HttpServletRequest request,
			@RequestParam(value = "userid", required = false) String seluserid, ModelMap model) {
		// Same steps as the LDAP user page above; only the returned view name differs.
		logger.debug("Received request to show ADMINCHANGEPASSWD REGUSER page GET");
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		DbUserForm userdtls = (DbUserForm) authDetails.get("userdtls");
		DBOperations dboper = new DBOperations();
		DbUserForm curruser = new DbUserForm();
		curruser.setEpmhost(userdtls.getEpmhost());
		curruser.setMydomain(userdtls.getMydomain());
		curruser.setsAMAccountName(seluserid);
		try {
			dboper.setUserDbAttr(request, hostcfg, curruser, "User_Image");
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		ChangePasswordForm chngpassfrm = new ChangePasswordForm();
		chngpassfrm.setsAMAccountName(curruser.getsAMAccountName());
		chngpassfrm.setMyimage(curruser.getMyimage() + "");
		model.addAttribute("chngPwdForm", chngpassfrm);
		return "admchngregusrpass";
	}

	/**
	 * Process change password via form and set the result in view.
	 *
	 * @param auth Authentication object
	 * @param logoForm the logo form
	 * @param userdtls DbUserForm bean
	 * @param chngPwdForm the chng pwd form
	 * @param request the request
	 * @return the change password
	 * @throws Exception the exception
	 */
	@RequestMapping(value = "/changepasswd", method = RequestMethod.POST)
	@ResponseBody
	public String processChangePassword(Authentication auth, @ModelAttribute("logoForm") LogoForm logoForm, 
			@ModelAttribute("userdetails") DbUserForm userdtls, 
			@ModelAttribute("chngPwdForm") ChangePasswordForm chngPwdForm, HttpServletRequest request) throws Exception {
		logger.debug("Received request to show CHANGEPASSWD page POST");
		// A non-empty sAMAccountName in the posted form marks a reset of another user; an empty
		// one means the signed-in user is changing their own password.
		String samAcName = chngPwdForm.getsAMAccountName();
		String newpasswd = chngPwdForm.getNewPasswd();
		String cnfpasswd = chngPwdForm.getCnfPasswd();
		if (!(newpasswd.equals(cnfpasswd))) {
			return "passnoteq";
		}
		// chPass is the text the page receives: "false", "true", "sendmailfail" or "mailidnf";
		// "passnoteq" and "ldaphost" come only from the early returns.
		String chPass = "false";
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");
		LdapHostConfig ldapcfg = null;
		Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();
		// With no LDAP config at all the answer is "ldaphost"; otherwise the entry for the sign-in
		// domain supplies the epmadmin account.
		if (ldapcfgMap != null && !(ldapcfgMap.isEmpty())) {
			ldapcfg = ldapcfgMap.get(ldapconsts.DOMAINNAME);
		} else return "ldaphost";

		DBOperations dboper = new DBOperations();
		Encrypt encrypter = new Encrypt();

		String epmadmin = ldapcfg.getEpmadmin();
		String epmadminpass = null;
		try {
			// The epmadmin password is stored encrypted; if decryption throws, it stays null and
			// is still passed to the binds below.
			epmadminpass = encrypter.decrypt(ldapcfg.getEpmadminpass());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// One LDAPOperations serves both the attribute search and the update, and finish releases
		// it after both.
		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);
		String username = null;
		String byuserid = null;
		String acttype = null;
		String resultMsg = null;
		String mailtext = null;
		String mailsub = null;
		String mailto = null;
		if ((samAcName != null) && !("".equals(samAcName))) {
			// only the help desk and admins reset the password of another user
			Set<String> roles = AuthorityUtils.authorityListToSet(auth.getAuthorities());
			// The check uses the caller's Spring authorities; without either role the answer is
			// "false" and nothing changes.
			if (!roles.contains("ROLE_ADMIN") && !roles.contains("ROLE_HELPDESK")) {
				return chPass;
			}
			username = samAcName;
			// The caller is logged as the one who acted and the reset user as the subject.
			byuserid = auth.getPrincipal().toString();
			resultMsg = "Reset Password by HelpDesk/Admin successful for user : " + username;
			acttype = "passresetadm";
			// A separate form describes the reset user so the admin's session form keeps the
			// admin's own details; it borrows the admin's host and domain.
			DbUserForm passresetusr = new DbUserForm();
			passresetusr.setMydomain(userdtls.getMydomain());
			passresetusr.setEpmhost(userdtls.getEpmhost());
			passresetusr.setNewPasswd(newpasswd);
			passresetusr.setsAMAccountName(username);
			Map<String, List<String>> userattrs = null;
			String[] retAttrs = {"cn", "givenName", "sn", "initials", "mail", "distinguishedName", "memberOf", 
					"displayName", "sAMAccountName"};
			try {
				// Binds as epmadmin, then reads the name and mail attributes by sAMAccountName;
				// each field takes the first value, or null when the attribute is absent or empty.
				if (ldapoper.isAuthenticated(epmadmin, epmadminpass)) {
					userattrs = ldapoper.searchUserAttr(username, "samname", retAttrs);
					passresetusr.setCn(userattrs.get("cn") != null && !(userattrs.get("cn").isEmpty()) ? 
							userattrs.get("cn").get(0) : null);
					passresetusr.setDisplayName(userattrs.get("displayName") != null && !(userattrs.get("displayName").isEmpty()) ? 
							userattrs.get("displayName").get(0) : null);
					passresetusr.setDistinguishedName(userattrs.get("distinguishedName") != null && !(userattrs.get("distinguishedName").isEmpty()) ? 
							userattrs.get("distinguishedName").get(0) : null);
					passresetusr.setGivenName(userattrs.get("givenName") != null && !(userattrs.get("givenName").isEmpty()) ? 
							userattrs.get("givenName").get(0) : null);
					passresetusr.setInitials(userattrs.get("initials") != null && !(userattrs.get("initials").isEmpty()) ? 
							userattrs.get("initials").get(0) : null);
					passresetusr.setMail(userattrs.get("mail") != null && !(userattrs.get("mail").isEmpty()) ? 
							userattrs.get("mail").get(0) : null);
					passresetusr.setSn(userattrs.get("sn") != null && !(userattrs.get("sn").isEmpty()) ? 
							userattrs.get("sn").get(0) : null);
					setUserDisplayName(username, passresetusr);
				}
			} catch (AuthenticationException e) {
				// A failed bind or search is only logged, and the mail is then built from whatever
				// the form holds.
				logger.debug("Password Reset : Error in search user attribute from AD/LDAP.");
				e.printStackTrace();
			} catch (NamingException e) {
				logger.debug("Password Reset : Error in search user attribute from AD/LDAP.");
				e.printStackTrace();
			}
			mailtext = BuildMailText.getAdminResetPassMail(request, hostcfg, passresetusr, logoForm);

			mailsub = BuildMailText.getReplacedSubject(passresetusr, "Password reset message for user {userid}, domain {mydomain}");
			// Without a mail address from the directory, the address kept in the database is
			// tried.
			if (passresetusr.getMail() == null) {
				try {
					dboper.setUserDbAttr(request, hostcfg, passresetusr, "Email_Address");
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mailto = passresetusr.getMail();
		} else {
			// For a self change the id comes from the signed-in principal and is set on the
			// session form, whatever was posted.
			username = auth.getPrincipal().toString();
			userdtls.setsAMAccountName(username);
			byuserid = username;
			resultMsg = "Change Password successful for user : " + username;
			acttype = "passupd";
			mailtext = BuildMailText.getChangePassMail(request, hostcfg, userdtls, logoForm);
			mailsub = BuildMailText.getReplacedSubject(userdtls, "Password change message for user {userid}, domain {mydomain}");
			mailto = userdtls.getMail();
		}

		try {
			// The update runs only after a fresh bind as epmadmin; a failed bind leaves chPass at
			// "false".
			if (ldapoper.isAuthenticated(epmadmin, epmadminpass)) {
				if (! ldapoper.updatePassword(username, newpasswd)) {
					resultMsg = "Change Password not successful for user : " + username;
					logger.debug(resultMsg);
					chPass = "false";
				} else {
					logger.debug(resultMsg);
					// The event is logged only after the directory accepted the new password.
					dboper.logEvent(hostcfg, userdtls, request, acttype, resultMsg, byuserid, username);
					// send mail notification to user if email address present
					if (mailto != null && !("".equals(mailto))) {
						// Once the password has changed, the answer reports the mail outcome:
						// "true" if sent, "sendmailfail" if sending threw, and "mailidnf" when
						// there is no address.
						SendMailSSL sslmail = new SendMailSSL(hostcfg, userdtls.getMydomain());
						try {
							sslmail.sendMailMessage(mailto, mailsub, mailtext);
							chPass = "true";
						} catch (Exception e) {
							chPass = "sendmailfail";
						}
					} else {
						chPass = "mailidnf";
					}
				}
			}
		} catch (AuthenticationException e) {
			// Bind or update errors are printed and leave the answer at "false".
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
		}
		ldapoper.finish();
		// the stored password follows only a change that the directory made
		if (epmadmin.equals(username) && !("false".equals(chPass))) {
			String serverhostname = request.getServerName();
			String serverapplctx = request.getContextPath();
			// Same host#context key that getLogoForm uses, such as "intranet#/app"; the entry is
			// replaced by the updated config.
			String hostcfgKey = serverhostname + "#" + serverapplctx;
			Map<String, HostConfig> hostcfgMp = EPMConfiguration.getHostConfigMap();
			if (!(hostcfgMp.isEmpty())) {
				if (hostcfgMp.containsKey(hostcfgKey)) {
					hostcfgMp.remove(hostcfgKey);
				}
			}
			// The domain here is read from the session form, and the new password is encrypted
			// before it is stored in the LDAP config.
			hostcfg.getLdaphostconfigMap().
					get(userdtls.getMydomain()).setEpmadminpass(encrypter.encrypt(newpasswd));
			hostcfgMp.put(hostcfgKey, hostcfg);
			String configFilePathEpm = EPMConfiguration.realPath + "/" + "epmconfig.epm";
			File configFileEpm = new File(configFilePathEpm);
			// The whole host config map is encrypted by AESFileEncryter with the UTF-8 bytes of
			// the pass key and written over epmconfig.epm, so later binds after a restart use the
			// new password.
			String passkey = EPMConfiguration.getPasskey();
			byte[] passkeyBytes = passkey.getBytes("UTF-8");
			byte[] encfilebytes = new AESFileEncryter().encryptedBytes(hostcfgMp, passkeyBytes);
			FileUtils.writeByteArrayToFile(configFileEpm, encfilebytes);
		}
		return chPass;
	}

	@RequestMapping(value = "/changepasswdinit", method = RequestMethod.GET)
	public String getChangePasswdInit(ModelMap model) {
		logger.debug("Received request to show CHANGEPASSWDINIT page GET");
		model.addAttribute("chngPwdForm", new ChangePasswordForm());
		return "changepasswdinit";
	}

	@RequestMapping(value = "/changepasswdinit", method = RequestMethod.POST)
	@ResponseBody
	public String processChangePasswdInit(@ModelAttribute("chngPwdForm") ChangePasswordForm chngPwdForm, 
			Authentication auth, HttpServletRequest request) throws NamingException {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");
		// The answer starts as "false", and a null or empty current password returns it without
		// contacting the directory.
		String isAuth = "false";
		String username = auth.getPrincipal().toString();
		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);
		String curpasswd = chngPwdForm.getCurrPasswd();
		if ((null != curpasswd) && !("".equals(curpasswd))) {
			try {
				// The check is a bind as the signed-in user with the typed password; only a
				// successful bind yields "true".
				if (! ldapoper.isAuthenticated(username, curpasswd)) {	
					isAuth = "false";
				} else {
					isAuth = "true";
				}
			} catch (AuthenticationException e) {
				// the directory refuses a wrong current password
				isAuth = "false";
			}
		}
		// The directory connection is released before answering.
		ldapoper.finish();
		return isAuth;
	}

	// Returns a value from min inclusive to max exclusive, so min 0 and max 5 give 0 to 4; a new
	// Random is made on each call.
	private int getRandom(int min, int max) {
		Random random = new Random();
		return random.nextInt(max - min) + min;
	}

	/**
	 * Retrieve user Challenge Responses and set it to the page.
	 *
	 * @param request the request
	 * @param response the response
	 * @param userdtls the userdtls
	 * @param auth authentication
	 * @param model Model Map
	 * @return the challenge response view
	 */
	@RequestMapping(value = "/challengeresp", method = RequestMethod.GET)
	public String getChallengeResponse(HttpServletRequest request, HttpServletResponse response,
			@ModelAttribute("userdetails") DbUserForm userdtls, Authentication auth, ModelMap model) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostConfig = (HostConfig) authDetails.get("hostcfg");
		DBOperations dboper = new DBOperations();
		try {
			// Loads the saved question and answer pairs into the session form; on a database error
			// it keeps whatever the form already held.
			dboper.setUserCRForms(hostConfig, userdtls);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Only a user with no saved pairs gets a new random selection; because the form is a
		// session attribute, the same picks show again on reload.
		if ((userdtls.getChallengeresponses()).isEmpty()) {
			List<ChallengeResponseForm> challrespList = null;
			int count = 0;
			try {
				challrespList = dboper.getQuestionsFromMaster(hostConfig, userdtls);
				// The policy's maximum number of questions caps how many are picked.
				count = dboper.getCRPolicy(hostConfig).getMaximum_no_questions();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// pick distinct random questions from the master list
			List<String> randNums = new ArrayList<String>();
			List<ChallengeResponseForm> userChallRespList = new ArrayList<ChallengeResponseForm>();
			// The bound is the smaller of the cap and the list size: a cap of 3 with 10 questions
			// picks 3, and a cap of 5 with 3 questions picks all 3. A repeated index is undone
			// with i-- and drawn again; the indexes are kept as text.
			for (int i = 0; i < Math.min(count, challrespList.size()); i++) {
				int randNum = getRandom(0, challrespList.size());
				if (!(randNums.contains(randNum + ""))) {
					userChallRespList.add(challrespList.get(randNum));
					randNums.add(randNum + "");
				} else i--;
			}
			userdtls.setChallengeresponses(userChallRespList);
		}
		return "challengeresp";
	}


	/**
	 * Update user Challenge/Responses from challengeresp form.
	 * @param logoForm the logo form
	 *
	 * @param request the request
	 * @param userdtls the userdtls
	 * @param auth the auth
	 * @return the string
	 */
	@RequestMapping(value = "/challengeresp", method = RequestMethod.POST)
	@ResponseBody
	public String processChallengeResponse(HttpServletRequest request, @ModelAttribute("logoForm") LogoForm logoForm,
			@ModelAttribute("userdetails") DbUserForm userdtls, Authentication auth) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		DBOperations dboper = new DBOperations();
		// The user id comes from the session form, whose sAMAccountName the binder keeps from
		// being overwritten.
		String username = userdtls.getsAMAccountName();
		try {
			// The posted answers were bound into the session form and are written, then logged
			// with the user as actor and subject; a database error answers "dberror".
			dboper.write2DBUserCR(hostcfg, userdtls);
			dboper.logEvent(hostcfg, userdtls, request, "crupdate", "Challenge/Response updation successful for user : " 
					+ username, username, username);
			return "OK";
		} catch (SQLException e) {
			e.printStackTrace();
			logger.debug("Exception occurred while updating Challenge/Response for " + username + 
					" with this message : " + e.getLocalizedMessage());
		}
		return "dberror";
	}
	
	/**
	 * Gets the Challenge Response init page.
	 *
	 * @param model the model
	 * @return the challenge response init
	 */
	@RequestMapping(value = "/challengerespinit", method = RequestMethod.GET)
	public String getChallengeResponseInit(ModelMap model) {
		logger.debug("Received request to show CRINIT page GET");
		// Only the current-password field of this form is used, by the POST below.
		model.addAttribute("crpwdForm", new ChangePasswordForm());
		return "challengerespinit";
	}

	@RequestMapping(value = "/challengerespinit", method = RequestMethod.POST)
	@ResponseBody
	public String processChallengeResponseInit(@ModelAttribute("chngPwdForm") ChangePasswordForm crPwdForm, 
			Authentication auth, HttpServletRequest request) throws NamingException {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");
		// Same current-password bind check as processChangePasswdInit, answering "true" or "false"
		// before the challenge/response page is opened.
		String isAuth = "false";
	
		String username = auth.getPrincipal().toString();
		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);
		String curpasswd = crPwdForm.getCurrPasswd();
		if ((null != curpasswd) && !("".equals(curpasswd))) {
			try {
				if (! ldapoper.isAuthenticated(username, curpasswd)) {	
					isAuth = "false";
				} else {
					isAuth = "true";
				}
			} catch (AuthenticationException e) {
				// the directory refuses a wrong current password
				isAuth = "false";
			}
		}
		ldapoper.finish();
		return isAuth;
	}

	/**
	 * Refresh my image.
	 *
	 * @param usrdtls the usrdtls
	 * @return the string
	 */
	@RequestMapping(value = "/refreshimg", method = RequestMethod.POST)
	@ResponseBody
	public String refreshMyImage(@ModelAttribute("userdetails") DbUserForm usrdtls) {
		// Returns the Base64 image held in the session form, which uploadImage may have replaced
		// before any save.
		return usrdtls.getMyimage();
	}
}
