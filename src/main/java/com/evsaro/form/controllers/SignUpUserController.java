/*
 * Handles self-service registration for a user who is already authenticated: it shows the
 * registration page with a random set of challenge questions, then saves the posted details and
 * answers to the database. The user's DbUserForm comes from the authentication details under
 * userdtls; a second form holding only a copy of its image is built per request and passed
 * alongside it to the save. The GET on registeruser stores the picked questions on that shared
 * form, which the later POST writes. A successful POST logs an event and marks the session with
 * userexists.
 */
package com.evsaro.form.controllers;

import com.evsaro.config.HostConfig;
import com.evsaro.dao.DBOperations;
import com.evsaro.form.ui.ChallengeResponseForm;
import com.evsaro.form.ui.DbUserForm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttributes;

@Controller
@RequestMapping("/userops")
@SessionAttributes({"sessionstart"})
public class SignUpUserController {

  protected static Logger logger = Logger.getLogger("controller");

  // Named in @SessionAttributes, so Spring keeps this timestamp in the HTTP session between
  // requests.
  @ModelAttribute("sessionstart")
  public Date getSessionBegin(){
      return new Date(); 
  }
  // Hands handlers the same DbUserForm object held in the authentication details, not a copy, so
  // fields a handler sets on it, such as the picked questions, are still there on later requests.
  @ModelAttribute("userdetails")
  public DbUserForm initUserDtls(Authentication auth, ModelMap model) throws SQLException  {

    Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
    DbUserForm usrdtls = (DbUserForm) authDetails.get("userdtls");
      
    return  usrdtls;
  }
  
  @ModelAttribute("userdetailscp")
  public DbUserForm initUserDtlsCp(Authentication auth) throws SQLException  {

    Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
    DbUserForm usrdtls = (DbUserForm) authDetails.get("userdtls");
      
    return  getUserDetailClone(usrdtls);
  }

  // A new form carrying only the image reference from the user's form; every other field keeps its
  // default.
  private DbUserForm getUserDetailClone(DbUserForm userdtls) {
		DbUserForm userdtlscp = new DbUserForm();

		userdtlscp.setMyimage(userdtls.getMyimage());
		return userdtlscp;
	}

  // Returns a value from min up to but not including max, e.g. 0 to 4 for (0, 5); max must exceed
  // min, since nextInt rejects a bound of 0 or less.
  private int getRandom(int min, int max) {
		Random random = new Random();
		return random.nextInt(max - min) + min;
	}

  // Saves the registration and answers with a plain status word as the response body: mailexists,
  // dberror or OK.
  @RequestMapping(value = "/registeruser", method = RequestMethod.POST)
  public @ResponseBody
  String processUserRegistration(@ModelAttribute("userdetails") DbUserForm userdtls, @ModelAttribute("userdetailscp") DbUserForm userdtlscp, Authentication auth, HttpServletRequest request) {

      Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
      HostConfig hostConfig = (HostConfig) authDetails.get("hostcfg");

      DBOperations dboper = new DBOperations();
      String username= userdtls.getsAMAccountName();
      try {
          String retVal = dboper.write2DBUserDetails(hostConfig, userdtls, userdtlscp);
          // An existing e-mail stops the registration before the answers are written or the event
          // is logged.
          if ("emailexists".equals(retVal)) {
        	  return "mailexists";
          }
          userdtlscp.setMyimage(userdtls.getMyimage());
          // Writes the challenge answers, then logs a reguser event, passing the username in both
          // trailing arguments.
          dboper.write2DBUserCR(hostConfig, userdtls);
          dboper.logEvent(hostConfig, userdtls, request, "reguser", "Register User successful for user : "+username,
                  username, username);
      } catch (SQLException e) {
          // Whichever of the three database calls throws, the result is dberror and the session
          // flag below stays unset.
          e.printStackTrace();
          logger.debug("Exception occurred while registering user "+ username+" with this message : "+ e.getLocalizedMessage());
          return "dberror";
      }

      request.getSession().setAttribute("userexists", "true");
      return "OK";
  }

  // No-cache headers keep browsers and proxies from reusing a stored copy of this page and its
  // question set.
  @RequestMapping(value = "/registeruser", method = RequestMethod.GET)
  public String getUserRegPage(HttpServletRequest request, HttpServletResponse response, @ModelAttribute("userdetails") DbUserForm userdtls, Authentication auth, ModelMap model) {
      response.addHeader("Pragma", "no-cache");
      response.addHeader("Cache-Control","no-cache, no-store");
      response.setDateHeader("Expires", 0);

      Map<String, Object> authDetails = (Map<String, Object>) auth.getDetails();
      HostConfig hostcfg = (HostConfig) authDetails.get("hostcfg");

      List<ChallengeResponseForm> challrespList = null;
      DBOperations dboper = new DBOperations();
      int count = 0;
      try {
    	  challrespList = dboper.getQuestionsFromMaster(hostcfg,userdtls);
    	  count = dboper.getCRPolicy(hostcfg).getMaximum_no_questions();
      } catch (SQLException e) {
          e.printStackTrace();
      }
      List<String> randNums = new ArrayList<String>();
      List<ChallengeResponseForm> userChallRespList = new ArrayList<ChallengeResponseForm>();
      // Draws distinct question indices until min(policy maximum, available questions) are picked;
      // a repeated draw undoes the step with i-- and draws again, e.g. maximum 3 with 5 questions
      // yields 3 different questions in random order.
      for (int i=0;i<Math.min(count, challrespList.size());i++) {
    	  int randNum = getRandom(0,challrespList.size());
    	  // Picked indices are kept as strings, so the check compares their text form.
    	  if (!randNums.contains(randNum+"")) {
    		  userChallRespList.add(challrespList.get(randNum));
    		  randNums.add(randNum+"");
    	  } else {
    		  i--;
    	  }
      }
      // Stored on the shared form, so the POST that follows sees these questions.
      userdtls.setChallengeresponses(userChallRespList);

      model.addAttribute("myOrgName",hostcfg.getCompname());
      return "registeruser";


  }
  @RequestMapping(value = "/registeruserfrm", method = RequestMethod.GET)
   public String getRegisterUserForm(@ModelAttribute("userdetails") DbUserForm userdtls, Authentication auth, ModelMap model) {

	 
	  // Only the image is exposed to the view, as myimage.
	  model.addAttribute("myimage", userdtls.getMyimage());
     return "registeruserfrm";
   }
  @RequestMapping(value = "/viewreguser", method = RequestMethod.GET)
    public String getViewRegUser(@ModelAttribute("userdetails") DbUserForm userdtls,ModelMap model) {

	  
	  model.addAttribute("myimage", userdtls.getMyimage());
      return "viewreguser";
    }
}
