/*
 * Spring MVC controller under /config that shows the backup and restore pages, streams an
 * AES-encrypted copy of the current host's configuration as a file download, and accepts an
 * uploaded encrypted configuration that it decrypts into the shared host configuration map before
 * writing the whole map, re-encrypted, to epmconfig.epm. Backup and restore both identify the host
 * by the key server name + "#" + context path. The key material comes from
 * EPMConfiguration.getPasskey() in both directions, so a backup can only be restored where that
 * passkey is the same.
 */
package com.evsaro.form.controllers;

import com.evsaro.config.HostConfig;
import com.evsaro.crypto.AESFileEncryter;
import com.evsaro.servlet.EPMConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/config")
public class ConfigurationController {

	@Autowired
	ServletContext servContext;

	protected static Logger logger = Logger.getLogger("controller");
	/**
	 * Response buffer size in bytes (10240).
	 */
	private static final int DEFAULT_BUFFER_SIZE = 10240; // 10KB.
	/**
	 * 7*24*60*60*1000 = 604,800,000 ms. This is below Integer.MAX_VALUE, so the int product does
	 * not overflow before it is widened to long.
	 */
	private static final long DEFAULT_EXPIRE_TIME = (7 * 24 * 60 * 60 * 1000); // 1x week.

	/**
	 * Spring runs this before each handler in the controller, so every request gets a fresh
	 * download name. It joins the host name, the context path without its leading slash, the
	 * current epoch millis and "_siteconfig.epm". For example, host "srv", context "/app" and
	 * millis 1000 give "srvapp1000_siteconfig.epm".
	 */
	@ModelAttribute("exportfilepath")	
	public String getExpFile(HttpServletRequest request, HttpServletResponse response){

        String serverhostname = request.getServerName();
		String serverapplctx = request.getContextPath();
		String exportFilePrefix = serverhostname + serverapplctx.replaceFirst("^/", "");
		exportFilePrefix = exportFilePrefix + (new Date().getTime()) + "";

		String exportFilePath = exportFilePrefix + "_siteconfig.epm";
		return exportFilePath;
	}
	
	@RequestMapping(value = "/backup", method = RequestMethod.GET)
	public String showBackupCfg(HttpServletRequest request) {
		
        return "backupconfig";
        
    }
	
	@RequestMapping(value = "/backupfile", method = RequestMethod.GET)
    public void processExportConfigFile(HttpServletRequest request, HttpServletResponse response, 
    		@ModelAttribute("exportfilepath") String exportFilePath, ModelMap model)	throws Exception {
		String serverhostname = request.getServerName();
		String serverapplctx = request.getContextPath();

		//epm-config
		String hostcfgKey = serverhostname + "#" + serverapplctx;
		// When the map is empty or has no entry for this host, a new empty HostConfig is encrypted
		// instead, so an unconfigured host still gets a download rather than an error.
		HostConfig hostcfg = null;
		Map<String, HostConfig> hostcfgMp = EPMConfiguration.getHostConfigMap();
		if (!hostcfgMp.isEmpty()) {
			if (hostcfgMp.containsKey(hostcfgKey)) {
				hostcfg = hostcfgMp.get(hostcfgKey);
			} else {
				hostcfg = new HostConfig();
			}
		} else {
			hostcfg = new HostConfig();
		}

		// The passkey's UTF-8 bytes are the key for AESFileEncryter. uploadConfigBackup derives
		// the key the same way, which lets it decrypt these files.
		String passkey = EPMConfiguration.getPasskey();
		byte[] passkeyBytes = passkey.getBytes("UTF-8");
		byte[] encbytes = new AESFileEncryter().encryptedBytes(hostcfg, passkeyBytes); 	

		writeBytesToResponse(response, encbytes, exportFilePath);
		    		
    }

	/**
	 * Sends the bytes as a binary attachment named by filename. Content-Length is the exact array
	 * length, and Expires is set one week ahead.
	 */
	private void writeBytesToResponse(HttpServletResponse response, byte[] encbytes, 
				String filename) throws IOException {
		int size = encbytes.length;
		
	    // reset() discards any status, headers or buffered body already set on the response, so
	    // only the headers below are sent.
	    response.reset();
	    response.setBufferSize(DEFAULT_BUFFER_SIZE);
	    
	    response.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
	    response.setContentType("application/force-download");
	    response.setHeader("Content-Transfer-Encoding", "binary");
	    response.setHeader("Content-Length", size + "");
	    response.setDateHeader("Expires", System.currentTimeMillis() + DEFAULT_EXPIRE_TIME);
	    
	    ServletOutputStream responseoutputStream = response.getOutputStream();	    
	    responseoutputStream.write(encbytes);		
	    responseoutputStream.flush();
	    responseoutputStream.close();
	}
	
	@RequestMapping(value = "/restore", method = RequestMethod.GET)
	public String showRestoreCfg(HttpServletRequest request) {
		
        return "restoreconfig";
        
    }
	
	/**
	 * Reads the raw request body as the encrypted file and stores it in a temporary file. It
	 * decrypts the file to a HostConfig, replaces this host's entry in the shared map and persists
	 * the whole map. The JSON answer is written through the response writer, so the handler
	 * returns null.
	 */
	@RequestMapping(value = "/restore", method = RequestMethod.POST)
	@ResponseBody
	public String uploadConfigBackup( 
				@ModelAttribute("exportfilepath") String exportFilePath, 
				BindingResult result, 
				HttpServletRequest request,
				HttpServletResponse response)	throws Exception {
		
		
	    // The BindingResult belongs to the exportfilepath model attribute. On any error the
	    // literal string "error" is returned as the response body.
	    if ( result.hasErrors() ) {
	        for(ObjectError error : result.getAllErrors()) {
	        	System.err.println("Error: " + error.getCode() + " - " + error.getDefaultMessage());
	        	logger.debug("Error: " + error.getCode() + " - " + error.getDefaultMessage());
	        }
	        return "error";
	        
	    }
		    
		// If getWriter() throws, writer stays null.
		PrintWriter writer = null;
		try {
			writer = response.getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        InputStream is = null;
        FileOutputStream fos = null;
        
        File configFile = null;
        try {
			// a file of its own, so the upload replaces no file of the folder whatever its name
			configFile = File.createTempFile("restore", ".epm", new File(EPMConfiguration.realPath));

        } catch (Exception e) {
			e.printStackTrace();
		}
      
        try {
			is = request.getInputStream();
			
			fos = new FileOutputStream(configFile);
			// Copies the entire request body into the temporary file, which is then read back
			// whole for decryption.
			IOUtils.copy(is, fos);

			String hostcfgKey = request.getServerName() + "#" + request.getContextPath();
			String passkey = EPMConfiguration.getPasskey();
			byte[] passkeyBytes = passkey.getBytes("UTF-8");
			
			byte[] encfilebytes = FileUtils.readFileToByteArray(configFile);
			
			// A null result from decryption leads to a 500 with {"success": false}, and the map is
			// left unchanged.
			HostConfig hostcfg = (HostConfig) new AESFileEncryter().decryptedBytes(encfilebytes, passkeyBytes); 
			
		    Map<String, HostConfig> hostcfgMp = EPMConfiguration.getHostConfigMap();
			if (hostcfg != null) {
				if (!hostcfgMp.isEmpty() 
						&& hostcfgMp.containsKey(hostcfgKey)) {
					hostcfgMp.remove(hostcfgKey);
				}

				hostcfgMp.put(hostcfgKey, hostcfg);

			} else {
				response.setStatus(500);
				writer.print("{\"success\": false}");
				logger.debug("Configuration Restore Error : Error in fetching current site configuration");
				return null;
			}			

			// The full map, with every host's entry and not just this host's, is re-encrypted and
			// overwrites epmconfig.epm in the application's real path.
			String configFilePathEpm = EPMConfiguration.realPath + "/"
					+ "epmconfig.epm";
			File configFileEpm = new File(configFilePathEpm);			
			
			encfilebytes = new AESFileEncryter().encryptedBytes(hostcfgMp, passkeyBytes); 	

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
        	 // The finally block closes both streams and deletes the temporary upload on success
        	 // and failure alike.
        	 try {
				 if (fos != null)
					 fos.close();
				 if (is != null)
					 is.close();
				 if (configFile != null && configFile.exists())
					 configFile.delete();

			} catch (IOException e) {
				// cleanup failures are ignored
			}
        }

		// The writer is flushed and closed only after the cleanup, whichever branch wrote the
		// JSON.
		writer.flush();
		writer.close();

		// the answer went through the writer
		return null;

	}
	
}
