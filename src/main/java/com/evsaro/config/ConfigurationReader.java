/*
 * Reads host settings from a YAML file that holds a sequence of documents, each turned into a
 * HostConfig by YamlBeans. An instance opens the file when it is built and keeps the FileReader
 * and YamlReader as shared state. Each lookup consumes documents from that one stream, so a second
 * lookup on the same instance carries on where the first stopped. The static getHostConfig builds
 * and closes its own reader; anyone who builds an instance must call close themselves.
 */
package com.evsaro.config;

import com.esotericsoftware.yamlbeans.YamlException;
import com.esotericsoftware.yamlbeans.YamlReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;

public class ConfigurationReader {
	protected static Logger logger = Logger.getLogger("controller");
	private FileReader configyml;
	private YamlReader ymlReader;
	
	public YamlReader getYmlReader() {
		return ymlReader;
	}
	public void setYmlReader(YamlReader ymlReader) {
		this.ymlReader = ymlReader;
	}
	
	public ConfigurationReader(String configFilePath) throws FileNotFoundException {

		this.configyml=new FileReader(configFilePath);
		this.ymlReader = new YamlReader(this.configyml);
	}
	

	/**
	 * Reads nothing from the file: it returns true exactly when hostcfg is non-null.
	 */
	public static boolean domainContextExists(HostConfig hostcfg) throws IOException {
		boolean retValue=false;
		
		if (hostcfg != null)
			retValue = true;
		return retValue;
	}

	/**
	 * Returns the first document whose hostname equals servername, so earlier documents shadow
	 * later ones with the same name. If nothing matches, read returns null at the end of the
	 * stream and the result is null. A document with a null hostname never matches. The finally
	 * block closes the file even when read throws.
	 */
	public static HostConfig getHostConfig(String servername, String ymlPath) throws IOException {
		ConfigurationReader configReader = new ConfigurationReader(ymlPath);
		YamlReader ymlReader = configReader.getYmlReader();
		HostConfig hostcfg = null;
		try {
			do {
				hostcfg = ymlReader.read(HostConfig.class);
				logger.debug("returning hostcfg = " + hostcfg);
				if(hostcfg!=null){
					logger.debug("Host config hostname    : " + hostcfg.getHostname());
					logger.debug("Host config hostcontext : " + hostcfg.getHostctx());
				} else{
					break;
				}
				} while (!servername.equals(hostcfg.getHostname()));
		} finally {
			configReader.close();
		}
		return hostcfg;
	}

	/**
	 * Gives null when no document matches, or when the last match has no database section. The
	 * stream is left at its end, so any later read on this instance returns null.
	 */
	public DatabaseConfig getDatabaseConfig(String servername) throws YamlException {

		HostConfig hostcfg = null;
		DatabaseConfig dbconf = null;
		// reads every document; the last matching host wins
		do {
			hostcfg = ymlReader.read(HostConfig.class);
			if(hostcfg==null){
				break;
			}
			if (servername.equals(hostcfg.getHostname())){
			dbconf = hostcfg.getDatabaseconfig();
			}
		}
		while (hostcfg!=null);
		return dbconf;
	}

	/**
	 * Closes the YAML reader before the file reader. An IOException from the first close is
	 * printed, and the second close is then not reached.
	 */
	public void close(){
		try {
			this.ymlReader.close();
			this.configyml.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	private void getClassPath() {
		ClassLoader cl = ClassLoader.getSystemClassLoader();

		URL[] urls = ((URLClassLoader)cl).getURLs();

		for(URL url: urls){
			logger.debug(url.getFile());
		}
		String currentDir = new File(".").getAbsolutePath();
		String workingDir = System.getProperty("user.dir");
		logger.debug("currentDir  " + currentDir);
		logger.debug("workingDir  " + workingDir);
	}

}
