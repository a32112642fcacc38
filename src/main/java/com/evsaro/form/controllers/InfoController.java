/*
 * Spring MVC controller under /info that returns four fixed view names and answers a country
 * lookup. The lookup passes the "term" request parameter to a shared DummyDB and returns the
 * resulting list as the response body.
 */
package com.evsaro.form.controllers;

import com.evsaro.dao.DummyDB;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/info")
public class InfoController {

	/**
	 * A static field, so one DummyDB instance serves every request and every instance of this
	 * controller.
	 */
	private static DummyDB dummyDB = new DummyDB();

	protected static Logger logger = Logger.getLogger("controller");

	@RequestMapping(value = "/configInfo0", method = RequestMethod.GET)
	public String getConfigInfo0() {
		return "configInfo0";
	}

	@RequestMapping(value = "/configInfo1", method = RequestMethod.GET)
	public String getConfigInfo1() {
		return "configInfo1";
	}

	@RequestMapping(value = "/configInfo2", method = RequestMethod.GET)
	public String getConfigInfo2() {
		return "configInfo2";
	}

	@RequestMapping(value = "/configInfo3", method = RequestMethod.GET)
	public String getConfigInfo3() {
		return "configInfo3";
	}
	
	/**
	 * Responds whatever the Accept header is. The string list returned by
	 * dummyDB.getCountryList(query) is serialized directly as the body.
	 */
	@RequestMapping(value = "/get_country_list", 
			method = RequestMethod.GET,
			headers="Accept=*/*")
	@ResponseBody
	public List<String> getCountryList(@RequestParam("term") String query) {
		
		return dummyDB.getCountryList(query);
	}

}
