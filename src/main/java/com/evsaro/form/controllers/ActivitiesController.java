/*
 * Spring MVC controller that answers JSON requests under /activities with user-activity statistics
 * read from the UserActivities table. Each handler takes a HostConfig from the authentication
 * details and the session's DbUserForm, builds a SELECT through one of the
 * buildActivitiesSrchString overloads and runs it through DBOperations. It stores the rows in the
 * activityForms field and hands them to a private helper. The helpers either group the
 * date-ordered rows into one ActivitiesDateCountForm per day with counters, or total them into a
 * fixed list of count forms for pie charts; /user/{actby}/{acttype} returns the rows ungrouped.
 * The static maps turn short path codes into the activity type and role strings stored in the
 * table.
 */
package com.evsaro.form.controllers;

import com.evsaro.config.HostConfig;
import com.evsaro.dao.DBOperations;
import com.evsaro.form.ui.ActivitiesDateCountForm;
import com.evsaro.form.ui.DbUserForm;
import com.evsaro.form.ui.PasswordResetsCountForm;
import com.evsaro.form.ui.SelfServiceCountForm;
import com.evsaro.form.ui.UserActivitiesForm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;

@Controller
// the activities a request reads are its own
@Scope("request")
@RequestMapping(value= "/activities")
@SessionAttributes({"sessionstart", "userdetails"})
public class ActivitiesController {

	// Shared logger named "controller"; both buildActivitiesSrchString overloads write each
	// generated query to it at debug level.
	protected static Logger logger = Logger.getLogger("controller");
	// Holds the rows from the last query made by a handler of this instance, which then passes
	// them to a helper or returns them directly.
	List<UserActivitiesForm> activityForms = null;
	
	// Supplies the "sessionstart" model value as the time of the call; since the name appears in
	// @SessionAttributes, Spring keeps it in the HTTP session.
	@ModelAttribute("sessionstart")
	public Date getSessionBegin(){
		return new Date();
	}
	
	
	// Maps short activity codes from request paths to the activity_type text stored in the table.
	// Both passreset and passresetadm give "Password Reset", so they select the same rows. An
	// unknown code looks up null, and the type filter is then left out of the query.
	private static Map<String, String> useractTypeMap = new HashMap<String, String>();
	// Maps short role codes to activity_by_role values; only users, helpdesk and admin are known,
	// and any other code yields null and no role filter.
	private static Map<String, String> useractRoleMap = new HashMap<String, String>();

	// filled once: getSessionBegin is not called while the session holds its "sessionstart"
	static {
		useractTypeMap.put("passupd", "Password Update");
		useractTypeMap.put("passreset", "Password Reset");
		useractTypeMap.put("passresetadm", "Password Reset");
		useractTypeMap.put("loginsucc", "Login Success");
		useractTypeMap.put("loginfail", "Login Failure");
		useractTypeMap.put("crupdate", "ChallengeResponse Update");
		useractTypeMap.put("profupd", "Profile Update");
		useractTypeMap.put("reguser", "Register User");
		
		useractRoleMap.put("users", "ROLE_USER");
		useractRoleMap.put("helpdesk", "ROLE_HELPDESK");
		useractRoleMap.put("admin", "ROLE_ADMIN");
	}
	
	// Returns every activity of the session user's host and domain, grouped per day with per-type
	// counts. The authentication details must be a Map holding a HostConfig under "hostcfg", or
	// the casts fail.
	@RequestMapping(value="/all", method= RequestMethod.GET)
	public @ResponseBody
	List<ActivitiesDateCountForm> getAllActTypes(Authentication auth , @ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
	
		
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
		
		
		DBOperations dboper = new DBOperations();
		try {
			// With all three filters null, the query restricts only by host and domain.
			activityForms = dboper.getAllUserActivitiesList
					(hostcfg, 
					 buildActivitiesSrchString(userdtls,null,null,null));
		} catch (SQLException e) {
		 
			e.printStackTrace();
		} 
		
		
		
		
		return getAllActTypeForms(activityForms);
	}
	
	// Groups the date-ordered activities per day and counts each activity type.
	private List<ActivitiesDateCountForm> getAllActTypeForms(List<UserActivitiesForm> roleactForms) {
				
		// A day's form is created when a row's date differs from the previous row's, so rows with
		// equal dates must arrive next to each other; the query's ORDER BY ACTIVITY_DATE gives
		// that. Dates are compared as strings, so two rows share a form only when getActDate
		// returns equal text.
		Iterator<UserActivitiesForm> actFormsIt = roleactForms.iterator();
		String previousDate = null;
		ActivitiesDateCountForm dateCountForm = null;
		List<ActivitiesDateCountForm> dateCountForms = new ArrayList<ActivitiesDateCountForm>();
		int i=0;
		// Per-day counters, zeroed whenever a new date starts. Each setter is called only after
		// its counter rises, so a type absent on a day never has its setter called on that day's
		// form.
		int countPassResets=0, countCRUpdates=0, countLoginFailures=0;
		int countUserRegisters=0,countPassUpdates=0,countProfUpdates=0;
		while (actFormsIt.hasNext()){
			UserActivitiesForm actfrm = actFormsIt.next();
			// Same date as the previous row: update the form already in the list instead of adding
			// one.
			if (previousDate != null && previousDate.equals(actfrm.getActDate())){
				previousDate = actfrm.getActDate();
				dateCountForm.setDateofAction(previousDate);
				
				if ("Password Reset".equals(actfrm.getActivityType())){
					countPassResets++;
					dateCountForm.setCountPassResets(countPassResets);
				}
				if ("ChallengeResponse Update".equals(actfrm.getActivityType())){
					countCRUpdates++;
					dateCountForm.setCountCRUpdates(countCRUpdates);
				}
				
				if ("Login Failure".equals(actfrm.getActivityType())){
					countLoginFailures++;
					dateCountForm.setCountLoginFailures(countLoginFailures);
				}
				if ("Register User".equals(actfrm.getActivityType())){
					countUserRegisters++;
					dateCountForm.setCountUserRegisters(countUserRegisters);
				}
				if ("Password Update".equals(actfrm.getActivityType())){
					countPassUpdates++;
					dateCountForm.setCountPassUpdates(countPassUpdates);
				}
				if ("Profile Update".equals(actfrm.getActivityType())){
					countProfUpdates++;
					dateCountForm.setCountProfUpdates(countProfUpdates);
				}
				
				
				// i counts every row of the day whatever its type, including types with no counter
				// such as Login Success. Example: rows D1 Password Reset, D1 Login Success, D2
				// Password Reset give two forms: D1 with countPassResets 1 and countofResets 2,
				// and D2 with countPassResets 1 and countofResets 1.
				i++;
				dateCountForm.setCountofResets(i);
				
				
			}
			else {
				// New date: reset every counter, start a fresh form and count this first row into
				// it.
				i=0; countPassResets=0; countCRUpdates=0; countLoginFailures=0;
				countUserRegisters=0; countPassUpdates=0; countProfUpdates=0;
				previousDate = actfrm.getActDate();
				dateCountForm = new ActivitiesDateCountForm();
				dateCountForm.setDateofAction(previousDate);
				
				if ("Password Reset".equals(actfrm.getActivityType())){
					countPassResets++;
					dateCountForm.setCountPassResets(countPassResets);
				}
				
				if ("ChallengeResponse Update".equals(actfrm.getActivityType())){
					countCRUpdates++;
					dateCountForm.setCountCRUpdates(countCRUpdates);
				}
				
				if ("Login Failure".equals(actfrm.getActivityType())){
					countLoginFailures++;
					dateCountForm.setCountLoginFailures(countLoginFailures);
				}
				if ("Register User".equals(actfrm.getActivityType())){
					countUserRegisters++;
					dateCountForm.setCountUserRegisters(countUserRegisters);
				}
				if ("Password Update".equals(actfrm.getActivityType())){
					countPassUpdates++;
					dateCountForm.setCountPassUpdates(countPassUpdates);
				}
				if ("Profile Update".equals(actfrm.getActivityType())){
					countProfUpdates++;
					dateCountForm.setCountProfUpdates(countProfUpdates);
				}
				
				
				i++;
				dateCountForm.setCountofResets(i);
				
				
				// The form is added to the result when it is created; later rows of the same date
				// change it in place.
				dateCountForms.add(dateCountForm);
			}					
		}
		return dateCountForms;
		
	}
	
	// Same query as /all, but totals each type over the whole period instead of per day.
	@RequestMapping(value="/all/pie", method= RequestMethod.GET)
	public @ResponseBody 
	List<SelfServiceCountForm> getAllActTypesPie(Authentication auth , @ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
	
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
		DBOperations dboper = new DBOperations();
		try {
			activityForms = dboper.getAllUserActivitiesList
					(hostcfg, 
					 buildActivitiesSrchString(userdtls,null,null,null));
		} catch (SQLException e) {
		 
			e.printStackTrace();
		} 
		return getAllActTypePieForms(activityForms);
	}
	
	// Totals each activity type over all activities, one form per type.
	private List<SelfServiceCountForm> getAllActTypePieForms(List<UserActivitiesForm> roleactForms) {
				
		Iterator<UserActivitiesForm> actFormsIt = roleactForms.iterator();
		
		
		// Six forms, one per counted type, are always returned; an empty input list still yields
		// six forms.
		List<SelfServiceCountForm> selfsrvcL = new ArrayList<SelfServiceCountForm>();
		SelfServiceCountForm passResetsForm = new SelfServiceCountForm();
		SelfServiceCountForm crUpdatesForm = new SelfServiceCountForm();
		SelfServiceCountForm loginFailuresForm = new SelfServiceCountForm();
		SelfServiceCountForm userRegistersForm = new SelfServiceCountForm();
		SelfServiceCountForm passUpdatesForm = new SelfServiceCountForm();
		SelfServiceCountForm profUpdatesForm = new SelfServiceCountForm();
		
		
		int countPassResets=0, countCRUpdates=0, countLoginFailures=0;
		int countUserRegisters=0,countPassUpdates=0,countProfUpdates=0;
		while (actFormsIt.hasNext()){
			UserActivitiesForm actfrm = actFormsIt.next();
			
			
				// The label is set together with the count, so a type with no rows keeps the
				// form's initial label and count.
				if ("Password Reset".equals(actfrm.getActivityType())){
					countPassResets++;					
					passResetsForm.setCountofActTypes(countPassResets);
					passResetsForm.setUserActType("Password Resets");
					
				}
				
				if ("ChallengeResponse Update".equals(actfrm.getActivityType())){
					countCRUpdates++;
					crUpdatesForm.setCountofActTypes(countCRUpdates);
					crUpdatesForm.setUserActType("ChallengeResponse Updates");
				}
				
				if ("Login Failure".equals(actfrm.getActivityType())){
					countLoginFailures++;
					loginFailuresForm.setCountofActTypes(countLoginFailures);
					loginFailuresForm.setUserActType("Login Failures");
				}
				if ("Register User".equals(actfrm.getActivityType())){
					countUserRegisters++;
					userRegistersForm.setCountofActTypes(countUserRegisters);
					userRegistersForm.setUserActType("User Registrations");
				}
				if ("Password Update".equals(actfrm.getActivityType())){
					countPassUpdates++;
					passUpdatesForm.setCountofActTypes(countPassUpdates);
					passUpdatesForm.setUserActType("Password Updates");
				}
				if ("Profile Update".equals(actfrm.getActivityType())){
					countProfUpdates++;
					profUpdatesForm.setCountofActTypes(countProfUpdates);
					profUpdatesForm.setUserActType("Profile Updates");
				}
						
		}
		// Order of the pie slices: resets, challenge-response updates, login failures,
		// registrations, password updates, profile updates.
		selfsrvcL.add(passResetsForm);
		selfsrvcL.add(crUpdatesForm);
		selfsrvcL.add(loginFailuresForm);
		selfsrvcL.add(userRegistersForm);
		selfsrvcL.add(passUpdatesForm);
		selfsrvcL.add(profUpdatesForm);
		return selfsrvcL;
		
	}
	
	// Limits the query to activities done by ROLE_USER, then groups them per day, counting only
	// the three self-service types.
	@RequestMapping(value="/all/userselfservice", method= RequestMethod.GET)
	public @ResponseBody 
	List<ActivitiesDateCountForm> getActAllUserActs(Authentication auth , @ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
	
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
		DBOperations dboper = new DBOperations();
		// Looks up "ROLE_USER", which is passed as actByRole with no activity type filter.
		String actRole = useractRoleMap.get("users");
		try {
			activityForms = dboper.getAllUserActivitiesList(hostcfg, buildActivitiesSrchString(userdtls,null,actRole,null));
		} catch (SQLException e) {
		 
			e.printStackTrace();
		}
		return getAllUserActTypeForms(activityForms);
	}
	
	
	// Same day grouping as getAllActTypeForms but with only the password, challenge-response and
	// profile update counters. countofResets still counts every row of the day, including types
	// that have no counter.
	private List<ActivitiesDateCountForm> getAllUserActTypeForms(List<UserActivitiesForm> roleactForms) {
		
		
		Iterator<UserActivitiesForm> actFormsIt = roleactForms.iterator();
		String previousDate = null;
		ActivitiesDateCountForm dateCountForm = null;
		
		List<ActivitiesDateCountForm> dateCountForms = new ArrayList<ActivitiesDateCountForm>();
		int i=0, countCRUpdates=0, countPassUpdates=0, countProfUpdates=0;
		while (actFormsIt.hasNext()){
			UserActivitiesForm actfrm = actFormsIt.next();
			if (previousDate != null && previousDate.equals(actfrm.getActDate())){
				previousDate = actfrm.getActDate();
				
				dateCountForm.setDateofAction(previousDate);
				
				
				if ("Password Update".equals(actfrm.getActivityType())){
					countPassUpdates++;
					dateCountForm.setCountPassUpdates(countPassUpdates);
					
				}
				if ("ChallengeResponse Update".equals(actfrm.getActivityType())){
					countCRUpdates++;
					dateCountForm.setCountCRUpdates(countCRUpdates);
				}
				
				if ("Profile Update".equals(actfrm.getActivityType())){
					countProfUpdates++;
					dateCountForm.setCountProfUpdates(countProfUpdates);
				}
				
				
				i++;
				dateCountForm.setCountofResets(i);
				
				
			}
			else {
				// New date: zero the counters and start a new form, which is added to the list at
				// once.
				i=0; countCRUpdates=0; 
				countPassUpdates=0; countProfUpdates=0;
				previousDate = actfrm.getActDate();
				dateCountForm = new ActivitiesDateCountForm();
				dateCountForm.setDateofAction(previousDate);
				
				if ("Password Update".equals(actfrm.getActivityType())){
					countPassUpdates++;
					dateCountForm.setCountPassUpdates(countPassUpdates);
					
				}
				if ("ChallengeResponse Update".equals(actfrm.getActivityType())){
					countCRUpdates++;
					dateCountForm.setCountCRUpdates(countCRUpdates);
				}
				
				if ("Profile Update".equals(actfrm.getActivityType())){
					countProfUpdates++;
					dateCountForm.setCountProfUpdates(countProfUpdates);
				}
			
				i++;
				dateCountForm.setCountofResets(i);
				
				dateCountForms.add(dateCountForm);
			}					
		}
		return dateCountForms;
		
	}
	
	// Totals the three self-service types over all activities done by ROLE_USER.
	@RequestMapping(value="/all/userselfservice/pie", method= RequestMethod.GET)
	public @ResponseBody 
	List<SelfServiceCountForm> getActAllUserSelfSrvc(Authentication auth , @ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
	
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
		DBOperations dboper = new DBOperations();
		String actRole = useractRoleMap.get("users");
		try {
			activityForms = dboper.getAllUserActivitiesList(hostcfg, buildActivitiesSrchString(userdtls,null,actRole,null));
		} catch (SQLException e) {
		 
			e.printStackTrace();
		}
		return getAllUserSelfSrvcForms(activityForms);
	}
	
	// Returns exactly three forms in fixed order: password updates, challenge-response updates,
	// profile updates. Rows of other types are read and ignored.
	private List<SelfServiceCountForm> getAllUserSelfSrvcForms(List<UserActivitiesForm> roleactForms) {
		Iterator<UserActivitiesForm> actFormsIt = roleactForms.iterator();
		SelfServiceCountForm passUpdatesForm = new SelfServiceCountForm();
		SelfServiceCountForm crUpdatesForm = new SelfServiceCountForm();
		SelfServiceCountForm profUpdatesForm = new SelfServiceCountForm();
		
		List<SelfServiceCountForm> selfsrvcL = new ArrayList<SelfServiceCountForm>();
		int countPassUpdates=0, countCRUpdates=0, countProfUpdates=0;
		while (actFormsIt.hasNext()){
			UserActivitiesForm actfrm = actFormsIt.next();
			
			if ("Password Update".equals(actfrm.getActivityType())){
				countPassUpdates++;
				passUpdatesForm.setCountofActTypes(countPassUpdates);
				passUpdatesForm.setUserActType("Password Updates");
			}
			
			if ("ChallengeResponse Update".equals(actfrm.getActivityType())){
				countCRUpdates++;
				crUpdatesForm.setCountofActTypes(countCRUpdates);
				crUpdatesForm.setUserActType("ChallengeResponse Updates");
			}
			
			
			if ("Profile Update".equals(actfrm.getActivityType())){
				countProfUpdates++;
				profUpdatesForm.setCountofActTypes(countProfUpdates);
				profUpdatesForm.setUserActType("Profile Updates");
			}
					
	
		}
		
		selfsrvcL.add(passUpdatesForm);
		selfsrvcL.add(crUpdatesForm);
		selfsrvcL.add(profUpdatesForm);
		return selfsrvcL;
		
	}
		
	
	
	// Filters by the activity type named by the path code and groups per day by the role that
	// acted. An acttype missing from useractTypeMap gives null, so all types are returned and
	// grouped.
	@RequestMapping(value="/all/{acttype}", method=RequestMethod.GET)
	public @ResponseBody 
	List<ActivitiesDateCountForm> getActAll(Authentication auth, @PathVariable String acttype, 
					@ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
	
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
		DBOperations dboper = new DBOperations();
		String actType = useractTypeMap.get(acttype);
		try {
			activityForms = dboper.getAllUserActivitiesList
							(hostcfg, 
							 buildActivitiesSrchString(userdtls,null,null,actType));
		} catch (SQLException e) {
		 
			e.printStackTrace();
		} 
		
		return getAllActForms(activityForms);
	}
	
	// Groups the date-ordered activities per day, counting them per acting role and collecting the affected users.
	private List<ActivitiesDateCountForm> getAllActForms(List<UserActivitiesForm> roleactForms) {
		
		// Relies on equal dates being adjacent, like the other day-grouping helpers.
		Iterator<UserActivitiesForm> actFormsIt = roleactForms.iterator();
		String previousDate = null;
		ActivitiesDateCountForm passresetForm = null;
		List<ActivitiesDateCountForm> passresetsL = new ArrayList<ActivitiesDateCountForm>();
		List<String> forUserList=null;
		// i counts all rows of the day, while usercount, admincount and helpdesk count rows by
		// activity_by_role, so rows with any other role add to i only. Example: a ROLE_USER row
		// and a ROLE_HELPDESK row on one day give countofResets 2, countofusrResets 1 and
		// countofhdkResets 1.
		int i=0, helpdesk=0, admincount=0,usercount=0;
		while (actFormsIt.hasNext()){
			UserActivitiesForm actfrm = actFormsIt.next();
			if (previousDate != null && previousDate.equals(actfrm.getActDate())){
				previousDate = actfrm.getActDate();
				passresetForm.setDateofAction(previousDate);
				
				if ("ROLE_USER".equals(actfrm.getByUserRole())){
					usercount++;
					passresetForm.setCountofusrResets(usercount);
				}
				if ("ROLE_ADMIN".equals(actfrm.getByUserRole())){
					admincount++;
					passresetForm.setCountofadmResets(admincount);
				}
				if ("ROLE_HELPDESK".equals(actfrm.getByUserRole())){
					helpdesk++;
					passresetForm.setCountofhdkResets(helpdesk);
				}
				
				i++;
				passresetForm.setCountofResets(i);
				// Appends the affected user to forUserList, the same list object handed to
				// setUsersL when this day's form was made.
				forUserList.add(actfrm.getForUserID());
				
			}
			else {
				i=0; helpdesk=0; admincount=0; usercount=0;
				// A new list per day keeps the user IDs of different days apart; duplicates within
				// a day are not removed.
				forUserList = new ArrayList<String> ();
				forUserList.add(actfrm.getForUserID());
				previousDate = actfrm.getActDate();
				passresetForm = new ActivitiesDateCountForm();
				passresetForm.setDateofAction(previousDate);
				if ("ROLE_USER".equals(actfrm.getByUserRole())){
					usercount++;
					passresetForm.setCountofusrResets(usercount);
				}
				if ("ROLE_ADMIN".equals(actfrm.getByUserRole())){
					admincount++;
					passresetForm.setCountofadmResets(admincount);
				}
				if ("ROLE_HELPDESK".equals(actfrm.getByUserRole())){
					helpdesk++;
					passresetForm.setCountofhdkResets(helpdesk);
				}
				i++;
				passresetForm.setCountofResets(i);
				
				passresetForm.setUsersL(forUserList);
				passresetsL.add(passresetForm);
			}					
		}
		return passresetsL;
		
	}//private List<ActivitiesDateCountForm> getAllActForms
	
	// Totals password resets per acting role using the passreset code, whose mapped "Password
	// Reset" text also covers the rows meant by passresetadm.
	@RequestMapping(value="/all/passreset/pie", method= RequestMethod.GET)
	public @ResponseBody 
	List<PasswordResetsCountForm> getAllPassResets(Authentication auth , @ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
	
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
		DBOperations dboper = new DBOperations();
		String actType = useractTypeMap.get("passreset");
		try {
			activityForms = dboper.getAllUserActivitiesList
					(hostcfg, 
								 buildActivitiesSrchString(userdtls,null,null,actType));
		} catch (SQLException e) {
		 
			e.printStackTrace();
		}
		 
		return getAllPassResetForms(activityForms);
	}
	
	// Totals the password resets per acting role; the role type is the part after "ROLE_".
	private List<PasswordResetsCountForm> getAllPassResetForms(List<UserActivitiesForm> roleactForms) {
		
		Iterator<UserActivitiesForm> actFormsIt = roleactForms.iterator();
		// Three forms are returned in the order user, admin, helpdesk. A role with no resets keeps
		// the form's initial role type and count, because its setters are never called.
		PasswordResetsCountForm userResetsForm = new PasswordResetsCountForm();
		PasswordResetsCountForm adminResetsForm = new PasswordResetsCountForm();
		PasswordResetsCountForm hlpDskResetsForm = new PasswordResetsCountForm();
		List<PasswordResetsCountForm> passresetsL = new ArrayList<PasswordResetsCountForm>();
		int countofHlpDskResets=0, countofAdminResets=0, countofUserResets=0;
		while (actFormsIt.hasNext()){
			UserActivitiesForm actfrm = actFormsIt.next();
				
				 if ("ROLE_USER".equals(actfrm.getByUserRole())){
					// The equals test above guarantees the underscore, so index 1 exists;
					// "ROLE_USER" gives "USER".
					userResetsForm.setRoleType(actfrm.getByUserRole().split("_")[1]);
					countofUserResets++;
					userResetsForm.setCountofRoleResets(countofUserResets);
				}
				if ("ROLE_ADMIN".equals(actfrm.getByUserRole())){
					
					adminResetsForm.setRoleType(actfrm.getByUserRole().split("_")[1]);
					countofAdminResets++;
					adminResetsForm.setCountofRoleResets(countofAdminResets);
				}
				if ("ROLE_HELPDESK".equals(actfrm.getByUserRole())){
					hlpDskResetsForm.setRoleType(actfrm.getByUserRole().split("_")[1]);
					countofHlpDskResets++;
					hlpDskResetsForm.setCountofRoleResets(countofHlpDskResets);
				}
				
		}
		passresetsL.add(userResetsForm);
		passresetsL.add(adminResetsForm);
		passresetsL.add(hlpDskResetsForm);
		return passresetsL;
		
	}
	
	// Filters by both the role code and the type code, then groups per day with only a row count
	// and the affected users. Either code missing from its map drops that filter.
	@RequestMapping(value="/role/{actrole}/{acttype}", method=RequestMethod.GET)
	public @ResponseBody 
	List<ActivitiesDateCountForm> getActBy(Authentication auth, 
								@PathVariable String actrole ,
								@PathVariable String acttype,
								@ModelAttribute("userdetails") DbUserForm userdtls, ModelMap model) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
			DBOperations dboper = new DBOperations();
			String actType = useractTypeMap.get(acttype);
			String actRole = useractRoleMap.get(actrole);
			try {
				activityForms = dboper.getAllUserActivitiesList
								(hostcfg, 
								 buildActivitiesSrchString(userdtls,null,actRole,actType));
			} catch (SQLException e) {
			 
				e.printStackTrace();
			} 
		return getPassResetForms(activityForms);
	}
	
	// Day grouping without per-type or per-role counters: countofResets is the day's row count and
	// usersL lists each row's target user in query order.
	private List<ActivitiesDateCountForm> getPassResetForms(List<UserActivitiesForm> roleactForms) {
		
		
		Iterator<UserActivitiesForm> actFormsIt = roleactForms.iterator();
		String previousDate = null;
		ActivitiesDateCountForm passresetForm = null;
		List<ActivitiesDateCountForm> passresetsL = new ArrayList<ActivitiesDateCountForm>();
		List<String> forUserList=null;
		int i=0;
		while (actFormsIt.hasNext()){
			UserActivitiesForm actfrm = actFormsIt.next();
			if (previousDate != null && previousDate.equals(actfrm.getActDate())){
				previousDate = actfrm.getActDate();
				passresetForm.setDateofAction(previousDate);
				
				
				i++;
				passresetForm.setCountofResets(i);
				// Appends to the list already attached to this day's form.
				forUserList.add(actfrm.getForUserID());
				
			}
			else {
				i=0;
				forUserList = new ArrayList<String> ();
				forUserList.add(actfrm.getForUserID());
				previousDate = actfrm.getActDate();
				passresetForm = new ActivitiesDateCountForm();
				passresetForm.setDateofAction(previousDate);
			
				i++;
				passresetForm.setCountofResets(i);
				
				passresetForm.setUsersL(forUserList);
				passresetsL.add(passresetForm);
			}					
		}
		return passresetsL;
		
	}
	
	// Returns the raw rows done by the user named in the path, optionally filtered by type,
	// without grouping.
	@RequestMapping(value="/user/{actby}/{acttype}", method=RequestMethod.GET)
	public @ResponseBody List<UserActivitiesForm> getUserAct(Authentication auth, @PathVariable String actby ,
			@PathVariable String acttype,@ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
			DBOperations dboper = new DBOperations();
			String actType = useractTypeMap.get(acttype);
			try {
				// actby goes to the activity_by filter, where its single quotes are doubled.
				activityForms = dboper.getAllUserActivitiesList
								(hostcfg, 
								 buildActivitiesSrchString(userdtls,actby,null,actType));
			} catch (SQLException e) {
			 
				e.printStackTrace();
			} 
		return activityForms;
	}
	
	// Selects the activities whose username is the authenticated principal's text, grouped per day
	// like /all.
	@RequestMapping(value="/all/curruser", method=RequestMethod.GET)
	public @ResponseBody 
	List<ActivitiesDateCountForm> getCurrUserAct(Authentication auth,
											@ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
		
		DBOperations dboper = new DBOperations();
		// The principal's toString text is matched against the username column.
		String actfor = auth.getPrincipal().toString();
		try {
			// Uses the five-argument overload, whose third parameter actFor adds the username
			// filter; actBy, role and type stay null.
			activityForms = dboper.getAllUserActivitiesList
							(hostcfg, 
							 buildActivitiesSrchString(userdtls,null,actfor, null, null));
		} catch (SQLException e) {
		 
			e.printStackTrace();
		} 
		return getAllActTypeForms(activityForms);
	}
	
	
	// Per-type totals over the current user's activities, using the same six-form pie helper as
	// /all/pie.
	@RequestMapping(value="/all/curruser/pie", method= RequestMethod.GET)
	public @ResponseBody 
	List<SelfServiceCountForm> getCurrUserActPie(Authentication auth , @ModelAttribute("userdetails") DbUserForm userdtls,  ModelMap model) {
	
	
		@SuppressWarnings("unchecked")
		Map<String, Object> authDetails= (Map<String, Object>)auth.getDetails();
		HostConfig hostcfg = (HostConfig)authDetails.get("hostcfg");
		
		DBOperations dboper = new DBOperations();
		String actfor = auth.getPrincipal().toString();
		try {
			activityForms = dboper.getAllUserActivitiesList
							(hostcfg, 
							 buildActivitiesSrchString(userdtls,null,actfor, null, null));
		} catch (SQLException e) {
		 
			e.printStackTrace();
		} 
		return getAllActTypePieForms(activityForms);
	}
	
	
	// Doubles each single quote so the value stays inside one SQL string literal; for example,
	// O'Neil becomes O''Neil. String.valueOf turns null into the text "null".
	private static String quoteLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	// Builds the WHERE clause from the session user's host and domain plus each non-null filter,
	// joined with "and". actByRole and acttype are appended without quoting; every caller passes
	// values from the two static maps or null.
	private String buildActivitiesSrchString(DbUserForm userdtls, String actBy, String actByRole, String acttype) {
		
		String sQuery = "SELECT * FROM UserActivities where epm_host_name='"+quoteLiteral(userdtls.getEpmhost())+"' and "+
						"ldap_domain='"+quoteLiteral(userdtls.getMydomain())+"' ";
		
		if ( actBy != null )
			sQuery = sQuery + "and activity_by='" + actBy.replace("'", "''") + "' ";
		if ( actByRole != null )
			sQuery = sQuery + "and activity_by_role='" + actByRole + "' ";
		if ( acttype != null )
			sQuery = sQuery + "and activity_type='" + acttype + "' ";
		
		
		// Ascending date order lets the day-grouping helpers start a new form only when the date
		// changes; without it, rows dated D1, D2, D1 would give three day forms instead of two.
		sQuery = sQuery + " ORDER BY ACTIVITY_DATE ASC";
		
		// The full query, including the filter values, goes to the debug log.
		logger.debug("sQuery == " + sQuery);
		
		return sQuery;
	}
	// Same as the four-argument form, with an extra username filter from actFor placed before the
	// other filters; the callers in this class pass only actFor.
	private String buildActivitiesSrchString(DbUserForm userdtls, String actBy,String actFor, String actByRole, String acttype) {
		
		String sQuery = "SELECT * FROM UserActivities where epm_host_name='"+quoteLiteral(userdtls.getEpmhost())+"' and "+
						"ldap_domain='"+quoteLiteral(userdtls.getMydomain())+"' ";
		if ( actFor != null )
			sQuery = sQuery + "and username='" + actFor.replace("'", "''") + "' ";	
		
		if ( actBy != null )
			sQuery = sQuery + "and activity_by='" + actBy.replace("'", "''") + "' ";
		if ( actByRole != null )
			sQuery = sQuery + "and activity_by_role='" + actByRole + "' ";
		if ( acttype != null )
			sQuery = sQuery + "and activity_type='" + acttype + "' ";
		
		
		sQuery = sQuery + " ORDER BY ACTIVITY_DATE ASC";
		
		logger.debug("sQuery == " + sQuery);
		
		return sQuery;
	}

}
