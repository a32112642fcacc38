/*
 * Serves the /admin pages that set up and maintain one host's configuration, and the admin views
 * that follow. Each host's HostConfig sits in the map returned by
 * EPMConfiguration.getHostConfigMap(), under the key server name + "#" + context path. Every
 * handler that changes that map encrypts the whole map with AESFileEncryter, using the UTF-8 bytes
 * of EPMConfiguration.getPasskey(), and overwrites epmconfig.epm under EPMConfiguration.realPath.
 * First-time setup checks, in order, the form fields, the database, the directory server and the
 * groups before it builds and stores the HostConfig. The domain-profile handlers read the current
 * HostConfig and LDAPConstants from the Authentication's details map, and an update writes the
 * refreshed objects back into that map.
 */
package com.evsaro.form.controllers;

import com.evsaro.config.DatabaseConfig;
import com.evsaro.config.HostConfig;
import com.evsaro.config.LdapHostConfig;
import com.evsaro.config.MailSrvConfig;
import com.evsaro.crypto.AESFileEncryter;
import com.evsaro.crypto.Encrypt;
import com.evsaro.dao.DBConnection;
import com.evsaro.dao.DBOperations;
import com.evsaro.dao.DummyDB;
import com.evsaro.form.ui.ConfigureForm;
import com.evsaro.form.ui.DbUserForm;
import com.evsaro.form.ui.LogoForm;
import com.evsaro.form.ui.Page;
import com.evsaro.form.ui.PasswordPolicyForm;
import com.evsaro.ldap.LDAPConstants;
import com.evsaro.ldap.LDAPOperations;
import com.evsaro.servlet.EPMConfiguration;
import com.evsaro.util.ImagingUtil;
import com.evsaro.util.PingUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;

/**
 * Once "sessionstart" and "userdetails" are in the model, they are kept in the HTTP session. This
 * lets updateDomainProfile and addNewDomainProfile bind the "userdetails" DbUserForm stored by an
 * earlier request.
 */
@Controller
@RequestMapping("/admin")
@SessionAttributes({"sessionstart", "userdetails"})
public class AdminController {

	// Used to resolve the web application's folder on disk, under which the images folder is read
	// and written.
	@Autowired
	ServletContext servContext;

	// One logger, named "controller", is shared by every instance; most diagnostics go to debug
	// level.
	protected static Logger logger = Logger.getLogger("controller");

	// A single instance serves all requests; its getDBTypesList() feeds the "dbList" attribute of
	// the configure, reconfigure and add-domain pages.
	private static DummyDB dummyDB = new DummyDB();

	@ModelAttribute("sessionstart")
	public Date getSessionBegin() {
		// Supplies the "sessionstart" model attribute, the time this method runs for a request.
		return new Date();
	}

	// initialize our logo by default
	@ModelAttribute("logoForm")
	public LogoForm getLogoForm(HttpServletRequest request) {
		// Key format used throughout the controller: server "host1" with context "/epm" gives
		// "host1#/epm".
		String hostkey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = EPMConfiguration.getHostCfg(hostkey);
		LogoForm logoForm = null;
		// A stored logo for this host takes precedence, and a fresh LogoForm is made when the host
		// has no config or no logo.
		if (hostcfg != null)
			logoForm = hostcfg.getLogoform();
		if (logoForm == null)
			logoForm = new LogoForm();
		// With no image yet, images/yourlogo.png is read and encoded as base64, so the page always
		// gets an image string.
		if (logoForm.getImageLogo() == null) {
			String realPath = servContext.getRealPath("") + "/images/";
			String yourcomplogo = ImagingUtil.processImage2Base64(realPath + "yourlogo.png", "png");
			logoForm.setImageLogo(yourcomplogo);
			logoForm.setImageType("png");
		}
		return logoForm;
	}

	@RequestMapping(value = "/refreshlogo", method = RequestMethod.POST)
	public @ResponseBody String refreshMyImage(@ModelAttribute("logoForm") LogoForm logoForm,
			HttpServletRequest request) {
		// Returns the base64 logo of the form that getLogoForm built for this request, after
		// Spring binds request values onto it.
		return logoForm.getImageLogo();
	}

	@RequestMapping(value = "/uploadlogo", method = RequestMethod.GET)
	public String getUploadLogoPage() {
		return "uploadlogo";
	}

	@RequestMapping(value = "/uploadlogo", method = RequestMethod.POST)
	public @ResponseBody String uploadCompanyLogo(@ModelAttribute("logoForm") LogoForm logoForm, BindingResult result,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Binding errors are printed to stderr and to the debug log, and the body is the plain
		// text "error".
		if (result.hasErrors()) {
			for (ObjectError error : result.getAllErrors()) {
				System.err.println("Error: " + error.getCode() + " - " + error.getDefaultMessage());
				logger.debug("Error: " + error.getCode() + " - " + error.getDefaultMessage());
			}
			return "error";
		}

		String realPath = servContext.getRealPath("") + "/images/";
		PrintWriter writer = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			writer = response.getWriter();
		} catch (IOException ioex) {
			logger.debug(this + "has thrown an exception: " + ioex.getMessage());
		}

		// The name comes only from the header, not from a multipart part, so a request without
		// that header has a null filename.
		String filename = request.getHeader("X-File-Name");
		String ext = null;

		File imgFile = null;
		try {
			// The name must pass ImagingUtil.validate, and once canonicalised against the images
			// folder it must stay inside that folder.
			if (ImagingUtil.validate(filename) && isInsideFolder(realPath, filename)) {
				// The checks run in the order jpg, png, bmp, and a later match overwrites ext, so
				// if a name matched two types, the later one wins.
				if (ImagingUtil.validateType(filename, "jpg"))
					ext = "jpg";
				if (ImagingUtil.validateType(filename, "png"))
					ext = "png";
				if (ImagingUtil.validateType(filename, "bmp"))
					ext = "bmp";
				// a file of its own, so the upload replaces no image of the site whatever its name
				imgFile = File.createTempFile("logo", "." + ext, new File(realPath));
			} else {
				// A rejected name gets status 500 with {"success": false}, and nothing is written
				// to disk.
				response.setStatus(500);
				writer.print("{\"success\": false}");
				logger.debug("Filename validation error. Filename provided is not a JPG or PNG or BMP image.");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			is = request.getInputStream();
			// The body is copied into the temporary file and then read back as base64. The image
			// type is stored next to the image so the page can build its data URL.
			fos = new FileOutputStream(imgFile);
			IOUtils.copy(is, fos);
			logoForm.setImageLogo(ImagingUtil.processImage2Base64(imgFile, ext));
			logoForm.setImageType(ext);
			// The new logo is attached to the stored HostConfig for this host, so later calls of
			// getLogoForm return it instead of the default image.
			String hostcfgKey = request.getServerName() + "#" + request.getContextPath();
			HostConfig hostcfg = EPMConfiguration.getHostCfg(hostcfgKey);
			hostcfg.setLogoform(logoForm);
			Map<String, HostConfig> hostcfgMp = EPMConfiguration.getHostConfigMap();

			// Saves the whole host map, not just this host, as one encrypted file that replaces
			// the previous contents.
			String configFilePathEpm = EPMConfiguration.realPath + "/" + "epmconfig.epm";
			File configFileEpm = new File(configFilePathEpm);
			String passkey = EPMConfiguration.getPasskey();
			byte[] passkeyBytes = passkey.getBytes("UTF-8");
			byte[] encfilebytes = new AESFileEncryter().encryptedBytes(hostcfgMp, passkeyBytes);
			FileUtils.writeByteArrayToFile(configFileEpm, encfilebytes);

			response.setStatus(200);
			writer.print("{\"success\": true}");
		} catch (FileNotFoundException ex) {
			response.setStatus(500);
			writer.print("{\"success\": false}");
			logger.debug(this + "has thrown an exception: " + ex.getMessage());
		} catch (IOException ex) {
			response.setStatus(500);
			writer.print("{\"success\": false}");
			logger.debug(this + "has thrown an exception: " + ex.getMessage());
		} finally {
			// the uploaded file is only needed to build the base64 logo
			try {
				if (fos != null)
					fos.close();
				if (is != null)
					is.close();
				if (imgFile != null && imgFile.exists())
					imgFile.delete();
			} catch (IOException ex) {
				// cleanup failures are ignored
			}
		}

		// Both the success and failure paths above have printed into the writer, and flushing
		// commits that body.
		writer.flush();
		writer.close();

		// the answer went through the writer
		return null;
	}

	// Both paths are canonicalised, which resolves "..", "." and symbolic links. Path.startsWith
	// then compares whole name elements. With base /app/images, the name "../x.png" becomes
	// /app/x.png and returns false. A sibling /app/images2 is also not inside /app/images, because
	// "images2" does not equal "images".
	private static boolean isInsideFolder(String folder, String name) throws IOException {
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		return target.toPath().startsWith(base.toPath());
	}

	// /admin/passwdpolicy
	@RequestMapping(value = "/passwdpolicy", method = RequestMethod.GET)
	public String getPasswordPolicyPage(ModelMap model) {
		// The form starts with lower- and upper-case letters required. numList offers the five
		// lengths "8" to "12", because the loop stops before 13.
		logger.debug("Recieved request to show PASSWORD POLICY page");
		PasswordPolicyForm passwdPolForm = new PasswordPolicyForm();
		passwdPolForm.setUseLower(true);
		passwdPolForm.setUseUpper(true);
		List<String> numList = new ArrayList<String>();
		for (int i = 8; i < 13; i++) {
			numList.add(i + "");
		}
		model.addAttribute("numList", numList);
		model.addAttribute("passwdPolForm", passwdPolForm);
		return "passwdpolicy";
	}

	@RequestMapping(value = "/isconfigured", method = RequestMethod.GET)
	public String getIsConfigurePage(HttpServletRequest request, ModelMap model) {
		String hostkey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = getHostCfg(hostkey);
		ConfigureForm configForm = new ConfigureForm();
		configForm.setIsreconfigure(true);
		model.addAttribute("configForm", configForm);
		model.addAttribute("myOrgName", hostcfg.getCompname());
		return "isconfigured";
	}

	@RequestMapping(value = "/configure", method = RequestMethod.GET)
	public String getConfigurePage(HttpServletRequest request, ModelMap model) {
		logger.debug("Received request to show CONFIGURE page GET");
		String hostkey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = getHostCfg(hostkey);
		// Only a host with no stored config gets the empty setup form. A host that has one is
		// redirected, so the first setup cannot be started twice from this page.
		if (hostcfg == null) {
			ConfigureForm configForm = new ConfigureForm();
			configForm.setIsreconfigure(false);
			setImages(request, model);
			model.addAttribute("configForm", configForm);
			model.addAttribute("dbList", dummyDB.getDBTypesList());
			// The quotes are part of the value, so the page shows "New Organization" with its
			// quotes when no company name exists yet.
			model.addAttribute("myOrgName", "\"New Organization\"");
		} else {
			return "redirect:isconfigured";
		}
		return "configure";
	}

	@RequestMapping(value = "/reconfigure", method = RequestMethod.GET)
	public String getReConfigurePage(HttpServletRequest request, ModelMap model) throws IOException {
		logger.debug("Received request to show RECONFIGURE page GET");
		setImages(request, model);
		String hostkey = request.getServerName() + "#" + request.getContextPath();
		HostConfig hostcfg = getHostCfg(hostkey);
		ConfigureForm configForm = new ConfigureForm();
		setConfigForm(configForm, hostcfg);
		model.addAttribute("configForm", configForm);
		model.addAttribute("dbList", dummyDB.getDBTypesList());
		return "reconfigure";
	}

	// Returns false at the first required field that is null or empty. The server fields are
	// required only for "mssql" or "oracle". Any other non-empty dbtype passes with just the
	// directory, mail and company fields, and true is returned once every check passes.
	private boolean validConfigureForm(ConfigureForm configForm) {
		boolean isValid = true;
		if ((configForm.getDbtype() == null) || ("".equals(configForm.getDbtype())))
			return false;

		if ("mssql".equals(configForm.getDbtype())) {
			if ((configForm.getMsqlsrvname() == null) || ("".equals(configForm.getMsqlsrvname())))
				return false;
			if ((configForm.getMsqlsrvport() == null) || ("".equals(configForm.getMsqlsrvport())))
				return false;
			if ((configForm.getMsqlinstname() == null) || ("".equals(configForm.getMsqlinstname())))
				return false;
			if ((configForm.getMsqldbname() == null) || ("".equals(configForm.getMsqldbname())))
				return false;
			if ((configForm.getMsqluserid() == null) || ("".equals(configForm.getMsqluserid())))
				return false;
			if ((configForm.getMsqluserpass() == null) || ("".equals(configForm.getMsqluserpass())))
				return false;
		}

		if ("oracle".equals(configForm.getDbtype())) {
			if ((configForm.getOrclsrvname() == null) || ("".equals(configForm.getOrclsrvname())))
				return false;
			if ((configForm.getOrclsrvport() == null) || ("".equals(configForm.getOrclsrvport())))
				return false;
			if ((configForm.getOrcldbname() == null) || ("".equals(configForm.getOrcldbname())))
				return false;
			if ((configForm.getOrcluserid() == null) || ("".equals(configForm.getOrcluserid())))
				return false;
			if ((configForm.getOrcluserpass() == null) || ("".equals(configForm.getOrcluserpass())))
				return false;
		}

		if ((configForm.getDomainname() == null) || ("".equals(configForm.getDomainname())))
			return false;
		if ((configForm.getDomhostname() == null) || ("".equals(configForm.getDomhostname())))
			return false;
		if ((configForm.getDomhostport() == null) || ("".equals(configForm.getDomhostport())))
			return false;
		if ((configForm.getEpmadmin() == null) || ("".equals(configForm.getEpmadmin())))
			return false;
		if ((configForm.getEpmadminpass() == null) || ("".equals(configForm.getEpmadminpass())))
			return false;
		if ((configForm.getEpmadmgrp() == null) || ("".equals(configForm.getEpmadmgrp())))
			return false;
		if ((configForm.getHlpdeskgrp() == null) || ("".equals(configForm.getHlpdeskgrp())))
			return false;
		if ((configForm.getMailsrv() == null) || ("".equals(configForm.getMailsrv())))
			return false;
		if ((configForm.getMailsrvport() == null) || ("".equals(configForm.getMailsrvport())))
			return false;
		if ((configForm.getSyssndrmail() == null) || ("".equals(configForm.getSyssndrmail())))
			return false;
		if ((configForm.getSyssndrmailpass() == null) || ("".equals(configForm.getSyssndrmailpass())))
			return false;
		if ((configForm.getCompname() == null) || ("".equals(configForm.getCompname())))
			return false;

		return isValid;
	}

	@RequestMapping(value = "/configure", method = RequestMethod.POST)
	public @ResponseBody String processConfigurePage(@ModelAttribute("configForm") ConfigureForm configForm,
			HttpServletRequest request, HttpServletResponse response, ModelMap model) throws Exception {
		if (!validConfigureForm(configForm))
			return "emptyflds";

		String serverhostname = request.getServerName();
		String serverhostport = request.getServerPort() + "";
		String serverapplctx = request.getContextPath();

		// The server name, port and context of this request are copied into the form, because
		// buildHostConfig takes the host fields from the form rather than from the request.
		configForm.setServerhostname(serverhostname);
		configForm.setHostport(serverhostport);
		configForm.setServerapplctx(serverapplctx);

		// Only the server of the chosen database type is pinged, before any connection attempt.
		PingUtil pingutil = new PingUtil();
		// is MS-SQL dns resolving
		if ("mssql".equals(configForm.getDbtype()) && !pingutil.pingServer(configForm.getMsqlsrvname())) {
			logger.debug("Ping failed for MS SQL server " + configForm.getMsqlsrvname());
			return "dbpingfail";
		}

		// is Oracle dns resolving
		if ("oracle".equals(configForm.getDbtype()) && !pingutil.pingServer(configForm.getOrclsrvname())) {
			logger.debug("Ping failed for Oracle server " + configForm.getOrclsrvname());
			return "dbpingfail";
		}

		DBConnection dbconn = new DBConnection();
		Connection dbconnection = null;

		// does the db connection succeed
		try {
			// A null connection and an SQLException both give "dbconnfail", so the page cannot
			// tell them apart.
			dbconnection = dbconn.getDBConnection(configForm);
			if (dbconnection == null)
				return "dbconnfail";
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return "dbconnfail";
		}

		// create the tables; a database that holds them already keeps them
		try {
			// A failed schema creation is only logged and setup goes on, so an existing database
			// with the tables is accepted. The finally block closes the connection whether or not
			// the tables were created.
			new DBOperations().createDBSchema(dbconnection, request);
		} catch (SQLException sqle) {
			logger.debug("Tables not created: " + sqle.getMessage());
		} finally {
			dbconnection.close();
		}

		// is AD dns resolving
		if (!pingutil.pingServer(configForm.getDomhostname())) {
			logger.debug("Ping failed for AD / LDAP server " + configForm.getDomhostname());
			return "ldappingfail";
		}

		String curruserid = configForm.getEpmadmin();
		String curruserpass = configForm.getEpmadminpass();

		// The LDAP constants come from the submitted form, so the checks below run against the
		// directory the admin typed in, not any stored one.
		LDAPConstants ldapconsts = new LDAPConstants(configForm, null);
		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);

		// The admin must authenticate, the admin group must exist, the admin must belong to it,
		// and the help-desk group must exist. Each early return calls finish() first so the
		// directory session is released.
		try {
			// does the epm admin exist and is he authenticated ?
			if (!ldapoper.isAuthenticated(curruserid, curruserpass)) {
				ldapoper.finish();
				return "ldapconnfail";
			} else {
				logger.debug("EPM Admin exists and authenticated successfully!!");
			}

			try {
				if (!ldapoper.groupExists(configForm.getEpmadmgrp())) {
					ldapoper.finish();
					return "admgrpnotexist";
				}

			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "admgrpnotexist";
			}

			// is the epm admin member of the admin group
			try {
				if (!ldapoper.isUserMember(curruserid, configForm.getEpmadmgrp())) {
					ldapoper.finish();
					return "epmadmnotgrpmem";
				}
			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "epmadmnotgrpmem";
			}

			try {
				if (!ldapoper.groupExists(configForm.getHlpdeskgrp())) {
					ldapoper.finish();
					return "hlpgrpnotexist";
				}
			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "hlpgrpnotexist";
			}

		} catch (AuthenticationException e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		} catch (NamingException e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		} catch (Exception e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		}
		ldapoper.finish();

		// everything is right make entry to epmconfig files
		String hostcfgKey = serverhostname + "#" + serverapplctx;
		HostConfig hostcfg = null;
		Map<String, HostConfig> hostcfgMp = EPMConfiguration.getHostConfigMap();

		// An existing entry for this key is reused, so HostConfig fields that the form does not
		// set, such as the logo, survive a reconfiguration. It is taken out of the map and put
		// back under the same key below.
		if (!hostcfgMp.isEmpty()) {
			if (hostcfgMp.containsKey(hostcfgKey)) {
				hostcfg = hostcfgMp.get(hostcfgKey);
				hostcfgMp.remove(hostcfgKey);
			} else {
				hostcfg = new HostConfig();
			}
		} else {
			hostcfg = new HostConfig();
		}

		try {
			buildHostConfig(configForm, hostcfg);
		} catch (Exception e1) {
			e1.printStackTrace();
			return "false";
		}

		// The in-memory map is updated before the file write, so later lookups in this application
		// see the new config even if writing the file throws.
		hostcfgMp.put(hostcfgKey, hostcfg);

		// write to epmconfig files
		String configFilePathEpm = EPMConfiguration.realPath + "/" + "epmconfig.epm";

		File configFileEpm = new File(configFilePathEpm);
		String passkey = EPMConfiguration.getPasskey();
		byte[] passkeyBytes = passkey.getBytes("UTF-8");

		byte[] encfilebytes = new AESFileEncryter().encryptedBytes(hostcfgMp, passkeyBytes);
		FileUtils.writeByteArrayToFile(configFileEpm, encfilebytes);

		return "true";
	}

	@RequestMapping(value = "/configuresuccess", method = RequestMethod.GET)
	public String getConfigureSuccess(HttpServletRequest request) {
		logger.debug("Received request to show configure success page");
		return "configuresuccess";
	}

	// Returns null when the map is empty or has no entry for the key. Any exception from the
	// lookup is printed and also gives null, so callers only ever have to deal with null.
	private HostConfig getHostCfg(String hostkey) {
		HostConfig hostcfg = null;
		try {
			if (!EPMConfiguration.getHostConfigMap().isEmpty())
				hostcfg = EPMConfiguration.getHostConfigMap().get(hostkey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		logger.debug("returning hostcfg = " + hostcfg);
		return hostcfg;
	}

	// Copies the stored configuration into a form for the reconfigure page. The mail settings come
	// from the first key in the mail map's key order. Passwords are replaced by mask strings, so
	// stored secrets are not sent back to the browser.
	private void setConfigForm(ConfigureForm configForm, HostConfig hostcfg) {
		DatabaseConfig dbasecfg = hostcfg.getDatabaseconfig();

		MailSrvConfig mailcfg = null;
		Map<String, MailSrvConfig> mscMap = hostcfg.getMailsrvconfigMap();
		if ((mscMap != null) && !mscMap.isEmpty()) {
			Object firstKey = mscMap.keySet().toArray()[0];
			mailcfg = mscMap.get(firstKey);
		} else {
			mailcfg = new MailSrvConfig();
		}

		// get a primary domain
		LdapHostConfig ldapcfg = null;
		Map<String, LdapHostConfig> lhcMap = hostcfg.getLdaphostconfigMap();
		if ((lhcMap != null) && !lhcMap.isEmpty()) {
			// The loop stops at the first domain flagged primary. If none is flagged, ldapcfg is
			// left on the last domain visited.
			Iterator<String> lhcIt = lhcMap.keySet().iterator();
			while (lhcIt.hasNext()) {
				ldapcfg = lhcMap.get(lhcIt.next());
				if (ldapcfg.isIsdomprimary())
					break;
			}
		} else {
			ldapcfg = new LdapHostConfig();
		}

		configForm.setConfigAdmin(hostcfg.getConfigAdmin());
		configForm.setCompname(hostcfg.getCompname());

		configForm.setDbtype(dbasecfg.getDbtype());
		// Only the fields of the stored database type are filled; the other type's fields stay
		// unset on the form.
		if ("mssql".equals(dbasecfg.getDbtype())) {
			configForm.setMsqldbname(dbasecfg.getMsqldbname());
			configForm.setMsqlinstname(dbasecfg.getMsqlinstname());
			configForm.setMsqlsrvname(dbasecfg.getMsqlsrvname());
			configForm.setMsqlsrvport(dbasecfg.getMsqlsrvport());
			configForm.setMsqluserid(dbasecfg.getMsqluserid());
			configForm.setMsqluserpass("********");
		}
		if ("oracle".equals(dbasecfg.getDbtype())) {
			configForm.setOrcldbname(dbasecfg.getOrcldbname());
			configForm.setOrclsrvname(dbasecfg.getOrclsrvname());
			configForm.setOrclsrvport(dbasecfg.getOrclsrvport());
			configForm.setOrcluserid(dbasecfg.getOrcluserid());
			configForm.setOrcluserpass("********");
		}

		configForm.setDomainname(ldapcfg.getDomainname());
		configForm.setDomhostname(ldapcfg.getDomhostname());
		configForm.setDomhostport(ldapcfg.getDomhostport());
		configForm.setIsdomprimary(ldapcfg.isIsdomprimary());
		configForm.setEpmadmin(ldapcfg.getEpmadmin());
		configForm.setEpmadminpass("********");
		configForm.setEpmadmgrp(ldapcfg.getEpmadmgrp());
		configForm.setHlpdeskgrp(ldapcfg.getHlpdeskgrp());

		configForm.setMailsrv(mailcfg.getMailsrv());
		configForm.setMailsrvport(mailcfg.getMailsrvport());
		configForm.setSyssndrmail(mailcfg.getSyssndrmail());
		configForm.setSyssndrmailpass("*********");

	}

	// Used by the domain-profile handlers to add or replace one domain's directory and mail
	// settings, keyed by the submitted domain name. Database settings, host fields and the primary
	// flag are not touched. On a non-null hostcfg the changes are made in place, and any exception
	// is only logged.
	private void buildHostConfigObj(ConfigureForm configForm, HostConfig hostcfg) {
		LdapHostConfig ldaphostcfg = null;
		MailSrvConfig mailsrvcfg = null;
		Map<String, LdapHostConfig> lhcMap = null;
		Map<String, MailSrvConfig> mscMap = null;

		try {
			if (hostcfg == null) {
				hostcfg = new HostConfig();
				lhcMap = new HashMap<String, LdapHostConfig>();
				mscMap = new HashMap<String, MailSrvConfig>();
				mailsrvcfg = new MailSrvConfig();
				ldaphostcfg = new LdapHostConfig();
			} else {
				lhcMap = hostcfg.getLdaphostconfigMap();
				if ((lhcMap != null) && !lhcMap.isEmpty()) {
					// Reusing the existing entry keeps fields the form does not set, such as the
					// primary flag, for a domain that is being edited.
					ldaphostcfg = lhcMap.get(configForm.getDomainname());
					if (ldaphostcfg == null)
						ldaphostcfg = new LdapHostConfig();
				} else {
					lhcMap = new HashMap<String, LdapHostConfig>();
					ldaphostcfg = new LdapHostConfig();
				}

				mscMap = hostcfg.getMailsrvconfigMap();
				if ((mscMap != null) && !mscMap.isEmpty()) {
					mailsrvcfg = mscMap.get(configForm.getDomainname());
					if (mailsrvcfg == null)
						mailsrvcfg = new MailSrvConfig();
				} else {
					mscMap = new HashMap<String, MailSrvConfig>();
					mailsrvcfg = new MailSrvConfig();
				}

			}

			// Passwords pass through Encrypt before they are stored in the config objects; the
			// other fields are copied as typed.
			Encrypt encrypter = new Encrypt();

			ldaphostcfg.setDomainname(configForm.getDomainname());
			ldaphostcfg.setDomhostname(configForm.getDomhostname());
			ldaphostcfg.setDomhostport(configForm.getDomhostport());
			ldaphostcfg.setEpmadmin(configForm.getEpmadmin());
			ldaphostcfg.setEpmadminpass(encrypter.encrypt(configForm.getEpmadminpass()));
			ldaphostcfg.setEpmadmgrp(configForm.getEpmadmgrp());
			ldaphostcfg.setHlpdeskgrp(configForm.getHlpdeskgrp());

			// Removing the key and then putting it leaves the same result as a plain put: one
			// entry per domain name, holding the new settings.
			if (lhcMap.containsKey(configForm.getDomainname()))
				lhcMap.remove(configForm.getDomainname());
			lhcMap.put(configForm.getDomainname(), ldaphostcfg);

			mailsrvcfg.setMailsrv(configForm.getMailsrv());
			mailsrvcfg.setMailsrvport(configForm.getMailsrvport());
			mailsrvcfg.setSyssndrmail(configForm.getSyssndrmail());
			mailsrvcfg.setSyssndrmailpass(encrypter.encrypt(configForm.getSyssndrmailpass()));

			if (mscMap.containsKey(configForm.getDomainname()))
				mscMap.remove(configForm.getDomainname());
			mscMap.put(configForm.getDomainname(), mailsrvcfg);

			// The maps are set back on the host because either one may have been newly created
			// above when the host had none.
			hostcfg.setMailsrvconfigMap(mscMap);
			hostcfg.setLdaphostconfigMap(lhcMap);
		} catch (Exception e) {
			logger.debug("Error building hostconfig from configform for updated domain details..");
			e.printStackTrace();
		}
	}

	// Replaces the four entries other handlers read from the authentication details, so later
	// requests in the same login work on the edited domain and host. The LDAPConstants are rebuilt
	// from the HostConfig for the submitted domain. setDetails is called on the token because the
	// Authentication interface has no setter.
	private void updateHostConfig(ConfigureForm configForm, HostConfig hostcfg, DbUserForm usrdtls,
			Authentication auth) {
		LDAPConstants ldapconsts = new LDAPConstants(hostcfg, configForm.getDomainname());
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		authDetails.remove("mydomain");
		authDetails.remove("ldapconsts");
		authDetails.remove("hostcfg");
		authDetails.remove("userdtls");

		authDetails.put("mydomain", configForm.getDomainname());
		authDetails.put("ldapconsts", ldapconsts);
		authDetails.put("hostcfg", hostcfg);
		authDetails.put("userdtls", usrdtls);
		((AbstractAuthenticationToken) auth).setDetails(authDetails);
	}

	// Fills the HostConfig from the first-time setup form: the database settings with the driver
	// class for its type, the submitted domain as the primary directory entry with its mail
	// settings, and the host name, context, port and company. Errors are printed and rethrown so
	// processConfigurePage can answer "false".
	private void buildHostConfig(ConfigureForm configForm, HostConfig hostcfg) throws Exception {
		DatabaseConfig dbasecfg = null;
		LdapHostConfig ldaphostcfg = null;
		MailSrvConfig mailsrvcfg = null;
		Map<String, LdapHostConfig> lhcMap = null;
		Map<String, MailSrvConfig> mscMap = null;

		// With an existing host, its domain and mail maps and database config are reused, so other
		// domains stay next to the one being set.
		if (hostcfg == null) {
			hostcfg = new HostConfig();
			lhcMap = new HashMap<String, LdapHostConfig>();
			mscMap = new HashMap<String, MailSrvConfig>();
			mailsrvcfg = new MailSrvConfig();
			ldaphostcfg = new LdapHostConfig();
		} else {
			lhcMap = hostcfg.getLdaphostconfigMap();
			if (lhcMap == null) {
				lhcMap = new HashMap<String, LdapHostConfig>();
				ldaphostcfg = new LdapHostConfig();
			} else {
				ldaphostcfg = lhcMap.get(configForm.getDomainname());
				if (ldaphostcfg == null)
					ldaphostcfg = new LdapHostConfig();
			}

			mscMap = hostcfg.getMailsrvconfigMap();
			if (mscMap == null) {
				mscMap = new HashMap<String, MailSrvConfig>();
				mailsrvcfg = new MailSrvConfig();
			} else {
				mailsrvcfg = mscMap.get(configForm.getDomainname());
				if (mailsrvcfg == null)
					mailsrvcfg = new MailSrvConfig();
			}
			dbasecfg = hostcfg.getDatabaseconfig();
			if (dbasecfg == null)
				dbasecfg = new DatabaseConfig();
		}

		try {
			Encrypt encrypter = new Encrypt();

			// The driver class is chosen from dbtype: "mssql" uses the jTDS driver and "oracle"
			// the Oracle driver; other types get no driver set here.
			dbasecfg.setDbtype(configForm.getDbtype());
			if ("mssql".equals(dbasecfg.getDbtype())) {
				dbasecfg.setDbdriver("net.sourceforge.jtds.jdbc.Driver");
				dbasecfg.setMsqlsrvname(configForm.getMsqlsrvname());
				dbasecfg.setMsqlsrvport(configForm.getMsqlsrvport());
				dbasecfg.setMsqldbname(configForm.getMsqldbname());
				dbasecfg.setMsqlinstname(configForm.getMsqlinstname());
				dbasecfg.setMsqluserid(configForm.getMsqluserid());
				dbasecfg.setMsqluserpass(encrypter.encrypt(configForm.getMsqluserpass()));
			}
			if ("oracle".equals(dbasecfg.getDbtype())) {
				dbasecfg.setDbdriver("oracle.jdbc.OracleDriver");
				dbasecfg.setOrclsrvname(configForm.getOrclsrvname());
				dbasecfg.setOrclsrvport(configForm.getOrclsrvport());
				dbasecfg.setOrcldbname(configForm.getOrcldbname());
				dbasecfg.setOrcluserid(configForm.getOrcluserid());
				dbasecfg.setOrcluserpass(encrypter.encrypt(configForm.getOrcluserpass()));
			}

			ldaphostcfg.setDomainname(configForm.getDomainname());
			ldaphostcfg.setDomhostname(configForm.getDomhostname());
			ldaphostcfg.setDomhostport(configForm.getDomhostport());
			// The domain entered at setup is marked primary; setConfigForm looks for this flag to
			// choose which domain to show on reconfigure.
			ldaphostcfg.setIsdomprimary(true);
			ldaphostcfg.setEpmadmin(configForm.getEpmadmin());
			ldaphostcfg.setEpmadminpass(encrypter.encrypt(configForm.getEpmadminpass()));
			ldaphostcfg.setEpmadmgrp(configForm.getEpmadmgrp());
			ldaphostcfg.setHlpdeskgrp(configForm.getHlpdeskgrp());

			lhcMap.put(configForm.getDomainname(), ldaphostcfg);

			mailsrvcfg.setMailsrv(configForm.getMailsrv());
			mailsrvcfg.setMailsrvport(configForm.getMailsrvport());
			mailsrvcfg.setSyssndrmail(configForm.getSyssndrmail());
			mailsrvcfg.setSyssndrmailpass(encrypter.encrypt(configForm.getSyssndrmailpass()));

			mscMap.put(configForm.getDomainname(), mailsrvcfg);

			hostcfg.setHostname(configForm.getServerhostname());
			hostcfg.setHostctx(configForm.getServerapplctx());
			hostcfg.setCompname(configForm.getCompname());
			hostcfg.setHostport(configForm.getHostport());
			hostcfg.setDatabaseconfig(dbasecfg);
			hostcfg.setMailsrvconfigMap(mscMap);
			hostcfg.setLdaphostconfigMap(lhcMap);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	// Reads four fixed PNG icons from images/config and puts each into the model as a base64
	// string, under names the configure pages use.
	private void setImages(HttpServletRequest request, ModelMap model) {
		String realPath = servContext.getRealPath("") + "/images/config/";

		String dirFilename = "ConfigureDirServer.png";
		String dbaseFilename = "ConfigureDatabase.png";
		String mailFilename = "ConfigureEmail.png";
		String compFilename = "ConfigureCompany.png";

		File imgDSFile = new File(realPath + dirFilename);
		File imgDBFile = new File(realPath + dbaseFilename);
		File imgMailFile = new File(realPath + mailFilename);
		File imgCompFile = new File(realPath + compFilename);

		model.addAttribute("dirServerImg", ImagingUtil.processImage2Base64(imgDSFile, "png"));
		model.addAttribute("dbaseServerImg", ImagingUtil.processImage2Base64(imgDBFile, "png"));
		model.addAttribute("mailServerImg", ImagingUtil.processImage2Base64(imgMailFile, "png"));
		model.addAttribute("companyNameImg", ImagingUtil.processImage2Base64(imgCompFile, "png"));
	}

	@SuppressWarnings("unchecked")
	private void setConfigForm(ConfigureForm configForm, HostConfig hostcfg, Authentication auth) {
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");

		MailSrvConfig mailcfg = null;
		Map<String, MailSrvConfig> mailcfgMap = hostcfg.getMailsrvconfigMap();
		if ((mailcfgMap != null) && !mailcfgMap.isEmpty()) {
			mailcfg = mailcfgMap.get(ldapconsts.DOMAINNAME);
		}

		LdapHostConfig ldapcfg = null;
		Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();
		if ((ldapcfgMap != null) && !ldapcfgMap.isEmpty()) {
			ldapcfg = ldapcfgMap.get(ldapconsts.DOMAINNAME);
		}

		configForm.setDomainname(ldapcfg.getDomainname());
		configForm.setDomhostname(ldapcfg.getDomhostname());
		configForm.setDomhostport(ldapcfg.getDomhostport());
		configForm.setEpmadmin(ldapcfg.getEpmadmin());
		configForm.setEpmadminpass("********");
		configForm.setEpmadmgrp(ldapcfg.getEpmadmgrp());
		configForm.setHlpdeskgrp(ldapcfg.getHlpdeskgrp());

		configForm.setMailsrv(mailcfg.getMailsrv());
		configForm.setMailsrvport(mailcfg.getMailsrvport());
		configForm.setSyssndrmail(mailcfg.getSyssndrmail());
		configForm.setSyssndrmailpass("********");
	}

	@SuppressWarnings("unchecked")
	private void setMailConfig(ConfigureForm configForm, HostConfig hostcfg, Authentication auth) {
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");

		MailSrvConfig mailcfg = null;
		Map<String, MailSrvConfig> mailcfgMap = hostcfg.getMailsrvconfigMap();
		if ((mailcfgMap != null) && !mailcfgMap.isEmpty()) {
			mailcfg = mailcfgMap.get(ldapconsts.DOMAINNAME);
		}

		configForm.setMailsrv(mailcfg.getMailsrv());
		configForm.setMailsrvport(mailcfg.getMailsrvport());
		configForm.setSyssndrmail(mailcfg.getSyssndrmail());
		configForm.setSyssndrmailpass("********");
	}

	@RequestMapping(value = "/viewalldomains", method = RequestMethod.GET)
	public String viewAllDomains(HttpServletRequest request, Authentication auth, ModelMap model) {
		// The page gets an empty form only; the list of domains is loaded separately from
		// /alldomains.
		ConfigureForm configForm = new ConfigureForm();
		model.addAttribute("allconfigForms", configForm);
		return "viewalldomains";
	}

	@RequestMapping(value = "/viewdomconfig", method = RequestMethod.GET)
	public String getViewDomConfiguration(HttpServletRequest request, Authentication auth, ModelMap model) {
		// The HostConfig was placed in the authentication details earlier, for example by
		// updateHostConfig, so this page shows that session's copy.
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		ConfigureForm configForm = new ConfigureForm();
		setConfigForm(configForm, hostcfg, auth);
		model.addAttribute("configureForm", configForm);
		return "viewdomainconfig";
	}

	@RequestMapping(value = "/editdomconfig", method = RequestMethod.GET)
	public String getEditDomConfiguration(HttpServletRequest request, Authentication auth, ModelMap model) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		ConfigureForm configForm = new ConfigureForm();
		setConfigForm(configForm, hostcfg, auth);
		model.addAttribute("configForm", configForm);
		return "editdomainconfig";
	}

	@RequestMapping(value = "/adddomprof", method = RequestMethod.GET)
	public String getAddDomConfiguration(HttpServletRequest request, Authentication auth, ModelMap model) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		// Prefills the add-domain form with the current domain's mail server, plus the database
		// type list.
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");

		ConfigureForm configForm = new ConfigureForm();
		setMailConfig(configForm, hostcfg, auth);
		model.addAttribute("configForm", configForm);
		model.addAttribute("dbList", dummyDB.getDBTypesList());
		return "adddomainconfig";
	}

	@RequestMapping(value = "/updatedomprof", method = RequestMethod.POST)
	public @ResponseBody String updateDomainProfile(@ModelAttribute("configForm") ConfigureForm configForm,
			@ModelAttribute("userdetails") DbUserForm usrdtls, HttpServletRequest request, Authentication auth)
			throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		LDAPConstants ldapconsts = (LDAPConstants) authDetails.get("ldapconsts");

		String serverhostname = request.getServerName();
		String serverapplctx = request.getContextPath();

		configForm.setServerhostname(serverhostname);
		configForm.setServerapplctx(serverapplctx);

		PingUtil pingutil = new PingUtil();

		// is AD dns resolving
		if (!pingutil.pingServer(configForm.getDomhostname())) {
			logger.debug("Ping failed for AD / LDAP server " + configForm.getDomhostname());
			return "ldappingfail";
		}

		String curruserid = configForm.getEpmadmin();
		String curruserpass = configForm.getEpmadminpass();

		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);

		try {
			// does the epm admin exist and is he authenticated ?
			if (!ldapoper.isAuthenticated(curruserid, curruserpass)) {
				ldapoper.finish();
				return "ldapauthfail";
			} else {
				logger.debug("EPM Admin exists and authenticated successfully!!");
			}

			try {
				if (!ldapoper.groupExists(configForm.getEpmadmgrp())) {
					ldapoper.finish();
					return "admgrpnotexist";
				}

			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "admgrpnotexist";
			}

			// is the epm admin member of the admin group
			try {
				if (!ldapoper.isUserMember(curruserid, configForm.getEpmadmgrp())) {
					ldapoper.finish();
					return "epmadmnotgrpmem";
				}
			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "epmadmnotgrpmem";
			}

			try {
				if (!ldapoper.groupExists(configForm.getHlpdeskgrp())) {
					ldapoper.finish();
					return "hlpgrpnotexist";
				}
			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "hlpgrpnotexist";
			}

		} catch (AuthenticationException e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		} catch (NamingException e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		} catch (Exception e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		}

		ldapoper.finish();

		// buildHostConfigObj changes hostcfg in place. The map entry is swapped only if this host
		// already has a key, so the map is never given a new host here.
		String hostcfgKey = request.getServerName() + "#" + request.getContextPath();

		buildHostConfigObj(configForm, hostcfg);
		Map<String, HostConfig> hostcfgMp = EPMConfiguration.getHostConfigMap();

		if (hostcfgMp.containsKey(hostcfgKey)) {
			hostcfgMp.remove(hostcfgKey);
			hostcfgMp.put(hostcfgKey, hostcfg);
		}

		String configFilePathEpm = EPMConfiguration.realPath + "/" + "epmconfig.epm";

		File configFileEpm = new File(configFilePathEpm);
		String passkey = EPMConfiguration.getPasskey();
		byte[] passkeyBytes = passkey.getBytes("UTF-8");

		byte[] encfilebytes = new AESFileEncryter().encryptedBytes(hostcfgMp, passkeyBytes);
		FileUtils.writeByteArrayToFile(configFileEpm, encfilebytes);

		// The authentication details are refreshed only after the file is written, so a failed
		// write leaves the session pointing at the previous domain.
		updateHostConfig(configForm, hostcfg, usrdtls, auth);

		return "OK";
	}

	@RequestMapping(value = "/addnewdomprof", method = RequestMethod.POST)
	public @ResponseBody String addNewDomainProfile(@ModelAttribute("configForm") ConfigureForm configForm,
			@ModelAttribute("userdetails") DbUserForm usrdtls, HttpServletRequest request, Authentication auth)
			throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");

		String serverhostname = request.getServerName();
		String serverapplctx = request.getContextPath();

		configForm.setServerhostname(serverhostname);
		configForm.setServerapplctx(serverapplctx);

		PingUtil pingutil = new PingUtil();

		// is AD dns resolving
		if (!pingutil.pingServer(configForm.getDomhostname())) {
			logger.debug("Ping failed for AD / LDAP server " + configForm.getDomhostname());
			return "ldappingfail";
		}

		String curruserid = configForm.getEpmadmin();
		String curruserpass = configForm.getEpmadminpass();

		// Built from the form, unlike updateDomainProfile, because the new domain has no stored
		// settings yet.
		LDAPConstants ldapconsts = new LDAPConstants(configForm, null);
		LDAPOperations ldapoper = new LDAPOperations(ldapconsts);

		try {
			// does the epm admin exist and is he authenticated ?
			if (!ldapoper.isAuthenticated(curruserid, curruserpass)) {
				ldapoper.finish();
				return "ldapauthfail";
			} else {
				logger.debug("EPM Admin exists and authenticated successfully!!");
			}

			try {
				if (!ldapoper.groupExists(configForm.getEpmadmgrp())) {
					ldapoper.finish();
					return "admgrpnotexist";
				}

			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "admgrpnotexist";
			}

			// is the epm admin member of the admin group
			try {
				if (!ldapoper.isUserMember(curruserid, configForm.getEpmadmgrp())) {
					ldapoper.finish();
					return "epmadmnotgrpmem";
				}
			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "epmadmnotgrpmem";
			}

			try {
				if (!ldapoper.groupExists(configForm.getHlpdeskgrp())) {
					ldapoper.finish();
					return "hlpgrpnotexist";
				}
			} catch (Throwable th) {
				th.printStackTrace();
				ldapoper.finish();
				return "hlpgrpnotexist";
			}

		} catch (AuthenticationException e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		} catch (NamingException e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		} catch (Exception e) {
			e.printStackTrace();
			ldapoper.finish();
			return "ldapauthexception";
		}

		ldapoper.finish();

		String hostcfgKey = request.getServerName() + "#" + request.getContextPath();

		buildHostConfigObj(configForm, hostcfg);
		Map<String, HostConfig> hostcfgMp = EPMConfiguration.getHostConfigMap();

		// The new entry reaches the map only if this host is already in it. If put throws, the
		// body is "false" and nothing is written.
		if (hostcfgMp.containsKey(hostcfgKey)) {
			hostcfgMp.remove(hostcfgKey);
			try {
				hostcfgMp.put(hostcfgKey, hostcfg);
			} catch (Exception e) {
				e.printStackTrace();
				return "false";
			}
		}

		String configFilePathEpm = EPMConfiguration.realPath + "/" + "epmconfig.epm";

		File configFileEpm = new File(configFilePathEpm);
		String passkey = EPMConfiguration.getPasskey();
		byte[] passkeyBytes = passkey.getBytes("UTF-8");

		byte[] encfilebytes = new AESFileEncryter().encryptedBytes(hostcfgMp, passkeyBytes);
		FileUtils.writeByteArrayToFile(configFileEpm, encfilebytes);

		return "OK";
	}

	// Builds one form per directory domain, in the LDAP map's key order, with the mail settings
	// stored under the same domain key and the host's server name. Passwords are not copied, so
	// the list never shows them.
	private List<ConfigureForm> getAllDomainConfig(HostConfig hostcfg) throws SQLException {
		List<ConfigureForm> allDomConfigForms = new ArrayList<ConfigureForm>();

		String domKey = null;
		Map<String, MailSrvConfig> mailcfgMap = hostcfg.getMailsrvconfigMap();
		Map<String, LdapHostConfig> ldapcfgMap = hostcfg.getLdaphostconfigMap();
		Iterator<String> lhcIt = null;

		LdapHostConfig ldapcfg = null;
		MailSrvConfig mailsrvcfg = null;
		if ((ldapcfgMap != null) && !ldapcfgMap.isEmpty()) {
			lhcIt = ldapcfgMap.keySet().iterator();
		}

		ConfigureForm configForm = null;

		while (lhcIt.hasNext()) {
			domKey = lhcIt.next();
			configForm = new ConfigureForm();
			configForm.setServerhostname(hostcfg.getHostname());
			ldapcfg = ldapcfgMap.get(domKey);
			if (ldapcfg != null) {
				configForm.setDomainname(ldapcfg.getDomainname());
				configForm.setDomhostname(ldapcfg.getDomhostname());
				configForm.setDomhostport(ldapcfg.getDomhostport());
				configForm.setEpmadmin(ldapcfg.getEpmadmin());
				configForm.setEpmadmgrp(ldapcfg.getEpmadmgrp());
				configForm.setHlpdeskgrp(ldapcfg.getHlpdeskgrp());
			}

			mailsrvcfg = mailcfgMap.get(domKey);
			if (mailsrvcfg != null) {
				configForm.setMailsrv(mailsrvcfg.getMailsrv());
				configForm.setMailsrvport(mailsrvcfg.getMailsrvport());
				configForm.setSyssndrmail(mailsrvcfg.getSyssndrmail());
				configForm.setSysrcvrmail(mailsrvcfg.getSysrcvrmail());
				configForm.setSysaddrcvrmail(mailsrvcfg.getSysaddrcvrmail());
			}
			allDomConfigForms.add(configForm);
		}

		return allDomConfigForms;
	}

	@SuppressWarnings("unchecked")
	private Map<Integer, ConfigureForm> initDomainConfigData(Authentication auth) {
		Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
		HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");
		Map<Integer, ConfigureForm> allDomains = new ConcurrentSkipListMap<Integer, ConfigureForm>();

		Iterator<ConfigureForm> domIt = null;
		try {
			domIt = getAllDomainConfig(hostcfg).iterator();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		AtomicInteger curId = new AtomicInteger();
		int id = curId.get();
		while (domIt.hasNext()) {
			ConfigureForm configForm = domIt.next();
			// incrementAndGet runs before each use, so the first id is 1, not 0.
			id = curId.incrementAndGet();
			configForm.setId(id);
			allDomains.put(id, configForm);
		}

		return allDomains;
	}

	@RequestMapping(value = "/alldomains", method = RequestMethod.GET)
	public @ResponseBody Page<ConfigureForm> listDomains(Authentication auth,
			@RequestParam(value = "page", required = false, defaultValue = "1") int page,
			@RequestParam(value = "max", required = false, defaultValue = "10") int max) {
		Page<ConfigureForm> pageObj;
		ArrayList<ConfigureForm> allDomainsList = new ArrayList<ConfigureForm>(initDomainConfigData(auth).values());
		int startIdx = Math.min(Math.max(page - 1, 0) * max, allDomainsList.size());
		int endIdx = Math.min(startIdx + max, allDomainsList.size());
		pageObj = new Page<ConfigureForm>(allDomainsList.subList(startIdx, endIdx), page, max, allDomainsList.size());

		return pageObj;
	}

	@RequestMapping(value = "/vwalldomains", method = RequestMethod.GET)
	public String getAllDomains() {
		return "alldomains";
	}

	@RequestMapping(value = "/vwallregusers", method = RequestMethod.GET)
	public String getAllRegUsers() {
		return "allregusers";
	}

	@RequestMapping(value = "/vwallldapusers", method = RequestMethod.GET)
	public String getAllLdapUsers() {
		return "allldapusers";
	}

	@RequestMapping(value = "/passwdresets", method = RequestMethod.GET)
	public String getPasswdResets(HttpServletRequest request) {
		return "passwdresets";
	}

	@RequestMapping(value = "/crupdates", method = RequestMethod.GET)
	public String getCRUpdates(HttpServletRequest request) {
		return "crupdates";
	}

	@RequestMapping(value = "/profupdates", method = RequestMethod.GET)
	public String getProfUpdates(HttpServletRequest request) {
		return "profupdates";
	}

}
