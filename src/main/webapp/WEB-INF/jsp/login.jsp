<%@ include file="header.jspf" %>
<h2>Log in</h2>
<c:if test="${not empty errormessage}"><p class="error"><c:out value="${errormessage}"/></p></c:if>
<form method="post" action="${ctx}/j_spring_security_check">
<img src="data:image/png;base64,${userImg}" alt=""> <label>User id</label><input name="j_username" autofocus><br>
<img src="data:image/png;base64,${passImg}" alt=""> <label>Password</label><input type="password" name="j_password"><br>
<img src="data:image/png;base64,${domnImg}" alt=""> <%@ include file="domainselect.jspf" %>
<button type="submit">Log in</button>
</form>
<p><a href="${ctx}/forms/auth/forgotuserid">Forgot your user id?</a> | <a href="${ctx}/forms/auth/forgotpasswd">Forgot your password?</a></p>
<%@ include file="footer.jspf" %>
