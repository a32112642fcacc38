/*
 * Writes HostConfig objects to a YAML file with YamlBeans. The single-object form appends one
 * document to the existing file. The map form truncates the file and writes every value, so it
 * replaces the whole file. Both forms close the writer and the file in a finally block.
 */
package com.evsaro.config;

import com.esotericsoftware.yamlbeans.YamlWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigurationWriter {

	protected static Logger logger = Logger.getLogger("controller");
	
	public static void writeConfig(HostConfig hostcfg,String configFilePath) throws IOException {

		FileWriter configyml = new FileWriter(configFilePath, true);
		YamlWriter ymlWriter = new YamlWriter(configyml);
		try {
			ymlWriter.write(hostcfg);
			ymlWriter.write("");
		} finally {
			ymlWriter.close();
			configyml.close();
		}
	}

	public static void writeConfig(Map<String, HostConfig> hostcfgList,
			String configFilePath) throws IOException {
		FileWriter configyml = new FileWriter(configFilePath, false);
		YamlWriter ymlWriter = new YamlWriter(configyml);
		try {
			Iterator<String> hostcfgIt=hostcfgList.keySet().iterator();
			while (hostcfgIt.hasNext()){
				// Documents are written in the map's iteration order.
				// ConfigurationReader.getHostConfig takes the first matching hostname, so this
				// order decides which of two same-named hosts wins there.
				ymlWriter.write(hostcfgList.get(hostcfgIt.next()));
			}
			ymlWriter.write("");
		} finally {
			ymlWriter.close();
			configyml.close();
		}
	}

}
