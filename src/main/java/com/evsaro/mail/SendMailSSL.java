/*
 * Sends one HTML mail through the SMTP server configured for a domain. The constructor picks that
 * domain's mail settings out of the host configuration. sendMailMessage then builds a session with
 * SSL, login and ten-second timeouts, decrypts the stored sender password through Encrypt, and
 * connects with the sender address as the user name. It sends to the parsed recipients, and wraps
 * any failure along the way in a RuntimeException.
 */
package com.evsaro.mail;

import com.evsaro.config.HostConfig;
import com.evsaro.config.MailSrvConfig;
import com.evsaro.crypto.Encrypt;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * Sends an HTML mail over SMTP with SSL and login, through the mail server
 * configured for the domain.
 */
public class SendMailSSL {

	protected static Logger logger = Logger.getLogger("controller");

	private final MailSrvConfig mailcfg;

	public SendMailSSL(HostConfig hostcfg, String domain) {
		// A domain missing from the map leaves mailcfg null. That shows only when a mail is sent,
		// as a NullPointerException that sendMailMessage wraps.
		this.mailcfg = hostcfg.getMailsrvconfigMap().get(domain);
	}

	/* a mail that cannot be sent fails with a RuntimeException */
	public void sendMailMessage(String to, String subject, String html) {
		try {
			send(to, subject, html);
		} catch (Exception e) {
			throw new RuntimeException("Mail to " + to + " could not be sent: " + e.getMessage(), e);
		}
	}

	private void send(String to, String subject, String html) throws Exception {
		Properties props = new Properties();
		props.put("mail.smtp.host", mailcfg.getMailsrv());
		props.put("mail.smtp.port", mailcfg.getMailsrvport());
		props.put("mail.smtp.auth", "true");
		props.put("mail.smtp.ssl.enable", "true");
		// With server identity checking on, the SSL handshake fails when the certificate does not
		// match the host name.
		props.put("mail.smtp.ssl.checkserveridentity", "true");
		// Both limits are in milliseconds, so connecting and each socket read give up after 10
		// seconds.
		props.put("mail.smtp.connectiontimeout", "10000");
		props.put("mail.smtp.timeout", "10000");

		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(mailcfg.getSyssndrmail()));
		// InternetAddress.parse accepts a comma-separated list, so one call can address several
		// recipients.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		message.setContent(html, "text/html; charset=UTF-8");
		message.setSentDate(new Date());

		String password = new Encrypt().decrypt(mailcfg.getSyssndrmailpass());
		Transport transport = session.getTransport("smtp");
		try {
			// The port is parsed from the configured string only here. A port that is not numeric
			// throws a NumberFormatException, which sendMailMessage wraps.
			transport.connect(mailcfg.getMailsrv(), Integer.parseInt(mailcfg.getMailsrvport()),
					mailcfg.getSyssndrmail(), password);
			transport.sendMessage(message, message.getAllRecipients());
			logger.debug("Mail '" + subject + "' sent to " + to);
		} finally {
			// Closing in finally releases the connection even when connecting or sending fails.
			transport.close();
		}
	}
}
