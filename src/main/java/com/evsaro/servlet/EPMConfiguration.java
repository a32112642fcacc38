/*
 * Servlet that, on init, loads the per-host configuration map from the encrypted
 * conf/epmconfig.epm and keeps it, with a map of login sessions, in static fields shared across
 * the application. Other code looks a host up with getHostCfg, reads a single host from a YAML
 * backup with getHostConfig, and invalidates stored sessions through closeAllSessions or
 * closeOneSession. Both maps stay null until init has run.
 */
package com.evsaro.servlet;

import com.esotericsoftware.yamlbeans.YamlException;
import com.esotericsoftware.yamlbeans.YamlReader;
import com.evsaro.config.ConfigurationReader;
import com.evsaro.config.HostConfig;
import com.evsaro.crypto.AESFileEncryter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class EPMConfiguration extends HttpServlet {
	private static final long serialVersionUID = -8741245731791445369L;
	protected static Logger logger = Logger.getLogger("controller");
	public static String realPath;
	public static String keyfilePath;
	private static Map<String, HostConfig> hostConfigMap;
	private static Map<String, HttpSession> loginSessionMap;
		
	public static Map<String, HttpSession> getLoginSessionMap() {
		return loginSessionMap;
	}


	public static void setLoginSessionMap(Map<String, HttpSession> loginSessionMap) {
		EPMConfiguration.loginSessionMap = loginSessionMap;
	}


	// the passkey of conf/epmconfig.epm and of the backup files: the setting epm.passkey, else the built-in one
	public static String getPasskey() {
		return System.getProperty("epm.passkey", "#$@%^");
	}


	public static Map<String, HostConfig> getHostConfigMap() {
		return hostConfigMap;
	}


	public static void setHostConfigMap(Map<String, HostConfig> hostConfigMap) {
		EPMConfiguration.hostConfigMap = hostConfigMap;
	}


	@Override
	public void init(ServletConfig config) throws ServletException {
	    super.init(config);
	    // realPath must be set first, since getHostConfigList builds the file path from it.
	    realPath = getServletContext().getRealPath("conf");
	   
	    try {
			hostConfigMap = getHostConfigList();
		} catch (Exception e) {			
			// A failed read or decryption is only printed, leaving hostConfigMap null, and
			// getHostCfg then returns null for every key.
			e.printStackTrace();
		}	    		
	    
	    logger.debug("Real path for my application configuration >> "+realPath);
	    	    
	    //initializing login session map
	    loginSessionMap = new HashMap<String, HttpSession> ();	   
	}
	
	//function for reading encrypted epmconfig config
	private Map<String, HostConfig> getHostConfigList() throws Exception {
		String configFilePathEpm = realPath + "/" + "epmconfig.epm";
		File configFileEpm = new File(configFilePathEpm);		
		Map<String, HostConfig> hostcfgLst = new HashMap<String, HostConfig> ();
		// A missing or empty file yields an empty map, so getHostCfg finds no host rather than
		// failing.
		if((configFileEpm.exists()) && (configFileEpm.length() > 0)) {
			//reading encrypted configuration file
			String passkey = getPasskey();		
			byte[] passkeyBytes = passkey.getBytes("UTF-8");
			
			byte[] encfilebytes = FileUtils.readFileToByteArray(configFileEpm);
			
			// The decrypted object must be a HashMap of host keys to HostConfig, otherwise the
			// cast throws ClassCastException, which init prints.
			hostcfgLst = (HashMap<String, HostConfig>) new AESFileEncryter().decryptedBytes(encfilebytes, passkeyBytes);	
			
			logger.debug("Host configuration list from configuration >> "+hostcfgLst);
		}		
		return hostcfgLst;
	}
	
	//function for reading a host configuration from the backup yml config
	public static HostConfig getHostConfig(String ymlPath, String hostcfgKey) throws YamlException {
		ConfigurationReader configReader = null;
		try {
			configReader =  new ConfigurationReader(ymlPath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
		
		YamlReader ymlReader = configReader.getYmlReader();
		HostConfig hostcfg = null;
		try {
			// null when no host of the file has the key
			do {
				hostcfg = ymlReader.read(HostConfig.class);
			} while (hostcfg != null && !hostcfgKey.equals(hostcfg.getHostname()+"#"+hostcfg.getHostctx()));
		} finally {
			configReader.close();
		}
		
		logger.debug("Host configuration from backup configuration >> "+hostcfg);
		
		return hostcfg;
	}
	
	//function for reading host configuration
	public static HostConfig getHostCfg(String hostkey) {
		HostConfig hostcfg = null;
		Map<String, HostConfig> hostcfgMp = getHostConfigMap();
		try {			
		    // A null map makes isEmpty throw, which the catch turns into a null result, just as
		    // for an empty map or an unknown key.
		    if(! hostcfgMp.isEmpty()) {
		    	hostcfg = hostcfgMp.get(hostkey);
		    }
		}catch(Exception e) {		
			e.printStackTrace();
		}
		return hostcfg;
	}
	
	//function for closing all active sessions
	public static void closeAllSessions() {
		// Each stored session is invalidated, but its entry stays in the map.
		Iterator<String> loginSessKeyIt = loginSessionMap.keySet().iterator();
		while(loginSessKeyIt.hasNext()){		
            String loginSessionId = loginSessKeyIt.next();
            HttpSession loginSession = loginSessionMap.get(loginSessionId);  
            logger.debug("invalidating session for stored session ID "+loginSessionId);
            loginSession.invalidate();            
        }
	}

	//function for closing one session
	public static void closeOneSession(String loginSessionId) {		
		// The id must be in the map; an unknown id gives a null session, and invalidate then
		// throws NullPointerException.
		HttpSession loginSession = loginSessionMap.get(loginSessionId);  
        logger.debug("invalidating session for stored session ID "+loginSessionId);
        loginSession.invalidate();        
	}
}
