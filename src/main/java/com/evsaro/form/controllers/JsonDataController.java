/*
 * Spring MVC controller under /data that returns JSON lists for select boxes. One list holds fixed
 * database types. The other holds the LDAP domains registered for the requesting host, found
 * through the same server name + "#" + context path key used elsewhere. Both lists start with an
 * empty-valued placeholder entry.
 */
package com.evsaro.form.controllers;

import com.evsaro.config.HostConfig;
import com.evsaro.config.LdapHostConfig;
import com.evsaro.form.ui.DBTypeForm;
import com.evsaro.form.ui.DomainNameId;
import com.evsaro.servlet.EPMConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;

@Controller
@RequestMapping("/data")
@SessionAttributes("sessionstart")
public class JsonDataController {

	protected static Logger logger = Logger.getLogger("controller");

	@ModelAttribute("sessionstart")	
	public Date getSessionBegin(){

		return new Date();
	}

	@RequestMapping(value = "/dbtypes", method = RequestMethod.GET)
	@ResponseBody
	public List<DBTypeForm> getDBTypes() {
		List<DBTypeForm> dbtypeLst = new ArrayList<DBTypeForm>();
		DBTypeForm dbtyform;
		// Pairs of value and display text, kept in this order. The first pair has an empty value
		// and acts as the "--Select--" placeholder.
		String[][] dbtypes = {{"", "--Select--"}, {"mssql", "MS SQL"}, {"oracle", "Oracle"}};
		for(int i=0; i < dbtypes.length; i++){
			dbtyform = new DBTypeForm();
			dbtyform.setDbtypeval(dbtypes[i][0]);
			dbtyform.setDbtypedisp(dbtypes[i][1]);
			dbtypeLst.add(dbtyform);
		}
		
		return dbtypeLst;
	}
	
	/**
	 * Collects the keys of the host's LDAP host config map, in that map's iteration order. If the
	 * map is null, the list is empty.
	 */
	private ArrayList<String> getRegisteredDomainNames(HostConfig hostcfg) {
		ArrayList<String> domains = new ArrayList<String>();
		
	    Map<String, LdapHostConfig> lhcMap = hostcfg.getLdaphostconfigMap();
		Iterator<String> lhcIt = null;
		Set<String> lhcKeySet = null;
		
		if (lhcMap != null) {
			lhcKeySet = lhcMap.keySet();
			lhcIt = lhcKeySet.iterator();
			while(lhcIt.hasNext()) {
				domains.add(lhcIt.next());
			}
		}
		
		return domains;
	}
	
	@RequestMapping(value = "/domains", method = RequestMethod.GET)
	@ResponseBody
	public List<DomainNameId> getDomainsList(HttpServletRequest request) {
		ArrayList<String> domainsregistered =  new ArrayList<String>();
		ArrayList<DomainNameId> registereddoms = new ArrayList<DomainNameId>();
		
		String hostkey = request.getServerName() + "#" + request.getContextPath();
        HostConfig hostcfg = EPMConfiguration.getHostCfg(hostkey);

		domainsregistered = getRegisteredDomainNames(hostcfg);

		// The placeholder entry has an empty id and is always first, so the list never has fewer
		// than one element.
		DomainNameId domnamid = new DomainNameId();
		domnamid.setDomainid("");
		domnamid.setDomainname("-- Select Domain --");
		registereddoms.add(domnamid);

		String currDomain = "";
		for(int i=0; i < domainsregistered.size(); i++){
			currDomain = domainsregistered.get(i);
			domnamid = new DomainNameId();
			domnamid.setDomainid(currDomain);
			// The id keeps the domain key as stored, while the display name is upper-cased. For
			// example, "corp" gives id "corp" and name "CORP".
			domnamid.setDomainname(currDomain.toUpperCase());
			registereddoms.add(domnamid);
		}
		
		return registereddoms;
	}

}
