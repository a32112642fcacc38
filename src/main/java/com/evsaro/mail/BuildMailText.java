/*
 * Fills HTML mail templates and subject lines with values of a user, the configured host and the
 * current request. Each public mail method takes its raw template from MailTemplates, passes it
 * through setBaseText for the placeholders that all mails share, then replaces the ones of its own
 * kind. User values in the body go through escapeHtml first, while the subject path inserts them
 * as they are. No state is kept between calls.
 */
package com.evsaro.mail;

import com.evsaro.config.HostConfig;
import com.evsaro.form.ui.DbUserForm;
import com.evsaro.form.ui.LogoForm;
import com.evsaro.servlet.MailTemplates;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class BuildMailText {
	protected static Logger logger = Logger.getLogger("controller");
	
	//function to capture client ip address
	private static String getRemoteIp(HttpServletRequest request) {
		// The header is returned whole, so after several proxies it holds their comma-separated
		// list rather than one address; the socket's remote address is used only when the header
		// is absent.
		String ipAddress = request.getHeader("X-FORWARDED-FOR");  
		if (ipAddress == null) {
			ipAddress = request.getRemoteAddr();
		}
		return ipAddress;
	}
	
	//function to encode a value for use as text in the html mail
	private static String escapeHtml(String value) {
		// Null stays null, and String.replace throws NullPointerException on a null replacement,
		// so every field put into a template must be set.
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// The five HTML-special characters become entities, so a<b & 'c' turns into a&lt;b
			// &amp; &#39;c&#39;; every other character is copied unchanged.
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	//function to format a date with the given pattern
	private static String formatDateToString(Date date, String format) { 
		// The output follows the JVM's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
        String formattedDate = formatter.format(date);
        return formattedDate;     
    }
	
	// the site's address as it was configured, not as a request names it
	private static String buildCtxUrl(HostConfig hostcfg) {
		String serverhostname = hostcfg.getHostname();
		String serverhostport = hostcfg.getHostport();
		String serverapplctx = hostcfg.getHostctx();
		String ctxurl = null;
		// Only an empty port drops the colon: host h with context /app gives h/app after the
		// scheme, and with port 8080 gives h:8080/app; the context is appended as is, so it must
		// carry its own leading slash.
		if("".equals(serverhostport)) {
			ctxurl = "http://"+serverhostname+serverapplctx;
		}else {
			ctxurl = "http://"+serverhostname+":"+serverhostport+serverapplctx;
		}
		logger.info("ctxurl > "+ctxurl);
		return ctxurl;
	}
	
	/**
	 * Fills only {userid}, {mydomain} and {mailid}, without HTML escaping; any other placeholder
	 * in the subject stays.
	 */
	private static String setBaseSub(DbUserForm userdtls, String subjecttext) { 
        subjecttext = subjecttext.replace("{userid}", userdtls.getsAMAccountName());
        subjecttext = subjecttext.replace("{mydomain}", userdtls.getMydomain());
        subjecttext = subjecttext.replace("{mailid}", userdtls.getMail());
        return subjecttext;
    }
	
	public static String getReplacedSubject(DbUserForm userdtls, String subject) { 	
		subject = setBaseSub(userdtls,subject);
        return subject;
    }
	
	private static String setBaseText(String mailtext, HttpServletRequest request, HostConfig hostcfg, DbUserForm userdtls, LogoForm logoF) { 	
		// Each String.replace swaps every occurrence of its literal token; the organization name
		// and logo are inserted as configured, while the user and request values are escaped.
		mailtext = mailtext.replace("{ctxurl}", escapeHtml(buildCtxUrl(hostcfg)) );
        mailtext = mailtext.replace("{username}", escapeHtml(userdtls.getDisplayName()));
        mailtext = mailtext.replace("{userid}", escapeHtml(userdtls.getsAMAccountName()));
        mailtext = mailtext.replace("{myOrgName}", hostcfg.getCompname());
        mailtext = mailtext.replace("{imageLogo}", logoF.getImageLogo());
        mailtext = mailtext.replace("{mydomain}", escapeHtml(userdtls.getMydomain()));
        mailtext = mailtext.replace("{fromIp}", escapeHtml(getRemoteIp(request)));
        mailtext = mailtext.replace("{changeDate}", formatDateToString(new Date(), "MM/dd/yyyy HH:mm:ss"));
        mailtext = mailtext.replace("{curryear}", formatDateToString(new Date(), "yyyy"));
        return mailtext;
    }
	
	public static String getChangePassMail(HttpServletRequest request, HostConfig hostcfg, DbUserForm userdtls, LogoForm logoF) {
		// A template that MailTemplates has not loaded is null, and setBaseText then fails on its
		// first replace.
		String chngpassmail = MailTemplates.getChngpassmail();
        chngpassmail = setBaseText(chngpassmail,request,hostcfg,userdtls,logoF);
        // Runs after the shared placeholders are filled, inserting the escaped new password.
        chngpassmail = chngpassmail.replace("{newpasswd}", escapeHtml(userdtls.getNewPasswd()));
        return chngpassmail;
    }
	
	public static String getResetPassMail(HttpServletRequest request, HostConfig hostcfg, DbUserForm userdtls, LogoForm logoF) {
		String rsetpassmail = MailTemplates.getRsetpassmail();
        rsetpassmail = setBaseText(rsetpassmail,request,hostcfg,userdtls,logoF);
        rsetpassmail = rsetpassmail.replace("{newpasswd}", escapeHtml(userdtls.getNewPasswd()));
        return rsetpassmail;
    }
	
	/**
	 * Same steps as getResetPassMail, on the administrator's reset template.
	 */
	public static String getAdminResetPassMail(HttpServletRequest request, HostConfig hostcfg, DbUserForm userdtls, LogoForm logoF) {
		String admrsetpassmail = MailTemplates.getAdmrsetpassmail();
		admrsetpassmail = setBaseText(admrsetpassmail,request,hostcfg,userdtls,logoF);
		admrsetpassmail = admrsetpassmail.replace("{newpasswd}", escapeHtml(userdtls.getNewPasswd()));
        return admrsetpassmail;
    }
	
	public static String getForgotUserMail(HttpServletRequest request, HostConfig hostcfg, DbUserForm userdtls, LogoForm logoF) {
		String forgtusrmail = MailTemplates.getForgtusrmail();
		forgtusrmail = setBaseText(forgtusrmail,request,hostcfg,userdtls,logoF);
        // Also fills {mailid} with the escaped mail address.
        forgtusrmail = forgtusrmail.replace("{mailid}", escapeHtml(userdtls.getMail()));
        return forgtusrmail;
    }
	
	public static String getCRUpdateMail(HttpServletRequest request, HostConfig hostcfg, DbUserForm userdtls, LogoForm logoF) {
		String crupdatemail = MailTemplates.getCrupdatemail();
		crupdatemail = setBaseText(crupdatemail,request,hostcfg,userdtls,logoF);
        return crupdatemail;
    }
	
	public static String getProfUpdateMail(HttpServletRequest request, HostConfig hostcfg, DbUserForm userdtls, LogoForm logoF) {
		String profupdtmail = MailTemplates.getProfupdtmail();
		profupdtmail = setBaseText(profupdtmail,request,hostcfg,userdtls,logoF);
        // The profile fields follow the shared placeholders; each getter must return non-null, as
        // with setBaseText.
        profupdtmail = profupdtmail.replace("{fname}", escapeHtml(userdtls.getGivenName()));
        profupdtmail = profupdtmail.replace("{lname}", escapeHtml(userdtls.getSn()));
        profupdtmail = profupdtmail.replace("{mailid}", escapeHtml(userdtls.getMail()));
        profupdtmail = profupdtmail.replace("{mobile}", escapeHtml(userdtls.getMobile()));
        profupdtmail = profupdtmail.replace("{address}", escapeHtml(userdtls.getAddress()));
        profupdtmail = profupdtmail.replace("{city}", escapeHtml(userdtls.getCity()));
        profupdtmail = profupdtmail.replace("{state}", escapeHtml(userdtls.getState()));
        profupdtmail = profupdtmail.replace("{country}", escapeHtml(userdtls.getCountry()));
        return profupdtmail;
    }
	
}
