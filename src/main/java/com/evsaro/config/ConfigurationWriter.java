package com.evsaro.config;

import com.esotericsoftware.yamlbeans.YamlWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class ConfigurationWriter {

	protected static Logger logger = Logger.getLogger("controller");
	private static FileWriter configyml;
	
	public static void writeConfig(HostConfig hostcfg,String configFilePath) throws IOException {

		configyml = new FileWriter(configFilePath, true);
		YamlWriter ymlWriter = new YamlWriter(configyml);
		ymlWriter.write(hostcfg);
		ymlWriter.write("");
		ymlWriter.close();
		configyml.close();		
	}

	public static void writeConfig(Map<String, HostConfig> hostcfgList,
			String configFilePath) throws IOException {
		configyml = new FileWriter(configFilePath, false);
		YamlWriter ymlWriter = new YamlWriter(configyml);
		Iterator<String> hostcfgIt=hostcfgList.keySet().iterator();
		while (hostcfgIt.hasNext()){
			ymlWriter.write(hostcfgList.get(hostcfgIt.next()));
		}
		ymlWriter.write("");
		ymlWriter.close();
		configyml.close();		
	}

}
