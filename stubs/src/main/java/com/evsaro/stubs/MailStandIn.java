/*
 * Stand-in for the site's mail server (not part of the product): SMTP over implicit SSL with
 * login on the loopback address (SubEthaSMTP). It accepts the one configured sender account and
 * writes every message it accepts, for each recipient, as an .eml file into the mail folder.
 */
package com.evsaro.stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.server.SMTPServer;

public class MailStandIn {

	private final AtomicInteger count = new AtomicInteger();
	private SMTPServer server;

	public static MailStandIn start(int port, SSLContext ssl, final String account, final String password,
			final File mailDir) throws IOException {
		final MailStandIn mail = new MailStandIn();
		Files.createDirectories(mailDir.toPath());
		mail.server = SMTPServer.port(port)
				.bindAddress(InetAddress.getLoopbackAddress())
				.hostName("localhost")
				.serverSocketFactory(ssl)
				.requireAuth()
				.authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, pass, context) -> {
					if (!account.equals(user) || !password.equals(pass)) {
						throw new LoginFailedException("Wrong account or password");
					}
				}))
				.messageHandler((context, from, to, data) -> mail.keep(mailDir, to, data))
				.build();
		mail.server.start();
		return mail;
	}

	private void keep(File mailDir, String to, byte[] data) throws RejectException {
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		String name = stamp + "-" + count.incrementAndGet() + "-" + to.replaceAll("[^A-Za-z0-9@._-]", "_") + ".eml";
		try {
			Files.write(new File(mailDir, name).toPath(), data);
		} catch (IOException e) {
			throw new RejectException(451, "Message not kept: " + e.getMessage());
		}
	}

	public void stop() {
		server.stop();
	}
}
