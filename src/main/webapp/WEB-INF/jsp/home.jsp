<%@ include file="header.jspf" %>
<h2>Welcome, <c:out value="${userdetails.displayName}"/></h2>
<p>Signed in to <c:out value="${signedinDomain}"/>.</p>
<h3>My account</h3>
<ul>
<li><a href="${ctx}/forms/main/menuhome">Recent activity</a></li>
<li><a href="${ctx}/forms/main/viewprofile">View profile</a> | <a href="${ctx}/forms/main/editprofile">Edit profile</a></li>
<li><a href="${ctx}/forms/main/changepasswdinit">Change password</a></li>
<li><a href="${ctx}/forms/main/challengerespinit">Challenge/response answers</a></li>
<li><a href="${ctx}/forms/main/myactivities">My activities</a></li>
<li><a href="${ctx}/forms/main/testmail">Test mail</a></li>
</ul>
<c:if test="${pageContext.request.isUserInRole('ROLE_ADMIN') or pageContext.request.isUserInRole('ROLE_HELPDESK')}">
<h3>Help desk</h3>
<ul>
<li><a href="${ctx}/forms/main/alluserstable">Reset a user's password</a></li>
</ul>
</c:if>
<c:if test="${pageContext.request.isUserInRole('ROLE_ADMIN')}">
<h3>Administration</h3>
<ul>
<li>Reports: <a href="${ctx}/forms/admin/passwdresets">password resets</a> | <a href="${ctx}/forms/admin/crupdates">challenge/response updates</a> | <a href="${ctx}/forms/admin/profupdates">profile updates</a></li>
<li>Users: <a href="${ctx}/forms/admin/vwallregusers">registered users</a> | <a href="${ctx}/forms/admin/vwallldapusers">directory users</a></li>
<li>Domains: <a href="${ctx}/forms/admin/viewdomconfig">view</a> | <a href="${ctx}/forms/admin/editdomconfig">edit</a> | <a href="${ctx}/forms/admin/adddomprof">add a domain</a> | <a href="${ctx}/forms/admin/vwalldomains">all domains</a> | <a href="${ctx}/forms/admin/viewalldomains">domains overview</a></li>
<li>Site: <a href="${ctx}/forms/admin/reconfigure">reconfigure</a> | <a href="${ctx}/forms/admin/uploadlogo">company logo</a> | <a href="${ctx}/forms/admin/passwdpolicy">password policy</a></li>
<li>Configuration: <a href="${ctx}/forms/config/backup">backup</a> | <a href="${ctx}/forms/config/restore">restore</a></li>
</ul>
</c:if>
<%@ include file="footer.jspf" %>
