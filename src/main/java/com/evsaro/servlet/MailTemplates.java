/*
 * Servlet that, on init, reads six HTML mail templates from the application's mailtemplates
 * directory into static fields, where BuildMailText picks them up through the getters. The files
 * are read only in init, and the setters replace a template in memory only.
 */
package com.evsaro.servlet;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class MailTemplates extends HttpServlet {
	private static final long serialVersionUID = -5811611645693561696L;
	protected static Logger logger = Logger.getLogger("controller");
	public static String realPath;
	private static String chngpassmail;
	private static String rsetpassmail;
	private static String admrsetpassmail;
	private static String forgtusrmail;
	private static String crupdatemail;
	private static String profupdtmail;
		
	@Override
	public void init(ServletConfig config) throws ServletException {
	    super.init(config);
	    realPath = getServletContext().getRealPath("mailtemplates");
	    logger.debug("Real path for my application configuration >> "+realPath);
	    try {
	    	// The files are read in this order with the platform's default charset; an IOException
	    	// stops at the failing file, so it and every later template stay null while the
	    	// earlier ones remain loaded.
	    	chngpassmail =  FileUtils.readFileToString(new File(realPath+"/chngpassmail.htm"));	    	
	    	rsetpassmail =  FileUtils.readFileToString(new File(realPath+"/rsetpassmail.htm"));	    	
	    	admrsetpassmail =  FileUtils.readFileToString(new File(realPath+"/admrsetpassmail.htm"));
	    	forgtusrmail =  FileUtils.readFileToString(new File(realPath+"/forgtusrmail.htm"));	    	
	    	crupdatemail =  FileUtils.readFileToString(new File(realPath+"/crupdatemail.htm"));	    	
	    	profupdtmail =  FileUtils.readFileToString(new File(realPath+"/profupdtmail.htm"));	    	
	    } catch (IOException e) {
			e.printStackTrace();
		}	    	    	    
	}

	
	/**
	 * Returns null until init has loaded the template.
	 */
	public static String getChngpassmail() {
		return chngpassmail;
	}


	public static void setChngpassmail(String chngpassmail) {
		MailTemplates.chngpassmail = chngpassmail;
	}


	public static String getRsetpassmail() {
		return rsetpassmail;
	}


	public static void setRsetpassmail(String rsetpassmail) {
		MailTemplates.rsetpassmail = rsetpassmail;
	}


	public static String getForgtusrmail() {
		return forgtusrmail;
	}


	public static void setForgtusrmail(String forgtusrmail) {
		MailTemplates.forgtusrmail = forgtusrmail;
	}


	public static String getCrupdatemail() {
		return crupdatemail;
	}


	public static void setCrupdatemail(String crupdatemail) {
		MailTemplates.crupdatemail = crupdatemail;
	}


	public static String getProfupdtmail() {
		return profupdtmail;
	}


	public static void setProfupdtmail(String profupdtmail) {
		MailTemplates.profupdtmail = profupdtmail;
	}


	public static String getAdmrsetpassmail() {
		return admrsetpassmail;
	}

	public static void setAdmrsetpassmail(String admrsetpassmail) {
		MailTemplates.admrsetpassmail = admrsetpassmail;
	}

}
