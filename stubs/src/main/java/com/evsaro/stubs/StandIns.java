/*
 * Starts the stand-ins of the directory and the mail server (not part of the product) with the
 * settings of stubs/standins.properties, and runs until stopped.
 */
package com.evsaro.stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {

	/* the SSL context of the localhost certificate that both servers present */
	public static SSLContext sslContext(String keystorePath, String password) throws Exception {
		KeyStore keystore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(keystorePath);
		try {
			keystore.load(in, password.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keystore, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		return ssl;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		InputStream in = new FileInputStream(args.length > 0 ? args[0] : "stubs/standins.properties");
		try {
			settings.load(in);
		} finally {
			in.close();
		}
		SSLContext ssl = sslContext(settings.getProperty("keystore"), settings.getProperty("keystore.password"));

		DirectoryStandIn directory = DirectoryStandIn.start(Integer.parseInt(settings.getProperty("ldaps.port")),
				settings.getProperty("ldif"), ssl.getServerSocketFactory());
		File mailDir = new File(settings.getProperty("mail.dir"));
		MailStandIn mail = MailStandIn.start(Integer.parseInt(settings.getProperty("smtps.port")), ssl,
				settings.getProperty("mail.account"), settings.getProperty("mail.password"), mailDir);

		System.out.println("Directory stand-in: ldaps://localhost:" + directory.getPort());
		System.out.println("Mail stand-in: smtps://localhost:" + settings.getProperty("smtps.port")
				+ ", messages in " + mailDir.getAbsolutePath());
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			mail.stop();
			directory.stop();
		}));
		Thread.currentThread().join();
	}
}
