/*
 * Maps GET /help/config to the view named "confighlp".
 */
package com.evsaro.form.controllers;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping("/help")
public class HelpController {
	
	@RequestMapping(value="/config", method = RequestMethod.GET)
	public String getConfigHelp(){
		return "confighlp";
	}

}
